/*
 * Shows the home screen of the user's appliances, split into an owned list and a shared list, and
 * sends taps on them to device-specific screens. getConfiguredDeviceList loads devices from the
 * SDK device manager, turns each Bundle into an ApplianceInfo, caches the result in App and hands
 * it to showDeviceList. Each load result queues the next GET_DEVICE_LIST message ten seconds
 * ahead, but only while the fragment is started. Device queries either start an activity
 * themselves or post handler messages that handleMsg turns into navigation, the function picker
 * dialog or an error toast. MyReceiver patches the cached list when SDK update or delete
 * broadcasts arrive.
 */
package com.branoro.air.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.AirConditionActivity;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.version4.activity.dehu.DehumidifierActivity;
import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.activity.net.ChooseMethodActivity;
import com.branoro.air.ui.activity.net.ConfigNet3_1;
import com.branoro.air.ui.adapter.HomeDeviceAdapter;
import com.branoro.air.ui.config.fragment.DataBase;
import com.branoro.air.ui.service.PollingService;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.DeviceConnectUtil;
import com.branoro.air.ui.tools.PollingUtils;
import com.branoro.air.ui.tools.LocationDialog;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.fragment.JBaseFragment;
import com.branoro.api.BusinessApi;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.interfaces.CommandB5DeHumiResponse;
import com.branoro.api.interfaces.QueryDeviceInfoResponse;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.api.shareperference.MideaSharePreference;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends JBaseFragment {
    public static final String TAG = "MainFragment";
    /**
     * The action is prefixed with the package name. MyReceiver handles it by removing the device
     * whose id is carried in the DEVICE_ID_KEY extra.
     */
    public static final String DELETE_DEVICE_UPDATE = App.getInstance().getPackageName() + "delete_device_update";
    public static final String DEVICE_ID_KEY = "deviceId";
    private BusinessApi mApi = BusinessApi.getInstance();

    private SmartRefreshLayout mPullToRefresh;

    private ListView mDeviceListView;
    private ListView mSharedDeviceListView;
    MyReceiver mReceiver;
    private HomeDeviceAdapter mDeviceListAdapter;
    private HomeDeviceAdapter mSharedDeviceListAdapter;
    /**
     * Holds every device, while the next two lists hold the owned and the shared ones. The two
     * adapters keep references to mDeviceItemList and mSharedDeviceItemList, so showDeviceList
     * clears and refills those same objects rather than replacing them.
     */
    private List<HomeDeviceAdapter.DeviceItemData> mAllDeviceItemList;
    private List<HomeDeviceAdapter.DeviceItemData> mDeviceItemList;
    private List<HomeDeviceAdapter.DeviceItemData> mSharedDeviceItemList;
    private View mFragmentLayout;
    private boolean isPrepared;
    /**
     * Handler message code for a periodic reload, paired with the 10000 ms delay below. For
     * example, a load that finishes at t=1 s queues the next load for t=11 s.
     */
    private final int GET_DEVICE_LIST = 101;
    private final long GET_DEVICE_TIME = 10000;
    PopupWindow popupWindow;

    //空调功能选择
    private ImageView function_iv_cool, function_iv_heat, function_iv_cool_heat, function_iv_cool_fan;
    Dialog functionDialog;
    private Button function_bt_ok;
    /**
     * Selection state of the function picker dialog. Each option click in onClick sets exactly one
     * flag true and the rest false.
     */
    boolean isfunction_iv_cool, isfunction_iv_heat, isfunction_iv_cool_heat, isfunction_iv_cool_fan;
    /**
     * Both managers are assigned in initTopBar, which must run before getConfiguredDeviceList or
     * showDeleteDialog use them.
     */
    MSmartUserDeviceManager mSLKDeviceManager;
    MSmartUserManager mSLKUserManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated and wired only once, then cached. Later calls reuse it.
        if (mFragmentLayout == null) {
            mFragmentLayout = inflater.inflate(R.layout.fragment_conditioner, container, false);
            initTopBar();
            isPrepared = true;
        }
        // A cached view may still be attached to the container of an earlier view creation.
        // Android refuses to add a child that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) mFragmentLayout.getParent();
        if (parent != null) {
            parent.removeView(mFragmentLayout);
        }
        // A new receiver is registered on every view creation. onDestroyView unregisters it, which
        // keeps registrations one-to-one with views.
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PollingService.SDK_UPDATE);
        intentFilter.addAction(DELETE_DEVICE_UPDATE);
        registerAppReceiver(mReceiver, intentFilter);
        return mFragmentLayout;
    }

    /**
     * From Android 13 a context-registered receiver can be given an export flag.
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it. Earlier versions
     * take no flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    /**
     * True only between onStart and onStop. The list callbacks queue the next periodic reload only
     * while it is true. A reload message already queued still fires once after onStop, but its
     * callback then queues nothing more, so polling ends.
     */
    private boolean mIsRunning = false;

    @Override
    public void onStart() {
        super.onStart();
        mIsRunning = true;
    }

    @Override
    public void onStop() {
        mIsRunning = false;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the shared appointment fields each time the screen becomes visible again, so a
        // device screen opened next starts without leftover values.
        Content.on_appoint = null;
        Content.off_appoint = null;
        Content.on_week = "";
        Content.off_week = "";
        if (mReceiver == null) {
            mReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(PollingService.SDK_UPDATE);
            registerAppReceiver(mReceiver, intentFilter);
        }
        // Reloads the list on every resume. This also restarts the ten-second cycle after an
        // onStop.
        getDeviceList();
    }

    /**
     * Looks up views inside mFragmentLayout, so onCreateView calls it only after inflating that
     * layout. It also builds the function picker dialog once for reuse.
     */
    private void initTopBar() {
        mSLKDeviceManager = MSmartSDKHelper.getUserDeviceManager();
        mSLKUserManager = MSmartSDKHelper.getUserManager();

        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.myfunctiondialog, null);
        functionDialog = new Dialog(getActivity(), R.style.my_loading_dialog);
        // Neither an outside touch nor the back key closes the picker. Here only the OK handler in
        // onClick dismisses it.
        functionDialog.setCanceledOnTouchOutside(false);
        functionDialog.setCancelable(false);
        functionDialog.setContentView(mView);

        function_iv_cool = (ImageView) mView.findViewById(R.id.function_iv_cool);
        function_iv_heat = (ImageView) mView.findViewById(R.id.function_iv_heat);
        function_iv_cool_heat = (ImageView) mView.findViewById(R.id.function_iv_cool_heat);
        function_iv_cool_fan = (ImageView) mView.findViewById(R.id.function_iv_cool_fan);

        RelativeLayout function_only_cool = (RelativeLayout) mView.findViewById(R.id.function_only_cool);
        RelativeLayout function_only_heat = (RelativeLayout) mView.findViewById(R.id.function_only_heat);
        RelativeLayout function_cool_heat = (RelativeLayout) mView.findViewById(R.id.function_cool_heat);
        RelativeLayout function_cool_fan = (RelativeLayout) mView.findViewById(R.id.function_cool_fan);

        function_cool_fan.setOnClickListener(this);
        function_only_cool.setOnClickListener(this);
        function_only_heat.setOnClickListener(this);
        function_cool_heat.setOnClickListener(this);

        function_bt_ok = (Button) mView.findViewById(R.id.function_bt_ok);
        function_bt_ok.setOnClickListener(this);


        ((TextView) mFragmentLayout.findViewById(R.id.layout_top_title)).setText(R.string.Home);
        ImageView topRightIcon = ((ImageView) mFragmentLayout.findViewById(R.id.layout_top_right_icon));
        // The add icon is hidden, but its click is still routed to onClick, which treats it like
        // the add-device row.
        topRightIcon.setVisibility(View.GONE);
        topRightIcon.setImageResource(R.drawable.icon_add);
        topRightIcon.setOnClickListener(this);
        mFragmentLayout.findViewById(R.id.layout_top_left).setVisibility(View.GONE);
        mFragmentLayout.findViewById(R.id.layout_add_device).setOnClickListener(this);
        mFragmentLayout.findViewById(R.id.layout_add_shared_device).setOnClickListener(this);

        mPullToRefresh = (SmartRefreshLayout) mFragmentLayout.findViewById(R.id.layout);
        mPullToRefresh.setEnableAutoLoadMore(false);
        mPullToRefresh.setEnableLoadMore(false);
        // Pull-to-refresh starts an ordinary list load. Both the success and the error callback
        // call finishRefresh, so the spinner stops either way.
        mPullToRefresh.setOnRefreshListener(
                (refreshLayout) -> {
                    getDeviceList();
                }
        );

        initDeviceListView();
        initSharedDeviceListView();
    }

    /**
     * Shows the check image of the selected option and hides the other three. The flags are tested
     * in order and the first true one wins. If none is true, no visibility changes.
     */
    public void updateFunctionDialog() {
        if (isfunction_iv_cool) {
            function_iv_cool.setVisibility(View.VISIBLE);
            function_iv_heat.setVisibility(View.GONE);
            function_iv_cool_heat.setVisibility(View.GONE);
            function_iv_cool_fan.setVisibility(View.GONE);
        } else if (isfunction_iv_heat) {
            function_iv_cool.setVisibility(View.GONE);
            function_iv_heat.setVisibility(View.VISIBLE);
            function_iv_cool_heat.setVisibility(View.GONE);
            function_iv_cool_fan.setVisibility(View.GONE);
        } else if (isfunction_iv_cool_heat) {
            function_iv_cool.setVisibility(View.GONE);
            function_iv_heat.setVisibility(View.GONE);
            function_iv_cool_heat.setVisibility(View.VISIBLE);
            function_iv_cool_fan.setVisibility(View.GONE);
        } else if (isfunction_iv_cool_fan) {
            function_iv_cool.setVisibility(View.GONE);
            function_iv_heat.setVisibility(View.GONE);
            function_iv_cool_heat.setVisibility(View.GONE);
            function_iv_cool_fan.setVisibility(View.VISIBLE);
        }
    }

    private void initDeviceListView() {
        mDeviceListView = (ListView) mFragmentLayout.findViewById(R.id.device_list_view);
        if (mDeviceItemList == null) {
            mDeviceItemList = new ArrayList<>();
        }
        // The adapter is given mDeviceItemList itself, so later refills of that list show after
        // notifyDataSetChanged.
        mDeviceListAdapter = new HomeDeviceAdapter(getActivity(), mDeviceItemList);
        mDeviceListView.setAdapter(mDeviceListAdapter);
        mDeviceListView.setOnItemClickListener((parent, view, position, id) -> {
            HomeDeviceAdapter.DeviceItemData deviceItemData = (HomeDeviceAdapter.DeviceItemData) parent.getItemAtPosition(position);
            // Rows that are not TYPE_ITEM_DATA do not respond to taps.
            if (deviceItemData.getType() != HomeDeviceAdapter.TYPE_ITEM_DATA) {
                return;
            }
            Content.currDevice = deviceItemData.getApplianceInfo();
            // Also records the tapped device in App by looking it up by id in App's device cache.
            App.getInstance().setCurrentDevice(App.getInstance().getDeviceById(Content.currDevice.getApplianceId()));
            if (Content.currDevice != null) {
                // Both sides are upper-cased, so the type matches regardless of case, e.g. "0xa1"
                // equals "0XA1". Type "0xA1" goes to the dehumidifier query and "0xAC" to
                // queryDeviceInfo. Any other type does nothing.
                if (Content.currDevice.getApplianceType().toUpperCase().equals("0xA1".toUpperCase())) {
                    if (Content.currDevice.isOnlineStatus()) {
                        queryB5ForDehumi();
                    } else {
                        // For an offline device, a reload fetches the current online status and a
                        // toast tells the user. No device screen is opened.
                        getDeviceList();
                        Toast.makeText(getActivity(), R.string.Deviceisoffline, Toast.LENGTH_SHORT).show();
                    }
                } else if (Content.currDevice.getApplianceType().toUpperCase().equals("0xAC".toUpperCase())) {
                    if (Content.currDevice.isOnlineStatus()) {
                        queryDeviceInfo();
                    } else {
                        getDeviceList();
                        Toast.makeText(getActivity(), R.string.Deviceisoffline, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        // A long press offers deletion. Returning true consumes the event, so the normal item
        // click does not also run.
        mDeviceListView.setOnItemLongClickListener((parent, view, position, id) -> {
            HomeDeviceAdapter.DeviceItemData deviceItemData = (HomeDeviceAdapter.DeviceItemData) parent.getItemAtPosition(position);
            if (deviceItemData.getType() != HomeDeviceAdapter.TYPE_ITEM_DATA) {
                return true;
            }
            ApplianceInfo deviceInfo = deviceItemData.getApplianceInfo();
            if (deviceInfo != null) {
                showDeleteDialog(deviceInfo.getApplianceId());
            }
            return true;
        });
    }

    /**
     * Mirrors the owned list, but its tap handler does not update App's current device.
     */
    private void initSharedDeviceListView() {
        mSharedDeviceListView = (ListView) mFragmentLayout.findViewById(R.id.shared_device_list_view);
        if (mSharedDeviceItemList == null) {
            mSharedDeviceItemList = new ArrayList<>();
        }
        mSharedDeviceListAdapter = new HomeDeviceAdapter(getActivity(), mSharedDeviceItemList);
        mSharedDeviceListView.setAdapter(mSharedDeviceListAdapter);
        mSharedDeviceListView.setOnItemClickListener((parent, view, position, id) -> {
            HomeDeviceAdapter.DeviceItemData deviceItemData = (HomeDeviceAdapter.DeviceItemData) parent.getItemAtPosition(position);
            if (deviceItemData.getType() != HomeDeviceAdapter.TYPE_ITEM_DATA) {
                return;
            }
            Content.currDevice = deviceItemData.getApplianceInfo();
            if (Content.currDevice != null) {
                if (Content.currDevice.getApplianceType().toUpperCase().equals("0xA1".toUpperCase())) {
                    // 获取设备状态
                    if (Content.currDevice.isOnlineStatus()) {
                        queryB5ForDehumi();
                    } else {
                        getDeviceList();
                        Toast.makeText(getActivity(), R.string.Deviceisoffline, Toast.LENGTH_SHORT).show();
                    }
                } else if (Content.currDevice.getApplianceType().toUpperCase().equals("0xAC".toUpperCase())) {
                    // 获取设备状态
                    if (Content.currDevice.isOnlineStatus()) {
                        queryDeviceInfo();
                    } else {
                        getDeviceList();
                        Toast.makeText(getActivity(), R.string.Deviceisoffline, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mSharedDeviceListView.setOnItemLongClickListener((parent, view, position, id) -> {
            HomeDeviceAdapter.DeviceItemData deviceItemData = (HomeDeviceAdapter.DeviceItemData) parent.getItemAtPosition(position);
            if (deviceItemData.getType() != HomeDeviceAdapter.TYPE_ITEM_DATA) {
                return true;
            }
            ApplianceInfo deviceInfo = deviceItemData.getApplianceInfo();
            if (deviceInfo != null) {
                showDeleteDialog(deviceInfo.getApplianceId());
            }
            return true;
        });
    }

    private void jumpToConfigNetFlow() {
        // Unless the DeviceConnectUtil check on the current SSID returns true, that SSID is stored
        // as the router SSID for the configuration flow.
        if (!DeviceConnectUtil.isMideaAP(DeviceConnectUtil.getCurrentSSID(getContext()))) {
            DataBase.getInstance().getDeviceConfigBean().setRouterSSID(DeviceConnectUtil.getCurrentSSID(getContext()));
        }
        Content.FAMiLY_SSID = DataBase.getInstance().getDeviceConfigBean().getRouterSSID();
        Content.isFamilyId5G = DeviceConnectUtil.isWifi5G(getContext());
        // When the phone is on 5 GHz Wi-Fi, both the family SSID and the stored router SSID are
        // cleared before the configuration flow opens.
        if (Content.isFamilyId5G) {
            Content.FAMiLY_SSID = "";
            DataBase.getInstance().getDeviceConfigBean().setRouterSSID("");
        }
        navigate(ChooseMethodActivity.class);
    }

    @Override
    public void onClick(View v) {
        // For layout_add_device there is no break after the check. Once the "isRemindered"
        // preference is true, control falls through to the next case and starts the configuration
        // flow directly. Otherwise the reminder dialog is shown, and its OK button starts the
        // flow.
        switch (v.getId()) {
            case R.id.layout_add_device:
                if (!SharedPreferencesTool.getBooleanBySharedPreferences(getContext(), "isRemindered", "0")) {
                    showReminderDialog();
                    break;
                }
            case R.id.layout_top_right_icon:
                jumpToConfigNetFlow();
                break;
            case R.id.layout_top_left:
                Intent intent = new Intent(getContext(), ConfigNet3_1.class);
                startActivity(intent);
                break;
            case R.id.layout_add_shared_device:
                // Opens the same screen as layout_top_left but adds SCALE_TYPE 1 and goes through
                // navigate instead of startActivity.
                Intent sharedDeviceIntent = new Intent(getActivity(), ConfigNet3_1.class);
                sharedDeviceIntent.putExtra("SCALE_TYPE", 1);
                navigate(sharedDeviceIntent);
                break;
            case R.id.function_only_cool:
                isfunction_iv_cool = true;
                isfunction_iv_heat = false;
                isfunction_iv_cool_heat = false;
                isfunction_iv_cool_fan = false;
                updateFunctionDialog();
                break;
            case R.id.function_only_heat:
                isfunction_iv_cool = false;
                isfunction_iv_heat = true;
                isfunction_iv_cool_heat = false;
                isfunction_iv_cool_fan = false;
                updateFunctionDialog();
                break;
            case R.id.function_cool_heat:
                isfunction_iv_cool = false;
                isfunction_iv_heat = false;
                isfunction_iv_cool_heat = true;
                isfunction_iv_cool_fan = false;
                updateFunctionDialog();
                break;
            case R.id.function_cool_fan:
                isfunction_iv_cool = false;
                isfunction_iv_heat = false;
                isfunction_iv_cool_heat = false;
                isfunction_iv_cool_fan = true;
                updateFunctionDialog();
                break;
            case R.id.function_bt_ok:
                // Maps the selection to a type code: cool 0x00, cool-and-heat 0x01, heat 0x02,
                // cool-and-fan 0x03. The check below runs afterwards, so with no selection the
                // default 0 is never used and the dialog stays open.
                int type = 0;
                if (isfunction_iv_cool) {
                    type = 0x00;
                } else if (isfunction_iv_heat) {
                    type = 0x02;
                } else if (isfunction_iv_cool_heat) {
                    type = 0x01;
                } else if (isfunction_iv_cool_fan) {
                    type = 0x03;
                }
                if (!isfunction_iv_cool && !isfunction_iv_heat && !isfunction_iv_cool_heat && !isfunction_iv_cool_fan) {
                    Toast.makeText(getActivity(), R.string.Please_choose_the_device_type, Toast.LENGTH_SHORT).show();
                    return;
                }
                // setFunctions is called twice, so Content.funcs and Content.currFuncs get
                // separate results. queryDeviceInfo instead assigns one object to both.
                Content.funcs = mApi.setFunctions(Content.currDevice, type, MideaSharePreference.getInstance(getActivity()));
                Content.currFuncs = mApi.setFunctions(Content.currDevice, type, MideaSharePreference.getInstance(getActivity()));
                functionDialog.dismiss();
                Intent intent1 = new Intent(getActivity(),
                        AirConditionActivity.class);
                startActivity(intent1);
                // startActivity returns before the new activity is created, so this flag is still
                // set before AirConditionActivity starts running.
                Content.isVirtual = false;
                break;
            default:
                break;
        }
    }

    public void queryDeviceList() {
        printLog("--------------DeviceList  begin -------------");
        // Hands the query to App. Nothing in this fragment reads its result.
        App.getInstance().queryDeviceList();
    }

    public void getConfiguredDeviceList() {
        Log.i("JUNE", "--------------DeviceList  begin -------------");
            // Both callbacks end the same way. removeMessages runs before sendEmptyMessageDelayed,
            // so overlapping loads from pull-to-refresh, resume and the timer leave at most one
            // reload pending.
            mSLKDeviceManager.getAllDeviceList(new MSmartDataCallback<List<Bundle>>() {
                @Override
                public void onError(MSmartErrorMessage error) {
                    Log.i("JUNE", StringUtils.handleErrorMessage(error));
                    if (mIsRunning) {
                        getHandler().removeMessages(GET_DEVICE_LIST);
                        getHandler().sendEmptyMessageDelayed(GET_DEVICE_LIST, GET_DEVICE_TIME);
                    }
                    if (mPullToRefresh != null) {
                        mPullToRefresh.finishRefresh();
                    }
                }

                @Override
                public void onComplete(List<Bundle> deviceList) {
                    Log.i("JUNE", "deviceSize = " + deviceList.size());
                    List<ApplianceInfo> deviceInfos = new ArrayList<>();
                    // Builds a new ApplianceInfo for each Bundle from fixed keys. The owner flag
                    // read here later decides which list the device goes to.
                    for (Bundle bundle : deviceList) {
                        ApplianceInfo deviceInfo = new ApplianceInfo();
                        deviceInfo.setApplianceId(bundle.getString("deviceID")); // 字符
                        deviceInfo.setName(bundle.getString("deviceName")); // 字符串
                        deviceInfo.setOnlineStatus(bundle.getBoolean("isOnline")); // 布尔
                        deviceInfo.setApplianceType(bundle.getString("deviceType")); // 字符串型，以0X格式。
                        deviceInfo.setApplianceSN(bundle.getString("deviceSN")); // 字符串
                        deviceInfo.setActiveStatus(bundle.getBoolean("isActivated")); // 布尔
                        deviceInfo.setDeviceOwner(bundle.getBoolean("isDeviceOwner")); // 布尔
                        deviceInfos.add(deviceInfo);
                    }
                    Log.i("JUNE", "deviceInfo-->" + deviceInfos.toString());
                    // App's cache is replaced and its list is then displayed and counted.
                    // Content.device_size therefore matches what is shown.
                    App.getInstance().setDeviceInfos(deviceInfos);
                    Content.device_size = App.getInstance().getDeviceInfos().size();
                    showDeviceList(App.getInstance().getDeviceInfos());
                    if (mIsRunning) {
                        getHandler().removeMessages(GET_DEVICE_LIST);
                        getHandler().sendEmptyMessageDelayed(GET_DEVICE_LIST, GET_DEVICE_TIME);
                    }
                    if (mPullToRefresh != null) {
                        mPullToRefresh.finishRefresh();
                    }
                }
            });
    }

    /**
     * Sorts each device by its owner flag into the owned or the shared list and adds every device
     * to the full list. For example, devices with owner flags true, false, true give two owned
     * rows, one shared row and three rows in the full list. An empty input empties both lists on
     * screen.
     */
    private void showDeviceList(List<ApplianceInfo> applianceList) {
        if (mAllDeviceItemList == null) {
            mAllDeviceItemList = new ArrayList<HomeDeviceAdapter.DeviceItemData>();
        }
        if (mDeviceItemList == null) {
            mDeviceItemList = new ArrayList<HomeDeviceAdapter.DeviceItemData>();
        }
        if (mSharedDeviceItemList == null) {
            mSharedDeviceItemList = new ArrayList<HomeDeviceAdapter.DeviceItemData>();
        }
        mAllDeviceItemList.clear();
        mDeviceItemList.clear();
        mSharedDeviceItemList.clear();
        for (int i = 0; i < applianceList.size(); i++) {
            ApplianceInfo info = applianceList.get(i);
            if (info.isDeviceOwner()) {
                mDeviceItemList.add(new HomeDeviceAdapter.DeviceItemData(HomeDeviceAdapter.TYPE_ITEM_DATA, info));
            } else {
                mSharedDeviceItemList.add(new HomeDeviceAdapter.DeviceItemData(HomeDeviceAdapter.TYPE_ITEM_DATA, info));
            }
            mAllDeviceItemList.add(new HomeDeviceAdapter.DeviceItemData(HomeDeviceAdapter.TYPE_ITEM_DATA, info));
        }
        // Both adapters read the lists refilled above, so notifying them is enough to redraw.
        mDeviceListAdapter.notifyDataSetChanged();
        mSharedDeviceListAdapter.notifyDataSetChanged();
    }

    private void getDeviceList() {
        // Every refresh path goes through here: resume, pull-to-refresh, the timer, offline taps
        // and receiver updates.
        getConfiguredDeviceList();
    }

    private void queryB5ForDehumi() {
        // Needs a current device to send the command to. Without one, no loading dialog is shown.
        if (Content.currDevice == null) {
            return;
        }
        showLoadDialog();
        mApi.transportCmdB5ForDeHumi(Content.currDevice, MideaSharePreference.getInstance(getActivity().getApplicationContext()),
                new CommandB5DeHumiResponse() {
                    @Override
                    public void notifyData(DeviceBean deviceBean) {
                        dismissLoadDialog();
                        // A DeviceStatus result is only stored in Content.currstatus. No screen
                        // opens for it.
                        if (deviceBean instanceof DeviceStatus) {
                            Content.currstatus = (DeviceStatus) deviceBean;
                            return;
                        }
                        Intent intent = new Intent(getActivity(),
                                DehumidifierActivity.class);
                        // Any other non-null result is cast to DeHumiFunctions, and its AutoDehumi
                        // flag and the object go to the dehumidifier screen. A null result opens
                        // that screen without extras.
                        if (deviceBean != null) {
                            DeHumiFunctions deHumiFunctions = (DeHumiFunctions) deviceBean;
                            intent.putExtra("AutoDehumi", deHumiFunctions.AutoDehumi);
                            intent.putExtra("DeHumiFunctions_KEY", deHumiFunctions);
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void notifyErrorData(BaseMessage error, DeHumiFunctions deHumiFunctions) {
                        dismissLoadDialog();
                        Intent intent = new Intent(getActivity(),
                                DehumidifierActivity.class);
                        if (deHumiFunctions != null) {
                            intent.putExtra("AutoDehumi", deHumiFunctions.AutoDehumi);
                            intent.putExtra("DeHumiFunctions_KEY", deHumiFunctions);
                        }
                        startActivity(intent);
                    }
                });
    }

    /**
     * The result decides the handler message: no function data or a DeviceStatus posts 2, which
     * opens the air conditioner screen. Result 0 stores the functions and posts 2. Result -99
     * stores them and posts 7, which shows the function picker. An error posts -1 with the error
     * attached.
     */
    private void queryDeviceInfo() {
        showLoadDialog();
        mApi.queryDeviceInfo(Content.currDevice, MideaSharePreference.getInstance(getActivity().getApplicationContext()),
                new QueryDeviceInfoResponse() {
                    @Override
                    public void notifyData(int result, DeviceBean status, DeviceBean t) {
                        Log.i("li_y", "null == funcs " + (t == null));
                        if (t instanceof DeviceStatus || t == null) {
                            // Returns before the dismissLoadDialog call at the end of this method.
                            // handleMsg dismisses the loading dialog first when it gets message 2.
                            getHandler().sendEmptyMessage(2);
                            return;
                        }
                        if (result == 0) {
                            // The chained assignment makes Content.funcs and Content.currFuncs the
                            // same CmdB5 object.
                            Content.funcs = Content.currFuncs = (CmdB5) t;
                            Log.i("yun", "B5*  " + Content.currFuncs.toString());
                            getHandler().sendEmptyMessage(2);
                        } else if (result == -99) {
                            Content.funcs = Content.currFuncs = (CmdB5) t;
                            Log.i("yun", "B5**  " + Content.currFuncs.toString());
                            getHandler().sendEmptyMessage(7);
                        }
                        dismissLoadDialog();
                    }

                    @Override
                    public void notifyErrorData(BaseMessage error, DeviceBean status, DeviceBean t) {
                        dismissLoadDialog();
                        getHandler().obtainMessage(-1, error).sendToTarget();
                    }
                });
    }

    public void showReminderDialog() {
        LocationDialog.Builder builder = new LocationDialog.Builder(getActivity());
        // Each tap toggles the selected state of the agree image, which serves as a checkbox.
        builder.setOnClickListener(view -> {
            ImageView iv_agree = view.findViewById(R.id.iv_agree);
            iv_agree.setSelected(!iv_agree.isSelected());
        });
        builder.setOnOkClickListener(view -> {
            // Saves the checkbox state as "isRemindered". If it was ticked, later add-device taps
            // skip this dialog. The flow continues either way.
            SharedPreferencesTool.saveBooleanBySharedPreferences(getContext(), "isRemindered", builder.getAgreeImg().isSelected());
            builder.getDialog().dismiss();
            jumpToConfigNetFlow();
        });
        builder.create().show();
    }

    public void showDeleteDialog(final String deviceId) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(R.string.Delete_device);
        builder.setMessage(R.string.delete_device_content);
        builder.setNegativeButton(R.string.Cancel, null);
        // The confirm button only starts the SDK delete and closes the dialog right away without
        // waiting for the result. This method does not change the shown list; that comes from the
        // delete broadcast or the next reload.
        builder.setPositiveButton(R.string.yes_but, (dialog, which) -> {
            mSLKDeviceManager.deleteDevice(deviceId, new MSmartCallback() {
                @Override
                public void onError(MSmartErrorMessage error) {
                    // The result can arrive after the fragment has left its activity, and then no
                    // toast is shown.
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), StringUtils.handleErrorMessage(error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), R.string.delete_device_successful, Toast.LENGTH_SHORT).show();
                }
            });
            dialog.cancel();
        });
        builder.create().show();
    }

    /**
     * Keeps App's cached ApplianceInfo objects in step with broadcasts. It edits them in place
     * before reloading or redrawing.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("JUNE", "onReceive() ----- " + PollingService.SDK_UPDATE.equals(intent.getAction()));
            if (PollingService.SDK_UPDATE.equals(intent.getAction())) {
                int code = intent.getIntExtra("code", 0);
                Log.i("JUNE", "onReceive**************code" + code);
                ApplianceInfo changeDeviceInfo = (ApplianceInfo) intent
                        .getSerializableExtra("applianceInfo");
                List<ApplianceInfo> deviceInfos = App.getInstance().getDeviceInfos();
                // For codes 4100 and 4101 the matching device takes the new online status. For
                // 4104 the device whose id equals the old id gets the new id. The loop stops at
                // the first match, and a full reload follows whenever both objects are present.
                if (changeDeviceInfo != null && deviceInfos != null) {
                    for (int i = 0; i < deviceInfos.size(); i++) {
                        ApplianceInfo deviceInfo = deviceInfos.get(i);
                        if (code == 4101 || code == 4100) {
                            if (deviceInfo.getApplianceId().equals(changeDeviceInfo.getApplianceId())) {
                                deviceInfo.setOnlineStatus(changeDeviceInfo.isOnlineStatus());
                                break;
                            }
                        } else if (code == 4104) {
                            if (deviceInfo.getApplianceId().equals(changeDeviceInfo.getOldApplianceId())) {
                                deviceInfo.setApplianceId(changeDeviceInfo.getApplianceId());
                                break;
                            }
                        }
                    }
                    getDeviceList();
                }
            } else if (DELETE_DEVICE_UPDATE.equals(intent.getAction())) {
                String deleteDeviceId = intent.getStringExtra(DEVICE_ID_KEY);
                List<ApplianceInfo> deviceInfos = App.getInstance().getDeviceInfos();
                // Removes the first device with the given id from App's cached list and redraws
                // both lists from it. An empty or missing cache leaves the screen unchanged.
                if (deviceInfos != null && deviceInfos.size() > 0) {
                    ApplianceInfo changeDeviceInfo = null;
                    for (ApplianceInfo deviceInfo : deviceInfos) {
                        if (deviceInfo.getApplianceId().equals(deleteDeviceId)) {
                            changeDeviceInfo = deviceInfo;
                            break;
                        }
                    }
                    if (changeDeviceInfo != null) {
                        deviceInfos.remove(changeDeviceInfo);
                    }
                    showDeviceList(deviceInfos);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the polling service. A null token clears every pending handler message, so a
        // queued GET_DEVICE_LIST cannot trigger a load after destruction.
        PollingUtils.stopPolling(getActivity(), PollingService.class, PollingService.ACTION);
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            // Balances the registration made in onCreateView for this view instance.
            getActivity().unregisterReceiver(mReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Closes any loading dialog still showing so it does not outlive the fragment's
        // attachment.
        dismissLoadDialog();
        super.onDetach();
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Every message closes the loading dialog first. That includes the messages posted by
        // queryDeviceInfo.
        dismissLoadDialog();
        // Messages that arrive while detached are dropped, because each branch below needs the
        // activity.
        if (getActivity() == null) {
            return;
        }
        if (msg.what == 0) {

        } else if (msg.what == 1) {
            BaseMessage message = (BaseMessage) msg.obj;
            Toast.makeText(getActivity(), message.toString(), Toast.LENGTH_SHORT).show();
            if (message.getCode() == 3106
                    || message.getCode() == 3205
                    || message.getCode() == 4103) {
                LoginActivity.toSignInActivity(getActivity());
            }
        } else if (msg.what == 2) {
            Content.isVirtual = false;
            Intent intent = new Intent(getActivity(), AirConditionActivity.class);
            startActivity(intent);
        } else if (msg.what == 7) {
            if (functionDialog != null) {
                functionDialog.show();
            }
        } else if (msg.what == -1) {
            BaseMessage message = (BaseMessage) msg.obj;
            Toast.makeText(getActivity(), StringUtils.errorCodeToString(message.getCode()), Toast.LENGTH_SHORT).show();
            if (message.getCode() == 3106
                    || message.getCode() == 3205
                    || message.getCode() == 4103) {
                LoginActivity.toSignInActivity(getActivity());
                getActivity().finish();
            }
        } else if (msg.what == -2) {
            Toast.makeText(getActivity(),
                    R.string.The_request_is_over_time_Please_Login,
                    Toast.LENGTH_SHORT).show();
            LoginActivity.toSignInActivity(getActivity());
            getActivity().finish();
        } else if (msg.what == GET_DEVICE_LIST) {
            getDeviceList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // popupWindow is only dismissed here when it has been set.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
