/*
 * A bottom-anchored dialog that shows one device's name, icon, power state and current setting,
 * and lets the user change the power or the setting through child dialogs. Builder.create inflates
 * the layout, sizes the window, stores the root view and calls init to bind views and click
 * handlers, so setDevice must come after create because it writes into those views. The device
 * type string picks the branch: "0xA1" reads a DeHumidification status, which is cached in the
 * deHumidification field, while "0xAC" and "0xC3" read a DeviceStatus. The child dialogs change
 * the shared Device, its Express or the cached status, and this dialog then redraws its labels and
 * reruns judeIsShowSetting to decide whether the setting row is shown.
 */
package com.branoro.air.ui.version4.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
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

import com.branoro.ac.oversea.beans.Express;
import com.branoro.ac.oversea.beans.Schedule;
import com.branoro.air.ui.R;
import com.branoro.air.ui.timer.ScheduleDHDialog;
import com.branoro.air.ui.timer.ScheduleDialog;
import com.branoro.air.ui.tools.Utils;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.air.ui.version4.view.utils.ResourseUtils;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.dehumidificator.DeHumidification;

public class SetDeviceDialog extends Dialog {
    Context mContext;
    Device mDevice;
    TextView tv_power;
    private View mRootLayout;
    private ImageView iv_icon;
    private TextView tv_name;
    private LinearLayout ll_power;
    private LinearLayout ll_setting;
    private TextView tv_setting;
    private TextView tv_next;
    /**
     * Set by initDEHUData to the same object the device holds as its status, so schedule edits
     * written here also change the device's status.
     */
    private DeHumidification deHumidification;
    /**
     * Notified by the next button after this dialog is dismissed.
     */
    private OnConfirmClickListener onConfirmClickListener;

    /**
     * resId is a theme style; Builder.create passes R.style.ConfigNetDialogStyle.
     */
    public SetDeviceDialog(Context context,int resId) {
        super(context, resId);
        this.mContext = context;
    }

    public OnConfirmClickListener getOnConfirmClickListener() {
        return onConfirmClickListener;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    /**
     * Called only from Builder.create, after addContentView, because findViewById searches the
     * dialog's content and would find nothing earlier.
     */
    private void init() {
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_power = (TextView) findViewById(R.id.tv_power);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        tv_next = (TextView) findViewById(R.id.tv_next);
        // Dismisses first, then fills in defaults so the listener sees a non-empty type and a
        // non-null status; an empty type is treated as "0xAC".
        tv_next.setOnClickListener(v -> {
            dismiss();
            if(mDevice==null)return;
            if(TextUtils.isEmpty(mDevice.getType())){
                mDevice.setType("0xAC");
            }
            if(mDevice.getStatus()==null){
                mDevice.setStatus(new DeviceStatus());
            }
            // Both sides are uppercased, so "0xa1" and "0XA1" both match the dehumidifier branch.
            if ("0xA1".toUpperCase().equals(mDevice.getType().toUpperCase())){
                if(mDevice.getStatus()==null){
                    mDevice.setStatus(new DeHumidification());
                    ((DeHumidification)mDevice.getStatus()).powerMode=0;
                }
            } else {
                if(mDevice.getStatus()==null){
                    mDevice.setStatus(new DeviceStatus());
                    ((DeviceStatus)mDevice.getStatus()).powerStatus=0;
                }
            }
            onConfirmClickListener.onConfirmClick();
        });

        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        ll_power = (LinearLayout) findViewById(R.id.ll_power);
        // Opens SetPowerDialog on the same Device; when it confirms, the power field is read back
        // and relabelled, then the setting row's visibility is decided again.
        ll_power.setOnClickListener(v -> {
            if(mDevice==null) return ;
            SetPowerDialog dialog = new SetPowerDialog.Builder(mContext).create();
            dialog.setDevice(mDevice);
            dialog.setOnConfirmClickListener(new SetPowerDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmClick() {
                    if(mDevice==null) return ;
                    try {
                        // Any exception in this refresh, such as a null type or a status of the
                        // other class, is only logged and the label keeps its old text.
                        if ("0xA1".toUpperCase().equals(mDevice.getType().toUpperCase())){
                            if(mDevice.getStatus()==null){
                                mDevice.setStatus(new DeHumidification());
                            }
                            // Only 0 is labelled close here; every other value is labelled open.
                            if (((DeHumidification)mDevice.getStatus()).powerMode == 0) {
                                tv_power.setText(mContext.getResources().getString(R.string.close));
                            } else {
                                tv_power.setText(mContext.getResources().getString(R.string.open));
                            }
                        } else {
                            if(mDevice.getStatus()==null){
                                mDevice.setStatus(new DeviceStatus());
                            }
                            if (((DeviceStatus)mDevice.getStatus()).powerStatus==0) {
                                tv_power.setText(mContext.getResources().getString(R.string.close));
                            } else {
                                tv_power.setText(mContext.getResources().getString(R.string.open));
                            }
                        }
                        judeIsShowSetting();
                    } catch (Exception e) {
                        Log.e("zxh",e.toString());
                    }
                }
            });
            dialog.show();
        });
        ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
        // "0xA1" devices get the dehumidifier schedule dialog, seeded from the cached status;
        // every other type gets the AC schedule dialog, seeded from the device's Express.
        ll_setting.setOnClickListener(v -> {
            if(mDevice==null) return ;
            if(!TextUtils.isEmpty(mDevice.getType())&&"0xA1".toUpperCase().equals(mDevice.getType().toUpperCase())) {
                ScheduleDHDialog dialog = new ScheduleDHDialog(mContext,mDevice);
                // On confirm, the mode, humidity and wind are copied into the cached status. The
                // Schedule's temperature slot carries the humidity, and the wind is converted back
                // to the local scale before storing.
                dialog.setOnClickListener(v1 -> {
                    if(dialog!=null&&dialog.getSchedule()!=null){
                        Schedule sSchedule = dialog.getSchedule();
                        if(deHumidification==null) return ;
                        deHumidification.setMode = sSchedule.getMode();
                        deHumidification.humidity_set = sSchedule.getTemperature();
                        deHumidification.windSpeed = Utils.changeWindValueLocal(sSchedule.getWind());
                        setAESettingText();
                        dialog.getDialog().dismiss();
                    }

                });
                // Reads deHumidification directly, so this relies on initDEHUData having cached a
                // DeHumidification status for this device.
                dialog.setSchedule(new Schedule(deHumidification.humidity_set, deHumidification.setMode, Utils.changeLocalWindValue(deHumidification.windSpeed)));

                dialog.builderDialog();
            } else {
                ScheduleDialog dialog = new ScheduleDialog(mContext,(DeviceStatus)mDevice.getStatus());
                // Five mode labels are appended in this fixed order before the dialog is built.
                dialog.getModeList().add(getContext().getResources().getString(R.string.dry_));
                dialog.getModeList().add(getContext().getResources().getString(R.string.auto_));
                dialog.getModeList().add(getContext().getResources().getString(R.string.cool_));
                dialog.getModeList().add(getContext().getResources().getString(R.string.heat_));
                dialog.getModeList().add(getContext().getResources().getString(R.string.fan_));
                dialog.setSchedule(new Schedule(mDevice.getExpress()));
                dialog.setOnClickListener(v1 -> {
                    if(mDevice==null) return ;
                    if(mDevice.getExpress()==null) return ;
                    // Express is updated in place from the chosen schedule, then the summary text
                    // is redrawn from it.
                    mDevice.getExpress().update(dialog.getSchedule());
                    setACSettingText(mDevice);
                    dialog.getDialog().dismiss();
                });
                dialog.builderDialog();
            }

        });
    }

    /**
     * Returns early and leaves the row's visibility unchanged when there is no device or the type
     * is empty. Any type other than the three listed hides the row. For "0xA1" and "0xAC" the
     * summary text is also refreshed, but for "0xC3" it is not.
     */
    final void judeIsShowSetting() {
        boolean isShowSetting = false;
        if(mDevice==null) return;
        if(TextUtils.isEmpty(mDevice.getType())) return;
        if ("0xA1".toUpperCase().equals(mDevice.getType().toUpperCase())){
            initDEHUData();
            // Only a power value of exactly 1 counts as on, and a status of the wrong class counts
            // as off.
            isShowSetting = mDevice.getStatus() instanceof DeHumidification ? ((DeHumidification)mDevice.getStatus()).powerMode==1 : false;
            setAESettingText();
        }else if ("0xAC".toUpperCase().equals(mDevice.getType().toUpperCase())) {//AC
            isShowSetting =  mDevice.getStatus() instanceof DeviceStatus ?((DeviceStatus)mDevice.getStatus()).powerStatus==1 : false;
            setACSettingText(mDevice);
        }else if ("0xC3".toUpperCase().equals(mDevice.getType().toUpperCase())) {
            isShowSetting =  isShowSetting =  mDevice.getStatus() instanceof DeviceStatus ?((DeviceStatus)mDevice.getStatus()).powerStatus==1 : false;
        }
        if (isShowSetting) {
            ll_setting.setVisibility(View.VISIBLE);
        } else {
            ll_setting.setVisibility(View.GONE);
        }
    }

    public void setRootLayout(View view) {
        this.mRootLayout = view;
    }

    /**
     * Sets the root view's height to two thirds of the display height; the cast relies on the root
     * view having FrameLayout params from its parent.
     */
    public void setViewHeight() {
        if (null == mRootLayout) {
            return;
        }

        if (null == getContext()) {
            return;
        }

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();



        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRootLayout.getLayoutParams();
        // Integer arithmetic multiplies before dividing, so 1920 gives 1280 and 1000 gives 666.
        lp.height = display.getHeight()*2/3;
        mRootLayout.setLayoutParams(lp);
    }

    @Override
    public void show() {
        // The height is recalculated on every show, which overrides the WRAP_CONTENT height set in
        // create.
        setViewHeight();
        super.show();
    }

    /**
     * Needs the views bound by init, so call it after Builder.create. The name is set only when it
     * is non-empty. Each type branch sets the power label and icon, and the method ends with
     * judeIsShowSetting, which also refreshes the summary text.
     */
    public void setDevice(Device mDevice) {
        this.mDevice = mDevice;
        if(mDevice==null) return;
        if(!TextUtils.isEmpty(mDevice.getName()))
            tv_name.setText(mDevice.getName());
        if("0xA1".toUpperCase().equals(mDevice.getType().toUpperCase())) {
            initDEHUData();
            // A status of the other class leaves the power label and icon exactly as they were.
            DeHumidification deHumidification = mDevice.getStatus() instanceof DeHumidification ? (DeHumidification)mDevice.getStatus() : null;
            if (deHumidification != null) {
                boolean open = ((DeHumidification) mDevice.getStatus()).powerMode==1;
                tv_power.setText((open ?
                        ResourseUtils.getString(mContext,R.string.on) :
                        ResourseUtils.getString(mContext,R.string.off)));
                // The dehumidifier icon is drawn only when B5 is a DeHumiFunctions, and isDM picks
                // the dm variant; otherwise the icon is cleared.
                if(mDevice.getB5()!=null&&mDevice.getB5() instanceof DeHumiFunctions){
                    if(mDevice.isDM()){
                        iv_icon.setImageResource((open ? R.drawable.main_icon_dm_on : R.drawable.main_icon_dm_off) );
                    }else{
                        iv_icon.setImageResource((open ? R.drawable.main_icon_dehu_on : R.drawable.main_icon_dehu_off) );
                    }
                }else{
                    iv_icon.setImageDrawable(null);
                }

            }
            setAESettingText();
        }else if ("0xAC".toUpperCase().equals(mDevice.getType().toUpperCase())) {//AC
            DeviceStatus deviceStatus = mDevice.getStatus() instanceof DeviceStatus ? (DeviceStatus) mDevice.getStatus() : null;
            if (deviceStatus != null) {
                boolean open = deviceStatus.powerStatus==1;
                tv_power.setText((open ?
                        ResourseUtils.getString(mContext,R.string.on) :
                        ResourseUtils.getString(mContext,R.string.off)));
                iv_icon.setImageResource((open ? R.drawable.main_icon_air_on : R.drawable.main_icon_air_off) );
            }
            setACSettingText(mDevice);
        }else if ("0xC3".toUpperCase().equals(mDevice.getType().toUpperCase())) {
            DeviceStatus deviceStatus = mDevice.getStatus() instanceof DeviceStatus ? (DeviceStatus) mDevice.getStatus() : null;
            if (deviceStatus != null) {
                boolean open = deviceStatus.powerStatus==1;
                tv_power.setText((open ?
                        ResourseUtils.getString(mContext,R.string.on) :
                        ResourseUtils.getString(mContext,R.string.off)));
                iv_icon.setImageResource((open ? R.drawable.main_icon_atw_on : R.drawable.main_icon_atw_off) );
            }
        }
        judeIsShowSetting();
    }

    /**
     * Keeps the previously cached object whenever the current status is null or not a
     * DeHumidification.
     */
    private void initDEHUData() {
        if(mDevice==null) return;
        if(mDevice.getStatus()!=null && mDevice.getStatus() instanceof DeHumidification){
            deHumidification = (DeHumidification) mDevice.getStatus();
        }
    }
    /**
     * Mode values 8, 7, 4, 3 and 2 have their own labels, and any other value shows the dehumidify
     * label. Wind 40, 60 and 80 map to Low, Med and High, while other values leave an empty word
     * and a trailing space. For example, mode 3, humidity 50 and wind 60 give "<smart label> 50%
     * Med". Exceptions, such as a null cache, are printed and the text stays unchanged.
     */
    private void setAESettingText() {
        try{
            String s0 = deHumidification.setMode==8? getContext().getResources().getString(R.string.schedule_dh_anti_mould)
                    :deHumidification.setMode==7? getContext().getResources().getString(R.string.schedule_dh_air_purifier)
                    :deHumidification.setMode==4? getContext().getResources().getString(R.string.schedule_dh_dry_clothes)
                    :deHumidification.setMode==3? getContext().getResources().getString(R.string.schedule_dh_smart)
                    :deHumidification.setMode==2? getContext().getResources().getString(R.string.schedule_dh_continuous)
                    : getContext().getResources().getString(R.string.schedule_dh_dehumidify) ;
            String s1 = deHumidification.humidity_set+"%";
            String s2 = "";
            if(deHumidification.windSpeed ==40) {
                s2 = "Low" ;
            } else if(deHumidification.windSpeed ==60) {
                s2 = "Med";
            } else if(deHumidification.windSpeed ==80) {
                s2 = "High";
            }

            tv_setting.setText(s0+ " "+s1+" "+s2);
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * Creates and stores an empty Express when none exists, so this call also changes the device.
     * The mode label is matched against string resources: fan shows mode and wind, auto and dry
     * show mode and temperature, and every other mode shows all three.
     */
    private void setACSettingText(Device mDevice) {
        if(mDevice==null) return ;
        if(mDevice.getExpress()==null)mDevice.setExpress(new Express());

        String s = Utils.intModeToStrMode(mContext,mDevice.getExpress().getMode());
        String t = Utils.intTemperatureToStrTemperature(mDevice.getExpress().getTemperature());
        String w = Utils.intWindToStrWind(mContext,mDevice.getExpress().getWind());

        if (s.equals(mContext.getResources().getString(R.string.fan_))) {
            tv_setting.setText(s+" "+w);
        } else if (s.equals(mContext.getResources().getString(R.string.auto_))||s.equals(mContext.getResources().getString(R.string.dry_))) {
            tv_setting.setText(s+" "+t);
        } else{
            tv_setting.setText(s+" "+t+" "+w);
        }

    }

    public interface OnConfirmClickListener{
        void onConfirmClick();
    }

    /**
     * create builds the dialog in a fixed order: inflate, add content, set up the window, store
     * the root view, then bind views.
     */
    public static class Builder{
        private Context mContext;

        public Builder(Context mContext){
            this.mContext = mContext;
        }

        public SetDeviceDialog create(){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SetDeviceDialog dialog = new SetDeviceDialog(mContext, R.style.ConfigNetDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_set_device, null);
            // The layout is inflated without a parent and attached here with WRAP_CONTENT height;
            // show later replaces that height.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            // Bottom gravity, zero decor padding and a MATCH_PARENT width make the dialog span the
            // screen edge to edge at the bottom.
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();

            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);
            // The root view is stored before init so that setViewHeight in show has a view to
            // resize.
            dialog.setRootLayout(layout);
            dialog.init();
            return dialog;
        }
    }
}
