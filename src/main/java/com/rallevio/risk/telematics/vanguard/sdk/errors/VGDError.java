package com.rallevio.risk.telematics.vanguard.sdk.errors;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VanguardError;

/**
 * This class is used to provide error information for the api
 */
public class VGDError
{
	/**
	 * errorCode is a boxed Integer and may be null. getVanguardError unboxes it and then throws
	 * NullPointerException.
	 */
	private Integer errorCode;
	private String errorMessage;
	private String errorDomain;

	/**
	 * Parameterized constructor to initialise object
	 * 
	 * @param errorCode The error code to set
	 */
	public VGDError(Integer errorCode)
	{
		// The shorter constructors set the message and domain to empty strings rather than null.
		// The setters still accept null.
		this(errorCode, "", "");
	}

	/**
	 * Parameterized constructor to initialise object
	 * 
	 * @param errorCode The error code to set
	 * @param errorMessage The error message to set
	 */
	public VGDError(Integer errorCode, String errorMessage)
	{
		this(errorCode, errorMessage, "");
	}
	/**
	 * Parameterized constructor to initialise object
	 *
	 * @param errorCode The error code to set
	 * @param errorMessage The error message to set
	 * @param errorDomain The error domain to set
	 */
	public VGDError(Integer errorCode, String errorMessage, String errorDomain)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDomain = errorDomain;
	}

	/**
	 * Gets the error code
	 * 
	 * @return The error code
	 */
	public Integer getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Gets the VanguardError
	 *
	 * @return The error
	 */
	public VanguardError getVanguardError()
	{ return VanguardError.fromOrdinal(getErrorCode()); }

	/**
	 * Sets the error code
	 * 
	 * @param errorCode The error code to set
	 */
	public void setErrorCode(Integer errorCode)
	{
		this.errorCode = errorCode;
	}

	/**
	 * Gets the error message
	 * 
	 * @return The error message
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * Sets the error message
	 * 
	 * @param errorMessage The error message to set
	 */
	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	/**
	 * Gets the error domain
	 *
	 * @return The error domain
	 */
	public String getErrorDomain()
	{
		return errorDomain;
	}

	/**
	 * Sets the error domain
	 *
	 * @param errorDomain The error domain to set
	 */
	public void setErrorDomain(String errorDomain)
	{
		this.errorDomain = errorDomain;
	}
	@Override
	public String toString()
	{
		// The message and domain are quoted, so an empty value prints as '' and a null prints as
		// 'null'.
		return "VGDError{" +
				"errorCode=" + errorCode +
				", errorMessage='" + errorMessage + '\'' +
				", errorDomain='" + errorDomain + '\'' +
				'}';
	}
}
