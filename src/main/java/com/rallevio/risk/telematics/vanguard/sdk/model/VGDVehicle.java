/*
 * Mutable record of one vehicle: each field has a plain getter and setter, nothing is validated or
 * copied, and a field that is never set keeps its Java default, 0 for the numbers and null for the
 * strings.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model;

/**
 * A vehicle of the user, as the server lists it (driver/users/me/vehicles)
 */
public class VGDVehicle {

    /**
     * An id of 0 may be a real zero or a value that was never set; the type cannot tell the two
     * apart.
     */
    private int id;
    private String make;
    private String vin;
    /**
     * The year is kept as text and never parsed, so any string is accepted as it stands.
     */
    private String manufacturedYear;
    private String nickname;
    private String licensePlateNo;
    private String model;
    private String color;
    /**
     * vehicleUUID and externalReferenceId are identifiers separate from the numeric id, held as
     * strings with no format check.
     */
    private String vehicleUUID;
    private String externalReferenceId;
    private int userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getManufacturedYear() {
        return manufacturedYear;
    }

    public void setManufacturedYear(String manufacturedYear) {
        this.manufacturedYear = manufacturedYear;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLicensePlateNo() {
        return licensePlateNo;
    }

    public void setLicensePlateNo(String licensePlateNo) {
        this.licensePlateNo = licensePlateNo;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getVehicleUUID() {
        return vehicleUUID;
    }

    public void setVehicleUUID(String vehicleUUID) {
        this.vehicleUUID = vehicleUUID;
    }

    public String getExternalReferenceId() {
        return externalReferenceId;
    }

    public void setExternalReferenceId(String externalReferenceId) {
        this.externalReferenceId = externalReferenceId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
