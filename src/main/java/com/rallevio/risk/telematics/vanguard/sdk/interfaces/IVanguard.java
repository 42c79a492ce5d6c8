package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import com.rallevio.risk.telematics.vanguard.sdk.notifications.NotificationConfig;

/**
 * This interface exposes methods for instantiating and configuring the SDK
 */
public interface IVanguard
{
	/**
	 * Initializes the VanguardSDK with the given credentials
	 *
	 * @param clientKey The client key used for validation
	 * @param clientSecret The secret key used for validation
	 */
    void initialize(String clientKey, String clientSecret);

	/**
	 * Initializes the VanguardSDK with given credentials
	 * @param forAppId The app id to initialise
	 * @param forAccountKey The account key to initialise
	 * @param environmentName The name of the environment
	 *
	 */
    void initialize(String forAppId, String forAccountKey, String environmentName);

	/**
	 * Initializes the VanguardSDK with given credentials
	 * @param clientKey The client key used for validation
	 * @param clientSecret The secret key used for validation
	 * @param callback The callback to get data
	 */
	@Deprecated
	void initialize(String clientKey, String clientSecret, ICompleteListener callback);
	

	/**
	 * get singleton instance of journeyManager
	 * @return journeyManager
	 */
    IVGDJourneyManager getJourneyManager();

	/**
	 * Use these operators in order to provide a list of classes to access methods and properties
	 * @param classes The list of classes
	 */
    void use(Class<?> ... classes);

	/**
	 * Use these operators in order to provide a list of qualified classes to access methods and properties
	 * @param qualifiedClasses The list of qualified classes
	 * @throws ClassNotFoundException Exception thrown if any of the classes in the list is not found
	 */
    void use(String ... qualifiedClasses) throws ClassNotFoundException;

	/**
	 * Starts the recording of a journey
	 */
    void startRecording() throws Exception;

	/**
	 * Stops the recording of a journey
	 */
    void stopRecording();

	/**
	 * Allows the recorder to start recording journeys
	 * @param startJourneyAllowed A flag to allow the recorder to start recording journeys
	 */
    void journeyRecordingEnabled(Boolean startJourneyAllowed);

	/**
	 * Provides the version of the sdk
	 * @return The version of the sdk
	 */
    String getSdkVersion();

    /**
     * Sends logs from the sdk to support
     * @param comment the comment to send along with the logs
     * @param listener The callback to fire when the request is complete
     */
    @Deprecated
    void sendLogs(String comment, ICompleteListener listener);

    /**
     * Sends logs from the sdk to support
     * @param comment the comment to send along with the logs
     * @param listener The callback to fire when the request is complete
     */
    void sendLogsWithComments(String comment, ICompleteListener listener);

    /**
     * Sets the vanguard notification configuration. Call this at the start in order to have notifications show at the start of the journey and recording
     * @param notificationConfig The notification configuration
     */
    void setVanguardNotificationConfig(NotificationConfig notificationConfig);

    /**
     * Starts the SDK
     * @param vgdJourneyRecording The callback to retrieve journey events
     */
    void startLocationServices(IVGDJourneyRecording vgdJourneyRecording);
}
