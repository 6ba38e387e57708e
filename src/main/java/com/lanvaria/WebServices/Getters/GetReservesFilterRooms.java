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

public class GetReservesFilterRooms extends AsyncTask<String, String, ArrayList<ItemFilters>> {

    Activity activity;
    /**
     * Placed unencoded into the URL path; unlike the instructor request, no status query is added.
     */
    String idEstablishment;
    Spinner spinnerRooms;

    /**
     * Stays 0 when no status arrives, and is set to 0 when the body is not the expected list.
     */
    int code = 0;

    /**
     * Only stores its arguments; the request starts when the task is executed.
     */
    public GetReservesFilterRooms(Activity activity, Spinner spinnerRooms, String idEstablishment) {
        this.activity = activity;
        this.idEstablishment = idEstablishment;
        this.spinnerRooms = spinnerRooms;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ItemFilters> doInBackground(String... strings) {
        ArrayList<ItemFilters> result = new ArrayList<>();
        Context context = activity.getApplicationContext();
        PreferencesSession session = new PreferencesSession(context);
        URL url = null;
        HttpURLConnection client = null;


        // For example, an id of "7" yields preUrl + "lessons/by-establishment/7/rooms".
        String urlRoomsAll = FitcoApp.preUrl+"lessons/by-establishment/"+idEstablishment+"/rooms";

        try {
            url = new URL(urlRoomsAll);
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
        client.setRequestProperty("Authorization", session.getAuthorizationToken());
        try {
            // The status is read before the body because getInputStream throws IOException for
            // error statuses. A 400 or 401 is therefore kept, while the list stays empty.
            code = client.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));

            // Only the first line of the response is parsed, so the array must not span lines.
            JSONArray jsonArray =  new JSONArray(reader.readLine());
            ItemFilters itemAll = new ItemFilters();
            itemAll.setId("");
            itemAll.setName("Todos");
            result.add(itemAll);

            for (int i =0; i < jsonArray.length(); i++){
                JSONObject obj = jsonArray.getJSONObject(i);
                ItemFilters itemFilters = new ItemFilters();
                // A missing "id" or "name" key throws JSONException, which resets code to 0, so
                // the spinner is left unchanged and the default toast appears.
                itemFilters.setId(obj.getString("id"));
                itemFilters.setName(obj.getString("name"));
                result.add(itemFilters);
            }
        } catch (IOException e) {
            // On an IOException code keeps the status already read, or stays 0 if no status was
            // received.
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

        switch (code) {
            case 200:
                // The adapter is built only on 200, so the spinner keeps its previous contents on
                // every other outcome.
                CellItemsFilters cellItemsFilter = new CellItemsFilters(activity, result);
                spinnerRooms.setAdapter(cellItemsFilter);
                break;
            case 400:
                Toast.makeText(activity, "No se encontraron salas", Toast.LENGTH_SHORT).show();
                break;
            case 401:
                // A 401 calls redirectToLogin before the toast, as in the instructor and center
                // tasks.
                new Functions(activity).redirectToLogin();
                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();

        }

    }
}
