package com.branoro.api;

import com.branoro.api.handler.DateZoomTransformer;
import com.branoro.api.model.CurveSleep;
import com.branoro.api.model.DeviceAppoint;
import com.branoro.api.model.Elec;
import com.branoro.api.model.MessageInfo;
import com.branoro.bean.BaseMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the bodies of the cloud requests and reads the cloud's replies,
 * {"errCode":"0","errMsg":"","result":...}. A curve or an appointment goes out and comes back under
 * its own field names (curveMode, curveStatus, curveType, value0..value9; applianceAppointId,
 * applianceId, deviceType, week, time, switcher, status, start).
 */
public class JsonParser {
	/**
	 * The SDK's "parse http failed" code, for a reply that is missing or no JSON.
	 */
	private static final int PARSE_FAILED = 8194;
	/**
	 * There is one shared instance, made when the class loads, so every caller shares one Gson.
	 */
	private static final JsonParser instance = new JsonParser();
	private final Gson gson = new Gson();

	private JsonParser() {
	}

	public static JsonParser getInstance() {
		return instance;
	}

	/**
	 * Code 0 only when errCode is 0 (as text from the cloud or as a number from an SDK error);
	 * otherwise the errCode, or PARSE_FAILED for a reply that cannot be read.
	 */
	public BaseMessage IsSuccess(String response) {
		BaseMessage message = new BaseMessage();
		MessageInfo info = envelope(response);
		try {
			// envelope never leaves errCode null. Text that is not a number, such as "abc", turns
			// into PARSE_FAILED.
			message.setCode(Integer.parseInt(info.getErrCode()));
		} catch (NumberFormatException e) {
			message.setCode(PARSE_FAILED);
		}
		message.setMessage(info.getMsg());
		return message;
	}

	/**
	 * beanInfo is the new appointment's id, read from the result (or from the reply itself).
	 */
	public MessageInfo addApplianceAppointResponse(String response) {
		MessageInfo info = envelope(response);
		JSONObject json = parse(response);
		if (json != null) {
			JSONObject result = json.optJSONObject("result");
			// The id comes from the result object when there is one, otherwise from the top level.
			// optString gives "" when the field is missing.
			info.setBeanInfo((result != null ? result : json).optString("applianceAppointId"));
		}
		return info;
	}

	/**
	 * beanInfo is the result's array of curves, or null when there is none.
	 */
	public MessageInfo getSleepCurveStatusResponse(String response) {
		MessageInfo info = envelope(response);
		JSONObject json = parse(response);
		if (json != null && json.optJSONArray("result") != null) {
			// Without a result array, beanInfo is left unset, so the caller sees null.
			info.setBeanInfo(gson.fromJson(json.optJSONArray("result").toString(), CurveSleep[].class));
		}
		return info;
	}

	/**
	 * The result's appointments with their time and week in local time; empty when there are none.
	 */
	public List<DeviceAppoint> getApplianceAppointListResponse(String response, DateZoomTransformer zone) {
		JSONObject json = parse(response);
		if (json == null || json.optJSONArray("result") == null) {
			return new ArrayList<>();
		}
		// This copies into an ArrayList because Arrays.asList is fixed size and callers may add or
		// remove rows.
		List<DeviceAppoint> list = new ArrayList<>(Arrays.asList(gson.fromJson(json.optJSONArray("result").toString(), DeviceAppoint[].class)));
		for (DeviceAppoint appoint : list) {
			// toLocal returns [time, week], and both are written back onto the same appointment
			// objects.
			String[] local = zone.toLocal(appoint.getTime(), appoint.getWeek());
			appoint.setTime(local[0]);
			appoint.setWeek(local[1]);
		}
		return list;
	}

	/**
	 * The result's total and cells; null when there is no result.
	 */
	public Elec queryElecResponse(String response) {
		JSONObject json = parse(response);
		if (json == null || json.optJSONObject("result") == null) {
			// A missing reply, text that is not JSON, or a reply without a result object all give
			// null.
			return null;
		}
		return gson.fromJson(json.optJSONObject("result").toString(), Elec.class);
	}

	public String getSleepCurveStatusRequest(String applianceId, int queryIndex) {
		JsonObject json = new JsonObject();
		json.addProperty("applianceId", applianceId);
		json.addProperty("queryIndex", queryIndex);
		return json.toString();
	}

	public String UpdateSleepCurveRequest(String applianceId, CurveSleep curve) {
		return curveRequest(applianceId, curve);
	}

	public String StartSleepCurveRequest(String applianceId, CurveSleep curve) {
		return curveRequest(applianceId, curve);
	}

	public String CloseSleepCurveRequest(String applianceId) {
		JsonObject json = new JsonObject();
		json.addProperty("applianceId", applianceId);
		return json.toString();
	}

	/**
	 * The same fields as the privacy screens' GDPR request: the user, the privacy version and the
	 * app id.
	 */
	public String queryAgreeRequest(String userName, String version, String appId) {
		JsonObject json = new JsonObject();
		json.addProperty("userName", userName);
		json.addProperty("privacyVersion", version);
		json.addProperty("appId", appId);
		return json.toString();
	}

	/**
	 * The user's answer: isAgree "1" agrees, "2" refuses (as GDPR.AGREE / DISAGREE); userInfo is the
	 * device description the caller hands in.
	 */
	public String updateAgreeRequest(String userName, String version, String userInfo, boolean agree) {
		JsonObject json = new JsonObject();
		json.addProperty("userName", userName);
		json.addProperty("privacyVersion", version);
		json.addProperty("userInfo", userInfo);
		// Agreement is sent as the text "1" or "2", not as a boolean.
		json.addProperty("isAgree", agree ? "1" : "2");
		return json.toString();
	}

	public String addApplianceAppointRequest(DeviceAppoint appoint, DateZoomTransformer zone) {
		return appointRequest(appoint, zone);
	}

	public String updateApplianceAppointRequest(DeviceAppoint appoint, DateZoomTransformer zone) {
		return appointRequest(appoint, zone);
	}

	/**
	 * The appointment with its time and week in the server's zone.
	 */
	private String appointRequest(DeviceAppoint appoint, DateZoomTransformer zone) {
		// Every field of the appointment is serialised first. Then time and week are overwritten
		// with server-zone values, while appoint itself keeps its local ones.
		JsonObject json = gson.toJsonTree(appoint).getAsJsonObject();
		String[] server = zone.toServer(appoint.getTime(), appoint.getWeek());
		json.addProperty("time", server[0]);
		json.addProperty("week", server[1]);
		return json.toString();
	}

	private String curveRequest(String applianceId, CurveSleep curve) {
		JsonObject json = gson.toJsonTree(curve).getAsJsonObject();
		// applianceId is added to the curve's own fields and replaces any field of that name.
		json.addProperty("applianceId", applianceId);
		return json.toString();
	}

	/**
	 * errCode and errMsg of a reply; errCode is never null.
	 */
	private MessageInfo envelope(String response) {
		MessageInfo info = new MessageInfo();
		JSONObject json = parse(response);
		// A null reply, text that is not JSON, or a missing errCode all become "8194", which
		// IsSuccess reads as PARSE_FAILED.
		info.setErrCode(json == null ? String.valueOf(PARSE_FAILED) : json.optString("errCode", String.valueOf(PARSE_FAILED)));
		info.setMsg(json == null ? null : json.optString("errMsg", null));
		return info;
	}

	private JSONObject parse(String response) {
		// Null and text that is not a JSON object both give null, which every caller handles as an
		// unreadable reply.
		if (response == null) {
			return null;
		}
		try {
			return new JSONObject(response);
		} catch (JSONException e) {
			return null;
		}
	}
}
