package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Firebase Analytics (not the real SDK): logs events and keeps the last ones in memory. */
public class FirebaseAnalytics {
    /** The last logged events (name, params), oldest first. */
    public static final List<Pair<String, Bundle>> EVENTS = new ArrayList<>();

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
        synchronized (EVENTS) {
            if (EVENTS.size() >= 20) EVENTS.remove(0);
            EVENTS.add(new Pair<>(name, params));
        }
    }
}
