/*
 * Stores a mapping from device type to display name in a two-column SQLite table whose type column
 * is the primary key. Reads go through the readable database and build DeviceTypeName objects from
 * each row, while inserts run inside a transaction on the writable database. Query errors are
 * printed and swallowed, so callers see an empty or partial list, or null, rather than an
 * exception.
 */
package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeNameDao extends DatabaseTable<DeviceTypeName> {

    private static final String COL_DEVICE_TYPE = "device_type";
    private static final String COL_DEVICE_TYPE_NAME = "device_type_name";
    /**
     * Both queries read columns by position: 0 is the type and 1 is the name, matching the column
     * order in getCreateSql().
     */
    public static final String SQL_QUERY_ALL = String.format("SELECT * FROM '%s'", "device_type_name");

    /**
     * COLLATE NOCASE makes the lookup case-insensitive, so a stored type "ab" matches a query for
     * "AB".
     */
    public static final String SQL_QUERY_BY_TYPE = String.format("SELECT * FROM '%s' " +
                    "WHERE device_type = ? COLLATE NOCASE",
            "device_type_name");

    public List<DeviceTypeName> queryAll() {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getReadableDatabase();
        List<DeviceTypeName> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL_QUERY_ALL, null);
            // A failure partway through the loop keeps the rows already read, so the returned list
            // may be partial.
            while (cursor.moveToNext()) {
                DeviceTypeName deviceTypeName = new DeviceTypeName();
                deviceTypeName.setDeviceType(cursor.getString(0));
                deviceTypeName.setDeviceTypeName(cursor.getString(1));
                results.add(deviceTypeName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    public DeviceTypeName queryByType(String type) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getReadableDatabase();
        DeviceTypeName deviceType = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL_QUERY_BY_TYPE, new String[]{type});
            // Only the first matching row is used; no match leaves the result null.
            if (cursor.moveToNext()) {
                deviceType = new DeviceTypeName();
                deviceType.setDeviceType(cursor.getString(0));
                deviceType.setDeviceTypeName(cursor.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return deviceType;
    }

    public boolean insert(DeviceTypeName deviceTypeName) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        // The transaction wraps a single insert so that a failed insert leaves nothing behind.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(COL_DEVICE_TYPE, deviceTypeName.getDeviceType());
            values.put(COL_DEVICE_TYPE_NAME, deviceTypeName.getDeviceTypeName());
            long result = db.insert(getTableName(), null, values);
            // SQLiteDatabase.insert returns -1 on failure, including a duplicate type hitting the
            // primary key; returning before setTransactionSuccessful makes endTransaction roll
            // back.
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

    @Override
    public String getTableName() {
        return "device_type_name";
    }

    @Override
    public String getCreateSql() {
        StringBuilder builder = new StringBuilder();
        // Both columns are NOT NULL, so inserting a DeviceTypeName with a null type or name fails
        // and insert returns false.
        builder.append("'").append("device_type").append("'").append(" TEXT PRIMARY KEY NOT NULL,");
        builder.append("'").append("device_type_name").append("'").append(" TEXT NOT NULL");

        String createSql = String.format("CREATE TABLE '%s'(%s)", getTableName(), builder.toString());
        return createSql;
    }
}
