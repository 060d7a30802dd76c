/*
 * getDatetime reads "datetime" as a long, giving 0 when it is absent.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsResponse;

public class MessageSubmitResponse extends FcsResponse {
    public long getDatetime() {
        return optLong("datetime");
    }
}
