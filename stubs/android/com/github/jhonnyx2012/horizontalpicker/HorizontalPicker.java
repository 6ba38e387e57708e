package com.github.jhonnyx2012.horizontalpicker;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.Locale;

/**
 * Small replacement of the HorizontalPicker library (not published here): a month label above a
 * scrollable row of days (offset days back, DAYS_FORWARD days from today); each day is a TextView
 * tagged with its DateTime (start of day). init() selects today; selecting a day calls the listener.
 */
public class HorizontalPicker extends LinearLayout {
    /**
     * Unlike the library's builder, which takes a day count through setDays, this stub has no
     * setter for it, so the row always ends fourteen days after today.
     */
    private static final int DAYS_FORWARD = 14;

    private DatePickerListener listener;
    private int offset = 7;
    private int monthAndYearTextColor = Color.DKGRAY;
    private int todayDateBackgroundColor = Color.LTGRAY;
    private int unselectedDayTextColor = Color.DKGRAY;
    private int dayOfWeekTextColor = Color.DKGRAY;
    private boolean showTodayButton = true;

    private final TextView monthLabel;
    private final LinearLayout days;
    private TextView selected;

    public HorizontalPicker(Context context) {
        this(context, null);
    }

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthLabel = new TextView(context);
        addView(monthLabel);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        days = new LinearLayout(context);
        scroll.addView(days);
        addView(scroll);
    }

    public HorizontalPicker setListener(DatePickerListener listener) { this.listener = listener; return this; }
    public HorizontalPicker setOffset(int offset) { this.offset = offset; return this; }
    public HorizontalPicker setMonthAndYearTextColor(int color) { monthAndYearTextColor = color; return this; }
    public HorizontalPicker setTodayDateBackgroundColor(int color) { todayDateBackgroundColor = color; return this; }
    public HorizontalPicker setUnselectedDayTextColor(int color) { unselectedDayTextColor = color; return this; }
    public HorizontalPicker setDayOfWeekTextColor(int color) { dayOfWeekTextColor = color; return this; }
    public HorizontalPicker showTodayButton(boolean show) { showTodayButton = show; return this; }

    /** Builds the row and selects today, notifying the listener. */
    public void init() {
        days.removeAllViews();
        monthLabel.setTextColor(monthAndYearTextColor);
        DateTime today = new DateTime().withTimeAtStartOfDay();
        if (showTodayButton) {
            TextView todayButton = new TextView(getContext());
            todayButton.setText("Hoy");
            todayButton.setPadding(16, 8, 16, 8);
            todayButton.setOnClickListener(v -> setDate(new DateTime()));
            days.addView(todayButton);
        }
        for (int i = -offset; i <= DAYS_FORWARD; i++) {
            DateTime day = today.plusDays(i);
            TextView cell = new TextView(getContext());
            cell.setText(day.toString("EEE", Locale.getDefault()) + "\n" + day.getDayOfMonth());
            cell.setTag(day);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(16, 8, 16, 8);
            cell.setOnClickListener(v -> select((TextView) v));
            paint(cell, false);
            days.addView(cell);
        }
        setDate(today);
    }

    /** Selects the given day if it is in the row, notifying the listener. */
    public void setDate(DateTime date) {
        DateTime day = date.withTimeAtStartOfDay();
        for (int i = 0; i < days.getChildCount(); i++) {
            if (day.equals(days.getChildAt(i).getTag())) select((TextView) days.getChildAt(i));
        }
    }

    private void select(TextView cell) {
        if (selected != null) paint(selected, false);
        selected = cell;
        paint(cell, true);
        DateTime day = (DateTime) cell.getTag();
        monthLabel.setText(DateTimeFormat.forPattern("MMMM yyyy").withLocale(Locale.getDefault()).print(day));
        if (listener != null) listener.onDateSelected(day);
    }

    private void paint(TextView cell, boolean isSelected) {
        boolean isToday = new DateTime().withTimeAtStartOfDay().equals(cell.getTag());
        cell.setTextColor(isSelected ? Color.WHITE : unselectedDayTextColor);
        // The weekday takes its own colour, except on the selected day's dark background.
        SpannableString text = new SpannableString(cell.getText().toString());
        if (!isSelected)
            text.setSpan(new ForegroundColorSpan(dayOfWeekTextColor), 0, text.toString().indexOf('\n'), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cell.setText(text);
        cell.setBackgroundColor(isSelected ? Color.DKGRAY : isToday ? todayDateBackgroundColor : Color.TRANSPARENT);
    }
}
