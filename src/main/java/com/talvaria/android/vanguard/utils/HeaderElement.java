package com.talvaria.android.vanguard.utils;

/**
 * An element of an HTTP header value
 */
public class HeaderElement {
}
