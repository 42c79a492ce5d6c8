/*
 * Runs journey recording as an Android started service. Each command arrives as an intent action
 * in onStartCommand and is passed to a JourneyLifecycleController. onCreate builds that controller
 * with four callbacks, which move the service into and out of the foreground, broadcast
 * recording-state changes and keep the static isRecording flag current. Auto-start and auto-stop
 * triggers from activity recognition are checked on a main-thread coroutine scope. The controller
 * must be built in onCreate before commands can use it, and onDestroy kills the journey, clears
 * the flag and cancels the scope.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey

import android.Manifest
import android.annotation.SuppressLint
import android.app.ForegroundServiceStartNotAllowedException
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
import android.os.Build
import android.os.IBinder

import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil
import com.rallevio.risk.telematics.vanguard.sdk.auto.ActivityRecognitionManager
import com.rallevio.risk.telematics.vanguard.sdk.auto.JourneyStatus
import com.rallevio.risk.telematics.vanguard.sdk.auto.PendingIntentHandler
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyRepository
import com.rallevio.risk.telematics.vanguard.sdk.journey.di.JourneyRecorderModule
import com.rallevio.risk.telematics.vanguard.sdk.notifications.VanguardRecordNotification
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import com.talvaria.android.vanguard.users.UserUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ServiceRecordJourney : Service() {

    companion object {

        /**
         * Inside the companion object, this refers to the companion, so declaringClass resolves to
         * ServiceRecordJourney and the tag is its simple name.
         */
        private val CLASS_TAG: String = this::class.java.declaringClass.simpleName

        /**
         * onStartCommand handles this action as a stop that keeps the journey, calling
         * manualStop(false).
         */
        const val BROADCAST_NOTIFICATION_STOP: String =
            "com.talvaria.android.vanguard.recording_notification_stop"

        /**
         * This is the only action whose handler reads EXTRA_DELETE_JOURNEY and passes it to
         * manualStop.
         */
        const val BROADCAST_UI_STOP: String =
            "com.talvaria.android.vanguard.recording_ui_stop"

        /**
         * This is a boolean extra that is read with a default of false, so a UI stop without it
         * keeps the journey.
         */
        const val EXTRA_DELETE_JOURNEY = "delete_journey"

        const val BROADCAST_RECORDING_STOP: String =
            "com.talvaria.android.vanguard.recording_stop"

        /**
         * The constant is private, so intents with this action are built only by manualStart.
         */
        private const val BROADCAST_MANUAL_START: String =
            "com.talvaria.android.vanguard.record_manual_start"

        /**
         * Every controller callback that broadcasts uses this action, with EXTRA_IS_RECORDING and
         * EXTRA_STATE_CHANGED_TYPE and, for some cases, EXTRA_IS_MOVEMENT_MONITORING.
         */
        const val RECORDING_STATE_CHANGED_BROADCAST: String =
            "com.talvaria.android.vanguard.recording_state_changed_broadcast"

        const val EXTRA_IS_RECORDING = "is_recording"

        const val EXTRA_STATE_CHANGED_TYPE = "state_changed_type"

        /**
         * It is true on AUTO starts and false when the monitoring period completes, and it is
         * absent for manual starts and for stops.
         */
        const val EXTRA_IS_MOVEMENT_MONITORING = "is_movement_monitoring"

        /**
         * This id is passed to startForeground for the notification, while a separate serviceId
         * read from settings is used to build that notification.
         */
        private const val SERVICE_ID: Int = 100

        private const val TAG_START_TYPE = "start_type"

        /**
         * It is set true by the start callback and false by the stop callback and by onDestroy,
         * and only this class can write it.
         */
        @JvmStatic
        var isRecording: Boolean = false
            private set

        @JvmStatic
        fun manualStart(context: Context) {
            val serviceIntent = Intent(context, ServiceRecordJourney::class.java)
            serviceIntent.action = BROADCAST_MANUAL_START
            context.startService(serviceIntent)
        }
    }


    /**
     * It is assigned only inside the try in onCreate and stays uninitialized if building the
     * dependencies throws.
     */
    private lateinit var journeyLifecycleController: JourneyLifecycleController

    /**
     * The action is computed on first use, which is when an intent reaches this branch of the when
     * in onStartCommand.
     */
    private val activityRecognitionAction: String by lazy {
        PendingIntentHandler.generateActivityRecognitionAction(applicationContext)
    }

    private val transitionRecognitionAction: String by lazy {
        PendingIntentHandler.generateTransitionRecognitionAction(applicationContext)
    }

    /**
     * This manager is used only by checkJourneyStatus, so it is created on the first recognition
     * trigger.
     */
    private val activityRecognitionManager: ActivityRecognitionManager by lazy {
        ActivityRecognitionManager(applicationContext)
    }

    /**
     * SupervisorJob keeps one failing child from cancelling the others, and the same scope is
     * handed to the controller and cancelled in onDestroy.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun onBind(intent: Intent?): IBinder? {
        // Returning null refuses binding, so the service is driven only through startService
        // intents.
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // The logger is planted first so that the logging inside the try below works.
        VGDLogger.plantWithContext(this)

        try {
            VGDLogger.v(CLASS_TAG, "Creating ServiceRecordJourney.")
            VGDLogger.v("LOG-1", "Activity Recognition is being created.")

            // The repository is fetched for the currently active user id.
            val repository: JourneyRepository =
                JourneyRepository.getInstance(applicationContext, UserUtils.getActiveUserId(applicationContext));

            VGDLogger.v(CLASS_TAG, "Got a journey repository.")
            VGDLogger.v("LOG-2", "Got a repository.")

            // The four lambdas are passed by position: the first drops foreground state, the
            // second handles a start, the third handles a stop and the fourth reports that
            // movement monitoring has finished.
            journeyLifecycleController = JourneyRecorderModule.provideJourneyRecorder(
                this,
                ServiceControllers(
                    {
                        // stopForeground with a flag argument needs API 24, so on older versions
                        // the foreground state is not removed here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            stopForeground(STOP_FOREGROUND_REMOVE)
                            VGDLogger.v("LOG-9", "Stopped the foreground status of this service.")
                        }
                    },
                    { journeyStartType: VGDJourneyStartType ->
                        startForeground()
                        VGDLogger.v("LOG-3", "Broadcasting the journey has started.")
                        // We notify when a state has been changed
                        val broadcastIntent = Intent(RECORDING_STATE_CHANGED_BROADCAST)
                        broadcastIntent.putExtra(EXTRA_IS_RECORDING, true)
                        broadcastIntent.putExtra(EXTRA_STATE_CHANGED_TYPE, journeyStartType)
                        // For example, an AUTO start sends is_recording=true,
                        // state_changed_type=AUTO and is_movement_monitoring=true, while a MANUAL
                        // start omits the monitoring extra.
                        if (journeyStartType == VGDJourneyStartType.AUTO) {
                            VGDLogger.v("LOG-4", "Notifying legacy code that we are movement monitoring.")
                            broadcastIntent.putExtra(EXTRA_IS_MOVEMENT_MONITORING, true)
                        }
                        // The flag is set before sending, so a receiver that reads isRecording
                        // sees true.
                        isRecording = true
                        VGDLogger.v("LOG-5", "Set recording to $isRecording.")
                        sendFeedback(broadcastIntent)
                        VGDLogger.v("LOG-6", "Sent feedback.")
                    },
                    { stopType: VGDJourneyStopType ->
                        val broadcastIntent = Intent(RECORDING_STATE_CHANGED_BROADCAST)
                        broadcastIntent.putExtra(EXTRA_IS_RECORDING, false)
                        broadcastIntent.putExtra(EXTRA_STATE_CHANGED_TYPE, stopType)
                        VGDLogger.v("LOG-6", "Sent broadcast that we have stopped.")
                        // The flag is cleared before the broadcast, so receivers that query it
                        // already see false.
                        isRecording = false
                        sendFeedback(broadcastIntent)
                        VGDLogger.v("LOG-7", "Set isRecording to $isRecording.")
                    },
                    {
                        // This intent differs from an AUTO start only by
                        // is_movement_monitoring=false, and is_recording stays true.
                        val localIntent = Intent(RECORDING_STATE_CHANGED_BROADCAST)
                        localIntent.putExtra(EXTRA_IS_RECORDING, true)
                        localIntent.putExtra(EXTRA_STATE_CHANGED_TYPE, VGDJourneyStartType.AUTO)
                        localIntent.putExtra(EXTRA_IS_MOVEMENT_MONITORING, false)
                        sendFeedback(localIntent)
                        VGDLogger.v("LOG-8", "Sent feedback that movement monitoring period has completed.")
                    }
                ),
                repository,
                coroutineScope
            )

            VGDLogger.v(CLASS_TAG, "Got a journey lifecycle controller.")
            VGDLogger.v("LOG-10", "Got a journey lifecycle contorller.")
        } catch (e: Exception) {
            // Explicitly trap here, because there could be some issue with building the dependencies,
            // and there is no point in continuing.
            VGDLogger.e(CLASS_TAG, "Could not start the service.  Something went wrong when building the dependencies", e)
            VGDLogger.e("LOG-11", "Could not start the service.  Something went wrong with building dependencies.", e)
            // After a failure the controller stays uninitialized, and later commands that touch it
            // throw into the catch in onStartCommand.
            stopSelf()
        }
    }


    /**
     * Main service intent handler, basically the event bus for ServiceRecordJourney
     * Received whenever another component sends intent using [startService]
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        VGDLogger.v("Log-12", "onStartCommand was called with intent: $intent")

        // An intent with no action, or no intent at all, has nothing to dispatch.
        if (intent?.action == null) {
            return START_NOT_STICKY
        }

        // Permissions are checked on every command, including stop commands, and stopSelf leads to
        // onDestroy, which kills any active journey.
        if (!hasRequiredPermissions()) {
            VGDLogger.e(CLASS_TAG, "Required permissions are missing. Stopping ServiceRecordJourney.")
            stopSelf()
            return START_NOT_STICKY
        }

        VGDLogger.v("Log-13", "This intent has an action: ${intent.action}")

        try {
            VGDLogger.v(CLASS_TAG, "Current Intent: $intent")

            // Branches are matched in order, so the two lazy recognition actions are evaluated
            // only if no earlier constant matches.
            when (intent.action) {
                BROADCAST_NOTIFICATION_STOP -> {
                    VGDLogger.i(CLASS_TAG, "Received STOPPED broadcast from Recording Notification")
                    VGDLogger.v("Log-14", "Successfully called the notification stop.")
                    journeyLifecycleController.manualStop(false)
                }
                BROADCAST_UI_STOP -> {
                    VGDLogger.i(CLASS_TAG, "Received STOPPED broadcast from UI")
                    val deleteJourney = intent.getBooleanExtra(EXTRA_DELETE_JOURNEY, false)
                    VGDLogger.v("Log-15", "Received a UI stop broadcast.  Deleting journey: $deleteJourney")
                    journeyLifecycleController.manualStop(deleteJourney)
                }
                BROADCAST_RECORDING_STOP -> {
                    journeyLifecycleController.manualStop(false)
                    VGDLogger.v("Log-16", "Got a stop Recording Broadcast")
                }
                // Both recognition actions go to checkJourneyStatus, which decides asynchronously
                // whether to start or stop.
                activityRecognitionAction, transitionRecognitionAction -> {
                    VGDLogger.v("Log-17", "Got an autostart trigger, validating if journey recording should start.")
                    checkJourneyStatus(intent)
                }
                BROADCAST_MANUAL_START -> {
                    VGDLogger.d(CLASS_TAG, "Received a manual start trigger.")
                    VGDLogger.v("Log-18", "Got an manual start trigger.")
                    // If onCreate failed, accessing the lateinit controller throws, and the catch
                    // below turns that into stopSelf.
                    journeyLifecycleController.requestStartRecording(VGDJourneyStartType.MANUAL)
                }
                else -> {
                    VGDLogger.i(CLASS_TAG, "Got an unknown intent: " + intent.action)
                    VGDLogger.v("Log-19", "Got an unknown action from the intent.")
                }
            }
        } catch (e: Exception) {
            VGDLogger.e(CLASS_TAG, "Exception thrown while trying to start the serviceRecordJourney", e)
            VGDLogger.e("Log-20", "Exception thrown while trying to process intent.", e)
            stopSelf()
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new intents arrive.
        return START_NOT_STICKY
    }

    private fun checkJourneyStatus(intent: Intent) {
        // The coroutine runs outside onStartCommand's try/catch, so an uninitialized controller
        // would not be caught there, and the method returns early instead.
        if (!::journeyLifecycleController.isInitialized) return
        coroutineScope.launch {
            // The decision is made inside the coroutine, and any status other than TURN_ON or
            // TURN_OFF is ignored.
            when (activityRecognitionManager.shouldStartJourney(intent)) {
                JourneyStatus.TURN_ON -> {
                    VGDLogger.d(CLASS_TAG, "Received an auto-start trigger.")
                    journeyLifecycleController.requestStartRecording(VGDJourneyStartType.AUTO)
                }
                JourneyStatus.TURN_OFF -> {
                    VGDLogger.d(CLASS_TAG, "Received an auto-stop foot trigger.")
                    journeyLifecycleController.footAutoStop()
                }
                else -> {
                }
            }
        }
    }

    override fun onDestroy() {
        VGDLogger.d(CLASS_TAG, "Destroying service.")
        // The journey is killed while the scope is still active, and the scope is cancelled
        // afterwards, which drops any pending recognition checks.
        if (::journeyLifecycleController.isInitialized) journeyLifecycleController.killJourney()
        isRecording = false
        coroutineScope.cancel()

        super.onDestroy()
    }

    private fun sendFeedback(intent: Intent) {
        VGDLogger.d(CLASS_TAG, "Trying to send a broadcast to listeners with action: ${intent.action}")
        // This sends an ordinary system broadcast of the intent to registered receivers.
        sendBroadcast(intent)
    }

    override fun onLowMemory() {
        VGDLogger.w(CLASS_TAG, "Memory is low.")
        super.onLowMemory()
    }

    @SuppressLint("NewApi")
    override fun onTaskRemoved(rootIntent: Intent?) {
        VGDLogger.w(CLASS_TAG, "Task removed.")
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Both permissions are always checked so that each missing one is logged, and before Android
     * 10 background location counts as granted.
     */
    private fun hasRequiredPermissions(): Boolean {
        VGDLogger.v(CLASS_TAG, "Checking required permissions for ServiceRecordJourney.")

        val fineLocationPermissionStatus = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val backgroundLocationPermissionStatus = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        } else {
            PackageManager.PERMISSION_GRANTED // Not required before Android 10
        }

        var hasRequiredPermissions = true

        if (fineLocationPermissionStatus != PackageManager.PERMISSION_GRANTED) {
            VGDLogger.e(CLASS_TAG, "Missing ACCESS_FINE_LOCATION permission.")
            hasRequiredPermissions = false
        }

        if (backgroundLocationPermissionStatus != PackageManager.PERMISSION_GRANTED) {
            VGDLogger.e(CLASS_TAG, "Missing ACCESS_BACKGROUND_LOCATION permission.")
            hasRequiredPermissions = false
        }

        return hasRequiredPermissions
    }

    /**
     * Start recorder as a foreground service.
     * If starting a foreground service fails due to permission issues or background restrictions, it will stop itself gracefully.
     */
    private fun startForeground() {
        // Verify if app has location permissions before trying to promote to a foreground service
        val permissionStatus =
            ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
        // Only fine location is checked here, and the method returns without promoting after
        // asking the service to stop.
        if (permissionStatus == PackageManager.PERMISSION_DENIED) {
            stopSelf()
            VGDLogger.e(
                CLASS_TAG,
                "Cannot start ServiceRecordJourney due to missing location permissions. " +
                        "Either the user does not have permission granted or the code was called from a component " +
                        "that did not have this permission."
            )
            return
        }

        try {
            // If the setting is missing, the !! throws, and the catch below logs the error and
            // stops the service.
            val serviceId = SdkSettingUtil.getIntegerSetting(this, SdkSetting.VANGUARD_SERVICE_ID)!!
            val notification = VanguardRecordNotification.generateJourneyRecordNotification(applicationContext, serviceId)

            VGDLogger.v(
                "Log-21",
                "Trying to promote this as a foreground service with service id ($serviceId) and notification ($notification)."
            )

            // The location foreground-service type is passed from Android 11 onward, and 0 is
            // passed on earlier versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ServiceCompat.startForeground(this, SERVICE_ID, notification, FOREGROUND_SERVICE_TYPE_LOCATION)
            } else {
                ServiceCompat.startForeground(this, SERVICE_ID, notification, 0) // Ensure backward compatibility
            }
        } catch (e: Exception) {
            // Handle the ForegroundServiceStartNotAllowedException for Android 12+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e is ForegroundServiceStartNotAllowedException) {
                VGDLogger.e(
                    CLASS_TAG,
                    "ServiceRecordJourney was started from a background thread.", e
                )
                stopSelf()
            } else {
                VGDLogger.e(
                    CLASS_TAG,
                    "Something went wrong when trying to start ServiceRecordJourney:", e
                )
            }

            stopSelf()
        }
    }
}
