/*
 * Lists users from download records as rows with a name, a username and a circular avatar, and
 * opens the chosen user's stories in UserStories. It uses the same row layout, view ids and intent
 * extras as FilterableUserAdapter. Unlike that adapter, it takes DownloadRecord items and has no
 * filtering.
 */
package net.selbezo.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.selbezo.android.R;
import net.selbezo.android.UserStories;
import net.selbezo.android.model.DownloadRecord;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserListViewHolder> {

    private Activity activity;
    /**
     * Read directly on every bind and click. After changing it, notify the adapter so the rows
     * refresh.
     */
    public List<DownloadRecord> users;

    public UserListAdapter(Activity activity, List<DownloadRecord> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(UserListViewHolder holder, int position) {


        holder.nameText.setText(users.get(position).fullName);
        holder.usernameText.setText(users.get(position).username);
        // The avatar is loaded with a circle crop, and Glide replaces any earlier load into the
        // recycled view.
        RequestBuilder<Drawable> glideRequest = Glide.with(activity).load(users.get(position).profilePic);
        glideRequest.apply(RequestOptions.circleCropTransform());
        glideRequest.into(holder.avatarView);

        // The click reads the list at tap time, using the position bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserStories.class);
                // These are the same extra keys FilterableUserAdapter sends, so UserStories opens
                // the same way from either list.
                intent.putExtra("user_id", users.get(position).id);
                intent.putExtra("full_name", users.get(position).fullName);
                intent.putExtra("username", users.get(position).username);
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public UserListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as FilterableUserAdapter, so the holder looks up the same view
        // ids.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stories_users_list, parent, false);
        return new UserListViewHolder(view);
    }

    public class UserListViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView usernameText;
        ImageView avatarView;

        public UserListViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.first_name);
            usernameText = itemView.findViewById(R.id.username);
            avatarView = itemView.findViewById(R.id.image_view);
        }
    }


}
