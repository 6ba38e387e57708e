/*
 * Binds each lesson into a cell whose button label, colour and enabled state come from the
 * lesson's state code, and routes a tap to one of four server calls: join the meeting, reserve a
 * live lesson, fetch a room layout for a seat choice, or make a regular reservation. Every
 * reservation ends by calling reload, which a subclass can override to run its own query again.
 * Filtering starts from the full list each time and swaps only the displayed list, so the list
 * passed in is never changed by it.
 */
package com.lanvaria.CellItems.Reservar;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.Reservar.Holders.HolderLessons;
import com.lanvaria.Items.ItemLessons;
import com.lanvaria.Layouts.Fragments.Reservar.FragmentLessons;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesRoomModeCine;
import com.lanvaria.WebServices.Getters.GetLessonMeeting;
import com.lanvaria.WebServices.Getters.GetReservesLessons;
import com.lanvaria.WebServices.Getters.GetRoomLayout;
import com.lanvaria.WebServices.Setters.SetReservationLesson;
import com.lanvaria.WebServices.Setters.SetReservationLiveOnlineLesson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The day's lessons of the RESERVAR page. The button follows each lesson's state (0 free,
 * 1 reserved, 2 not available, 3 full): it reserves a free lesson (regular, by seat in cine mode, or
 * live) or joins a reserved live one; after a reservation the list is loaded again.
 * getFilter() keeps the lessons of one type ("0", "2"), of both ("-1") or none ("").
 */
public class CellItemsLessons extends RecyclerView.Adapter<HolderLessons> implements Filterable {

    /**
     * Indexed by the lesson's state code, so a code outside 0 to 3 throws when the cell is bound;
     * the colours below use the same order.
     */
    private static final String[] STATES = {"Reservar", "Reservado", "No disponible", "Llena"};
    private static final int[] STATE_COLORS = {R.color.colorFree, R.color.colorReserved, R.color.colorDisabled, R.color.colorFull};

    protected Activity activity;
    protected FragmentManager fm;
    /**
     * allItems holds every lesson given to the adapter and feeds each filter pass; items is what
     * the list shows, the same list object until the first filter result replaces it.
     */
    private ArrayList<ItemLessons> allItems;
    private ArrayList<ItemLessons> items;

    public CellItemsLessons(Activity activity, FragmentManager fm, ArrayList<ItemLessons> items) {
        this.activity = activity;
        this.fm = fm;
        this.allItems = items;
        this.items = items;
    }

    @NonNull
    @Override
    public HolderLessons onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.cell_reserve_lessons, viewGroup, false);
        return new HolderLessons(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderLessons holder, int position) {
        final ItemLessons objLesson = items.get(position);
        final int state = objLesson.getCodeValidation();
        final boolean live = objLesson.getTypeLesson() == 2;

        holder.txtNameLesson.setText(objLesson.getName());
        holder.txtDisciplineLesson.setText(objLesson.getDisciplineName());
        holder.txtHoursLesson.setText(objLesson.getHourStart() + " - " + objLesson.getHourFinish());
        holder.txtInstructorsLesson.setText(objLesson.getInstructors());
        holder.txtReservesLesson.setText(objLesson.getReserves() + "/" + objLesson.getOccupancy());
        holder.txtReservesLesson.setVisibility(objLesson.getStatusHideReserves().equals("1") ? View.GONE : View.VISIBLE);

        // State 1 with type 2 gives "Unirse" on an enabled button, while state 1 with type 0 gives
        // "Reservado" on a disabled one.
        holder.btnReserveLesson.setText(state == 1 && live ? "Unirse" : STATES[state]);
        holder.btnReserveLesson.setBackgroundColor(ContextCompat.getColor(activity, STATE_COLORS[state]));
        holder.btnReserveLesson.setEnabled(state == 0 || (state == 1 && live));
        // The branches are checked in order. State 1 can only get here for a live lesson, since
        // the button is disabled otherwise, so it opens the meeting; a free live lesson is
        // reserved online; a free lesson in cine mode whose room type is not "0" asks for a seat;
        // anything else is a regular reservation with request 1.
        holder.btnReserveLesson.setOnClickListener(view -> {
            if (state == 1) {
                new GetLessonMeeting(activity, objLesson.getLessonId()).execute();
            } else if (live) {
                reserveLive(objLesson);
            } else if (new PreferencesEstablishment(activity).getStatusModeCine() && !objLesson.getRoomType().equals("0")) {
                // Cine mode is read from the preferences at tap time, so a change there applies
                // without rebinding the list.
                chooseSeat(objLesson);
            } else {
                reserve(objLesson, 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Loads this list again so it shows the new states: the day's lessons of FragmentLessons.
     */
    protected void reload(ItemLessons objLesson) {
        // Expects a FragmentLessons in containerLessons; the lessons fetched are those of the
        // tapped lesson's date.
        FragmentLessons fragmentLessons = (FragmentLessons) fm.findFragmentById(R.id.containerLessons);
        new GetReservesLessons(activity, fm, objLesson.getDate(), fragmentLessons).execute();
    }

    /**
     * request is 1 for a plain reservation and 2 after a seat choice, when the seat has just been
     * stored in PreferencesRoomModeCine.
     */
    private void reserve(ItemLessons objLesson, int request) {
        new SetReservationLesson(activity, fm, objLesson, request) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // A 401 has already closed this screen on its way to login.
                if (!activity.isFinishing())
                    reload(objLesson);
            }
        }.execute();
    }

    private void reserveLive(ItemLessons objLesson) {
        new SetReservationLiveOnlineLesson(activity, objLesson.getLessonId(), "", 2, 0) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // A 401 has already closed this screen on its way to login.
                if (!activity.isFinishing())
                    reload(objLesson);
            }
        }.execute();
    }

    private void chooseSeat(ItemLessons objLesson) {
        new GetRoomLayout(activity, objLesson.getIdRoom(), objLesson.getId()) {
            @Override
            protected void onPostExecute(JSONObject layout) {
                super.onPostExecute(layout);
                // With a null layout no dialog opens and nothing else happens.
                if (layout != null)
                    showDialogSeats(layout, objLesson);
            }
        }.execute();
    }

    /**
     * One row of seats per "y"; taken seats are disabled and grey. A chosen seat stores its "x,y"
     * and its position, then reserves with request 2.
     */
    private void showDialogSeats(JSONObject layout, ItemLessons objLesson) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_room_layout);

        LinearLayout llytSeats = dialog.findViewById(R.id.llytSeats);
        Map<String, LinearLayout> rows = new HashMap<>();
        // The layout must carry a "seats" array; each entry gives x, y, the position label and a
        // taken flag.
        JSONArray seats = layout.optJSONArray("seats");

        for (int i = 0; i < seats.length(); i++) {
            JSONObject seat = seats.optJSONObject(i);
            String x = seat.optString("x");
            String y = seat.optString("y");
            String position = seat.optString("position");
            boolean taken = seat.optBoolean("taken");

            // A row is made the first time its y value appears, and rows keep that order of
            // appearance: seats with y "1", "2", "1" give two rows, the first holding two buttons.
            LinearLayout row = rows.get(y);
            if (row == null) {
                row = new LinearLayout(activity);
                rows.put(y, row);
                llytSeats.addView(row);
            }

            Button btnSeat = new Button(activity);
            btnSeat.setText(position);
            btnSeat.setEnabled(!taken);
            btnSeat.setBackgroundColor(ContextCompat.getColor(activity, taken ? R.color.colorDisabled : R.color.colorFree));
            // The seat is stored before the reservation starts, as "x,y" with its label, so x "3"
            // and y "2" are stored as "3,2"; the dialog is dismissed first so it is gone before
            // the reservation and reload.
            btnSeat.setOnClickListener(view -> {
                PreferencesRoomModeCine preferencesRoomModeCine = new PreferencesRoomModeCine(activity);
                preferencesRoomModeCine.setPosition(x + "," + y);
                preferencesRoomModeCine.setRoomLayout(position);
                dialog.dismiss();
                reserve(objLesson, 2);
            });
            row.addView(btnSeat);
        }

        dialog.findViewById(R.id.btnCloseSeats).setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // "-1" keeps every lesson, "0" or "2" keeps lessons whose type prints as that
                // text, and "" keeps none because no number prints as empty.
                String type = constraint.toString();
                ArrayList<ItemLessons> filtered = new ArrayList<>();
                for (ItemLessons item : allItems) {
                    if (type.equals("-1") || type.equals(String.valueOf(item.getTypeLesson())))
                        filtered.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; only the shown list is replaced, leaving allItems whole
                // for the next pass.
                items = (ArrayList<ItemLessons>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
