/*
 * Shows services in a RecyclerView, one cell per entry: each bind reads the service at its
 * position and writes its name, description and currency-prefixed price into the holder's three
 * texts.
 */
package com.lanvaria.CellItems.Services;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Items.ItemServices;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;

import java.util.ArrayList;

/**
 * Services list: name, description and price with the establishment's currency.
 */
public class CellItemsServices extends RecyclerView.Adapter<CellItemsServices.HolderServices> {

    private Activity activity;
    private ArrayList<ItemServices> listServices;

    public CellItemsServices(Activity activity, ArrayList<ItemServices> listServices) {
        this.activity = activity;
        // Kept by reference; the adapter never changes it, and the item count follows its size.
        this.listServices = listServices;
    }

    @NonNull
    @Override
    public HolderServices onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.cell_services, viewGroup, false);
        return new HolderServices(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderServices holder, int position) {
        ItemServices service = listServices.get(position);

        holder.txvNameService.setText(service.getName());
        holder.txvDescriptionService.setText(service.getDescription());
        // The currency is read from the establishment preferences on every bind and joined with no
        // space, so "$" and "150" show as "$150".
        holder.txvPriceService.setText(new PreferencesEstablishment(activity.getApplicationContext()).getCurrency() + service.getPrice());
    }

    @Override
    public int getItemCount() {
        return listServices.size();
    }

    /**
     * Static, so it holds no reference to the adapter; its three texts are found once per inflated
     * cell.
     */
    public static class HolderServices extends RecyclerView.ViewHolder {
        public TextView txvNameService;
        public TextView txvDescriptionService;
        public TextView txvPriceService;

        public HolderServices(@NonNull View itemView) {
            super(itemView);
            txvNameService = itemView.findViewById(R.id.txvNameService);
            txvDescriptionService = itemView.findViewById(R.id.txvDescriptionService);
            txvPriceService = itemView.findViewById(R.id.txvPriceService);
        }
    }
}
