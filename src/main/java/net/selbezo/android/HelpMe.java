/*
 * Sets up a single ViewPager whose pages come from TabPagerAdapter. The adapter gets this activity
 * and its fragment manager and decides what the tabs contain.
 */
package net.selbezo.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import net.selbezo.android.tabs.TabPagerAdapter;

/**
 * Explains the two ways to download, one tab each.
 */
public class HelpMe extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_me);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager()));
    }
}
