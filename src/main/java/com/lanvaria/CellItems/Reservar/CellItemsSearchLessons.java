package com.lanvaria.CellItems.Reservar;

import android.app.Activity;
import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.Items.ItemLessons;
import com.lanvaria.WebServices.Getters.GetReservesSearchLessons;

import java.util.ArrayList;

/**
 * Results of the lesson search, with the same cells and buttons as the day list; after a
 * reservation the same search runs again in its dialog.
 */
public class CellItemsSearchLessons extends CellItemsLessons {

    private String centerId;
    private String disciplineId;
    private String instructorId;
    private String roomId;
    private String date;
    private Dialog dialog;

    public CellItemsSearchLessons(Activity activity, FragmentManager fm, ArrayList<ItemLessons> items, String centerId, String disciplineId, String instructorId, String roomId, String date, Dialog dialog) {
        super(activity, fm, items);
        this.centerId = centerId;
        this.disciplineId = disciplineId;
        this.instructorId = instructorId;
        this.roomId = roomId;
        this.date = date;
        this.dialog = dialog;
    }

    @Override
    protected void reload(ItemLessons objLesson) {
        new GetReservesSearchLessons(activity, fm, centerId, disciplineId, instructorId, roomId, date, dialog).execute();
    }
}
