/*
 * Page that inflates its layout and, once the view exists, puts a single FragmentLessons into its
 * containerLessons slot through the child fragment manager.
 */
package com.lanvaria.Layouts.Fragments.Reservar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lanvaria.R;

/**
 * RESERVAR page of the reservation screen: holds FragmentLessons.
 */
public class FragmentButtons extends Fragment {

    public FragmentButtons() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buttons, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child manager restores FragmentLessons after recreation, so this null check keeps a
        // second copy from being added over it.
        if (getChildFragmentManager().findFragmentById(R.id.containerLessons) == null)
            getChildFragmentManager().beginTransaction().add(R.id.containerLessons, new FragmentLessons()).commit();
    }
}
