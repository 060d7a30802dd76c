/*
 * printJSONArray gives the "keywordlist" array as JSON text, or "[]" when the key is absent.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsResponse;
import org.json.JSONArray;

public class SelectKeywordResponse extends FcsResponse {
    public JSONArray getKeywordlist() {
        return optArray("keywordlist");
    }

    public String printJSONArray() {
        return getKeywordlist().toString();
    }
}
