/*
 * Builds the app's server calls. Each request method packs its arguments into a string map, wraps
 * it in a FormPostRequest posted to baseUrl plus an endpoint file, and hands it to the shared
 * RequestManager under a tag; fetchJson instead issues a plain Volley GET. Results reach the
 * caller only through the two listeners it supplies, never as return values. Login and user-info
 * calls use loginTag and all others use constDataTag. The single instance is made on the first
 * getInstance call and takes the RequestManager singleton in its constructor.
 */
package com.dratatra.atfaltube.network.api;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dratatra.atfaltube.network.requests.FormPostRequest;
import com.dratatra.atfaltube.helpers.SecurityHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ServerApi {

    /**
     * Tags group these requests in the shared queue, for example so they can be cancelled
     * together; the strings are only labels.
     */
    private String loginTag = "LOGIN_TAG";
    public String constDataTag = "CONST_DATA";
    public String addTag = "ADD_TAG";
    public String editTag = "EDIT_TAG";
    public String deleteTag = "DELETE_TAG";
    public String dataKey = "data";

    /**
     * Version and sync-time checks post to authEndpoint along with the account calls, and differ
     * only in the keys they send; rating, feedback and reports go to feedbackEndpoint.
     */
    public String authEndpoint = "auth.php";
    public String feedbackEndpoint = "feedback.php";

    private RequestManager requestManager;

    private static ServerApi instance = null; //Singleton

    public static ServerApi getInstance() {
        if (instance == null) {
            instance = new ServerApi();
        }
        return instance;
    }

    private ServerApi() {
        requestManager = RequestManager.getInstance();
    }

    //Auth

    public void requestLogin(String email, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("serial", String.valueOf(SecurityHelper.getDeviceSerial()));
        params.put("model", String.valueOf(SecurityHelper.getDeviceModel()));

        // String.valueOf turns a null email into the text "null", so the key is always sent.
        params.put("email", String.valueOf(email));
        //Post params to be sent to the server
        FormPostRequest req = new FormPostRequest(RequestManager.baseUrl + authEndpoint, params, listener, errorListener);

        requestManager.addToRequestQueue(req, loginTag);
    }

    public void requestUserInfo(String userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("serial", String.valueOf(SecurityHelper.getDeviceSerial()));
        params.put("model", String.valueOf(SecurityHelper.getDeviceModel()));

        params.put("user_id", String.valueOf(userId));
        //Post params to be sent to the server
        FormPostRequest req = new FormPostRequest(RequestManager.baseUrl + authEndpoint, params, listener, errorListener);

        requestManager.addToRequestQueue(req, loginTag);
    }

    /**
     * SyncService passes the package versionCode here; for example 42 is posted as version=42.
     */
    public void checkAppVersion(int versionCode, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", String.valueOf(versionCode));

        FormPostRequest req = new FormPostRequest(RequestManager.baseUrl + authEndpoint, params, listener, errorListener);
        requestManager.addToRequestQueue(req, constDataTag);
    }

    public void updateUserStatus(String userId, String userStatus, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Unlike the login calls, values are put as given, without String.valueOf, so a null
        // argument stays null in the map.
        params.put("user_id", userId);
        params.put("user_status", userStatus);

        FormPostRequest req = new FormPostRequest(RequestManager.baseUrl + authEndpoint, params, listener, errorListener);
        requestManager.addToRequestQueue(req, constDataTag);
    }

    public void fetchSyncTimes(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // The literal "true" is the only parameter; SyncService reads the reply as a list of
        // entity and lastModification pairs.
        params.put("last_modification_times", "true");

        FormPostRequest req = new FormPostRequest(RequestManager.baseUrl + authEndpoint, params, listener, errorListener);
        requestManager.addToRequestQueue(req, constDataTag);
    }

    public void submitRating(String userId, String rating, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("rating", rating);

        FormPostRequest req = new FormPostRequest(RequestManager.baseUrl + feedbackEndpoint, params, listener, errorListener);
        requestManager.addToRequestQueue(req, constDataTag);
    }

    public void submitFeedback(String userId, String notes, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("notes", notes);

        FormPostRequest req = new FormPostRequest(RequestManager.baseUrl + feedbackEndpoint, params, listener, errorListener);
        requestManager.addToRequestQueue(req, constDataTag);
    }

    public void reportVideo(String userId, String videoId, long reasonId, String notes, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("video_id", videoId);
        // reasonId is the only numeric field and is sent as its decimal text, so 3 becomes "3".
        params.put("reason_id", String.valueOf(reasonId));
        params.put("notes", notes);

        FormPostRequest req = new FormPostRequest(RequestManager.baseUrl + feedbackEndpoint, params, listener, errorListener);
        requestManager.addToRequestQueue(req, constDataTag);
    }

    public void sendJsonString(String jsonString, String endPoint, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        //Post params to be sent to the server
        Map<String, String> params = new HashMap<String, String>();
        // The whole payload travels as one form field; SyncService uses this to upload a JSON
        // array of row summaries.
        params.put("json_string", jsonString);

        // endPoint is appended raw, so it is a path relative to baseUrl such as "channels.php".
        FormPostRequest req = new FormPostRequest(RequestManager.baseUrl + endPoint, params, listener, errorListener);
        requestManager.addToRequestQueue(req, constDataTag);
    }

    public void fetchJson(String apiRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = RequestManager.baseUrl + apiRequest;
        Log.d(this.getClass().getSimpleName(), url);
        // With a null body Volley's JsonObjectRequest issues a GET, and since it is not a
        // BaseJsonRequest it gets none of that class's extra headers; apiRequest may already hold
        // a query string.
        JsonObjectRequest req = new JsonObjectRequest(url,
                null,
                listener,
                errorListener);
        requestManager.addToRequestQueue(req, constDataTag);
    }
}
