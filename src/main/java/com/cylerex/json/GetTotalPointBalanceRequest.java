/*
 * A fieldless request, so the body holds at most the token.
 */
package com.cylerex.json;

public class GetTotalPointBalanceRequest extends FcsRequest {
}
