/*
 * Exposes badge rows from an encrypted SQLCipher database through a content provider, and limits
 * most reads and writes to the active user. Static getters build the public content URIs from the
 * package name and cache them, and setupMatcher registers the same paths, with a numeric id on the
 * single-row routes. onCreate builds the matcher and takes the shared DatabaseHelperVanguard, and
 * insert, query and update then use both. Each operation maps the URI to a route code and acts on
 * only some routes, while an unknown URI throws IllegalArgumentException. Writes notify the
 * content resolver so that cursors registered in query can refresh.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvaria.android.vanguard.users.UserUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderBadges extends ContentProvider {

	//uri intents
	private static Uri BADGES_NEW;
	private static Uri BADGES_GET_BY_ID;
	private static Uri BADGE_GET_BY_JOURNEY_ID;
	private static Uri BADGE_GET_ACHIEVED;
	private static Uri BADGE_GET_ALL;

	/**
	 * Route codes returned by the matcher, one per registered path; insert, query and update each
	 * branch on them in a switch.
	 */
	private static final int NEW = 1;
	private static final int GET_BY_ID = 2;
	private static final int GET_BY_JOURNEY_ID = 3;
	private static final int GET_ACHIEVED = 4;
	private static final int GET_ALL_ACHIEVED = 5;
	private static final int GET_ALL_BADGES = 6;

	private static final String BADGE_BASE_PATH = "badges";

	/**
	 * Built on the first call and cached in a static field, so later calls ignore their context;
	 * this works because the authority depends only on the package name.
	 */
	public static Uri getBadgesNew(Context context) {
		if (BADGES_NEW == null) {
			BADGES_NEW = Uri.parse("content://"
					+ getBadgeAuthority(context) + "/" + BADGE_BASE_PATH
					+ "/new");
		}
		return BADGES_NEW;
	}

	/**
	 * Returns the path without an id, so callers must append a numeric segment such as
	 * .../badges/id/12; only id/# is registered, and the bare URI falls to the default branch and
	 * throws.
	 */
	public static Uri getBadgesGetById(Context context) {
		if (BADGES_GET_BY_ID == null) {
			BADGES_GET_BY_ID = Uri.parse("content://"
					+ getBadgeAuthority(context) + "/" + BADGE_BASE_PATH
					+ "/id");
		}
		return BADGES_GET_BY_ID;
	}

	public static Uri getBadgeGetByJourneyId(Context context) {
		if (BADGE_GET_BY_JOURNEY_ID == null) {
			BADGE_GET_BY_JOURNEY_ID = Uri.parse("content://"
					+ getBadgeAuthority(context) + "/" + BADGE_BASE_PATH
					+ "/journey_id");
		}
		return BADGE_GET_BY_JOURNEY_ID;
	}

	public static Uri getBadgeGetAchieved(Context context) {
		if (BADGE_GET_ACHIEVED == null) {
			BADGE_GET_ACHIEVED = Uri.parse("content://"
					+ getBadgeAuthority(context) + "/" + BADGE_BASE_PATH
					+ "/achieved");
		}
		return BADGE_GET_ACHIEVED;
	}
	
	public static Uri getBadgeGetAll(Context context) {
		if (BADGE_GET_ALL == null) {
			BADGE_GET_ALL = Uri.parse("content://"
					+ getBadgeAuthority(context) + "/" + BADGE_BASE_PATH);
		}
		return BADGE_GET_ALL;
	}

	/**
	 * Must equal the authority the provider is declared under, because setupMatcher registers
	 * every route for this same string and a URI with any other authority never matches.
	 */
	private static String getBadgeAuthority(Context context) {
		return context.getApplicationContext().getPackageName()
				+ ".badge_authority";
	}

	private DatabaseHelperVanguard mHelper;
	private UriMatcher sURIMatcher;

	@Override
	public boolean onCreate() {
		sURIMatcher = setupMatcher(getContext());
		mHelper = DatabaseHelperVanguard.getInstance(getContext());
		return false;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		boolean notifyChange = false;
		long id = -1;

		SQLiteDatabase db = mHelper.getWritableDatabase();
		Uri returnUri = null;

		// Only NEW writes a row; the other listed routes return null without notifying, and the
		// base badges URI has no case here, so it throws.
		switch (sURIMatcher.match(uri)) {
		case NEW:
			id = db.insert("a", null, values);
			returnUri = Uri.parse("content://" + uri.getAuthority() + "/"
					+ BADGE_BASE_PATH + "/" + id);
			break;
		case GET_BY_ID:
			break;
		case GET_BY_JOURNEY_ID:
			break;
		case GET_ACHIEVED:
			break;
		case GET_ALL_ACHIEVED:
			break;
		default:
			throw new IllegalArgumentException("GeneralError URI: " + uri);
		}
		// Notifies only when a row was written, since insert reports a failure as -1.
		notifyChange = (id != -1 && returnUri != null);

		if (notifyChange)
			getContext().getContentResolver().notifyChange(returnUri, null);

		return returnUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		// The caller's projection and selectionArgs are never used: each route passes its own
		// column list and null args, and every route groups by "a".
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		SQLiteDatabase db = mHelper.getWritableDatabase();
		builder.setTables("a");

		switch (sURIMatcher.match(uri)) {
		case NEW:
			break;
		case GET_BY_ID:
			// Filters on the numeric id from the URI and also on the active user, so a row with a
			// matching id that belongs to another user is not returned.
			result = builder.query(db, TableHelperBadges.AVAILABLE_COLUMNS,
					"a = "
							+ uri.getLastPathSegment() + " AND "
							+ "k = "
							+ UserUtils.getActiveUserId(getContext()), null,
					"a", null, null);
			break;
		case GET_BY_JOURNEY_ID:
			result = builder.query(db, TableHelperBadges.AVAILABLE_COLUMNS,
					"f = "
							+ uri.getLastPathSegment() + " AND "
							+ "k = "
							+ UserUtils.getActiveUserId(getContext()), null,
					"a", null, null);
			break;
		// Returns column "a" only if the row with this id, for the active user, has "c" at least
		// "d"; an empty cursor means the condition does not hold.
		case GET_ACHIEVED:
			result = builder.query(db,
					new String[] { "a" }, // Col 0
					"a = "
							+ uri.getLastPathSegment() + " AND "
							+ "k = "
							+ UserUtils.getActiveUserId(getContext()) + " AND "
							+ "c "
							+ ">= "
							+ "d",
					null, "a", null, null);
			break;
		case GET_ALL_ACHIEVED:
			// The caller's selection is joined to the user filter: with selection "c >= d" and
			// active user 7 this gives "c >= d AND k = 7", and a null selection leaves just "k =
			// 7".
			String achievedSelection;
			if (selection != null)
				achievedSelection = selection + " AND "
						+ "k = "
						+ UserUtils.getActiveUserId(getContext());
			else
				achievedSelection = "k = "
						+ UserUtils.getActiveUserId(getContext());
			result = builder.query(db,
					new String[] { "a" }, // Col 0
					achievedSelection, null, "a",
					null, "a");
			break;
		case GET_ALL_BADGES:
			String getAllSelection;
			String getAllSortOrder;
			if (selection != null)
				getAllSelection = selection + " AND "
						+ "k = "
						+ UserUtils.getActiveUserId(getContext());
			else
				getAllSelection = "k = "
						+ UserUtils.getActiveUserId(getContext());
			// Sorts by "a" when the caller gives no sort order.
			if (sortOrder == null)
				getAllSortOrder = "a";
			else
				getAllSortOrder = sortOrder;
			result = builder.query(db, TableHelperBadges.AVAILABLE_COLUMNS,
					getAllSelection, null,
					"a", null, getAllSortOrder);
			break;
		default:
			throw new IllegalArgumentException("GeneralError URI: " + uri);
		}

		// Registers the cursor for change notifications on the queried URI; the NEW route produces
		// no cursor, so query returns null for it.
		if (result != null)
			result.setNotificationUri(getContext().getContentResolver(), uri);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		boolean notifyChange = false;	
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int id = 0;

		// Only GET_BY_ID updates, and only the row with the URI's id that belongs to the active
		// user; the base URI throws here as it does in insert.
		switch (sURIMatcher.match(uri)) {
		case NEW:
			break;
		case GET_BY_ID:
			id = db.update("a", values, "a = "
					+ uri.getLastPathSegment() + " AND "
					+ "k = "
					+ UserUtils.getActiveUserId(getContext()), null);
			break;
		case GET_BY_JOURNEY_ID:
			break;
		case GET_ACHIEVED:
			break;
		case GET_ALL_ACHIEVED:
			break;
		default:
			throw new IllegalArgumentException("GeneralError URI: " + uri);
		}
		// Notifies only when at least one row changed.
		notifyChange = id > 0;
		if (notifyChange)
			getContext().getContentResolver().notifyChange(uri, null);

		return id;
	}

	/**
	 * Sets the field as well as returning it, and onCreate stores the same object again. The "#"
	 * wildcard accepts digits only, so badges/achieved/5 maps to GET_ACHIEVED while
	 * badges/achieved maps to GET_ALL_ACHIEVED.
	 */
	private UriMatcher setupMatcher(Context context) {
		sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sURIMatcher.addURI(getBadgeAuthority(context), BADGE_BASE_PATH + "/new", NEW);
		sURIMatcher.addURI(getBadgeAuthority(context), BADGE_BASE_PATH + "/id/#", GET_BY_ID);
		sURIMatcher.addURI(getBadgeAuthority(context), BADGE_BASE_PATH + "/journey_id/#", GET_BY_JOURNEY_ID);
		sURIMatcher.addURI(getBadgeAuthority(context), BADGE_BASE_PATH + "/achieved/#", GET_ACHIEVED);
		sURIMatcher.addURI(getBadgeAuthority(context), BADGE_BASE_PATH + "/achieved", GET_ALL_ACHIEVED);
		sURIMatcher.addURI(getBadgeAuthority(context), BADGE_BASE_PATH, GET_ALL_BADGES);
		return sURIMatcher;
	}
}
