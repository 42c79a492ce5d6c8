/*
 * Invalid-journey reply holding only the inherited result code and message.
 */
package com.talvaria.android.vanguard.webservicepojo;

public class InvalidJourneyResponse extends GenericResponse {
}
