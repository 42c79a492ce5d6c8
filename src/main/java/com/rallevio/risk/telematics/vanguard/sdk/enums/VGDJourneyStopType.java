package com.rallevio.risk.telematics.vanguard.sdk.enums;

/**
 * This enumeration shows the method used in which the journey was stopped
 */
public enum VGDJourneyStopType
{
    /**
     * The journey was stopped manually by the user
     */
    MANUAL(1),

    /**
     * The journey was automatically stopped
     */
    AUTO(2),

    /**
     * The journey was stopped forcibly because there was an error or another journey was started
     */
    KILLED(3);

    /**
     * This is the code exposed by getValue, not the ordinal. Codes start at 1, so MANUAL is 1,
     * AUTO is 2 and KILLED is 3.
     */
    private final int value;

    // Constructor
    private VGDJourneyStopType(int val)
    {
        this.value = val;
    }

    /**
     * Get the value of the enum
     *
     * @return The value of the enum
     */
    public int getValue()
    {
        return value;
    }
}
