/*
 * Keeps two strings in the private ROOM_MODE_CINE preferences file. Each getter returns an empty
 * string until its setter has run. Each setter writes through commit, which finishes the write
 * before returning, so a read made right after it sees the new value.
 */
package com.lanvaria.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The seat chosen in a cine-mode room: its "x,y" and its position number.
 */
public class PreferencesRoomModeCine {

    private SharedPreferences sharedPreferences;

    public PreferencesRoomModeCine(Context context) {
        sharedPreferences = context.getSharedPreferences("ROOM_MODE_CINE", Context.MODE_PRIVATE);
    }

    public String getPosition() {
        return sharedPreferences.getString("POSITION", "");
    }

    public void setPosition(String position) {
        sharedPreferences.edit().putString("POSITION", position).commit();
    }

    public String getRoomLayout() {
        return sharedPreferences.getString("ROOM_LAYOUT", "");
    }

    public void setRoomLayout(String roomLayout) {
        sharedPreferences.edit().putString("ROOM_LAYOUT", roomLayout).commit();
    }
}
