package com.landarix.android.fd;

import android.content.Context;

import com.landarix.android.sdk.util.HoundRequestInfoFactory;
import com.landarix.core.model.sdk.HoundRequestInfo;

import java.util.UUID;

/**
 * Request info of this device for the installation's user, with a new request id each time.
 */
public class DefaultRequestInfoFactory implements Houndify.RequestInfoFactory {

    private final Context context;

    public DefaultRequestInfoFactory(Context context) {
        // The application context, so no activity is held by this factory.
        this.context = context.getApplicationContext();
    }

    @Override
    public HoundRequestInfo create() {
        HoundRequestInfo requestInfo = HoundRequestInfoFactory.getDefault(context);
        requestInfo.setUserId(UserIdFactory.get(context));
        // A fresh random id on each call, so each request gets its own.
        requestInfo.setRequestId(UUID.randomUUID().toString());
        return requestInfo;
    }
}
