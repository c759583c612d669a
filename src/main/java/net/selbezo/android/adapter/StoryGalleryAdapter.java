/*
 * Shows story media as thumbnail rows, marking items of media type 2 with a play icon. A tap opens
 * the item in OpenStory with its preview address, download address and media type. Each row's
 * views are found once in the holder and filled from mediaItems on bind.
 */
package net.selbezo.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.selbezo.android.OpenStory;
import net.selbezo.android.R;
import net.selbezo.android.model.StoryMedia;

public class StoryGalleryAdapter extends RecyclerView.Adapter<StoryGalleryAdapter.StoryGalleryViewHolder> {

    private Activity activity;
    /**
     * Read directly on every bind and click. After changing it, notify the adapter so the rows
     * refresh.
     */
    public List<StoryMedia> mediaItems;

    public StoryGalleryAdapter(Activity activity, List<StoryMedia> mediaItems) {
        this.activity = activity;
        this.mediaItems = mediaItems;
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(StoryGalleryViewHolder holder, int position) {


        // Both branches are needed because a recycled row keeps the visibility from its previous
        // item. For example, type 2 shows the icon, and any other type hides it.
        if (mediaItems.get(position).mediaType == 2) {
            holder.playIconView.setVisibility(View.VISIBLE);
        } else {
            holder.playIconView.setVisibility(View.GONE);
        }
        // The thumbnail comes from displayPicture, the same address sent to OpenStory as
        // display_picture.
        Glide.with(activity).load(mediaItems.get(position).displayPicture).into(holder.thumbView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read at tap time, using the position bound here.
                Intent intent = new Intent(activity, OpenStory.class);
                intent.putExtra("display_picture", mediaItems.get(position).displayPicture);
                intent.putExtra("download_url", mediaItems.get(position).downloadUrl);
                intent.putExtra("media_type", mediaItems.get(position).mediaType);
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public StoryGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stories_gallary_item, parent, false);
        return new StoryGalleryViewHolder(view);
    }

    /**
     * Finds the thumbnail and play-icon views once per inflated row.
     */
    public class StoryGalleryViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;
        ImageView playIconView;

        public StoryGalleryViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.thumbImage);
            playIconView = itemView.findViewById(R.id.playicon);
        }

    }


}
