/*
 * Holds the views of one discipline row and sets them up once per holder. The name label gets a
 * semi-bold font from assets, and the inner lesson list gets a horizontal layout, so binding only
 * has to set the text and an adapter.
 */
package com.lanvaria.CellItems.OnDemand.Holders;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.R;

public class HolderDisciplines extends RecyclerView.ViewHolder {
    public LinearLayout llytDisciplines;
    public TextView txvDisciplineName;
    public RecyclerView rcvOnlineLessons;

    public HolderDisciplines(@NonNull View itemView, Context context) {
        super(itemView);
        llytDisciplines = itemView.findViewById(R.id.llytDisciplines);

        // The font is loaded from assets each time a holder is created; the path must exist in the
        // app's assets or this call throws.
        Typeface tfSemiBold = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/OpenSans/OpenSans-SemiBold.ttf");

        txvDisciplineName = itemView.findViewById(R.id.txvDisciplineName);
        txvDisciplineName.setTypeface(tfSemiBold);

        rcvOnlineLessons = itemView.findViewById(R.id.rcvOnlineLessons);
        rcvOnlineLessons.setHasFixedSize(true);
        // With nested scrolling off, the horizontal inner list does not pass its scrolling on to
        // an enclosing scrolling parent.
        rcvOnlineLessons.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        rcvOnlineLessons.setLayoutManager(layoutManager);
        rcvOnlineLessons.setItemAnimator( new DefaultItemAnimator() );
    }
}
