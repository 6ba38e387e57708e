/*
 * Builds and shows a full-screen card payment dialog for one ItemToBuy, choosing the layout from
 * the platform code given to the constructor. showDialogPayment stores the FragmentManager in fm
 * and dispatches on that code. Codes "0" and "3" open a layout with card type and brand spinners,
 * code "4" opens a layout that may also ask for an address and sends the card to GetKushkiToken,
 * an empty code only shows a toast, and any other code shows nothing. Both dialogs fill in a
 * product or plan summary and set up the document field from the establishment's stored country
 * code. On the pay button they check the form one field at a time and hand a filled Card, the item
 * and the dialog to a web-service object. The activity, fonts, item and platform are fixed per
 * instance, and fm must be set by showDialogPayment before a pay handler runs.
 */
package com.lanvaria.Functionality;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvaria.Functionality.Formatters.ExpirationDateFormatWatcher;
import com.lanvaria.Functionality.Formatters.FourDigitCardFormatWatcher;
import com.lanvaria.Items.ItemToBuy;
import com.lanvaria.Layouts.Fragments.Tienda.FragmentTiendaPagoUnico;
import com.lanvaria.Models.Card;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.WebServices.Getters.GetKushkiToken;
import com.lanvaria.WebServices.Setters.SetPaymentPayU;
import com.lanvaria.WebServices.Setters.SetPaymentRecurrent;
import com.lanvaria.WebServices.Setters.SetPaymentStripe;

import java.text.DecimalFormat;

/**
 * Holds no views in fields, so each call to showDialogPayment builds a new Dialog from scratch and
 * nothing typed in an earlier dialog carries over.
 */
public class DialogPayment {

    /**
     * Country codes are matched against PreferencesEstablishment.getCurrencyPayu() in both
     * dialogs. "CO" raises the document length cap to 14. "CL" lowers it to 10 and turns on the
     * digits, dash and 'k' format rules. Any other value keeps the default cap of 12 with an
     * 8-character minimum.
     */
    private final String COUNTRY_COLOMBIA = "CO";
    private final String COUNTRY_CHILE = "CL";
    /**
     * Owning activity, used to build the dialogs, load assets and string resources, show toasts,
     * and as the context handed to every web-service object.
     */
    Activity activity;
    /**
     * Regular face, applied to the input fields and the pay button. tfb, the bold face, is applied
     * to the headings, prices and plan name.
     */
    Typeface tf;
    Typeface tfb;
    Typeface tfsb;
    /**
     * The item being paid for. Its type chooses between the single-product summary and the plan
     * summary, and its billing flag decides whether document data is requested.
     */
    ItemToBuy objItem;
    /**
     * Platform code kept as a string and compared exactly, both in showDialogPayment and in the
     * pay handler of the spinner dialog. A value such as "03" or " 3" matches no case.
     */
    String platform;
    /**
     * Assigned only in showDialogPayment. The private dialogs read it later, inside the pay
     * handlers, to pass to GetKushkiToken or to replace the store fragment, so it must be set
     * before a dialog is opened.
     */
    public FragmentManager fm;


    /**
     * Loads the three OpenSans weights from the app's assets once per instance, so both dialogs
     * share the same Typeface objects.
     */
    public DialogPayment(Activity activity,
                         ItemToBuy objItem,
                         String platform){
        this.activity = activity;
        tf = Typeface.createFromAsset(activity.getAssets(),
                "fonts/OpenSans/OpenSans-Regular.ttf");
        tfb = Typeface.createFromAsset(activity.getAssets(),
                "fonts/OpenSans/OpenSans-Bold.ttf");
        tfsb = Typeface.createFromAsset(activity.getAssets(),
                "fonts/OpenSans/OpenSans-SemiBold.ttf");
        this.objItem = objItem;
        this.platform = platform;
    }

    /**
     * Entry point for callers. It stores fm first because the pay handlers read the field, not a
     * parameter. Codes "0" and "3" share one dialog and differ only in which request is sent when
     * paying.
     */
    public void showDialogPayment(FragmentManager fm){
        this.fm = fm;
        switch (platform) {
            case "0":
            case "3":
                showDialogPaymentPayUStripe();
                break;
            case "4":
                showDialogPaymentKushki();
                break;
            case "":
                // An empty code means the centre has no online sales. Only the short toast is
                // shown and no dialog is built.
                Toast.makeText(activity, "El centro no cuenta con venta online", Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }

    /**
     * Dialog for platform code "4". Besides the holder and card fields it can ask for a document
     * number and an address. When the form is valid and a stored key exists, it passes the card
     * plus the separate month and two-digit year to GetKushkiToken, together with fm and the
     * dialog.
     */
    private void showDialogPaymentKushki(){
        final Functions functions = new Functions(activity);
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_process_payment);
        // A transparent window background plus MATCH_PARENT width and height lets the layout's own
        // background cover the whole screen instead of a framed dialog box.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        Context context;
        context = activity.getApplicationContext();

        final PreferencesEstablishment preferencesEstablishment =
                new PreferencesEstablishment(context);

        TextView txtVwProductName = dialog.findViewById(R.id.txtWvNombreProducto);
        txtVwProductName.setTypeface(tfb);
        txtVwProductName.setText(objItem.getName());

        // The currency string is read from preferences and prepended as-is. The pattern always
        // shows two decimals, so a total of "1234.5" becomes "1,234.50" under a comma-grouping
        // default locale, and a "$" prefix gives "$1,234.50".
        String currency =
                new PreferencesEstablishment(activity.getApplicationContext()).getCurrency();
        DecimalFormat objFormat = new DecimalFormat("###,###,##0.00");

        // Float.parseFloat throws NumberFormatException when getTotal() is not a number, and that
        // exception is raised while the dialog is still being built.
        String strPrice = currency + objFormat.format(Float.parseFloat(objItem.getTotal()));

        TextView txvPrice = dialog.findViewById(R.id.txtVwPriceProducto);
        txvPrice.setTypeface(tfb);
        txvPrice.setText(strPrice);

        TextView txvDescription = dialog.findViewById(R.id.txtVwTypeDescripcion);
        txvDescription.setTypeface(tfb);
        txvDescription.setText(objItem.getDescription());

        // Type 1: plan
        if(objItem.getType() == 1){
            // For a plan the single-product rows are hidden. The plan block below then shows the
            // name, total, monthly price and months in their place.
            txtVwProductName.setVisibility(View.GONE);
            txvPrice.setVisibility(View.GONE);
            txvDescription.setVisibility(View.GONE);

            TextView tvPlanName = dialog.findViewById(R.id.txtVwPlanName);
            tvPlanName.setTypeface(tfb);
            tvPlanName.setText(objItem.getName());

            TextView tvTotalPlanPrice = dialog.findViewById(R.id.txtVwTotalPlanPrice);
            tvTotalPlanPrice.setText(strPrice);

            // The monthly price is the total divided by the month count. For example, total "1200"
            // over months "12" gives 100.0, shown as the currency followed by "100.00".
            // Integer.parseInt throws if getMonths() is not an integer string.
            Float monthlyTotal = Float.parseFloat(objItem.getTotal()) /
                    Integer.parseInt(objItem.getMonths());
            String totalMonthly = currency + objFormat.format(monthlyTotal);
            TextView tvMonthlyPlanPrice = dialog.findViewById(R.id.txtVwMonthlyPlanPrice);
            tvMonthlyPlanPrice.setText(totalMonthly);
            tvMonthlyPlanPrice.setTypeface(tfb);


            TextView tvMonths = dialog.findViewById(R.id.txtVwPlanMonth);
            // The month count is shown as the raw string rather than the parsed number, so "06"
            // appears as typed.
            tvMonths.setText(objItem.getMonths());

            String typeSessions = objItem.getTypeSessions();
            String totalSessions = objItem.getTotalSessions();

            LinearLayout llytGeneralSessions = dialog.findViewById(R.id.llytGeneralSessions);
            LinearLayout llytCustomSessions = dialog.findViewById(R.id.llytCustomSessions);

            TextView txvTotalSessions = dialog.findViewById(R.id.txvTotalSessions);

            LinearLayout llytPhysicalSessions = dialog.findViewById(R.id.llytPhysicalSessions);
            TextView txvPhysicalSessions = dialog.findViewById(R.id.txvPhysicalSessions);

            LinearLayout llytLiveSessions = dialog.findViewById(R.id.llytLiveSessions);
            TextView txvLiveSessions = dialog.findViewById(R.id.txvLiveSessions);

            LinearLayout llytOnDemandSessions = dialog.findViewById(R.id.llytOnDemandSessions);
            TextView txvOnDemandSessions = dialog.findViewById(R.id.txvOnDemandSessions);

            // Session type "2": unlimited sessions
            if (typeSessions.equals("2") ||
                    totalSessions != null){

                // The single general row shows ∞ for type "2" and otherwise the total string
                // exactly as received. Because the condition is an OR, a non-null total selects
                // this row even when the per-category counts are also filled.
                llytGeneralSessions.setVisibility(View.VISIBLE);
                llytCustomSessions.setVisibility(View.GONE);

                txvTotalSessions.setText(typeSessions.equals("2")
                        ? "\u221E"
                        : totalSessions);
            }

            else{

                // Custom rows: each category row starts hidden and is shown only when that
                // category is unlimited or its parsed count is above zero. For example, physical
                // false/"0" stays hidden, live false/"4" shows 4, and on-demand true shows ∞
                // whatever its count.
                llytGeneralSessions.setVisibility(View.GONE);
                llytCustomSessions.setVisibility(View.VISIBLE);

                boolean unlimitedPhysicalSessions = objItem.isUnlimitedPhysicalSessions();
                // The count is parsed before the unlimited flag is consulted. Each count string
                // must therefore be an integer even for an unlimited category, or parseInt throws.
                int physicalSession = Integer.parseInt(objItem.getTotalPhysicalSessions());

                llytPhysicalSessions.setVisibility(View.GONE);

                if (unlimitedPhysicalSessions || physicalSession > 0){
                    llytPhysicalSessions.setVisibility(View.VISIBLE);
                    txvPhysicalSessions.setText(unlimitedPhysicalSessions
                        ?"\u221E"
                            : String.valueOf(physicalSession));
                }

                boolean unlimitedLiveSessions = objItem.isUnlimitedLiveSessions();
                int liveSession = Integer.parseInt(objItem.getTotalLiveSessions());

                llytLiveSessions.setVisibility(View.GONE);

                if (unlimitedLiveSessions || liveSession > 0){
                    llytLiveSessions.setVisibility(View.VISIBLE);
                    txvLiveSessions.setText(unlimitedLiveSessions
                            ? "\u221E"
                            : String.valueOf(liveSession));
                }

                boolean unlimitedOnDemandSessions = objItem.isUnlimitedOnDemandSessions();
                int onDemandSessions = Integer.parseInt(objItem.getTotalOnDemandSessions());

                llytOnDemandSessions.setVisibility(View.GONE);

                if (unlimitedOnDemandSessions || onDemandSessions > 0){
                    llytOnDemandSessions.setVisibility(View.VISIBLE);
                    txvOnDemandSessions.setText(unlimitedOnDemandSessions
                            ? "\u221E"
                            : String.valueOf(onDemandSessions));
                }
            }
        }

        else {
            // Items that are not plans hide the whole plan block and keep only the product name,
            // price and description rows.
            LinearLayout llytPlanDescription = dialog.findViewById(R.id.llyVwPlanDescription);
            llytPlanDescription.setVisibility(View.GONE);
        }

        final EditText edtTxtTitular =
                dialog.findViewById(R.id.edtTxtTitularTarjeta);
        edtTxtTitular.setTypeface(tf);

        LinearLayout llytExtraInfo =
                dialog.findViewById(R.id.llytExtraInfo);

        final EditText edtNumDoc =
                dialog.findViewById(R.id.edtNumDoc);
        edtNumDoc.setTypeface(tf);

        final EditText edtAddress =
                dialog.findViewById(R.id.edtAddress);
        edtAddress.setTypeface(tf);

        // The extra block holds the document number and address. The pay handler tests this
        // block's visibility, so the document and address rules apply only to items with billing.
        llytExtraInfo.setVisibility(objItem.getHasBilling()?View.VISIBLE:View.GONE);

        // Default document length cap, used when the stored country code matches neither constant.
        int maxChars = 12;

        final String currencyPayu = preferencesEstablishment.getCurrencyPayu();

        switch (currencyPayu) {

            case COUNTRY_CHILE:

                maxChars = 10;

                edtNumDoc.setHint("12345678-9");
                // A Chilean document is digits, a dash and a check character. Text input with a
                // key listener limited to digits, '-' and lowercase 'k' keeps other characters
                // out, and the hint shows the expected shape.
                edtNumDoc.setInputType(InputType.TYPE_CLASS_TEXT);
                edtNumDoc.setKeyListener(DigitsKeyListener.getInstance("0123456789-k"));

                break;

            case COUNTRY_COLOMBIA:

                maxChars = 14;

                break;
        }

        // The width in ems and a LengthFilter both follow maxChars. setFilters replaces the view's
        // whole filter array, so the cap becomes exactly 10 for CL, 14 for CO and 12 otherwise.
        edtNumDoc.setEms(maxChars);
        edtNumDoc.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxChars)});

        final EditText edtTxtNumerTarjeta =
                dialog.findViewById(R.id.edtTxtNumberTarjeta);
        edtTxtNumerTarjeta.setTypeface(tf);
        // Text watchers run on every edit of these two fields. The pay handler later removes
        // spaces from the card number and requires the date to match MM/YY.
        edtTxtNumerTarjeta.addTextChangedListener(new FourDigitCardFormatWatcher());

        final EditText edtExpirationDate =
                dialog.findViewById(R.id.edtExpirationDate);
        edtExpirationDate.setTypeface(tf);
        edtExpirationDate.addTextChangedListener(new ExpirationDateFormatWatcher());

        final EditText edtTxtCodeSeguridad =
                dialog.findViewById(R.id.edtTxtCodeSeguridad);
        edtTxtCodeSeguridad.setTypeface(tf);

        LinearLayout layoutPrincipal =
                dialog.findViewById(R.id.princeLayout);
        // Tapping the root layout hides the soft keyboard for each of the six inputs, whichever
        // one currently has focus.
        layoutPrincipal.setOnClickListener(view -> {
            functions.hideTheKeyboard(edtTxtTitular);
            functions.hideTheKeyboard(edtNumDoc);
            functions.hideTheKeyboard(edtAddress);
            functions.hideTheKeyboard(edtTxtNumerTarjeta);
            functions.hideTheKeyboard(edtExpirationDate);
            functions.hideTheKeyboard(edtTxtCodeSeguridad);
        });

        String strUrlTyC = preferencesEstablishment.getUrlTermsAndConditions();
        String strUrlPrivacy = preferencesEstablishment.getUrlPrivacyPolicies();

        LinearLayout llLegalSection = dialog.findViewById(R.id.llLegalSection);
        CheckBox chkLegalSection = dialog.findViewById(R.id.chkLegalSection);
        TextView txvLegalSection = dialog.findViewById(R.id.txvLegalSection);

        // Checking or unchecking the box clears the error mark that the pay handler sets on the
        // legal text when acceptance is missing.
        chkLegalSection.setOnCheckedChangeListener((buttonView, isChecked) -> txvLegalSection.setError(null));

        llLegalSection.setVisibility(View.GONE);

        // The legal row appears only when at least one URL is configured. With both URLs empty it
        // stays gone, and the acceptance check in the pay handler is skipped.
        if (!strUrlTyC.isEmpty() || !strUrlPrivacy.isEmpty()){

            llLegalSection.setVisibility(View.VISIBLE);

            String strLegal = "";

            if (!strUrlTyC.isEmpty())
                strLegal += "los <b><a href='" + strUrlTyC + "'>Términos y Condiciones</a></b>";

            // The pieces are joined with " y " only when both exist. With both URLs the sentence
            // reads "He leído y acepto los Términos y Condiciones y las Políticas de Privacidad
            // del centro". With only the privacy URL it starts at "las".
            if (!strUrlPrivacy.isEmpty()){
                if (strLegal.length() > 0)
                    strLegal += " y ";

                strLegal += "las <b><a href='" + strUrlPrivacy + "'>Políticas de Privacidad</a></b>";
            }

            // Html.fromHtml turns the bold and anchor tags into spans. LinkMovementMethod is what
            // makes those link spans respond to taps inside the TextView.
            txvLegalSection.setText(Html.fromHtml("He leído y acepto " + strLegal + " del centro"));

            txvLegalSection.setMovementMethod(LinkMovementMethod.getInstance());
        }

        Button btnClose = dialog.findViewById(R.id.btnProcessPaymentClose);
        // Close only dismisses the dialog. The entered data is dropped because the next call
        // builds a new dialog.
        btnClose.setOnClickListener(view -> dialog.dismiss());

        final Button btnPagar = dialog.findViewById(R.id.btnProcesarPago);
        btnPagar.setTypeface(tf);

        // Pay handler. It checks the fields in a fixed order and stops at the first failure: it
        // sets the error on that field, focuses it and opens the keyboard, so each press raises at
        // most one error. Only when every check passes is a Card built.
        btnPagar.setOnClickListener(v -> {

            functions.hideTheKeyboard(edtTxtTitular);
            functions.hideTheKeyboard(edtNumDoc);
            functions.hideTheKeyboard(edtAddress);
            functions.hideTheKeyboard(edtTxtNumerTarjeta);
            functions.hideTheKeyboard(edtExpirationDate);
            functions.hideTheKeyboard(edtTxtCodeSeguridad);

            String strTitular = edtTxtTitular.getText().toString().trim();
            // Unlike the holder and address, the document number and card fields are not trimmed.
            // Stray spaces in the document therefore count toward its length and format checks.
            String strNumDoc = edtNumDoc.getText().toString();
            String strAddress = edtAddress.getText().toString().trim();

            String strCardNumber = edtTxtNumerTarjeta.getText().toString();
            String strExpirationDate = edtExpirationDate.getText().toString();
            String strCodeSeg = edtTxtCodeSeguridad.getText().toString();

            if (functions.validateNullEdtTxt(strTitular)){
                edtTxtTitular.setError(activity.getString(R.string.error_11));

                edtTxtTitular.requestFocus();
                functions.showTheKeyboard(edtTxtTitular);
            }
            else if (llytExtraInfo.getVisibility() == View.VISIBLE &&
                    functions.validateNullEdtTxt(strNumDoc)){
                edtNumDoc.setError(activity.getString(R.string.error_no_number_document));

                edtNumDoc.requestFocus();
                functions.showTheKeyboard(edtNumDoc);
            }

            else if(llytExtraInfo.getVisibility() == View.VISIBLE &&
                    (!currencyPayu.equals(COUNTRY_CHILE)
                            && strNumDoc.length() < 8
                            || (currencyPayu.equals(COUNTRY_CHILE)
                            && strNumDoc.length() < 9))){

                // Minimum length is 8 characters outside Chile and 9 for Chile. Combined with the
                // filters, accepted lengths are 9–10 for CL, 8–14 for CO and 8–12 otherwise.
                edtNumDoc.setError(activity.getString(R.string.error_minimun_length_number_document));

                edtNumDoc.requestFocus();
                functions.showTheKeyboard(edtNumDoc);
            }

            else if (llytExtraInfo.getVisibility() == View.VISIBLE &&
                    currencyPayu.equals(COUNTRY_CHILE) &&
                    ((strNumDoc.split("k", -1).length - 1 > 1 ||
                            (strNumDoc.contains("k") && strNumDoc.indexOf("k") < 8)) ||
                    (strNumDoc.split("-", -1).length - 1 > 1 ||
                            (strNumDoc.indexOf("-") != 7 && strNumDoc.indexOf("-") != 8)))){

                // Reached only for Chile, with 9 or 10 characters. The check fails on more than
                // one 'k', on a 'k' before index 8, on more than one '-', or on a dash at neither
                // index 7 nor 8 (no dash gives -1). So "12345678-9" and "1234567-k" pass,
                // "12345678k" fails for lacking a dash, and "1234k67-8" fails for its early 'k'.
                edtNumDoc.setError(activity.getString(R.string.error_format_number_document_chile));

                edtNumDoc.requestFocus();
                functions.showTheKeyboard(edtNumDoc);
            }

            else if (llytExtraInfo.getVisibility() == View.VISIBLE &&
                    functions.validateNullEdtTxt(strAddress)){
                // The address must be non-blank after trimming, and only when the extra block is
                // shown.
                edtAddress.setError(activity.getString(R.string.error_no_address));

                edtAddress.requestFocus();
                functions.showTheKeyboard(edtAddress);
            }

            else if (functions.validateNullEdtTxt(strCardNumber)){
                edtTxtNumerTarjeta.setError(activity.getString(R.string.error_12));

                edtTxtNumerTarjeta.requestFocus();
                functions.showTheKeyboard(edtTxtNumerTarjeta);
            }
            else if (functions.validateNullEdtTxt(strExpirationDate)){
                edtExpirationDate.setError(activity.getString(R.string.error_no_expiration_date_card));

                edtExpirationDate.requestFocus();
                functions.showTheKeyboard(edtExpirationDate);
            }
            else if (!strExpirationDate.matches("(?:0[1-9]|1[0-2])/[2-9][0-9]")){
                // The date must be MM/YY with a month from 01 to 12 and a year from 20 to 99. So
                // "07/27" passes, while "7/27", "13/27" and "07/19" are rejected.
                edtExpirationDate.setError(activity.getString(R.string.error_incorrect_expiration_date_card));

                edtExpirationDate.requestFocus();
                functions.showTheKeyboard(edtExpirationDate);
            }
            else if (functions.validateNullEdtTxt(strCodeSeg)){
                // Only emptiness is checked here. This dialog sets no length rule on the code in
                // Java, so any non-empty value passes.
                edtTxtCodeSeguridad.setError(activity.getString(R.string.error_13));

                edtTxtCodeSeguridad.requestFocus();
                functions.showTheKeyboard(edtTxtCodeSeguridad);
            }
            else if (llLegalSection.getVisibility() == View.VISIBLE && !chkLegalSection.isChecked()){
                // An empty error string still puts the error icon on the legal text without a
                // message. It is cleared when the checkbox changes.
                txvLegalSection.setError("");
                txvLegalSection.requestFocus();
            }

            else {
                // The key is read when pay is pressed, not when the dialog is built. An expiry of
                // "07/27" splits into month "07" and year "27". The Card stores "2027/07", while
                // GetKushkiToken receives "07" and "27" separately.
                String strKushkiKey = preferencesEstablishment.getCredentialKushki();
                String strMes = strExpirationDate.split("/")[0];
                String strAnio = strExpirationDate.split("/")[1];
                strAnio = "20"+strAnio+"/"+strMes;

                Card objCard = new Card();
                objCard.setCardHolder(strTitular);
                objCard.setHolderDocumentNumber(strNumDoc);
                objCard.setHolderAddress(strAddress);
                // Spaces are removed before storing, so "1234 5678" is kept as "12345678".
                objCard.setCardNumber(strCardNumber.replace(" ",""));
                objCard.setCardExpirationDate(strAnio);
                objCard.setCardSecurityCode(strCodeSeg);

                // Without a stored key the request is not made. A toast appears and the dialog
                // stays open with the form as filled.
                if(!strKushkiKey.equals("")) {
                    new GetKushkiToken(activity, fm, objCard, strMes,
                            strExpirationDate.split("/")[1], objItem, dialog)
                            .execute();
                } else {
                    Toast.makeText(activity,
                            "Tu centro no tiene habilitado la compra online", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Dialog for codes "0" and "3". It shares the summary and field setup of
     * showDialogPaymentKushki but has no address field, and adds spinners for card type and brand,
     * with the brand setting the security-code length. A valid form becomes a Card sent to one of
     * three request classes, chosen by platform code and item type.
     */
    private void showDialogPaymentPayUStripe(){
        final Functions functions = new Functions(activity);
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_process_payment_pay_u_stripe);
        // Same full-screen, frameless window setup as the other dialog. Here the size is set
        // before the background, and the order has no effect on the result.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Context context;
        context = activity.getApplicationContext();

        final PreferencesEstablishment preferencesEstablishment =
                new PreferencesEstablishment(context);

        TextView txtVwProductName = dialog.findViewById(R.id.txtWvNombreProducto);
        txtVwProductName.setTypeface(tfb);
        txtVwProductName.setText(objItem.getName());

        String currency =
                new PreferencesEstablishment(activity.getApplicationContext()).getCurrency();
        DecimalFormat objFormat = new DecimalFormat("###,###,##0.00");

        // Same price string as in the other dialog: the currency prefix plus the total with two
        // decimals. A non-numeric total throws before the dialog is shown.
        String strPrice = currency + objFormat.format(Float.parseFloat(objItem.getTotal()));

        TextView txvPrice = dialog.findViewById(R.id.txtVwPriceProducto);
        txvPrice.setTypeface(tfb);
        txvPrice.setText(strPrice);

        TextView txvDescription = dialog.findViewById(R.id.txtVwTypeDescripcion);
        txvDescription.setTypeface(tfb);
        txvDescription.setText(objItem.getDescription());

        // Type 1: plan
        if(objItem.getType() == 1){
            txtVwProductName.setVisibility(View.GONE);
            txvPrice.setVisibility(View.GONE);
            txvDescription.setVisibility(View.GONE);

            TextView tvPlanName = dialog.findViewById(R.id.txtVwPlanName);
            tvPlanName.setTypeface(tfb);
            tvPlanName.setText(objItem.getName());

            TextView tvTotalPlanPrice = dialog.findViewById(R.id.txtVwTotalPlanPrice);
            tvTotalPlanPrice.setText(strPrice);

            // Monthly price is the total divided by the months, for example 900 over "3" giving
            // "300.00" after the prefix.
            Float monthlyTotal = Float.parseFloat(objItem.getTotal()) /
                    Integer.parseInt(objItem.getMonths());
            String totalMonthly = currency + objFormat.format(monthlyTotal);
            TextView tvMonthlyPlanPrice = dialog.findViewById(R.id.txtVwMonthlyPlanPrice);
            tvMonthlyPlanPrice.setText(totalMonthly);
            tvMonthlyPlanPrice.setTypeface(tfb);


            TextView tvMonths = dialog.findViewById(R.id.txtVwPlanMonth);
            tvMonths.setText(objItem.getMonths());

            String strTypeSessions = objItem.getTypeSessions();
            String strTotalSessions = objItem.getTotalSessions();

            LinearLayout llytGeneralSessions = dialog.findViewById(R.id.llytGeneralSessions);
            LinearLayout llytCustomSessions = dialog.findViewById(R.id.llytCustomSessions);

            TextView txvTotalSessions = dialog.findViewById(R.id.txvTotalSessions);

            LinearLayout llytPhysicalSessions = dialog.findViewById(R.id.llytPhysicalSessions);
            TextView txvPhysicalSessions = dialog.findViewById(R.id.txvPhysicalSessions);

            LinearLayout llytLiveSessions = dialog.findViewById(R.id.llytLiveSessions);
            TextView txvLiveSessions = dialog.findViewById(R.id.txvLiveSessions);

            LinearLayout llytOnDemandSessions = dialog.findViewById(R.id.llytOnDemandSessions);
            TextView txvOnDemandSessions = dialog.findViewById(R.id.txvOnDemandSessions);

            // Session type "2": unlimited sessions
            if (strTypeSessions.equals("2") ||
                    strTotalSessions != null){

                // General row: ∞ for type "2", otherwise the total string as received. A non-null
                // total wins over the category counts.
                llytGeneralSessions.setVisibility(View.VISIBLE);
                llytCustomSessions.setVisibility(View.GONE);

                txvTotalSessions.setText(strTypeSessions.equals("2")
                        ? "\u221E"
                        : strTotalSessions);
            }

            else{

                // Category rows appear only for unlimited categories or counts above zero. Every
                // count string is parsed first, so each one must be an integer.
                llytGeneralSessions.setVisibility(View.GONE);
                llytCustomSessions.setVisibility(View.VISIBLE);

                boolean unlimitedPhysicalSessions = objItem.isUnlimitedPhysicalSessions();
                int physicalSession = Integer.parseInt(objItem.getTotalPhysicalSessions());

                llytPhysicalSessions.setVisibility(View.GONE);

                if (unlimitedPhysicalSessions || physicalSession > 0){
                    llytPhysicalSessions.setVisibility(View.VISIBLE);
                    txvPhysicalSessions.setText(unlimitedPhysicalSessions
                            ?"\u221E"
                            : String.valueOf(physicalSession));
                }

                boolean unlimitedLiveSessions = objItem.isUnlimitedLiveSessions();
                int liveSession = Integer.parseInt(objItem.getTotalLiveSessions());

                llytLiveSessions.setVisibility(View.GONE);

                if (unlimitedLiveSessions || liveSession > 0){
                    llytLiveSessions.setVisibility(View.VISIBLE);
                    txvLiveSessions.setText(unlimitedLiveSessions
                            ? "\u221E"
                            : String.valueOf(liveSession));
                }

                boolean unlimitedOnDemandSessions = objItem.isUnlimitedOnDemandSessions();
                int onDemandSessions = Integer.parseInt(objItem.getTotalOnDemandSessions());

                llytOnDemandSessions.setVisibility(View.GONE);

                if (unlimitedOnDemandSessions || onDemandSessions > 0){
                    llytOnDemandSessions.setVisibility(View.VISIBLE);
                    txvOnDemandSessions.setText(unlimitedOnDemandSessions
                            ? "\u221E"
                            : String.valueOf(onDemandSessions));
                }
            }
        }

        else {
            // Non-plan items hide the plan block directly by id.
            dialog.findViewById(R.id.llyVwPlanDescription).setVisibility(View.GONE);
        }

        final EditText edtTxtTitular =
                dialog.findViewById(R.id.edtTxtTitularTarjeta);
        edtTxtTitular.setTypeface(tf);

        final LinearLayout llytNumDoc =
                dialog.findViewById(R.id.llytNumDoc);

        final EditText edtNumDoc =
                dialog.findViewById(R.id.edtNumDoc);
        edtNumDoc.setTypeface(tf);

        // Only the document row depends on the billing flag in this layout; there is no address to
        // request.
        llytNumDoc.setVisibility(objItem.getHasBilling()?View.VISIBLE:View.GONE);

        int maxChars = 12;

        final String currencyPayu = preferencesEstablishment.getCurrencyPayu();

        switch (currencyPayu) {

            case COUNTRY_CHILE:

                maxChars = 10;

                edtNumDoc.setHint("12345678-9");
                // Same Chilean input rules as the other dialog: text input limited to digits, '-'
                // and 'k', with a sample hint.
                edtNumDoc.setInputType(InputType.TYPE_CLASS_TEXT);
                edtNumDoc.setKeyListener(DigitsKeyListener.getInstance("0123456789-k"));

                break;

            case COUNTRY_COLOMBIA:

                maxChars = 14;

                break;
        }

        // Caps the document at 10, 14 or 12 characters depending on the country code, replacing
        // any filter set on the view.
        edtNumDoc.setEms(maxChars);
        edtNumDoc.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxChars)});

        final EditText edtTxtNumerTarjeta =
                dialog.findViewById(R.id.edtTxtNumberTarjeta);
        edtTxtNumerTarjeta.setTypeface(tf);
        edtTxtNumerTarjeta.addTextChangedListener(new FourDigitCardFormatWatcher());

        final EditText edtExpirationDate =
                dialog.findViewById(R.id.edtExpirationDate);
        edtExpirationDate.setTypeface(tf);
        edtExpirationDate.addTextChangedListener(new ExpirationDateFormatWatcher());

        final EditText edtTxtCodeSeguridad =
                dialog.findViewById(R.id.edtTxtCodeSeguridad);
        edtTxtCodeSeguridad.setTypeface(tf);

        final Spinner spinnerTypeTarjeta =
                dialog.findViewById(R.id.spinnerTypeTarjeta);
        // Card type labels come from the tarjetasType array resource. The pay handler maps
        // "Débito" and "Crédito" to DEBIT and CREDIT.
        ArrayAdapter<CharSequence> adapterSpinnerTypeTarjeta = ArrayAdapter.createFromResource(activity,
                R.array.tarjetasType, android.R.layout.simple_spinner_item);
        adapterSpinnerTypeTarjeta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTypeTarjeta.setAdapter(adapterSpinnerTypeTarjeta);

        final Spinner spinnerCardBrand =
                dialog.findViewById(R.id.spinnerCardBrand);
        // Brand labels come from the card_brand array. The selected label is stored on the Card
        // unchanged, and "AMEX" also drives the security-code length.
        ArrayAdapter<CharSequence> adapterSpinnerCardBrand = ArrayAdapter.createFromResource(activity,
                R.array.card_brand, android.R.layout.simple_spinner_item);
        adapterSpinnerCardBrand.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCardBrand.setAdapter(adapterSpinnerCardBrand);

        spinnerCardBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // AMEX allows up to 4 security-code characters and every other brand up to 3. A
                // LengthFilter does not shorten text already present, so the field is cleared on
                // each selection to avoid keeping a code typed under the other limit.
                if(parent.getItemAtPosition(position).toString().equals("AMEX")) {
                    edtTxtCodeSeguridad.setEms(4);
                    edtTxtCodeSeguridad.setHint("0000");
                    edtTxtCodeSeguridad.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
                }

                else {
                    edtTxtCodeSeguridad.setEms(3);
                    edtTxtCodeSeguridad.setHint("000");
                    edtTxtCodeSeguridad.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
                }

                edtTxtCodeSeguridad.setText("");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        LinearLayout layoutPrincipal =
                dialog.findViewById(R.id.llytPaymentView);
        // Tapping the payment layout hides the keyboard for the five inputs of this dialog.
        layoutPrincipal.setOnClickListener(view -> {
            functions.hideTheKeyboard(edtTxtTitular);
            functions.hideTheKeyboard(edtNumDoc);
            functions.hideTheKeyboard(edtTxtNumerTarjeta);
            functions.hideTheKeyboard(edtExpirationDate);
            functions.hideTheKeyboard(edtTxtCodeSeguridad);
        });

        String strUrlTyC = preferencesEstablishment.getUrlTermsAndConditions();
        String strUrlPrivacy = preferencesEstablishment.getUrlPrivacyPolicies();

        LinearLayout llLegalSection = dialog.findViewById(R.id.llLegalSection);
        CheckBox chkLegalSection = dialog.findViewById(R.id.chkLegalSection);
        TextView txvLegalSection = dialog.findViewById(R.id.txvLegalSection);

        // Changing the checkbox clears the error mark left on the legal text by a rejected pay
        // press.
        chkLegalSection.setOnCheckedChangeListener((buttonView, isChecked) -> txvLegalSection.setError(null));

        llLegalSection.setVisibility(View.GONE);

        // Same legal sentence as the other dialog, shown only when at least one URL is set. Both
        // URLs give "los … y las …", and only one gives just its own part.
        if (!strUrlTyC.isEmpty() || !strUrlPrivacy.isEmpty()){

            llLegalSection.setVisibility(View.VISIBLE);

            String strLegal = "";

            if (!strUrlTyC.isEmpty())
                strLegal = "los <b><a href='" + strUrlTyC + "'>Términos y Condiciones</a></b>";

            if (!strUrlPrivacy.isEmpty()){
                if (strLegal.length() > 0)
                    strLegal += " y ";

                strLegal += "las <b><a href='" + strUrlPrivacy + "'>Políticas de Privacidad</a></b>";
            }

            // fromHtml builds the link spans, and the movement method lets taps on them open the
            // configured URLs.
            txvLegalSection.setText(Html.fromHtml("He leído y acepto " + strLegal + " del centro"));

            txvLegalSection.setMovementMethod(LinkMovementMethod.getInstance());
        }

        Button btnClose = dialog.findViewById(R.id.btnProcessPaymentClose);
        // Dismisses without sending anything. Any data typed is dropped with the dialog.
        btnClose.setOnClickListener(view -> dialog.dismiss());

        final Button btnPagar = dialog.findViewById(R.id.btnProcesarPago);
        btnPagar.setTypeface(tf);

        // Same first-failure-stops order as the other handler, without the address step. The card
        // type and brand come from the spinners and are never checked.
        btnPagar.setOnClickListener(v -> {

            functions.hideTheKeyboard(edtTxtTitular);
            functions.hideTheKeyboard(edtNumDoc);
            functions.hideTheKeyboard(edtTxtNumerTarjeta);
            functions.hideTheKeyboard(edtExpirationDate);
            functions.hideTheKeyboard(edtTxtCodeSeguridad);

            String strTitular = edtTxtTitular.getText().toString().trim();
            // The document is read untrimmed, so a space counts toward its length and breaks the
            // Chilean format indexes.
            String strNumDoc = edtNumDoc.getText().toString();

            String strCardNumber = edtTxtNumerTarjeta.getText().toString();
            String strExpirationDate = edtExpirationDate.getText().toString();
            String strCodeSeg = edtTxtCodeSeguridad.getText().toString();

            if (functions.validateNullEdtTxt(strTitular)){
                edtTxtTitular.setError(activity.getString(R.string.error_11));

                edtTxtTitular.requestFocus();
                functions.showTheKeyboard(edtTxtTitular);
            }
            else if (llytNumDoc.getVisibility() == View.VISIBLE &&
                    functions.validateNullEdtTxt(strNumDoc)){
                edtNumDoc.setError(activity.getString(R.string.error_no_number_document));

                edtNumDoc.requestFocus();
                functions.showTheKeyboard(edtNumDoc);
            }

            else if (llytNumDoc.getVisibility() == View.VISIBLE &&
                    (!currencyPayu.equals(COUNTRY_CHILE)
                            && strNumDoc.length() < 8
                            || (currencyPayu.equals(COUNTRY_CHILE)
                            && strNumDoc.length() < 9))){

                // Minimum 9 characters for Chile and 8 otherwise, applied only when the document
                // row is visible.
                edtNumDoc.setError(activity.getString(R.string.error_minimun_length_number_document));

                edtNumDoc.requestFocus();
                functions.showTheKeyboard(edtNumDoc);
            }

            else if (llytNumDoc.getVisibility() == View.VISIBLE &&
                    currencyPayu.equals(COUNTRY_CHILE) &&
                    ((strNumDoc.split("k", -1).length - 1 > 1 ||
                            (strNumDoc.contains("k") && strNumDoc.indexOf("k") < 8)) ||
                            (strNumDoc.split("-", -1).length - 1 > 1 ||
                                    (strNumDoc.indexOf("-") != 7 && strNumDoc.indexOf("-") != 8)))){

                // Same Chilean format rules as the other dialog. For example, "12345678-9" passes
                // and "123456-789" fails because its dash sits at index 6.
                edtNumDoc.setError(activity.getString(R.string.error_format_number_document_chile));

                edtNumDoc.requestFocus();
                functions.showTheKeyboard(edtNumDoc);
            }

            else if (functions.validateNullEdtTxt(strCardNumber)){
                edtTxtNumerTarjeta.setError(activity.getString(R.string.error_12));

                edtTxtNumerTarjeta.requestFocus();
                functions.showTheKeyboard(edtTxtNumerTarjeta);
            }
            else if (functions.validateNullEdtTxt(strExpirationDate)){
                edtExpirationDate.setError(activity.getString(R.string.error_no_expiration_date_card));

                edtExpirationDate.requestFocus();
                functions.showTheKeyboard(edtExpirationDate);
            }
            else if (!strExpirationDate.matches("(?:0[1-9]|1[0-2])/[2-9][0-9]")){
                // Accepts MM/YY with month 01–12 and year 20–99. For example, "12/30" passes and
                // "00/30" fails.
                edtExpirationDate.setError(activity.getString(R.string.error_incorrect_expiration_date_card));

                edtExpirationDate.requestFocus();
                functions.showTheKeyboard(edtExpirationDate);
            }
            else if (functions.validateNullEdtTxt(strCodeSeg)){
                // Only emptiness is checked. The brand listener's filter limits the code to at
                // most 3 or 4 characters.
                edtTxtCodeSeguridad.setError(activity.getString(R.string.error_13));

                edtTxtCodeSeguridad.requestFocus();
                functions.showTheKeyboard(edtTxtCodeSeguridad);
            }
            else if (llLegalSection.getVisibility() == View.VISIBLE && !chkLegalSection.isChecked()){
                txvLegalSection.setError("");
                txvLegalSection.requestFocus();
            }

            else {
                // "07/27" becomes "2027/07" for the Card. Unlike the other dialog, the month and
                // year are not passed separately.
                String strMes = strExpirationDate.split("/")[0];
                String strAnio = strExpirationDate.split("/")[1];
                strAnio = "20"+strAnio+"/"+strMes;

                // Labels other than "Débito" or "Crédito" pass through unchanged as the card type.
                String cardType = spinnerTypeTarjeta.getSelectedItem().toString();

                if(cardType.equals("Débito")) { cardType = "DEBIT"; }
                else if(cardType.equals("Crédito")) { cardType = "CREDIT"; }

                Card objCard = new Card();
                objCard.setCardType(cardType);
                objCard.setCardBrand(spinnerCardBrand.getSelectedItem().toString());
                objCard.setCardHolder(strTitular);
                objCard.setHolderDocumentNumber(strNumDoc);
                objCard.setCardNumber(strCardNumber.replace(" ",""));
                objCard.setCardExpirationDate(strAnio);
                objCard.setCardSecurityCode(strCodeSeg);

                // Platform "3": Stripe, "0": PayU
                if(platform.equals("3")) {

                    // For code "3", plans (type 1) go to SetPaymentRecurrent with an empty string
                    // as its second argument, and other items go to SetPaymentStripe. Code "0"
                    // sends every item to SetPaymentPayU. Each request also receives the dialog.
                    if(objItem.getType() == 1)
                        new SetPaymentRecurrent(activity, "", objCard, objItem, dialog).execute();
                    else
                        new SetPaymentStripe(activity, objCard, objItem, dialog).execute();
                }
                else if(platform.equals("0")) {
                    new SetPaymentPayU(activity, objCard, objItem, dialog).execute();
                }

                // For type 0 items the store's button container is switched to
                // FragmentTiendaPagoUnico as soon as execute() returns, on either platform code.
                // It relies on fm, which showDialogPayment must have set.
                if(objItem.getType() == 0) {
                    FragmentTiendaPagoUnico fragmentTiendaPagoUnico =
                            FragmentTiendaPagoUnico.newInstance(new Bundle());
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.containerButtonsTienda, fragmentTiendaPagoUnico);
                    // commit() schedules the replacement on the main thread instead of applying it
                    // immediately.
                    transaction.commit();
                }
            }
        });

        // The dialog is shown only after every view and listener is set up, so the first touch
        // already finds the handlers in place.
        dialog.show();
    }
}
