package com.dratatra.atfaltube;

import android.app.Application;
import android.content.res.Configuration;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.b.b.s;
import com.b.b.t;
import com.google.firebase.analytics.a_2;

/**
 * Global application class
 */
public class App extends Application {
    private static App instance;
    private RequestQueue requestQueue;
    private a_2 analytics;
    public static int version = 2;

    /**
     * Returns null until onCreate has run, so callers that start before the application is created
     * get no instance.
     */
    public static synchronized App getInstance() {
        return instance;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Build and register the shared singleton instance
        t.a_2 ptsBuilder = new t.a_2(this);
        // The builder gets an s built with Long.MAX_VALUE (2147483647) as its size argument.
        ptsBuilder.a(new s(this, 2147483647L));
        t pts = ptsBuilder.a();
        pts.a(true);
        pts.b(true);
        // Registers the built instance as the shared one; this must stay after both flag calls so
        // the registered object is fully configured.
        t.a(pts);
    }

    /**
     * Lazily created on first use and reused afterwards; not synchronized, so it relies on being
     * called from one thread.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Same lazy pattern as the request queue: the first call builds the analytics wrapper from
     * this application context.
     */
    public a_2 getAnalytics() {
        if (analytics == null) {
            analytics = a_2.a(this);
        }
        return analytics;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
