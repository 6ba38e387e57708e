/*
 * Checks the services and memberships screens of MainActivity against the test server. setUp signs
 * a seeded user in and then builds the activity; open clicks a bottom button and waits until the
 * wanted RecyclerView exists with an adapter; row scrolls a position into view and returns its
 * bound card. Membership cards are checked for their counters, dates, gift labels, discipline and
 * service lists, and the expandable detail. Other tests spoil the token or the base URL and expect
 * a move to login or an "error de servidor" toast. Some tests edit the server's JSON state before
 * opening a screen, to shape what that screen gets back.
 */
package com.lanvaria.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Layouts.Activitys.LoginActivity;
import com.lanvaria.Layouts.Activitys.MainActivity;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.TestSupport;
import com.lanvaria.WebServices.FitcoApp;
import com.lanvaria.stubserver.StubServer;

import java.time.Duration;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private StubServer server;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // Signs in before building the activity, because MainActivity reads the stored session
        // when it is set up.
        TestSupport.signIn("ana@lanvaria.com");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Stores the list in the field the first time it is found with an adapter; row and the tests
     * then read that field.
     */
    private void open(int button, int listId) {
        activity.findViewById(button).performClick();
        TestSupport.waitFor(() -> (list = activity.findViewById(listId)) != null && list.getAdapter() != null);
    }

    /**
     * Scrolling plus 100 ms of looper time makes the holder exist; without it
     * findViewHolderForAdapterPosition gives null and the call below fails.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void servicesAreListed() {
        open(R.id.btnServicios, R.id.RVServices);
        // Service prices are shown without decimals, unlike membership prices ("$800.00" below).
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(0);
        assertEquals("Nutrición", text(first, R.id.txvNameService));
        assertEquals("Consulta con nutricionista", text(first, R.id.txvDescriptionService));
        assertEquals("$300", text(first, R.id.txvPriceService));
    }

    @Test
    public void servicesWithExpiredSessionGoBackToLogin() {
        // Lets the reservation screen's own requests finish before the session is spoiled.
        for (int i = 0; i < 3; i++) {
            // Each marker is queued on AsyncTask's serial executor behind the tasks already there,
            // so once it is done the earlier tasks have run; three rounds also give a turn to
            // tasks queued meanwhile.
            FutureTask<Void> mark = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(mark);
            TestSupport.waitFor(mark::isDone);
        }
        // Drops any activities started so far, so the peek below only sees one started after the
        // click.
        shadowOf(activity).clearNextStartedActivities();
        // An unknown token value that the server is expected to treat as an expired session.
        new PreferencesSession(activity).setAuthorizationToken("caducado");
        activity.findViewById(R.id.btnServicios).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("La sesión ha expirado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLostConnectionIsAServerErrorForServicesAndMemberships() {
        // AsyncTask runs its tasks in order: the earlier screens' requests are done once this list is.
        open(R.id.btnPerfil, R.id.rcvMemberships);
        // Port 1 on the loopback address is expected to have no listener, so both screens'
        // requests fail to connect.
        FitcoApp.preUrl = "http://127.0.0.1:1/";
        for (int button : new int[] {R.id.btnServicios, R.id.btnPerfil}) {
            // Counts the toasts before each click and waits for a new one, so each screen is
            // judged by its own toast and not by the one before.
            int shown = ShadowToast.shownToastCount();
            activity.findViewById(button).performClick();
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
            assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void membershipsAreListed() {
        open(R.id.btnPerfil, R.id.rcvMemberships);
        assertEquals(5, list.getAdapter().getItemCount());
        View mixto = row(0);
        assertEquals("Plan Mixto", text(mixto, R.id.txtVwNameMemberships));
        // The start date, separator and end date views together form the "dd/MM/yy - dd/MM/yy"
        // range.
        assertEquals("01/01/24 - 31/12/35", text(mixto, R.id.textViewDateStarMembership)
                + text(mixto, R.id.textViewSeparatorDate) + text(mixto, R.id.textViewDateEndMembership));
        assertEquals("$800.00", text(mixto, R.id.textViewPriceMembership));
        // This plan counts sessions per type, so the general row is hidden and each counter reads
        // used/total for physical, live and on-demand sessions.
        assertEquals(View.GONE, mixto.findViewById(R.id.llytGeneralSessions).getVisibility());
        assertEquals("3/10 1/4 0/5", text(mixto, R.id.txvPhysicalSessions) + " " + text(mixto, R.id.txvLiveSessions)
                + " " + text(mixto, R.id.txvOnDemandSessions));
        // texts joins every TextView under the layout; each name is preceded by a square bullet
        // character.
        assertEquals("Disciplinas: \u25A0Spinning\u25A0Funcional", texts(mixto.findViewById(R.id.llytDisciplines)));
        assertEquals("Servicios: \u25A0Nutrición", texts(mixto.findViewById(R.id.llytServices)));
    }

    @Test
    public void membershipCountersAndDates() throws Exception {
        // Adding 2 approved gift sessions raises each total by 2, from 10, 4 and 5 to 12, 6 and 7,
        // and shows the gift label.
        server.state().getJSONArray("memberships").getJSONObject(0).put("giftApprovedSessions", 2);
        open(R.id.btnPerfil, R.id.rcvMemberships);
        View mixto = row(0);
        assertEquals("3/12 1/6 0/7", text(mixto, R.id.txvPhysicalSessions) + " " + text(mixto, R.id.txvLiveSessions)
                + " " + text(mixto, R.id.txvOnDemandSessions));
        assertEquals("(incluye 2 sesiones de regalo)", text(mixto, R.id.txvOnDemandSessionsGift));

        // The second plan uses the general row: its total shows an infinity sign, gift days get
        // their own label, and the sessions gift label is hidden.
        View unlimited = row(1);
        assertEquals(View.VISIBLE, unlimited.findViewById(R.id.llytGeneralSessions).getVisibility());
        assertEquals("12/\u221E", text(unlimited, R.id.txvTotalSessions));
        assertEquals("(incluye 5 días de regalo)", text(unlimited, R.id.textViewDaysGift));
        assertEquals(View.GONE, unlimited.findViewById(R.id.txvTotalSessionsGift).getVisibility());

        // A plan not yet started shows "Por Activar" in place of its dates, so the separator and
        // end views must add nothing.
        View notStarted = row(2);
        assertEquals("Por Activar", text(notStarted, R.id.textViewDateStarMembership)
                + text(notStarted, R.id.textViewSeparatorDate) + text(notStarted, R.id.textViewDateEndMembership));
        assertEquals("0/24", text(notStarted, R.id.txvTotalSessions));
        assertEquals("(incluye 2 sesiones de regalo)", text(notStarted, R.id.txvTotalSessionsGift));

        // A card reused for a plan with gift sessions shows its label again.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // One holder is bound first to position 1, which hides the gift label, and then to
        // position 2, which has gift sessions. This checks that binding turns the label back to
        // VISIBLE instead of leaving it GONE.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(reused, 1);
        adapter.bindViewHolder(reused, 2);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.txvTotalSessionsGift).getVisibility());
    }

    @Test
    public void tapExpandsAndCollapsesTheDetail() {
        open(R.id.btnPerfil, R.id.rcvMemberships);
        View card = row(0);
        View detail = card.findViewById(R.id.llytMoreDetail);
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals("Ver más detalle", text(card, R.id.txvMoreDetail));

        card.findViewById(R.id.cvMemberships).performClick();
        // Gives work posted by the click 500 ms to run before the visibility and label are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Ver menos detalle", text(card, R.id.txvMoreDetail));

        card.findViewById(R.id.cvMemberships).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals("Ver más detalle", text(card, R.id.txvMoreDetail));
    }

    /**
     * Walks the tree depth first in child order. A TextView gives its own text, a group gives its
     * children's texts joined, and any other view gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
