/*
 * Runs a camera scanner for QR codes and bar codes and acts on each decoded string according to
 * mScaleType. On a decode, onComplete beeps and vibrates, then scanCode takes one of two paths.
 * For network setup it matches the code's last four characters against nearby Wi-Fi hotspots. For
 * device sharing it decodes a share code and sends a share request through the SDK. The request
 * leaves a waiting dialog open until a local broadcast from PollingService carries the answer,
 * which handleAction turns into a result dialog that closes the activity.
 */
package com.branoro.air.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.JBaseActivity;
import com.branoro.air.ui.beans.ShareApplyResponse;
import com.branoro.air.ui.service.PollingService;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.DeviceConnectUtil;
import com.branoro.air.ui.tools.EncryptUtil;
import com.branoro.air.ui.tools.QRCodeUtil;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.WifiSearcher;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import ezbar.ccx.com.ezbarlib.ParsingCompleteListener;
import ezbar.ccx.com.ezbarlib.ScannerView;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * 二维码/条形码扫描实现
 */
public class BaseCaptureActivity extends JBaseActivity implements ParsingCompleteListener {

    private ScannerView mScannerView;
    private CustomDialog mShareApplyResponseDialog;
    private CustomDialog mWaitingShareDialog;

    public static final int TYPE_CONFIG_NET = 0;
    public static final int TYPE_CONFIG_SHARED_DEVICE = 1;
    public static final String TYPE_KEY = "SCALE_TYPE";
    /**
     * Selects the branch in scanCode; it is public and defaults to network setup, so any other
     * mode must be set before a code is decoded.
     */
    public int mScaleType = TYPE_CONFIG_NET;
    /**
     * Set only by the Wi-Fi search result: true once a matching hotspot is found, which suppresses
     * the jumpFai call.
     */
    public boolean isScanSuc = false;

    private MediaPlayer mediaPlayer;//设置消息音
    /**
     * Recomputed on every onResume from the ringer mode, so a silent or vibrate-only phone gets no
     * beep.
     */
    private boolean playBeep;// 是否播放声音
    private boolean vibrate;// 是否震动
    private static final long VIBRATE_DURATION = 200L;
    private static final float BEEP_VOLUME = 0.5f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without camera permission the scanner is not built here; the request code 100 is the one
        // onRequestPermissionsResult checks before calling initScan.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            initScan();
        }

    }

    @Override
    public void loadData() {

    }

    @Override
    public void initBar() {

    }

    @Override
    public void initView() {

    }

    /**
     * Empty hook, run on the UI thread when a Wi-Fi search finds no hotspot matching the scanned
     * code.
     */
    public void jumpFai() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置是否播放声音，由系统设置而定
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            // 设置不播放声音
            playBeep = false;
        }
        // 初始化声音资源
        initBeepSound();
        vibrate = true;

        // Any earlier registration is dropped first so the receiver is held only once.
        unrestReceiver();
        regsReceiver();
    }

    private void initScan() {
        mScannerView = new ScannerView(BaseCaptureActivity.this);
        // The scanner view is added into the cameraPreview container of whatever layout the
        // activity has already set.
        ViewGroup scannerLayout = (ViewGroup) findViewById(R.id.cameraPreview);
        scannerLayout.addView(mScannerView);
        mScannerView.setScanRectColor(Color.parseColor("#267AFF"));
        mScannerView.setScanWidthAndHeight(400);
        mScannerView.setOnParsingCompleteListener(this);
    }

    private void initBeepSound() {
        // The player is built only once and only when beeping is allowed; later onResume calls
        // reuse it.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // Dropping the player on a load failure makes playBeepSoundAndVibrate skip the
                // sound but still vibrate.
                mediaPlayer = null;
            }
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            if (requestCode == 100) {
                // If the request is interrupted, Android delivers an empty result array and this
                // index throws; the surrounding try catches that case.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initScan();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(String result, String path) {
        playBeepSoundAndVibrate();
        scanCode(result);
    }

    private void scanCode(String str) {
        printLog(str);
        switch (mScaleType) {
            case TYPE_CONFIG_NET:// 扫描设备配网
                if (StringUtils.isNotEmpty(str) && QRCodeUtil.isQrCodeValid(str)) {
                    if (Build.VERSION.SDK_INT > 19) {
                        // On API levels above 19, DeviceConnectUtil is asked to check its
                        // permissions before the Wi-Fi scan starts.
                        DeviceConnectUtil.checkPermission(BaseCaptureActivity.this);
                    }
                    startScanWifiList(str);
                } else {
                    showToast(R.string.qr_code_is_illegal);
                    finish();
                }
                break;
            case TYPE_CONFIG_SHARED_DEVICE:// 扫描二维码添加共享设备
                // A share code is the text MADEVICESHARE: followed by Base64 of a JSON object that
                // holds userId and deviceId.
                if (StringUtils.isNotEmpty(str) && str.startsWith("MADEVICESHARE:")) {
                    str = str.replace("MADEVICESHARE:", "");
                    str = EncryptUtil.base64Decode(str);
                    printLog(str);
                    try {
                        // If either key is missing, getString throws, and the catch below closes
                        // the activity, just as it does for JSON that does not parse.
                        JSONObject jsonObject = new JSONObject(str);
                        String userId = jsonObject.getString("userId");
                        String deviceId = jsonObject.getString("deviceId");
                        MSmartSDKHelper.getUserDeviceManager().applyDevice(deviceId, userId, new MSmartCallback() {
                            @Override
                            public void onComplete() {
                                // A successful request only means it was submitted; the waiting
                                // dialog stays open until the share-response broadcast arrives.
                                showWaitingShareDialog();
                            }

                            @Override
                            public void onError(MSmartErrorMessage errorMessage) {
                                showToast(errorMessage.getErrorMessage());
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }

                } else {
                    showToast(R.string.qr_code_is_illegal);
                    finish();
                }
                break;
            default:
                finish();
                break;
        }

    }

    public void dismissWaitingShareDialog() {
        if (mWaitingShareDialog != null && mWaitingShareDialog.isShowing()) {
            mWaitingShareDialog.dismiss();
        }
    }

    /**
     * Reuses an existing dialog rather than building a second one.
     */
    public void showWaitingShareDialog() {
        if (mWaitingShareDialog != null) {
            if (!mWaitingShareDialog.isShowing()) {
                mWaitingShareDialog.show();
            }
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(getString(R.string.submitted_share_device_request));
            builder.setShowProgress(true);
            builder.setNegativeButton(R.string.Cancel,
                    (dialog, which) -> {
                        dialog.cancel();
                        finish();
                    });
            mWaitingShareDialog = builder.create();
            // The dialog cannot be dismissed with Back, so the Cancel button, which also finishes
            // the activity, is the only way out before a response arrives.
            mWaitingShareDialog.setCancelable(false);
            // A finishing activity cannot safely show a new dialog, so it is skipped then.
            if (!mWaitingShareDialog.isShowing() && !BaseCaptureActivity.this.isFinishing()) {
                mWaitingShareDialog.show();
            }
        }
    }

    // 在扫描到的wifi中查找与二维码后四位匹配的设备热点
    public void startScanWifiList(String str) {
        final String sp = str.substring(str.length() - 4);
        printLog("startScanWifiList str:" + sp);

        new WifiSearcher(this, new WifiSearcher.SearchWifiListener() {
            @Override
            public void onSearchWifiFailed(WifiSearcher.ErrorType errorType) {
                // Both failure types close the loading dialog; only the toast text differs between
                // no Wi-Fi found and a timeout.
                dismissLoadDialog();
                if (WifiSearcher.ErrorType.NO_WIFI_FOUND == errorType) {
                    postShowToast(R.string.no_wifi_info_is_scanned);
                } else {
                    postShowToast(R.string.scan_wifi_timeout);
                }
            }

            @Override
            public void onSearchWifiSuccess(List<ScanResult> scanResults) {

                printLog("scanResults.size()" + scanResults.size());
                // Reset for each result so that a match from an earlier search does not carry
                // over.
                isScanSuc = false;

                if (!scanResults.isEmpty()) {
                    for (ScanResult scanResult : scanResults) {
                        String ssid = scanResult.SSID;

                        if (StringUtils.isNotEmpty(ssid) && ssid.length() == 11
                                && ssid.startsWith("net_")) {
                            printLog("onComplete ssid:" + ssid);
                            String dssid = ssid.substring(ssid.length() - 4);
                            printLog("onComplete dssid:" + dssid);

                            if (dssid.equals(sp)) {
                                getOneDeviceSSID(ssid);
                                isScanSuc = true;
                                // Only the first matching hotspot is used.
                                break;
                            }
                        }
                    }
                }

                if (!isScanSuc) {
                    // The failure hook is posted to the UI thread so that overriding code can
                    // touch views.
                    runOnUiThread(() -> jumpFai());
                }
            }
        }).search();
    }

    public void getOneDeviceSSID(String ssid) {
        printLog("SSID" + ssid);
        if (!TextUtils.isEmpty(ssid)) {
            jumpSuc(ssid);
        }
    }

    /**
     * Hook for a matched hotspot; this version only closes the activity.
     */
    public void jumpSuc(String ssid) {
        finish();
    }


    @Override
    protected void onDestroy() {
        // Unregistering before teardown keeps a late share response from opening a dialog on a
        // destroyed activity.
        unrestReceiver();
        super.onDestroy();
        dismissWaitingShareDialog();
        dismissShareApplyResponseDialog();
        if (mScannerView != null) {
            mScannerView.release();
        }
    }

    /**
     * Forwards every received intent to handleAction; makeIntentFilter limits delivery to the
     * share-response action.
     */
    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            handleAction(action, intent);
        }

    };

    /**
     * 注册发送广播所用意图
     */
    @Override
    protected void regsReceiver() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, makeIntentFilter());
        }
    }

    /**
     * 注销意图
     */
    @Override
    protected void unrestReceiver() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }

    /**
     * 接收的广播: 设备共享申请的响应
     */
    @Override
    protected IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PollingService.SDK_DEVICE_SHARE_APPLICATION_RESPONSE);
        return intentFilter;
    }

    /**
     * 广播接收处理
     */
    @Override
    protected void handleAction(final String action, Intent intent) {
        if (PollingService.SDK_DEVICE_SHARE_APPLICATION_RESPONSE.equals(action)) {
            // The answer arrives as a Parcelable extra under the key ShareApplyResponse; isAccept
            // picks the accepted or refused title.
            ShareApplyResponse shareApplyResponse = intent.getParcelableExtra("ShareApplyResponse");
            dismissWaitingShareDialog();
            showShareApplyResponseDialog(shareApplyResponse);
        }
    }

    /**
     * A new dialog is built on each call and stored for dismissal in onDestroy; confirming it
     * finishes the activity.
     */
    public void showShareApplyResponseDialog(ShareApplyResponse shareApplyResponse) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(shareApplyResponse.isAccept() ?
                R.string.accept_your_request_for_share_device : R.string.refuse_your_request_for_share_device));
        builder.setPositiveButton(R.string.Confirm,
                (dialog, which) -> {
                    dialog.cancel();
                    finish();
                });
        mShareApplyResponseDialog = builder.create();
        mShareApplyResponseDialog.show();
    }

    public void dismissShareApplyResponseDialog() {
        if (mShareApplyResponseDialog != null && mShareApplyResponseDialog.isShowing()) {
            mShareApplyResponseDialog.dismiss();
        }
    }
}
