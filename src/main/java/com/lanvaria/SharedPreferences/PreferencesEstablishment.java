/*
 * Wraps the "ESTABLISHMENT" preferences file. save copies fields of the login answer into it, and
 * each getter reads one key back with a default for when nothing was saved. The two
 * filtered-center keys are never written by save, so a chosen center survives a new save.
 */
package com.lanvaria.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Settings of the user's establishment from the login answer, plus the center chosen in the
 * reservation header (FILTERED_CENTER_ID / FILTERED_CENTER_NAME, written by FragmentPrincipal).
 */
public class PreferencesEstablishment {

    /**
     * One private preferences file per app; every instance of this class reads and writes the same
     * data.
     */
    private SharedPreferences sharedPreferences;

    public PreferencesEstablishment(Context context) {
        sharedPreferences = context.getSharedPreferences("ESTABLISHMENT", Context.MODE_PRIVATE);
    }

    /**
     * optString gives "" and optBoolean false for a missing key, so an answer without, for
     * example, currency stores an empty currency over any earlier value. commit() writes
     * synchronously, so getters called right after see the new values.
     */
    public void save(JSONObject establishment) {
        sharedPreferences.edit()
                .putString("ID", establishment.optString("id"))
                .putString("ORGANIZATION_ID", establishment.optString("organizationId"))
                .putBoolean("SHARED_BD", establishment.optBoolean("sharedBD"))
                .putBoolean("STATUS_MODE_CINE", establishment.optBoolean("statusModeCine"))
                .putBoolean("STATUS_WAITING_LIST", establishment.optBoolean("statusWaitingList"))
                .putString("CURRENCY", establishment.optString("currency"))
                .putString("CURRENCY_PAYU", establishment.optString("currencyPayu"))
                .putString("PLATFORM", establishment.optString("platform"))
                .putBoolean("STATUS_ONSITE_PAYMENT_MEMBERSHIP", establishment.optBoolean("statusOnsitePaymentMembership"))
                .putBoolean("STATUS_COUPON", establishment.optBoolean("statusCoupon"))
                .putString("URL_TERMS_AND_CONDITIONS", establishment.optString("urlTermsAndConditions"))
                .putString("URL_PRIVACY_POLICIES", establishment.optString("urlPrivacyPolicies"))
                .putString("CREDENTIAL_KUSHKI", establishment.optString("credentialKushki"))
                .commit();
    }

    public String getId() {
        // String getters fall back to "" and boolean getters to false when nothing has been saved
        // yet.
        return sharedPreferences.getString("ID", "");
    }

    public String getOrganizationId() {
        return sharedPreferences.getString("ORGANIZATION_ID", "");
    }

    public String getFilteredCenterID() {
        // Until a center has been filtered, this falls back to the establishment id: with ID "12"
        // and no filter saved it returns "12". The fallback is read at call time, so a later
        // save() changes it.
        return sharedPreferences.getString("FILTERED_CENTER_ID", getId());
    }

    public String getFilteredCenterName() {
        // Unlike the id, this has no fallback: the name stays empty until a center has been
        // chosen.
        return sharedPreferences.getString("FILTERED_CENTER_NAME", "");
    }

    public boolean getSharedBD() {
        return sharedPreferences.getBoolean("SHARED_BD", false);
    }

    public boolean getStatusModeCine() {
        return sharedPreferences.getBoolean("STATUS_MODE_CINE", false);
    }

    public boolean getStatusWaitingList() {
        return sharedPreferences.getBoolean("STATUS_WAITING_LIST", false);
    }

    public String getCurrency() {
        return sharedPreferences.getString("CURRENCY", "");
    }

    public String getCurrencyPayu() {
        return sharedPreferences.getString("CURRENCY_PAYU", "");
    }

    public String getPlatform() {
        return sharedPreferences.getString("PLATFORM", "");
    }

    public boolean getStatusOnsitePaymentMembership() {
        return sharedPreferences.getBoolean("STATUS_ONSITE_PAYMENT_MEMBERSHIP", false);
    }

    public boolean getStatusCoupon() {
        return sharedPreferences.getBoolean("STATUS_COUPON", false);
    }

    public String getUrlTermsAndConditions() {
        return sharedPreferences.getString("URL_TERMS_AND_CONDITIONS", "");
    }

    public String getUrlPrivacyPolicies() {
        return sharedPreferences.getString("URL_PRIVACY_POLICIES", "");
    }

    public String getCredentialKushki() {
        return sharedPreferences.getString("CREDENTIAL_KUSHKI", "");
    }
}
