/*
 * Reformats the whole text after every edit: keeps at most four digits and puts a slash after the
 * first two once a third exists.
 */
package com.lanvaria.Functionality.Formatters;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Writes a card's expiration date as "MM/YY", adding the slash after the month.
 */
public class ExpirationDateFormatWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 4) digits = digits.substring(0, 4);
        // "1225" becomes "12/25", while "12" stays without a slash, so deleting the third digit
        // also drops the slash.
        String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        // replace fires this watcher again; the equality check ends that second pass.
        if (!formatted.equals(s.toString())) {
            s.replace(0, s.length(), formatted);
        }
    }
}
