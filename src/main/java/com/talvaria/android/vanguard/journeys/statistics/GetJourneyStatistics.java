/*
 * Gathers the data for a journey statistics view by making a series of GET calls, one after
 * another on the caller's thread, and bundling the results into one JourneyStatisticsDataObject.
 * The endpoint blocks are independent: a failed call, a non-200 status or a null parse is logged
 * and replaced with an empty list or a default-constructed DTO, so the remaining calls still run.
 * Order matters only for the journey: the most recent journey in the past year is listed first,
 * then its details are requested by id. Without a connection every part is reset to empty and the
 * success flag is false.
 */
package com.talvaria.android.vanguard.journeys.statistics;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.dataobjects.journey.statistics.JourneyStatisticsDataObject;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.ConfigClientBadgeDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.DriverUserDetailsFullDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.DriverUserLatestScoreResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.JourneyDetailsResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.JourneyMetadataResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.LeaderBoardResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.UserStat;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members; each fetch call builds its own Gson and local results, so calls share
 * no state.
 */
public class GetJourneyStatistics {
    private static final String CLASS_TAG = GetJourneyStatistics.class.getSimpleName();

    /**
     * Get the latest driver score from the server using an HTTP GET request.
     */
    private static final String METHOD_GET_DRIVERSCORE = "user/me/driverscore";

    /**
     * Get the last journeys metadata from the server using an HTTP GET request.
     */
    private static final String METHOD_GET_RECENT_TRIP = "user/me/journeys?date_type=Local&max_results=1&start_date=%s&return_polyline=false";
    /**
     * Get the details of the user
     */
    private static final String METHOD_GET_USER = "user/me";

    /**
     * Get the driver score trip details for a specified journey ID from the server using an HTTP GET request.
     */
    private static final String METHOD_GET_JOURNEY = "users/me/journeys/%s";

    /**
     * Get list of user badges
     */
    private static final String METHOD_GET_BADGES = "user/me/badges";

    /**
     * Get the leader board.
     */
    private static final String METHOD_GET_PUBLIC_LEADERBOARD = "user/me/leaderboard/all/Score?max_top_results=5&max_neighbour_results=2";
    /**
     * Get the user stats.
     */
    private static final String METHOD_GET_USER_STATS = "user/me/stats?stats=1,2,5,6";
    /**
     * Whether the server responses are logged.
     */
    private static final boolean bLogResponses = false;

    /**
     * Returns a new object in both the connected and the unconnected case, with every part set to
     * a parsed or an empty value.
     */
    public static JourneyStatisticsDataObject fetch(Context context) {
        List<UserStat> userStats = null;
        DriverUserDetailsFullDto mDriverUserDetailsFullDto = null;
        DriverUserLatestScoreResponseDto mDriverUserLatestScoreResponseDto = null;
        List<JourneyMetadataResponseDto> mJourneyMetadataResponseDto = null;
        JourneyDetailsResponseDto mJourneyDetailsResponseDto = null;
        LeaderBoardResponseDto mLeaderBoardResponseDto;
        List<ConfigClientBadgeDto> mConfigClientBadgeDtos;

        // Records only that a connection was possible, not that each endpoint succeeded.
        boolean successfullyProcessed;

        try {
            VGDLogger.d(CLASS_TAG, CLASS_TAG + " started");

            boolean isConnectionPossible = HTTPUtils.isHTTPConnectionPossible(context, false);
            if (isConnectionPossible) {
                Gson gson = new Gson();


                try {
                    // Retrieve user stats
                    String statsResponseStringAsUTF8 = webServiceCall(context, METHOD_GET_USER_STATS);
                    // The anonymous TypeToken subclass captures the generic List<UserStat> type,
                    // so Gson builds UserStat elements instead of generic maps.
                    Type listType = new TypeToken<List<UserStat>>() {
                    }.getType();
                    userStats = gson.fromJson(statsResponseStringAsUTF8, listType);
                    // An empty body parses to null, and the null is turned into an exception so
                    // that the catch below supplies the fallback.
                    if (userStats == null) {
                        throw new Exception(METHOD_GET_USER_STATS + " returned null");
                    }
                } catch (Exception e) {
                    VGDLogger.e(CLASS_TAG, "When trying to get journey statistics:", e);
                    // The empty list stands in for stats that could not be loaded.
                    userStats = new ArrayList<UserStat>(0);
                }


                try {
                    // Retrieve driver score
                    String driverScoreResponseStringAsUTF8 = webServiceCall(context, METHOD_GET_DRIVERSCORE);
                    mDriverUserLatestScoreResponseDto = gson.fromJson(driverScoreResponseStringAsUTF8, DriverUserLatestScoreResponseDto.class);
                    if (mDriverUserLatestScoreResponseDto == null) {
                        throw new Exception(METHOD_GET_DRIVERSCORE + " returned null");
                    }
                } catch (Exception e) {
                    VGDLogger.e(CLASS_TAG, "", e);
                    mDriverUserLatestScoreResponseDto = new DriverUserLatestScoreResponseDto();
                }

                // Get the journey metadata for the driver; only the most recent journey is requested.

                try {
                    // STEP 1: Get the measured driver score for the factors for the most recent journey
                    Calendar calendar = Calendar.getInstance();
                    // Moves one year back from now; the request then asks for at most one journey
                    // starting on or after that date.
                    calendar.add(Calendar.YEAR, -1);
                    String format = "yyyy-MM-dd";
                    // Locale.US keeps the yyyy-MM-dd digits in plain ASCII whatever the device
                    // locale is.
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                    String oneYearBefore = sdf.format(calendar.getTime());
                    // The locale passed here only fills a %s with a string that is already
                    // formatted, so it does not change the date text.
                    String journeyMetadataResponseStringAsUTF8 = webServiceCall(context, String.format(LocaleUtils.getLocale(), METHOD_GET_RECENT_TRIP, oneYearBefore));
                    // Defaults are set before the emptiness check, so a body of "" or "[]" leaves
                    // an empty list and a default details object without going through a catch.
                    mJourneyMetadataResponseDto = new ArrayList<JourneyMetadataResponseDto>(0);
                    mJourneyDetailsResponseDto = new JourneyDetailsResponseDto();

                    // Only an exactly empty body or "[]" is skipped; for example, "[ ]" parses to
                    // an empty list, get(0) below then throws inside the inner try, and the
                    // details fall back to default.
                    if (!(journeyMetadataResponseStringAsUTF8.isEmpty() || journeyMetadataResponseStringAsUTF8.equals("[]"))) {

                        // STEP 1b: parse the journey metadata
                        Type listType = new TypeToken<List<JourneyMetadataResponseDto>>() {
                        }.getType();
                        mJourneyMetadataResponseDto = gson.fromJson(journeyMetadataResponseStringAsUTF8, listType);
                        if (mJourneyMetadataResponseDto == null) {
                            throw new Exception(METHOD_GET_RECENT_TRIP + " returned null");
                        }

                        // STEP 2: Get the driver score trip information for the most recent journey.
                        // A failure here keeps the journey metadata.
                        try {
                            // Uses the id of the first journey, the only one the max_results=1
                            // request asks for.
                            String journeyDetailsResponseStringAsUTF8 = webServiceCall(context, String.format(LocaleUtils.getLocale(), METHOD_GET_JOURNEY, mJourneyMetadataResponseDto.get(0).getJourneyId()));
                            mJourneyDetailsResponseDto = gson.fromJson(journeyDetailsResponseStringAsUTF8, JourneyDetailsResponseDto.class);
                            if (mJourneyDetailsResponseDto == null) {
                                throw new Exception(METHOD_GET_JOURNEY + " returned null");
                            }
                        } catch (Exception e) {
                            VGDLogger.e(CLASS_TAG, "", e);
                            // Only the details are reset here; the metadata parsed above is kept.
                            mJourneyDetailsResponseDto = new JourneyDetailsResponseDto();
                        }
                    }
                } catch (Exception e) {
                    VGDLogger.e(CLASS_TAG, "", e);
                    // Any failure while listing or parsing the journey metadata resets both
                    // journey parts, since the details depend on the metadata.
                    mJourneyMetadataResponseDto = new ArrayList<JourneyMetadataResponseDto>(0);
                    mJourneyDetailsResponseDto = new JourneyDetailsResponseDto();
                }

                try {
                    // Retrieve leader board
                    String leaderBoardResponseStringAsUTF8 = webServiceCall(context, METHOD_GET_PUBLIC_LEADERBOARD);
                    mLeaderBoardResponseDto = gson.fromJson(leaderBoardResponseStringAsUTF8, LeaderBoardResponseDto.class);
                    if (mLeaderBoardResponseDto == null) {
                        throw new Exception(METHOD_GET_PUBLIC_LEADERBOARD + " returned null");
                    }
                } catch (Exception e) {
                    VGDLogger.e(CLASS_TAG, "", e);
                    mLeaderBoardResponseDto = new LeaderBoardResponseDto();
                }

                try {
                    // Retrieve user badges
                    String userBagesResponseStringAsUTF8 = webServiceCall(context, METHOD_GET_BADGES);

                    Type listType = new TypeToken<List<ConfigClientBadgeDto>>() {
                    }.getType();
                    // A null parse throws below and falls back to an empty badge list, as for the
                    // other endpoints.
                    mConfigClientBadgeDtos = gson.fromJson(userBagesResponseStringAsUTF8, listType);
                    if (mConfigClientBadgeDtos == null) {
                        throw new Exception(METHOD_GET_BADGES + " returned null");
                    }
                } catch (Exception e) {
                    VGDLogger.e(CLASS_TAG, "", e);
                    mConfigClientBadgeDtos = new ArrayList<ConfigClientBadgeDto>(0);
                }

                try {
                    // Retrieve user details
                    String userDetailsResponseStringAsUTF8 = webServiceCall(context, METHOD_GET_USER);
                    mDriverUserDetailsFullDto = gson.fromJson(userDetailsResponseStringAsUTF8, DriverUserDetailsFullDto.class);
                    if (mDriverUserDetailsFullDto == null) {
                        throw new Exception(METHOD_GET_USER + " returned null");
                    }
                } catch (Exception e) {
                    VGDLogger.e(CLASS_TAG, "", e);
                    mDriverUserDetailsFullDto = new DriverUserDetailsFullDto();
                }

                // Set to true even when any of the calls above fell back to empty data.
                successfullyProcessed = true;
            } else {
                // Thrown so the no-connection case reaches the shared catch, which resets every
                // part.
                throw new Exception("HttpConnection is not available to perform AsyncTaskGetJourneyStatistics request!");
            }
        } catch (Exception e) {
            // Reached when no connection is possible or the setup outside the endpoint blocks
            // throws, because each endpoint block catches its own exceptions.
            VGDLogger.e(CLASS_TAG, "", e);

            userStats = new ArrayList<UserStat>(0);
            mDriverUserLatestScoreResponseDto = new DriverUserLatestScoreResponseDto();
            mJourneyMetadataResponseDto = new ArrayList<JourneyMetadataResponseDto>(0);
            mJourneyDetailsResponseDto = new JourneyDetailsResponseDto();
            mLeaderBoardResponseDto = new LeaderBoardResponseDto();
            mConfigClientBadgeDtos = new ArrayList<ConfigClientBadgeDto>(0);
            mDriverUserDetailsFullDto = new DriverUserDetailsFullDto();

            // Marks the whole object as not fetched, so consumers can tell it apart from a
            // connected fetch with partial fallbacks.
            successfullyProcessed = false;
        }

        // The session is read after the network calls and stored in the result next to the data.
        boolean userLoggedIn = UserUtils.hasActiveSession(context);
        JourneyStatisticsDataObject journeyStatisticsDataObject = new JourneyStatisticsDataObject(
                userStats,
                mDriverUserLatestScoreResponseDto,
                mJourneyMetadataResponseDto,
                mJourneyDetailsResponseDto,
                mLeaderBoardResponseDto,
                mConfigClientBadgeDtos,
                mDriverUserDetailsFullDto,
                successfullyProcessed, userLoggedIn);
        return journeyStatisticsDataObject;
    }

    /**
     * Builds the URL as the base URL, a slash and the method, so for example METHOD_GET_BADGES
     * becomes <base>/user/me/badges. Returns the body decoded as UTF-8 only for a non-null result
     * with no exception and status 200; anything else throws with the URL in the message, and the
     * calling block falls back to empty data.
     */
    private static String webServiceCall(Context context, String method) throws Exception {
        String urlString = SettingsUtils.getServiceBaseUrl(context) + "/" + method;
        HTTPRequestResult httpRequestResult;
        httpRequestResult = HTTPUtils.processGETRequest(context, urlString, false, true, true);

        String resultStringAsUTF8;
        if (httpRequestResult != null && httpRequestResult.getException() == null && httpRequestResult.getStatusCode() == 200) {
            InputStream resultInputStream = httpRequestResult.getStream();
            resultStringAsUTF8 = StringUtils.convertStreamToString(context, resultInputStream, "UTF-8");
        } else {
            throw new Exception("We got bad response from the server for " + urlString);
        }
        return resultStringAsUTF8;
    }
}
