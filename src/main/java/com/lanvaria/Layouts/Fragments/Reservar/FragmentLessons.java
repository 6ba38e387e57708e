package com.lanvaria.Layouts.Fragments.Reservar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.lanvaria.CellItems.Reservar.CellItemsLessons;
import com.lanvaria.R;
import com.lanvaria.WebServices.Getters.GetReservesLessons;

/**
 * The day's lessons of the filtered center: a day picker (today first) runs GetReservesLessons,
 * which fills RVLessons; the regular/live checkboxes filter the list by lesson type.
 */
public class FragmentLessons extends Fragment {

    /**
     * Hour window ("HH:mm", both inclusive) of the lessons shown: the whole day.
     */
    public String startHour = "00:00";
    public String endHour = "23:59";

    public CellItemsLessons cellItemsLessons;
    public RecyclerView RVLessons;
    public CheckBox chkRegularLessons;
    public CheckBox chkLiveLessons;

    public FragmentLessons() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_lessons, container, false);

        RVLessons = myView.findViewById(R.id.RVLessons);
        chkRegularLessons = myView.findViewById(R.id.chkRegularLessons);
        chkLiveLessons = myView.findViewById(R.id.chkLiveLessons);

        CompoundButton.OnCheckedChangeListener filterLessons = (button, checked) -> filterLessons();
        chkRegularLessons.setOnCheckedChangeListener(filterLessons);
        chkLiveLessons.setOnCheckedChangeListener(filterLessons);

        HorizontalPicker datePicker = myView.findViewById(R.id.datePickerLessons);
        datePicker.setListener(time -> {
                    // The date is the text before "T" of the picked day.
                    String[] arr = time.toString().split("T");
                    new GetReservesLessons(getActivity(), getParentFragmentManager(), arr[0], this).execute();
                })
                .setOffset(0)
                .setMonthAndYearTextColor(Color.DKGRAY)
                .setTodayDateBackgroundColor(Color.LTGRAY)
                .setUnselectedDayTextColor(Color.DKGRAY)
                .setDayOfWeekTextColor(Color.DKGRAY)
                .showTodayButton(false)
                .init();

        return myView;
    }

    /**
     * Same filter values as GetReservesLessons: "-1" both boxes, "0" regular, "2" live, "" none.
     */
    private void filterLessons() {
        if (cellItemsLessons == null)
            return;

        String filter = "";
        if (chkRegularLessons.isChecked() && chkLiveLessons.isChecked())
            filter = "-1";
        else if (chkRegularLessons.isChecked())
            filter = "0";
        else if (chkLiveLessons.isChecked())
            filter = "2";

        cellItemsLessons.getFilter().filter(filter);
    }
}
