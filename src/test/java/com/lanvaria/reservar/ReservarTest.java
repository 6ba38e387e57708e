/*
 * Tests the reservation tab of MainActivity: the day's lesson list, the center header, the filter
 * and search dialogs, what happens on a reservation, and joining live meetings. The server's JSON
 * state is shaped before acting through settings, find and addRecord. Most checks run an action
 * and then wait: toast waits for a new toast, after waits for a new result dialog and then for
 * loading dialogs to close, and cells binds every adapter position into a new holder so rows off
 * screen can be read too. Some tests run the app's request tasks (GetReservesLessons and the
 * filter and search getters) directly instead of through taps.
 */
package com.lanvaria.reservar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvaria.CellItems.Reservar.Holders.HolderLessons;
import com.lanvaria.Items.ItemFilters;
import com.lanvaria.Layouts.Activitys.LoginActivity;
import com.lanvaria.Layouts.Activitys.MainActivity;
import com.lanvaria.Layouts.Fragments.Reservar.FragmentButtons;
import com.lanvaria.Layouts.Fragments.Reservar.FragmentLessons;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesRoomModeCine;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.TestSupport;
import com.lanvaria.WebServices.FitcoApp;
import com.lanvaria.WebServices.Getters.GetReservesFilterDisciplines;
import com.lanvaria.WebServices.Getters.GetReservesFilterInstructors;
import com.lanvaria.WebServices.Getters.GetReservesFilterOrganizations;
import com.lanvaria.WebServices.Getters.GetReservesFilterRooms;
import com.lanvaria.WebServices.Getters.GetReservesLessons;
import com.lanvaria.WebServices.Getters.GetReservesSearchLessons;
import com.lanvaria.stubserver.StubServer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomSDK;

/** Reservation screen against the stand-in server, on its seeded Monday 2030-01-07. */
@RunWith(RobolectricTestRunner.class)
public class ReservarTest {
    /**
     * The same date as the fixed clock in setUp; load, search, searchFromDialog and addRecord all
     * use it.
     */
    private static final String DAY = "2030-01-07";
    private static final String ANA = "ana@lanvaria.com";
    /**
     * Compared as a list, so the order counts: the regular lessons first and the two live lessons
     * last.
     */
    private static final List<String> ALL_DAY = Arrays.asList("Spinning Mañana", "Yoga Mediodía", "Spinning Express", "Box Tarde",
            "Yoga Suspendida", "Spinning Cine", "Pilates Core", "Zumba Party", "Funcional en vivo", "Yoga en vivo");

    private StubServer server;
    private MainActivity a;
    /**
     * The main day list, set by open; tests that rebuild the screen look it up again.
     */
    private RecyclerView rv;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // Some tests change the user or settings and then sign in again, so the new values get
        // copied into the stored preferences.
        TestSupport.signIn(server, ANA, "lanvaria123");
        // The day pickers start on "today": make it the seeded day.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2030, 1, 7, 9, 0).getMillis());
        // Clears the last joined meeting, so getLastJoined only sees joins made in this test.
        ZoomSDK.reset();
    }

    @After
    public void tearDown() {
        // Puts the real clock back so the fixed time does not carry into later tests.
        DateTimeUtils.setCurrentMillisSystem();
        server.stop();
    }

    // ---- centers, day list, QR, answers

    @Test
    public void centersHeaderSelectsTheStoredCenterAndStoresTheChosenOne() throws Exception {
        // Gives user 7 the stored center "2", and signing in again copies it into preferences, so
        // the header should open on the second center.
        find("users", "id", "7").put("_center", "2");
        TestSupport.signIn(server, ANA, "lanvaria123");
        open();
        Spinner centers = a.findViewById(R.id.spinnerFilterCenters);
        TextView name = a.findViewById(R.id.txtNameCenter);
        TabLayout tabs = a.findViewById(R.id.myTabReservas);
        assertEquals(Arrays.asList("Lanvaria Centro", "Lanvaria Norte"), names(centers));
        assertEquals("Lanvaria Norte", name.getText().toString());
        assertTrue(cells(rv).containsKey("Spinning Norte"));
        assertEquals("RESERVAR", tabs.getTabAt(0).getText().toString());
        assertEquals("ASISTENCIAS", tabs.getTabAt(1).getText().toString());
        View centerButton = a.findViewById(R.id.btnFilterCenter);
        assertEquals(View.VISIBLE, centerButton.getVisibility());
        centerButton.performClick();
        // The header button opens a popup window, which must be showing right after the click.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Choosing center 0 must store its id and name and log an analytics event; the last event
        // is read because others may have been logged earlier.
        centers.setSelection(0);
        TestSupport.waitFor(() -> name.getText().toString().equals("Lanvaria Centro"));
        PreferencesEstablishment prefs = new PreferencesEstablishment(a);
        assertEquals("1", prefs.getFilteredCenterID());
        assertEquals("Lanvaria Centro", prefs.getFilteredCenterName());
        Pair<String, Bundle> event = FirebaseAnalytics.EVENTS.get(FirebaseAnalytics.EVENTS.size() - 1);
        assertEquals("filtroSedesAndroid", event.first);
        assertEquals("Lanvaria Centro", event.second.getString("selectedCenter"));
        // The lesson list is rebuilt for the new center, so the view is looked up again instead of
        // reusing rv.
        TestSupport.waitFor(() -> {
            RecyclerView list = a.findViewById(R.id.RVLessons);
            return list != null && list.getAdapter() != null && cells(list).containsKey("Spinning Mañana");
        });
    }

    @Test
    public void dayListShowsEachLessonsStateAndTheBoxesFilterByType() {
        open();
        Map<String, HolderLessons> c = cells(rv);
        assertEquals(ALL_DAY, new ArrayList<>(c.keySet()));
        assertEquals("No disponible", c.get("Yoga Suspendida").btnReserveLesson.getText().toString());
        // Full, but the waiting list is on.
        assertEquals("Reservar", c.get("Spinning Express").btnReserveLesson.getText().toString());
        // Reserves over capacity: the lesson is full, yet the button still offers a reservation.
        assertEquals("3/3", c.get("Spinning Express").txtReservesLesson.getText().toString());

        CheckBox regular = a.findViewById(R.id.chkRegularLessons);
        CheckBox live = a.findViewById(R.id.chkLiveLessons);
        // Each box change is awaited: without live lessons 8 of the 10 remain, with both boxes off
        // none remain, and with only live on just the two live lessons remain.
        live.setChecked(false);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 8 && !cells(rv).containsKey("Yoga en vivo"));
        regular.setChecked(false);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 0);
        live.setChecked(true);
        TestSupport.waitFor(() -> new ArrayList<>(cells(rv).keySet()).equals(Arrays.asList("Funcional en vivo", "Yoga en vivo")));
    }

    @Test
    public void qrIconShowsTheUsersCode() throws Exception {
        open();
        a.findViewById(R.id.imageViewPrincipalQR).performClick();
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.imageQR);
        // Copies the bitmap's ARGB pixels into an array, wraps it for ZXing and decodes it; the QR
        // code must hold the signed-in user's id, "7".
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        assertEquals("7", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void dayListAnswersNoLessonsServerErrorAndExpiredSession() throws Exception {
        open();
        // Without startTime the first lesson can't be used by the app, which should report a
        // server error.
        server.state().getJSONArray("lessons").getJSONObject(0).remove("startTime");
        assertEquals("error de servidor", toast(() -> runLessons(DAY)));
        // Writes center "3" straight into the establishment preferences; that center has no
        // lessons, so the list is empty and a "not found" toast shows.
        a.getSharedPreferences("ESTABLISHMENT", 0).edit().putString("FILTERED_CENTER_ID", "3").commit();
        assertEquals(0, load(DAY).size());
        assertEquals("No se encontraron Clases", ShadowToast.getTextOfLatestToast());
        // First a path the server does not serve, then an unreachable port; both must show a
        // server error.
        FitcoApp.preUrl = server.url() + "x/";
        assertEquals("error de servidor", toast(() -> runLessons(DAY)));
        FitcoApp.preUrl = "http://127.0.0.1:1/";
        assertEquals("error de servidor", toast(() -> runLessons(DAY)));
        FitcoApp.preUrl = server.url();
        // An expired token must both show the toast and send the user back to login.
        new PreferencesSession(a).setAuthorizationToken("caducado");
        assertEquals("La sesión ha expirado", toast(() -> runLessons(DAY)));
        assertBackToLogin();
    }

    @Test
    public void dayListRulesFollowRecordsSettingsDaysAndHours() throws Exception {
        // Cine mode and the waiting list are turned off, and the user signs in again so the app's
        // stored settings match.
        settings().put("statusModeCine", false).put("statusWaitingList", false);
        TestSupport.signIn(server, ANA, "lanvaria123");
        // Each edit below drives one of the checks that follow; the Spinning Mañana checks rely on
        // the new record for lesson 1 and on its hidden reserve count.
        find("records", "id", "56").put("disDate", DAY);
        find("records", "id", "55").put("userIds", "9,10,7");
        find("records", "id", "58").put("userIds", "7");
        addRecord("1", "7");
        find("lessons", "lessonId", "1").put("statusHideReservesInApp", "1");
        open();
        Map<String, HolderLessons> c = cells(rv);
        assertFalse(c.containsKey("Spinning Cine"));
        assertFalse(c.containsKey("Yoga Suspendida"));
        assertEquals("Reservado", c.get("Spinning Mañana").btnReserveLesson.getText().toString());
        assertEquals(View.GONE, c.get("Spinning Mañana").txtReservesLesson.getVisibility());
        // Regular: full outranks the user's own place; live: the other way round.
        assertEquals("Llena", c.get("Spinning Express").btnReserveLesson.getText().toString());
        // Record 58 now holds user 7, so the live lesson offers to join, even though it is full.
        assertEquals("Unirse", c.get("Yoga en vivo").btnReserveLesson.getText().toString());
        assertEquals("Reservar", c.get("Funcional en vivo").btnReserveLesson.getText().toString());

        // Loads the next day directly, without touching the day picker.
        List<String> tuesday = new ArrayList<>(load("2030-01-08").keySet());
        assertTrue(tuesday.contains("Funcional Noche"));
        assertFalse(tuesday.contains("Yoga Mediodía"));
        // Narrows the fragment's hour window and reloads, keeping only the five lessons inside
        // 10:00–18:00; the cine and suspended lessons stay hidden as above.
        lessons().startHour = "10:00";
        lessons().endHour = "18:00";
        assertEquals(Arrays.asList("Yoga Mediodía", "Spinning Express", "Box Tarde", "Pilates Core", "Zumba Party"),
                new ArrayList<>(load(DAY).keySet()));
    }

    // ---- filter dialog and search

    @Test
    public void filterDialogLoadsTheSpinnersForEachCenterAndClears() {
        open();
        a.findViewById(R.id.buttonFiltrerPrincipal).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner centers = d.findViewById(R.id.spinnerCenters);
        Spinner disciplines = d.findViewById(R.id.spinnerDisiplina);
        Spinner instructors = d.findViewById(R.id.spinnerInstructor);
        Spinner rooms = d.findViewById(R.id.spinnerSalon);
        assertEquals(View.VISIBLE, d.findViewById(R.id.txtCenters).getVisibility());
        // The spinners are filled by separate requests, so all three counts are awaited before any
        // of them is read.
        TestSupport.waitFor(() -> names(disciplines).size() == 7 && names(instructors).size() == 4 && names(rooms).size() == 3);
        assertEquals(Arrays.asList("Todos", "Lanvaria Centro", "Lanvaria Norte"), names(centers));
        assertEquals("1,2", ((ItemFilters) centers.getItemAtPosition(0)).getId());
        // The stored center, at position 1, is chosen when the dialog opens.
        assertEquals(1, centers.getSelectedItemPosition());
        assertEquals(Arrays.asList("Todos", "Spinning", "Yoga", "Funcional", "Box", "Pilates", "Zumba"), names(disciplines));
        assertEquals(Arrays.asList("Todos", "Luis", "Marta", "Sofía"), names(instructors));
        assertEquals(Arrays.asList("Todos", "Sala Principal", "Sala Cine"), names(rooms));

        // Choosing the second center reloads rooms and instructors for that center alone.
        centers.setSelection(2);
        TestSupport.waitFor(() -> names(rooms).equals(Arrays.asList("Todos", "Sala Norte"))
                && names(instructors).equals(Arrays.asList("Todos", "Jorge")));
        // Clearing goes back to the stored center and reloads its three rooms.
        d.findViewById(R.id.btnLimpiarFiltro).performClick();
        TestSupport.waitFor(() -> centers.getSelectedItemPosition() == 1 && names(rooms).size() == 3);
    }

    @Test
    public void reopeningReservarShowsItsPagesAgain() {
        open();
        // Leaves for the services screen and then opens Reservar twice; rv is looked up each time
        // because every visit builds a new list, and isShown waits until it is on screen.
        a.findViewById(R.id.btnServicios).performClick();
        TestSupport.waitFor(() -> a.findViewById(R.id.RVServices) != null);
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.btnReservar).performClick();
            TestSupport.waitFor(() -> (rv = a.findViewById(R.id.RVLessons)) != null && rv.getAdapter() != null && rv.isShown());
            settle();
            assertTrue(cells(rv).containsKey("Spinning Mañana"));
        }
    }

    @Test
    public void clearResetsTheFiltersWhenTheCenterStays() {
        open();
        a.findViewById(R.id.buttonFiltrerPrincipal).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        List<Spinner> spinners = Arrays.asList(d.findViewById(R.id.spinnerDisiplina), d.findViewById(R.id.spinnerInstructor), d.findViewById(R.id.spinnerSalon));
        TestSupport.waitFor(() -> spinners.stream().allMatch(s -> s.getCount() > 2));
        for (Spinner s : spinners) s.setSelection(1);
        // A spinner with no pending layout has applied its new selection; the clear is done only
        // after that.
        TestSupport.waitFor(() -> spinners.stream().noneMatch(View::isLayoutRequested));
        d.findViewById(R.id.btnLimpiarFiltro).performClick();
        TestSupport.waitFor(() -> spinners.stream().noneMatch(View::isLayoutRequested));
        assertEquals(Arrays.asList("Todos", "Todos", "Todos"), Arrays.asList(spinners.stream().map(s -> ((ItemFilters) s.getSelectedItem()).getName()).toArray()));
        assertEquals(ALL_DAY, new ArrayList<>(cells(searchFromDialog(d)).keySet()));
    }

    @Test
    public void seeBeforeTheFiltersLoadSearchesEverything() {
        open();
        a.findViewById(R.id.buttonFiltrerPrincipal).performClick();
        // Tapping "Ver" before the spinners fill searches with nothing narrowed.
        assertEquals(ALL_DAY, new ArrayList<>(cells(searchFromDialog(ShadowDialog.getLatestDialog())).keySet()));
    }

    @Test
    public void withoutSharedDatabaseTheCentersStayHidden() throws Exception {
        // With sharedBD off there is a single center: the header button and the dialog's center
        // spinner are hidden, and clearing resets the rooms at once, with no reload to wait for.
        settings().put("sharedBD", false);
        TestSupport.signIn(server, ANA, "lanvaria123");
        open();
        assertEquals(View.GONE, a.findViewById(R.id.btnFilterCenter).getVisibility());
        a.findViewById(R.id.buttonFiltrerPrincipal).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.spinnerCenters).getVisibility());
        Spinner rooms = d.findViewById(R.id.spinnerSalon);
        TestSupport.waitFor(() -> names(rooms).size() == 3);
        rooms.setSelection(2);
        d.findViewById(R.id.btnLimpiarFiltro).performClick();
        assertEquals(0, rooms.getSelectedItemPosition());

        // Only view types 0 and 1 open the dialog.
        a.getSharedPreferences("FILTER", 0).edit().putInt("TYPE_VIEW_RESERVE", 2).commit();
        a.findViewById(R.id.buttonFiltrerPrincipal).performClick();
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void searchListsThePickedDaysMatchesAndReloadsAfterReserving() throws Exception {
        // One center: the spinners load once.
        settings().put("sharedBD", false);
        TestSupport.signIn(server, ANA, "lanvaria123");
        open();
        a.findViewById(R.id.buttonFiltrerPrincipal).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner disciplines = d.findViewById(R.id.spinnerDisiplina);
        TestSupport.waitFor(() -> names(disciplines).size() == 7 && names(d.findViewById(R.id.spinnerInstructor)).size() == 4
                && names(d.findViewById(R.id.spinnerSalon)).size() == 3);
        // Choosing the first discipline narrows the search to the three Spinning lessons.
        disciplines.setSelection(1);
        TestSupport.waitFor(() -> !disciplines.isLayoutRequested());
        RecyclerView results = searchFromDialog(d);
        assertEquals(Arrays.asList("Spinning Mañana", "Spinning Express", "Spinning Cine"), new ArrayList<>(cells(results).keySet()));

        // Reserving from the search results reloads them: still three rows, with this one now
        // shown as reserved.
        assertEquals("¡Hurra!|Tu reserva se realizó satisfactoriamente", tap(results, "Spinning Mañana"));
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals("Reservado", cells(results).get("Spinning Mañana").btnReserveLesson.getText().toString());
    }

    @Test
    public void searchKeepsLiveLessonsOnlyWithoutRoomAndMatchesAnyInstructor() {
        open();
        // A plain dialog with the search layout lets the search task run on its own; the arguments
        // are center, discipline, instructor and room.
        Dialog d = new Dialog(a);
        d.setContentView(R.layout.dialog_search_lessons);
        // A live lesson is kept only when no room is chosen, so adding room 1 empties the result
        // and shows the "no results" toast.
        assertEquals(Arrays.asList("Funcional en vivo"), search(d, "", "3", "", ""));
        assertEquals(Arrays.asList(), search(d, "", "3", "", "1"));
        assertEquals("No se encontraron resultados", ShadowToast.getTextOfLatestToast());
        // Instructor "2" matches each lesson that lists that instructor, live lessons included.
        assertEquals(Arrays.asList("Spinning Mañana", "Spinning Cine", "Zumba Party", "Funcional en vivo"), search(d, "", "", "2", ""));
        assertEquals(Arrays.asList("Spinning Norte", "Funcional Norte"), search(d, "2", "", "", ""));
        FitcoApp.preUrl = "http://127.0.0.1:1/";
        assertEquals("error de servidor", toast(() -> new GetReservesSearchLessons(a, a.getSupportFragmentManager(), "", "", "", "", DAY, d).execute()));
    }

    @Test
    public void filterSpinnersAnswerNotFoundServerErrorAndExpiredSession() {
        open();
        Spinner s = new Spinner(a);
        // Id "9" has no data, so each getter shows its own "not found" toast.
        assertEquals("No se encontraron disciplinas", toast(() -> new GetReservesFilterDisciplines(a, s, "9", "ALL", "id", "0").execute()));
        assertEquals("No se encontraron instructores", toast(() -> new GetReservesFilterInstructors(a, s, "9").execute()));
        assertEquals("No se encontraron salas", toast(() -> new GetReservesFilterRooms(a, s, "9").execute()));
        FitcoApp.preUrl = server.url() + "x/";
        assertEquals("error de servidor", toast(() -> new GetReservesFilterOrganizations(a, s).execute()));
        FitcoApp.preUrl = server.url();
        new PreferencesSession(a).setAuthorizationToken("caducado");
        // Each task meets the expired token; assertBackToLogin pops the started intent, so every
        // round checks only its own move to login.
        List<AsyncTask<String, String, ArrayList<ItemFilters>>> tasks = Arrays.asList(new GetReservesFilterOrganizations(a, s, true),
                new GetReservesFilterOrganizations(a, s), new GetReservesFilterInstructors(a, s, "1"),
                new GetReservesFilterDisciplines(a, s, "1", "ALL", "id", "0"));
        for (AsyncTask<String, String, ArrayList<ItemFilters>> task : tasks) {
            assertEquals("La sesión ha expirado", toast(task::execute));
            assertBackToLogin();
        }
    }

    @Test
    public void filterSpinnersShowAServerErrorWhenTheAnswerIsLostOrNotAList() {
        open();
        Spinner s = new Spinner(a);
        // Two failures are tried: a port with no listener, and a server whose every path answers
        // 200 with "sin datos" (endsWith("") is always true), which is not JSON.
        for (String url : Arrays.asList("http://127.0.0.1:1/", TestSupport.answering("", 200, "sin datos"))) {
            FitcoApp.preUrl = url;
            List<AsyncTask<String, String, ArrayList<ItemFilters>>> tasks = Arrays.asList(new GetReservesFilterOrganizations(a, s, true),
                    new GetReservesFilterOrganizations(a, s), new GetReservesFilterInstructors(a, s, "1"),
                    new GetReservesFilterRooms(a, s, "1"), new GetReservesFilterDisciplines(a, s, "1", "ALL", "id", "0"));
            for (AsyncTask<String, String, ArrayList<ItemFilters>> task : tasks)
                assertEquals("error de servidor", toast(task::execute));
        }
    }

    // ---- reserving and joining

    @Test
    public void reservingARegularLessonCreatesItsRecordAndShowsItReserved() throws Exception {
        open();
        // The reservation creates record 100 on the server, holding only user 7.
        assertEquals("¡Hurra!|Tu reserva se realizó satisfactoriamente", tap(rv, "Spinning Mañana"));
        assertEquals("Reservado", cells(rv).get("Spinning Mañana").btnReserveLesson.getText().toString());
        assertEquals("7", find("records", "id", "100").getString("userIds"));
    }

    @Test
    public void reservingASeatSendsTheChosenPlaceAndATakenOneIsRefused() throws Exception {
        open();
        // The seat grid has three rows, the first with four seats, and seat 1 is disabled because
        // it is already taken.
        Dialog seats = seats("Spinning Cine");
        LinearLayout rows = seats.findViewById(R.id.llytSeats);
        assertEquals(3, rows.getChildCount());
        assertEquals(4, ((LinearLayout) rows.getChildAt(0)).getChildCount());
        assertFalse(seat(seats, "1").isEnabled());
        // Marks seat "2,1" as taken after the grid was drawn, so tapping seat 2 is refused; the
        // app still stored that position and the room layout.
        find("records", "id", "57").getJSONArray("_seats").put("2,1");
        assertEquals("¡Lo sentimos!|Se acaba de reservar la misma posición por otra persona, selecciona otra por favor.",
                after(() -> seat(seats, "2").performClick()));
        PreferencesRoomModeCine cine = new PreferencesRoomModeCine(a);
        assertEquals("2,1", cine.getPosition());
        assertEquals("2", cine.getRoomLayout());

        // When opened again, seat 2 is disabled; seat 7 succeeds, adding user 7 to the record and
        // "3,2" as its third seat.
        Dialog again = seats("Spinning Cine");
        assertFalse(seat(again, "2").isEnabled());
        assertEquals("¡Hurra!|Tu reserva se realizó satisfactoriamente", after(() -> seat(again, "7").performClick()));
        assertEquals("9,7", find("records", "id", "57").getString("userIds"));
        assertEquals("3,2", find("records", "id", "57").getJSONArray("_seats").getString(2));
        assertEquals("Reservado", cells(rv).get("Spinning Cine").btnReserveLesson.getText().toString());
    }

    @Test
    public void reservationDialogsFollowTheServersDecision() throws Exception {
        open();
        assertEquals("¡Lo sentimos!|No cuentas con una membresía activa para esta disciplina", tap(rv, "Box Tarde"));
        assertEquals("¡Lo sentimos!|No pudiste reservar porque cuentas con deuda pendiente", tap(rv, "Zumba Party"));
        assertEquals("¡Lo sentimos!|Ocurrió un problema durante la operación", tap(rv, "Pilates Core"));
        // The first tap puts the user on the waiting list at position 1, and the second finds them
        // already on it.
        assertEquals("¡Hurra!|Has sido añadido a la lista de espera en la posición:\r\n\r\nN° 1", tap(rv, "Spinning Express"));
        assertEquals("¡Recuerda!|Ya te encuentras registrado en la lista de espera", tap(rv, "Spinning Express"));
        // With two others waiting, the list is full; with the waiting list turned off, the lesson
        // itself is reported full.
        find("records", "id", "55").put("_waiting", new JSONArray().put("9").put("10"));
        assertEquals("¡Lo sentimos!|La lista de espera se encuentra llena", tap(rv, "Spinning Express"));
        settings().put("statusWaitingList", false);
        assertEquals("¡Lo sentimos!|La clase se encuentra llena", tap(rv, "Spinning Express"));
        // A record already holding user 7 for lesson 1 makes the reservation a duplicate.
        addRecord("1", "7");
        assertEquals("¡Recuerda!|Ya te encuentras registrado en la clase", tap(rv, "Spinning Mañana"));
        // Moving the server's clock to 12:30 puts Yoga Mediodía inside the one-hour limit that the
        // message names.
        server.state().put("now", "2030-01-07T12:30:00");
        assertEquals("¡Lo sentimos!|No se pudo realizar tu reserva ya que cuentas con un límite de reserva de 1 horas antes de empezar la clase",
                tap(rv, "Yoga Mediodía"));
        new PreferencesSession(a).setAuthorizationToken("caducado");
        // An expired token on a reservation shows a toast instead of a result dialog, then moves
        // to login once, and no second activity is started.
        assertEquals("La sesión ha expirado", toast(() -> cells(rv).get("Box Tarde").btnReserveLesson.performClick()));
        settle();
        assertBackToLogin();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void reservingALiveLessonLetsTheUserJoinIt() {
        open();
        // A live reservation's dialog uses an upper-case title, unlike the regular one.
        assertEquals("¡HURRA!|Tu reserva se realizó satisfactoriamente", tap(rv, "Funcional en vivo"));
        assertEquals("Unirse", cells(rv).get("Funcional en vivo").btnReserveLesson.getText().toString());
    }

    @Test
    public void liveReservationDialogsFollowTheServersDecision() throws Exception {
        open();
        assertEquals("¡Hurra!|Has sido añadido a la lista de espera en la posición:\r\n\r\nN° 1", tap(rv, "Yoga en vivo"));
        assertEquals("¡Recuerda!|Ya te encuentras registrado en lista de espera", tap(rv, "Yoga en vivo"));
        // Emptying the waiting list and turning it off makes the live lesson report itself full.
        find("records", "id", "58").put("_waiting", new JSONArray());
        settings().put("statusWaitingList", false);
        assertEquals("¡Lo sentimos!|La clase live ya está llena", tap(rv, "Yoga en vivo"));
        JSONObject mixto = server.state().getJSONArray("memberships").getJSONObject(0);
        // Four live sessions used on the first membership is expected to leave none for the live
        // lesson.
        mixto.put("usedLiveSessions", "4");
        assertEquals("¡Lo sentimos!|No cuentas con alguna membresía activa para esta disciplina", tap(rv, "Funcional en vivo"));
        mixto.put("_frozen", true);
        assertEquals("¡Lo sentimos!|Su membresía se encuentra en congelamiento", tap(rv, "Funcional en vivo"));
        // A record for lesson 20 holding user 7 makes the live reservation a duplicate.
        find("records", "_lessonId", "20").put("userIds", "7");
        assertEquals("¡Recuerda!|Ya te encuentras registrado en la clase", tap(rv, "Funcional en vivo"));
    }

    @Test
    public void reservationsThatGetNoAnswerAreNotShownAsDone() {
        open();
        // The record is created, then the reservation's own connection is lost.
        FitcoApp.preUrl = TestSupport.answering("lesson-record", 200, "{\"data\":{\"id\":100}}");
        assertEquals("¡Lo sentimos!|Ocurrió un problema durante la operación", tap(rv, "Spinning Mañana"));
        // The live reservation path answers 400 with an empty body, which is sent with no length.
        FitcoApp.preUrl = TestSupport.answering("membership-live-lesson", 400, "");
        assertEquals("¡Lo sentimos!|Ocurrió un problema durante la operación", tap(rv, "Funcional en vivo"));
        // With no server at all, both the live and the seat flows end in a toast instead of a
        // dialog.
        FitcoApp.preUrl = "http://127.0.0.1:1/";
        assertEquals("error de servidor", toast(() -> cells(rv).get("Funcional en vivo").btnReserveLesson.performClick()));
        assertEquals("error de servidor", toast(() -> cells(rv).get("Spinning Cine").btnReserveLesson.performClick()));
    }

    @Test
    public void joiningAReservedLiveLessonOpensItsMeetingWithTheUsersName() throws Exception {
        // The record is added before opening, so the list loads with the button already set to
        // join.
        addRecord("20", "7");
        open();
        Button join = cells(rv).get("Funcional en vivo").btnReserveLesson;
        assertEquals("Unirse", join.getText().toString());
        join.performClick();
        MeetingService meetings = ZoomSDK.getInstance().getMeetingService();
        // Joining goes through a server request first, so the test waits until the meeting service
        // has recorded a join.
        TestSupport.waitFor(() -> meetings.getLastJoined() != null);
        JoinMeetingParams joined = meetings.getLastJoined();
        assertEquals("81234567890", joined.meetingNo);
        assertEquals("lanv20", joined.password);
        assertEquals("Ana Pérez", joined.displayName);
        assertEquals("Entrando a la reunión", ShadowToast.getTextOfLatestToast());

        ZoomSDK.reset();
        // An empty jwtToken for meeting 20 stops Zoom from starting and shows its own toast.
        server.state().getJSONObject("meetings").getJSONObject("20").put("jwtToken", "");
        assertEquals("Ocurrió un problema para iniciar Zoom", toast(join::performClick));
        FitcoApp.preUrl = "http://127.0.0.1:1/";
        assertEquals("error de servidor", toast(join::performClick));
    }

    // ---- helpers

    private void open() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> (rv = a.findViewById(R.id.RVLessons)) != null && rv.getAdapter() != null);
        settle();
    }

    /** Binds every row of the list: lesson name to its cell. */
    private static Map<String, HolderLessons> cells(RecyclerView list) {
        // A LinkedHashMap keeps adapter order, which tests compare as lists; if two rows share a
        // name, the later holder replaces the earlier one. A new holder of view type 0 per
        // position also reads rows that are off screen.
        Map<String, HolderLessons> cells = new LinkedHashMap<>();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            HolderLessons holder = (HolderLessons) adapter.createViewHolder(list, 0);
            ((RecyclerView.Adapter<HolderLessons>) adapter).bindViewHolder(holder, i);
            cells.put(holder.txtNameLesson.getText().toString(), holder);
        }
        return cells;
    }

    private static List<String> names(Spinner spinner) {
        List<String> names = new ArrayList<>();
        // Reads every adapter entry, not just the shown one.
        for (int i = 0; i < spinner.getCount(); i++) names.add(((ItemFilters) spinner.getItemAtPosition(i)).getName());
        return names;
    }

    /** Waits until every loading dialog (the only non-cancelable ones) has closed. */
    private static void settle() {
        // Checks every dialog shown so far, so a cancelable result dialog left open does not block
        // the wait.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && !shadowOf(d).isCancelable()));
    }

    private static Dialog dialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back, so the latest one with that view wins.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).findViewById(viewId) != null) return shown.get(i);
        return null;
    }

    private static List<Dialog> results() {
        List<Dialog> results = new ArrayList<>();
        // Keeps show order, so after can pick the first new result by its index.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.textViewTitleHurra) != null || d.findViewById(R.id.textViewTitleBad) != null) results.add(d);
        return results;
    }

    /** Runs the action, waits for its result dialog and the list's reload; gives "title|message". */
    private static String after(Runnable action) {
        int shown = results().size();
        action.run();
        TestSupport.waitFor(() -> results().size() > shown);
        settle();
        // The first result dialog that appeared after the action, even if more followed.
        Dialog d = results().get(shown);
        boolean hurra = d.findViewById(R.id.textViewTitleHurra) != null;
        TextView title = d.findViewById(hurra ? R.id.textViewTitleHurra : R.id.textViewTitleBad);
        TextView info = d.findViewById(hurra ? R.id.textViewInfoDialogRequest : R.id.textViewInfoDialogRequestBad);
        // For example, "¡Hurra!|Tu reserva se realizó satisfactoriamente".
        return title.getText() + "|" + info.getText();
    }

    private static String tap(RecyclerView list, String name) {
        return after(() -> cells(list).get(name).btnReserveLesson.performClick());
    }

    private static String toast(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        // Waits for the toast count to grow and then reads the latest toast, which is assumed to
        // be the action's own.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private Dialog seats(String name) {
        cells(rv).get(name).btnReserveLesson.performClick();
        // Waits until the seat dialog is both present and showing before it is returned.
        TestSupport.waitFor(() -> dialogWith(R.id.llytSeats) != null && dialogWith(R.id.llytSeats).isShowing());
        return dialogWith(R.id.llytSeats);
    }

    private static Button seat(Dialog seats, String position) {
        LinearLayout rows = seats.findViewById(R.id.llytSeats);
        for (int r = 0; r < rows.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++)
                if (((Button) row.getChildAt(i)).getText().toString().equals(position)) return (Button) row.getChildAt(i);
        }
        throw new AssertionError("no seat " + position);
    }

    private FragmentLessons lessons() {
        // Goes from the fragment in containerMain through its children to FragmentButtons, then to
        // that fragment's child in containerLessons.
        for (Fragment f : a.getSupportFragmentManager().findFragmentById(R.id.containerMain).getChildFragmentManager().getFragments())
            if (f instanceof FragmentButtons)
                return (FragmentLessons) f.getChildFragmentManager().findFragmentById(R.id.containerLessons);
        throw new AssertionError("no FragmentButtons");
    }

    private void runLessons(String date) {
        FragmentLessons fragment = lessons();
        // Runs the day request straight into the fragment, without the day picker.
        new GetReservesLessons(a, fragment.getParentFragmentManager(), date, fragment).execute();
    }

    private Map<String, HolderLessons> load(String date) {
        runLessons(date);
        settle();
        // Reads the fragment's own list field instead of looking the view up in the activity.
        return cells(lessons().RVLessons);
    }

    private List<String> search(Dialog d, String center, String discipline, String instructor, String room) {
        new GetReservesSearchLessons(a, a.getSupportFragmentManager(), center, discipline, instructor, room, DAY, d).execute();
        settle();
        return new ArrayList<>(cells(d.findViewById(R.id.RVSearchLessons)).keySet());
    }

    /** Taps "Ver" and gives the search's results list, showing the seeded day. */
    private static RecyclerView searchFromDialog(Dialog d) {
        d.findViewById(R.id.btnVerFiltro).performClick();
        Dialog search = dialogWith(R.id.RVSearchLessons);
        settle();
        ((HorizontalPicker) search.findViewById(R.id.datePicker)).setDate(new DateTime(2030, 1, 7, 0, 0));
        settle();
        return search.findViewById(R.id.RVSearchLessons);
    }

    private void assertBackToLogin() {
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private JSONObject settings() throws JSONException {
        return server.state().getJSONObject("settings").getJSONObject("1");
    }

    private JSONObject find(String key, String field, String value) throws JSONException {
        JSONArray all = server.state().getJSONArray(key);
        // Compares string forms and returns the first match; a missing entry fails the test.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString(field).equals(value)) return all.getJSONObject(i);
        throw new AssertionError(key + " " + value);
    }

    private void addRecord(String lessonId, String userIds) throws JSONException {
        // The id is "9" plus the lesson id, for example "920" for lesson "20"; the record is for
        // DAY and has no one waiting and no seats.
        server.state().getJSONArray("records").put(new JSONObject().put("id", "9" + lessonId).put("_lessonId", lessonId)
                .put("_date", DAY).put("showOnApp", "1").put("userIds", userIds).put("disDate", JSONObject.NULL)
                .put("status", "0").put("_waiting", new JSONArray()).put("_seats", new JSONArray()));
    }
}
