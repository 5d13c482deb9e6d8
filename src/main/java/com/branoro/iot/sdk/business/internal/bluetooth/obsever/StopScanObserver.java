/*
 * Passes StopScanModel notifications from an Observable to the subscriber's onDataChange, ignoring
 * null and other argument types; the alias given to BaseObserver is always empty.
 */
package com.branoro.iot.sdk.business.internal.bluetooth.obsever;

import com.branoro.iot.sdk.SdkLogger;
import com.branoro.iot.sdk.business.internal.bluetooth.model.StopScanModel;

import java.util.Observable;

public abstract class StopScanObserver extends BaseObserver<StopScanModel> {

    public StopScanObserver() {
        super("");
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg == null) {
            return;
        }
        if (arg instanceof StopScanModel) {
            try {
                // An exception thrown by onDataChange is caught and logged here, so it does not
                // reach the notifying Observable.
                onDataChange((StopScanModel) arg);
            } catch (Exception e) {
                e.printStackTrace();
                SdkLogger.logDebug("类型转换出错");
            }

        }
    }

    public void onError(int oErrorCode, String sErrorMessage) {
        SdkLogger.logError("xxx", oErrorCode + sErrorMessage);
    }
}
