/*
 * Fetches the on-demand lessons of the establishment saved in PreferencesEstablishment, using the
 * session token, and groups them into a map keyed by discipline name. The map is built off the UI
 * thread. onPostExecute then hands it to the disciplines adapter only when code is exactly 200.
 * Any other status, or a body that cannot be parsed, shows a toast instead, and on 401 the user is
 * also sent to login.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.OnDemand.AdapterDisciplines;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemLessonsOnline;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the establishment's on-demand lessons and lists them grouped by discipline name, in the
 * order the server gives them.
 */
public class GetOnlineLessons extends AsyncTask<String, String, Map<String, ArrayList<ItemLessonsOnline>>> {

    private Activity activity;
    private RecyclerView rcvDisciplines;
    /**
     * Stays 0 when no status arrives, and is set to 0 when a 200 body can't be read.
     */
    private int code = 0;

    public GetOnlineLessons(Activity activity, RecyclerView rcvDisciplines) {
        this.activity = activity;
        this.rcvDisciplines = rcvDisciplines;
    }

    @Override
    protected Map<String, ArrayList<ItemLessonsOnline>> doInBackground(String... strings) {
        // LinkedHashMap keeps discipline keys in the order each name first appears in the
        // response.
        Map<String, ArrayList<ItemLessonsOnline>> result = new LinkedHashMap<>();
        Context context = activity.getApplicationContext();

        try {
            URL url = new URL(FitcoApp.preUrl + "online-lessons/by-establishment/" + new PreferencesEstablishment(context).getId());

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Authorization", new PreferencesSession(context).getAuthorizationToken());

            code = connection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Only the first line of the body is parsed. A 4xx has already thrown at
            // getInputStream, with code holding its status.
            JSONArray jsonArray = new JSONArray(reader.readLine());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                ItemLessonsOnline item = new ItemLessonsOnline();
                item.setId(obj.getString("id"));
                item.setTitle(obj.getString("title"));
                item.setImageURL(obj.getString("imageURL"));
                item.setVimeoId(obj.getString("vimeoId"));
                // fitcoUpload must be an integer, because getInt throws for a missing key or a
                // value it cannot convert.
                item.setFitcoUpload(obj.getInt("fitcoUpload"));
                item.setVideoSrc(obj.getString("videoSrc"));
                item.setDisciplineName(obj.getString("disciplineName"));

                // Example: lessons whose disciplines come as Yoga, Box, Yoga give keys Yoga then
                // Box. The Yoga list holds the first and third lesson, in that order.
                if (!result.containsKey(item.getDisciplineName())) {
                    result.put(item.getDisciplineName(), new ArrayList<>());
                }
                result.get(item.getDisciplineName()).add(item);
            }
        } catch (Exception e) {
            // Any exception stops the loop. A partly filled map is returned, but it is not shown
            // because code is set to 0 after a 200.
            e.printStackTrace();
            if (code == 200) code = 0;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Map<String, ArrayList<ItemLessonsOnline>> result) {
        super.onPostExecute(result);

        switch (code) {
            case 200:
                // On a 200 with an empty array, the adapter gets an empty map.
                rcvDisciplines.setAdapter(new AdapterDisciplines(activity, result));
                break;
            case 400:
                Toast.makeText(activity, "No se encontraron clases", Toast.LENGTH_SHORT).show();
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
