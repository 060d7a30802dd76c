/*
 * Has no fields, so the body carries only the token, if one is set.
 */
package com.cylerex.json;

public class GetUserProfileRequest extends FcsRequest {
}
