/*
 * Body for "SelectKeyword": one "language" string.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsRequest;

public class SelectKeywordRequest extends FcsRequest {
    public void setLanguage(String language) {
        put("language", language);
    }
}
