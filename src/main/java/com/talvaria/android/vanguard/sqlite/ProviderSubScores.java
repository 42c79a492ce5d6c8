/*
 * Exposes rows of the SQLCipher table "aa" through a ContentProvider whose authority is the app
 * package name plus ".subscoreprovider". Static getters build and cache the four content URIs that
 * callers hand to a ContentResolver. setupMatcher registers the same paths, so each incoming URI
 * maps to one operation code. onCreate must run before any request, because it builds the matcher
 * and fetches the shared DatabaseHelperVanguard that every operation opens its database through.
 * Only query, insert and update touch the table; getType and delete return fixed values.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

//This class provides a way for queries to access Sub Score data through a centralised API

public class ProviderSubScores extends ContentProvider
{

    //Access point
    private static final String SUB_SCORES_BASE_PATH = "subscores";


    //URIs
    private static Uri URI_GET_SUB_SCORE;
    private static Uri URI_GET_SUB_SCORES;
    private static Uri URI_INSERT_SUB_SCORE;
    private static Uri URI_UPDATE_SUB_SCORE;



    /**
     * Instance field despite its prefix; setupMatcher fills it from onCreate and every request
     * method reads it, so it is null until onCreate has run.
     */
    private UriMatcher sURIMatcher;
    private DatabaseHelperVanguard mHelper;

    /**
     * Codes returned by the matcher for the registered paths; URIs that match nothing come back as
     * UriMatcher.NO_MATCH and fall to the default branches, which throw.
     */
    private static final int GET_SUB_SCORE = 1;
    private static final int GET_SUB_SCORES = 2;

    private static final int INSERT_SUB_SCORE = 3;
    private static final int UPDATE_SUB_SCORE = 4;

    public ProviderSubScores()
    {
    }

    /**
     * The URI is built on first call and kept for the rest of the process, so later contexts
     * passed in are not consulted.
     */
    public static Uri getUriGetSubScore(Context context)
    {
        if (URI_GET_SUB_SCORE == null)
        {
            URI_GET_SUB_SCORE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getSubScoresAuthority(context) + "/" + SUB_SCORES_BASE_PATH + "/get_subscore");
        }

        return URI_GET_SUB_SCORE;
    }

    public static Uri getUriGetSubScores(Context context)
    {
        if (URI_GET_SUB_SCORES == null)
        {
            URI_GET_SUB_SCORES = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getSubScoresAuthority(context) + "/" + SUB_SCORES_BASE_PATH + "/get_subscores");
        }

        return URI_GET_SUB_SCORES;
    }

    public static Uri getUriInsertSubScore(Context context)
    {
        if (URI_INSERT_SUB_SCORE == null)
        {
            URI_INSERT_SUB_SCORE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getSubScoresAuthority(context) + "/" + SUB_SCORES_BASE_PATH + "/insert");
        }

        return URI_INSERT_SUB_SCORE;
    }

    public static Uri getUriUpdateSubScore(Context context)
    {
        if (URI_UPDATE_SUB_SCORE == null)
        {
            URI_UPDATE_SUB_SCORE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getSubScoresAuthority(context) + "/" + SUB_SCORES_BASE_PATH + "/update");
        }

        return URI_UPDATE_SUB_SCORE;
    }

    private static String getSubScoresAuthority(Context context)
    {
        // Reads the package name from the application context, so any context of the app gives the
        // same authority, e.g. p.subscoreprovider for package p.
        return context.getApplicationContext().getPackageName() + ".subscoreprovider";
    }


    @Override
    public boolean onCreate()
    {
        // The matcher is built first because every request method switches on it.
        sURIMatcher = setupMatcher(getContext());

        // Shared helper fetched once; each request asks it for a writable database.
        mHelper = DatabaseHelperVanguard.getInstance(getContext());

        return false;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        // Only the insert path is accepted here; a query or update URI also falls to default and
        // throws IllegalArgumentException.
        switch (sURIMatcher.match(uri))
        {
            case INSERT_SUB_SCORE:
                // The row id returned by insert is dropped and this method sends no change
                // notification.
                db.insert("aa", null, values);
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Callers always get null rather than a URI for the new row.
        return null;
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
            // Both query cases read every column in TableHelperSubScores.AVAILABLE_COLUMNS from
            // "aa" with the caller's selection and arguments, and the projection argument is not
            // used; they differ only in that GET_SUB_SCORES also applies sortOrder.
            case GET_SUB_SCORE:


                builder.setTables("aa");
                result = builder.query(db, TableHelperSubScores.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, null);
                break;

            case GET_SUB_SCORES:
                builder.setTables("aa");

                result = builder.query(db, TableHelperSubScores.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, sortOrder);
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
        // Changes only in the UPDATE_SUB_SCORE branch, since the default branch throws.
        int rowsUpdated = 0;

        SQLiteDatabase db = mHelper.getWritableDatabase();

        switch (sURIMatcher.match(uri))
        {
            case UPDATE_SUB_SCORE:

                // Selection and arguments pass straight through, so a null selection updates every
                // row of "aa".
                rowsUpdated = db.update("aa", values, selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Notifies only when at least one row changed, and only on the update URI itself.
        if (rowsUpdated > 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }




    @Override
    public String getType(Uri uri)
    {
        // No MIME type is reported for any URI.
        return null;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // Every call reports zero rows and leaves the table untouched.
        return 0;
    }


    private UriMatcher setupMatcher(Context context)
    {
        // Assigns the field as well as returning it; onCreate then stores the same object again.
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Basic getting
        sURIMatcher.addURI(getSubScoresAuthority(context), SUB_SCORES_BASE_PATH + "/" + "get_subscore", GET_SUB_SCORE);
        sURIMatcher.addURI(getSubScoresAuthority(context), SUB_SCORES_BASE_PATH + "/" + "get_subscores", GET_SUB_SCORES);



        // These paths must equal the ones the static getters build, e.g. subscores/insert, or
        // requests made with those URIs reach the default branches and throw.
        sURIMatcher.addURI(getSubScoresAuthority(context), SUB_SCORES_BASE_PATH + "/" + "insert", INSERT_SUB_SCORE);
        sURIMatcher.addURI(getSubScoresAuthority(context), SUB_SCORES_BASE_PATH + "/" + "update", UPDATE_SUB_SCORE);


        return sURIMatcher;
    }

}
