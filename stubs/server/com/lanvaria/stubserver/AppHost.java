/*
 * Not a test and not part of the app: runs the app under Robolectric, its host on this machine,
 * against the stand-in server. It signs in through the login screen, opens one section of the main
 * screen and prints what the screen shows (visible texts, open dialog, last toast) and writes a PNG
 * of it to target/screen.png. Run it as the README says.
 */
package com.lanvaria.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvaria.Layouts.Activitys.LoginActivity;
import com.lanvaria.Layouts.Activitys.MainActivity;
import com.lanvaria.R;
import com.lanvaria.WebServices.FitcoApp;

import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(new URL(FitcoApp.preUrl).getPort());
        try {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.edtEmail)).setText(System.getProperty("email", "ana@lanvaria.com"));
            ((EditText) login.findViewById(R.id.edtPassword)).setText(System.getProperty("password", "lanvaria123"));
            login.findViewById(R.id.btnLogin).performClick();
            settle(login);

            Intent next = shadowOf(login).getNextStartedActivity();
            Activity screen = login;
            if (next != null) {
                screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
                settle(screen);
                String section = System.getProperty("section", "Reservar");
                screen.findViewById(screen.getResources().getIdentifier("btn" + section, "id", screen.getPackageName())).performClick();
                settle(screen);
            }
            print(screen);
        } finally {
            server.stop();
        }
    }

    /** Lets the app's requests finish: runs the main looper until the screen stops changing. */
    private static void settle(Activity activity) throws InterruptedException {
        String last = "";
        long stable = 0;
        for (int i = 0; i < 300 && stable < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            String now = texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
            stable = now.equals(last) ? stable + 1 : 0;
            last = now;
        }
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) out.append(text.toString().replace("\r\n", " / ").replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    private static void print(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("==== " + activity.getClass().getSimpleName());
        System.out.print(texts(root, new StringBuilder()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("==== diálogo");
            System.out.print(texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        }
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("==== toast: " + ShadowToast.getTextOfLatestToast());

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("==== target/screen.png");
    }
}
