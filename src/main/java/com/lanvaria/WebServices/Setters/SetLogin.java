/*
 * Posts the email and password as a JSON body, with no Authorization header, while a
 * non-cancelable loading dialog is shown. On a 200 it stores the token, the user object and the
 * establishment object from the answer through the preferences classes, starts MainActivity and
 * finishes the login activity. A 400 or 401 shows the wrong-credentials message. Any other status,
 * including 0 when the server can't be reached, shows the server-error message.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import com.lanvaria.Layouts.Activitys.MainActivity;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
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
 * Signs in with email and password. A 200 stores the session, the user and the establishment
 * settings and opens the main screen; anything else keeps the login open with a message.
 */
public class SetLogin extends AsyncTask<Void, Void, JSONObject> {

    private Activity activity;
    private String email;
    private String password;
    /**
     * Stays 0 when no status arrives, which is how an unreachable server ends up in the default
     * branch rather than the wrong-credentials one.
     */
    private int code = 0;
    private Dialog dialogReload = null;

    public SetLogin(Activity activity, String email, String password) {
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject response = null;

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(FitcoApp.preUrl + "auth/login").openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");

            JSONObject body = new JSONObject();
            body.put("email", email);
            body.put("password", password);

            OutputStream outputStream = connection.getOutputStream();
            // Encoded as UTF-8 so that non-ASCII characters in the email or password reach the
            // server unchanged; the answer is read back as UTF-8 too.
            outputStream.write(body.toString().getBytes("UTF-8"));
            outputStream.flush();

            code = connection.getResponseCode();

            // On a 400 or 401, getInputStream throws and response stays null, but the status
            // stored just before still picks the right message.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            response = new JSONObject(reader.readLine());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        dialogReload.dismiss();

        switch (code) {
            case 200:
                Context context = activity.getApplicationContext();
                // optString and optJSONObject return an empty string or null for a missing key
                // instead of throwing.
                new PreferencesSession(context).setAuthorizationToken(response.optString("token"));
                new PreferencesUser(context).save(response.optJSONObject("user"));
                new PreferencesEstablishment(context).save(response.optJSONObject("establishment"));

                activity.startActivity(new Intent(activity, MainActivity.class));
                // Finishing the login activity removes it from the back stack, so Back from the
                // main screen does not return to it.
                activity.finish();
                break;
            case 400:
            case 401:
                Toast.makeText(activity, "Correo o contraseña incorrectos", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
