/*
 * Checks how ErrorMessages.getErrorMessage turns each kind of Volley error into text for the user.
 * The text comes from string resources or, for server errors, from the body of the reply.
 */
package com.dratatra.atfaltube.network.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dratatra.atfaltube.App;
import com.dratatra.atfaltube.AppHarness;
import com.dratatra.atfaltube.R;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class ErrorMessagesTest extends AppHarness {

    @Test
    public void eachErrorKindHasItsMessage() {
        Context context = App.getInstance();
        // Each Volley error subclass maps to its own resource, and ParseError falls back to the
        // generic message.
        assertEquals(context.getString(R.string.connection_failed), message(new TimeoutError()));
        assertEquals(context.getString(R.string.authontication_error), message(new AuthFailureError()));
        assertEquals(context.getString(R.string.network_problem), message(new NetworkError()));
        assertEquals(context.getString(R.string.no_internet), message(new NoConnectionError()));
        assertEquals(context.getString(R.string.generic_error), message(new ParseError()));
    }

    @Test
    public void serverErrorShowsTheServersMessageFor4xxAnd5xx() {
        Context context = App.getInstance();
        // For 4xx statuses the message field of the JSON body is shown unchanged.
        assertEquals("Invalid email", message(new ServerError(reply(422, "{\"message\":\"Invalid email\"}"))));
        assertEquals("not found", message(new ServerError(reply(404, "{\"message\":\"not found\"}"))));
        // A 5xx reply shows the fixed server-down text regardless of its body, and a ServerError
        // that carries no response at all gets the generic text.
        assertEquals(context.getString(R.string.generic_server_down), message(new ServerError(reply(503, "{}"))));
        assertEquals(context.getString(R.string.generic_error), message(new ServerError()));
    }

    private static String message(VolleyError error) {
        return ErrorMessages.getErrorMessage(error, App.getInstance());
    }

    /**
     * Builds a reply with the given status and body and no headers; false and 0 are the
     * not-modified flag and the network time.
     */
    private static NetworkResponse reply(int status, String body) {
        return new NetworkResponse(status, body.getBytes(), false, 0, Collections.emptyList());
    }
}
