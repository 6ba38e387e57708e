/*
 * Lists a user's memberships as expandable cards showing the plan name, formatted start and end
 * dates, price with the stored currency, discipline and service lists built in code, and session
 * counters. Binding chooses between one general counter and separate physical, live and on-demand
 * counters, each shown as used/total or used/∞. A tap on the card expands or collapses a detail
 * section with an animation and swaps its label and arrow. Pixel sizes are computed once from dp
 * in the constructor and reused by the list builder.
 */
package com.lanvaria.CellItems.Profile;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.lanvaria.CellItems.Profile.Holders.HolderMemberships;
import com.lanvaria.Functionality.ExpandAndCollapseViewUtil;
import com.lanvaria.Items.ItemMyMemberships;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class CellItemProfileMyMemberships extends RecyclerView.Adapter<HolderMemberships> {
    private List<ItemMyMemberships> listMyMemberships;
    /**
     * These hold pixel values for 5, 12 and 15 dp, fixed at construction from the activity's
     * display density; they serve as margins and as the bullet width in
     * listActivitiesFromMembership.
     */
    private int DP_5, DP_12, DP_15;
    Activity activity;

    // Animations
    private final int DURATION_ANIMATION = 250;
    /**
     * WindowManager.LayoutParams inherits these constants from ViewGroup.LayoutParams, so they
     * work for the LinearLayout and FlexboxLayout params built below.
     */
    private final int WRAP_CONTENT = WindowManager.LayoutParams.WRAP_CONTENT;
    private final int MATCH_PARENT = WindowManager.LayoutParams.MATCH_PARENT;

    public CellItemProfileMyMemberships(Activity activity, List<ItemMyMemberships> listMyMemberships) {
        // The activity must be assigned before the dp conversions below, because dpToPx reads its
        // display density.
        this.activity = activity;
        this.listMyMemberships = listMyMemberships;

        // Size
        DP_5 = dpToPx(5);
        DP_12 = dpToPx(12);
        DP_15 = dpToPx(15);
    }


    @NonNull
    @Override
    public HolderMemberships onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.cell_profile_memberships, viewGroup, false);
        return new HolderMemberships(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderMemberships holder, int position) {
        final ItemMyMemberships membership = listMyMemberships.get(position);

        holder.txtVwNameMemberships.setText(membership.getPlanName());

        // Dates arrive in dd-MM-yyyy form and are shown as dd/MM/yy.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yy");

        try {
            String dateOfStartMembership = membership.getDateStarMembership();
            String dateEndMembership = membership.getDateEndMembership();

            // "00-00-0000" marks a start date not yet set; it is shown as "Por Activar", which
            // also removes the separator below.
            if (!dateOfStartMembership.equals("00-00-0000")) {
                dateOfStartMembership = outputFormat.format(inputFormat.parse(dateOfStartMembership));
            } else {
                dateOfStartMembership = "Por Activar";
            }
            holder.textViewDateStarMembership.setText(dateOfStartMembership);

            // The dash appears only after a real start date, so a plan still to be activated shows
            // no separator.
            String dateEndMembershipOrPorActive = dateOfStartMembership.equals("Por Activar") ?  "" : " - ";
            holder.textViewSeparatorDate.setText(dateEndMembershipOrPorActive);

            // A zeroed end date is shown as an empty string instead of being parsed.
            String dateValidity = !dateEndMembership.equals("00-00-0000")
                    ? outputFormat.format(inputFormat.parse(dateEndMembership)) : "";
            holder.textViewDateEndMembership.setText(dateValidity);

            String daysGift = (membership.getGiftApprovedDays() > 0) ? String.format("(incluye %1$s días de regalo)", membership.getGiftApprovedDays()) : "";
            holder.textViewDaysGift.setText(daysGift);

        } catch (ParseException e) {
            // A date that does not match dd-MM-yyyy ends the block here, so the views after it
            // keep whatever the recycled holder showed last.
            e.printStackTrace();
        }

        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(activity.getApplicationContext());
        // The price string must parse as a float, and a non-numeric one throws out of this method.
        // It is grouped and fixed to two decimals, so "1234.5" becomes "1,234.50" after the
        // currency prefix, with separators from the default locale.
        String priceMembership = preferencesEstablishment.getCurrency() + new DecimalFormat("###,###,##0.00").format(Float.parseFloat(membership.getPriceMembership()));
        holder.textViewPriceMembership.setText(priceMembership);

        //Here will set a list of disciplines and services of membership
        listActivitiesFromMembership(holder.llytDisciplines, membership.getDisciplinesPlan(), "Disciplinas");
        // A null list hides the matching container, while a non-null one rebuilds it under the
        // given heading.
        listActivitiesFromMembership(holder.llytServices, membership.getServicesPlan(), "Servicios");

        // Gift sessions are added to each finite per-type total below, but not to the general
        // counter, which shows them only in its separate label.
        int qtyGiftSessions = membership.getGiftApprovedSessions();
        String giftSession = qtyGiftSessions > 0 ? String.format("(incluye %1$s sesiones de regalo)", qtyGiftSessions) : "";

        String typeOfMembership = membership.getTypePlan();
        String totalSessionAsString = membership.getTotalSessions();

        //Plan type "2" or a plan with a total of sessions shows one general counter; any other plan shows a counter per session type.
        if(!typeOfMembership.equals("2") && totalSessionAsString == null){
            // The general block is hidden here, and each type block below starts hidden too; a
            // block is shown only if it is unlimited or has a positive total.
            holder.llytGeneralSessions.setVisibility(TextView.GONE);
            holder.llytCustomSessions.setVisibility(TextView.VISIBLE);

            try{
                holder.llytPhysicalSessions.setVisibility(TextView.GONE);
                boolean flagPhysicalClassesInfinityTmp = membership.isUnlimitedPhysicalSessions();
                // parseInt throws NumberFormatException on a null or non-numeric total; the catch
                // then skips the remaining sections, which keep whatever state the recycled holder
                // last had.
                int physicalClassesQtyAsInt = Integer.parseInt(membership.getTotalPhysicalSessions());

                if(flagPhysicalClassesInfinityTmp || physicalClassesQtyAsInt > 0){
                    holder.llytPhysicalSessions.setVisibility(TextView.VISIBLE);

                    String physicalClassUsed = membership.getUsedPhysicalSessions();
                    // For example, used "3" with a total of 10 and 2 gift sessions gives "3/12";
                    // when unlimited, the next line replaces this with "3/∞".
                    String physicalSessionTmp = String.format("%1$s/%2$s", physicalClassUsed, physicalClassesQtyAsInt + qtyGiftSessions);
                    physicalSessionTmp = (flagPhysicalClassesInfinityTmp) ? String.format("%1$s/∞", physicalClassUsed) : physicalSessionTmp;

                    //Set physical sessions
                    holder.txvPhysicalSessions.setText(physicalSessionTmp);
                    holder.txvPhysicalSessionsGift.setText(giftSession);
                }

                holder.llytLiveSessions.setVisibility(TextView.GONE);
                boolean flagLiveClassesInfinityTmp = membership.isUnlimitedLiveSessions();
                int liveClassesQtyAsInt = Integer.parseInt(membership.getTotalLiveSessions());

                if(flagLiveClassesInfinityTmp || liveClassesQtyAsInt > 0){
                    //Set live sessions
                    holder.llytLiveSessions.setVisibility(TextView.VISIBLE);

                    String liveClassUsed = membership.getUsedLiveSessions();
                    // Same rule as the physical counter: used "1" with a total of 4 and 2 gift
                    // sessions gives "1/6", or "1/∞" when unlimited.
                    String liveSessionTmp = String.format("%1$s/%2$s", liveClassUsed, liveClassesQtyAsInt + qtyGiftSessions);
                    liveSessionTmp = (flagLiveClassesInfinityTmp) ? String.format("%1$s/∞", liveClassUsed) : liveSessionTmp;

                    holder.txvLiveSessions.setText(liveSessionTmp);
                    holder.txvLiveSessionsGift.setText(giftSession);
                }

                holder.llytOnDemandSessions.setVisibility(TextView.GONE);
                boolean flagDemandClassesInfinityTmp = membership.isUnlimitedOnDemandSessions();
                int demandClassesQtyAsInt = Integer.parseInt(membership.getTotalOnDemandSessions());
                if(flagDemandClassesInfinityTmp || demandClassesQtyAsInt > 0) {
                    //Set on demand sessions
                    holder.llytOnDemandSessions.setVisibility(TextView.VISIBLE);

                    String onDemandClassUsed = membership.getUsedOnDemandSessions();
                    String onDemandSessionTmp = String.format("%1$s/%2$s", onDemandClassUsed, demandClassesQtyAsInt + qtyGiftSessions);
                    onDemandSessionTmp = (flagDemandClassesInfinityTmp) ? String.format("%1$s/∞", onDemandClassUsed) : onDemandSessionTmp;

                    holder.txvOnDemandSessions.setText(onDemandSessionTmp);
                    holder.txvOnDemandSessionsGift.setText(giftSession);
                }
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
        } else {
            holder.llytGeneralSessions.setVisibility(TextView.VISIBLE);
            holder.llytCustomSessions.setVisibility(TextView.GONE);

            //Define session
            String consumedSessionsFixedTmp = membership.getTotalUsedSessions();
            // Type "2" shows used/∞ whatever the total, for example "4/∞"; any other plan shows
            // used/total as given, for example "4/20", with no gift sessions added.
            String sessionMembershipFixedTmp = String.format("%1$s/%2$s", consumedSessionsFixedTmp, totalSessionAsString);
            sessionMembershipFixedTmp = (typeOfMembership.equals("2")) ? String.format("%1$s/∞", consumedSessionsFixedTmp) : sessionMembershipFixedTmp;

            holder.txvTotalSessions.setText(sessionMembershipFixedTmp);
            holder.txvTotalSessionsGift.setText(giftSession);

            // The gift label is hidden when there are no gift sessions, and shown again otherwise.
            if(giftSession.isEmpty()) holder.txvTotalSessionsGift.setVisibility(RelativeLayout.GONE);
            else holder.txvTotalSessionsGift.setVisibility(RelativeLayout.VISIBLE);
        }

        //Looks for state the detail view and configures the behaviours
        if(holder.llytMoreDetail.getVisibility() == LinearLayout.GONE){
            // Holders are recycled, so the label and arrow are reset from the detail section's
            // current visibility rather than assumed collapsed.
            holder.txvMoreDetail.setText(R.string.more_detail);
            holder.imgMoreDetail.setImageResource(R.mipmap.flecha_abajo);
        } else {
            holder.txvMoreDetail.setText(R.string.less_detail);
            holder.imgMoreDetail.setImageResource(R.mipmap.flecha_arriba);
        }

        //Action to expand more detail
        holder.cvMemberships.setOnClickListener( v -> {

            if(holder.llytMoreDetail.getVisibility() == LinearLayout.GONE){
                // The choice to expand or collapse is made from the visibility at tap time, and
                // the change is animated over DURATION_ANIMATION ms by ExpandAndCollapseViewUtil.
                ExpandAndCollapseViewUtil.expand(holder.llytMoreDetail, DURATION_ANIMATION);

                holder.txvMoreDetail.setText(R.string.less_detail);
                holder.imgMoreDetail.setImageResource(R.mipmap.flecha_abajo);

                // The arrow turns -180 degrees on expand and +180 on collapse; each animation
                // starts from 0 because rotate always begins at 0.
                rotate(-180.0f, holder.imgMoreDetail);
            }else{
                ExpandAndCollapseViewUtil.collapse(holder.llytMoreDetail, DURATION_ANIMATION);

                holder.txvMoreDetail.setText(R.string.more_detail);
                holder.imgMoreDetail.setImageResource(R.mipmap.flecha_arriba);

                rotate(180.0f, holder.imgMoreDetail);
            }

        });

    }

    @Override
    public int getItemCount() {
        return listMyMemberships.size();
    }

    public int dpToPx(int dp) {
        // The result is dp times density, rounded; for example, 5 dp at density 2.75 gives 13.75,
        // which rounds to 14 px.
        float density = activity.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    //ROTATE
    private void rotate(float angle, ImageView imageView) {
        // The view rotates from 0 to the given angle around its own centre, with both pivots at
        // 0.5 relative to itself.
        Animation animation = new RotateAnimation(0.0f, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // fillAfter keeps the final angle once the animation ends instead of snapping back to the
        // start.
        animation.setFillAfter(true);
        animation.setDuration(DURATION_ANIMATION);
        imageView.startAnimation(animation);
    }

    public void listActivitiesFromMembership(LinearLayout llytContainer, List<String> activitiesList, String nameOfActivities) {
        // Clearing first is needed because holders are recycled; without it, each bind would
        // append another heading and list.
        llytContainer.removeAllViews(); //Remove all views of the parent view (llytContainer)

        // An empty but non-null list still shows the heading, followed by an empty flex box.
        if (activitiesList != null) {

            llytContainer.setVisibility(LinearLayout.VISIBLE);

            // 1. Title of the activities
            TextView textViewNameOfActivities = new TextView(activity);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

            textViewNameOfActivities.setText(nameOfActivities + ": ");
            textViewNameOfActivities.setTypeface(null, Typeface.BOLD);
            textViewNameOfActivities.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            textViewNameOfActivities.setLayoutParams(params1);

            llytContainer.addView(textViewNameOfActivities);

            // 2. List of activities
            FlexboxLayout flexboxLayout = new FlexboxLayout(activity);

            // Config Params Flex Box
            LinearLayout.LayoutParams flexboxLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            // The 15 dp side margins and 5 dp top margin indent the list under its heading.
            flexboxLayoutParams.setMargins(DP_15, DP_5, DP_15, 0);
            flexboxLayout.setLayoutParams(flexboxLayoutParams);

            // Config Row and Row Wrap
            flexboxLayout.setFlexDirection(FlexDirection.ROW);
            // Wrapping lets items flow onto a new line when the current row is full.
            flexboxLayout.setFlexWrap(FlexWrap.WRAP);

            for (int i = 0; i < activitiesList.size(); i++) {

                // Linear Layout Inflate View
                LinearLayout linearLayoutInflateView = new LinearLayout(activity);

                FlexboxLayout.LayoutParams linearLayoutInflateViewParams = new FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                // A 5 dp gap follows each item within its row.
                linearLayoutInflateViewParams.setMarginEnd(DP_5);
                linearLayoutInflateView.setLayoutParams(linearLayoutInflateViewParams);

                // Square
                TextView squareTextView = new TextView(activity);

                // The bullet has a fixed width of 12 dp, so every item's text starts at the same
                // offset after its square.
                LinearLayout.LayoutParams squareTextViewParams = new LinearLayout.LayoutParams(DP_12, WRAP_CONTENT);

                squareTextView.setText("\u25A0");
                squareTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                squareTextView.setLayoutParams(squareTextViewParams);

                // Activity
                TextView textViewActivity = new TextView(activity);

                LinearLayout.LayoutParams activityParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

                textViewActivity.setText(activitiesList.get(i));
                textViewActivity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                textViewActivity.setLayoutParams(activityParams);

                //Add the square and activity views to linearLayoutInflateView, which is then added to the flexboxLayout
                linearLayoutInflateView.addView(squareTextView, squareTextViewParams);
                linearLayoutInflateView.addView(textViewActivity, activityParams);

                //Add view into the result layout
                flexboxLayout.addView(linearLayoutInflateView);
            }

            //The flex box is added to the initial layout: llytContainer
            llytContainer.addView(flexboxLayout);

        } else {
            llytContainer.setVisibility(LinearLayout.GONE);
        }
    }
}
