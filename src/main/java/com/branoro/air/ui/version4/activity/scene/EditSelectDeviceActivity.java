/*
 * Lets the user pick more devices for a scene that already has some. initView reads the scene's
 * devices from the launching intent and keeps only the app-wide devices whose id matches none of
 * their appliance ids. It clears those devices' selection flags and shows them in a grid adapter.
 * Taps and the select-all label flip the selection flag of online devices, and judgeIsAllSelect
 * then updates the label and the next button. The next button turns the selected devices into
 * DeviceModel objects and returns them to the caller under "addDeviceModelList" with RESULT_OK
 * before closing.
 */
package com.branoro.air.ui.version4.activity.scene;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.adapter.SelectDeviceRVAdapter;
import com.branoro.air.ui.component.recyclerView.HorizontalSpaceItemDecoration;
import com.branoro.air.ui.component.recyclerView.SpaceItemDecoration;
import com.branoro.air.ui.event.MessageEvent;
import com.branoro.air.ui.tools.DensityUtil;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.air.ui.version4.beans.DeviceModel;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditSelectDeviceActivity extends JBaseActivity {
    public static final int ON_EDITSELECTDEVICEACTIVITY_FINISH = 100;

    private SmartRefreshLayout mRefreshView;
    private RecyclerView layout_container;
    private SelectDeviceRVAdapter mSelectDeviceRVAdapter;
    private TextView tv_next;
    private TextView tv_select_status;
    /**
     * Devices already in the scene, as passed in by the caller; only their applianceId is read
     * here.
     */
    private List<DeviceModel> deviceModelList;
    /**
     * Candidates shown in the grid: app devices not yet in the scene. The adapter, the select-all
     * handler, judgeIsAllSelect and the next button all read and change this same list.
     */
    private List<Device> deviceList = new ArrayList<>();

    /**
     * Delivered on the main thread; an event with msg 10010 closes this screen, while null events
     * and any other code are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event){
        if (event == null){
            return;
        }

        switch (event.msg){
            case 10010:
                finish();
                break;
        }
    }

    @Override
    public void initBar() {
        initTitle(R.string.select_device);
        initTopLeft(true, R.drawable.icon_back);
    }

    @Override
    public void initView() {
        // Registration here is undone in onDestroy. The intent must carry a "deviceModelList"
        // extra, since the filter loop below calls size() on it without a null check.
        EventBus.getDefault().register(this);

        //获取场景设备列表
        deviceModelList = (List<DeviceModel>) getIntent().getSerializableExtra("deviceModelList");

        //筛选出不在场景设备列表中的家庭设备
        for (int i = 0; i < getDeviceList().size(); i++){
            // Set when the device id equals some applianceId in the scene list, and only devices
            // left with false are added, so a device already in the scene is skipped. Example: app
            // devices A, B, C with scene ids [B] give candidates A and C.
            boolean isNeedAdd = false;
            for (int j = 0; j < deviceModelList.size(); j++){
                if (getDeviceList().get(i).getDeviceId().equals(deviceModelList.get(j).applianceId)) {
                    isNeedAdd = true;
                    break;
                }
            }
            if (!isNeedAdd) {
                deviceList.add(getDeviceList().get(i));
            }
        }

        // Any selection flag still set on these Device objects is cleared, so the grid opens with
        // nothing selected.
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                deviceList.get(i).setSelect(false);
            }
        }
        if (mSelectDeviceRVAdapter != null) {
            refreshView();
        }

        mRefreshView = findViewById(R.id.refresh_root_layout);
        mRefreshView.setEnableAutoLoadMore(false);
        mRefreshView.setEnableLoadMore(false);
        // Pull-to-refresh only, with load-more switched off; a pull refetches the device list
        // through the SDK.
        mRefreshView.setOnRefreshListener(refreshLayout -> refreshDeviceList());

        tv_select_status = findViewById(R.id.tv_select_status);
        // Chooses the action by comparing the visible label with the select-all string. If it
        // reads select-all, every online candidate is selected; otherwise every online candidate
        // is cleared. Offline devices are never touched.
        tv_select_status.setOnClickListener(view -> {
            String tvTitle = tv_select_status.getText().toString();
            String strSelectAll = getResources().getString(R.string.str_select_all);
            boolean isSelectAll = strSelectAll.equals(tvTitle);
            if (isSelectAll) {
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).isOnline()) {
                        deviceList.get(i).setSelect(true);
                    }
                }
                tv_select_status.setText(getResources().getString(R.string.str_cancel_select_all));
            } else {
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).isOnline()) {
                        deviceList.get(i).setSelect(false);
                    }
                }
                tv_select_status.setText(getResources().getString(R.string.str_select_all));
            }
            // The label is then recomputed from the actual flags. Example: with no online devices,
            // judgeIsAllSelect treats them as both all selected and none selected, so the label
            // always ends as cancel-select-all and next stays disabled.
            judgeIsAllSelect();
            refreshView();
        });
        layout_container = findViewById(R.id.layout_container);

        int orientation = getResources().getConfiguration().orientation; //获取屏幕方向
        // Two columns for portrait and five for landscape; the 10 dp item spacing is converted to
        // pixels.
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            layout_container.setLayoutManager(new GridLayoutManager(this, 2));
            layout_container.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(this, 10), 2));
        }else {
            layout_container.setLayoutManager(new GridLayoutManager(this, 5));
            layout_container.addItemDecoration(new HorizontalSpaceItemDecoration(DensityUtil.dip2px(this, 10)));
        }

        mSelectDeviceRVAdapter = new SelectDeviceRVAdapter(this, deviceList, new SelectDeviceRVAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(Device device) {
                // Offline devices can't be selected. For an online device the flag is toggled, the
                // grid redrawn and the label and next button re-evaluated.
                if (!device.isOnline()){
                    return;
                }
                device.setSelect(!device.isSelect());
                refreshView();
                judgeIsAllSelect();
            }
        });

        layout_container.setAdapter(mSelectDeviceRVAdapter);

        tv_next = findViewById(R.id.tv_next);
        // Collects the selected candidates in list order and clears their flags, so these Device
        // objects leave this screen unselected.
        tv_next.setOnClickListener(view -> {
            List<Device> deviceList_new = new ArrayList<>();
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).isSelect()){
                    deviceList_new.add(deviceList.get(i));
                    deviceList.get(i).setSelect(false);
                }
            }
            List<DeviceModel> addDeviceModelList = new ArrayList<>();
            for (int i = 0; i < deviceList_new.size(); i++){
                // Each selected Device is turned into the DeviceModel form that the scene list
                // uses.
                DeviceModel deviceModel = DeviceModel.DeviceChangeToDeviceModel(deviceList_new.get(i));
                addDeviceModelList.add(deviceModel);
            }
            // The launching intent is reused as the result and carries the new models under
            // "addDeviceModelList"; the cast holds because an ArrayList is Serializable.
            Intent intent2 = getIntent();
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("addDeviceModelList", (Serializable) addDeviceModelList);
            intent2.putExtras(bundle2);
            setResult(Activity.RESULT_OK,intent2);
            finish();
        });
    }

    /**
     * Looks only at online devices. The label shows cancel-select-all when none of them is
     * unselected, and next is enabled when at least one is selected. Example: three online devices
     * with two selected give the select-all label and an enabled next button.
     */
    private void judgeIsAllSelect() {
        boolean isAllSelect = true;
        boolean isNoneSelect = true;
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).isOnline()) {
                if (!deviceList.get(i).isSelect()) {
                    isAllSelect = false;
                }else {
                    isNoneSelect = false;
                }
            }

        }

        if (isAllSelect) {
            tv_select_status.setText(getResources().getString(R.string.str_cancel_select_all));
        } else {
            tv_select_status.setText(getResources().getString(R.string.str_select_all));
        }

        if (isNoneSelect){
            tv_next.setEnabled(false);
        }else {
            tv_next.setEnabled(true);
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_select_device;
    }

    /**
     * Read from the App instance on each call rather than kept in a field.
     */
    public List<Device> getDeviceList() {
        return App.getInstance().getDeviceList();
    }

    /**
     * Asks the SDK to update the app device list. Success and error are handled alike: on the
     * activity handler, the refresh animation ends and the grid is redrawn. The returned bundles
     * are not read.
     */
    private void refreshDeviceList() {
        App.getInstance().updateSDKDeviceList(new MSmartDataCallback<List<Bundle>>() {
            @Override
            public void onComplete(List<Bundle> data) {

                if (getHandler() != null) {
                    getHandler().post(() -> {
                        if (mRefreshView != null) {
                            mRefreshView.finishRefresh();
                        }
                        if (mSelectDeviceRVAdapter != null) {
                            refreshView();
                        }
                    });
                }
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                if (getHandler() != null) {
                    getHandler().post(() -> {
                        if (mRefreshView != null) {
                            mRefreshView.finishRefresh();
                        }
                        if (mSelectDeviceRVAdapter != null) {
                            refreshView();
                        }
                    });
                }
            }

        });
    }

    /**
     * Redraws every item; the adapter must already exist, which is why the refresh callbacks check
     * it first.
     */
    public void refreshView() {
        mSelectDeviceRVAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in initView so the bus stops delivering events here, and runs
        // before the base teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
