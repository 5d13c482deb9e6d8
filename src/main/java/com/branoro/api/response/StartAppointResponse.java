/*
 * Abstract callback that reduces the response to the BaseMessage from parser.IsSuccess, stores it
 * in the package-visible field and passes it to receiveData without parsing any body.
 */
package com.branoro.api.response;

import com.branoro.api.JsonParser;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.bean.BaseMessage;

/**
 * @description 启动预约
 *
 */
public abstract class StartAppointResponse implements ResponseHandler {

	BaseMessage baseMessage;

	protected JsonParser parser = JsonParser.getInstance();

	public abstract void receiveData(BaseMessage baseMessage);

	@Override
	public void DataReceive(String response) {

		baseMessage = parser.IsSuccess(response);

		this.receiveData(baseMessage);
	}

}
