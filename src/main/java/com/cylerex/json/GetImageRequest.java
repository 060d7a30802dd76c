/*
 * Sends myuid and frienduid as strings, and the answer comes back as a getImageResponse.
 */
package com.cylerex.json;

public class GetImageRequest extends FcsRequest {
    public void setMyuid(String myuid) {
        put("myuid", myuid);
    }

    public void setFrienduid(String frienduid) {
        put("frienduid", frienduid);
    }
}
