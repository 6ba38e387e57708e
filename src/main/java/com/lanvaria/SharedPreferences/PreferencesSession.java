/*
 * Holds a single string in the private SESSION preferences file. The getter returns an empty
 * string before a token is saved or after clear, and each write uses commit, which finishes before
 * returning.
 */
package com.lanvaria.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Token of the signed-in session, sent in the Authorization header of every request.
 */
public class PreferencesSession {

    private SharedPreferences sharedPreferences;

    public PreferencesSession(Context context) {
        sharedPreferences = context.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
    }

    public String getAuthorizationToken() {
        return sharedPreferences.getString("AUTHORIZATION_TOKEN", "");
    }

    public void setAuthorizationToken(String token) {
        sharedPreferences.edit().putString("AUTHORIZATION_TOKEN", token).commit();
    }

    /**
     * Removes every key in the SESSION file, not only the token, and does so in one committed
     * edit.
     */
    public void clear() {
        sharedPreferences.edit().clear().commit();
    }
}
