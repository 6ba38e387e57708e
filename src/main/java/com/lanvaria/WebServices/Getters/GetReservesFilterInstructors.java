package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanvaria.CellItems.Reservar.CellItemsFilters;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemFilters;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReservesFilterInstructors extends AsyncTask<String, String, ArrayList<ItemFilters>> {

    /**
     * Supplies the application context for the session preferences in doInBackground, and is the
     * context for the adapter, toasts and login redirect in onPostExecute.
     */
    private Activity activity;
    /**
     * Receives the adapter only when the status is 200; on any other outcome it is left as it was.
     */
    private Spinner spinnerInstructors;
    /**
     * Inserted unencoded into the URL path.
     */
    private String idEstablishment;
    /**
     * The response status is read in doInBackground. onPostExecute uses it to decide between
     * filling the spinner and showing a toast. It stays 0 when no status arrives and is set to 0
     * when the body is not the expected list.
     */
    private int code = 0;

    /**
     * Only stores the arguments; no request is made until the task is executed.
     */
    public GetReservesFilterInstructors(Activity activity, Spinner spinnerInstructors, String idEstablishment) {
        this.activity = activity;
        this.idEstablishment = idEstablishment;
        this.spinnerInstructors = spinnerInstructors;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ItemFilters> doInBackground(String... strings) {
        Context context = activity.getApplicationContext();
        PreferencesSession session = new PreferencesSession(context);
        ArrayList<ItemFilters> result = new ArrayList<>();
        URL url = null;
        HttpURLConnection client = null;

        // For example, an id of "7" gives preUrl +
        // "lessons/by-establishment/7/instructors?status=1".
        String urlFilterInstructors = FitcoApp.preUrl+"lessons/by-establishment/"+idEstablishment+"/instructors?status=1";

        try {
            url = new URL(urlFilterInstructors);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            client = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            client.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        // The stored token is sent as the header value exactly as returned, with no scheme prefix
        // added here.
        client.setRequestProperty("Authorization", session.getAuthorizationToken());
        try {
            // The status is saved before the body is read because getInputStream throws
            // IOException for statuses of 400 and above, so a 400 or 401 still reaches
            // onPostExecute even though the list stays empty.
            code = client.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));

            // Only the first line of the body is parsed, so the whole JSON array must arrive on
            // one line.
            JSONArray jsonArray = new JSONArray(reader.readLine());

            ItemFilters itemFilters = new ItemFilters();
            itemFilters.setId("");
            itemFilters.setName("Todos");
            result.add(itemFilters);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                ItemFilters itemInstructor = new ItemFilters();
                // A missing key makes getString throw JSONException, which resets code to 0. The
                // items parsed so far are then discarded by the default branch.
                itemInstructor.setId(obj.getString("instructorId"));
                itemInstructor.setName(obj.getString("instructorName"));
                result.add(itemInstructor);
            }

        }catch ( IOException e){
            // After an IOException the list is empty, and code holds whatever getResponseCode
            // returned, or 0 if that call itself failed.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            code = 0;
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemFilters> result) {
        super.onPostExecute(result);

        // Code 0, from a failed request or a bad body, falls to the default branch.
        switch (code) {
            case 200:
                CellItemsFilters cellItemsFilters = new CellItemsFilters(activity, result);
                spinnerInstructors.setAdapter(cellItemsFilters);
                break;
            case 400:
                Toast.makeText(activity, "No se encontraron instructores", Toast.LENGTH_SHORT).show();
                break;
            case 401:
                // The redirect is started first, and the toast is shown with the same activity
                // afterwards.
                new Functions(activity).redirectToLogin();
                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();

        }
    }
}
