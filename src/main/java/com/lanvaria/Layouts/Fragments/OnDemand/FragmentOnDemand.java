/*
 * On-demand section that inflates its layout, gives the discipline list a vertical layout manager,
 * and hands the list to GetOnlineLessons to load and fill.
 */
package com.lanvaria.Layouts.Fragments.OnDemand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.R;
import com.lanvaria.WebServices.Getters.GetOnlineLessons;

/**
 * On demand screen: one row per discipline, filled by GetOnlineLessons.
 */
public class FragmentOnDemand extends Fragment {

    public FragmentOnDemand() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_on_demand, container, false);

        RecyclerView rcvDisciplines = myView.findViewById(R.id.rcvDisciplines);
        // The layout manager is set before the request starts, so the list can lay out rows as
        // soon as it is filled.
        rcvDisciplines.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A new request runs every time the view is created, for example each time this section is
        // opened again.
        new GetOnlineLessons(getActivity(), rcvDisciplines).execute();

        return myView;
    }
}
