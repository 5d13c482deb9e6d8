/*
 * Builds a bottom sheet with three wheels for a schedule's mode, temperature and fan speed, and
 * writes each wheel change straight into the Schedule it was given. A constructor picks the
 * temperature range by region and calls init or init(status). Those fill the mode labels from the
 * device's function flags and choose Celsius or Fahrenheit labels. builderDialog then inflates the
 * view, binds the wheels and positions them from the schedule. Callers must call setSchedule and
 * setOnClickListener before builderDialog, because the wheels read the schedule and the confirm
 * button takes the listener at that moment.
 */
package com.branoro.air.ui.timer;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.branoro.ac.oversea.beans.Schedule;
import com.branoro.air.ui.R;
import com.branoro.air.ui.region.RegionHelper;
import com.branoro.air.ui.tools.ClickUtil;
import com.branoro.air.ui.tools.ToastUtil;
import com.branoro.api.command.DeviceStatus;
import com.branoro.cons.Content;
import com.branoro.widget.OnWheelChangedListener;
import com.branoro.widget.WheelView;
import com.branoro.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 排程模式、温度、风速选择对话弹出框
 *
 */
public class ScheduleDialog implements OnWheelChangedListener {

    private Context mContext;
    private Display mDisplay;
    private Dialog mDialog;
    private WheelView mModeWheel;
    private WheelView mTempWheel;
    private WheelView mFanWheel;
    private View mView;
    private String[] mModeContent;
    private String[] mTempContent;
    private String[] mFanContent;
    private android.view.View.OnClickListener mOnClickListener;
    private Schedule mSchedule;

    /**
     * Field initializers run before this body, so the region branch can replace the default
     * temperature arrays. mMinTemC and mMinTemF must equal the first value of the chosen arrays,
     * since onChanged and getTempContentIndex convert between wheel index and degrees by that
     * offset.
     */
    public ScheduleDialog(Context context) {
        this.mContext = context;
        // Full set of mode labels, used when the device reports no usable function flags.
        sModeContent = new String[]{getContext().getResources().getString(R.string.dry_),
                getContext().getResources().getString(R.string.auto_),
                getContext().getResources().getString(R.string.cool_),
                getContext().getResources().getString(R.string.heat_),
                getContext().getResources().getString(R.string.fan_)};

        if (RegionHelper.ifUserIsEgyptOrUAERegion()) {
            sTemC = sTemCInRegionUAE;
            sTemF = sTemFInRegionUAE;
            mMinTemC = 20;
            mMinTemF = 68;
        } else {
            mMinTemC = 17;
            mMinTemF = 62;
        }

        init();
    }

    /**
     * Default Celsius labels, one per degree from 17 to 30, so index 0 is 17℃ and index 13 is 30℃.
     */
    private String[] sTemC = {"17℃", "18℃", "19℃", "20℃", "21℃", "22℃", "23℃", "24℃", "25℃",
            "26℃", "27℃", "28℃", "29℃", "30℃",};
    /**
     * Default Fahrenheit labels, one per degree from 62 to 86, 25 entries in all.
     */
    private String[] sTemF = {"62℉", "63℉", "64℉", "65℉", "66℉", "67℉", "68℉", "69℉", "70℉",
            "71℉", "72℉", "73℉", "74℉", "75℉", "76℉", "77℉", "78℉", "79℉", "80℉", "81℉", "82℉",
            "83℉", "84℉", "85℉", "86℉"};


    /**
     * Narrower range used for the Egypt or UAE region: 20 to 28 ℃ and 68 to 82 ℉.
     */
    private String[] sTemCInRegionUAE = {"20℃", "21℃","22℃", "23℃","24℃", "25℃","26℃", "27℃","28℃"};
    private String[] sTemFInRegionUAE = {"68℉", "69℉", "70℉",
            "71℉", "72℉", "73℉", "74℉", "75℉", "76℉", "77℉", "78℉", "79℉", "80℉", "81℉", "82℉",};

    /**
     * Same setup as the single-argument constructor, but the temperature unit comes from the given
     * status rather than Content.currstatus.
     */
    public ScheduleDialog(Context context, DeviceStatus status) {
        this.mContext = context;
        sModeContent = new String[]{getContext().getResources().getString(R.string.dry_),
                getContext().getResources().getString(R.string.auto_),
                getContext().getResources().getString(R.string.cool_),
                getContext().getResources().getString(R.string.heat_),
                getContext().getResources().getString(R.string.fan_)};

        if (RegionHelper.ifUserIsEgyptOrUAERegion()) {
            sTemC = sTemCInRegionUAE;
            sTemF = sTemFInRegionUAE;
            mMinTemC = 20;
            mMinTemF = 68;
        } else {
            mMinTemC = 17;
            mMinTemF = 62;
        }
        init(status);
    }


    /**
     * Rebuilds the mode list from Content.currFuncs, adding a label for each supported function in
     * the order dry, auto, cool, heat, fan. With no function data or no flag set, the five
     * fallback labels are used. Temperature labels switch to Fahrenheit when
     * Content.currstatus.tempUnit is 1. Fan labels are fixed as Auto, Low, Medium, High, so wheel
     * index 0 is Auto.
     */
    public void init() {
        // Covers a caller having passed null to setModeList; otherwise the same list is reused and
        // cleared, not replaced.
        if (getModeList() == null) setModeList(new ArrayList<String>());
        getModeList().clear();
        if (Content.currFuncs != null) {
            if (Content.currFuncs.dry)
                getModeList().add(getContext().getResources().getString(R.string.dry_));
            if (Content.currFuncs.auto)
                getModeList().add(getContext().getResources().getString(R.string.auto_));
            if (Content.currFuncs.cool)
                getModeList().add(getContext().getResources().getString(R.string.cool_));
            if (Content.currFuncs.hot)
                getModeList().add(getContext().getResources().getString(R.string.heat_));
            if (Content.currFuncs.wind)
                getModeList().add(getContext().getResources().getString(R.string.fan_));
        }
        // mModeContent, the device's modes or the fallback labels, is what the wheel shows and
        // what toServerModeValue and toLocalModeValue search.
        if (Content.currFuncs != null && getModeList() != null && !getModeList().isEmpty()) {

            mModeContent = getModeList().toArray(new String[getModeList().size()]);
        } else {
            mModeContent = sModeContent;
        }


        // The display width later becomes the sheet's minimum width in initView.
        mDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mTempContent = sTemC;
        if (Content.currstatus != null && (1 == Content.currstatus.tempUnit)) {
            mTempContent = sTemF;
        }
        mFanContent = new String[]{
                getContext().getResources().getString(R.string.Auto),
                getContext().getResources().getString(R.string.Low),
                getContext().getResources().getString(R.string.schedule_medium),
                getContext().getResources().getString(R.string.High)
        };
    }

    /**
     * Same as init, except the unit comes from the passed status; a null status keeps Celsius.
     */
    public void init(DeviceStatus status) {
        if (getModeList() == null) setModeList(new ArrayList<String>());
        getModeList().clear();
        if (Content.currFuncs != null) {
            if (Content.currFuncs.dry)
                getModeList().add(getContext().getResources().getString(R.string.dry_));
            if (Content.currFuncs.auto)
                getModeList().add(getContext().getResources().getString(R.string.auto_));
            if (Content.currFuncs.cool)
                getModeList().add(getContext().getResources().getString(R.string.cool_));
            if (Content.currFuncs.hot)
                getModeList().add(getContext().getResources().getString(R.string.heat_));
            if (Content.currFuncs.wind)
                getModeList().add(getContext().getResources().getString(R.string.fan_));
        }
        if (Content.currFuncs != null && getModeList() != null && !getModeList().isEmpty()) {
            mModeContent = getModeList().toArray(new String[getModeList().size()]);
        } else {
            mModeContent = sModeContent;
        }


        mDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mTempContent = sTemC;
        if (status != null && (1 == status.tempUnit)) {
            mTempContent = sTemF;
        }
        mFanContent = new String[]{
                getContext().getResources().getString(R.string.Auto),
                getContext().getResources().getString(R.string.Low),
                getContext().getResources().getString(R.string.schedule_medium),
                getContext().getResources().getString(R.string.High)
        };
    }

    /**
     * Must run after init, because it reads mDisplay and the content arrays. The confirm listener
     * is read now, so a later setOnClickListener does not reach this view.
     */
    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_schedule, null);
        // 设置Dialog最小宽度为屏幕宽度
        mView.setMinimumWidth(mDisplay.getWidth());
        // 获取自定义Dialog布局中的控件

        mModeWheel = (WheelView) mView.findViewById(R.id.mode);
        mTempWheel = (WheelView) mView.findViewById(R.id.temperature);
        mFanWheel = (WheelView) mView.findViewById(R.id.fan);
        // Cancel only dismisses; the schedule keeps whatever the wheels already wrote into it.
        mView.findViewById(R.id.cancel_btn).setOnClickListener(v -> getDialog().dismiss());
        mView.findViewById(R.id.confirm_btn).setOnClickListener(getOnClickListener());
        updateWheelView();
    }

    /**
     * Each wheel gets a non-cyclic adapter over its label array, showing five rows.
     */
    private void updateWheelView() {

        mModeWheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mModeContent));
        mModeWheel.setVisibleItems(5);
        mModeWheel.setCyclic(false);
        mModeWheel.setVisibility(View.VISIBLE);

        mTempWheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mTempContent));
        mTempWheel.setVisibleItems(5);
        mTempWheel.setCyclic(false);
        mTempWheel.setVisibility(View.VISIBLE);

        // Blocks the temperature wheel while the schedule's mode is 5, the fan code in
        // toServerModeValue. Returning true consumes every touch. On a press a toast explains why,
        // unless ClickUtil reports a fast double click. A schedule must be set before the wheel is
        // touched.
        mTempWheel.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getSchedule().getMode() == 5) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN &&!ClickUtil.isFastDoubleClick()) {
                        ToastUtil.show(getContext(), R.string.function_not_be_used_under_current_mode);
                    }
                    return true;
                }else{
                    return false;
                }
            }
        });
        mFanWheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mFanContent));
        mFanWheel.setVisibleItems(5);
        mFanWheel.setCyclic(false);
        mFanWheel.setVisibility(View.VISIBLE);
        // Same blocking for the fan wheel when the mode is 1 (auto) or 3 (dry).
        mFanWheel.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getSchedule().getMode() == 1 ||getSchedule().getMode() == 3) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && !ClickUtil.isFastDoubleClick()) {
                        ToastUtil.show(getContext(), R.string.function_not_be_used_under_current_mode);
                    }
                    return true;
                }else{
                    return false;
                }
            }
        });
        // The dialog itself receives changes from all three wheels, and onChanged tells them apart
        // by reference.
        mModeWheel.addChangingListener(this);
        mTempWheel.addChangingListener(this);
        mFanWheel.addChangingListener(this);

        // Positions the wheels only after adapters and listeners are in place.
        initData();
    }

    /**
     * With no schedule set, every wheel stays at its default position. Example: mode 2, wind 4 and
     * temperature 24 in Celsius outside the UAE region select cool at its index in mModeContent,
     * Auto at index 0, and 24℃ at index 7.
     */
    private void initData() {
        if (getSchedule() == null) return;
        mModeWheel.setCurrentItem(toLocalModeValue(getSchedule().getMode()));
        mFanWheel.setCurrentItem(toLocalWindValue(getSchedule().getWind()));
        if (mTempContent == sTemF) {
            mTempWheel.setCurrentItem(getTempContentIndex(getSchedule().getTemperature()));
        } else {
            mTempWheel.setCurrentItem(getTempContentIndex(getSchedule().getTemperature()));
        }
    }

    /**
     * Builds a fresh view and Dialog on every call and shows it at once, anchored to the bottom
     * centre with no offset.
     */
    public void builderDialog() {
        initView();
        mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        mDialog.setContentView(mView);
        // 获取Dialog的Window
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 设置x, y, 然后 获取WindowManager.LayoutParams
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // 完成对Window的设置,创建出来
        window.setAttributes(lp);
        mDialog.setCancelable(false);
        // A touch outside the sheet closes it.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    public Schedule getSchedule() {
        return mSchedule;
    }

    public void setSchedule(Schedule s) {
        this.mSchedule = s;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public Display getDisplay() {
        return mDisplay;
    }

    public void setDisplay(Display mDisplay) {
        this.mDisplay = mDisplay;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void setDialog(Dialog mDialog) {
        this.mDialog = mDialog;
    }

    public WheelView getModeWheel() {
        return mModeWheel;
    }

    public void setModeWheel(WheelView mModeWheel) {
        this.mModeWheel = mModeWheel;
    }

    public WheelView getTempWheel() {
        return mTempWheel;
    }

    public void setTempWheel(WheelView mTempWheel) {
        this.mTempWheel = mTempWheel;
    }

    public WheelView getFanWheel() {
        return mFanWheel;
    }

    public void setFanWheel(WheelView mFanWheel) {
        this.mFanWheel = mFanWheel;
    }

    public View getView() {
        return mView;
    }

    public void setView(View mView) {
        this.mView = mView;
    }

    public String[] getModeContent() {
        return mModeContent;
    }

    public void setModeContent(String[] mModeContent) {
        this.mModeContent = mModeContent;
    }

    public String[] getTempContent() {
        return mTempContent;
    }

    public void setTempContent(String[] mTempContent) {
        this.mTempContent = mTempContent;
    }

    public String[] getFanContent() {
        return mFanContent;
    }

    public void setFanContent(String[] mFanContent) {
        this.mFanContent = mFanContent;
    }

    public android.view.View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(android.view.View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public List<String> getModeList() {
        return mModeList;
    }

    public void setModeList(List<String> mModeList) {
        this.mModeList = mModeList;
    }

    /**
     * Reused by every init call; starting non-null lets the first init skip its creation branch.
     */
    private List<String> mModeList = new ArrayList<>();

	/* 选择器滚动变化，都存在schedule中 */

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Writes each change straight into the schedule, so the schedule must be set first.
        // Temperature is the index plus the first value of the current range. Index 5 gives 22 in
        // Celsius outside the UAE region and 25 inside it. Index 5 of the Fahrenheit wheel gives
        // 67 outside that region.
        Log.i("JUNE", "newValue=" + newValue);
        if (wheel == mModeWheel) {
            Log.i("JUNE", "mModeWheel newValue=" + newValue);
            getSchedule().setMode(toServerModeValue(newValue));
        } else if (wheel == mTempWheel) {
            Log.i("JUNE", "mTempWheel newValue=" + newValue);
            if (mTempContent == sTemF) {
                getSchedule().setTemperature(newValue + mMinTemF);
            } else {
                getSchedule().setTemperature(newValue + mMinTemC);
            }
        } else if (wheel == mFanWheel) {
            Log.i("JUNE", "mFanWheel newValue=" + newValue);
            getSchedule().setWind(toServerWindValue(newValue));
        }

    }

    /**
     * First degree of the active temperature arrays; the constructors overwrite these by region.
     */
    private int mMinTemC = 17;
    private int mMinTemF = 62;

    /**
     * Integer kept for callers through getTag and setTag; nothing here reads it.
     */
    private int tag;

    /**
     * Maps a mode wheel index to the server's mode code by matching the label at that index: auto
     * 1, cool 2, dry 3, heat 4, fan 5. An unknown label, or an index outside mModeContent caught
     * as an exception, yields 2. Example: with only dry and cool supported, mModeContent is {dry,
     * cool}, so index 1 gives 2.
     */
    public int toServerModeValue(int v) {
        try {
            String s = mModeContent[v];
            if (s.equals(getContext().getString(R.string.auto_))) {
                return 1;
            } else if (s.equals(getContext().getString(R.string.cool_))) {
                return 2;
            } else if (s.equals(getContext().getString(R.string.dry_))) {
                return 3;
            } else if (s.equals(getContext().getString(R.string.heat_))) {
                return 4;
            } else if (s.equals(getContext().getString(R.string.fan_))) {
                return 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * Inverse of toServerModeValue. It picks the label for the code, using cool for any unknown
     * code. It returns that label's position in mModeContent, or 0 when the device's list lacks
     * it. Example: code 4 with mModeContent {dry, cool} finds no heat label and returns 0, which
     * selects dry.
     */
    public int toLocalModeValue(int v) {
        int resId = R.string.cool_;
        switch (v) {
            case 1:
                resId = R.string.auto_;
                break;
            case 2:
                resId = R.string.cool_;
                break;
            case 3:
                resId = R.string.dry_;
                break;
            case 4:
                resId = R.string.heat_;
                break;
            case 5:
                resId = R.string.fan_;
                break;

        }
        try {
            int index = Arrays.asList(mModeContent).indexOf(getContext().getResources().getString(resId));
            return index >= 0 ? index : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 处理排程温度区域值
     */
    private int getTempContentIndex(int t) {
        // A value above 50 is taken as Fahrenheit and offset from mMinTemF, otherwise from
        // mMinTemC, then clamped to the array. Example: 24 gives 24 − 17 = 7. Outside the UAE
        // region, 90 gives 28, which is clamped to 24, the last ℉ entry.
        int index = t - (t > 50 ? mMinTemF : mMinTemC);
        if (index >= mTempContent.length) {
            index = mTempContent.length - 1;
        } else if (index < 0) {
            index = 0;
        }
        return index;
    }

    /**
     * Returns the label the temperature wheel would show for t, with the same clamping.
     */
    public String getTempContentDisplay(int t) {
        int index = getTempContentIndex(t);
        return mTempContent[index];
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Server wind code 4 sits at wheel index 0, the Auto label; codes 1 to 3 pass through as Low,
     * Medium and High.
     */
    public int toLocalWindValue(int _value) {
        if (_value == 4)
            return 0;
        else
            return _value;
    }

    /**
     * Inverse of toLocalWindValue: wheel index 0 is sent as 4.
     */
    public int toServerWindValue(int _value) {
        if (_value == 0)
            return 4;
        else
            return _value;
    }

    /**
     * Set in both constructors and not changed afterwards.
     */
    private String[] sModeContent;
}
