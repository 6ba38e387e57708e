package com.github.jhonnyx2012.horizontalpicker;

import org.joda.time.DateTime;

/** Part of the small replacement of the HorizontalPicker library (not published here). */
public interface DatePickerListener {
    void onDateSelected(DateTime dateSelected);
}
