/*
 * Runs the on-demand lessons screen of MainActivity against a test server started fresh for each
 * test. Each test signs a seeded user in, opens the screen, finds a lesson card by its title, taps
 * it and answers the confirmation dialog. Results are read from the activity that gets started
 * (PlayVideoActivity with a URL_VIDEO extra), from toasts, from the refusal dialog's text and from
 * the server's own state. That state holds each membership's used on-demand counter, which is
 * checked after a lesson is accepted or cancelled. open must run before tap or accept, because
 * both read the list field that open sets.
 */
package com.lanvaria.ondemand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.R;
import com.lanvaria.Layouts.Activitys.MainActivity;
import com.lanvaria.Layouts.Activitys.PlayVideoActivity;
import com.lanvaria.TestSupport;
import com.lanvaria.WebServices.FitcoApp;
import com.lanvaria.stubserver.StubServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class OnDemandTest {
    /**
     * A new server each test; onDemandUsed reads its JSON state to see what an accepted lesson
     * charged.
     */
    private StubServer server;
    private MainActivity activity;
    /**
     * The outer list, one row per discipline; each row holds a nested RecyclerView of lesson
     * cards.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        // Starting the server also points FitcoApp.preUrl at it, so every app request goes there
        // until a test changes preUrl.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test starts its own server on a new port.
        server.stop();
    }

    private void open(String email) {
        // Sign-in has to come before the activity is built, because it writes the token, user and
        // establishment into the preferences the app reads during setup.
        TestSupport.signIn(email);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnOnDemand).performClick();
        // The assignment inside the condition keeps the first list view found that already has an
        // adapter, which is there only once the lessons answer has been bound.
        TestSupport.waitFor(() -> (list = activity.findViewById(R.id.rcvDisciplines)) != null && list.getAdapter() != null);
        // Extra looper time lets the nested lesson lists lay out their cards; tap and the grouping
        // test read those cards by child index.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The card of the lesson with this title, tapped; returns the confirmation dialog. */
    private AlertDialog tap(String title) {
        // Scrolls to each discipline row before reading it, since findViewHolderForAdapterPosition
        // gives null for a row that has not been laid out.
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            list.scrollToPosition(row);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView lessons = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rcvOnlineLessons);
            // Only the cards already attached in the nested list are searched, so a title that is
            // not laid out ends in the AssertionError below.
            for (int i = 0; i < lessons.getChildCount(); i++) {
                View card = lessons.getChildAt(i);
                if (((TextView) card.findViewById(R.id.txvTitleOnlineLesson)).getText().toString().equals(title)) {
                    card.findViewById(R.id.cardVwCellOnlineLesson).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    // The newest alert dialog is taken to be the confirmation that this click
                    // raised.
                    return ShadowAlertDialog.getLatestAlertDialog();
                }
            }
        }
        throw new AssertionError("no card " + title);
    }

    private Intent accept(String title) {
        // Waits for either outcome, a started activity or a refusal dialog with textViewTitleBad.
        // It then pops the next started intent, which is null on a refusal, and
        // refusalsShowTheirDialogs relies on that.
        tap(title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog().findViewById(R.id.textViewTitleBad) != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private String onDemandUsed(int membership) throws Exception {
        // Reads the counter as a string straight from server state; index 0 is the membership
        // charged for "Spinning intervalos" and index 1 the one for "Yoga básico".
        return server.state().getJSONArray("memberships").getJSONObject(membership).getString("usedOnDemandSessions");
    }

    @Test
    public void listsLessonsGroupedByDiscipline() {
        open("ana@lanvaria.com");
        assertEquals(4, list.getAdapter().getItemCount());
        String[] names = {"Yoga", "Spinning", "Box", "Pilates"};
        // Only the attached discipline rows are compared, so their order has to match the server's
        // order.
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.txvDisciplineName)).getText().toString());
        RecyclerView yoga = list.getChildAt(0).findViewById(R.id.rcvOnlineLessons);
        assertEquals(2, yoga.getAdapter().getItemCount());
        assertEquals("Yoga avanzado", ((TextView) yoga.getChildAt(1).findViewById(R.id.txvTitleOnlineLesson)).getText().toString());
    }

    @Test
    public void ownUploadIsSignedThenPlayed() throws Exception {
        open("ana@lanvaria.com");
        AlertDialog dialog = tap("Yoga básico");
        assertEquals("¿Desea visualizar esta clase?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("URL_VIDEO");
        // Checked by prefix only, since the signature value in the query is made by the server.
        assertTrue(url, url.startsWith(server.url() + "media/yoga-basico.mp4?signature="));
        assertEquals("2", onDemandUsed(1));

        // Builds the player from the captured intent, so the whole handoff is checked: the
        // VideoView must get the same URL and be in the started state.
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(url, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void cancelDoesNothing() throws Exception {
        open("ana@lanvaria.com");
        AlertDialog dialog = tap("Spinning intervalos");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The pause gives any background request started by the cancel time to finish before the
        // looper is drained; the counter left at "0" shows nothing was charged.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The dialog still being the latest shows that no other dialog opened after the cancel.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("0", onDemandUsed(0));
    }

    @Test
    public void vimeoLessonConnectsThenPlays() throws Exception {
        open("ana@lanvaria.com");
        Intent intent = accept("Spinning intervalos");
        // Vimeo lessons announce an extra connection step with this toast before the player gets
        // the mp4 URL that the server serves under vimeo/.
        assertTrue(ShadowToast.showedToast("Conectando con Vimeo"));
        assertEquals(server.url() + "vimeo/22439234.mp4", intent.getStringExtra("URL_VIDEO"));
        assertEquals("1", onDemandUsed(0));
    }

    @Test
    public void aLostConnectionPlaysNothingAndIsAServerError() {
        open("ana@lanvaria.com");
        // Sends every later request to port 1 on the loopback address, where no listener is
        // expected, so each one fails to connect; the cards already bound stay, so tap still
        // works.
        FitcoApp.preUrl = "http://127.0.0.1:1/";
        // Both kinds of lesson, a Vimeo one and an uploaded one, must end in the same toast;
        // resetting the toasts first means showedToast sees only this round.
        for (String title : new String[] {"Spinning intervalos", "Yoga básico"}) {
            ShadowToast.reset();
            tap(title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(() -> ShadowToast.showedToast("error de servidor"));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowToast.reset();
        // Opening the screen again reloads the list through the same dead address, which must also
        // end in the server error toast.
        activity.findViewById(R.id.btnOnDemand).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("error de servidor"));
    }

    @Test
    public void refusalsShowTheirDialogs() {
        open("ana@lanvaria.com");
        // These lessons are expected to be refused: accept gives null because no activity starts,
        // and the reason is read from the latest dialog.
        assertNull(accept("Box técnica"));
        assertEquals("No cuentas con alguna membresía activa para esta disciplina",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewInfoDialogRequestBad)).getText().toString());
        assertNull(accept("Pilates core"));
        assertEquals("Su membresía se encuentra en congelamiento",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewInfoDialogRequestBad)).getText().toString());
    }
}
