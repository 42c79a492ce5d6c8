/*
 * Logout request body: nothing beyond the inherited user token.
 */
package com.talvaria.android.vanguard.webservicepojo;

public class LogoutUserRequest extends GenericUserRequest {
}
