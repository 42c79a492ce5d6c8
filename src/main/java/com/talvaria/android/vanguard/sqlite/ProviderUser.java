/*
 * Exposes rows of the SQLCipher table "u" through a ContentProvider whose authority is the app
 * package name plus ".userprovider". Static getters build and cache content URIs. setupMatcher
 * maps the registered paths to operation codes that insert, query, update and delete switch on,
 * rejecting anything else with IllegalArgumentException. onCreate must run first, since it sets
 * the matcher and the shared DatabaseHelperVanguard through which each call opens a writable
 * database. Update and delete pick rows either by a numeric last path segment or by the active
 * user id from UserUtils, and notify observers of the request URI when rows change.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvaria.android.vanguard.users.UserUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

//This class provides a way for queries to access User data through a centralised API

public class ProviderUser extends ContentProvider
{

    //Access point
    private static final String USER_BASE_PATH = "users";


    //URIs
    private static Uri URI_GET_ALL;
    private static Uri URI_GET_USER;
    private static Uri URI_GET_ACTIVE_USER;
    private static Uri URI_GET_USER_SCORE;

    private static Uri URI_INSERT_USER;
    private static Uri URI_UPDATE_USER;
    private static Uri URI_UPDATE_USER_NOT;
    private static Uri URI_DELETE_FOR_USER;


    /**
     * Instance field despite its prefix; null until onCreate calls setupMatcher, after which every
     * request method switches on it.
     */
    private UriMatcher sURIMatcher;
    private DatabaseHelperVanguard mHelper;

    /**
     * Operation codes handed back by the matcher; they need only be distinct from each other and
     * from UriMatcher.NO_MATCH.
     */
    private static final int GET_ALL = 2;
    private static final int GET_USER = 3;
    private static final int GET_ACTIVE_USER = 4;

    private static final int INSERT_USER = 7;
    private static final int UPDATE_USER = 8;
    private static final int UPDATE_USERS_NOT = 9;

    private static final int DELETE_USER = 16;


    public ProviderUser()
    {
    }

    /**
     * Like the other getters, builds the URI once and caches it in a static field for the process.
     */
    public static Uri getUriGetAll(Context context)
    {
        if (URI_GET_ALL == null)
        {
            URI_GET_ALL = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getUserAuthority(context) + "/" + USER_BASE_PATH + "/" + "get_all");
        }

        return URI_GET_ALL;
    }

    public static Uri getUriGetUser(Context context)
    {
        if (URI_GET_USER == null)
        {
            URI_GET_USER = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getUserAuthority(context) + "/" + USER_BASE_PATH + "/" + "get_user");
        }

        return URI_GET_USER;
    }

    public static Uri getUriGetActiveUser(Context context)
    {
        if (URI_GET_ACTIVE_USER == null)
        {
            URI_GET_ACTIVE_USER = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getUserAuthority(context) + "/" + USER_BASE_PATH + "/" + "get_active_user");
        }

        return URI_GET_ACTIVE_USER;
    }

    public static Uri getUriGetUserScore(Context context)
    {
        if (URI_GET_USER_SCORE == null)
        {
            URI_GET_USER_SCORE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getUserAuthority(context) + "/" + USER_BASE_PATH + "/" + "get_score");
        }

        return URI_GET_USER_SCORE;
    }

    public static Uri getUriInsertUser(Context context)
    {
        if (URI_INSERT_USER == null)
        {
            URI_INSERT_USER = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getUserAuthority(context) + "/" + USER_BASE_PATH + "/" + "insert");
        }

        return URI_INSERT_USER;
    }

    public static Uri getUriUpdateUser(Context context)
    {
        if (URI_UPDATE_USER == null)
        {
            // The trailing slash leaves room for a row id: the matcher accepts this path only with
            // one numeric segment after it, e.g. .../users/update/12, and update reads that
            // segment as the _id.
            URI_UPDATE_USER = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getUserAuthority(context) + "/" + USER_BASE_PATH + "/" + "update/");
        }

        return URI_UPDATE_USER;
    }

    public static Uri getUriUpdateUserNot(Context context)
    {
        if (URI_UPDATE_USER_NOT == null)
        {
            // Same shape as the update URI: a numeric segment must follow, e.g.
            // .../users/update_users/12, and that id names the one row the update leaves alone.
            URI_UPDATE_USER_NOT = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getUserAuthority(context) + "/" + USER_BASE_PATH + "/" + "update_users/");
        }

        return URI_UPDATE_USER_NOT;
    }

    public static Uri getUriDeleteForUser(Context context)
    {
        if (URI_DELETE_FOR_USER == null)
        {
            // Carries no id; which rows are removed comes from the selection passed to delete, or
            // from the active user id when the selection is null.
            URI_DELETE_FOR_USER = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getUserAuthority(context) + "/" + USER_BASE_PATH + "/" + "delete_users/");
        }

        return URI_DELETE_FOR_USER;
    }

    private static String getUserAuthority(Context context)
    {
        // Reads the package name from the application context, so package p gives the authority
        // p.userprovider whatever context is passed.
        return context.getApplicationContext().getPackageName() + ".userprovider";
    }


    @Override
    public boolean onCreate()
    {
        // Must precede any request, since all four data methods switch on the matcher.
        sURIMatcher = setupMatcher(getContext());

        mHelper = DatabaseHelperVanguard.getInstance(getContext());

        return false;
    }




    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        SQLiteDatabase db = mHelper.getWritableDatabase();




        long id = 0;

        switch (sURIMatcher.match(uri))
        {
            case INSERT_USER:
                // insert returns the new row's id, which becomes the last segment of the returned
                // URI.
                id = db.insert("u", null, values);
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // The returned URI is relative, holding only the base path and id: row id 5 gives users/5,
        // with no scheme or authority.
        return Uri.parse(USER_BASE_PATH + "/" + id);
    }




    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        // Open our existing databse
        Cursor result;
        // A writable handle is requested even though this method only reads.
        SQLiteDatabase db = mHelper.getWritableDatabase();


        switch (sURIMatcher.match(uri))
        {
            // Returns every row with all columns in TableHelperUser.AVAILABLE_COLUMNS; selection,
            // its arguments and sortOrder are ignored here, and no branch uses the projection
            // argument.
            case GET_ALL:
                builder.setTables("u");
                result = builder.query(db, TableHelperUser.AVAILABLE_COLUMNS, null, null, null, null, null);
                break;

            // Applies the caller's selection and arguments but no ordering.
            case GET_USER:
                builder.setTables("u");

                result = builder.query(db, TableHelperUser.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, null);
                break;

            case GET_ACTIVE_USER:
                builder.setTables("u");

                // String.format puts "i" into the placeholder, giving the fixed filter i = 1; the
                // caller's selection and arguments are not used.
                result = builder.query(db, TableHelperUser.AVAILABLE_COLUMNS, String.format("%1$s = 1", "i"), null, null, null, null);



                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        if (result != null)
        {
            // Ties the cursor to the request URI so notifyChange calls on that URI reach its
            // observers.
            result.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int rowsUpdated = 0;

        SQLiteDatabase db = mHelper.getWritableDatabase();

        switch (sURIMatcher.match(uri))
        {
            // The matcher's # pattern only lets digits through as the last segment, so for
            // .../update/12 the where clause becomes _id = 12; the caller's selection and
            // selectionArgs are not used.
            case UPDATE_USER:
                // return the number of updated rows
                rowsUpdated = db.update(
                        "u", values, "_id = " + uri.getLastPathSegment(), null);
                break;

            // For .../update_users/12 the clause is _id <> 12, so every other row gets the values;
            // if 12 is the only row, the count is 0 and no notification is sent.
            case UPDATE_USERS_NOT:
                // return the number of updated rows
                rowsUpdated = db.update("u", values,
                        "_id <> " + uri.getLastPathSegment(),
                        null);
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Notifies only when rows changed, and only on the URI that carried the update.
        if (rowsUpdated > 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int rowsDeleted = 0;

        SQLiteDatabase db = mHelper.getWritableDatabase();

        switch (sURIMatcher.match(uri))
        {
            case DELETE_USER:
                // A caller-supplied selection is used as given with its arguments; only a null
                // selection is replaced, by _id = followed by whatever UserUtils.getActiveUserId
                // returns, e.g. _id = 3.
                if (selection == null)
                {
                    selection = "_id = " + UserUtils.getActiveUserId(getContext());
                }

                // return the number of deleted rows
                rowsDeleted = db.delete("u", selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // No notification when nothing was deleted.
        if (rowsDeleted > 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsDeleted;
    }


    @Override
    public String getType(Uri uri)
    {
        // No MIME type is reported for any URI.
        return null;
    }



    private UriMatcher setupMatcher(Context context)
    {
        // Assigns the field as well as returning it; onCreate then stores the same object again.
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Basic getting
        sURIMatcher.addURI(getUserAuthority(context), USER_BASE_PATH + "/" + "get_all", GET_ALL);
        sURIMatcher.addURI(getUserAuthority(context), USER_BASE_PATH + "/" + "get_user", GET_USER);
        sURIMatcher.addURI(getUserAuthority(context), USER_BASE_PATH + "/" + "get_active_user", GET_ACTIVE_USER);

        sURIMatcher.addURI(getUserAuthority(context), USER_BASE_PATH + "/" + "insert", INSERT_USER);
        // # matches one numeric path segment, which update then reads with getLastPathSegment.
        sURIMatcher.addURI(getUserAuthority(context), USER_BASE_PATH + "/" + "update/#", UPDATE_USER);
        sURIMatcher.addURI(getUserAuthority(context), USER_BASE_PATH + "/" + "update_users/#", UPDATE_USERS_NOT);
        // Registered with the same path text that getUriDeleteForUser builds.
        sURIMatcher.addURI(getUserAuthority(context), USER_BASE_PATH + "/" + "delete_users/", DELETE_USER);


        return sURIMatcher;
    }

}
