package com.taltero.wordpress.fetcher.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Turns a response body into a JSONObject; a missing body or text that is not a JSON object
     * throws JSONException.
     */
    public static JSONObject parseJson(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("Empty response");
        }
        return new JSONObject(json.trim());
    }
}
