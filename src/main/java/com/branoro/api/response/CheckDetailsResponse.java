/*
 * Abstract callback that reads the status with parser.IsSuccess and, only when the code is 0, maps
 * the whole JSON onto CheckDetails with Gson before calling receiveData; on any other code the
 * details passed on are null.
 */
package com.branoro.api.response;

import com.branoro.api.JsonParser;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.bean.BaseMessage;
import com.branoro.json.CheckDetails;
import com.branoro.util.GsonUtils;

public abstract class CheckDetailsResponse implements ResponseHandler {

	BaseMessage baseMessage;

	protected JsonParser parser = JsonParser.getInstance();

	public abstract void receiveData(BaseMessage baseMessage, CheckDetails details);

	@Override
	public void DataReceive(String response) {
		CheckDetails details = null;
		baseMessage = parser.IsSuccess(response);
		if (baseMessage.getCode() == 0) {
			details = GsonUtils.parseJsonToObject(response, CheckDetails.class);
		}

		this.receiveData(baseMessage, details);
	}
}
