/*
 * Keeps one shared registry of table objects, keyed by class name, and one SQLite helper that
 * opens the database. open must run first: it registers nine table objects, then builds the helper
 * and opens the database, so creation, upgrade or downgrade rebuilds every registered table. Each
 * getter returns null until open has set the helper; after that it looks up its table by class
 * name and casts it. The helper's callbacks iterate the same map, so tables must be registered
 * before the helper first touches the database.
 */
package com.branoro.iot.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Hashtable;
import java.util.Map;

/**
 * 数据库管理类
 */
public final class DatabaseManager {

    /**
     * Keyed by fully qualified class name; Hashtable synchronizes each single put or get.
     */
    public final Map<String, DatabaseTable> daos;
    /**
     * Stays null until open runs, and every getter checks it to decide whether to return a table.
     */
    public volatile SQLiteOpenHelper helper;


    /**
     * Public and non-final, so code outside getInstance can replace or clear it.
     */
    public static DatabaseManager instance;

    /**
     * 获取实例
     */
    public static synchronized DatabaseManager getInstance() {
        // The method is synchronized on the class, so two threads cannot each create an instance.
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public DatabaseManager() {
        daos = new Hashtable<>();
    }

    /**
     * 数据库helper，创建、升级和降级时重建所有表
     */
    public class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Hashtable gives no fixed iteration order, so tables are rebuilt in no particular
            // sequence.
            for (DatabaseTable dao : daos.values()) {
                dao.recreate(db);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            SlkLogger.logInfo("Database open!");

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            SlkLogger.logInfo("Database Downgrade!");
            // Both version numbers are ignored: any move to a lower version rebuilds every table
            // through recreate.
            for (DatabaseTable dao : daos.values()) {
                dao.recreate(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            SlkLogger.logInfo("Database Upgrade!");
            // As with downgrade, any version increase, say 3 to 4, simply rebuilds every table.
            for (DatabaseTable dao : daos.values()) {
                dao.recreate(db);
            }
        }
    }

    /**
     * 打开数据库
     *
     * @param context 上下文
     * @param name    名字
     * @param version 版本
     */
    public synchronized void open(Context context, String name, int version) {
        // Once the helper exists, later calls do nothing, even with a different name or version.
        if (helper == null) {
            final DeviceDao deviceDao = new DeviceDao();
            final DeviceTypeNameDao deviceTypeNameDao = new DeviceTypeNameDao();
            final AccountDao accountDao = new AccountDao();
            final UserDao userDao = new UserDao();
            final UserDeviceDao userDeviceDao = new UserDeviceDao();
            final UserFriendTable friendTable = new UserFriendTable();
            final UserFamilyDao userFamilyDao = new UserFamilyDao();
            final FamilyDao familyDao = new FamilyDao();
            final FamilyDeviceDao familyDeviceDao = new FamilyDeviceDao();

            // Each key is the class name that the matching getter looks up; putting the same key
            // again replaces the entry.
            daos.put(DeviceDao.class.getName(), deviceDao);
            daos.put(DeviceTypeNameDao.class.getName(), deviceTypeNameDao);
            daos.put(AccountDao.class.getName(), accountDao);
            daos.put(UserDao.class.getName(), userDao);
            daos.put(UserDeviceDao.class.getName(), userDeviceDao);
            daos.put(UserFriendTable.class.getName(), friendTable);
            daos.put(UserFamilyDao.class.getName(), userFamilyDao);
            daos.put(FamilyDao.class.getName(), familyDao);
            daos.put(FamilyDeviceDao.class.getName(), familyDeviceDao);


            // The application context is passed so the helper does not hold a shorter-lived
            // context such as an Activity.
            helper = new DbHelper(context.getApplicationContext(),
                    name, null, version);
            // Forces the database open now, so onCreate, onUpgrade or onDowngrade run inside open
            // rather than on the first query.
            helper.getReadableDatabase();
        }
    }

    /**
     * 获取数据库helper
     */
    public SQLiteOpenHelper getHelper() {
        return helper;
    }

    /**
     * 获取设备dao
     */
    public DeviceDao getDeviceDao() {
        // Stays null when open has not run yet.
        DeviceDao deviceDao = null;
        if (helper != null) {
            deviceDao = (DeviceDao) daos.get(DeviceDao.class.getName());
        }
        return deviceDao;
    }

    /**
     * 获取设备类型名dao
     */
    public DeviceTypeNameDao getDeviceTypeNameDao() {
        DeviceTypeNameDao deviceTypeNameDao = null;
        if (helper != null) {
            deviceTypeNameDao = (DeviceTypeNameDao) daos.get(DeviceTypeNameDao.class.getName());
        }
        return deviceTypeNameDao;
    }

    /**
     * 获取家庭dao
     */
    public FamilyDao getFamilyDao() {
        FamilyDao familyDao = null;
        if (helper != null) {
            familyDao = (FamilyDao) daos.get(FamilyDao.class.getName());
        }
        return familyDao;
    }

    /**
     * 获取家庭设备dao
     */
    public FamilyDeviceDao getFamilyDeviceDao() {
        FamilyDeviceDao familyDeviceDao = null;
        if (helper != null) {
            familyDeviceDao = (FamilyDeviceDao) daos.get(FamilyDeviceDao.class.getName());
        }
        return familyDeviceDao;
    }


    /**
     * 获取账号dao
     */
    public AccountDao getAccountDao() {
        AccountDao accountDao = null;
        if (helper != null) {
            accountDao = (AccountDao) daos.get(AccountDao.class.getName());
        }
        return accountDao;
    }

    /**
     * 获取用户dao
     */
    public UserDao getUserDao() {
        UserDao userDao = null;
        if (helper != null) {
            userDao = (UserDao) daos.get(UserDao.class.getName());
        }
        return userDao;
    }

    /**
     * 获取用户设备dao
     */
    public UserDeviceDao getUserDeviceDao() {
        UserDeviceDao userDeviceDao = null;
        if (helper != null) {
            userDeviceDao = (UserDeviceDao) daos.get(UserDeviceDao.class.getName());
        }
        return userDeviceDao;
    }

    /**
     * 获取用户家庭dao
     */
    public UserFamilyDao getUserFamilyDao() {
        UserFamilyDao userFamilyDao = null;
        if (helper != null) {
            userFamilyDao = (UserFamilyDao) daos.get(UserFamilyDao.class.getName());
        }
        return userFamilyDao;
    }


}
