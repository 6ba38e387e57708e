package com.lanvaria.WebServices;

import android.app.Application;

import com.lanvaria.R;

/**
 * The application: takes the server's address from the server_url setting and builds the URLs
 * that more than one request uses.
 */
public class FitcoApp extends Application {

    public static String preUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        preUrl = getString(R.string.server_url);
    }

    public static String getCentersFromEstablishment(String organizationId) {
        return preUrl + "establishments/by-organization/" + organizationId;
    }

    public static String getCentersByOrganization(String organizationId) {
        return preUrl + "organizations/" + organizationId + "/establishments";
    }

    public static String lessonsByEstablishment(String centerId, String date) {
        return preUrl + "lessons/by-establishment/" + centerId + "?date=" + date;
    }
}
