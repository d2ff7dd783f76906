package com.fennoria.hogwartsbooksv2.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fennoria.hogwartsbooksv2.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class BlankFragment extends Fragment {


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after
     * process death.
     */
    public BlankFragment() {
        // Required empty public constructor
    }

    /**
     * No state or listeners; only inflates its layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }
}
