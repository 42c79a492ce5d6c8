/*
 * Pairs the outcome of one HTTP task as a response and an error, either of which may be null and
 * each of which can be replaced after construction.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model;

import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;

import java.io.Serializable;

public class VGDHttpTaskResult implements Serializable {

    private VGDHttpResponse response;
    private VGDError error;

    public VGDHttpTaskResult(VGDHttpResponse response, VGDError error) {
        this.response = response;
        this.error = error;
    }

    public VGDHttpResponse getResponse() {
        return response;
    }

    public void setResponse(VGDHttpResponse response) {
        this.response = response;
    }

    public VGDError getError() {
        return error;
    }

    public void setError(VGDError error) {
        this.error = error;
    }
}
