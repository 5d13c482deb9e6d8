/*
 * Takes a schedule in loadData, or builds a new one with defaults, fills the form in initView, and
 * writes the form back into that same Schedule in save. save sends it as JSON to the add or update
 * endpoint, and onSucceed closes the screen once the cloud answers errCode "0". Times are stored
 * in UTC and shown in local time through TimerUtil. The ScheduleDialog gets the same Schedule
 * object, and each time its button is clicked the summary line is redrawn from mSchedule.
 */
package com.branoro.air.ui.timer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.beans.Schedule;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.TimerUtil;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.cons.Content;
import com.branoro.widget.WheelView;
import com.branoro.widget.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 排程编辑: one schedule of the current device, new or (extra "Schedule") to change: its name, time, repeat days,
 * whether it turns the unit on or off, and the mode, temperature (the dehumidifier's: humidity) and fan it turns it
 * on to. Saved in the cloud, then the list shows it.
 */
public class ScheduleActivity extends JBaseActivity {

    /**
     * Day checkboxes in order: the box at index i stands for day i+1 in the schedule's week list.
     */
    private static final int[] DAYS = {R.id.schedule_day_1, R.id.schedule_day_2, R.id.schedule_day_3,
            R.id.schedule_day_4, R.id.schedule_day_5, R.id.schedule_day_6, R.id.schedule_day_7};

    private Schedule mSchedule;
    private boolean mIsNew;
    private String mOldName;
    private ScheduleDialog mScheduleDialog;
    private EditText mNameEdit;
    private WheelView mHourWheel;
    private WheelView mMinuteWheel;
    private CheckBox mPowerCheck;
    private TextView mSettingText;

    @Override
    public int setLayout() {
        return R.layout.activity_schedule;
    }

    @Override
    public void loadData() {
        mSchedule = (Schedule) getIntent().getSerializableExtra("Schedule");
        // When the intent carries no "Schedule" extra, the screen edits a new schedule and save
        // posts to the add endpoint.
        mIsNew = mSchedule == null;
        if (mIsNew) {
            // A new schedule gets per-type defaults and switcher 2, which checks the power box.
            // Its time is 08:00 local, stored as UTC.
            mSchedule = new Schedule(isDehumidifier() ? 50 : 24, isDehumidifier() ? 1 : 2, 4);
            mSchedule.setType(isDehumidifier() ? 1 : 0);
            mSchedule.setSwitcher(2);
            mSchedule.setStatus(2);
            mSchedule.setTime(TimerUtil.toUTCTime("08:00"));
        }
        // Kept so that save lets a schedule keep its own name without failing the check for a name
        // already in use.
        mOldName = mSchedule.getLabel();
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.Schedule);
        initTopRight(true, SHOW_TYPE_TEXT, R.string.save);
    }

    @Override
    public void initView() {
        mNameEdit = findViewById(R.id.schedule_name);
        mNameEdit.setText(mSchedule.getLabel());
        // Converts the stored UTC time to local "HH:mm" and splits it, e.g. "08:00" gives hour 8
        // and minute 0.
        String[] time = TimerUtil.toLOCALTime(mSchedule.getTime()).split(":");
        mHourWheel = findViewById(R.id.schedule_hour);
        // The wheels run 0–23 and 0–59, so a wheel's item index equals its value both here and in
        // save.
        mHourWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
        mHourWheel.setCyclic(true);
        mHourWheel.setCurrentItem(Integer.parseInt(time[0].trim()));
        mMinuteWheel = findViewById(R.id.schedule_minute);
        mMinuteWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
        mMinuteWheel.setCyclic(true);
        mMinuteWheel.setCurrentItem(Integer.parseInt(time[1].trim()));
        // A day is checked only when repeat is 2 and the week list holds i+1; a schedule with
        // repeat 1 shows no days.
        for (int i = 0; i < DAYS.length; i++) {
            ((CheckBox) findViewById(DAYS[i])).setChecked(mSchedule.getRepeat() == 2 && mSchedule.getWeek().contains(i + 1));
        }
        mPowerCheck = findViewById(R.id.schedule_power);
        // Any switcher value other than 1 checks the box.
        mPowerCheck.setChecked(mSchedule.getSwitcher() != 1);
        mPowerCheck.setOnCheckedChangeListener((button, checked) -> showSetting());
        mSettingText = findViewById(R.id.schedule_setting_text);
        findViewById(R.id.schedule_setting).setOnClickListener(this);
        mScheduleDialog = isDehumidifier() ? new ScheduleDHDialog(this, App.getInstance().getCurrentDevice())
                : new ScheduleDialog(this);
        mScheduleDialog.setSchedule(mSchedule);
        mScheduleDialog.setOnClickListener(v -> {
            mScheduleDialog.getDialog().dismiss();
            showSetting();
        });
        showSetting();
    }

    private boolean isDehumidifier() {
        // A device of appliance type "0xA1", in any letter case, counts as a dehumidifier; with no
        // current device the answer is false.
        return Content.currDevice != null && "0xA1".equalsIgnoreCase(Content.currDevice.getApplianceType());
    }

    private void showSetting() {
        // The setting row shows only while the power box is checked.
        findViewById(R.id.schedule_setting).setVisibility(mPowerCheck.isChecked() ? View.VISIBLE : View.GONE);
        String mode = mScheduleDialog.getModeContent()[mScheduleDialog.toLocalModeValue(mSchedule.getMode())];
        String value = isDehumidifier() ? mSchedule.getTemperature() + "%"
                : mScheduleDialog.getTempContentDisplay(mSchedule.getTemperature());
        // Mode and fan labels are picked from the dialog's arrays by converted index; the fan
        // index is taken modulo 4, so a local value of 5 picks entry 1.
        String fan = mScheduleDialog.getFanContent()[mScheduleDialog.toLocalWindValue(mSchedule.getWind()) % 4];
        mSettingText.setText(mode + " " + value + " " + fan);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.schedule_setting:
                mScheduleDialog.builderDialog();
                break;
            case R.id.layout_top_right_text:
                save();
                break;
        }
    }

    private void save() {
        // The trimmed name is saved as is; an empty name skips the check for a name already in
        // use.
        String name = mNameEdit.getText().toString().trim();
        // A name taken by another schedule of this device is refused.
        if (StringUtils.isNotEmpty(name) && !name.equals(mOldName)
                && (isDehumidifier() ? ScheduleHelper.isDHScheduleContainSameName(name)
                : ScheduleHelper.isACScheduleContainSameName(name))) {
            showToast(R.string.name_existed_please_change_name);
            return;
        }
        // Without a current device there is no appliance id to send, so save stops without a
        // message.
        if (Content.currDevice == null) {
            return;
        }
        mSchedule.setLabel(name);
        // The wheel indexes are formatted, e.g. hour 7 and minute 5 give "07:05", then converted
        // to UTC.
        mSchedule.setTime(TimerUtil.toUTCTime(String.format("%02d:%02d", mHourWheel.getCurrentItem(), mMinuteWheel.getCurrentItem())));
        List<Integer> week = new ArrayList<>();
        for (int i = 0; i < DAYS.length; i++) {
            if (((CheckBox) findViewById(DAYS[i])).isChecked()) {
                week.add(i + 1);
            }
        }
        mSchedule.setWeek(week);
        // Repeat is 1 when no day is checked and 2 otherwise, the same rule initView reads back.
        mSchedule.setRepeat(week.isEmpty() ? 1 : 2);
        mSchedule.setSwitcher(mPowerCheck.isChecked() ? 2 : 1);
        // fastjson turns the Schedule's bean properties into a JSONObject, and the device id is
        // added beside them.
        JSONObject request = (JSONObject) JSON.toJSON(mSchedule);
        request.put("applianceId", Content.currDevice.getApplianceId());
        // The loading view stays up until onSucceed hides it.
        showLoad();
        RequestUtils.request(mIsNew ? "/schedule/add" : "/schedule/update", request.toJSONString(), this);
    }

    @Override
    public void onSucceed(String url, ResultModel result) {
        super.onSucceed(url, result);
        hideLoad();
        // Only errCode "0" closes the screen; any other code shows the cloud's message and keeps
        // the form for another try.
        if ("0".equals(result.getErrCode())) {
            finish();
        } else {
            showToast(result.getErrMsg());
        }
    }
}
