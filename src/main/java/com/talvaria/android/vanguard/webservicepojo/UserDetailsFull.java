/*
 * Declares no fields or methods of its own, so instances carry no data.
 */
package com.talvaria.android.vanguard.webservicepojo;

public class UserDetailsFull {
}
