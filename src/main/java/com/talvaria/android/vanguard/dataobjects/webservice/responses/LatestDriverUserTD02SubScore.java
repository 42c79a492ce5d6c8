package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

/// <summary>
/// Container for raw TD02 values
/// </summary>
public class LatestDriverUserTD02SubScore implements Serializable
{
    //region Fields
    /// <summary>
    ///     Driver Score value
    /// </summary>
    private Float driverScore;

    /// <summary>
    ///     Adjusted Hard Braking value
    /// </summary>
    private Float adjHardBraking;

    /// <summary>
    ///     Night Time Driving value
    /// </summary>
    private Float nightTimeDriving;

    /// <summary>
    ///     Evening Driving value
    /// </summary>
    private Float eveningDriving;

    /// <summary>
    ///     Weekend Morning Driving value
    /// </summary>
    private Float weekendMorningDriving;

    /// <summary>
    ///     Adjusted Highway Speeding value
    /// </summary>
    private Float adjHighwaySpeeding;

    /// <summary>
    ///     Adjusted Left / Right turn frequency value
    /// </summary>
    private Float adjTurnFrequency;

    /// <summary>
    ///     Hard Braking Adjusted Percentile value
    /// </summary>
    private Float uiPctAdjHardBraking;

    /// <summary>
    ///     Night Time Driving Percentile value
    /// </summary>
    private Float uiPctNightTimeDriving;

    /// <summary>
    ///     Evening Driving Percentile value
    /// </summary>
    private Float uiPctEveningDriving;

    /// <summary>
    ///     Weekend Morning Driving Percentile value
    /// </summary>
    private Float uiPctWeekendMorningDriving;

    /// <summary>
    ///     Adjusted Highway Speeding Percentile value
    /// </summary>
    private Float uiPctAdjHighwaySpeeding;

    /// <summary>
    ///     Adjusted Left / Right Turn Frequency Percentile value
    /// </summary>
    private Float uiPctAdjTurnFrequency;

    /// <summary>
    ///     Adjusted Local Speeding value
    /// </summary>
    private Float adjLocalSpeeding;

    /// <summary>
    ///     Adjusted Local Speeding Percentile value
    /// </summary>
    private Float uiPctAdjLocalSpeeding;
    //endregion

    //region Getters

    public Float getDriverScore() {
        // This class has no setters or constructor, so its private fields can only be filled by
        // code that writes fields directly, such as reflection-based deserialization. Every getter
        // returns null for a value that was never filled.
        return driverScore;
    }

    public Float getAdjHardBraking() {
        return adjHardBraking;
    }

    public Float getNightTimeDriving() {
        return nightTimeDriving;
    }

    public Float getEveningDriving() {
        return eveningDriving;
    }

    public Float getWeekendMorningDriving() {
        return weekendMorningDriving;
    }

    public Float getAdjHighwaySpeeding() {
        return adjHighwaySpeeding;
    }

    public Float getAdjTurnFrequency() {
        return adjTurnFrequency;
    }

    /**
     * The uiPct getters have the same names as those in JourneySubScoresDto. The raw values
     * without the prefix have no counterpart there.
     */
    public Float getUiPctAdjHardBraking() {
        return uiPctAdjHardBraking;
    }

    public Float getUiPctNightTimeDriving() {
        return uiPctNightTimeDriving;
    }

    public Float getUiPctEveningDriving() {
        return uiPctEveningDriving;
    }

    public Float getUiPctWeekendMorningDriving() {
        return uiPctWeekendMorningDriving;
    }

    public Float getUiPctAdjHighwaySpeeding() {
        return uiPctAdjHighwaySpeeding;
    }

    public Float getUiPctAdjTurnFrequency() {
        return uiPctAdjTurnFrequency;
    }

    /**
     * The local speeding pair was declared after the percentile group. That order only affects
     * toString and has no effect on these getters.
     */
    public Float getAdjLocalSpeeding() {
        return adjLocalSpeeding;
    }

    public Float getUiPctAdjLocalSpeeding() {
        return uiPctAdjLocalSpeeding;
    }
    //endregion

    @Override
    public String toString() {
        // Follows field declaration order, so adjLocalSpeeding prints after the other percentile
        // values rather than beside the other raw values.
        return "LatestDriverUserTD02SubScore{" +
                "driverScore=" + driverScore +
                ", adjHardBraking=" + adjHardBraking +
                ", nightTimeDriving=" + nightTimeDriving +
                ", eveningDriving=" + eveningDriving +
                ", weekendMorningDriving=" + weekendMorningDriving +
                ", adjHighwaySpeeding=" + adjHighwaySpeeding +
                ", adjTurnFrequency=" + adjTurnFrequency +
                ", uiPctAdjHardBraking=" + uiPctAdjHardBraking +
                ", uiPctNightTimeDriving=" + uiPctNightTimeDriving +
                ", uiPctEveningDriving=" + uiPctEveningDriving +
                ", uiPctWeekendMorningDriving=" + uiPctWeekendMorningDriving +
                ", uiPctAdjHighwaySpeeding=" + uiPctAdjHighwaySpeeding +
                ", uiPctAdjTurnFrequency=" + uiPctAdjTurnFrequency +
                ", adjLocalSpeeding=" + adjLocalSpeeding +
                ", uiPctAdjLocalSpeeding=" + uiPctAdjLocalSpeeding +
                '}';
    }
}
