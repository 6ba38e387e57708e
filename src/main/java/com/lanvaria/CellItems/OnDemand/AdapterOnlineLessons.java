/*
 * Shows a list of lessons as cells with a title and an image loaded by Picasso; tapping a cell
 * opens a confirmation dialog. On accept, the lesson's fitcoUpload flag picks which web-service
 * call starts playback: SetVideoSignedUrl for 1, GetReservesVimeoParams for 0.
 */
package com.lanvaria.CellItems.OnDemand;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.OnDemand.Holders.HolderOnlineLessons;
import com.lanvaria.Items.ItemLessonsOnline;
import com.lanvaria.R;
import com.lanvaria.WebServices.Getters.GetReservesVimeoParams;
import com.lanvaria.WebServices.Setters.SetVideoSignedUrl;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterOnlineLessons extends RecyclerView.Adapter<HolderOnlineLessons> {
    private ArrayList<ItemLessonsOnline> listOnlineLessons;
    Activity activity;


    public AdapterOnlineLessons(Activity activity, ArrayList<ItemLessonsOnline> listOnlineLessons) {
        this.activity = activity;
        this.listOnlineLessons = listOnlineLessons;
    }

    @NonNull
    @Override
    public HolderOnlineLessons onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // A single cell item in our recyclerView
        View view = LayoutInflater.from(activity).inflate(R.layout.cell_on_demand_online_lessons, viewGroup, false);
        return new HolderOnlineLessons(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderOnlineLessons holder, int position) {
        final ItemLessonsOnline objOnlineLesson = listOnlineLessons.get(position);

        holder.txvTitleOnlineLesson.setText(objOnlineLesson.getTitle());

        // fit() scales the image to the ImageView's measured size, and Picasso replaces any
        // earlier request for the same ImageView, so a recycled cell ends up with the image of the
        // lesson bound last.
        Picasso.with(activity)
                .load(objOnlineLesson.getImageURL())
                .fit()
                .into(holder.imgOnlineLesson);

        // The lambda captures this position's lesson, so each rebind replaces the listener with
        // one for the newly bound lesson.
        holder.cardVwCellOnlineLesson.setOnClickListener(view -> {
            //Asks the user to confirm before the video is played
            showPopupToConfirmPlayback(objOnlineLesson.getId(), objOnlineLesson.getVimeoId(), objOnlineLesson.getFitcoUpload(), objOnlineLesson.getVideoSrc());

        });
    }

    @Override
    public int getItemCount() {
        return listOnlineLessons.size();
    }

    //Once confirmed, calls SetVideoSignedUrl when the flag "fitcoUpload" is 1,
    // or GetReservesVimeoParams when it is 0.
    private void showPopupToConfirmPlayback(String onlineLessonId, String vimeoId, Integer fitcoUpload, String videoSrc) {
        // The dialog is not cancelable by back or outside touch, so only the two buttons close it;
        // the message warns that accepting deducts one session from the membership.
        new AlertDialog.Builder(activity, R.style.DialogOnlineLessonTheme)
                .setTitle("¿Desea visualizar esta clase?")
                .setMessage("Al darle aceptar se te descontará una sesión de tu membresía")
                .setCancelable(false)
                .setPositiveButton("Aceptar", (dialogInterface, i) -> {
                    // fitcoUpload is unboxed for these comparisons, so it must be non-null; a
                    // value other than 0 or 1 closes the dialog and starts no call.
                    if(fitcoUpload == 1){
                        // The call is started with execute(); this method neither waits for nor
                        // reads any result from it.
                        new SetVideoSignedUrl(activity, videoSrc, onlineLessonId, fitcoUpload).execute();
                    } else if(fitcoUpload == 0){
                        Toast.makeText(activity, "Conectando con Vimeo", Toast.LENGTH_SHORT).show();
                        new GetReservesVimeoParams(activity, onlineLessonId, vimeoId).execute();
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }
}
