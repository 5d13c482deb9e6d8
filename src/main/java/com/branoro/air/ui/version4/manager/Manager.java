/*
 * Sends per-device queries and commands for a Device and writes each answer back into it. B5
 * capability records are looked up in B5CacheHelper by kind ('ac', 'dehumi', 'atw') and device id,
 * and they are fetched through BusinessApi only on a cache miss. The 41 and B1 status queries and
 * the 40 and dehumidifier control commands go to the appliance. The DM, water level, express and
 * firmware methods call server paths through RequestUtils and parse the fastjson replies.
 * Callbacks share the App-wide controlling flag: control and B1 replies clear it, and the 41 and
 * dehumidifier query replies read it.
 */
package com.branoro.air.ui.version4.manager;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.meisdk.utils.SLKCallBack;
import com.branoro.ac.oversea.beans.DMBean;
import com.branoro.ac.oversea.beans.DMWaterLevel;
import com.branoro.ac.oversea.beans.Express;
import com.branoro.ac.oversea.beans.Firmware;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.event.DeviceStatusNotifyEvent;
import com.branoro.air.ui.report.B5ReportHelper;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.api.BusinessApi;
import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.branoro.api.command.DataResponseA0;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.command.dehumidificator.DataBodyDeHumiRequest;
import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.api.interfaces.CommandA0Response;
import com.branoro.api.interfaces.CommandB1Response;
import com.branoro.api.interfaces.CommandB5DeHumiResponse;
import com.branoro.api.interfaces.CommandC0Response;
import com.branoro.api.interfaces.QueryDeviceInfoResponse;
import com.branoro.api.shareperference.MideaSharePreference;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;
import com.branoro.cons.B5CacheHelper;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

import org.greenrobot.eventbus.EventBus;

/**
 * The only field is the shared instance. Every method writes its results into the Device passed
 * in, or into App or Content globals, so callers read the outcome from those objects once the
 * asynchronous callback has run.
 */
public class Manager {

    /**
     * Set on the first getInstance call. No constructor is declared, so Java's default public
     * constructor still lets other code create separate Manager objects with new.
     */
    private static Manager instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Manager getInstance() {
        if (null == instance) {
            instance = new Manager();
        }

        return instance;
    }

    /**
     * Checks the cache first: a stored 'ac' record for this device id is applied and the network
     * query is skipped. On a miss, queryAcB5 runs and notifyData decides whether to keep the
     * answer. cmdB5Send ends false on every exit path here, including the cache hit and the error
     * callback.
     */
    public void queryB5ForAirCondition(final Device device) {
        DeviceBean deviceBean = B5CacheHelper.getRecord("ac", device.getDeviceId());
        if (deviceBean != null) {
            device.setB5(deviceBean);
            device.setCmdB5Send(false);
            return;
        }

        BusinessApi.getInstance().queryAcB5(device.getApplianceInfo(), MideaSharePreference.getInstance(
                App.getInstance().getApplicationContext()), new QueryDeviceInfoResponse() {
            @Override
            public void notifyData(int deviceType, DeviceBean deviceInfo, DeviceBean deviceStatus) {
                // A plain DeviceStatus or a null is not a B5 capability record, so it is ignored.
                // cmdB5Send is still cleared before this return.
                if (deviceStatus instanceof DeviceStatus || null == deviceStatus) {
                    device.setCmdB5Send(false);
                    return;
                }

                // -99: status delivered through the fallback path, shown but not cached
                if (deviceType == 0 || deviceType == -99) {
                    device.setB5(deviceStatus);

                    // Worked cases: deviceType 0 with a CmdB5 sets B5, caches it and reports it.
                    // -99 sets B5 but evicts any cache entry, so the next call queries again. Any
                    // other deviceType changes nothing except clearing cmdB5Send below.
                    if (deviceType == 0) {
                        B5CacheHelper.putRecord("ac", device.getDeviceId(), deviceStatus);
                    } else {
                        B5CacheHelper.removeRecord("ac", device.getDeviceId());
                    }

                    try {
                        // Only a CmdB5 answer of type 0 is reported. Any exception from reporting
                        // is caught and logged, so it cannot skip the cmdB5Send reset that
                        // follows.
                        if (deviceStatus instanceof CmdB5 && deviceType == 0) {
                            B5ReportHelper.reportB5(device.getApplianceInfo().getApplianceId(), B5ReportHelper.B5DeviceTypeForAirCondition, ((CmdB5)deviceStatus).getB5HexStringRecord());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.e("JUNE queryB5ForAirCondition notifyData: ", e.getMessage());
                    }
                }
                device.setCmdB5Send(false);
            }

            @Override
            public void notifyErrorData(BaseMessage baseMessage, DeviceBean deviceInfo, DeviceBean deviceStatus) {
                // Dropping the cache entry on error makes the next call go back to the appliance
                // instead of reusing an old record.
                device.setCmdB5Send(false);
                B5CacheHelper.removeRecord("ac", device.getDeviceId());
            }
        });
    }

    /**
     * Uses the same cache-first pattern under the 'dehumi' key. The network callbacks here never
     * touch cmdB5Send, and only a DeHumiFunctions answer is cached.
     */
    public void queryB5ForDeHumi(final Device device) {
        DeviceBean deviceBean = B5CacheHelper.getRecord("dehumi", device.getDeviceId());
        if (deviceBean != null) {
            device.setB5(deviceBean);
            device.setCmdB5Send(false);
            return;
        }

        BusinessApi.getInstance().transportCmdB5ForDeHumi(device.getApplianceInfo(), MideaSharePreference.getInstance(
                App.getInstance().getApplicationContext()), new CommandB5DeHumiResponse() {
            @Override
            public void notifyData(DeviceBean deviceBean) {
                // Any other bean type is ignored, and the Device keeps whatever B5 it had before.
                if (deviceBean instanceof DeHumiFunctions) {
                    device.setB5(deviceBean);
                    B5CacheHelper.putRecord("dehumi", device.getDeviceId(), deviceBean);
                }
            }

            @Override
            public void notifyErrorData(BaseMessage baseMessage, DeHumiFunctions deviceBean) {
                // The error path still applies the DeHumiFunctions the callback passes as B5, but
                // it never caches it.
                device.setB5(deviceBean);
                B5CacheHelper.removeRecord("dehumi", device.getDeviceId());
            }
        });
    }

    /**
     * Mirrors the air-conditioner variant under the 'atw' key, except that nothing is reported to
     * B5ReportHelper.
     */
    public void queryB5ForATW(final Device device) {
        DeviceBean deviceBean = B5CacheHelper.getRecord("atw", device.getDeviceId());
        if (deviceBean != null) {
            device.setB5(deviceBean);
            device.setCmdB5Send(false);
            return;
        }

        BusinessApi.getInstance().queryATWB5(device.getApplianceInfo(), MideaSharePreference.getInstance(
                App.getInstance().getApplicationContext()), new QueryDeviceInfoResponse() {
            @Override
            public void notifyData(int deviceType, DeviceBean deviceInfo, DeviceBean deviceStatus) {
                // Clearing the flag up front means every return below leaves it false.
                device.setCmdB5Send(false);

                if (deviceStatus instanceof DeviceStatus || null == deviceStatus)
                    return;

                if (deviceType == 0 || deviceType == -99) {
                    device.setB5(deviceStatus);

                    if (deviceType == 0) {
                        B5CacheHelper.putRecord("atw", device.getDeviceId(), deviceStatus);
                    } else {
                        B5CacheHelper.removeRecord("atw", device.getDeviceId());
                    }
                }
            }

            @Override
            public void notifyErrorData(BaseMessage baseMessage, DeviceBean deviceInfo, DeviceBean deviceStatus) {
                device.setCmdB5Send(false);
                B5CacheHelper.removeRecord("atw", device.getDeviceId());
            }
        });
    }

    /**
     * A null device returns at once. The type byte sent with command 41 is 0xAC when the type
     * string equals '0xAC' ignoring case, and 0xC3 for every other type string.
     */
    public void query41ForDevice(final Device device) {
        if (device == null) {
            return;
        }

        BusinessApi.getInstance().transportCmd41(device.getApplianceInfo(), new CommandC0Response() {
            @Override
            public void notifyData(DeviceBean deviceBean) {
                // The boolean passed is the inverse of App's controlling state, so a reply that
                // lands while a control is in progress reaches setStatus with false.
                device.setStatus(deviceBean, !App.getInstance().isControlling());
            }

            @Override
            public void notifyErrorData(BaseMessage baseMessage, DeviceBean deviceBean) {

            }
        }, "0xAC".toUpperCase().equals(device.getType().toUpperCase()) ? (byte) 0xAC : (byte) 0xC3);
    }

    /**
     * Picks the B1 request form by whether the Device already holds a CmdB5 record. Both forms
     * store a B0Status or B1Status reply in the matching slot and clear the controlling flag.
     */
    public void queryB1ForDevice(final Device device) {
        if (device.getB5() != null && device.getB5() instanceof CmdB5) {
            BusinessApi.getInstance().transportCmdB1(device.getApplianceInfo(), (CmdB5)device.getB5(), new CommandB1Response() {
                @Override
                public void notifyErrorData(BaseMessage baseMessage, DeviceBean deviceBean) {
                    // Errors also clear the flag, so a failed query does not leave the app marked
                    // as controlling.
                    App.getInstance().setControlling(false);
                }

                @Override
                public void notifyData(DeviceBean deviceBean) {
                    if (deviceBean instanceof B0Status) {
                        device.setB0((B0Status)deviceBean);
                    } else if (deviceBean instanceof B1Status) {
                        device.setB1((B1Status)deviceBean);
                    }
                    App.getInstance().setControlling(false);
                    // Only this CmdB5 path posts DeviceStatusNotifyEvent on EventBus. When no
                    // CmdB5 was loaded, subscribers get no event.
                    EventBus.getDefault().post(new DeviceStatusNotifyEvent());
                }
            });
        } else {
            BusinessApi.getInstance().transportCmdB1(device.getApplianceInfo(), new CommandB1Response() {
                @Override
                public void notifyErrorData(BaseMessage baseMessage, DeviceBean deviceBean) {
                    App.getInstance().setControlling(false);
                }

                @Override
                public void notifyData(DeviceBean deviceBean) {
                    if (deviceBean instanceof B0Status) {
                        device.setB0((B0Status)deviceBean);
                    } else if (deviceBean instanceof B1Status) {
                        device.setB1((B1Status)deviceBean);
                    }
                    App.getInstance().setControlling(false);
                }
            });
        }
    }

    /**
     * Toggles power on the current status object and then sends it. A value of 1 becomes 0 and any
     * other value becomes 1, e.g. 0→1, 1→0, 2→1. '0xAC' and '0xC3' need a DeviceStatus and toggle
     * powerStatus, while '0xA1' needs a DeHumidification and toggles powerMode. Any other type or
     * status class returns without sending.
     */
    public void switchPower(Device device) {
        if ("0xAC".toUpperCase().equals(device.getType().toUpperCase()) && device.getStatus() != null && device.getStatus() instanceof DeviceStatus) {
            DeviceStatus status = (DeviceStatus)device.getStatus();
            if (status.powerStatus == 1) {
                status.powerStatus = 0;
            } else {
                status.powerStatus = 1;
            }
            // The field was already changed on the Device's own status object, so setStatus
            // receives that same object.
            device.setStatus(status);
        } else if ("0xA1".toUpperCase().equals(device.getType().toUpperCase()) && device.getStatus() != null && device.getStatus() instanceof DeHumidification) {
            DeHumidification status = (DeHumidification)device.getStatus();
            if (status.powerMode == 1) {
                status.powerMode = 0;
            } else {
                status.powerMode = 1;
            }
            device.setStatus(status);
        } else if ("0xC3".toUpperCase().equals(device.getType().toUpperCase()) && device.getStatus() != null && device.getStatus() instanceof DeviceStatus) {
            DeviceStatus status = (DeviceStatus)device.getStatus();
            if (status.powerStatus == 1) {
                status.powerStatus = 0;
            } else {
                status.powerStatus = 1;
            }
            device.setStatus(status);
        } else {
            return;
        }

        // Runs only after one of the three branches has updated the status; the else branch
        // returns before it.
        device.sendControlCmd();
    }

    /**
     * Sends only for '0xAC' and '0xC3' types; other types send nothing. getB5 must hold a CmdB5 or
     * null, because it is cast directly.
     */
    public void send40ToDevice(final Device device) {

        if ("0xAC".toUpperCase().equals(device.getType().toUpperCase())
            || "0xC3".toUpperCase().equals(device.getType().toUpperCase())) {
            byte deviceType = "0xAC".toUpperCase().equals(device.getType().toUpperCase()) ? (byte)0xAC : (byte)0xC3;

            FactoryDataBody cmdBean = (FactoryDataBody)FactoryDataBody.cmdRequest(deviceType, (CmdB5)device.getB5());
            // The frame is built with protocol value 3 and carries the Device's current status as
            // its body.
            cmdBean.updateProtocol((byte) 3);
            cmdBean.setDataBodyStatus(device.getStatus());
            // 0xAC is encoded with toBytes and 0xC3 with toAtwBytes. A reply replaces the Device
            // status with the flag true, and both outcomes clear the controlling flag.
            BusinessApi.getInstance().transportCmd40(deviceType == (byte)0xAC ? cmdBean.toBytes() : cmdBean.toAtwBytes(), device.getApplianceInfo(), new CommandC0Response() {
                @Override
                public void notifyData(DeviceBean deviceBean) {
                    device.setStatus(deviceBean, true);

                    if (device.getStatus() != null) L.i("JUNE", device.getStatus().toString());

                    App.getInstance().setControlling(false);
                }

                @Override
                public void notifyErrorData(BaseMessage baseMessage, DeviceBean deviceBean) {
                    App.getInstance().setControlling(false);
                }
            }, deviceType);
        }
    }

    public void sendDehumiQueryCmdToDevice(Device device) {
        // Any type string other than '0xAC' maps to 0xA1, so every non-'0xAC' device is queried as
        // a dehumidifier and an '0xAC' device is skipped.
        byte deviceType = "0xAC".toUpperCase().equals(device.getType().toUpperCase()) ? (byte)0xAC : (byte)0xA1;
        if (deviceType == (byte)0xA1) {
            @SuppressWarnings("unchecked") FactoryDataBody<byte[], DeHumidification> cmd = FactoryDataBody.queryRequest((byte) 0xA1);
            RequestUtils.send(device.getDeviceId(),
                              cmd,
                              new MSmartDataCallback<byte[]>() {
                                  @Override
                                  public void onComplete(byte[] data) {
                                      // Replies that arrive while a control is in progress are
                                      // discarded, leaving the status to the control reply.
                                      if (App.getInstance().isControlling()) {
                                          return;
                                      }

                                      // Only a non-empty reply whose byte at index 10 equals 0xC8
                                      // is parsed. The parsed DeHumidification goes both to the
                                      // global Content.currdeHumi and to the Device.
                                      if (data != null && data.length > 0 && data[10] == (byte) 0xC8) {
                                          @SuppressWarnings("unchecked") FactoryDataBody<byte[], Object> dataBody = FactoryDataBody.cmdResponse((byte) 0xA1, 0);
                                          DeHumidification dataBodyStatus = (DeHumidification)dataBody.toObject(data);
                                          if (dataBodyStatus != null) {
                                              Content.currdeHumi = dataBodyStatus;
                                              device.setStatus(dataBodyStatus);
                                          }
                                      }
                                  }

                                  @Override
                                  public void onError(MSmartErrorMessage msmartErrorMessage) {
                                  }
                              });
        }
    }

    public void sendDehumiCtlCmdToDevice(Device device) {
        // Sends the Device's current status as a dehumidifier control request, under the same
        // non-'0xAC' rule as the query.
        byte deviceType = "0xAC".toUpperCase().equals(device.getType().toUpperCase()) ? (byte)0xAC : (byte)0xA1;
        if (deviceType == (byte)0xA1) {
            DataBodyDeHumiRequest cmd = (DataBodyDeHumiRequest) FactoryDataBody.cmdRequest((byte) 0xA1);
            cmd.setDataBodyStatus(device.getStatus());
            RequestUtils.send(device.getDeviceId(),
                              cmd,
                              new MSmartDataCallback<byte[]>() {
                                  @Override
                                  public void onComplete(byte[] data) {
                                      if (data != null && data.length > 0 && data[10] == (byte) 0xC8) {
                                          @SuppressWarnings("unchecked") FactoryDataBody<byte[], Object> dataBody =
                                                  FactoryDataBody.cmdResponse((byte) 0xA1, 0);
                                          DeHumidification dataBodyStatus = (DeHumidification) dataBody.toObject(data);
                                          if (dataBodyStatus != null) {
                                              Content.currdeHumi = dataBodyStatus;
                                              device.setStatus(dataBodyStatus);
                                          }
                                      }

                                      // Unlike the query, this clears the controlling flag whether
                                      // or not the reply parsed, and the error callback clears it
                                      // too.
                                      App.getInstance().setControlling(false);
                                  }

                                  @Override
                                  public void onError(MSmartErrorMessage msmartErrorMessage) {
                                      App.getInstance().setControlling(false);
                                  }
                              });
        }
    }

    /**
     * The device id is concatenated into the body unquoted, e.g. id 12345 gives
     * {"applianceId":12345}. The reply's data string is parsed to ResultModel, and its result is
     * parsed again to a DMBean stamped with the device id. callBack fires after success or error,
     * even when nothing was parsed.
     */
    public void requestDMBeanData(final Device device, final SLKCallBack callBack) {
        String jsonString = "{\"applianceId\":" + device.getDeviceId() + "}";
        RequestUtils.request("/appliance/getDmParameter", jsonString, new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                if (bundle.containsKey("data")) {
                    String data = bundle.getString("data");
                    ResultModel resultModel = JSON.parseObject(data, ResultModel.class);
                    String jsonStr = resultModel.getResult();
                    // An empty or null result leaves the Device's previous DMBean in place.
                    if (StringUtils.isNotEmpty(jsonStr)) {
                        L.i("JUNE", "response json=" + jsonStr);
                        device.setDMBean(JSON.parseObject(jsonStr, DMBean.class));
                        if (device.getDMBean() != null) {
                            device.getDMBean().setApplianceId(device.getDeviceId());
                            L.i("JUNE", "Bean=" + device.getDMBean().toString());
                        }
                    }
                }
                if (null != callBack) callBack.onSlkDone();
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                if (null != callBack) callBack.onSlkDone();
            }
        });
    }

    /**
     * Does nothing, not even the callback, when the device or its DMBean is null. Otherwise it
     * posts the bean and calls back on either outcome without reading the reply.
     */
    public void updateDmDataToServer(final Device device, final SLKCallBack callBack) {
        if (device != null && device.getDMBean() != null) {
            RequestUtils.request("/appliance/setDmParameter", device.getDMBean(), new MSmartDataCallback<Bundle>() {
                @Override
                public void onComplete(Bundle bundle) {
                    if (null != callBack) callBack.onSlkDone();
                }

                @Override
                public void onError(MSmartErrorMessage errorMessage) {
                    if (null != callBack) callBack.onSlkDone();
                }
            });
        }
    }

    /**
     * Uses the same request and double-parse pattern as requestDMBeanData, but stores a
     * DMWaterLevel stamped with the device id.
     */
    public void requestDMWaterLevel(final Device device, final SLKCallBack callBack) {
        String jsonString = "{\"applianceId\":" + device.getDeviceId() + "}";
        RequestUtils.request("/appliance/computeDmWaterLevel", jsonString, new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                if (bundle.containsKey("data")) {
                    String data = bundle.getString("data");
                    ResultModel resultModel = JSON.parseObject(data, ResultModel.class);
                    String jsonStr = resultModel.getResult();
                    if (StringUtils.isNotEmpty(jsonStr)) {
                        L.i("JUNE", "response json=" + jsonStr);
                        device.setDMWaterLevel(JSON.parseObject(jsonStr, DMWaterLevel.class));
                        if (device.getDMWaterLevel() != null) {
                            device.getDMWaterLevel().setApplianceId(device.getDeviceId());
                            L.i("JUNE", "Bean=" + device.getDMWaterLevel().toString());
                        }
                    }
                }
                if (null != callBack) callBack.onSlkDone();
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                if (null != callBack) callBack.onSlkDone();
            }
        });
    }

    public void requestExpressData(final Device device, final SLKCallBack callBack) {
        String deviceType = "0xAC";
        // Only '0xAC' devices are queried. Other types return without calling callBack.
        if (deviceType.toUpperCase().equals(device.getType().toUpperCase())) {
            String jsonString = "{\"applianceId\":" + device.getDeviceId() + "}";
            RequestUtils.request("/expressRun/get", jsonString, new MSmartDataCallback<Bundle>() {
                @Override
                public void onComplete(Bundle bundle) {
                    if (bundle.containsKey("data")) {
                        String data = bundle.getString("data");
                        ResultModel resultModel = JSON.parseObject(data, ResultModel.class);
                        String jsonStr = resultModel.getResult();
                        if (StringUtils.isNotEmpty(jsonStr)) {
                            L.i("JUNE", "response json=" + jsonStr);
                            device.setExpress(JSON.parseObject(jsonStr, Express.class));
                            if (device.getExpress() != null) {
                                device.getExpress().setApplianceId(device.getDeviceId());
                                // The conversion flag is true only when the current status is a
                                // DeviceStatus with tempUnit 1. Any other status, or none, passes
                                // false.
                                device.getExpress().toTemperature(device.getStatus() != null
                                && device.getStatus() instanceof DeviceStatus && ((DeviceStatus)device.getStatus()).tempUnit == 1);
                            }
                        }
                    }
                    if (null != callBack) callBack.onSlkDone();
                }

                @Override
                public void onError(MSmartErrorMessage errorMessage) {
                    if (null != callBack) callBack.onSlkDone();
                }
            });
        }
    }

    public void requestFirmwareVersion(final Device device, final SLKCallBack callBack) {
        // Returns before any request, and without calling back, when Content.userInfo is null. The
        // body also carries the user id next to the device id.
        if (Content.userInfo == null) return;

        String jsonString = "{\"applianceId\":" + device.getDeviceId() + ",\"userId\":" + Content.userInfo.getId() + "}";
        RequestUtils.request("/ota/queryOtaStaus", jsonString, new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                if (bundle.containsKey("data")) {
                    String data = bundle.getString("data");
                    ResultModel resultModel = JSON.parseObject(data, ResultModel.class);
                    // A null ResultModel is treated as an empty result, so Firmware stays
                    // unchanged.
                    String jsonStr = resultModel == null ? null : resultModel.getResult();
                    if (StringUtils.isNotEmpty(jsonStr)) {
                        Log.i("JUNE", "response json=" + jsonStr);
                        device.setFirmware(JSON.parseObject(jsonStr, Firmware.class));
                    }
                }
                if (null != callBack) callBack.onSlkDone();
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                if (null != callBack) callBack.onSlkDone();
            }
        });
    }

    /**
     * Only a non-null A0 reply updates the Device, through isEnableION. The error callback does
     * nothing.
     */
    public void queryDeviceA0(final Device device) {
        BusinessApi.getInstance().transportCmdA0(device.getApplianceInfo(), new CommandA0Response() {
            @Override
            public void notifyData(DataResponseA0 dataResponse) {
                if (dataResponse != null) {
                    device.setEnableIONByA0(dataResponse.isEnableION());
                }
            }

            @Override
            public void notifyErrorData(BaseMessage baseMessage) {

            }
        });
    }

}
