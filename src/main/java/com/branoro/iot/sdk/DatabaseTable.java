/*
 * Base for one SQLite table keyed by its name and CREATE statement; subclasses supply both. The
 * shared database comes from the DatabaseManager singleton's helper.
 */
package com.branoro.iot.sdk;

import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseTable<Entity> {
    public abstract String getTableName();

    public abstract String getCreateSql();

    /**
     * Drops the table if present and runs the create SQL again, so all existing rows are lost.
     */
    public void recreate(SQLiteDatabase db) {
        db.execSQL(String.format("DROP TABLE IF EXISTS '%s'", getTableName()));
        db.execSQL(getCreateSql());
    }

    public boolean clearTable() {
        DatabaseManager manager = DatabaseManager.getInstance();
        SQLiteDatabase database = manager.getHelper().getWritableDatabase();
        database.beginTransaction();
        try {
            int result = database.delete(getTableName(), null, null);
            // An already empty table deletes 0 rows and returns false without marking the
            // transaction successful.
            if (result <= 0) {
                return false;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }
}
