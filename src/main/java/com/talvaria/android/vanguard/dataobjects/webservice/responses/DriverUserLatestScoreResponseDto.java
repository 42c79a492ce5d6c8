/*
 * Holds a driver's latest score: score type and sub-type labels, a Float score, a creation date
 * kept as text and a nested detail object, together with whatever GenericResponseDto carries.
 * Every field starts null and is read and written only through plain getters and setters.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

public class DriverUserLatestScoreResponseDto extends GenericResponseDto implements Serializable {
    private String scoreType;
    private String subScoreType;
    /**
     * Boxed, so a missing score reads as null, and unboxing it to a float throws
     * NullPointerException.
     */
    private Float uiDriverScore;
    /**
     * Stored as the raw string; nothing in this class parses or checks it.
     */
    private String createDate;
    private LatestDriverUserTD02SubScore scoreDetails;

    public String getScoreType() {
        return scoreType;
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }

    public Float getUiDriverScore() {
        return uiDriverScore;
    }

    public void setUiDriverScore(Float uiDriverScore) {
        this.uiDriverScore = uiDriverScore;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public LatestDriverUserTD02SubScore getScoreDetails() {
        return scoreDetails;
    }

    public void setScoreDetails(LatestDriverUserTD02SubScore scoreDetails) {
        this.scoreDetails = scoreDetails;
    }

    public String getSubScoreType() {
        return subScoreType;
    }

    public void setSubScoreType(String subScoreType) {
        this.subScoreType = subScoreType;
    }

    @Override
    public String toString() {
        // Lists only the fields declared here; anything inherited from GenericResponseDto is left
        // out unless the superclass adds it.
        return "DriverUserLatestScoreResponseDto{" +
                "scoreType='" + scoreType + '\'' +
                ", subScoreType='" + subScoreType + '\'' +
                ", uiDriverScore=" + uiDriverScore +
                ", createDate='" + createDate + '\'' +
                ", scoreDetails=" + scoreDetails +
                '}';
    }
}
