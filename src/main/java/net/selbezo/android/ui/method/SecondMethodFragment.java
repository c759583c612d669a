/*
 * Inflates a static instructions layout and shows exactly one of its two sections by API level:
 * the android10 section from API 29, the oldandroid section below.
 */
package net.selbezo.android.ui.method;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.selbezo.android.R;

public class SecondMethodFragment extends androidx.fragment.app.Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_second, container, false);
        // Both visibilities are set explicitly, so the result does not depend on the layout's
        // defaults.
        if (Build.VERSION.SDK_INT >= 29) {
            root.findViewById(R.id.oldandroid).setVisibility(View.GONE);
            root.findViewById(R.id.android10).setVisibility(View.VISIBLE);
        } else{
            root.findViewById(R.id.oldandroid).setVisibility(View.VISIBLE);
            root.findViewById(R.id.android10).setVisibility(View.GONE);
        }
        return root;
    }
}
