/*
 * Wraps a telematics id and extracts one from a JWT refresh token by decoding the token's middle
 * segment and searching it for a telematicsId string field.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model;

import android.util.Base64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VGDTelematicsId {
    private final String telematicsId;

    VGDTelematicsId(String telematicsId) {
        this.telematicsId = telematicsId;
    }

    public String getTelematicsId() {
        return telematicsId;
    }

    public static VGDTelematicsId fromRefreshToken(String refreshToken) {

        if (refreshToken == null) {
            throw new NullPointerException("Refresh token cannot be null.");
        }

        // split drops trailing empty strings, so a token ending in a dot counts fewer than three
        // parts and is rejected.
        String[] parts = refreshToken.split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Token must be JWT format.");
        }

        try {

            // JWT payload is base64url-encoded JSON
            String payload = parts[1];
            String decoded = new String(Base64.decode(payload, Base64.URL_SAFE));

            // Matches only the compact form with no spaces around the colon; for a payload
            // {"telematicsId":"abc"} the captured group is abc.
            Pattern pattern = Pattern.compile("\"telematicsId\":\"([^\"]+)\"");
            Matcher matcher = pattern.matcher(decoded);

            if (matcher.find()) {
                return new VGDTelematicsId(matcher.group(1));
            }
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Invalid Payload format", e);
        }

        throw new IllegalArgumentException("Telematics ID not found.");
    }
}
