/*
 * Posts the coupon code, passed as the first execute argument, together with the stored user id
 * and the session token. It wraps the outcome in one JSON object holding the status and the parsed
 * answer. Since there is no onPostExecute here, the caller's override decides what to show. Both
 * keys get defaults before any network step, so the caller can read them even when the request
 * fails early.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Checks a coupon code on the server. The result is {"httpCode": code, "response": the server's
 * JSON, or {} when it can't be read}; callers override onPostExecute.
 */
public class SetStoreCoupon extends AsyncTask<String, Void, JSONObject> {

    private Activity activity;

    public SetStoreCoupon(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... coupon) {
        JSONObject result = new JSONObject();
        Context context = activity.getApplicationContext();

        try {
            result.put("httpCode", 0);
            result.put("response", new JSONObject());

            URL url = new URL(FitcoApp.preUrl + "store/coupon");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", new PreferencesSession(context).getAuthorizationToken());
            connection.setRequestProperty("Content-Type", "application/json");

            JSONObject json = new JSONObject();
            // execute needs at least one string; with none, coupon[0] throws and the defaults are
            // returned.
            json.put("code", coupon[0]);
            json.put("userId", new PreferencesUser(context).getId());

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(json.toString().getBytes());
            outputStream.flush();

            int code = connection.getResponseCode();
            // Stored before the body is read, so a body that can't be parsed still leaves the real
            // status next to an empty response object.
            result.put("httpCode", code);

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream()));
            result.put("response", new JSONObject(reader.readLine()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
