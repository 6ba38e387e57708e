/*
 * Copies four fields of a JSON user object into the private USER preferences file in one committed
 * edit, then reads them back one key at a time. Each getter has a default that applies until save
 * has run.
 */
package com.lanvaria.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The signed-in user, as the login answer gives it.
 */
public class PreferencesUser {

    private SharedPreferences sharedPreferences;

    public PreferencesUser(Context context) {
        sharedPreferences = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
    }

    /**
     * optString and optBoolean never throw, so save accepts partial objects. A missing id, name or
     * lastName is stored as an empty string, and a missing invited flag is stored as false.
     */
    public void save(JSONObject user) {
        sharedPreferences.edit()
                .putString("ID", user.optString("id"))
                .putString("NAME", user.optString("name"))
                .putString("LAST_NAME", user.optString("lastName"))
                .putBoolean("INVITED", user.optBoolean("invited"))
                .commit();
    }

    public String getId() {
        return sharedPreferences.getString("ID", "");
    }

    public String getName() {
        return sharedPreferences.getString("NAME", "");
    }

    public String getLastName() {
        return sharedPreferences.getString("LAST_NAME", "");
    }

    /**
     * Returns false both for a user saved as not invited and for a file where save never ran.
     */
    public boolean isUserInvited() {
        return sharedPreferences.getBoolean("INVITED", false);
    }
}
