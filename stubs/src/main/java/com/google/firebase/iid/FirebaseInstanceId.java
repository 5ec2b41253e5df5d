// Stand-in for firebase-iid's FirebaseInstanceId (com.google.firebase:firebase-iid, not served here):
// the real one gets its token from the Firebase servers, which cannot be reached; this one makes a
// token on the device (a random UUID, kept in the app's SharedPreferences so it stays the same)
// and hands it back in an already completed Task.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

import dorlenix.appcontroller;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The instance of the app (the application object, dorlenix.appcontroller, gives the context). */
    public static synchronized FirebaseInstanceId getInstance() {
        appcontroller app = appcontroller.getInstance();
        if (app == null) {
            throw new IllegalStateException("FirebaseInstanceId: the application has not been created");
        }
        if (instance == null || instance.context != app.getApplicationContext()) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
