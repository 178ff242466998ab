package com.dratatra.atfaltube.view.activites;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratatra.atfaltube.AppHarness;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.PreferenceStore;
import com.dratatra.atfaltube.network.api.RequestManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class EmailRequestActivityTest extends AppHarness {

    @Test
    public void refusesEmptyAndMalformedEmail() {
        EmailRequestActivity activity = Robolectric.buildActivity(EmailRequestActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.email);
        submit(activity, "");
        // An empty field fails before any request is sent, so the error is set at once without
        // waitFor.
        assertEquals("This field is required.", input.getError().toString());
        // kid@home is rejected as malformed, and the later checks confirm that the form stays
        // visible and no user id is stored.
        submit(activity, "kid@home");
        assertEquals("Invalid email address.", input.getError().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.form).getVisibility());
        assertNull(PreferenceStore.getInstance().getString("user_id"));
    }

    @Test
    public void newAddressRegistersAndReturnsAdded() {
        EmailRequestActivity activity = Robolectric.buildActivity(EmailRequestActivity.class).setup().get();
        submit(activity, "new.kid@example.com");
        // The activity finishes only after login and billing setup, so its finishing is the signal
        // that both steps completed.
        waitFor("login and billing setup", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("added", shadowOf(activity).getResultIntent().getStringExtra("reg_response"));
        Map<String, String> user = server.users().stream()
                .filter(u -> u.get("email").equals("new.kid@example.com")).findFirst().get();
        PreferenceStore preferences = PreferenceStore.getInstance();
        assertEquals(user.get("userId"), preferences.getString("user_id"));
        assertEquals("new.kid@example.com", preferences.getString("email"));
        // A new address is stored with status Trial and a membership period of 30.
        assertEquals("Trial", preferences.getString("status"));
        assertEquals(30, preferences.getInt("membershipPeriod"));
    }

    @Test
    public void serverErrorsShowTheirMessage() throws Exception {
        // A second local server answers every path with HTTP 200 and a body saying success false,
        // to test a refusal that arrives inside a normal reply.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"success\":false,\"error\":\"Invalid email\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            setStatic(RequestManager.class, "baseUrl", "http://localhost:" + refusing.getAddress().getPort() + "/");
            EmailRequestActivity activity = Robolectric.buildActivity(EmailRequestActivity.class).setup().get();
            submit(activity, "kid@example.com");
            // The screen shows its own invalid-address toast rather than the server's error text,
            // and the form stays open.
            waitFor("refusal", () -> "Invalid email address.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.form).getVisibility());

            setStatic(RequestManager.class, "baseUrl", server.baseUrl() + "missing/");
            submit(activity, "kid@example.com");
            waitFor("404 message", () -> {
                TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
                return snackbar != null && "not found".equals(snackbar.getText().toString());
            });
            assertEquals(View.VISIBLE, activity.findViewById(R.id.form).getVisibility());
            assertFalse(activity.isFinishing());
        } finally {
            // baseUrl is restored even when an assertion fails, because it is static and
            // AppHarness does not reset it between tests.
            setStatic(RequestManager.class, "baseUrl", server.baseUrl());
            refusing.stop(0);
        }
    }

    private static void submit(EmailRequestActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        activity.findViewById(R.id.ok).performClick();
    }
}
