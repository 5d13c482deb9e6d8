/*
 * Replaces the parent's loading with a request for the description page of type DH, in the
 * server's language. showLoad opens the loading state, and the reply comes back to this activity,
 * which is the request's callback.
 */
package com.branoro.air.ui.activity;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.tools.Constant;
import com.branoro.util.LanguageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * About the dehumidifier: DeviceDesWebActivity's page, asked for type "DH".
 */
public class AboutDHActivity extends DeviceDesWebActivity {

    @Override
    public void loadData() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("appId", Constant.APPID);
        param.put("type", "DH");
        param.put("lang", LanguageUtils.getACServerLan());

        showLoad();
        RequestUtils.request("/appliance/aboutDeviceDescription", JSON.toJSONString(param), this);
    }
}
