package com.rallevio.risk.telematics.vanguard.sdk.auto

/**
 * The possible states that the user may have at any given moment.
 */
enum class UserState {
    /**
     * The user is in a vehicle.
     */
    IN_VEHICLE,

    /**
     * The user is traveling on foot.
     */
    ON_FOOT,

    /**
     * The user is traveling via an unsupported activity.
     */
    IGNORED_ACTIVITY,

    /**
     * There is no activity associated with the user.
     */
    NOT_ACTIVITY
}
