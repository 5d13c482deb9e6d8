/*
 * Bottom sheet that summarizes one DeviceModel (name, icon, power state and a
 * mode/temperature/wind line) and lets the user edit its cmd fields in place through child
 * dialogs. Builder.create inflates the layout, pins the window to the bottom at full width and
 * calls init, which looks up the views and wires the clicks; setDeviceModel must come after, since
 * it fills those views. The power row opens SetPowerDialogV2, which writes cmd.run, and the
 * setting row opens ScheduleDialog or ScheduleDHDialog, whose confirm handlers write cmd.mode,
 * cmd.tempSet and cmd.wind back as strings and refresh the summary. The next button only dismisses
 * and notifies the listener, because the model is held by reference and has already been edited in
 * place.
 */
package com.branoro.air.ui.version4.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.ac.oversea.beans.Schedule;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.timer.ScheduleDHDialog;
import com.branoro.air.ui.timer.ScheduleDialog;
import com.branoro.air.ui.tools.Utils;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.air.ui.version4.beans.DeviceModel;
import com.branoro.api.command.DeviceStatus;

public class SetDeviceModelDialog extends Dialog {
    private Context mContext;
    private ImageView iv_icon;
    private TextView tv_name;
    TextView tv_power;
    private TextView tv_setting;
    private LinearLayout ll_power;
    private LinearLayout ll_setting;
    private TextView tv_next;

    /**
     * Model being shown and edited; every handler reads and mutates its cmd fields directly, so
     * the changes land in the object the caller passed in.
     */
    DeviceModel mDeviceModel;
    private OnConfirmClickListener onConfirmClickListener;

    public SetDeviceModelDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public OnConfirmClickListener getOnConfirmClickListener() {
        return onConfirmClickListener;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    /**
     * Must run after the layout has been added as content, because every lookup here goes through
     * the dialog's findViewById.
     */
    private void init() {
        iv_icon= (ImageView) findViewById(R.id.iv_icon);
        tv_name= (TextView) findViewById(R.id.tv_name);
        tv_power= (TextView) findViewById(R.id.tv_power);
        tv_setting= (TextView) findViewById(R.id.tv_setting);

        tv_next = (TextView) findViewById(R.id.tv_next);
        // Dismisses first, then calls the listener without a null check, so
        // setOnConfirmClickListener must be called before the dialog can be used.
        tv_next.setOnClickListener(view -> {
            dismiss();
            onConfirmClickListener.onConfirmClick();
        });
        findViewById(R.id.iv_close).setOnClickListener(view -> dismiss());
        ll_power= (LinearLayout) findViewById(R.id.ll_power);
        // The child power dialog edits this same mDeviceModel; when it confirms, the power text
        // and the setting row's visibility are recomputed from the new cmd.run.
        ll_power.setOnClickListener(view -> {
            SetPowerDialogV2 mPopupWindow = new SetPowerDialogV2.Builder(mContext).create();
            mPopupWindow.setDeviceModel(mDeviceModel);
            mPopupWindow.setOnConfirmClickListener(new SetPowerDialogV2.OnConfirmClickListener() {
                @Override
                public void onConfirmClick() {
                    if (mDeviceModel==null)
                        return;
                    // SetPowerDialogV2 confirms only with a non-null cmd, so here cmd.run has just
                    // been set to "1" or "0".
                    if(mDeviceModel.cmd.run.equals("1")){
                        tv_power.setText("On");
                    }else{
                        tv_power.setText("Off");
                    }
                    judeIsShowSetting();
                }
            });
            mPopupWindow.show();
        });
        ll_setting= (LinearLayout) findViewById(R.id.ll_setting);
        // Setting editor: types that uppercase to "AC" take the AC path, and every other type goes
        // straight to ScheduleDHDialog.
        ll_setting.setOnClickListener(view -> {
            if (mDeviceModel==null)
                return;
            // The type is uppercased before the compare, so "ac" matches here too, while
            // setDeviceModel compares applianceType exactly.
            if("AC".equals(mDeviceModel.applianceType.toUpperCase())) {
                // Finds the matching Device in the app-wide list by applianceId; if none matches,
                // a blank Device is used so the schedule dialog still gets a status.
                Device device=new Device();
                for(int i=0;i<App.getInstance().getDeviceList().size();i++){
                    if(mDeviceModel.applianceId.equals(App.getInstance().getDeviceList().get(i).getDeviceId())){
                        device=App.getInstance().getDeviceList().get(i);
                        break;
                    }
                }
                // A missing status becomes a fresh DeviceStatus, so only a found device that
                // already holds some other status type falls to the ScheduleDHDialog branch below.
                if (device.getStatus() == null) {
                    device.setStatus(new DeviceStatus());
                }
                if(device.getStatus() instanceof DeviceStatus) {
                    ScheduleDialog scheduleDialog = new ScheduleDialog(mContext, (DeviceStatus) device.getStatus());
                    scheduleDialog.getModeList().add(getContext().getResources().getString(R.string.dry_));
                    scheduleDialog.getModeList().add(getContext().getResources().getString(R.string.auto_));
                    scheduleDialog.getModeList().add(getContext().getResources().getString(R.string.cool_));
                    scheduleDialog.getModeList().add(getContext().getResources().getString(R.string.heat_));
                    scheduleDialog.getModeList().add(getContext().getResources().getString(R.string.fan_));
                    // With a null cmd the dialog is never built, so nothing appears.
                    if (mDeviceModel.cmd == null)
                        return;
                    // The string fields are parsed with Integer.valueOf, so an empty or
                    // non-numeric value throws NumberFormatException; wind goes in through
                    // intWindTointWindV2 and comes back through intWindTointWind on save.
                    scheduleDialog.setSchedule(new Schedule(Integer.valueOf(mDeviceModel.cmd.tempSet), Integer.valueOf(mDeviceModel.cmd.mode),Utils.intWindTointWindV2(Integer.valueOf(mDeviceModel.cmd.wind))));
                    // On confirm the chosen schedule is written back as decimal strings, the AC
                    // summary is refreshed and the dialog closes; a null schedule leaves the model
                    // untouched.
                    scheduleDialog.setOnClickListener(view1 -> {
                        if(scheduleDialog==null||scheduleDialog.getSchedule()==null)
                            return;
                        mDeviceModel.cmd.tempSet = scheduleDialog.getSchedule().getTemperature() + "";
                        mDeviceModel.cmd.mode = scheduleDialog.getSchedule().getMode() + "";
                        mDeviceModel.cmd.wind = Utils.intWindTointWind(scheduleDialog.getSchedule().getWind())+"";
                        setACSettingText();
                        scheduleDialog.getDialog().dismiss();
                    });
                    scheduleDialog.builderDialog();
                }else{
                    // The confirm handler is attached before the null-cmd check, but when cmd is
                    // null builderDialog is never reached, so this dialog never appears.
                    ScheduleDHDialog scheduleDHDialog = new ScheduleDHDialog(mContext, mDeviceModel);
                    scheduleDHDialog.setOnClickListener(view1 -> {
                        if(scheduleDHDialog==null||scheduleDHDialog.getSchedule()==null)
                            return;
                        Schedule schedule = scheduleDHDialog.getSchedule();
                        if (mDeviceModel.cmd == null)
                            return;
                        mDeviceModel.cmd.mode = schedule.getMode() + "";
                        mDeviceModel.cmd.tempSet = schedule.getTemperature() + "";
                        // Wind is saved through changeWindValueLocal, the counterpart of the
                        // changeLocalWindValue used when loading below.
                        mDeviceModel.cmd.wind = Utils.changeWindValueLocal(schedule.getWind())+"";
                        setAESettingText();
                        scheduleDHDialog.getDialog().dismiss();
                    });
                    if (mDeviceModel.cmd == null)
                        return;
                    scheduleDHDialog.setSchedule(new Schedule(Integer.valueOf(mDeviceModel.cmd.tempSet),Integer.valueOf(mDeviceModel.cmd.mode), Utils.changeLocalWindValue(Integer.valueOf(mDeviceModel.cmd.wind))));
                    scheduleDHDialog.builderDialog();
                }
            }else {
                // Non-AC types follow the same ScheduleDHDialog flow as the fallback branch above.
                ScheduleDHDialog scheduleDHDialog = new ScheduleDHDialog(mContext, mDeviceModel);
                scheduleDHDialog.setOnClickListener(view1 -> {
                    if(scheduleDHDialog==null||scheduleDHDialog.getSchedule()==null)
                        return;
                    Schedule schedule = scheduleDHDialog.getSchedule();
                    if (mDeviceModel.cmd == null)
                        return;
                    mDeviceModel.cmd.mode = schedule.getMode() + "";
                    mDeviceModel.cmd.tempSet = schedule.getTemperature() + "";
                    mDeviceModel.cmd.wind = Utils.changeWindValueLocal(schedule.getWind())+"";
                    setAESettingText();
                    scheduleDHDialog.getDialog().dismiss();
                });
                if (mDeviceModel.cmd == null)
                    return;
                scheduleDHDialog.setSchedule(new Schedule(Integer.valueOf(mDeviceModel.cmd.tempSet),Integer.valueOf(mDeviceModel.cmd.mode), Utils.changeLocalWindValue(Integer.valueOf(mDeviceModel.cmd.wind))));
                scheduleDHDialog.builderDialog();
            }
        });
    }
    /**
     * Shows the setting row only while cmd.run is "1"; with a null model or cmd the row keeps its
     * current visibility.
     */
    final void judeIsShowSetting(){
        if (mDeviceModel==null||mDeviceModel.cmd==null)
            return;
        if("1".equals(mDeviceModel.cmd.run)){
            ll_setting.setVisibility(View.VISIBLE);
        }else{
            ll_setting.setVisibility(View.GONE);
        }
    }

    public void setRootLayout(View mRootLayout) {
        this.mRootLayout = mRootLayout;
    }
    private View mRootLayout;
    /**
     * Runs before each show; for example, a display 1920 px tall gives a root height of 1280 px.
     * It does nothing until setRootLayout has been called.
     */
    public void setViewHeight() {
        if(mRootLayout==null||getContext()==null)
            return;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        // The cast expects FrameLayout.LayoutParams, which is what the root view carries after
        // Builder.create adds it through addContentView.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRootLayout
                .getLayoutParams();
        params.height = d.getHeight() * 2 / 3; // 高度设置为屏幕的2/3
        mRootLayout.setLayoutParams(params);
    }
    @Override
    public void show() {
        // Recomputing here means each show uses the display height current at that moment.
        setViewHeight();
        super.show();
    }
    /**
     * Needs init to have run. The name is set only when non-empty, and a null cmd stops after the
     * name, leaving power, icon and summary as they were. Icon and summary follow the exact type:
     * "AC" uses the AC summary, "A1" and "C3" the dehumidifier-style one, and any other type
     * changes neither.
     */
    public void setDeviceModel(DeviceModel deviceModel){
        this.mDeviceModel=deviceModel;
        if (mDeviceModel==null)
            return;
        if (!TextUtils.isEmpty(mDeviceModel.applianceName)){
            tv_name.setText(mDeviceModel.applianceName);
        }
        if(mDeviceModel.cmd==null)
            return;
        boolean isOpen="1".equals(mDeviceModel.cmd.run);
        tv_power.setText(isOpen?"On":"Off");
        if(mDeviceModel.applianceType.equals("AC")){
            iv_icon.setImageResource(isOpen? R.drawable.main_icon_air_on:R.drawable.main_icon_air_off);
            setACSettingText();
        }else if(mDeviceModel.applianceType.equals("A1")){
            iv_icon.setImageResource(isOpen?R.drawable.main_icon_dehu_on:R.drawable.main_icon_dehu_off);
            setAESettingText();
        }else if(mDeviceModel.applianceType.equals("C3")){
            iv_icon.setImageResource(isOpen?R.drawable.main_icon_atw_on:R.drawable.main_icon_atw_off);
            setAESettingText();
        }
        judeIsShowSetting();
    }
    /**
     * Mode codes 8, 7, 4, 3 and 2 pick their labels, and any other code picks the plain dehumidify
     * label. Wind 40, 60 and 80 become Low, Med and High, and anything else becomes an empty word.
     * For example, mode "3", tempSet "55" and wind "60" give the smart label followed by " 55%
     * Med".
     */
    private void setAESettingText() {
        if (mDeviceModel == null || mDeviceModel.cmd == null)
            return;
        int dhMode = Integer.valueOf(mDeviceModel.cmd.mode);
        String modeStr = dhMode == 8 ? getContext().getResources().getString(R.string.schedule_dh_anti_mould) : (dhMode == 7 ? getContext().getResources().getString(R.string.schedule_dh_air_purifier) : (dhMode == 4 ? getContext().getResources().getString(R.string.schedule_dh_dry_clothes) : (dhMode == 3 ? getContext().getResources().getString(R.string.schedule_dh_smart) : (dhMode == 2 ? getContext().getResources().getString(R.string.schedule_dh_continuous) : getContext().getResources().getString(R.string.schedule_dh_dehumidify)))));
        String tempStr = mDeviceModel.cmd.tempSet+ "%";
        int wind = Integer.valueOf(mDeviceModel.cmd.wind);
        String windStr = wind == 40 ? "Low" : (wind == 60 ? "Med" : (wind == 80 ? "High" : ""));
        tv_setting.setText(modeStr + " " + tempStr + " " + windStr);
    }
    /**
     * Parts are chosen by the localized mode label: fan shows mode and wind, auto and dry show
     * mode and temperature, and other modes show all three. This only works while intModeToStrMode
     * returns these same string resources.
     */
    private void setACSettingText() {
        if(mDeviceModel==null||mDeviceModel.cmd==null)
            return;
        String modeStr= Utils.intModeToStrMode(mContext, Integer.valueOf(mDeviceModel.cmd.mode));
        String tempStr=Utils.intTemperatureToStrTemperature(Integer.valueOf(mDeviceModel.cmd.tempSet));
        String windStr= Utils.intWindToStrWindV2(mContext, Integer.valueOf(mDeviceModel.cmd.wind));
        if(modeStr.equals(mContext.getResources().getString(R.string.fan_))){
            tv_setting.setText(modeStr+" "+windStr);
        }else if(modeStr.equals(mContext.getResources().getString(R.string.auto_))||modeStr.equals(mContext.getResources().getString(R.string.dry_))){
            tv_setting.setText(modeStr+" "+ tempStr);
        }else{
            tv_setting.setText(modeStr+" "+ tempStr+" "+windStr);
        }
    }

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    /**
     * init is private and called only from create, so a dialog made with the constructor alone has
     * no views wired.
     */
    public static class Builder {
        private Context mContext;

        public Builder(Context context) {
            this.mContext = context;
        }
        /**
         * The layout is inflated without a parent and added as content before init so the lookups
         * succeed. Clearing the decor padding lets the full-width, bottom-anchored sheet reach the
         * screen edges.
         */
        public SetDeviceModelDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final SetDeviceModelDialog mPopupWindow = new SetDeviceModelDialog(mContext,
                    R.style.ConfigNetDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_set_device, null);
            mPopupWindow.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            Window dialogWindow = mPopupWindow.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
            dialogWindow.setAttributes(lp);
            // Stored so setViewHeight can resize this view on each show.
            mPopupWindow.setRootLayout(layout);
            mPopupWindow.init();
            return mPopupWindow;
        }
    }
}
