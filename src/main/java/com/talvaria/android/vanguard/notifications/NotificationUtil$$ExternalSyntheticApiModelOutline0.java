/*
 * Empty final class with no fields, constructors or methods declared.
 */
package com.talvaria.android.vanguard.notifications;

public final class NotificationUtil$$ExternalSyntheticApiModelOutline0
{
}
