/*
 * Fetches the signed-in user's memberships off the UI thread and maps each JSON element to an
 * ItemMyMemberships, then onPostExecute uses code to decide what to show. The user id comes from
 * the USER preferences and the token from the SESSION preferences, so both must be saved before
 * this runs. Only a 200 with a fully readable body reaches the adapter. Every other outcome shows
 * a toast, and on 401 the user is also sent to login.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.Profile.CellItemProfileMyMemberships;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemMyMemberships;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the signed-in user's memberships into the profile's list.
 */
public class GetMyMemberships extends AsyncTask<String, String, ArrayList<ItemMyMemberships>> {

    private Activity activity;
    private RecyclerView rcvMemberships;
    /**
     * Stays 0 when no status arrives, and is set to 0 when a 200 body can't be read.
     */
    private int code = 0;

    public GetMyMemberships(Activity activity, RecyclerView rcvMemberships) {
        this.activity = activity;
        this.rcvMemberships = rcvMemberships;
    }

    @Override
    protected ArrayList<ItemMyMemberships> doInBackground(String... strings) {
        ArrayList<ItemMyMemberships> result = new ArrayList<>();
        Context context = activity.getApplicationContext();

        try {
            // With no saved user the id is an empty string, and the path ends in "by-user/".
            URL url = new URL(FitcoApp.preUrl + "memberships/by-user/" + new PreferencesUser(context).getId());

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Authorization", new PreferencesSession(context).getAuthorizationToken());

            // The status is stored before reading the body because getInputStream throws on 4xx
            // answers. Example: on a 400 the stream call throws, code stays 400, and the "No se
            // encontraron membresías" toast shows.
            code = connection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Only the first line of the body is read, so the whole array must arrive on one line.
            JSONArray jsonArray = new JSONArray(reader.readLine());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                ItemMyMemberships item = new ItemMyMemberships();
                item.setPlanName(obj.getString("planName"));
                item.setDateStarMembership(obj.getString("dateStart"));
                item.setDateEndMembership(obj.getString("dateEnd"));
                // getInt and getBoolean throw when a key is missing, and one bad element makes the
                // whole load fail.
                item.setGiftApprovedDays(obj.getInt("giftApprovedDays"));
                item.setPriceMembership(obj.getString("price"));
                // optJSONArray yields null when the key is absent or not an array, so toList
                // passes null on and never passes an empty list.
                item.setDisciplinesPlan(toList(obj.optJSONArray("disciplines")));
                item.setServicesPlan(toList(obj.optJSONArray("services")));
                item.setGiftApprovedSessions(obj.getInt("giftApprovedSessions"));
                item.setTypePlan(obj.getString("typePlan"));
                // A JSON null total means the plan counts sessions per type.
                item.setTotalSessions(obj.isNull("totalSessions") ? null : obj.getString("totalSessions"));
                // getString also accepts JSON numbers, so 3 is stored as "3".
                item.setTotalUsedSessions(obj.getString("totalUsedSessions"));
                item.setUnlimitedPhysicalSessions(obj.getBoolean("unlimitedPhysicalSessions"));
                item.setTotalPhysicalSessions(obj.getString("totalPhysicalSessions"));
                item.setUsedPhysicalSessions(obj.getString("usedPhysicalSessions"));
                item.setUnlimitedLiveSessions(obj.getBoolean("unlimitedLiveSessions"));
                item.setTotalLiveSessions(obj.getString("totalLiveSessions"));
                item.setUsedLiveSessions(obj.getString("usedLiveSessions"));
                item.setUnlimitedOnDemandSessions(obj.getBoolean("unlimitedOnDemandSessions"));
                item.setTotalOnDemandSessions(obj.getString("totalOnDemandSessions"));
                item.setUsedOnDemandSessions(obj.getString("usedOnDemandSessions"));
                result.add(item);
            }
        } catch (Exception e) {
            // Items added before the failure stay in result, but code is no longer 200, so they
            // are not shown.
            e.printStackTrace();
            if (code == 200) code = 0;
        }

        return result;
    }

    /**
     * Returns null for null input. Otherwise returns the elements in order as strings, and throws
     * if an element cannot be read as a string.
     */
    private List<String> toList(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) return null;

        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemMyMemberships> result) {
        super.onPostExecute(result);

        switch (code) {
            case 200:
                // A 200 with an empty array still sets an adapter, which then has no rows.
                rcvMemberships.setAdapter(new CellItemProfileMyMemberships(activity, result));
                break;
            case 400:
                Toast.makeText(activity, "No se encontraron membresías", Toast.LENGTH_SHORT).show();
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
