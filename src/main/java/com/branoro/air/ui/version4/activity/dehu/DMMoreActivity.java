/*
 * Builds the dehumidifier "More" page with rows for parameter info, timer setting, timer list,
 * self-check, about and sharing. All clicks go through onClick. The info row shows the
 * basic-information dialog. The express row converts the device's Express to the current
 * temperature unit and opens a ScheduleDialog. The other rows navigate to their screens. The
 * device is re-read from App on every access. Share-row visibility is decided once, from
 * Content.currDevice.
 */
package com.branoro.air.ui.version4.activity.dehu;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.ac.oversea.beans.Express;
import com.branoro.ac.oversea.beans.Schedule;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.AboutDHActivity;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.activity.DeviceCheckActivity;
import com.branoro.air.ui.activity.ShareDeviceQRCodeDetailsActivity;
import com.branoro.air.ui.timer.ScheduleDialog;
import com.branoro.air.ui.timer.ScheduleListDHActivity;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.air.ui.view.DmBasicInformationDialog;
import com.branoro.cons.Content;

/**
 * 除湿机控制页 -- 更多
 */
public class DMMoreActivity extends JBaseActivity {

    private RelativeLayout              mRltInformation;
    /**
     * Built once in initView with this activity as its click listener, so its button clicks also
     * arrive in onClick.
     */
    private DmBasicInformationDialog    MDmBasicInformationDialog;
    private ScheduleDialog              mScheduleDialog;


    @Override
    public int setLayout() {
        return R.layout.activity_dm_more;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView() {
        //参数信息
        mRltInformation = (RelativeLayout) findViewById(R.id.rlt_information);
        mRltInformation.setOnClickListener(this);
        MDmBasicInformationDialog= new DmBasicInformationDialog(DMMoreActivity.this);
        MDmBasicInformationDialog.setOnClickListener(DMMoreActivity.this);
        // When there is no current device, the share row keeps the visibility set in the layout;
        // otherwise only the device owner sees it.
        if(Content.currDevice != null){
            findViewById(R.id.rl_share_device).setVisibility((Content.currDevice.isDeviceOwner()? View.VISIBLE:View.GONE));
        }
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.dm_back);
        initTitle(getResources().getString(R.string.More), R.color.dm_title_color);
        TextView title = findViewById(R.id.layout_top_title);
        // The title colour is overridden after initTitle, and the bar background is cleared, so
        // the page's own background shows through.
        title.setTextColor(Color.BLACK);
        View group = findViewById(R.id.function_action_bar);
        group.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rlt_information:{
                /*参数信息*/
                if (null != MDmBasicInformationDialog) {
                    MDmBasicInformationDialog.builder().show();
                }
            }break;

            case R.id.express_item:{
                /* 显示定时设置对话框 */
                if (getExpressBean() == null || Content.currstatus == null){
                    finish();
                    return;
                }

                // Passes true only when tempUnit equals 1; any other value, such as 0, passes
                // false.
                getExpressBean().toTemperature(Content.currstatus.tempUnit == 1);

                this.showSettingsDialog();
            }break;

            case R.id.schedule_item:{
                /*定时列表*/
                navigate(ScheduleListDHActivity.class);
            }break;

            case R.id.check_function:{
                /*设备自检*/
                navigate(DeviceCheckActivity.class);
            }break;

            case R.id.rl_about:{
                /*关于*/
                navigate(AboutDHActivity.class);
            }break;

            case R.id.rl_share_device:{
                /*分享给好友*/
                navigate(ShareDeviceQRCodeDetailsActivity.class);
            }break;
        }
    }

    /**
     * Each call asks App again, so repeated calls within one method may see different devices if
     * the current device changes.
     */
    public Device getDevice() {
        return App.getInstance().getCurrentDevice();
    }

    /***获取设备表达式参数***/
    public Express getExpressBean() {
        // A device with no Express gets a new empty one attached. Later calls then return that
        // same object.
        if (getDevice()==null||getDevice().getExpress() == null) {
            /* 若表达式为空， 则新建一个表达式 */
            setExpressBean(new Express());
        }
        if(getDevice()!=null){
            return getDevice().getExpress();
        }
        return null;
    }

    /**
     * Does nothing when there is no current device.
     */
    private void setExpressBean(Express bean) {
        if (getDevice()!=null){
            getDevice().setExpress(bean);
        }
    }

    /**
     * 显示定时设置对话框
     */
    private void showSettingsDialog() {
        /* 构建定时设置对话框 */
        if (this.getScheduleDialog() == null) {
            // The dialog is created on first use and reused on later clicks.
            final ScheduleDialog scheduleDialog = new ScheduleDialog(this);
            this.setScheduleDialog(scheduleDialog);
        }

        // A fresh Schedule is built from the Express on each showing, so the dialog reflects the
        // values converted just before.
        this.getScheduleDialog().setSchedule(new Schedule(getExpressBean()));
        this.getScheduleDialog().builderDialog();

        // The confirm label is set after builderDialog, replacing whatever text the built view
        // carried.
        TextView btn = this.getScheduleDialog().getView().findViewById(R.id.confirm_btn);
        btn.setText(R.string.confirm);
    }


    public ScheduleDialog getScheduleDialog() {
        return mScheduleDialog;
    }

    public void setScheduleDialog(ScheduleDialog mScheduleDialog) {
        this.mScheduleDialog = mScheduleDialog;
    }
}
