/*
 * A request with no fields, so the token, if set, is the only key sent.
 */
package com.cylerex.json;

public class GetAllGiftDetailsRequest extends FcsRequest {
}
