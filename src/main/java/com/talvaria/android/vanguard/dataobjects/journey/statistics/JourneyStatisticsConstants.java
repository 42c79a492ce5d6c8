/*
 * Holds two string keys, each equal to its own field name.
 */
package com.talvaria.android.vanguard.dataobjects.journey.statistics;

public class JourneyStatisticsConstants {
    public static final String user_email = "user_email";
    public static final String json_payload = "json_payload";
}
