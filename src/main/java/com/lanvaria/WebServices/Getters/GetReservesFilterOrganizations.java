package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanvaria.CellItems.Reservar.CellItemsFilters;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemFilters;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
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

public class GetReservesFilterOrganizations extends AsyncTask<String, String, ArrayList<ItemFilters>> {

    Activity activity;
    private Spinner spinnerCenters;
    /**
     * The spinner index selected on a 200 response. It stays 0, the first entry, when the stored
     * center id is not found in the list.
     */
    private int positionCenterCurrent = 0;

    /**
     * Stays 0 when no status arrives, and is set to 0 when the body is not the expected list.
     */
    int code = 0;
    /**
     * Chooses the endpoint and parsing mode. The two-argument constructor leaves it false.
     */
    Boolean statusFilter = false;

    public GetReservesFilterOrganizations(Activity activity, Spinner spinnerCenters) {
        this.activity = activity;
        this.spinnerCenters = spinnerCenters;
    }

    public GetReservesFilterOrganizations(Activity activity, Spinner spinnerCenters,Boolean statusFilter) {
        this.activity = activity;
        this.spinnerCenters = spinnerCenters;
        this.statusFilter = statusFilter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ItemFilters> doInBackground(String... strings) {
        Context context = activity.getApplicationContext();
        PreferencesSession session = new PreferencesSession(context);
        PreferencesEstablishment establishment = new PreferencesEstablishment(context);
        ArrayList<ItemFilters> result = new ArrayList<>();
        URL url = null;
        HttpURLConnection client = null;

        if (!statusFilter) {
            String urlEstablishment = FitcoApp.getCentersFromEstablishment(establishment.getOrganizationId());
            try {
                url = new URL(urlEstablishment);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        } else {
            String urlOrganization = FitcoApp.getCentersByOrganization(establishment.getOrganizationId());
            try {
                url = new URL(urlOrganization);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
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
        // The same token header is sent for both endpoints.
        client.setRequestProperty("Authorization", session.getAuthorizationToken());
        if (!statusFilter) {
            try {
                // The status is stored before getInputStream because that call throws for error
                // statuses. A 400 or 401 therefore still picks its message in onPostExecute.
                code = client.getResponseCode();
                BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
                JSONArray jsonArray = new JSONArray(reader.readLine());
                ArrayList<String> centerIds = new ArrayList<>();
                // This stored center id is compared against each listed id to find the spinner
                // position.
                String idCenterCurrent = establishment.getId();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ItemFilters itemFilters = new ItemFilters();
                    itemFilters.setId(object.getString("id"));
                    centerIds.add(object.getString("id"));
                    if(!statusFilter){
                        // offset by one for the "Todos" entry inserted at the top
                        if (object.getString("id").equals(idCenterCurrent)) {
                            positionCenterCurrent = i + 1;
                        }
                    }else{
                        if (object.getString("id").equals(idCenterCurrent)) {
                            positionCenterCurrent = i - 1;
                        }
                    }

                    itemFilters.setName(object.getString("name"));
                    result.add(itemFilters);
                }
                if(!statusFilter){
                    ItemFilters itemFilters = new ItemFilters();
                    // For example, ids "3", "5" and "9" give "3,5,9"; an empty array gives an
                    // empty id.
                    itemFilters.setId(TextUtils.join(",",centerIds));
                    itemFilters.setName("Todos");
                    // The entry is inserted at the front only after the loop, because the joined
                    // ids are known only then.
                    result.add(0,itemFilters);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                code = 0;
            }
        } else {
            try {
                code = client.getResponseCode();
                BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
                JSONObject jsonObject = new JSONObject(reader.readLine());
                // getString returns the nested array as JSON text, which is then parsed again as
                // an array.
                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                ArrayList<String> centerIds = new ArrayList<>();
                String idCenterCurrent = establishment.getId();
                // Counts the entries kept so far, so index - 1 is a kept entry's position in
                // result rather than its position in the raw array.
                int index = 0;


                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);


                    String status = object.getString("status");
                    String establishmentId = object.getString("establishmentId");
                    String establishmentName = object.getString("establishmentName");
                    // Android's getString also returns a numeric value as text, so both "1" and 1
                    // match here.
                    if (status.equals("1")) {
                        index++;
                        ItemFilters itemFilters = new ItemFilters();
                        itemFilters.setId(establishmentId);
                        centerIds.add(establishmentId);
                        if(!statusFilter){
                            if (establishmentId.equals(idCenterCurrent)) {
                                positionCenterCurrent = i + 1;
                            }
                        }else{
                            if (establishmentId.equals(idCenterCurrent)) {
                                // For example, with statuses 1, 0, 1 and the current center last,
                                // index is 2 and the position is 1, which is its slot in result.
                                positionCenterCurrent = index - 1;
                            }
                        }
                        itemFilters.setName(establishmentName);
                        result.add(itemFilters);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                code = 0;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemFilters> result) {
        super.onPostExecute(result);

        switch (code) {
            case 200:
                CellItemsFilters cellItemsFilters = new CellItemsFilters(activity, result);
                spinnerCenters.setAdapter(cellItemsFilters);
                // The selection is applied after the adapter is set, because it indexes into that
                // adapter's list.
                spinnerCenters.setSelection(positionCenterCurrent);
                break;
            case 400:
                Toast.makeText(activity, "No se encontraron sedes", Toast.LENGTH_SHORT).show();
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
