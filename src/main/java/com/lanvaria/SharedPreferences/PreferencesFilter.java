package com.lanvaria.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How the reservation screen is viewed; 0 and 1 allow the category filter.
 */
public class PreferencesFilter {

    private SharedPreferences sharedPreferences;

    public PreferencesFilter(Context context) {
        sharedPreferences = context.getSharedPreferences("FILTER", Context.MODE_PRIVATE);
    }

    public int getTypeViewReserve() {
        return sharedPreferences.getInt("TYPE_VIEW_RESERVE", 0);
    }
}
