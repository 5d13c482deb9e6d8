package com.branoro.api.response;

import com.branoro.api.JsonParser;
import com.branoro.api.model.Elec;
import com.branoro.bean.BaseMessage;

/**
 * @description 查询能耗回调
 *
 */
public abstract class QueryElecResponse {

	BaseMessage baseMessage;

	protected JsonParser parser = JsonParser.getInstance();

	/**
	 * elec is read only on code 0; otherwise it is null.
	 */
	public abstract void receiveData(BaseMessage baseMessage, Elec elec);

	/**
	 * type is the query type BusinessApi.energyQuery was called with.
	 */
	public void DataReceive(String response, int type) {
		Elec elec = null;

		baseMessage = parser.IsSuccess(response);

		if (baseMessage.getCode() == 0) {
			elec = parser.queryElecResponse(response);
		}
		this.receiveData(baseMessage, elec);
	}

}
