/*
 * Holds a user's profile as boxed fields, where null means never set, and links that user to
 * vehicle data kept in a local table and on a server. newInstance gives every field except
 * policyNumber and customItems a default value. getVehiclesFromServer sends a GET through
 * VGDApiService; on a 200 response it replaces this user's stored vehicles and then notifies the
 * listener, after which getVehiclesFromDB reads what was stored. The table helpers and the
 * current-vehicle calls all key on the userId field, so that id must be set before any of them
 * run.
 */
package com.talvaria.android.vanguard.dataobjects;

import android.content.Context;

import com.google.gson.Gson;
import com.rallevio.risk.telematics.vanguard.sdk.VGDApiService;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.ICompleteListener;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDHttpCompleteListener;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpRequest;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpResponse;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDVehicle;
import com.talvaria.android.vanguard.sqlite.TableHelperVehicle;
import com.talvaria.android.vanguard.users.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class VGDUser
{
	/* user properties */
	private Integer			userId								= null,
							quoteFetchCount						= null,
							discountAmount						= null;

	/**
	 * Strings start null. newInstance sets all of them except policyNumber to empty strings.
	 */
	private String			firstName							= null,
							surName								= null,
							email								= null,
							vrm									= null,
							postCode							= null,
							region								= null,
							quoteUrl							= null,
							promoCode							= null,
							policyNumber						= null,
							scoreNarrative						= null,
							clientName 							= null,
							loyaltyNumber						= null;

	/**
	 * Boxed so that an unset flag is null. Unboxing one into a boolean, for example
	 * hasActiveSession() on an instance made with the default constructor, throws
	 * NullPointerException.
	 */
	private Boolean			isPolicyRegistered					= null,
							isAnonUser							= null,
							adnaPostThreshold					= null,
							gender                              = null,
							hasActiveSession                    = null;

	/**
	 * Free-form key/value pairs. newInstance leaves this null rather than empty.
	 */
	private Map<String, String> customItems 					= null;

	private Long 			registrationDate					= null;

	/* url to get vehicle info from the server */
	private static final String	METHOD_GET_VEHICLES				= "driver/users/me/vehicles";
	
	//
	////////////////////////////// CONSTRUCTORS //////////////////////////////
	/**
	 * <h1>newInstance</h1>
	 * Factory method <b>newInstance </b> will instantiate a new <b>VGDUser</b>
	 * object with default properties.
	 */
	public static VGDUser newInstance()
	{
		VGDUser vgdUser = new VGDUser();

		// -1 is the id until the real one is set. The vehicle table and current-vehicle calls use
		// whatever id is present at the moment they run.
		vgdUser.setUserId(-1);
		vgdUser.setFirstName("");
		vgdUser.setSurName("");
		vgdUser.setEmail("");
		vgdUser.setVrm("");
		vgdUser.setIsPolicyRegistered(false);
		// A fresh user starts anonymous, unregistered and without an active session, with empty
		// strings and zero counts elsewhere.
		vgdUser.setIsAnonUser(true);
		vgdUser.setGender(false);
		vgdUser.setPostCode("");
		vgdUser.setRegion("");
		vgdUser.setAdnaPostThreshold(false);
		vgdUser.setClientName("");
		vgdUser.setLoyaltyNumber("");
		vgdUser.setQuoteUrl("");
		vgdUser.setPromoCode("");
		vgdUser.setDiscountAmount(0);
		vgdUser.setQuoteFetchCount(0);
		vgdUser.setRegistrationDate(0L);
		vgdUser.setScoreNarrative("");
		vgdUser.setActiveSession(false);

		return vgdUser;
	}

	//
	////////////////////////////// GETTERS & SETTERS //////////////////////
	public Boolean hasActiveSession(){ return hasActiveSession;}

	/**
	 * Takes a primitive, so once this is called the flag can no longer go back to null.
	 */
	public void setActiveSession(boolean hasActiveSession){this.hasActiveSession = hasActiveSession;}

	/**
	 * userId
	 */
	public Integer getUserId()									                {return userId;}
	public void setUserId(Integer userId)						                {this.userId = userId;}

	/**
	 * firstName
	 */
	public String getFirstName()								                {return firstName;}
	public void setFirstName(String firstName)					                {this.firstName = firstName;}

	/**
	 * surName
	 */
	public String getSurName()									                {return surName;}
	public void setSurName(String surName)						                {this.surName = surName;}

	/**
	 * email
	 */
	public String getEmail()									                {return email;}
	public void setEmail(String email)							                {this.email = email;}

	/**
	 * vrm
	 */
	public String getVrm()										                {return vrm;}
	public void setVrm(String vrm)								                {this.vrm = vrm;}

	/**
	 * isPolicyRegistered
	 */
	public Boolean getIsPolicyRegistered()						                {return isPolicyRegistered;}
	public void setIsPolicyRegistered(Boolean isPolicyRegistered)	            {this.isPolicyRegistered = isPolicyRegistered;}

	/**
	 * isAnonUser
	 */
	public Boolean getIsAnonUser()								                {return isAnonUser;}
	public void setIsAnonUser(Boolean isAnonUser)				                {this.isAnonUser = isAnonUser;}

	/**
	 * gender
	 */
	public Boolean getGender()									                {return gender;}
	public void setGender(Boolean gender)						                {this.gender = gender;}

	/**
	 * postCode
	 */
	public String getPostCode()									                {return postCode;}
	public void setPostCode(String postCode)					                {this.postCode = postCode;}

	/**
	 * region
	 */
	public String getRegion()									                {return region;}
	public void setRegion(String region)						                {this.region = region;}

	/**
	 * adnaPostThreshold
	 */
	public Boolean isAdnaPostThreshold()						                {return adnaPostThreshold;}
	public void setAdnaPostThreshold(Boolean adnaPostThreshold)	                {this.adnaPostThreshold = adnaPostThreshold;}

	/**
	 * clientName
	 */
	public String getClientName()								                {return clientName;}
	public void setClientName(String clientName)				                {this.clientName = clientName;}

	/**
	 * loyaltyNumber
	 */
	public String getLoyaltyNumber()							                {return loyaltyNumber;}
	public void setLoyaltyNumber(String loyaltyNumber)			                {this.loyaltyNumber = loyaltyNumber;}

	/**
	 * quoteUrl
	 */
	public String getQuoteUrl()									                {return quoteUrl;}
	public void setQuoteUrl(String quoteUrl)					                {this.quoteUrl = quoteUrl;}

	/**
	 * promoCode
	 */
	public String getPromoCode()								                {return promoCode;}
	public void setPromoCode(String promoCode)					                {this.promoCode = promoCode;}

	/**
	 * discountAmount
	 */
	public Integer getDiscountAmount()							                {return discountAmount;}
	public void setDiscountAmount(Integer discountAmount)		                {this.discountAmount = discountAmount;}

	/**
	 * quoteFetchCount
	 */
	public Integer getQuoteFetchCount()							                {return quoteFetchCount;}
	public void setQuoteFetchCount(Integer quoteFetchCount)		                {this.quoteFetchCount = quoteFetchCount;}

	/**
	 * registration date
	 */
	public Long getRegistrationDate()							                {return registrationDate;}
	public void setRegistrationDate(Long registrationDate)		                {this.registrationDate = registrationDate;}

	/**
	 * scoreNarrative
	 */
	public String getScoreNarrative()							                {return scoreNarrative;}
	public void setScoreNarrative(String scoreNarrative)		                {this.scoreNarrative = scoreNarrative;}

	/**
	 * custom items
	 * This can hold a list of items stored as key/value pairs.
	 */
	public Map<String, String> getCustomItems() 				                {return customItems;}
	public void setCustomItems(Map<String, String> customItems)                  {this.customItems = customItems;}

	/**
	 * policyNumber
	 */
	public String getPolicyNumber() 							                 {return policyNumber;}
	public void setPolicyNumber(String policyNumber) 			                 {this.policyNumber = policyNumber;}

	/**
	 * Vehicle
	 */
	public VGDVehicle[] getVehiclesFromDB(Context context)
	{
		// Returns what TableHelperVehicle holds for the current userId. Call it after
		// getVehiclesFromServer completes without error to read what that call stored.
		return TableHelperVehicle.getVehicles(context, userId);
	}

	public void getVehiclesFromServer(final Context context, final ICompleteListener completeListener)
	{
		Map<String, String> 		headers 		= new HashMap<>(4);
		headers.put("Content-Type", 			"application/json;charset=UTF-8");
		headers.put("accept", 					"application/json");
		headers.put("Cache-Control", 			"no-cache");
		// Asks for JSON, bypasses caches and selects version 2.0 of the service.
		headers.put("X-API-Service-Version", 	"2.0");

		// A GET of the relative vehicles path with no request body.
		VGDHttpRequest request = new VGDHttpRequest(VGDHttpRequest.Method.GET, METHOD_GET_VEHICLES, headers, null, 10);
		new VGDApiService(context).sendRequest(request, new IVGDHttpCompleteListener()
		{
			@Override
			public void onComplete(VGDHttpResponse result, VGDError error)
			{
				// A transport error is passed to the listener unchanged and takes precedence over
				// any response. Each branch below calls onComplete exactly once.
				if(error != null)
				{
					completeListener.onComplete(error);
				}
				else
				{
					if(result != null)
					{
						// Only status 200 counts as success. Any other code, such as 204, goes to
						// the error branch with the response body in the message.
						if(result.getStatusCode() == 200)
						{
							// new String(byte[]) decodes with the platform default charset.
							String vehiclesJsonString = new String(result.getBody());
							System.out.println("Result : " + vehiclesJsonString);


							Gson gson = new Gson();
							// Gson maps the JSON array straight to VGDVehicle[]. The stored rows
							// for userId are then deleted before the new array is inserted, so the
							// table is left holding what this response listed. userId is read from
							// the field when the response arrives, not when the request was sent.
							VGDVehicle[] vehicles = gson.fromJson(vehiclesJsonString, VGDVehicle[].class);

							/* bulk delete the existing vehicles docs */
							TableHelperVehicle.bulkDelete(context, userId);
							/* bulk insert the vehicles array */
							TableHelperVehicle.bulkInsert(context, userId, vehicles);

							/* complete successfully with no error */
							completeListener.onComplete(null);
						}
						else
						{
							// The body is put into the error message so the listener sees the
							// server's text.
							System.out.println("Error " + new String(result.getBody()));

							/* the status code was not 200, so complete with an error object */
							completeListener.onComplete(new VGDError(-1, "Error getting vehicles data " + new String(result.getBody())));
						}
					}
					else
					{
						// Reached when the service reports neither an error nor a response. The
						// listener still receives an error, so it is not left waiting.
						System.out.println("No error or response getting vehicles data.");
						/* no error or response, so complete with an error object */
						completeListener.onComplete(new VGDError(-1, "\"No error or response getting vehicles data.\""));
					}
				}
			}
		});
	}

	/**
	 * Delegates to UserUtils, passing this user's id alongside the context.
	 */
	public Long getCurrentVehicleId(Context context)
	{
		return UserUtils.getCurrentVehicleId(context, userId);
	}

	/**
	 * Stores vehicleId as the current vehicle for this userId through UserUtils. Nothing on this
	 * object changes.
	 */
	public void setCurrentVehicleId(Context context, long vehicleId)
	{
		UserUtils.setCurrentVehicle(context, userId, vehicleId);
	}
}
