/*
 * A POST request whose form fields are the map given at construction; Volley reads them through
 * getParams when it builds the body, and the parent class supplies headers and JSON parsing.
 */
package com.dratatra.atfaltube.network.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

public class FormPostRequest extends BaseJsonRequest {

    private String tag = this.getClass().getName();
    private Map<String, String> params;

    public FormPostRequest(String url, Map<String, String> params,
                           Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {

        super(Request.Method.POST, url, responseListener,
                errorListener);

        // The map is kept as given, not copied, so changes made to it before sending change the
        // body.
        this.params = params;

    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

}
