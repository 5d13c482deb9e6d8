/*
 * Abstract callback that only reports the status parsed by parser.IsSuccess; the same BaseMessage
 * is kept in the field and handed to receiveData.
 */
package com.branoro.api.response;

import com.branoro.api.JsonParser;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.bean.BaseMessage;

public abstract class StopAppointResponse implements ResponseHandler {

	BaseMessage baseMessage;

	protected JsonParser parser = JsonParser.getInstance();

	public abstract void receiveData(BaseMessage queryResult);

	@Override
	public void DataReceive(String response) {

		baseMessage = parser.IsSuccess(response);

		this.receiveData(baseMessage);

	}

}
