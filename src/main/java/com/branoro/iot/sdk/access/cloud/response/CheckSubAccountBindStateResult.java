package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the sub-account bind query.
 */
public class CheckSubAccountBindStateResult {
    /**
     * Only the user id is taken from this reply.
     */
    public String userId;
}
