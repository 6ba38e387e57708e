/*
 * Card charge that posts the charge() body, with the card details nested under card, to
 * payments/payu; the base class handles the loader and the outcome.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;

import com.lanvaria.Items.ItemToBuy;
import com.lanvaria.Models.Card;

import org.json.JSONObject;

/**
 * Charges the card through PayU.
 */
public class SetPaymentPayU extends SetCardPayment {

    public SetPaymentPayU(Activity activity, Card card, ItemToBuy item, Dialog dialog) {
        super(activity, card, item, dialog);
    }

    @Override
    protected JSONObject request() throws Exception {
        return post("payments/payu", charge().put("card", cardJson()));
    }
}
