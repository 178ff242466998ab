package com.dratatra.atfaltube.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Base data access object.
 */
public class BaseDao {

    /**
     * Reference to {@link DatabaseHelper} singleton instance.
     */
    protected DatabaseHelper dbHelper;

    /**
     * Initialize the superclass data fields.
     * @param context Context of the application instance.
     */
    protected BaseDao(final Context context) {
        // All DAOs share one DatabaseHelper, so they all see the same open database.
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Convenience method to get all data from given table, optionally ordering it by given order clause.
     * @param table Table name.
     * @param orderClause Can be <b><code>null</code></b>, then no order really applied.
     * @return Cursor to query results.
     */
    protected Cursor queryOrdered(final String table, final String orderClause) {
        // The order clause is appended verbatim with no separating space, so callers must pass it
        // with its own leading space, as in " ORDER BY sort_order ASC"; null adds nothing.
        return dbHelper.getReadableDatabase().rawQuery("SELECT * FROM " + table + (orderClause == null ? "" : orderClause), null);
    }

    /**
     * Convenience method to query the given table with certain condition.
     * @param table Table name.
     * @param where Condition clause.
     * @return Cursor to query results.
     */
    protected Cursor queryWhere(final String table, final String where) {
        // The table and condition are concatenated into the SQL text, so they must be valid SQL
        // fragments.
        return dbHelper.getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE " + where, null);
    }

    /**
     * Convenience wrapper around {@link android.database.sqlite.SQLiteDatabase#insert(String, String, ContentValues)}.
     * @param table Name of the table to insert new row into.
     * @param values New values to save into the table.
     * @return Status indicating success or failure of the operation.
     */
    protected boolean insertRow(final String table, final ContentValues values) {
        // Stays false when the insert throws, for example on a NOT NULL or primary key violation.
        boolean status = false;
        try {
            // SQLiteDatabase.insert returns -1 on failure, so only a real row id counts as
            // success.
            status = dbHelper.getWritableDatabase().insert(table, null, values) != -1L;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return status;
    }

    /**
     * Convenience wrapper around {@link android.database.sqlite.SQLiteDatabase#update(String, ContentValues, String, String[])}.
     * @param table Name of the table.
     * @param values New field values.
     * @param whereClause Condition to apply.
     * @param whereArgs Values for place holders in condition.
     * @return Status indicating success or failure of the operation.
     */
    protected boolean updateRows(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
        boolean updated = false;
        try {
            // Counts as success only when at least one row matched; an update that matches no row
            // returns false just like a failure.
            updated = dbHelper.getWritableDatabase().update(table, values, whereClause, whereArgs) > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return updated;
    }

    /**
     * Convenience method to find out whether given table has row associated with given record id.
     * @param table Table name.
     * @param id ID of the record to query.
     * @return Status indicating whether the record does exist.
     */
    protected boolean existsById(final String table, final long id) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE _id = " + id, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Removes the row from given table with certain ID value.
     * @param table Name of the table.
     * @param id ID of the record to delete.
     * @return Status indicating success or failure of the operation.
     */
    public boolean deleteById(final String table, final long id) {
        // The initial true is always overwritten: by the row count on success or by false in the
        // catch.
        boolean deleted = true;
        try {
            // The id is bound as an argument; deleting an id that does not exist yields false.
            deleted = dbHelper.getWritableDatabase().delete(table, "_id = ?", new String[] {String.valueOf(id)}) > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            deleted = false;
        }
        return deleted;
    }
}
