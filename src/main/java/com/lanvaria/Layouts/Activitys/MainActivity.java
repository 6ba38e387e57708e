/*
 * Switches the main screen between two containers. showSection puts any section fragment into
 * containerMain and hides the store container, while the store button does the reverse and loads
 * FragmentTiendaPagoUnico. Each transaction replaces whatever the container held, and on a fresh
 * start the reservation section is loaded first.
 */
package com.lanvaria.Layouts.Activitys;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanvaria.Layouts.Fragments.OnDemand.FragmentOnDemand;
import com.lanvaria.Layouts.Fragments.Profile.FragmentProfile;
import com.lanvaria.Layouts.Fragments.Reservar.FragmentPrincipal;
import com.lanvaria.Layouts.Fragments.Reservar.FragmentServices;
import com.lanvaria.Layouts.Fragments.Tienda.FragmentTiendaPagoUnico;
import com.lanvaria.R;

/**
 * Main screen: one button per section. The store lives in its own container,
 * containerButtonsTienda, which its plan list replaces after a purchase.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * At most one of the two containers is visible after any click, since each handler hides the
     * other one before replacing its fragment.
     */
    private View containerMain;
    private View containerTienda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        containerMain = findViewById(R.id.containerMain);
        containerTienda = findViewById(R.id.containerButtonsTienda);

        // Every click builds a new fragment, so reopening a section reloads it instead of keeping
        // its earlier state.
        findViewById(R.id.btnReservar).setOnClickListener(v -> showSection(FragmentPrincipal.newInstance(null)));
        findViewById(R.id.btnServicios).setOnClickListener(v -> showSection(FragmentServices.newInstance(null)));
        findViewById(R.id.btnOnDemand).setOnClickListener(v -> showSection(new FragmentOnDemand()));
        findViewById(R.id.btnPerfil).setOnClickListener(v -> showSection(new FragmentProfile()));
        findViewById(R.id.btnTienda).setOnClickListener(v -> {
            containerMain.setVisibility(View.GONE);
            containerTienda.setVisibility(View.VISIBLE);
            // The store page gets an empty Bundle, so its arguments are set but empty, unlike the
            // sections that pass null.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.containerButtonsTienda, FragmentTiendaPagoUnico.newInstance(new Bundle()))
                    .commit();
        });

        // After recreation the FragmentManager restores the shown fragment itself; calling
        // showSection again would replace it with a fresh copy.
        if (savedInstanceState == null)
            showSection(FragmentPrincipal.newInstance(null));
    }

    /**
     * Always hides the store container before replacing containerMain, so the store page never
     * stays visible over a section.
     */
    private void showSection(Fragment fragment) {
        containerTienda.setVisibility(View.GONE);
        containerMain.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerMain, fragment)
                .commit();
    }
}
