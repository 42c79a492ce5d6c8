package com.talvaria.android.vanguard.journeys.pending;

/**
 * The driver's notifications (user/me/notifications): {"notifications":{"journeysPendingConfirm":n}}
 */
public class UnconfirmedTripsResponseObject {

    /**
     * Only fields are filled on parsing, so notifications stays null when the response has no
     * "notifications" object.
     */
    public static class UnconfirmedTripsResponse {
        private Notifications notifications;

        public Notifications getNotifications() {
            return notifications;
        }
    }

    public static class Notifications {
        /**
         * Stays 0 when the key is absent, the same as no pending journeys.
         */
        private int journeysPendingConfirm;

        public int getJourneysPendingConfirm() {
            return journeysPendingConfirm;
        }
    }
}
