/*
 * Lists a user's story highlights as rows with a title and a circular cover image, and opens the
 * highlight's stories on tap. onCreateViewHolder inflates each row, and the holder finds its views
 * once. onBindViewHolder then fills those views from the highlights list and sets the click.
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
import net.selbezo.android.model.Highlight;

public class HighlightsAdapter extends RecyclerView.Adapter<HighlightsAdapter.HighlightViewHolder> {

    private Activity activity;
    /**
     * Read directly on every bind and click. After changing it, notify the adapter so the rows
     * refresh.
     */
    public List<Highlight> highlights;

    public HighlightsAdapter(Activity activity, List<Highlight> highlights) {
        this.activity = activity;
        this.highlights = highlights;
    }

    @Override
    public int getItemCount() {
        return highlights.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(HighlightViewHolder holder, int position) {

        holder.titleView.setText(highlights.get(position).title);
        // The cover is loaded with a circle crop, and Glide replaces any earlier load into the
        // recycled view.
        RequestBuilder<Drawable> glideRequest = Glide.with(activity).load(highlights.get(position).coverUrl);
        glideRequest.apply(RequestOptions.circleCropTransform());
        glideRequest.into(holder.coverView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserStories.class);
                // This flag marks the intent as a highlight. The intent carries highlights_id and
                // title instead of the user_id, full_name and username extras that the user list
                // adapters send to the same screen.
                intent.putExtra("highlights_stories", true);
                intent.putExtra("highlights_id", highlights.get(position).id);
                intent.putExtra("title", highlights.get(position).title);
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public HighlightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_highlights_items, parent, false);
        return new HighlightViewHolder(view);
    }

    public class HighlightViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView coverView;

        /**
         * Finds the title and cover views once per inflated row.
         */
        public HighlightViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            coverView = itemView.findViewById(R.id.coverImage);
        }

    }


}
