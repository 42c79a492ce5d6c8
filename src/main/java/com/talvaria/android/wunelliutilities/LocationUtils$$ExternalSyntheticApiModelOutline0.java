/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.talvaria.android.wunelliutilities;

public final class LocationUtils$$ExternalSyntheticApiModelOutline0 {
}
