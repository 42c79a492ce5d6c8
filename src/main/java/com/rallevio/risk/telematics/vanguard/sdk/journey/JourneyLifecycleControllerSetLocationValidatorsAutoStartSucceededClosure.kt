package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

/**
 * Auto start validator succeeded: the automatic journey moved enough within the movement monitoring period.
 */
internal class JourneyLifecycleControllerSetLocationValidatorsAutoStartSucceededClosure(
    private val controller: JourneyLifecycleController
) : () -> Unit {

    override fun invoke() {
        VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(setLocationValidators) Movement monitoring period has completed.")
        // Only the service is told. The journey goes on recording unchanged.
        controller.serviceControllers.onMovementMonitoringComplete()
    }
}
