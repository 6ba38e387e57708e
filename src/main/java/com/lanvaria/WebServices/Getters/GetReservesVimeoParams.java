/*
 * Makes one GET off the UI thread, with the session token, for the lesson's Vimeo video, and reads
 * the "url" field from the one-line JSON answer. onPostExecute then branches on code. Only a 200
 * with a readable body goes on to start SetReservationLiveOnlineLesson with that address. Every
 * other case shows a toast, and 401 also sends the user back to login.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;
import com.lanvaria.WebServices.Setters.SetReservationLiveOnlineLesson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the server for the playable address of a lesson's Vimeo video and hands it to
 * SetReservationLiveOnlineLesson (type 3), which opens the player.
 */
public class GetReservesVimeoParams extends AsyncTask<Void, Void, String> {

    private Activity activity;
    private String lessonId;
    private String vimeoId;
    /**
     * Stays 0 when no status arrives, and is set to 0 when a 200 body can't be read.
     */
    private int code = 0;

    public GetReservesVimeoParams(Activity activity, String lessonId, String vimeoId) {
        this.activity = activity;
        this.lessonId = lessonId;
        this.vimeoId = vimeoId;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // This stays null whenever the request or the parse fails.
        String urlVideo = null;
        Context context = activity.getApplicationContext();

        try {
            URL url = new URL(FitcoApp.preUrl + "online-lessons/" + lessonId + "/vimeo/" + vimeoId);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Authorization", new PreferencesSession(context).getAuthorizationToken());

            // The status is saved before getInputStream, which throws on 4xx answers. For example,
            // a 400 keeps code at 400 and shows the video-not-found toast.
            code = connection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // getString throws when "url" is missing, which sends a 200 answer to the catch.
            urlVideo = new JSONObject(reader.readLine()).getString("url");
        } catch (Exception e) {
            e.printStackTrace();
            // After this step, code is 200 only when urlVideo was read, so the 200 branch below
            // never passes a null address.
            if (code == 200) code = 0;
        }

        return urlVideo;
    }

    @Override
    protected void onPostExecute(String urlVideo) {
        super.onPostExecute(urlVideo);

        switch (code) {
            case 200:
                // The lesson id and the resolved address are passed on together with the fixed
                // arguments 3 and 0. The reservation task is executed from the UI thread.
                new SetReservationLiveOnlineLesson(activity, lessonId, urlVideo, 3, 0).execute();
                break;
            case 400:
                Toast.makeText(activity, "No se encontró el video", Toast.LENGTH_SHORT).show();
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
