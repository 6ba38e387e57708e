/*
 * Rebuilds the whole text after every edit from its digits alone, with a space before digit 5, 9,
 * 13 and so on; no length limit is applied.
 */
package com.lanvaria.Functionality.Formatters;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups a card number in blocks of four digits: "1234 5678 9012 3456".
 */
public class FourDigitCardFormatWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^0-9]", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // "123456" becomes "1234 56".
            if (i > 0 && i % 4 == 0) formatted.append(' ');
            formatted.append(digits.charAt(i));
        }
        // replace fires this watcher again; the equality check stops the second pass.
        if (!formatted.toString().equals(s.toString())) {
            s.replace(0, s.length(), formatted);
        }
    }
}
