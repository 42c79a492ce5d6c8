package com.rallevio.risk.telematics.vanguard.sdk.errors;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyErrorReason;

/**
 * This is a mutable holder. The no-argument constructor leaves error and message null until set is
 * called.
 */
public class VGDJourneyError
{
	private VGDJourneyErrorReason error;

	private String message;

	public VGDJourneyError()
	{
	}
	
	public VGDJourneyError(VGDJourneyErrorReason initialError, String initialMessage)
	{
		this.error = initialError;

		this.message = initialMessage;
	}

	/**
	 * Gets the error reason
	 * 
	 * @return The error reason
	 */
	public VGDJourneyErrorReason getError()
	{
		return error;
	}

	/**
	 * This setter is private, so outside code changes fields only through the set overloads.
	 */
	private void setError(VGDJourneyErrorReason error)
	{
		this.error = error;
	}

	/**
	 * Gets the message
	 * 
	 * @return The message
	 */
	public String getMessage()
	{
		return message;
	}

	private void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * Sets the object with given VGDJourneyError object
	 * 
	 * @param other The error to set
	 */
	public void set(VGDJourneyError other)
	{
		// A null other is ignored and leaves this unchanged. Otherwise both fields are copied,
		// including null values.
		if(other != null)
		{
			setError(other.getError());
			
			setMessage(other.getMessage());
		}
	}

	/**
	 * Sets the object with the given error reason and message
	 * 
	 * @param errorReason The error reason to set
	 * @param errorMessage The error message to set
	 */
	public void set(VGDJourneyErrorReason errorReason, String errorMessage)
	{
		this.setError(errorReason);

		this.setMessage(errorMessage);
	}
}
