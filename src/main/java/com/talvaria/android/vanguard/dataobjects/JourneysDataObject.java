/*
 * Bundles four lists of VGDJourney objects, grouped as awaiting role, pending, completed, and
 * completedAndAdna, into one value that can be passed around together. The constructor and setters
 * store the list references they are given, and the getters return those same references. A caller
 * that changes a list returned here therefore changes what every other holder of this object sees.
 */
package com.talvaria.android.vanguard.dataobjects;

import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney;

import java.util.ArrayList;

public class JourneysDataObject
{
	/**
	 * Holds the four groups. None is initialised here, so each stays whatever the constructor
	 * received.
	 */
	private ArrayList<VGDJourney>	awaitingRoleJourneys,
									pendingJourneys,
									completedJourneys,
									completedAndAdnaJourneys;

	/**
	 * Arguments are taken in the order the fields are declared. Any of them may be null, and a
	 * null list comes back as null from its getter.
	 */
	public JourneysDataObject(
			ArrayList<VGDJourney>	awaitingRoleJourneys,
			ArrayList<VGDJourney>	pendingJourneys,
			ArrayList<VGDJourney>	completedJourneys,
			ArrayList<VGDJourney>	completedAndAdnaJourneys)
	{
		this.awaitingRoleJourneys			= awaitingRoleJourneys;
		this.pendingJourneys 	 			= pendingJourneys;
		this.completedJourneys 				= completedJourneys;
		this.completedAndAdnaJourneys 		= completedAndAdnaJourneys;
	}

	/**
	 * @return the awaitingRoleJourneys
	 */
	public ArrayList<VGDJourney> getAwaitingRoleJourneys(){return awaitingRoleJourneys;}

	/**
	 * @param awaitingRoleJourneys	the awaitingRoleJourneys to set
	 */
	public void setAwaitingRoleJourneys(ArrayList<VGDJourney> awaitingRoleJourneys){this.awaitingRoleJourneys = awaitingRoleJourneys;}

	/**
	 * @return the pendingJourneys
	 */
	public ArrayList<VGDJourney> getPendingJourneys(){ return pendingJourneys;}

	/**
	 * @param pendingJourneys	the pendingJourneys to set
	 */
	public void setPendingJourneys(ArrayList<VGDJourney> pendingJourneys){this.pendingJourneys = pendingJourneys;}

	/**
	 * @return the completedJourneys
	 */
	public ArrayList<VGDJourney> getCompletedJourneys(){return completedJourneys;}

	/**
	 * @param completedJourneys	the completedJourneys to set
	 */
	public void setCompletedJourneys(ArrayList<VGDJourney> completedJourneys){this.completedJourneys = completedJourneys;}

	/**
	 * @return the completedAndAdnaJourneys
	 */
	public ArrayList<VGDJourney> getCompletedAndAdnaJourneys(){return completedAndAdnaJourneys;}

	/**
	 * @param completedAndAdnaJourneys	the completedAndAdnaJourneys to set
	 */
	public void setCompletedAndAdnaJourneys(ArrayList<VGDJourney> completedAndAdnaJourneys)
	{
		this.completedAndAdnaJourneys = completedAndAdnaJourneys;
	}
}
