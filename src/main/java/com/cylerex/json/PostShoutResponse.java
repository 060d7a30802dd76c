/*
 * Has no getters of its own, so use getResult.
 */
package com.cylerex.json;

public class PostShoutResponse extends FcsResponse {
}
