package com.dratatra.atfaltube;

import android.app.Application;
import android.content.res.Configuration;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Global application class
 */
public class App extends Application {
    private static App instance;
    private RequestQueue requestQueue;
    private FirebaseAnalytics analytics;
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
        Picasso.Builder ptsBuilder = new Picasso.Builder(this);
        // The builder gets an s built with Long.MAX_VALUE (2147483647) as its size argument.
        ptsBuilder.downloader(new OkHttpDownloader(this, 2147483647L));
        Picasso pts = ptsBuilder.build();
        pts.setIndicatorsEnabled(true);
        pts.setLoggingEnabled(true);
        // Registers the built instance as the shared one; this must stay after both flag calls so
        // the registered object is fully configured.
        Picasso.setSingletonInstance(pts);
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
    public FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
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
