/*
 * Stores links between families and devices in an SQLite table, using the helper obtained from
 * DatabaseManager. Each write opens its own transaction. It marks the transaction successful only
 * when the affected-row count is positive, and it ends the transaction in finally. A failed or
 * zero-row write is therefore rolled back and reported as false. Reads use the raw SELECT
 * constants and map columns by position into FamilyDevice objects, which ties them to the column
 * order in getCreateSql. getTableName and getCreateSql give the DatabaseTable base the table's
 * name and schema.
 */
package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭关联设备数据库表数据访问对象
 *
 */
public class FamilyDeviceDao extends DatabaseTable<FamilyDevice> {

    /**
     * 查询语句
     */
    public static final String QUERY_BY_FAMILY_ID = String.format("SELECT * FROM '%s' WHERE family_id = ?", "family_device");
    /**
     * The table name is written out literally rather than taken from getTableName, so these
     * strings must be kept equal to the value returned there.
     */
    public static final String QUERY_BY_DEVICE_SN = String.format("SELECT * FROM '%s' WHERE device_sn = ?", "family_device");
    public static final String QUERY_ALL = String.format("SELECT * FROM '%s'", "family_device");


    /**
     * 保存
     */
    public boolean saveDevice(FamilyDevice familyDevice){

        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        // An early return false skips setTransactionSuccessful, so endTransaction in finally rolls
        // the transaction back instead of committing.
        database.beginTransaction();
        try {

            ContentValues value = new ContentValues();
            value.put("family_id", familyDevice.getFamilyID());//家庭的唯一ID
            value.put("device_sn", familyDevice.getDeviceSN());
            // The flag is stored as the text "true" or "false", and the finders read it back with
            // Boolean.parseBoolean, which turns any other text into false.
            value.put("is_activated", familyDevice.isActivated() ? "true" : "false");

            // insert reports a rejected row with -1 instead of throwing, for example a second row
            // with the same device_sn under its UNIQUE constraint. That case returns false.
            if (database.insert(getTableName(), null, value)<= 0){
                return false;
            }

            database.setTransactionSuccessful();

        }catch (Exception exception){
            exception.printStackTrace();
            return false;
        }finally {
            database.endTransaction();
        }



        return true;
    }



    /**
     * 删除
     */
    public boolean removeDevice(FamilyDevice familyDevice) {


        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        database.beginTransaction();
        try{

            // Only the serial number is matched, so the family ID in the argument plays no part;
            // no matching row gives false.
            if (database.delete(getTableName(), "device_sn = ?", new String[]{familyDevice.getDeviceSN()}) <= 0 ){
                return false;
            }

            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            database.endTransaction();
        }

        return true;
    }



    /**
     * 更新数据
     */
    public boolean updateDevice(FamilyDevice familyDevice){

        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        database.beginTransaction();
        try{


            ContentValues values = new ContentValues();
            values.put("family_id", familyDevice.getFamilyID());
            // device_sn is left out of the values because it is the row key in the WHERE clause,
            // so a device's serial cannot be changed here.
            values.put("is_activated", familyDevice.isActivated() ? "true" : "false");


            // If no row has this serial, effect is 0 and false is returned; this method never
            // inserts a missing device.
            int effect = database.update(getTableName(), values, "device_sn = ?", new String[]{ familyDevice.getDeviceSN()});

            if(effect<= 0){
                return false;
            }

            database.setTransactionSuccessful();

        }catch (Exception exception){
            exception.printStackTrace();
            return false;
        }finally {
            database.endTransaction();
        }

        return true;
    }



    /**
     * 根据设备SN查询
     */
    public FamilyDevice findByDeviceSn(String deviceSn) {
        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getReadableDatabase();
        FamilyDevice familyDevice = null;

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(QUERY_BY_DEVICE_SN, new String[]{deviceSn});
            // device_sn is UNIQUE, so at most one row can match. The loop reads the first row and
            // breaks, and familyDevice stays null when nothing matches.
            while (cursor.moveToNext()){
                familyDevice = new FamilyDevice();
                // Columns are read by position from SELECT *, which relies on the order family_id,
                // device_sn, is_activated set in getCreateSql.
                familyDevice.setFamilyID(cursor.getString(0));
                familyDevice.setDeviceSN(cursor.getString(1));
                familyDevice.setActivated(Boolean.parseBoolean(cursor.getString(2)));
                break;
            }
        }catch (Exception exception){
            exception.printStackTrace();
            // A query error yields null, which callers cannot tell apart from "not found".
            return null;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return familyDevice;
    }


    /**
     * 根据familyId查询
     */
    public List<FamilyDevice> findByFamilyId(String familyId){
        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getReadableDatabase();
        List<FamilyDevice> families = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(QUERY_BY_FAMILY_ID, new String[]{familyId});
            while (cursor.moveToNext()){
                FamilyDevice familyDevice = new FamilyDevice();
                familyDevice.setFamilyID(cursor.getString(0));
                familyDevice.setDeviceSN(cursor.getString(1));
                familyDevice.setActivated(Boolean.parseBoolean(cursor.getString(2)));
                families.add(familyDevice);
            }
        }catch (Exception exception){
            // On error the rows collected before the failure are still returned, so the result is
            // never null, only possibly short or empty.
            exception.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return families;
    }


    /**
     * 获取全部数据
     */
    public List<FamilyDevice> findAll() {
        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getReadableDatabase();
        List<FamilyDevice> families = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(QUERY_ALL, null);
            while (cursor.moveToNext()){
                FamilyDevice familyDevice = new FamilyDevice();
                familyDevice.setFamilyID(cursor.getString(0));
                familyDevice.setDeviceSN(cursor.getString(1));
                familyDevice.setActivated(Boolean.parseBoolean(cursor.getString(2)));
                families.add(familyDevice);
            }
        }catch (Exception exception){
            // As in findByFamilyId, a failure returns whatever rows were added before it, not
            // null.
            exception.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return families;
    }

    public boolean removeByFamilyId(String familyId) {
        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        database.beginTransaction();
        try{

            // Deletes every link of the family in one statement. A family with no devices returns
            // false even though nothing failed.
            if (database.delete(getTableName(), "family_id = ? ", new String[]{familyId}) <= 0 ){
                return false;
            }

            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            database.endTransaction();
        }

        return true;
    }

    public boolean removeByDeviceSn(String deviceSn){
        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        database.beginTransaction();
        try{

            // Same effect as removeDevice, but it takes the serial number directly instead of a
            // FamilyDevice.
            if (database.delete(getTableName(), "device_sn = ? ", new String[]{deviceSn}) <= 0 ){
                return false;
            }

            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            database.endTransaction();
        }

        return true;
    }

    @Override
    public String getTableName() {
        return "family_device";
    }


    @Override
    public String getCreateSql() {
        // The UNIQUE on device_sn alone means a device can be linked to at most one family, and
        // saveDevice relies on this to refuse duplicates.
        return String.format("CREATE TABLE '%s'(%s)", "family_device", "'family_id' INTEGER NOT NULL," +
                "'device_sn' TEXT NOT NULL UNIQUE," +
                "'is_activated' BOOLEAN NOT NULL," +
                "UNIQUE ('family_id','device_sn')");
    }
}
