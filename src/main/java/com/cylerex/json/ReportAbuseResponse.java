/*
 * A plain FcsResponse subclass, where getResult gives the outcome code.
 */
package com.cylerex.json;

public class ReportAbuseResponse extends FcsResponse {
}
