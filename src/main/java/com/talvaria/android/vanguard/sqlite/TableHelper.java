package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.wunelliutilities.Empty;

import net.sqlcipher.database.SQLiteDatabase;

class TableHelper
{
    // Checks whether the table has a column with the given name
    static synchronized boolean hasColumn(Context context,
                                          SQLiteDatabase db, String tableName,
                                          String columnToCheckFor)
    {

        Cursor c = null;
        try
        {
            // One row per column, name in "name"; a table that doesn't exist yields no rows, so
            // moveToFirst fails and the result is false.
            c = db.rawQuery("PRAGMA table_info(" + tableName + ");", Empty.stringArray);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    String rawNameFromCol = c.getString(c
                            .getColumnIndex("name"));
                    // Exact, case-sensitive match: "A" does not find column "a".
                    if (columnToCheckFor.equals(rawNameFromCol))
                    {
                        return true;
                    }
                    c.moveToNext();
                } while (!c.isAfterLast());
            }
        }
        catch (Exception Exp)
        {
            VGDLogger.e("TableHelper", "hasColumn", Exp);
            // Logged then rethrown, so callers see the failure instead of false.
            throw Exp;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }

        return false;
    }

    static synchronized void addColumn(SQLiteDatabase db, String tableName, String column, String colType)
    {
        // Parts are joined unquoted: (db, "t", "m", "integer") runs alter table t add column m
        // integer.
        db.execSQL("alter table " + tableName + " add column " + column + " " + colType);

    }
}
