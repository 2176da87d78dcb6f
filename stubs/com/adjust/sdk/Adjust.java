// Stand-in for the Adjust attribution SDK (com.adjust.sdk), which no registry here serves. It keeps
// the members the app calls and logs events instead of sending them anywhere.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.UUID;

public final class Adjust {
    private static final String TAG = "Adjust";
    private static final String PREFS = "adjust_stand_in";

    private static boolean enabled = true;
    private static String adid;

    private Adjust() {
    }

    /** The device id is known once the app has opened (appWillOpenUrl), as after a first session. */
    public static String getAdid() {
        return adid;
    }

    /** Records the opening link and gives the install its device id, kept in preferences. */
    public static void appWillOpenUrl(Uri url, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        adid = prefs.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).apply();
        }
        if (enabled && url != null) Log.d(TAG, "open url " + url);
    }

    public static void trackEvent(AdjustEvent event) {
        if (!enabled) return;
        Log.d(TAG, "event " + event);
    }

    public static void setEnabled(boolean enabled) {
        Adjust.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
