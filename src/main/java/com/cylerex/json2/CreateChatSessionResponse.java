/*
 * getCsid reads "csid" as an int, giving 0 when it is absent.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsResponse;

public class CreateChatSessionResponse extends FcsResponse {
    public int getCsid() {
        return optInt("csid");
    }
}
