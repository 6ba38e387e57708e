/*
 * Adapts a list of filter entries for a spinner: the closed spinner and its drop-down both show
 * each entry's name through one binder, and getItem returns the whole entry so a caller can read
 * the id behind the selection.
 */
package com.lanvaria.CellItems.Reservar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvaria.Items.ItemFilters;

import java.util.ArrayList;

/**
 * Spinner adapter over filter entries (centers, disciplines, instructors, rooms): shows each name,
 * and getItem gives the ItemFilters itself.
 */
public class CellItemsFilters extends BaseAdapter {

    private Activity activity;
    private ArrayList<ItemFilters> items;

    public CellItemsFilters(Activity activity, ArrayList<ItemFilters> items) {
        this.activity = activity;
        // The list is kept by reference, not copied, so changes the caller makes to it show once
        // the adapter is notified.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemFilters getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it identifies an entry only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindName(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindName(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View bindName(int layout, int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; both framework layouts have a TextView at their root,
        // which the cast relies on.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(activity).inflate(layout, parent, false));
        view.setText(items.get(position).getName());
        return view;
    }
}
