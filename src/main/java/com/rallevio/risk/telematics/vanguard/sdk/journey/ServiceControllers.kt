package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType

/**
 * Callbacks through which the [JourneyLifecycleController] drives the service that hosts it.
 *
 * @property onStopService called when no journey is left to record.
 * @property onJourneyStart called when a journey has started.
 * @property onJourneyStop called when a journey has stopped.
 * @property onMovementMonitoringComplete called when an automatic journey has passed its movement monitoring period.
 */
internal class ServiceControllers(
    val onStopService: () -> Unit,
    val onJourneyStart: (VGDJourneyStartType) -> Unit,
    val onJourneyStop: (VGDJourneyStopType) -> Unit,
    val onMovementMonitoringComplete: () -> Unit
)
