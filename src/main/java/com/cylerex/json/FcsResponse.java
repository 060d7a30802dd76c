/*
 * Parses the answer once in setJSON and serves typed reads from the parsed object. Getters give 0,
 * 0L or "" when a key is missing, so an absent field and a zero or empty one look alike.
 */
package com.cylerex.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every response: keeps the server's JSON text. A getter reads the key named like it
 * without "get", lower-cased (getTotal_points -> "total_points").
 */
public class FcsResponse {
    /**
     * Before setJSON runs, getJSON gives "{}" and getResult gives 0.
     */
    private String json = "{}";
    private JSONObject data = new JSONObject();

    public String getJSON() {
        return json;
    }

    /**
     * data and json are replaced together, and only after parsing succeeds. On any failure, both
     * become the result -1 pair.
     */
    public void setJSON(String json) {
        try {
            this.data = new JSONObject(json);
            this.json = json;
        } catch (Exception e) {
            this.data = new JSONObject();
            this.json = "{\"result\":-1}";
            try {
                data.put("result", -1);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    public int getResult() {
        return optInt("result");
    }

    protected int optInt(String key) {
        return data.optInt(key);
    }

    protected long optLong(String key) {
        return data.optLong(key);
    }

    protected String optString(String key) {
        return data.optString(key);
    }

    /**
     * Never returns null: a missing or non-array key yields a new empty array, which shows as
     * "[]".
     */
    protected JSONArray optArray(String key) {
        JSONArray array = data.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }
}
