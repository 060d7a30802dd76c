/*
 * Adds no getters, so check getResult.
 */
package com.cylerex.json;

public class SetPaymentDoneResponse extends FcsResponse {
}
