/*
 * Exposes four league tables (m, ma, mb, mc) of the SQLCipher database from DatabaseHelperVanguard
 * through a content provider. The operation is picked by a fixed URI path, not by the CRUD method
 * alone. The static getters build and cache each URI from the package authority, and setupMatcher
 * maps the same paths to integer codes in onCreate. A getter and its matcher entry must stay in
 * step, or the call falls into a default branch and throws. Each of insert, query, update and
 * delete acts only on its own subset of codes and returns null or 0 for the rest.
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

@SuppressWarnings("ALL")
public class ProviderLeagues extends ContentProvider
{
    /**
     * Path segment shared by every URI built by the getters and by every matcher entry, so
     * changing it here keeps both sides aligned.
     */
    private static final String LEAGUES_BASE_PATH = "leagues";

    /**
     * Cached URIs, each null until its getter first runs. After that the static value is reused
     * for the life of the process, whatever Context is passed later.
     */
    private static Uri LEAGUES_NEW;
    private static Uri LEAGUES_USER_NEW;
    private static Uri LEAGUES_FRIENDS_NEW;
    private static Uri LEAGUES_REQUESTS_NEW;
    private static Uri LEAGUES_GET_BY_ID;
    private static Uri LEAGUES_GET_All;
    private static Uri LEAGUES_GET_FRIENDS;
    private static Uri LEAGUES_GET_CURRENT_USER;
    private static Uri LEAGUES_GET_REQUESTS;
    private static Uri LEAGUES_DELETE;
    private static Uri REQUEST_DELETE;
    private static Uri FRIEND_DELETE;

    public static Uri getLeaguesNew(Context context) {
        if(LEAGUES_NEW == null) {
            LEAGUES_NEW = Uri.parse("content://" + getLeagueAuthority(context) + "/" + LEAGUES_BASE_PATH + "/" + "new");
        }

        return LEAGUES_NEW;
    }

    public static Uri getLeaguesUserNew(Context context) {
        if(LEAGUES_USER_NEW == null) {
            LEAGUES_USER_NEW = Uri.parse("content://" + getLeagueAuthority(context) + "/" + LEAGUES_BASE_PATH + "/" + "new_user");
        }

        return LEAGUES_USER_NEW;
    }

    public static Uri getLeaguesFriendsNew(Context context) {
        if(LEAGUES_FRIENDS_NEW == null) {
            LEAGUES_FRIENDS_NEW = Uri.parse("content://" + getLeagueAuthority(context) + "/" + LEAGUES_BASE_PATH + "/" + "new_friend");
        }

        return LEAGUES_FRIENDS_NEW;
    }

    public static Uri getLeaguesRequestsNew(Context context) {
        if(LEAGUES_REQUESTS_NEW == null) {
            LEAGUES_REQUESTS_NEW = Uri.parse("content://" + getLeagueAuthority(context) + "/" + LEAGUES_BASE_PATH + "/" + "new_request");
        }

        return LEAGUES_REQUESTS_NEW;
    }

    public static Uri getLeaguesGetById(Context context) {
        if(LEAGUES_GET_BY_ID == null) {
            // The path is the literal segment "id" with no row id appended, so update on this URI
            // relies entirely on the caller's selection to pick rows.
            LEAGUES_GET_BY_ID = Uri.parse("content://" + getLeagueAuthority(context) + "/" + LEAGUES_BASE_PATH + "/" + "id");
        }

        return LEAGUES_GET_BY_ID;
    }

    public static Uri getLeaguesGetAll(Context context) {
        if(LEAGUES_GET_All == null) {
            LEAGUES_GET_All = Uri.parse("content://" + getLeagueAuthority(context) + "/" + LEAGUES_BASE_PATH + "/" + "all");
        }

        return LEAGUES_GET_All;
    }

    public static Uri getLeaguesGetFriends(Context context) {
        if(LEAGUES_GET_FRIENDS == null) {
            LEAGUES_GET_FRIENDS = Uri.parse("content://" + getLeagueAuthority(context) + "/" + LEAGUES_BASE_PATH + "/" + "friends");
        }

        return LEAGUES_GET_FRIENDS;
    }

    public static Uri getLeaguesGetCurrentUser(Context context) {
        if(LEAGUES_GET_CURRENT_USER == null) {
            LEAGUES_GET_CURRENT_USER = Uri.parse("content://" + getLeagueAuthority(context) + "/" + LEAGUES_BASE_PATH + "/" + "current");
        }

        return LEAGUES_GET_CURRENT_USER;

    }
    public static Uri getLeaguesGetRequests(Context context) {
        if(LEAGUES_GET_REQUESTS == null) {
            LEAGUES_GET_REQUESTS = Uri.parse("content://" + getLeagueAuthority(context) + "/" + LEAGUES_BASE_PATH + "/" + "requests");
        }

        return LEAGUES_GET_REQUESTS;
    }

    public static Uri getLeaguesDelete(Context context) {
        if(LEAGUES_DELETE == null) {
            LEAGUES_DELETE = Uri.parse("content://" + getLeagueAuthority(context) + "/" + LEAGUES_BASE_PATH + "/" + "delete");
        }

        return LEAGUES_DELETE;
    }

    public static Uri getRequestDelete(Context context) {
        if(REQUEST_DELETE == null) {
            // The only nested path: leagues/requests/delete_request, matched by DELETE_REQUEST. It
            // does not collide with leagues/requests, which is one segment shorter and maps to
            // GET_ALL_REQUESTS.
            REQUEST_DELETE = Uri.parse("content://" + getLeagueAuthority(context) + "/" + LEAGUES_BASE_PATH + "/" + "requests" + "/" + "delete_request");
        }

        return REQUEST_DELETE;
    }
    public static Uri getFriendDelete(Context context) {
        if(FRIEND_DELETE == null) {
            FRIEND_DELETE = Uri.parse("content://" + getLeagueAuthority(context) + "/" + LEAGUES_BASE_PATH + "/" + "delete_friend");
        }

        return FRIEND_DELETE;
    }

    /**
     * Codes returned by the matcher and switched on in every CRUD method. Each must stay distinct
     * and differ from UriMatcher.NO_MATCH (-1), which reaches the default branch and throws.
     */
    private static final int NEW_LEAGUE = 1;
    private static final int NEW_USER = 2;
    private static final int NEW_FRIEND = 3;
    private static final int NEW_REQUEST = 4;

    private static final int GET_BY_ID = 5;
    private static final int GET_ALL_LEAGUES = 6;
    private static final int GET_ALL_FRIENDS = 7;
    private static final int GET_ALL_CURRENT_USER = 8;
    private static final int GET_ALL_REQUESTS = 9;

    private static final int DELETE = 16;
    private static final int DELETE_REQUEST = 17;
    private static final int DELETE_FRIEND = 18;

    private static String getLeagueAuthority(Context context) {
        // Uses the application context's package name, so every URI getter and matcher entry
        // shares one authority per installed package.
        return context.getApplicationContext().getPackageName() + ".leaguesprovider";
    }

    /**
     * Both are set in onCreate, and every CRUD method dereferences them without a null check.
     */
    private UriMatcher sURIMatcher;
    private DatabaseHelperVanguard mHelper;

    @Override
    public boolean onCreate() {
        // setupMatcher also assigns the field itself before returning it, so this assignment
        // stores the same instance again.
        sURIMatcher = setupMatcher(getContext());
        mHelper = DatabaseHelperVanguard.getInstance(getContext());

        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase sqlDB = mHelper.getWritableDatabase();
        int uriType = sURIMatcher.match(uri);
        // -1 is what SQLiteDatabase.insert returns on failure, and it also stays -1 for the
        // non-insert codes, so the check below skips the broadcast in both cases.
        long id = -1;
        Uri newUri = null;

        switch (uriType) {
            case NEW_LEAGUE: {
                id = sqlDB.insert("m", null, values);
                // The returned URI is the base path plus the new row id, for example row 42 gives
                // .../leagues/42. That path is not registered in the matcher, so passing it back
                // to this provider throws.
                newUri = Uri.parse("content://" + uri.getAuthority() + "/" + LEAGUES_BASE_PATH + "/" + id);
                break;
            }
            case NEW_USER: {
                id = sqlDB.insert("mb", null, values);
                newUri = Uri.parse("content://" + uri.getAuthority() + "/" + LEAGUES_BASE_PATH + "/" + id);
                break;
            }
            case NEW_FRIEND: {
                id = sqlDB.insert("ma", null, values);
                newUri = Uri.parse("content://" + uri.getAuthority() + "/" + LEAGUES_BASE_PATH + "/" + id);
                break;
            }
            case NEW_REQUEST: {
                id = sqlDB.insert("mc", null, values);
                newUri = Uri.parse("content://" + uri.getAuthority() + "/" + LEAGUES_BASE_PATH + "/" + id);
                break;
            }

            // Read, update and delete codes are accepted here but do nothing, so insert returns
            // null for them instead of throwing.
            case GET_BY_ID:
            case GET_ALL_LEAGUES:
            case GET_ALL_FRIENDS:
            case GET_ALL_CURRENT_USER:
            case GET_ALL_REQUESTS:
                break;
            case DELETE:
            case DELETE_REQUEST:
            case DELETE_FRIEND:
                break;

            default: {
                throw new IllegalArgumentException("GeneralError URI: " + uri);
            }
        }

        // Observers are told about the new row's URI, not the insert URI that was called.
        if(id != -1 && newUri != null) {
            getContext().getContentResolver().notifyChange(newUri, null);
        }

        return newUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        Cursor cursor = null;
        // A writable handle is used even for reads; the helper is the shared singleton.
        final SQLiteDatabase db = mHelper.getWritableDatabase();

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case NEW_LEAGUE:
            case NEW_USER:
            case NEW_FRIEND:
            case NEW_REQUEST:
            // Insert codes and GET_BY_ID are not readable here and leave the cursor null, so the
            // caller gets null.
            case GET_BY_ID:
                break;

            case GET_ALL_LEAGUES: {
                builder.setTables("m");
                // The caller's projection and sortOrder are ignored. The columns always come from
                // TableHelperLeagues.AVAILABLE_COLUMNS and rows come back in the database's
                // default order, with no grouping.
                cursor = builder.query(db, TableHelperLeagues.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, null);
                break;
            }
            case GET_ALL_FRIENDS: {
                builder.setTables("ma");
                // Same pattern as the leagues query, but against table ma with its own column
                // list; only selection and selectionArgs are forwarded.
                cursor = builder.query(db, TableHelperLeagueFriends.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, null);
                break;
            }

            case GET_ALL_CURRENT_USER: {
                builder.setTables("mb");
                cursor = builder.query(db, TableHelperLeagueUser.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, null);
                break;
            }

            case GET_ALL_REQUESTS: {
                builder.setTables("mc");
                cursor = builder.query(db, TableHelperLeagueRequests.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, null);
                break;
            }

            case DELETE:
            case DELETE_REQUEST:
            case DELETE_FRIEND:
                break;

            default: {
                throw new IllegalArgumentException("GeneralError URI: " + uri);
            }
        }

        if(cursor != null) {
            // Registers the cursor for change notifications on the exact URI it was read from.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        int rowsAffected = 0;

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case NEW_LEAGUE:
            case NEW_USER:
            case NEW_FRIEND:
            case NEW_REQUEST:
                break;
            case GET_BY_ID:
                // The only update path. It writes to table m using the caller's selection, and a
                // null selection updates every row of m.
                rowsAffected = db.update("m", values, selection, selectionArgs);
                break;

            case GET_ALL_LEAGUES:
            case GET_ALL_FRIENDS:
            case GET_ALL_CURRENT_USER:
            case GET_ALL_REQUESTS:
                break;

            case DELETE:
            case DELETE_REQUEST:
            case DELETE_FRIEND:
                break;

            default: {
                throw new IllegalArgumentException("GeneralError URI: " + uri);
            }
        }

        // Observers are notified only when at least one row changed, using the URI the caller
        // passed.
        if(rowsAffected > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsAffected;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        int rowsDeleted = 0;

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case NEW_LEAGUE:
            case NEW_USER:
            case NEW_FRIEND:
            case NEW_REQUEST:
                break;
            case GET_BY_ID:
                break;

            case GET_ALL_LEAGUES:
            case GET_ALL_FRIENDS:
            case GET_ALL_CURRENT_USER:
            case GET_ALL_REQUESTS:
                break;
            // Ignores selection and selectionArgs and builds its own WHERE clause from the active
            // user id, read again for each statement. Tables m, ma and mb filter on column g,
            // while mc filters on column a.
            case DELETE: {
                // Removes all league data belonging to the active user
                rowsDeleted = db.delete("m", "g = " + UserUtils.getActiveUserId(getContext()), null);
                // Counts from the four deletes are summed, for example 1 + 3 + 0 + 2 gives 7.
                rowsDeleted += db.delete("ma", "g = " + UserUtils.getActiveUserId(getContext()), null);
                rowsDeleted += db.delete("mb", "g = " + UserUtils.getActiveUserId(getContext()), null);
                rowsDeleted += db.delete("mc", "a = " + UserUtils.getActiveUserId(getContext()), null);
                break;
            }
            case DELETE_REQUEST: {
                // Deletes from mc with the caller's selection; a null selection removes every row
                // of mc.
                rowsDeleted = db.delete("mc", selection, selectionArgs);
                break;
            }
            case DELETE_FRIEND: {
                // Deletes from ma with the caller's selection; a null selection removes every row
                // of ma.
                rowsDeleted = db.delete("ma", selection, selectionArgs);
                break;
            }

            default: {
                throw new IllegalArgumentException("GeneralError URI: " + uri);
            }
        }

        // Unlike insert and update, this broadcasts for every matched delete, even when no row was
        // removed.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are reported for any URI.
        return null;
    }

    private UriMatcher setupMatcher(Context context) {
        // NO_MATCH makes an unknown URI return -1 from match, which every CRUD method sends to its
        // throwing default branch.
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        sURIMatcher.addURI(getLeagueAuthority(context), LEAGUES_BASE_PATH + "/" + "new", NEW_LEAGUE);
        sURIMatcher.addURI(getLeagueAuthority(context), LEAGUES_BASE_PATH + "/" + "new_user", NEW_USER);
        sURIMatcher.addURI(getLeagueAuthority(context), LEAGUES_BASE_PATH + "/" + "new_friend", NEW_FRIEND);
        sURIMatcher.addURI(getLeagueAuthority(context), LEAGUES_BASE_PATH + "/" + "new_request", NEW_REQUEST);

        sURIMatcher.addURI(getLeagueAuthority(context), LEAGUES_BASE_PATH + "/" + "id", GET_BY_ID);
        sURIMatcher.addURI(getLeagueAuthority(context), LEAGUES_BASE_PATH + "/" + "all", GET_ALL_LEAGUES);
        sURIMatcher.addURI(getLeagueAuthority(context), LEAGUES_BASE_PATH + "/" + "friends", GET_ALL_FRIENDS);
        sURIMatcher.addURI(getLeagueAuthority(context), LEAGUES_BASE_PATH + "/" + "current", GET_ALL_CURRENT_USER);
        sURIMatcher.addURI(getLeagueAuthority(context), LEAGUES_BASE_PATH + "/" + "requests", GET_ALL_REQUESTS);

        sURIMatcher.addURI(getLeagueAuthority(context), LEAGUES_BASE_PATH + "/" + "delete", DELETE);
        // Registers the nested path used by getRequestDelete; the two strings must stay identical.
        sURIMatcher.addURI(getLeagueAuthority(context), LEAGUES_BASE_PATH + "/requests" + "/" + "delete_request", DELETE_REQUEST);
        sURIMatcher.addURI(getLeagueAuthority(context), LEAGUES_BASE_PATH + "/" + "delete_friend", DELETE_FRIEND);

        return sURIMatcher;
    }
}
