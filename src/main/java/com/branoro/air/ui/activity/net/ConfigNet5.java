/*
 * Connects a new appliance to the home router and shows progress as four step rows. The user
 * confirms a reminder dialog, and the activity then starts a wave animation and a Wi-Fi scan for
 * the router SSID held in Content.FAMiLY_SSID. A match posts CONFIG_DEVICE to UIHandler, which
 * calls the SDK's startConfigureDevice. SDK step callbacks move the rows through states 0 waiting,
 * 1 connecting, 2 failure and 3 done, while a ValueAnimator feeds a percentage to the adapter.
 * Errors either ask the user to switch Wi-Fi, with onResume then posting CONFIG_RESUME, or lead to
 * FAQ or manual screens; success opens naming or home.
 */
package com.branoro.air.ui.activity.net;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.DeviceNameListActivity;
import com.branoro.air.ui.activity.FAQActivity;
import com.branoro.air.ui.activity.FAQWebActivity;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.activity.base.JBaseFragmentActivity;
import com.branoro.air.ui.adapter.MyWifiScanResult;
import com.branoro.air.ui.config.AddDeviceBean;
import com.branoro.air.ui.config.AddDeviceStepAdapter;
import com.branoro.air.ui.config.fragment.ActionBarBackFragment;
import com.branoro.air.ui.config.fragment.DataBase;
import com.branoro.air.ui.config.fragment.DeviceConfigBean;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.PermissionUtils;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.Utils;
import com.branoro.air.ui.tools.WifiSearcher;
import com.branoro.air.ui.view.CircleWaveView;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.cons.Content;
import com.branoro.event.ReportEvent;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ConfigNet5 extends JBaseFragmentActivity {

    /**
     * Message codes for handleMsg, all sent through UIHandler; they are a separate range from the
     * request and result codes used in onActivityResult.
     */
    private static final int ERROR = 0;
    private static final int SUCCEED = 1;
    private static final int CONFIG_DEVICE = 2;
    private static final int CONFIG_WIFI_SIGN = 3;
    private static final int CONFIG_RESUME = 4;
    CustomDialog mDialog;

    /**
     * Step-row states stored through setDeviceAddState; most calls below pass the literal 0 to 3
     * instead of these names.
     */
    public static final int WAITING = 0;
    public static final int CONNECTING = 1;
    public static final int FAILURE = 2;
    public static final int DONE = 3;

    private TextView mTvDeviceConnecting;
    private ActionBarBackFragment barFragment;
    private ListView mListView;
    private AddDeviceStepAdapter mAdapter;
    private ValueAnimator mAnimator;
    private CircleWaveView mCircleWaveView;
    private ImageView mDeviceImage;
    private DeviceConfigBean mBean;
    /**
     * Reset before each connect attempt.
     */
    boolean isDevScaled = false;
    /**
     * Last scan entry that matched the home SSID, with the stored router password added; the 35 s
     * timer reuses it to post CONFIG_DEVICE again.
     */
    MyWifiScanResult mScanResultSuc;
    /**
     * Both dialogs are built lazily once and then reused; onResume and CONFIG_RESUME dismiss them
     * when they are showing.
     */
    CustomDialog mDialogAp;
    CustomDialog mDialogRouter;
    /**
     * Set from the SDK error extra "manualOperation"; while true, the next onResume resumes
     * configuration and clears it.
     */
    boolean mOperation = false;

    /**
     * One step row per entry, so the list always has four rows and indexes 0 to 3 used below are
     * valid once init has run.
     */
    private int[] dataAP = {
            R.string.air_add_device_tip_ap_1,
            R.string.air_add_device_tip_ap_2,
            R.string.air_add_device_tip_ap_3,
            R.string.air_add_device_tip_ap_4
    };
    private List<AddDeviceBean> mAddDeviceStepsList = new ArrayList();
    /**
     * Highest SDK step number seen in the current attempt; onStepChanged ignores reports at or
     * below it, and onError uses it to pick the failed row.
     */
    private int mCurrentStep = 0;
    /**
     * Retry handlers matched to step rows by index in init; all four restart the whole process
     * from row 0.
     */
    private List<View.OnClickListener> mTryAgainListeners = new ArrayList<>();
    private static final int REQUEST_CODE_EDIT_DEVICE = 3;
    public static final int REQUEST_CODE_SEARCH_DEVICE = 1;

    /**
     * Router SSID passed to the last connect call, later shown in the switch-to-home-Wi-Fi dialog.
     */
    private String selectRouterSSID;

    @Override
    public void onError(MSmartErrorMessage msg) {

    }

    @Override
    public void onComplete(Object data) {

    }

    /**
     * All UI-affecting work from scan and timer callbacks is routed here so it runs on the
     * handler's thread.
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case ERROR:
                // ERROR expects msg.obj to hold a string resource id, since the unboxed int is
                // passed to makeText as a resource.
                Toast.makeText(getApplicationContext(), (int) msg.obj, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case SUCCEED:
                // Marks the last row done before leaving for HomeActivity; CLEAR_TOP removes
                // activities above an existing HomeActivity in the task.
                mAddDeviceStepsList.get(3).setDeviceAddState(3);
                mAdapter.notifyDataSetChanged();
                View swToastView = View.inflate(this, R.layout.toast_sucess, null);
                Toast sucess = Toast.makeText(getApplicationContext(), R.string.AddedsuccessfullyYoucanstartcontrol, Toast.LENGTH_LONG);
                sucess.setGravity(Gravity.CENTER, 0, 0);
                sucess.setView(swToastView);
                sucess.show();
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case CONFIG_DEVICE:
                // The device SSID comes from Content.mNetBean, not from the scan; the scan entry
                // gives the router SSID, password, capabilities and BSSID.
                MyWifiScanResult scanResult = (MyWifiScanResult) msg.obj;
                String modeSSid = Content.mNetBean.getDeviceSSID();
                String loginPd = scanResult.PSD;
                String loginName = scanResult.capabilities;
                preConnect(scanResult.SSID, loginPd, modeSSid, loginName, scanResult.BSSID);
                break;
            case CONFIG_WIFI_SIGN:
                // Sent when the scan did not contain the home SSID: every row is reset and a new
                // scan starts, so this repeats until the router is seen or the scan fails.
                resetConnect();
                showToast(getResources().getString(R.string.config_four_content2) + "(" + Content.FAMiLY_SSID + ")");
                break;
            case CONFIG_RESUME:
                // Resumes a configuration the SDK paused for a manual Wi-Fi switch, then hides any
                // switch prompt still on screen.
                MSmartUserDeviceManager deviceManager = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager("deviceManager");
                deviceManager.resumeConfigureDevice();
                if (mDialogAp != null && mDialogAp.isShowing()) {
                    mDialogAp.dismiss();
                }
                if (mDialogRouter != null && mDialogRouter.isShowing()) {
                    mDialogRouter.dismiss();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionUtils.requestNetWorkPermission(this);
        setContentView(R.layout.activity_add_device_connect_end);
        initActionBar();

        // A bean set before onCreate is kept; otherwise the stored config bean is used.
        if (null == getBean()) {
            //从数据仓库取配网信息
            setBean(DataBase.getInstance().getDeviceConfigBean());
        }
        // Must be set before the scan starts, because startAPConnect matches scan results against
        // this value.
        Content.FAMiLY_SSID = getBean().getRouterSSID();
        // Listeners are built before init so each step row can take its retry handler when the
        // rows are created.
        initListeners();
        init();
        // Nothing connects until the user confirms this dialog.
        showReminderDialog();
    }

    private void initActionBar() {
        barFragment = (ActionBarBackFragment) getSupportFragmentManager().findFragmentById(R.id.bar_fragment);
        barFragment.getBackButton().setTextColor(getResources().getColor(R.color.common_white));
        barFragment.setBackLeftIcon(R.drawable.air_action_bar_left_white);
        barFragment.getTvTitle().setText(R.string.air_add_device_connecting);
        barFragment.getTvTitle().setTextColor(getResources().getColor(R.color.common_white));
        barFragment.getBotLine().setVisibility(View.GONE);
        barFragment.getTvBarRight().setText(R.string.action_bar_quit);
        barFragment.getTvBarRight().setVisibility(View.GONE);
        barFragment.getTvBarRight().setTextColor(getResources().getColor(R.color.common_white));
        barFragment.getBarFullLayout().setBackgroundColor(getResources().getColor(R.color.common_bar_bg));
        // Back only closes the screen; onDestroy then stops the timer and SDK configuration.
        barFragment.getBackButton().setOnClickListener(view -> {
            finish();
        });
    }

    private void initListeners() {
        mTryAgainListeners.clear();
        mTryAgainListeners.add(v -> {
            resetConnect();
        });
        mTryAgainListeners.add(v ->
        {
            resetConnect();
        });
        mTryAgainListeners.add(v -> {
            resetConnect();
        });
        mTryAgainListeners.add(v -> {
            resetConnect();

        });
    }

    /**
     * Clears every row to waiting, then rescans from the first step.
     */
    private void resetConnect() {
        tryAgain(0);
        startAPConnect();
    }

    /**
     * Sets every row from index onward back to waiting; index 0 resets all four.
     */
    private void tryAgain(int index) {
        for (int i = index; i < mAddDeviceStepsList.size(); i++) {
            mAddDeviceStepsList.get(i).setDeviceAddState(0);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void init() {
        mDeviceImage = (ImageView) findViewById(R.id.iv_device_icon);
        mCircleWaveView = (CircleWaveView) findViewById(R.id.iv_device_wave);
        mListView = (ListView) findViewById(R.id.add_device_step);
        mTvDeviceConnecting = (TextView) findViewById(R.id.tv_device_connecting);
        TextView add_device_connect_btn = (TextView) findViewById(R.id.add_device_connect_btn);
        add_device_connect_btn.setOnClickListener(v -> {
            finish();
        });
        // Without a bean the method returns here, before the step rows, adapter and animator are
        // created.
        if (null == getBean()) {
            return;
        }
        String deviceType = getBean().getDeviceType();
        int subDeviceType = getBean().getDeviceSubType();
        // Picks the device image and label from the bean's type string; subtype only changes the
        // image, and an unlisted type leaves both unset.
        if ("0xAC".equals(deviceType)) {
            if (subDeviceType == 1) {
                Glide.with(getBaseContext())
                        .load(R.drawable.air_add_device_ac)
                        .into(mDeviceImage);
            } else if (subDeviceType == 2) {
                Glide.with(getBaseContext())
                        .load(R.drawable.air_add_device_portable_ac)
                        .into(mDeviceImage);
            } else if (subDeviceType == 3) {
                Glide.with(getBaseContext())
                        .load(R.drawable.air_add_device_window_ac)
                        .into(mDeviceImage);
            } else {
                Glide.with(getBaseContext())
                        .load(R.drawable.humi_new)
                        .into(mDeviceImage);
            }
            mTvDeviceConnecting.setText(getString(R.string.air_add_device_connecting) + getString(R.string.air_device_ac));
            mCircleWaveView.setWaveColor(getResources().getColor(R.color.air_device_ac));
        } else if ("0xFD".equals(deviceType)) {
            Glide.with(getBaseContext())
                    .load(R.drawable.air_add_device_hum)
                    .into(mDeviceImage);
            mTvDeviceConnecting.setText(getString(R.string.air_add_device_connecting) + getString(R.string.air_device_hum));
            mCircleWaveView.setWaveColor(getResources().getColor(R.color.air_device_ac));
        } else if ("0xA1".equals(deviceType)) {
            if (subDeviceType == 1) {
                Glide.with(getBaseContext())
                        .load(R.drawable.air_add_device_dm1)
                        .into(mDeviceImage);
            } else {
                Glide.with(getBaseContext())
                        .load(R.drawable.air_add_device_dehum1)
                        .into(mDeviceImage);
            }
            mTvDeviceConnecting.setText(getString(R.string.air_add_device_connecting) + getString(R.string.air_device_dehum));
            mCircleWaveView.setWaveColor(getResources().getColor(R.color.air_device_ac));
        }else if ("0xC3".equals(deviceType)){
            Glide.with(getBaseContext())
                    .load(R.drawable.air_add_device_air2water_connect)
                    .into(mDeviceImage);
            mTvDeviceConnecting.setText(getString(R.string.air_add_device_connecting)+ getString(R.string.air_to_water));
            mCircleWaveView.setWaveColor(getResources().getColor(R.color.air_device_ac));
        }
        mAddDeviceStepsList.clear();

        // Builds the four rows in order; the size check keeps a row without a listener if fewer
        // listeners exist.
        for (int i = 0; i < dataAP.length; i++) {
            AddDeviceBean bean = new AddDeviceBean();
            bean.setDeviceAddStep(getResources().getString(dataAP[i]));
            bean.setDeviceAddState(0);
            bean.setDeviceAddRetry(getString(R.string.net_config_retry));
            if (i < mTryAgainListeners.size()) {
                bean.setRetryListener(mTryAgainListeners.get(i));
            }
            mAddDeviceStepsList.add(bean);
        }

        mAdapter = new AddDeviceStepAdapter(this, 0, mAddDeviceStepsList);
        mListView.setAdapter(mAdapter);

        // Progress text comes from this animator: each frame writes, e.g., "42%" to the adapter
        // and redraws the list. The value range is set again to 0 to 99 in startAPConnect.
        mAnimator = ValueAnimator.ofInt(0, 100);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mAdapter.setProgress(animation.getAnimatedValue() + "%");
            mAdapter.notifyDataSetChanged();
        });


    }

    /**
     * Entry point after the reminder dialog: starts the wave and the first scan.
     */
    private void preConnect() {
        mCircleWaveView.startAnimatorSet();
        startAPConnect();
    }

    /**
     * Stops the progress, the wave and the SDK configuration; used by the retry timer and
     * onDestroy.
     */
    private void stopConfigure() {
        if (null != mAnimator) {
            mAnimator.cancel();
        }
        mCircleWaveView.stopAnimatorSet();
        stopAPConnect();
    }

    private void stopAPConnect() {
        // Clears all pending UIHandler work, including a queued CONFIG_DEVICE or retry, before
        // stopping the SDK.
        cancelTimer();
        MSmartUserDeviceManager deviceManager = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager("deviceManager");
        deviceManager.stopConfigureDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
        // stopConfigure also cancels the timer through stopAPConnect, so both calls leave the
        // handler empty.
        stopConfigure();
    }


    /**
     * Wi-Fi scan results on Android need location permission, so it is requested before each scan.
     */
    private void startAPConnect() {
        PermissionUtils.requestLocationPermission(this);
        // Row 0 becomes connecting and row 1 waiting, and the step counter restarts so the next
        // SDK steps are accepted.
        mAddDeviceStepsList.get(0).setDeviceAddState(1);
        mAddDeviceStepsList.get(1).setDeviceAddState(0);
        mCurrentStep = 0;
        // The first row's progress runs from 0 to 99% over 20 s; later steps change only the
        // duration.
        mAnimator.setIntValues(0, 99);
        mAnimator.setDuration(20000);
        mAnimator.start();
        L.i("JUNE", "S路由器的SSID=" + mBean.getRouterSSID());
        L.i("JUNE", "S设备的SSID=" + mBean.getDeviceSSID());
        new WifiSearcher(this, new WifiSearcher.SearchWifiListener() {
            @Override
            public void onSearchWifiSuccess(List<ScanResult> scanResults) {
                int familyWifiNum = 0;
                if (scanResults != null && scanResults.size() > 0) {
                    for (ScanResult scan : scanResults
                            ) {
                        String key = scan.SSID;
                        // Device access-point SSIDs are skipped so they cannot count as the home
                        // network.
                        if (isMideaSSID(key)) continue;
                        try {
                            // Only the first exact match is used: it is copied into mScanResultSuc
                            // with the stored password, sent as CONFIG_DEVICE, and the loop stops.
                            if (Content.FAMiLY_SSID.equals(key)) {
                                familyWifiNum++;
                                mScanResultSuc = new MyWifiScanResult();
                                mScanResultSuc.SSID = scan.SSID;
                                mScanResultSuc.BSSID = scan.BSSID;
                                mScanResultSuc.capabilities = scan.capabilities;
                                mScanResultSuc.level = scan.level;
                                mScanResultSuc.frequency = scan.frequency;
                                DeviceConfigBean bean = DataBase.getInstance().getDeviceConfigBean();
                                mScanResultSuc.PSD = bean.getWifiPd();
                                Message msg = new Message();
                                msg.obj = mScanResultSuc;
                                msg.what = CONFIG_DEVICE;
                                UIHandler.sendMessage(msg);
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        L.i("WIFI", "获取路由器热点列表 成功： key= " + key);
                    }
                }
                L.i("WIFI", "familyWifiNum = " + familyWifiNum);
                // No match, or an empty or null result list, triggers a reset and rescan through
                // CONFIG_WIFI_SIGN.
                if (familyWifiNum <= 0) {
                    UIHandler.sendEmptyMessage(CONFIG_WIFI_SIGN);
                }
            }

            @Override
            public void onSearchWifiFailed(WifiSearcher.ErrorType errorType) {
                // A failed scan shows a message by error type, stops the progress and marks row 0
                // failed; no rescan is scheduled.
                if (WifiSearcher.ErrorType.NO_WIFI_FOUND == errorType) {
                    postShowToast(getString(R.string.no_wifi_info_is_scanned));
                } else {
                    postShowToast(getString(R.string.scan_wifi_timeout));
                }
                UIHandler.post(() -> {
                    mAnimator.cancel();
                    mAddDeviceStepsList.get(0).setDeviceAddState(FAILURE);
                    mAdapter.notifyDataSetChanged();
                });
                L.i("JUNE", "获取路由器热点列表 失败： errorType= " + errorType);
            }

        }).search();

    }

    /**
     * True when the trimmed SSID starts with "net_ac_" or "net_a1_", ignoring case; empty or null
     * input gives false.
     */
    private boolean isMideaSSID(String ssid) {
        boolean mideaAp = false;
        try {
            if (StringUtils.isNotEmpty(ssid)) {
                if (ssid.toUpperCase().trim().startsWith("net_ac_".toUpperCase())
                        || ssid.toUpperCase().trim().startsWith("net_a1_".toUpperCase())) {
                    mideaAp = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mideaAp;
    }

    private void showCheckDeviceStatusDlg(String content) {
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void showConfirmRouterPswDlg(String content) {
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Only stops the progress animation; the title, content and code are not read here.
     */
    private void setResultMsg(String title, String content, int errCode) {
        if (null != mAnimator) {
            mAnimator.cancel();
        }
    }


    public DeviceConfigBean getBean() {
        return mBean;
    }

    public void setBean(DeviceConfigBean mBean) {
        this.mBean = mBean;
    }


    /**
     * For the search request, result code 2 finishes without setting a result, a cancel is passed
     * back as RESULT_OK, and any other code is passed back as CONFIG_RESUME (4). The edit request
     * always returns RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCH_DEVICE) {
            if (resultCode == 2) {
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                setResult(CONFIG_RESUME);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_EDIT_DEVICE) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

    }

    /**
     * Watchdog for a stuck attempt: after 35 s it stops everything and, when a router match
     * exists, posts CONFIG_DEVICE to start a fresh attempt. cancelTimer first keeps only one
     * pending timer.
     */
    private void startTimer() {
        cancelTimer();
        UIHandler.postDelayed(() -> {
            stopConfigure();
            if (mScanResultSuc != null) {
                Message msg = new Message();
                msg.obj = mScanResultSuc;
                msg.what = CONFIG_DEVICE;
                UIHandler.sendMessage(msg);
            }
        }, 35000);
    }

    private void cancelTimer() {
        // A null token removes every callback and message on UIHandler, not only the timer.
        UIHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The fixed 6116 is passed through unchanged as the SDK timeout argument.
     */
    private void preConnect(String routeName, String psd, String modeSSid, String capabilities, String BSSID) {
        isDevScaled = false;
        connect(routeName, psd, capabilities, 6116, modeSSid);
    }

    /**
     * Starts the watchdog, resets the manual-operation flag and step counter, then hands the
     * router credentials and device SSID to the SDK. The name from Utils.obtainDeviceName goes in
     * the extra map under "deviceName".
     */
    private void connect(String routeName, String psd, String capabilities, int timeout, String modeSSid) {
        startTimer();
        selectRouterSSID = routeName;
        L.i("JUNE", "select设备的SSID=" + routeName);
        L.i("JUNE", "C路由器的SSID=" + mBean.getRouterSSID());
        L.i("JUNE", "C设备的SSID=" + mBean.getDeviceSSID());
        mOperation = false;
        mCurrentStep = 0;
        try {
            String applianceName = Utils.obtainDeviceName(this, modeSSid);
            MSmartUserDeviceManager deviceManager = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager("deviceManager");
            deviceManager.startConfigureDevice(routeName, psd, capabilities, timeout, modeSSid, new MSmartStepDataCallback<Bundle>() {
                @Override
                public void onStepChanged(int stepTag, int optional, Bundle bundle) {
                    int totalStep = (Integer) bundle.get("totalStep");
                    int currentStep = (Integer) bundle.get("currentStep");
                    String descStep = (String) bundle.get("manualOperation");
                    L.i("JUNE", "total=" + totalStep);
                    L.i("JUNE", "curr=" + currentStep);
                    L.i("JUNE", "des=" + descStep);
                    L.i("JUNE", "mCurrentStep=" + mCurrentStep);
                    // Drops repeated or older steps. For example, after step 4, a late report of
                    // step 3 or another 4 changes nothing.
                    if (currentStep <= mCurrentStep) {
                        return;
                    }
                    mCurrentStep = currentStep;
                    // Only steps 4, 9 and 10 move the rows; other new steps just raise
                    // mCurrentStep. Step 4 finishes row 0 and restarts the watchdog, step 9
                    // finishes row 1, and step 10 finishes row 2; each starts the next row's
                    // progress with its own duration.
                    switch (currentStep) {
                        case 4:
                            // end() jumps the animator to its final value before it is restarted
                            // for the next row.
                            mAnimator.end();
                            mAddDeviceStepsList.get(0).setDeviceAddState(3);
                            mAdapter.notifyDataSetChanged();
                            mAddDeviceStepsList.get(1).setDeviceAddState(1);
                            mAnimator.setDuration(30000);
                            mAnimator.start();
                            startTimer();
                            break;
                        case 9:
                            mAnimator.end();
                            mAddDeviceStepsList.get(1).setDeviceAddState(3);
                            mAdapter.notifyDataSetChanged();
                            mAddDeviceStepsList.get(2).setDeviceAddState(1);
                            mAnimator.setDuration(20000);
                            mAnimator.start();
                            // From row 2 on, the 35 s watchdog no longer runs.
                            cancelTimer();
                            break;
                        case 10:
                            mAnimator.end();
                            mAddDeviceStepsList.get(2).setDeviceAddState(3);
                            mAdapter.notifyDataSetChanged();
                            mAddDeviceStepsList.get(3).setDeviceAddState(1);
                            mAnimator.setDuration(60000);
                            mAnimator.start();
                            cancelTimer();
                            break;
                    }

                }

                @Override
                public void onError(MSmartErrorMessage msg) {
                    EventBus.getDefault().post(new ReportEvent("startConfigureDevice", msg.toString()));
                    String errorMsg = msg.getErrorMessage();
                    int errCode = msg.getErrorCode();
                    printLog("errCode: " + errCode + " Msg: " + errorMsg);
                    cancelTimer();
                    try {
                        // If the extras or the key are missing, the exception is caught and
                        // mOperation keeps the false value set in connect.
                        mOperation = msg.getExtras().getBoolean("manualOperation");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    L.i("JUNE", "mOperation: " + mOperation);
                    L.i("JUNE", "errCode: " + errCode + " Msg: " + errorMsg);

                    // For manual operation, the listed codes choose the dialog; for other codes,
                    // steps 0 to 3 ask to join the device AP, steps above 8 ask to return to the
                    // home router, and steps 4 to 8 show nothing. No row is marked failed in this
                    // branch.
                    if (mOperation) {
                        int SELECT_AP_FAIL = 12804;
                        int SELECT_AP_SIGN = 14852;
                        int SELECT_AP_PSD_FAIL = 14848;
                        int AP_SIGBUSY = 12800;

                        int SEARCH_AP_FAIL = 13056;

                        if (errCode == AP_SIGBUSY || errCode == SELECT_AP_FAIL ||
                                errCode == SELECT_AP_PSD_FAIL || errCode == SELECT_AP_SIGN) {
                            // 切换至路由器
                            showDialogToSwitchHomeWifi();
                        } else if (errCode == SEARCH_AP_FAIL || errCode == 13058) {
                            // 切换APwifi
                            showDialogToSwitchAP();
                        }else if (mCurrentStep >= 0 && mCurrentStep < 4) {
                            showDialogToSwitchAP();
                        } else if (mCurrentStep > 8) {
                            showDialogToSwitchHomeWifi();
                        }
                        return;
                    } else {
                        if (errCode == 15104) { // 进入h5 FAQ界面
                            showDialogToWebFAQ(errorMsg);
                        } else if (errCode == 13312) { // 进入app faq
                            showDialogToNativeFAQ(errorMsg);
                        }else {
                            setResultMsg(getString(R.string.other_error), errorMsg, errCode);
                            showErrorJumpToManual(errorMsg);
                        }
                    }
                    // Marks the row that was running as failed: steps 0 to 3 give row 0, 4 to 8
                    // row 1, 9 row 2, and anything else row 3. For example, an error after step 6
                    // marks row 1.
                    if (mCurrentStep >= 0 && mCurrentStep < 4) {
                        mAddDeviceStepsList.get(0).setDeviceAddState(2);
                        mAdapter.notifyDataSetChanged();
                    } else if (mCurrentStep >= 4 && mCurrentStep < 9) {
                        mAddDeviceStepsList.get(1).setDeviceAddState(2);
                        mAdapter.notifyDataSetChanged();
                    } else if (mCurrentStep == 9) {
                        mAddDeviceStepsList.get(2).setDeviceAddState(2);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAddDeviceStepsList.get(3).setDeviceAddState(2);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onComplete(Bundle msg) {
                    printLog("onComplete");
                    printLog(msg.toString());
                    dismissLoadDialog();
                    String applianceId = msg.getString("deviceID");
                    String sn = msg.getString("deviceSN");
                    String applianceName = msg.getString("deviceName");
                    ApplianceInfo ai = new ApplianceInfo();
                    ai.setApplianceId(applianceId);
                    ai.setName(applianceName);
                    ai.setOnlineStatus(msg.getBoolean("isOnline"));
                    ai.setApplianceType(msg.getString("deviceType"));
                    ai.setApplianceSN(sn);
                    if (ai.getApplianceType() != null && ("0xC3".toUpperCase().equals(ai.getApplianceType().toUpperCase())
                            || "0xAC".toUpperCase().equals(ai.getApplianceType().toUpperCase())
                            || "0xA1".toUpperCase().equals(ai.getApplianceType().toUpperCase()))) {
                        Intent intent = new Intent(ConfigNet5.this, DeviceNameListActivity.class);
                        intent.putExtra("ApplianceInfo_key", ai);
                        intent.putExtra("config_key", true);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(ConfigNet5.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("index_page", "0");
                        startActivity(intent);
                        finish();
                    }
                }
            }, new HashMap<String, String>() {
                {
                    put("deviceName", applianceName);
                }
            });
        } catch (Exception e) {
            // With more than one stack frame, the report keeps only the last frame with a leading
            // space, e.g. elements[4] of a five-frame trace; otherwise it uses the exception text.
            StackTraceElement[] elements = e.getStackTrace();
            String msg = e.toString();
            if (null != elements && elements.length > 1) {
                msg = " " + elements[elements.length - 1].toString();
            }
            EventBus.getDefault().post(new ReportEvent("startConfigureDevice", msg));
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only after an SDK error asked for a manual Wi-Fi switch, so returning from Wi-Fi
        // settings resumes configuration once, then the flag is cleared.
        if (mOperation) {
            Message msg = new Message();
            msg.obj = mScanResultSuc;
            msg.what = CONFIG_RESUME;
            UIHandler.sendMessage(msg);
            mOperation = false;
        }
        if (mDialogAp != null && mDialogAp.isShowing()) {
            mDialogAp.dismiss();
        }
        if (mDialogRouter != null && mDialogRouter.isShowing()) {
            mDialogRouter.dismiss();
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way forward is OK, which starts the scan.
     */
    public void showReminderDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.config_reminder_content);

        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            preConnect();
            dialog.dismiss();
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * mDialog is shared with showDialogToWebFAQ; whichever builds it first fixes its message and
     * target, and later calls only show it again.
     */
    public void showDialogToNativeFAQ(String message) {
        if (mDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(message);

            builder.setPositiveButton(R.string.go_to_faq, (dialog, which) -> {
                navigate(FAQActivity.class);
                dialog.dismiss();
            });
            mDialog = builder.create();
            mDialog.setCancelable(false);
        }
        // Skips showing while it is already visible or while the activity is finishing.
        if (!mDialog.isShowing()&&!isFinishing()){
            mDialog.show();
        }

    }

    public void showDialogToWebFAQ(String message) {
        if (mDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(message);

            builder.setPositiveButton(R.string.go_to_faq, (dialog, which) -> {
                navigate(FAQWebActivity.class);
                dialog.dismiss();
            });
            mDialog = builder.create();
            mDialog.setCancelable(false);
        }
        if (!mDialog.isShowing()&&!isFinishing()){
            mDialog.show();
        }
    }

    /**
     * The device SSID is read when the dialog is first built; later calls reuse that text.
     */
    public void showDialogToSwitchAP(){
        if (mDialogAp == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);

            builder.setMessage(getString(R.string.config_reminder_switch_to_ap,getBean().getDeviceSSID()));
            builder.setPositiveButton(R.string.go_to_wifi_settings,
                    (dialog, which) -> {
                        navigate(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        dialog.dismiss();
                    });
            mDialogAp = builder.create();
            mDialogAp.setCancelable(false);
        }
        if (!mDialogAp.isShowing()&&!isFinishing()){
            mDialogAp.show();
        }
    }

    /**
     * The message uses selectRouterSSID as it was when the dialog was first built.
     */
    public void showDialogToSwitchHomeWifi(){
        if (mDialogRouter == null) {
            L.i("JUNE", "select设备的SSID=" + selectRouterSSID);
            L.i("JUNE", "W路由器的SSID=" + mBean.getRouterSSID());
            L.i("JUNE", "W设备的SSID=" + mBean.getDeviceSSID());
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(getString(R.string.config_reminder_switch_to_home_wifi,selectRouterSSID));
            builder.setPositiveButton(R.string.go_to_wifi_settings,
                    (dialog, which) -> {
                        navigate(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        dialog.dismiss();
                    });
            mDialogRouter = builder.create();
            mDialogRouter.setCancelable(false);
        }
        if (!mDialogRouter.isShowing()&&!isFinishing()){
            mDialogRouter.show();
        }
    }

    /**
     * Sends the user to the ConfigNet3_2 screen and closes this one, after a toast asking them to
     * keep the device in AP mode.
     */
    private void showErrorJumpToManual(String errorInfo) {
        showToast("Please keep the device on AP mode. and try again.");
        navigate(ConfigNet3_2.class);
        finish();
    }


}
