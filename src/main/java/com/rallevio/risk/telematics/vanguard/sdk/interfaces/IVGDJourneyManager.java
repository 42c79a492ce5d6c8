package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney;
import com.rallevio.risk.telematics.vanguard.sdk.VGDJourneyStatus;

import java.util.Date;
import java.util.List;

/**
 * IVGDJourneyManager
 *
 * This interface exposes methods for navigating through journeys managed within the SDK.
 */
public interface IVGDJourneyManager
{
	/**
	 * Fetches the latest journey
	 * @return The latest journey
	 */
    VGDJourney getLatestJourney();

	/**
	 * Fetches the earliest journey
	 * @return The earliest journey
	 */
	VGDJourney getEarliestJourney();

	/**
	 * Finds the current journey
	 * @return The current journey
	 */
    VGDJourney getCurrentJourney();

	/**
	 * Finds VGDJourney with given id
	 * @param identifier The identifier to find VGDJourney
	 * @return The VGDJourney found by given id
	 */
	VGDJourney getJourneyWithID(long identifier);


	/**
	 * Fetches the paged list of recently recorded journeys for the specified number.
	 * The records are sorted based on a flag to determine ascending or descending order
	 * @param pageNumber The page number
	 * @param pageSize The number of journeys to fetch
	 * @param statuses The statuses to filter journeys by
	 * @param descending A flag to determine if the list should be ascending or descending (the most recent date at the start of the list)
	 * @return The list of recently recorded journeys
	 */
	List<VGDJourney> fetchPageWithStatuses(int pageNumber, int pageSize, List<VGDJourneyStatus> statuses, boolean descending);

	/**
	 * Fetches the list of recently recorded journeys with a maximum amount
	 * @param maxCount The max count / amount of calls to ask for
	 * @param startDate The oldest possible journey start date to fetch
	 * @param endDate The max date of a journey to start recording
	 * @param statuses The statuses to filter journeys by
	 * @param descending A flag to determine if the list should be ascending or descending
	 * @return The list of recently recorded journeys
	 */
	List<VGDJourney> fetchWithMaxRecordsWithStatuses(int maxCount, Date startDate, Date endDate, List<VGDJourneyStatus> statuses, boolean descending);


	/**
	 * Stops a journey from recording
	 * @param timeout The amount of time to schedule the journey to stop from recording
	 */
	void stopRecordingJourneyAutostartTimeout(long timeout);

	/**
	 * Determines if the recorder has a journey in progress
	 * @return A flag to determine if the recorder has a journey in progress
	 */
    boolean isRecording();

	/**
	 * Calculates the total amount of journeys recorded by a user
	 * @return The total amount of journeys recorded by a user
	 */
    int getTotalJourneysRecorded();

	/**
	 * Calculates the total amount of journeys recorded by a user with a given status
	 * @param journeyStatus status for filtering journeys
	 * @return The total amount of journeys recorded by a user
	 */
	int getTotalJourneysRecordedByStatus(VGDJourneyStatus journeyStatus);
}
