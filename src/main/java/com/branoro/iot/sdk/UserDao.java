/*
 * Stores UserInfo rows in the SQLite table "user" through the shared DatabaseManager helper.
 * insert and update each run in their own transaction, committed only on success, and findById
 * rebuilds a UserInfo from a row by column position. getCreateSql defines the column order that
 * findById depends on.
 */
package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The type User dao.
 */
public class UserDao extends DatabaseTable<UserInfo> {

    /**
     * Built once in the static block; userId is bound as a parameter, not pasted into the SQL.
     */
    public static final String USER_SELECT_BY_ID;
    static {
        USER_SELECT_BY_ID = String.format("SELECT * FROM '%s' WHERE user_id=?", "user");
    }

    /**
     * Returns false when SQLite reports row id -1, for example on a second insert with an existing
     * user_id, which breaks the primary key. Without setTransactionSuccessful, endTransaction in
     * the finally block rolls back.
     */
    public boolean insert(UserInfo user) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", user.getUserId());
            values.put("user_nick_name", user.getNickName());
            // user_signature receives getUserName and user_pic_url receives getExtraInfo; findById
            // reads them back into the same fields.
            values.put("user_signature", user.getUserName());
            values.put("user_sex", user.getSex());
            values.put("user_age", user.getAge());
            values.put("user_address", user.getAddress());
            values.put("user_telephone", user.getTelephone());
            values.put("user_email", user.getEmail());
            values.put("user_mobile", user.getMobile());
            values.put("user_pic_url", user.getExtraInfo());

            long rowId = db.insert("user", null, values);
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
     * Matches by user_id, so zero updated rows, as for an unknown id, return false. A null user or
     * id throws inside the try and also gives false.
     */
    public boolean update(UserInfo user) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", user.getUserId());
            values.put("user_nick_name", user.getNickName());
            values.put("user_signature", user.getUserName());
            values.put("user_sex", user.getSex());
            values.put("user_age", user.getAge());
            values.put("user_address", user.getAddress());
            values.put("user_telephone", user.getTelephone());
            values.put("user_email", user.getEmail());
            values.put("user_mobile", user.getMobile());
            values.put("user_pic_url", user.getExtraInfo());

            int count = db.update(
                    "user",
                    values,
                    "user_id = ?",
                    new String[] { user.getUserId() }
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
     * Find user.
     * @param userId the user id
     * @return the user
     */
    public UserInfo findById(String userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(USER_SELECT_BY_ID, new String[] { userId });
            // Column indexes 0 to 9 follow the order in getCreateSql, because SELECT * returns
            // columns in declared order. Adding or reordering columns there shifts every index
            // here.
            if (cursor.moveToFirst()) {
                UserInfo user = new UserInfo();
                user.setUserId(cursor.getString(0));
                user.setNickName(cursor.getString(1));
                user.setUserName(cursor.getString(2));
                user.setSex(cursor.getString(3));
                user.setAge(cursor.getString(4));
                user.setAddress(cursor.getString(5));
                user.setTelephone(cursor.getString(6));
                user.setEmail(cursor.getString(7));
                user.setMobile(cursor.getString(8));
                user.setExtraInfo(cursor.getString(9));
                return user;
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // No matching row, or any exception such as a null userId failing to bind, gives null. The
        // cursor is closed in finally either way.
        return null;
    }

    @Override
    public String getCreateSql() {
        return String.format("CREATE TABLE '%s'(%s)", "user",
                "'user_id' TEXT PRIMARY KEY NOT NULL,'user_nick_name' TEXT,'user_signature' TEXT,'user_sex' TEXT,'user_age' TEXT,'user_address' TEXT,'user_telephone' TEXT,'user_email' TEXT,'user_mobile' TEXT,'user_pic_url' TEXT");
    }

    /**
     * Must stay equal to the table name in getCreateSql and USER_SELECT_BY_ID.
     */
    @Override
    public String getTableName() {
        return "user";
    }
}
