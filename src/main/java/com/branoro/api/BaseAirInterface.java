/*
 * Declares the operations an appliance back end must provide; each method takes the target
 * ApplianceInfo and a response-interface object through which its result is handed back, and
 * returns nothing, so results arrive only through that object.
 */
package com.branoro.api;

import com.branoro.api.interfaces.CommandB0Response;
import com.branoro.api.interfaces.CommandB1Response;
import com.branoro.api.interfaces.CommandB5DeHumiResponse;
import com.branoro.api.interfaces.CommandB5HumiResponse;
import com.branoro.api.interfaces.CommandB5Response;
import com.branoro.api.interfaces.CommandC0Response;
import com.branoro.api.interfaces.QueryDeviceInfoResponse;
import com.branoro.api.interfaces.SharePreferenceInterface;
import com.branoro.api.model.ApplianceInfo;

public interface BaseAirInterface {
    /**
     * The only method here that takes caller-supplied payload bytes; the protocol byte travels
     * with them.
     */
    void transportCmd40(byte[] bytes, ApplianceInfo appliance, CommandC0Response response, byte protocol);

    /**
     * Takes the same response type as transportCmd41 but has no protocol argument.
     */
    void transportCmd41ForKW(ApplianceInfo appliance, CommandC0Response response);

    void transportCmd41(ApplianceInfo appliance, CommandC0Response response,byte protocol);

    void transportCmdB5(ApplianceInfo appliance, CommandB5Response response,
                        byte sceneID);

    void transportCmdB0(ApplianceInfo paramApplianceInfo, CommandB0Response b0Response, int status);

    void transportCmdB1(ApplianceInfo paramApplianceInfo, CommandB1Response b1Response);

    void transportCmdB5ForDeHumi(ApplianceInfo appliance, SharePreferenceInterface sp, CommandB5DeHumiResponse response);

    void transportCmdB5ForHumi(ApplianceInfo appliance, SharePreferenceInterface sp, CommandB5HumiResponse response);

    void queryDeviceInfo(ApplianceInfo appliance, SharePreferenceInterface sp, QueryDeviceInfoResponse response);
}
