/*
 * Adds nothing beyond FcsResponse, so read getResult after the call.
 */
package com.cylerex.json;

public class LastSyncUpdateResponse extends FcsResponse {
}
