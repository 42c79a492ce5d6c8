/*
 * Gathers per-user stats, the latest score, a list of journeys, one journey's details, a
 * leaderboard, badges and user details into one object, along with the validData and loggedIn
 * flags. The full constructor stores each argument as given. The no-arg constructor fills every
 * field with an empty list or a DTO from its no-arg constructor, and it clears both flags. Getters
 * and setters pass references in and out directly, so this object shares its lists and DTOs with
 * whoever supplied or fetched them. Because the class is Serializable, Java serialization also
 * needs every object it holds to be serializable.
 */
package com.talvaria.android.vanguard.dataobjects.journey.statistics;

import com.talvaria.android.vanguard.dataobjects.webservice.responses.ConfigClientBadgeDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.DriverUserDetailsFullDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.DriverUserLatestScoreResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.JourneyDetailsResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.JourneyMetadataResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.LeaderBoardResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.UserStat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JourneyStatisticsDataObject implements Serializable {

    private List<UserStat> userStats;
    private DriverUserLatestScoreResponseDto driverUserLatestScore;
    private List<JourneyMetadataResponseDto>journeys;
    private JourneyDetailsResponseDto journey;
    private LeaderBoardResponseDto leaderboard;
    private List<ConfigClientBadgeDto> badges;
    private DriverUserDetailsFullDto user;
    /**
     * Written only by the full constructor and setValidData; the no-arg constructor leaves it
     * false.
     */
    private boolean validData;
    /**
     * Written only by the full constructor and setLoggedIn; the no-arg constructor leaves it
     * false.
     */
    private boolean loggedIn;

    public JourneyStatisticsDataObject(List<UserStat> userStats, DriverUserLatestScoreResponseDto driverUserLatestScore, List<JourneyMetadataResponseDto> journeys,
                                       JourneyDetailsResponseDto journey, LeaderBoardResponseDto leaderboard, List<ConfigClientBadgeDto> badges, DriverUserDetailsFullDto user,
                                       boolean validData, boolean loggedIn) {
        // Arguments are stored without copies or null checks, so a null passed here is returned
        // later by the matching getter, and changes to a passed list show through this object.
        this.userStats = userStats;
        this.driverUserLatestScore = driverUserLatestScore;
        this.journeys = journeys;
        this.journey = journey;
        this.leaderboard = leaderboard;
        this.badges = badges;
        this.user = user;
        this.validData = validData;
        this.loggedIn = loggedIn;
    }

    //Create an empty data object
    public JourneyStatisticsDataObject() {
        // Each list starts empty with capacity zero and each DTO comes from its no-arg
        // constructor, so every getter returns non-null until a setter puts in null; the nested
        // DTOs have all their own fields null at this point.
        this.userStats = new ArrayList<>(0);
        this.driverUserLatestScore = new DriverUserLatestScoreResponseDto();
        this.journeys = new ArrayList<>(0);
        this.journey = new JourneyDetailsResponseDto();
        this.leaderboard = new LeaderBoardResponseDto();
        this.badges = new ArrayList<>(0);
        this.user = new DriverUserDetailsFullDto();
        this.validData = false;
        this.loggedIn = false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isValidData() {
        return validData;
    }

    public void setValidData(boolean validData) {
        this.validData = validData;
    }

    /**
     * Returns the held list itself, not a copy, so a caller that adds or removes entries changes
     * this object's state.
     */
    public List<UserStat> getUserStats() {
        return userStats;
    }

    public void setUserStats(List<UserStat> userStats) {
        this.userStats = userStats;
    }

    public DriverUserLatestScoreResponseDto getDriverUserLatestScore() {
        return driverUserLatestScore;
    }

    public void setDriverUserLatestScore(DriverUserLatestScoreResponseDto driverUserLatestScore) {
        this.driverUserLatestScore = driverUserLatestScore;
    }

    public List<JourneyMetadataResponseDto> getJourneys() {
        return journeys;
    }

    public void setJourneys(List<JourneyMetadataResponseDto> journeys) {
        this.journeys = journeys;
    }

    public JourneyDetailsResponseDto getJourney() {
        return journey;
    }

    public void setJourney(JourneyDetailsResponseDto journey) {
        this.journey = journey;
    }

    public LeaderBoardResponseDto getLeaderboard() {
        return leaderboard;
    }

    public void setLeaderboard(LeaderBoardResponseDto leaderboard) {
        this.leaderboard = leaderboard;
    }

    public List<ConfigClientBadgeDto> getBadges() {
        return badges;
    }

    public void setBadges(List<ConfigClientBadgeDto> badges) {
        this.badges = badges;
    }

    public DriverUserDetailsFullDto getUser() {
        return user;
    }

    public void setUser(DriverUserDetailsFullDto user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // Each nested value is added by string concatenation, so it prints through its own
        // toString, and a null field prints as the text null.
        return "JourneyStatisticsDataObject{" +
                "userStats=" + userStats +
                ", driverUserLatestScore=" + driverUserLatestScore +
                ", journeys=" + journeys +
                ", journey=" + journey +
                ", leaderboard=" + leaderboard +
                ", badges=" + badges +
                ", user=" + user +
                ", validData=" + validData +
                '}';
    }
}
