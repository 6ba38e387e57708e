/*
 * Page with a fixed layout and no logic of its own.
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
 * ASISTENCIAS page of the reservation screen: a plain page.
 */
public class FragmentButtonsAsistencias extends Fragment {

    public FragmentButtonsAsistencias() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the page attaches no listeners and loads no data.
        return inflater.inflate(R.layout.fragment_buttons_asistencias, container, false);
    }
}
