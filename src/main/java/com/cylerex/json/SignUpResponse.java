/*
 * A bare FcsResponse subclass, where getResult gives the outcome.
 */
package com.cylerex.json;

public class SignUpResponse extends FcsResponse {
}
