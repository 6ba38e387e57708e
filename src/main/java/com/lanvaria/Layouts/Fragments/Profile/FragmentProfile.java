/*
 * Profile section that inflates its layout, gives the membership list a vertical layout manager,
 * and hands the list to GetMyMemberships to load and fill.
 */
package com.lanvaria.Layouts.Fragments.Profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.R;
import com.lanvaria.WebServices.Getters.GetMyMemberships;

/**
 * Profile screen: the user's memberships, filled by GetMyMemberships.
 */
public class FragmentProfile extends Fragment {

    public FragmentProfile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_profile, container, false);

        RecyclerView rcvMemberships = myView.findViewById(R.id.rcvMemberships);
        // Set before the request starts, so the list can lay out rows as soon as it is filled.
        rcvMemberships.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A new request runs every time the view is created, so reopening the profile reloads the
        // memberships.
        new GetMyMemberships(getActivity(), rcvMemberships).execute();

        return myView;
    }
}
