/*
 * Unwraps the server's reply envelope: when success is true it takes the data array and an
 * optional lastModification time and passes both to the subclass's onArrayReceived. A false
 * success, an empty array, a null response or any JSON error ends without calling it.
 */
package com.dratatra.atfaltube.network.requests;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ArrayResponseListener implements Response.Listener<JSONObject> {

    public ArrayResponseListener() {
        super();
    }

    @Override
    public void onResponse(JSONObject response) {
        if (response != null) {

            try {

                boolean status = response.getBoolean("success");
                if (status) {
                    JSONArray data = response.getJSONArray("data");
                    // A missing lastModification becomes 0, and that is the value the subclass
                    // receives.
                    long lastModification = response.has("lastModification") ? response.getLong("lastModification") : 0;
                    if (data == null || data.length() == 0) {
                        return;
                    }
                    onArrayReceived(data, lastModification);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(this.getClass().getSimpleName(), "NULL Response");
        }
    }

    public abstract void onArrayReceived(JSONArray dataArray, long lastModification);
}
