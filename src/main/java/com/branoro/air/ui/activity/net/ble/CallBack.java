/*
 * Declares the progress and result callbacks that a scanning and configuration flow reports
 * through, including errors and step changes.
 */
package com.branoro.air.ui.activity.net.ble;

import android.os.Bundle;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

public interface CallBack {

    void onScanDone();

    void onBleScanStart();

    void onBleScanStop();

    void onBleScanDone();

    void onWifiScanDone();

    void onConfigDone();

    void onConfigFail();

    void onConfigError(MSmartErrorMessage errorMessage);

    void onStepChanged(int step, int state, Bundle message);

}
