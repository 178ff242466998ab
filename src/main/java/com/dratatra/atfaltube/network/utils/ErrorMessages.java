/*
 * Turns a Volley error into a message for the user: the error's class picks a string resource, and
 * server errors may instead carry the server's own text from a JSON message field. The order of
 * the checks decides the message for an error that matches more than one type.
 */
package com.dratatra.atfaltube.network.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dratatra.atfaltube.R;

public class ErrorMessages {

    public static String getErrorMessage(VolleyError error, Context context) {
        String msg;
        try {
            // A null context makes getResources throw, which the catch below turns into the plain
            // text "Error".
            if (error instanceof TimeoutError) {
                msg = context.getResources().getString(R.string.connection_failed);

            } else if (error instanceof AuthFailureError) {
                msg = context.getResources().getString(R.string.authontication_error);

            } else if (isNoConnectionError(error)) {
                // NoConnectionError is a NetworkError too, so it is told apart first.
                msg = context.getResources().getString(R.string.no_internet);

            } else if (isNetworkError(error)) {
                msg = context.getResources().getString(R.string.network_problem);

            } else if (isServerError(error)) {
                msg = getServerErrorMessage(error, context);

            } else {
                msg = context.getResources().getString(R.string.generic_error);
            }
        } catch (NullPointerException e) {
            msg = "Error";
        }
        return msg;

    }

    // test error to see if is a network error
    public static boolean isNetworkError(Object error) {
        // Logs before testing, so the argument must not be null.
        Log.v("error", error.toString());
        return (error instanceof NetworkError);
    }

    // test error to see if is a no connection error
    public static boolean isNoConnectionError(Object error) {
        Log.v("error", error.toString());
        return (error instanceof NoConnectionError);
    }

    // test error to see if is a server error
    private static boolean isServerError(Object error) {
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }

    // read the error message sent by the server
    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    private static String getServerErrorMessage(Object error, Context context) {
        String msg;
        VolleyError volleyError = (VolleyError) error;
        NetworkResponse networkResponse = volleyError.networkResponse;

        if (networkResponse != null) {
            // Only these four status codes look for a server message; any other code, such as 503,
            // gives the generic server-down string.
            switch (networkResponse.statusCode) {
                case 500:
                case 401:
                case 422:
                case 404:
                    try {
                        // The bytes are decoded with the platform default charset, not the one in
                        // the response headers.
                        Log.d("test", new String(networkResponse.data));
                        // For a body {"message":"Invalid input"} the result is "Invalid input"; a
                        // body without message uses the error's own message, and a body that is
                        // not a JSON object throws and falls back the same way.
                        JsonObject jsonObject = new JsonParser()
                                .parse(new String(networkResponse.data))
                                .getAsJsonObject();
                        if (jsonObject != null && jsonObject.get("message") != null) {
                            msg = jsonObject.get("message").getAsString();
                        } else {
                            msg = volleyError.getMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = volleyError.getMessage();
                    }

                    break;
                default:
                    msg = context.getResources().getString(R.string.generic_server_down);
                    break;
            }
        } else {
            // Without a network response there is no status code to inspect.
            msg = context.getResources().getString(R.string.generic_error);
        }
        return msg;
    }
}
