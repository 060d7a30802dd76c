/*
 * Here sid goes as a string, while GetCommentRequest sends its sid as a long number.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsRequest;

public class LikeOrHugRequest extends FcsRequest {
    public void setSid(String sid) {
        put("sid", sid);
    }

    public void setResponse_type(int response_type) {
        put("response_type", response_type);
    }
}
