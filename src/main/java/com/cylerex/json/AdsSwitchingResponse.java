/*
 * Gives the "adslist" array as JSON text, or "[]" when the key is absent or not an array.
 */
package com.cylerex.json;

public class AdsSwitchingResponse extends FcsResponse {
    public String printJSONArray() {
        return optArray("adslist").toString();
    }
}
