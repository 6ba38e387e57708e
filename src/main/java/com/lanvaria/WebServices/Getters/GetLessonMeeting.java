/*
 * Runs one GET for the lesson's meeting off the UI thread, with the stored session token as the
 * Authorization header. It parses the body into a ZoomMeetingParams. onPostExecute then picks its
 * action from code alone: 200 starts the meeting SDK with the parsed values, 400 and 401 each show
 * their own message, and any other value, including 0, shows the generic server error.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;
import com.lanvaria.ZoomSDK.InitSDKMeetingHelper;
import com.lanvaria.ZoomSDK.ZoomMeetingParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the Zoom meeting of a reserved live lesson and joins it through InitSDKMeetingHelper.
 */
public class GetLessonMeeting extends AsyncTask<Void, Void, ZoomMeetingParams> {

    private Activity activity;
    private String lessonId;
    /**
     * Stays 0 when no status arrives, and is set to 0 when a 200 body can't be read.
     */
    private int code = 0;

    public GetLessonMeeting(Activity activity, String lessonId) {
        this.activity = activity;
        this.lessonId = lessonId;
    }

    @Override
    protected ZoomMeetingParams doInBackground(Void... voids) {
        try {
            URL url = new URL(FitcoApp.preUrl + "lessons/" + lessonId + "/meeting");
            HttpURLConnection client = (HttpURLConnection) url.openConnection();
            client.setRequestMethod("GET");
            client.setRequestProperty("Authorization", new PreferencesSession(activity.getApplicationContext()).getAuthorizationToken());

            // Read before getInputStream, which throws on 4xx responses.
            code = client.getResponseCode();

            // Only the first line of the body is parsed. A missing jwtToken, meetingNumber or
            // meetingPassword throws JSONException.
            JSONObject meeting = new JSONObject(new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
            return new ZoomMeetingParams(meeting.getString("jwtToken"), meeting.getString("meetingNumber"), meeting.getString("meetingPassword"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Example: status 200 with no meetingPassword ends here, code drops from 200 to 0, and
            // the user sees "error de servidor" instead of nothing happening.
            if (code == 200) code = 0;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ZoomMeetingParams zoomMeetingParams) {
        super.onPostExecute(zoomMeetingParams);

        switch (code) {
            case 200:
                if (zoomMeetingParams != null)
                    InitSDKMeetingHelper.getInstance().initSDK(activity, zoomMeetingParams);
                break;
            case 400:
                Toast.makeText(activity, "No se encontró la reunión de la clase", Toast.LENGTH_SHORT).show();
                break;
            case 401:
                // On 401 the user is sent to login first, and the expiry toast is shown after
                // that.
                new Functions(activity).redirectToLogin();
                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
    }
}
