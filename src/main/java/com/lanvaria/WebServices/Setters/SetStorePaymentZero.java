/*
 * Posts the plan id, the stored user id and the plan's discount code with the session token, and
 * returns only the HTTP status as the task result. There is no onPostExecute and no loading
 * dialog, so showing the outcome is left to the caller's override. No response body is read.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.lanvaria.Items.ItemMemberships;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Buys a plan with nothing to pay (free, or fully discounted by a coupon). The result is the HTTP
 * code; callers override onPostExecute.
 */
public class SetStorePaymentZero extends AsyncTask<Void, Void, Integer> {

    private Activity activity;
    private ItemMemberships item;

    public SetStorePaymentZero(Activity activity, ItemMemberships item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // Stays 0 when any step throws before a status arrives, which lets the caller tell a
        // network failure from a server answer.
        int code = 0;
        Context context = activity.getApplicationContext();

        try {
            URL url = new URL(FitcoApp.preUrl + "store/payment-zero");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", new PreferencesSession(context).getAuthorizationToken());
            connection.setRequestProperty("Content-Type", "application/json");

            JSONObject json = new JSONObject();
            json.put("planId", item.getId());
            json.put("userId", new PreferencesUser(context).getId());
            // JSONObject.put drops the key when the value is null, so an item without a discount
            // code sends no discountCode field.
            json.put("discountCode", item.getDiscountCode());

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(json.toString().getBytes());
            outputStream.flush();

            code = connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }
}
