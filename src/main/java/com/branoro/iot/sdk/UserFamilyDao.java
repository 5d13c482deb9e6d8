/*
 * Maps FamilyMember objects to rows of the SQLite user_family table through the database helper
 * from DatabaseManager. Each write opens its own transaction and marks it successful only when at
 * least one row was affected, so endTransaction in finally rolls back otherwise. Failures are
 * printed and reported as false. Reads rebuild members from columns by position and return null or
 * an empty list when nothing matches or the query throws. The UNIQUE pair of user_id and family_id
 * is the key that update and both deletes match on.
 */
package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户家庭DAO
 */

public class UserFamilyDao extends DatabaseTable<FamilyMember> {

    static {
        String.format("SELECT * FROM '%s'", "user_family");
    }

    /**
     * Takes one parameter: user_id.
     */
    public static final String SELECT_BY_USER_SQL = String.format("SELECT * FROM '%s' WHERE user_id = ?",
            "user_family");

    /**
     * Parameters in order: family_id, then user_id.
     */
    public static final String SELECT_BY_FAMILY_USER_SQL = String.format("SELECT * FROM '%s' WHERE family_id = ? AND user_id = ? ",
            "user_family");

    @Override
    public String getTableName() {
        return "user_family";
    }

    @Override
    public String getCreateSql() {
        // is_default_family holds the text "true" or "false", which reads parse back with
        // Boolean.parseBoolean. The UNIQUE pair makes a second row for the same user and family
        // fail.
        return String.format("CREATE TABLE '%s'(%s)", "user_family",
                "'user_id' TEXT NOT NULL,'family_id' TEXT NOT NULL,'role_id' TEXT,'is_default_family' BOOLEAN NOT NULL,'family_nickname' TEXT,UNIQUE ('user_id','family_id')");
    }

    public boolean insert(FamilyMember entity) {
        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        database.beginTransaction();

        try {
            ContentValues addressValues = new ContentValues();
            addressValues.put("user_id", entity.getUserId());
            addressValues.put("family_id", entity.getFamilyId());
            addressValues.put("role_id", entity.getRoleId());
            addressValues.put("is_default_family", entity.isDefaultFamily() ? "true" : "false");
            addressValues.put("family_nickname", entity.getFamilyNickname());

            // SQLiteDatabase.insert returns -1 instead of throwing on failure, including a
            // duplicate user/family pair. The id check turns that into false.
            long id = database.insert("user_family", null, addressValues);

            // Without setTransactionSuccessful, endTransaction in finally rolls the transaction
            // back.
            if (id <= 0) {
                return false;
            }

            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            // Runs on every path and commits only if setTransactionSuccessful was reached.
            database.endTransaction();
        }
    }

    public boolean delete(FamilyMember entity) {
        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        database.beginTransaction();

        try {
            // Matches the whole key pair. Zero rows deleted yields false.
            int count = database.delete("user_family",
                    "user_id = ? AND family_id = ?",
                    new String[]{entity.getUserId(), entity.getFamilyId()});

            if (count <= 0) {
                return false;
            }

            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            database.endTransaction();
        }
    }

    public boolean update(FamilyMember entity) {
        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        database.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            // Only the non-key columns change. user_id and family_id select the row and cannot be
            // changed here.
            values.put("role_id", entity.getRoleId());
            values.put("is_default_family", entity.isDefaultFamily() ? "true" : "false");
            values.put("family_nickname", entity.getFamilyNickname());

            int count = database.update("user_family", values,
                    "user_id = ? AND family_id = ?",
                    new String[]{entity.getUserId(), entity.getFamilyId()});

            // A member with no existing row yields false, and no row is inserted.
            if (count <= 0) {
                return false;
            }

            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            database.endTransaction();
        }
    }

    /**
     * 根据家庭ID和用户ID查询
     * @param familyId 家庭ID
     * @param userId 用户ID
     * @return 家庭成员信息，未找到时为 null
     */
    public FamilyMember findByFamilyAndUser(String familyId, String userId) {
        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getReadableDatabase();
        Cursor cursor = null;

        try {
            // Column indexes below follow the CREATE order: user_id, family_id, role_id,
            // is_default_family, family_nickname.
            cursor = database.rawQuery(SELECT_BY_FAMILY_USER_SQL, new String[]{familyId, userId});

            while (cursor.moveToNext()) {
                FamilyMember entity = new FamilyMember();
                entity.setUserId(cursor.getString(0));
                entity.setFamilyId(cursor.getString(1));
                entity.setRoleId(cursor.getString(2));
                // parseBoolean yields true only for "true" in any case. Any other text, or null,
                // gives false.
                entity.setDefaultFamily(Boolean.parseBoolean(cursor.getString(3)));
                entity.setFamilyNickname(cursor.getString(4));
                // Returns the first row. The UNIQUE constraint allows at most one match.
                return entity;
            }
        } catch (Exception e) {
            // A query error is printed and falls through to return null, the same as no match.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public boolean deleteByFamilyAndUser(String familyId, String userId) {
        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        database.beginTransaction();

        try {
            // Same deletion as delete(FamilyMember), but from raw ids and with the conditions in
            // the other order.
            int count = database.delete("user_family",
                    "family_id = ? AND user_id = ?",
                    new String[]{familyId, userId});

            if (count <= 0) {
                return false;
            }

            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            database.endTransaction();
        }
    }

    /**
     * 根据用户ID查询家庭
     * @param userId 用户ID
     * @return 家庭列表
     */
    public List<FamilyMember> findByUser(String userId) {
        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getReadableDatabase();
        Cursor cursor = null;
        // Created before the query, so an error still returns a list holding any rows read before
        // the failure.
        List<FamilyMember> entities = new ArrayList<>();

        try {
            cursor = database.rawQuery(SELECT_BY_USER_SQL, new String[]{userId});

            while (cursor.moveToNext()) {
                FamilyMember entity = new FamilyMember();
                entity.setUserId(cursor.getString(0));
                entity.setFamilyId(cursor.getString(1));
                entity.setRoleId(cursor.getString(2));
                entity.setDefaultFamily(Boolean.parseBoolean(cursor.getString(3)));
                entity.setFamilyNickname(cursor.getString(4));

                entities.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return entities;
    }
}
