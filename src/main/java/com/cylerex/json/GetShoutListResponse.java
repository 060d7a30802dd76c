/*
 * Returns "shoutlist" as an array that is never null.
 */
package com.cylerex.json;

import org.json.JSONArray;

public class GetShoutListResponse extends FcsResponse {
    public JSONArray getShoutlist() {
        return optArray("shoutlist");
    }
}
