/*
 * Binds each single-payment membership plan into a store card that shows its name, duration,
 * session counts and price, and attaches the checkout flow to a tap on that card. A plan priced at
 * zero goes straight to a zero-amount checkout. Any other price goes either directly to online
 * payment or, when on-site payment is enabled, through a dialog that picks physical or online
 * payment. Online payment stops invited users, otherwise it optionally validates a coupon first,
 * writing the discount into the shared plan item before opening DialogPayment or a zero checkout.
 * A successful zero checkout, or a physical payment request, replaces the store container with a
 * fresh FragmentTiendaPagoUnico.
 */
package com.lanvaria.CellItems.Store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.Store.Holders.HolderPlanSinglePayment;
import com.lanvaria.Functionality.DialogPayment;
import com.lanvaria.Functionality.DialogResponseTransaction;
import com.lanvaria.Functionality.ExpandAndCollapseViewUtil;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemMemberships;
import com.lanvaria.Layouts.Fragments.Tienda.FragmentTiendaPagoUnico;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.Setters.SetPaymentPhysical;
import com.lanvaria.WebServices.Setters.SetStoreCoupon;
import com.lanvaria.WebServices.Setters.SetStorePaymentZero;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CellPlanSinglePayment extends RecyclerView.Adapter<HolderPlanSinglePayment>{

    /**
     * Used to inflate rows, build every dialog and run the web requests; the application context
     * for preferences is taken from it on each use.
     */
    Activity activity;
    /**
     * Serves both to show DialogPayment and to replace the store button container after a
     * purchase.
     */
    private FragmentManager fragmentManager;
    /**
     * Kept by reference, so the discount code, discount value and total written by the coupon flow
     * land on the same plan objects the caller holds.
     */
    private ArrayList<ItemMemberships> listPlanSinglePayment;
    /**
     * Passed as the duration to every expand animation of the coupon result and purchase panels.
     */
    private final int DURATION_ANIMATION = 250;

    public CellPlanSinglePayment(Activity activity, FragmentManager fragmentManager, ArrayList<ItemMemberships> listPlanSinglePayment) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.listPlanSinglePayment=listPlanSinglePayment;
    }

    @NonNull
    @Override
    public HolderPlanSinglePayment onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.cell_store_plan_single_payments, parent,false);
        return new HolderPlanSinglePayment(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderPlanSinglePayment holder, int position) {
        // Preferences are rebuilt on every bind; the click listener below captures this instance,
        // so it reads the establishment settings when the tap happens.
        Context context = activity.getApplicationContext();
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
        final ItemMemberships itemMemberships=listPlanSinglePayment.get(position);

        holder.txvPlanName.setText(itemMemberships.getName());

        String val_months = itemMemberships.getMonths();
        // The check is against the text "null", not a Java null, so getMonths must never return
        // null or equals would throw.
        if(val_months.equals("null")){
            holder.llMonths.setVisibility(View.GONE);
        }else{
            holder.llMonths.setVisibility(View.VISIBLE);
            holder.txvPlanDurationMonths.setText(val_months);
        }

        String val_days=itemMemberships.getDays();
        // Same rule as months: the literal text "null" hides the days row.
        if(val_days.equals("null")){
            holder.llDays.setVisibility(View.GONE);
        }else{
            holder.llDays.setVisibility(View.VISIBLE);
            holder.txvPlanDurationDays.setText(val_days);
        }

        final String typeSessions = itemMemberships.getTypeSessions();

        final String totalSessions = itemMemberships.getTotalSessions();

        // Type "2" or any non-null total selects the single general counter; otherwise the
        // per-channel breakdown is shown.
        if (typeSessions.equals("2") || totalSessions != null){
            holder.llytGeneralSessions.setVisibility(View.VISIBLE);
            holder.llytCustomSessions.setVisibility(View.GONE);
            // Type "2" wins over a count, for example type "2" with total "10" still shows the
            // infinity sign.
            String val_total_sessions = (typeSessions.equals("2")) ? "\u221E" : totalSessions;
            holder.txvTotalSessions.setText(val_total_sessions);
        }else{
            holder.llytGeneralSessions.setVisibility(View.GONE);
            holder.llytCustomSessions.setVisibility(View.VISIBLE);

            //Sesiones físicas
            holder.llytPhysicalSessions.setVisibility(View.GONE);
            final boolean unlimitedPhysicalSessions = itemMemberships.isUnlimitedPhysicalSessions();
            // The total must be an integer string; parseInt throws NumberFormatException on
            // anything else, including the text "null".
            final int totalPhysicalSessions = Integer.parseInt(itemMemberships.getTotalPhysicalSessions());
            // A channel appears only when it is unlimited or has at least one session, so a
            // limited zero-session channel stays hidden.
            if (unlimitedPhysicalSessions || totalPhysicalSessions > 0){
                holder.llytPhysicalSessions.setVisibility(View.VISIBLE);
                String val_total = (unlimitedPhysicalSessions) ? "\u221E" : String.valueOf(totalPhysicalSessions);
                holder.txvPhysicalSessions.setText(val_total);
            }

            //Sesiones live
            holder.llytLiveSessions.setVisibility(View.GONE);
            final boolean unlimitedLiveSessions = itemMemberships.isUnlimitedLiveSessions();
            final int totalLiveSessions = Integer.parseInt(itemMemberships.getTotalLiveSessions());
            if (unlimitedLiveSessions || totalLiveSessions > 0){
                holder.llytLiveSessions.setVisibility(View.VISIBLE);
                String val_total = (unlimitedLiveSessions) ? "\u221E" : String.valueOf(totalLiveSessions);
                holder.txvLiveSessions.setText(val_total);
            }

            //Sesiones on demand
            holder.llytOnDemandSessions.setVisibility(View.GONE);
            final boolean unlimitedOnDemandSessions = itemMemberships.isUnlimitedOnDemandSessions();
            final int totalOnDemandSessions = Integer.parseInt(itemMemberships.getTotalOnDemandSessions());
            if (unlimitedOnDemandSessions || totalOnDemandSessions > 0){
                holder.llytOnDemandSessions.setVisibility(View.VISIBLE);
                String val_total = (!unlimitedOnDemandSessions) ? String.valueOf(totalOnDemandSessions) : "\u221E";
                holder.txvOnDemandSessions.setText(val_total);
            }
        }

        // The price string is parsed as a float and grouped with two decimals, for example
        // "1234.5" becomes currency plus "1,234.50", with separators from the default locale.
        String val_price = preferencesEstablishment.getCurrency()+new DecimalFormat("###,###,##0.00").format(Float.parseFloat(itemMemberships.getPrice()));
        holder.txvPlanPrice.setText(val_price);

        holder.cvPlanSinglePayment.setOnClickListener(view -> {
            // A price that parses to zero, such as "0.00", skips every payment dialog; null is
            // passed as the second dialog because there is no coupon dialog to close.
            if (Float.parseFloat(itemMemberships.getPrice()) == 0){
                Dialog dialogReload = new Dialog(activity,R.style.CustomDialogTheme);
                dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogReload.setCancelable(false);
                dialogReload.setContentView(R.layout.dialog_reload);
                checkoutZeroPayment(itemMemberships, dialogReload, null);
            }else{
                final String platform = preferencesEstablishment.getPlatform();
                // With on-site payment disabled the method-choice dialog is skipped entirely.
                if (!preferencesEstablishment.getStatusOnsitePaymentMembership()){
                    OnlinePayment(itemMemberships, platform);
                }else{
                    final Dialog dialog = new Dialog(activity);
                    dialog.setContentView(R.layout.dialog_payment_method);
                    Objects.requireNonNull(dialog.getWindow()).setLayout(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                    );
                    final RadioGroup rdgPaymentMethods = dialog.findViewById(R.id.rdgPaymentMethods);

                    dialog.findViewById(R.id.btnCloseDialog).setOnClickListener(view1 -> dialog.dismiss());
                    dialog.findViewById(R.id.btnChoosePaymentMethod).setOnClickListener(view1 -> {
                        dialog.dismiss();
                        // Anything other than the physical radio button, including no selection,
                        // falls through to online payment.
                        if (rdgPaymentMethods.getCheckedRadioButtonId() == R.id.rdbPhysicalPayment){
                            /**PAGO FÍSICO*/
                            new SetPaymentPhysical(
                                    activity,
                                    itemMemberships.getId(),
                                    itemMemberships.getPrice(),
                                    itemMemberships.getIsTestPlan()
                            ).execute();
                            // The fragment is replaced right after starting the request, without
                            // waiting for its result.
                            goFragmentPlanSinglePayment();
                        }else{
                            /**PAGO EN LÍNEA*/
                            OnlinePayment(itemMemberships, platform);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listPlanSinglePayment.size();
    }

    /**
     * Invited users only get the stop dialog. Everyone else goes to DialogPayment directly when
     * coupons are off, or to the coupon dialog first when they are on.
     */
    private void OnlinePayment(ItemMemberships itemMemberships, String platform){
        Context context = activity.getApplicationContext();
        PreferencesUser user = new PreferencesUser(context);
        if(user.isUserInvited()){
            showDialogStop();
        }else{
            // This non-cancelable loading dialog is shared by the coupon request and the zero
            // checkout so that both can show and dismiss it.
            Dialog dialogReload = new Dialog(activity,R.style.CustomDialogTheme);
            dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogReload.setCancelable(false);
            dialogReload.setContentView(R.layout.dialog_reload);
            PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
            // With coupons disabled the coupon dialog is never built.
            if(!preferencesEstablishment.getStatusCoupon()){
                new DialogPayment(activity, itemMemberships, platform).showDialogPayment(fragmentManager);
            }else{
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.dialog_store_coupon);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Objects.requireNonNull(dialog.getWindow()).setLayout (
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                dialog.findViewById(R.id.btnCloseDialog).setOnClickListener(v -> dialog.dismiss());
                final EditText edtCoupon = dialog.findViewById(R.id.edtCoupon);
                final LinearLayout llytResult = dialog.findViewById(R.id.llytResult);
                final TextView txvResult = dialog.findViewById(R.id.txvResult);
                final LinearLayout llytPurchase = dialog.findViewById(R.id.llytPurchase);
                final Button btnGoToPurchase = dialog.findViewById(R.id.btnGoToPurchase);
                final Button btnProcessPurchase = dialog.findViewById(R.id.btnProcessPurchase);
                final Button btnSkipCoupon = dialog.findViewById(R.id.btnSkipCoupon);
                // Skipping the coupon leaves the plan's discount fields untouched and opens the
                // normal payment dialog.
                btnSkipCoupon.setOnClickListener(v -> {
                    dialog.dismiss();
                    new DialogPayment(activity, itemMemberships, platform).showDialogPayment(fragmentManager);
                });
                final Button btnValidateCoupon = dialog.findViewById(R.id.btnValidateCoupon);
                btnValidateCoupon.setOnClickListener(view -> {
                    final String coupon = edtCoupon.getText().toString();
                    // An empty code sends no request and only moves focus back to the field.
                    if(!coupon.isEmpty()){
                        // The field stays locked while the request runs and is unlocked again only
                        // for the 400 response.
                        edtCoupon.setEnabled(false);
                        dialogReload.show();
                        new SetStoreCoupon(activity){
                            @Override
                            protected void onPostExecute(JSONObject response) {
                                super.onPostExecute(response);
                                if (response != null){
                                    // Defaults make an unreadable httpCode fall into the 400
                                    // branch; codeValue stays 0 unless a 200 response carries a
                                    // discount.
                                    float codeValue = 0;
                                    int codeHttp = 400;
                                    try {
                                        codeHttp = response.getInt("httpCode");
                                        if (codeHttp == 200){
                                            JSONObject objResponse = response.getJSONObject("response");
                                            codeValue = Float.parseFloat(objResponse.getString("discount"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    switch (codeHttp){
                                        case 400:
                                            // The result panel expands with the error text, and
                                            // the user can edit the code and validate again.
                                            ExpandAndCollapseViewUtil.expand(llytResult, DURATION_ANIMATION);
                                            txvResult.setText("El cupón fue inválido. Revise si el código esta escrito correctamente");
                                            edtCoupon.setEnabled(true);
                                            break;
                                        case 401:
                                            // An expired session sends the user to login and
                                            // leaves the coupon dialog as it is.
                                            new Functions(activity).redirectToLogin();
                                            Toast.makeText(activity,"La sesión ha expirado",Toast.LENGTH_SHORT).show();
                                            break;
                                        case 200:
                                            // After a valid coupon both skip and validate are
                                            // disabled, so the only exits are the purchase buttons
                                            // or closing the dialog.
                                            btnSkipCoupon.setEnabled(false);
                                            btnValidateCoupon.setEnabled(false);
                                            // The discount is shown with no decimals, for example
                                            // 15.0 becomes "15%".
                                            txvResult.setText(String.format("El cupón fue válido. Tienes %1$.0f%% de descuento", codeValue));
                                            // The code is stored on the shared plan item so that
                                            // the later payment or zero checkout can send it.
                                            itemMemberships.setDiscountCode(coupon);
                                            // Below 100 percent a payment is still due. For
                                            // example a price of 250 with 20 percent gives a
                                            // discount of "50.00" and a total of "200.00",
                                            // formatted with a US decimal point.
                                            if (codeValue < 100){
                                                btnProcessPurchase.setVisibility(View.GONE);
                                                DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                                                float planPrice = Float.parseFloat(itemMemberships.getPrice());
                                                float discountValue = (codeValue / 100) * planPrice;
                                                itemMemberships.setDiscountValue(decimalFormat.format(discountValue));
                                                float newTotal = planPrice - discountValue;
                                                itemMemberships.setTotal(decimalFormat.format(newTotal));
                                            }else{
                                                // At 100 percent or more only the zero checkout
                                                // button stays visible, and the discount value and
                                                // total are not recomputed.
                                                btnGoToPurchase.setVisibility(View.GONE);
                                            }
                                            ExpandAndCollapseViewUtil.expand(llytResult, DURATION_ANIMATION);
                                            ExpandAndCollapseViewUtil.expand(llytPurchase, DURATION_ANIMATION);
                                            break;
                                        default:
                                            Toast.makeText(activity,"Ocurrió un problema durante la transacción",Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                                // The loading dialog is closed on every path, including a null
                                // response, which otherwise leaves the coupon dialog unchanged.
                                if(dialogReload.isShowing()) dialogReload.dismiss();
                            }
                        }.execute(coupon);
                    }else{
                        edtCoupon.requestFocus();
                    }
                });
                btnGoToPurchase.setOnClickListener(view -> {
                    dialog.dismiss();
                    new DialogPayment(activity, itemMemberships, platform).showDialogPayment(fragmentManager);
                });

                // The coupon dialog is passed along so that the zero checkout can close it on
                // success.
                btnProcessPurchase.setOnClickListener(view -> checkoutZeroPayment(itemMemberships, dialogReload, dialog));
                dialog.show();
            }
        }
    }

    /**
     * Shows the loading dialog, sends the plan, including any stored discount code, as a
     * zero-amount purchase, and handles the HTTP code it returns. The second dialog may be null
     * and is dismissed only on 200.
     */
    private void checkoutZeroPayment(ItemMemberships itemMemberships, Dialog dialogReload, Dialog dialog){
        dialogReload.show();
        new SetStorePaymentZero(activity, itemMemberships){
            @Override
            protected void onPostExecute(Integer codeHttp) {
                super.onPostExecute(codeHttp);
                DialogResponseTransaction dialogResponseTransaction = new DialogResponseTransaction(activity);
                // The returned code is unboxed by the switch, so the request must deliver a
                // non-null Integer.
                switch (codeHttp){
                    case 200:
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        dialogResponseTransaction.showDialogHurra("¡Hurra!","Tu compra se realizó con éxito");
                        // On success the store container is replaced so the plan list is rebuilt.
                        goFragmentPlanSinglePayment();
                        break;
                    case 401:
                        new Functions(activity).redirectToLogin();
                        Toast.makeText(activity,"La sesión ha expirado",Toast.LENGTH_SHORT).show();
                        break;
                    case 400:
                        dialogResponseTransaction.showDialogBadRequest("¡Lo sentimos!","Ocurrió un problema durante la operación", R.mipmap.iconsad);
                        break;
                    default:
                        Toast.makeText(activity,"Ocurrió un problema durante la transacción",Toast.LENGTH_SHORT).show();
                        break;
                }
                // As with the coupon request, the loading dialog is closed after every outcome.
                if(dialogReload.isShowing()) dialogReload.dismiss();
            }
        }.execute();
    }

    /**
     * Full-screen, transparent notice for invited accounts; its only button redirects to login and
     * does not dismiss the dialog itself.
     */
    private void showDialogStop() {
        Dialog dialogStop = new Dialog(activity);
        dialogStop.setContentView(R.layout.dialog_account_invited);
        Objects.requireNonNull(dialogStop.getWindow()).setLayout(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        dialogStop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The font is loaded from the assets folder each time the dialog is built and is applied
        // to its three views.
        Typeface type = Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Regular.ttf");
        TextView textViewSent = dialogStop.findViewById(R.id.textViewSent);
        TextView textViewDesc = dialogStop.findViewById(R.id.textViewDesc);
        Button buttonReg = dialogStop.findViewById(R.id.buttonReg);
        textViewSent.setTypeface(type);
        textViewDesc.setTypeface(type);
        buttonReg.setTypeface(type);
        buttonReg.setOnClickListener(view -> new Functions(activity).redirectToLogin());
        dialogStop.show();
    }

    /**
     * Replaces whatever occupies containerButtonsTienda with a new instance created from an empty
     * Bundle; commit schedules the change rather than running it at once.
     */
    public void goFragmentPlanSinglePayment(){
        FragmentTiendaPagoUnico fragmentTiendaPagoUnico = FragmentTiendaPagoUnico.newInstance(new Bundle());
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.containerButtonsTienda, fragmentTiendaPagoUnico);
        fragmentTransaction.commit();
    }
}
