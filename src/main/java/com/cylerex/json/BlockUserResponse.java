/*
 * Has no getters of its own, so the outcome is read through getResult or getJSON.
 */
package com.cylerex.json;

public class BlockUserResponse extends FcsResponse {
}
