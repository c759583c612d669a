/*
 * Narrows a FilterableUserAdapter's rows to users whose username contains the typed text. It also
 * tells StoriesUsersList whether the search found nothing. Android's Filter runs performFiltering
 * off the main thread and then publishResults on it. The match list is therefore built in the
 * first step and only handed to the adapter in the second.
 */
package net.selbezo.android.adapter;

import android.app.Activity;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import net.selbezo.android.StoriesUsersList;
import net.selbezo.android.model.DownloadEntry;

public class StoryUsersFilter extends Filter {

    FilterableUserAdapter adapter;
    private Activity activity;
    /**
     * The list given at construction. Every search runs against it, not against the adapter's
     * current filtered list.
     */
    private List<DownloadEntry> items;

    public StoryUsersFilter(List<DownloadEntry> items, FilterableUserAdapter adapter, Activity activity) {
        this.items = items;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();

        // Null or empty text returns the whole list, so clearing the search box brings back every
        // user.
        if (constraint != null && constraint.length() > 0) {
            // Both sides are upper-cased, so matching ignores case. Any item with a null
            // username throws.
            constraint = constraint.toString().toUpperCase();

            List<DownloadEntry> filterList = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                // Example: the text "ann" becomes "ANN", and username "Joanna" becomes "JOANNA",
                // which contains it, so that user is kept.
                if (items.get(i).username.toUpperCase().contains(constraint)) {
                    filterList.add(items.get(i));
                }
            }

            filterResults.count = filterList.size();
            filterResults.values = filterList;

        } else {
            filterResults.count = items.size();
            filterResults.values = items;
        }

        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // With no matches, adapter.users is not replaced; only the searching state changes before
        // adapter.notifyDataSetChanged() runs.
        if (results.count == 0) {

            if (activity instanceof StoriesUsersList){
                ((StoriesUsersList) activity).setSearching(true);
            }
            adapter.notifyDataSetChanged();
        } else {

            if (activity instanceof StoriesUsersList){
                ((StoriesUsersList) activity).setSearching(false);
            }

            // The cast is unchecked, but performFiltering only ever puts a List<DownloadEntry> in
            // values.
            adapter.users = (List<DownloadEntry>) results.values;
            adapter.notifyDataSetChanged();
        }
    }
}
