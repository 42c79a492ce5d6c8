// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteQueryBuilder: builds and runs the query with the
// platform's android.database.sqlite.SQLiteQueryBuilder on the database behind the stand-in SQLiteDatabase.
package net.sqlcipher.database;

import android.database.Cursor;

public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        builder.setTables(inTables);
    }

    public void appendWhere(CharSequence inWhere) {
        builder.appendWhere(inWhere);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return builder.query(db.db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder);
    }
}
