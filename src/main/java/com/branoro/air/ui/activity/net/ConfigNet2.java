/*
 * Walks the user through the second network-setup step: it shows device-specific instructions and
 * an image, and keeps the Next controls locked behind a 10-second countdown. Device type and
 * subtype come from the shared Content.mNetBean and select the title, texts and image in initBar.
 * When a scan-finished message (ON_SCAN_FINISH) reaches the handler, a ConfigNetDialog may be
 * created lazily, registered with the ConfigManger singleton and shown. Next, the Next button, a
 * left swipe and Back or a right swipe move to the next or previous screen. onDestroy stops the
 * singleton's configuration and BLE scanning.
 */
package com.branoro.air.ui.activity.net;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.activity.net.ble.ConfigManger;
import com.branoro.air.ui.activity.net.ble.ConfigNetDialog;
import com.branoro.air.ui.tools.ActivityUtils;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.cons.Content;

/**
 * Public Module.  Configuring the network：The state of the device network distribution is familiarized
 * 配置网络 :熟悉设备网配状态
 */
public class ConfigNet2 extends JBaseActivity {
    /**
     * Device subtype from Content.mNetBean; for types other than "0xFD", "0xA1" and "0xC3" it
     * alone selects the texts in initBar.
     */
    int mSubType;
    String mType;
    TextView mCautionTxt;
    TextView mContentTxt;
    private GestureDetector mGestureDetector;
    private ConfigNetDialog mNetDialog;
    /**
     * Cleared on the first ON_SCAN_FINISH whether or not the dialog is then shown, so later scan
     * results never open it.
     */
    private boolean isFirstShowNetDialog = true;

    // Shows the config dialog once, after the first scan finishes during the countdown, if any device was found
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the first scan-finished message counts; the device lists are read from the
            // ConfigManger singleton at that moment.
            if (msg.what == ON_SCAN_FINISH && isFirstShowNetDialog) {
                isFirstShowNetDialog = false;
                // countDownTime is the last whole-second value written by onTick, starting at 10.
                if (countDownTime > 0 && !ConfigManger.getInstance().getBleInfoList().isEmpty()) {
                    showNetDialog();
                } else if (countDownTime > 0 && !ConfigManger.getInstance().getWifiList().isEmpty()) {
                    showNetDialog();
                }
            }
        }
    };

    /**
     * Lazily builds the dialog, then shows it only if it is not already visible and the activity
     * is still alive.
     */
    public void showNetDialog() {
        if (isFinishing()) {
            return;
        }
        if (mNetDialog == null) {
            initNetDialog();
        }
        if (!mNetDialog.isShowing()) {
            // Checked again right before show(), because showing a dialog whose activity is
            // finishing makes Android throw a window-token exception.
            if (isFinishing()) return;
            mNetDialog.show();
        }
    }

    /**
     * Registers the dialog in the singleton's callback list so it gets scan and configuration
     * events, and makes it non-cancelable so Back or an outside touch cannot dismiss it.
     */
    private void initNetDialog() {
        if (mNetDialog == null) {
            ConfigNetDialog.Builder builder = new ConfigNetDialog.Builder(this);
            mNetDialog = builder.create();
            ConfigManger.getInstance().getCallBacks().add(mNetDialog);
            mNetDialog.setCancelable(false);
            mNetDialog.setCanceledOnTouchOutside(false);
            mNetDialog.setActivity(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume also refreshes the dialog, if it exists, through refresh().
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Drops the callbacks, including the dialog added in initNetDialog, and stops
        // configuration and BLE scanning before the activity is torn down.
        ConfigManger.getInstance().removeAllCallbacks();
        ConfigManger.getInstance().stopConfig();
        ConfigManger.getInstance().stopScanBleDevices();
        super.onDestroy();
    }

    @Override
    public void refresh() {
        super.refresh();
        // The dialog is null until the first showNetDialog, so it is only refreshed once it has
        // been built.
        if (mNetDialog != null) mNetDialog.refresh();
    }

    ImageView mTopImg;

    @Override
    public void loadData() {
        mType = Content.mNetBean.getDeviceType();
        mSubType = Content.mNetBean.getDeviceSubType();
        // Registers this screen in ActivityUtils under its simple class name.
        ActivityUtils.getInstance().addActivity(getClass().getSimpleName(),this);

    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTopRight(true, 1, R.string.action_bar_quit);
        mCautionTxt = findViewById(R.id.caution);
        mContentTxt = findViewById(R.id.content);
        mTopImg = findViewById(R.id.top_img);
        // Defaults used when no branch overrides them; each branch below replaces all three ids.
        int cautionId = R.string.net_caution_window_2;
        int contentId = R.string.net_content_window_2;
        int imgId = R.drawable.add_device_config_window_airc_two;
        boolean isAirToWater = false;
        // Three types are matched by type string; any other type falls through to the subtype
        // checks (3 window, 2 portable, 5 PTAC, otherwise split, titled humidifier for 4).
        if ("0xFD".equals(mType)) {
            initTitle(R.string.air_device_humidifier);
            cautionId = R.string.net_caution_humidifier_2;
            contentId = R.string.net_content_humidifier_2;
            imgId = R.drawable.add_device_config_humi_two;
        } else if ("0xA1".equals(mType)) {
            initTitle(mSubType == 1 ? R.string.air_device_dehum_dm : R.string.air_device_dehum);
            cautionId = mSubType == 1 ? R.string.net_caution_split_2 : R.string.net_caution_dehumidifier_2;
            imgId = mSubType == 1 ? R.drawable.add_device_config_dm_two : R.drawable.add_device_config_dehu_two;
            contentId = mSubType == 1 ? R.string.net_content_dm_2 : R.string.net_content_dehumidifier_2;
        } else if ("0xC3".equals(mType)) {
            initTitle(R.string.air_to_water);
            cautionId = R.string.net_caution_window_2;
            contentId = R.string.net_content_air2water_2;
            imgId = R.drawable.add_device_config_air2water_two;

            // The air-to-water content embeds three drawables in the text, so it is set here as a
            // SpannableString and isAirToWater keeps the plain setText below from overwriting it.
            SpannableString contentSpan = StringUtils.formatStrImage(this, getResources().getString(contentId),
                    R.drawable.ic_air2water_config_net_function, R.drawable.ic_air2water_config_net_wifi, R.drawable.ic_air2water_config_net_confirm);
            mContentTxt.setText(contentSpan);
            setText(mCautionTxt, cautionId);

            isAirToWater = true;
        } else if (3 == mSubType) {
            initTitle(R.string.air_device_window_ac);
            cautionId = R.string.net_caution_window_2;
            contentId = R.string.net_content_window_2;
            imgId = R.drawable.add_device_config_window_airc_two;
        } else if (2 == mSubType) {
            initTitle(R.string.air_device_portable_ac);
            cautionId = R.string.net_caution_portable_2;
            contentId = R.string.net_content_portable_2;
            imgId = R.drawable.add_device_config_portable_airc_two;
        } else if (5 == mSubType){
            initTitle(R.string.air_device_ptac);
            cautionId = R.string.net_caution_split_2;
            contentId = R.string.net_content_ptac_1;
            imgId = R.drawable.add_device_config_ptac_airc_two;

        } else {
            initTitle(4 == mSubType ? R.string.air_device_humidifier : R.string.air_device_split_type_ac);
            cautionId = R.string.net_caution_split_2;
            contentId = R.string.net_content_split_2;
            imgId = R.drawable.add_device_config_split_two;
        }
        if (!isAirToWater) {
            setText(mCautionTxt, cautionId);
            setText(mContentTxt, contentId);
        }


        // Only type "0xAC" with subtype 1 loads its image as an animated GIF; with subtype 1 it
        // takes the final else branch, so the split image is used. PREFER_ARGB_8888 asks Glide to
        // decode the frames in 32-bit color.
        if ("0xAC".equals(mType) && mSubType == 1) {
            Option<DecodeFormat> decodeFormat = GifOptions.DECODE_FORMAT;
            DecodeFormat prefer_argb_8888 = DecodeFormat.PREFER_ARGB_8888;
            Glide.with(this).asGif().load(imgId).set(decodeFormat, prefer_argb_8888).into(mTopImg);
        } else
            Glide.with(this).load(imgId).into(mTopImg);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_config_layout_2;
    }

    private Button mNextBtn;
    private CountDownTimer mCountDownTimer;
    private int countDownTime;
    /**
     * Must stay equal to the literal 101 that ConfigNet2ScanCallback posts to the handler.
     */
    private static final int ON_SCAN_FINISH = 101;
    @Override
    public void initView() {
        mNextBtn = findViewById(R.id.button);
        mNextBtn.setOnClickListener(this);
        nextStep = findViewById(R.id.nextStep);
        nextStep.setOnClickListener(this);
        findViewById(R.id.preStep).setOnClickListener(this);
        mRootLayout = findViewById(R.id.rootLayout);
        initGestureDetector();
        mRootLayout.setClickable(true);
        mRootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector == null) {
                    return false;
                }

                return mGestureDetector.onTouchEvent(event);
            }
        });
        // Both Next controls stay locked until the countdown's onFinish.
        mNextBtn.setEnabled(false);
        nextStep.setClickable(false);
        countDownTime = 10;
        mNextBtn.setText(getResources().getString(R.string.next) + "(" + countDownTime + ")");
        // Cancels any earlier timer so a repeated initView does not leave two countdowns updating
        // the button.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mNextBtn != null)
                    mNextBtn.setEnabled(false);
                if (nextStep != null) {
                    nextStep.setClickable(false);
                }
                // Whole seconds left, truncated: 7400 ms gives 7 and a label of the next string
                // followed by "(7)".
                countDownTime = (int) (millisUntilFinished / 1000);
                mNextBtn.setText(getResources().getString(R.string.next) + "(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                // onFinish only re-enables the controls and drops the number from the label;
                // countDownTime keeps its last tick value.
                if (mNextBtn != null) {
                    mNextBtn.setText(getResources().getString(R.string.next));
                    mNextBtn.setEnabled(true);
                }

                if (nextStep != null) {
                    nextStep.setClickable(true);
                }

            }
        };
        mCountDownTimer.start();
        newNetworkBusiness();
    }

    private void newNetworkBusiness() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_top_right_text:
                doQuitAction();
                break;
            case R.id.preStep:
                doPreStepAction();
                break;
            case R.id.button:
            case R.id.nextStep:
                // A resource flag decides whether the user first picks a method on ConfigNet3 or
                // goes straight to ConfigNet3_2.
                if (getResources().getBoolean(R.bool.isScanQrCodeEnable)) {
                    navigate(ConfigNet3.class);
                } else {
                    navigate(ConfigNet3_2.class);
                }
                break;
        }
    }

    private void doQuitAction() {
        Intent it = new Intent(this, HomeActivity.class);
        // CLEAR_TOP removes activities stacked above an existing HomeActivity in the task, and
        // finish() closes this screen as well.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        navigate(it);
        finish();
    }

    private void doPreStepAction() {
        onBackPressed();
    }

    /**
     * Used only by the swipe gesture, which always opens ConfigNet3 without checking the resource
     * flag.
     */
    private void doNextStepAction() {
        navigate(ConfigNet3.class);
    }


    private ImageView nextStep;
    View mRootLayout;
    /**
     * Set once a swipe has navigated and reset in onDown, so each touch gesture triggers at most
     * one navigation.
     */
    private boolean mSwipeHandled;


    private void initGestureDetector() {
        mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mSwipeHandled = false;
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous minus the current X between two scroll events, so a
                // finger moving left by more than 20 px between events goes forward.
                if (!mSwipeHandled && distanceX > 20) {
                    mSwipeHandled = true;
                    doNextStepAction();
                }
                // A move of more than 20 px to the right between scroll events goes back, as the
                // Back control does.
                if (!mSwipeHandled && distanceX < -20) {
                    mSwipeHandled = true;
                    doPreStepAction();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }
        });
    }
}
