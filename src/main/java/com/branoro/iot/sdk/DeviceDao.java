/*
 * Persists DeviceInfo records in an SQLite table named device, keyed by serial number, with
 * device_id also unique. Each write (insert, update, delete, deleteBySn) opens its own transaction
 * on the shared writable database. It marks the transaction successful only when at least one row
 * changed, so endTransaction either commits or rolls back. The two finders run a raw query on the
 * readable database and map the twelve columns by position, which ties them to the column order in
 * getCreateSql. Failures are printed and turned into false or null.
 */
package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DeviceDao extends DatabaseTable<DeviceInfo> {
    /**
     * The serial is bound as a query argument rather than spliced into the SQL, so it needs no
     * quoting.
     */
    public static final String QUERY_BY_SN = String.format("SELECT * FROM '%s' WHERE device_sn = ?", "device");
    public static final String QUERY_BY_ID;

    static {
        String.format("SELECT * FROM '%s'", "device");
        // The query has the same shape but filters on device_id, which the UNIQUE constraint
        // limits to at most one row.
        QUERY_BY_ID = String.format("SELECT * FROM '%s' WHERE device_id = ?", "device");
    }

    @Override
    public String getTableName() {
        return "device";
    }

    @Override
    public String getCreateSql() {
        // The column order here fixes the positions 0 to 11 that findBySn and findById read. A
        // change here must be mirrored in both finders.
        return String.format("CREATE TABLE '%s'(%s)", "device", "'device_sn' TEXT PRIMARY KEY NOT NULL,'device_id' TEXT NOT NULL UNIQUE,'device_name' TEXT NOT NULL,'device_ssid' TEXT ,'device_type' TEXT NOT NULL,'device_subtype' TEXT ,'device_protocol_version' TEXT ,'is_lan_online' BOOLEAN NOT NULL,'is_wan_online' BOOLEAN NOT NULL,'device_description' TEXT,'device_master_id' TEXT,'model_name' TEXT");
    }

    public boolean insert(DeviceInfo device) {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            try {
                ContentValues values = new ContentValues();
                values.put("device_sn", device.getDeviceSn());
                values.put("device_id", device.getDeviceId());
                values.put("device_name", device.getDeviceName());
                values.put("device_ssid", device.getSsid());
                values.put("device_type", device.getType());
                values.put("device_subtype", device.getSubtype());
                values.put("device_protocol_version", device.getProtocolVersion());
                // The flag is written as the text true or false, which the finders turn back into
                // a boolean with Boolean.parseBoolean.
                values.put("is_lan_online", device.isLanOnline() ? "true" : "false");
                values.put("is_wan_online", device.isWanOnline() ? "true" : "false");
                values.put("device_description", device.getDeviceDescription());
                values.put("device_master_id", device.getMasterId());
                values.put("model_name", device.getModelName());
                // insert returns -1 for a rejected row, such as a duplicate device_sn or
                // device_id, or a null device_name, device_id or type in a NOT NULL column. In
                // that case control falls through to return false.
                if (writableDatabase.insert("device", null, values) > 0) {
                    writableDatabase.setTransactionSuccessful();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This line is reached when nothing was inserted or an exception was caught. Because
            // setTransactionSuccessful was skipped, endTransaction rolls the work back.
            return false;
        } finally {
            writableDatabase.endTransaction();
        }
    }

    public boolean delete(DeviceInfo device) {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            try {
                // The row is matched by serial alone, and the other fields of device are ignored.
                // Zero deleted rows counts as failure.
                if (writableDatabase.delete("device", "device_sn=?", new String[]{device.getDeviceSn()}) > 0) {
                    writableDatabase.setTransactionSuccessful();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } finally {
            writableDatabase.endTransaction();
        }
    }

    public boolean update(DeviceInfo device) {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            try {
                ContentValues values = new ContentValues();
                // device_sn is rewritten with the same serial that the WHERE clause selects on, so
                // the key is left unchanged.
                values.put("device_sn", device.getDeviceSn());
                values.put("device_id", device.getDeviceId());
                values.put("device_name", device.getDeviceName());
                values.put("device_ssid", device.getSsid());
                values.put("device_type", device.getType());
                values.put("device_subtype", device.getSubtype());
                values.put("device_protocol_version", device.getProtocolVersion());
                values.put("is_lan_online", device.isLanOnline() ? "true" : "false");
                values.put("is_wan_online", device.isWanOnline() ? "true" : "false");
                values.put("device_description", device.getDeviceDescription());
                values.put("device_master_id", device.getMasterId());
                values.put("model_name", device.getModelName());
                // The method returns false when no row has this serial, because update never
                // creates a row. A device_id already used by another row breaks the UNIQUE
                // constraint and also ends in false through the catch.
                if (writableDatabase.update("device", values, "device_sn=?", new String[]{device.getDeviceSn()}) > 0) {
                    writableDatabase.setTransactionSuccessful();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } finally {
            writableDatabase.endTransaction();
        }
    }

    public DeviceInfo findBySn(String sn) {
        SQLiteDatabase readableDatabase = DatabaseManager.getInstance().getHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            try {
                cursor = readableDatabase.rawQuery(QUERY_BY_SN, new String[]{sn});
                // The loop returns on its first row, so it acts as an if; the primary key allows
                // at most one match.
                while (cursor.moveToNext()) {
                    DeviceInfo device = new DeviceInfo();
                    device.setDeviceSn(cursor.getString(0));
                    device.setDeviceId(cursor.getString(1));
                    device.setDeviceName(cursor.getString(2));
                    device.setSsid(cursor.getString(3));
                    device.setType(cursor.getString(4));
                    device.setSubtype(cursor.getString(5));
                    device.setProtocolVersion(cursor.getString(6));
                    // Any stored text other than true, ignoring case, reads as false, and so does
                    // a null column.
                    device.setLanOnline(Boolean.parseBoolean(cursor.getString(7)));
                    device.setWanOnline(Boolean.parseBoolean(cursor.getString(8)));
                    device.setDeviceDescription(cursor.getString(9));
                    device.setMasterId(cursor.getString(10));
                    device.setModelName(cursor.getString(11));
                    return device;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // null covers both "no such serial" and a failed query, and callers cannot tell the
            // two apart.
            return null;
        } finally {
            // Closing the cursor in finally releases it on the early return and on the exception
            // path alike.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean deleteBySn(String deviceSn) {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            try {
                // Behaves like delete but takes the serial directly, for callers that hold no
                // DeviceInfo.
                if (writableDatabase.delete("device", "device_sn=?", new String[]{deviceSn}) > 0) {
                    writableDatabase.setTransactionSuccessful();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } finally {
            writableDatabase.endTransaction();
        }
    }

    public DeviceInfo findById(String deviceId) {
        SQLiteDatabase readableDatabase = DatabaseManager.getInstance().getHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            try {
                cursor = readableDatabase.rawQuery(QUERY_BY_ID, new String[]{deviceId});
                // At most one row can match because device_id is UNIQUE. The positional mapping
                // repeats the one in findBySn.
                while (cursor.moveToNext()) {
                    DeviceInfo device = new DeviceInfo();
                    device.setDeviceSn(cursor.getString(0));
                    device.setDeviceId(cursor.getString(1));
                    device.setDeviceName(cursor.getString(2));
                    device.setSsid(cursor.getString(3));
                    device.setType(cursor.getString(4));
                    device.setSubtype(cursor.getString(5));
                    device.setProtocolVersion(cursor.getString(6));
                    device.setLanOnline(Boolean.parseBoolean(cursor.getString(7)));
                    device.setWanOnline(Boolean.parseBoolean(cursor.getString(8)));
                    device.setDeviceDescription(cursor.getString(9));
                    device.setMasterId(cursor.getString(10));
                    device.setModelName(cursor.getString(11));
                    return device;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
