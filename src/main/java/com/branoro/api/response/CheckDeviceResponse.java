/*
 * Abstract callback that reads the status with parser.IsSuccess and, only when the code is 0, maps
 * the whole JSON onto CheckBean with Gson; receiveData always runs, with a null bean on a nonzero
 * code.
 */
package com.branoro.api.response;

import com.branoro.api.JsonParser;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.bean.BaseMessage;
import com.branoro.json.CheckBean;
import com.branoro.util.GsonUtils;

public abstract class CheckDeviceResponse implements ResponseHandler {

	BaseMessage baseMessage;

	protected JsonParser parser = JsonParser.getInstance();

	public abstract void receiveData(BaseMessage baseMessage, CheckBean bean);

	@Override
	public void DataReceive(String response) {
		CheckBean info = null;
		baseMessage = parser.IsSuccess(response);
		if (baseMessage.getCode() == 0) {
			info = GsonUtils.parseJsonToObject(response, CheckBean.class);
		}

		this.receiveData(baseMessage, info);
	}
}
