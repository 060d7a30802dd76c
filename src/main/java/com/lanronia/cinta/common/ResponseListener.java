/*
 * Callback that receives a server response as a JSON object.
 */
package com.lanronia.cinta.common;

import org.json.JSONObject;

public interface ResponseListener {
    void response(JSONObject response);
}
