// Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt): there is no Facebook app or
// account on this machine, so a login is cancelled at once and no request leaves the device.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
