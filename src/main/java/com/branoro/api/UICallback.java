/*
 * Turns device replies and SDK errors into main-thread callbacks. onSuccess picks a parser from
 * bytes in the reply, stores some parsed results on BusinessApi and FactoryDataBody, and posts the
 * object. onFailure packs the error code and message into a map and posts it. A Handler bound to
 * the main looper then calls onUISuccess or onUIFailure. Subclasses implement those two methods,
 * and callers such as TransportManager invoke onSuccess and onFailure from whatever thread they
 * run on.
 */
package com.branoro.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.branoro.api.command.DataResponseA0;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.command.HumiFunctions;
import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.api.command.humidificator.Humidification;
import com.branoro.bean.command.CmdB5;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;
import com.branoro.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class UICallback {
    /**
     * Tags stored in Message.arg1 that tell the handler which UI callback to run; other values are
     * ignored.
     */
    private static final int ERROR = 100, SUCCESS = 101;
    /**
     * Bound to the main looper whatever thread builds the callback, so both UI methods always run
     * on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int status = msg.arg1;
            switch (status) {
                case SUCCESS:
                    UICallback.this.onUISuccess(msg.obj);
                    break;
                case ERROR:
                    Map<String, Object> params = (Map<String, Object>) msg.obj;
                    // An exception thrown by onUIFailure is caught and printed, so it does not
                    // escape the handler; onUISuccess has no such guard.
                    try {
                        UICallback.this.onUIFailure(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * The map has exactly the keys errorCode (the sub-error code) and errorMsg; the deviceId
     * argument is not put in it.
     */
    public void onFailure(String deviceId, MSmartErrorMessage msmartErrorMessage) {
        Map<String, Object> parmas = new HashMap<>();
        parmas.put("errorCode", msmartErrorMessage.getSubErrorCode());
        parmas.put("errorMsg", msmartErrorMessage.getErrorMessage());
        Message msg = mHandler.obtainMessage();
        msg.arg1 = ERROR;
        msg.obj = parmas;
        msg.sendToTarget();
        L.i("li_y","receive error - errorCode : "+msmartErrorMessage.getSubErrorCode()+" errorMsg : "+msmartErrorMessage.getErrorMessage());

    }

    public abstract void onUIFailure(Map<String, Object> params);



    public abstract void onUISuccess(Object response);


    /**
     * Parsing happens on the calling thread, and only the parsed object is posted to the main
     * thread. The message is obtained before decoding, so each branch only fills msg.obj.
     */
    public void onSuccess(String deviceId, byte[] data) {

        Message msg = mHandler.obtainMessage();
        msg.arg1 = SUCCESS;
        L.i("yun_success", "onSuccess receive :" + Arrays.toString(Utils.parseBytes2HexStr(data)));

        // Indexes 9 and 10 are read before any length check, so a reply shorter than 11 bytes
        // throws ArrayIndexOutOfBoundsException here and nothing is posted.
        byte cmd_h = data[9];
        byte cmd_l = data[10];
        byte aByte = data[2];
        // Byte 9 is checked first: 0xA0 there sends the whole reply to DataResponseA0 whatever
        // bytes 10 and 2 hold. Otherwise byte 10 chooses the branch and byte 2 chooses the parser
        // within it.
        switch (cmd_h) {
            case (byte) 0xA0:
                //A0
                DataResponseA0 dataResponse = new DataResponseA0();
                Object status = dataResponse.toObject(data);
                msg.obj = status;
                msg.sendToTarget();
                break;
            default:
                switch (cmd_l) {
                    case (byte) 0xA0:
                        // Each status branch copies the reply's byte 8 onto the parsed object and
                        // into FactoryDataBody.setProtocol, and stores the object on BusinessApi
                        // before posting.
                        DeviceStatus deviceStatus = (DeviceStatus) FactoryDataBody.cmdResponse((byte) 0xAC, 0).toObject(data);
                        deviceStatus.protocol = data[8];
                        FactoryDataBody.setProtocol(data[8]);
                        BusinessApi.setDeviceStatus(deviceStatus);
                        msg.obj = deviceStatus;
                        break;
                    case (byte) 0xA1:
                        // Works the same as the 0xA0 case, except that cmdResponse gets 1 as its
                        // second argument instead of 0.
                        DeviceStatus deviceStatusActive = (DeviceStatus) FactoryDataBody.cmdResponse((byte) 0xAC, 1).toObject(data);
                        deviceStatusActive.protocol = data[8];
                        FactoryDataBody.setProtocol(data[8]);
                        BusinessApi.setDeviceStatus(deviceStatusActive);
                        msg.obj = deviceStatusActive;
                        break;
                    case (byte) 0xB5:
                        // For byte 2 values other than 0xA1, 0xFD, 0xAC and 0xC3, msg.obj stays
                        // null and onUISuccess receives null.
                        if (aByte == (byte) 0xA1) {
                            DeHumiFunctions deHumiFunctions = new DeHumiFunctions();
                            DeHumiFunctions deHumiFunctions1 = (DeHumiFunctions) deHumiFunctions.getDeviceBean(data);
                            msg.obj = deHumiFunctions1;
                        } else if (aByte == (byte) 0xFD) {
                            msg.obj = new HumiFunctions().getDeviceBean(data);
                        } else if (aByte == (byte) 0xAC || aByte == (byte) 0xC3) {
                            CmdB5 cmdB5 = new CmdB5();
                            CmdB5 queryCmdB5 = null;
                            CmdB5 finalCmdB5 = null;
                            // B5 replies can come in several parts; the first is cached per device
                            // unless its zNum is already 0, and each later one is merged into it.
                            // The cache entry is removed once zNum reaches 0, so the next reply
                            // starts fresh.
                            if (BusinessApi.getInstance().getCmdB5(deviceId) == null) {
                                // Worked case: a first reply whose zNum is 2 is cached and posted.
                                // A later reply is passed together with that cached object to
                                // getB5DeviceBean, and when the result has zNum 0 the cache entry
                                // is removed. A first reply with zNum 0 is posted and never
                                // cached.
                                finalCmdB5 = (CmdB5) cmdB5.getDeviceBean(data);
                                if (finalCmdB5.zNum != 0) {
                                    BusinessApi.getInstance().putCmdB5(deviceId, finalCmdB5);
                                }
                            } else {
                                queryCmdB5 = (CmdB5) cmdB5.getB5DeviceBean(data, BusinessApi.getInstance().getCmdB5(deviceId));
                                finalCmdB5 = queryCmdB5;
                                if (queryCmdB5.zNum == 0) {
                                    BusinessApi.getInstance().removeCmdB5(deviceId);
                                }
                            }
                            msg.obj = finalCmdB5;
                        }
                        break;
                    // Byte 2 picks the parser here. 0xAC and 0xC3 both give DeviceStatus but use
                    // different cmdResponse keys, and an unmatched byte 2 posts null.
                    case (byte) 0xC0:
                        if (aByte == (byte) 0xA1) {
                            DeHumidification dehumification = (DeHumidification) FactoryDataBody.cmdResponse((byte) 0xA1, 2).toObject(data);
                            FactoryDataBody.setProtocol(data[8]);
                            BusinessApi.setDeHumidification(dehumification);
                            msg.obj = dehumification;
                        } else if (aByte == (byte) 0xAC) {
                            DeviceStatus deviceStatus1 = (DeviceStatus) FactoryDataBody.cmdResponse((byte) 0xAC, 2).toObject(data);
                            deviceStatus1.protocol = data[8];

                            FactoryDataBody.setProtocol(data[8]);
                            BusinessApi.setDeviceStatus(deviceStatus1);
                            msg.obj = deviceStatus1;

                        } else if (aByte == (byte) 0xC3) {
                            DeviceStatus deviceStatus2 = (DeviceStatus) FactoryDataBody.cmdResponse((byte) 0xC3, 2).toObject(data);
                            deviceStatus2.protocol = data[8];
                            FactoryDataBody.setProtocol(data[8]);
                            BusinessApi.setDeviceStatus(deviceStatus2);
                            msg.obj = deviceStatus2;
                        } else if (aByte == (byte) 0xFD) {
                            Humidification humidification = (Humidification) FactoryDataBody.cmdResponse((byte) 0xFD, 2).toObject(data);
                            FactoryDataBody.setProtocol(data[8]);
                            BusinessApi.setHumidification(humidification);
                            msg.obj = humidification;
                        }

                        break;
                    // Unlike the 0xC0 case, these branches store the result on BusinessApi but
                    // leave FactoryDataBody's protocol unchanged.
                    case (byte) 0xC8:
                        if (aByte == (byte) 0xA1) {
                            DeHumidification dehumification = (DeHumidification) FactoryDataBody.cmdResponse((byte) 0xA1, 2).toObject(data);
                            BusinessApi.setDeHumidification(dehumification);
                            msg.obj = dehumification;
                        } else if (aByte == (byte) 0xFD) {
                            Humidification humidification = (Humidification) FactoryDataBody.cmdResponse((byte) 0xFD, 2).toObject(data);
                            BusinessApi.setHumidification(humidification);
                            msg.obj = humidification;
                        }
                        break;
                    case (byte) 0xC1:
                        // Parsed by the object from FactoryDataBody.cmdC1Request; the result is
                        // posted without being stored anywhere.
                        msg.obj = FactoryDataBody.cmdC1Request().toObject(data);
                        break;
                    //设备应答查询状态 B1
                    case (byte) 0xB1:
                        msg.obj = new B1Status().getB1Status(data);
                        break;
                    //设备应答查询期望值  B0
                    case (byte) 0xB0:
                        // getB0Status is called on the new object and that same object is posted;
                        // the case then falls into default, which only breaks.
                        B0Status b0Status = new B0Status();
                        b0Status.getB0Status(data);
                        msg.obj = b0Status;
                    default:
                        break;
                }
                // Reached for every byte 10 value, so an unmatched command still posts a message
                // with a null obj.
                msg.sendToTarget();
                break;
        }
    }
}
