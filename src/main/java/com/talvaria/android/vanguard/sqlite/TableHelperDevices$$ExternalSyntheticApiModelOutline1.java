/*
 * Empty final class in this package; it declares no fields or methods.
 */
package com.talvaria.android.vanguard.sqlite;

public final class TableHelperDevices$$ExternalSyntheticApiModelOutline1 {
}
