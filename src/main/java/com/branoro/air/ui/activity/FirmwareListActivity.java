/*
 * Lists the app's devices so the user can pick one for a firmware update. Rows are built from
 * App's shared device list into mDeviceItemList, the same list object the HomeDeviceAdapter was
 * given. refresh rebuilds those rows on every resume and after a pull-to-refresh has reloaded the
 * list through the SDK. Tapping a row clears that device's firmware reminder flag; if the device
 * is online the tap then opens FirmwareUpdateActivity with its id and type, and if it is offline
 * it only gets a toast.
 */
package com.branoro.air.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.adapter.HomeDeviceAdapter;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b>空调固件更新<br>
 */

public class FirmwareListActivity extends JBaseActivity {
    /**
     * Handed to the adapter in initView; showDeviceList clears and refills this same instance,
     * because the adapter would not see a newly created list.
     */
    private List<HomeDeviceAdapter.DeviceItemData> mDeviceItemList;   /* 用于加载到ListView的数据 */

    private ListView mDeviceListView;                             /* 设备列表面板 */
    private HomeDeviceAdapter mDeviceListAdapter;                     /* 设备列表适配器 */
    private SmartRefreshLayout mRefreshView;

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.me_firmware_update);
        initTopRight(false, 0, 0);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_firmware_list;
    }

    @Override
    public void initView() {

        mRefreshView = findViewById(R.id.layout);
        // Load-more is switched off in both forms, so only pull-down refresh is active.
        mRefreshView.setEnableAutoLoadMore(false);
        mRefreshView.setEnableLoadMore(false);
        mRefreshView.setOnRefreshListener((refreshLayout)-> refreshDeviceList());

        mDeviceListView = (ListView) findViewById(R.id.device_list_view);
        if (mDeviceItemList == null) {
            mDeviceItemList = new ArrayList<>();
        }
        mDeviceListAdapter = new HomeDeviceAdapter(this, mDeviceItemList);
        mDeviceListView.setAdapter(mDeviceListAdapter);
        mDeviceListView.setOnItemClickListener((parent, view, position, id)-> {
            HomeDeviceAdapter.DeviceItemData entry = (HomeDeviceAdapter.DeviceItemData)parent.getItemAtPosition(position);
            // Only data rows react; rows of any other adapter type, and rows without appliance
            // info or id, are ignored.
            if (entry.getType() == HomeDeviceAdapter.TYPE_ITEM_DATA) {
                        /* 设备item被点击*/
                if (entry.getApplianceInfo() != null) {
                    if (entry.getApplianceInfo().getApplianceId() != null) {
                        if (entry.getApplianceInfo().isOnlineStatus()) {
                            if (entry.getApplianceInfo().isFirmwareUpdateNeedRemind()) {
                                // The flag is cleared on the device held by App as well as on the
                                // tapped entry, because refresh rebuilds every row from App's
                                // list.
                                App.getInstance().getDeviceById(entry.getApplianceInfo().getApplianceId()).getApplianceInfo().setFirmwareUpdateNeedRemind(false);
                                entry.getApplianceInfo().setFirmwareUpdateNeedRemind(false);
                                refresh();
                            }
                            if (entry.getApplianceInfo() != null) {
                                printLog("applianceId=" + entry.getApplianceInfo().getApplianceId());
                                Intent intent = new Intent(this, FirmwareUpdateActivity.class);
                                // The update screen reads both extras in its loadData and closes
                                // itself when the id is empty.
                                intent.putExtra(FirmwareUpdateActivity.APPLIANCE_ID_KEY, entry.getApplianceInfo().getApplianceId());
                                intent.putExtra(FirmwareUpdateActivity.APPLIANCE_TYPE_KEY, entry.getApplianceInfo().getApplianceType());
                                navigate(intent);
                            }
                        } else {
                            // Offline devices lose their reminder flag in the same way, but no
                            // update screen is opened.
                            if (entry.getApplianceInfo().isFirmwareUpdateNeedRemind()) {
                                App.getInstance().getDeviceById(entry.getApplianceInfo().getApplianceId()).getApplianceInfo().setFirmwareUpdateNeedRemind(false);
                                entry.getApplianceInfo().setFirmwareUpdateNeedRemind(false);
                                refresh();
                            }
                            showToast("Please keep the device online");
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows from App's list each time the screen comes back, for example after the
        // update screen closes.
        refresh();

    }

    @Override
    public void loadData() {
        // A cached non-empty list is shown straight away; otherwise App is asked to query the
        // list, and this call does not fill the rows itself.
        if (getDeviceList() != null && getDeviceList().isEmpty() == false) {
            showDeviceList(getDeviceList());
        }
        else {
            App.getInstance().queryDeviceList();
        }
    }

    /**
     * 用SDK刷新设备列表
     */
    private void refreshDeviceList() {
        App.getInstance().updateSDKDeviceList(new MSmartDataCallback<List<Bundle>>() {
            @Override
            public void onComplete(List<Bundle> devices) {
                // Both completion and error stop the pull-down spinner; only completion redraws
                // the rows, and the returned Bundles are not read here.
                mRefreshView.finishRefresh();

                refresh();
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                mRefreshView.finishRefresh();
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        showDeviceList(getDeviceList());
    }

    /**
     * 用于提供设备列表
     */
    public List<Device> getDeviceList(){
        return App.getInstance().getDeviceList();
    }

    /**
     * 展示设备列表
     */
    private void showDeviceList(List<Device> deviceList) {
        if (mDeviceItemList == null) {
            mDeviceItemList = new ArrayList<>();
        }

        mDeviceItemList.clear();

        // A null list is treated as empty, so the rows are cleared and the view shows no devices.
        for (Device device : deviceList != null ? deviceList : new ArrayList<Device>()) {
            mDeviceItemList.add(new HomeDeviceAdapter.DeviceItemData(HomeDeviceAdapter.TYPE_ITEM_DATA, device.getApplianceInfo()));
        }

        if (mDeviceListAdapter != null) {
            // The adapter is null if this runs before initView; the rows are then only stored in
            // the list.
            mDeviceListAdapter.notifyDataSetChanged();
        }
    }
}
