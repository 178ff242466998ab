/*
 * Stand-in for the analytics service behind FirebaseAnalytics: one per process, it makes the
 * FirebaseAnalytics instance once and logs every event it is given (with its parameters) to
 * logcat, tag "FA".
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class cw {
    private static cw instance;

    private final EventLog eventLog = new EventLog();
    private FirebaseAnalytics analytics;

    private cw() {
    }

    public static synchronized cw a(Context context) {
        if (instance == null) {
            instance = new cw();
        }
        return instance;
    }

    /** The event log that FirebaseAnalytics hands its events to. */
    public EventLog m() {
        return eventLog;
    }

    /** The FirebaseAnalytics instance, made on the first call. */
    public synchronized FirebaseAnalytics n() {
        if (analytics == null) {
            analytics = new FirebaseAnalytics(this);
        }
        return analytics;
    }

    public static final class EventLog {

        /** Logs the event and its parameters. */
        public void a(String event, Bundle params) {
            StringBuilder text = new StringBuilder("Logging event: ").append(event);
            if (params != null) {
                text.append(", params: {");
                String separator = "";
                for (String key : params.keySet()) {
                    text.append(separator).append(key).append('=').append(params.get(key));
                    separator = ", ";
                }
                text.append('}');
            }
            Log.i("FA", text.toString());
        }
    }
}
