/*
 * Checked exception carrying a fixed message for calls on the wrong thread.
 */
package com.talvaria.android.vanguard.users;

public class WrongThreadException extends Exception {
    public WrongThreadException() {
        super("Method called on wrong thread");
    }
}
