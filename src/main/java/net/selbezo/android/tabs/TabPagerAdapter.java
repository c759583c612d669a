package net.selbezo.android.tabs;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import net.selbezo.android.R;
import net.selbezo.android.ui.method.FirstMethodFragment;
import net.selbezo.android.ui.method.SecondMethodFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Index 0 titles the first-method page and index 1 the second, so keep this order in step with
     * getItem().
     */
    private static final int[] tabTitles = new int[]{
            R.string.tab_text_1,
            R.string.tab_text_2
    };

    private final Context context;

    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    // Number of pages
    @Override
    public int getCount() {
        // Must match tabTitles length and the cases in getItem(); a larger count indexes past tabTitles.
        return 2;
    }

    // Title of the given page
    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(tabTitles[position]);
    }

    @Override
    public Fragment getItem(int position) {
        // Called to instantiate the fragment for the given page.

        switch(position)
        {
            case 0://first method
                return new FirstMethodFragment();
            case 1://second method
                return new SecondMethodFragment();
            // Positions outside 0..1 get null.
            default://no such page
                return null;
        }
    }
}
