/*
 * Collects UI helpers. The instance methods, bound to an Activity, read display metrics and save
 * sleep-curve data and flags. The static methods build default device names, map numeric mode,
 * wind and temperature codes to labels, icons or other codes, and show result dialogs. The sleep
 * methods share the global Content.currDevice: per-device data is saved and loaded under its
 * appliance id, and each save has a matching getter that reads the same keys with zero or false
 * defaults. Device naming flows from a Bundle or raw strings into getDeviceDefaultName, which
 * alone picks the resource-based name.
 */
package com.branoro.air.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.branoro.air.ui.R;
import com.branoro.api.BusinessApi;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.api.model.CurveSleep;
import com.branoro.cons.Content;
import com.branoro.util.L;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Instance methods need the Activity passed in; the static helpers take their own Context and need
 * no instance.
 */
public class Utils {

    /**
     * Supplies the window manager for the metric methods and the context for every SpHelper store
     * opened here, so a null Activity fails on first use.
     */
    Activity activity;

    public Utils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only logs width, height, density and density DPI of the default display; nothing is
     * returned.
     */
    public void getMetric() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        String str = "width=" + dm.widthPixels
                + "-- height" + dm.heightPixels
                + " --屏幕密度=" + dm.density
                + " -- 密度DPI=" + dm.densityDpi;
        L.i("像素&密度", str);
    }

    /**
     * Returns a two-element array with the width at index 0 and the height at index 1, in pixels,
     * as DisplayMetrics reports them for the default display at call time.
     */
    public int[] getWin() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        return new int[]{widthPixels, heightPixels};
    }

    /**
     * Moves the date to day 1 of the given Calendar month in the current year, then back one day,
     * so it returns the last day of the month before it. A 1-based month number therefore yields
     * that month's length: 2 sets March 1 and steps back to February 28 or 29, and 12 rolls
     * leniently to January 1 of next year and gives 31.
     */
    public static int getLastDay(int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.DATE, -1);
        return cal.get(Calendar.DATE);
    }

    /**
     * @Title: setLocalSleepCurve
     * @Description: 保存当前设备的操作曲线
     */
    public void setLocalSleepCurve(CurveSleep mCurveSleep) {
        // Without a current device, or with an empty appliance id, nothing is written and the call
        // returns silently.
        if (Content.currDevice == null) {
            return;
        }

        if (TextUtils.isEmpty(Content.currDevice.getApplianceId())) {
            return;
        }

        // The store is opened with the appliance id, so each device keeps its own set of curve
        // keys; getLocalSleepCurve reads back these same thirteen keys.
        SpHelper mSpHelper = SpHelper.init(activity, Content.currDevice.getApplianceId());
        mSpHelper.setIntValue("CURVEMODE", mCurveSleep.getCurveMode());
        mSpHelper.setIntValue("CURVESTATUS", mCurveSleep.getCurveStatus());
        mSpHelper.setIntValue("CURVETYPE", mCurveSleep.getCurveType());
        mSpHelper.setIntValue("VALUE_0", mCurveSleep.getValue0());
        mSpHelper.setIntValue("VALUE_1", mCurveSleep.getValue1());
        mSpHelper.setIntValue("VALUE_2", mCurveSleep.getValue2());
        mSpHelper.setIntValue("VALUE_3", mCurveSleep.getValue3());
        mSpHelper.setIntValue("VALUE_4", mCurveSleep.getValue4());
        mSpHelper.setIntValue("VALUE_5", mCurveSleep.getValue5());
        mSpHelper.setIntValue("VALUE_6", mCurveSleep.getValue6());
        mSpHelper.setIntValue("VALUE_7", mCurveSleep.getValue7());
        mSpHelper.setIntValue("VALUE_8", mCurveSleep.getValue8());
        mSpHelper.setIntValue("VALUE_9", mCurveSleep.getValue9());

    }

    /**
     * @Title: getLocalSleepCurve
     * @Description: 获取当前操作曲线
     * @return: CurveSleep
     */
    public CurveSleep getLocalSleepCurve() {
        // Returns null rather than an empty curve when there is no current device or its id is
        // empty, so callers must check before use.
        if (Content.currDevice == null) {
            return null;
        }
        if (TextUtils.isEmpty(Content.currDevice.getApplianceId())) {
            return null;
        }

        SpHelper mSpHelper = SpHelper.init(activity, Content.currDevice.getApplianceId());
        // Keys never saved read back as 0, so a device with nothing stored yields a curve of all
        // zeros.
        CurveSleep mCurveSleep = new CurveSleep();
        mCurveSleep.setCurveMode(mSpHelper.getIntValue("CURVEMODE", 0));
        mCurveSleep.setCurveStatus(mSpHelper.getIntValue("CURVESTATUS", 0));
        // The type is stored as an int but this setter takes text, so it is converted back; for
        // example, a stored 3 becomes "3".
        mCurveSleep.setCurveType(mSpHelper.getIntValue("CURVETYPE", 0) + "");
        mCurveSleep.setValue0(mSpHelper.getIntValue("VALUE_0", 0));
        mCurveSleep.setValue1(mSpHelper.getIntValue("VALUE_1", 0));
        mCurveSleep.setValue2(mSpHelper.getIntValue("VALUE_2", 0));
        mCurveSleep.setValue3(mSpHelper.getIntValue("VALUE_3", 0));
        mCurveSleep.setValue4(mSpHelper.getIntValue("VALUE_4", 0));
        mCurveSleep.setValue5(mSpHelper.getIntValue("VALUE_5", 0));
        mCurveSleep.setValue6(mSpHelper.getIntValue("VALUE_6", 0));
        mCurveSleep.setValue7(mSpHelper.getIntValue("VALUE_7", 0));
        mCurveSleep.setValue8(mSpHelper.getIntValue("VALUE_8", 0));
        mCurveSleep.setValue9(mSpHelper.getIntValue("VALUE_9", 0));
        return mCurveSleep;
    }

    /**
     * @Title: saveSleepStatus
     * @Description: 保存睡眠开关状态
     */
    public void saveSleepStatus(boolean statu) {
        // As with the curve methods, a missing device or empty id makes this a no-op.
        if (Content.currDevice == null) {
            return;
        }

        if (TextUtils.isEmpty(Content.currDevice.getApplianceId())) {
            return;
        }

        // Unlike the curve data, this flag lives in the store opened without an id, with the
        // appliance id appended to the key; for example, id 42 gives the key SLEEPSTATUS42.
        SpHelper.init(activity).setBooleanValue("SLEEPSTATUS" + Content.currDevice.getApplianceId(), statu);
    }

    /**
     * @Title: getSleepStatus
     * @Description: 获取睡眠开关状态
     * @return: boolean
     */
    public boolean getSleepStatus() {
        // Returns false when there is no device, when the id is empty, or when no flag was ever
        // saved.
        if (Content.currDevice == null) {
            return false;
        }

        if (StringUtils.isNotEmpty(Content.currDevice.getApplianceId())) {
            return SpHelper.init(activity).getBooleanValue("SLEEPSTATUS"+ Content.currDevice.getApplianceId(), false);
        }
        return false;
    }

    /**
     * Method: saveCustomStatus @Description: 保存自定温度睡眠曲线是否设置
     */
    public void saveCustomStatus(boolean statu) {
        // Uses a single global key, not tied to Content.currDevice, so one flag is shared by all
        // devices.
        SpHelper.init(activity).setBooleanValue("CUSTOMSTATUS", statu);
    }

    /**
     * @Title: getCustomStatus
     * @Description: 获取自定温度睡眠曲线是否设置
     * @return: boolean
     */
    public boolean getCustomStatus() {
        return SpHelper.init(activity).getBooleanValue("CUSTOMSTATUS", false);
    }

    /**
     * @Title: saveVirtualSleepData
     * @Description: 保存创建睡眠模式的温度曲线数据
     */
    public void saveVirtualSleepData(CurveSleep mCurveSleep) {
        // Only the ten curve values are stored, under global VIRTUAL_ keys; mode, status and type
        // are not saved, and a fresh SpHelper is obtained for each write.
        SpHelper.init(activity).setIntValue("VIRTUAL_0", mCurveSleep.getValue0());
        SpHelper.init(activity).setIntValue("VIRTUAL_1", mCurveSleep.getValue1());
        SpHelper.init(activity).setIntValue("VIRTUAL_2", mCurveSleep.getValue2());
        SpHelper.init(activity).setIntValue("VIRTUAL_3", mCurveSleep.getValue3());
        SpHelper.init(activity).setIntValue("VIRTUAL_4", mCurveSleep.getValue4());
        SpHelper.init(activity).setIntValue("VIRTUAL_5", mCurveSleep.getValue5());
        SpHelper.init(activity).setIntValue("VIRTUAL_6", mCurveSleep.getValue6());
        SpHelper.init(activity).setIntValue("VIRTUAL_7", mCurveSleep.getValue7());
        SpHelper.init(activity).setIntValue("VIRTUAL_8", mCurveSleep.getValue8());
        SpHelper.init(activity).setIntValue("VIRTUAL_9", mCurveSleep.getValue9());
    }

    /**
     * @Title: getVirtualSleepData
     * @Description: 获取创建睡眠模式的温度曲线数据
     * @return: CurveSleep
     */
    public CurveSleep getVirtualSleepData() {
        // Rebuilds a curve holding only the ten VIRTUAL_ values, each 0 when unsaved; the other
        // fields keep whatever a new CurveSleep holds.
        CurveSleep mCurveSleep = new CurveSleep();
        mCurveSleep.setValue0(SpHelper.init(activity).getIntValue("VIRTUAL_0", 0));
        mCurveSleep.setValue1(SpHelper.init(activity).getIntValue("VIRTUAL_1", 0));
        mCurveSleep.setValue2(SpHelper.init(activity).getIntValue("VIRTUAL_2", 0));
        mCurveSleep.setValue3(SpHelper.init(activity).getIntValue("VIRTUAL_3", 0));
        mCurveSleep.setValue4(SpHelper.init(activity).getIntValue("VIRTUAL_4", 0));
        mCurveSleep.setValue5(SpHelper.init(activity).getIntValue("VIRTUAL_5", 0));
        mCurveSleep.setValue6(SpHelper.init(activity).getIntValue("VIRTUAL_6", 0));
        mCurveSleep.setValue7(SpHelper.init(activity).getIntValue("VIRTUAL_7", 0));
        mCurveSleep.setValue8(SpHelper.init(activity).getIntValue("VIRTUAL_8", 0));
        mCurveSleep.setValue9(SpHelper.init(activity).getIntValue("VIRTUAL_9", 0));

        return mCurveSleep;
    }

    /**
     * 更新隐私政策是否已读
     *
     * @param iconfirm true/false
     * @param handler  回调
     */
    public static void updatePrivacyAgree(Context context, boolean iconfirm, ResponseHandler handler) {
        // The user id comes from the shared-preferences key userLogin and falls back to the text 0
        // when absent.
        String userId = SharedPreferencesTool.getStringBySharedPreferences(context, "userLogin", "0");
        // Joins the app name, app id and version name with commas, then adds the model, SDK level
        // and build display id separated by spaces.
        String deviceInfo = AppUtil.getAppName(context) + ", " + Constant.APPID + ", " + AppUtil.getVersionName(context) + ", " + Build.MODEL + " " + Build.VERSION.SDK_INT + " " + Build.DISPLAY;
        // The request goes through the shared BusinessApi instance, and its outcome is delivered
        // only through handler.
        BusinessApi.getInstance().updatePrivacyAgree(userId, deviceInfo, iconfirm, handler);
    }

    /**
     * 格式化为指定小数
     */
    public static String format(float value, int scale) {
        // String.valueOf passes the float's shortest decimal text rather than its exact binary
        // value. For example, 1.005f keeps the text 1.005 and rounds half up to "1.01" at scale 2,
        // where its binary value would round to 1.00; format(2f, 2) gives "2.00".
        BigDecimal decimal_0 = new BigDecimal(String.valueOf(value));
        return decimal_0.setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Same as obtainDeviceName(Context, Bundle), with the arguments in the other order.
     */
    public static String obtainDeviceName(Bundle bundle, Context context) {
        return obtainDeviceName(context, bundle);
    }

    // 按设备类型生成默认名称：推荐名称_后缀
    public static String getDeviceDefaultName(Context context, String deviceName, String deviceType, String deviceTypeSplit) {
        // Falls back to deviceName unless both type and suffix are non-empty and the type matches
        // one of the three known codes.
        String tempDeviceName = deviceName;
        if (StringUtils.isNotEmpty(deviceTypeSplit) && StringUtils.isNotEmpty(deviceType)) {
            // This code is matched case-insensitively, while the two below accept only the two
            // spellings written, so "0XA1" keeps the passed name.
            if ("0xAC".toUpperCase().equals(deviceType.toUpperCase())) {
                // The suffix is upper-cased; for example, type 0xac with suffix 1a2b gives the
                // recommended name followed by _1A2B.
                tempDeviceName = context.getResources().getString(R.string.ac_recommend_name) + "_" + deviceTypeSplit.toUpperCase();
            } else if (deviceType.equals("0xA1") || deviceType.equals("0xa1")) {
                tempDeviceName = context.getResources().getString(R.string.a1_recommend_name) + "_" + deviceTypeSplit.toUpperCase();
            } else if (deviceType.equals("0xC3") || deviceType.equals("0xc3")) {
                tempDeviceName = context.getResources().getString(R.string.c3_recommend_name) + "_" + deviceTypeSplit.toUpperCase();
            }
        }
        return tempDeviceName;
    }

    // 取 SSID 最后一个 "_" 之后的部分作为名称后缀
    public static String obtainDeviceName(Context context, String deviceName, String type, String ssid) {
        String _deviceName = deviceName;
        // An empty SSID or type returns deviceName unchanged, and that value may itself be null.
        if (!StringUtils.isNotEmpty(ssid) || !StringUtils.isNotEmpty(type)) {
            return _deviceName;
        }
        // Takes the text after the last underscore, so net_ac_1a2b gives 1a2b; an SSID with no
        // underscore is used whole, since lastIndexOf returns -1.
        String deviceTypeSplit = ssid.substring(ssid.lastIndexOf("_") + 1);
        return getDeviceDefaultName(context, _deviceName, type, deviceTypeSplit);
    }

    // 从 "net_" 形式的名称中解析出类型和后缀
    public static String obtainDeviceName(Context context, String deviceName) {
        // Returns an empty string, not null, when the name is empty or lacks net_.
        String _deviceName = "";
        if (StringUtils.isNotEmpty(deviceName) && deviceName.contains("net_")) {
            // Traced for net_ac_1a2b: the suffix is 1a2b and the type is the text between the
            // first and last underscore, upper-cased to AC, so the lookup gets type 0xAC and
            // fallback name AC.
            String ssid = deviceName.substring(deviceName.lastIndexOf("_") + 1);
            // Math.max keeps the end index from falling below the start when there is only one
            // underscore; net_x then yields an empty type, so both the fallback name and the
            // result are empty.
            String type = deviceName.substring(deviceName.indexOf("_") + 1, Math.max(deviceName.indexOf("_") + 1, deviceName.lastIndexOf("_"))).toUpperCase();
            _deviceName = getDeviceDefaultName(context, type, "0x" + type, ssid);
        }
        return _deviceName;
    }

    public static String obtainDeviceName(Context context, Bundle bundle) {
        // Reads the keys deviceName, deviceSSID and deviceType; bundle must be non-null, and
        // missing keys come back as null.
        String deviceName = bundle.getString("deviceName");
        String ssid = bundle.getString("deviceSSID");
        String type = bundle.getString("deviceType");

        return obtainDeviceName(context, deviceName, type, ssid);
    }

    public static String intModeToStrMode(Context context, int int_mode) {
        String str_mode = "";
        try {
            // Codes 1 to 5 select the auto, cool, dry, heat and fan labels; any other code, or a
            // failure, falls back to the cool label.
            switch (int_mode) {
                case 1:
                    str_mode = context.getString(R.string.auto_);
                    break;
                case 2:
                    str_mode = context.getString(R.string.cool_);
                    break;
                case 3:
                    str_mode = context.getString(R.string.dry_);
                    break;
                case 4:
                    str_mode = context.getString(R.string.heat_);
                    break;
                case 5:
                    str_mode = context.getString(R.string.fan_);
                    break;
                default:
                    str_mode = context.getString(R.string.cool_);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            str_mode = context.getString(R.string.cool_);
        }
        return str_mode;

    }

    public static Drawable intAICModeToImgMode(Context context, int int_mode) {
        // The starting icon is replaced on every branch of the switch. Only the off variants are
        // returned, and code 1, unknown codes and failures all give mode_auto_off.
        Drawable drawable = context.getResources().getDrawable(R.drawable.mode_auto);
        try {
            switch (int_mode) {
                case 1:


                    drawable = context.getResources().getDrawable(R.drawable.mode_auto_off);
                    break;
                case 2:

                    drawable = context.getResources().getDrawable(R.drawable.mode_cool_off);
                    break;
                case 3:

                    drawable = context.getResources().getDrawable(R.drawable.mode_dry_off);
                    break;
                case 4:

                    drawable = context.getResources().getDrawable(R.drawable.mode_heat_off);
                    break;
                case 5:
                    drawable = context.getResources().getDrawable(R.drawable.mode_fan_off);
                    break;
                default:
                    drawable = context.getResources().getDrawable(R.drawable.mode_auto_off);
                    break;
            }
        } catch (Exception e) {
            drawable = context.getResources().getDrawable(R.drawable.mode_auto_off);
            e.printStackTrace();
        }
        return drawable;
    }

    public static String intAICModeToStrMode(Context context, int int_mode) {
        String str_mode = "";
        try {
            // Same mapping as intModeToStrMode, except that unknown codes and failures fall back
            // to the auto label instead of the cool one.
            switch (int_mode) {
                case 1:
                    str_mode = context.getResources().getString(R.string.auto_);
                    break;
                case 2:
                    str_mode = context.getResources().getString(R.string.cool_);
                    break;
                case 3:
                    str_mode = context.getResources().getString(R.string.dry_);
                    break;
                case 4:
                    str_mode = context.getResources().getString(R.string.heat_);
                    break;
                case 5:
                    str_mode = context.getResources().getString(R.string.fan_);
                    break;
                default:
                    str_mode = context.getResources().getString(R.string.auto_);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            str_mode = context.getResources().getString(R.string.auto_);
        }
        return str_mode;

    }

    public static Drawable intDEHUModeToImgMode(Context context, int int_mode) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.main_dehu_mode_c);
        try {
            // Codes 1 and 4 share the dc icon and 3 gives ai; code 2, unknown codes and failures
            // give c.
            switch (int_mode) {
                case 2:
                    drawable = context.getResources().getDrawable(R.drawable.main_dehu_mode_c);
                    break;
                case 3:
                    drawable = context.getResources().getDrawable(R.drawable.main_dehu_mode_ai);
                    break;
                case 4:
                    drawable = context.getResources().getDrawable(R.drawable.main_dehu_mode_dc);
                    break;
                case 1:
                    drawable = context.getResources().getDrawable(R.drawable.main_dehu_mode_dc);
                    break;
                default:
                    drawable = context.getResources().getDrawable(R.drawable.main_dehu_mode_c);
                    break;
            }
        } catch (Exception e) {
            drawable = context.getResources().getDrawable(R.drawable.main_dehu_mode_c);
            e.printStackTrace();
        }
        return drawable;
    }

    public static String intDEHUModeToStrMode(Context context, int int_mode) {
        String str_mode = "";
        try {
            // Labels follow the same grouping as intDEHUModeToImgMode: 1 and 4 give dehumidify, 3
            // gives smart, and everything else gives continuous.
            switch (int_mode) {
                case 2:
                    str_mode = context.getResources().getString(R.string.schedule_dh_continuous);
                    break;
                case 3:
                    str_mode = context.getResources().getString(R.string.schedule_dh_smart);
                    break;
                case 4:
                    str_mode = context.getResources().getString(R.string.schedule_dh_dehumidify);
                    break;
                case 1:
                    str_mode = context.getResources().getString(R.string.schedule_dh_dehumidify);
                    break;
                default:
                    str_mode = context.getResources().getString(R.string.schedule_dh_continuous);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            str_mode = context.getResources().getString(R.string.schedule_dh_continuous);
        }
        return str_mode;

    }

    public static String intTemperatureToStrTemperature(int mode) {
        // The value alone picks the unit: below 50 is shown as Celsius, and 50 and up as
        // Fahrenheit, so 26 gives 26°C and 77 gives 77°F.
        if (mode < 50) {
            return mode + "°C";
        } else {
            return mode + "°F";
        }
    }

    public static String intWindToStrWind(Context context, int value) {
        String str_value = "";
        // Takes the step codes 1 to 4 that intWindTointWindV2 produces; any other value yields an
        // empty string.
        if (value == 1) {
            str_value = context.getResources().getString(R.string.Low);
        } else if (value == 2) {
            str_value = context.getResources().getString(R.string.schedule_medium);
        } else if (value == 3) {
            str_value = context.getResources().getString(R.string.High);
        } else if (value == 4) {
            str_value = context.getResources().getString(R.string.Auto);
        }
        return str_value;

    }

    public static String intWindToStrWindV2(Context context, int value) {
        // Takes the values 40, 60, 80 and 102; every other value also shows the auto label.
        switch (value) {
            case 40:
                return context.getResources().getString(R.string.Low);
            case 60:
                return context.getResources().getString(R.string.schedule_medium);
            case 80:
                return context.getResources().getString(R.string.High);
            case 102:
                return context.getResources().getString(R.string.Auto);
            default:
                return context.getResources().getString(R.string.Auto);
        }
    }

    /**
     * Reads a static int field by name through reflection, and the object handed to getInt is
     * ignored for a static field. Any failure, such as no field of that name or a field that is
     * not an int, is printed and returns -1.
     */
    public static int getResId(String name, Class<?> c) {
        try {
            // 反射机制
            Field idField = c.getDeclaredField(name);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static void showErrorDialog(Context context, String errorContent, View.OnClickListener listener) {
        CommontTipsDialog.Builder builder = new CommontTipsDialog.Builder(context);
        builder.setTopImage(R.drawable.dialog_failed);
        builder.setTitle(context.getString(R.string.fail));
        builder.setMessage(errorContent);
        // The dialog is cancelled before listener runs. The listener receives a null View and must
        // itself be non-null, or the click throws.
        builder.setPositiveButton(R.string.bind_bracelet_ok, (dialog, which) -> {
            dialog.cancel();
            listener.onClick(null);
        });
        CommontTipsDialog dialog = builder.create();
        dialog.show();
    }

    public static void showSuccessDialog(Context context, String errorContent, View.OnClickListener listener) {
        CommontTipsDialog.Builder builder = new CommontTipsDialog.Builder(context);
        builder.setTopImage(R.drawable.dialog_success);
        builder.setTitle(context.getString(R.string.success));
        builder.setMessage(errorContent);
        // Here the listener runs before the dialog is cancelled, the reverse of showErrorDialog.
        builder.setPositiveButton(R.string.bind_bracelet_ok, (dialog, which) -> {
            listener.onClick(null);
            dialog.cancel();
        });
        CommontTipsDialog dialog = builder.create();
        // Outside touches and the back key cannot close this dialog, so the OK button is the only
        // user action that dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static boolean isScreenOriatationPortrait(Context context) {
        // True only for ORIENTATION_PORTRAIT; landscape and undefined both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 设置状态栏字体图标为深(亮)色
     */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean statusFontColor) {
        // setSystemUiVisibility replaces the whole flag set, so either branch drops flags set
        // elsewhere on the decor view.
        View decor = activity.getWindow().getDecorView();
        if (statusFontColor) {
            // true asks for dark status-bar icons over a light bar, and the light flag takes
            // effect only from API 23.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            // false leaves the light flag out, which restores light icons, and adds the
            // stable-layout flag.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Converts 40, 60 and 80 to steps 1 to 3; anything else, including 102, becomes 1.
     */
    public static int changeLocalWindValue(int windSpeed) {
        switch (windSpeed) {
            case 40:
                return 1;
            case 60:
                return 2;
            case 80:
                return 3;
        }
        return 1;
    }

    //需要设置的风量值--->>>传给电器
    public static int changeWindValueLocal(int windSpeed) {
        // Inverse of changeLocalWindValue: steps 1 to 3 become 40, 60 and 80, and any other step
        // becomes 40.
        switch (windSpeed) {
            case 1:
                return 40;
            case 2:
                return 60;
            case 3:
                return 80;
        }
        return 40;
    }

    /**
     * Unlike changeWindValueLocal, unknown steps, including 4, map to 102, so a value round-trips
     * through intWindTointWindV2: 4 goes to 102 and back to 4.
     */
    public static int intWindTointWind(int windSpeed) {
        switch (windSpeed) {
            case 1:
                return 40;
            case 2:
                return 60;
            case 3:
                return 80;
            default:
                return 102;
        }
    }

    /**
     * Inverse of intWindTointWind: 40, 60 and 80 give 1 to 3, and every other value gives 4.
     */
    public static int intWindTointWindV2(int windSpeed) {
        switch (windSpeed) {
            case 40:
                return 1;
            case 60:
                return 2;
            case 80:
                return 3;
            default:
                return 4;
        }
    }
}
