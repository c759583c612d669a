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

import c.b.a.j_2;

import java.util.List;

import net.selbezo.android.R;
import net.selbezo.android.UserStories;
import net.selbezo.android.model.Highlight;

public class HighlightsAdapter extends RecyclerView.g_2<HighlightsAdapter.HighlightViewHolder> {

    private Activity activity;
    public List<Highlight> highlights;

    public HighlightsAdapter(Activity activity, List<Highlight> highlights) {
        this.activity = activity;
        this.highlights = highlights;
    }

    @Override
    public int a() {
        return highlights.size();
    }

    /**
     * Ids equal positions, so they are not stable across list changes.
     */
    @Override
    public long a(int position) {
        return position;
    }

    @Override
    public void b(HighlightViewHolder holder, int position) {

        // The title is used both as the label and as the "title" extra for the opened screen.
        holder.titleView.setText(highlights.get(position).title);
        j_2<Drawable> jBuilder = c.b.a.c_2.a(activity).a(highlights.get(position).coverUrl);
        jBuilder.a(c.b.a.s.e_2.J());
        jBuilder.a(holder.coverView);
        holder.a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserStories.class);
                // Sends highlights_stories=true with highlights_id, unlike the user lists, which
                // send user_id.
                intent.putExtra("highlights_stories", true);
                intent.putExtra("highlights_id", highlights.get(position).id);
                intent.putExtra("title", highlights.get(position).title);
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public HighlightViewHolder b(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_highlights_items, parent, false);
        return new HighlightViewHolder(view);
    }

    public class HighlightViewHolder extends RecyclerView.d0 {

        TextView titleView;
        ImageView coverView;

        public HighlightViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            coverView = itemView.findViewById(R.id.coverImage);
        }

    }


}
