/*
 * Offers no getters beyond getResult and getJSON.
 */
package com.cylerex.json;

public class UpdateUserProfileResponse extends FcsResponse {
}
