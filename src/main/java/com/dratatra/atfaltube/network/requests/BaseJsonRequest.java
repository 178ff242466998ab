/*
 * Base Volley request whose replies are parsed into a JSONObject and passed to one success
 * listener. getHeaders adds form content headers and an Authentication value, parseNetworkResponse
 * decodes the body with the response charset and builds the JSON object, and deliverResponse casts
 * it back and hands it on. Network errors are logged and returned unchanged.
 */
package com.dratatra.atfaltube.network.requests;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dratatra.atfaltube.billingutils.BillingSecurity;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonRequest extends Request {

    private String tag = this.getClass().getName();

    private Response.Listener<JSONObject> listener;

    public BaseJsonRequest(int method, String url, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {

        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = super.getHeaders();

        // Volley's default headers are an immutable empty map, so a fresh HashMap replaces it
        // before anything is put.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("charset", "utf-8");

        // The header value comes from BillingSecurity; when it is null the header is left out
        // rather than sent empty.
        String auth = BillingSecurity.encodeWithKey(BillingSecurity.keyMask, BillingSecurity.keyData);

        if (auth != null) {
            headers.put("Authentication", auth);
        }

        return headers;
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse only wraps a JSONObject in a success
        // response.
        deliverJsonResponse((JSONObject) response);
    }

    protected void deliverJsonResponse(JSONObject response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> resultObj;

        try {
            Map<String, String> headerMap = response.headers;
            Log.v(tag, headerMap.toString());
            String parsed;
            // parseCharset falls back to ISO-8859-1 when Content-Type names no charset; the body
            // is decoded once for the verbose log and again below for parsing.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(headerMap));
            Log.v(tag, parsed);

            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // parseCacheHeaders builds Volley's cache entry from the headers; a body that is not a
            // JSON object, such as a bare array, becomes a ParseError sent to the error listener.
            resultObj = Response.success(new JSONObject(json),
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            resultObj = Response.error(new ParseError(e));
        } catch (JSONException e) {
            e.printStackTrace();
            resultObj = Response.error(new ParseError(e));
        }

        return resultObj;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        Log.e(tag, error.toString());
        // The base call's result is discarded and the original error is returned as is.
        super.parseNetworkError(error);
        return error;
    }

}
