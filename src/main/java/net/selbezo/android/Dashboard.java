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
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }
        findViewById(R.id.navigationHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new HomeFragment());
            }
        });
        findViewById(R.id.navigationDownloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new PhotosFragment());
            }
        });
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }
}
