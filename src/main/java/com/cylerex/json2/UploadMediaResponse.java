/*
 * Response that adds one accessor, which reads the "media" field through optString.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsResponse;

public class UploadMediaResponse extends FcsResponse {
    public String getMedia() {
        return optString("media");
    }
}
