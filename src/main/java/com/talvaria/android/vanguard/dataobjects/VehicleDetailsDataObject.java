/*
 * Carries a vehicle's description and registration number, mapped by Gson from JSON keys of the
 * same names.
 */
package com.talvaria.android.vanguard.dataobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleDetailsDataObject
{
	@Expose
	@SerializedName("vehicleDescription")
	private String vehicleDescription = null;

	@Expose
	@SerializedName("registrationNumber")
	private String registrationNumber = null;

	public VehicleDetailsDataObject()
	{

	}

	public VehicleDetailsDataObject(String vehicleDescription, String registrationNumber)
	{
		this.vehicleDescription = vehicleDescription;
		this.registrationNumber = registrationNumber;
	}

	public String getDescription(){return vehicleDescription;}
	public void setDescription(String vehicleDescription){this.vehicleDescription = vehicleDescription;}
	/**
	 * The VRM accessors read and write registrationNumber.
	 */
	public String getVRM(){return registrationNumber;}
	public void setVRM(String registrationNumber){this.registrationNumber =registrationNumber;}
}
