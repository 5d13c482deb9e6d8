/*
 * Drives the control screen for one air conditioner. It takes the Device at the index passed in
 * the Intent, builds a feature menu from the device's CmdB5 capability record, and copies the
 * DeviceStatus and B1Status values into the mode buttons, a circular temperature dial, the
 * fan-speed text, the indoor and outdoor readings and the menu toggles. User actions edit the
 * shared status object in place and then send it: whole-status commands run Device.sendControlCmd
 * on a cached thread pool, and single features go through BusinessApi.transportCmdB0, whose
 * replies store a new B1 and post DEVICE_RESULT_B0 back to the handler. Screen updates go through
 * refresh(), which waits 500 ms, and refreshHandler(), which drops calls less than 800 ms apart. A
 * self-rescheduling runnable adds an update every 10 seconds while App does not report that the
 * user is controlling.
 */
package com.branoro.air.ui.version4.activity.air;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.branoro.ac.meisdk.utils.L;
import com.branoro.ac.oversea.beans.Express;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.activity.FunctionActivity;
import com.branoro.air.ui.event.DeviceStatusNotifyEvent;
import com.branoro.air.ui.event.MessageEvent;
import com.branoro.air.ui.event.UpdateDeviceNameEvent;
import com.branoro.air.ui.region.RegionHelper;
import com.branoro.air.ui.timer.ScheduleListActivity;
import com.branoro.air.ui.tools.ActionSheetDialog;
import com.branoro.air.ui.tools.ClickUtil;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.MineDialog;
import com.branoro.air.ui.tools.RefreshFunctionDialog;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.ToastUtil;
import com.branoro.air.ui.tools.UnitHelper;
import com.branoro.air.ui.tools.Utils;
import com.branoro.air.ui.version4.activity.JBaseFragmentActivity;
import com.branoro.air.ui.version4.adapter.BaseFragmentAdapter;
import com.branoro.air.ui.version4.adapter.MenuAdapter;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.air.ui.version4.beans.Menu;
import com.branoro.air.ui.version4.beans.OnStatusChangeListener;
import com.branoro.air.ui.version4.fragment.AirMenuFragment;
import com.branoro.air.ui.version4.view.CirqueProgressOffView;
import com.branoro.air.ui.version4.view.CirqueProgressView;
import com.branoro.air.ui.view.BottomDialog;
import com.branoro.api.BusinessApi;
import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.interfaces.CommandB0Response;
import com.branoro.api.interfaces.CommandC0Response;
import com.branoro.api.model.CurveSleep;
import com.branoro.api.response.GetSleepCurveStatusResponse;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;
import com.branoro.cons.Content;
import com.branoro.util.TemperatureUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AC页面
 */
public class AirConditionActivityV3 extends JBaseFragmentActivity implements OnStatusChangeListener, MenuAdapter
        .OnIconClickListener {
    /**
     * Handler message posted 50 ms after each transportCmdB0 reply. Any pending copy is removed
     * first, so a burst of replies leads to a single B1 re-read and refresh.
     */
    private static final int DEVICE_RESULT_B0 = 4;
    /**
     * Public message code; handleMsg casts msg.obj to a String and shows it with postShowToast, so
     * a sender must put a String in obj.
     */
    public static final int TOAST_MESSAGE = 2;
    /**
     * Used as the 200 ms debounce delay in sendCmdBtn. The menu slide animations multiply it by
     * zero, so those run with zero duration and jump straight to their end position.
     */
    private static final int ACTION_ANIMATION_DURATION = 200;
    /**
     * Period of the polling loop in milliseconds. mRunnable re-posts itself with this delay and
     * sends ACTION_REFRESH_UI on each pass.
     */
    private static final int ACTION_REFRESH_UI_TIME = 10000;
    private static final float LINE_HEIGHT = 102;
    private static final float LINE_START_HEIGHT = 116;
    /**
     * Message sent by each polling pass. handleMsg runs refreshHandler for it only while
     * App.isControlling() is false.
     */
    private static final int ACTION_REFRESH_UI = 103;
    /**
     * 定时器刷新时间
     */
    private static final int REFRESH_DELAYED_TIME = 500;
    /**
     * Device chosen in loadData from App's device list; when it stays null the activity finishes.
     * Status, B1, B5 and express data are all read through it, and most accessors return null or a
     * placeholder when it is absent.
     */
    private Device mDevice;
    /**
     * menu layout
     */
    private View mMenuLayout, mMenuLayoutContent, mOpenPage, mClosePage;
    /**
     * 开机 关闭 面板
     */
    private View mPowerBtn, mPowerBtnClose;
    private RelativeLayout.LayoutParams mMenuLPs;
    private RelativeLayout.LayoutParams mACenterOpenLPs;
    private RelativeLayout.LayoutParams mACenterCloseLPs;
    private View mACenterOpenView;
    private View mACenterCloseView;
    private View mModeLayout;
    private int mACFullMargin;
    private int mFullMargin = 0;
    /**
     * True while the bottom menu sheet is expanded. The sheet callback keeps it in step. A tap on
     * the background collapses the sheet only when it is true, and the water-full label is hidden
     * while it is true.
     */
    private boolean isMenuFullDisplay = true;
    private View mAddTempBtn;
    private View mReduceTempBtn;
    private ImageView mArrowUpAnimateView;
    private ImageView mBgView;
    private RelativeLayout rl_bottom;
    /**
     * Controls the menu sheet rl_bottom. Its EXPANDED and COLLAPSED callbacks hide or show the
     * main controls and shift the centre panels by topMargin.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * 菜单展开时中间面板上移的距离
     */
    private int topMargin;
    /**
     * 模式
     */
    private View mModeCool;
    private View mModeFan;
    private View mModeDry;
    private View mModeAuto;
    private View mModeHeat;
    /**
     * 模式选择线
     */
    private View mLineModeAuto, mLineModeDry, mLineModeCool, mLineModeHeat, mLineModeFan;

    private TextView mFunSpeedTxt;
    private TextView mWaterFull;
    private TextView mTempMax, mTempMin, mIndoorText, mOutdoorText, mTempTxtInt, mTextTxtDot, mTempTxtAfterDot,
            mTempUnit;
    /**
     * 湿度
     */
    private TextView mHumidityTxt;
    /**
     * 湿度父容器
     */
    private View mHumiParent;
    /**
     * 温度父容器
     */
    private View mOutParent, mInParent;

    private CirqueProgressView mSeekView;
    private CirqueProgressOffView mSeekViewClose;

    /**
     * One page when there are at most 12 menus and two pages for 13 to 24 menus. Built by
     * initMenuFragments and refreshed by updateMenuUI.
     */
    private AirMenuFragment[] mFragments;
    /**
     * Adapter for mMenuVp, created in initMenuView from the array built just before it.
     */
    private BaseFragmentAdapter mFragmentAdapter;
    private ViewPager mMenuVp;
    /**
     * Ordered menu list. A menu's index here is its position across the pages: page two starts at
     * index 12, which onMenuClick(int) relies on.
     */
    private ArrayList<Menu> mMenus;
    private CustomDialog mOkDialog;

    /**
     * 华氏温度上下限
     */
    private int cool_down_F = 62;
    private int cool_up_F = 88;
    private int auto_down_F = 62;
    private int auto_up_F = 88;
    private int hot_down_F = 62;
    private int hot_up_F = 88;

    public static final byte CLOSE = 0x00;
    public static final byte OPEN = 0x66;
    public static final byte D_1 = 0x01, D_2 = 0x19, D_3 = 0x32, D_4 = 0x4B, D_5 = 0x64;

    /**
     * Shared dial state. The fields are static, so every instance of this activity shares them.
     * updateSeekView rewrites all four, addTemp and reduceTemp step CURRENT_VALUE_TEMP, and
     * IS_HAVE_POINT is true only when B5 allows half degrees and the unit is Celsius.
     */
    public static boolean IS_HAVE_POINT = false;
    public static int START_VALUE_TEMP = 16;
    public static int END_VALUE_TEMP = 30;
    public static float CURRENT_VALUE_TEMP = 26.5F;

    /**
     * Integer part of a setpoint by truncation toward zero: 26.5 gives 26, and -0.5 gives 0.
     */
    public static int getSettingTempInt(float temp) {
        return Float.valueOf(temp).intValue();
    }

    /**
     * First decimal digit of a setpoint: 26.5 gives (26.5 - 26) * 10 = 5, and 26.0 gives 0.
     * Callers only test whether the result is above zero to set setTemperature_dot to 1 or 0.
     */
    public static int getSettingTempDot(float temp) {
        return Float.valueOf((temp - getSettingTempInt(temp)) * 10).intValue();
    }

    /**
     * The layout and the back icon are set before super.onCreate runs. Event subscription and a
     * first direct repaint follow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_aircondition_new_v3);
        initTopLeft(true, R.drawable.icon_back);
        super.onCreate(savedInstanceState);
        // Registers both @Subscribe handlers, which run on the main thread. onDestroy unregisters
        // the activity.
        EventBus.getDefault().register(this);
        // Direct, undelayed first repaint. It also sets lastTime, so the 800 ms throttle window
        // starts here.
        refreshHandler();
    }

    /**
     * Splits mMenus into grid pages. For example, 17 menus give page 0 with indices 0 to 11 and
     * page 1 with indices 12 to 16. With 25 or more menus neither branch runs and mFragments keeps
     * its previous value. A null mMenus leaves it unchanged as well.
     */
    protected void initMenuFragments() {
        if (mMenus != null) {
            printLog("mMenuBeans.size()=" + mMenus.size());
            // 12 or fewer menus fit on one page, which reports positions that already match mMenus
            // indices, so the activity itself is the click listener.
            if (mMenus.size() < 13) {
                mFragments = new AirMenuFragment[1];
                mFragments[0] = AirMenuFragment.newInstance(mMenus);
                mFragments[0].setBeanList(mMenus);
                mFragments[0].setOnClickListener(this);
            } else if (mMenus.size() < 25) {
                mFragments = new AirMenuFragment[2];

                // 第一页
                ArrayList<Menu> aMenuBeans = new ArrayList<>();
                for (int i = 0; i < 12; i++) {
                    aMenuBeans.add(mMenus.get(i));
                }
                // 第二页
                ArrayList<Menu> bMenuBeans = new ArrayList<>();
                for (int i = 12; i < mMenus.size(); i++) {
                    bMenuBeans.add(mMenus.get(i));
                }

                mFragments[0] = AirMenuFragment.newInstance(aMenuBeans);
                mFragments[0].setBeanList(aMenuBeans);
                mFragments[0].setOnClickListener(this);

                mFragments[1] = AirMenuFragment.newInstance(bMenuBeans);
                mFragments[1].setBeanList(bMenuBeans);
                // Second-page positions start at 0, so 12 is added to map them back into mMenus.
                // Tapping position 3 there opens mMenus.get(15).
                mFragments[1].setOnClickListener((view, position) -> onMenuClick(12 + position));
            }
        }
    }

    /**
     * Resolves the device from the Intent extra DEVICE_INDEX_KEY, registers as its status
     * listener, starts express and B1 queries when they are missing, and builds the menu when B5
     * is known. Without a valid index, or when the device list is shorter, mDevice stays null and
     * the activity finishes.
     */
    @Override
    public void loadData() {
        mUtils = new Utils(this);
        Intent intent = getIntent();
        if (intent != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("DEVICE_INDEX_KEY")) {
                int index = getIntent().getIntExtra("DEVICE_INDEX_KEY", 0);
                printLog("index=" + index);
                try {
                    // Out-of-range indices are skipped, and any exception from the list or the
                    // cast is only printed, so both cases end in finish() below.
                    if (index < App.getInstance().getDeviceList().size()) {
                        mDevice = (Device) App.getInstance().getDeviceList().get(index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mDevice != null) {
                    // Registers this activity for onStatusChange callbacks; onDestroy removes it
                    // again.
                    mDevice.addStatusChangeListener(this);
                    if (mDevice.getStatus() != null && mDevice.getStatus() instanceof DeviceStatus) {
                        mDevice.setStatus((DeviceStatus) mDevice.getStatus());
                    }

                    if (mDevice.getB5() != null && mDevice.getB5() instanceof CmdB5) {
                        setB5((CmdB5) mDevice.getB5());
                    }

                    printLog(mDevice.toString());
                }
            }
        }
        if (mDevice == null) {
            finish();
        } else {
            // if express is null, query from server
            if (mDevice.getExpress() == null) {
                mDevice.queryExpress();
            }
            // if b1 is null, query from server
            if (mDevice.getB1() == null && mDevice.needQueryB1()) {
                mDevice.queryStatusDataB1();
            }
            // The menu and the Fahrenheit limits depend on B5. Without B5, mMenus stays null and
            // initMenuFragments builds no pages.
            if (getB5() != null) {
                initMenuData();
                upDownLimitTempC2F();
            }
        }
        // 更新睡眠状态
        isSleepOn = mUtils != null && mUtils.getSleepStatus();
    }

    /**
     * 限制摄氏度温度
     */

    public void upDownLimitTempC2F() {
        CmdB5 mCmdB5 = getB5();
        if (mCmdB5.cool_adjust_up_temp > 30) {
            mCmdB5.cool_adjust_up_temp = 30;
        } else if (mCmdB5.cool_adjust_up_temp < 15) {
            mCmdB5.cool_adjust_up_temp = 15;
        }
        if (mCmdB5.cool_adjust_down_temp < 16) {
            mCmdB5.cool_adjust_down_temp = 16;
        }

        if (mCmdB5.hot_adjust_up_temp > 30) {
            mCmdB5.hot_adjust_up_temp = 30;
        }
        if (mCmdB5.hot_adjust_down_temp < 16) {
            mCmdB5.hot_adjust_down_temp = 16;
        }

        if (mCmdB5.auto_adjust_up_temp > 30) {
            mCmdB5.auto_adjust_up_temp = 30;
        }
        if (mCmdB5.auto_adjust_down_temp < 16) {
            mCmdB5.auto_adjust_down_temp = 16;
        }
        // The Celsius value is passed as a string such as "16.0". Integer.parseInt throws
        // NumberFormatException unless the converter returns a plain integer string.
        cool_down_F = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(mCmdB5.cool_adjust_down_temp + ".0"));
        if (mCmdB5.cool_adjust_up_temp != 0) {
            cool_up_F = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(mCmdB5.cool_adjust_up_temp + ".0"));
        }

        if (mCmdB5.auto_adjust_down_temp != 0) {
            auto_down_F = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(mCmdB5.auto_adjust_down_temp + ".0"));
        }
        if (mCmdB5.auto_adjust_up_temp != 0) {
            auto_up_F = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(mCmdB5.auto_adjust_up_temp + ".0"));
        }
        if (mCmdB5.hot_adjust_down_temp != 0) {
            hot_down_F = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(mCmdB5.hot_adjust_down_temp + ".0"));
        }
        if (mCmdB5.hot_adjust_up_temp != 0) {
            hot_up_F = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(mCmdB5.hot_adjust_up_temp + ".0"));
        }
    }

    /**
     * Builds every candidate Menu and then appends only those B5 supports, in a fixed order that
     * becomes the grid order. Fan, express, sleep and schedule are always added. Menus are keyed
     * by drawable id, which is what updateMenuUI and sendMenuCmd switch on. Reads mCmdB5 without a
     * null check; loadData calls it only after getB5() returned non-null.
     */
    private void initMenuData() {
        if (mMenus == null) {
            // Gives mMenus its first list; entries are appended to whatever list is already there.
            setMenus(new ArrayList<>());
        }
        CmdB5 mCmdB5 = getB5();
        if (mCmdB5 != null) {
            printLog(mCmdB5.toString());
        }

        Menu smartEye = new Menu();
        smartEye.setId(R.drawable.ac_menu_eye);
        smartEye.setTypeStr("eye");
        smartEye.tagTxt = getResources().getString(R.string.smart_eye);

        Menu mhaine = new Menu();// 微风
        mhaine.setId(R.drawable.ac_menu_silky);
        mhaine.setTypeStr("silky");
        mhaine.tagTxt = getResources().getString(R.string.breeze_less);

        Menu vHaine = new Menu();
        vHaine.setId(R.drawable.ac_menu_wind_direction);
        vHaine.setTypeStr("wind_direction");
        vHaine.tagTxt = getResources().getString(R.string.direction);

        Menu four_direction_wind = new Menu();
        four_direction_wind.setId(R.drawable.ac_menu_wind_four_direction);
        four_direction_wind.setTypeStr("wind_four_direction");
        four_direction_wind.tagTxt = getResources().getString(R.string.direction_four);

        Menu verticalWing = new Menu();
        verticalWing.setId(R.drawable.ac_menu_vswing);
        verticalWing.setTypeStr("vswing");
        verticalWing.tagTxt = getResources().getString(R.string.swing);

        Menu levelWing = new Menu();
        levelWing.setId(R.drawable.ac_menu_hswing);
        levelWing.setTypeStr("hswing");
        levelWing.tagTxt = getResources().getString(R.string.luffing);

        Menu eco = new Menu();
        eco.setId(R.drawable.ac_menu_eco);
        eco.setTypeStr("eco");
        eco.tagTxt = getResources().getString(R.string.eco);

        Menu sleep = new Menu();
        sleep.setId(R.drawable.ac_menu_sleep);
        sleep.setTypeStr("sleep");
        sleep.tagTxt = getResources().getString(R.string.sleep);

        Menu turbo = new Menu();
        turbo.setId(R.drawable.ac_menu_turbo);
        turbo.setTypeStr("turbo");
        turbo.tagTxt = getResources().getString(R.string.turbo);

        Menu heat8 = new Menu();
        heat8.setId(R.drawable.ac_menu_8heat);
        heat8.setTypeStr("8heat");
        heat8.tagTxt = getResources().getString(R.string.heat_8);

        Menu dry = new Menu();
        dry.setId(R.drawable.ac_menu_dry);
        dry.setTypeStr("dry");
        dry.tagTxt = getResources().getString(R.string.personality_pumping);

        Menu oldlightMenu = new Menu();
        oldlightMenu.setId(R.drawable.ac_menu_windonme);
        oldlightMenu.setTypeStr("windonme");
        oldlightMenu.tagTxt = getString(R.string.blowingPeople);

        Menu newlightMenu = new Menu();
        newlightMenu.setId(R.drawable.ac_menu_windoffme);
        newlightMenu.setTypeStr("windoffme");
        newlightMenu.tagTxt = getString(R.string.avoidPeople);

        Menu lightMenu = new Menu();
        lightMenu.setId(R.drawable.ac_menu_light);
        lightMenu.setTypeStr("light");
        lightMenu.tagTxt = getString(R.string.LED);

        Menu beepMenu = new Menu();
        beepMenu.setId(R.drawable.ac_menu_beep);
        beepMenu.setTypeStr("beep");
        beepMenu.tagTxt = getString(R.string.Beep);

        Menu cleanMenu = new Menu();
        cleanMenu.setId(R.drawable.ac_menu_clean);
        cleanMenu.setTypeStr("clean");
        cleanMenu.tagTxt = getResources().getString(R.string.self_clean);

        Menu bleezelessMenu = new Menu();
        bleezelessMenu.setId(R.drawable.ac_menu_bleezeless);
        bleezelessMenu.setTypeStr("bleezeless");
        bleezelessMenu.tagTxt = getResources().getString(R.string.breeze_less);

        Menu bleezeAwahOneKeyMenu = new Menu();
        bleezeAwahOneKeyMenu.setId(R.drawable.ac_menu_bleezeawayonekey);
        bleezeAwahOneKeyMenu.setTypeStr("bleezeawayonekey");
        bleezeAwahOneKeyMenu.tagTxt = getResources().getString(R.string.breeze_away);

        // setOnEnable(false) makes updateMenuUI skip this entry, so it never shows an on state;
        // the same applies to express and schedule.
        Menu fanMenu = new Menu();
        fanMenu.setOnEnable(false);
        fanMenu.setId(R.drawable.ac_menu_fan);
        fanMenu.setTypeStr("fan");
        fanMenu.tagTxt = getResources().getString(R.string.wind);

        Menu favoriteMenu = new Menu();
        favoriteMenu.setOnEnable(false);
        favoriteMenu.setId(R.drawable.ac_menu_express);
        favoriteMenu.setTypeStr("express");
        favoriteMenu.tagTxt = getResources().getString(R.string.favorite);

        Menu scheduleMenu = new Menu();
        scheduleMenu.setOnEnable(false);
        scheduleMenu.setId(R.drawable.ac_menu_schedule);
        scheduleMenu.setTypeStr("schedule");
        scheduleMenu.tagTxt = getResources().getString(R.string.Schedule);

        Menu breezeOptionMenu = new Menu();
        breezeOptionMenu.setId(R.drawable.ac_menu_breezeoption);
        breezeOptionMenu.setTypeStr("breezeoption");
        breezeOptionMenu.tagTxt = getResources().getString(R.string.menu_avoid_me);

        Menu cascadeOptionMenu = new Menu();
        cascadeOptionMenu.setId(R.drawable.ac_menu_cascadeoption);
        cascadeOptionMenu.setTypeStr("cascadeoption");
        cascadeOptionMenu.tagTxt = getResources().getString(R.string.menu_cascade);

        Menu jetCoolMenu = new Menu();
        jetCoolMenu.setId(R.drawable.ac_menu_jetcool);
        jetCoolMenu.setTypeStr("jetcool");
        jetCoolMenu.tagTxt = getResources().getString(R.string.jet_cool);

        Menu gearMenu = new Menu();
        gearMenu.setId(R.drawable.ac_menu_gear);
        gearMenu.setTypeStr("gear");
        gearMenu.tagTxt = getResources().getString(R.string.menu_gear);

        Menu ionMenu = new Menu();
        ionMenu.setId(R.drawable.ac_menu_ion);
        ionMenu.setTypeStr("ion");
        ionMenu.tagTxt = getResources().getString(R.string.ion);

        // Fan and express always occupy the first two grid slots.
        mMenus.add(fanMenu);// 常规
        mMenus.add(favoriteMenu);
        // The B5 flag leftrightFan adds the vswing entry and updownFan adds the hswing entry.
        // updateMenuUI pairs the status fields the same way.
        if (mCmdB5.leftrightFan) {
            mMenus.add(verticalWing);
        }
        if (mCmdB5.updownFan) {
            mMenus.add(levelWing);
        }

        if (mCmdB5.hasJetCool) {
            mMenus.add(jetCoolMenu);
        }

        if (mCmdB5.hasGear) {
            mMenus.add(gearMenu);
        }

        if (mCmdB5.hasBreeze) {
            mMenus.add(bleezelessMenu);
        }

        // One wind-direction entry covers both axes; its popup later shows only the rows B5
        // supports.
        if (mCmdB5.hasHorizontalWind || mCmdB5.hasVerticalWind) {
            mMenus.add(vHaine);

        }

        // Twin and four-direction units share one entry. Its popup shows the second row only for
        // twins.
        if (mCmdB5.isTwins || mCmdB5.isFourDirection) {// 四向出风
            mMenus.add(four_direction_wind);
        }

        if (mCmdB5.eco || mCmdB5.special_eco) {
            mMenus.add(eco);
        }

        if (mCmdB5.strongHot || mCmdB5.strongCool) {
            mMenus.add(turbo);
        }

        // 手动清除凝露
        if (mCmdB5.hasHandClearHumidity) {
            mMenus.add(dry);
        }
        mMenus.add(sleep);

        if (mCmdB5.eightHot) {
            mMenus.add(heat8);
        }
        if (mCmdB5.hasNoWindFeel) {
            mMenus.add(mhaine);
        }
        if (mCmdB5.hasBlowingPeople) {
            // Besides adding the entry, a type 0x32 B0 command is sent at once. Its reply posts
            // DEVICE_RESULT_B0, which refreshes isBlowing and isAvoid from B1.
            sendB0commend(0x32, (byte) 0, null, (byte) 0, (byte) 0x12);
            mMenus.add(oldlightMenu);
        }
        if (mCmdB5.hasAvoidPeople) {
            mMenus.add(newlightMenu);
        }

        // Any non-zero lightType adds the LED toggle.
        if (mCmdB5.lightType != 0) {
            mMenus.add(lightMenu);
        }
        if (mCmdB5.hasBuzzer) {
            mMenus.add(beepMenu);
        }

        mMenus.add(scheduleMenu);

        if (mCmdB5.hasSelfClean) {
            mMenus.add(cleanMenu);
        }
        // B5.hasNoWindOnMe
        if (mCmdB5.hasOneKeyNoWindOnMe && !mCmdB5.hasBreezeOption) {
            mMenus.add(bleezeAwahOneKeyMenu);
        }
        if (mCmdB5.hasSmartEye) {// 智感应
            mMenus.add(smartEye);
        }
        // B5 has breeze option
        if (mCmdB5.hasBreezeOption && mCmdB5.hasOneKeyNoWindOnMe) {
            mMenus.add(breezeOptionMenu);
        }
        // B5 has cascade
        if (mCmdB5.cascadeEnable) {
            mMenus.add(cascadeOptionMenu);
        }
        // ION needs both the device's A0 flag and the B5 flag.
        if (mDevice.isEnableIONByA0()) {// A0
            if (mCmdB5.hasION) {
                mMenus.add(ionMenu);
            }
        }

        // refresh status
        if (mDevice != null) {
            for (Menu menuBean : mMenus) {
                menuBean.setDevice(mDevice);
            }
        }
        updateMenuUI();
    }

    /**
     * Copies device state into each menu's on flag and label, then asks every page to redraw. With
     * power on (powerStatus 1), each enabled menu reads its own source, from DeviceStatus or B1.
     * With power off, only the clean entry is updated and the others keep their last flag. Menus
     * built with setOnEnable(false) are never touched.
     */
    private void updateMenuUI() {
        // menu
        if (mMenus != null && !mMenus.isEmpty()) {
            for (Menu menuBean : mMenus) {
                menuBean.setDevice(mDevice);
                if (menuBean.isOnEnable() && getStatus() != null && getStatus().powerStatus == 1) {
                    switch (menuBean.getId()) {
                        case R.drawable.ac_menu_eye:// smart eye
                            // B1-backed entries read as off while B1 is still null.
                            menuBean.setOn(getB1() != null && getB1().isSmartEyeOn);
                            break;
                        case R.drawable.ac_menu_silky:// 无风感
                            menuBean.setOn(getB1() != null && getB1().isNoWindFeelOn);
                            break;
                        case R.drawable.ac_menu_vswing:// 上下摆风
                            menuBean.setOn(getStatus().leftRightFan == 1);
                            break;
                        case R.drawable.ac_menu_hswing:// 左右摆风
                            menuBean.setOn(getStatus().updownFan == 1);
                            break;
                        case R.drawable.ac_menu_wind_direction:
                            menuBean.setOn(getB1() != null && getB1().isWindDirectionOn());
                            break;
                        case R.drawable.ac_menu_wind_four_direction:
                            menuBean.setOn(getB1() != null && getB1().isFourDirectionOn());
                            break;
                        case R.drawable.ac_menu_eco:// eco
                            menuBean.setOn(getStatus().eco == 1);
                            break;
                        case R.drawable.ac_menu_sleep:// sleep
                            menuBean.setOn(isSleepOn);
                            break;
                        case R.drawable.ac_menu_turbo:// turbo
                            menuBean.setOn(getStatus().turbo == 1);
                            break;
                        case R.drawable.ac_menu_8heat:// heat 8
                            // When 8-heat reports on, a running sleep curve is stopped through
                            // closeSleepFun, which sends the stop request.
                            menuBean.setOn(getStatus().Eight_Hot == 1);
                            if (getStatus().Eight_Hot == 1) {
                                closeSleepFun();
                            }
                            break;
                        case R.drawable.ac_menu_dry:// dry
                            // Dry shows on only for mode 6; plain dry mode 3 leaves it off.
                            menuBean.setOn(getStatus().mode == 6);
                            break;
                        case R.drawable.ac_menu_windonme:// windonme
                            // Every refresh while this entry exists sends a type 0x32 command. Its
                            // reply path ends in refresh(), so while the device is on the screen
                            // keeps re-reading, paced by the 500 ms delay and the 800 ms throttle.
                            // The on flag itself comes from isBlowing, which that reply path
                            // updates.
                            sendB0commend(0x32, (byte) 0, null, (byte) 0, (byte) 0x12);
                            menuBean.setOn(isBlowing ? true : false);
                            break;
                        case R.drawable.ac_menu_windoffme:// windoffme
                            sendB0commend(0x32, (byte) 0, null, (byte) 0, (byte) 0x12);
                            menuBean.setOn(isAvoid ? true : false);
                            break;
                        // On only when breezeOption is 2 or 3 and one-key is on. With B1 null the
                        // previous flag stays.
                        case R.drawable.ac_menu_breezeoption:// 避风
                            if (getB1() != null) {
                                if (getB1().breezeOption == 2 || getB1().breezeOption == 3) {
                                    if (getB1().isOneKeyNoWindOnMeOn) {
                                        menuBean.setOn(true);
                                    } else {
                                        menuBean.setOn(false);
                                    }
                                } else {
                                    menuBean.setOn(false);
                                }
                            }
                            break;
                        case R.drawable.ac_menu_bleezeless:// 微风
                            // The label follows breezeType: 2 shows breeze_away, 3 breeze_mild,
                            // and 4 or any other value breeze_less. When off, the label falls back
                            // to breeze_away.
                            if (getB1() != null && getB1().isCombineBreezeOn) {
                                menuBean.setOn(true);
                                if (getB1().breezeType == 2) {
                                    menuBean.setTagTxt(getResources().getString(R.string.breeze_away));
                                } else if (getB1().breezeType == 3) {
                                    menuBean.setTagTxt(getResources().getString(R.string.breeze_mild));
                                } else if (getB1().breezeType == 4) {
                                    menuBean.setTagTxt(getResources().getString(R.string.breeze_less));
                                } else {
                                    menuBean.setTagTxt(getResources().getString(R.string.breeze_less));
                                }
                            } else {
                                menuBean.setOn(false);
                                menuBean.setTagTxt(getResources().getString(R.string.breeze_away));
                            }
                            break;
                        case R.drawable.ac_menu_bleezeawayonekey:// 一键无风
                            menuBean.setOn(getB1() != null && getB1().isOneKeyNoWindOnMeOn);
                            break;
                        case R.drawable.ac_menu_cascadeoption:
                            menuBean.setOn(getB1() != null && getB1().cascadeEnable);
                            break;
                        case R.drawable.ac_menu_beep:// 蜂鸣声
                            menuBean.setOn(getB1() != null && getB1().isBuzzerOn);
                            break;
                        case R.drawable.ac_menu_clean:// 公共清洁
                            menuBean.setOn(getB1() != null && getB1().isSelfCleanOn);
                            break;
                        case R.drawable.ac_menu_jetcool:
                            menuBean.setOn(getB1() != null && getB1().isJetCoolEnable);
                            break;
                        case R.drawable.ac_menu_ion:
                            menuBean.setOn(getStatus().cleanUp == 1);
                            break;
                        case R.drawable.ac_menu_light:// 灯光
                            // light value 0 means on here; sendMenuCmd writes 7 to switch it off
                            // and 0 to switch it on.
                            menuBean.setOn(getStatus().light == 0);
                            break;
                        case R.drawable.ac_menu_gear:
                            // gearOption 100 is the value the gear dialog's cancel item sends, so
                            // 100 reads as off.
                            menuBean.setOn(getB1() != null && getB1().hasGear && getB1().gearOption != 100);
                            break;
                        default:
                            break;
                    }
                } else if (menuBean.isOnEnable() && getStatus() != null && getStatus().powerStatus != 1) {
                    // While powered off, only self-clean keeps tracking B1, since cleaning is the
                    // one feature onMenuClick allows without power.
                    if (menuBean.getId() == R.drawable.ac_menu_clean) {
                        menuBean.setOn(getB1() != null && getB1().isSelfCleanOn);
                    }
                }
            }
        }
        // fragment
        if (mFragments != null && mFragments.length > 0) {
            for (AirMenuFragment fragment : mFragments) {
                fragment.refresh();
            }
        }
    }

    /**
     * 点击菜单后发送对应的命令
     *
     * @param menuBean
     */
    private void sendMenuCmd(Menu menuBean) {
        if (menuBean == null) {
            return;
        }
        switch (menuBean.getId()) {
            case R.drawable.ac_menu_8heat:// 8加热
                // check support 8 hot
                if (getB5() != null && getB5().hot == false || getB5() != null && getB5().eightHot == false) {
                    showToast(R.string.EightHeatisnotsupportinthisdevice);
                    return;
                }
                // 8-heat is accepted only in heat mode, 0x04.
                if (getStatus().mode != (byte) 0x04) {
                    // 8加热只能在制热模式下使用
                    showToast(getString(R.string.this_function_can_only_be_used_in_heat_mode));
                    return;
                }
                // Reads the stored sleep flag rather than isSleepOn, so a sleep curve saved as
                // running blocks 8-heat.
                if (mUtils.getSleepStatus()) {
                    showToast(getString(R.string.heat8_cant_be_used_under_sleep_function));
                    return;
                }
                // Toggles from the menu's current flag: on gives 0, off gives 1. Turning it on
                // also sets ptcAssis to 1 before the status is sent.
                getStatus().Eight_Hot = (byte) (menuBean.isOn() ? 0 : 1);
                if (getStatus().Eight_Hot > 0) {
                    getStatus().ptcAssis = 1;// 辅热打开
                }
                sendCmd();
                // Sleep is stopped only after the 8-heat command is queued, so the two sends run
                // in that order on the pool.
                if (getStatus().Eight_Hot == 1) {// open heat8, close sleep
                    closeSleepFun();
                }

                break;
            case R.drawable.ac_menu_beep:// 蜂鸣声
                if (getB1() != null) {
                    // Flips the local B1 flag first so the redraw shows the new state before the
                    // device replies, then sends 1 or 0.
                    getB1().isBuzzerOn = !getB1().isBuzzerOn;
                    setBuzzer(getB1().isBuzzerOn ? (byte) 1 : (byte) 0);
                    // 刷新
                    refresh();
                }
                break;

            case R.drawable.ac_menu_bleezeawayonekey:// 一键无风
                if (getB1() != null) {
                    // Turning one-key on is refused in auto (0x01) and heat (0x04); turning it off
                    // is always allowed. The device receives 2 for on and 1 for off.
                    if (!getB1().isOneKeyNoWindOnMeOn) {
                        if (getStatus().mode == (byte) 0x01 || getStatus().mode == (byte) 0x04) {
                            //在自动,制热模式下不能使用一键无风功能
                            showToast(R.string.breeze_away_can_not_used_under_current_mode);
                        } else {
                            getB1().isOneKeyNoWindOnMeOn = !getB1().isOneKeyNoWindOnMeOn;
                            setOneKeyNoWindOnMe(getB1().isOneKeyNoWindOnMeOn ? (byte) 2 : (byte) 1);
                        }
                    } else {
                        getB1().isOneKeyNoWindOnMeOn = !getB1().isOneKeyNoWindOnMeOn;
                        setOneKeyNoWindOnMe(getB1().isOneKeyNoWindOnMeOn ? (byte) 2 : (byte) 1);
                    }
                    // 刷新
                    refresh();
                }
                break;

            case R.drawable.ac_menu_bleezeless:// 微风
                // Breeze choices are offered only in cool mode (0x02).
                if (getStatus() != null && getStatus().mode == (byte) 0x02) {
                    // 微风调节
                    adjustBreeze();
                    // 刷新
                    refresh();
                } else {
                    showToast(R.string.functioncanbechangedundercool);
                }

                break;
            case R.drawable.ac_menu_breezeoption:// 避风
                // Breeze options are accepted in modes 0x02, 0x05 and 0x03.
                if (getStatus().mode != (byte) 0x02 && getStatus().mode != (byte) 0x05 && getStatus().mode != (byte) 0x03) {
                    showToast(R.string.function_not_be_used_under_current_mode);
                } else {
                    showBreezeOptionDialog();
                }

                break;
            case R.drawable.ac_menu_cascadeoption:// 级联
                // Cascade options are accepted only in modes 0x02 and 0x05.
                if (getStatus().mode != (byte) 0x02 && getStatus().mode != (byte) 0x05) {
                    showToast(R.string.function_not_be_used_under_current_mode);
                } else {
                    showCascadeOptionDialog();
                }

                break;
            case R.drawable.ac_menu_clean:// 公共清洁
                // Marks the status as off locally and repaints so the closed panel shows, then
                // sends 1 to start cleaning or 0 to stop. The whole status is not sent here; only
                // the B0 command is.
                getStatus().powerStatus = (byte) 0;// off
                refresh();
                setSelfCleanOn(menuBean.isOn() ? (byte) 0 : (byte) 1);
                menuBean.setOn(!menuBean.isOn());

                break;
            case R.drawable.ac_menu_light:// 灯光
                // Writes 7 when the light is on (switching it off) and 0 when it is off. The light
                // request that follows is built by FactoryDataBody.cmdLightRequest() with no
                // argument, so the new value itself is not passed to it.
                getStatus().light = (byte) (menuBean.isOn() ? 7 : 0);
                menuBean.setDevice(mDevice);
                refresh();
                sendLightCommend();
                break;
            case R.drawable.ac_menu_schedule:// 定时
                navigate(ScheduleListActivity.class);// 定时
                break;
            case R.drawable.ac_menu_eye:// smart eye
                if (getB1() != null) {
                    // Turning smart eye on is refused in modes 0x03, 0x06 and 0x05; turning it off
                    // is always allowed.
                    if (!getB1().isSmartEyeOn) {
                        if (getStatus().mode == (byte) 0x03 || getStatus().mode == (byte) 0x06 ||
                                getStatus().mode == (byte) 0x05) {
                            //在除湿,送风,模式下不能使用
                            showToast(R.string.eco_eye_not_support_in_this_mode);
                        } else {
                            getB1().isSmartEyeOn = !getB1().isSmartEyeOn;
                            sendSmartEyeCmd(getB1().isSmartEyeOn ? (byte) 1 : (byte) 0);
                        }
                    } else {
                        getB1().isSmartEyeOn = !getB1().isSmartEyeOn;
                        sendSmartEyeCmd(getB1().isSmartEyeOn ? (byte) 1 : (byte) 0);
                    }
                    // 刷新
                    refresh();
                }

                break;
            case R.drawable.ac_menu_ion:
                // Toggles cleanUp between 0 and 1 and sends the whole status; updateMenuUI shows
                // ION as on when it is 1.
                getStatus().cleanUp = (byte) (menuBean.isOn() ? 0 : 1);
                sendCmd();
                break;
            case R.drawable.ac_menu_windonme:// 风吹人
                // Wind-on-me works only in auto, cool or heat. Enabling it also sets both swing
                // flags and clears isAvoid. The status edits here, including Eight_Hot = 0, stay
                // local until a later sendCmd; only the 0x32 command is sent now.
                if (getStatus().mode != (byte) 0x01 && getStatus().mode != (byte) 0x02 && getStatus().mode != (byte) 0x04) {
                    showToast(R.string.function_not_be_used_under_current_mode);
                } else {
                    Log.d("wind_people", "sendMenuCmd风吹人: " + isBlowing);
                    if (isBlowing) {//如果风吹人模式开，则调用退出风感吹人的命令
                        sendWindBlowing((byte) 0);
                        isBlowing = false;
                    } else {//如果风吹人没开，则调用风吹人打开的命令
                        sendWindBlowing((byte) 1);
                        //风吹人模式，打开上下摆风和左右摆风
                        getStatus().updownFan = 1;
                        getStatus().leftRightFan = 1;
                        isBlowing = true;
                        isAvoid = false;
                    }
                    getStatus().Eight_Hot = 0;
                }
                break;
            case R.drawable.ac_menu_windoffme:// 风避人
                // Mirror of the previous case with command 0x33. Enabling it clears both swing
                // flags and isBlowing.
                if (getStatus().mode != (byte) 0x01 && getStatus().mode != (byte) 0x02 && getStatus().mode != (byte) 0x04) {
                    showToast(R.string.function_not_be_used_under_current_mode);
                } else {
                    if (isAvoid) {//如果风避人模式开，则调用退出风感避人的命令
                        sendWindAvoid((byte) 0);
                        isAvoid = false;
                    } else {//如果风避人没开，则调用风避人打开的命令
                        sendWindAvoid((byte) 1);
                        //风避人模式，上下摆风左右摆风是0
                        getStatus().updownFan = 0;
                        getStatus().leftRightFan = 0;
                        isAvoid = true;
                        isBlowing = false;
                    }
                    getStatus().Eight_Hot = 0;
                }
                break;
            case R.drawable.ac_menu_jetcool:// 爆冷
                // Sends 1 when the menu was off and 0 when it was on, then updates the local B1
                // flag to match.
                setJetCoolCommend(menuBean.isOn() ? (byte) 0 : (byte) 1);
                getB1().isJetCoolEnable = !menuBean.isOn();
                // 刷新
                updateMenuUI();
                break;
            case R.drawable.ac_menu_express:// 快捷
                // Applies the favorite preset: setpoint in the current unit, mode and fan speed,
                // with turbo cleared. Eco is cleared under 75 °F or 24 °C, the same rule
                // updateTemp uses. When the preset is not loaded yet, the same steps run in the
                // queryExpress callback once it arrives. Either way the dial, text and menus are
                // updated before the whole status is sent.
                if (mDevice != null) {
                    if (getExpressBean() != null && getStatus() != null) {
                        getStatus().setTemperature = getExpressBean().toTemperature(getStatus().tempUnit == 1);
                        getStatus().setTemperature_dot = 0;
                        getStatus().mode = getExpressBean().toMode();
                        getStatus().fanSpeed = getExpressBean().toFanSpeed();
                        getStatus().turbo = 0;
                        if (getStatus().tempUnit == 1) {
                            // F
                            if (getStatus().setTemperature < 75) {
                                getStatus().eco = 0;
                            }
                        } else {
                            // C
                            if (getStatus().setTemperature < 24) {
                                getStatus().eco = 0;
                            }
                        }
                        mDevice.setStatus(getStatus());
                        updateSeekView(false);
                        updateTemp();
                        menuBean.setDevice(mDevice);
                        updateMenuUI();
                        sendCmd();
                    } else {
                        mDevice.queryExpress(() -> {
                            if (getExpressBean() != null && getStatus() != null) {
                                getStatus().setTemperature = getExpressBean().toTemperature(getStatus().tempUnit ==
                                        1);
                                getStatus().setTemperature_dot = 0;
                                getStatus().mode = getExpressBean().toMode();
                                getStatus().fanSpeed = getExpressBean().toFanSpeed();
                                getStatus().turbo = 0;
                                if (getStatus().tempUnit == 1) {
                                    // F
                                    if (getStatus().setTemperature < 75) {
                                        getStatus().eco = 0;
                                    }
                                } else {
                                    // C
                                    if (getStatus().setTemperature < 24) {
                                        getStatus().eco = 0;
                                    }
                                }
                                mDevice.setStatus(getStatus());
                                updateSeekView(false);
                                updateTemp();
                                menuBean.setDevice(mDevice);
                                updateMenuUI();
                                sendCmd();
                            }
                        });
                    }
                }
                break;
            case R.drawable.ac_menu_sleep:// sleep
                // The flag is flipped first. Turning sleep off always sends the stop. Turning it
                // on needs power, cool or heat mode, and 8-heat off; a refusal restores the flag
                // and returns. With power off, the flag stays on and no sleep request is sent,
                // though the status is still sent below.
                isSleepOn = !isSleepOn;
                if (!isSleepOn) {
                    // 开关睡眠
                    sendSleepCmdDelay();
                } else {
                    // sleep开是需要判断模式
                    if (getStatus().powerStatus == 1) {
                        if (getStatus().mode != (byte) 0x02 && getStatus().mode != (byte) 0x04) {
                            // 制冷,制热可以开启
                            showToast(R.string.Sleepfunctioncanbeusedonlyundercoolandheatmode);
                            isSleepOn = false;
                            return;
                        }

                        if (getStatus().mode == (byte) 0x04 && getStatus().Eight_Hot == 1 && !menuBean.isOn()) {
                            // 8加热时睡眠不能打开
                            showToast(R.string.Sleepfunctioncantbeusedunder8Heat);
                            isSleepOn = false;
                            return;
                        }
                        // 开关睡眠
                        sendSleepCmdDelay();
                    }
                }
                refresh();
                sendCmd();// 刷新
                break;
            case R.drawable.ac_menu_turbo:// turbo
                // Turbo toggles only in cool with strongCool or in heat with strongHot; otherwise
                // a toast shows and nothing is sent.
                if ((getStatus().mode == (byte) 0x02 && getB5().strongCool)// 强冷
                        || (getStatus().mode == (byte) 0x04 && getB5().strongHot)// 强热
                ) {// 都支持
                    getStatus().turbo = (byte) (menuBean.isOn() ? 0 : 1);
                } else {
                    showToast(R.string.Strongisnotsupportedatthismode);
                    return;
                }
                sendCmd();// 刷新

                break;
            case R.drawable.ac_menu_eco:// eco
                // Plain eco toggles only in cool mode on devices with B5.eco. Enabling it clears
                // 8-heat and turbo and raises the setpoint to at least 75 °F or 24 °C with no half
                // degree; for example, 22 °C becomes 24 °C. Otherwise custom eco needs special_eco
                // and auto, cool or dry mode.
                if (getB5().eco && getStatus().mode == (byte) 0x02) {//支持经济     // 制冷模式
                    getStatus().eco = (byte) (menuBean.isOn() ? 0 : 1);
                    if (getStatus().eco == 1) {
                        getStatus().Eight_Hot = 0;// no 8 hot
                        getStatus().turbo = 0; // no turbo
                        // temp
                        if (getStatus().tempUnit == 1 && getStatus().setTemperature < 75) {
                            getStatus().setTemperature = 75;
                            getStatus().setTemperature_dot = 0;
                        } else if (getStatus().tempUnit == 0 && getStatus().setTemperature < 24) {
                            getStatus().setTemperature = 24;
                            getStatus().setTemperature_dot = 0;
                        }
                    }
                } else {
                    //支持定制经济    // 制冷除湿自动
                    if (!getB5().special_eco || (getStatus().mode != (byte) 0x02 && getStatus().mode != (byte)
                            0x03 && getStatus().mode != 0x01)) {
                        showToast(R.string.ECOcanbeusedonlyundercoolmode);
                        return;
                    }
                    getStatus().eco = (byte) (menuBean.isOn() ? 0 : 1);
                }
                sendCmd(); // 刷新
                break;
            case R.drawable.ac_menu_fan:// fan
                // The fan dialog opens in every mode except auto, dry and manual dry (0x06).
                // Content.currstatus is handed to the dialog. updateFanSpeed recomputes the speed
                // flags first, and then the stepless or the stepped builder is chosen from them.
                if (getStatus().mode != (byte) 0x01 && getStatus().mode != (byte) 0x03 && getStatus().mode != (byte)
                        0x06) {
                    // 自动, 除湿  不支持
                    Content.currstatus = getStatus();
                    if (mMineDialog != null) {
                        updateFanSpeed();
                        mMineDialog.setFanTxt(speedStr);
                    }
                    if (getB5() != null && isNoLevelSpeed) {
                        mMineDialog.builderNoWind(0);
                    } else {
                        mMineDialog.builderNaturalFlow(isNeedAuto, isNeedMid, isOneSpeed);
                    }
                } else {
                    showToast(R.string.WindSpeedcannotbechangedunderAutoDrymode);
                }
                break;
            case R.drawable.ac_menu_dry:// dry
                // Opens the humidity dialog as type 1. initDialog's callback turns the result into
                // manual dry (adjustHumidity) or plain dry mode.
                Content.currstatus = getStatus();
                if (mMineDialog != null) {
                    mMineDialog.builderProgress(1, getStatus().humidity, getStatus().mode);
                }
                break;
            case R.drawable.ac_menu_wind_four_direction:// 四向出风
                showPopupWindow4FourWindDirection();
                break;
            case R.drawable.ac_menu_wind_direction:// 风向
                showPopupWindow4WindDirection();
                break;
            case R.drawable.ac_menu_gear:// 换挡
                // The gear dialog opens only in cool mode.
                if (getStatus().mode == 0x02) {
                    // 制冷
                    showGearDialog();
                } else {
                    showToast(R.string.functioncanbechangedundercool);
                }
            default:
                break;
        }

        // Gives the menu the device again and redraws all menus so the page shows the local edits
        // made above.
        menuBean.setDevice(mDevice);
        updateMenuUI();
    }

    /**
     * Local copies of B1's wind-on-me and wind-off-me flags. Menu taps set them at once, and every
     * DEVICE_RESULT_B0 message overwrites them from B1.
     */
    private boolean isBlowing = false;

    private boolean isAvoid = false;

    /**
     * Puts the device name in the title and wires back, more and refresh icons when a device
     * exists. The bar background is made transparent in every case.
     */
    @Override
    public void initBar() {
        super.initBar();
        if (mDevice != null) {
            TextView tv = (TextView) findViewById(R.id.layout_top_title);
            tv.setText(mDevice.getName());
            findViewById(R.id.layout_top_left).setOnClickListener(this);
            ((ImageView) findViewById(R.id.layout_top_right_icon)).setImageResource(R.drawable.icon_more);
            findViewById(R.id.layout_top_right_icon).setOnClickListener(this);
            ((ImageView) findViewById(R.id.layout_top_right_icon2)).setImageResource(R.drawable
                    .aircondition_refresh_icon);
            findViewById(R.id.layout_top_right_icon2).setOnClickListener(this);
        }
        findViewById(R.id.action_bar).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Fragments must exist before the adapter is created, since the adapter receives the array.
     * The page listener keeps the two indicator dots in step with the visible page.
     */
    private void initMenuView() {
        initMenuFragments();
        mMenuVp = (ViewPager) findViewById(R.id.menu_vp);
        mFragmentAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), mFragments);
        mMenuVp.setAdapter(mFragmentAdapter);
        mMenuVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        updateDot(0);
    }

    /**
     * Runs on the activity handler. DEVICE_RESULT_B0 requests a fresh B1 and updates the
     * wind-on-me and wind-off-me flags. ACTION_REFRESH_UI is the polling pass, and TOAST_MESSAGE
     * shows the String in obj.
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case DEVICE_RESULT_B0:
                if (mDevice != null) {
                    // The flags below are read from whatever B1 the device holds right now, which
                    // the reply handler has just stored through setB1 or setB0. They are not read
                    // from the result of this new query.
                    mDevice.queryStatusDataB1();
                    if (mDevice.getB1().isBlowingPeopleOn) {
                        Log.d("wind_people", "handleMsg:风吹人 " + mDevice.getB1().isBlowingPeopleOn);
                        isBlowing = true;
                    } else {
                        isBlowing = false;
                    }
                    if (mDevice.getB1().isAvoidPeopleOn) {
                        Log.d("wind_people", "handleMsg: 风避人" + mDevice.getB1().isAvoidPeopleOn);
                        isAvoid = true;
                    } else {
                        isAvoid = false;
                    }
                }
                refresh();
                break;
            case ACTION_REFRESH_UI:
                // A polling pass is skipped while App reports controlling. In this class only
                // onResume and onDestroy set that flag back to false.
                if (!App.getInstance().isControlling()) {
                    refreshHandler();
                }
                break;
            case TOAST_MESSAGE:
                String msgValue = (String) msg.obj;
                postShowToast(msgValue);
                break;


        }
    }

    /**
     * 开启箭头动画
     */
    private void startArrowAnimator() {
        if (mArrowUpAnimateView == null) {
            return;
        }
        try {
            Drawable drawable = mArrowUpAnimateView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
                ((Animatable) drawable).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭箭头动画
     */
    private void stopArrowAnimator() {
        if (mArrowUpAnimateView == null) {
            return;
        }
        try {
            Drawable drawable = mArrowUpAnimateView.getDrawable();
            if (drawable instanceof Animatable) {
                if (((Animatable) drawable).isRunning()) {
                    ((Animatable) drawable).stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mine dialog
     */
    private MineDialog mMineDialog = null;

    /**
     * One confirm callback serves every MineDialog. Types -1 and 0 are fan dialogs: a checked box
     * sends speed 0x66, which updateFanSpeed shows as Auto, and otherwise the position is used as
     * the speed value. Type 1 is the humidity dialog: a check starts manual dry (mode 0x06) at
     * that humidity, and no check switches to plain dry (0x03). Devices without manual dry only
     * get a toast.
     */
    public void initDialog() {
        mMineDialog.setOnclickConfirm((type, isCheck, position) -> {
            if (type == -1 || type == 0) {
                // 风速 风扇 无风感的dialog回调
                int speed = (isCheck) ? 0x66 : position;
                setWindSpeed((byte) speed);

                refresh();
            } else if (type == 1) {
                // 模式的dialog 类型----1
                if (getB5() != null && getB5().hasHandClearHumidity) {
                    if (isCheck) {
                        adjustHumidity((byte) position, (byte) 0x06);
                    } else {
                        setMode((byte) 0x03);
                    }
                } else {
                    showToast(R.string.CustomDryisnotsupportinthisdevice);
                }
                refresh();
            }
        });
    }

    /**
     * 开启手动除湿
     *
     * @param humidity
     * @param mode
     */
    public void adjustHumidity(byte humidity, byte mode) {
        if (getStatus() != null) {
            getStatus().humidity = humidity;
            getStatus().fanSpeed = 0x66;//风速
            if (getStatus().mode != mode) {//切换除湿模式
                setMode(mode);
            } else {
                mDevice.setStatus(getStatus());
                sendCmd();
            }
        }
    }

    /**
     * 切换模式
     *
     * @param mode //模式: 01-自动, 02-制冷, 03-除湿, 04-制热, 05-送风, 06-手动控制除湿
     */
    public void setMode(byte mode) {
        if (getStatus().mode != mode) {
            getStatus().mode = mode;
            getStatus().turbo = 0;
            getStatus().Eight_Hot = 0;
            if (mode == 4) {
                if (getB5() != null && getB5().dianfure == true) {
                    getStatus().ptcAssis = 1;
                } else {
                    getStatus().ptcAssis = 0;
                }
            }
            if (mode != (byte) 0x02 && mode != (byte) 0x04 && mUtils.getSleepStatus()) {
                stopSleepFun();
            }
            mDevice.setStatus(getStatus());
            sendCmd();
        }
    }

    /**
     * 风速
     *
     * @param fanSpeed
     */
    public void setWindSpeed(byte fanSpeed) {
        if (getStatus() != null) {
            getStatus().fanSpeed = fanSpeed;
            getStatus().sleepFunc = 0;
            getStatus().Eight_Hot = 0;
            getStatus().turbo = 0;
            mDevice.setStatus(getStatus());
            sendCmd();
        }
    }

    /**
     * Every button of the OK dialog re-syncs the dial from the status, which undoes an unsent
     * drag, and then closes the dialog.
     */
    private DialogInterface.OnClickListener mOkDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                case DialogInterface.BUTTON_NEGATIVE:
                    updateSeekView(false);
                    mOkDialog.cancel();
                    break;
            }
        }
    };

    @Override
    public synchronized void showOKDialog(Context context, String msg) {
        if (mOkDialog != null) {
            if (mOkDialog.isShowing()) {
                mOkDialog.cancel();
            }
        }
        mOkDialog = new CustomDialog.Builder(context)
                .setMessage(msg)
                .setNeutralButton(getString(R.string.ok), mOkDialogListener).create();
        mOkDialog.show();
    }


    /**
     * init View
     */
    @Override
    public void initView() {
        // findView
        initMenuView();
        mACenterOpenView = findViewById(R.id.layout_ac_center_parent);
        mACenterCloseView = findViewById(R.id.layout_ac_center_close_parent);

        mOutParent = findViewById(R.id.outdoor_parent);
        mInParent = findViewById(R.id.indoor_parent);
        mHumiParent = findViewById(R.id.humidity_parent);
        mHumidityTxt = (TextView) findViewById(R.id.humidity);
        mOpenPage = findViewById(R.id.status_open);
        mClosePage = findViewById(R.id.status_closed);
        mModeLayout = findViewById(R.id.mode_parent_container);

        mBgView = (ImageView) findViewById(R.id.bg);
        mAddTempBtn = findViewById(R.id.ac_add_tem_btn);
        mReduceTempBtn = findViewById(R.id.ac_re_tem_btn);
        mArrowUpAnimateView = (ImageView) findViewById(R.id.arrow_up);

        mBgView.setOnClickListener(this);
        mAddTempBtn.setOnClickListener(this);
        mReduceTempBtn.setOnClickListener(this);
        findViewById(R.id.rl_arrow_up).setOnClickListener(this);
        findViewById(R.id.rl_handle).setOnClickListener(this);
        // BottomSheetBehavior
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        // EXPANDED turns the arrow down, hides the mode, power and step controls and lifts the
        // centre panels. COLLAPSED reverses all three.
        bottomSheetBehavior = BottomSheetBehavior.from(rl_bottom);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        mArrowUpAnimateView.setRotation(180);
                        outMenuAnimation();
                        isMenuFullDisplay = true;
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        mArrowUpAnimateView.setRotation(0);
                        inMenuAnimation();
                        isMenuFullDisplay = false;
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                Log.e("sheet-onSlide", "slideOffset=" + slideOffset);
            }
        });

        mMenuLayout = findViewById(R.id.menu_parent);
        mMenuLayoutContent = findViewById(R.id.menuLayoutContent);
        mPowerBtn = findViewById(R.id.power_btn_open);
        mPowerBtnClose = findViewById(R.id.power_btn_close);
        mOutdoorText = (TextView) findViewById(R.id.outdoor);
        mIndoorText = (TextView) findViewById(R.id.indoor);

        initModeView();

        mFunSpeedTxt = (TextView) findViewById(R.id.fun_speed);
        mPowerBtn.setOnClickListener(this);
        mPowerBtnClose.setOnClickListener(this);
        mWaterFull = (TextView) findViewById(R.id.tv_water_full);
        mTempTxtInt = (TextView) findViewById(R.id.temp_main);
        mTextTxtDot = (TextView) findViewById(R.id.temp_dot);
        mTempUnit = (TextView) findViewById(R.id.temp_unit);
        mTempTxtAfterDot = (TextView) findViewById(R.id.temp_after_dot);
        mTempMin = (TextView) findViewById(R.id.temp_min);
        mTempMax = (TextView) findViewById(R.id.temp_max);
        mSeekView = (CirqueProgressView) findViewById(R.id.half_circular_scale_view);

        {

            // mSeekViewClose
            mSeekViewClose = (CirqueProgressOffView) findViewById(R.id.half_circular_scale_view_close);
            mSeekView.setOnCirqueProgressChangeListener(new CirqueProgressView.OnCirqueProgressChangeListener() {
                @Override
                public boolean onChangeBefore() {
                    // Dragging is refused in fan mode (5). The toast is skipped when
                    // ClickUtil.isFastDoubleClick reports true for the dial's id, so quick
                    // repeated touches do not stack toasts.
                    if (getStatus() != null && getStatus().mode == 5) {
                        if (ClickUtil.isFastDoubleClick(R.id.half_circular_scale_view)) {
                            return false;
                        } else {
                            ToastUtil.show(AirConditionActivityV3.this, getString(R.string.TemperaturecanntbechangedunderFanmode));
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                public void onChange(int min, int max, int reference) {
                    // Marks the user as controlling so polling and refreshHandler leave the dial
                    // alone during the drag. The dial position maps to degrees as min + (reference
                    // - min) / unit. For example, min 17 and reference 35 in half-degree mode give
                    // 17 + 18 / 2 = 26.0, shown live without touching the status.
                    App.getInstance().setControlling(true);
                    if (getStatus() != null && getStatus().mode == 5) {
                        if (ClickUtil.isFastDoubleClick(R.id.half_circular_scale_view)) {
                        } else {
                            ToastUtil.show(AirConditionActivityV3.this, getString(R.string.TemperaturecanntbechangedunderFanmode));
                        }
                    } else {
                        float unit = IS_HAVE_POINT ? 2 : 1;
                        float value = min + (reference - min) / unit;
                        updateTempSetValue(value);
                    }
                }

                @Override
                public void onChangeEnd(int min, int max, int reference) {
                    if (getStatus().mode == 5) {
                        // fan mode
                        return;
                    }

                    float unit = IS_HAVE_POINT ? 2 : 1;
                    float value = min + (reference - min) / unit;
                    CURRENT_VALUE_TEMP = value;
                    getStatus().setTemperature = getSettingTempInt(CURRENT_VALUE_TEMP);
                    getStatus().setTemperature_dot = getSettingTempDot(CURRENT_VALUE_TEMP) > 0 ? (byte) 1 : (byte) 0;
                    updateTemp();
                    sendCmd(); // 刷新
                }
            });

            mMineDialog = new MineDialog(this);
            initDialog();
            // animation
            mArrowUpAnimateView.setImageDrawable(getResources().getDrawable(R.drawable.animate_arrow_up));
            startArrowAnimator();
        }
    }

    /**
     * 窗体可见
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (rl_bottom == null) return;
        ViewGroup.LayoutParams layoutParams = rl_bottom.getLayoutParams();
        if (layoutParams == null) return;
        if (mFragments != null && mFragments[0] != null && mFragments[0].myGridView != null) {
            int height = (int) (mFragments[0].myGridView.getHeight() + UnitHelper.dp2px(this, 70.0F));
            layoutParams.height = height;
            topMargin = mFragments[0].myGridView.getHeight() / 2;
            rl_bottom.setLayoutParams(layoutParams);
        }
    }

    /**
     * onConfigurationChanged
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (rl_bottom == null) return;
        ViewGroup.LayoutParams layoutParams = rl_bottom.getLayoutParams();
        if (layoutParams == null) return;
        if (mFragments != null && mFragments[0] != null && mFragments[0].myGridView != null) {
            int height = (int) (mFragments[0].myGridView.getHeight() + UnitHelper.dp2px(this, 70.0F));
            layoutParams.height = height;
            topMargin = mFragments[0].myGridView.getHeight() / 2;
            rl_bottom.setLayoutParams(layoutParams);
        }
    }

    /**
     * 升温
     */
    private void addTemp() {
        if (mAddTempBtn != null) {
            if (mAddTempBtn.getVisibility() != View.VISIBLE) {
                // 禁用状态
                return;
            }
        }
        if (getStatus() != null && getStatus().mode == 5) {
            ToastUtil.show(AirConditionActivityV3.this, getString(R.string.TemperaturecanntbechangedunderFanmode));
            return;
        }

        CURRENT_VALUE_TEMP += (IS_HAVE_POINT ? 0.5F : 1);
        printLog("CURRENT_VALUE_TEMP=" + CURRENT_VALUE_TEMP);
        printLog("IS_HAVE_POINT=" + IS_HAVE_POINT);
        printLog("START_VALUE_TEMP=" + START_VALUE_TEMP);
        printLog("END_VALUE_TEMP=" + END_VALUE_TEMP);

        // A value under the lower limit, possible after the range changed, is raised to it
        // silently and still sent.
        if (CURRENT_VALUE_TEMP < START_VALUE_TEMP) {
            CURRENT_VALUE_TEMP = START_VALUE_TEMP;
        } else if (CURRENT_VALUE_TEMP > END_VALUE_TEMP) {
            CURRENT_VALUE_TEMP = END_VALUE_TEMP;
            showToast(R.string.up_limit);
            return;
        }
        if (getStatus() != null) {
            getStatus().setTemperature = getSettingTempInt(CURRENT_VALUE_TEMP);
            getStatus().setTemperature_dot = getSettingTempDot(CURRENT_VALUE_TEMP) > 0 ? (byte) 1 : (byte) 0;
        }
        updateSeekView(false);
        updateTemp();
        // Debounced send: quick taps update the screen each time but reach the device once, 200 ms
        // after the last tap.
        sendCmdBtn();
    }

    /**
     * 降温
     */
    private void reduceTemp() {
        if (mReduceTempBtn != null) {
            if (mReduceTempBtn.getVisibility() != View.VISIBLE) {
                // 禁用状态
                return;
            }
        }
        if (getStatus() != null && getStatus().mode == 5) {
            ToastUtil.show(AirConditionActivityV3.this, getString(R.string.TemperaturecanntbechangedunderFanmode));
            return;
        }

        CURRENT_VALUE_TEMP -= (IS_HAVE_POINT ? 0.5F : 1);
        printLog("CURRENT_VALUE_TEMP=" + CURRENT_VALUE_TEMP);
        printLog("IS_HAVE_POINT=" + IS_HAVE_POINT);
        printLog("START_VALUE_TEMP=" + START_VALUE_TEMP);
        printLog("END_VALUE_TEMP=" + END_VALUE_TEMP);

        if (CURRENT_VALUE_TEMP < START_VALUE_TEMP) {
            CURRENT_VALUE_TEMP = START_VALUE_TEMP;
            showToast(R.string.down_limit);
            return;
        } else if (CURRENT_VALUE_TEMP > END_VALUE_TEMP) {
            CURRENT_VALUE_TEMP = END_VALUE_TEMP;
        }
        if (getStatus() != null) {
            getStatus().setTemperature = getSettingTempInt(CURRENT_VALUE_TEMP);
            getStatus().setTemperature_dot = getSettingTempDot(CURRENT_VALUE_TEMP) > 0 ? (byte) 1 : (byte) 0;
        }
        updateSeekView(false);
        updateTemp();
        sendCmdBtn();
    }

    /**
     * 更新温度
     */
    private void updateTemp() {
        updateTempUI();
        if (getStatus() == null) {
            return;
        }

        float temperature = getStatus().setTemperature;
        if (getStatus().tempUnit == 1) {
            // F
            if (getB5() != null && !getB5().special_eco) {
                if (temperature < 75) {
                    getStatus().eco = 0;
                }
            }
        } else {
            // C
            if (getB5() != null && !getB5().special_eco) {
                if (temperature < 24) {
                    getStatus().eco = 0;
                }
            }
        }
    }

    /**
     * Paints the integer setpoint and the unit sign. Fahrenheit hides the decimal part. Celsius
     * shows it only when B5.isHavePoint, as "5" for setTemperature_dot 1 and "0" otherwise. The
     * water-full label follows error code 0x26 here, though updateWaterReminder can change it
     * again.
     */
    private void updateTempUI() {
        if (getStatus() == null) {
            return;
        }
        float temperature = getStatus().setTemperature;
        if (mTempTxtInt != null) {
            mTempTxtInt.setText("" + (int) temperature);
        }
        if (mWaterFull != null) {
            mWaterFull.setVisibility((getStatus().errInfo == 0x26) ? View.VISIBLE : View.GONE);
        }
        if (mTempUnit != null) {
            mTempUnit.setText(getStatus().tempUnit == 1 ? "℉" : "℃");
        }
        if (getStatus().tempUnit == 1) {
            // F
            if (mTextTxtDot != null) {
                mTextTxtDot.setVisibility(View.GONE);
            }
            if (mTempTxtAfterDot != null) {
                mTempTxtAfterDot.setVisibility(View.GONE);
            }
        } else {
            // C
            if (mTextTxtDot != null) {
                mTextTxtDot.setVisibility((getB5() != null && getB5().isHavePoint) ? View.VISIBLE : View
                        .GONE);
            }
            if (mTempTxtAfterDot != null) {
                mTempTxtAfterDot.setText(getStatus().setTemperature_dot == 1 ? "5" : "0");
                mTempTxtAfterDot.setVisibility((getB5() != null && getB5().isHavePoint) ? View.VISIBLE : View
                        .GONE);
            }
        }
    }

    /**
     * 滑动改变temp值
     *
     * @param temp
     */
    private void updateTempSetValue(float temp) {
        printLog("" + temp);
        String int_temp_s = String.valueOf(getSettingTempInt(temp));
        String dot_temp_s = String.valueOf(getSettingTempDot(temp));
        if (mTempTxtInt != null) {
            mTempTxtInt.setText(int_temp_s);
        }
        if (mTempTxtAfterDot != null) {
            mTempTxtAfterDot.setText(dot_temp_s);
        }
    }

    /**
     * Labels the five mode buttons and hides each button and its separator when B5 does not list
     * that mode. Without B5 every button stays visible.
     */
    private void initModeView() {
        mModeCool = findViewById(R.id.mode_cool);
        mModeDry = findViewById(R.id.mode_dry);
        mModeFan = findViewById(R.id.mode_fan);
        mModeAuto = findViewById(R.id.mode_auto);
        mModeHeat = findViewById(R.id.mode_heat);

        mLineModeAuto = findViewById(R.id.line_mode_auto);
        mLineModeDry = findViewById(R.id.line_mode_dry);
        mLineModeCool = findViewById(R.id.line_mode_cool);
        mLineModeHeat = findViewById(R.id.line_mode_heat);
        mLineModeFan = findViewById(R.id.line_mode_fan);

        mModeDry.setOnClickListener(this);
        mModeFan.setOnClickListener(this);
        mModeAuto.setOnClickListener(this);
        mModeCool.setOnClickListener(this);
        mModeHeat.setOnClickListener(this);

        ((TextView) mModeDry.findViewById(R.id.txt)).setText(R.string.DRY);
        ((TextView) mModeFan.findViewById(R.id.txt)).setText(R.string.FAN);
        ((TextView) mModeAuto.findViewById(R.id.txt)).setText(R.string.AUTO);
        ((TextView) mModeCool.findViewById(R.id.txt)).setText(R.string.COOL);
        ((TextView) mModeHeat.findViewById(R.id.txt)).setText(R.string.HEAT);
        CmdB5 mCmdB5 = getB5();
        if (mCmdB5 != null) {
            mModeCool.setVisibility(mCmdB5.cool ? View.VISIBLE : View.GONE);
            mModeDry.setVisibility(mCmdB5.dry ? View.VISIBLE : View.GONE);
            mModeFan.setVisibility(mCmdB5.wind ? View.VISIBLE : View.GONE);
            mModeAuto.setVisibility(mCmdB5.auto ? View.VISIBLE : View.GONE);
            mModeHeat.setVisibility(mCmdB5.hot ? View.VISIBLE : View.GONE);

            findViewById(R.id.mode_cool_line).setVisibility(mCmdB5.cool ? View.VISIBLE : View.GONE);
            findViewById(R.id.mode_dry_line).setVisibility(mCmdB5.dry ? View.VISIBLE : View.GONE);
            findViewById(R.id.mode_fan_line).setVisibility(mCmdB5.wind ? View.VISIBLE : View.GONE);
            findViewById(R.id.mode_auto_line).setVisibility(mCmdB5.auto ? View.VISIBLE : View.GONE);
            findViewById(R.id.mode_heat_line).setVisibility(mCmdB5.hot ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Resets all five modes to small grey icons with hidden underlines, then highlights the
     * current mode and sets the matching background. Manual dry (0x06) shares the dry highlight.
     * Any other value leaves nothing highlighted and the background unchanged.
     */
    private void updateModeView() {
        if (getStatus() == null) {
            return;
        }
        byte mode = getStatus().mode;
        ((ImageView) mModeDry.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_dry);
        ((ImageView) mModeFan.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_fan);
        ((ImageView) mModeAuto.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_auto);
        ((ImageView) mModeCool.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_cool);
        ((ImageView) mModeHeat.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_heat);

        ((TextView) mModeDry.findViewById(R.id.txt)).setTextColor(getResources().getColor(R.color.grey_55ffffff));
        ((TextView) mModeFan.findViewById(R.id.txt)).setTextColor(getResources().getColor(R.color.grey_55ffffff));
        ((TextView) mModeAuto.findViewById(R.id.txt)).setTextColor(getResources().getColor(R.color.grey_55ffffff));
        ((TextView) mModeCool.findViewById(R.id.txt)).setTextColor(getResources().getColor(R.color.grey_55ffffff));
        ((TextView) mModeHeat.findViewById(R.id.txt)).setTextColor(getResources().getColor(R.color.grey_55ffffff));
        mLineModeDry.setVisibility(View.INVISIBLE);
        mLineModeFan.setVisibility(View.INVISIBLE);
        mLineModeAuto.setVisibility(View.INVISIBLE);
        mLineModeCool.setVisibility(View.INVISIBLE);
        mLineModeHeat.setVisibility(View.INVISIBLE);

        // 0x01-自动, 0x02制冷, 0x03除湿, 0x04制热, 0x05送风
        switch (mode) {
            case 0x01:// 自动
                ((ImageView) mModeAuto.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_big_auto);
                ((TextView) mModeAuto.findViewById(R.id.txt)).setTextColor(Color.WHITE);
                mLineModeAuto.setVisibility(View.VISIBLE);
                mBgView.setBackgroundResource(R.drawable.ac_bg_auto);
                break;
            case 0x02:// 制冷
                ((ImageView) mModeCool.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_big_cool);
                ((TextView) mModeCool.findViewById(R.id.txt)).setTextColor(Color.WHITE);
                mLineModeCool.setVisibility(View.VISIBLE);
                mBgView.setBackgroundResource(R.drawable.ac_bg_cool);
                break;
            case 0x06:
            case 0x03:// 除湿
                ((ImageView) mModeDry.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_big_dry);
                ((TextView) mModeDry.findViewById(R.id.txt)).setTextColor(Color.WHITE);
                mLineModeDry.setVisibility(View.VISIBLE);
                mBgView.setBackgroundResource(R.drawable.ac_bg_dry);
                break;
            case 0x04:// 制热
                ((ImageView) mModeHeat.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_big_heat);
                ((TextView) mModeHeat.findViewById(R.id.txt)).setTextColor(Color.WHITE);
                mLineModeHeat.setVisibility(View.VISIBLE);
                mBgView.setBackgroundResource(R.drawable.ac_bg_heat);
                break;
            case 0x05:// 送风
                ((ImageView) mModeFan.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_big_fan);
                ((TextView) mModeFan.findViewById(R.id.txt)).setTextColor(Color.WHITE);
                mLineModeFan.setVisibility(View.VISIBLE);
                mBgView.setBackgroundResource(R.drawable.ac_bg_fan);
                break;
            default:
                break;
        }
    }

    /**
     * 风档配置
     */
    private boolean isNoLevelSpeed = false, isNeedAuto = false, isNeedMid = false, isOneSpeed = false;

    /**
     * 更新风速UI
     */
    private void updateFanSpeed() {
        if (getStatus() != null && getB5() != null) {
            // 适配风挡
            Log.d("hasWindSpeed", "updateFanSpeed: " + getB5().hasWindSpeed);
            switch (getB5().hasWindSpeed) {
                case 0:
                case 5:
                case 6:
                    isNeedAuto = true;
                    isNeedMid = true;
                    isOneSpeed = false;
                    break;
                case 1:
                    // Only this case sets isNoLevelSpeed, and no case sets it back to false.
                    isNoLevelSpeed = true;
                    break;
                case 2://单挡
                    isNeedAuto = false;
                    isNeedMid = false;
                    isOneSpeed = true;
                    break;
                case 3://双挡
                    isNeedAuto = false;
                    isNeedMid = false;
                    isOneSpeed = false;
                    break;
                case 4://双挡
                    isNeedAuto = true;
                    isNeedMid = false;
                    isOneSpeed = false;
                    break;
                case 7://三挡
                    isNeedAuto = false;
                    isNeedMid = true;
                    isOneSpeed = false;
                    break;
                default:
                    break;
            }

            byte speed = getStatus().fanSpeed;
            // fanSpeed is a signed byte, so raw values from 0x80 up read as negative and show
            // "--".
            if (speed >= 0) {
                speedStr = "";
                if (getB5() != null && isNoLevelSpeed) {
                    speedStr += "\t" + (speed == 0x66 ? getString(R.string.Auto) : (speed + "%"));
                    mFunSpeedTxt.setText(speedStr);
                } else {
                    if (isNeedMid && isNeedAuto) {
                        if (speed <= 40) {
                            speedStr = getString(R.string.Low);
                        } else if (speed < 80) {
                            speedStr = getString(R.string.Mid);
                        } else if (speed <= 100) {
                            speedStr = getString(R.string.High);
                        } else {
                            speedStr = getString(R.string.Auto);
                        }
                    } else if (isNeedMid && !isNeedAuto) {
                        if (speed <= 40) {
                            speedStr = getString(R.string.Low);
                        } else if (speed < 80) {
                            speedStr = getString(R.string.Mid);
                        } else if (speed <= 100) {
                            speedStr = getString(R.string.High);
                        }
                    } else if (!isNeedMid && isNeedAuto) {
                        if (speed <= 50) {
                            speedStr = getString(R.string.Low);
                        } else if (50 < speed && speed <= 100) {
                            speedStr = getString(R.string.High);
                        }
                        if (speed > 100) {
                            speedStr = getString(R.string.Auto);
                        }
                    } else if (!isNeedMid && !isNeedAuto) {
                        if (speed <= 50) {
                            speedStr = getString(R.string.Low);
                        } else if (speed > 50) {
                            speedStr = getString(R.string.High);
                        }
                    } else if (isOneSpeed) {
                        //单挡
                        speedStr = getString(R.string.Low);
                    }
                    mFunSpeedTxt.setText("\t" + speedStr);
                }
                if (mMineDialog != null) {
                    mMineDialog.setFanTxt(speedStr);
                }
                Log.d("hasWindSpeed", "speedStr: " + speedStr + "speed" + speed);
            } else {
                mFunSpeedTxt.setText("\t--");
            }
        }
    }

    /**
     * Last computed fan label; sendMenuCmd and updateFanSpeed pass it to MineDialog.
     */
    private String speedStr = "";

    /**
     * Created in loadData; holds the stored sleep flag and the locally saved sleep curve.
     */
    private Utils mUtils = null;

    /**
     * 更新seekview 的范围和当前值
     */
    private void updateSeekView(boolean isAnimation) {
        if (getStatus() == null || getB5() == null) {
            return;
        }

        // 显示范围
        int aCF = getStatus().tempUnit == 0 ? 17 : 62;
        int aCU = getStatus().tempUnit == 0 ? 30 : 86;
        if (getStatus().mode == (byte) 0x02 || getStatus().mode == (byte) 0x03 || getStatus().mode == (byte) 0x06
                || getStatus().mode == (byte) 0x05) {// cool
            aCF = getStatus().tempUnit == 0 ? getB5().cool_adjust_down_temp : cool_down_F;
            aCU = getStatus().tempUnit == 0 ? getB5().cool_adjust_up_temp : cool_up_F;
        } else if (getStatus().mode == (byte) 0x01) {// auto
            aCF = getStatus().tempUnit == 0 ? getB5().auto_adjust_down_temp : auto_down_F;
            aCU = getStatus().tempUnit == 0 ? getB5().auto_adjust_up_temp : auto_up_F;
        } else if (getStatus().mode == (byte) 0x04) {// hot
            aCF = getStatus().tempUnit == 0 ? getB5().hot_adjust_down_temp : hot_down_F;
            aCU = getStatus().tempUnit == 0 ? getB5().hot_adjust_up_temp : hot_up_F;
        }
        IS_HAVE_POINT = (getB5().isHavePoint && getStatus().tempUnit == 0);

        if (RegionHelper.ifUserIsEgyptOrUAERegion()) {
            START_VALUE_TEMP = getStatus().tempUnit == 0 ? 20 : 68;
            END_VALUE_TEMP = getStatus().tempUnit == 0 ? 28 : 82;
        } else {
            START_VALUE_TEMP = aCF;
            END_VALUE_TEMP = aCU;
        }

        // Half-degree setpoints add 0.5 only in half-degree mode; in Fahrenheit the dot flag is
        // ignored.
        CURRENT_VALUE_TEMP = getStatus().setTemperature;
        if (IS_HAVE_POINT) {
            if (getStatus().setTemperature_dot == 1) {
                CURRENT_VALUE_TEMP += 0.5f;
            }
        }

        if (mSeekView != null && !mSeekView.isTouchOnArc()) {
            // init seekview range
            mSeekView.setProgressRange(START_VALUE_TEMP, START_VALUE_TEMP + (END_VALUE_TEMP - START_VALUE_TEMP)
                    * (IS_HAVE_POINT ? 2 : 1));
            // 这里设置需要将当前的值更新
            if (IS_HAVE_POINT) {
                mSeekView.setProgress(START_VALUE_TEMP + Math.round((CURRENT_VALUE_TEMP - START_VALUE_TEMP) * 2),
                        isAnimation);
            } else {
                // Whole-degree mode uses the degree value itself as the progress.
                mSeekView.setProgress((int) CURRENT_VALUE_TEMP, isAnimation);
            }
        }
        // range
        if (getStatus().tempUnit == 1) {
            // F
            if (mTempMin != null) {
                mTempMin.setText(START_VALUE_TEMP + "℉");
            }
            if (mTempMax != null) {
                mTempMax.setText(END_VALUE_TEMP + "℉");
            }
        } else {
            // C
            if (mTempMin != null) {
                mTempMin.setText(START_VALUE_TEMP + "℃");
            }
            if (mTempMax != null) {
                mTempMax.setText(END_VALUE_TEMP + "℃");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimerToRefreshDeviceList();
        updateSeekView(true);
        refresh();
        App.getInstance().setControlling(false);
        startArrowAnimator();
        getSleepCurveStatus();
        checkMoreRedPoint();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopArrowAnimator();
    }

    /**
     * Removes the status listener and the EventBus registration. Shutting down the pool lets
     * commands already queued finish but refuses new ones. The App's current device is cleared.
     */
    @Override
    protected void onDestroy() {
        App.getInstance().setControlling(false);
        if (mDevice != null) {
            mDevice.removeStatusChangeListener(this);
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (cachedThreadPool != null) {
            if (!cachedThreadPool.isShutdown()) {
                cachedThreadPool.shutdown();
            }
        }
        App.getInstance().setCurrentDevice(null);
    }

    /**
     * Removes any pending pass first so repeated resumes do not start a second loop; the first
     * pass runs as soon as the handler gets to it.
     */
    private void startTimerToRefreshDeviceList() {
        stopTimerToRefreshDeviceList();
        if (getHandler() != null) {
            getHandler().post(mRunnable);
        }
    }

    /**
     * Each pass first schedules the next one in 10 seconds, then asks handleMsg for a UI update.
     * The loop runs until stopTimerToRefreshDeviceList removes it.
     */
    Runnable mRunnable = () -> {
        refreshDeviceStatus();
        getHandler().sendEmptyMessage(ACTION_REFRESH_UI);
    };

    /**
     * Only re-posts mRunnable with the 10-second delay; no device query is made here.
     */
    private void refreshDeviceStatus() {
        if (getHandler() != null) {
            // 轮询获取设备状态
            getHandler().postDelayed(mRunnable, ACTION_REFRESH_UI_TIME);
        }
    }

    private void stopTimerToRefreshDeviceList() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(mRunnable);
        }
    }

    /**
     * Hides mode, power and step controls and lifts both centre panels by topMargin. With zero
     * duration the move is immediate.
     */
    private void outMenuAnimation() {
        findViewById(R.id.mode_parent_container).setVisibility(View.GONE);
        mPowerBtn.setVisibility(View.GONE);
        mPowerBtnClose.setVisibility(View.GONE);
        mAddTempBtn.setVisibility(View.GONE);
        mReduceTempBtn.setVisibility(View.GONE);

        ObjectAnimator
                animationOpen = ObjectAnimator.ofFloat(mACenterOpenView, "translationY", 0, -topMargin);
        animationOpen.setDuration(ACTION_ANIMATION_DURATION * 0);
        animationOpen.start();

        ObjectAnimator animationClose = ObjectAnimator.ofFloat(mACenterCloseView, "translationY", 0, -topMargin);
        animationClose.setDuration(ACTION_ANIMATION_DURATION * 0);
        animationClose.start();
    }


    /**
     * menu隐藏动画出现背景
     */
    private void inMenuAnimation() {
        findViewById(R.id.mode_parent_container).setVisibility(View.VISIBLE);
        mPowerBtn.setVisibility(View.VISIBLE);
        mPowerBtnClose.setVisibility(View.VISIBLE);
        mAddTempBtn.setVisibility(View.VISIBLE);
        mReduceTempBtn.setVisibility(View.VISIBLE);

        ObjectAnimator
                animationOpen = ObjectAnimator.ofFloat(mACenterOpenView, "translationY", -topMargin, 0);
        animationOpen.setDuration(ACTION_ANIMATION_DURATION * 0);
        animationOpen.start();

        ObjectAnimator
                animationClose = ObjectAnimator.ofFloat(mACenterCloseView, "translationY", -topMargin, 0);
        animationClose.setDuration(ACTION_ANIMATION_DURATION * 0);
        animationClose.start();
    }

    /**
     * While the unit is off, only the clean entry is accepted, matched by type string. Accepted
     * taps mark the user as controlling before the command runs.
     */
    private void onMenuClick(Menu menuBean) {
        if (menuBean != null && getStatus() != null) {
            // 关机时除了清洁, 其它均不可用
            if (getStatus().powerStatus == 0 && !"clean".equals(menuBean.getTypeStr())) {
                return;
            }
            App.getInstance().setControlling(true);//正在控制
            sendMenuCmd(menuBean);
        }
    }

    /**
     * Position is an index into mMenus; second-page positions already carry the +12 offset.
     */
    private void onMenuClick(int position) {
        onMenuClick(mMenus.get(position));
    }

    @Override
    public void onIconClick(View view, int position) {
        // 适配器接口回调
        onMenuClick(position);
    }

    /*
     * 在线程池中发送控制命令
     */
    Runnable mSendCmdRunnable = () -> {
        if (mDevice != null) {
            mDevice.sendControlCmd();
        }
    };


    /**
     * Every click marks the user as controlling, even back or sheet toggles, and every click ends
     * with a delayed repaint.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        App.getInstance().setControlling(true);//正在控制
        switch (v.getId()) {
            case R.id.ac_add_tem_btn:// temp add
                addTemp();
                break;
            case R.id.ac_re_tem_btn:// temp reduce
                reduceTemp();
                break;
            case R.id.bg:
                // A tap on the background only collapses an expanded sheet; it never expands it.
                if (isMenuFullDisplay) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;

            case R.id.layout_top_left:
                finish();
                break;
            // Publishes the device, B5 and status into Content statics and App, and hands the
            // current setpoint as a string extra, before opening FunctionActivity.
            case R.id.layout_top_right_icon:
                // more
                Content.mCurrentDevice = mDevice;
                // old
                Content.currDevice = mDevice.getApplianceInfo();
                // new
                Content.currFuncs = getB5();
                Content.funcs = getB5();
                Content.currstatus = getStatus();
                App.getInstance().setCurrentDevice(mDevice);
                App.getInstance().setExpress(getExpressBean());
                {
                    Intent intent = new Intent(this, FunctionActivity.class);
                    {
                        intent.putExtra("temp", String.valueOf(getStatus().setTemperature));
                    }
                    navigate(intent);
                }
                break;
            case R.id.layout_top_right_icon2:
                // refresh unit
                RefreshFunctionDialog dialog = new RefreshFunctionDialog(AirConditionActivityV3.this);
                dialog.builder();
                dialog.setOnClickRefresh(new RefreshFunctionDialog.OnClickRefresh() {
                    @Override
                    public void onRefresh(View v) {
                        EventBus.getDefault().post(new MessageEvent(10018));
                        finish();
                    }
                });
                dialog.show();
                break;

            // Mode buttons act only with power on and a mode different from the current one;
            // setMode does the send.
            case R.id.mode_cool:// 制冷
                if (isPowerOn() && getStatus().mode != (byte) 0x02) {
                    setMode((byte) 0x02);
                }
                break;
            case R.id.mode_dry:// 除湿
                if (isPowerOn() && getStatus().mode != (byte) 0x03) {
                    setMode((byte) 0x03);
                }
                break;
            case R.id.mode_fan:// 送风
                if (isPowerOn() && getStatus().mode != (byte) 0x05) {
                    setMode((byte) 0x05);
                }
                break;
            case R.id.mode_auto:// 自动
                if (isPowerOn() && getStatus().mode != (byte) 0x01) {
                    setMode((byte) 0x01);
                }
                break;
            case R.id.mode_heat:// 制热
                if (isPowerOn() && getStatus().mode != (byte) 0x04) {
                    setMode((byte) 0x04);
                }
                break;
            // turn on
            case R.id.power_btn_close:
            // Both power buttons toggle powerStatus. Switching on in heat mode on a device with
            // B5.dianfure also turns the auxiliary heater on before the status is stored and sent.
            case R.id.power_btn_open:
                // 关闭
                if (getStatus().powerStatus == 1) {
                    // off
                    getStatus().powerStatus = (byte) 0;
                } else {
                    // on
                    getStatus().powerStatus = (byte) 1;
                }
                // 制热辅热打开
                if (getStatus().powerStatus == 1 && getStatus().mode == 4 && getB5().dianfure) {
                    getStatus().ptcAssis = 1;
                }
                mDevice.setStatus(getStatus());//更新
                sendCmd();
                break;
            case R.id.rl_arrow_up:
            case R.id.rl_handle:
                // Handle and arrow toggle the sheet: collapsed expands, and any other state
                // collapses.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;

        }
        refresh();
    }


    /**
     * callback
     *
     * @param device
     */
    @Override
    public void onStatusChange(DeviceBean device) {
        refresh();
    }

    /**
     * Time of the last repaint that ran. Static, so the 800 ms throttle is shared by every
     * instance of the screen.
     */
    private static long lastTime;

    @Override
    public void refresh() {
        getHandler().postDelayed(refreshRunnanble, REFRESH_DELAYED_TIME);
    }


    // 需要使用runnale回调刷新
    Runnable refreshRunnanble = () -> refreshHandler();

    /**
     * Repaints the whole screen from the current status. It returns at once when the last run was
     * 800 ms ago or less, so calls at 0 ms, 500 ms and 900 ms run the first and third only. The
     * open or closed panel, the readings, mode, fan, dial, menus and reminders are updated in that
     * order.
     */
    private void refreshHandler() {
        // 频繁刷新 需要防止
        if ((System.currentTimeMillis() - lastTime) <= 800) {
            return;
        }
        lastTime = System.currentTimeMillis();

        // temp
        if (getExpressBean() != null && getStatus() != null) {
            getExpressBean().toTemperature(getStatus().tempUnit == 1);
        }

        // is power on
        if (getStatus() != null) {
            mOpenPage.setVisibility(getStatus().powerStatus == 1 ? View.VISIBLE : View.GONE);
            mClosePage.setVisibility(getStatus().powerStatus == 1 ? View.GONE : View.VISIBLE);
            // 更新温湿度
            outdoorTemp();
            indoorTemp();
            indoorHumidity();
            updateInfoUI();

            // 模式
            updateModeView();
            // 风速
            updateFanSpeed();
            if (getStatus().powerStatus == 1) {
                // The dial and setpoint are skipped while the user is controlling so an unsent
                // change is not overwritten; with power off the closed background replaces the
                // mode background.
                if (!App.getInstance().isControlling()) {
                    // 温度
                    updateSeekView(false);
                    updateTempUI();
                }
            } else {
                mBgView.setBackgroundResource(R.drawable.ac_bg_close);
            }
            // menu
            updateMenuUI();

            updateNestCheckReminder();
            updateWaterReminder();
        }
    }

    /**
     * The filter reminder is checked only on the first repaint of each screen instance; that first
     * repaint clears the flag whether or not the dialog appeared.
     */
    private boolean isFirstShow = true;

    /**
     * Shows the clean-filter prompt once when B5 supports nestCheck and the status reports
     * dusFull. Clean sets cleanFanTime to 1 and sends the status; Cancel only closes the dialog.
     */
    private void updateNestCheckReminder() {
        if (isFirstShow == true) {
            if (getB5() != null && getB5().nestCheck) {
                if (getStatus() != null) {
                    if (getStatus().dusFull == 1) {
                        // 自动弹出提示
                        CustomDialog.Builder builder = new CustomDialog.Builder(this);
                        builder.setMessage(R.string.pleasecleanthefilter);
                        builder.setPositiveButton(R.string.Clean, (dialog, which) -> {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                            // 打开清洁
                            getStatus().cleanFanTime = 1;
                            sendCmd();
                        });
                        builder.setNegativeButton(R.string.Cancel, (dialog, which) -> {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
            isFirstShow = false;
        }
    }

    /**
     * Error code 0x26 shows the water-full label only while the menu sheet is collapsed. Running
     * after updateTempUI in refreshHandler, it decides the final visibility.
     */
    private void updateWaterReminder() {
        if (mWaterFull != null && getStatus() != null) {
            boolean waterFull = getStatus().errInfo == 0x26;
            if (waterFull) {
                mWaterFull.setVisibility(isMenuFullDisplay ? View.GONE : View.VISIBLE);
            } else {
                mWaterFull.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 是否是开机状态
     *
     * @return
     */
    private boolean isPowerOn() {
        return getStatus() != null && getStatus().powerStatus == 1;
    }

    /**
     * 室内温度
     */
    private void indoorTemp() {
        if (mIndoorText == null) {
            return;
        }
        if (mInParent == null) {
            return;
        }
        if (getStatus() == null) {
            return;
        }

        String degree = getStatus().tempUnit == 0 ? "℃" : "℉";
        double indoor_temp = getStatus().indoor_temp;
        if (getStatus().tempUnit == 1) {
            // F 1
            if (indoor_temp >= 16 && indoor_temp <= 122) {
                mInParent.setVisibility(View.VISIBLE);
            } else {
                if (indoor_temp < 32) {
                    indoor_temp = 32;
                } else if (indoor_temp > 122) {
                    indoor_temp = 122;
                }
                mInParent.setVisibility(View.GONE);
            }

        } else {
            // C 0
            if (indoor_temp >= -9 && indoor_temp <= 50) {
                mInParent.setVisibility(View.VISIBLE);
            } else {
                if (indoor_temp < -9) {
                    indoor_temp = -9;
                } else if (indoor_temp > 50) {
                    indoor_temp = 50;
                }
                mInParent.setVisibility(View.GONE);
            }

        }
        mIndoorText.setText(Utils.format((float) indoor_temp, (getStatus().tempUnit == 1 ? 0 : 1)) + degree);
        if (mInParent != null) {
            mInParent.findViewById(R.id.indoor_sep).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 室外温度
     */
    public void outdoorTemp() {
        if (mOutdoorText == null) {
            return;
        }
        if (mOutParent == null) {
            return;
        }
        if (getStatus() == null) {
            return;
        }

        String degree = getStatus().tempUnit == 0 ? "℃" : "℉";
        double outdoor_temp = getStatus().outdoor_temp;
        if (getStatus().tempUnit == 1) {
            // F 1
            if (outdoor_temp >= 16 && outdoor_temp <= 122) {
                mOutParent.setVisibility(View.VISIBLE);
            } else {
                if (outdoor_temp < 16) {
                    outdoor_temp = 16;
                } else if (outdoor_temp > 122) {
                    outdoor_temp = 122;
                }
                mOutParent.setVisibility(View.GONE);
            }
        } else {
            // C 0
            if (outdoor_temp >= -9 && outdoor_temp <= 50) {
                mOutParent.setVisibility(View.VISIBLE);
            } else {
                if (outdoor_temp < -9) {
                    outdoor_temp = -9;
                } else if (outdoor_temp > 50) {
                    outdoor_temp = 50;
                }
                mOutParent.setVisibility(View.GONE);
            }
        }
        mOutdoorText.setText(Utils.format((float) outdoor_temp, (getStatus().tempUnit == 1 ? 0 : 1)) + degree);
        if (mOutParent != null) {
            mOutParent.findViewById(R.id.outdoor_sep).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 室内湿度
     */
    public void indoorHumidity() {
        if (mHumiParent != null && mHumidityTxt != null && getB1() != null && getB5() != null
                && (getB5().hasIndoorHumidity
                || getB5().hasAutoClearHumidity
                || getB5().hasHandClearHumidity)) {
            if (mHumiParent != null) {
                mHumiParent.setVisibility(View.VISIBLE);
            }
            byte humidity = getB1().indoorHumidity;
            if (humidity < 30) {
                if (mHumiParent != null) {
                    mHumiParent.setVisibility(View.GONE);
                }
            } else if (humidity > 90) {
                if (mHumiParent != null) {
                    mHumiParent.setVisibility(View.GONE);
                }
            } else {
                mHumidityTxt.setText(humidity + "%");
                mHumiParent.setVisibility(View.VISIBLE);
            }
        } else {
            if (mHumiParent != null) {
                mHumiParent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When humidity is hidden, the separator after the last visible reading is removed: the indoor
     * one if indoor is shown, otherwise the outdoor one.
     */
    public void updateInfoUI() {
        if (mHumiParent != null && mHumiParent.getVisibility() == View.GONE) {
            if (mInParent != null) {
                if (mInParent.getVisibility() == View.VISIBLE) {
                    mInParent.findViewById(R.id.indoor_sep).setVisibility(View.GONE);
                } else {
                    if (mOutParent != null && mOutParent.getVisibility() == View.VISIBLE) {
                        mOutParent.findViewById(R.id.outdoor_sep).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * One pool per screen for control, B0-independent and sleep sends; onDestroy shuts it down.
     */
    private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Queues one send at once for every call; unlike sendCmdBtn, nothing is merged.
     */
    private void sendCmd() {
        App.getInstance().setControlling(true);//正在控制

        if (cachedThreadPool != null) {
            cachedThreadPool.execute(mSendCmdRunnable);
        }
    }

    /**
     * Holds one entry per debounced tap. Only the last entry is run, and all entries are the same
     * mSendCmdRunnable.
     */
    private List<Runnable> runnableList = new ArrayList<>();

    /**
     * 按钮连续点击时只发送最后一次命令
     */
    private void sendCmdBtn() {
        App.getInstance().setControlling(true);//正在控制
        runnableList.add(mSendCmdRunnable);
        getHandler().removeCallbacks(timeRunnale);
        getHandler().postDelayed(timeRunnale, ACTION_ANIMATION_DURATION);
    }

    /**
     * Runs on the handler thread and hands the last queued runnable to the pool, so the network
     * send does not run on the UI thread.
     */
    Runnable timeRunnale = new Runnable() {
        @Override
        public void run() {
            cachedThreadPool.execute(runnableList.get(runnableList.size() - 1));
        }
    };

    /*
     * 调节微风
     *
     * Breeze
     *
     * */
    public void adjustBreeze() {
        if (getStatus() != null) {
            ActionSheetDialog dialog = new ActionSheetDialog(this).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true);
            dialog.addSheetItem(getResources().getString(R.string.breeze_away), ActionSheetDialog
                    .SheetItemColor.Blue, which -> setBreeze((byte) 0x02));
            dialog.addSheetItem(getResources().getString(R.string.breeze_mild), ActionSheetDialog
                    .SheetItemColor.Blue, which -> setBreeze((byte) 0x03));
            dialog.addSheetItem(getResources().getString(R.string.breeze_less), ActionSheetDialog
                    .SheetItemColor.Blue, which -> setBreeze((byte) 0x04));
            dialog.addCancelListener(v -> {
                setBreeze((byte) 0x01);
                dialog.dismiss();
            });
            dialog.show();
        }
    }

    /**
     * 查询室内湿度指令
     */
    public void sendQueryIndoorHumidityCmd() {
        sendB0commend(0x15, (byte) 0x00, (byte) 0x00);
    }

    /*
     * 蜂鸣声
     *
     * Buzzer
     * */
    public void setBuzzer(byte isOpen) {
        L.i("ac_cmd", "setBuzzer called value=" + isOpen);
        sendB0commend(0x2C, isOpen, (byte) 0x00, (byte) 0x02);
    }


    /**
     * 风吹人
     */

    public void sendWindBlowing(byte isOpen) {
        sendB0commend(0x32, isOpen, null, (byte) 0, (byte) 0);
    }

    /*
     * 风避人
     * */
    public void sendWindAvoid(byte isOpen) {
        sendB0commend(0x33, isOpen, null, (byte) 0, (byte) 0);
    }


    /*
     * SMART EYE
     *
     * */
    public void sendSmartEyeCmd(byte isOpen) {
        L.i("ac_cmd", "sendSmartEyeCmd called value=" + isOpen);
        sendB0commend(0x30, isOpen, (byte) 0x00);
    }

    /*
     * 一键无风
     *
     * */
    public void setOneKeyNoWindOnMe(byte onoff) {
        L.i("ac_cmd", "setOneKeyNoWindOnMe called value=" + onoff);
        sendB0commend(0x42, onoff, (byte) 0x00);
    }

    /*
     * 公共清洁
     *
     * */
    public void setSelfCleanOn(byte onoff) {
        L.i("ac_cmd", "setSelfCleanOn called value=" + onoff);
        sendB0commend(0x39, onoff, (byte) 0x00);
    }

    /*
     * 无风感
     *
     * */
    public void setWindFeel(byte onoff) {
        sendB0commend((getB1() != null && getB1().isNoWindFeelOn == false) ? 0x64 : 0x63, (byte) onoff);
    }

    public void setWindFeel() {
        setWindFeel((byte) 1);
    }

    /**
     * 微风选项
     *
     * @param isOpen
     */
    public void setBreeze(byte isOpen) {
        L.i("ac_cmd", "setBreeze called value=" + isOpen);
        sendB0commend(0x43, isOpen, (byte) 0x01);
    }

    /**
     * 级联
     *
     * @param position
     */
    private void setCascadeOptionFunc(int position, boolean isOpen) {
        byte[] value = new byte[2];

        if (isOpen) {
            value[0] = 0x01; // 功能打开
            getB1().cascadeEnable = true;
            if (position == 1) {
                value[1] = 1;
                getB1().cascadeOption = 1;// 开启上级联
            } else {
                value[1] = 2;
                getB1().cascadeOption = 2;// 开启下级联
            }
        } else {
            value[0] = 0x00;
            value[1] = 0x00;
            getB1().cascadeEnable = false;
            getB1().cascadeOption = 0;// 关闭级联
        }
        sendB0commend(0x59, (byte) 0x00, value, (byte) 0x00, (byte) 0x00);
    }


    /**
     * @param position
     * @param isOpen   是否打开避风
     */
    private void setBreezeOptionFunc(int position, boolean isOpen) {
        int value;
        if (isOpen) {
            switch (position) {
                case 0:
                    value = 0;
                    break;
                case 1:
                    value = 1;
                    break;
                case 2:
                    value = 2;
                    break;
                case 3:
                    value = 3;
                    break;
                default:
                    value = 0;
                    break;
            }
            getB1().isOneKeyNoWindOnMeOn = true;
            getB1().breezeOption = value;
            sendB0commend(0x58, (byte) value, (byte) 0x00);
        } else {
            getB1().isOneKeyNoWindOnMeOn = false;
            setOneKeyNoWindOnMe(getB1().isOneKeyNoWindOnMeOn ? (byte) 2 : (byte) 1);
        }
    }

    /**
     * Stores the gear value in B1 first, then sends type 0x48. The dialog passes 75, 50, or 100
     * for off.
     */
    private void setGearOptionFunc(int gear) {
        getB1().gearOption = gear;
        sendB0commend(0x48, (byte) gear, (byte) 0x01);
    }

    /**
     * 爆冷功能
     *
     * <p/>
     * JetCool
     *
     * @param onoff
     */
    public void setJetCoolCommend(byte onoff) {
        L.i("ac_cmd", "setJetCoolCommend called value=" + onoff);
        sendB0commend(0x67, onoff, (byte) 0x01);
    }


    /*
    * send
    *
    * */
    public void sendB0commend(int type, byte value, byte[] value1, byte b, byte cmd0) {
        BusinessApi.getInstance().transportCmdB0(mDevice.getApplianceInfo(), new CommandB0Response() {
            @Override
            public void notifyData(DeviceBean status) {
                if (status instanceof B0Status) {
                    B0Status b0Status = (B0Status) status;
                    setB0(b0Status);
                } else if (status instanceof B1Status) {
                    B1Status b1Status = (B1Status) status;
                    setB1(b1Status);
                }
                Message message = Message.obtain();
                message.what = DEVICE_RESULT_B0;
                message.obj = status;
                if (getHandler() != null) {
                    getHandler().removeMessages(DEVICE_RESULT_B0);
                    getHandler().sendMessageDelayed(message, 50);
                }
            }

            @Override
            public void notifyErrorData(BaseMessage msg, DeviceBean status) {
            }
        }, type, value, value1, b, cmd0);
    }


    /**
     * Three-argument form: no payload, b as the third byte and 0 as the last byte.
     */
    public void sendB0commend(int type, byte value, byte b) {
        sendB0commend(type, value, null, b, (byte) 0);
    }

    /**
     * Four-argument form: no payload, with f and g as the last two bytes.
     */
    public void sendB0commend(int type, byte value, byte f, byte g) {
        sendB0commend(type, value, null, f, g);
    }

    /**
     * Two-argument form: the value goes into the third byte and the value byte is always 0. For
     * example, sendB0commend(0x63, 1) becomes (0x63, 0, null, 1, 0).
     */
    public void sendB0commend(int type, byte value) {
        sendB0commend(type, (byte) 0x00, value);
    }


    // 灯光设置
    private void sendLightCommend() {
        if (mDevice == null) {
            showToast(R.string.Deviceisnotconnected);
            return;
        }
        try {
            byte[] bytes = ((FactoryDataBody) FactoryDataBody.cmdLightRequest()).toBytes();
            BusinessApi.getInstance().transportCmd41ForLight(bytes, mDevice.getApplianceInfo(), new
                    CommandC0Response() {
                        @Override
                        public void notifyErrorData(BaseMessage msg, DeviceBean device) {
                        }

                        @Override
                        public void notifyData(DeviceBean status) {
                            if (status instanceof B1Status) {
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * =================== SLEEP ===========================
     *
     * */

    /**
     * 是否是睡眠状态
     */
    private boolean isSleepOn = false;

    /**
     * 查询曲线
     */
    public void getSleepCurveStatus() {
        if (mDevice != null) {
            try {
                BusinessApi.getInstance().getSleepCurveStatus(mDevice.getDeviceId(), 2, new
                        GetSleepCurveStatusResponse() {
                            @Override
                            public void receiveData(BaseMessage msg, CurveSleep[] curveSleeps) {
                                if (curveSleeps == null) {
                                    return;
                                }
                                if (msg.getCode() == 0) {
                                    if (curveSleeps.length > 3) {
                                        Content.currCurve = curveSleeps[3];
                                        CurveSleep curveSleep = curveSleeps[3];
                                        // 保存数据到本地, 需要本地重新设置曲线
                                        mUtils.setLocalSleepCurve(Content.currCurve);
                                        isSleepOn = (curveSleep.getCurveStatus() == 2);
                                        // 更新睡眠状态
                                        mUtils.saveSleepStatus(isSleepOn);// 更新
                                        refresh();
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 发送睡眠命令
     */
    private void sendSleepCmdDelay() {
        App.getInstance().setControlling(true);//正在控制
        if (cachedThreadPool != null) {
            cachedThreadPool.execute(mSleepRunnable);
        }
    }

    /**
     * 关闭睡眠模式
     */
    private void closeSleepFun() {
        if (isSleepOn) {
            isSleepOn = false;
            sendSleepCmdDelay();
        }
    }

    /**
     * 睡眠runnable
     */
    Runnable mSleepRunnable = () -> {
        if (mDevice != null) {
            updateSleepFun();
        }
    };

    /**
     * Chooses start or stop from isSleepOn at the moment it runs on the pool.
     */
    private void updateSleepFun() {
        if (isSleepOn) {
            startSleepFun();
        } else {
            stopSleepFun();
        }
    }

    /**
     * Needs the curve saved by getSleepCurveStatus; without it nothing is sent. The curve is
     * tagged with the current mode. The stored flag becomes true only when the reply JSON has
     * errCode "0", and parse errors are printed.
     */
    private void startSleepFun() {
        try {
            if (mUtils != null) {
                // 本地获取曲线信息
                CurveSleep curveSleep = mUtils.getLocalSleepCurve();
                if (curveSleep != null) {
                    curveSleep.setCurveMode(getStatus().mode);
                    BusinessApi.getInstance().startSleepCurve(mDevice.getDeviceId(), curveSleep, data -> {
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                JSONObject json = new JSONObject(data);
                                if (json.has("errCode") && "0".equals(json.getString("errCode"))) {
                                    mUtils.saveSleepStatus(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * device stop sleep
     */
    public void stopSleepFun() {
        isSleepOn = false;
        BusinessApi.getInstance().stopSleepCurve(mDevice.getDeviceId(), data -> {
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.has("errCode") && "0".equals(json.getString("errCode"))) {
                        mUtils.saveSleepStatus(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     * ################################ Bean ==============================#=/
     *
     * */

    /***
     * 功能
     */
    public void setMenus(ArrayList<Menu> beanList) {
        mMenus = beanList;
    }

    /**
     * status
     */
    public DeviceStatus getStatus() {
        if (mDevice != null) {
            if (mDevice.getStatus() != null && mDevice.getStatus() instanceof DeviceStatus) {
                return (DeviceStatus) mDevice.getStatus();
            }
        }
        return new DeviceStatus();
    }

    /**
     * A1，B5为系统表，全部数据存此表
     */
    public CmdB5 getB5() {
        if (mDevice != null && mDevice.getB5() instanceof CmdB5) {
            return (CmdB5) mDevice.getB5();
        }
        return null;
    }

    public void setB5(CmdB5 B5) {
        if (mDevice != null) {
            mDevice.setB5(B5);
        }
    }

    /**
     * Null when there is no device or no B1 yet; B1-backed menus and popups then read as off or
     * skip updates.
     */
    public B1Status getB1() {
        if (mDevice == null) {
            return null;
        }
        if (mDevice.getB1() != null) {
            return mDevice.getB1();
        }
        return null;
    }

    public void setB1(B1Status status) {
        if (mDevice != null) {
            mDevice.setB1(status);
        }
    }

    /**
     * Stores the reply in the device's B1 slot, the same as setB1. The reply handler calls it with
     * B0Status replies.
     */
    public void setB0(B1Status status) {
        if (mDevice != null) {
            mDevice.setB1(status);
        }
    }


    /**
     * Calls toTemperature on the device's express with the current unit before returning it. Null
     * when there is no device or no express yet.
     */
    public Express getExpressBean() {
        if (mDevice != null && mDevice.getExpress() != null) {
            // 转换为express
            if (getStatus() != null) {
                mDevice.getExpress().toTemperature(getStatus().tempUnit == 1);
            }
            return mDevice.getExpress();
        }
        return null;
    }

    /*
     * popupwindow
     * 上下左右调节风向
     * */
    protected Dialog popupWindow4WindDirection;
    protected View mWindVP, mWindHP;
    protected ImageView mWindV_1, mWindV_2, mWindV_3, mWindV_4, mWindV_5;
    protected ImageView mWindH_1, mWindH_2, mWindH_3, mWindH_4, mWindH_5;

    /**
     * Builds the bottom dialog once, repaints its icons from B1 and shows only the rows B5
     * supports before opening it.
     */
    protected void showPopupWindow4WindDirection() {
        if (popupWindow4WindDirection == null) {
            View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout
                    .pop_window_wind_direction, null);
            popupWindow4WindDirection = new Dialog(this, R.style.ActionSheetDialogStyle);
            popupWindow4WindDirection.setContentView(popView);
            Window dialogWindow = popupWindow4WindDirection.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.x = 0;
            lp.y = 0;
            dialogWindow.setAttributes(lp);
            popupWindow4WindDirection.setCancelable(true);
            popupWindow4WindDirection.setCanceledOnTouchOutside(true);

            mWindV_1 = (ImageView) popView.findViewById(R.id.wind_v_1);
            mWindV_1.setOnClickListener(mWindDirectionListener);
            mWindV_2 = (ImageView) popView.findViewById(R.id.wind_v_2);
            mWindV_2.setOnClickListener(mWindDirectionListener);
            mWindV_3 = (ImageView) popView.findViewById(R.id.wind_v_3);
            mWindV_3.setOnClickListener(mWindDirectionListener);
            mWindV_4 = (ImageView) popView.findViewById(R.id.wind_v_4);
            mWindV_4.setOnClickListener(mWindDirectionListener);
            mWindV_5 = (ImageView) popView.findViewById(R.id.wind_v_5);
            mWindV_5.setOnClickListener(mWindDirectionListener);

            mWindH_1 = (ImageView) popView.findViewById(R.id.wind_h_1);
            mWindH_1.setOnClickListener(mWindDirectionListener);
            mWindH_2 = (ImageView) popView.findViewById(R.id.wind_h_2);
            mWindH_2.setOnClickListener(mWindDirectionListener);
            mWindH_3 = (ImageView) popView.findViewById(R.id.wind_h_3);
            mWindH_3.setOnClickListener(mWindDirectionListener);
            mWindH_4 = (ImageView) popView.findViewById(R.id.wind_h_4);
            mWindH_4.setOnClickListener(mWindDirectionListener);
            mWindH_5 = (ImageView) popView.findViewById(R.id.wind_h_5);
            mWindH_5.setOnClickListener(mWindDirectionListener);

            mWindVP = popView.findViewById(R.id.up_down_parent);
            mWindHP = popView.findViewById(R.id.left_right_parent);

            popView.findViewById(R.id.function_bt_ok).setOnClickListener(mWindDirectionListener);
        }
        updatePopView(getB1());

        if (getB5() != null) {
            mWindVP.setVisibility(getB5().hasVerticalWind ? View.VISIBLE : View.GONE);
            mWindHP.setVisibility(getB5().hasHorizontalWind ? View.VISIBLE : View.GONE);
        }
        popupWindow4WindDirection.show();
    }

    /**
     * Lights one icon per axis by value: 1–24 the first, 25–49 the second, 50–74 the third, 75–99
     * the fourth and exactly 100 the fifth. A value of 0 lights none. The buttons send 1, 25, 50,
     * 75 and 100, so each press lands in its own range.
     */
    private void updatePopView(B1Status status) {
        if (status == null) {
            return;
        }
        if (popupWindow4WindDirection == null) {
            return;
        }
        offAllImg();
        if (status.hWindDirection > 0 && status.hWindDirection < 25) {
            mWindH_1.setImageResource(R.drawable.icon_wind_h_1_on);
        } else if (status.hWindDirection >= 25 && status.hWindDirection < 50) {
            mWindH_2.setImageResource(R.drawable.icon_wind_h_2_on);
        } else if (status.hWindDirection >= 50 && status.hWindDirection < 75) {
            mWindH_3.setImageResource(R.drawable.icon_wind_h_3_on);
        } else if (status.hWindDirection >= 75 && status.hWindDirection < 100) {
            mWindH_4.setImageResource(R.drawable.icon_wind_h_4_on);
        } else if (status.hWindDirection == 100) {
            mWindH_5.setImageResource(R.drawable.icon_wind_h_5_on);
        }
        if (status.vWindDirection > 0 && status.vWindDirection < 25) {
            mWindV_1.setImageResource(R.drawable.icon_wind_v_1_on);
        } else if (status.vWindDirection >= 25 && status.vWindDirection < 50) {
            mWindV_2.setImageResource(R.drawable.icon_wind_v_2_on);
        } else if (status.vWindDirection >= 50 && status.vWindDirection < 75) {
            mWindV_3.setImageResource(R.drawable.icon_wind_v_3_on);
        } else if (status.vWindDirection >= 75 && status.vWindDirection < 100) {
            mWindV_4.setImageResource(R.drawable.icon_wind_v_4_on);
        } else if (status.vWindDirection == 100) {
            mWindV_5.setImageResource(R.drawable.icon_wind_v_5_on);
        }
    }

    /**
     * Resets all ten icons to their off images before updatePopView lights the current ones.
     */
    private void offAllImg() {
        mWindH_1.setImageResource(R.drawable.icon_wind_h_1);
        mWindH_2.setImageResource(R.drawable.icon_wind_h_2);
        mWindH_3.setImageResource(R.drawable.icon_wind_h_3);
        mWindH_4.setImageResource(R.drawable.icon_wind_h_4);
        mWindH_5.setImageResource(R.drawable.icon_wind_h_5);

        mWindV_1.setImageResource(R.drawable.icon_wind_v_1);
        mWindV_2.setImageResource(R.drawable.icon_wind_v_2);
        mWindV_3.setImageResource(R.drawable.icon_wind_v_3);
        mWindV_4.setImageResource(R.drawable.icon_wind_v_4);
        mWindV_5.setImageResource(R.drawable.icon_wind_v_5);
    }

    /*
     * 发送风向: 9-垂直, 10-水平
     * */
    public void sendWindDirection(int windType, byte value) {
        if (windType == 9) {// 垂直
            getB1().vWindDirection = value;
        } else {
            getB1().hWindDirection = value;
        }

        sendB0commend(windType, (byte) value, (byte) 0);
        updatePopView(getB1());
        refresh();
    }

    /**
     * Each icon sends its fixed value for its axis (9 vertical, 10 horizontal); OK only closes the
     * popup.
     */
    View.OnClickListener mWindDirectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wind_v_1:
                    sendWindDirection(9, (byte) 1);
                    break;
                case R.id.wind_v_2:
                    sendWindDirection(9, (byte) 25);
                    break;
                case R.id.wind_v_3:
                    sendWindDirection(9, (byte) 50);
                    break;
                case R.id.wind_v_4:
                    sendWindDirection(9, (byte) 75);
                    break;
                case R.id.wind_v_5:
                    sendWindDirection(9, (byte) 100);
                    break;

                case R.id.wind_h_1:
                    sendWindDirection(10, (byte) 1);
                    break;
                case R.id.wind_h_2:
                    sendWindDirection(10, (byte) 25);
                    break;
                case R.id.wind_h_3:
                    sendWindDirection(10, (byte) 50);
                    break;
                case R.id.wind_h_4:
                    sendWindDirection(10, (byte) 75);
                    break;
                case R.id.wind_h_5:
                    sendWindDirection(10, (byte) 100);
                    break;
                case R.id.function_bt_ok:
                    if (popupWindow4WindDirection != null) {
                        popupWindow4WindDirection.dismiss();
                    }
                    break;
            }
        }
    };

    /*
     * 四向出风 wind up down left right value
     *
     * popupwindow
     *
     * four_direction_wind
     *
     * */
    protected Dialog popupWindow4FourWindDirection;
    protected View mWindUP, mWindDP;
    protected ImageView mWindU_1, mWindU_2, mWindU_3, mWindU_4;
    protected ImageView mWindD_1, mWindD_2, mWindD_3, mWindD_4;


    /**
     * Builds the dialog once, repaints from B1 and shows the second row only for twin units before
     * opening it.
     */
    protected void showPopupWindow4FourWindDirection() {
        if (popupWindow4FourWindDirection == null) {
            View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout
                    .pop_window_four_wind_direction, null);
            popupWindow4FourWindDirection = new Dialog(this, R.style.ActionSheetDialogStyle);
            popupWindow4FourWindDirection.setContentView(popView);
            Window dialogWindow = popupWindow4FourWindDirection.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.x = 0;
            lp.y = 0;
            dialogWindow.setAttributes(lp);
            popupWindow4FourWindDirection.setCancelable(true);
            popupWindow4FourWindDirection.setCanceledOnTouchOutside(true);

            mWindU_1 = (ImageView) popView.findViewById(R.id.wind_v_1);
            mWindU_1.setOnClickListener(mWindFourDirectionListener);
            mWindU_2 = (ImageView) popView.findViewById(R.id.wind_v_2);
            mWindU_2.setOnClickListener(mWindFourDirectionListener);
            mWindU_3 = (ImageView) popView.findViewById(R.id.wind_v_3);
            mWindU_3.setOnClickListener(mWindFourDirectionListener);
            mWindU_4 = (ImageView) popView.findViewById(R.id.wind_v_4);
            mWindU_4.setOnClickListener(mWindFourDirectionListener);


            mWindD_1 = (ImageView) popView.findViewById(R.id.wind_h_1);
            mWindD_1.setOnClickListener(mWindFourDirectionListener);
            mWindD_2 = (ImageView) popView.findViewById(R.id.wind_h_2);
            mWindD_2.setOnClickListener(mWindFourDirectionListener);
            mWindD_3 = (ImageView) popView.findViewById(R.id.wind_h_3);
            mWindD_3.setOnClickListener(mWindFourDirectionListener);
            mWindD_4 = (ImageView) popView.findViewById(R.id.wind_h_4);
            mWindD_4.setOnClickListener(mWindFourDirectionListener);

            mWindUP = popView.findViewById(R.id.up_down_parent);
            mWindDP = popView.findViewById(R.id.left_right_parent);

            mSwitchBtn = (ImageView) popView.findViewById(R.id.switch_button);
            mSwitchBtn.setOnClickListener(mWindFourDirectionListener);
            popView.findViewById(R.id.function_bt_ok).setOnClickListener(mWindFourDirectionListener);
        }

        updateFourPopView(getB1());

        if (getB5() != null) {
            mWindDP.setVisibility(getB5().isTwins ? View.VISIBLE : View.GONE);
        }
        popupWindow4FourWindDirection.show();
    }

    /**
     * Needs at least four values per row. A byte of 0x66 lights that side, in the order up, right,
     * down, left. The master switch shows on when B1 reports four-direction on.
     */
    private void updateFourPopView(B1Status status) {
        if (status == null) {
            return;
        }
        if (popupWindow4FourWindDirection == null) {
            return;
        }

        int iconDownOn = R.drawable.icon_wind_d_on;
        int iconRightOn = R.drawable.icon_wind_r_on;
        int iconUpOn = R.drawable.icon_wind_u_on;
        int iconLeftOn = R.drawable.icon_wind_l_on;

        int iconDownOff = R.drawable.icon_wind_d;
        int iconRightOff = R.drawable.icon_wind_r;
        int iconUpOff = R.drawable.icon_wind_u;
        int iconLeftOff = R.drawable.icon_wind_l;


        if (status.mMasterValues != null && status.mMasterValues.length > 3) {
            mWindU_1.setImageResource(status.mMasterValues[0] == 0x66 ? iconUpOn : iconUpOff);
            mWindU_2.setImageResource(status.mMasterValues[1] == 0x66 ? iconRightOn : iconRightOff);
            mWindU_3.setImageResource(status.mMasterValues[2] == 0x66 ? iconDownOn : iconDownOff);
            mWindU_4.setImageResource(status.mMasterValues[3] == 0x66 ? iconLeftOn : iconLeftOff);

        }
        if (status.mSlaveValues != null && status.mSlaveValues.length > 3) {
            mWindD_1.setImageResource(status.mSlaveValues[0] == 0x66 ? iconUpOn : iconUpOff);
            mWindD_2.setImageResource(status.mSlaveValues[1] == 0x66 ? iconRightOn : iconRightOff);
            mWindD_3.setImageResource(status.mSlaveValues[2] == 0x66 ? iconDownOn : iconDownOff);
            mWindD_4.setImageResource(status.mSlaveValues[3] == 0x66 ? iconLeftOn : iconLeftOff);
        }
        mSwitchBtn.setImageResource(status.isFourDirectionOn() ? R.drawable.switch_new_on : R.drawable.switch_new_off);
    }

    /**
     * mSwitchBtn
     */
    protected ImageView mSwitchBtn;

    /**
     * Each icon flips one byte in the B1 array between 0x66 and 0 in place, then sends the whole
     * array: type 0x30 for the main row, 0x31 for the second row.
     */
    View.OnClickListener mWindFourDirectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wind_v_1:
                    // 上下左右
                    if (getB1().mMasterValues != null) {
                        if (getB1().mMasterValues.length > 0) {
                            getB1().mMasterValues[0] = getB1().mMasterValues[0] == 0x66 ? (byte) (0) : (byte) 0x66;
                            sendFourWindDirection(0x30, getB1().mMasterValues);
                        }
                    }
                    break;
                case R.id.wind_v_2:
                    // 上下左右
                    if (getB1().mMasterValues != null) {
                        if (getB1().mMasterValues.length > 1) {
                            getB1().mMasterValues[1] = getB1().mMasterValues[1] == 0x66 ? (byte) (0) : (byte) 0x66;
                            sendFourWindDirection(0x30, getB1().mMasterValues);
                        }
                    }
                    break;
                case R.id.wind_v_3:
                    // 上下左右
                    if (getB1().mMasterValues != null) {
                        if (getB1().mMasterValues.length > 2) {
                            getB1().mMasterValues[2] = getB1().mMasterValues[2] == 0x66 ? (byte) (0) : (byte) 0x66;
                            sendFourWindDirection(0x30, getB1().mMasterValues);
                        }
                    }
                    break;
                case R.id.wind_v_4:
                    // 上下左右
                    if (getB1().mMasterValues != null) {
                        if (getB1().mMasterValues.length > 3) {
                            getB1().mMasterValues[3] = getB1().mMasterValues[3] == 0x66 ? (byte) (0) : (byte) 0x66;
                            sendFourWindDirection(0x30, getB1().mMasterValues);
                        }
                    }
                    break;
                // slave
                case R.id.wind_h_1:
                    // 上下左右
                    if (getB1().mSlaveValues != null) {
                        if (getB1().mSlaveValues.length > 0) {
                            getB1().mSlaveValues[0] = getB1().mSlaveValues[0] == 0x66 ? (byte) (0) : (byte) 0x66;
                            sendFourWindDirection(0x31, getB1().mSlaveValues);
                        }
                    }
                    break;
                case R.id.wind_h_2:
                    // 上下左右
                    if (getB1().mSlaveValues != null) {
                        if (getB1().mSlaveValues.length > 1) {
                            getB1().mSlaveValues[1] = getB1().mSlaveValues[1] == 0x66 ? (byte) (0) : (byte) 0x66;
                            sendFourWindDirection(0x31, getB1().mSlaveValues);
                        }
                    }
                    break;
                case R.id.wind_h_3:
                    // 上下左右
                    if (getB1().mSlaveValues != null) {
                        if (getB1().mSlaveValues.length > 2) {
                            getB1().mSlaveValues[2] = getB1().mSlaveValues[2] == 0x66 ? (byte) (0) : (byte) 0x66;
                            sendFourWindDirection(0x31, getB1().mSlaveValues);
                        }
                    }
                    break;
                case R.id.wind_h_4:
                    // 上下左右
                    if (getB1().mSlaveValues != null) {
                        if (getB1().mSlaveValues.length > 3) {
                            getB1().mSlaveValues[3] = getB1().mSlaveValues[3] == 0x66 ? (byte) (0) : (byte) 0x66;
                            sendFourWindDirection(0x31, getB1().mSlaveValues);
                        }
                    }
                    break;
                case R.id.switch_button:
                    // 总开关4个都有值
                    byte[] values = new byte[]{0x66, 0x66, 0x66, 0x66};
                    if (getB1() != null && getB1().isFourDirectionOn()) {
                        values = new byte[]{0x00, 0x00, 0x00, 0x00};
                    }
                    getB1().mMasterValues = values;
                    sendFourWindDirection(0x30, values);
                    if (getB5().isTwins) {
                        getB1().mSlaveValues = values;
                        sendFourWindDirection(0x31, values);
                    }

                    break;
                case R.id.function_bt_ok:
                    if (popupWindow4FourWindDirection != null) {
                        popupWindow4FourWindDirection.dismiss();
                    }
                    break;
            }
        }
    };


    /**
     * Stores the array in B1 for the given row and repaints the popup before sending with last
     * byte 2, so the icons change without waiting for the device.
     */
    public void sendFourWindDirection(int windType, byte[] values) {
        if (getB1() != null) {
            if (windType == 0x30) {// 主机
                getB1().mMasterValues = values;
            } else {
                getB1().mSlaveValues = values;
            }
            updateFourPopView(getB1());
        }
        sendB0commend(windType, (byte) 0, values, (byte) 0x00, (byte) 0x02);
        refresh();
    }

    /**
     * The two page dots show only when there are two pages, and the selected page's dot uses the
     * filled image.
     */
    private void updateDot(int position) {
        if (mFragments != null && mFragments.length >= 2) {
            findViewById(R.id.v_dot0).setVisibility(View.VISIBLE);
            findViewById(R.id.v_dot1).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.v_dot0)).setImageResource(position == 0 ? R.drawable.page_point : R.drawable
                    .page_point_21);
            ((ImageView) findViewById(R.id.v_dot1)).setImageResource(position == 1 ? R.drawable.page_point : R.drawable
                    .page_point_21);
        } else {
            findViewById(R.id.v_dot0).setVisibility(View.GONE);
            findViewById(R.id.v_dot1).setVisibility(View.GONE);
        }
    }

    /**
     * Built once. Choices are matched by their label text: upper gives option 1, lower option 2,
     * cancel switches cascade off. Before showing, the current option is preselected, or nothing
     * when cascade is off.
     */
    private void showCascadeOptionDialog() {
        if (mCascadeOptionDialog == null) {
            List<BottomDialog.ListItem> list = new ArrayList<>();
            BottomDialog.ListItem upperItem = new BottomDialog.ListItem(getString(R.string.option_upper));
            BottomDialog.ListItem downItem = new BottomDialog.ListItem(getString(R.string.option_downer));
            BottomDialog.ListItem cancelItem = new BottomDialog.ListItem(getString(R.string.option_cancel));

            list.add(upperItem);
            list.add(downItem);
            list.add(cancelItem);
            mCascadeOptionDialog = new BottomDialog(this)
                    .setNeedSelectionFlag(true).setCanceledOnTouchOutside(true).addListItems(list).setOnItemClickListener
                            (new BottomDialog.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(BottomDialog.ListItem item) {
                                    if (getString(R.string.option_upper).equals(item.getStrName())) {
                                        // 上级联
                                        setCascadeOptionFunc(1, true);
                                    } else if (getString(R.string.option_downer).equals(item.getStrName())) {
                                        // 下级联
                                        setCascadeOptionFunc(2, true);
                                    } else if (getString(R.string.option_cancel).equals(item.getStrName())) {
                                        // 关闭级联
                                        setCascadeOptionFunc(1, false);
                                    }
                                    updateMenuUI();
                                }
                            }).builder();
        }
        if (getB1() != null) {
            if (getB1().cascadeOption == 1) {
                mCascadeOptionDialog.setCurrentSelectedPosition(0);
            } else if (getB1().cascadeOption == 2) {
                mCascadeOptionDialog.setCurrentSelectedPosition(1);
            }
            if (getB1().cascadeEnable == false) {
                mCascadeOptionDialog.setCurrentSelectedPosition(-1);// no select
            }
        }
        mCascadeOptionDialog.show();
    }

    private BottomDialog mCascadeOptionDialog;

    /**
     * Built once. Upper sends breeze option 2, lower option 3, and cancel turns one-key off.
     * Preselects row 0 for option 2 and row 1 for option 3 while one-key is on, and nothing
     * otherwise.
     */
    private void showBreezeOptionDialog() {
        if (mBreezeOptionDialog == null) {
            List<BottomDialog.ListItem> list = new ArrayList<>();
            BottomDialog.ListItem upperItem = new BottomDialog.ListItem(getString(R.string.option_upper));
            BottomDialog.ListItem downItem = new BottomDialog.ListItem(getString(R.string.option_downer));
            BottomDialog.ListItem cancelItem = new BottomDialog.ListItem(getString(R.string.option_cancel));

            list.add(upperItem);
            list.add(downItem);
            list.add(cancelItem);
            mBreezeOptionDialog = new BottomDialog(this)
                    .setNeedSelectionFlag(true).setCanceledOnTouchOutside(true).addListItems(list).setOnItemClickListener
                            (new BottomDialog.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(BottomDialog.ListItem item) {
                                    if (getString(R.string.option_upper).equals(item.getStrName())) {
                                        // 上避风
                                        setBreezeOptionFunc(2, true);
                                    } else if (getString(R.string.option_downer).equals(item.getStrName())) {
                                        // 下避风
                                        setBreezeOptionFunc(3, true);
                                    } else if (getString(R.string.option_cancel).equals(item.getStrName())) {
                                        // 关闭避风选项
                                        setBreezeOptionFunc(2, false);
                                    }
                                    updateMenuUI();
                                }
                            }).builder();
        }
        if (getB1() != null) {
            if (getB1().isOneKeyNoWindOnMeOn) {
                if (getB1().breezeOption == 2) {
                    mBreezeOptionDialog.setCurrentSelectedPosition(0);
                } else if (getB1().breezeOption == 3) {
                    mBreezeOptionDialog.setCurrentSelectedPosition(1);
                }
            } else {
                mBreezeOptionDialog.setCurrentSelectedPosition(-1);// no select
            }
        }
        mBreezeOptionDialog.show();
    }

    private BottomDialog mBreezeOptionDialog;

    /**
     * Built once with 75%, 50% and cancel, which send 75, 50 and 100. Preselection: 100 or more
     * selects cancel, 75 or more selects 75%, 50 or more selects 50%; a lower value leaves the
     * earlier selection.
     */
    private void showGearDialog() {
        if (mGearDialog == null) {
            List<BottomDialog.ListItem> list = new ArrayList<>();
            BottomDialog.ListItem upperItem = new BottomDialog.ListItem("75%");
            BottomDialog.ListItem downItem = new BottomDialog.ListItem("50%");
            BottomDialog.ListItem cancelItem = new BottomDialog.ListItem(getString(R.string.option_cancel));

            int selectedTextColor = getResources().getColor(R.color.text_blue_normal);
            int unselectedTextColor = getResources().getColor(R.color.black);
            upperItem.setSelectedTextColor(selectedTextColor);
            upperItem.setUnSelectedTextColor(unselectedTextColor);
            downItem.setSelectedTextColor(selectedTextColor);
            downItem.setUnSelectedTextColor(unselectedTextColor);
            cancelItem.setSelectedTextColor(selectedTextColor);
            cancelItem.setUnSelectedTextColor(unselectedTextColor);

            list.add(upperItem);
            list.add(downItem);
            list.add(cancelItem);
            mGearDialog = new BottomDialog(this)
                    .setNeedSelectionFlag(true).setCanceledOnTouchOutside(true).addListItems(list).setOnItemClickListener
                            (new BottomDialog.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(BottomDialog.ListItem item) {
                                    if ("75%".equals(item.getStrName())) {
                                        setGearOptionFunc(75);
                                    } else if ("50%".equals(item.getStrName())) {
                                        setGearOptionFunc(50);
                                    } else if (getString(R.string.option_cancel).equals(item.getStrName())) {
                                        // 关闭换挡
                                        setGearOptionFunc(100);
                                    }
                                    updateMenuUI();
                                }
                            }).builder();
        }
        if (getB1() != null) {
            if (!getB1().hasGear) {
                mGearDialog.setCurrentSelectedPosition(-1);// no select
            } else {
                if (getB1().gearOption >= 100) {
                    mGearDialog.setCurrentSelectedPosition(2);
                } else if (getB1().gearOption >= 75) {
                    mGearDialog.setCurrentSelectedPosition(0);
                } else if (getB1().gearOption >= 50) {
                    mGearDialog.setCurrentSelectedPosition(1);
                }
            }
        }
        mGearDialog.show();
    }

    private BottomDialog mGearDialog;

    /**
     * The red dot on the more icon stays visible until the FUNCTION_DESCRIPTION_READ_RECORD
     * preference is true.
     */
    private void checkMoreRedPoint() {
        View redPointView = findViewById(R.id.top_right_red_point);
        if (redPointView == null) {
            return;
        }
        boolean hasReadDescription = (boolean) SharedPreferencesTool.getObj(this,
                "FUNCTION_DESCRIPTION_READ_RECORD", false);
        if (hasReadDescription) {
            redPointView.setVisibility(View.INVISIBLE);
        } else {
            redPointView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repaints on the red-point broadcast, which makeIntentFilter below adds to this screen's
     * filter.
     */
    @Override
    protected void handleAction(String actionType, Intent intent) {
        super.handleAction(actionType, intent);
        if ("ACTION_RED_POINT_UPDATE".equals(intent.getAction())) {
            refresh();
        }
    }

    @Override
    protected IntentFilter makeIntentFilter() {
        IntentFilter filter = super.makeIntentFilter();
        filter.addAction("ACTION_RED_POINT_UPDATE");
        return filter;
    }


    /**
     * Any device status event schedules a repaint; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(DeviceStatusNotifyEvent event) {
        if (event != null) {
            refresh();
        }
    }


    /**
     * Renames the title only for a non-empty name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(UpdateDeviceNameEvent event) {
        if (event != null) {
            if (!TextUtils.isEmpty(event.getName())) {
                initTitle(event.getName());
            }
        }
    }


}
