/*
 * Keeps one process-wide Volley queue, taken from the App instance when this class loads, so App
 * must exist before first use. Each request handed in gets a tag and a fixed retry policy before
 * it is queued.
 */
package com.dratatra.atfaltube.network.api;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.dratatra.atfaltube.App;

public class RequestManager {
	private static RequestQueue requestQueue = App.getInstance().getRequestQueue();

	private static RequestManager instance;

	/**
	 * Endpoints are appended by plain concatenation, so this value must end with a slash; the
	 * content.server system property overrides the default.
	 */
	static String baseUrl = System.getProperty("content.server", "https://content-server.example/atfaltube/mobile/");

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> req,
			String tag) {
		// A null or empty tag falls back to "APP_REQUESTS".
		req.setTag(TextUtils.isEmpty(tag) ? "APP_REQUESTS" : tag);
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		// Starts with a 5000 ms timeout and allows up to two retries; Volley's default multiplier
		// of 1 doubles the timeout each time, giving 5000, 10000 and 20000 ms.
		req.setRetryPolicy(new DefaultRetryPolicy(5000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(req);
	}
}
