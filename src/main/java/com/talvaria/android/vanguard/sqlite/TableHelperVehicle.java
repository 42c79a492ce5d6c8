/*
 * Keeps vehicles in an encrypted SQLite table whose schema comes from the column constants below.
 * onCreate builds the table, and the data methods read and write it through the database that
 * DatabaseHelperVanguard.getInstance provides, so that table must already exist when they run.
 * bulkDelete removes one user's rows, bulkInsert writes a batch of VGDVehicle objects tagged with
 * a user id inside one transaction, and getVehicles reads rows back into VGDVehicle objects. The
 * user id -1 means "no user": it blocks both inserting and reading.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rallevio.risk.telematics.vanguard.sdk.model.VGDVehicle;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.wunelliutilities.Empty;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperVehicle {

	private static final String COL_MANUFACTURED_YEAR = "d";
	private static final String COL_MODEL = "g";
	private static final String COL_NICKNAME = "e";
	private static final String COL_LICENSE_PLAYTE_NO = "f";
	private static final String COL_COLOR = "h";
	private static final String COL_VEHICLE_UUID = "i";
	private static final String COL_USER_ID = "k";
	private static final String COL_EXTERNAL_REFERENCED = "j";
	private static final String TABLE_VEHICLE = "ve";
	private static final String COL_VIN = "c";
	private static final String COL_MAKE = "b";
	private static final String COL_ID = "a";


	// Database creation sql statement
	private static final String TABLE_CREATE = "create table " + TABLE_VEHICLE + "("
			+ COL_ID + " integer primary key, "
			+ COL_MAKE + " text, "
			+ COL_VIN + " text, "
			+ COL_MANUFACTURED_YEAR + " text, "
			+ COL_NICKNAME + " text, "
			+ COL_LICENSE_PLAYTE_NO + " text, "
			+ COL_MODEL + " text, "
			+ COL_COLOR + " text, "
			+ COL_VEHICLE_UUID + " text, "
			+ COL_EXTERNAL_REFERENCED + " text, "
			+ COL_USER_ID + " integer "
			+ ");";

    /**
     * Lists the same 11 columns as the create statement, in the same order.
     */
    public static final String[] AVAILABLE_COLUMNS = 
		new String[] {
    		    COL_ID,
    		    COL_MAKE,
    		    COL_VIN,
    		    COL_MANUFACTURED_YEAR,
    		    COL_NICKNAME,
    		    COL_LICENSE_PLAYTE_NO,
    		    COL_MODEL,
    		    COL_COLOR,
    		    COL_VEHICLE_UUID,
    		    COL_EXTERNAL_REFERENCED,
    		    COL_USER_ID
    	  };


	public static void onCreate(SQLiteDatabase database) {
		// Has no "if not exists" clause, so running it against a database that already holds the
		// table throws.
		database.execSQL(TABLE_CREATE);
	}

	public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	/**
	 * Deletes every row whose user column equals userId, or none if nothing matches, and logs the
	 * count. The id is bound as text, so 42 is passed as "42".
	 */
	public static void bulkDelete(Context context, long userId)
	{
		DatabaseHelperVanguard dbHelper = DatabaseHelperVanguard.getInstance(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		
		int rowsDeleted = database.delete(TABLE_VEHICLE, COL_USER_ID + "=?", new String[] {Long.toString(userId)});
	    VGDLogger.e("TableHelperVehicle", rowsDeleted + " vechicles deleted for user " + userId);
	}
	
	// Insert the user's vehicles into the sqlite db
	public static void bulkInsert(Context context, int userId, VGDVehicle[] vehicleList)
	{
		DatabaseHelperVanguard dbHelper = DatabaseHelperVanguard.getInstance(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		
		// The whole batch shares one transaction. It is marked successful even when the input is
		// rejected or single inserts fail, so any rows that did insert are kept.
		database.beginTransaction();
		
		if(userId != -1 && vehicleList != null)
		{
			// One ContentValues object is reused for each vehicle, and clear() stops values
			// carrying over from the previous vehicle.
			ContentValues values = new ContentValues();
			long insertId;
			
			for(VGDVehicle vehicle: vehicleList)
			{			
				values.clear();
		        values.put(COL_ID, vehicle.getId());
		        values.put(COL_MAKE, vehicle.getMake());
		        values.put(COL_VIN, vehicle.getVin());
		        values.put(COL_MANUFACTURED_YEAR, vehicle.getManufacturedYear());
		        values.put(COL_NICKNAME, vehicle.getNickname());
		        values.put(COL_LICENSE_PLAYTE_NO, vehicle.getLicensePlateNo());
		        values.put(COL_MODEL, vehicle.getModel());
		        values.put(COL_COLOR, vehicle.getColor());
		        values.put(COL_VEHICLE_UUID, vehicle.getVehicleUUID());
		        values.put(COL_EXTERNAL_REFERENCED, vehicle.getExternalReferenceId());
		        // Stores the userId argument, not a user id read from the vehicle.
		        values.put(COL_USER_ID, userId);
				
		        // Returns the new row id, or -1 on failure, for example a duplicate id. A failure
		        // is logged and the loop goes on to the next vehicle.
		        insertId = database.insert(TABLE_VEHICLE, null, values);
		        
		        if(insertId == -1)
		        {
		        	VGDLogger.e("TableHelperVehicle", "Error inserting vehicle " + vehicle.getId());
		        }
		        else
		        {
		        	VGDLogger.i("TableHelperVehicle", "Inserted vehicle " + vehicle.getId());
		        }
			}
		}
		else
		{
			VGDLogger.e("TableHelperVehicle", "Error inserting vehicle, userId is -1 or vehicleList is null");
		}
		
		// Without this call, endTransaction would roll back every insert in the batch.
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	// Get all stored vehicles; none when userId is -1
	public static VGDVehicle[] getVehicles(Context context, int userId)
	{
		// userId only decides whether to read at all. The query below has no where clause.
		if(userId == -1)
		{
			return Empty.vehicleArray;
		}
		
		List<VGDVehicle> vehicleList = new ArrayList<>(0);
		
		DatabaseHelperVanguard dbHelper = DatabaseHelperVanguard.getInstance(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		
		Cursor cursor = null;
		VGDVehicle vehicle = null;
		
		try
		{
			// Null columns and a null selection return every column of every row.
			cursor = database.query(TABLE_VEHICLE, null, null, null, null, null, null);
			
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					// Starting before the first row, moveToNext visits each row once and returns
					// false after the last.
					while(cursor.moveToNext())
					{
						vehicle = new VGDVehicle();				
						// Columns are looked up by name, so their position in the result does not
						// matter.
						vehicle.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
						vehicle.setMake(cursor.getString(cursor.getColumnIndex(COL_MAKE)));
						vehicle.setVin(cursor.getString(cursor.getColumnIndex(COL_VIN)));
						vehicle.setManufacturedYear(cursor.getString(cursor.getColumnIndex(COL_MANUFACTURED_YEAR)));
						vehicle.setNickname(cursor.getString(cursor.getColumnIndex(COL_NICKNAME)));
						vehicle.setLicensePlateNo(cursor.getString(cursor.getColumnIndex(COL_LICENSE_PLAYTE_NO)));
						vehicle.setModel(cursor.getString(cursor.getColumnIndex(COL_MODEL)));
						vehicle.setColor(cursor.getString(cursor.getColumnIndex(COL_COLOR)));
						vehicle.setVehicleUUID(cursor.getString(cursor.getColumnIndex(COL_VEHICLE_UUID)));
						vehicle.setExternalReferenceId(cursor.getString(cursor.getColumnIndex(COL_EXTERNAL_REFERENCED)));
						vehicle.setUserId(cursor.getInt(cursor.getColumnIndex(COL_USER_ID)));
					
						vehicleList.add(vehicle);
					}
					
					// The array argument gives the result its runtime type VGDVehicle[].
					return vehicleList.toArray(Empty.vehicleArray);
				}
			}
		}
		catch(Exception ex)
		{
			VGDLogger.e("TableHelperVehicle", "getVehicles", ex);
			// The error is logged and rethrown to the caller; the finally block still closes the
			// cursor.
			throw ex;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		
		// Reached when the query returns a null cursor or zero rows.
		return Empty.vehicleArray;
	}
}
