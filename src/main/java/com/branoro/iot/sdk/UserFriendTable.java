package com.branoro.iot.sdk;

/**
 * Define UserFriend database table.
 */
public class UserFriendTable extends DatabaseTable<Object> {

    /**
     * SQL to create this table.
     */
    private static final String CREATE_SQL =
            String.format("CREATE TABLE '%s'(%s)", "user_friend",
                    "'user_id' TEXT NOT NULL," +
                            "'friend_id' TEXT NOT NULL," +
                            "'friend_note_name' TEXT," +
                            "UNIQUE ('user_id','friend_id')");

    /**
     * SQL to query all on this table.
     */
    private static final String QUERY_ALL_SQL = String.format("SELECT * FROM '%s'",
            "user_friend");

    /**
     * SQL to query by user_id on this table.
     */
    private static final String QUERY_BY_USER_ID_SQL = String.format("SELECT * FROM '%s' WHERE user_id=?",
            "user_friend");


    /**
     * Get sql to create UserFriend this table.
     *
     * @return the create statement
     */
    @Override
    public String getCreateSql() {
        // The UNIQUE constraint lets each user and friend pair appear only once. friend_note_name
        // is the only column that may be null.
        return CREATE_SQL;
    }


    /**
     * Defined UserFriend table name.
     *
     * @return the table name
     */
    @Override
    public String getTableName() {
        // This name is also written directly into each SQL string, so all of them must change
        // together.
        return "user_friend";
    }
}
