package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;
import java.util.List;

/**
 * Field names are capitalised, so a serializer that maps by field name would expect keys with that
 * exact casing. Renaming a field changes what it maps to.
 */
public class LeaderBoardResponseDto extends GenericResponseDto implements Serializable
{
    //region Fields
	/**
	 * Top ranks in the Leader board 
	 */
	private List<DriverRank> TopRanks; 
	/**
	 * The ranks around the current user's rank 
	 */
	private List<DriverRank> UserRanks; 
	/**
	 * The current user's rank 
	 */
	private DriverRank UserRank; 
	/**
	 * Total number of ranks in the Leader board 
	 */
	private int LeaderboardSize;
	//endregion

    //region Getter/Setters

    public List<DriverRank> getTopRanks() {
        return TopRanks;
    }

    public void setTopRanks(List<DriverRank> topRanks) {
        TopRanks = topRanks;
    }

    public List<DriverRank> getUserRanks() {
        return UserRanks;
    }

    public void setUserRanks(List<DriverRank> userRanks) {
        UserRanks = userRanks;
    }

    public DriverRank getUserRank() {
        return UserRank;
    }

    public void setUserRank(DriverRank userRank) {
        UserRank = userRank;
    }

    public int getLeaderboardSize() {
        // LeaderboardSize is a primitive int, so an unset size reads 0 rather than null. The rank
        // fields stay null when unset.
        return LeaderboardSize;
    }

    public void setLeaderboardSize(int leaderboardSize) {
        LeaderboardSize = leaderboardSize;
    }

    //endregion

    @Override
    public String toString() {
        return "LeaderBoardResponseDto{" +
                "TopRanks=" + TopRanks +
                ", UserRanks=" + UserRanks +
                ", UserRank=" + UserRank +
                ", LeaderboardSize=" + LeaderboardSize +
                '}';
    }
}
