package com.branoro.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.branoro.api.command.DataBodyQueryA0;
import com.branoro.api.command.DataResponseA0;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.command.HumiFunctions;
import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.api.command.humidificator.Humidification;
import com.branoro.api.handler.DateZoomTransformer;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.api.interfaces.CommandA0Response;
import com.branoro.api.interfaces.CommandB0Response;
import com.branoro.api.interfaces.CommandB1Response;
import com.branoro.api.interfaces.CommandB5DeHumiResponse;
import com.branoro.api.interfaces.CommandB5HumiResponse;
import com.branoro.api.interfaces.CommandB5Response;
import com.branoro.api.interfaces.CommandC0Response;
import com.branoro.api.interfaces.LbsResponse;
import com.branoro.api.interfaces.QueryDeviceInfoResponse;
import com.branoro.api.interfaces.SharePreferenceInterface;
import com.branoro.api.logic.CmdB5Logic;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.api.model.CurveSleep;
import com.branoro.api.model.DeviceAppoint;
import com.branoro.api.response.QueryElecResponse;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;
import com.branoro.event.ReportEvent;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.message.ServerPath;
import com.branoro.util.L;
import com.branoro.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request methods return nothing; their results arrive later through the callback passed in, so a
 * caller must not read anything right after the call returns.
 */
public class BusinessApi implements BaseAirInterface {

	private static final String TAG = "BusinessApi";

	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static BusinessApi instance;

	/**
	 * Class-wide humidifier state: set by setHumidification, seeded with defaults by
	 * getHumidification when null, and used as the failure payload when a humidifier command
	 * fails.
	 */
	private static Humidification humi_status;

	/**
	 * Class-wide air-conditioner status. queryDeviceInfo, queryAcB5, queryATWB5 and
	 * transportCmdB5Again pass this field itself to their handlers, so those handlers get null
	 * until setDeviceStatus or getDeviceStatus has run once.
	 */
	private static DeviceStatus status;

	/**
	 * Class-wide dehumidifier state, seeded by getDeHumidification and used as the failure payload
	 * for dehumidifier commands.
	 */
	private static DeHumidification dehumi_status;

	/**
	 * Sent as the version argument of both privacy requests.
	 */
	public static final String PRIVACY_VERSION = "";

	/**
	 * CmdB5 objects keyed by the serial string given by the caller. Every access goes through a
	 * block synchronized on the map itself, so a put, get or remove from different threads never
	 * interleave. Only the three accessors below touch it.
	 */
	private HashMap<String, CmdB5> mTempCmdB5Map = new HashMap<>();

	/**
	 * The null check and the creation are two separate steps; a second call after the first
	 * returns the same object.
	 */
	public static BusinessApi getInstance() {
		if (null == instance) {
			instance = new BusinessApi();
		}
		return instance;
	}

	/**
	 * A later put for the same serial replaces the earlier entry; a null serial is accepted
	 * because HashMap allows one null key.
	 */
	public void putCmdB5(String sThiriaSn, CmdB5 cmdB5) {
		synchronized (mTempCmdB5Map) {
			mTempCmdB5Map.put(sThiriaSn,cmdB5);
		}
	}

	/**
	 * Returns null when nothing is stored for the serial. Reading inside the lock means a
	 * concurrent put is seen either completely or not at all.
	 */
	public CmdB5 getCmdB5(String sThiriaSn) {
		CmdB5 temp = null;
		synchronized (mTempCmdB5Map) {
			temp = mTempCmdB5Map.get(sThiriaSn);
		}
		return temp;
	}

	/**
	 * Removing a serial that was never stored leaves the map unchanged.
	 */
	public void removeCmdB5(String sThiriaSn) {
		synchronized (mTempCmdB5Map) {
			mTempCmdB5Map.remove(sThiriaSn);
		}
	}

	/**
	 * Stores a new DeviceStatus built from the argument, so the stored object and the caller's
	 * object are different instances.
	 */
	public static void setDeviceStatus(DeviceStatus mStatus) {
		status = new DeviceStatus(mStatus);
	}

	/**
	 * On first use the cached status is seeded with fixed values: set temperature 26, power 0x01,
	 * fan speed 0x66 and mode 0x02. Each call returns a new DeviceStatus built from the cached
	 * one, so callers get their own instance rather than the cached one.
	 */
	public static DeviceStatus getDeviceStatus() {
		if (status == null) {
			status = new DeviceStatus();
			status.setTemperature = 26;
			status.powerStatus = 0x01;
			status.fanSpeed = 0x66;
			status.mode = 0x02;
		}
		return new DeviceStatus(status);
	}

	public static void setDeHumidification(DeHumidification mStatus) {
		dehumi_status = new DeHumidification(mStatus);
	}

	/**
	 * Seeds powerMode 0x01, windSpeed 0x28 and humidity_set 0x32 once. Unlike getDeviceStatus, it
	 * returns the cached object itself, so a caller that edits it changes the fallback seen by
	 * every later dehumidifier failure.
	 */
	public static DeHumidification getDeHumidification() {
		if (dehumi_status == null) {
			dehumi_status = new DeHumidification();
			dehumi_status.powerMode = (byte) 0x01;
			dehumi_status.windSpeed = 0x28;
			dehumi_status.humidity_set = 0x32;
		}
		return dehumi_status;
	}

	public static void setHumidification(Humidification mStatus) {
		humi_status = new Humidification(mStatus);
	}

	/**
	 * Seeds defaults once and then returns the cached object itself, with the same sharing as
	 * getDeHumidification: edits made by a caller show up in later humidifier failure payloads.
	 */
	public static Humidification getHumidification() {
		if (humi_status == null) {
			humi_status = new Humidification();
			humi_status.powerMode = (byte) 0x01;
			humi_status.windSpeed = 0x66;
			humi_status.humidity = 0x00;
			humi_status.humidity_set = 0x32;
		}
		return humi_status;
	}

	/**
	 * Two-step query for an air conditioner: the status query for type 0xAC runs first, and the
	 * capability query (B5) starts only from inside its callbacks, so the two never overlap.
	 * responseHandler gets code 0 when the capability chain ends with zNum 0 or when a stored
	 * snapshot is used, and -99 when the first capability request fails.
	 */
	@Override
	public void queryDeviceInfo(final ApplianceInfo info, final SharePreferenceInterface handler, final QueryDeviceInfoResponse responseHandler) {
		transportCmd41(info, new CommandC0Response() {
			@Override
			public void notifyErrorData(BaseMessage errorMessage, DeviceBean data) {
				L.i(TAG, "queryDeviceInfo notifyErrorData---------- ");
				// The status query failed. If CmdB5Logic holds a snapshot for this serial, it
				// answers with code 0 and no further device request is made; otherwise the
				// capability chain starts at zNum 0, and its failures go to notifyErrorData
				// instead of the -99 path.
				if(CmdB5Logic.hasTargetSN(info.getApplianceSN())){	// 由快照取
					CmdB5 temp = CmdB5Logic.getFuncsViaSN(info.getApplianceSN());
					// The second argument is the static status field, not the fallback bean that
					// transportCmd41 passed in as data.
					responseHandler.notifyData(0, status, temp);
				}else{
					transportCmdB5Again(info, (byte) 0xac, (byte) 0x00, handler, responseHandler);
				}
			}
			@Override
			public void notifyData(final DeviceBean deviceStatus) {
				L.i(TAG, "queryDeviceInfo notifyData---------- ");
				// The first capability packet is asked for with z 0. deviceStatus from the status
				// reply is captured here, so it goes with whichever capability result is reported
				// at the end.
				transportCmdB5(info, new CommandB5Response() {
					@Override
					public void notifyData(DeviceBean data) {
						L.i(TAG, "queryDeviceInfo transportCmdB5 notifyData---------- ");
						// A reply that is not a CmdB5, null included, ends the chain and
						// responseHandler gets no callback.
						if (data instanceof CmdB5) {
							CmdB5 cmdB5 = (CmdB5) data;
							// A non-zero zNum is sent back as z of the next request. Example: a
							// reply with zNum 2 leads to transportCmdB5Again with z 2, which keeps
							// going until some reply carries zNum 0.
							if (cmdB5.zNum != 0X00) {
								transportCmdB5Again(info, (byte) 0xac, cmdB5.zNum, handler, responseHandler);
							} else {
								// The reply is stored under the appliance id before the caller is
								// told. queryAcB5 and queryATWB5 read this store back when a later
								// request fails.
								handler.updateObject(info.getApplianceId(), data);
								responseHandler.notifyData(0, deviceStatus, data);
							}
						}
					}

					@Override
					public void notifyErrorData(BaseMessage errorMessage, DeviceBean data) {
						L.i(TAG, "queryDeviceInfo transportCmdB5 notifyErrorData---------- ");
						// -99 marks failure. data is the bean that transportCmdB5 builds on
						// failure: a CmdB5 with base functions set and its own code -99.
						responseHandler.notifyData(-99, deviceStatus, data);
					}
				}, (byte) 0x00);
			}
		}, (byte) 0xAC);
	}

	/**
	 * Capability query alone for type 0xAC, starting at z 0, with the same follow-up on non-zero
	 * zNum as queryDeviceInfo. If the first request fails, the last CmdB5 stored for this
	 * appliance answers with code 0, and -99 is used only when nothing usable is stored.
	 */
	public void queryAcB5(final ApplianceInfo info, final SharePreferenceInterface handler, final QueryDeviceInfoResponse responseHandler) {
		transportCmdB5(info, new CommandB5Response() {
			@Override
			public void notifyData(DeviceBean data) {
				L.i(TAG, "queryAcB5 notifyData---------- ");
				if (data != null) {
					L.i(TAG, "queryAcB5 DeviceBean: " + data.toString());
				}
				// Only a CmdB5 reply continues; any other reply object, null included, ends here
				// with no callback to responseHandler.
				if (data instanceof CmdB5) {
					CmdB5 cmdB5 = (CmdB5) data;
					if (cmdB5.zNum != 0X00) {
						transportCmdB5Again(info, (byte) 0xac, cmdB5.zNum, handler, responseHandler);
					} else {
						handler.updateObject(info.getApplianceId(), data);
						responseHandler.notifyData(0, status, data);
					}
				}
			}

			@Override
			public void notifyErrorData(BaseMessage errorMessage, DeviceBean data) {
				L.i(TAG, "queryAcB5 notifyErrorData---------- ");
				if (errorMessage != null) {
					L.i(TAG, "queryAcB5 :" + errorMessage.toString());
				}
				// getObject is called twice, once for the null test and once for the value. A
				// stored object that is not a CmdB5 throws ClassCastException, which is caught,
				// and the fresh failure bean goes out with -99 instead.
				if (handler.getObject(info.getApplianceId()) != null) {
					try {
						CmdB5 mCmdB5 = (CmdB5) handler.getObject(info.getApplianceId());
						responseHandler.notifyData(0, status, mCmdB5);
					} catch (Exception e) {
						responseHandler.notifyData(-99, status, data);
					}
				} else {
					// Nothing is stored for this appliance, so the failure bean built by
					// transportCmdB5 is reported with -99.
					responseHandler.notifyData(-99, status, data);
				}
			}
		}, (byte) 0x00);
	}
	
	/**
	 * This works like queryAcB5, but its requests, follow-up packets included, use device type 0xC3.
	 */
	public void queryATWB5(final ApplianceInfo info, final SharePreferenceInterface handler, final QueryDeviceInfoResponse responseHandler) {
		transportATWCmdB5(info, new CommandB5Response() {
			@Override
			public void notifyData(DeviceBean data) {
				L.i(TAG, "queryATWB5 notifyData---------- ");
				if (data instanceof CmdB5) {
					CmdB5 cmdB5 = (CmdB5) data;
					if (cmdB5.zNum != 0X00) {
						// Follow-up requests keep the type byte 0xc3, so every packet of the chain
						// carries the same type as the first request.
						transportCmdB5Again(info, (byte) 0xc3, cmdB5.zNum, handler, responseHandler);
					} else {
						handler.updateObject(info.getApplianceId(), data);
						responseHandler.notifyData(0, status, data);
					}
				}
			}

			@Override
			public void notifyErrorData(BaseMessage errorMessage, DeviceBean data) {
				L.i(TAG, "queryATWB5 notifyErrorData---------- ");
				if (errorMessage != null) {
					L.i(TAG, "queryATWB5 " + errorMessage.toString());
				}
				// This fallback uses the same store, keyed by appliance id, that queryAcB5 reads
				// and writes, so the last stored CmdB5 answers here too.
				if (handler.getObject(info.getApplianceId()) != null) {
					try {
						CmdB5 mCmdB5 = (CmdB5) handler.getObject(info.getApplianceId());
						responseHandler.notifyData(0, status, mCmdB5);
					} catch (Exception e) {
						responseHandler.notifyData(-99, status, data);
					}
				} else {
					responseHandler.notifyData(-99, status, data);
				}
			}
		}, (byte) 0x00);
	}

	/**
	 * Sends the capability request for packet zNum and, by calling itself from its own callback,
	 * follows each reply's zNum until one is 0. Example: called with zNum 1, a reply with zNum 2
	 * triggers another call with 2, and a reply with zNum 0 is stored and reported with code 0.
	 * The chain stops only on zNum 0, on a reply that is not a CmdB5, or on a failed request.
	 */
	private void transportCmdB5Again(final ApplianceInfo info, final byte deviceType, byte zNum, final SharePreferenceInterface handler, final QueryDeviceInfoResponse responseHandler) {
		L.i(TAG, "transportCmdB5Again ---------- ");
		// deviceType is passed to every request of the chain, so queryATWB5 keeps 0xc3 and the
		// other callers keep 0xac.
		transportCmdB5(info, new CommandB5Response() {
			@Override
			public void notifyData(DeviceBean data) {
				if (data instanceof CmdB5) {
					CmdB5 cmdB5 = (CmdB5) data;
					if (cmdB5.zNum != 0X00) { // 还有后续包，继续查询
						transportCmdB5Again(info, deviceType, cmdB5.zNum, handler, responseHandler);
					} else {
						handler.updateObject(info.getApplianceId(), data);
						responseHandler.notifyData(0, status, data);
					}
				}
			}

			@Override
			public void notifyErrorData(BaseMessage errorMessage, DeviceBean data) {
				// Failures in a follow-up packet go to notifyErrorData with the static status, not
				// to the -99 path of notifyData used when the first request fails. Nothing from
				// earlier packets has been stored at this point.
				responseHandler.notifyErrorData(errorMessage, status, data);
			}
		}, deviceType, zNum);
	}

	/**
	 * Sends a body built by the caller with code 0x02 and routes the reply by deviceType. Only -3,
	 * 0xac and -95 are handled: for any other type neither notifyData nor notifyErrorData is
	 * called, so the caller gets no callback at all.
	 */
	@Override
	public void transportCmd40(byte[] data, ApplianceInfo info, final CommandC0Response responseHandler, final byte deviceType) {
		L.i(TAG, "transportCmd40 info.getApplianceId() == " + info.getApplianceId());
		UICallback uiCallback = new UICallback() {
			@Override
			public void onUISuccess(Object obj) {
				switch (deviceType) {
					// -3 and -95 are the signed byte values of 0xFD and 0xA1, the type bytes that
					// transportCmdB5ForHumi and transportCmdB5ForDeHumi put in their requests.
					case -3: // 加湿器
						// Casting null succeeds, so a null reply reaches the handler as null; the
						// null check only guards the log line.
						responseHandler.notifyData((DeviceBean) obj);
						if (obj != null)
							L.i(TAG, "Humidification = " + obj.toString());
						break;
					case (byte) 0xac://空调
						responseHandler.notifyData((DeviceBean) obj);
						if (obj != null)
							L.i(TAG, "AIR = " + obj.toString());
						break;
					case -95://除湿机
						responseHandler.notifyData((DeviceBean) obj);
						if (obj != null)
							L.i(TAG, "DeHumidification = " + obj.toString());
						break;
					default:
						break;
				}
			}

			@Override
			public void onUIFailure(Map<String, Object> map) {
				// errorCode must be an Integer for the cast to succeed. If errorCode is absent or
				// prints as empty, the BaseMessage keeps its defaults and errorMsg is not read.
				BaseMessage baseMessage = new BaseMessage();
				if (map.get("errorCode") != null && !TextUtils.isEmpty(map.get("errorCode").toString())) {
					baseMessage.setCode((Integer) map.get("errorCode"));
					baseMessage.setMessage((String) map.get("errorMsg"));
				}
				L.i(TAG, "transportCmd40 failure :" + baseMessage.toString());

				// Each device family gets its own default bean from the lazily seeded statics as
				// the failure payload.
				switch (deviceType) {
					case -3:// 加湿器
						Humidification h = getHumidification();
						responseHandler.notifyErrorData(baseMessage, h);
						break;
					case (byte) 0xac: //空调
						DeviceStatus d = getDeviceStatus();
						responseHandler.notifyErrorData(baseMessage, d);
						break;
					case -95://除湿机
						DeHumidification m = getDeHumidification();
						responseHandler.notifyErrorData(baseMessage, m);
						break;
					default:
						break;
				}
			}
		};
		TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 0x02, data, uiCallback);
	}

	/**
	 * Same send code and failure handling as transportCmd40, but without logging. The three known
	 * types share one success branch, and any other type gets no callback on success or failure.
	 */
	public void transportNewOrder(byte[] data, ApplianceInfo info, final CommandC0Response callback, final byte deviceType) {
		UICallback uiCallback = new UICallback() {
			@Override
			public void onUISuccess(Object obj) {
				switch (deviceType) {
					case -3: // 加湿器
					case -95: //除湿机
					case (byte) 0xac://空调
						callback.notifyData((DeviceBean) obj);
						break;
					default:
						break;
				}
			}

			@Override
			public void onUIFailure(Map<String, Object> map) {
				BaseMessage baseMessage = new BaseMessage();
				if (map.get("errorCode") != null && !TextUtils.isEmpty(map.get("errorCode").toString())) {
					baseMessage.setCode((Integer) map.get("errorCode"));
					baseMessage.setMessage((String) map.get("errorMsg"));
				}

				switch (deviceType) {
					case -3:// 加湿器
						Humidification h = getHumidification();
						callback.notifyErrorData(baseMessage, h);
						break;
					case (byte) 0xac: // 空调
						DeviceStatus d = getDeviceStatus();
						callback.notifyErrorData(baseMessage, d);
						break;
					case -95://除湿机
						DeHumidification m = getDeHumidification();
						callback.notifyErrorData(baseMessage, m);
						break;
					default:
						break;
				}
			}
		};
		TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 0x02, data, uiCallback);
	}

	/**
	 * Status query whose body FactoryDataBody builds for deviceType, sent with code 0x03. Success
	 * is forwarded for every type, but on failure only 0xAC, 0xC3, -3 and -95 produce a callback.
	 */
	@Override
	public void transportCmd41(ApplianceInfo info, final CommandC0Response responseHandler, final byte deviceType) {
		UICallback uiCallback = new UICallback() {
			@Override
			public void onUISuccess(Object obj) {
				responseHandler.notifyData((DeviceBean) obj);
				L.i(TAG, "transportCmd41 = Success");
				if (obj != null) {
					L.i(TAG, "transportCmd41 = " + obj.toString());
				}
			}

			@Override
			public void onUIFailure(Map<String, Object> map) {
				BaseMessage baseMessage = new BaseMessage();
				if (map.get("errorCode") != null && !TextUtils.isEmpty(map.get("errorCode").toString())) {
					baseMessage.setCode((Integer) map.get("errorCode"));
					baseMessage.setMessage((String) map.get("errorMsg"));
				}
				L.i(TAG, "transportCmd41 = Failure");
				L.i(TAG, "transportCmd41 = " + baseMessage.toString());

				switch (deviceType) {
					// 0xC3 falls through to the same case, so both types fail with the default
					// DeviceStatus.
					case (byte) 0xAC: // 空调
					case (byte) 0xC3:
						DeviceStatus d = getDeviceStatus();
						responseHandler.notifyErrorData(baseMessage, d);
						break;
					case -3: // 加湿器
						Humidification h = getHumidification();
						responseHandler.notifyErrorData(baseMessage, h);
						break;
					case -95://除湿机
						DeHumidification m = getDeHumidification();
						responseHandler.notifyErrorData(baseMessage, m);
						break;
					default:
						break;
				}
			}
		};

		byte[] data;

		// Type 0xC3 is serialized with toAtwBytes and every other type with toBytes;
		// queryDeviceInfo passes 0xAC and so takes the toBytes path.
		if (deviceType == (byte) 0xC3) {
			data = FactoryDataBody.queryRequest(deviceType).toAtwBytes();
		} else {
			data = FactoryDataBody.queryRequest(deviceType).toBytes();
		}

		TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 0x03, data, uiCallback);
	}


	/**
	 * Sends a body given by the caller with code 0x03. It is the only command in this class whose
	 * third executeCmd argument is true. responseHandler may be null, and both callbacks skip it
	 * then.
	 */
	public void transportCmd41ForLight(byte[] data, ApplianceInfo info, final CommandC0Response responseHandler) {
		UICallback uiCallback = new UICallback() {
			@Override
			public void onUISuccess(Object obj) {
				if (responseHandler != null) {
					responseHandler.notifyData((DeviceBean) obj);
				}
			}

			@Override
			public void onUIFailure(Map<String, Object> map) {
				BaseMessage baseMessage = new BaseMessage();
				if (map.get("errorCode") != null && !TextUtils.isEmpty(map.get("errorCode").toString())) {
					baseMessage.setCode((Integer) map.get("errorCode"));
					baseMessage.setMessage((String) map.get("errorMsg"));
				}

				// 获取设备状态
				DeviceStatus d = getDeviceStatus();

				if (responseHandler != null) {
					responseHandler.notifyErrorData(baseMessage, d);
				}
			}
		};

		TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, true, (byte) 0x03, data, uiCallback);
	}

	/**
	 * Body from FactoryDataBody.queryKWRequest, sent with code 0x03. Unlike
	 * transportCmd41ForLight, responseHandler is not null-checked, so it must not be null.
	 */
	@Override
	public void transportCmd41ForKW(ApplianceInfo info, final CommandC0Response responseHandler) {
		UICallback uiCallback = new UICallback() {
			@Override
			public void onUISuccess(Object obj) {
				responseHandler.notifyData((DeviceBean) obj);
			}

			@Override
			public void onUIFailure(Map<String, Object> map) {
				BaseMessage baseMessage = new BaseMessage();
				if (map.get("errorCode") != null && !TextUtils.isEmpty(map.get("errorCode").toString())) {
					baseMessage.setCode((Integer) map.get("errorCode"));
					baseMessage.setMessage((String) map.get("errorMsg"));
				}
				// 获取设备状态
				DeviceStatus d = getDeviceStatus();

				responseHandler.notifyErrorData(baseMessage, d);
			}
		};

		byte[] data;
		data = FactoryDataBody.queryKWRequest().toBytes();

		TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 0x03, data, uiCallback);
	}

	/**
	 * Interface form that fixes the type byte to 0xac.
	 */
	@Override
	public void transportCmdB5(ApplianceInfo info, CommandB5Response response, byte z) {
		transportCmdB5(info, response, (byte) 0xac, z);
	}

	/**
	 * Capability query for deviceType and packet z, sent with code 0x04. Both callbacks write
	 * B5Timeout before notifying, so a setFunctions call made after the reply sees whether this
	 * latest request failed.
	 */
	public void transportCmdB5(ApplianceInfo info, final CommandB5Response responseHandler, final byte deviceType, byte z) {
		L.i(TAG, "transportCmdB5----------");
		UICallback uiCallback = new UICallback() {
			@Override
			public void onUISuccess(Object obj) {
				B5Timeout = false;
				L.i(TAG, "transportCmdB5 onUISuccess----------" + (obj != null));
				responseHandler.notifyData((DeviceBean) obj);
			}

			@Override
			public void onUIFailure(Map<String, Object> map) {
				L.i(TAG, "transportCmdB5 onUIFailure----------" + (map!=null));
				B5Timeout = true;
				// On failure the payload is a fresh CmdB5 with code -99 and base functions set, so
				// callers still receive a function set while the error travels in baseMessage.
				DeviceBean deviceBean = new CmdB5();
				deviceBean.setCode(-99);
				((CmdB5) deviceBean).setBaseFunc();
				BaseMessage baseMessage = new BaseMessage();
				if (map.get("errorCode") != null && !TextUtils.isEmpty(map.get("errorCode").toString())) {
					baseMessage.setCode((Integer) map.get("errorCode"));
					baseMessage.setMessage((String) map.get("errorMsg"));
				}
				L.i(TAG, "transportCmdB5 : " + baseMessage.toString());
				responseHandler.notifyErrorData(baseMessage, deviceBean);
			}
		};

		byte[] data;
		data = FactoryDataBody.createQueryB5Request(deviceType, z).toBytes();

		TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 0x04, data, uiCallback);
	}

	/**
	 * Same as the interface overload but with the type byte 0xc3; queryATWB5 starts its chain
	 * here.
	 */
	public void transportATWCmdB5(ApplianceInfo info, CommandB5Response response, byte z) {
		transportCmdB5(info, response, (byte) 0xc3, z);
	}

	/**
	 * One flag for every B5 request sent through this instance, so with several requests in flight
	 * it reflects whichever reply came last. setFunctions reads it only under protocol 3.
	 */
	private boolean B5Timeout = false;

	/**
	 * Builds the function set for hotcold value i. It starts from the CmdB5 stored for the
	 * appliance, or a new one when nothing usable is stored, saves the result back and returns
	 * what the store hands out. FactoryDataBody.getProtocol() shapes the result: 0 resets to base
	 * functions first and turns more features off, and 3 clears powerCal after a failed B5
	 * request. Example: i 0, protocol 3 and a stored CmdB5 give toOnlyCool, eco true, leftrightFan
	 * false and updownFan true, and then the last assignment sets updownFan false before saving.
	 */
	public CmdB5 setFunctions(ApplianceInfo info, int i, SharePreferenceInterface spi) {
		CmdB5 cmdB5;
		Object object = spi.getObject(info.getApplianceId());
		if (object == null) {
			cmdB5 = new CmdB5();
		} else {
			try {
				// A stored object of another type is replaced by a new CmdB5, not converted.
				if (object instanceof CmdB5) {
					cmdB5 = (CmdB5) object;
				} else {
					cmdB5 = new CmdB5();
				}
			} catch (Exception e) {
				e.printStackTrace();
				cmdB5 = new CmdB5();
			}
		}
		cmdB5.hotcold = i;
		cmdB5.unitChangeable = true;

		// Protocol 0 starts from base functions. Protocol 3 turns powerCal off only when the
		// latest B5 request failed and leaves it as stored otherwise. Other protocols keep
		// whatever the stored object had.
		if (FactoryDataBody.getProtocol() == 0) {
			cmdB5.setBaseFunc();
		} else if(FactoryDataBody.getProtocol() == 3) {
			if(B5Timeout){
				cmdB5.powerCal =false;
			}
		}
		// i chooses the climate profile: 0 cool only, 1 cool and heat, 2 heat only, 3 toSubCool,
		// and any other value toAllEnable with no changes per protocol.
		switch (i) {
			case 0:// 只冷
				// Case 0 turns eco off under protocol 0, on under protocol 3, and leaves it
				// unchanged under any other protocol.
				cmdB5.toOnlyCool();
				if (FactoryDataBody.getProtocol() == 0) {
					cmdB5.leftrightFan = false;
					cmdB5.updownFan = false;
					cmdB5.eco = false;
				} else {
					if(FactoryDataBody.getProtocol() == 3) {
						//默认支持
						cmdB5.eco = true;
					}
					cmdB5.leftrightFan = false;
					cmdB5.updownFan = true;
				}
				break;
			case 1:// 冷暖
				cmdB5.toAllEnable();
				// eco is cleared for the cool-and-heat profile under every protocol, and the
				// heat-only case below does the same.
				cmdB5.eco = false;
				if (FactoryDataBody.getProtocol() == 0) {
					cmdB5.leftrightFan = false;
					cmdB5.updownFan = false;
					cmdB5.eightHot = false;
				} else {
					cmdB5.leftrightFan = false;
					cmdB5.updownFan = true;
				}
				break;
			case 2:// 只暖
				cmdB5.toOnlyHot();
				cmdB5.eco = false;
				if (FactoryDataBody.getProtocol() == 0) {
					cmdB5.leftrightFan = false;
					cmdB5.updownFan = false;
					cmdB5.eightHot = false;
				} else {
					cmdB5.leftrightFan = false;
					cmdB5.updownFan = true;
				}
				break;
			case 3:
				cmdB5.toSubCool();
				// Case 3 changes fan and feature flags only for protocols 3 and 0; any other
				// protocol keeps what toSubCool produced.
				if (FactoryDataBody.getProtocol() == 3) {
					cmdB5.leftrightFan = false;
					cmdB5.updownFan = true;
					cmdB5.strongHot = false;
				} else if (FactoryDataBody.getProtocol() == 0) {
					cmdB5.leftrightFan = false;
					cmdB5.updownFan = false;
					cmdB5.eco = false;
				}
				break;
			default:// 全能
				cmdB5.toAllEnable();
				break;
		}
		// This runs after every branch, so the saved object always has updownFan false, whatever
		// the cases above set.
		cmdB5.updownFan = false;
		spi.updateObject(info.getApplianceId(), cmdB5);
		// The return value is read back from the store and cast to CmdB5, so it is whatever the
		// SharePreferenceInterface returns for this id; hotcold is then set again on that object.
		CmdB5 back = (CmdB5) spi.getObject(info.getApplianceId());
		back.hotcold = i;
		// status is only logged here and does not change the result.
		if (status != null) {
			L.d("rawData", "status.protocol " + (int) status.protocol);
		}
		L.d("rawData", cmdB5.toString());
		return back;
	}

	/**
	 * B0 query built from i, z, an optional extra data block, subCmd and subDevice, sent with code
	 * 0x02. On failure the payload is a fresh B0Status with isNoWindFeelOn false, together with
	 * the parsed error.
	 */
	public void transportCmdB0(ApplianceInfo info, final CommandB0Response responseHandler,
	                           int i, byte z, byte[] data, byte subCmd, byte subDevice) {
		final byte[] bytes = FactoryDataBody.createQueryB0Request(i, z, data, subCmd, subDevice).toBytes();
		L.i(TAG, "transportCmdB0 code= " + FactoryDataBody.printHexString(bytes));
		L.d(TAG, "transportCmdB0 b0 request = " + Arrays.toString(Utils.parseBytes2HexStr(bytes)));
		TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 0x02, bytes, new UICallback() {
			@Override
			public void onUISuccess(Object obj) {
				responseHandler.notifyData((DeviceBean) obj);
				L.i(TAG, "transportCmdB0 success");
			}

			@Override
			public void onUIFailure(Map<String, Object> map) {
				B0Status deviceBean = new B0Status();
				deviceBean.isNoWindFeelOn = false;//false为初始状态
				BaseMessage baseMessage = new BaseMessage();
				if (map.get("errorCode") != null && !TextUtils.isEmpty(map.get("errorCode").toString())) {
					baseMessage.setCode((Integer) map.get("errorCode"));
					baseMessage.setMessage((String) map.get("errorMsg"));
				}
				L.i(TAG, "transportCmdB0 failure : " + baseMessage.toString());
				responseHandler.notifyErrorData(baseMessage, deviceBean);
			}
		});
	}

	/**
	 * Fills in no extra data and subDevice 0x00.
	 */
	public void transportCmdB0(ApplianceInfo info, CommandB0Response response, int i, byte z, byte subCmd) {
		transportCmdB0(info, response, i, z, null, subCmd, (byte) 0x00);
	}

	/**
	 * The caller's z is passed on as subCmd while z itself is fixed to 0x00. Example:
	 * transportCmdB0(info, r, 5, (byte) 0x07) sends i 5, z 0x00, subCmd 0x07, no data and
	 * subDevice 0x00.
	 */
	public void transportCmdB0(ApplianceInfo info, CommandB0Response response, int i, byte z) {
		transportCmdB0(info, response, i, (byte) 0x00, z);
	}

	/**
	 * Shortest form: only i is chosen, and through the chain of overloads z, subCmd and subDevice
	 * all become 0x00 with no data block.
	 */
	@Override
	public void transportCmdB0(ApplianceInfo info, CommandB0Response response, int i) {
		transportCmdB0(info, response, i, (byte) 0x00);
	}

	/**
	 * Asks the sleep-curve service about an appliance and queryIndex, with the body built by
	 * JsonParser. Errors reach the handler as an errCode/errMsg JSON string and are also posted on
	 * the default EventBus as a ReportEvent tagged with the service path, so subscribers outside
	 * the caller hear of them too.
	 */
	public void getSleepCurveStatus(String applianceId, int queryIndex, final ResponseHandler responseHandler) {
		// The service path travels in the url argument as a one-field JSON object whose serviceUrl
		// holds the path; every cloud call in this class uses this form.
		JSONObject serviceUrl = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/sleepcurve/getSleepCurveStatus");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = serviceUrl.toString();
		String request = JsonParser.getInstance().getSleepCurveStatusRequest(applianceId, queryIndex);
		// Every cloud call in this class passes "0x01" unchanged as the first executeRequest
		// argument.
		TransportManager.getInstance().executeRequest("0x01", url, request, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				// errCode comes from getSubErrorCode, not from the top-level error code.
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "getSleepCurveStatus onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
				EventBus.getDefault().post(new ReportEvent("/sleepcurve/getSleepCurveStatus", error.toString()));
			}

			@Override
			public void onComplete(Bundle bundle) {
				// A missing data entry gives null, and a value that is not a String throws
				// ClassCastException, which is caught; either way the handler is called with s
				// null.
				String s = null;
				try {
					s = (String) bundle.get("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				L.i(TAG, "getSleepCurveStatus onComplete:" + s);
				responseHandler.DataReceive(s);
			}
		});

	}

	/**
	 * Sends the edited curve through the update path; replies and errors are handled as in
	 * getSleepCurveStatus, and errors carry the update path in their ReportEvent.
	 */
	public void updateSleepCurve(String applianceId, CurveSleep sleepCurve, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/sleepcurve/updateSleepCurve");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = serviceUrl.toString();
		String request = JsonParser.getInstance().UpdateSleepCurveRequest(applianceId, sleepCurve);
		TransportManager.getInstance().executeRequest("0x01", url, request, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "updateSleepCurve onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
				EventBus.getDefault().post(new ReportEvent("/sleepcurve/updateSleepCurve", error.toString()));
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				try {
					s = (String) bundle.get("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				L.i(TAG, "updateSleepCurve onComplete:" + s);
				responseHandler.DataReceive(s);

			}
		});
	}

	/**
	 * Starts the given curve on the appliance; the body from JsonParser is logged before sending,
	 * and errors are reported to both the handler and the EventBus.
	 */
	public void startSleepCurve(String applianceId, CurveSleep sleepCurve, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/sleepcurve/startSleepCurve");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = serviceUrl.toString();
		String jsonData = JsonParser.getInstance().StartSleepCurveRequest(applianceId, sleepCurve);
		L.i(TAG, "jsonData =" + jsonData);
		TransportManager.getInstance().executeRequest("0x01", url, jsonData, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "startSleepCurve onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
				EventBus.getDefault().post(new ReportEvent("/sleepcurve/startSleepCurve", error.toString()));
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				try {
					s = (String) bundle.get("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				L.i(TAG, "startSleepCurve onComplete:" + s);
				responseHandler.DataReceive(s);
			}
		});

	}

	/**
	 * Uses the closeSleepCurve path, and its ReportEvent carries that path rather than a stop
	 * path.
	 */
	public void stopSleepCurve(String applianceId, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/sleepcurve/closeSleepCurve");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = serviceUrl.toString();
		String jsonData = JsonParser.getInstance().CloseSleepCurveRequest(applianceId);
		TransportManager.getInstance().executeRequest("0x01", url, jsonData, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "stopSleepCurve onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
				EventBus.getDefault().post(new ReportEvent("/sleepcurve/closeSleepCurve", error.toString()));
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				try {
					s = (String) bundle.get("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				L.i(TAG, "stopSleepCurve onComplete:" + s);
				responseHandler.DataReceive(s);
			}
		});
	}

	/**
	 * Asks whether the privacy terms of a category were agreed to for an appliance. Unlike the
	 * sleep-curve and appointment calls, its errors go only to the handler and are not posted on
	 * the EventBus.
	 */
	public void queryPrivacyAgree(String applianceId, String category, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();

		try {
			serviceUrl.put("serviceUrl", "/privacy/queryAgree");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = serviceUrl.toString();
		String param = JsonParser.getInstance().queryAgreeRequest(applianceId, PRIVACY_VERSION, category);
		TransportManager.getInstance().executeRequest("0x01", url, param, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "queryPrivacyAgree onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				try {
					// Bundle.getString returns null both when data is missing and when it holds
					// something other than a String, so only a null bundle reaches the catch.
					s = bundle.getString("data");
				} catch (Exception e) {
					e.printStackTrace();
				}

				L.i(TAG, "queryPrivacyAgree onComplete:" + s);
				responseHandler.DataReceive(s);
			}
		});
	}

	/**
	 * Records the agree flag through the insertAgree path; replies and errors are handled as in
	 * queryPrivacyAgree.
	 */
	public void updatePrivacyAgree(String applianceId, String category, boolean agree, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();

		try {
			serviceUrl.put("serviceUrl", "/privacy/insertAgree");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = serviceUrl.toString();
		String param = JsonParser.getInstance().updateAgreeRequest(applianceId, PRIVACY_VERSION, category, agree);
		TransportManager.getInstance().executeRequest("0x01", url, param, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "updatePrivacyAgree onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				try {
					s = bundle.getString("data");
				} catch (Exception e) {
					e.printStackTrace();
				}

				L.i(TAG, "updatePrivacyAgree onComplete:" + s);
				responseHandler.DataReceive(s);
			}
		});
	}

	/**
	 * B1 query whose body is derived from the given capability set, sent with code 0x03. On
	 * failure the payload is a fresh B1Status with isNoWindFeelOn false, as in the plain overload.
	 */
	public void transportCmdB1(ApplianceInfo info, CmdB5 cmdB5, final CommandB1Response responseHandler) {
		byte[] data = FactoryDataBody.createQueryB1RequestWithB5(cmdB5).toBytes();
		L.i(TAG, "transportCmdB1 with B5 code=" + FactoryDataBody.printHexString(data));
		TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 0x03, data, new UICallback() {
			@Override
			public void onUISuccess(Object obj) {
				responseHandler.notifyData((DeviceBean) obj);
				L.i(TAG, "transportCmdB1 with B5 success");
			}

			@Override
			public void onUIFailure(Map<String, Object> map) {
				B1Status deviceBean = new B1Status();
				deviceBean.isNoWindFeelOn = false;
				BaseMessage baseMessage = new BaseMessage();
				if (map.get("errorCode") != null && !TextUtils.isEmpty(map.get("errorCode").toString())) {
					baseMessage.setCode((Integer) map.get("errorCode"));
					baseMessage.setMessage((String) map.get("errorMsg"));
				}

				L.i(TAG, "transportCmdB1 with B5 failure" + baseMessage.toString());
				responseHandler.notifyErrorData(baseMessage, deviceBean);
			}
		});
	}

	/**
	 * Plain B1 query whose body does not depend on any CmdB5; same send code and failure payload
	 * as the overload above.
	 */
	@Override
	public void transportCmdB1(ApplianceInfo info, final CommandB1Response responseHandler) {
		byte[] data = FactoryDataBody.createQueryB1Request().toBytes();
		L.i(TAG, "transportCmdB1 code=" + FactoryDataBody.printHexString(data));
		TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 0x03, data, new UICallback() {
			@Override
			public void onUISuccess(Object obj) {
				responseHandler.notifyData((DeviceBean) obj);
				L.i(TAG, "transportCmdB1 success");
			}

			@Override
			public void onUIFailure(Map<String, Object> map) {
				B1Status deviceBean = new B1Status();
				deviceBean.isNoWindFeelOn = false;//false为初始状态
				BaseMessage baseMessage = new BaseMessage();
				if (map.get("errorCode") != null && !TextUtils.isEmpty(map.get("errorCode").toString())) {
					baseMessage.setCode((Integer) map.get("errorCode"));
					baseMessage.setMessage((String) map.get("errorMsg"));
				}
				L.i(TAG, "transportCmdB1 failure " + baseMessage.toString());
				responseHandler.notifyErrorData(baseMessage, deviceBean);
			}
		});

	}

	/**
	 * Humidifier capabilities, cache first: only when nothing is stored for the appliance is a B5
	 * request for type 0xFD, packet 0, sent. Once something is stored, every call answers from the
	 * store through notifyData with no device request, so this method never refreshes a stored
	 * value.
	 */
	@Override
	public void transportCmdB5ForHumi(final ApplianceInfo info, final SharePreferenceInterface handler, final CommandB5HumiResponse responseHandler) {//加湿器
		final String applianceId = info.getApplianceId();
		if (handler.getObject(info.getApplianceId()) == null) {
			TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 0x04, FactoryDataBody.createQueryB5Request((byte) 0xFD, (byte) 0x00).toBytes(), new UICallback() {
				@Override
				public void onUISuccess(Object obj) {
					if (obj != null)
						L.d(TAG, "onUISuccess rawData B5  " + obj.toString());
					// The raw reply is stored under the appliance id, so later calls take the
					// cached branch.
					handler.updateObject(applianceId, obj);
					responseHandler.notifyData((DeviceBean) obj);
				}

				@Override
				public void onUIFailure(Map<String, Object> map) {
					// The request failed while nothing was stored. Defaults from setAsDefault go
					// out with the error, and nothing is stored, so the next call asks the device
					// again.
					HumiFunctions status = new HumiFunctions();
					status.setAsDefault();
					BaseMessage baseMessage = new BaseMessage();
					if (map.get("errorCode") != null && !TextUtils.isEmpty(map.get("errorCode").toString())) {
						baseMessage.setCode((Integer) map.get("errorCode"));
						baseMessage.setMessage((String) map.get("errorMsg"));
					}
					responseHandler.notifyErrorData(baseMessage, status);
				}
			});
		} else {
			BaseMessage baseMessage = new BaseMessage();
			baseMessage.setCode(0);
			try {
				// A stored object of another type throws ClassCastException, caught below, and the
				// caller gets defaults through notifyData as if the query had succeeded.
				HumiFunctions status = (HumiFunctions) handler.getObject(applianceId);
				if (status == null) {
					status = new HumiFunctions();
					status.setAsDefault();
				}
				L.d(TAG, "rawData B5  " + status.toString());

				responseHandler.notifyData(status);
			} catch (Exception e) {
				HumiFunctions status = new HumiFunctions();
				status.setAsDefault();
				responseHandler.notifyData(status);
			}
		}
	}

	/**
	 * Dehumidifier capabilities: a B5 request for type 0xA1, packet 0, is sent on every call and
	 * each successful reply is stored. On failure the store decides what the caller gets: if
	 * handler.get reports empty, the defaults go out as an error; otherwise the stored object is
	 * reported through notifyData.
	 */
	@Override
	public void transportCmdB5ForDeHumi(final ApplianceInfo info, final SharePreferenceInterface handler, final CommandB5DeHumiResponse responseHandler) {
		L.i(TAG, "JUNEKWOKDUB5 SNED");
		final String applianceId = info.getApplianceId();
		byte[] data = FactoryDataBody.createQueryB5Request((byte) 0xA1, (byte) 0x00).toBytes();
		L.i(TAG, "JUNEKWOKDUB5 code=" + Arrays.toString(data));

		TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 0x04, data, new UICallback() {
			@Override
			public void onUISuccess(Object obj) {
				handler.updateObject(applianceId, obj);
				responseHandler.notifyData((DeviceBean) obj);
			}

			@Override
			public void onUIFailure(Map<String, Object> map) {
				// handler.get and handler.getObject are separate lookups; the emptiness test uses
				// the first, while the reported data comes from the second.
				if (handler.get(applianceId).isEmpty()) {
					DeHumiFunctions status = new DeHumiFunctions();
					status.setAsDefault();
					BaseMessage baseMessage = new BaseMessage();
					if (map.get("errorCode") != null && !TextUtils.isEmpty(map.get("errorCode").toString())) {
						baseMessage.setCode((Integer) map.get("errorCode"));
						baseMessage.setMessage((String) map.get("errorMsg"));
					}
					responseHandler.notifyErrorData(baseMessage, status);
				} else {
					BaseMessage baseMessage = new BaseMessage();
					baseMessage.setCode(0);
					try {
						// If the stored object cannot be cast, the catch below sends defaults
						// through notifyData instead of an error.
						DeHumiFunctions status = (DeHumiFunctions) handler.getObject(applianceId);
						if (status == null) {
							status = new DeHumiFunctions();
							status.setAsDefault();
						}
						L.d(TAG, "rawData B5  " + status.toString());

						responseHandler.notifyData(status);
					} catch (Exception e) {
						DeHumiFunctions status = new DeHumiFunctions();
						status.setAsDefault();
						responseHandler.notifyData(status);
					}
				}
			}
		});
	}

	/**
	 * Starts one appointment by its id; the body is built inline as an applianceAppointId field. A
	 * null id leaves the body as an empty JSON object, because JSONObject.put with a null value
	 * removes the key.
	 */
	public void startAppoint(String applianceAppointId, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		JSONObject request = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/applianceappoint/startApplianceAppoint");

			request.put("applianceAppointId", applianceAppointId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = serviceUrl.toString();
		String jsonString = request.toString();
		L.i(TAG, "startAppoint : applianceAppointId = " + applianceAppointId);

		TransportManager.getInstance().executeRequest("0x01", url, jsonString, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "startAppoint onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
				EventBus.getDefault().post(new ReportEvent("/applianceappoint/startApplianceAppoint", error.toString()));
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				try {
					s = (String) bundle.get("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				L.i(TAG, "startAppoint onComplete:" + s);
				responseHandler.DataReceive(s);
			}
		});

	}

	/**
	 * Same request shape as startAppoint, sent to the close path; errors carry that path in their
	 * ReportEvent.
	 */
	public void stopAppoint(String applianceAppointId, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		JSONObject request = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/applianceappoint/closeApplianceAppoint");

			request.put("applianceAppointId", applianceAppointId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = serviceUrl.toString();
		String jsonString = request.toString();
		L.i(TAG, "stopAppoint : applianceAppointId = " + applianceAppointId);

		TransportManager.getInstance().executeRequest("0x01", url, jsonString, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "stopAppoint onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
				EventBus.getDefault().post(new ReportEvent("/applianceappoint/closeApplianceAppoint", error.toString()));
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				try {
					s = (String) bundle.get("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				L.i(TAG, "startAppoint onComplete:" + s);
				responseHandler.DataReceive(s);
			}
		});

	}

	/**
	 * Lists the appointments of one appliance; the body holds only applianceId.
	 */
	public void getAppointList(String applianceId, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		JSONObject request = new JSONObject();

		try {
			serviceUrl.put("serviceUrl", "/applianceappoint/getApplianceAppointList");
			request.put("applianceId", applianceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = serviceUrl.toString();
		String jsonString = request.toString();
		TransportManager.getInstance().executeRequest("0x01", url, jsonString, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "startAppoint onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
				EventBus.getDefault().post(new ReportEvent("/applianceappoint/getApplianceAppointList", error.toString()));
			}

			// The handler gets the reply once, after the logging below, also when the body does
			// not parse.
			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				try {
					s = (String) bundle.get("data");
					L.i(TAG, "json from sever" + s);
					try {
						JSONObject json = new JSONObject(s);
						JSONObject result = new JSONObject();
						// errCode is read with getString, which turns a numeric 0 into "0", so
						// both forms count as success. A reply without errCode throws
						// JSONException, which is caught only to print it.
						String code = json.getString("errCode");
						if (!code.equals("0")) {
							result.put("result", new JSONArray());
							result.put("errCode", code);
							result.put("errMsg", json.getString("errMsg"));
							L.i(TAG, "getAppointList onComplete:" + json.toString());
						} else {
							L.i(TAG, "getAppointList onComplete:" + s);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				L.i(TAG, "startAppoint onComplete:" + s);
				responseHandler.DataReceive(s);
			}
		});
	}

	/**
	 * Creates an appointment with a body from JsonParser, which also receives the
	 * DateZoomTransformer instance; the body is logged before sending.
	 */
	public void addDeviceAppoint(DeviceAppoint deviceAppoint, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();

		try {
			serviceUrl.put("serviceUrl", "/applianceappoint/addApplianceAppoint");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonData = JsonParser.getInstance().addApplianceAppointRequest(deviceAppoint, DateZoomTransformer.getInstance());
		L.i(TAG, "addDeviceAppoint jsonData=" + jsonData);
		String url = serviceUrl.toString();
		TransportManager.getInstance().executeRequest("0x01", url, jsonData, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
					// Only this error object adds an applianceAppointId entry, set empty, next to
					// errCode and errMsg.
					error.put("applianceAppointId", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "addDeviceAppoint onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
				EventBus.getDefault().post(new ReportEvent("/applianceappoint/addApplianceAppoint", error.toString()));
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				try {
					s = (String) bundle.get("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				L.i(TAG, "startAppoint onComplete:" + s);
				responseHandler.DataReceive(s);
			}
		});
	}

	/**
	 * Updates an existing appointment; the request is built and handled like addDeviceAppoint, but
	 * without the extra entry in the error object.
	 */
	public void updateDeviceAppoint(DeviceAppoint deviceAppoint, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/applianceappoint/updateApplianceAppoint");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonData = JsonParser.getInstance().updateApplianceAppointRequest(deviceAppoint, DateZoomTransformer.getInstance());
		L.i(TAG, "updateDeviceAppoint json=" + jsonData);
		String url = serviceUrl.toString();
		TransportManager.getInstance().executeRequest("0x01", url, jsonData, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "updateDeviceAppoint onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
				EventBus.getDefault().post(new ReportEvent("/applianceappoint/updateApplianceAppoint", error.toString()));
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				try {
					s = (String) bundle.get("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				L.i(TAG, "startAppoint onComplete:" + s);
				responseHandler.DataReceive(s);
			}
		});
	}

	/**
	 * 能耗分析 峰谷用电  - 设置限电功率
	 *
	 * @param applianceId
	 * @param limitValue
	 * @param time
	 * @param responseHandler
	 */
	public void energyLimitOpen(String applianceId, float limitValue, int time, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		JSONObject request = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/electricityLimit/startLimit");
			request.put("applianceId", applianceId);
			// limitValue goes in as a JSON number. A NaN or infinite value makes put throw, which
			// leaves limitValue and time out of the body that is still sent.
			request.put("limitValue", limitValue);
			request.put("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = serviceUrl.toString();
		String jsonString = request.toString();
		L.i(TAG, "energyOpen url : " + url + "rquest : " + jsonString);
		TransportManager.getInstance().executeRequest("0x01", url, jsonString, new MSmartDataCallback<Bundle>() {
			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				// A null bundle produces no callback. A reply that does not parse or has no
				// errCode is only printed, so the handler gets nothing in that case either.
				if (bundle != null) {
					s = (String) bundle.get("data");
					try {
						JSONObject json = new JSONObject(s);
						JSONObject result = new JSONObject();
						String code = json.getString("errCode");
						// Both branches pass on the reply's content; the errCode check only
						// decides which log line is written, with json.toString() re-serializing
						// the same object.
						if (!code.equals("0")) {
							result.put("result", new JSONArray());
							result.put("errCode", code);
							result.put("errMsg", json.getString("errMsg"));
							L.i(TAG, "energyLimitOpen onComplete:" + json.toString());
							responseHandler.DataReceive(json.toString());
						} else {
							L.i(TAG, "energyLimitOpen onComplete:" + s);
							responseHandler.DataReceive(s);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "energyLimitOpen onError:" + error.toString());
				responseHandler.DataReceive(error.toString());

			}
		});

	}

	/**
	 * 能耗分析 峰谷用电  - 关闭限电功率
	 *
	 * @param applianceId
	 */
	public void energyLimitClose(String applianceId, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		JSONObject request = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/electricityLimit/stopLimit");
			request.put("applianceId", applianceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = serviceUrl.toString();
		String jsonString = request.toString();
		L.i(TAG, "energyClose url : " + url + "rquest : " + jsonString);
		TransportManager.getInstance().executeRequest("0x01", url, jsonString, new MSmartDataCallback<Bundle>() {
			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				if (bundle != null) {
					s = (String) bundle.get("data");
					try {
						JSONObject json = new JSONObject(s);
						JSONObject result = new JSONObject();
						String code = json.getString("errCode");
						if (!code.equals("0")) {
							result.put("result", new JSONArray());
							result.put("errCode", code);
							result.put("errMsg", json.getString("errMsg"));
							L.i(TAG, "energyLimitClose onComplete:" + json.toString());
							responseHandler.DataReceive(json.toString());
						} else {
							L.i(TAG, "energyLimitClose onComplete:" + s);
							responseHandler.DataReceive(s);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "energyLimitClose onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
			}
		});
	}

	/**
	 * 能耗分析 峰谷用电  - 获取限电功率
	 *
	 * @param applianceId 设备id
	 */
	public void energyLimitQuery(String applianceId, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		JSONObject request = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/electricityLimit/queryLimit");
			request.put("applianceId", applianceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = serviceUrl.toString();
		String jsonString = request.toString();
		L.i(TAG, "energyLimitQuery url : " + url + "rquest : " + jsonString);
		TransportManager.getInstance().executeRequest("0x01", url, jsonString, new MSmartDataCallback<Bundle>() {
			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				if (bundle != null) {
					s = (String) bundle.get("data");
					try {
						JSONObject json = new JSONObject(s);
						JSONObject result = new JSONObject();
						String code = json.getString("errCode");
						if (!code.equals("0")) {
							result.put("result", new JSONArray());
							result.put("errCode", code);
							result.put("errMsg", json.getString("errMsg"));
							L.i(TAG, "energyLimitQuery onComplete:" + json.toString());
							responseHandler.DataReceive(json.toString());
						} else {
							L.i(TAG, "energyLimitQuery onComplete:" + s);
							responseHandler.DataReceive(s);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "energyLimitQuery onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
			}
		});
	}

	/**
	 * The geofence configuration of the appliance for the user, asked as energyLimitQuery asks.
	 */
	public void getLbsDeviceConfig(String applianceId, String userId, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		JSONObject request = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", ServerPath.URL_GET_LBS_DEVICE_CONFIG);
			request.put("applianceId", applianceId);
			request.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = serviceUrl.toString();
		String jsonString = request.toString();
		L.i(TAG, "getLbsDeviceConfig url : " + url + "rquest : " + jsonString);
		TransportManager.getInstance().executeRequest("0x01", url, jsonString, new MSmartDataCallback<Bundle>() {
			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				// Unlike energyLimitQuery, the reply is passed on without parsing; only a null
				// bundle keeps it from the handler.
				if (bundle != null) {
					s = (String) bundle.get("data");
					L.i(TAG, "getLbsDeviceConfig onComplete:" + s);
					responseHandler.DataReceive(s);
				}
			}

			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "getLbsDeviceConfig onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
			}
		});
	}

	/**
	 * Queries the ratio path for one appliance. Unlike the other energyLimit calls, bundle is read
	 * without a null check, and a body that does not parse is only printed.
	 */
	public void energyLimitQueryRange(String applianceId, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		JSONObject request = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/electricityLimit/queryRatio");
			request.put("applianceId", applianceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = serviceUrl.toString();
		String jsonString = request.toString();
		L.i(TAG, "energyLimitQueryRange url : " + url + "rquest : " + jsonString);

		TransportManager.getInstance().executeRequest("0x01", url, jsonString, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "energyLimitQueryRange onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				s = (String) bundle.get("data");
				try {
					JSONObject json = new JSONObject(s);
					JSONObject result = new JSONObject();
					String code = json.getString("errCode");
					if (!code.equals("0")) {
						result.put("result", new JSONArray());
						result.put("errCode", code);
						result.put("errMsg", json.getString("errMsg"));
						L.i(TAG, "energyLimitQueryRange error:" + json.toString());
						responseHandler.DataReceive(json.toString());
					} else {
						L.i(TAG, "energyLimitQueryRange onComplete:" + s);
						responseHandler.DataReceive(s);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Asks for consumption data, sending type in the body and dateType under the key "date". type
	 * is passed back with every reply, so one QueryElecResponse can tell apart replies to several
	 * queries of different types.
	 */
	public void energyQuery(String applianceId, final int type, String dateType, final QueryElecResponse responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		JSONObject request = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/electricity/queryElec");
			request.put("applianceId", applianceId);
			request.put("type",type);
			request.put("date", dateType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = serviceUrl.toString();
		String jsonString = request.toString();
		L.i(TAG, "energyQuery url : " + url + "rquest : " + jsonString);
		TransportManager.getInstance().executeRequest("0x01", url, jsonString, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "energyQuery onError:" + error.toString());
				responseHandler.DataReceive(error.toString(),type);
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				// A body that does not parse or has no errCode is only printed, and the handler
				// gets no callback for it.
				s = (String) bundle.get("data");
				try {
					JSONObject json = new JSONObject(s);
					JSONObject result = new JSONObject();
					String code = json.getString("errCode");
					if (!code.equals("0")) {
						result.put("result", new JSONArray());
						result.put("errCode", code);
						result.put("errMsg", json.getString("errMsg"));
						L.i(TAG, "energyQuery error:" + json.toString());
						responseHandler.DataReceive(json.toString(),type);
					} else {
						L.i(TAG, "energyQuery onComplete:" + s);
						responseHandler.DataReceive(s,type);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Starts a device check for one appliance. Errors go to the handler and are posted on the
	 * EventBus under the check path.
	 */
	public void checkDevice(String applianceId, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		JSONObject request = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/acCheck/startACCheck");
			request.put("applianceId", applianceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = serviceUrl.toString();
		String jsonString = request.toString();
		TransportManager.getInstance().executeRequest("0x01", url, jsonString, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "checkDevice onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
				EventBus.getDefault().post(new ReportEvent("/acCheck/startACCheck", error.toString()));
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				try {
					s = (String) bundle.get("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				L.i(TAG, "checkDevice onComplete:" + s);
				responseHandler.DataReceive(s);
			}
		});
	}

	/**
	 * Fetches the result details of a device check; errors are posted on the EventBus under the
	 * details path, as in checkDevice.
	 */
	public void getCheckDetails(String applianceId, final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		JSONObject request = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/acCheck/acCheckDetails");

			request.put("applianceId", applianceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = serviceUrl.toString();
		String jsonString = request.toString();

		TransportManager.getInstance().executeRequest("0x01", url, jsonString, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "checkDetails onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
				EventBus.getDefault().post(new ReportEvent("/acCheck/acCheckDetails", error.toString()));
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				try {
					s = (String) bundle.get("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				L.i(TAG, "startAppoint onComplete:" + s);
				responseHandler.DataReceive(s);
			}
		});
	}

	/**
	 * Requests the device name list in a language taken from the device locale. Example: a locale
	 * language of "de" sends "germany", "zh" sends "english", and a code missing from the map,
	 * such as "fi", falls back to "english".
	 */
	public void getDeviceNameList(final ResponseHandler responseHandler) {
		JSONObject serviceUrl = new JSONObject();
		JSONObject request = new JSONObject();
		String language = Locale.getDefault().getLanguage();


		// The map is an anonymous HashMap subclass filled in its instance initializer, and a new
		// one is built on every call.
		HashMap<String, String> languageMap = new HashMap<String, String>() {
			{
				put("zh", "english");
				put("en", "english");
				put("ja", "japanese");
				put("ru", "russian");
				put("el", "greek");
				put("es", "spanish");
				put("it", "italian");
				put("fr", "french");
				put("ko", "korean");
				put("pt", "portuguese");
				put("tr", "turkish");
				put("ar", "arabic");
				put("hu", "hungary");
				put("hr", "croatian");
				put("ro", "romanian");
				put("de", "germany");
				put("pl", "poland");
				put("sv", "sweden");
				put("nl", "netherlands");
			}
		};

		String lang = "english";
		// Keys are unique, so at most one entry matches, and the loop gives the same result as a
		// get on the map with "english" as the default.
		for (Map.Entry<String, String> entry : languageMap.entrySet()) {
			if (entry.getKey().equals(language)) {
				lang = entry.getValue();
			}
		}
		try {
			serviceUrl.put("serviceUrl", "/alexa/deviceNameList");

			request.put("lang", lang);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = serviceUrl.toString();
		String jsonString = request.toString();

		TransportManager.getInstance().executeRequest("0x01", url, jsonString, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.i(TAG, "getDeviceNameList onError:" + error.toString());
				responseHandler.DataReceive(error.toString());
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				// bundle is read without a null check, and the data string goes to the handler
				// without parsing.
				s = (String) bundle.get("data");
				L.i(TAG, "getDeviceNameList onComplete:" + s);
				responseHandler.DataReceive(s);
			}
		});
	}

	/**
	 * Asks the service to run a geofence action for a user and an appliance. Only a reply whose
	 * errCode is "0" reaches lbsResponse, as onNoticeResponse with the tips and content of its
	 * result object; errors, non-zero codes and bodies that do not parse are only logged.
	 */
	public void sendLbsExecute(String applianceId, String userId, String action, final LbsResponse lbsResponse) {
		JSONObject serviceUrl = new JSONObject();
		JSONObject request = new JSONObject();
		try {
			serviceUrl.put("serviceUrl", "/lbs/execute");
			request.put("applianceId", applianceId);
			request.put("userId", userId);
			request.put("action", action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = serviceUrl.toString();
		String jsonString = request.toString();
		L.i("Geofence", "sendLbsExecute url : " + url + "rquest : " + jsonString);

		TransportManager.getInstance().executeRequest("0x01", url, jsonString, new MSmartDataCallback<Bundle>() {
			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				JSONObject error = new JSONObject();
				try {
					error.put("errCode", errorMessage.getSubErrorCode());
					error.put("errMsg", errorMessage.getErrorMessage());
					L.i("Geofence", "sendLbsExecute error:" + errorMessage.errorCode + " " + errorMessage.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onComplete(Bundle bundle) {
				String s = null;
				s = (String) bundle.get("data");
				try {
					JSONObject json = new JSONObject(s);
					String code = json.getString("errCode");
					if (!code.equals("0")) {
						L.i("Geofence", "sendLbsExecute error:" + json.toString());
					} else {
						L.i("Geofence", "sendLbsExecute onComplete:" + s);
						if (lbsResponse != null) {
							// A missing result, tips or content throws JSONException, which is
							// caught below, so lbsResponse is not called.
							JSONObject result = json.getJSONObject("result");
							lbsResponse.onNoticeResponse(result.getString("tips"), result.getString("content"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A0 query from a fresh DataBodyQueryA0, sent with code 0x03. On success the reply must be a
	 * DataResponseA0, or null, for the cast; on failure only the parsed BaseMessage is passed on.
	 * commandA0Response may be null, and both callbacks skip it then.
	 */
	public void transportCmdA0(ApplianceInfo info, final CommandA0Response commandA0Response) {
		DataBodyQueryA0 dataBody = new DataBodyQueryA0();
		final byte[] bytes = dataBody.toBytes();
		L.i(TAG, "transportCmdA0 code=" + FactoryDataBody.printHexString(bytes));
		TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 0x03, bytes, new UICallback() {
			@Override
			public void onUISuccess(Object obj) {
				L.i(TAG, "transportCmdA0 success");
				if (commandA0Response != null) {
					commandA0Response.notifyData((DataResponseA0) obj);
				}
			}

			@Override
			public void onUIFailure(Map<String, Object> map) {
				B1Status deviceBean = new B1Status();
				deviceBean.isNoWindFeelOn = false;
				BaseMessage baseMessage = new BaseMessage();
				if (map.get("errorCode") != null && !TextUtils.isEmpty(map.get("errorCode").toString())) {
					baseMessage.setCode((Integer) map.get("errorCode"));
					baseMessage.setMessage((String) map.get("errorMsg"));
				}

				L.i(TAG, "transportCmdA0 failure" + baseMessage.toString());
				if (commandA0Response != null) {
					commandA0Response.notifyErrorData(baseMessage);
				}
			}
		});
	}
}
