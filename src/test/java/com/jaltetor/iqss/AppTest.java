package com.jaltetor.iqss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import Database.SQLiteHandler;
import Database.SessionManager;
import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.SchoolServer;
import stubserver.Store;

/** Base of the app's tests: a fresh stand-in server for each test, and the user signed in as login does it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTest {
    /** One server a sandbox: screens may keep appconfig.api_url in a static final field. */
    protected static SchoolServer server;
    protected Store store;

    @Before
    public void startServer() throws Exception {
        store = Store.seeded();
        if (server == null) {
            server = new SchoolServer(store);
            appconfig.api_url = server.start();
        }
        server.reset(store);
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in over the API and keeps the user as login's store_db() does. */
    protected JSONObject signIn(String login, String password) throws Exception {
        JSONObject answer = new JSONObject(post("tag=login&email=" + enc(login) + "&password=" + enc(password)));
        JSONObject user = answer.getJSONObject("user");
        String uid = answer.getString("uid");
        String type = user.getString("type");
        context().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).edit()
                .putString("AUTH_KEY", user.getString("auth_key")).putString("USERNAME", login).commit();
        if (type.equals("2")) {
            context().getSharedPreferences("MODE", Context.MODE_PRIVATE).edit().putString("ID", user.getString("id")).commit();
        } else if (type.equals("3")) {
            context().getSharedPreferences("TEACHER_MODE", Context.MODE_PRIVATE).edit()
                    .putString("TEACHER_ID", user.getString("id")).commit();
        }
        SQLiteHandler db = new SQLiteHandler(context());
        db.deleteUsers();
        db.addUser(user.getString("name"), user.getString("email"), uid, user.getString("created_at"),
                user.getString("auth_key"), type);
        db.close();
        new SessionManager(context()).setLogin(true, uid, type);
        return answer;
    }

    protected String post(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(appconfig.api_url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }

    /** Checks the app was handed a view of this file on the stand-in server itself; returns what a GET of it answers. */
    protected static String viewed(Intent intent, String file) throws Exception {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:" + new URL(appconfig.api_url).getPort() + SchoolServer.FILES + file, intent.getDataString());
        HttpURLConnection connection = (HttpURLConnection) new URL(intent.getDataString()).openConnection();
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    protected static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Runs the action (which leaves a screen) while the server is held, then revokes the users' keys: each request of
     * the app's shared queue that the action sent fails after it. Returns once all of them have been answered.
     */
    protected void failLate(Runnable action) throws Exception {
        final int[] count = {0, 0};
        appcontroller.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                count[0]++;
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                count[1]++;
            }
        });
        synchronized (store) {
            action.run();
            for (JSONObject user : store.table("users")) {
                user.put("auth_key", "revoked");
            }
        }
        assertTrue(count[0] > 0);
        waitUntil(() -> count[1] == count[0]);
    }

    /** Runs the main looper until the condition holds: Volley's answers arrive there. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
