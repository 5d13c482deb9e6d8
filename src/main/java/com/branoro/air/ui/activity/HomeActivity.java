package com.branoro.air.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.meisdk.common.MideaMeiSDK;
import com.branoro.ac.meisdk.model.FamilyBean;
import com.branoro.ac.meisdk.model.UserBean;
import com.branoro.ac.meisdk.ui.ChatActivityNew;
import com.branoro.ac.oversea.beans.GDPR;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.JBaseFragmentActivity;
import com.branoro.air.ui.activity.gdpr.GdprActivity;
import com.branoro.air.ui.activity.gdpr.GdprWebActivity;
import com.branoro.air.ui.activity.net.ChooseMethodActivity;
import com.branoro.air.ui.activity.net.ConfigNet1;
import com.branoro.air.ui.activity.net.ConfigNet2;
import com.branoro.air.ui.activity.net.ConfigNet3;
import com.branoro.air.ui.activity.net.ConfigNet3_1;
import com.branoro.air.ui.activity.net.ConfigNet3_2;
import com.branoro.air.ui.activity.net.ConfigNet4;
import com.branoro.air.ui.config.fragment.DataBase;
import com.branoro.air.ui.event.MessageEvent;
import com.branoro.air.ui.fragment.MeFragment;
import com.branoro.air.ui.logic.CassetteLogic;
import com.branoro.air.ui.message.MessageHelper;
import com.branoro.air.ui.message.MessageUnreadEvent;
import com.branoro.air.ui.report.LogReportHelper;
import com.branoro.air.ui.service.PollingService;
import com.branoro.air.ui.tools.ActivityUtils;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.DeviceConnectUtil;
import com.branoro.air.ui.tools.DisplayUtils;
import com.branoro.air.ui.tools.PermissionPageUtils;
import com.branoro.air.ui.tools.PollingUtils;
import com.branoro.air.ui.tools.PrivacyPolicyDialog;
import com.branoro.air.ui.tools.RxSchedulerHelper;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.Utils;
import com.branoro.air.ui.version4.activity.atw.ATWViewPager;
import com.branoro.air.ui.version4.adapter.BaseFragmentAdapter;
import com.branoro.air.ui.version4.fragment.JBaseFragment;
import com.branoro.air.ui.version4.fragment.home.DiscoverFragment;
import com.branoro.air.ui.version4.fragment.home.MainFragment;
import com.branoro.air.ui.version4.fragment.home.SceneFragment;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.cons.Content;
import com.branoro.cons.PrivacyGuideHelper;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class HomeActivity extends JBaseFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {


    public static RelativeLayout rl_root;
    private ImageView iv_conditioner, iv_scene, iv_discover, iv_me;
    private TextView tv_conditioner, tv_scene, tv_discover, tv_me;

    private ATWViewPager mViewPager;
    public MeFragment meFragment;
    public SceneFragment sceneFragment;
    public MainFragment mainFragmentNew;
    private List<JBaseFragment> mFragments = new ArrayList<JBaseFragment>();

    private List<ImageView> imageViewList = new ArrayList<>();
    private List<TextView> textViewList = new ArrayList<>();

    PermissionPageUtils permissionPageUtils;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        if (messageEvent != null && messageEvent.msg == 10015) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This registers before the views are built, and onDestroy unregisters it, so each
        // register is paired with one unregister.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_midea);
        loadData();
        initView();
        Utils uut = new Utils(this);
        uut.getMetric();
        PollingUtils.startUpdateSession(this);
        LogReportHelper.getLogCloudSwitch();
        queryPrivacyStatus();

        //判断是否有具备跳转到某个页面的需求，没有则为空
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkIfNeedAuthorization();
            }
        });

        // The first page of messages, 10 entries, is fetched off the main thread.
        RxSchedulerHelper.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                MessageHelper.fetchMessageList(1, 10, null);
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        // The device list is queried only when it is missing or empty, so a list that is already
        // loaded is reused.
        if (App.getInstance().getDeviceList() == null || App.getInstance().getDeviceList().isEmpty()) {
            App.getInstance().queryDeviceList();
        }
    }

    /**
     * 跳转到某页面
     */
    private void checkIfNeedAuthorization() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getStringExtra("NEED_AUTHORIZATION_KEY");
            L.d("FLIP", "action :" + action);
            try {
                // A non-empty action is started as an implicit intent, and the login-side pending
                // action is then cleared so it is not replayed. If no activity handles the action,
                // the exception is caught and only logged.
                if (!TextUtils.isEmpty(action)) {
                    Intent intentExtra = new Intent();
                    intentExtra.setAction(action);
                    intentExtra.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intentExtra);
                    LoginActivity.mNeedAuthorizationAction = null;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                L.d("FLIP", ex.getMessage());
            }
        }
    }

    private void queryPrivacyStatus() {
        // "0" is the default when no user is stored. It is not empty, so a request is still sent.
        String s = SharedPreferencesTool.getStringBySharedPreferences(
                getApplicationContext(), "userLogin", "0");
        printLog("mGdpr.username=" + s);
        if (StringUtils.isNotEmpty(s)) {
            GDPR mGdpr = new GDPR();
            mGdpr.setUserName(s);
            mGdpr.setAppId(Constant.APPID);
            mGdpr.setPrivacyVersion("2.0");
            RequestUtils.request("/privacy/queryAgree", mGdpr, this);
        }
    }

    @Override
    public void onSucceed(String mUrl, ResultModel result) {
        super.onSucceed(mUrl, result);
        GDPR mGdpr = JSON.parseObject(result.getResult(), GDPR.class);
        if (mGdpr != null) {
            printLog("mGdpr.getIsAgree()=" + mGdpr.getIsAgree());
            // "1" means the user already agreed, so nothing is shown. Any other value opens a
            // terms screen, and the resource flags choose which one.
            if ("1".equals(mGdpr.getIsAgree())) {
                return;
            }
            if (!getResources().getBoolean(R.bool.isGdprEnable)) {
                Intent intent = new Intent(this, GdprActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this,
                        getResources().getBoolean(R.bool.isGDPRUseH5Version) ? GdprWebActivity.class : GdprActivity.class);
                intent.putExtra("has_login", true);
                intent.putExtra("has_accept", false);
                startActivity(intent);
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // This has no try/catch, unlike initView, so a non-numeric "index_page" makes parseInt
        // throw here.
        if (intent.getStringExtra("index_page") != null) {

            int toPage = Integer.parseInt(intent.getStringExtra("index_page"));
            mViewPager.setCurrentItem(toPage);

        }
        // Any network-config screens still open are closed each time home is brought to the front
        // again.
        ActivityUtils.getInstance().delActivity(ConfigNet1.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_1.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet4.class.getSimpleName());
    }

    @Override
    public void initView() {

        boolean isDiscoverEnable = getResources().getBoolean(R.bool.isDiscoverPageEnable);

        rl_root = findViewById(R.id.rl_root);
        iv_conditioner = findViewById(R.id.iv_conditioner);
        iv_scene = findViewById(R.id.iv_scene);
        iv_discover = findViewById(R.id.iv_discover);
        iv_me = findViewById(R.id.iv_me);
        tv_conditioner = findViewById(R.id.tv_conditioner);
        tv_scene = findViewById(R.id.tv_scene);
        tv_discover = findViewById(R.id.tv_discover);
        tv_me = findViewById(R.id.tv_me);

        mViewPager = findViewById(R.id.vp);
        mFragments = new ArrayList<>();

        // These two package families get the older fragment class, and mainFragmentNew stays null
        // for them.
        if (!getPackageName().contains("com.branoro.toshiba") && !getPackageName().contains("com.arcticking.ac")) {
            mainFragmentNew = new MainFragment();
            mFragments.add(mainFragmentNew);
        } else {
            mFragments.add(new com.branoro.air.ui.fragment.MainFragment());
        }

        imageViewList.add(iv_conditioner);
        textViewList.add(tv_conditioner);

        // Both branches add the scene and me fragments, so meFragment and sceneFragment are always
        // set after initView. Only the discover page is optional.
        if (isDiscoverEnable) {
            sceneFragment = new SceneFragment();
            sceneFragment.setHomeActivity(this);
            mFragments.add(sceneFragment);
            mFragments.add(new DiscoverFragment());
            meFragment = new MeFragment();
            mFragments.add(meFragment);

            imageViewList.add(iv_scene);
            textViewList.add(tv_scene);
            imageViewList.add(iv_discover);
            textViewList.add(tv_discover);
            imageViewList.add(iv_me);
            textViewList.add(tv_me);

        } else {
            sceneFragment = new SceneFragment();
            sceneFragment.setHomeActivity(this);
            mFragments.add(sceneFragment);
            meFragment = new MeFragment();
            mFragments.add(meFragment);
            imageViewList.add(iv_scene);
            textViewList.add(tv_scene);
            imageViewList.add(iv_me);
            textViewList.add(tv_me);
        }

        // This removes index 1, which is always the scene fragment and scene tab here. The
        // fragment list and the two view lists must stay the same length and order, since page
        // positions are matched to tabs by index.
        if (!DisplayUtils.isNeedShowScene()) {
            mFragments.remove(1);
            imageViewList.remove(1);
            textViewList.remove(1);
            findViewById(R.id.layout_scene).setVisibility(View.GONE);
        }

        BaseFragmentAdapter pagerAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), mFragments.toArray(new Fragment[0]));
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setScrollable(true);

        // "index_page" arrives as a string. A missing or non-numeric value, or a null caught
        // through requireNonNull, falls back to page 0.
        int toPage;
        Intent intent = getIntent();
        try {
            toPage = Integer.parseInt(Objects.requireNonNull(intent.getStringExtra("index_page")));
        } catch (Exception e) {
            e.printStackTrace();
            toPage = 0;
        }
        mViewPager.setCurrentItem(toPage);

        onBottomTabChange(toPage);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                onBottomTabChange(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        LinearLayout layoutConditioner = findViewById(R.id.layout_conditioner);
        LinearLayout layoutScene = findViewById(R.id.layout_scene);
        LinearLayout layoutDiscover = findViewById(R.id.layout_discover);
        LinearLayout layoutMe = findViewById(R.id.layout_me);
        layoutConditioner.setOnClickListener(this);
        layoutScene.setOnClickListener(this);
        layoutMe.setOnClickListener(this);
        // With discover off, its tab has no listener and is hidden, to match the missing discover
        // page in the pager.
        layoutDiscover.setOnClickListener(isDiscoverEnable ? this : null);
        layoutDiscover.setVisibility(isDiscoverEnable ? View.VISIBLE : View.GONE);
        if (getResources().getBoolean(R.bool.isMeiChatEnable)) {
            findViewById(R.id.layout_voice).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_voice).setOnClickListener(this);
        }

        // The tips screen is shown while the stored flag is still true, which is its default when
        // nothing is stored.
        if ((boolean) SharedPreferencesTool.getObj(getApplicationContext(),
                "IS_SHOW_PERMISSION_TIPS", true)
                && !PrivacyGuideHelper.needHidePrivacyFeature()) {
            navigate(PermissionTipsActivity.class);
        }

    }

    private void onBottomTabChange(int position) {
        iv_conditioner.setImageResource(R.drawable.ac_tab_bar_home);
        iv_scene.setImageResource(R.drawable.ac_tab_bar_scene);
        iv_discover.setImageResource(R.drawable.ac_tab_bar_discover);
        iv_me.setImageResource(R.drawable.ac_tab_bar_me);

        tv_conditioner.setTextColor(getResources().getColor(R.color.home_tab_btn_normal));
        tv_scene.setTextColor(getResources().getColor(R.color.home_tab_btn_normal));
        tv_discover.setTextColor(getResources().getColor(R.color.home_tab_btn_normal));
        tv_me.setTextColor(getResources().getColor(R.color.home_tab_btn_normal));

        // Only the icon at the selected position is highlighted, and its id decides which tab to
        // restyle. Every tab was first reset to normal above, so a position with no matching entry
        // leaves all tabs unselected.
        for (int i = 0; i < imageViewList.size(); i++) {
            if (i == position) {
                if (imageViewList.get(i).getId() == R.id.iv_conditioner) {
                    iv_conditioner.setImageResource(R.drawable.ac_tab_bar_home_on);
                    tv_conditioner.setTextColor(getResources().getColor(R.color.home_tab_btn_select));
                } else if (imageViewList.get(i).getId() == R.id.iv_scene) {
                    iv_scene.setImageResource(R.drawable.ac_tab_bar_scene_on);
                    tv_scene.setTextColor(getResources().getColor(R.color.home_tab_btn_select));
                } else if (imageViewList.get(i).getId() == R.id.iv_discover) {
                    iv_discover.setImageResource(R.drawable.ac_tab_bar_discover_on);
                    tv_discover.setTextColor(getResources().getColor(R.color.home_tab_btn_select));
                } else if (imageViewList.get(i).getId() == R.id.iv_me) {
                    iv_me.setImageResource(R.drawable.ac_tab_bar_me_on);
                    tv_me.setTextColor(getResources().getColor(R.color.home_tab_btn_select));
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each layout case below falls through on purpose; the -1 guard keeps the first id that
        // was set, so a tap on the first tab stays on the first tab's icon id as control flows
        // through the later cases.
        int which = -1;
        switch (v.getId()) {
            case R.id.layout_conditioner:
                which = R.id.iv_conditioner;
            case R.id.layout_scene:
                if (which == -1) {
                    which = R.id.iv_scene;
                }
            case R.id.layout_discover:
                if (which == -1) {
                    which = R.id.iv_discover;
                }
            case R.id.layout_me:
                if (which == -1) {
                    which = R.id.iv_me;
                }
                // The page index is the icon's position in imageViewList, not a fixed number,
                // because that list shrinks when the scene or discover tabs are dropped. With
                // scene hidden and discover on, tapping "me" selects page 2.
                for (int i = 0; i < imageViewList.size(); i++) {
                    if (which == imageViewList.get(i).getId()) {
                        mViewPager.setCurrentItem(i);
                        break;
                    }
                }
                break;
            case R.id.layout_voice:
                startVoiceActivity();
                break;
            default:
                break;

        }
    }


    private void startVoiceActivity() {
        if (Content.userInfo != null) {
            UserBean user = new UserBean();
            user.setUserId(Content.userInfo.getId());
            user.setUserPicUrl(Content.userInfo.getProfilePicUrl());

            FamilyBean family = new FamilyBean();
            family.setFamilyId("0");
            MideaMeiSDK.getInstance().setupWithUserInfo(user, family, "佛山");

            navigate(ChatActivityNew.class);
        }
    }

    /**
     * This returns true when permission is missing, which is the opposite of what the name
     * suggests.
     */
    private boolean checkLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    private void showLocationPermissionDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.location_permission_request_title);
        builder.setMessage(getString(R.string.location_permission_request_content, getString(R.string.app_name), getString(R.string.app_name)));
        builder.setNegativeButton(R.string.location_permission_request_btn_cancel, null);
        builder.setPositiveButton(R.string.location_permission_request_btn_go, (dialog, which) -> {
            if (permissionPageUtils == null) {
                permissionPageUtils = new PermissionPageUtils(this);
            }
            permissionPageUtils.jumpToPermissionPage();
            dialog.dismiss();
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void jumpToConfigNetPage() {
        // The current SSID is saved as the router only when it is not the device's own access
        // point. A 5 GHz network clears it, so the user has to choose another one.
        if (!DeviceConnectUtil.isMideaAP(DeviceConnectUtil.getCurrentSSID(this))) {
            DataBase.getInstance().getDeviceConfigBean().setRouterSSID(DeviceConnectUtil.getCurrentSSID(this));
        }
        Content.FAMiLY_SSID = DataBase.getInstance().getDeviceConfigBean().getRouterSSID();
        Content.isFamilyId5G = DeviceConnectUtil.isWifi5G(HomeActivity.this);
        if (Content.isFamilyId5G) {
            Content.FAMiLY_SSID = "";
            DataBase.getInstance().getDeviceConfigBean().setRouterSSID(Content.FAMiLY_SSID);
        }
        navigate(ChooseMethodActivity.class);
    }

    private void showPermissionTips() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.location_permission_request_title);
        builder.setNegativeButton(R.string.location_permission_request_btn_cancel, null);
        builder.setPositiveButton(R.string.location_permission_request_btn_go, (dialog, which) -> {
            if (permissionPageUtils == null) {
                permissionPageUtils = new PermissionPageUtils(this);
            }
            permissionPageUtils.jumpToPermissionPage();
            dialog.dismiss();
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void displayReadPoint() {
        try {

            View view = findViewById(R.id.red_point);
            boolean isHaveFirmwareVersion = App.getInstance().isHaveFirmwareUpdateVersion();
            // Unread messages count only when the message feature is on. The dot shows if either a
            // firmware update or an unread message is pending.
            boolean isHaveUnreadMessage = MessageHelper.isEnableMessageFunc() ? Content.mIsHaveUnreadMessage : false;
            boolean isHide = !isHaveFirmwareVersion && !isHaveUnreadMessage;

            if (view != null) {
                view.setVisibility(isHide ? View.GONE : View.VISIBLE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This is reached only if something calls onBackPressed directly, since onKeyDown already
     * consumes the back key.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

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
        displayReadPoint();
    }

    @Override
    public void refresh() {
        super.refresh();

        displayReadPoint();

        // This refreshes every page fragment as well as the red dot, for example after a polling
        // SDK update or a red-point broadcast.
        if (mFragments != null) {
            for (JBaseFragment fragment : mFragments) {
                if (fragment != null) {
                    fragment.refresh();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageUnreadEvent(MessageUnreadEvent messageUnreadEvent) {
        if (messageUnreadEvent != null) {
            displayReadPoint();
        }
    }

    @Override
    protected void handleAction(String intentFlag, Intent intent) {
        //如果是含有数据更新 则更新界面
        super.handleAction(intentFlag, intent);
        if ("ACTION_RED_POINT_UPDATE".equals(intent.getAction())) {
            refresh();
        } else if (PollingService.SDK_UPDATE.equals(intent.getAction())) {
            printLog("SDK_UPDATE");
            refresh();
        }
    }

    @Override
    protected IntentFilter makeIntentFilter() {
        //注册监听
        IntentFilter intentFilter = super.makeIntentFilter();
        // This adds the red-point action to the base filter, so handleAction receives it.
        intentFilter.addAction("ACTION_RED_POINT_UPDATE");
        return intentFilter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 103 is location, needed before network config: if still denied, a dialog points to
        // the settings page, and otherwise config starts. Code 102 hands control to the photo flow
        // in MeFragment.
        if (requestCode == 103) {
            if (checkLocationPermission()) {
                showLocationPermissionDialog();
            } else {
                jumpToConfigNetPage();
            }
        } else if (requestCode == 102) {
            if (meFragment != null) {
                meFragment.dealTakePhoto();
            }
        }
    }

    @Deprecated
    public void getPrivacyQueryAgree() {
        if (PrivacyGuideHelper.needHidePrivacyFeature()) {
            return;
        }
        CassetteLogic.queryPrivacyAgree(this, new ResponseHandler() {
            @Override
            public void DataReceive(String Data) {
                try {
                    ResultModel result = JSON.parseObject(Data, ResultModel.class);
                    String content = result.getResult();
                    String privacyVersion = SharedPreferencesTool.get(App.getInstance().getApplicationContext(),
                            "PRIVACY_VERSION");

                    // When no version was stored, the dialog is shown and 0.0 is saved. Otherwise
                    // the newer server version is saved. For example, stored "1.0" and server 2.0
                    // shows the dialog and saves "2.0". Any parse failure is only logged, and
                    // nothing is saved.
                    double newPrivacyVersion = 0.0;
                    if (TextUtils.isEmpty(privacyVersion)) {
                        showPrivacyPolicyDialog();
                    } else {
                        double oldPrivacyVersion = Double.parseDouble(privacyVersion);
                        newPrivacyVersion = new JSONObject(content).getDouble("privacyVersion");
                        if (newPrivacyVersion > oldPrivacyVersion) {
                            showPrivacyPolicyDialog();
                        }
                    }
                    SharedPreferencesTool.put(App.getInstance().getApplicationContext(), "PRIVACY_VERSION", "" + newPrivacyVersion);
                } catch (Exception e) {
                    Log.e("HomeActivity", e.toString());
                }
            }
        });
    }

    @Deprecated
    private void showPrivacyPolicyDialog() {
        PrivacyPolicyDialog.Builder builder = new PrivacyPolicyDialog.Builder(this);
        // Both buttons post event 10016. Disagree also logs the user out.
        builder.setAgree_btnClickListener(view -> {
            updatePrivacyAgree(true);
            EventBus.getDefault().post(new MessageEvent(10016));
        });
        builder.setDisagree_btnClickListener(view -> {
            LoginActivity.logout(this);
            EventBus.getDefault().post(new MessageEvent(10016));
        });
        PrivacyPolicyDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void updatePrivacyAgree(boolean isAgree) {
        showLoad();
        String version = SharedPreferencesTool.get(App.getInstance().getApplicationContext(),
                "PRIVACY_VERSION");
        String s = SharedPreferencesTool.getStringBySharedPreferences(
                getApplicationContext(), "userLogin", "0");
        // The user info sent is the app name, app id, version, model, SDK level and build display,
        // separated by commas and spaces.
        String mUserInfo = AppUtil.getAppName(getApplicationContext()) + ", "
                + Constant.APPID + ", " + AppUtil.getVersionName(getApplicationContext())
                + ", " + Build.MODEL + " " + Build.VERSION.SDK_INT + " " + Build.DISPLAY;
        GDPR mGdpr = new GDPR();
        // Agreement is sent as "1" and refusal as "2". The loader is hidden whether the request
        // succeeds or fails.
        mGdpr.setIsAgree(isAgree ? "1" : "2");
        mGdpr.setAppId(Constant.APPID);
        mGdpr.setUserName(s);
        mGdpr.setUserInfo(mUserInfo);
        mGdpr.setPrivacyVersion(version);
        setUrl("/privacy/insertAgree");
        RequestUtils.request("/privacy/insertAgree", mGdpr, new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                hideLoad();
            }

            @Override
            public void onError(MSmartErrorMessage mSmartErrorMessage) {
                hideLoad();
            }
        });
    }

}
