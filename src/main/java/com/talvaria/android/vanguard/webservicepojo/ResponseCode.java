/*
 * Holds the integer result codes compared against server replies. SUCCESS is the only positive
 * value, and each failure code is a distinct negative number.
 */
package com.talvaria.android.vanguard.webservicepojo;

public class ResponseCode {

    /**
     * Related codes share no numeric range; the journey codes, for example, run from -35 to -45
     * and also include -999. Compare exact constants rather than testing ranges.
     */
    public static final int FAIL = -1;
    public static final int SUCCESS = 1;
    public static final int BAD_REQUEST = -2;

    public static final int DEVICE_INVALID = -5;
    public static final int DEVICE_DEACTIVATED = -10;
    public static final int USER_TOKEN_INVALID = -15;
    public static final int USER_TOKEN_DEACTIVATED = -25;
    public static final int CLIENT_USER_DEACTIVATED = -27;
    public static final int JOURNEY_INVALID = -40;
    public static final int JOURNEY_DUPLICATED = -45;
    public static final int JOURNEY_TO_BE_REUPLOADED = -37;
    public static final int JOURNEY_NOT_READY = -35;
    public static final int JOURNEY_TO_BE_REMOVED = -999;
    public static final int MISMATCH_USERTOKEN_DEVICE = -30;
    public static final int UNKNOWN_EXCEPTION = -99;
    public static final int CREDENTIALS_NOT_UNIQUE = -21;
    public static final int LOGIN_FAILED = -20;
    public static final int USER_BANNED = -22;
    public static final int EMAIL_ALREADY_REGISTERED = -50;

    public static final int FAIL_SHOW_MESSAGE = -55;
    public static final int FAIL_SHOW_MESSAGE_WITH_ACTION = -60;

    public static final int COULD_NOT_FIND_INVITEE = -65;
    public static final int FRIENDSHIP_ALREADY_EXISTS = -70;

}
