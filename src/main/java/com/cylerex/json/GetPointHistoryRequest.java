/*
 * Has no fields, so only the token, when set, goes into the body.
 */
package com.cylerex.json;

public class GetPointHistoryRequest extends FcsRequest {
}
