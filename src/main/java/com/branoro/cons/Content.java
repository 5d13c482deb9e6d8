/*
 * Holds app-wide state as public static fields that any screen can read or overwrite: the
 * logged-in user, the current device and its status objects, network-setup choices, schedules and
 * message counters. The class has no methods, so nothing coordinates access, and the last writer
 * wins. mNetBean is filled once, when the class is first loaded, by asking DataBase for its config
 * bean. The isVirtual fields keep a separate set of power, mode, fan and option values with their
 * own defaults, for the case the existing comments describe.
 */
package com.branoro.cons;

import android.graphics.Bitmap;
import android.net.wifi.ScanResult;

import com.branoro.air.ui.beans.Wifi;
import com.branoro.air.ui.config.fragment.DataBase;
import com.branoro.air.ui.config.fragment.DeviceConfigBean;
import com.branoro.air.ui.region.RegionBean;
import com.branoro.air.ui.version4.activity.weather.TemperatureUnitEnum;
import com.branoro.air.ui.version4.beans.AccessTokenBean;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.HumiFunctions;
import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.api.command.humidificator.Humidification;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.api.model.CurveSleep;
import com.branoro.api.model.DeviceAppoint;
import com.branoro.api.model.User;
import com.branoro.api.model.UserInfo;
import com.branoro.bean.AirBean;
import com.branoro.bean.command.CmdB5;

public class Content {

    // SDK登陆后返回的ApplianceInfo
    public static ApplianceInfo currDevice;
    // 电器配网Wifi
    public static Wifi userSelectWifi;
    // SSID
    public static ScanResult currDeviceScanResult;
    // 设备配网里面的设置
    public static DeviceConfigBean mNetBean = DataBase.getInstance().getDeviceConfigBean();

    // 用户信息
    public static UserInfo userInfo;


    // 表示当前选中空气地区
    public static RegionBean mRegion;

    // 路径
    public static String filepath;

    public static Device mCurrentDevice;
    // 当前位置的GPS信息
    public static String longitudeAndLatitude;
    //用户选中的语言
    public static String language;
    public static B0Status b0status;
    public static B1Status b1status;
    public static Humidification currHumi;
    public static HumiFunctions currHumis;
    public static DeHumidification currdeHumi;
    public static DeHumiFunctions currDeHumis;
    public static DeviceStatus currstatus;
    public static AirBean airbean;
    public static AccessTokenBean accessTokenBean;
    // UserBean
    public static User currUser;
    public static CmdB5 funcs;
    public static CmdB5 currFuncs;
    /**
     * Left null until assigned; callers must check before indexing into the array.
     */
    public static CurveSleep curves[];
    public static CurveSleep currCurve;
    public static CurveSleep set_currCurve;
    //是否有其他页面进入该页面
    public static boolean isfunctionback = false;

    // 用于表示设备从体验馆界面进入设备模式选择页面，设备上电情况
    public static boolean isVirtual = false;

    // 用于判断空调开关机，默认开
    public static boolean isVirtual_power = true;

    // 用于判断设备运行模式
    public static int isVirtual_mode = 1;

    // 用于判断设备风速
    public static int isVirtual_fan = 3;

    // 用于判断设备运行模式，默认关
    public static boolean isVirtual_tubro = false;

    // 用于判断设备运行模式，默认关
    public static boolean isVirtual_leftright = false;

    // 用于判断设备运行模式，默认关
    public static boolean isVirtual_updown = false;

    // 用于判断设备运行模式，默认关
    public static boolean isVirtual_eco = false;

    // 用于判断设备运行模式，默认关
    public static boolean isVirtual_fa = false;

    // 用于判断设备运行模式，默认关
    public static boolean isVirtual_8heat = false;

    // 用于表示设备从体验馆界面进入设备模式选择页面，设备编辑的定时模式
    public static CurveSleep isVirtual_editCurve;

    // 用于表示设备从体验馆界面进入设备模式选择页面，设备当前模式的定时模式
    //舒适模式
    public static CurveSleep isVirtual_youngCurve;
    //长辈模式
    public static CurveSleep isVirtual_olderCurve;
    //儿童模式
    public static CurveSleep isVirtual_childrenCurve;

    /**
     * Both start as empty strings rather than null, so string methods can be called on them before
     * any assignment.
     */
    public static String FAMiLY_SSID = "";
    public static String DEVICE_SSID = "";

    //家庭wifi是否是5Gwifi
    public static boolean isFamilyId5G = false;

    public static Bitmap bitmap;
    public static String on_week;
    public static String off_week;
    public static DeviceAppoint on_appoint;
    public static DeviceAppoint off_appoint;
    /**
     * Unless changed, temperatures are treated as Fahrenheit.
     */
    public static TemperatureUnitEnum temperatureUnitEnum = TemperatureUnitEnum.FAHRENHEIT;

    public static String set_on_week;
    public static String set_off_week;
    public static String homeGroupID;

    /**
     * Defaults to zero until set.
     */
    public static int device_size;

    public static boolean mIsHaveUnreadMessage = false;
    /**
     * Starts at zero, and mIsHaveUnreadMessage starts false; each is a separate field, so one does
     * not update the other.
     */
    public static int mUnreadCount = 0;

    public static boolean mMessageReceiveSwitch = false;

    /**
     * Null until assigned; the naming differs from the camel-case fields above, but these are
     * plain static strings like the rest.
     */
    public static String SessionID;
    public static String AccessToken;
}
