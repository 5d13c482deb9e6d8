package com.branoro.iot.sdk;

import com.branoro.iot.sdk.business.internal.bluetooth.model.ReciverFirmwareDataModel;

/**
 * Receives parsed firmware data, or raw bytes tagged with a callback name and serial number.
 */
public interface FirmwareListener extends BaseListener {

    public void onFirmwareData(
            String sn, ReciverFirmwareDataModel blk);

    public void onRawData(String callback, String sn, byte[] statusText);
}
