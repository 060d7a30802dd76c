/*
 * Has no fields, so the body is just the token, if set.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsRequest;

public class GetChatSessionListRequest extends FcsRequest {
}
