/*
 * Card subscription that adds the constructor's token and the card details to the charge() body
 * and posts it to payments/recurrent; the base class shows the outcome and closes the payment
 * dialog on success.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;

import com.lanvaria.Items.ItemToBuy;
import com.lanvaria.Models.Card;

import org.json.JSONObject;

/**
 * Subscribes the card to a plan with recurring charges.
 */
public class SetPaymentRecurrent extends SetCardPayment {

    private String token;

    public SetPaymentRecurrent(Activity activity, String token, Card card, ItemToBuy item, Dialog dialog) {
        super(activity, card, item, dialog);
        this.token = token;
    }

    @Override
    protected JSONObject request() throws Exception {
        return post("payments/recurrent", charge().put("token", token).put("card", cardJson()));
    }
}
