/*
 * Keeps the views of one single-payment plan card, looked up once by id when the holder is created
 * so the adapter can fill them directly on each bind. The fields group into the plan name; a
 * months duration and a days duration, each inside its own container; a general session total;
 * physical, live and on-demand session counts in their own containers; and the price.
 */
package com.lanvaria.CellItems.Store.Holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.R;

/**
 * Views of one single-payment plan card. cvPlanSinglePayment is the tap target.
 */
public class HolderPlanSinglePayment extends RecyclerView.ViewHolder {
    public LinearLayout cvPlanSinglePayment;
    public TextView txvPlanName;
    /**
     * llMonths and llDays wrap their duration texts, so a whole duration row can be hidden rather
     * than only its number.
     */
    public LinearLayout llMonths;
    public TextView txvPlanDurationMonths;
    public LinearLayout llDays;
    public TextView txvPlanDurationDays;
    public LinearLayout llytGeneralSessions;
    public TextView txvTotalSessions;
    public LinearLayout llytCustomSessions;
    public LinearLayout llytPhysicalSessions;
    public TextView txvPhysicalSessions;
    public LinearLayout llytLiveSessions;
    public TextView txvLiveSessions;
    public LinearLayout llytOnDemandSessions;
    public TextView txvOnDemandSessions;
    public TextView txvPlanPrice;

    /**
     * A missing id in the inflated card leaves its field null, so every id here must exist in the
     * plan layout.
     */
    public HolderPlanSinglePayment(@NonNull View itemView) {
        super(itemView);

        cvPlanSinglePayment = itemView.findViewById(R.id.cvPlanSinglePayment);
        txvPlanName = itemView.findViewById(R.id.txvPlanName);
        llMonths = itemView.findViewById(R.id.llMonths);
        txvPlanDurationMonths = itemView.findViewById(R.id.txvPlanDurationMonths);
        llDays = itemView.findViewById(R.id.llDays);
        txvPlanDurationDays = itemView.findViewById(R.id.txvPlanDurationDays);
        llytGeneralSessions = itemView.findViewById(R.id.llytGeneralSessions);
        txvTotalSessions = itemView.findViewById(R.id.txvTotalSessions);
        llytCustomSessions = itemView.findViewById(R.id.llytCustomSessions);
        llytPhysicalSessions = itemView.findViewById(R.id.llytPhysicalSessions);
        txvPhysicalSessions = itemView.findViewById(R.id.txvPhysicalSessions);
        llytLiveSessions = itemView.findViewById(R.id.llytLiveSessions);
        txvLiveSessions = itemView.findViewById(R.id.txvLiveSessions);
        llytOnDemandSessions = itemView.findViewById(R.id.llytOnDemandSessions);
        txvOnDemandSessions = itemView.findViewById(R.id.txvOnDemandSessions);
        txvPlanPrice = itemView.findViewById(R.id.txvPlanPrice);
    }
}
