/*
 * setCsidlist needs a non-null array: {3, 7} is sent as [3,7], and an empty array as [].
 */
package com.cylerex.json2;

import com.cylerex.json.FcsRequest;

public class DeleteChatSessionRequest extends FcsRequest {
    public void setCsid(int csid) {
        put("csid", csid);
    }

    public void setCsidlist(int[] csidlist) {
        put("csidlist", csidlist);
    }
}
