/*
 * Runs two POSTs one after the other on the background thread, using the inherited post helper and
 * the shared code field. The first POST sends the card data plus expiry month and year, and reads
 * back a token. The second POST sends the charge body with that token added. After the parent's
 * post-execute step, a 200 replaces the store's button container with a new single-payment
 * fragment.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.Items.ItemToBuy;
import com.lanvaria.Layouts.Fragments.Tienda.FragmentTiendaPagoUnico;
import com.lanvaria.Models.Card;
import com.lanvaria.R;
import com.lanvaria.WebServices.Setters.SetCardPayment;

import org.json.JSONObject;

/**
 * Kushki payment: gets a token for the card, then charges the plan with that token. A success
 * also reloads the store.
 */
public class GetKushkiToken extends SetCardPayment {

    private FragmentManager fm;
    private String month;
    private String year;

    public GetKushkiToken(Activity activity, FragmentManager fm, Card card, String month, String year, ItemToBuy item, Dialog dialog) {
        super(activity, card, item, dialog);
        this.fm = fm;
        this.month = month;
        this.year = year;
    }

    @Override
    protected JSONObject request() throws Exception {
        JSONObject token = post("payments/kushki/token", new JSONObject().put("card", cardJson()
                .put("expiryMonth", month)
                .put("expiryYear", year)));
        // A non-200 token answer becomes the result and code keeps that status, so the charge is
        // never sent and the fragment swap is skipped.
        if (code != 200)
            return token;

        return post("payments/kushki/charge", charge().put("token", token.getString("token")));
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        // Here code holds the status of the last POST sent, which is the charge POST when the
        // token step succeeded.
        if (code == 200)
            fm.beginTransaction()
                    .replace(R.id.containerButtonsTienda, FragmentTiendaPagoUnico.newInstance(new Bundle()))
                    .commit();
    }
}
