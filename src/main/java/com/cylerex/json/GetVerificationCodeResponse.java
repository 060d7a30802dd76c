/*
 * Has no getters beyond FcsResponse, so the outcome is in getResult.
 */
package com.cylerex.json;

public class GetVerificationCodeResponse extends FcsResponse {
}
