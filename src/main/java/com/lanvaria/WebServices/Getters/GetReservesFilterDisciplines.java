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
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the disciplines of one establishment into the given spinner, led by "Todos".
 */
public class GetReservesFilterDisciplines extends AsyncTask<String, String, ArrayList<ItemFilters>> {

    private Activity activity;
    private Spinner spinnerDisciplines;
    private String idEstablishment;
    private String cbp;
    private String orderby;
    private String typeD;

    /**
     * Stays 0 when no status arrives, and is set to 0 when a 200 body can't be read.
     */
    private int code = 0;

    public GetReservesFilterDisciplines(Activity activity, Spinner spinnerDisciplines, String idEstablishment, String cbp, String orderby, String typeD) {
        this.activity = activity;
        this.spinnerDisciplines = spinnerDisciplines;
        this.idEstablishment = idEstablishment;
        this.cbp = cbp;
        this.orderby = orderby;
        this.typeD = typeD;
    }

    @Override
    protected ArrayList<ItemFilters> doInBackground(String... strings) {
        ArrayList<ItemFilters> result = new ArrayList<>();
        Context context = activity.getApplicationContext();
        PreferencesSession session = new PreferencesSession(context);

        // The four values are joined into the URL exactly as given, with no encoding. A null
        // argument ends up as the text "null".
        String urlDisciplines = FitcoApp.preUrl + "lessons/by-establishment/" + idEstablishment + "/disciplines?cbp=" + cbp + "&orderby=" + orderby + "&type=" + typeD;

        try {
            HttpURLConnection client = (HttpURLConnection) new URL(urlDisciplines).openConnection();
            client.setRequestMethod("GET");
            client.setRequestProperty("Authorization", session.getAuthorizationToken());

            // Read before getInputStream, which throws on 4xx responses.
            code = client.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
            JSONArray jsonArray = new JSONArray(reader.readLine());

            ItemFilters itemAll = new ItemFilters();
            itemAll.setId("");
            itemAll.setName("Todos");
            result.add(itemAll);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                ItemFilters itemFilters = new ItemFilters();
                itemFilters.setId(obj.getString("id"));
                itemFilters.setName(obj.getString("name"));
                result.add(itemFilters);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            if (code == 200) code = 0;
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemFilters> result) {
        super.onPostExecute(result);

        switch (code) {
            case 200:
                spinnerDisciplines.setAdapter(new CellItemsFilters(activity, result));
                break;
            case 400:
                Toast.makeText(activity, "No se encontraron disciplinas", Toast.LENGTH_SHORT).show();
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
