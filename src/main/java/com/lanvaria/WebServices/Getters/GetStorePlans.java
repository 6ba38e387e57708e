/*
 * Fetches the plans of the establishment stored in preferences with an authorized GET and turns
 * each element of the returned JSON array into an ItemMemberships. On the UI thread it then either
 * fills the RecyclerView with a CellPlanSinglePayment adapter or reacts to the status. The HTTP
 * status travels from doInBackground to onPostExecute through the code field, and AsyncTask runs
 * onPostExecute only after doInBackground returns. A failure at any step keeps whatever items were
 * parsed before it, and the status alone decides what the screen shows.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.Store.CellPlanSinglePayment;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemMemberships;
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
 * Loads the establishment's single-payment plans and shows them through CellPlanSinglePayment.
 */
public class GetStorePlans extends AsyncTask<Void, Void, ArrayList<ItemMemberships>> {

    private Activity activity;
    private FragmentManager fm;
    private RecyclerView recyclerView;
    /**
     * Stays 0 when the connection fails before a status arrives, and 0 falls into the server-error
     * branch of onPostExecute.
     */
    private int code = 0;

    public GetStorePlans(Activity activity, FragmentManager fm, RecyclerView recyclerView) {
        this.activity = activity;
        this.fm = fm;
        this.recyclerView = recyclerView;
    }

    @Override
    protected ArrayList<ItemMemberships> doInBackground(Void... voids) {
        ArrayList<ItemMemberships> plans = new ArrayList<>();
        Context context = activity.getApplicationContext();

        try {
            // The establishment id from preferences ends the path, so an id of 1 gives an address
            // ending in store/plans/by-establishment/1.
            URL url = new URL(FitcoApp.preUrl + "store/plans/by-establishment/"
                    + new PreferencesEstablishment(context).getId());

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Authorization", new PreferencesSession(context).getAuthorizationToken());

            // The status is stored before the body is read, so even when reading or parsing the
            // body throws, onPostExecute still branches on the real status.
            code = connection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Only the first line of the body is parsed, so the array must arrive on one line; an
            // empty or non-array first line throws and leaves plans empty.
            JSONArray array = new JSONArray(reader.readLine());

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                ItemMemberships item = new ItemMemberships();
                item.setId(object.getString("id"));
                item.setName(object.getString("name"));
                item.setDescription(object.getString("description"));
                item.setPrice(object.getString("price"));
                // The total starts equal to the price, and SetCardPayment.charge sends this total
                // as the amount.
                item.setTotal(object.getString("price"));
                // A JSON null reads as the text "null", which CellPlanSinglePayment hides.
                item.setMonths(object.getString("months"));
                item.setDays(object.getString("days"));
                item.setTypeSessions(object.getString("typeSessions"));
                // totalSessions alone is checked with isNull, so a JSON null becomes a Java null
                // here instead of the text form the other fields get.
                item.setTotalSessions(object.isNull("totalSessions") ? null : object.getString("totalSessions"));
                // getBoolean, like getString and getInt, throws when the key is missing or has the
                // wrong type; that ends the loop and keeps only the items added so far.
                item.setUnlimitedPhysicalSessions(object.getBoolean("unlimitedPhysicalSessions"));
                item.setTotalPhysicalSessions(object.getString("totalPhysicalSessions"));
                item.setUnlimitedLiveSessions(object.getBoolean("unlimitedLiveSessions"));
                item.setTotalLiveSessions(object.getString("totalLiveSessions"));
                item.setUnlimitedOnDemandSessions(object.getBoolean("unlimitedOnDemandSessions"));
                item.setTotalOnDemandSessions(object.getString("totalOnDemandSessions"));
                item.setIsTestPlan(object.getString("isTestPlan"));
                item.setHasBilling(object.getBoolean("hasBilling"));
                item.setType(object.getInt("type"));

                plans.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return plans;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemMemberships> plans) {
        super.onPostExecute(plans);

        // The list is attached only on 200; any other status, including 0 from a failed
        // connection, leaves the RecyclerView as it was.
        switch (code) {
            case 200:
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                recyclerView.setAdapter(new CellPlanSinglePayment(activity, fm, plans));
                break;
            case 400:
                Toast.makeText(activity, "No se encontraron planes", Toast.LENGTH_SHORT).show();
                break;
            case 401:
                new Functions(activity).redirectToLogin();
                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
