/*
 * Final class with one static method, m, whose body is empty.
 */
package com.talvaria.android.vanguard.notifications;

public final class NotificationUtil$$ExternalSyntheticApiModelOutline1
{

    public static void m()
    {
    }
}
