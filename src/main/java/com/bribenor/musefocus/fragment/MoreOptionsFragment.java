package com.bribenor.musefocus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribenor.musefocus.R;

/**
 * Settings screen with the song choices of all four categories. Its buttons call
 * MainActivity.moreSongsClick through android:onClick in the layouts.
 */
public class MoreOptionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_more_options, container, false);
    }

    /** Closes this screen. */
    public void onBackPressed() {
        // Not an override; the activity calls it. No back stack entry is added.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
