/*
 * Fetches the services of the establishment saved in PreferencesEstablishment off the UI thread,
 * using the session token, and turns each element into an ItemServices holding name, description
 * and price. onPostExecute fills the list only when code is exactly 200. Other statuses show
 * toasts, and on 401 the user is also sent to login.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.Services.CellItemsServices;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemServices;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the establishment's services into the services list.
 */
public class GetServices extends AsyncTask<String, String, ArrayList<ItemServices>> {

    private Activity activity;
    private RecyclerView recyclerView;
    /**
     * Stays 0 when no status arrives, and is set to 0 when a 200 body can't be read.
     */
    private int code = 0;

    public GetServices(Activity activity, FragmentManager fm, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    protected ArrayList<ItemServices> doInBackground(String... strings) {
        ArrayList<ItemServices> result = new ArrayList<>();
        Context context = activity.getApplicationContext();

        try {
            // With no saved establishment, the id is whatever PreferencesEstablishment returns by
            // default, and that value is appended as is.
            URL url = new URL(FitcoApp.preUrl + "services/by-establishment/" + new PreferencesEstablishment(context).getId());

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Authorization", new PreferencesSession(context).getAuthorizationToken());

            // The status is stored first because getInputStream throws on 4xx answers. A 400
            // therefore leaves code at 400 and shows the no-services toast.
            code = connection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Only the first line of the body is parsed, so the array must arrive on one line.
            JSONArray jsonArray = new JSONArray(reader.readLine());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                ItemServices item = new ItemServices();
                item.setName(obj.getString("name"));
                item.setDescription(obj.getString("description"));
                // getString turns a numeric price into text, so 150 is stored as "150".
                item.setPrice(obj.getString("price"));
                result.add(item);
            }
        } catch (Exception e) {
            // Any exception, including a missing key in one element, stops the loop. Partial items
            // are dropped from view because code becomes 0 after a 200.
            e.printStackTrace();
            if (code == 200) code = 0;
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemServices> result) {
        super.onPostExecute(result);

        switch (code) {
            case 200:
                // The layout manager is set together with the adapter, so the list shows
                // vertically even if the layout did not configure one.
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                recyclerView.setAdapter(new CellItemsServices(activity, result));
                break;
            case 400:
                Toast.makeText(activity, "No se encontraron servicios", Toast.LENGTH_SHORT).show();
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
