/*
 * Holds seven nullable Float sub-score values, each with a getter and setter, and prints them all
 * in toString. It is Serializable and keeps no rules of its own: nothing is validated,
 * range-checked or defaulted, so every value stays null until its setter is called.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

/**
 * Container for raw JRN values
 */
public class JourneySubScoresDto implements Serializable
{
    //region Fields

    /**
     * Hard Braking Adjusted % value
     */
    private Float uiPctAdjHardBraking;

    /**
     * Night Time Driving % value
     */
    private Float uiPctNightTimeDriving;

    /**
     * Evening Driving % value
     */
    private Float uiPctEveningDriving;

    /**
     * Weekend Morning Driving % value
     */
    private Float uiPctWeekendMorningDriving;

    /**
     * Adjusted Highway Speeding % value
     */
    private Float uiPctAdjHighwaySpeeding;

    /**
     * Adjusted Left / Right turns % value
     */
    private Float uiPctAdjTurnFrequency;

    /**
     * Adjusted Local Speeding % value
     */
    private Float uiPctAdjLocalSpeeding;

    //endregion

    //region Getter/Setters

    public Float getUiPctAdjHardBraking() {
        // Returns the boxed value as stored, so a caller that unboxes it to a primitive float gets
        // a NullPointerException if it was never set.
        return uiPctAdjHardBraking;
    }

    /**
     * Stores the argument as given, including null or a value outside any percentage range,
     * because no check is made here.
     */
    public void setUiPctAdjHardBraking(Float uiPctAdjHardBraking) {
        this.uiPctAdjHardBraking = uiPctAdjHardBraking;
    }

    public Float getUiPctNightTimeDriving() {
        return uiPctNightTimeDriving;
    }

    public void setUiPctNightTimeDriving(Float uiPctNightTimeDriving) {
        this.uiPctNightTimeDriving = uiPctNightTimeDriving;
    }

    public Float getUiPctEveningDriving() {
        return uiPctEveningDriving;
    }

    public void setUiPctEveningDriving(Float uiPctEveningDriving) {
        this.uiPctEveningDriving = uiPctEveningDriving;
    }

    public Float getUiPctWeekendMorningDriving() {
        return uiPctWeekendMorningDriving;
    }

    public void setUiPctWeekendMorningDriving(Float uiPctWeekendMorningDriving) {
        this.uiPctWeekendMorningDriving = uiPctWeekendMorningDriving;
    }

    public Float getUiPctAdjHighwaySpeeding() {
        return uiPctAdjHighwaySpeeding;
    }

    public void setUiPctAdjHighwaySpeeding(Float uiPctAdjHighwaySpeeding) {
        this.uiPctAdjHighwaySpeeding = uiPctAdjHighwaySpeeding;
    }

    public Float getUiPctAdjTurnFrequency() {
        return uiPctAdjTurnFrequency;
    }

    public void setUiPctAdjTurnFrequency(Float uiPctAdjTurnFrequency) {
        this.uiPctAdjTurnFrequency = uiPctAdjTurnFrequency;
    }

    /**
     * Follows the same pattern as the other getters and may return null.
     */
    public Float getUiPctAdjLocalSpeeding() {
        return uiPctAdjLocalSpeeding;
    }

    public void setUiPctAdjLocalSpeeding(Float uiPctAdjLocalSpeeding) {
        this.uiPctAdjLocalSpeeding = uiPctAdjLocalSpeeding;
    }

    //endregion

    @Override
    public String toString() {
        // Concatenates every field in declaration order; an unset field prints as the text null,
        // for example uiPctAdjLocalSpeeding=null, and a set one prints through Float.toString, for
        // example 12.5.
        return "JourneySubScoresDto{" +
                "uiPctAdjHardBraking=" + uiPctAdjHardBraking +
                ", uiPctNightTimeDriving=" + uiPctNightTimeDriving +
                ", uiPctEveningDriving=" + uiPctEveningDriving +
                ", uiPctWeekendMorningDriving=" + uiPctWeekendMorningDriving +
                ", uiPctAdjHighwaySpeeding=" + uiPctAdjHighwaySpeeding +
                ", uiPctAdjTurnFrequency=" + uiPctAdjTurnFrequency +
                ", uiPctAdjLocalSpeeding=" + uiPctAdjLocalSpeeding +
                '}';
    }
}
