package com.rallevio.risk.telematics.vanguard.sdk.enums;

/**
 * This enumeration shows the method used in which the journey was started
 */
public enum VGDJourneyStartType
{
	/**
	 * Journey was started manually by the user
	 */
	MANUAL(1),

	/**
	 * Journey was started automatically
	 */
	AUTO(2);

	/**
	 * This is the code exposed by getValue. MANUAL is 1 and AUTO is 2, one more than each ordinal.
	 */
	private final int value;

	// Constructor
	private VGDJourneyStartType(int val)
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
