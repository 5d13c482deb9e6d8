/*
 * Application subclass that starts the app's libraries and keeps a polled list of smart devices up
 * to date. onCreate runs setup in a fixed order: crash reporting, image loading, a bound log
 * service, social SDKs, the device SDK, activity tracking, the first device query, Firebase,
 * geofencing, a connectivity receiver and then EventBus. Two self-rescheduling runnables on a
 * main-thread Handler post messages. handleMsg turns those messages into a full device-list
 * refresh every 55 seconds and a status query of the current device every 19 seconds. A static
 * instance, a static activity list and device state inherited from MethodCollection are shared
 * with the rest of the app.
 */
package com.branoro.air.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.branoro.ac.meisdk.common.BuildConfig;
import com.branoro.ac.meisdk.common.MeiSDKListener;
import com.branoro.ac.meisdk.common.MideaMeiSDK;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.geo.GeoNetAvailableIntentService;
import com.branoro.air.ui.activity.geo.GeofenceManager;
import com.branoro.air.ui.config.Hosts;
import com.branoro.air.ui.event.NetAvailableEvent;
import com.branoro.air.ui.recevier.NetworkStatusReceiver;
import com.branoro.air.ui.report.LogReportHelper;
import com.branoro.air.ui.service.LogDumpService;
import com.branoro.air.ui.tools.AppStatusManager;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.DesktopCornerUtil;
import com.branoro.air.ui.tools.ImageLoaderUtils;
import com.branoro.air.ui.tools.RxSchedulerHelper;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.application.MethodCollection;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.cons.Content;
import com.branoro.event.ReportEvent;
import com.branoro.fcm.MyFirebaseMessagingService;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;
import com.branoro.util.NetUtils;
import com.landarix.android.sdk.Search;
import com.squareup.leakcanary.LeakCanary;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ACRA sends crash reports by email to the configured address once ACRA.init runs in onCreate.
 */
@ReportsCrashes(mailTo = "appsupport@example.com")
public class App extends MethodCollection {

    /**
     * Message code posted by mRunnable; handleMsg turns it into a full device-list refresh through
     * the SDK.
     */
    private static final int ACTION_REFRESH_DEVICE_LIST = 103;
    // 每55秒刷新一次设备列表
    private static final int ACTION_REFRESH_DEVICE_LIST_PER_TIME = 11 * 5000;

    /**
     * Message code posted by mStatusRunnable; handleMsg turns it into a status query of the
     * current device only.
     */
    private static final int ACTION_REFRESH_DEVICE_STATUS = 104;
    // 每19秒查询一次设备状态
    private static final int ACTION_REFRESH_DEVICE_STATUS_PER_TIME = 19 * 1000;


    public static final String TAG = "App";

    /**
     * Built once in initGlide and exposed so callers can reuse the same Glide request settings.
     */
    public RequestOptions mGlideOptions;

    /**
     * Replaced as a whole by each successful list refresh; it stays null until the first refresh
     * completes.
     */
    private List<ApplianceInfo> deviceInfos;
    /**
     * Assigned in onCreate, so getInstance returns null before the application is created; the
     * Firebase completion listener depends on it.
     */
    private static App instance;
    private Handler mHandler;
    /**
     * Set once both refresh loops are posted, so repeated queryDeviceList calls don't start
     * duplicate loops; no shown code clears it.
     */
    boolean isTimerStared = false;


    /**
     * Re-posts itself 55 000 ms (11 × 5000) ahead before requesting the refresh, so the loop
     * continues even if a refresh fails.
     */
    Runnable mRunnable = () -> {
        // 定时刷新设备列表
        refreshDeviceDisplay();
        getHandler().sendEmptyMessage(ACTION_REFRESH_DEVICE_LIST);
    };
    /**
     * Same pattern at 19 000 ms, sending message 104 so the current device is polled.
     */
    Runnable mStatusRunnable = () -> {
        // 定时刷新当前设备
        refreshDeviceStatus();
        getHandler().sendEmptyMessage(ACTION_REFRESH_DEVICE_STATUS);
    };

    /**
     * Runs on the Handler's looper thread, which is the main thread because the handler is built
     * in onCreate.
     */
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case ACTION_REFRESH_DEVICE_LIST:
                // 更新SDK设备列表
                updateSDKDeviceList();
                break;

            case ACTION_REFRESH_DEVICE_STATUS:
                // 更新SDK设备状态
                if (getDeviceList() == null) {
                    return;
                }
                if (getCurrentDevice() != null) {
                    for (final Device device : getDeviceList()) {
                        // Devices are matched by reference, so only the exact current Device
                        // object is polled, and only while it is online and isControlling() is
                        // false.
                        if (device == getCurrentDevice() && device != null && device.isOnline() && !isControlling()) {
                            device.queryStatusData();
                            // B5 data is requested 300 ms after the status query and only while
                            // getB5() is still null; B1 follows at 500 ms when needQueryB1 asks
                            // for it, which keeps the requests apart.
                            if (device.getB5() == null) {
                                RxSchedulerHelper.runOnUIThreadDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        device.queryB5Data();
                                    }
                                }, 300L);
                            }
                            if (device.needQueryB1())
                                RxSchedulerHelper.runOnUIThreadDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        device.queryStatusDataB1();
                                    }
                                }, 500L);
                            if (device.isDM())
                                device.queryDMData();
                        }
                    }

                    // The red-point broadcast goes out whenever a current device exists, even if
                    // that device was skipped or not found in the list.
                    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent("ACTION_RED_POINT_UPDATE"));
                }
                break;
        }
    }

    /**
     * Activities in creation order, added and removed by the lifecycle callbacks so that exit can
     * finish those still alive.
     */
    private static ArrayList<Activity> activityList = new ArrayList<>();

    // Add Activity to the list
    public static void add(Activity activity) {
        activityList.add(activity);
    }

    // Remove Activity from the list
    public static void remove(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Exit the application
     */
    public static void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // finish() only schedules each activity to close; System.exit(0) then ends the whole
        // process, including the refresh loops and the bound service.
        System.exit(0);
    }

    public static boolean isShowWaterTankSkewDialog = false;
    public static boolean isShowWaterFullDialog = false;

    @SuppressLint("CheckResult")
    private void initGlide() {
        // Centre-crops at low priority, bypasses the memory cache and caches both source and
        // transformed images on disk.
        mGlideOptions = new RequestOptions()
                .centerCrop()
                .priority(Priority.LOW)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);

        // Must run before any class from a secondary dex file is loaded, which is why it sits here
        // and not in onCreate.
        MultiDex.install(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initMeiSDK later overwrites BuildConfig.BASE_URL, so that assignment must stay after
        // this init call.
        BuildConfig.init();
        LeakCanary.install(this);
        initUM();
        // Assigned before initFirebase, whose listener reads App.getInstance() to store the token.
        instance = this;
        initHandler();
        // activate ACRA
        try {
            // A failure here is only printed, so the rest of startup still runs.
            ACRA.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageLoaderUtils.initImageLoader(this);
        initGlide();
        // 启动日志服务
        bindService(new Intent(this, LogDumpService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is not kept; the BIND_AUTO_CREATE binding itself creates
                // LogDumpService and keeps it running.
                L.i("onServiceConnected", "onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        initFacebook();
        initTwitter();
        // Must run before queryDeviceList, which reads the logged-in user from the SDK; with no
        // user ID, the first query and both timers are skipped.
        initSlk();
        initMeiSDK();
        registerActivityLifecycleCallbacks();
        queryDeviceList();
        L.i("AppDebug", "isLogin=" + isLogin());
        // Google Firebase
        initFirebase();
        GeofenceManager.init(this);
        registerNetworkReceiver();
        // Registered last, after which both @Subscribe methods receive their events on the main
        // thread.
        EventBus.getDefault().register(this);
        DesktopCornerUtil.init(AppUtil.getPackageName(this), LoginActivity.class.getCanonicalName(), this);
    }

    private void initUM() {
    }

    private void initFirebase() {
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure nothing is stored and an empty token is still sent; on
                        // success the token is saved under "token_id" before it is sent.
                        if (!task.isSuccessful()) {
                            MyFirebaseMessagingService.sendRegistrationToServer("");
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        SharedPreferencesTool.put(App.getInstance().getApplicationContext(), "token_id", token);
                        L.i(TAG, "FirebaseInstanceId token received");
                        MyFirebaseMessagingService.sendRegistrationToServer(token);
                    }
                });
    }

    /**
     * Creates a handler only when none exists, so one installed through setHandler is kept; the
     * no-argument Handler constructor binds to the calling thread's looper.
     */
    private void initHandler() {
        if (mHandler == null)
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    App.this.handleMsg(msg);
                }
            };
    }

    /**
     * 初始化Facebook
     */
    private void initFacebook() {
        // The domain from Hosts is set before sdkInitialize, so the SDK starts with that host.
        FacebookSdk.setFacebookDomain(Hosts.facebook());
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    private void initTwitter() {
        // Key and secret come from string resources; SDK logging is on at DEBUG level with debug
        // mode enabled.
        TwitterConfig config = new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getResources().getString(R.string.twitter_key)
                        , getResources().getString(R.string.twitter_secret)))
                .debug(true)
                .build();
        Twitter.initialize(config);
    }

    private void initMeiSDK() {
        // Every callback is empty, so notification counts, clicks, shares and alarms from this SDK
        // are ignored.
        MeiSDKListener mMeiSDKListener = new MeiSDKListener() {
            @Override
            public void onUnreadNotificationCountChanged(int i) {

            }

            @Override
            public void onCustomServiceClicked(Context context) {

            }

            @Override
            public void onSpecialUrlClicked(Context context, String url) {

            }

            @Override
            public void onShareClicked(String title, String url, String imgUrl, String content, Bitmap bitmap, Context context) {

            }

            @Override
            public void onAlarmReceive(Context context, String id) {

            }
        };
        MideaMeiSDK.getInstance().initMeiSDK(this, mMeiSDKListener, MideaMeiSDK.Environment.ENVIRONMENT_PRODUCT);
        // Replaces the base URL that BuildConfig.init() set, now that the SDK is initialized; the
        // search endpoint is also taken from Hosts.
        BuildConfig.BASE_URL = Hosts.cloud();
        Search.setEndpointBase(Hosts.search());
    }

    private void registerActivityLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // save onCreate activity
                add(activity);
                try {
                    // 应用被系统回收后重建时，重新从启动页进入
                    if (-1 == AppStatusManager.getInstance().appStatus) {

                        // A null launch intent or component throws inside the try; the exception
                        // is only printed, and this activity carries on.
                        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                        String cl = intent.getComponent().getClassName();
                        String act = activity.getComponentName().getClassName();

                        if (TextUtils.isEmpty(cl) || cl.equals(act)) {

                            AppStatusManager.getInstance().setAppStatus(2);
                            return;
                        }

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        activity.startActivity(intent);
                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public boolean isLogin() {
        // A user counts as logged in exactly when the SDK returns a non-empty user ID.
        return StringUtils.isNotEmpty(MSmartSDKHelper.getUserManager().getUserID());
    }

    /**
     * Runs one refresh at once and then starts the periodic loops; with no logged-in user it does
     * neither.
     */
    public void queryDeviceList() {
        if (!isLogin()) {
            return;
        }
        updateSDKDeviceList();
        startTimerToRefreshDeviceList();
    }

    @SuppressLint("CheckResult")
    public void updateSDKDeviceList(final MSmartDataCallback<List<Bundle>> mSmartDataCallback) {
        // When not logged in, this returns without calling the callback at all, so callers must
        // not wait for it.
        if (!isLogin()) {
            return;
        }
        MSmartSDKHelper.getUserDeviceManager().getAllDeviceList(new MSmartDataCallback<List<Bundle>>() {
            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                // Errors are only forwarded; the stored lists and devices stay as they were.
                if (mSmartDataCallback != null) {
                    mSmartDataCallback.onError(errorMessage);
                }
            }

            @Override
            public void onComplete(List<Bundle> data) {
                try {
                    final List<ApplianceInfo> applianceInfos = new ArrayList<>();
                    final List<Device> devices = new ArrayList<>();

                    for (Bundle bundle : data) {
                        ApplianceInfo applianceInfo = new ApplianceInfo();
                        applianceInfo.setApplianceId(bundle.getString("deviceID"));
                        applianceInfo.setName(bundle.getString("deviceName"));
                        applianceInfo.setOnlineStatus(bundle.getBoolean("isOnline"));
                        applianceInfo.setApplianceType(bundle.getString("deviceType"));
                        applianceInfo.setApplianceSN(bundle.getString("deviceSN"));
                        applianceInfo.setActiveStatus(bundle.getBoolean("isActivated"));
                        applianceInfo.setDeviceOwner(bundle.getBoolean("isDeviceOwner"));
                        applianceInfos.add(applianceInfo);

                        // getDeviceById supplies the Device for this ID, and its fields are
                        // overwritten from the bundle on every refresh.
                        final Device device = getDeviceById(applianceInfo.getApplianceId());
                        device.setDeviceId(bundle.getString("deviceID"));
                        device.setName(bundle.getString("deviceName"));
                        device.setOnline(bundle.getBoolean("isOnline"));
                        device.setType(bundle.getString("deviceType"));
                        device.setSn(bundle.getString("deviceSN"));
                        device.setActive(bundle.getBoolean("isActivated"));
                        device.setOwner(bundle.getBoolean("isDeviceOwner"));
                        // An existing ApplianceInfo is updated in place instead of replaced, so
                        // any code that holds that object sees the new values.
                        if (device.getApplianceInfo() == null) {
                            device.setApplianceInfo(applianceInfo);
                        } else {
                            device.getApplianceInfo().setApplianceId(applianceInfo.getApplianceId());
                            device.getApplianceInfo().setName(applianceInfo.getName());
                            device.getApplianceInfo().setOnlineStatus(applianceInfo.isOnlineStatus());
                            device.getApplianceInfo().setApplianceType(applianceInfo.getApplianceType());
                            device.getApplianceInfo().setApplianceSN(applianceInfo.getApplianceSN());
                            device.getApplianceInfo().setActiveStatus(applianceInfo.isActiveStatus());
                            device.getApplianceInfo().setDeviceOwner(applianceInfo.isDeviceOwner());
                        }
                        // An online device gets a status query at once, then A0, B5 and B1 at 200,
                        // 400 and 600 ms so the three go out apart; express, DM and firmware
                        // queries follow immediately. Offline devices get no queries.
                        if (device.isOnline()) {
                            device.queryStatusData();
                            RxSchedulerHelper.runOnUIThreadDelay(new Runnable() {
                                @Override
                                public void run() {
                                    device.queryDeviceA0();
                                }
                            }, 200L);
                            RxSchedulerHelper.runOnUIThreadDelay(new Runnable() {
                                @Override
                                public void run() {
                                    device.queryB5Data();
                                }
                            }, 400L);
                            RxSchedulerHelper.runOnUIThreadDelay(new Runnable() {
                                @Override
                                public void run() {
                                    device.queryStatusDataB1();
                                }
                            }, 600L);
                            device.queryExpress();
                            device.queryDMData();
                            device.queryFirmwareVersion();
                        }
                        devices.add(device);
                    }
                    // Example: three bundles with two devices online give three ApplianceInfo
                    // entries, three devices and Content.device_size = 3, with queries sent only
                    // for the two online devices.
                    setDeviceInfos(applianceInfos);
                    updateDeviceList(devices);
                    Content.device_size = applianceInfos.size();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the catch, so the callback gets the raw bundles even when parsing
                // failed.
                if (mSmartDataCallback != null) {
                    mSmartDataCallback.onComplete(data);
                }

            }
        }, true);
    }

    /**
     * Shortcut for the periodic refresh: same login check, no callback.
     */
    private void updateSDKDeviceList() {
        if (!isLogin()) {
            return;
        }
        updateSDKDeviceList(null);
    }

    public void initSlk() {
        // App ID, key and source are copied from resources into Constant before the SDK is
        // initialized with them.
        Constant.APPID = getResources().getString(R.string.appId);
        Constant.APPKEY = getResources().getString(R.string.appKey);
        Constant.SRC = getResources().getString(R.string.src);
        try {
            MSmartSDK.getInstance().initSDKWithAppID(this.getApplicationContext(), Constant.APPID, Constant.APPKEY,
                    Constant.SRC);
        } catch (SecurityException e) {
            e.printStackTrace();
            L.e("initSlk", e);
        }

        NetUtils.host = Hosts.netUtils();

        // 设置是否写入本地日志
        MSmartSDK.getInstance().enableLog(false);

        // 设置设备是否需要先授权，然后激活才能发现并连接
        MSmartSDK.getInstance().setNeedActiveEmail(true);

        // 设置模组AP过滤前缀，过滤AP名
        MSmartSDK.getInstance().setSSIDPrefix("(net|midea)");
    }

    private void registerNetworkReceiver() {
        NetworkStatusReceiver networkStatusReceiver = new NetworkStatusReceiver();
        IntentFilter filter = new IntentFilter();
        // Registered at runtime because recent Android versions no longer deliver
        // CONNECTIVITY_ACTION to receivers declared in the manifest.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStatusReceiver, filter);
    }

    public static App getInstance() {
        return instance;
    }

    public void setDeviceInfos(List<ApplianceInfo> infos) {
        this.deviceInfos = infos;
    }

    public List<ApplianceInfo> getDeviceInfos() {
        return deviceInfos;
    }

    public Handler getHandler() {
        // Lazily recreates the handler if it was cleared, for example through setHandler(null).
        if (mHandler == null) {
            initHandler();
        }
        return mHandler;
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    private void startTimerToRefreshDeviceList() {
        // Guard that keeps each loop posted only once per process.
        if (isTimerStared) {
            return;
        }
        // Drops any pending list-refresh runnable before new ones are posted.
        stopTimerToRefreshDeviceList();
        if (getHandler() != null) {
            // The first list refresh comes after 55 s and the first status poll after 19 s; each
            // runnable then re-posts itself.
            getHandler().postDelayed(mRunnable, ACTION_REFRESH_DEVICE_LIST_PER_TIME);
            getHandler().postDelayed(mStatusRunnable, ACTION_REFRESH_DEVICE_STATUS_PER_TIME);
        }
        isTimerStared = true;
    }

    private void stopTimerToRefreshDeviceList() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(mRunnable);
        }
    }

    /**
     * Called from mRunnable to queue its next run, which keeps the list loop going.
     */
    private void refreshDeviceDisplay() {
        if (getHandler() != null) {
            getHandler().postDelayed(mRunnable, ACTION_REFRESH_DEVICE_LIST_PER_TIME);
        }
    }

    private void refreshDeviceStatus() {
        if (getHandler() != null) {
            // Called from mStatusRunnable to queue the next status poll 19 s later.
            getHandler().postDelayed(mStatusRunnable, ACTION_REFRESH_DEVICE_STATUS_PER_TIME);
        }
    }

    /**
     * Synchronized on the App instance; returns true at the first device that asks for a firmware
     * reminder, and false for a null or empty list.
     */
    public synchronized boolean isHaveFirmwareUpdateVersion() {

        if (getDeviceList() != null && !getDeviceList().isEmpty()) {
            for (Device device : getDeviceList()) {
                if (device != null && device.isFirmwareUpdateNeedRemind()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts the geofence service when the network becomes available and the user is logged in.
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNetworkAvailableEvent(NetAvailableEvent event) {
        // Null events and logged-out sessions are ignored; otherwise the geofence service is
        // started once per event.
        if (null == event) {
            return;
        }
        if (!isLogin()) {
            return;
        }
        startService(new Intent(this, GeoNetAvailableIntentService.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveReportEvent(ReportEvent event) {
        if (null == event) {
            return;
        }
        if (!isLogin()) {
            return;
        }
        LogReportHelper.reportLog(event.getMsg(), event.getPathAction());
    }
}
