package com.rallevio.risk.telematics.vanguard.sdk.enums;

import com.rallevio.risk.telematics.vanguard.sdk.journey.JourneyFailure;

/**
 * Each reason carries a fixed numeric id that getValue exposes. The ids are not contiguous: 13 is
 * unused, and 100, 101, 999 and 1000 are used. Never use ordinal() in place of the id.
 */
public enum VGDJourneyErrorReason
{
    /**
     * Unknown Error Occurred
     */
    GeneralError(1),

    /**
     * A train is detected
     */
    TrainDetected(2),

    /**
     * Journey length is too short
     */
    DurationTooShort(3),

    /**
     * Distance travelled is too short
     */
    DistanceTooShort(4),

    /**
     * Possible GPS spoofing detected
     */
    SpoofingDetected(5),

    /**
     * Some parts of the journey do not conform to user patterns (some parts matched everything else did not)
     */
    DNAMismatch(6),

    /**
     * Possible timezone tampering detected
     */
    TimezoneMismatch(7),

    /**
     * GPS is really inaccurate
     */
    GPSInaccurate(8),

    /**
     * GPS Failure Detected
     */
    NOGPS(9),

    /**
     * System Detected Spoofing App Installed
     */
    SpoofingAppDetected(10),

    /**
     * Not enough locations detected with high speed and GPS enabled
     */
    NoFastEnoughPulses(11),

    /**
     * Not Enough fast pulses to process journey on device
     */
    NotEnoughPulses(12),

    /**
     * A Ferry is detected
     */
    FerryDetected(14),

    /**
     * Another journey is already recording and one can't be started concurrently
     */
    ConcurrentJourney(15),

    /**
     * An Airplane is detected
     */
    AirplaneDetected(16),

    /**
     * The car was parked too far away from a road
     */
    TooFarFromRoad(17),

    /**
     * This pulse only journey was caught without enough identifying data to classify without further pulses
     */
    PulseProcessingOnly(18),

    /**
     * The pre DNA role could not be determined
     */
    PreDNARoleUnknown(19),

    /**
     * Massive Pulse Log - Battery Low, Driving All The Time, so processing not initiated on device - estimating the length of time
     */
    HasLowBattery(20),

    /**
     * No recording settings were available
     */
    NoRecordingSettings(21),

    /**
     * Internal Processing was unsuccessful
     */
    InternalTripProcessingFail(22),

    /**
     * Background app refresh is disabled for this app
     */
    BackgroundAppRefreshDisabled(23),

    /**
     * The average score did not meet the threshold
     */
    PolicyStatus(100),

    /**
     * Not enough data to score the journey
     */
    VehicleStatus(101),

    /**
     * Device is missing internet connectivity
     */
    NoInternetSettings(999),

    /**
     * Permission was denied to access Location, Motion & Fitness, etc. may be off
     */
    PermissionsError(1000);

    /**
     * This is the stable code for the reason. For example, PolicyStatus has id 100 but ordinal 22.
     */
    private final int id;

    VGDJourneyErrorReason(int id)
    {
        this.id = id;
    }

    /**
     * Throws NullPointerException when failure is null, because getCode is called without a check.
     */
    public static VGDJourneyErrorReason fromFailure(JourneyFailure failure)
    {
        // Maps the failure codes of the journey module to the public error reasons
        switch (failure.getCode())
        {
            // Only these eleven codes are mapped. Other codes fall back to GeneralError, even when
            // they equal a reason's id, such as 2 (TrainDetected) or 14 (FerryDetected). Adding a
            // reason does not extend this switch.
            case 1:
                return VGDJourneyErrorReason.GeneralError;
            case 3:
                return VGDJourneyErrorReason.DurationTooShort;
            case 4:
                return VGDJourneyErrorReason.DistanceTooShort;
            case 8:
                return VGDJourneyErrorReason.GPSInaccurate;
            case 9:
                return VGDJourneyErrorReason.NOGPS;
            case 1000:
                return VGDJourneyErrorReason.PermissionsError;
            case 12:
                return VGDJourneyErrorReason.NotEnoughPulses;
            case 11:
                return VGDJourneyErrorReason.NoFastEnoughPulses;
            case 20:
                return VGDJourneyErrorReason.HasLowBattery;
            case 21:
                return VGDJourneyErrorReason.NoRecordingSettings;
            case 22:
                return VGDJourneyErrorReason.InternalTripProcessingFail;
        }
        // Every unmapped failure code ends here.
        return VGDJourneyErrorReason.GeneralError;
    }

    /**
     * Returns the declared id, not the ordinal.
     */
    public int getValue()
    {
        return id;
    }
}
