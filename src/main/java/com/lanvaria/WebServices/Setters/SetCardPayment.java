/*
 * Base of the card charges. onPreExecute shows a non-cancelable loading dialog, and doInBackground
 * calls the subclass's request(); each subclass shown builds its body from charge() and cardJson()
 * and sends it with post(). onPostExecute then dismisses the loader and branches on the status
 * that post() stored in code. That shared field is the only link between the worker step and the
 * UI step, and it keeps its initial 0 when no status ever arrives. Only a 200 also closes the
 * caller's payment dialog; other outcomes leave it open.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import com.lanvaria.Functionality.DialogResponseTransaction;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemMemberships;
import com.lanvaria.Items.ItemToBuy;
import com.lanvaria.Models.Card;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared request and answer of the card charges: subclasses post the charge in request(), and a
 * success shows "¡Hurra!" and closes the payment dialog.
 */
public abstract class SetCardPayment extends AsyncTask<Void, Void, JSONObject> {

    protected Activity activity;
    protected Card card;
    protected ItemToBuy item;
    /**
     * The caller's payment dialog, dismissed only after a successful charge.
     */
    private Dialog dialog;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, which relies on onPreExecute having
     * run first.
     */
    private Dialog dialogReload;
    /**
     * Written by post() on the worker thread and read in onPostExecute on the UI thread.
     */
    protected int code = 0;

    protected SetCardPayment(Activity activity, Card card, ItemToBuy item, Dialog dialog) {
        this.activity = activity;
        this.card = card;
        this.item = item;
        this.dialog = dialog;
    }

    /**
     * Runs on the worker thread. Any exception it throws makes doInBackground return null, and
     * onPostExecute then goes by whatever code holds at that moment.
     */
    protected abstract JSONObject request() throws Exception;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user can't dismiss the loader while the charge is running.
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            return request();
        } catch (Exception e) {
            e.printStackTrace();
            // A null result reaches onPostExecute, and the 400 branch checks for null before
            // reading the title.
            return null;
        }
    }

    /**
     * Posts the body, keeps the status in code and returns the body of a 200 or 400 answer.
     */
    protected JSONObject post(String endPoint, JSONObject json) throws Exception {
        Context context = activity.getApplicationContext();
        HttpURLConnection connection = (HttpURLConnection) new URL(FitcoApp.preUrl + endPoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", new PreferencesSession(context).getAuthorizationToken());
        connection.setRequestProperty("Content-Type", "application/json");

        OutputStream outputStream = connection.getOutputStream();
        outputStream.write(json.toString().getBytes());
        outputStream.flush();

        // The status is saved before the body is read, so a failing body read still leaves the
        // right status for onPostExecute.
        code = connection.getResponseCode();

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream()));
        // Only the first line of the body is parsed, and it must be a JSON object.
        return new JSONObject(reader.readLine());
    }

    /**
     * The plan, buyer and amount of the charge.
     */
    protected JSONObject charge() throws JSONException {
        // The item must be an ItemMemberships. Otherwise the cast throws before post() runs, code
        // stays 0, and the user sees the server-error message.
        ItemMemberships plan = (ItemMemberships) item;
        JSONObject json = new JSONObject();
        json.put("planId", plan.getId());
        json.put("userId", new PreferencesUser(activity.getApplicationContext()).getId());
        // The amount is the item's total, which GetStorePlans first sets equal to the price.
        json.put("total", item.getTotal());
        // JSONObject.put with a null value removes the key, so a plan without a discount code
        // sends no discountCode field at all.
        json.put("discountCode", plan.getDiscountCode());
        return json;
    }

    protected JSONObject cardJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cardType", card.getCardType());
        json.put("cardBrand", card.getCardBrand());
        json.put("cardHolder", card.getCardHolder());
        json.put("holderDocumentNumber", card.getHolderDocumentNumber());
        json.put("holderAddress", card.getHolderAddress());
        json.put("cardNumber", card.getCardNumber());
        json.put("cardExpirationDate", card.getCardExpirationDate());
        json.put("cardSecurityCode", card.getCardSecurityCode());
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        dialogReload.dismiss();
        DialogResponseTransaction dialogResponseTransaction = new DialogResponseTransaction(activity);

        switch (code) {
            case 200:
                dialogResponseTransaction.showDialogHurra("¡Hurra!", "Tu compra se realizó con éxito");
                dialog.dismiss();
                break;
            case 400:
                String message = "Ocurrió un problema durante la operación";
                // optString gives an empty string for a missing title, so only a body whose title
                // is exactly PAYMENT.DECLINED gets the declined-card message; every other 400
                // keeps the generic one.
                if (response != null && response.optString("title").equals("PAYMENT.DECLINED"))
                    message = "Tu pago fue rechazado, revisa los datos de tu tarjeta";
                dialogResponseTransaction.showDialogBadRequest("¡Lo sentimos!", message, R.mipmap.iconsad);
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
