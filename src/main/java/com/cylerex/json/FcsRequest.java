package com.cylerex.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every request: its fields as one JSON object. A setter puts its value under its own
 * name without "set", lower-cased (setContent_type -> "content_type").
 */
public class FcsRequest {
    final JSONObject fields = new JSONObject();

    protected void put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void put(String key, int[] values) {
        JSONArray array = new JSONArray();
        for (int value : values) {
            array.put(value);
        }
        put(key, array);
    }
}
