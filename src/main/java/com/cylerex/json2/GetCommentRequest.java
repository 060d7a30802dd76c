/*
 * Sends sid and rid as JSON numbers holding longs.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsRequest;

public class GetCommentRequest extends FcsRequest {
    public void setSid(long sid) {
        put("sid", sid);
    }

    public void setRid(long rid) {
        put("rid", rid);
    }
}
