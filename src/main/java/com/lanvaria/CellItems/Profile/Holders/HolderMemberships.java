/*
 * Holds the views of one membership card, found once by id when the holder is built, so an adapter
 * can fill them on each bind without searching the card's view tree again. The fields come in
 * groups: the name, the start and end dates with the text between them, the gift days and the
 * price; containers for disciplines and services; session containers for a general total and for
 * physical, live and on-demand counts, where each count text has a matching gift text; and the
 * more-detail row with its text and image. The holder sets no text, visibility or listener itself.
 */
package com.lanvaria.CellItems.Profile.Holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.R;

/**
 * Views of one membership card. cvMemberships is the tap target that toggles llytMoreDetail.
 */
public class HolderMemberships extends RecyclerView.ViewHolder {
    public LinearLayout cvMemberships;
    public TextView txtVwNameMemberships;
    public TextView textViewDateStarMembership;
    public TextView textViewSeparatorDate;
    public TextView textViewDateEndMembership;
    public TextView textViewDaysGift;
    public TextView textViewPriceMembership;
    public LinearLayout llytDisciplines;
    public LinearLayout llytServices;
    public LinearLayout llytGeneralSessions;
    public TextView txvTotalSessions;
    public TextView txvTotalSessionsGift;
    public LinearLayout llytCustomSessions;
    public LinearLayout llytPhysicalSessions;
    public TextView txvPhysicalSessions;
    public TextView txvPhysicalSessionsGift;
    public LinearLayout llytLiveSessions;
    public TextView txvLiveSessions;
    public TextView txvLiveSessionsGift;
    public LinearLayout llytOnDemandSessions;
    public TextView txvOnDemandSessions;
    public TextView txvOnDemandSessionsGift;
    /**
     * A plain field, so the holder keeps no open or closed state for this section, and a recycled
     * holder shows whatever the last bind left on it.
     */
    public LinearLayout llytMoreDetail;
    public TextView txvMoreDetail;
    public ImageView imgMoreDetail;

    /**
     * Each findViewById returns null when the inflated card has no view with that id, and that
     * field then stays null until a bind touches it, so every id below must exist in the layout
     * the adapter inflates for this holder.
     */
    public HolderMemberships(@NonNull View itemView) {
        super(itemView);

        cvMemberships = itemView.findViewById(R.id.cvMemberships);
        txtVwNameMemberships = itemView.findViewById(R.id.txtVwNameMemberships);
        textViewDateStarMembership = itemView.findViewById(R.id.textViewDateStarMembership);
        textViewSeparatorDate = itemView.findViewById(R.id.textViewSeparatorDate);
        textViewDateEndMembership = itemView.findViewById(R.id.textViewDateEndMembership);
        textViewDaysGift = itemView.findViewById(R.id.textViewDaysGift);
        textViewPriceMembership = itemView.findViewById(R.id.textViewPriceMembership);
        llytDisciplines = itemView.findViewById(R.id.llytDisciplines);
        llytServices = itemView.findViewById(R.id.llytServices);
        llytGeneralSessions = itemView.findViewById(R.id.llytGeneralSessions);
        txvTotalSessions = itemView.findViewById(R.id.txvTotalSessions);
        txvTotalSessionsGift = itemView.findViewById(R.id.txvTotalSessionsGift);
        llytCustomSessions = itemView.findViewById(R.id.llytCustomSessions);
        llytPhysicalSessions = itemView.findViewById(R.id.llytPhysicalSessions);
        txvPhysicalSessions = itemView.findViewById(R.id.txvPhysicalSessions);
        txvPhysicalSessionsGift = itemView.findViewById(R.id.txvPhysicalSessionsGift);
        llytLiveSessions = itemView.findViewById(R.id.llytLiveSessions);
        txvLiveSessions = itemView.findViewById(R.id.txvLiveSessions);
        txvLiveSessionsGift = itemView.findViewById(R.id.txvLiveSessionsGift);
        llytOnDemandSessions = itemView.findViewById(R.id.llytOnDemandSessions);
        txvOnDemandSessions = itemView.findViewById(R.id.txvOnDemandSessions);
        txvOnDemandSessionsGift = itemView.findViewById(R.id.txvOnDemandSessionsGift);
        llytMoreDetail = itemView.findViewById(R.id.llytMoreDetail);
        txvMoreDetail = itemView.findViewById(R.id.txvMoreDetail);
        imgMoreDetail = itemView.findViewById(R.id.imgMoreDetail);
    }
}
