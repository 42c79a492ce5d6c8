/*
 * Driver cancellation request body: only the inherited user token.
 */
package com.talvaria.android.vanguard.webservicepojo;

public class CancelDriverRequest extends GenericUserRequest {
}
