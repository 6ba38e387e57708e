package com.lanvaria;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;
import com.lanvaria.stubserver.StubServer;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Test helper: starts the stand-in server, signs a seeded user in through its login, waits for UI work. */
public final class TestSupport {
    private static StubServer server;

    public static StubServer startServer() {
        server = StubServer.start(0);
        FitcoApp.preUrl = server.url();
        return server;
    }

    /**
     * Starts a server on 127.0.0.1 that answers each request whose path ends with {@code path} with
     * the code and body, and drops every other one unanswered, as a lost connection does. Gives its URL.
     */
    public static String answering(String path, int code, String body) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", ex -> {
                if (ex.getRequestURI().getPath().endsWith(path)) {
                    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                    ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
                    ex.getResponseBody().write(bytes);
                }
                ex.close();
            });
            http.start();
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in a seeded user (password lanvaria123) on the last started server. */
    public static void signIn(String email) {
        signIn(server, email, "lanvaria123");
    }

    public static void signIn(StubServer s, String email, String password) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(s.url() + "auth/login").openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            String body = new JSONObject().put("email", email).put("password", password).toString();
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            JSONObject r = new JSONObject(new BufferedReader(new InputStreamReader(c.getInputStream())).readLine());
            Context ctx = RuntimeEnvironment.getApplication();
            new PreferencesSession(ctx).setAuthorizationToken(r.getString("token"));
            new PreferencesUser(ctx).save(r.getJSONObject("user"));
            new PreferencesEstablishment(ctx).save(r.getJSONObject("establishment"));
        } catch (Exception e) {
            throw new AssertionError("login failed for " + email, e);
        }
    }

    /** Runs the main looper every 20 ms until cond holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
