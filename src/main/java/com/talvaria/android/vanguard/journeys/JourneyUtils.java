/*
 * Stores and reads journey records through content providers for journeys, pulses and sub-scores,
 * and converts encoded route and event data into UI objects. Writes fill ContentValues keyed by
 * column name and either insert a new journey row or update the row addressed by appending the
 * journey id to the by-id URI. Read helpers open a cursor, copy out rows, log and rethrow any
 * exception, and close the cursor in finally. Validated totals and journey id lists use the user
 * id that UserUtils.getActiveUserId returns at call time.
 */
package com.talvaria.android.vanguard.journeys;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType;
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyPulse;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.dataobjects.EventDataObject;
import com.talvaria.android.vanguard.permissions.PermissionsManager;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.sqlite.ProviderMetrics;
import com.talvaria.android.vanguard.sqlite.ProviderSubScores;
import com.talvaria.android.vanguard.sqlite.TableHelperSubScores;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.SubScoreKeyValuePair;
import com.talvaria.android.wunelliui.maps.WRoutePoint;
import com.talvaria.android.wunelliui.uipojo.SimpleEventObject;
import com.talvaria.android.wunelliutilities.Calendar;
import com.talvaria.android.wunelliutilities.ConversionUtils;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class JourneyUtils {

	/**
	 * Score-type codes; getValue returns the stored code, which runs from 1 for SPEED to 15 for
	 * CORNERING and differs from ordinal(), which starts at 0.
	 */
	public enum eScoreType{
		SPEED (1),
		SMOOTHNESS (2),
		NIGHTTIMEDRIVING (3),
		PEAKTIMEDRIVING (4),		
		CONFIDENCE (5),
		CALLSTATE (6),
		RECKLESSEVENTS (7),
		FAMILIARJOURNEY (8),
		MOTORWAYDRIVING (9),
		CONGESTION (10),
		JOURNEYSCORE (11),
		DECELERATION (12),
		POINTS_GAINED (13),
		ACCELERATION (14),
		CORNERING (15);

		private final int _value;

		eScoreType(int value) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}
	}

	/**
	 * Role codes: three states sit below zero and the rest step by 5 from 5 to 55, so stored
	 * values must come from getValue, not ordinal().
	 */
	public enum eUserRole{
		EXCEEDED_TIME_THRESHOLD (-3),
		POST_DNA_MODE (-2),
		UNKNOWN (-1),
		DRIVER_VERIFIED (5),
		DRIVER_ASSUMED (10),
		PASSENGER (15),
		DRIVER_OTHERVEHICLE (20),
		PASSENGER_OTHERCAR (25),
		BUS (30),
		TAXI (35),
		TRAIN (40),
		FERRY (45),
		BIKE (50),
		OTHER (55);

		private final int _value;

		eUserRole(int value) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}
	}

	/**
	 * Inserts a journey row whose columns a and b both hold the pulse's journey id; that id is
	 * also passed to EpochToLocalTime as an epoch time to get the start zone. Status column j
	 * starts at 1 and column ac starts as MANUAL, which updateJourneyStop rewrites. The pulse is
	 * returned unchanged.
	 */
	public static JourneyPulse createNewJourney(Context context, JourneyPulse pulse) {
		ContentValues values = new ContentValues();
		values.put("a", pulse.getJourneyId());
		values.put("b", pulse.getJourneyId());
		String offset = ConversionUtils.EpochToLocalTime(pulse.getJourneyId(), TimeZone.getDefault());
		// Keeps the last five characters, expected to be a sign and four digits; a shorter string
		// throws StringIndexOutOfBoundsException. Example: an ending of "+0530" splits into "+05"
		// and "30", so column c gets "GMT+05:30".
		offset = offset.substring(offset.length() -5);
		String finalTimeZone = "GMT" + offset.substring(0, 3) + ":" + offset.substring(3);
		values.put("c", finalTimeZone);
		values.put("j", 1);
		values.put("k", 0);
		values.put("ab", pulse.getStartType().getValue());
		values.put("ac", VGDJourneyStopType.MANUAL.getValue());
		values.put("q", 0);
		values.put("z", pulse.getUserRole().getValue());
		context.getContentResolver().insert(ProviderJourneys.getJourneyInsertNew(context), values);
		return pulse;
	}
	
	/**
	 * Stamps the stop time and zone from the current clock in the same GMT+hh:mm form as
	 * createNewJourney, records the stop type in column ac, and resets column i, the column
	 * getValidatedDistance sums, to 0.0.
	 */
	public static void updateJourneyStop(Context context, long journeyId, VGDJourneyStopType stoppedType) {
		ContentValues values = new ContentValues();
		values.put("e", Calendar.INSTANCE.currentTime());
		String offset = ConversionUtils.EpochToLocalTime(Calendar.INSTANCE.currentTime(), TimeZone.getDefault());
		offset = offset.substring(offset.length() -5);
		String finalTimeZone = "GMT" + offset.substring(0, 3) + ":" + offset.substring(3);
		values.put("f", finalTimeZone);
		values.put("ac", stoppedType.getValue());
		values.put("i", 0.0d);
		context.getContentResolver().update(Uri.parse(ProviderJourneys.getJourneyGetById(context) + "/" + journeyId), values, null, null);
	}

	/**
	 * Get a count of the number of journeys that have been validated.
	 * @param context
	 * @return
	 */
	public static int getValidatedJourneysCount(Context context) {
			Cursor cursor = null;
			int count = 0;
			try {
				// Validated journeys have a status of 6
				cursor = context.getContentResolver().query(ProviderJourneys.getJourneyBase(context), new String[]{ "_id" }, "j = 6 and s = " + UserUtils.getActiveUserId(context), null, "a ASC");
				if (cursor != null) {
					count = cursor.getCount();
				}
			} catch (Exception ex) {
				VGDLogger.e("JourneyUtils", "getValidatedJourneysCount", ex);
				throw ex;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return count;
	}
	
	/**
	 * Get the total distance for validated journeys
	 * @param context
	 * @return
	 */
	public static double getValidatedDistance(Context context) {
		// The SUM runs inside the provider's query, so one aggregate row comes back and only its
		// first column is read.
		String projection[] = {"SUM(i)"};
		String whereClause = "j = 6 and s = " + UserUtils.getActiveUserId(context);
		Cursor cursor = null;
		double totalDistance = 0.0d;
		try {
			cursor = context.getContentResolver().query(ProviderJourneys.getJourneyBase(context), projection, whereClause, null, "a ASC");
			if (cursor != null && cursor.moveToFirst()) {
				totalDistance = cursor.getDouble(0);
			}			
		} catch (Exception ex) {
			VGDLogger.e("JourneyUtils", "getValidatedDistance", ex);
			throw ex;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return totalDistance;
	}
	
	/**
	 * Same pattern as getValidatedDistance but sums column h; the result stays 0.0 when the cursor
	 * is null or has no first row.
	 */
	public static double getValidatedTimeDriven(Context context) {
		String projection[] = {"SUM(h)"};
		String whereClause = "j = 6 and s = " + UserUtils.getActiveUserId(context);
		Cursor cursor = null;
		double totalTimeDriven = 0.0d;
		try {
			cursor = context.getContentResolver().query(ProviderJourneys.getJourneyBase(context), projection, whereClause, null, "a ASC");
			if (cursor != null && cursor.moveToFirst()) {
				totalTimeDriven = cursor.getDouble(0);
			}			
		} catch (Exception ex) {
			VGDLogger.e("JourneyUtils", "getValidatedTimeDriven", ex);
			throw ex;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return totalTimeDriven;
	}

    /**
     * Deletes a whole journey including the pulses.
     * @param context
     * @param journeyId
     */
    public static void deleteJourney(Context context, long journeyId) {
        // A journey id of -1 or a null context deletes nothing. The journey row is removed first,
        // then its pulses through the pulses-for-journey URI.
        if (context != null && journeyId != -1L) {
            context.getContentResolver().delete(Uri.parse(ProviderJourneys.getJourneyGetById(context) + "/" + journeyId), null, null);
            context.getContentResolver().delete(Uri.parse(ProviderMetrics.getGetPulsesForJourney(context) + "/" + journeyId), null, null);
        }
    }

	/**
	 * Delete all pulses for the given journey
	 * @param context
	 * @param journeyId
	 */
	public static void deletePulses(Context context, long journeyId) {
		if (context != null && journeyId != -1L) {
			context.getContentResolver().delete(Uri.parse(ProviderMetrics.getGetPulsesForJourney(context) + "/" + journeyId), null, null);
		}
	}

	/**
	 * Overwrites only column j; the validated queries pick a journey up once this is 6 and its
	 * column s matches the active user.
	 */
	public static void updateJourneyStatus(Context context, int statusId, long journeyId) {
		VGDLogger.i("JourneyUtils", "Changing status. journeyId:" + journeyId + " status:" + statusId);
		// Update the journey table
		ContentValues values = new ContentValues();
		values.put("j", statusId);
		context.getContentResolver().update(Uri.parse(ProviderJourneys.getJourneyGetById(context) + "/" + journeyId), values, null, null);
	}

	/**
	 * Writes the current time into column l alone, leaving status and the other columns as they
	 * are.
	 */
	public static void updateJourneyAttemptTime(Context context, long journeyId) {
		// Update the journey table with the last attempted time
		ContentValues values = new ContentValues();
		values.put("l", Calendar.INSTANCE.currentTime());
		context.getContentResolver().update(Uri.parse(ProviderJourneys.getJourneyGetById(context) + "/" + journeyId), values, null, null);
	}

	/**
	 * Replay counts as running while a marker file named .run exists under LocationReplay in the
	 * app's external files directory; if PermissionsManager.check fails, an error is logged and
	 * false is returned.
	 */
	public static boolean isLocationReplayRunning(Context context) {
		if (PermissionsManager.check(context)) {
			String path = context.getExternalFilesDir(null) + "/LocationReplay/.run";
			File file = new File(path);
			return file.exists();
		}
		VGDLogger.e("JourneyUtils", "Permissions error.");
		return false;
	}
	
	/**
	 * Get all journeys for the active user.
	 * @param context
	 * @return
	 */
	public static List<Long> getJourneyIdsForActiveUser(Context context) {
		// Collects column a, the value createNewJourney writes as the journey id, from each row in
		// cursor order; no sort order is passed, so order is whatever the provider returns. No
		// rows gives an empty list, not null.
		List<Long> journeyIds = new ArrayList<>(0);
		Cursor cursor = null;
		try {
			String[] projection = {"a"};
			String where = "s = " + UserUtils.getActiveUserId(context);
			cursor = context.getContentResolver().query(ProviderJourneys.getJourneyBase(context), projection, where, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					long journeyId = cursor.getLong(cursor.getColumnIndex("a"));
					journeyIds.add(journeyId);
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			VGDLogger.e("JourneyUtils", "getJourneyIdsForActiveUser", ex);
			throw ex;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return journeyIds;
	}


	/**
	 * PolyUtil.decode turns the encoded polyline into latitude/longitude pairs in order, and each
	 * becomes a WRoutePoint with -1L as its first argument; a null polyline gives an empty list.
	 */
	public static ArrayList<WRoutePoint> convertPolylineToRoutePoints(String polyline) {
		ArrayList<WRoutePoint> routePoints = new ArrayList<>(0);
		if (polyline != null) {
			List<LatLng> latlons = PolyUtil.decode(polyline);
			for (LatLng latlon : latlons) {
				routePoints.add(new WRoutePoint(-1L, latlon.latitude, latlon.longitude));
			}
		}
		return routePoints;
	}

	public static ArrayList<SubScoreKeyValuePair> getSubScores(Context context, long journeyId) {
		ArrayList<SubScoreKeyValuePair> subScoreKeyValuePairs = new ArrayList<>(0);
		Cursor cursor = null;
		try {
			// Rows match when column c equals the journey id; each becomes one pair, column a read
			// as an int key and column b as a double value. An unknown journey gives an empty
			// list.
			String where = "c = " + journeyId;
			cursor = context.getContentResolver().query(ProviderSubScores.getUriGetSubScores(context), TableHelperSubScores.AVAILABLE_COLUMNS, where, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {							
					SubScoreKeyValuePair keyValuePair = new SubScoreKeyValuePair();
					keyValuePair.setKey(cursor.getInt(cursor.getColumnIndex("a")));
					keyValuePair.setValue(cursor.getDouble(cursor.getColumnIndex("b")));
					subScoreKeyValuePairs.add(keyValuePair);
					cursor.moveToNext();
				}
			}
		} catch(Exception ex) {
			VGDLogger.e("JourneyUtils", "getSubScores", ex);
			throw ex;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return subScoreKeyValuePairs;
	}

	/**
	 * Subscore types that are required, as listed in the resources.
	 * @param context
	 * @return
	 */
	public static List<Integer> getRequiredSubScoreTypes(Context context) {
		// The array is read from resources once; the returned list is a read-only view that boxes
		// each element on get, and add or set throws UnsupportedOperationException because
		// AbstractList does not implement them.
		final int[] subscoreArr = context.getResources().getIntArray(R.array.subscore_types_array);
		return new AbstractList<Integer>() {

			@Override
			public Integer get(int index) {
				return subscoreArr[index];
			}

			@Override
			public int size() {
				return subscoreArr.length;
			}
		};
	}

	/**
	 *
	 * @param context
	 * @param userRoleId a value from JourneyUtils.eUserRole
	 * @param journeyId
	 * @param isAhead18Busy
	 */
	public static void updateJourneyUserRole(Context context, int userRoleId, long journeyId, boolean isAhead18Busy) {
		// Update the journey table
		ContentValues values = new ContentValues();
		// The flag goes into column aa as 1 or 0 beside the role code in column z.
		values.put("z", userRoleId);
		values.put("aa", isAhead18Busy ? 1 : 0);
		context.getContentResolver().update(Uri.parse(ProviderJourneys.getJourneyGetById(context) + "/" + journeyId), values, null, null);
	}

	/**
	 * Finds the journey by column a and returns its column s; -1 means no row matched.
	 */
	public static int getUserIdForJourney(Context context, long journeyId) {
		Cursor cursor = null;
		int userId = -1;
		try {
			String projection[] = {"s"};
			String where = "a = " + journeyId;
			cursor = context.getContentResolver().query(ProviderJourneys.getJourneyBase(context), projection, where, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				userId = cursor.getInt(cursor.getColumnIndex("s"));
			}
		} catch (Exception ex) {
			VGDLogger.e("JourneyUtils", "getUserIdForJourney", ex);
			throw ex;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userId;
	}

	/***
	 * Convert EDO to simple event object.
	 * @param edoType a type from EventDataObject
	 * @return simple event object converted from the original event data object
	 */
	public static ArrayList<SimpleEventObject> convertEDO2SEOType(ArrayList<EventDataObject> eventsNearby, int edoType) {
		// Keeps, in input order, only events whose type equals edoType, copying time, position,
		// limit, actual value and type into each new SimpleEventObject; a null list throws
		// NullPointerException in the loop.
		ArrayList<SimpleEventObject> resultSEOs = new ArrayList<>(0);
		for (EventDataObject edo : eventsNearby) {
			if (edo.getEventType() == edoType) {
				resultSEOs.add(new SimpleEventObject(edo.getEventTime(), edo.getLat(), edo.getLng(), edo.getEventLimit(), edo.getEventActual(), edo.getEventType()));
			}
		}
		return resultSEOs;
	}
}
