/*
 * A single callback that delivers weather info text for an openId.
 */
package com.branoro.api.interfaces;

public interface LbsResponse
{

	public void onNoticeResponse(String openId, String weatherInfo);

}
