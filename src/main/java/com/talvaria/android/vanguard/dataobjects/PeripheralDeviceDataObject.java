/*
 * Represents one peripheral device record and moves it between memory and a content provider table
 * whose rows are matched on column "a", which holds the MAC address. persist looks that address up
 * and then either updates the matching row or inserts a new one. getPeripheralDeviceByMacAddress
 * and getAllPeripheralDevices read rows back through fromCursor, and deletePeripheralDevice
 * removes rows. Each of these builds the same escaped where clause on column "a" and gets its URI
 * from ProviderPeripheralDevice using the supplied Context.
 */
package com.talvaria.android.vanguard.dataobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.sqlite.ProviderPeripheralDevice;
import com.talvaria.android.wunelliutilities.Calendar;

import java.util.ArrayList;

public class PeripheralDeviceDataObject
{
	private static final String TAG = PeripheralDeviceDataObject.class.getSimpleName();

	/**
	 * Unset strings stay null. persist refuses to write while macAddress, deviceVendor or
	 * firmwareVersion is null, but deviceModel may be null.
	 */
	private String macAddress			= null,
				   deviceVendor			= null,
				   deviceModel			= null,
				   firmwareVersion		= null;

	private boolean connectedState 			= false,
					autoConnectOnDiscovery	= false,
					inBootMode 				= false;

	/**
	 * Both dates have only private setters, so outside code sees them only after fromCursor fills
	 * them from columns "c" and "i".
	 */
	private long originalPairedDate 	= 0L,
				 lastConnectedDate 		= 0L,
				 insertionCount 		= 0L,
				 pluggedInTime	 		= 0L,
				 ignitionOnTime 		= 0L;

	/**
	 * Stays -1 until setType or a loaded row sets it. persist writes it to column "l" as it is.
	 */
	private int type = -1;

	@Override
	public String toString()
	{
		return	  "macAddress:"				+ macAddress				+ "\n"
				+ "connectedState:"			+ connectedState			+ "\n"
				+ "originalPairedDate:"		+ originalPairedDate		+ "\n"
				+ "lastConnectedDate:"		+ lastConnectedDate			+ "\n"
				+ "deviceVendor:"			+ deviceVendor				+ "\n"
				+ "deviceModel:"			+ deviceModel				+ "\n"
				+ "firmwareVersion:"		+ firmwareVersion			+ "\n"
				+ "insertionCount:"			+ insertionCount			+ "\n"
				+ "pluggedInTime:"			+ pluggedInTime				+ "\n"
				+ "ignitionOnTime:"			+ ignitionOnTime			+ "\n"
				+ "autoConnectOnDiscovery:"	+ autoConnectOnDiscovery	+ "\n"
				+ "type:"					+ type						+ "\n"
				+ "inBootMode:"				+ inBootMode				+ "\n";
	}

	public int getType(){return type;}
	public void setType(int type){this.type = type;}
	public boolean isInBootMode(){return inBootMode;}
	public void setInBootMode(boolean inBootMode){this.inBootMode = inBootMode;}
	public long getPluggedInTime(){return pluggedInTime;}
	public void setPluggedInTime(long pluggedInTime){this.pluggedInTime = pluggedInTime;}
	public long getIgnitionOnTime(){return ignitionOnTime;}
	public void setIgnitionOnTime(long ignitionOnTime){this.ignitionOnTime = ignitionOnTime;}
	public String getMacAddress(){return macAddress;}
	public void setMacAddress(String macAddress){this.macAddress = macAddress;}
	public boolean isConnectedState(){return connectedState;}
	public void setConnectedState(boolean connectedState){this.connectedState = connectedState;}
	public long getOriginalPairedDate(){return originalPairedDate;}
	private void setOriginalPairedDate(long originalPairedDate){this.originalPairedDate = originalPairedDate;}
	public long getLastConnectedDate(){return lastConnectedDate;}
	private void setLastConnectedDate(long lastConnectedDate){this.lastConnectedDate = lastConnectedDate;}
	public String getDeviceVendor(){return deviceVendor;}
	public void setDeviceVendor(String deviceVendor){this.deviceVendor = deviceVendor;}
	public String getDeviceModel(){return deviceModel;}
	public void setDeviceModel(String deviceModel){this.deviceModel = deviceModel;}
	public String getFirmwareVersion(){return firmwareVersion;}
	public void setFirmwareVersion(String firmwareVersion){this.firmwareVersion = firmwareVersion;}
	public long getInsertionCount(){return insertionCount;}
	public void setInsertionCount(long insertionCount){this.insertionCount = insertionCount;}
	public boolean getAutoConnectOnDiscovery(){return autoConnectOnDiscovery;}
	public void setAutoConnectOnDiscovery(boolean autoConnectOnDiscovery)
	{
		this.autoConnectOnDiscovery = autoConnectOnDiscovery;
	}

	/**
	 * <h2>persist</h2>
	 * method to insert or update an peripheral device in database
	 * @param context: the application context
	 * @return true on success, otherwise false
	 */
	public synchronized boolean persist(Context context)
	{
		// Without a Context there is no ContentResolver, so the call logs and reports failure
		// instead of throwing.
		if(context == null)
		{
			VGDLogger.d(TAG , "persist not possible as context is null");
			return false;
		}

		VGDLogger.d(TAG , "persist AutoConnectOnDiscovery " + autoConnectOnDiscovery);

		// All missing names are gathered into one log line before returning false. For example, a
		// null vendor and a null firmware version give "deviceVendor firmwareVersion ".
		if(macAddress == null || deviceVendor == null || firmwareVersion == null)
		{
			String reasonString = "";

			if(macAddress == null)
				reasonString+="macAddress ";

			if(deviceVendor == null)
				reasonString+="deviceVendor ";

			if(firmwareVersion == null)
				reasonString+="firmwareVersion ";

			VGDLogger.d(TAG, "persist not possible as " + reasonString + " is null");
			return false;
		}

		// The look-up-then-write sequence is guarded by synchronized on this instance only. Two
		// different objects with the same address can still interleave, and both can take the
		// insert path.
		boolean shouldUpdateInsteadOfInsert = false;

		Cursor peripheralDeviceCursor = null;

		String[] 	projection 		= {"_id", "a"};
		// sqlEscapeString wraps the address in single quotes and doubles any quote inside it, so
		// AA:BB becomes a = 'AA:BB'. The same clause is reused for the update below.
		String		where 			= "a = " + DatabaseUtils.sqlEscapeString(macAddress);

		try
		{
			// Only existence matters here: any row count above zero selects the update path. A
			// null cursor is treated as no row, so an insert follows.
			peripheralDeviceCursor = context.getContentResolver().query(ProviderPeripheralDevice.getPeripheralDeviceQuery(context), projection, where, null, null);

			if(peripheralDeviceCursor!=null)
			{
				if(peripheralDeviceCursor.getCount()>0)
				{
					shouldUpdateInsteadOfInsert = true;
				}
			}
		}
		catch (Exception e)
		{
			VGDLogger.e(TAG, "persist", e);
			// The failure is logged and rethrown, so a query error does not make persist return
			// false. The finally block still closes the cursor.
			throw e;
		}
		finally
		{
			if(peripheralDeviceCursor != null)
				peripheralDeviceCursor.close();
		}


		ContentValues contentValues = new ContentValues();

		contentValues.put("a", 		 macAddress);
		contentValues.put("b",     connectedState);
		contentValues.put("d", 			 deviceVendor);
		contentValues.put("e", 				 deviceModel);
		contentValues.put("f",    firmwareVersion);
		contentValues.put("g",	 insertionCount);
		contentValues.put("h", 	 pluggedInTime);
		contentValues.put("i", Calendar.INSTANCE.currentTime());
		contentValues.put("j",	autoConnectOnDiscovery);
		contentValues.put("k", 	 ignitionOnTime);
		contentValues.put("l", 	 	 type);
		contentValues.put("m", 	 	 inBootMode);


		if(shouldUpdateInsteadOfInsert)
		{
			int rowCount = context.getContentResolver().update(ProviderPeripheralDevice.getPeripheralDeviceUpdate(context), contentValues, where, null);

			// Success needs exactly one changed row. Zero rows, or two rows sharing this address,
			// both log a warning and fall through to return false.
			if(rowCount == 1)
			{
				VGDLogger.d(TAG , "persist updated PeripheralDeviceDataObject: " + PeripheralDeviceDataObject.this.toString());
				return true;
			}
			else
			{
				VGDLogger.w(TAG , "persist failed to update PeripheralDeviceDataObject: " + PeripheralDeviceDataObject.this.toString() + " \nupdated rows:" + rowCount);
			}
		}
		else
		{
			// Column "c" is set only when inserting, so later updates keep the first stored time,
			// while column "i" gets the current time on every save. The insert succeeds when the
			// resolver returns a non-null Uri.
			contentValues.put("c", Calendar.INSTANCE.currentTime());
			Uri uri = context.getContentResolver().insert(ProviderPeripheralDevice.getPeripheralDeviceInsert(context), contentValues);

			if(uri!=null)
			{
				VGDLogger.d(TAG , "persist created PeripheralDeviceDataObject: " + PeripheralDeviceDataObject.this.toString());
				return true;
			}
			else
			{
				VGDLogger.w(TAG , "persist failed to create PeripheralDeviceDataObject: " + PeripheralDeviceDataObject.this.toString());
			}
		}

		return false;
	}

	/**
	 * Get peripheral device from db
	 *
	 * @param context
	 * @param macAddress
	 * @return the stored device, or null if not found
	 */
	public static PeripheralDeviceDataObject getPeripheralDeviceByMacAddress(Context context, String macAddress)
	{
		// Returns null for missing arguments, a null cursor, no matching row, or any exception.
		// Exceptions are logged and not rethrown, so callers cannot tell these cases apart.
		if(context == null || macAddress == null)
			return null;

		PeripheralDeviceDataObject	peripheralDeviceDataObject = null;

		Cursor 	deviceCursor = null;

		String	where 		 = "a = " + DatabaseUtils.sqlEscapeString(macAddress);
		
		VGDLogger.d(TAG, "getPeripheralDeviceByMacAddress where = " + where);

		try
		{
			deviceCursor = context.getContentResolver().query(ProviderPeripheralDevice.getPeripheralDeviceQuery(context), null, where, null, null);

			if(deviceCursor == null)
			{
				VGDLogger.d(TAG, "getPeripheralDeviceByMacAddress deviceCursor is null");
			}
			else if(deviceCursor.moveToFirst())
			{
				// Only the first matching row is read, even if several rows share the address.
				peripheralDeviceDataObject = fromCursor(deviceCursor);
			}
			else
			{
				VGDLogger.d(TAG, "getPeripheralDeviceByMacAddress deviceCursor is deviceCursor.moveToFirst() failed");
			}
		}
		catch (Exception e){VGDLogger.e(TAG , "Exception while getting peripheral device from DB", e);}
		finally { if(deviceCursor!=null){ deviceCursor.close(); } }

		return peripheralDeviceDataObject;
	}

	/**
	 * <h2>deletePeripheralDevice</h2>
	 * method to delete a Peripheral device in database
	 * @param context		: the application context
	 * @param macAddress	: the device mac address
	 */
	public static void deletePeripheralDevice(Context context, String macAddress)
	{
		if(context == null || macAddress == null)
			return;

		String where =  	"a = " + DatabaseUtils.sqlEscapeString(macAddress);
		// Removes every row whose column "a" matches the escaped address. The number of deleted
		// rows is discarded, so the caller is not told whether any row existed.
		context.getContentResolver().delete(ProviderPeripheralDevice.getPeripheralDeviceDelete(context), where, null);
	}

	/**
	 * Returns null only when context is null. A null cursor or an empty table yields an empty
	 * list, and a query or read exception is logged and rethrown.
	 */
	public static ArrayList<PeripheralDeviceDataObject> getAllPeripheralDevices(Context context)
	{
		if(context==null){return null;}

		ArrayList<PeripheralDeviceDataObject> peripheralDevices = null;

		Cursor cursor = null;

		try
		{
			peripheralDevices = new ArrayList<>(0);

			// Sorted on column "i" descending. persist writes the current time there on each save,
			// so the most recently persisted device comes first.
			cursor = context.getContentResolver().query(ProviderPeripheralDevice.getPeripheralDeviceQuery(context), null, null, null, "i DESC");

			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					while (!cursor.isAfterLast())
					{
						peripheralDevices.add(fromCursor(cursor));
						cursor.moveToNext();//// move cursor to the next item
					}
				}//if(cursor.moveToFirst())
			}//if(cursor != null)
		}
		catch (Exception e)
		{
			VGDLogger.e(TAG, "getAllPeripheralDevices", e);
			throw e;
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}

		return peripheralDevices;
	}

	/**
	 * <h2>fromCursor</h2>
	 * method to get populated PeripheralDeviceDataObject from cursor object
	 * @param cursor	: the cursor object
	 * @return PeripheralDeviceDataObject
	 */
	private static PeripheralDeviceDataObject fromCursor(Cursor cursor)
	{
		// Copies the row at the cursor's current position without moving the cursor. Column "c"
		// becomes originalPairedDate and column "i" becomes lastConnectedDate.
		PeripheralDeviceDataObject pdo = new PeripheralDeviceDataObject();

		pdo.setMacAddress(			   	cursor.getString(cursor.	  getColumnIndex("a")));
		// Booleans written by persist come back as numbers. Columns "b" and "j" count any value
		// above zero as true, while "m" must equal exactly 1, so a stored 2 gives true for
		// connectedState but false for inBootMode.
		pdo.setConnectedState(		   	cursor.getInt   (cursor.   	  getColumnIndex("b")) > 0);
		pdo.setOriginalPairedDate(	   	cursor.getLong  (cursor.	  getColumnIndex("c")));
		pdo.setDeviceVendor(			cursor.getString(cursor.	  getColumnIndex("d")));
		pdo.setDeviceModel(			 	cursor.getString(cursor.	  getColumnIndex("e")));
		pdo.setFirmwareVersion(        	cursor.getString(cursor.	  getColumnIndex("f")));
		pdo.setInsertionCount(         	cursor.getLong  (cursor.	  getColumnIndex("g")));
		pdo.setPluggedInTime(         	cursor.getLong  (cursor.	  getColumnIndex("h")));
		pdo.setLastConnectedDate(	   	cursor.getLong  (cursor.	  getColumnIndex("i")));
		pdo.setAutoConnectOnDiscovery( 	cursor.getLong  (cursor.	  getColumnIndex("j")) > 0);
		pdo.setIgnitionOnTime(  	   	cursor.getLong  (cursor.	  getColumnIndex("k")));
		pdo.setType(		 			cursor.getInt   (cursor.	  getColumnIndex("l")));
		pdo.setInBootMode(				cursor.getInt   (cursor.	  getColumnIndex("m")) == 1);

		return pdo;
	}
}
