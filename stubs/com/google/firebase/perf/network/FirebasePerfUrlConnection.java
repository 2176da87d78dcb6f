// Stand-in for Firebase Performance's URL connection wrapper, which no registry here serves and which
// reports to a service that cannot run here: the connection is used as it is.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
