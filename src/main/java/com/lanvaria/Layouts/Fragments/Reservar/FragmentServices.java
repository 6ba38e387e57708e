/*
 * Shows a list of services. onCreateView inflates the layout, finds the RecyclerView and passes
 * it, together with the activity and fragment manager, to a GetServices task that loads and fills
 * it.
 */
package com.lanvaria.Layouts.Fragments.Reservar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.R;
import com.lanvaria.WebServices.Getters.GetServices;

public class FragmentServices extends Fragment {

    private Activity activity;

    private FragmentManager fm;

    private RecyclerView    RVServices;

    public FragmentServices() {
        // Required empty public constructor
    }

    /**
     * Attaches the bundle as arguments only when it is non-null.
     */
    public static FragmentServices newInstance(Bundle bundle) {
        FragmentServices fragmentServices = new FragmentServices();
        if (bundle != null)
            fragmentServices.setArguments(bundle);

        return fragmentServices;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myView = inflater.inflate(R.layout.fragment_services, container, false);

        activity = getActivity();

        fm = getFragmentManager();

        RVServices = myView.findViewById(R.id.RVServices);
        // Tells RecyclerView its size does not depend on adapter contents, letting it skip
        // relayout when items change.
        RVServices.setHasFixedSize(true);

        // A new load starts every time the view is created.
        new GetServices(activity, fm, RVServices).execute();

        return myView;
    }
}
