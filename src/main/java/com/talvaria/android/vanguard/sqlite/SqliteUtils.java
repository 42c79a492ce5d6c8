package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The Class SqliteUtils contains helper methods relating to SQLite database access
 */
class SqliteUtils
{
    /** The TAG used to identify logging messages from this class */
    private static final String CLASS_TAG = "SqliteUtils";

    /**
     * Check whether a column in the table exists
     *
     * @param context            the context
     * @param database           the database
     * @param table              the table
     * @param columnToCheckFor   the field to check for
     * @return True if it exists
     */
    public static boolean existsColumnInTable(Context context, SQLiteDatabase database, String table, String columnToCheckFor)
    {
        Cursor c = null;
        try
        {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names. That
            // is all the index lookup needs.
            c = database.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            return (c.getColumnIndex(columnToCheckFor) != -1);
        }
        catch (Exception Exp)
        {
            // Any failure, such as a missing table, is logged and reported as false. Callers
            // cannot tell an error from an absent column.
            VGDLogger.e(CLASS_TAG, "When checking whether a column exists in the table, an error occurred: " +
                    Exp.getMessage());
            return false;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }

    }
}
