/*
 * Scan listener for ConfigNet2 that turns the scan-finished event into message 101 on the
 * activity's handler; the handler then decides whether to show the setup dialog. Its other
 * callbacks do nothing apart from logging.
 */
package com.branoro.air.ui.activity.net;

import android.os.Bundle;
import android.util.Log;

import com.branoro.air.ui.activity.net.ble.CallBack;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

class ConfigNet2ScanCallback implements CallBack {
  final ConfigNet2 configNet2;

  ConfigNet2ScanCallback(ConfigNet2 configNet2) {
    this.configNet2 = configNet2;
  }

  @Override
  public void onBleScanStart() {

  }

  @Override
  public void onBleScanStop() {

  }

  @Override
  public void onWifiScanDone() {
    Log.e("", "");

    Log.e("", "");

    Log.e("", "");

  }

  @Override
  public void onBleScanDone() {
    Log.e("", "");

    Log.e("", "");

    Log.e("", "");

  }

  @Override
  public void onScanDone() {
    // 101 equals ConfigNet2.ON_SCAN_FINISH, so the message lands in the handler's first-scan
    // branch.
    configNet2.handler.sendEmptyMessage(101);
  }

  @Override
  public void onConfigDone() {

  }

  @Override
  public void onConfigError(MSmartErrorMessage errorMessage) {

  }

  @Override
  public void onStepChanged(int errCode, int current, Bundle data) {

  }

  @Override
  public void onConfigFail() {

  }
}
