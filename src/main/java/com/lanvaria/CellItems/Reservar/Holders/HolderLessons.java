/*
 * Keeps the five texts and the button of one lesson cell, found once by id so CellItemsLessons and
 * its search subclass can bind them without looking them up again.
 */
package com.lanvaria.CellItems.Reservar.Holders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.R;

/**
 * Views of one lesson cell, shared by the day list and the search results.
 */
public class HolderLessons extends RecyclerView.ViewHolder {
    public TextView txtNameLesson;
    public TextView txtDisciplineLesson;
    public TextView txtHoursLesson;
    public TextView txtInstructorsLesson;
    public TextView txtReservesLesson;
    /**
     * The only interactive view: the adapter sets its label, colour, enabled state and tap action
     * on every bind.
     */
    public Button btnReserveLesson;

    public HolderLessons(@NonNull View itemView) {
        super(itemView);

        txtNameLesson = itemView.findViewById(R.id.txtNameLesson);
        txtDisciplineLesson = itemView.findViewById(R.id.txtDisciplineLesson);
        txtHoursLesson = itemView.findViewById(R.id.txtHoursLesson);
        txtInstructorsLesson = itemView.findViewById(R.id.txtInstructorsLesson);
        txtReservesLesson = itemView.findViewById(R.id.txtReservesLesson);
        btnReserveLesson = itemView.findViewById(R.id.btnReserveLesson);
    }
}
