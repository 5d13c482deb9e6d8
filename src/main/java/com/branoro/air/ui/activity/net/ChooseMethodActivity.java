/*
 * Lets the user pick which kind of appliance to add, while keeping BLE and Wi-Fi scans running
 * through the shared ConfigManger singleton. The activity registers itself as a CallBack: scan
 * start and stop events spin or stop the Bluetooth icon, and a finished BLE scan opens the
 * ConfigNetDialog through a Handler message. Picking a category stores a sub type, a type string
 * and an SSID template in the static Content.mNetBean, then opens ConfigNet1. Each resume and new
 * intent removes the tracked ConfigNet step screens and resyncs the router SSID. onDestroy drops
 * every callback and stops config and BLE scanning.
 */
package com.branoro.air.ui.activity.net;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.net.ble.CallBack;
import com.branoro.air.ui.activity.net.ble.ConfigManger;
import com.branoro.air.ui.activity.net.ble.ConfigNetDialog;
import com.branoro.air.ui.config.fragment.DataBase;
import com.branoro.air.ui.tools.ActivityUtils;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.DeviceConnectUtil;
import com.branoro.air.ui.tools.GPSUtils;
import com.branoro.air.ui.tools.NameDialog;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

public class ChooseMethodActivity extends JBaseActivity implements CallBack {
    /**
     * Created lazily by initNetDialog; setNetDialog also registers it with ConfigManger, so the
     * dialog receives the same scan events as this activity.
     */
    private ConfigNetDialog mNetDialog;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * The only message code the handler reacts to; showNetDialog sends it.
     */
    private static final int ON_SCAN_FINISH = 0x65;
    private ImageView mBleIcon;
    private BluetoothAdapter bleAdapter;
    RotateAnimation rotateAnimation;
    /**
     * Location prompt, built once and reused so repeated calls never stack a second copy.
     */
    private CustomDialog mCustomDialog;

    @Override
    public int setLayout() {
        return R.layout.activity_method;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断gps是否打开，如果没打开则提示用户打开
        if (!GPSUtils.isOpen(this)) {
            showDialogToOpenLocation();
        }
    }

    @Override
    public void loadData() {
        // Registered before any scan starts so that onBleScanStart/Stop/Done reach this screen;
        // onDestroy removes it again with removeAllCallbacks.
        ConfigManger.getInstance().getCallBacks().add(this);
        // With Bluetooth off, the system is asked to enable it and no BLE scan starts, so the
        // spinner is cleared directly through onBleScanStop.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            L.i("WJL", "Ble close");
            onBleScanStop();
        } else {
            //每次初始化时需要扫描一下ble
            ConfigManger.getInstance().startScanBleDevices();
        }
        //每次进来都启动扫描WiFi
        ConfigManger.getInstance().startScanWifiList();
    }

    @Override
    public void initBar() {
        initTopLeft(true, false, R.drawable.icon_back);
        initTitle(R.string.add_method);
    }

    @Override
    public void initView() {
        findViewById(R.id.split_ac).setOnClickListener(this);
        findViewById(R.id.portable_ac).setOnClickListener(this);
        findViewById(R.id.window_ac).setOnClickListener(this);
        findViewById(R.id.humi).setOnClickListener(this);
        findViewById(R.id.dehu).setOnClickListener(this);
        findViewById(R.id.dm).setOnClickListener(this);
        findViewById(R.id.rl_air2water).setOnClickListener(this);
        // Kept in a local because this row is hidden at the end of initView, after the package
        // checks.
        View ptac = findViewById(R.id.ptac);
        ptac.setOnClickListener(this);
        // hide the device types not offered under some app packages
        if(getPackageName().contains("com.pohl.schmitt")){
            findViewById(R.id.split_ac).setVisibility(View.GONE);
            findViewById(R.id.portable_ac).setVisibility(View.GONE);
            findViewById(R.id.window_ac).setVisibility(View.GONE);
            findViewById(R.id.humi).setVisibility(View.GONE);
            findViewById(R.id.dehu).setVisibility(View.GONE);
            findViewById(R.id.rl_air2water).setVisibility(View.GONE);
        }
        if(getPackageName().contains("com.branoro.toshiba")){
            findViewById(R.id.split_ac).setVisibility(View.GONE);
            findViewById(R.id.humi).setVisibility(View.GONE);
        }
        if(getPackageName().contains("com.olimpia.ac")){
            findViewById(R.id.window_ac).setVisibility(View.GONE);
            findViewById(R.id.dehu).setVisibility(View.GONE);
            findViewById(R.id.rl_air2water).setVisibility(View.GONE);
            findViewById(R.id.dm).setVisibility(View.GONE);
        }
        if(getPackageName().contains("com.danby.ai.acm")){
            findViewById(R.id.humi).setVisibility(View.GONE);
            findViewById(R.id.rl_air2water).setVisibility(View.GONE);
        }
        if(getPackageName().contains("com.oxygensmart.ac")){
            findViewById(R.id.window_ac).setVisibility(View.GONE);
            findViewById(R.id.dehu).setVisibility(View.GONE);
            findViewById(R.id.rl_air2water).setVisibility(View.GONE);
            findViewById(R.id.dm).setVisibility(View.GONE);
        }
        if(getPackageName().contains("com.alliance.ac")){
            findViewById(R.id.dehu).setVisibility(View.GONE);
            findViewById(R.id.rl_air2water).setVisibility(View.GONE);
            findViewById(R.id.dm).setVisibility(View.GONE);
        }


        // The PTAC row is hidden for every package, whatever the checks above decided.
        ptac.setVisibility(View.GONE);
        mBleIcon = findViewById(R.id.ble_icon);
        // The icon spins from the start; onBleScanStart and onBleScanStop restart it and clear it
        // as scans come and go.
        startRotate();
    }

    /**
     * The animation is built once: a full turn about the icon's centre every 600 ms, at constant
     * speed, repeating without end. Later calls reuse it. The null check covers calls that arrive
     * before initView has found the icon.
     */
    private void startRotate() {
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(600);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
        }
        if (mBleIcon != null) {
            mBleIcon.startAnimation(rotateAnimation);
        }
    }

    /**
     * Only clears the icon's animation; rotateAnimation is kept so startRotate can reuse it.
     */
    private void stopRotate() {
        if (mBleIcon != null) {
            mBleIcon.clearAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks also unregisters the net dialog added in setNetDialog. This
        // happens before config and BLE scanning are stopped.
        ConfigManger.getInstance().removeAllCallbacks();
        ConfigManger.getInstance().stopConfig();
        ConfigManger.getInstance().stopScanBleDevices();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The back button needs nothing here beyond what super.onClick does.
            case R.id.layout_top_left:
                break;
            // These ids go to enableBle, which may open the net dialog straight away.
            case R.id.ble_scan_parent:
            case R.id.right_part:
            case R.id.layout_top_right_text:
            case R.id.layout_top_right_icon:
                enableBle(view);
                break;
            case R.id.split_ac:
            case R.id.portable_ac:
            case R.id.window_ac:
            case R.id.humi:
            case R.id.dehu:
            case R.id.rl_air2water:
            case R.id.dm:
            case R.id.ptac:
                // Every category row goes through chooseCategory, which maps the clicked id to the
                // type values for the flow.
                chooseCategory(view,view.getId());
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // ConfigNet1 registers itself with ActivityUtils under its simple name, so these calls
        // remove any step screens left from an earlier attempt. onResume repeats the same list.
        ActivityUtils.getInstance().delActivity(ConfigNet1.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_1.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet4.class.getSimpleName());
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtils.getInstance().delActivity(ConfigNet1.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_1.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet4.class.getSimpleName());
        // The router SSID saved in DataBase is copied both to Content.FAMiLY_SSID and to the
        // ConfigManger config bean, so both match on every resume; the 5 GHz flag is computed
        // again from the current connection.
        Content.FAMiLY_SSID = DataBase.getInstance().getDeviceConfigBean().getRouterSSID();
        Content.isFamilyId5G = DeviceConnectUtil.isWifi5G(this);

        ConfigManger.getInstance().getConfigBean().setRouterSSID(DataBase.getInstance().getDeviceConfigBean().getRouterSSID());
        // Also refreshes the net dialog if it has already been created.
        refresh();
    }

    /**
     * The Bluetooth check is the same as in loadData, but when Bluetooth is on the Wi-Fi scan is
     * restarted too and the dialog is moved to its first step.
     */
    private void enableBle(View view) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            onBleScanStop();
        } else {
            //每次初始化时需要扫描一下ble
            ConfigManger.getInstance().startScanBleDevices();
            //每次进来都启动扫描WiFi
            ConfigManger.getInstance().startScanWifiList();
            // Only posts a message, so the dialog may not exist yet when the next line runs.
            showNetDialog();
            try {
                if (getNetDialog() != null) {
                    getNetDialog().toFirstStep();
                } else {
                    // When the pending handler message has not yet created the dialog, the
                    // first-step call is retried 1500 ms later on the UI thread.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getNetDialog().toFirstStep();
                        }
                    }, 1500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * BLE scanning is stopped before leaving this screen. The defaults are sub type 1, "0xA1" and
     * "net_a1_XXXX", and the switch overrides only some of them. For example dehu gives
     * 0/"0xA1"/"net_a1_XXXX", dm keeps all three defaults, rl_air2water gives
     * 1/"0xC3"/"net_c3_XXXX", and split_ac falls to default, giving 1/"0xAC"/"net_ac_XXXX".
     */
    private void chooseCategory(View view,int resId) {
        ConfigManger.getInstance().stopScanBleDevices();
        Intent intent = new Intent(this, ConfigNet1.class);
        // sub types: 0 dehumidifier, 1 split / dehumidifier (dm) / air to water, 2 portable, 3 window, 4 humidifier, 5 ptac
        int type = 1;
        String mType = "0xA1";
        String mDeviceSSID = "net_a1_XXXX";
        switch (resId) {
            case R.id.portable_ac:
                type = 2;
                mType = "0xAC";
                mDeviceSSID = "net_ac_XXXX";
                break;
            case R.id.window_ac:
                type = 3;
                mType = "0xAC";
                mDeviceSSID = "net_ac_XXXX";
                break;
            case R.id.humi:
                type = 4;
                mType = "0xAC";
                mDeviceSSID = "net_ac_XXXX";
                break;
            case R.id.dehu:
                type = 0;
                break;
            case R.id.rl_air2water:
                mType = "0xC3";
                mDeviceSSID = "net_c3_XXXX";
                break;
            case R.id.dm:
                break;
            case R.id.ptac:
                type = 5;
                mType = "0xAC";
                mDeviceSSID = "net_ac_XXXX";
                break;
            default:
                mType = "0xAC";
                mDeviceSSID = "net_ac_XXXX";
                break;
        }
        // ConfigNet1 reads these static values in its loadData, so they must be set before
        // navigate.
        Content.mNetBean.setDeviceSubType(type);
        Content.mNetBean.setDeviceType(mType);
        Content.mNetBean.setDeviceSSID(mDeviceSSID);
        navigate(intent);
    }

    /**
     * Builds the dialog only when none exists. It can't be dismissed by back or by an outside
     * touch, so it closes through dismissDialog or its own buttons.
     */
    private void initNetDialog() {
        if (getNetDialog() == null) {
            ConfigNetDialog.Builder dialogBuilder = new ConfigNetDialog.Builder(this);
            ConfigNetDialog addDeviceDialog = dialogBuilder.create();
            setNetDialog(addDeviceDialog);
            getNetDialog().setCancelable(false);
            getNetDialog().setCanceledOnTouchOutside(false);
            getNetDialog().setActivity(this);
        }
    }

    /**
     * The first ON_SCAN_FINISH message skips refresh; every later one refreshes before showing.
     */
    private boolean isFirstShowNetDialog = true;

    public void showNetDialog() {
        handler.sendEmptyMessage(ON_SCAN_FINISH);
    }


    public void dismissDialog() {
        if (getNetDialog() != null && getNetDialog().isShowing()) {
            getNetDialog().dismiss();
        }
    }


    /**
     * Created with the no-argument constructor while fields are initialised, so it is bound to the
     * thread that builds the activity and messages run there. Trace: on the first message the flag
     * goes false, then the dialog is created and shown; on later messages refresh runs first, and
     * show is called only if the dialog is hidden.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ON_SCAN_FINISH:
                    if (!isFirstShowNetDialog) {
                        refresh();
                    }
                    isFirstShowNetDialog = false;
                    // Checked after the flag update, so a finishing activity still records the
                    // first message but never creates or shows a dialog.
                    if (isFinishing()) {
                        return;
                    }
                    if (getNetDialog() == null) {
                        initNetDialog();
                    }
                    if (!getNetDialog().isShowing()) {
                        getNetDialog().show();
                    }
                    break;
            }
        }
    };

    public ConfigNetDialog getNetDialog() {
        return mNetDialog;
    }

    /**
     * Registration adds to a list, so each call adds another entry; initNetDialog calls this only
     * while mNetDialog is null.
     */
    public void setNetDialog(ConfigNetDialog mNetDialog) {
        this.mNetDialog = mNetDialog;
        ConfigManger.getInstance().getCallBacks().add(getNetDialog());
    }

    @Override
    public void onScanDone() {

    }

    @Override
    public void onBleScanDone() {
        // The dialog opens unless it exists and the user chose "not now". When it doesn't exist
        // yet, it is created by the handler message and so may miss the forwarded event below.
        if (getNetDialog() == null || !getNetDialog().isNotNowClicked()) {
            showNetDialog();
        }
        if (getNetDialog() != null) {
            getNetDialog().onBleScanDone();
        }
    }

    @Override
    public void onBleScanStart() {
        startRotate();
    }

    @Override
    public void onBleScanStop() {
        stopRotate();
    }

    /**
     * Holds the last "manualOperation" extra from onConfigError; it keeps its earlier value when
     * the message has no extras and is only logged here.
     */
    boolean mOperation = false;

    @Override
    public void onConfigError(MSmartErrorMessage message) {
        String errMsg = message.getErrorMessage();
        int errCode = message.getErrorCode();
        if (message.getExtras() != null) {
            mOperation = message.getExtras().getBoolean("manualOperation");
        }
        Log.i("JUNE", "mOperation: " + mOperation);
        Log.i("JUNE", "errCode: " + errCode + " Msg: " + errMsg);
        // Only these three codes open the password prompt; any other error is just logged.
        if (errCode == 12802 || errCode == 14850 || errCode == 13059/*需要密码输入框*/) {
            showInputDialog();
        }
    }

    /**
     * Each call builds a new prompt. OK stores the typed text, even empty, as the Wi-Fi password
     * in the config bean and tells the net dialog to reload it; Cancel changes nothing.
     */
    public void showInputDialog() {
        final NameDialog.Builder builder = new NameDialog.Builder(this);
        // An empty message makes the dialog track what is typed, which getMessage() returns.
        builder.setMessage("");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfigManger.getInstance().getConfigBean().setWifiPd(builder.getMessage());
                if (getNetDialog() != null) {
                    getNetDialog().refreshPassword();
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        NameDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onWifiScanDone() {

    }

    @Override
    public void onConfigDone() {

    }

    @Override
    public void onStepChanged(int percent, int resId, Bundle bundle) {

    }

    @Override
    public void onConfigFail() {

    }

    @Override
    public void refresh() {
        super.refresh();
        if (getNetDialog() != null) {
            getNetDialog().refresh();
        }
    }

// region open location

    public void showDialogToOpenLocation() {

        // Built on the first call only. It can't be cancelled, so one of its two buttons must
        // close it.
        if (mCustomDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.gps_request_title);
            builder.setMessage(R.string.gps_request_content);
            builder.setNegativeButton(R.string.permission_request_btn_cancel, null);
            builder.setPositiveButton(R.string.go_to_gps_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GPSUtils.jumpToOpenPage(ChooseMethodActivity.this);
                    dialog.dismiss();
                }
            });
            mCustomDialog = builder.create();
            mCustomDialog.setCancelable(false);
        }
        // Stops a second show while the prompt is already visible.
        if (mCustomDialog.isShowing()) {
            return;
        }

        mCustomDialog.show();
    }


//endregion

}
