package com.rallevio.risk.telematics.vanguard.sdk;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyErrorReason;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDJourneyError;
import com.rallevio.risk.telematics.vanguard.sdk.journey.JourneyFailure;
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyValidationUseCase;
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.LNTMetric;
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.dataobjects.EventDataObject;
import com.talvaria.android.vanguard.webservicepojo.SubScoreKeyValuePair;
import com.talvaria.android.wunelliui.maps.WRoutePoint;
import com.talvaria.android.wunelliutilities.LocationUtils;

import java.util.ArrayList;

import kotlin.Unit;

@SuppressWarnings("WeakerAccess")
public class VGDJourney implements Parcelable
{
	private static final String CLASS_TAG = "VGDJourney";

	private long journeyId;
	private long startTime;
	private String startTimeZone;
	private String startLocality;
	private long endTime;
	private String endTimeZone;
	private String endLocality;
	private double journeyDuration;
	private double journeyDistance;
	private int journeyStatus;
	private boolean journeyViewed;
	private long attemptTime;
	private ArrayList<WRoutePoint> routePoints;
	private ArrayList<EventDataObject> events;
	private ArrayList<LNTMetric> metrics;
	private ArrayList<SubScoreKeyValuePair> subScores;
	private String polyline;
	private float speed;
	private int badgeCount;
	private int phoneCallsReceived;
	private int phoneCallsMade;
	private int recordStartType;
	private int recordStopType;
	private int journeyRole;
	private boolean journeyRoleSynced;
	private int serverInvalidJourneyReasonCode;
	private boolean driverValidated = true;

	private JourneyValidationUseCase journeyValidationUseCase;

	public VGDJourney() {
		// empty constructor
	}

	protected VGDJourney(Parcel in) {
		journeyId = in.readLong();
		startTime = in.readLong();
		startTimeZone = in.readString();
		startLocality = in.readString();
		endTime = in.readLong();
		endTimeZone = in.readString();
		endLocality = in.readString();
		journeyDuration = in.readDouble();
		journeyDistance = in.readDouble();
		journeyStatus = in.readInt();
		journeyViewed = in.readByte() != 0;
		attemptTime = in.readLong();
		if (in.readByte() == 0x01) {

			routePoints = new ArrayList();
			in.readList(routePoints, WRoutePoint.class.getClassLoader());
		}
		else {
			routePoints = null;
		}

		if (in.readByte() == 0x01) {

			events = new ArrayList();
			in.readList(events, EventDataObject.class.getClassLoader());
		}
		else {
			events = null;
		}

		if (in.readByte() == 0x01) {

			metrics = new ArrayList();
			in.readList(metrics, LNTMetric.class.getClassLoader());
		}
		else {
			metrics = null;
		}

		if (in.readByte() == 0x01) {

			subScores = new ArrayList();
			in.readList(subScores, SubScoreKeyValuePair.class.getClassLoader());
		}
		else {
			subScores = null;
		}

		polyline = in.readString();
		speed = in.readFloat();
		badgeCount = in.readInt();
		phoneCallsReceived = in.readInt();
		phoneCallsMade = in.readInt();
		recordStartType = in.readInt();
		recordStopType = in.readInt();
		journeyRole = in.readInt();
		journeyRoleSynced = in.readInt() == 1;
		serverInvalidJourneyReasonCode = in.readInt();
		driverValidated = in.readInt() == 1;
	}

	/*************************************************************************************************************
	 * Initialize the journey with a version of the On Device Journey Validator
	 */
	public void setValidator(JourneyValidationUseCase useCase) {
		this.journeyValidationUseCase = useCase;
	}

	/*************************************************************************************************************
	 * Getters and Setter
	 **/
	public long getJourneyId() {
		return journeyId;
	}

	public void setJourneyId(long journeyId) {
		this.journeyId = journeyId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getStartTimeZone() {
		return startTimeZone;
	}

	public void setStartTimeZone(String startTimeZone) {
		this.startTimeZone = startTimeZone;
	}

	public String getStartLocality() {
		return startLocality;
	}

	public void setStartLocality(String startLocality) {
		this.startLocality = startLocality;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getEndTimeZone() {
		return endTimeZone;
	}

	public void setEndTimeZone(String endTimeZone) {
		this.endTimeZone = endTimeZone;
	}

	public String getEndLocality() {
		return endLocality;
	}

	public void setEndLocality(String endLocality) {
		this.endLocality = endLocality;
	}

	public double getJourneyTime() {
		return journeyDuration;
	}

	public void setJourneyTime(double journeyTime) {
		this.journeyDuration = journeyTime;
	}

	public double getJourneyDistance() {
		return journeyDistance;
	}

	public int getJourneyStatus() {
		return journeyStatus;
	}

	public void setJourneyStatus(int journeyStatus) {
		this.journeyStatus = journeyStatus;
	}

	public boolean isJourneyViewed() {
		return journeyViewed;
	}

	public void setJourneyViewed(boolean journeyViewed) {
		this.journeyViewed = journeyViewed;
	}

	public long getAttemptTime() {
		return attemptTime;
	}

	public void setAttemptTime(long attemptTime) {
		this.attemptTime = attemptTime;
	}

	public ArrayList<WRoutePoint> getRoutePoints() {
		return routePoints;
	}

	public void setRoutePoints(ArrayList<WRoutePoint> routePoints) {
		this.routePoints = routePoints;
	}

	public ArrayList<EventDataObject> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<EventDataObject> events) {
		this.events = events;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public int getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}

	/******************************************************************************************************
	 * Get pulse data from LNTMetrics
	 */
	public ArrayList<LNTMetric> getPulses() {
		ArrayList<LNTMetric> pulses = new ArrayList<>(0);
		if (metrics == null) return pulses;
		for (LNTMetric metric : metrics) {
			if (metric instanceof LNTMetric.PULSE)
				pulses.add(metric);
		}
		return pulses;
	}

	/******************************************************************************************************
	 * Get all metrics data
	 */
	public ArrayList<LNTMetric> getMetrics() {
		return metrics;
	}

	public void setMetrics(ArrayList<LNTMetric> lntMetrics) {
		this.metrics = lntMetrics;
	}

	public int getPhoneCallsReceived() {
		return phoneCallsReceived;
	}

	public void setPhoneCallsReceived(int phoneCallsReceived) {
		this.phoneCallsReceived = phoneCallsReceived;
	}

	public int getPhoneCallsMade() {
		return phoneCallsMade;
	}

	public void setPhoneCallsMade(int phoneCallsMade) {
		this.phoneCallsMade = phoneCallsMade;
	}

	public int getRecordStartType() {
		return recordStartType;
	}

	public void setRecordStartType(int recordStartType) {
		this.recordStartType = recordStartType;
	}

	public int getRecordStopType() {
		return recordStopType;
	}

	public void setRecordStopType(int recordStopType) {
		this.recordStopType = recordStopType;
	}

	public String getPolyline() {
		return polyline;
	}

	public void setPolyline(String polyline) {
		this.polyline = polyline;
	}

	public double getJourneyDuration() {
		return journeyDuration;
	}

	public void setJourneyDuration(double journeyDuration) {
		this.journeyDuration = journeyDuration;
	}

	public ArrayList<SubScoreKeyValuePair> getSubScores() {
		return subScores;
	}

	public void setSubScores(ArrayList<SubScoreKeyValuePair> subScores) {
		this.subScores = subScores;
	}

	public int getJourneyRole() {
		return journeyRole;
	}

	public void setJourneyRole(int journeyRole) {
		this.journeyRole = journeyRole;
	}

	public boolean getJourneyRoleSynced() {
		return journeyRoleSynced;
	}

	public void setJourneyRoleSynced(boolean journeyRoleSynced) {
		this.journeyRoleSynced = journeyRoleSynced;
	}

	public int getServerInvalidJourneyReasonCode() {
		return serverInvalidJourneyReasonCode;
	}

	public void setServerInvalidJourneyReasonCode(int serverInvalidJourneyReasonCode) {
		this.serverInvalidJourneyReasonCode = serverInvalidJourneyReasonCode;
	}

	public boolean getDriverValidated() {
		return driverValidated;
	}

	public void setDriverValidated(boolean driverValidated) {
		this.driverValidated = driverValidated;
	}

	/*************************************************************************************************************
	 * Parcelable
	 **/
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(journeyId);
		dest.writeLong(startTime);
		dest.writeString(startTimeZone);
		dest.writeString(startLocality);
		dest.writeLong(endTime);
		dest.writeString(endTimeZone);
		dest.writeString(endLocality);
		dest.writeDouble(journeyDuration);
		dest.writeDouble(journeyDistance);
		dest.writeInt(journeyStatus);
		dest.writeByte((byte) (journeyViewed ? 1 : 0));
		dest.writeLong(attemptTime);
		if (routePoints == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(routePoints);
		}
		if (events == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(events);
		}
		if (metrics == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(metrics);
		}
		if (subScores == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(subScores);
		}
		dest.writeString(polyline);
		dest.writeFloat(speed);
		dest.writeInt(badgeCount);
		dest.writeInt(phoneCallsReceived);
		dest.writeInt(phoneCallsMade);
		dest.writeInt(recordStartType);
		dest.writeInt(recordStopType);
		dest.writeInt(journeyRole);
		dest.writeInt(journeyRoleSynced ? 1 : 0);
		dest.writeInt(serverInvalidJourneyReasonCode);
		dest.writeInt(driverValidated ? 1 : 0);
	}

	public static final Creator<VGDJourney> CREATOR = new Creator<VGDJourney>() {
		@Override
		public VGDJourney createFromParcel(Parcel in) {
			return new VGDJourney(in);
		}

		@Override
		public VGDJourney[] newArray(int size) {
			return new VGDJourney[size];
		}
	};

	/**
	 * Builds locations from the pulse metrics of this journey.
	 */
	public ArrayList<Location> getLocations() {
		ArrayList<Location> locations = new ArrayList<>(0);
		if (metrics == null) return locations;
		for (LNTMetric metric : metrics) {
			if (metric instanceof LNTMetric.PULSE)
				locations.add(parseLocation(metric));
		}
		return locations;
	}

	// Pulse value is "lat,lng,speed,bearing,accuracy,altitude"
	public static Location parseLocation(LNTMetric metric) {
		String[] pieces = metric.getValue().split(",");
		Location location = new Location("GPS");
		location.setTime(metric.getMetricDateTime());
		location.setLatitude(Double.parseDouble(pieces[0]));
		location.setLongitude(Double.parseDouble(pieces[1]));
		location.setSpeed(Float.parseFloat(pieces[2]));
		location.setBearing(Float.parseFloat(pieces[3]));
		location.setAccuracy(Float.parseFloat(pieces[4]));
		location.setAltitude(Float.parseFloat(pieces[5]));
		return location;
	}

	/***************************************************************************************
	 * Distance in metres along the pulse locations.
	 */
	public Double getDistance() {

		ArrayList<Location> locations = getLocations();

		if (locations.isEmpty())
			return 0.0d;

		double distance = 0d;
		Location prev = locations.get(0);

		for (int i = 1; i < locations.size(); i++) {

			double segment = LocationUtils
					.getDistanceInMetresBetweenTwoPoints(prev.getLatitude(), prev.getLongitude(),
							locations.get(i).getLatitude(), locations.get(i).getLongitude());
			distance += segment;
			prev = locations.get(i);
		}

		return distance;
	}

	public Long getDuration() {

		if (metrics == null || metrics.size() == 0)
			return 0l;

		return metrics.get(metrics.size() - 1).getMetricDateTime() - metrics.get(0).getMetricDateTime();
	}

	public boolean isValid(VGDJourneyError sdkError) {

		Result<Unit, JourneyFailure> validateJourney = journeyValidationUseCase.validateJourney(this);
		if (!(validateJourney instanceof Result.Success)) {
			VGDLogger.d(CLASS_TAG, "Validation failed at the validate Journey.");
			final Result.Failure<JourneyFailure> failure = (Result.Failure<JourneyFailure>) validateJourney;
			final VGDJourneyErrorReason failureReason = VGDJourneyErrorReason.fromFailure(failure.getException());
			sdkError.set(failureReason, failure.getMessage());
			return false;
		}

		Result<Unit, JourneyFailure> validateJourneyGps = journeyValidationUseCase.validateJourneyGps(this);
		if (!(validateJourneyGps instanceof Result.Success)) {
			VGDLogger.d(CLASS_TAG, "Validation failed at the geo-validate Journey.");

			final Result.Failure<JourneyFailure> failure = (Result.Failure<JourneyFailure>) validateJourneyGps;
			final VGDJourneyErrorReason failureReason = VGDJourneyErrorReason.fromFailure(failure.component1());
			sdkError.set(failureReason, failure.getMessage());
			return false;
		}
		return true;

	}

	public boolean isValid() {
		VGDJourneyError error = new VGDJourneyError();
		return isValid(error);
	}

	public Result<VGDJourney, JourneyFailure> validateAndGetResult() {

		Result<Unit, JourneyFailure> validateJourney = journeyValidationUseCase.validateJourney(this);
		if (!(validateJourney instanceof Result.Success)) {

			final Result.Failure<JourneyFailure> failure = (Result.Failure<JourneyFailure>) validateJourney;
			return new Result.Failure(failure.getException(), failure.getMessage());
		}

		return new Result.Success<VGDJourney>(this);
	}
}
