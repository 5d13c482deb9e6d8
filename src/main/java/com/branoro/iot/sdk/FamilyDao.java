/*
 * Persists FamilyInfo records in an eight-column SQLite table keyed by family_id, with one method
 * each to insert, update, delete and look up a single row. Writes run in a transaction on the
 * writable database and report success as a boolean. The transaction is marked successful only
 * when the statement affected a row, so every other path rolls back in endTransaction. Exceptions
 * are printed and turned into false or null instead of being thrown.
 */
package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FamilyDao extends DatabaseTable<FamilyInfo> {

    private static final String COL_FAMILY_ID = "family_id";
    private static final String COL_FAMILY_NUMBER = "family_number";
    private static final String COL_FAMILY_NAME = "family_name";
    private static final String COL_FAMILY_DESCRIPTION = "family_description";
    private static final String COL_FAMILY_ADDRESS = "family_address";
    private static final String COL_FAMILY_COORDINATE = "family_coordinate";
    private static final String COL_FAMILY_CREATE_TIME = "family_create_time";
    /**
     * The owner id is stored in the column named family_bg; the constant name and the column name
     * differ, so trace the column by its string.
     */
    private static final String COL_FAMILY_OWNER_ID = "family_bg";
    private static final String SQL_QUERY_ALL = String.format("SELECT * FROM '%s'", "family");

    /**
     * Binds the id as a parameter, so the value is matched exactly and never spliced into the SQL
     * text.
     */
    public static final String SQL_QUERY_BY_ID = String.format("SELECT * FROM '%s' " +
                    "WHERE family_id = ?",
            "family");

    public boolean insert(FamilyInfo familyInfo) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        // Because the transaction is opened before the values are built, an exception in any
        // getter also ends in rollback and false.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(COL_FAMILY_ID, familyInfo.getFamilyId());
            values.put(COL_FAMILY_NUMBER, familyInfo.getFamilyNumber());
            values.put(COL_FAMILY_NAME, familyInfo.getFamilyName());
            values.put(COL_FAMILY_DESCRIPTION, familyInfo.getFamilyDescription());
            values.put(COL_FAMILY_ADDRESS, familyInfo.getFamilyAddress());
            values.put(COL_FAMILY_COORDINATE, familyInfo.getFamilyCoordinate());
            values.put(COL_FAMILY_CREATE_TIME, familyInfo.getFamilyCreateTime());
            values.put(COL_FAMILY_OWNER_ID, familyInfo.getFamilyOwnerId());
            // insert returns the new row id or -1 on failure, for example a duplicate family_id or
            // a null number or name breaking NOT NULL; either way the method returns false.
            long result = db.insert(getTableName(), null, values);
            if (result <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Rewrites every column of the row whose family_id matches, including family_id itself with
     * the same value; returns false when no row matches, since update then reports 0 rows.
     */
    public boolean update(FamilyInfo familyInfo) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(COL_FAMILY_ID, familyInfo.getFamilyId());
            values.put(COL_FAMILY_NUMBER, familyInfo.getFamilyNumber());
            values.put(COL_FAMILY_NAME, familyInfo.getFamilyName());
            values.put(COL_FAMILY_DESCRIPTION, familyInfo.getFamilyDescription());
            values.put(COL_FAMILY_ADDRESS, familyInfo.getFamilyAddress());
            values.put(COL_FAMILY_COORDINATE, familyInfo.getFamilyCoordinate());
            values.put(COL_FAMILY_CREATE_TIME, familyInfo.getFamilyCreateTime());
            values.put(COL_FAMILY_OWNER_ID, familyInfo.getFamilyOwnerId());
            long result = db.update(getTableName(), values, "family_id=?", new String[]{familyInfo.getFamilyId()});
            if (result <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Deletes by id only, ignoring the other fields of familyInfo; deleting an id that is absent
     * returns false.
     */
    public boolean delete(FamilyInfo familyInfo) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // delete returns the number of rows removed, which is 0 or 1 because family_id is the
            // primary key.
            int num = db.delete(getTableName(), "family_id=?", new String[]{familyInfo.getFamilyId()});
            if (num <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * The argument is matched against family_id; an absent id or a query error returns null.
     */
    public FamilyInfo queryById(String powerLineId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getReadableDatabase();
        Cursor cursor = null;
        FamilyInfo familyInfo = null;
        try {
            cursor = db.rawQuery(SQL_QUERY_BY_ID, new String[]{powerLineId});
            // Columns are read by position in the order declared in getCreateSql(). Adding or reordering
            // columns there shifts these indexes.
            if (cursor.moveToFirst()) {
                familyInfo = new FamilyInfo();
                familyInfo.setFamilyId(cursor.getString(0));
                familyInfo.setFamilyNumber(cursor.getString(1));
                familyInfo.setFamilyName(cursor.getString(2));
                familyInfo.setFamilyDescription(cursor.getString(3));
                familyInfo.setFamilyAddress(cursor.getString(4));
                familyInfo.setFamilyCoordinate(cursor.getString(5));
                familyInfo.setFamilyCreateTime(cursor.getString(6));
                familyInfo.setFamilyOwnerId(cursor.getString(7));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return familyInfo;
    }

    @Override
    public String getTableName() {
        return "family";
    }

    @Override
    public String getCreateSql() {
        StringBuilder builder = new StringBuilder();
        // family_id is the primary key and number and name are NOT NULL; the remaining five
        // columns may hold null.
        builder.append("'").append(COL_FAMILY_ID).append("'").append(" TEXT PRIMARY KEY NOT NULL,");
        builder.append("'").append(COL_FAMILY_NUMBER)
                .append("'").append(" TEXT NOT NULL,");
        builder.append("'").append(COL_FAMILY_NAME)
                .append("'").append(" TEXT NOT NULL,");
        builder.append("'").append(COL_FAMILY_DESCRIPTION)
                .append("'").append(" TEXT,");
        builder.append("'").append(COL_FAMILY_ADDRESS)
                .append("'").append(" TEXT,");
        builder.append("'").append(COL_FAMILY_COORDINATE)
                .append("'").append(" TEXT,");
        builder.append("'").append(COL_FAMILY_CREATE_TIME)
                .append("'").append(" TEXT,");
        builder.append("'").append(COL_FAMILY_OWNER_ID)
                .append("'").append(" TEXT");

        // The result begins CREATE TABLE 'family'('family_id' TEXT PRIMARY KEY NOT
        // NULL,'family_number' TEXT NOT NULL, and so on, with single-quoted names that SQLite
        // accepts as identifiers here.
        String createSql = String.format("CREATE TABLE '%s'(%s)", getTableName(),
                builder.toString());
        return createSql;
    }
}
