/*
 * Turns the dehumidifier settings held in its fields into a control frame. setDataBodyStatus
 * copies the settings from a DeHumidification bean. toBytes then moves them onto a new fcCon,
 * encodes it with stdAirConEx_pro2byte, keeps an unheaded copy for getTestData, adds the header
 * with addHead and logs the frame as hex. Fields that setDataBodyStatus does not touch, such as
 * the timing values and timingMode, are sent with whatever they last held, 0 if never written.
 */
package com.branoro.api.command.dehumidificator;

import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.command.fcCon;
import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

public class DataBodyDeHumiRequest extends FactoryDataBody {
    //控制键状态
    public byte powerMode;//开机键状态

    public byte setMode;//设置键状态

    //发送帧
    public static byte sendingFrames = 1;

    public int humidity_set;//湿度设置

    public int windSpeed; //风速键状态

    public int humidity_dot_set;//湿度设置小数点位

    /**
     * True is sent as displayClass 0 and false as 0x07.
     */
    public boolean isDisplay;

    public int ionSetSwitch;

    public int upanddownSwing;//上下摆风

    public int updownWind;

    //定时
    public int timingOpenHour;
    public int timingOpenMinute;
    public int timingCloseHour;
    public int timingCloseMinute;
    public int timingOpenMark;
    public int timingCloseMark;
    public byte timingMode; //定时模式

    public int pumpSwitch_flag;
    public int pumpSwitch;
    public int waterLevel;
    public int tankLevel;
    public int humidity;//湿度
    public int humidity_dot;
    /**
     * Set only from the bean's filterClean and sent as fcCon.filterShow.
     */
    private int filterShow;
    /**
     * Body of the last frame before addHead; null until toBytes first runs.
     */
    private byte[] testData;

    @Override
    public byte[] toBytes() {
        fcCon fcCon = new fcCon();
        int[] outBuffer = new int[128];
        int[] errorArray = new int[10];
        int realoutsetLen = 0;
        fcCon.btnSound = 1;
        fcCon.controlSource = 1;
        fcCon.optCommand = 0x03;
        mOrder++;
        fcCon.order = mOrder;
        fcCon.runStatus = powerMode;
        fcCon.windSpeed = windSpeed;
        fcCon.humidity = humidity_set;
        fcCon.humidity_set_dot = humidity_dot_set;

        // setMode is sent twice, here and again as mode_FD_return below.
        fcCon.mode_F1_return = setMode;
        fcCon.ionSetSwitch = ionSetSwitch;
        if (isDisplay)
            fcCon.displayClass = 0;
        else
            fcCon.displayClass = 0x07;

        //加水
        fcCon.pumpSwitch_flag = pumpSwitch_flag;
        fcCon.pumpSwitch = pumpSwitch;

        //定时
        fcCon.timingOffHour = timingCloseHour;
        fcCon.timingOffMinute = timingCloseMinute;
        fcCon.timingOffSwitch = timingCloseMark;
        fcCon.timingOnHour = timingOpenHour;
        fcCon.timingOnMinute = timingOpenMinute;
        fcCon.timingOnSwitch = timingOpenMark;
        // Set to 1 on every call, whatever the two timing marks hold.
        fcCon.timingIsValid = 1;
        fcCon.timingType = timingMode;
        fcCon.upanddownSwing = upanddownSwing;
        fcCon.tankWaringLevel = tankLevel;
        fcCon.mode_FD_return = setMode;
        fcCon.filterShow = filterShow;

        // The encoder fills outBuffer, which holds at most 128 entries, and returns how many it
        // used; only that many become bytes.
        realoutsetLen = fcCon.stdAirConEx_pro2byte(0xA1, 0x04, outBuffer, 128, errorArray, 10);
        byte[] result = toBytes(outBuffer, realoutsetLen);
        // The clone means testData is a separate array from the one passed to addHead.
        testData = result.clone();
        byte[] data = addHead(result, fcCon.DEHUMI);
        String strData = printHexString(data);
        L.d("dehumidificator", "send --> " + strData);
        return data;
    }

    /**
     * Returns the stored array itself, not a copy, or an empty array before the first toBytes.
     */
    public byte[] getTestData() {
        if (testData != null) {
            return testData;
        }
        return new byte[0];
    }

    @Override
    public Object toObject(byte[] data) {
        return null;
    }

    /**
     * Only a DeHumidification bean is read; any other DeviceBean leaves every field unchanged.
     */
    @Override
    public void setDataBodyStatus(DeviceBean deviceBean) {
        if (deviceBean instanceof DeHumidification) {
            DeHumidification deHumidification = (DeHumidification) deviceBean;
            powerMode = (byte) deHumidification.powerMode;
            setMode = (byte) deHumidification.setMode;
            // The byte casts keep only the low 8 bits, so 200 arrives as -56 in these int fields.
            windSpeed = (byte) deHumidification.windSpeed;
            humidity_dot_set = (byte) deHumidification.humidity_dot_set;
            humidity_set = (byte) deHumidification.humidity_set;
            isDisplay = deHumidification.isDisplay;
            ionSetSwitch = deHumidification.ionSetSwitch;
            pumpSwitch_flag = deHumidification.pumpSwitch_flag;
            pumpSwitch = deHumidification.pumpSwitch;
            tankLevel = deHumidification.tankWaringLevel;
            upanddownSwing = deHumidification.upAndDownSwing;
            // pumpSwitch_flag is assigned twice; this value from pumb_flag is the one that
            // remains.
            pumpSwitch_flag = deHumidification.pumb_flag;
            filterShow = deHumidification.filterClean;
        }
    }
}
