/*
 * Robolectric tests drive the store screen opened from MainActivity against a local stub server.
 * Each test signs in, writes establishment settings into PreferencesEstablishment, builds
 * MainActivity, taps the store button and usually waits for the plan list. Helpers bind plan cells
 * by position, find the newest showing dialog that holds a given view, and read the result
 * dialog's title and text. After each click they drain the main looper. The field est is shared by
 * open and set, so later set calls add to the keys given at open time.
 */
package com.lanvaria.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.Store.CellPlanSinglePayment;
import com.lanvaria.CellItems.Store.Holders.HolderPlanSinglePayment;
import com.lanvaria.Layouts.Activitys.LoginActivity;
import com.lanvaria.Layouts.Activitys.MainActivity;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.TestSupport;
import com.lanvaria.WebServices.FitcoApp;
import com.lanvaria.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The store from MainActivity's Tienda button: plans, free/on-site/coupon/card purchases. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * A new stub server per test, started before and stopped after each one, so state changes such
     * as plan prices do not carry across tests.
     */
    private StubServer server;
    private MainActivity act;
    /**
     * Working copy of establishment "1" settings, made by parsing the server's JSON text, so puts
     * here never change the server's own settings object.
     */
    private JSONObject est;

    @Before public void start() { server = TestSupport.startServer(); }
    @After public void stop() { server.stop(); }

    /** Signs in, applies establishment settings (login keys), taps Tienda. */
    private void open(String email, Object... kv) throws Exception {
        TestSupport.signIn(server, email, "lanvaria123");
        est = new JSONObject(server.state().getJSONObject("settings").getJSONObject("1").toString());
        set(kv);
        // The settings are saved before the activity is built and before the store button is
        // tapped.
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        act.findViewById(R.id.btnTienda).performClick();
    }

    private void set(Object... kv) throws Exception {
        // kv holds alternating key and value pairs: ("platform", "4") puts platform=4. An odd
        // count throws when reading kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) est.put((String) kv[i], kv[i + 1]);
        // The whole est object is saved each time, so earlier keys persist. For example,
        // set("platform", "") still keeps statusOnsitePaymentMembership=false from open.
        new PreferencesEstablishment(RuntimeEnvironment.getApplication()).save(est);
    }

    private void openStore(String email, Object... kv) throws Exception { open(email, kv); waitPlans(); }

    private void waitPlans() {
        // Only waits until the list view exists and has an adapter, not for a particular item
        // count.
        TestSupport.waitFor(() -> rv() != null && rv().getAdapter() != null);
    }

    private RecyclerView rv() { return act.findViewById(R.id.RVPlanSinglePayment); }

    /**
     * Tests compare this fragment's identity before and after a purchase to show that the store
     * was replaced with a new instance.
     */
    private Fragment store() { return act.getSupportFragmentManager().findFragmentById(R.id.containerButtonsTienda); }

    private HolderPlanSinglePayment cell(int pos) {
        CellPlanSinglePayment adapter = (CellPlanSinglePayment) rv().getAdapter();
        // Creates a fresh holder with view type 0 and binds it directly at pos, so a cell can be
        // checked whether or not the RecyclerView laid it out.
        HolderPlanSinglePayment h = adapter.createViewHolder(rv(), 0);
        adapter.bindViewHolder(h, pos);
        return h;
    }

    /**
     * Idling the looper after the click lets any dialog the click opens be shown before the test
     * looks for it.
     */
    private void tap(int pos) { cell(pos).cvPlanSinglePayment.performClick(); idle(); }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** The latest showing dialog holding that view, or null. */
    private static Dialog dialog(int id) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, skipping dialogs that were shown earlier but are now
        // dismissed.
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i).isShowing() && all.get(i).findViewById(id) != null) return all.get(i);
        return null;
    }

    /** Waits for the answer dialog (hurra or bad request), closes it and gives "title|text". */
    private static String answer() {
        // Success is checked first. If no success dialog is found, the error dialog found by the
        // wait is used.
        TestSupport.waitFor(() -> dialog(R.id.textViewTitleHurra) != null || dialog(R.id.textViewTitleBad) != null);
        Dialog d = dialog(R.id.textViewTitleHurra);
        String s = d != null ? text(d, R.id.textViewTitleHurra) + "|" + text(d, R.id.textViewInfoDialogRequest) : null;
        if (d == null) {
            d = dialog(R.id.textViewTitleBad);
            s = text(d, R.id.textViewTitleBad) + "|" + text(d, R.id.textViewInfoDialogRequestBad);
        }
        // Dismissing it keeps a later answer() call from finding this same dialog again.
        d.dismiss();
        return s;
    }

    /**
     * Success dialog as answer() reports it: the title, a bar, then the info text.
     */
    private static final String HURRA = "¡Hurra!|Tu compra se realizó con éxito";

    private static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    private static void click(Dialog d, int id) { d.findViewById(id).performClick(); idle(); }

    private static void type(Dialog d, int id, String s) { ((EditText) d.findViewById(id)).setText(s); }

    private void waitLogin() {
        // Peeks first so the wait does not use up the intent, then takes it and checks that it
        // targets LoginActivity.
        TestSupport.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
    }

    private void waitToast(String s) { TestSupport.waitFor(() -> ShadowToast.showedToast(s)); }

    @Test
    public void plansShowDurationSessionsAndPrice() throws Exception {
        // A zero on-demand count on the third plan should hide its on-demand row, which the
        // mixed-cell assertions check.
        server.state().getJSONArray("plans").getJSONObject(2).put("totalOnDemandSessions", "0");
        openStore("ana@lanvaria.com");
        HolderPlanSinglePayment free = cell(0), eight = cell(1), mixed = cell(2), unlimited = cell(3);
        assertEquals("Clase de prueba", free.txvPlanName.getText().toString());
        assertEquals(View.GONE, free.llMonths.getVisibility());
        assertEquals("7", free.txvPlanDurationDays.getText().toString());
        assertEquals("1", free.txvTotalSessions.getText().toString());
        assertEquals("$0.00", free.txvPlanPrice.getText().toString());
        assertEquals(View.GONE, eight.llDays.getVisibility());
        assertEquals("1", eight.txvPlanDurationMonths.getText().toString());
        assertEquals("$500.00", eight.txvPlanPrice.getText().toString());
        assertEquals(View.GONE, mixed.llytGeneralSessions.getVisibility());
        assertEquals("12", mixed.txvPhysicalSessions.getText().toString());
        assertEquals("\u221E", mixed.txvLiveSessions.getText().toString());
        assertEquals(View.GONE, mixed.llytOnDemandSessions.getVisibility());
        assertEquals(View.VISIBLE, unlimited.llytGeneralSessions.getVisibility());
        assertEquals("\u221E", unlimited.txvTotalSessions.getText().toString());
        // Rebinding the holders to each other's plans shows that binding resets the rows that were
        // hidden, so recycled holders do not keep the old visibility.
        rv().getAdapter().bindViewHolder(free, 1);
        rv().getAdapter().bindViewHolder(eight, 0);
        assertEquals(View.VISIBLE, free.llMonths.getVisibility());
        assertEquals(View.VISIBLE, eight.llDays.getVisibility());
    }

    @Test
    public void plansLoadErrors() throws Exception {
        // An empty plan list gives a toast, not a list, so open is used here without waitPlans.
        server.state().put("plans", new JSONArray());
        open("ana@lanvaria.com");
        waitToast("No se encontraron planes");
        // Port 1 on the loopback address is unreachable, which brings the server-error toast. The
        // next line points requests back at the stub.
        FitcoApp.preUrl = "http://127.0.0.1:1/";
        act.findViewById(R.id.btnTienda).performClick();
        waitToast("error de servidor");
        FitcoApp.preUrl = server.url();
        // An unusable token makes the next request send the user to LoginActivity.
        new PreferencesSession(act).setAuthorizationToken("caducado");
        act.findViewById(R.id.btnTienda).performClick();
        waitLogin();
    }

    @Test
    public void freePlanIsBoughtWithZeroPayment() throws Exception {
        openStore("ana@lanvaria.com");
        Fragment before = store();
        tap(0);
        assertEquals(HURRA, answer());
        assertNotSame(before, store());
        waitPlans();
        // The price is changed after the list has loaded. The purchase from the already shown
        // zero-price cell then fails with the sorry dialog.
        server.state().getJSONArray("plans").getJSONObject(0).put("price", "100");
        tap(0);
        assertEquals("¡Lo sentimos!|Ocurrió un problema durante la operación", answer());
        new PreferencesSession(act).setAuthorizationToken("caducado");
        tap(0);
        waitLogin();
    }

    @Test
    public void onSitePaymentChoosesPhysicalOrOnline() throws Exception {
        openStore("ana@lanvaria.com");
        Fragment before = store();
        tap(1);
        // Plan 1 opens a method chooser here because the on-site setting from the server is left
        // as it is.
        Dialog methods = dialog(R.id.rdgPaymentMethods);
        ((RadioButton) methods.findViewById(R.id.rdbPhysicalPayment)).setChecked(true);
        click(methods, R.id.btnChoosePaymentMethod);
        assertEquals(HURRA, answer());
        assertNotSame(before, store());
        waitPlans();
        tap(1);
        methods = dialog(R.id.rdgPaymentMethods);
        ((RadioButton) methods.findViewById(R.id.rdbOnlinePayment)).setChecked(true);
        click(methods, R.id.btnChoosePaymentMethod);
        // Choosing online closes the chooser and opens the coupon dialog in its place.
        assertFalse(methods.isShowing());
        assertNotNull(dialog(R.id.edtCoupon));
    }

    @Test
    public void invitedUserIsSentToLogin() throws Exception {
        // The guest account, with on-site payment off, gets a dialog whose button sends it to
        // login.
        openStore("invitado@lanvaria.com", "statusOnsitePaymentMembership", false);
        tap(1);
        click(dialog(R.id.buttonReg), R.id.buttonReg);
        waitLogin();
    }

    @Test
    @Config(qualifiers = "es-rCO")
    public void couponValidatesAndDiscounts() throws Exception {
        // The es-rCO qualifier makes prices use a comma for decimals, as in $400,00.
        openStore("ana@lanvaria.com", "statusOnsitePaymentMembership", false);
        tap(1);
        Dialog c = dialog(R.id.edtCoupon);
        EditText code = c.findViewById(R.id.edtCoupon);
        TextView result = c.findViewById(R.id.txvResult);
        // An empty code leaves the field editable and the result row hidden.
        click(c, R.id.btnValidateCoupon);
        assertTrue(code.isEnabled());
        assertEquals(View.GONE, c.findViewById(R.id.llytResult).getVisibility());
        code.setText("VERANO15");
        click(c, R.id.btnValidateCoupon);
        TestSupport.waitFor(() -> result.getText().toString().startsWith("El cupón fue inválido"));
        assertTrue(code.isEnabled());
        // A 20% coupon on the 500 plan gives 500 × 0.8 = 400, shown below as $400,00. While a
        // valid coupon is applied, skipping is disabled.
        code.setText("lanvaria20");
        click(c, R.id.btnValidateCoupon);
        TestSupport.waitFor(() -> result.getText().toString().equals("El cupón fue válido. Tienes 20% de descuento"));
        assertFalse(c.findViewById(R.id.btnSkipCoupon).isEnabled());
        assertEquals(View.GONE, c.findViewById(R.id.btnProcessPurchase).getVisibility());
        click(c, R.id.btnGoToPurchase);
        Dialog pay = dialog(R.id.spinnerCardBrand);
        assertEquals("$400,00", text(pay, R.id.txtVwPriceProducto));
        pay.dismiss();

        tap(1);
        Dialog full = dialog(R.id.edtCoupon);
        // A full-discount coupon shows a direct purchase button in place of the go-to-payment
        // button, and completes without a card dialog.
        type(full, R.id.edtCoupon, "GRATIS100");
        click(full, R.id.btnValidateCoupon);
        TestSupport.waitFor(() -> full.findViewById(R.id.llytPurchase).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, full.findViewById(R.id.btnGoToPurchase).getVisibility());
        click(full, R.id.btnProcessPurchase);
        assertEquals(HURRA, answer());
        assertFalse(full.isShowing());

        waitPlans();
        tap(1);
        Dialog skip = dialog(R.id.edtCoupon);
        // Skipping the coupon goes straight to the card dialog at the full 500 price.
        click(skip, R.id.btnSkipCoupon);
        assertFalse(skip.isShowing());
        assertEquals("$500,00", text(dialog(R.id.spinnerCardBrand), R.id.txtVwPriceProducto));
    }

    @Test
    public void paymentDialogDependsOnPlatform() throws Exception {
        // Coupons are off here, so plan 1 opens the card dialog with card type and brand spinners
        // straight away.
        openStore("ana@lanvaria.com", "statusOnsitePaymentMembership", false, "statusCoupon", false, "platform", "3");
        tap(1);
        Dialog p = dialog(R.id.spinnerCardBrand);
        Spinner type = p.findViewById(R.id.spinnerTypeTarjeta), brand = p.findViewById(R.id.spinnerCardBrand);
        assertEquals("Crédito", type.getAdapter().getItem(1).toString());
        brand.setSelection(2);
        idle();
        assertEquals("AMEX", brand.getSelectedItem().toString());
        // With AMEX selected, the security code field keeps only four of the five digits typed.
        type(p, R.id.edtTxtCodeSeguridad, "12345");
        assertEquals("1234", text(p, R.id.edtTxtCodeSeguridad));
        p.dismiss();

        set("platform", "4");
        tap(1);
        Dialog k = dialog(R.id.edtAddress);
        assertEquals(View.VISIBLE, k.findViewById(R.id.llytExtraInfo).getVisibility());
        k.dismiss();
        tap(3);
        assertEquals(View.GONE, dialog(R.id.edtAddress).findViewById(R.id.llytExtraInfo).getVisibility());

        set("platform", "");
        tap(1);
        waitToast("El centro no cuenta con venta online");
    }

    private String error(Dialog d, int id) {
        CharSequence e = ((TextView) d.findViewById(id)).getError();
        // Null when the field shows no error, so assertEquals can also check that no error is
        // present.
        return e == null ? null : e.toString();
    }

    /** Taps Pagar and checks which field shows which error. */
    private void payFails(Dialog d, int field, int error) {
        // Only the field named here is checked, so earlier fields must already be valid for that
        // field's error to be the one reached.
        click(d, R.id.btnProcesarPago);
        assertEquals(act.getString(error), error(d, field));
    }

    /**
     * Fills every card field with valid values and ticks the legal box, so a test can break one
     * field and expect only that error.
     */
    private Dialog cardDialog(int pos, int id) {
        tap(pos);
        Dialog d = dialog(id);
        type(d, R.id.edtTxtTitularTarjeta, "Ana Pérez");
        type(d, R.id.edtNumDoc, "12345678");
        type(d, R.id.edtTxtNumberTarjeta, "4111111111111111");
        type(d, R.id.edtExpirationDate, "1230");
        type(d, R.id.edtTxtCodeSeguridad, "123");
        ((CheckBox) d.findViewById(R.id.chkLegalSection)).setChecked(true);
        return d;
    }

    @Test
    public void cardFieldChecksThenDeclinedAndApprovedPayU() throws Exception {
        openStore("ana@lanvaria.com", "statusOnsitePaymentMembership", false, "statusCoupon", false);
        tap(1);
        Dialog p = dialog(R.id.spinnerCardBrand);
        // The checks run in a fixed order: holder, document, card number, expiration, security
        // code, then the legal box. Each step fixes one field to reach the next.
        payFails(p, R.id.edtTxtTitularTarjeta, R.string.error_11);
        type(p, R.id.edtTxtTitularTarjeta, "Ana Pérez");
        payFails(p, R.id.edtNumDoc, R.string.error_no_number_document);
        // Seventeen digits typed are cut to fourteen by the document field.
        type(p, R.id.edtNumDoc, "12345678901234567");
        assertEquals(14, text(p, R.id.edtNumDoc).length());
        type(p, R.id.edtNumDoc, "1234567");
        payFails(p, R.id.edtNumDoc, R.string.error_minimun_length_number_document);
        type(p, R.id.edtNumDoc, "12345678");
        payFails(p, R.id.edtTxtNumberTarjeta, R.string.error_12);
        type(p, R.id.edtTxtNumberTarjeta, "4111111111111111");
        // The card number is shown in groups of four digits.
        assertEquals("4111 1111 1111 1111", text(p, R.id.edtTxtNumberTarjeta));
        payFails(p, R.id.edtExpirationDate, R.string.error_no_expiration_date_card);
        // Month 13 is rejected as an incorrect date, while "1230" becomes 12/30.
        type(p, R.id.edtExpirationDate, "1330");
        payFails(p, R.id.edtExpirationDate, R.string.error_incorrect_expiration_date_card);
        type(p, R.id.edtExpirationDate, "1230");
        assertEquals("12/30", text(p, R.id.edtExpirationDate));
        payFails(p, R.id.edtTxtCodeSeguridad, R.string.error_13);
        type(p, R.id.edtTxtCodeSeguridad, "123");
        click(p, R.id.btnProcesarPago);
        assertNotNull(error(p, R.id.txvLegalSection));
        ((CheckBox) p.findViewById(R.id.chkLegalSection)).setChecked(true);
        click(p, R.id.btnProcesarPago);
        // Without approveNextCharge the stub declines the charge, and the card dialog stays open
        // for a retry.
        assertEquals("¡Lo sentimos!|Tu pago fue rechazado, revisa los datos de tu tarjeta", answer());
        assertTrue(p.isShowing());
        server.billing().approveNextCharge();
        click(p, R.id.btnProcesarPago);
        assertEquals(HURRA, answer());
        assertFalse(p.isShowing());
    }

    @Test
    public void documentRulesByCountry() throws Exception {
        // With currency CL the document field keeps at most ten characters, as twelve typed shows.
        openStore("ana@lanvaria.com", "statusOnsitePaymentMembership", false, "statusCoupon", false, "currencyPayu", "CL");
        Dialog p = cardDialog(1, R.id.spinnerCardBrand);
        // The security code is cleared so that a document that passes its checks reaches the
        // security code error next.
        type(p, R.id.edtTxtCodeSeguridad, "");
        type(p, R.id.edtNumDoc, "123456789012");
        assertEquals(10, text(p, R.id.edtNumDoc).length());
        for (String bad : new String[]{"123456789", "12345-6789", "1234567-kk", "12345k-67"})
            assertFails(p, bad, R.string.error_format_number_document_chile);
        assertFails(p, "12345678", R.string.error_minimun_length_number_document);
        // Both accepted shapes are digits, a dash and one check character. Each one moves the
        // first error on to the empty security code.
        for (String good : new String[]{"1234567-k", "12345678-9"}) {
            type(p, R.id.edtNumDoc, good);
            payFails(p, R.id.edtTxtCodeSeguridad, R.string.error_13);
        }
        p.dismiss();

        set("currencyPayu", "PE", "platform", "4");
        Dialog k = cardDialog(1, R.id.edtAddress);
        type(k, R.id.edtNumDoc, "123456789012345");
        assertEquals(12, text(k, R.id.edtNumDoc).length());
        assertFails(k, "1234567", R.string.error_minimun_length_number_document);
        type(k, R.id.edtNumDoc, "12345678");
        payFails(k, R.id.edtAddress, R.string.error_no_address);
    }

    private void assertFails(Dialog d, String doc, int error) {
        type(d, R.id.edtNumDoc, doc);
        payFails(d, R.id.edtNumDoc, error);
    }

    @Test
    public void stripeRecurrentAndKushkiCharges() throws Exception {
        openStore("ana@lanvaria.com", "statusOnsitePaymentMembership", false, "statusCoupon", false, "platform", "3");
        // Three approved charges follow: plan 1, plan 4 and the retried platform "4" purchase. So
        // the count must grow by exactly three; the declined attempt adds nothing.
        int before = server.state().getJSONArray("memberships").length();
        server.billing().approveNextCharge();
        click(cardDialog(1, R.id.spinnerCardBrand), R.id.btnProcesarPago);
        assertEquals(HURRA, answer());
        waitPlans();
        server.billing().approveNextCharge();
        Dialog recurrent = cardDialog(4, R.id.spinnerCardBrand);
        click(recurrent, R.id.btnProcesarPago);
        assertEquals(HURRA, answer());
        assertFalse(recurrent.isShowing());

        set("platform", "4");
        Dialog k = cardDialog(1, R.id.edtAddress);
        type(k, R.id.edtAddress, "Av. Siempre Viva 123");
        click(k, R.id.btnProcesarPago);
        // No approval was queued before this click, so the first platform "4" charge is declined.
        assertEquals("¡Lo sentimos!|Tu pago fue rechazado, revisa los datos de tu tarjeta", answer());
        server.billing().approveNextCharge();
        Fragment shown = store();
        click(k, R.id.btnProcesarPago);
        assertEquals(HURRA, answer());
        assertFalse(k.isShowing());
        assertNotSame(shown, store());
        assertEquals(before + 3, server.state().getJSONArray("memberships").length());
    }
}
