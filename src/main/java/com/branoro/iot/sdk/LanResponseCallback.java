/*
 * Receives a LAN response. onExtras does nothing unless it is overridden.
 */
package com.branoro.iot.sdk;

import android.os.Bundle;

public abstract class LanResponseCallback<T> {
    public abstract void onSuccess(LanResponse<T> response);

    public abstract void onError(int code, String msg, Bundle bundle);

    public void onExtras(Bundle bundle)
    {

    }
}
