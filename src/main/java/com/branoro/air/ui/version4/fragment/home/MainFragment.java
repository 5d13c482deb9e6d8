/*
 * Runs the home screen that lists the user's appliances above a weather card. The device list is
 * rebuilt from the App on every getDeviceList call, ends with one placeholder entry, and is shared
 * by a single adapter bound to a two-column grid and a horizontal row. A Handler loop started in
 * onResume calls refresh about once a second. Pull-to-refresh, EventBus events and Handler
 * messages trigger list updates, weather loading and geofence queries. Tapping a card routes by
 * type and data readiness to a control page, a mode dialog or a status query, while the weather
 * path chains location, a stored or fetched access token and the weather request.
 */
package com.branoro.air.ui.version4.fragment.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.activity.geo.GeoEvent;
import com.branoro.air.ui.activity.geo.GeoHelper;
import com.branoro.air.ui.activity.geo.LbsExecuteEvent;
import com.branoro.air.ui.activity.net.ChooseMethodActivity;
import com.branoro.air.ui.activity.net.ConfigNet3_1;
import com.branoro.air.ui.adapter.MainRVAdapter;
import com.branoro.air.ui.beans.Machine;
import com.branoro.air.ui.component.recyclerView.HorizontalSpaceItemDecoration;
import com.branoro.air.ui.component.recyclerView.SpaceItemDecoration;
import com.branoro.air.ui.config.fragment.DataBase;
import com.branoro.air.ui.event.MessageEvent;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.DensityUtil;
import com.branoro.air.ui.tools.DeviceConnectUtil;
import com.branoro.air.ui.tools.DisplayUtils;
import com.branoro.air.ui.tools.GPSUtils;
import com.branoro.air.ui.tools.JumpUtils;
import com.branoro.air.ui.tools.LocationUtil;
import com.branoro.air.ui.tools.OfflineReminderDialog;
import com.branoro.air.ui.tools.PermissionPageUtils;
import com.branoro.air.ui.tools.LocationDialog;
import com.branoro.air.ui.tools.RxSchedulerHelper;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.ToastUtil;
import com.branoro.air.ui.tools.TokenNetworkHelper;
import com.branoro.air.ui.version4.activity.air.AirConditionActivityV3;
import com.branoro.air.ui.version4.activity.dehu.DMActivity;
import com.branoro.air.ui.version4.activity.dehu.DehumidifierActivity;
import com.branoro.air.ui.version4.activity.weather.TemperatureUnitEnum;
import com.branoro.air.ui.version4.activity.weather.WeatherNetworkHelper;
import com.branoro.air.ui.version4.activity.weather.WeatherWebActivity;
import com.branoro.air.ui.version4.activity.weather.WeatherWindowView;
import com.branoro.air.ui.version4.beans.AccessTokenBean;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.air.ui.version4.beans.HttpResult;
import com.branoro.air.ui.version4.beans.weather.WeatherDataBean;
import com.branoro.air.ui.version4.fragment.JBaseFragment;
import com.branoro.air.ui.view.DmBasicInformationDialog;
import com.branoro.api.BusinessApi;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.shareperference.MideaSharePreference;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.command.CmdB5;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.ContextUtil;
import com.branoro.util.L;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ForwardScope;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends JBaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Handler message code that makes handleMsg call refresh; each tick of the refresh loop sends
     * it once.
     */
    private static final int ACTION_REFRESH = 0x65;
    /**
     * Handler message code for hiding the weather card; it is sent from the PermissionX callback
     * when location is refused.
     */
    public static final int ACTION_GONE_WEATHERVIEW = 2000;
    /**
     * Handler message code that makes handleMsg call queryDeviceList.
     */
    private static final int GET_DEVICE_LIST = 0x66;
    /**
     * Delay in milliseconds between ticks of the refresh loop, passed to postDelayed.
     */
    private static final int ACTION_REFRESH_PER_TIME = 1000;

    /**
     * One adapter bound to both RecyclerViews, so a single notifyDataSetChanged updates the grid
     * and the horizontal row together.
     */
    private MainRVAdapter mainRVAdapter;
    //设备列表
    private List<Device> deviceList = new ArrayList<>();
    /**
     * Device whose mode dialog is open; set just before showFunctionDialog and used by the OK
     * button to store the chosen functions and open that device's page.
     */
    private Device mDevice;
    //模式选择弹窗
    private Dialog mFunctionDialog;

    /**
     * Check marks inside the mode dialog, assigned by initFunctionDialog and toggled by
     * updateFunctionDialog; they stay null until the dialog is first built.
     */
    private ImageView function_iv_cool;
    private ImageView function_iv_heat;
    private ImageView function_iv_cool_heat;
    private ImageView function_iv_cool_fan;
    /**
     * Selection flags for the mode dialog; each option click sets exactly one to true. They keep
     * their values between showings because the dialog is created once and reused.
     */
    boolean is_function_iv_cool, is_function_iv_heat, is_function_iv_cool_heat, is_function_iv_cool_fan;

    /**
     * Empty-state view and list container, swapped by refresh depending on whether any real device
     * exists.
     */
    private View mNoDeviceView;
    private View mListLayout;
    private RecyclerView layout_container;
    private RecyclerView rv_layout_container;
    private SmartRefreshLayout mRefreshView;
    public LinearLayoutCompat top_part;
    public WeatherWindowView weather_window_view;
    /**
     * Last weather data loaded from the cache or the network; event 10013 reapplies it to the
     * card.
     */
    private WeatherDataBean weatherDataBean;

    /**
     * Dispatches Handler messages. It returns at once when the fragment has no activity, since
     * every branch needs one for toasts or navigation. Codes 1 and -1 both carry a BaseMessage,
     * and for result codes 3106, 3205 or 4103 the user is sent to sign-in; only the -1 branch also
     * finishes the activity. Code -2 always signs out and finishes.
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                BaseMessage message1 = (BaseMessage) msg.obj;
                Toast.makeText(getActivity(), message1.toString(), Toast.LENGTH_SHORT).show();
                if (message1.getCode() == 3106 || message1.getCode() == 3205 || message1.getCode() == 4103) {
                    LoginActivity.toSignInActivity(getActivity());
                }
                break;
            case 2:
                // Opens the page for the type of Content.currDevice; the String overload falls
                // back to the air-conditioner page when the type is empty.
                jumpToDevicePage(Content.currDevice.getApplianceType());
                break;
            case -1:
                BaseMessage message = (BaseMessage) msg.obj;
                // Unlike case 1, the shown text is mapped from the code through StringUtils rather
                // than taken from the message's own toString.
                Toast.makeText(getActivity(), StringUtils.errorCodeToString(message.getCode()), Toast.LENGTH_SHORT).show();
                if (message.getCode() == 3106 || message.getCode() == 3205 || message.getCode() == 4103) {
                    LoginActivity.toSignInActivity(getActivity());
                    getActivity().finish();
                }
                break;
            case -2:
                // Code -2 shows the timeout text, then always leaves for sign-in and closes the
                // current activity.
                Toast.makeText(getActivity(), R.string.The_request_is_over_time_Please_Login, Toast.LENGTH_SHORT).show();
                LoginActivity.toSignInActivity(getActivity());
                getActivity().finish();
                break;
            case ACTION_REFRESH:
                refresh();
                break;
            case GET_DEVICE_LIST:
                queryDeviceList();
                break;
            case ACTION_GONE_WEATHERVIEW:
                dealGoneWeatherWindowView();
                break;
        }
    }

    /**
     * Reacts to numbered app events on the main thread; numbers not listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event != null) {
            switch (event.msg) {
                // Event 10014: when the weather card should show, checkLocationPermission decides
                // the path (true means missing), either asking through PermissionX or going
                // straight to fetching location; otherwise the card is hidden.
                case 10014:
                    if (DisplayUtils.isNeedShowWeather()) {
                        boolean isPermission = checkLocationPermission();
                        if (isPermission) {
                            requestLocationPermission2();
                        } else {
                            getLocation();
                        }
                    } else {
                        dealGoneWeatherWindowView();
                    }
                    break;
                case 10013:
                    // Event 10013 reapplies the data already held and does nothing until weather
                    // data has been loaded at least once.
                    if (weather_window_view != null && weatherDataBean != null) {
                        weather_window_view.setData(weatherDataBean);
                    }
                    break;
                case 10016:
                    // Event 10016 shows the location explanation dialog only while the stored flag
                    // is still true. The flag defaults to true when unset and both buttons of that
                    // dialog set it false, so after one answer this event shows nothing.
                    boolean isShowPrivacyPolicyDialog = (boolean) SharedPreferencesTool.getObj(App.getInstance().getApplicationContext(), "IS_SHOW_PRIVACY_POLICY_DIALOG", true);
                    if (isShowPrivacyPolicyDialog && DisplayUtils.isNeedShowWeather()) {
                        showLocationDialog();
                    }
                    break;
                case 10017:
                    // Event 10017 refreshes the weather card as a non-click update, so no GPS
                    // prompt, toast or web page appears.
                    showGetLocationWindow(false, false);
                    break;
                case 10018:
                    ToastUtil.show(getContext(), getString(R.string.refreshed_successfully));
                    break;
            }
        }
    }

    /**
     * One tick of the refresh loop: it first reschedules itself ACTION_REFRESH_PER_TIME ms ahead,
     * then asks handleMsg to run refresh. Because refresh delays its own UI work by another
     * second, each visible update lands about one second after its tick.
     */
    Runnable mRunnable = () -> {
        refreshUI();
        getHandler().sendEmptyMessage(ACTION_REFRESH);
    };

    /**
     * Removes any pending tick before posting a new one, so calling this on every onResume never
     * leaves two loops running; the first tick runs as soon as the Handler reaches it.
     */
    private void startTimerToRefreshUI() {
        stopTimerToRefreshUI();
        if (getHandler() != null) {
            getHandler().post(mRunnable);
        }
    }

    /**
     * removeCallbacks drops every queued post of mRunnable, which ends the loop because the chain
     * is only continued from inside a running tick.
     */
    private void stopTimerToRefreshUI() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(mRunnable);
        }
    }

    /**
     * Schedules the next tick; when the Handler is null nothing is posted and the chain stops.
     */
    private void refreshUI() {
        if (getHandler() != null) {
            getHandler().postDelayed(mRunnable, ACTION_REFRESH_PER_TIME);
        }
    }

    /**
     * EventBus registration here is paired with unregister in onDestroy; registering the same
     * subscriber twice makes EventBus throw. loadData runs here, before onCreateView has built any
     * view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        loadData();
    }

    /**
     * Each return to this screen sets the language, re-fetches the SDK device list, queries every
     * online device and restarts the refresh loop.
     */
    @Override
    public void onResume() {
        super.onResume();

        //设置语言字段
        Content.language = Machine.getLanguage(getContext());
        //每次回到主界面时，刷新 SDK 设备列表
        refreshDeviceList();
        // Only non-null, online devices are queried. The status query runs now, queryB5Data
        // follows 300 ms later if getB5() is still null, and queryStatusDataB1 runs at 500 ms when
        // needQueryB1 returns true.
        for (Device device : getDeviceList()) {
            if (device != null && device.isOnline()) {
                device.queryStatusData();
                RxSchedulerHelper.runOnUIThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        //B5
                        if (device.getB5() == null) {
                            device.queryB5Data();
                        }
                    }
                }, 300);

                RxSchedulerHelper.runOnUIThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            if (device.needQueryB1()) {
                                device.queryStatusDataB1();
                            }
                        }
                    },
                    500);
            }
        }
        // Restarts the one-second refresh loop; stopTimerToRefreshUI inside it clears any loop
        // left from an earlier resume.
        startTimerToRefreshUI();
    }

    /**
     * Unregisters from EventBus and stops the loop before super.onDestroy, so neither events nor
     * ticks reach this fragment afterwards.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopTimerToRefreshUI();
        super.onDestroy();
    }

    /**
     * The root view is inflated once and cached with setRtView, so a recreated view hierarchy
     * reuses it. initView still runs on every call, which is why it guards the item decorations by
     * count.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getRtView();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, container, false);
            setRtView(rootView);
        }
        initView();

        return getRtView();
    }

    /**
     * Called from onCreate; it starts the device list query through queryDeviceList.
     */
    @Override
    public void loadData() {
        super.loadData();
        printLog("isLogin=" + App.getInstance().isLogin());
        queryDeviceList();
    }

    /**
     * Binds the add button, weather card, pull-to-refresh layout and both RecyclerViews to this
     * fragment, then decides whether the weather card stays visible.
     */
    @Override
    public void initView() {
        super.initView();
        getRtView().findViewById(R.id.tv_add_device).setOnClickListener(this);

        top_part = getRtView().findViewById(R.id.top_part);
        weather_window_view = getRtView().findViewById(R.id.weather_window_view);
        weather_window_view.setOnWeatherWindowViewClickListener(new WeatherWindowView.OnWeatherWindowViewClickListener() {
            @Override
            public void onWeatherWindowViewClick() {
                // On the first tap, while IS_AGREE_LOCATION is unset or false, the card path runs
                // without click handling and the tap is recorded. Later taps pass isClick true,
                // which adds the GPS prompt, the timeout toast or the weather web page.
                boolean isAgreeLocation = SharedPreferencesTool.getBooleanBySharedPreferences(getContext(), "IS_AGREE_LOCATION", "0");
                if (!isAgreeLocation) {
                    showGetLocationWindow(false, true);
                    SharedPreferencesTool.saveBooleanBySharedPreferences(getContext(), "IS_AGREE_LOCATION", true);
                } else {
                    showGetLocationWindow(true, true);
                }
            }

            @Override
            public void onWeatherWindowViewCloseClick() {
                showCloseWeatherDialog();
            }
        });
        mRefreshView = getRtView().findViewById(R.id.refresh_root_layout);
        // Load-more is turned off so the layout acts only as pull-to-refresh, whose listener
        // re-fetches the SDK device list.
        mRefreshView.setEnableAutoLoadMore(false);
        mRefreshView.setEnableLoadMore(false);
        mRefreshView.setOnRefreshListener(refreshLayout -> refreshDeviceList());
        layout_container = getRtView().findViewById(R.id.layout_container);
        rv_layout_container = getRtView().findViewById(R.id.rv_layout_container);
        // Two-column grid for the main cards; rv_layout_container shows the same adapter as a
        // single horizontal row.
        layout_container.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Decorations are added only when none exist, because initView can run again on the same
        // cached RecyclerViews and each call would otherwise add another 10 dp gap.
        if (layout_container.getItemDecorationCount() == 0) {
            layout_container.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(getContext(), 10), 2));
        }
        rv_layout_container.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        if (rv_layout_container.getItemDecorationCount() == 0) {
            rv_layout_container.addItemDecoration(new HorizontalSpaceItemDecoration(DensityUtil.dip2px(getContext(), 10)));
        }
        // The adapter receives the fragment's deviceList instance. Later getDeviceList calls
        // refill that same list in place, so notifyDataSetChanged is enough to show the new
        // contents.
        mainRVAdapter = new MainRVAdapter(getContext(), getDeviceList(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped switch carries its Device as tag; offline or missing devices get the
                // offline dialog instead of a power toggle.
                Device device = (Device) v.getTag();
                if (device != null && device.isOnline()) {
                    device.switchPowerStatus();
                    if (mainRVAdapter != null) {
                        mainRVAdapter.notifyDataSetChanged();
                    }
                } else {
                    showOfflineReminderDialog();
                }
            }
        });
        // Item taps and long taps pass the adapter position, which indexes the rebuilt device list
        // including its trailing placeholder.
        mainRVAdapter.setOnItemClickListener(new MainRVAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int i) {
                onListItemClick(i);
            }

            @Override
            public boolean OnLongClick(int i) {
                return onListItemLongClick(i);
            }
        });
        layout_container.setAdapter(mainRVAdapter);
        rv_layout_container.setAdapter(mainRVAdapter);

        mNoDeviceView = getRtView().findViewById(R.id.bot_part_no_devices);
        mListLayout = getRtView().findViewById(R.id.listLayout);
        // When the weather card should show, it is filled as a non-click update; otherwise it is
        // hidden immediately.
        if (DisplayUtils.isNeedShowWeather()) {
            showGetLocationWindow(false, false);
        } else {
            dealGoneWeatherWindowView();
        }
    }

    /**
     * Resolves the tapped entry and picks an action. The placeholder entry starts adding a device,
     * an offline device shows the offline dialog, and an online device either opens its control
     * page or requests the first missing piece of its data. An out-of-range position is caught and
     * treated as no device.
     */
    private void onListItemClick(int position) {
        Device device = null;
        try {
            device = getDeviceList().get(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (device == null) {
            return;
        }
        // Entry flagged isAdd: the reminder dialog shows until the user has confirmed it with the
        // agree box selected. After that, a missing location permission is requested, and with
        // permission granted the network setup page opens.
        if (device.isAdd) {
            boolean isReminder = SharedPreferencesTool.getBooleanBySharedPreferences(getContext(), "isRemindered", "0");
            if (isReminder) {
                boolean isPermission = checkLocationPermission();
                if (isPermission) {
                    //权限没有得到赋予
                    // 弹出对话框，询问用户是否赋予权限
                    requestLocationPermission();
                } else {
                    jumpToConfigNetPage();
                }
            } else {
                showReminderDialog();
            }
            return;
        }
        if (device.isOnline()) {
            // Navigation needs both status and getB5() data; the current device is stored in
            // Content and App before any type branch runs.
            if (device.getB5() != null && device.getStatus() != null) {
                Content.currDevice = device.getApplianceInfo();
                Content.mCurrentDevice = device;
                App.getInstance().setCurrentDevice(device);
                // Types are compared upper-cased on both sides, so "0xa1" and "0xA1" both become
                // "0XA1" and match.
                if ("0xA1".toUpperCase().equals(device.getType().toUpperCase())) {//除湿机
                    if (device.getB5() instanceof DeHumiFunctions) {
                        // DM devices open only when getB5() reports code 0: with a stored model
                        // record the page opens directly, otherwise the basic information dialog
                        // opens first.
                        if (device.isDM()) {
                            if (device.getB5().getCode() == 0) {
                                if (checkDMBasicInformationRecord(device)) {
                                    jumpToDevicePage(device, position);
                                } else {
                                    showDmBasicInformationDialog(position);
                                }
                            }
                        } else {
                            // Non-DM dehumidifiers follow the same record check only under one
                            // specific application package name. Any other package opens
                            // DehumidifierActivity with the getB5() object and its AutoDehumi
                            // value as extras.
                            if (getContext() != null && getContext().getPackageName().contains("com.pohl.schmitt")) {
                                if (checkDMBasicInformationRecord(device)) {
                                    jumpToDevicePage(device, position);
                                } else {
                                    showDmBasicInformationDialog(position);
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), DehumidifierActivity.class);
                                DeHumiFunctions deHumiFunctions = (DeHumiFunctions) device.getB5();
                                intent.putExtra("AutoDehumi", deHumiFunctions.AutoDehumi);
                                intent.putExtra("DeHumiFunctions_KEY", (DeHumiFunctions) device.getB5());
                                navigate(intent);
                            }
                        }

                    }
                } else if ("0xAC".toUpperCase().equals(device.getType().toUpperCase())) { //空调
                    // Code 0 stores the getB5() object in both Content fields and opens the page;
                    // code -99 keeps the device in mDevice and asks the user for the unit's mode
                    // first. Any other code does nothing.
                    if (device.getB5().getCode() == 0) {
                        Content.currFuncs = (CmdB5) device.getB5();
                        Content.funcs = (CmdB5) device.getB5();
                        jumpToDevicePage(device, position);
                    } else if (device.getB5().getCode() == -99) {
                        mDevice = device;
                        showFunctionDialog();
                    }

                } else if ("0xC3".toUpperCase().equals(device.getType().toUpperCase())) {

                    // Same code handling as the air-conditioner branch, but code 0 opens the page
                    // through JumpUtils instead of jumpToDevicePage.
                    if (device.getB5().getCode() == 0) {
                        Content.currFuncs = (CmdB5) device.getB5();
                        Content.funcs = (CmdB5) device.getB5();
                        JumpUtils.goToC3ControlPage(getContext());
                    } else if (device.getB5().getCode() == -99) {
                        mDevice = device;
                        showFunctionDialog();
                    }
                }
            } else if (device.getStatus() == null) {
                device.queryStatusData();
                L.i("query1", "query1");

            } else if (device.getB5() == null) {
                device.queryB5Data();
                L.i("query2", "query2");
            } else if (device.getB1() == null) {
                if (device.needQueryB1()) {
                    device.queryStatusDataB1();
                    L.i("query3", "query3");
                }
            }
        } else {
            showOfflineReminderDialog();
        }
    }

    /**
     * A long press asks to delete the device at that position. It always returns true, so the
     * press counts as handled even when the position is out of range.
     */
    private boolean onListItemLongClick(int position) {
        Device device = null;
        try {
            device = getDeviceList().get(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (device != null) {
            showDeleteDialog(device.getDeviceId());
        }
        return true;
    }

    /**
     * Updates the weather card for two callers. isClickWindow is true for taps on the card, and
     * isClick additionally enables the GPS prompt, the timeout toast and the web page.
     * checkLocationPermission returns true when the permission is missing.
     */
    public void showGetLocationWindow(boolean isClick, boolean isClickWindow) {
        boolean isPermission = checkLocationPermission();
        if (isPermission) {
            //权限没有得到赋予
            weather_window_view.setRlCloseVisiable();
            // Without permission the close button shows, a card tap opens the explanation dialog,
            // and the card is hidden if the user closed it earlier (IS_SHOW_WEATHER_WINDOW_VIEW
            // false).
            if (isClickWindow) {
                showLocationDialog();
            }
            boolean isShowWeatherView = (boolean) SharedPreferencesTool.getObj(App.getInstance().getApplicationContext(), "IS_SHOW_WEATHER_WINDOW_VIEW", true);
            if (!isShowWeatherView) {
                dealGoneWeatherWindowView();
            }
        } else {
            // With permission the close button is hidden, and location is fetched whenever no
            // weather data with a location is held yet.
            weather_window_view.setRlCloseInvisiable();
            if (weather_window_view != null && weather_window_view.weatherDataBean == null || weather_window_view.weatherDataBean.location == null) {
                getLocation();
                // On a click the fetch may still be pending, so the user sees the GPS prompt when
                // location is off, otherwise the time_out_message toast.
                if (isClick) {
                    if (!GPSUtils.isOpen(ContextUtil.getApplicationContext())) {
                        showDialogToOpenLocation();
                    } else {
                        postShowToast(R.string.time_out_message);
                    }
                }
            } else {
                if (isClick) {
                    if (weather_window_view != null && weather_window_view.weatherDataBean == null || weather_window_view.weatherDataBean.location == null) {
                        return;
                    }
                    // With data present, a click opens the details page built from the held data
                    // unless GPS is off; a non-click call just fetches location again to refresh
                    // the card.
                    if (!GPSUtils.isOpen(ContextUtil.getApplicationContext())) {
                        showDialogToOpenLocation();
                    } else {
                        String url = WeatherNetworkHelper.getWeatherDetailsUrl(weather_window_view.weatherDataBean);
                        getContext().startActivity(new Intent(getContext(), WeatherWebActivity.class)
                                .putExtra("weatherUrl", url));
                    }
                } else {
                    getLocation();
                }
            }
        }
    }

    /**
     * 弹出打开GPS  Tips 提示对话框
     */
    public void showDialogToOpenLocation() {
        // Cancel has no listener, so it only closes the dialog; the positive button opens the
        // location settings through GPSUtils and then dismisses.
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle(R.string.gps_request_title);
        builder.setMessage(R.string.gps_request_content_for_weather);
        builder.setNegativeButton(R.string.permission_request_btn_cancel, null);
        builder.setPositiveButton(R.string.go_to_gps_settings, (dialog, which) -> {
            GPSUtils.jumpToOpenPage(getContext());
            dialog.dismiss();
        });
        builder.create().show();
    }

    public void dealGoneWeatherWindowView() {
        // GONE hides the card without removing it, so later calls can still set data on
        // weather_window_view.
        weather_window_view.setVisibility(View.GONE);
    }

    /**
     * 强制刷新列表
     */
    private void refreshDeviceList() {
        // Asks the App to update its SDK device list. On success the UI step waits one second,
        // then posts to the Handler to stop the pull-to-refresh spinner and call refresh, and also
        // starts the geofence queries. On error the spinner stops and refresh runs at once,
        // without geofence queries.
        App.getInstance().updateSDKDeviceList(new MSmartDataCallback<List<Bundle>>() {
            @Override
            public void onComplete(List<Bundle> data) {
                RxSchedulerHelper.runOnUIThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler check covers a callback that arrives after the fragment has
                        // lost its Handler; getLbsConfig still runs in that case.
                        if (getHandler() != null) {
                            getHandler().post(() -> {
                                if (mRefreshView != null) {
                                    mRefreshView.finishRefresh();
                                }
                                if (mainRVAdapter != null) {
                                    refresh();
                                }
                            });
                        }
                        getLbsConfig();
                    }
                }, 1000);
            }

            @Override
            public void onError(final MSmartErrorMessage msMsg) {
                if (getHandler() != null) {
                    getHandler().post(() -> {
                        if (mRefreshView != null) {
                            mRefreshView.finishRefresh();
                        }
                        if (mainRVAdapter != null) {
                            refresh();
                        }
                    });
                }
            }
        });
        // The weather card is updated right away, without waiting for the device list callback.
        if (DisplayUtils.isNeedShowWeather()) {
            showGetLocationWindow(false, false);
        }
    }

    private void getLbsConfig() {
        // Starts the geofence queries for qualifying devices; it is called only from the
        // successful list update.
        if (getDeviceList() != null || !getDeviceList().isEmpty()) {
            queryAllDeviceLbsConfig();
        }
    }

    /**
     * 显示选择模式的dialog
     */
    private void showFunctionDialog() {

        // The dialog is built once and cached, so the selection flags and check marks from an
        // earlier showing remain; it is shown only when it is not already visible.
        if (mFunctionDialog == null) {
            initFunctionDialog();
        }
        if (mFunctionDialog != null && !mFunctionDialog.isShowing()) {
            mFunctionDialog.show();
        }


    }

    //初始化对话框
    private void initFunctionDialog() {
        // Inflated with a null parent because the Dialog supplies its own window; the options and
        // OK route to this fragment's onClick. Back cancels the dialog, but a touch outside does
        // not.
        View myfunctiondialog = LayoutInflater.from(getActivity()).inflate(R.layout.myfunctiondialog, null);
        mFunctionDialog = new Dialog(requireActivity(), R.style.my_loading_dialog);
        mFunctionDialog.setCanceledOnTouchOutside(false);
        mFunctionDialog.setCancelable(true);
        mFunctionDialog.setContentView(myfunctiondialog);

        function_iv_cool = myfunctiondialog.findViewById(R.id.function_iv_cool);
        function_iv_heat = myfunctiondialog.findViewById(R.id.function_iv_heat);
        function_iv_cool_heat = myfunctiondialog.findViewById(R.id.function_iv_cool_heat);
        function_iv_cool_fan = myfunctiondialog.findViewById(R.id.function_iv_cool_fan);

        RelativeLayout function_only_cool = myfunctiondialog.findViewById(R.id.function_only_cool);
        RelativeLayout function_only_heat = myfunctiondialog.findViewById(R.id.function_only_heat);
        RelativeLayout function_cool_heat = myfunctiondialog.findViewById(R.id.function_cool_heat);
        RelativeLayout function_cool_fan = myfunctiondialog.findViewById(R.id.function_cool_fan);

        function_cool_fan.setOnClickListener(this);
        function_only_cool.setOnClickListener(this);
        function_only_heat.setOnClickListener(this);
        function_cool_heat.setOnClickListener(this);

        Button function_bt_ok = myfunctiondialog.findViewById(R.id.function_bt_ok);
        function_bt_ok.setOnClickListener(this);


    }


    /**
     * Shows only the check mark of the first true flag, in the order cool, heat, cool-heat,
     * cool-fan; with no flag true the marks keep their layout defaults. It must run after
     * initFunctionDialog, since the images are null until then.
     */
    public void updateFunctionDialog() {
        if (is_function_iv_cool) {
            function_iv_cool.setVisibility(View.VISIBLE);
            function_iv_heat.setVisibility(View.GONE);
            function_iv_cool_heat.setVisibility(View.GONE);
            function_iv_cool_fan.setVisibility(View.GONE);
        } else if (is_function_iv_heat) {
            function_iv_cool.setVisibility(View.GONE);
            function_iv_heat.setVisibility(View.VISIBLE);
            function_iv_cool_heat.setVisibility(View.GONE);
            function_iv_cool_fan.setVisibility(View.GONE);
        } else if (is_function_iv_cool_heat) {
            function_iv_cool.setVisibility(View.GONE);
            function_iv_heat.setVisibility(View.GONE);
            function_iv_cool_heat.setVisibility(View.VISIBLE);
            function_iv_cool_fan.setVisibility(View.GONE);
        } else if (is_function_iv_cool_fan) {
            function_iv_cool.setVisibility(View.GONE);
            function_iv_heat.setVisibility(View.GONE);
            function_iv_cool_heat.setVisibility(View.GONE);
            function_iv_cool_fan.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        RxSchedulerHelper.runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                // mRefreshView needs no check of its own, because initView assigns it before the
                // two views tested here.
                if (mNoDeviceView != null && mListLayout != null) {
                    if (getDeviceList() != null && getDeviceList().size() > 1) {
                        mNoDeviceView.setVisibility(View.GONE);
                        mListLayout.setVisibility(View.VISIBLE);
                        mRefreshView.setVisibility(View.VISIBLE);
                    } else {
                        mNoDeviceView.setVisibility(View.VISIBLE);
                        mListLayout.setVisibility(View.GONE);
                        mRefreshView.setVisibility(View.GONE);
                    }
                }
                if (mainRVAdapter != null) {
                    mainRVAdapter.notifyDataSetChanged();
                }
            }
        }, 1000);
    }

    /**
     * Handles the mode dialog options, its OK button, power switches and both add buttons. It
     * returns before any handling when the fragment is detached.
     */
    @Override
    public void onClick(View v) {
        Context mContext = getContext();
        if (mContext == null) {
            return;
        }
        super.onClick(v);
        int Isupgrade;
        switch (v.getId()) {
            // Each option sets its own flag and clears the other three, which gives single-choice
            // behaviour.
            case R.id.function_only_cool:
                is_function_iv_cool = true;
                is_function_iv_heat = false;
                is_function_iv_cool_heat = false;
                is_function_iv_cool_fan = false;
                updateFunctionDialog();
                break;
            case R.id.function_only_heat:
                is_function_iv_heat = true;
                is_function_iv_cool = false;
                is_function_iv_cool_heat = false;
                is_function_iv_cool_fan = false;
                updateFunctionDialog();
                break;
            case R.id.function_cool_heat:
                is_function_iv_cool_heat = true;
                is_function_iv_cool = false;
                is_function_iv_heat = false;
                is_function_iv_cool_fan = false;
                updateFunctionDialog();
                break;
            case R.id.function_cool_fan:
                is_function_iv_cool_heat = false;
                is_function_iv_cool = false;
                is_function_iv_heat = false;
                is_function_iv_cool_fan = true;
                updateFunctionDialog();
                break;
            case R.id.function_bt_ok:
                if (!is_function_iv_cool && !is_function_iv_heat && !is_function_iv_cool_heat && !is_function_iv_cool_fan) {
                    Toast.makeText(getActivity(), R.string.Please_choose_the_device_type, Toast.LENGTH_SHORT).show();
                } else {
                    // Isupgrade maps the choice: cool 0, cool-heat 1, heat 2, and cool-fan keeps
                    // the default 3. For example, picking heat passes 2 to
                    // BusinessApi.setFunctions together with Content.currDevice, which
                    // onListItemClick set before the dialog opened.
                    Isupgrade = 3;
                    if (is_function_iv_cool) {
                        Isupgrade = 0;
                    } else if (is_function_iv_heat) {
                        Isupgrade = 2;
                    } else if (is_function_iv_cool_heat) {
                        Isupgrade = 1;
                    }
                    MideaSharePreference sharePreference = MideaSharePreference.getInstance(getActivity());
                    CmdB5 rs = BusinessApi.getInstance().setFunctions(Content.currDevice, Isupgrade, sharePreference);
                    // The returned functions become the current set in Content and the device's
                    // getB5() data, after which its page opens at its index in a freshly rebuilt
                    // list.
                    Content.funcs = rs;
                    Content.currFuncs = rs;
                    mFunctionDialog.dismiss();
                    if (mDevice != null && getDeviceList() != null) {
                        mDevice.setB5(rs);
                        jumpToDevicePage(mDevice, getDeviceList().indexOf(mDevice));
                    }
                }
                break;
            case R.id.switcher:
                // Same power toggle logic as the adapter's switch listener in initView.
                Device device = (Device) v.getTag();
                if (device != null && device.isOnline()) {
                    device.switchPowerStatus();
                    if (getMainAdapter() != null) {
                        getMainAdapter().notifyDataSetChanged();
                    }
                } else {
                    showOfflineReminderDialog();
                }
                break;
            case R.id.layout_add_shared_device:
                // ConfigNet3_1 opens with SCALE_TYPE set to 1.
                Intent intent = new Intent(getActivity(), ConfigNet3_1.class);
                intent.putExtra("SCALE_TYPE", 1);
                navigate(intent);
                break;

            case R.id.tv_add_device:
                // Same gate as the placeholder entry in onListItemClick: the reminder first, then
                // the permission, then the setup page.
                boolean isReminder = SharedPreferencesTool.getBooleanBySharedPreferences(getContext(), "isRemindered", "0");
                if (isReminder) {
                    boolean isPermission = checkLocationPermission();
                    if (isPermission) {
                        //权限没有得到赋予
                        // 弹出对话框，询问用户是否赋予权限
                        requestLocationPermission();
                    } else {
                        jumpToConfigNetPage();
                    }
                } else {
                    showReminderDialog();
                }
                break;

        }
    }

    /**
     * 查找设备列表
     */
    public void queryDeviceList() {
        printLog("--------------DeviceList  begin -------------");
        if (getDeviceList() == null || getDeviceList().isEmpty()) {
            App.getInstance().queryDeviceList();
        }
    }

    /**
     * 显示删除设备的对话框
     */
    public void showDeleteDialog(final String applianceId) {
        // Deletes the device through the SDK after confirmation. On success the stored preferences
        // entry for the id and the App's device entry are removed and a toast confirms; errors
        // show the SDK message unless the fragment is detached. The dialog closes right after the
        // request starts, without waiting for the result, and a thrown exception is only printed.
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(R.string.Delete_device);
        builder.setMessage(R.string.delete_device_content);
        builder.setNegativeButton(R.string.no_but, null);
        builder.setPositiveButton(R.string.yes_but, (dialog, which) -> {
            try {
                MSmartSDKHelper.getUserDeviceManager().deleteDevice(applianceId, new MSmartCallback() {
                    @Override
                    public void onError(MSmartErrorMessage msMsg) {
                        if (getActivity() == null) {
                            return;
                        }
                        showToast(StringUtils.handleErrorMessage(msMsg));
                    }

                    @Override
                    public void onComplete() {
                        MideaSharePreference sharePreference = MideaSharePreference.getInstance(getContext());
                        sharePreference.delete(applianceId);
                        //删除设备
                        App.getInstance().removeDeviceById(applianceId);
                        showToast(R.string.delete_device_successful);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.cancel();
        });
        builder.create().show();
    }

    //提醒对话框
    public void showReminderDialog() {
        // Tapping the agree image toggles its selected state. OK stores that state as
        // isRemindered, so the reminder stops appearing only when OK is pressed with the image
        // selected; it then continues to the permission request or the setup page.
        LocationDialog.Builder builder = new LocationDialog.Builder(getActivity());
        builder.setOnClickListener(v -> {
            ImageView agreeImg = v.findViewById(R.id.iv_agree);
            agreeImg.setSelected(!agreeImg.isSelected());
        });

        builder.setOnOkClickListener(v -> {

            SharedPreferencesTool.saveBooleanBySharedPreferences(getContext(), "isRemindered", builder.getAgreeImg().isSelected());

            builder.getDialog().dismiss();
            boolean isPermission = checkLocationPermission();
            if (isPermission) {
                //权限没有得到赋予
                // 弹出对话框，询问用户是否赋予权限
                requestLocationPermission();
            } else {
                jumpToConfigNetPage();
            }

        });
        builder.create().show();
    }

    //隐私政策权限说明的弹窗
    private void showLocationDialog() {
        // Both buttons store IS_SHOW_PRIVACY_POLICY_DIALOG false, so event 10016 won't show it
        // again; only Yes goes on to request permission or fetch location. The dialog cannot be
        // dismissed by Back or by an outside touch.
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setMessage(getString(R.string.we_want_to_have_your_location));
        builder.setMessageTextColor(R.color.grey_8a8a8f);
        builder.setCancelTextColor(R.color.grey_8a8a8f);
        builder.setBackgroundDrawable(R.drawable.bg_dialog2);
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            boolean isPermission = checkLocationPermission();
            if (isPermission) {
                //权限没有得到赋予
                // 弹出对话框，询问用户是否赋予权限
                requestLocationPermission2();
            } else {
                getLocation();
            }

            //设置已位置后，永不再弹窗
            SharedPreferencesTool.putObj(App.getInstance().getApplicationContext(), "IS_SHOW_PRIVACY_POLICY_DIALOG", false);
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
            //设置已位置后，永不再弹窗
            SharedPreferencesTool.putObj(App.getInstance().getApplicationContext(), "IS_SHOW_PRIVACY_POLICY_DIALOG", false);
            dialog.dismiss();
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //关闭天气窗口的弹窗
    private void showCloseWeatherDialog() {
        // Confirming stores IS_SHOW_WEATHER_WINDOW_VIEW false, which showGetLocationWindow later
        // honours, and hides the card. No negative button is set here and Back is disabled.
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setMessage(getString(R.string.if_you_want_this_weather));
        builder.setMessageTextColor(R.color.grey_8a8a8f);
        builder.setBackgroundDrawable(R.drawable.bg_dialog2);
        builder.setPositiveButton(getString(R.string.ok_2), (dialog, which) -> {
            //不再显示天气窗口
            SharedPreferencesTool.putObj(App.getInstance().getApplicationContext(), "IS_SHOW_WEATHER_WINDOW_VIEW", false);
            dealGoneWeatherWindowView();
            dialog.dismiss();
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 获取经纬度，进行获取weather
     */
    public void getLocation() {
        // Shows cached weather first, then fetches fresh data. The JSON stored under
        // WEATHER_DATA_BEAN is parsed with fastjson and applied at once, and the asynchronous
        // location result starts the token and weather chain.
        String data = SharedPreferencesTool.get(getContext(), "WEATHER_DATA_BEAN");
        //从SharedPreferencesTool中获取天气  华氏度与摄氏度 信息，有值则重新赋值
        String temperatureUnitEnum = SharedPreferencesTool.get(App.getInstance(), "WEATHER_UNIT");
        // A stored unit overrides Content.temperatureUnitEnum: a value that upper-cased equals
        // FAHRENHEIT's toString selects Fahrenheit, and any other non-empty value selects Celsius.
        // An empty value leaves the current unit unchanged.
        if (!TextUtils.isEmpty(temperatureUnitEnum)) {
            if (temperatureUnitEnum.toUpperCase().equals(TemperatureUnitEnum.FAHRENHEIT.toString())) {
                Content.temperatureUnitEnum = TemperatureUnitEnum.FAHRENHEIT;
            } else {
                Content.temperatureUnitEnum = TemperatureUnitEnum.CELSIUS;
            }
        }
        if (!TextUtils.isEmpty(data)) {
            weatherDataBean = JSON.parseObject(data, WeatherDataBean.class);
            if (weatherDataBean != null) {
                weather_window_view.setData(weatherDataBean);
            }
        }
        // The location string is kept in Content.longitudeAndLatitude before the token step
        // starts.
        LocationUtil.getLocationLongitudeLatitude(getContext(), new LocationUtil.LocationRequest() {
            @Override
            public void onResult(String location) {
                //得到结果，location
                Content.longitudeAndLatitude = location;
                getAccessToken();
            }
        });
    }

    /**
     * Uses the token stored per user under the email followed by "ACCESS_TOKEN". Only when it is
     * empty is a new one fetched, saved under that key and then used for the weather request. A
     * null token result or a failed fetch marks the card as errored. Any exception thrown in this
     * block is printed and swallowed, and the unit request afterwards runs on either path without
     * waiting for the token.
     */
    private void getAccessToken() {
        try {
            Content.AccessToken = SharedPreferencesTool.get(getContext(), Content.userInfo.getEmail() + "ACCESS_TOKEN");
            if (TextUtils.isEmpty(Content.AccessToken)) {
                TokenNetworkHelper.getAccessToken(new TokenNetworkHelper.OnTokenResult() {
                    @Override
                    public void getTokenResult(AccessTokenBean httpAccessTokenBean) {
                        if (httpAccessTokenBean != null) {
                            Content.accessTokenBean = httpAccessTokenBean;
                            if (Content.accessTokenBean != null) {
                                SharedPreferencesTool.put(App.getInstance().getApplicationContext(), Content.userInfo.getEmail() + "ACCESS_TOKEN", httpAccessTokenBean.access_token);
                                Content.AccessToken = Content.accessTokenBean.access_token;
                                getWeatherInfo();
                            }
                        } else {
                            weather_window_view.setDataError();
                        }
                    }

                    @Override
                    public void getTokenError(Throwable t) {
                        weather_window_view.setDataError();
                    }
                });
            } else {
                getWeatherInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取  温度单位（摄氏度 华氏度）
        WeatherNetworkHelper.getTemperatureUnit();
    }

    /**
     * Successful data is both shown and cached as JSON under WEATHER_DATA_BEAN, which getLocation
     * shows first the next time. getTokenAgain clears the token in memory and in storage, so the
     * following getAccessToken call finds it empty, fetches a new one and repeats this request.
     */
    private void getWeatherInfo() {
        WeatherNetworkHelper.getWeatherInfo(new WeatherNetworkHelper.OnWeatherInfoResult() {
            @Override
            public void getWeatherInfoResult(HttpResult<WeatherDataBean> httpResult) {
                if (httpResult != null) {
                    try {
                        weatherDataBean = httpResult.data;
                        if (weatherDataBean != null) {
                            SharedPreferencesTool.put(getContext(), "WEATHER_DATA_BEAN", JSON.toJSONString(weatherDataBean));
                        }
                        weather_window_view.setData(weatherDataBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        weather_window_view.setDataError();
                    }
                } else {
                    weather_window_view.setDataError();
                }
            }

            @Override
            public void getWeatherInfoError(Throwable t) {
                weather_window_view.setDataError();
            }

            @Override
            public void getTokenAgain() {
                Content.AccessToken = "";
                Content.accessTokenBean = null;
                SharedPreferencesTool.put(getContext(), Content.userInfo.getEmail() + "ACCESS_TOKEN", "");
                getAccessToken();
            }
        });
    }


    public void showOfflineReminderDialog() {
        OfflineReminderDialog.Builder builder = new OfflineReminderDialog.Builder(getActivity());
        // OK only dismisses; the dialog offers no other action.
        builder.setOnOkClickListener(v -> builder.getDialog().dismiss());
        builder.create().show();
    }

    public void showDmBasicInformationDialog(int position) {
        DmBasicInformationDialog dialog = new DmBasicInformationDialog(getContext());
        // The dialog's click opens the page for the App's current device, which onListItemClick
        // set before calling this, at the tapped position.
        dialog.setOnClickListener(v -> jumpToDevicePage(App.getInstance().getCurrentDevice(), position));
        dialog.builder().show();
    }

    /**
     * Returns true when the stored DM_CHOOSE_MODEL_RECORD text contains the device id; for example
     * a record "dev1,dev2" with id "dev2" gives true. No record, or any exception, gives false.
     */
    private boolean checkDMBasicInformationRecord(Device device) {
        try {
            String result = SharedPreferencesTool.get(getContext(), "DM_CHOOSE_MODEL_RECORD");
            if (TextUtils.isEmpty(result)) {
                return false;
            }
            if (result.contains(device.getDeviceId())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 跳转配网页面
     */
    public void jumpToConfigNetPage() {
        // Prepares the router SSID for network setup, then opens ChooseMethodActivity. The current
        // SSID is stored only when DeviceConnectUtil's access-point check rejects it; otherwise
        // the earlier stored value is kept. When isWifi5G reports true, the SSID is cleared both
        // in Content and in the stored config.
        Context mContext = getContext();
        if (mContext == null) {
            return;
        }
        //获取路由器的名字，用于配网时填写Wi-Fi信息使用
        String family_SSID = DeviceConnectUtil.getCurrentSSID(mContext);
        if (!DeviceConnectUtil.isMideaAP(family_SSID)) {
            DataBase.getInstance().getDeviceConfigBean().setRouterSSID(DeviceConnectUtil.getCurrentSSID(mContext));
        }
        Content.FAMiLY_SSID = DataBase.getInstance().getDeviceConfigBean().getRouterSSID();
        Content.isFamilyId5G = DeviceConnectUtil.isWifi5G(mContext);
        if (Content.isFamilyId5G) {
            Content.FAMiLY_SSID = "";
            DataBase.getInstance().getDeviceConfigBean().setRouterSSID("");
        }
        navigate(ChooseMethodActivity.class);
    }

    private void jumpToDevicePage(String type) {
        // An empty or null type defaults to "0xAC". An air-conditioner type opens
        // AirConditionActivityV3 and every other type opens DehumidifierActivity; for example
        // "0xa1" opens the latter.
        if (StringUtils.isNullOrEmpty(type)) {
            type = "0xAC";
        }
        Intent intent = new Intent(getActivity(), "0xAC".toUpperCase().equals(type.toUpperCase()) ? AirConditionActivityV3.class : DehumidifierActivity.class);
        navigate(intent);
    }

    private void jumpToDevicePage(Device device, int deviceIndex) {
        // Sets the App's current device before navigating. Types other than "0xAC"
        // (case-insensitive) open DMActivity, and the list index travels as DEVICE_INDEX_KEY.
        App app = App.getInstance();
        app.setCurrentDevice(device);
        Intent intent = new Intent(getActivity(), "0xAC".toUpperCase().equals(device.getType().toUpperCase()) ? AirConditionActivityV3.class : DMActivity.class);
        intent.putExtra("DEVICE_INDEX_KEY", deviceIndex);
        navigate(intent);
    }

    public List<Device> getDeviceList() {
        // Rebuilds the shared list on every call: it is cleared, refilled from the App and ends
        // with one extra Device(true) entry. It is therefore never null or empty and holds one
        // more entry than the App list, and the adapter sees the changes because it holds this
        // same list.
        deviceList.clear();
        deviceList.addAll(App.getInstance().getDeviceList());
        deviceList.add(new Device(true));
        return deviceList;
    }

    public MainRVAdapter getMainAdapter() {
        return mainRVAdapter;
    }

    public void setMainAdapter(MainRVAdapter mainAdapter) {
        this.mainRVAdapter = mainAdapter;
    }

    public boolean checkLocationPermission() {
        // Returns true when ACCESS_FINE_LOCATION is not granted, so callers request permission on
        // true and proceed on false.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //权限没有得到赋予
            return true;
        }
        return false;
    }

    public void requestLocationPermission() {
        // Plain request with request code 103, used by the add-device path; its result goes to the
        // activity's permission callback rather than to PermissionX.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                103);
    }

    public void requestLocationPermission2() {
        // PermissionX request used by the weather path. When the permission has to be granted in
        // settings, showPermissionTips explains this. On grant, location is fetched; otherwise the
        // card is hidden through the ACTION_GONE_WEATHERVIEW message, so handleMsg does the
        // hiding.
        PermissionX.init(this).permissions(Manifest.permission.ACCESS_FINE_LOCATION).onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
                        showPermissionTips();
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (allGranted) {
                            getLocation();
                        } else {
                            if (weather_window_view != null) {
                                getHandler().sendEmptyMessage(ACTION_GONE_WEATHERVIEW);
                            }
                        }
                    }
                });
    }

    private void showPermissionTips() {
        // Offers a jump to the app's permission page through PermissionPageUtils. Back is
        // disabled, cancel only closes the dialog, and any exception while building it is printed.
        try {
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setTitle(R.string.location_permission_request_title);
            builder.setMessage(R.string.we_want_to_have_your_location);
            builder.setNegativeButton(R.string.location_permission_request_btn_cancel, null);
            builder.setPositiveButton(R.string.location_permission_request_btn_go, (dialog, which) -> {
                PermissionPageUtils pageUtils = new PermissionPageUtils(getContext());
                pageUtils.jumpToPermissionPage();
                dialog.dismiss();
            });
            CustomDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void queryAllDeviceLbsConfig() {//查询所有设备的地理位置围栏
        try {
            // Only owned, online devices whose type is exactly "0xAC" are queried, with
            // isUpdateBill false. It reads the App list directly, so the placeholder entry is
            // never included.
            for (Device device : App.getInstance().getDeviceList()) {
                if ("0xAC".equals(device.getType())) {
                    if (device.isOwner()) {
                        if (device.isOnline()) {
                            queryDeviceLbsConfig(device.getApplianceInfo().getApplianceId(), false);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            L.e("Geofence", ex);
        }
    }

    private void queryDeviceLbsConfig(String deviceId, boolean isUpdateBill) {
        // Each query is tagged with a fixed source text for GeoHelper.
        GeoHelper.queryDeviceLbsConfig("MainFragment Geofence", deviceId, isUpdateBill);
    }

    /**
     * 地理位置围栏 变化后 触发更新数据的操作
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateGeoData(GeoEvent geoEvent) {
        // On a geofence change the changed device is queried with isUpdateBill true, then an
        // LbsExecuteEvent is posted, which this fragment also receives.
        queryDeviceLbsConfig(geoEvent.getApplianceId(), true);
        EventBus.getDefault().post(new LbsExecuteEvent());
    }

    /**
     * 地理位置围栏变化后 触发自动刷新数据的操作
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void responseLbsExecuteEvent(LbsExecuteEvent lbsExecuteEvent) {
        // autoRefresh starts the pull-to-refresh animation and its listener. That listener
        // re-fetches the device list and, on success, queries the geofence settings of every
        // qualifying device again.
        if (mRefreshView != null) {
            mRefreshView.autoRefresh();
        }
    }
}
