/*
 * Store page that inflates its layout and starts GetStorePlans with the activity, the fragment
 * manager and the plan list, leaving the loading and filling to that request.
 */
package com.lanvaria.Layouts.Fragments.Tienda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.R;
import com.lanvaria.WebServices.Getters.GetStorePlans;

/**
 * Store page with the single-payment plans, which GetStorePlans loads into a RecyclerView.
 */
public class FragmentTiendaPagoUnico extends Fragment {

    /**
     * Kept public and empty because the framework recreates fragments through it; arguments go
     * through newInstance.
     */
    public FragmentTiendaPagoUnico() {
        // Required empty public constructor
    }

    public static FragmentTiendaPagoUnico newInstance(Bundle bundle) {
        FragmentTiendaPagoUnico fragment = new FragmentTiendaPagoUnico();
        // A null bundle leaves the arguments unset, so getArguments() returns null; MainActivity
        // passes an empty Bundle instead.
        if (bundle != null)
            fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myView = inflater.inflate(R.layout.fragment_tienda_pago_unico, container, false);

        RecyclerView RVPlanSinglePayment = myView.findViewById(R.id.RVPlanSinglePayment);

        // A new request runs every time the view is created, so reopening the store reloads the
        // plans.
        new GetStorePlans(getActivity(), getFragmentManager(), RVPlanSinglePayment).execute();

        return myView;
    }
}
