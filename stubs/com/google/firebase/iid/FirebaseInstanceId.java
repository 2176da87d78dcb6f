// Stand-in for Firebase Instance ID, whose token service cannot run here. The install gets an id and a
// push token once, kept in the application's preferences, so the token stays the same for the
// install as the real one does until it is rotated.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final String PREFS = "firebase_iid_stand_in";
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // Firebase finds the application itself (its init provider); so does this stand-in.
        Context context = ActivityThread.currentApplication();
        if (context == null) return Tasks.forException(new IllegalStateException("No application"));
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        String token = prefs.getString("token", null);
        if (id == null || token == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            token = id + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("id", id).putString("token", token).apply();
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
