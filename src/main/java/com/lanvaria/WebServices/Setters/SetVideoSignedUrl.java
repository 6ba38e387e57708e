/*
 * Asks the server to sign a lesson's video source. On a 200 with a readable url, it starts
 * SetReservationLiveOnlineLesson with the lesson id, the signed address, the value 3 and the
 * fitcoUpload flag. The video source goes in the JSON body and the lesson id in the path. The
 * status shared through the code field drives onPostExecute: 400 shows the not-found message, 401
 * sends the user to login, and anything else, including 0, shows the server error.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Has the server sign the address of a lesson's own uploaded video and hands the signed address to
 * SetReservationLiveOnlineLesson (type 3), which opens the player.
 */
public class SetVideoSignedUrl extends AsyncTask<Void, Void, String> {

    private Activity activity;
    private String videoSrc;
    private String lessonId;
    /**
     * Not used here, only passed on unchanged to SetReservationLiveOnlineLesson.
     */
    private int fitcoUpload;
    /**
     * Stays 0 when no status arrives, and is set to 0 when a 200 body can't be read.
     */
    private int code = 0;

    public SetVideoSignedUrl(Activity activity, String videoSrc, String lessonId, int fitcoUpload) {
        this.activity = activity;
        this.videoSrc = videoSrc;
        this.lessonId = lessonId;
        this.fitcoUpload = fitcoUpload;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String urlVideo = null;
        Context context = activity.getApplicationContext();

        try {
            // A lesson id of 42 gives the path online-lessons/42/signed-url.
            URL url = new URL(FitcoApp.preUrl + "online-lessons/" + lessonId + "/signed-url");

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", new PreferencesSession(context).getAuthorizationToken());
            connection.setRequestProperty("Content-Type", "application/json");

            String json = new JSONObject().put("videoSrc", videoSrc).toString();

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(json.getBytes());
            outputStream.flush();

            code = connection.getResponseCode();

            // On a non-200 status getInputStream throws and urlVideo stays null; the catch keeps
            // that status because it is not 200.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            urlVideo = new JSONObject(reader.readLine()).getString("url");
        } catch (Exception e) {
            e.printStackTrace();
            // Turning a 200 whose body had no readable url into 0 makes onPostExecute show the
            // server error instead of starting the reservation with a null address.
            if (code == 200) code = 0;
        }

        return urlVideo;
    }

    @Override
    protected void onPostExecute(String urlVideo) {
        super.onPostExecute(urlVideo);

        switch (code) {
            case 200:
                new SetReservationLiveOnlineLesson(activity, lessonId, urlVideo, 3, fitcoUpload).execute();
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
