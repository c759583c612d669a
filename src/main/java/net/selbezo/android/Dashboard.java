/*
 * Shows one fragment at a time in fragmentContainer and swaps it from two bottom-bar views.
 * showFragment marks the tapped view selected and the other unselected, so exactly one entry shows
 * as active.
 */
package net.selbezo.android;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import net.selbezo.android.ui.home.HomeFragment;

/**
 * Main screen: HomeFragment, or PhotosFragment once the bottom bar's Downloads entry is picked.
 */
public class Dashboard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        final View home = findViewById(R.id.navigationHome);
        final View downloads = findViewById(R.id.navigationDownloads);
        // Only a fresh start adds HomeFragment. After recreation the fragment manager restores the
        // previous fragment itself, and adding Home here would replace it.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment(), home, downloads);
        }
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new HomeFragment(), home, downloads);
            }
        });
        downloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new PhotosFragment(), downloads, home);
            }
        });
    }

    /**
     * Every tap builds a new fragment, and replace() drops whatever was there, so tapping the
     * active entry again reloads it rather than keeping its state. The transaction isn't added to
     * the back stack, so Back leaves the activity.
     */
    private void showFragment(Fragment fragment, View selected, View other) {
        selected.setSelected(true);
        other.setSelected(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }
}
