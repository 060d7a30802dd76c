/*
 * Response that adds nothing of its own; all reading comes from FcsResponse.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsResponse;

public class SelectUnreadMessageCountResponse extends FcsResponse {
}
