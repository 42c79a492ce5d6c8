/*
 * Models one leaderboard entry with ids, alias, region, rank, top percentage, a value, a name, a
 * flag for the current user and a friendship id. The public constructors take only a rank, a name
 * and optionally the user flag. They fill in a random UUID and a random userId, copy the name into
 * both alias and Name, and set region "Test", topPercentage 10 and Value 10. compareTo orders
 * entries by descending rank.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class DriverRank implements Serializable, Comparable<DriverRank>{
    private String telematicsId;
    private Long userId;
    private String leaderboardAlias;
    private String region;
    /**
     * Boxed and replaceable with null through setRank; compareTo unboxes neither side but calls
     * compareTo on the argument's value, so a null there throws NullPointerException.
     */
    private Long Rank;
    private Float topPercentage;
    private Float Value;
    private String Name;
    private boolean isUser;
    private String friendshipId;

    /**
     * Private, so code outside the class cannot build an empty entry; the public constructors
     * reach it through this().
     */
    private DriverRank() {

    }

    public DriverRank(long rank, String name) {
        // Delegates with isUser false, so entries built this way are never marked as the current
        // user.
        this(rank, name, false);
    }

    public DriverRank(long rank, String name, boolean isUser) {
        this();
        // A fresh random UUID gives each instance its own telematicsId string.
        this.telematicsId = UUID.randomUUID().toString();
        // Draws from the whole long range, so the id can be negative, and nothing here rules out
        // two entries getting the same value.
        this.userId = ThreadLocalRandom.current().nextLong();
        // Name and leaderboardAlias both take the given name; friendshipId is left null.
        this.leaderboardAlias = name;
        this.region = "Test";
        this.Rank = rank;
        this.topPercentage = 10f;
        this.Value = 10f;
        this.Name = name;
        this.isUser = isUser;
    }

    public String getTelematicsId() {
        return telematicsId;
    }

    public void setTelematicsId(String telematicsId) {
        this.telematicsId = telematicsId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getLeaderboardAlias() {
        return leaderboardAlias;
    }

    public void setLeaderboardAlias(String leaderboardAlias) {
        this.leaderboardAlias = leaderboardAlias;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Long getRank() {
        return Rank;
    }

    public void setRank(Long rank) {
        Rank = rank;
    }

    public Float getTopPercentage() {
        return topPercentage;
    }

    public void setTopPercentage(Float topPercentage) {
        this.topPercentage = topPercentage;
    }

    public Float getValue() {
        return Value;
    }

    public void setValue(Float value) {
        Value = value;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isIsUser() {
        return isUser;
    }

    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
    }

    public String getFriendshipId() {
        return friendshipId;
    }

    public void setFriendshipId(String friendshipId) {
        this.friendshipId = friendshipId;
    }

    @Override
    public String toString() {
        return "DriverRank{" +
                "telematicsId='" + telematicsId + '\'' +
                ", userId=" + userId +
                ", leaderboardAlias='" + leaderboardAlias + '\'' +
                ", region='" + region + '\'' +
                ", Rank=" + Rank +
                ", topPercentage=" + topPercentage +
                ", Value=" + Value +
                ", Name='" + Name + '\'' +
                ", isUser=" + isUser +
                ", friendshipId='" + friendshipId + '\'' +
                '}';
    }

    @Override
    public int compareTo(DriverRank driverRank) {
        // The argument's rank is compared with this one, which reverses the natural order. For
        // example, if this rank is 1 and the other is 3, then 3.compareTo(1) is positive, so this
        // entry sorts after the other and a sorted list reads 3, 1. Equal ranks give 0.
        return driverRank.getRank()
                .compareTo(this.getRank());
    }
}
