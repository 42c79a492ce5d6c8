/*
 * Loads one journey's data from content providers, either asynchronously through the LoaderManager
 * of a FragmentActivity or synchronously through a static query. The instance getJourney records
 * which parts are wanted (events, average speed, journey row, badges, metrics), resets the
 * completion flags, creates a fresh VGDJourney and restarts one loader per wanted part. Each
 * onLoadFinished fills its own fields of that shared object and sets its flag, then
 * checkResultCompletion calls the listener when every requested part has finished. The static
 * getJourney reads the journey row and phone-activity counts directly on the calling thread.
 */
package com.talvaria.android.vanguard.dal;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney;
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.LNTMetric;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.dataobjects.EventDataObject;
import com.talvaria.android.vanguard.journeys.JourneyUtils;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.sqlite.ProviderBadges;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.sqlite.ProviderMetrics;
import com.talvaria.android.vanguard.sqlite.TableHelperEvents;
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Data access layer for journey retrieval
 */
public class DalJourney implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Loader ids, one per part; the same id is passed to restartLoader and switched on in
	 * onCreateLoader and onLoadFinished, so the ids must stay distinct within the activity's
	 * LoaderManager.
	 */
	private static final int METRICS = 1;
    private static final int EVENTS = 2;
    private static final int SPEED = 3;
    private static final int JOURNEY = 4;
    private static final int BADGES = 5;
    private final FragmentActivity mContext;
    private final IDalJourneyListener mCallback;
    /**
     * Shared result filled piecewise by the loader callbacks, each setting only the fields of its
     * own part.
     */
    private VGDJourney mJourneyDataObject;
    private long mJourneyID;
    /**
     * Request flags: a part whose flag is false is neither loaded nor waited for.
     */
    private boolean mGetMetrics = false;
    private boolean mGetEvents = false;
    private boolean mGetSpeed = false;
    private boolean mGetJourney = false;
    private boolean mGetBadges = false;
    /**
     * Completion flags, set by onLoadFinished and reset at the start of every request.
     */
    private boolean mMetricsComplete = false;
    private boolean mEventsComplete = false;
    private boolean mSpeedComplete = false;
    private boolean mJourneyComplete = false;
    private boolean mBadgesComplete = false;
    /**
     * Callback interface to listen for "onJourneyReceived"
     */
    public interface IDalJourneyListener
    {
        // Called after a journey has been received
        void onJourneyReceived(VGDJourney dataObject);
    }

    /**
     * The activity serves both as the Context for each CursorLoader and as the owner of the
     * LoaderManager used.
     */
    public DalJourney(FragmentActivity context, IDalJourneyListener callback)
    {
        mContext = context;
        mCallback = callback;
    }

    public void getJourney(long journeyId, boolean getEvents, boolean getSpeed, 
    		boolean getJourneyData, boolean getBadges, boolean getMetrics)
    {
    	// The id and flags are stored before any loader starts because onCreateLoader and
    	// checkResultCompletion read them.
    	mJourneyID = journeyId;
    	mGetMetrics = getMetrics;
    	mGetEvents = getEvents;
    	mGetSpeed = getSpeed;
    	mGetJourney = getJourneyData;
    	mGetBadges = getBadges;
    	
    	// Cleared so completions from an earlier request do not count toward this one.
    	mMetricsComplete = false;
    	mEventsComplete = false;
    	mSpeedComplete = false;
    	mJourneyComplete = false;
    	mBadgesComplete = false;
    	
    	// A new object per request, so fields from a previous journey are not carried over.
    	mJourneyDataObject = new VGDJourney();

    	// restartLoader discards any existing loader with the same id and queries again with the
    	// new mJourneyID. If every flag is false, no loader starts and the listener is not called.
    	if(mGetEvents)
    		LoaderManager.getInstance(mContext).restartLoader(EVENTS, null, this);
    	
    	if(mGetSpeed)
    		LoaderManager.getInstance(mContext).restartLoader(SPEED, null, this);
    	
    	if(mGetJourney)
    		LoaderManager.getInstance(mContext).restartLoader(JOURNEY, null, this);
    	
    	if(mGetBadges)
    		LoaderManager.getInstance(mContext).restartLoader(BADGES, null, this);
    	
    	if(mGetMetrics)
    		LoaderManager.getInstance(mContext).restartLoader(METRICS, null, this);
    	
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Each query is built from mJourneyID as it stands when the loader is created.
		switch (id) {
        case METRICS:
        	// Metrics rows are matched on column c through a bound argument and sorted by column a
        	// ascending.
        	String mSelectionClause = "c=? ";
		 	String[] mSelectionArgs = {String.valueOf(mJourneyID)};
		 	return new CursorLoader(mContext, ProviderMetrics.getMetricsQueryAll(mContext),
				  null, mSelectionClause, mSelectionArgs, "a ASC");
        case EVENTS:
        	// The events query embeds the id directly in the clause and passes no selection
        	// arguments.
        	mSelectionClause = "a=" + mJourneyID;
        	return new CursorLoader(mContext, ContentProviderVanguard.CONTENT_URI_EVENTS,
        			TableHelperEvents.AVAILABLE_COLUMNS, mSelectionClause, null, null);
        case SPEED:
        	// The id is appended as the last path segment; the result is read from the first
        	// column of the first row.
        	return new CursorLoader(mContext,
        			Uri.parse(ProviderMetrics.getGetAvgSpeed(mContext) + "/" + mJourneyID), null, null, null, null);
        case JOURNEY:
        	// The projection is limited to the columns read in the JOURNEY case of onLoadFinished.
        	String[] cols = {"a", 
        			"b", 
        			"c", 
        			"d", 
        			"e", 
        			"f", 
        			"g", 
        			"h", 
        			"i", 
        			"t", 
        			"z"};
        	
        	return new CursorLoader(mContext,
        			Uri.parse(ProviderJourneys.getJourneyGetById(mContext) + "/" + mJourneyID), cols, null, null, null);
        case BADGES:
        	return new CursorLoader(mContext,
        			Uri.parse(ProviderBadges.getBadgeGetByJourneyId(mContext) + "/" + mJourneyID), null, null, null, null);
        default:
            // Only the five ids above are accepted.
            throw new IllegalArgumentException("Missing id");
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Returns without marking anything complete.
		if (mContext == null)
			return;
		
		int loaderID = loader.getId();
        switch (loaderID) {		
		case METRICS:       
			// A null or empty cursor leaves the metrics unset on the result but still marks the
			// part complete below.
			if (data != null && data.moveToFirst())
			{
				
				ArrayList<LNTMetric> metrics = new ArrayList<LNTMetric>(0);
				
				while (!data.isAfterLast()) 
				{
					String metricName = data.getString(data.getColumnIndex("d"));
					
					// Each row has its own try, so a row that fails to build is logged and skipped
					// while the remaining rows are still read.
					try
					{
					
						LNTMetric metricObject = LNTMetric.buildMetric(metricName, 
								data.getString(data.getColumnIndex("e")),
								data.getLong(data.getColumnIndex("a")),
								TimeZone.getTimeZone(data.getString(data.getColumnIndex("g"))));
						metrics.add(metricObject);
					}
					catch(Exception ex)
					{
						// Replaced with an empty string so the log message does not print null.
						if (metricName == null)
							metricName = "";
						
						VGDLogger.e("DalJourney", "Could not retrieve metric " + metricName + " from database: " + ex);
					}
					
					data.moveToNext();
				}		
				
				mJourneyDataObject.setMetrics(metrics);
			}
			
			mMetricsComplete = true;
            
            break;
        case EVENTS:
        	// Unlike metrics, the events list is always set, empty when the cursor is null or has
        	// no rows.
        	ArrayList<EventDataObject> events = new ArrayList<EventDataObject>(0); 
        	
        	if(data != null && data.getCount() > 0 && data.moveToFirst())
        	{
        		 while(!data.isAfterLast())
                 {
        			EventDataObject event = new EventDataObject(data.getLong(data.getColumnIndex("e")), 
        					data.getDouble(data.getColumnIndex("c")), 
        					data.getDouble(data.getColumnIndex("d")), 
        					data.getDouble(data.getColumnIndex("g")),
        					data.getDouble(data.getColumnIndex("h")), 
        					data.getInt(data.getColumnIndex("b")));
        			
        			events.add(event);
        			
        			data.moveToNext();
                 }
        	}
			
			mJourneyDataObject.setEvents(events);
        	
        	mEventsComplete = true;
        	
        	break;
        case SPEED:
        	
        	if(data != null && data.moveToFirst())
        	{
	        	// The first column of the first row holds the average speed.
	        	float speed = data.getFloat(0);
				mJourneyDataObject.setSpeed(speed);
        	}
			
			mSpeedComplete = true;
        	
        	break;
        case JOURNEY:
        	if(data != null && data.moveToFirst())
        	{
        		mJourneyDataObject.setJourneyId(data.getLong(data.getColumnIndex("a")));
        		mJourneyDataObject.setStartLocality(data.getString(data.getColumnIndex("d")));
        		mJourneyDataObject.setEndLocality(data.getString(data.getColumnIndex("g")));
        		mJourneyDataObject.setStartTime(data.getLong(data.getColumnIndex("b")));
        		mJourneyDataObject.setStartTimeZone(data.getString(data.getColumnIndex("c")));
        		mJourneyDataObject.setEndTime(data.getLong(data.getColumnIndex("e")));
        		mJourneyDataObject.setEndTimeZone(data.getString(data.getColumnIndex("f")));
				mJourneyDataObject.setJourneyTime(data.getLong(data.getColumnIndex("h")));
				mJourneyDataObject.setPolyline(data.getString(data.getColumnIndex("t")));
				// Route points are decoded from the polyline set just above, so this must follow
				// setPolyline.
				mJourneyDataObject.setRoutePoints(JourneyUtils.convertPolylineToRoutePoints(mJourneyDataObject.getPolyline()));
				mJourneyDataObject.setJourneyRole(data.getInt(data.getColumnIndex("z")));
				// Sub-scores are fetched synchronously on the callback thread, keyed by the id
				// read from this row.
				mJourneyDataObject.setSubScores(JourneyUtils.getSubScores(mContext, mJourneyDataObject.getJourneyId()));

        	}
        	
        	mJourneyComplete = true;
        	break;
        case BADGES:
        	if (data != null)
			{
				// The badge count is the number of rows; the rows themselves are not read.
				mJourneyDataObject.setBadgeCount(data.getCount());
			}        	
            mBadgesComplete = true;        	
            break;
        default: 
        }
		
		// Runs after each finished loader, so the listener is called once the last requested part
		// arrives.
		checkResultCompletion();
		
	}
	
	private void checkResultCompletion()
	{
		// Checking and calling back happen under the instance lock.
		synchronized(this)
		{
			// A part counts as done when it was not requested or has finished. For example, with
			// only events and speed requested, after events finishes isSpeedOk is still false;
			// once speed finishes every check is true and the listener is called.
			boolean isEventsOk = !mGetEvents || mEventsComplete; 
			boolean isSpeedOk = !mGetSpeed || mSpeedComplete;
			boolean isJourneyOk = !mGetJourney || mJourneyComplete;
			boolean isMetricsOk = !mGetMetrics || mMetricsComplete;
			boolean isBadgesOK = !mGetBadges || mBadgesComplete;
			
			
			if(isEventsOk && isSpeedOk && isJourneyOk && isMetricsOk && isBadgesOK)
	        {
	        	if(mCallback != null && mContext != null)
		    	{
	        		mCallback.onJourneyReceived(mJourneyDataObject);
	        	}
	        }
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
		
	}
	
	/**
	 * Reads on the caller's thread and always returns an object carrying the given id, even when
	 * no journey row matches.
	 */
	public static VGDJourney getJourney(Context ctx, long journeyId)
	{
		VGDJourney retVal = new VGDJourney();
    	retVal.setJourneyId(journeyId);
    	// One cursor variable serves both queries; the finally block closes the first before the
    	// second query reuses it.
    	Cursor cursor = null;
    	try
    	{
    		cursor = ctx.getContentResolver().query(Uri.parse(ProviderJourneys.getJourneyGetById(ctx) 
    				+ "/" + journeyId), TableHelperJourneys.AVAILABLE_COLUMNS, null, null, null); 
    	
    	
    		// Without a matching row, only the id and the phone counts below are filled.
    		if(cursor != null && cursor.moveToFirst())
    		{
			    retVal.setStartTime(cursor.getLong(cursor.getColumnIndex("b")));
			    retVal.setStartTimeZone(cursor.getString(cursor.getColumnIndex("c")));
			    retVal.setStartLocality(cursor.getString(cursor.getColumnIndex("d")));
			    retVal.setEndTime(cursor.getLong(cursor.getColumnIndex("e")));
			    retVal.setEndTimeZone(cursor.getString(cursor.getColumnIndex("f")));
			    retVal.setEndLocality(cursor.getString(cursor.getColumnIndex("g")));
			    retVal.setJourneyTime(cursor.getLong(cursor.getColumnIndex("h")));
			    retVal.setJourneyStatus(cursor.getInt(cursor.getColumnIndex("j")));
			    retVal.setJourneyViewed(cursor.getInt(cursor.getColumnIndex("k")) == 1);
			    retVal.setAttemptTime(cursor.getLong(cursor.getColumnIndex("l")));
			    retVal.setRecordStartType(cursor.getInt(cursor.getColumnIndex("ab")));
			    retVal.setRecordStopType(cursor.getInt(cursor.getColumnIndex("ac")));
			    int recordStopType = cursor.getInt(cursor.getColumnIndex("ac"));
			    retVal.setJourneyRole(cursor.getInt(cursor.getColumnIndex("z")));
			    retVal.setJourneyRoleSynced(cursor.getInt(cursor.getColumnIndex("aa")) == 1);
			    
			    // a stored stop type of 0 is reported as stop type 3
			    if(recordStopType == 0)
			    {
			    	retVal.setRecordStopType(3);
			    }
			    else
			    {
			    	retVal.setRecordStopType(recordStopType);
			    }
 			
    		}
    	}
    	catch (Exception ex){
    		// Logs, then rethrows so the caller sees the failure; the finally block still closes
    		// the cursor.
    		VGDLogger.e("DalJourney", "getJourney", ex);
    		throw ex;
    	}
    	finally
    	{
    		if(cursor != null)
    			cursor.close();
    	}
    	
    	// Both counts stay at zero when there is no phone-activity row for the journey.
    	int callsMade = 0, callsReceived = 0;
    	String[] columns = { "b", 
    			"c" };
    	// The journey id is embedded directly in the selection, with no selection arguments.
    	String selection = "a = " + journeyId;
    	try
    	{
	    	cursor = ctx.getContentResolver().query(ContentProviderVanguard.CONTENT_URI_PHONE_ACTIVITY, columns,
	    			selection, null, null); 
	    	
	    	if(cursor != null && cursor.moveToFirst())
	    	{
	    		// Column c supplies calls made and column b calls received.
	    		callsMade = cursor.getInt(cursor.getColumnIndex("c"));
	    		callsReceived = cursor.getInt(cursor.getColumnIndex("b"));
	    	}
    	}
    	catch (Exception ex){
    		VGDLogger.e("DalJourney", "getJourney", ex);
    		throw ex;
    	}
    	finally
    	{
    		if(cursor != null)
    			cursor.close();
    	}
    	
    	retVal.setPhoneCallsReceived(callsReceived);
    	retVal.setPhoneCallsMade(callsMade);
    	
    	return retVal;
	}

}
