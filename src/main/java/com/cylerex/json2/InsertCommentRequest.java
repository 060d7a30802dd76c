/*
 * Fields for "InsertComment": content as text, sid_rid as a long and resp_type as an int, each
 * under its own name.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsRequest;

public class InsertCommentRequest extends FcsRequest {
    public void setContent(String content) {
        put("content", content);
    }

    public void setSid_rid(long sid_rid) {
        put("sid_rid", sid_rid);
    }

    public void setResp_type(int resp_type) {
        put("resp_type", resp_type);
    }
}
