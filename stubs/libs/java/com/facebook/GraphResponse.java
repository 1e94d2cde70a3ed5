// Stand-in for the Facebook SDK's com.facebook.GraphResponse: the reply of a stand-in GraphRequest.
package com.facebook;

import org.json.JSONObject;

/**
 * Has no getError(), unlike the SDK's response, so every reply here is a success.
 */
public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
