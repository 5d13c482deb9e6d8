/*
 * Lets the user view and edit the device's "off" timer: hour and minute wheels with a 24/12-hour
 * toggle, a repeat-days label filled in by TimerRepeatOffActivity, a switch image that enables or
 * disables the timer, and a save action. Each network call goes through BusinessApi, and its
 * callback posts a Message to UIHandler, which updates the views and the shared state. State is
 * shared with other screens through static fields on Content: the current device, the on and off
 * appointments, the chosen week strings and the virtual (demo) flag. In virtual mode no request is
 * sent and fixed values are shown. onCreate must create UIHandler and the views before onResume
 * starts the first fetch.
 */
package com.branoro.air.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.BaseActivity;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.SpHelper;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.ToastUtil;
import com.branoro.api.BusinessApi;
import com.branoro.api.model.DeviceAppoint;
import com.branoro.api.response.AddDeviceAppointResponse;
import com.branoro.api.response.GetAppointListResponse;
import com.branoro.api.response.StartAppointResponse;
import com.branoro.api.response.UpdateDeviceAppointResponse;
import com.branoro.bean.BaseMessage;
import com.branoro.cons.Content;
import com.branoro.util.L;
import com.branoro.widget.OnWheelChangedListener;
import com.branoro.widget.WheelView;
import com.branoro.widget.adapters.ArrayWheelAdapter;
import com.branoro.widget.adapters.HourNumericWheelAdapter;
import com.branoro.widget.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 开关定时
 * 
 */
public class TimerOffActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 是否是12小时设置。 true=12小时; false=24小时；上一次用户选择的模式
     */
    public final static String IS_12H_KEY = "IS_USER_SELECT24";

    /**
     * Switch image showing whether the off timer is enabled; tapping it creates, starts or stops
     * the appointment.
     */
    private ImageView iv_timer_check;

    /**
     * Built in handleMyMessage on the thread running onCreate. Callbacks post to it with what = 0
     * (error text), 1 (appointment list), 13 (stopped), 14 (started), 104 (created from the
     * switch) or 99 (saved, close).
     */
    private Handler UIHandler;

    /**
     * Appointment being created or edited for saving. On message 99 it becomes
     * Content.off_appoint; on message 0 it is reset from Content.off_appoint.
     */
    private DeviceAppoint set_off_appoint;

    /**
     * Holds a 24-hour value after loading, toggling and saving. While the 12-hour wheel is shown,
     * the change listener stores the raw 0..11 index instead, so save and the 24-hour toggle
     * rebuild it from the AM/PM wheel.
     */
    private int curHours;

    /**
     * Minute 0..59, taken directly from the minute wheel index.
     */
    private int curMinutes;

    private TextView tv_time_repeat_day;

    /**
     * Switch state used only in virtual mode, where tapping just flips the image.
     */
    private boolean virtual = false;

    /**
     * Full seven-day string; when the chosen week equals it, the label shows Everyday instead.
     */
    String MonTuesWedThurFriSatSun;

    private String Everyday;

    /**
     * The selected state of these two labels is what click handlers and saveConfirm read as the
     * current mode; exactly one is kept selected.
     */
    private TextView tvHours24, tvHours12;

    /**
     * Mode persisted on save, and compared with is24OldHours by isChanged.
     */
    private boolean is24Hours = true;

    /** 上一次用户设置的时间格式。true=24小时;false=12小时 */
    private boolean is24OldHours = true;

    /**
     * Index 0 = AM, 1 = PM; index 1 adds 12 when the 12-hour wheel value is converted back.
     */
    private String[] mAMPM = {
            "AM", "PM"
    };

    private WheelView mAmPmWheelView;

    private WheelView mHourWheelView;

    private WheelView mMinsWheelView;

    /** 加载时的时间，用于和 目前时间对比来判断是否更改过 */
    private int oHours, oMinutes;

    /** 旧的/原周 */
    private String oWeeks;

    /** 当前周 */
    private String mCurWeekStr;

    /**
     * Localized day names. saveConfirm and the switch tap test Content.set_off_week for each one
     * with indexOf and map it to digits 1..7, Monday first.
     */
    private String Mon;

    private String Tues;

    private String Wed;

    private String Thur;

    private String Fri;

    private String Sat;

    private String Sun;

    /** 最新 定时 */
    List<DeviceAppoint> currappointlist;

    /**
     * Set to true in every getAppointList callback before posting, so message 1 dismisses the
     * loader.
     */
    private boolean isClose;

    /**
     * Whether the off appointment is active. It is read from the server status, flipped by the
     * stop/start callbacks and sent as the start flag on update.
     */
    private boolean is_off_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the top bar is set up right after.
        setContentView(R.layout.activity_timer_off);
        super.onCreate(savedInstanceState);
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.Timeroff);
        initTopRight(true, 1, R.string.ok);
        // UIHandler must exist before onResume runs initData, whose callback posts to it. initView
        // must run before initTimeView because changeViewTimerType selects tvHours24/tvHours12.
        handleMyMessage();
        initView();
        initTimeView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the appointment list and switch image are refreshed again, for
        // example after returning from the repeat screen.
        initData();
    }

    private void initData() {
        // Virtual mode sends no request and keeps the fixed demo values set in initView and
        // initTimeView.
        if (!Content.isVirtual) {
            Content.isfunctionback = true;
            if (Content.currDevice == null) {
                Toast.makeText(this, getString(R.string.Device_isnot_connected), Toast.LENGTH_SHORT).show();
                return;
            }
            // Requests the list and asks for it to be delivered as message 1.
            getAppoint(1);
        }
    }

    /**
     * Shows the loader and asks the server for all appointments of Content.currDevice. Views are
     * only touched in UIHandler: the list is posted with what = handler_index, and on failure the
     * error text is posted as message 0.
     */
    private void getAppoint(final int handler_index) {
        showLoadDialog();
        /** 获取设备保存的定时信息 **/
        BusinessApi.getInstance().getAppointList(Content.currDevice.getApplianceId(),
                new GetAppointListResponse() {
                    @Override
                    public void receiveData(BaseMessage message, List<DeviceAppoint> deviceAppointList) {
                        if (message.getCode() == 0) {
                            isClose = true;
                            UIHandler.obtainMessage(handler_index, deviceAppointList).sendToTarget();
                        } else {
                            isClose = true;
                            UIHandler.obtainMessage(0, StringUtils.errorCodeToString(message.getCode()))
                                    .sendToTarget();
                            // For these two codes the user is sent to sign in and this screen is
                            // closed; any other code only shows the text.
                            if (message.getCode() == 3106 || message.getCode() == 3205) {
                                LoginActivity.toSignInActivity(TimerOffActivity.this);
                                finish();
                            }
                        }
                    }
                });

    }

    /**
     * Sets up three wheels: AM/PM hidden, hours 0..23, minutes 0..59, both cyclic. It then picks
     * the start time and applies the saved 24/12 preference.
     */
    private void initTimeView() {
        mAmPmWheelView = (WheelView)findViewById(R.id.am_pm);
        mAmPmWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, mAMPM));
        mAmPmWheelView.setVisibility(View.GONE);

        mHourWheelView = (WheelView)findViewById(R.id.hour);
        mHourWheelView.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
        mHourWheelView.setCyclic(true);

        mMinsWheelView = (WheelView)findViewById(R.id.mins);
        mMinsWheelView.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
        mMinsWheelView.setCyclic(true);

        Calendar calendar = Calendar.getInstance();
        if (!Content.isVirtual) {
            // With no off appointment yet, the wheels start at the current clock time.
            if (Content.off_appoint == null) {
                curHours = calendar.get(Calendar.HOUR_OF_DAY);
                curMinutes = calendar.get(Calendar.MINUTE);
            } else {
                String str_time = Content.off_appoint.getTime();
                // The time is expected as "H:mm" with a colon. For example, "07:30" gives index 2,
                // hour 7 and minute 30.
                int index = str_time.indexOf(":");
                curHours = Integer.parseInt(str_time.substring(0, index));
                curMinutes = Integer.parseInt(str_time.substring(index + 1, str_time.length()));
            }

        } else {
            // Demo time: substring(3, 5) of "08:00" is "00", so the wheels show 08:00.
            String str_time = "08:00";
            curHours = Integer.parseInt("08");
            curMinutes = Integer.parseInt(str_time.substring(3, 5));
        }

        mHourWheelView.setCurrentItem(curHours);
        mMinsWheelView.setCurrentItem(curMinutes);
        // For example, 15 selects index 1 (PM) and 9 selects index 0 (AM).
        mAmPmWheelView.setCurrentItem(curHours >= 12 ? 1 : 0);

        // Preference value 2 means 24-hour and any other value 12-hour; it defaults to 2 when
        // unset. saveConfirm writes 2 or 1.
        boolean is24HourView = (SpHelper.init(this).getIntValue("time_system_type", 2) == 2);
        changeViewTimerType(is24HourView);

        // Listeners are attached only after the initial setCurrentItem calls, so setting up the
        // wheels never overwrites curHours or curMinutes.
        addChangingListener(mMinsWheelView, "min");
        addChangingListener(mHourWheelView, "hour");

        // Snapshot of the loaded time; isChanged compares against it.
        oHours = curHours;
        oMinutes = curMinutes;
        // Both week strings start empty, and onActivityResult records the week chosen on the
        // repeat screen.
        oWeeks = "";
        mCurWeekStr = "";
        // Baseline for the format; a later toggle makes is24Hours differ and counts as a change.
        is24Hours = (SpHelper.init(this).getIntValue("time_system_type", 2) == 2);
        is24OldHours = is24Hours;

    }

    /**
     * Swaps the hour adapter between 0..23 and 12-hour items and shows or hides the AM/PM wheel.
     * curHours is not changed here.
     */
    public void changeViewTimerType(boolean is24HourView) {
        if (is24HourView) // 24小时
        {
            mAmPmWheelView.setVisibility(View.GONE);
            tvHours24.setSelected(true);
            tvHours12.setSelected(false);
            mHourWheelView.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
            mHourWheelView.setCurrentItem(curHours);
        } else // 12小时
        {
            mAmPmWheelView.setVisibility(View.VISIBLE);
            tvHours24.setSelected(false);
            tvHours12.setSelected(true);
            // AM/PM is read from the hour wheel before its adapter is replaced, while the item is
            // still a 0..23 hour.
            mAmPmWheelView.setCurrentItem(mHourWheelView.getCurrentItem() < 12 ? 0 : 1);
            mHourWheelView.setViewAdapter(new HourNumericWheelAdapter(this, 0, 11, "%02d", 1));
            // For example, curHours 15 selects index 3 with PM chosen just above.
            mHourWheelView.setCurrentItem(curHours % 12);
        }
    }

    /**
     * Builds the main-thread handler that applies network results to the views and to Content.
     */
    private void handleMyMessage() {
        UIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 0:
                        // Shows the error text and drops any unsaved edits by resetting
                        // set_off_appoint from Content.off_appoint.
                        Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT)
                                .show();
                        set_off_appoint = Content.off_appoint;
                        break;
                    case 1:
                        currappointlist = (List<DeviceAppoint>)msg.obj;
                        L.d("tag", "mDeviceAppointList=" + currappointlist.toString());

                        if (currappointlist != null) {
                            // Appointments whose switcher is false are off timers. If there are
                            // several, each one overwrites the previous, so the last one in the
                            // list is kept as Content.off_appoint.
                            for (DeviceAppoint appoint : currappointlist) {
                                if (!appoint.isSwitcher()) {
                                    is_off_time = appoint.isStatus();

                                    if (is_off_time) {
                                        iv_timer_check.setImageResource(R.drawable.switch_on);
                                    } else {
                                        iv_timer_check.setImageResource(R.drawable.switch_off);
                                    }
                                    Content.off_appoint = appoint;
                                }
                            }
                        }

                        if (isClose) {
                            dismissLoadDialog();
                        }
                        break;
                    // Stop succeeded; the callback has already cleared is_off_time.
                    case 13:// 关闭定时器
                        dismissLoadDialog();
                        iv_timer_check.setImageResource(R.drawable.switch_off);
                        break;
                    case 14:// 开启定时器
                        dismissLoadDialog();
                        iv_timer_check.setImageResource(R.drawable.switch_on);
                        break;
                    // A new appointment was created from the switch tap and is active.
                    case 104:// 开启定时器
                        dismissLoadDialog();
                        is_off_time = true;
                        iv_timer_check.setImageResource(R.drawable.switch_on);
                        break;
                    // Save finished. In non-virtual mode the edited appointment becomes the shared
                    // one before the screen closes.
                    case 99:
                        if (!Content.isVirtual) {
                            Content.off_appoint = set_off_appoint;
                        }
                        finish();
                        break;
                }
                // Runs after every message whatever its what value, so the loader is always
                // dismissed.
                dismissLoadDialog();
            }
        };
    }

    /**
     * Loads the localized day names and binds the views, then shows the repeat label from
     * Content.off_week.
     */
    private void initView() {

        MonTuesWedThurFriSatSun = getResources().getString(R.string.MonTuesWedThurFriSatSun);
        Mon = getResources().getString(R.string.Mon);
        Tues = getResources().getString(R.string.Tues);
        Wed = getResources().getString(R.string.Wed);
        Thur = getResources().getString(R.string.Thur);
        Fri = getResources().getString(R.string.Fri);
        Sat = getResources().getString(R.string.Sat);
        Sun = getResources().getString(R.string.Sun);
        Everyday = getResources().getString(R.string.Everyday);

        tv_time_repeat_day = (TextView)findViewById(R.id.time_repeat_day);
        iv_timer_check = (ImageView)findViewById(R.id.iv_timer_check);
        tvHours24 = (TextView)findViewById(R.id.tv_hours_24);
        tvHours12 = (TextView)findViewById(R.id.tv_hours_12);

        iv_timer_check.setOnClickListener(this);
        tvHours24.setOnClickListener(this);
        tvHours12.setOnClickListener(this);
        // Default until initTimeView applies the stored preference through changeViewTimerType.
        tvHours24.setSelected(true); // 默认

        if (!Content.isVirtual) {
            if (Content.off_week != null) {
                if (Content.off_week.equals(MonTuesWedThurFriSatSun)) {
                    tv_time_repeat_day.setText(Everyday);
                } else {
                    tv_time_repeat_day.setText(Content.off_week);
                }
            }
        } else {
            // Demo mode shows every day with the timer switched on.
            tv_time_repeat_day.setText(Everyday);
            iv_timer_check.setImageResource(R.drawable.switch_on);
        }
    }

    /**
     * Copies wheel changes into curHours or curMinutes according to label. The value is the item
     * index, so the 12-hour hour wheel yields 0..11.
     */
    private void addChangingListener(WheelView wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                if (label.equals("hour")) {
                    curHours = newValue;
                    L.i("tag", "curHours=" + curHours);
                } else if (label.equals("min")) {
                    curMinutes = newValue;
                    L.i("tag", "curMinutes=" + curMinutes);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_top_left:
                jumpToFunction(true);
                break;
            case R.id.layout_top_right_text:
                saveConfirm();
                break;
            // Both branches open the repeat screen with request code 300; onActivityResult only
            // accepts result code 400.
            case R.id.time_rl: {
                if (!Content.isVirtual) {
                    startActivityForResult(new Intent(this, TimerRepeatOffActivity.class), 300);
                } else {
                    startActivityForResult(new Intent(this, TimerRepeatOffActivity.class), 300);
                }
            }
                break;
            case R.id.tv_hours_24: {
                is24Hours = true;

                mAmPmWheelView.setVisibility(View.GONE);
                // Coming from 12-hour mode, PM adds 12 to the index (PM, index 3 gives 15). If
                // 12-hour was not selected, the index already is the hour.
                curHours = !tvHours12.isSelected() || mAmPmWheelView.getCurrentItem() == 0 ? mHourWheelView.getCurrentItem()
                        : mHourWheelView.getCurrentItem() + 12;
                // The 24 label is selected and the 12 label cleared, so exactly one is selected.
                tvHours24.setSelected(true);
                tvHours12.setSelected(false);

                mHourWheelView.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
                mHourWheelView.setCurrentItem(curHours);
            }
                break;
            case R.id.tv_hours_12: {
                is24Hours = false;

                mAmPmWheelView.setVisibility(View.VISIBLE);
                // When already in 12-hour mode the AM/PM choice is kept; coming from 24 hours it
                // picks PM for 12..23.
                if (tvHours24.isSelected()) {
                    mAmPmWheelView.setCurrentItem(mHourWheelView.getCurrentItem() >= 12 ? 1 : 0);
                }
                tvHours12.setSelected(true);
                tvHours24.setSelected(false);
                mHourWheelView.setViewAdapter(new HourNumericWheelAdapter(this, 0, 11, "%02d", 1));
                // For example, curHours 15 selects 12-hour index 3.
                mHourWheelView.setCurrentItem(curHours % 12);
            }
                break;
            // On a real device with no off appointment, the switch creates one that is already
            // active (message 104). Otherwise it stops or starts the existing one according to
            // is_off_time.
            case R.id.iv_timer_check:
                if (!Content.isVirtual) {
                    if (Content.off_appoint == null) {
                        if (tvHours12.isSelected()) {
                            curHours = mAmPmWheelView.getCurrentItem() == 0 ? mHourWheelView.getCurrentItem()
                                    : mHourWheelView.getCurrentItem() + 12;
                        } else {
                            curHours = mHourWheelView.getCurrentItem();
                        }
                        // Pads to two digits, for example 7 gives "07", to build the "HH:mm" time
                        // string.
                        String str_hours = curHours < 10 ? "0" + String.valueOf(curHours)
                                : String.valueOf(curHours);
                        String str_mins = curMinutes < 10 ? "0" + String.valueOf(curMinutes)
                                : String.valueOf(curMinutes);
                        if (Content.currDevice == null) {
                            Toast.makeText(this, getString(R.string.Device_isnot_connected),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showLoadDialog();
                        // Builds the day digits in Monday-first order whatever the order in
                        // set_off_week; for example, a week naming Sun and Mon gives "17". A null
                        // week gives "".
                        StringBuilder sbuBuilder = new StringBuilder();
                        sbuBuilder.append("");
                        if (Content.set_off_week != null) {
                            if (Content.set_off_week.indexOf(Mon) != -1) {
                                sbuBuilder.append("1");// 1=星期一
                            }
                            if (Content.set_off_week.indexOf(Tues) != -1) {
                                sbuBuilder.append("2");// 2=星期二
                            }
                            if (Content.set_off_week.indexOf(Wed) != -1) {
                                sbuBuilder.append("3");// 3=星期三
                            }
                            if (Content.set_off_week.indexOf(Thur) != -1) {
                                sbuBuilder.append("4");// 4=星期四
                            }
                            if (Content.set_off_week.indexOf(Fri) != -1) {
                                sbuBuilder.append("5");// 5=星期五
                            }
                            if (Content.set_off_week.indexOf(Sat) != -1) {
                                sbuBuilder.append("6");// 6=星期六
                            }
                            if (Content.set_off_week.indexOf(Sun) != -1) {
                                sbuBuilder.append("7");// 7=星期日
                            }
                        }
                        // The day string is sent as built, so it is empty when no days were
                        // chosen.
                        addDeviceAppoint(str_hours, str_mins, sbuBuilder.toString(), 104);
                    } else {
                        showLoadDialog();
                        // The flag decides between stop and start, and it is flipped only in a
                        // success callback.
                        if (is_off_time) {
                            BusinessApi.getInstance().stopAppoint(Content.off_appoint.getApplianceAppointId(),
                                    new StartAppointResponse() {
                                        @Override
                                        public void receiveData(BaseMessage message) {
                                            if (message.getCode() == 0) {
                                                UIHandler.sendEmptyMessage(13);
                                                is_off_time = false;
                                            } else {
                                                UIHandler.obtainMessage(0,
                                                        StringUtils.errorCodeToString(message.getCode()))
                                                        .sendToTarget();
                                                if (message.getCode() == 3106 || message.getCode() == 3205) {
                                                    LoginActivity.toSignInActivity(TimerOffActivity.this);
                                                    finish();
                                                }
                                            }

                                        }
                                    });
                        } else {
                            BusinessApi.getInstance().startAppoint(Content.off_appoint.getApplianceAppointId(),
                                    new StartAppointResponse() {
                                        @Override
                                        public void receiveData(BaseMessage message) {
                                            if (message.getCode() == 0) {
                                                UIHandler.sendEmptyMessage(14);
                                                is_off_time = true;
                                            } else {
                                                UIHandler.obtainMessage(0,
                                                        StringUtils.errorCodeToString(message.getCode()))
                                                        .sendToTarget();
                                                if (message.getCode() == 3106 || message.getCode() == 3205) {
                                                    LoginActivity.toSignInActivity(TimerOffActivity.this);
                                                    finish();
                                                }
                                            }

                                        }
                                    });
                        }

                    }
                } else {
                    // Virtual mode only flips the local flag and image; nothing is sent.
                    if (!virtual) {
                        iv_timer_check.setImageResource(R.drawable.switch_on);
                        virtual = true;
                    } else {
                        iv_timer_check.setImageResource(R.drawable.switch_off);
                        virtual = false;
                    }

                }

                break;

            default:
                break;
        }
    }

    /**
     * Builds "HH:mm" and the day digits, rejects an empty week and a clash with the on timer, then
     * creates or updates the off appointment. Finally it stores the chosen time format. The
     * preferences are written as soon as the request is sent, before any reply.
     */
    private void saveConfirm() {
        String str_hours;
        String str_mins;
        if (!Content.isVirtual) {
            if (tvHours12.isSelected()) {
                // Rebuilds a 24-hour value because the listener leaves only the 0..11 index in
                // 12-hour mode; for example, PM with index 3 gives 15.
                curHours = mAmPmWheelView.getCurrentItem() == 0 ? mHourWheelView.getCurrentItem()
                        : mHourWheelView.getCurrentItem() + 12;
            } else {
                curHours = mHourWheelView.getCurrentItem();
            }
            str_hours = curHours < 10 ? "0" + String.valueOf(curHours) : String.valueOf(curHours);
            str_mins = curMinutes < 10 ? "0" + String.valueOf(curMinutes) : String.valueOf(curMinutes);
            if (Content.currDevice == null) {
                Toast.makeText(this, getString(R.string.Device_isnot_connected), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            StringBuilder sbuBuilder = new StringBuilder();
            sbuBuilder.append("");
            // Same Monday-first digit mapping as the switch tap; a null set_off_week leaves the
            // string empty, which is rejected below.
            if (Content.set_off_week != null) {
                if (Content.set_off_week.indexOf(Mon) != -1) {
                    sbuBuilder.append("1");// 1=星期一
                }
                if (Content.set_off_week.indexOf(Tues) != -1) {
                    sbuBuilder.append("2");// 2=星期二
                }
                if (Content.set_off_week.indexOf(Wed) != -1) {
                    sbuBuilder.append("3");// 3=星期三
                }
                if (Content.set_off_week.indexOf(Thur) != -1) {
                    sbuBuilder.append("4");// 4=星期四
                }
                if (Content.set_off_week.indexOf(Fri) != -1) {
                    sbuBuilder.append("5");// 5=星期五
                }
                if (Content.set_off_week.indexOf(Sat) != -1) {
                    sbuBuilder.append("6");// 6=星期六
                }
                if (Content.set_off_week.indexOf(Sun) != -1) {
                    sbuBuilder.append("7");// 7=星期日
                }
            }
            String disignatedTime = sbuBuilder.toString();

            // 校验空：不能是都没选周期
            if (TextUtils.isEmpty(disignatedTime)) {
                Toast.makeText(this, R.string.choose_date, Toast.LENGTH_SHORT).show();
                return;
            }

            // 判断 开关定时是否相同
            if (Content.on_appoint != null) {
                // A clash needs the same time as the on timer and at least one shared day digit.
                // For example, on timer "08:00" on "135" against off "08:00" on "5" is rejected,
                // while "08:01" on "5" passes.
                String sequtString = str_hours + ":" + str_mins;
                if (sequtString.equals(Content.on_appoint.getTime())) {
                    List<String> weekList = new ArrayList<String>();
                    // Splits the digits into one-character strings, for example "135" gives "1",
                    // "3", "5".
                    for (int i = 0; i < disignatedTime.length(); i++) {
                        String currentWeek = disignatedTime.substring(i, i + 1);
                        weekList.add(currentWeek);
                    }

                    boolean isError = false;
                    for (String s : weekList) {
                        if (Content.on_appoint.getWeek().contains(s)) {
                            isError = true;
                            break;
                        }
                    }

                    if (Content.on_appoint.getWeek().equals(disignatedTime) || isError) {
                        // 开关定时时间时间点相同。
                        ToastUtil.show(this, getString(R.string.timer_on_timer_off_cannot_be_same));
                        return;
                    }
                }
            }

            // Shown before either request; message 0 or 99 dismisses it through the handler.
            showLoadDialog();

            // With no off appointment yet it is created and message 99 ends the screen;
            // otherwise the shared appointment is edited in place and updated.
            if (Content.off_appoint == null) {
                addDeviceAppoint(str_hours, str_mins, disignatedTime, 99);

            } else {
                // This is the same object as Content.off_appoint, so the edits below apply to the
                // shared appointment before the server replies.
                set_off_appoint = Content.off_appoint;
                set_off_appoint.setApplianceId(Content.currDevice.getApplianceId());
                set_off_appoint.setApplianceAppointId(Content.off_appoint.getApplianceAppointId());
                set_off_appoint.setWeek(disignatedTime);// 星期几
                set_off_appoint.setTime(str_hours + ":" + str_mins);
                set_off_appoint.setSwitcher(false);// 关定时为false
                set_off_appoint.setStatus(true);
                // Status is forced to true, but start carries the current switch state, so saving
                // keeps an enabled or disabled timer as it was.
                set_off_appoint.setStart(is_off_time);
                BusinessApi.getInstance().updateDeviceAppoint(set_off_appoint, new UpdateDeviceAppointResponse() {
                    @Override
                    public void receiveData(BaseMessage message) {
                        if (message.getCode() == 0) {
                            UIHandler.sendEmptyMessage(99);
                        } else {
                            UIHandler.obtainMessage(0, StringUtils.errorCodeToString(message.getCode()))
                                    .sendToTarget();
                            if (message.getCode() == 3106 || message.getCode() == 3205) {
                                LoginActivity.toSignInActivity(TimerOffActivity.this);
                                finish();
                            }
                        }
                    }
                });
            }

            // 设置新的时间类型
            SpHelper.init(this).setIntValue("time_system_type", is24Hours ? 2 : 1);
            // 设置用户上一次设置的时间类型 true = 12小时; false = 24小时
            SharedPreferencesTool.saveBooleanBySharedPreferences(this, IS_12H_KEY, !is24Hours);
        } else {
            // Virtual save just closes the screen through message 99, leaving Content untouched.
            UIHandler.sendEmptyMessage(99);
        }

    }

    /**
     * Builds a new enabled off appointment (switcher false) for the current device and sends it.
     * On success it stores the returned id, makes it Content.off_appoint and posts MessageType: 99
     * when saving, 104 from the switch.
     */
    private void addDeviceAppoint(String str_hours, String str_mins, String disignatedTime, final int MessageType) {
        set_off_appoint = new DeviceAppoint();
        set_off_appoint.setApplianceId(Content.currDevice.getApplianceId());
        // Device type is 2 when the appliance type string equals "0xA1", otherwise 1.
        boolean isAirCondition = TextUtils.equals(Content.currDevice.getApplianceType(), "0xA1");
        set_off_appoint.setDeviceType(isAirCondition ? 2 : 1);
        set_off_appoint.setWeek(disignatedTime);// 定时在星期几
        set_off_appoint.setTime(str_hours + ":" + str_mins);
        set_off_appoint.setSwitcher(false);// 关定时为false
        set_off_appoint.setStatus(true);// 定时状态
        set_off_appoint.setStart(true);
        BusinessApi.getInstance().addDeviceAppoint(set_off_appoint, new AddDeviceAppointResponse() {

            @Override
            public void receiveData(BaseMessage baseMessage, String applianceAppointId) {
                if (baseMessage.getCode() == 0) {
                    set_off_appoint.setApplianceAppointId(applianceAppointId);
                    Content.off_appoint = set_off_appoint;
                    UIHandler.sendEmptyMessage(MessageType);
                } else {
                    UIHandler.obtainMessage(0, StringUtils.errorCodeToString(baseMessage.getCode()))
                            .sendToTarget();
                    if (baseMessage.getCode() == 3106 || baseMessage.getCode() == 3205) {
                        LoginActivity.toSignInActivity(TimerOffActivity.this);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Accepts only request 300 with result 400 and a non-null week. Setting mCurWeekStr makes
     * isChanged report a change against the empty oWeeks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300 && resultCode == 400) {
            if (Content.set_off_week != null) {
                mCurWeekStr = Content.set_off_week;
                if (Content.set_off_week.equals(MonTuesWedThurFriSatSun)) {
                    tv_time_repeat_day.setText(Everyday);
                } else {
                    tv_time_repeat_day.setText(Content.set_off_week);
                }
            }

        }
    }

    /**
     * Back always asks about saving, while the top-left button asks only when isChanged is true.
     */
    @Override
    public void onBackPressed() {
        showSaveDialog();
    }

    /**
     * With checkChanged false, or nothing changed, the screen closes directly.
     */
    private void jumpToFunction(boolean checkChanged) {
        if (checkChanged && isChanged()) {
            showSaveDialog();
        } else {
            finish();
        }
    }

    /**
     * 时间格式有没有改变；时间有没有改变；
     * 
     * @return
     */
    private boolean isChanged() {
        // True when the format, hour, minute or week differs from the values captured at load. A
        // week picked on the repeat screen always counts, since oWeeks starts empty.
        return is24Hours != is24OldHours || oHours != curHours || oMinutes != curMinutes
                || !oWeeks.equals(mCurWeekStr);
    }

    /** 弹出 放回对话框 */
    public void showSaveDialog() {
        // Discard closes the screen. Save runs saveConfirm, which may stop on validation and leave
        // the screen open; the dialog is cancelled either way.
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setBtnTextSize(17);
        builder.setMessage(getString(R.string.change_not_saved_tips));
        builder.setNegativeButton(getString(R.string.discard_changes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.save_now), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveConfirm();
                dialog.cancel();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.show();
    }
}
