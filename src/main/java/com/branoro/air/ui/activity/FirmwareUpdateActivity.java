/*
 * Shows the over-the-air firmware state of one appliance, chosen by the id and type intent extras.
 * The user can start, retry or cancel an update and toggle automatic updates. Status comes from
 * /ota/queryOtaStaus, whose reply onSucceed parses into mFirmware; refresh then maps its status
 * code 0 to 3 and its auto flag onto the views. The start, cancel and auto-update requests each
 * query the status again when their reply contains a data key, so the screen follows the server's
 * answer. A handler loop repeats the status query every minute from loadData until onDestroy
 * removes it, and any failed status query closes the screen.
 */
package com.branoro.air.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.Firmware;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.Set;

/**
 * <b>功能描述：</b>空调固件更新<br>
 */

public class FirmwareUpdateActivity extends JBaseActivity {
    /**
     * Message code that handleMsg answers with a status query and by scheduling the next tick.
     */
    private static final int ACTION_REFRESH_STATUS = 109;                   /* 刷新设备状态消息 */
    /**
     * 60000 ms: the status is asked for again every minute while the screen is open.
     */
    private static final int ACTION_REFRESH_STATUS_PER_TIME = 60000;        /* 刷新设备状态频率，每分钟刷新一次，单位为毫秒 */

    private ImageView mSwitchButton;
    /**
     * True while the minute loop is scheduled; startTimerToRefreshDeviceList checks it and
     * stopTimerToRefreshDeviceList resets it.
     */
    boolean isTimerStared = false;

    public static final String APPLIANCE_ID_KEY = "applianceId";
    public static final String APPLIANCE_TYPE_KEY = "applianceType";
    String applianceId;
    String applianceType;

    /**
     * Latest status reply parsed in onSucceed; refresh and every click branch read it, and they do
     * nothing while it is null.
     */
    private Firmware mFirmware;
    private View mCurrentParent;
    private TextView mCurrentVersion;
    private TextView mLatestVersion;
    private TextView mCurrentLabel;
    private TextView mLatestLabel;
    private TextView mCurrentDesTxt;
    View mButton;
    TextView mButtonTxt;
    ImageView mButtonIcon;
    private ImageView mIconImg;

    private Button mButtonCancel;

    /**
     * Posts a message rather than querying directly, so each tick goes through handleMsg, which
     * also schedules the following tick.
     */
    Runnable mRunnable = ()->getHandler().sendEmptyMessage(ACTION_REFRESH_STATUS);

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);

        if(msg.what == ACTION_REFRESH_STATUS) {
            queryOtaVersion();
            // Re-posting here keeps the loop alive: the first query runs from loadData at 0 s,
            // then ticks follow at 60 s, 120 s and so on until the callbacks are removed.
            getHandler().postDelayed(mRunnable, ACTION_REFRESH_STATUS_PER_TIME);
        }
    }

    @Override
    protected void onDestroy() {
        // The pending runnable is removed before the base class tears down, so the minute loop
        // ends with the screen.
        stopTimerToRefreshDeviceList();
        super.onDestroy();
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.me_firmware_update);
        initTopRight(false, 0, 0);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_firmware_update;
    }

    @Override
    public void initView() {
        mSwitchButton = findViewById(R.id.switch_button);

        mCurrentParent = findViewById(R.id.new_version_parent);
        mCurrentVersion = (TextView) findViewById(R.id.current_version);
        mLatestVersion = (TextView) findViewById(R.id.latest_version);
        mCurrentLabel = (TextView) findViewById(R.id.firmware_txt);
        mLatestLabel = (TextView) findViewById(R.id.latest_version_firmware_txt);
        mCurrentDesTxt = (TextView) findViewById(R.id.current_version_des);

        mButton = findViewById(R.id.button);
        mButtonCancel = (Button) findViewById(R.id.button_cancel);
        mIconImg = (ImageView) findViewById(R.id.icon);
        mButton.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);

        mButtonTxt = (TextView)mButton.findViewById(R.id.button_txt);
        mButtonIcon = (ImageView)mButton.findViewById(R.id.button_icon);
    }

    @Override
    public void loadData() {

        if (getIntent() != null) {
            applianceId = getIntent().getStringExtra(APPLIANCE_ID_KEY);
            applianceType = getIntent().getStringExtra(APPLIANCE_TYPE_KEY);
            // An empty or missing id closes the screen, because every request below sends
            // applianceId.
            if (StringUtils.isNotEmpty(applianceId)) {
                showLoad();
                queryOtaVersion();
                // The query above runs at once; the timer adds one more query per minute after it.
                startTimerToRefreshDeviceList();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();

        if(vId == R.id.button) {
            if (mFirmware != null) {
                // Status 1 shows Update and status 3 shows Retry, and both start the upgrade; a
                // tap in any other status does nothing.
                if (mFirmware.getStatus() == 1
                        || mFirmware.getStatus() == 3
                ) {
                    startOTA();
                }
            }

        } else if ( vId == R.id.button_cancel) {
            if (mFirmware != null) {
                // Cancelling is accepted only in status 2, the only state in which refresh shows
                // this button.
                if (mFirmware.getStatus() == 2) {
                    cancelOTA();
                }
            }
        } else if ( vId == R.id.switch_button) {
            if (mFirmware != null) {
                // Flips the auto flag locally and redraws before the server answers: auto 1 sends
                // 0 and the switch shows switch_new_off at once. The follow-up status query then
                // overwrites mFirmware with the server's value.
                if (mFirmware.getAuto() == 1) {
                    setOtaAuto(0);
                    mFirmware.setAuto(0);
                } else {
                    setOtaAuto(1);
                    mFirmware.setAuto(1);
                }
                refresh();
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        if (mFirmware != null) {
            // mCurrentVersion stands in for all the views found in initView; the switch image
            // below is updated outside this check.
            if (mCurrentVersion != null) {

                // Each refresh starts from the cancel button hidden and the spinner stopped; only
                // status 2 shows the cancel button and turns the spinner back on.
                mButtonCancel.setVisibility(View.GONE);
                stopImgLoading();

                if (mFirmware.getStatus() == 0) {
                    mCurrentParent.setVisibility(View.GONE);
                    // Status 0 shows only the installed version, labelled
                    // latest_version_installed, and hides the action button.
                    mLatestVersion.setText("V" + mFirmware.getVersion());

                    mLatestLabel.setText(getString(R.string.latest_version_installed));

                    mButton.setVisibility(View.GONE);

                    mIconImg.setImageResource(R.drawable.firmware_update_done);
                    // Clears the firmware_updating background that status 1 or 2 may have set on
                    // the same view in an earlier refresh.
                    mIconImg.setBackground(null);

                } else if (mFirmware.getStatus() == 1) {
                    mCurrentParent.setVisibility(View.VISIBLE);
                    mCurrentVersion.setText("V" + mFirmware.getVersion());
                    mCurrentLabel.setText(getString(R.string.current_version));
                    mLatestVersion.setText("V" + mFirmware.getUpdateVersion());
                    mLatestLabel.setText(getString(R.string.new_version));
                    mCurrentDesTxt.setText(mFirmware.getUpdateVersionDesc());

                    mButton.setVisibility(View.VISIBLE);
                    mButtonTxt.setText(getString(R.string.update));

                    mIconImg.setBackgroundResource(R.drawable.firmware_updating);
                    int iconRes = R.drawable.firmware_device_atw;
                    // Both sides are upper-cased, so 0xa1 and 0xA1 match alike; A1 picks the du
                    // icon, C3 the atw icon and every other type the ac icon, so the initial value
                    // is always replaced.
                    if ("0xA1".toUpperCase().equals(applianceType.toUpperCase())) {
                        iconRes = R.drawable.firmware_device_du;
                    } else  if ("0xC3".toUpperCase().equals(applianceType.toUpperCase())) {
                        iconRes = R.drawable.firmware_device_atw;

                    } else {
                        iconRes = R.drawable.firmware_device_ac;
                    }
                    mIconImg.setImageResource(iconRes);

                } else if (mFirmware.getStatus() == 2) {
                    mCurrentParent.setVisibility(View.VISIBLE);
                    mCurrentVersion.setText("V" + mFirmware.getVersion());
                    mCurrentLabel.setText(getString(R.string.current_version));
                    mLatestVersion.setText("V" + mFirmware.getUpdateVersion());
                    mLatestLabel.setText(getString(R.string.new_version));
                    mCurrentDesTxt.setText(mFirmware.getUpdateVersionDesc());

                    mButton.setVisibility(View.VISIBLE);
                    // Status 2 labels the button updating, shows the cancel button and makes the
                    // icon inside the button visible.
                    mButtonTxt.setText(getString(R.string.updating));
                    mButtonCancel.setVisibility(View.VISIBLE);
                    startImgLoading();

                    mIconImg.setBackgroundResource(R.drawable.firmware_updating);
                    int iconRes = R.drawable.firmware_device_atw;
                    if ("0xA1".toUpperCase().equals(applianceType.toUpperCase())) {
                        iconRes = R.drawable.firmware_device_du;
                    } else  if ("0xC3".toUpperCase().equals(applianceType.toUpperCase())) {
                        iconRes = R.drawable.firmware_device_atw;

                    } else {
                        iconRes = R.drawable.firmware_device_ac;
                    }
                    mIconImg.setImageResource(iconRes);

                } else if (mFirmware.getStatus() == 3) {
                    mCurrentParent.setVisibility(View.GONE);

                    // Status 3 shows the target version under update_failed, and the button reads
                    // Retry, which onClick treats like Update.
                    mLatestVersion.setText("V" + mFirmware.getUpdateVersion());

                    mLatestLabel.setText(getString(R.string.update_failed));
                    mButton.setVisibility(View.VISIBLE);
                    mButtonTxt.setText(getString(R.string.Retry));

                    mIconImg.setImageResource(R.drawable.firmware_update_failed);
                    mIconImg.setBackground(null);
                }

            }
            if (mSwitchButton != null) {
                // An auto value of 1 shows switch_new_on; any other value shows switch_new_off.
                mSwitchButton.setImageResource(mFirmware.getAuto() == 1 ? R.drawable.switch_new_on : R.drawable.switch_new_off);
            }
        }
    }

    private void startImgLoading() {
        if (mButtonIcon != null) {
            mButtonIcon.setVisibility(View.VISIBLE);
        }
    }
    private void stopImgLoading() {
        if (mButtonIcon != null) {
            mButtonIcon.setVisibility(View.GONE);
        }
    }

    private void setOtaAuto(int auto) {
        if (Content.userInfo != null) {
            String apiName = "/ota/setAutoUpgradeWifi";

            // The body is built by concatenation: applianceId A, user 7 and auto 1 give
            // {"applianceId":"A","userId":"7","auto":1}, with auto as a bare number and both ids
            // quoted.
            String postData = "{\"applianceId\":\"" + applianceId+"\",\"userId\":\""
                    + Content.userInfo.getId() + "\",\"auto\":" + auto + "}";

            RequestUtils.request(apiName, postData, new MSmartDataCallback<Bundle>() {
                @Override
                public void onComplete(Bundle data) {
                    // Every key of the reply is logged; only a reply holding a data key triggers a
                    // fresh status query, which redraws the switch from the server's value.
                    if (data != null) {
                        Set<String> keySet = data.keySet();
                        for (String key : keySet) {
                            printLog("Key="+key+", content="+data.getString(key));
                        }
                        // 接口返回值常规结构
                        if(data.containsKey("data")) {

                            queryOtaVersion();
                        }
                    }
                }

                @Override
                public void onError(MSmartErrorMessage error) {
                    // Errors of this request hide the indicator and show a toast; unlike a failed
                    // status query they do not close the screen.
                    hideLoad();

                    printLog("setOtaAuto onError ErrorCode=" + error.getErrorCode());
                    printLog("setOtaAuto onError SubErrorCode=" + error.getSubErrorCode());
                    printLog("setOtaAuto onError ErrorMessage=" + error.getErrorMessage());

                    showToast(error.getErrorMessage());
                }
            });


        }
    }

    private void queryOtaVersion() {
        if (Content.userInfo != null) {
            String apiName = "/ota/queryOtaStaus";

            String postData = "{\"applianceId\":\"" + applianceId+"\",\"userId\":\"" + Content.userInfo.getId()+"\"}";

            // The activity itself is the callback, so replies to the first query, the timer ticks
            // and all follow-up queries arrive in onSucceed and onError below.
            RequestUtils.request(apiName, postData, this);


        }
    }

    private void startOTA() {
        if (Content.userInfo != null) {
            String apiName = "/ota/upgradeWifi";

            String postData = "{\"applianceId\":\"" + applianceId+"\",\"userId\":\"" + Content.userInfo.getId()+"\"}";
            // The indicator is hidden either by onError here or by onSucceed of the follow-up
            // status query.
            showLoad();

            RequestUtils.request(apiName, postData, new MSmartDataCallback<Bundle>() {
                @Override
                public void onComplete(Bundle data) {
                    if (data != null) {
                        Set<String> keySet = data.keySet();
                        for (String key : keySet) {
                            printLog("Key="+key+", content="+data.getString(key));
                        }
                        // 接口返回值常规结构
                        if(data.containsKey("data")) {
                            queryOtaVersion();
                        }
                    }
                }

                @Override
                public void onError(MSmartErrorMessage error) {
                    hideLoad();
                    printLog("startOTA onError ErrorCode=" + error.getErrorCode());
                    printLog("startOTA onError SubErrorCode=" + error.getSubErrorCode());
                    printLog("startOTA onError ErrorMessage=" + error.getErrorMessage());

                    showToast(error.getErrorMessage());
                }
            });


        }
    }

    private void cancelOTA() {
        if (Content.userInfo != null) {
            String apiName = "/ota/abandonUpgradeWifi";

            String postData = "{\"applianceId\":\"" + applianceId+"\",\"userId\":\"" + Content.userInfo.getId()+"\"}";

            // No loading indicator is shown and errors are only logged, so a failed cancel leaves
            // the screen unchanged until the next minute tick.
            RequestUtils.request(apiName, postData, new MSmartDataCallback<Bundle>() {
                @Override
                public void onComplete(Bundle data) {
                    if (data != null) {
                        Set<String> keySet = data.keySet();
                        for (String key : keySet) {
                            printLog("Key="+key+", content="+data.getString(key));
                        }
                        // 接口返回值常规结构
                        if(data.containsKey("data")) {
                            ResultModel result = JSON.parseObject(data.getString("data"), ResultModel.class);

                            queryOtaVersion();
                        }
                    }
                }

                @Override
                public void onError(MSmartErrorMessage error) {
                    printLog("cancelOTA onError ErrorCode=" + error.getErrorCode());
                    printLog("cancelOTA onError SubErrorCode=" + error.getSubErrorCode());
                    printLog("cancelOTA onError ErrorMessage=" + error.getErrorMessage());
                }
            });


        }
    }


    @Override
    public void onSucceed(String apiName, ResultModel result) {
        super.onSucceed(apiName, result);

        // Every successful reply replaces mFirmware, so a reply that parses to null clears it and
        // the buttons do nothing until a later reply parses.
        mFirmware = JSON.parseObject(result.getResult(), Firmware.class);

        if (mFirmware != null) {
            printLog(mFirmware.toString());
            refresh();
        }

        // Runs for every reply and clears the indicator shown by loadData or startOTA.
        hideLoad();
    }

    @Override
    public void onError(MSmartErrorMessage error) {
        super.onError(error);

        hideLoad();
        // Any failed status query, including a timer tick, closes the screen; onDestroy then stops
        // the loop.
        finish();
    }

    private void stopTimerToRefreshDeviceList() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(mRunnable);
            // Resetting the flag lets startTimerToRefreshDeviceList schedule the loop again.
            isTimerStared = false;
        }
    }

    /**
     * The flag stops a second start from posting the runnable twice; each query posts the next
     * one, so the status is queried every minute.
     */
    private void startTimerToRefreshDeviceList() {
        if (isTimerStared) {
            return;
        }

        // Removes any pending runnable first, so at most one tick is queued.
        stopTimerToRefreshDeviceList();

        if (getHandler() != null) {
            getHandler().postDelayed(mRunnable, ACTION_REFRESH_STATUS_PER_TIME);
        }

        isTimerStared = true;
    }
}
