/*
 * An empty final class with no fields or methods, so it carries no behavior.
 */
package com.rallevio.risk.telematics.vanguard.sdk;

public final class VGDUserManager$$ExternalSyntheticBackport0 {}
