/*
 * Shows a static screen: it inflates fragment_frist_method without attaching it to the container,
 * because the fragment manager attaches the returned view. It adds no listeners or state.
 */
package net.selbezo.android.ui.method;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.selbezo.android.R;

public class FirstMethodFragment extends androidx.fragment.app.Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_frist_method, container, false);
        return root;
    }
}
