/*
 * A fieldless request, so only the token, when set, is posted.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsRequest;

public class AdvertRequest extends FcsRequest {
}
