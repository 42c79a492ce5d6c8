/*
 * Reads a version-check reply whose JSON keys are capitalised, mapping each to a lowercase field
 * through @SerializedName. It extends no response base class, so only these four string values are
 * filled, and any key missing from the reply leaves its field null.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionCheckResponse {

    @Expose
    @SerializedName("Version")
    private String version;

    @Expose
    @SerializedName("DirectLink")
    private String directLink;

    @Expose
    @SerializedName("Link")
    private String link;

    @Expose
    @SerializedName("Warning")
    private String warning;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDirectLink() {
        return directLink;
    }

    public void setDirectLink(String directLink) {
        this.directLink = directLink;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }
}
