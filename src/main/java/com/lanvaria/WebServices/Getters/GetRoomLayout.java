package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the seats of a cine-mode room for a lesson record ({"roomLayoutId","seats":[{"x","y",
 * "position","taken"}]}). The result is null unless the server answered 200; the caller overrides
 * onPostExecute to show the seats.
 */
public class GetRoomLayout extends AsyncTask<Void, Void, JSONObject> {

    private Activity activity;
    private String roomId;
    private String lessonRecordId;
    /**
     * Stays 0 when no status arrives, and is set to 0 when a 200 body can't be read.
     */
    private int code = 0;

    public GetRoomLayout(Activity activity, String roomId, String lessonRecordId) {
        this.activity = activity;
        this.roomId = roomId;
        this.lessonRecordId = lessonRecordId;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            URL url = new URL(FitcoApp.preUrl + "rooms/" + roomId + "/layout?lessonRecordId=" + lessonRecordId);
            HttpURLConnection client = (HttpURLConnection) url.openConnection();
            client.setRequestMethod("GET");
            client.setRequestProperty("Authorization", new PreferencesSession(activity.getApplicationContext()).getAuthorizationToken());

            // Read before getInputStream, which throws on 4xx responses.
            code = client.getResponseCode();

            return new JSONObject(new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            if (code == 200) code = 0;
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject layout) {
        super.onPostExecute(layout);

        switch (code) {
            case 200:
                break;
            case 400:
                Toast.makeText(activity, "No se encontraron lugares en el salón", Toast.LENGTH_SHORT).show();
                break;
            case 401:
                new Functions(activity).redirectToLogin();
                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
    }
}
