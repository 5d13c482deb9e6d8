/*
 * Shows a permission and privacy notice with no back control. It holds a policy sentence whose
 * privacy and agreement parts are coloured and clickable, plus a Wi-Fi tip chosen by
 * DisplayUtils.isNeedShowWeather(). initView() records false under IS_SHOW_PERMISSION_TIPS, then
 * checks the camera, location and storage permissions and closes at once if all three groups pass.
 * Otherwise the screen stays until the agree text is tapped, or until a permission result with
 * request code 101 arrives, which posts MessageEvent 10017 on EventBus before finishing.
 */
package com.branoro.air.ui.activity;

import android.Manifest;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.event.MessageEvent;
import com.branoro.air.ui.tools.DisplayUtils;
import com.branoro.air.ui.tools.PermissionUtils;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.TextAgreementClick;
import com.branoro.air.ui.tools.TextPrivacyClick;
import com.branoro.air.ui.tools.Utils;
import com.branoro.air.ui.version4.activity.JBaseActivity;

import org.greenrobot.eventbus.EventBus;

public class PermissionTipsActivity extends JBaseActivity {

    private TextView tv_agree;
    /**
     * Set in initView() from PermissionUtils.checkPermission() for the camera, the two location
     * and the two storage permissions; all three being true closes the screen.
     */
    private boolean photoPermission = false;
    private boolean locationPermission = false;
    private boolean storeagePermission = false;

    private TextView tv_policy;
    private TextView tv_location_tips;


    @Override
    public void initBar() {
        initTitle(R.string.permission_and_privacy);
    }

    @Override
    public void loadData() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_permission_tips;
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is handled; other results are ignored and the screen stays open.
        if (requestCode == 101) {
            EventBus.getDefault().post(new MessageEvent(10017));
            finish();
        }
    }

    /**
     * Left empty so the back key does not close the screen; it closes only through finish().
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void initView() {
        // Hidden so the top bar offers no way to leave this screen.
        findViewById(R.id.layout_top_left).setVisibility(View.GONE);
        tv_agree = (TextView) findViewById(R.id.tv_agree);
        tv_location_tips = (TextView) findViewById(R.id.tv_location_tips);
        tv_policy = (TextView) findViewById(R.id.tv_policy);
        String text1 = getString(R.string.policy_start);
        String text2 = getString(R.string.policy_privacy);
        String text3 = getString(R.string.policy_and);
        String text4 = getString(R.string.policy_agreement);
        String text5 = getString(R.string.policy_carefully);
        SpannableString ss = new SpannableString(text1 + text2 + text3 + text4 + text5);
        ForegroundColorSpan blackColorSpan = new ForegroundColorSpan(Color.parseColor("#000000"));
        ForegroundColorSpan blueColorSpan = new ForegroundColorSpan(Color.parseColor("#649AFF"));
        // Span offsets are running sums of the part lengths, alternating black and blue. With
        // parts of 10, 6, 3, 8 and 5 characters, the privacy part covers 10 to 16 and the
        // agreement part 19 to 27.
        int py1 = text1.length();
        ss.setSpan(blackColorSpan, 0, py1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int py2 = py1 + text2.length();
        ss.setSpan(blueColorSpan, py1, py2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int py3 = py2 + text3.length();
        ss.setSpan(blackColorSpan, py2, py3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int py4 = py3 + text4.length();
        ss.setSpan(blueColorSpan, py3, py4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int py5 = py4 + text5.length();
        ss.setSpan(blackColorSpan, py4, py5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        //给同一文字中的不同部分使用不同的点击事件。
        ss.setSpan(new TextPrivacyClick(this), text1.length(), text1.length() + text2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The agreement click covers the same range as the second blue part; both click ranges are
        // computed from the string lengths, so changing a string keeps them aligned.
        ss.setSpan(new TextAgreementClick(this), text1.length() + text2.length() + text3.length(), text1.length() + text2.length() + text3.length() + text4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_policy.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
        // A transparent highlight hides the tap background on the clickable parts.
        tv_policy.setHighlightColor(Color.TRANSPARENT);
        tv_policy.setText(ss);
        if (DisplayUtils.isNeedShowWeather()) {
            tv_location_tips.setText(getString(R.string.net_home_plus_connect_device_with_home_wifi_network));
        } else {
            tv_location_tips.setText(getString(R.string.connect_device_with_home_wifi_network));
        }
        // This runs on every creation before the permission checks, so the stored flag is false
        // even when the screen closes at once.
        SharedPreferencesTool.putObj(this.getApplicationContext(), "IS_SHOW_PERMISSION_TIPS", false);
        if (PermissionUtils.checkPermission(this, new String[]{
                Manifest.permission.CAMERA})) {
            photoPermission = true;
        } else {
            photoPermission = false;
        }
        if (PermissionUtils.checkPermission(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        })) {
            locationPermission = true;
        } else {
            locationPermission = false;
        }
        if (PermissionUtils.checkPermission(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        })) {
            storeagePermission = true;
        } else {
            storeagePermission = false;
        }
        if (photoPermission && locationPermission && storeagePermission) {
            // finish() does not stop this method; the agree listener and status bar setup below
            // still run before the activity is torn down.
            finish();
        }


        // Tapping the agree text only closes the screen; no permission request is made here.
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Utils.setAndroidNativeLightStatusBar(this, false);
    }

}
