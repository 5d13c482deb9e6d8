package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the account migrate status call.
 */
public class AccountMigrateStatusResult {
    /**
     * Kept as text; no status value is interpreted here.
     */
    public String migrateStatus;
}
