/*
 * Adds nothing to FcsResponse, so the outcome of the call comes from getResult.
 */
package com.cylerex.json;

public class DeleteShoutResponse extends FcsResponse {
}
