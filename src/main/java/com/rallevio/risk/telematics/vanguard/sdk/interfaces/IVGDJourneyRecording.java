package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDJourneyError;

/**
 * IVGDJourneyRecording
 *
 * The interface defines methods for tracking the events associated with recording a journey
 */
public interface IVGDJourneyRecording
{
	/**
	 * The start event that indicates that the recording has successfully started recording a journey
	 * @param startType The start type to identify if the start was user initiated or automatic
	 */
	void didStartWithType(VGDJourneyStartType startType);
	
	/**
	 * The stop event that indicates that the recording had stopped successfully
	 * Please note that the journey info is retrieved either using IVGDJourneyManager.getLatestJourney or IVGDJourneyManager.getJourneyWithID
	 * @param stopType The method by which the journey was stopped
	 * @param error The error that occurred if there was one
	 */
	void didStopWithType(VGDJourneyStopType stopType, VGDJourneyError error);

	/**
	 * The error event that indicates that the recording had failed to start recording a journey
	 * @param error The error that occurred
	 */
	void failedToStartWithError(VGDJourneyError error);
}
