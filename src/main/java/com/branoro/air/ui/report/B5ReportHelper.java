/*
 * Sends a device's raw B5 group-1 data to the cloud path "/deviceinfo/functions/set" as a JSON
 * body through RequestUtils. The outcome is only logged, so callers get no result back.
 */
package com.branoro.air.ui.report;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.HttpResponseConvertUtil;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

import java.util.HashMap;
import java.util.Map;

public class B5ReportHelper {

    /**
     * Device-type code that callers pass as the deviceType argument of reportB5. It is a public,
     * non-final static, so any code can reassign it.
     */
    public static String B5DeviceTypeForAirCondition = "AC";

    public static String B5DeviceTypeForDeHumi = "A1";

    /**
     * Builds a four-entry map (app id, device id, device type, raw data) and posts it
     * asynchronously. It returns before the reply arrives, and both success and failure end only
     * in a log line.
     */
    public static void reportB5(String deviceId, String deviceType, String dataGroup1) {

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("appId", Constant.APPID);
        paramsMap.put("applianceId", deviceId);
        paramsMap.put("applianceType", deviceType);
        paramsMap.put("rawB5Group1", dataGroup1);

        RequestUtils.request("/deviceinfo/functions/set", JSON.toJSONString(paramsMap), new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle data) {
                L.i("B5ReportHelper onComplete", HttpResponseConvertUtil.convert(data).toString());
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                L.e("B5ReportHelper HttpResponse", errorMessage.getErrorMessage());
            }
        });
    }
}
