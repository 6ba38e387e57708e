/*
 * Caches the views of one lesson cell, found once when the holder is built, so binding can set the
 * title, image and click handler without further lookups.
 */
package com.lanvaria.CellItems.OnDemand.Holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.R;

public class HolderOnlineLessons extends RecyclerView.ViewHolder {
    public LinearLayout llytOnlineLesson;
    public TextView txvTitleOnlineLesson;
    public ImageView imgOnlineLesson;
    public RelativeLayout cardVwCellOnlineLesson;

    public HolderOnlineLessons(@NonNull View itemView) {
        super(itemView);

        llytOnlineLesson = itemView.findViewById(R.id.llytOnlineLesson);
        txvTitleOnlineLesson = itemView.findViewById(R.id.txvTitleOnlineLesson);
        imgOnlineLesson = itemView.findViewById(R.id.imgOnlineLesson);
        // This RelativeLayout is the tap target that AdapterOnlineLessons gives the
        // playback-confirmation listener.
        cardVwCellOnlineLesson = itemView.findViewById(R.id.cardVwCellOnlineLesson);
    }
}
