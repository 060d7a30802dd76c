/*
 * Only getResult and getJSON are available on this answer.
 */
package com.cylerex.json;

public class GetVerifiedPointRedemptionResponse extends FcsResponse {
}
