/*
 * Records that a plan will be paid on site. It posts the plan id, the stored user id, the price
 * and the test-plan flag with the session token, keeps only the HTTP status, and shows the
 * matching dialog or message. No response body is read, and no loading dialog is shown while the
 * request runs. The status goes straight from doInBackground to onPostExecute as the task result,
 * with no shared field.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvaria.Functionality.DialogResponseTransaction;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Registers a plan to be paid on site and shows the outcome.
 */
public class SetPaymentPhysical extends AsyncTask<Void, Void, Integer> {

    private Activity activity;
    private String id;
    private String price;
    private String isTestPlan;

    public SetPaymentPhysical(Activity activity, String id, String price, String isTestPlan) {
        this.activity = activity;
        this.id = id;
        this.price = price;
        this.isTestPlan = isTestPlan;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // Stays 0 if opening the connection, writing the body or reading the status throws, and 0
        // falls into the server-error branch.
        int code = 0;
        Context context = activity.getApplicationContext();

        try {
            URL url = new URL(FitcoApp.preUrl + "store/payment-physical");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", new PreferencesSession(context).getAuthorizationToken());
            connection.setRequestProperty("Content-Type", "application/json");

            JSONObject json = new JSONObject();
            json.put("planId", id);
            json.put("userId", new PreferencesUser(context).getId());
            json.put("price", price);
            // Sent as the string the constructor received, not converted to a boolean.
            json.put("isTestPlan", isTestPlan);

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(json.toString().getBytes());
            outputStream.flush();

            // Only the status line is awaited; the response body is never opened.
            code = connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }

    @Override
    protected void onPostExecute(Integer code) {
        super.onPostExecute(code);
        DialogResponseTransaction dialogResponseTransaction = new DialogResponseTransaction(activity);

        // doInBackground always returns a boxed int and never null, so unboxing here cannot throw.
        switch (code) {
            case 200:
                dialogResponseTransaction.showDialogHurra("¡Hurra!", "Tu compra se realizó con éxito");
                break;
            case 400:
                // Unlike the card charges, every 400 gets the same generic message, because no
                // body is read to tell the causes apart.
                dialogResponseTransaction.showDialogBadRequest("¡Lo sentimos!", "Ocurrió un problema durante la operación", R.mipmap.iconsad);
                break;
            case 401:
                new Functions(activity).redirectToLogin();
                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
