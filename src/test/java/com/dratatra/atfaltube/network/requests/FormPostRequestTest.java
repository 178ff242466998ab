/*
 * Tests how FormPostRequest encodes its form and parses replies, and which replies
 * ArrayResponseListener filters out before onArrayReceived is called.
 */
package com.dratatra.atfaltube.network.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.dratatra.atfaltube.AppHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FormPostRequestTest extends AppHarness {

    @Test
    public void sendsFormAndRejectsReplyThatIsNotJson() throws Exception {
        Map<String, String> params = Collections.singletonMap("email", "a@example.com");
        // Null listeners are enough here because the request is never queued; the test only calls
        // its headers, params and parsing.
        FormPostRequest request = new FormPostRequest(server.baseUrl() + "auth.php", params, null, null);
        assertEquals("application/x-www-form-urlencoded", request.getHeaders().get("Content-Type"));
        assertEquals(params, request.getParams());

        // An HTML body is not JSON, so parsing fails with a ParseError instead of returning a
        // success.
        Response<JSONObject> html = request.parseNetworkResponse(new NetworkResponse("<html></html>".getBytes()));
        assertFalse(html.isSuccess());
        assertTrue(html.error instanceof ParseError);
        assertTrue(request.parseNetworkResponse(new NetworkResponse("{\"success\":true}".getBytes())).isSuccess());
    }

    @Test
    public void arrayListenerPassesOnlyNonEmptyData() throws Exception {
        List<Long> received = new ArrayList<>();
        ArrayResponseListener listener = new ArrayResponseListener() {
            @Override
            public void onArrayReceived(JSONArray dataArray, long lastModification) {
                // Each call is recorded as the array length times 1000 plus lastModification, so 2
                // items with lastModification 5 give 2005.
                received.add(dataArray.length() * 1000L + lastModification);
            }
        };
        listener.onResponse(new JSONObject("{success: true, data: [{id: 1}, {id: 2}], lastModification: 5}"));
        // With no lastModification field the value 0 is passed, which gives 1000. The empty data
        // array and the success false reply below produce no call at all.
        listener.onResponse(new JSONObject("{success: true, data: [{id: 1}]}"));
        listener.onResponse(new JSONObject("{success: true, data: [], lastModification: 6}"));
        listener.onResponse(new JSONObject("{success: false, data: [{id: 1}], lastModification: 7}"));
        assertEquals(List.of(2005L, 1000L), received);
    }
}
