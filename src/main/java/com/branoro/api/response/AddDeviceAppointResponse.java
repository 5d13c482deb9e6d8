/*
 * Abstract callback that turns a raw add-appointment response into a BaseMessage and an appliance
 * id for receiveData. The body is parsed only when the IsSuccess code is 0, and a body errCode
 * other than "0" then replaces that code and message.
 */
package com.branoro.api.response;

import com.branoro.api.JsonParser;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.api.model.MessageInfo;
import com.branoro.bean.BaseMessage;

/**
 * @description 新增设备预约回调
 *
 */
public abstract class AddDeviceAppointResponse implements ResponseHandler {

	BaseMessage baseMessage;

	protected JsonParser parser = JsonParser.getInstance();

	public abstract void receiveData(BaseMessage baseMessage, String applianceId);

	@Override
	public void DataReceive(String response) {
		MessageInfo info = null;

		baseMessage = parser.IsSuccess(response);

		if (baseMessage.getCode() == 0) {
			info = parser.addApplianceAppointResponse(response);
			if (!info.getErrCode().equals("0")) {
				baseMessage.setCode(Integer.valueOf(info.getErrCode()));
				baseMessage.setMessage(info.getMsg());
			}
		}
		// If the first status check failed, info stays null and subclasses get an empty id instead
		// of null.
		this.receiveData(baseMessage, info == null ? "" : (String) info.getBeanInfo());

	}

}
