/*
 * Shows a searchable list of users, each row holding a name, a username and a circular avatar, and
 * opens that user's stories on tap. The users field is the list on screen. StoryUsersFilter,
 * created once in getFilter, replaces that field with the matches and refreshes the view. The
 * filter always searches the list it was given when it was created, so a later, wider search can
 * bring back rows that an earlier, narrower one removed.
 */
package net.selbezo.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.selbezo.android.R;
import net.selbezo.android.UserStories;
import net.selbezo.android.model.DownloadEntry;

public class FilterableUserAdapter extends RecyclerView.Adapter<FilterableUserAdapter.FilterableUserViewHolder> implements Filterable {

    private Activity activity;
    /**
     * Public so StoryUsersFilter can swap in the filtered list. Rows and click extras always read
     * from whichever list is current.
     */
    public List<DownloadEntry> users;
    private StoryUsersFilter filter;

    public FilterableUserAdapter(Activity activity, List<DownloadEntry> users) {
        this.activity = activity;
        this.users = users;
    }



    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself. RecyclerView only relies on this id when stable ids are
        // enabled.
        return position;
    }

    @Override
    public void onBindViewHolder(FilterableUserViewHolder holder, int position) {


        holder.nameText.setText(users.get(position).fullName);
        holder.usernameText.setText(users.get(position).username);
        // Glide ties the load to the activity's lifecycle and replaces any earlier load into the
        // same recycled view.
        RequestBuilder<Drawable> glideRequest = Glide.with(activity).load(users.get(position).profilePic);
        glideRequest.apply(RequestOptions.circleCropTransform());
        glideRequest.into(holder.avatarView);

        // The click reads users.get(position) at tap time, so it uses whichever list is current
        // then.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserStories.class);
                // The extra keys are the same ones UserListAdapter sends to UserStories.
                intent.putExtra("user_id", users.get(position).id);
                intent.putExtra("full_name", users.get(position).fullName);
                intent.putExtra("username", users.get(position).username);
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public FilterableUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stories_users_list, parent, false);
        return new FilterableUserViewHolder(view);
    }

    @Override
    public Filter getFilter() {

        if (filter == null) {
            // The filter keeps the list reference from this first call, so it goes on searching
            // that list even after users has been replaced by matches.
            filter = new StoryUsersFilter(users, this, activity);
        }
        return filter;
    }

    /**
     * Finds the three views once per inflated row, so binding does not search the layout again.
     */
    public class FilterableUserViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView usernameText;
        ImageView avatarView;

        public FilterableUserViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.first_name);
            usernameText = itemView.findViewById(R.id.username);
            avatarView = itemView.findViewById(R.id.image_view);
        }
    }
}
