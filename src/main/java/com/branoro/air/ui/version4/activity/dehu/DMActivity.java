/*
 * Drives a dehumidifier control screen: it binds to one Device picked by list index from the
 * intent, shows that device's status object in the views, and writes user changes directly into
 * the same status object before sending it. Most edits go through sendCmdDelay, which sets the
 * app-wide controlling flag and debounces a device send by 300 ms. A self-reposting runnable
 * refreshes the screen every 10 seconds, but only while that flag is clear. Resume, status-change
 * callbacks and network responses all lead to refresh(), which also raises the water-full,
 * tank-skew and one-time filter dialogs.
 */
package com.branoro.air.ui.version4.activity.dehu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.event.MessageEvent;
import com.branoro.air.ui.event.UpdateDeviceNameEvent;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.RefreshFunctionDialog;
import com.branoro.air.ui.tools.Utils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.air.ui.version4.beans.OnStatusChangeListener;
import com.branoro.air.ui.view.CylinderView;
import com.branoro.air.ui.view.DMSeekBar;
import com.branoro.air.ui.view.DmWaterFullDialog;
import com.branoro.air.ui.view.DmWaterLevelDialog;
import com.branoro.air.ui.view.DmWaterTankSkewDialog;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.bean.base.DeviceBean;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DMActivity extends JBaseActivity implements OnStatusChangeListener, DMListener {

    /**
     * Public so other code can post a toast through this activity's handler; handleMsg reads
     * msg.obj as the String to show.
     */
    public static final int TOAST_MESSAGE = 2;
    private static final int ACTION_REFRESH_UI = 103;
    /**
     * Interval of the periodic status refresh loop, in milliseconds (10 s).
     */
    private static final int ACTION_REFRESH_UI_TIME = 10 * 1000;
    /**
     * Constant true, so refreshUI always refreshes the fan, mode and scene menus.
     */
    private static final boolean isTYPE_1 = true;
    private static final int ACTION_ANIMATION_DURATION = 200;
    DMSeekBar mSeekBar;

    View mMode1;
    View mMode2;
    View mMode3;
    View mMode4;
    ImageView mModeImg1;
    ImageView mModeImg2;
    ImageView mModeImg3;
    ImageView mModeImg4;
    TextView mModeTxt1;
    TextView mModeTxt2;
    TextView mModeTxt3;
    TextView mModeTxt4;
    private Boolean isSleepOn = false;
    private Boolean isLivingOn = false;
    private Boolean isStorageOn = false;
    private ImageView mIconSleep;
    private ImageView mIconLiving;
    private ImageView mIconStorage;
    private RelativeLayout mSleepView;
    private RelativeLayout mLivingView;
    private RelativeLayout mStorageView;
    private ImageView mBtnOpen;
    private TextView mRoomHumidity;
    private TextView mFanHigh;
    private TextView mFanMed;
    private TextView mFanLow;
    private RelativeLayout mRelativeLayoutView;
    private CylinderView mCylinderView;
    private Device mDevice;
    /**
     * Cleared after the first refresh, so the filter-clean reminder is considered at most once per
     * activity instance.
     */
    private boolean isFirstShow = true;//是否首次显示
    /**
     * True between the start and the stop of a seek bar drag.
     */
    boolean isStartTrackingTouch = false;//是否触摸滑动
    /**
     * Scale value passed to the cylinder view and the water level dialog, one of 0, 7, 10, 13 or
     * 16, not a percentage.
     */
    int mCurrentWaterLevel = 0;
    /**
     * Warning level in steps of 25 percent: the status field tankWaringLevel divided by 25, so 75
     * percent is stored as 3.
     */
    int mWaringLevel = 1;            // 警报水位
    private DmWaterLevelDialog mDmWaterLevelDialog;
    /**
     * Overlay shown while the device is off; its touch listener consumes every event so the
     * controls beneath cannot be used.
     */
    private View mCloseBg;                              //关机遮罩
    TextView mCurrentWaterTxt;                          // 当前水箱水位
    TextView mFullTimeTxt;                              // 水满时间
    private DmWaterFullDialog mDmWaterFullDialog;
    private DmWaterTankSkewDialog mDmWaterTankSkewDialog;
    /**
     * Periodic loop: refreshDeviceStatus schedules this same runnable again 10 s later, then the
     * empty message makes handleMsg refresh the screen. It keeps repeating until
     * stopTimerToRefreshDeviceList removes it.
     */
    Runnable mRunnable = () -> {
        // 1.刷新设备当前状态
        refreshDeviceStatus();
        // 2.下次刷新状态定时器
        getHandler().sendEmptyMessage(ACTION_REFRESH_UI);
    };

    /**
     * Sends the device's current status object as a control command. Posting it through the
     * handler lets sendCmd and sendCmdDelay cancel a pending send first, so only the latest state
     * goes out.
     */
    Runnable mSendCmdRunnable = () -> {
        if (getDevice() != null) {
            getDevice().sendControlCmd();
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the refresh loop and detaches the status listener before teardown, so no callback
        // reaches a destroyed activity.
        stopTimerToRefreshDeviceList();
        if (getDevice() != null) {
            getDevice().removeStatusChangeListener(this);
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onReceiveEvent gets device name updates; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        Utils.setAndroidNativeLightStatusBar(this, true);
        // seek bar
        mSeekBar = this.<DMSeekBar>findViewById(R.id.seek_bar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled; programmatic setProgress calls from refreshSeekBar
                // also land here and must not send a command.
                if (fromUser) {
                    printLog("onProgressChanged progress = " + progress);
                    // Clamps progress to 1..11, which gives a target humidity range of 35..85
                    // percent in steps of 5.
                    if (progress < 1) {
                        seekBar.setProgress(1);
                        progress = 1;
                    } else if (progress > 11) {
                        seekBar.setProgress(11);
                        progress = 11;
                    }
                    // 1.更新湿度值到UI
                    int humidity = progress + 6;
                    humidity *= 5;
                    // A changed target also forces setMode 1 and schedules a debounced send. An
                    // unchanged value clears the controlling flag, so periodic refreshes can
                    // redraw the screen again.
                    if (getStatus().humidity_set != humidity) {
                        getStatus().humidity_set = humidity;
                        getStatus().setMode = 1;
                        sendCmdDelay();
                        refresh();
                    } else {
                        App.getInstance().setControlling(false);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                printLog("onStartTrackingTouch ");
                // Set at the start of a drag so that timer-driven refreshes do not move the thumb
                // under the user's finger.
                App.getInstance().setControlling(true);
                isStartTrackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isStartTrackingTouch = false;
                printLog("onStopTrackingTouch ");

            }
        });

        mMode1 = findViewById(R.id.dm_icon_1_parent);
        mMode2 = findViewById(R.id.dm_icon_2_parent);
        mMode3 = findViewById(R.id.dm_icon_3_parent);
        mMode4 = findViewById(R.id.dm_icon_4_parent);
        mModeImg1 = findViewById(R.id.dm_icon_1_icon);
        mModeImg2 = findViewById(R.id.dm_icon_2_icon);
        mModeImg3 = findViewById(R.id.dm_icon_3_icon);
        mModeImg4 = findViewById(R.id.dm_icon_4_icon);
        mModeTxt1 = findViewById(R.id.dm_icon_1_text);
        mModeTxt2 = findViewById(R.id.dm_icon_2_text);
        mModeTxt3 = findViewById(R.id.dm_icon_3_text);
        mModeTxt4 = findViewById(R.id.dm_icon_4_text);
        mBtnOpen = findViewById(R.id.open_btn);
        mCloseBg = this.findViewById(R.id.close_bg);
        // Returning true swallows every touch on the power-off overlay.
        mCloseBg.setOnTouchListener((v, event) -> true);

        mRoomHumidity = findViewById(R.id.tv_current_hum);
        mCylinderView = findViewById(R.id.cylinderView);
        mRelativeLayoutView = findViewById(R.id.rlt_dialog);
        mFanHigh = findViewById(R.id.tv_fan_high);
        mFanMed = findViewById(R.id.tv_fan_Med);
        mFanLow = findViewById(R.id.tv_fan_low);
        mIconSleep = findViewById(R.id.icon_bedroom);
        mIconLiving = findViewById(R.id.icon_livingroom);
        mIconStorage = findViewById(R.id.icon_waterbar);
        mSleepView = findViewById(R.id.rlt_bedroom);
        mLivingView = findViewById(R.id.rlt_livingroom);
        mStorageView = findViewById(R.id.rlt_waterbar);
        mDmWaterLevelDialog = new DmWaterLevelDialog(this);
        // 水满时间
        mCurrentWaterTxt = findViewById(R.id.current_water_txt);
        mFullTimeTxt = findViewById(R.id.water_level_reminder);

        // The medium fan speed option is shown only when MotorType equals 7 and is hidden
        // otherwise; if getB5() is null, the layout default is kept.
        if (getB5() != null) {
            boolean isTypeOn = getB5().MotorType == 7;
            findViewById(R.id.tv_fan_Med_parent).setVisibility(isTypeOn ? View.VISIBLE : View.GONE);
        }

        // With no bound device the screen has nothing to control, so it closes. Otherwise the menu
        // is adjusted to the device's feature flags.
        if (getDevice() == null) {
            finish();
            return;
        } else if (getB5() != null) {
            initMenuData();
        }
    }

    /**
     * Shows or hides mode entries from the device's feature flags: entry 1 follows DryClothes,
     * entry 3 follows AutoDehumi, and entry 4 shows when either Anion or Pumb is set. Entry 2 is
     * left as the layout defines it.
     */
    private void initMenuData() {
        if (getB5() != null) {
            DeHumiFunctions mFunctions = getB5();
            printLog("mFunctions = " + mFunctions);
            // 干衣
            if (mMode1 != null) {
                mMode1.setVisibility(mFunctions.DryClothes ? View.VISIBLE : View.GONE);
            }
            // 自动
            if (mMode3 != null) {
                mMode3.setVisibility(mFunctions.AutoDehumi ? View.VISIBLE : View.GONE);
            }
            // 负氧离子 / 水泵
            if (mMode4 != null && mModeTxt4 != null) {
                // When the pump feature is present, entry 4 is relabelled and given the pump icon
                // in place of the ion layout.
                if (mFunctions.Pumb) {
                    mModeImg4.setImageResource(R.drawable.dm_icon_pumb_off);
                    mModeTxt4.setText("Pump");
                }
                mMode4.setVisibility ((mFunctions.Anion || mFunctions.Pumb) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (getDeviceStatus() != null && mRoomHumidity != null) {
            mRoomHumidity.setText(getString(R.string.Room_Humidity) + getDeviceStatus().humidity + "%");
        }
        if (getStatus() != null && mBtnOpen != null) {
            mBtnOpen.setImageResource(getStatus().powerMode == 1 ? R.drawable.icon_dm_on : R.drawable.icon_dm_off);
            // The overlay is shown for any powerMode other than 1, which blocks the controls while
            // the device is off.
            mCloseBg.setVisibility(getStatus().powerMode == 1 ? View.GONE : View.VISIBLE);
        }
        // Skipped while controlling, so a status update arriving before the debounced command is
        // sent does not overwrite the user's pending change on screen.
        if (App.getInstance().isControlling() == false) {
            refreshUI();
        }
        // 水满提示
        showWaterFullDialog();
        // 水箱翻转检测
        showWaterTankSkewDialog();
        // 首次显示滤网清洁提醒
        showNestCheckReminder();
    }

    /**
     * Redraws the menus and the main controls from the current status without sending anything;
     * the power button handler calls it before sending.
     */
    public void refreshUI() {
        // menu
        if (isTYPE_1) {
            refreshFunUI();
            refreshMode();
            refreshScene();
        }
        // main
        refreshSeekBar();
        refreshWaterLevel();
    }

    /**
     * Highlights the fan label that matches windSpeed: 40 maps to low, 60 to medium and 80 to
     * high, each drawn bold at size 18. Any other value, or a null status, leaves all three at
     * normal size 12.
     */
    private void refreshFunUI() {
        if (mFanHigh == null || mFanMed == null || mFanLow == null) {
            return;
        }

        mFanLow.setTextSize((getStatus() != null && getStatus().windSpeed == 40) ? 18 : 12);
        mFanLow.setTypeface(Typeface.defaultFromStyle((getStatus() != null && getStatus().windSpeed == 40) ? Typeface.BOLD : Typeface.NORMAL));
        mFanMed.setTextSize((getStatus() != null && getStatus().windSpeed == 60) ? 18 : 12);
        mFanMed.setTypeface(Typeface.defaultFromStyle((getStatus() != null && getStatus().windSpeed == 60) ? Typeface.BOLD : Typeface.NORMAL));
        mFanHigh.setTextSize((getStatus() != null && getStatus().windSpeed == 80) ? 18 : 12);
        mFanHigh.setTypeface(Typeface.defaultFromStyle((getStatus() != null && getStatus().windSpeed == 80) ? Typeface.BOLD : Typeface.NORMAL));
    }

    private void refreshSeekBar() {
        if (mSeekBar != null && getStatus() != null) {
            // Inverse of the seek bar mapping with integer division, so a humidity_set of 52 gives
            // 52 / 5 - 6 = 4, the same as 50.
            mSeekBar.setProgress(getStatus().humidity_set / 5 - 6);
        }
    }

    private void refreshWaterLevel() {
        if (mCurrentWaterTxt != null) {
            mCurrentWaterTxt.setText("");
        }
        // The shown level is capped at the warning level. For example, tankLevel 80 with warning
        // 75 gives tempLevel 75, which maps to cylinder value 13.
        int tempLevel = 0;
        if (getStatus() != null) {
            if (getStatus().tankLevel > getStatus().tankWaringLevel) {
                tempLevel = getStatus().tankWaringLevel;
            } else {
                tempLevel = getStatus().tankLevel;
            }
        }
        // Buckets the percentage into cylinder steps: 100 or more maps to 16, 75 to 13, 50 to 10,
        // 25 to 7, and anything below 25 maps to 0.
        if (tempLevel >= 100) {
            mCurrentWaterLevel = 16;
        } else if (tempLevel >= 75) {
            mCurrentWaterLevel = 13;
        } else if (tempLevel >= 50) {
            mCurrentWaterLevel = 10;
        } else if (tempLevel >= 25) {
            mCurrentWaterLevel = 7;
        } else {
            mCurrentWaterLevel = 0;
        }
        // 水满时间
        ((TextView) findViewById(R.id.current_water_txt_tag)).setText("Current water");
        findViewById(R.id.current_water_txt_unit).setVisibility(View.INVISIBLE);
        findViewById(R.id.current_water_full_parent).setVisibility(View.INVISIBLE);
        if (getStatus() != null) {
            // Converts the percentage to 25 percent steps with integer division, so 60 gives 2.
            // Without a status the previous value is kept.
            mWaringLevel = getStatus().tankWaringLevel / 25;
        }
        // The cylinder needs invalidate() because its fields are set directly rather than through
        // view properties.
        if (mCylinderView != null) {
            mCylinderView.setCurrentWater(mCurrentWaterLevel);
            mCylinderView.setWarningWater(String.valueOf(mWaringLevel));
            mCylinderView.invalidate();
        }
    }

    /**
     * Mode icons reflect setMode only while powered on: mode 4 turns icon 1 on, 2 turns icon 2 on
     * and 3 turns icon 3 on. Anion is checked before Pumb here, while onClick checks Pumb first.
     */
    private void refreshMode() {
        boolean isPowerOn = isPowerOn();
        if (isPowerOn) {
            mModeImg1.setImageResource(getDeviceStatus().setMode == 4 ? R.drawable.dm_icon_dry_on : R.drawable.dm_icon_dry_off);
            mModeImg2.setImageResource(getDeviceStatus().setMode == 2 ? R.drawable.dm_icon_continue_on : R.drawable.dm_icon_continue_off);
            mModeImg3.setImageResource(getDeviceStatus().setMode == 3 ? R.drawable.dm_icon_smart_on : R.drawable.dm_icon_smart_off);
            if (getB5 ().Anion) {
                mModeImg4.setImageResource(getDeviceStatus().ionSetSwitch == 1 ? R.drawable.dm_icon_negative_on : R.drawable.dm_icon_negative_off);
            } else if (getB5 ().Pumb) {
                mModeImg4.setImageResource(getDeviceStatus().pumpSwitch == 1 ? R.drawable.dm_icon_pumb_on : R.drawable.dm_icon_pumb_off);
            }
        } else {
            mModeImg1.setImageResource(R.drawable.dm_icon_dry_off);
            mModeImg2.setImageResource(R.drawable.dm_icon_continue_off);
            mModeImg3.setImageResource(R.drawable.dm_icon_smart_off);
            if (getB5 ().Anion) {
                mModeImg4.setImageResource(R.drawable.dm_icon_negative_off);
            } else if (getB5 ().Pumb) {
                mModeImg4.setImageResource(R.drawable.dm_icon_pumb_off);
            }
        }
    }

    /**
     * Recomputes the scene flags on every call. A scene counts as active only with windSpeed 80
     * and setMode 1, and then by humidity_set: 50 marks bedroom, 60 living room and 55 storage.
     */
    private void refreshScene() {
        isSleepOn = false;
        isLivingOn = false;
        isStorageOn = false;
        // 高风速 + 设定湿度模式下，按湿度值匹配场景
        if (getStatus() != null && getStatus().windSpeed == 80 && getStatus().setMode == 1) {
            if (getStatus().humidity_set == 50) {
                isSleepOn = true;
            } else if (getStatus().humidity_set == 60) {
                isLivingOn = true;
            } else if (getStatus().humidity_set == 55) {
                isStorageOn = true;
            }
        }
        // The flags are updated even when the device is off, so onClick's early returns still see
        // them; the icons just keep their last drawing.
        if (isPowerOn() == false) {
            return;
        }
        mIconSleep.setImageResource(isSleepOn ? R.drawable.icon_basement_select : R.drawable.icon_basement_unselect);
        mIconLiving.setImageResource(isLivingOn ? R.drawable.icon_basement_select : R.drawable.icon_basement_unselect);
        mIconStorage.setImageResource(isStorageOn ? R.drawable.icon_basement_select : R.drawable.icon_basement_unselect);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the refresh loop. The start method removes any queued runnable first, so
        // repeated resumes do not stack parallel loops.
        startTimerToRefreshDeviceStatus();
        // Clears a controlling flag left over from before the pause, so the refresh that follows
        // redraws everything from the device status.
        App.getInstance().setControlling(false);
        refresh();
    }

    @Override
    public void loadData() {
        // Resolves the device by its position in the app-wide device list. An index at or beyond
        // the list size leaves the device unset, and the screen then closes.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("DEVICE_INDEX_KEY")) {
                int index = getIntent().getIntExtra("DEVICE_INDEX_KEY", 0);
                printLog("index=" + index);
                if (index < App.getInstance().getDeviceList().size()) {
                    setDevice((Device) App.getInstance().getDeviceList().get(index));
                }
                if (getDevice() != null) {
                    getDevice().addStatusChangeListener(this);
                    // Writes the same status and feature objects back into the device through the
                    // typed setters after checking their types.
                    if (getDevice().getStatus() != null && getDevice().getStatus() instanceof DeHumidification) {
                        setStatus(((DeHumidification) getDevice().getStatus()));
                    }
                    if (getDevice().getB5() != null && getDevice().getB5() instanceof DeHumidification) {
                        setB5(((DeHumiFunctions) getDevice().getB5()));
                    }
                    printLog(getDevice().toString());
                }
            }
        }
        if (getDevice() == null) {
            finish();
            return;
        } else if (getB5() != null) {
            initMenuData();
        }
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.dm_back);
        initTopRight(true, 0, R.drawable.icon_dm_more);
        String title = "Dehumidifier";
        // Prefers the device's own name for the title; "Dehumidifier" is used only when no device
        // is bound.
        if (getDevice() != null) {
            title = getDevice().getName();
        }
        initTitle(title);
        ((TextView) findViewById(R.id.layout_top_title)).setTextColor(Color.BLACK);

        findViewById(R.id.action_bar).setBackgroundColor(Color.TRANSPARENT);
        ((ImageView) findViewById(R.id.layout_top_right_icon2)).setImageResource(R.drawable.dm_refresh_icon);
        findViewById(R.id.layout_top_right_icon2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_top_right_icon:
                navigate(DMMoreActivity.class);
                break;
            case R.id.layout_top_right_icon2:
                RefreshFunctionDialog refreshFunctionDialog = new RefreshFunctionDialog(this);
                refreshFunctionDialog.builder();
                refreshFunctionDialog.setOnClickRefresh(new RefreshFunctionDialog.OnClickRefresh() {
                    @Override
                    public void onRefresh(View v) {
                        // Posts event code 10018 on the bus and closes this screen.
                        EventBus.getDefault().post(new MessageEvent(10018));
                        finish();
                    }
                });
                refreshFunctionDialog.show();
                break;
            case R.id.open_btn:
                // Toggles powerMode between 1 and 0 in place; any value other than 1 counts as off
                // and becomes 1.
                if (getStatus().powerMode == 1) {
                    getStatus().powerMode = 0;
                } else {
                    getStatus().powerMode = 1;
                }
                refreshUI();
                sendCmdDelay();
                refresh();
                break;
            default:
                break;
        }
        if (isPowerOn() == false) {
            return;
        }
        switch (v.getId()) {
            //干衣
            case R.id.dm_icon_1_parent:
                // Selecting the mode that is already active returns early, so no redundant command
                // is sent.
                if (getStatus().setMode == 4) {
                    return;
                }
                getStatus().setMode = 4;
                break;
            //一直
            case R.id.dm_icon_2_parent:
                if (getStatus().setMode == 2) {
                    return;
                }
                getStatus().setMode = 2;
                break;
            //自动
            case R.id.dm_icon_3_parent:
                if (getStatus().setMode == 3) {
                    return;
                }
                getStatus().setMode = 3;
                break;
            //图标4
            case R.id.dm_icon_4_parent:
                //水泵
                if (getB5().Pumb) {
                    if (getStatus().pumpSwitch != 1) {
                        getStatus().pumpSwitch = 1;
                    } else {
                        getStatus().pumpSwitch = 0;
                    }
                    getStatus().pumpSwitch_flag = 1;
                    //离子
                } else if (getB5().Anion) {
                    if (getStatus().ionSetSwitch != 1) {
                        getStatus().ionSetSwitch = 1;
                    } else {
                        getStatus().ionSetSwitch = 0;
                    }
                }
                break;
            //卧室
            case R.id.rlt_bedroom:
                // Each scene writes a preset humidity, setMode 1 and a wind speed into the status.
                // A scene already marked active by refreshScene returns without sending.
                if (isSleepOn) {
                    return;
                }
                getStatus().humidity_set = 50;
                getStatus().setMode = 1;
                getStatus().windSpeed = 40;
                showToast(R.string.succeed);
                printLog("rlt_bedroom");
                break;
            case R.id.rlt_livingroom:
                if (isLivingOn) {
                    return;
                }
                getStatus().humidity_set = 60;
                getStatus().setMode = 1;
                getStatus().windSpeed = 80;
                showToast(R.string.succeed);
                printLog("rlt_livingroom");
                break;
            case R.id.rlt_waterbar:
                if (isStorageOn) {
                    return;
                }
                getStatus().humidity_set = 55;
                getStatus().setMode = 1;
                getStatus().windSpeed = 80;
                showToast(R.string.succeed);
                printLog("rlt_waterbar");
                break;
            case R.id.tv_fan_high_parent:
                // Fan changes send immediately through sendCmd and then return, so they skip the
                // debounced tail. checkFanSpeed rejects the change in modes where the speed is
                // locked.
                if (checkFanSpeed()) {
                    getStatus().windSpeed = 80;
                    printLog("tv_fan_high_parent");
                    refreshFunUI();
                    refreshUI();
                    sendCmd();
                    refresh();
                }
                return;
            case R.id.tv_fan_Med_parent:
                if (checkFanSpeed()) {
                    getStatus().windSpeed = 60;
                    printLog("tv_fan_Med_parent");
                    refreshFunUI();
                    refreshUI();
                    sendCmd();
                    refresh();
                }
                return;
            case R.id.tv_fan_low_parent:
                if (checkFanSpeed()) {
                    getStatus().windSpeed = 40;
                    printLog("tv_fan_low_parent");
                    refreshFunUI();
                    refreshUI();
                    sendCmd();
                    refresh();
                }
                return;
            case R.id.rlt_dialog:
                // Blocks the water level dialog while the pump feature is present and pumbMode is
                // 1.
                if (getB5().Pumb && getStatus ().pumbMode == 1) {
                    showToast("Currently in the water pump function, the water level cannot be adjusted.");
                    return;
                }
                // 水位设置弹窗
                if (mDmWaterLevelDialog != null) {
                    // The dialog gets the current cylinder value and warning step, and reports the
                    // chosen level back through onCallback.
                    mDmWaterLevelDialog.setCurrentValue(mCurrentWaterLevel);
                    mDmWaterLevelDialog.setWaringLevel(mWaringLevel);
                    mDmWaterLevelDialog.setDMListener(this);
                    mDmWaterLevelDialog.builder().show();
                }
                return;
            default:
                break;
        }
        // Shared tail for mode, ion or pump, and scene changes: redraw locally, schedule the
        // debounced send, then refresh indicators. While the send is pending, the controlling flag
        // keeps the menus as the user set them.
        refreshUI();
        sendCmdDelay();
        refresh();
    }

    /**
     * Returns false and shows a toast explaining why when setMode is 4, 7 or 6; any other mode
     * allows a fan speed change.
     */
    private boolean checkFanSpeed() {
        int temp = getStatus().setMode;
        if (temp == 4) {
            showToast(R.string.windspeed_is_not_adjustable_under_dryer_mode);
            return false;
        } else if (getStatus().setMode == 7) {
            showToast(R.string.windspeed_is_not_adjustable_under_anti_mode);
            return false;
        } else if (getStatus().setMode == 6) {
            showToast(R.string.windspeed_is_not_adjustable_under_purifier_mode);
            return false;
        }
        return true;
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device device) {
        this.mDevice = device;
    }

    /**
     * Returns the device's status only when it is a DeHumidification; otherwise it returns null,
     * which is why most readers here check for null first.
     */
    public DeHumidification getStatus() {
        if (getDevice() != null) {
            if (getDevice().getStatus() != null && getDevice().getStatus() instanceof DeHumidification) {
                return ((DeHumidification) getDevice().getStatus());
            }
        }
        return null;
    }

    public void setStatus(DeHumidification deHumidification) {
        if (getDevice() != null) {
            getDevice().setStatus(deHumidification);
        }
    }

    public DeHumiFunctions getB5() {
        if (getDevice() != null) {
            if (getDevice().getB5() instanceof DeHumiFunctions) {
                return ((DeHumiFunctions) getDevice().getB5());
            }
        }
        return null;
    }

    public void setB5(DeHumiFunctions deHumiFunctions) {
        if (getDevice() != null) {
            getDevice().setB5(deHumiFunctions);
        }
    }

    /**
     * Sends a query when no body is given, built from command byte 0xA1. It sends only when a
     * current device is set, and this activity receives the reply in onCmdComplete or onError.
     */
    private void sendRequest(boolean isNeedShowLoad, FactoryDataBody body) {
        if (isNeedShowLoad) {
            showLoad();
        }
        if (body == null) {
            body = (FactoryDataBody) FactoryDataBody.queryRequest((byte) 0xA1);
        }
        if (Content.currDevice != null) {
            RequestUtils.send(Content.currDevice.getApplianceId(), body, this);
        }
    }

    private void sendRequest(FactoryDataBody body) {
        sendRequest(false, body);
    }

    // NetWork callback
    @Override
    public void onCmdComplete(byte[] data) {
        super.onCmdComplete(data);
        hideLoad();
        // Replies of 10 bytes or fewer are ignored, since byte index 10 must exist for the check
        // below.
        if (data == null || data.length <= 10) {
            return;
        }
        // Only replies whose byte at index 10 equals 0xc8 are parsed into a status. The parsed
        // status is stored globally and on the device, then shown.
        if (data[10] == (byte) 0xc8) {
            FactoryDataBody factoryDataBody = (FactoryDataBody) FactoryDataBody.cmdResponse((byte) 0xA1, 0);
            DeHumidification deHumidification = (DeHumidification) factoryDataBody.toObject(data);
            if (deHumidification != null) {
                Content.currdeHumi = deHumidification;
                setDeviceStatus(deHumidification);
                printLog(getDeviceStatus().toString());
                refresh();
            }
        }
    }

    @Override
    public void onError(MSmartErrorMessage error) {
        super.onError(error);
        hideLoad();
    }

    private void startTimerToRefreshDeviceStatus() {
        // Clears any queued loop before posting the runnable at once, so the first refresh happens
        // immediately and later ones follow every 10 s.
        stopTimerToRefreshDeviceList();
        if (getHandler() != null) {
            getHandler().post(mRunnable);
        }
    }

    private void refreshDeviceStatus() {
        if (getHandler() != null) {
            getHandler().postDelayed(mRunnable, ACTION_REFRESH_UI_TIME);
        }
    }

    /**
     * Removes only the queued refresh runnable; pending command sends are not affected.
     */
    private void stopTimerToRefreshDeviceList() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(mRunnable);
        }
    }

    public DeHumidification getDeviceStatus() {
        return getStatus();
    }

    public void setDeviceStatus(DeHumidification deHumidification) {
        setStatus(deHumidification);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("index_page", "0");
        // Returns to the home screen on page "0", clearing the activities above it instead of
        // simply popping this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Timer refreshes are dropped while the user is controlling, so a pending change is not
        // redrawn from stale device data.
        if (msg.what == ACTION_REFRESH_UI && App.getInstance().isControlling() == false) {
            refresh();
        }
        if (msg.what == TOAST_MESSAGE) {
            String tip = (String) msg.obj;
            postShowToast(tip);
        }
    }

    /**
     * Immediate send: cancels any debounced send and posts right away, without setting the
     * controlling flag.
     */
    private void sendCmd() {
        getHandler().removeCallbacks(mSendCmdRunnable);
        getHandler().post(mSendCmdRunnable);
    }

    /**
     * 延时发送命令
     */
    private void sendCmdDelay() {
        sendCmdDelay(300);
    }

    /**
     * Debounce: each call cancels the previous pending send, so a burst of changes within the
     * delay produces one command with the final state. It also sets the controlling flag so
     * refreshes do not undo the change on screen.
     */
    private void sendCmdDelay(long delayMillis) {
        printLog("sendCmdDelay=" + delayMillis);
        App.getInstance().setControlling(true);
        getHandler().removeCallbacks(mSendCmdRunnable);
        getHandler().postDelayed(mSendCmdRunnable, delayMillis);
    }

    @Override
    public void onStatusChange(DeviceBean deviceBean) {
        refresh();
    }

    /**
     * 电源是否开启
     *
     * @return bool
     */
    private boolean isPowerOn() {
        return getStatus() != null && getStatus().powerMode == 1;
    }

    @Override
    public void onCallback(String msg) {
        // 设置警戒水位
        setWaringLevel(Integer.parseInt(msg));
        // Only the cylinder is redrawn here; the status field was already updated by
        // setWaringLevel, and the debounced send carries it to the device.
        if (mCylinderView != null) {
            mCylinderView.setCurrentWater(mCurrentWaterLevel);
            mCylinderView.setWarningWater(String.valueOf(mWaringLevel));
            mCylinderView.invalidate();
        }
        sendCmdDelay();
    }

    public int getCurrentWaterLevel() {
        return mCurrentWaterLevel;
    }

    public void setCurrentWaterLevel(int currentWater) {
        this.mCurrentWaterLevel = currentWater;
    }

    public int getWaringLevel() {
        return mWaringLevel;
    }

    /**
     * Stores the step and writes step * 25 back as a percentage, so step 3 becomes a
     * tankWaringLevel of 75.
     */
    public void setWaringLevel(int waringLevel) {
        this.mWaringLevel = waringLevel;
        if (getStatus() != null) {
            getStatus().tankWaringLevel = waringLevel * 25;
        }
    }

    /**
     * 水满提示
     */
    private void showWaterFullDialog() {
        if (isDestroyed()) {
            return;
        }
        // The dialog is built once and reused across refreshes.
        if (mDmWaterFullDialog == null) {
            mDmWaterFullDialog = new DmWaterFullDialog(this);
            mDmWaterFullDialog = mDmWaterFullDialog.builder();
        }
        if (mDmWaterFullDialog != null) {
            // The App-level flag is set before showing and this file never clears it, so later
            // refreshes skip the dialog while the flag stays true.
            if (App.isShowWaterFullDialog == false) {
                if (getStatus() != null) {
                    if (getStatus().tankShow) {
                        App.isShowWaterFullDialog = true;
                        mDmWaterFullDialog.show();
                    }
                }
            }
        }
    }

    /**
     * 水箱是否水平
     */
    private void showWaterTankSkewDialog() {
        if (isDestroyed()) {
            return;
        }
        if (mDmWaterTankSkewDialog == null) {
            mDmWaterTankSkewDialog = new DmWaterTankSkewDialog(this);
            mDmWaterTankSkewDialog = mDmWaterTankSkewDialog.builder();
        }
        if (mDmWaterTankSkewDialog != null) {
            // Same once-only pattern as the water-full dialog, triggered by tankFail and guarded
            // by its own App-level flag.
            if (App.isShowWaterTankSkewDialog == false) {
                if (getStatus() != null) {
                    if (getStatus().tankFail) {
                        App.isShowWaterTankSkewDialog = true;
                        mDmWaterTankSkewDialog.show();
                    }
                }
            }
        }
    }

    /**
     * 提醒拉开过滤网清洁
     */
    private void showNestCheckReminder() {
        if (isFirstShow == false) {
            return;
        }
        //初次显示滤网清洁提醒等
        if (getB5() != null && getStatus() != null) {
            if (getStatus().filterShow) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(R.string.pleasecleanthefilter);
                builder.setPositiveButton(R.string.Clean,
                        (dialog, which) -> {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                            // Accepting clears the reminder flag, sets filterClean to 1 and sends
                            // at once rather than waiting for the debounce.
                            getStatus().filterShow = false;
                            getStatus().filterClean = 1;
                            sendCmd();
                        });
                builder.setNegativeButton(R.string.Cancel,
                        (dialog, which) -> {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        }
        isFirstShow = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(UpdateDeviceNameEvent event) {
        // Empty or null names are ignored, so the current title stays.
        if (event != null && TextUtils.isEmpty(event.getName()) == false) {
            initTitle(event.getName());
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_dehumidifier_dm_new;
    }
}
