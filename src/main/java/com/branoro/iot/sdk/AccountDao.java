/*
 * Stores account rows in an SQLite table named account on the shared writable database that
 * DatabaseManager hands out. The class supplies the table name and CREATE statement to
 * DatabaseTable, and insertAccount adds one row inside its own transaction.
 */
package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class AccountDao extends DatabaseTable<Account> {

    static {
        String.format("SELECT * FROM '%s'", "account");
        String.format("SELECT * FROM '%s' WHERE user_id=?", "account");
    }

    public boolean insertAccount(Account account) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", account.getUserId());
            values.put("user_account", account.getUserAccount());
            values.put("user_password", account.getUserPassword());
            long result = db.insert("account", null, values);
            // insert returns -1 when the row is rejected, for example when the user_id is already
            // present, since it is the primary key. Returning before setTransactionSuccessful lets
            // endTransaction in finally roll back.
            if (result <= 0)
                return false;
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getCreateSql() {
        // user_id is a non-null text primary key and user_password is required, while user_account
        // is declared with no type and may be null.
        return String.format("CREATE TABLE '%s'(%s)", "account", "'user_id' TEXT PRIMARY KEY NOT NULL" +
            ",'user_account'" +
            ",'user_password' TEXT NOT NULL");
    }

    @Override
    public String getTableName() {
        return "account";
    }
}
