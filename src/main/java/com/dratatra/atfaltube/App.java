/*
 * Application subclass that records itself in a static field on startup, installs a configured
 * Picasso singleton, and lazily creates a shared Volley request queue and Firebase Analytics
 * handle. getInstance returns null until onCreate has run, so callers such as
 * ContentDao.getInstance depend on the application having been created first.
 */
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
    public static int adCounter = 2;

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
        // Set first so that code reached from the later startup steps can already use getInstance.
        instance = this;

        // Build and register the shared singleton instance
        Picasso.Builder builder = new Picasso.Builder(this);
        // The builder gets an OkHttpDownloader built with Integer.MAX_VALUE as its size argument.
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        Picasso picasso = builder.build();
        picasso.setIndicatorsEnabled(true);
        picasso.setLoggingEnabled(true);
        // Picasso throws if a singleton already exists, so this must run before any default
        // instance is requested.
        Picasso.setSingletonInstance(picasso);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built once with the application context and reused on later calls.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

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
