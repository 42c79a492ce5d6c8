/*
 * Read-only serializable profile of the driver. No field has a setter, so values arrive only
 * through reflection or deserialization, and any field the source lacks stays null.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

/**
 * The driver's profile (user/me)
 */
public class DriverUserDetailsFullDto implements Serializable {
    private String loginId;
    /**
     * telematicsid and loginId are separate strings; nothing here ties one to the other.
     */
    private String telematicsid;
    private String region;
    private String postcode;
    private String email;
    private String firstname;
    private String surname;

    public String getLoginId() {
        return loginId;
    }

    public String getTelematicsid() {
        return telematicsid;
    }

    public String getRegion() {
        return region;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getSurname() {
        return surname;
    }
}
