/*
 * Abstract callback for the sleep-curve query: it reads the status with parser.IsSuccess, then
 * always parses the body into a CurveSleep array and passes both to receiveData.
 */
package com.branoro.api.response;

import com.branoro.api.JsonParser;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.api.model.CurveSleep;
import com.branoro.api.model.MessageInfo;
import com.branoro.bean.BaseMessage;

/**
 * @description 查询睡眠曲线回调
 *
 */
public abstract class GetSleepCurveStatusResponse implements ResponseHandler {

	BaseMessage baseMessage;

	protected JsonParser parser = JsonParser.getInstance();

	public abstract void receiveData(BaseMessage baseMessage, CurveSleep[] beans);

	@Override
	public void DataReceive(String response) {

		baseMessage = parser.IsSuccess(response);

		// getCurveArr reads the baseMessage field, so IsSuccess must run first.
		this.receiveData(baseMessage, getCurveArr(response));

	}

	private CurveSleep[] getCurveArr(String response) {
		MessageInfo info = parser.getSleepCurveStatusResponse(response);
		CurveSleep[] curveSleeps = (CurveSleep[]) info.getBeanInfo();
		// The body's errCode replaces the status only when the first check gave 0, so an earlier
		// failure code is kept while the array is still returned.
		if (baseMessage.getCode() == 0) {
			baseMessage.setCode(Integer.parseInt(info.getErrCode()));
			baseMessage.setMessage(info.getMsg());
		}
		return curveSleeps;
	}

}
