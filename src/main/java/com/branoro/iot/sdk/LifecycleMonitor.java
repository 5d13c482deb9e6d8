/*
 * Keeps the device scanner running only while monitoring is on, the app is in the foreground and a
 * network is available. Activity lifecycle callbacks set the foreground flag and start or stop the
 * scanner, and network callbacks set the network flag and do the same. Monitoring is switched on
 * and off by start and stop, or by SDK events 4097 and 4098 that arrive through handleEvent,
 * because the constructor registers the instance as an event interceptor. The three volatile flags
 * are the state that both sets of callbacks share.
 */
package com.branoro.iot.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 生命周期监听类
 * <p>
 * 时刻监听当前应用程序前后台情况,每次由后台切换到前台都会触发扫描请求
 */
public class LifecycleMonitor implements EventHandler {

    /**
     * The instance is held softly, so it may be reclaimed under memory pressure. getInstance then
     * builds a fresh one, which registers its lifecycle callbacks and its interceptor again.
     */
    public static SoftReference<LifecycleMonitor> instanceRef;

    //网络是否可用
    public volatile boolean networkAvailable;
    //是否正在监听中
    public volatile boolean monitoring;
    //app是否在运行
    public volatile boolean foreground;
    //应用上下文对象
    public Application application;

    //当前应用程序生命周期回调
    public Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        // Acts only on the switch from background to foreground, so moving between activities of
        // an app that is already running does nothing. Network availability here comes from
        // NetworkManager's current network rather than the Wi-Fi/Ethernet test used elsewhere.
        // When monitoring is on and that network is up, the scanner is restarted and a
        // DeviceSearchTask built with null and 5000 is queued on ThreadPools' single executor.
        @Override
        public void onActivityResumed(Activity activity) {
            //如果当前没有进入前台
            if (!isForeground()) {
                //设置页面状态
                setForeground(true);
                setNetworkAvailable(NetworkManager.getInstance().getCurrentNetwork().isAvailable());
                //如果生命周期监听器已启动
                if (isMonitoring() && isNetworkAvailable()) {
                    //无论当前应用是否第一次进入前台,都重新调用启动
                    DeviceScanner.getInstance().start();

                    //激发扫描指定设备
                    DeviceSearchTask searchTask = new DeviceSearchTask(null, 5000);
                    ThreadPools.getSingleExecutor().execute(searchTask);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        // Fires whenever any activity stops. The process-level check keeps an activity switch
        // inside the app from stopping the scanner: it stops only once the process named after the
        // package no longer has foreground importance.
        @Override
        public void onActivityStopped(Activity activity) {
            //如果当前是处于后台运行
            if (!isProcessForeground()) {
                //设置当前页面不在前台
                setForeground(false);
                //停止扫描器
                DeviceScanner.getInstance().stop();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

    };

    //网络变化监听回调
    public NetworkChangeListener networkCallback = new NetworkChangeListener() {
        // Only Wi-Fi or Ethernet counts; a connection of any other type leaves networkAvailable
        // unchanged and does not touch the scanner.
        @Override
        public void onNetworkAvailable(NetworkInfo networkInfo) {
            if (isWifiOrEthernet(networkInfo)) {
                //设置网络是否可用状态为true
                setNetworkAvailable(true);
                if (isMonitoring() && isForeground()) {
                    //启动扫描器
                    DeviceScanner.getInstance().start();
                }
            }
        }


        // Switching to a network that is not Wi-Fi or Ethernet marks the network unavailable and
        // stops the scanner even when monitoring is off. Switching to Wi-Fi or Ethernet restarts
        // the scanner only if monitoring and foreground both hold.
        @Override
        public void onNetworkChanged(NetworkInfo oldNetworkInfo, NetworkInfo newNetworkInfo) {
            //如果新网络可用
            if (isWifiOrEthernet(newNetworkInfo)) {
                setNetworkAvailable(true);
                //如果生命周期监听器已经启动
                if (isMonitoring() && isForeground()) {
                    //启动扫描器
                    DeviceScanner.getInstance().start();
                }
            } else {
                //走到这里,说明网络已变化但是不可用
                setNetworkAvailable(false);
                DeviceScanner.getInstance().stop();
            }
        }


        // Only clears the flag and does not touch the scanner; a later resume or network callback
        // decides whether the scanner starts again.
        @Override
        public void onNetworkLost(NetworkInfo networkInfo) {
            //回调说明网络已经不可用
            setNetworkAvailable(false);
        }
    };

    /**
     * 构造器
     *
     * @param context 待检测的上下文
     */
    public LifecycleMonitor(Context context) {
        //设置属性
        application = (Application) context.getApplicationContext();

        // Registering on the application rather than on one activity makes every activity of the
        // app report to activityCallbacks.
        application.registerActivityLifecycleCallbacks(activityCallbacks);

        // All flags start false, so the first onActivityResumed after construction is treated as
        // entering the foreground.
        monitoring = false;
        networkAvailable = false;
        foreground = false;
        //注册生命周期监听器
        SdkEventCenter.getInstance().addInterceptor(this);
    }

    /**
     * Synchronized so that two threads cannot both find an empty or cleared reference and build
     * two monitors. The context is used only when a new instance is created.
     */
    public synchronized static LifecycleMonitor getInstance(Context context) {
        LifecycleMonitor lifecycleMonitor = null;
        if (instanceRef != null) {
            lifecycleMonitor = instanceRef.get();
        }
        if (lifecycleMonitor == null) {
            lifecycleMonitor = new LifecycleMonitor(context);
            instanceRef = new SoftReference<>(lifecycleMonitor);
        }
        return lifecycleMonitor;
    }

    //启动该生命周期监听器
    public synchronized void start() {
        // The guard turns repeated start calls into no-ops until stop is called, so the network
        // listener is added only once per start.
        if (!monitoring) {
            //开启生命周期中网络监控
            monitoring = true;
            NetworkManager.getInstance().init(application);

            //判定网络当前是否可用
            networkAvailable = isWifiOrEthernet(NetworkManager.getInstance().getActiveNetworkInfo());

            NetworkManager.getInstance().addListener(networkCallback);

            //如果处于前台并且网络可用,启动一次扫描
            if (isProcessForeground() && networkAvailable) {
                // Resume callbacks that came before start did not start the scanner, so this step
                // covers an app that is already in the foreground. The live process check is used
                // because the foreground flag may still be false if no activity has resumed since
                // construction.
                DeviceScanner.getInstance().start();
            }
        }
    }

    //停止监听
    public synchronized void stop() {
        // Also clears networkAvailable, so the callbacks see no network until start reads it
        // again. The scanner itself is not stopped here.
        if (monitoring) {
            //停止网络监听
            NetworkManager.getInstance().removeListener(networkCallback);
            monitoring = false;
            networkAvailable = false;

        }
    }

    /**
     * Asks ActivityManager for the running processes and returns true only if one whose process
     * name equals the package name has foreground importance. A null process list gives false.
     */
    public final boolean isProcessForeground() {
        //获取当前程序任务管理器
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);

        //获取当前应用程序包名
        String packageName = application.getPackageName();

        //获取当前应用程序正在运行的进程
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();

        if (null == appProcessInfos) {
            return false;
        }

        //遍历进程列表
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            //如果存在当前应用进程并且在前台
            if (appProcessInfo.processName.equals(packageName) && appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        //否则返回false
        return false;
    }

    /**
     * Null, mobile and all other connection types give false.
     */
    public final boolean isWifiOrEthernet(NetworkInfo networkInfo) {
        return networkInfo != null && (ConnectivityManager.TYPE_WIFI == networkInfo.getType() ||
                ConnectivityManager.TYPE_ETHERNET == networkInfo.getType());
    }

    /**
     * @return 当前生命周期监听器是否正在被使用
     */
    boolean isMonitoring() {
        return monitoring;
    }

    /**
     * @return 当前网络是否可用
     */
    boolean isNetworkAvailable() {
        return networkAvailable;
    }

    /**
     * @return 当前应用程序是否处于前台运行
     */
    private boolean isForeground() {
        return foreground;
    }


    /**
     * 设置生命周期页面置于前台
     *
     * @param foreground 是否整个应用置于前台
     * @return 前台状态
     */
    private boolean setForeground(boolean foreground) {
        // Returns the value just stored, so the caller can use the assignment inline.
        return this.foreground = foreground;
    }

    /**
     * 设置网络是否可用
     *
     * @param networkAvailable 网络是否可用
     * @return 网络状态
     */
    private boolean setNetworkAvailable(boolean networkAvailable) {
        return this.networkAvailable = networkAvailable;
    }

    /**
     * Event 4097 starts monitoring and 4098 stops it; every other code is ignored, and the method
     * always returns null.
     */
    @Override
    public MSmartErrorMessage handleEvent(MSmartEvent event) {
        switch (event.eventCode) {
            case 4097:
                start();
                break;
            case 4098:
                stop();
                break;
            default:
                break;
        }
        return null;
    }
}
