/*
 * Mutable outcome of a device update that keeps statusCode apart from resultcode and
 * resultmessage; the ints start at 0 and the message at null.
 */
package com.talvaria.android.vanguard.devices;

/**
 * The outcome of a device update (device/update)
 */
public class UpdateDeviceResponse {
    private int statusCode;
    private int resultcode;
    private String resultmessage;

    public int getStatusCode() { return statusCode; }
    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
    public int getResultcode() { return resultcode; }
    public void setResultcode(int resultcode) { this.resultcode = resultcode; }
    public String getResultmessage() { return resultmessage; }
    public void setResultmessage(String resultmessage) { this.resultmessage = resultmessage; }
}
