/*
 * Declares five callbacks, each taking a Bundle, for logout, deactivation and driver-cancellation
 * outcomes.
 */
package com.talvaria.android.vanguard.users;

import android.os.Bundle;

public interface IUserSessionManager {
    void onLoggedOutSuccess(Bundle bundle);

    void onDeActivateSuccess(Bundle bundle);

    void onDeActivateFail(Bundle bundle);

    void onCancelDriverSuccess(Bundle bundle);

    void onCancelDriverFail(Bundle bundle);
}
