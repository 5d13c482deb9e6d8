package com.branoro.api.response;

import com.branoro.api.JsonParser;
import com.branoro.api.handler.DateZoomTransformer;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.api.model.DeviceAppoint;
import com.branoro.bean.BaseMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 查询设备预约列表回调
 *
 */
public abstract class GetAppointListResponse implements ResponseHandler {

	BaseMessage baseMessage;

	protected JsonParser parser = JsonParser.getInstance();

	/**
	 * The list is empty, never null, when the reply failed or held no appointments.
	 */
	public abstract void receiveData(BaseMessage baseMessage, List<DeviceAppoint> list);

	@Override
	public void DataReceive(String response) {
		List<DeviceAppoint> list = new ArrayList<>();

		baseMessage = parser.IsSuccess(response);

		if (baseMessage.getCode() == 0) {
			list = parser.getApplianceAppointListResponse(response, DateZoomTransformer.getInstance());
		}
		this.receiveData(baseMessage, list);
	}

}
