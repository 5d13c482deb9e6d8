/*
 * Persists UserDevice links between a user and a device serial in the SQLite table "user_device",
 * keyed by the pair user_id and device_sn. insert, update and delete each run in a transaction
 * committed only when a row was affected. Reads map rows back by column position, in the order
 * getCreateSql declares. is_bind is stored as the text "true" or "false" and parsed back with
 * Boolean.parseBoolean.
 */
package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The type User device dao.
 */
public class UserDeviceDao extends DatabaseTable<UserDevice> {

    /**
     * The queries are built once, and values are bound as parameters.
     */
    public static final String ALL_QUERY = String.format("SELECT * FROM '%s'", "user_device");
    public static final String QUERY_BY_USER = String.format("SELECT * FROM '%s' WHERE user_id = ?", "user_device");
    /**
     * Placeholder order is device_sn then user_id, matching the argument order findByDeviceAndUser
     * passes.
     */
    public static final String QUERY_BY_DEVICE_AND_USER = String.format("SELECT * FROM '%s' WHERE device_sn = ? AND user_id = ?", "user_device");

    /**
     * Insert boolean.
     *
     * @param device 设备实体
     * @return 操作结果 user device
     */
    public boolean insert(UserDevice device) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", device.getUserID());
            values.put("device_sn", device.getDeviceSN());
            values.put("role_id", device.getRoleID());
            values.put("device_name", device.getDeviceName());
            // Stored as a string despite the BOOLEAN column type. Boolean.parseBoolean in the
            // readers turns "true" back into true and anything else, including null, into false.
            values.put("is_bind", device.isBind() ? "true" : "false");
            long rowId = db.insert("user_device", null, values);
            // Returns -1 for a duplicate user_id/device_sn pair, which the UNIQUE constraint
            // rejects, or for a null role ID, which violates NOT NULL. endTransaction then rolls
            // the transaction back.
            if (rowId <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete boolean.
     *
     * @param device the device
     * @return the boolean
     */
    public boolean delete(UserDevice device) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes by the device's own user ID and serial; a pair with no row gives count 0 and
            // false.
            int count = db.delete(
                    "user_device",
                    "user_id = ? AND device_sn = ?",
                    new String[]{ device.getUserID(), device.getDeviceSN() }
            );
            if (count <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Update boolean.
     *
     * @param device 设备实体
     * @return 操作是否成功 boolean
     */
    public boolean update(UserDevice device) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", device.getUserID());
            values.put("device_sn", device.getDeviceSN());
            values.put("role_id", device.getRoleID());
            values.put("device_name", device.getDeviceName());
            values.put("is_bind", device.isBind()?"true":"false");
            // The WHERE arguments come from the same device object as the new values, so the key
            // pair is never changed here. Only role_id, device_name and is_bind take new values.
            int count = db.update(
                    "user_device",
                    values,
                    "user_id = ? AND device_sn = ?",
                    new String[]{ device.getUserID(), device.getDeviceSN() }
            );
            if (count <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Find all user devices.
     * @return 设备实体列表
     */
    public List<UserDevice> findAll() {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getReadableDatabase();
        List<UserDevice> devices = new ArrayList<UserDevice>();
        Cursor cursor = null;
        try {
            // Null selection args are allowed for a query without placeholders.
            cursor = db.rawQuery(ALL_QUERY, null);
            // Column indexes 0 to 4 are user_id, device_sn, role_id, device_name and is_bind, as
            // declared in getCreateSql. Reordering the columns there breaks all three readers.
            while (cursor.moveToNext()) {
                UserDevice device = new UserDevice();
                device.setUserID(cursor.getString(0));
                device.setDeviceSN(cursor.getString(1));
                device.setRoleID(cursor.getString(2));
                device.setDeviceName(cursor.getString(3));
                device.setBind(Boolean.parseBoolean(cursor.getString(4)));
                devices.add(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Never null: no rows or an exception give an empty list, and rows read before an
        // exception stay in it.
        return devices;
    }

    /**
     * Find by user id list.
     *
     * @param userId the user id
     * @return the list
     */
    public List<UserDevice> findByUserId(String userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getReadableDatabase();
        List<UserDevice> devices = new ArrayList<UserDevice>();
        Cursor cursor = null;
        try {
            // A null userId fails to bind, lands in the catch and yields an empty list.
            cursor = db.rawQuery(QUERY_BY_USER, new String[] { userId });
            while (cursor.moveToNext()) {
                UserDevice device = new UserDevice();
                device.setUserID(cursor.getString(0));
                device.setDeviceSN(cursor.getString(1));
                device.setRoleID(cursor.getString(2));
                device.setDeviceName(cursor.getString(3));
                device.setBind(Boolean.parseBoolean(cursor.getString(4)));
                devices.add(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return devices;
    }

    /**
     * Find by device and user user device.
     * @return the user device
     */
    public UserDevice findByDeviceAndUser(String deviceSn, String userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getReadableDatabase();
        UserDevice device = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(QUERY_BY_DEVICE_AND_USER, new String[] { deviceSn, userId });
            // The UNIQUE pair means at most one row matches. Null is returned when none does or
            // when the query fails.
            if (cursor.moveToNext()) {
                device = new UserDevice();
                device.setUserID(cursor.getString(0));
                device.setDeviceSN(cursor.getString(1));
                device.setRoleID(cursor.getString(2));
                device.setDeviceName(cursor.getString(3));
                device.setBind(Boolean.parseBoolean(cursor.getString(4)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return device;
    }

    @Override
    public String getCreateSql() {
        // The UNIQUE constraint on the pair is what makes duplicate inserts fail and keeps
        // findByDeviceAndUser to one row.
        return String.format("CREATE TABLE '%s'(%s)", "user_device",
                "'user_id' TEXT NOT NULL,'device_sn' TEXT NOT NULL,'role_id' TEXT NOT NULL,'device_name' TEXT,'is_bind' BOOLEAN NOT NULL,UNIQUE ('user_id','device_sn')");
    }

    /**
     * Must match the table name in getCreateSql and in the three query strings.
     */
    @Override
    public String getTableName() {
        return "user_device";
    }
}
