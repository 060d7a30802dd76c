/*
 * Request for "AdsSwitching" with no fields, so the body holds only the token, when one is set.
 */
package com.cylerex.json;

public class AdsSwitchingRequest extends FcsRequest {
}
