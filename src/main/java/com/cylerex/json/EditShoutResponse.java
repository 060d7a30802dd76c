/*
 * A plain FcsResponse, where getResult is 0 if the answer has no "result" key.
 */
package com.cylerex.json;

public class EditShoutResponse extends FcsResponse {
}
