/*
 * Has no own getters, so the outcome comes from getResult.
 */
package com.cylerex.json;

public class ResetUserPasswordResponse extends FcsResponse {
}
