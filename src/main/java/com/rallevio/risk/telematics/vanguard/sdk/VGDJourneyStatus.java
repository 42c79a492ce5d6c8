/*
 * Empty enum used as the status parameter type in journey manager queries.
 */
package com.rallevio.risk.telematics.vanguard.sdk;

public enum VGDJourneyStatus {

}
