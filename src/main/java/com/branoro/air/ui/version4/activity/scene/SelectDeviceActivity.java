/*
 * Lets the user pick devices for a new scene straight from the app-wide device list held by App.
 * initView clears every device's selection flag, disables select-all when no device is online, and
 * binds the list to a grid adapter. Taps and the select-all label flip the selection flags of
 * online devices on those shared Device objects, and judgeIsAllSelect keeps the label and next
 * button in step. The next button passes the selected devices to SetSceneActivity as "deviceList".
 * This screen stays open until a 10010 event closes it.
 */
package com.branoro.air.ui.version4.activity.scene;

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
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectDeviceActivity extends JBaseActivity {

    private SmartRefreshLayout mRefreshView;
    private RecyclerView layout_container;
    private SelectDeviceRVAdapter mSelectDeviceRVAdapter;
    private TextView tv_next;
    private TextView tv_select_status;

    /**
     * Main-thread subscriber; msg 10010 finishes the activity, while null events and other codes
     * are ignored.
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
        // Views are looked up before anything else because the steps just below already use
        // tv_select_status.
        tv_next = findViewById(R.id.tv_next);
        mRefreshView = findViewById(R.id.refresh_root_layout);
        tv_select_status = findViewById(R.id.tv_select_status);
        layout_container = findViewById(R.id.layout_container);

        // Clears the selection on every app device, so this screen starts with none selected.
        if (getDeviceList() != null && getDeviceList().size() > 0) {
            for (int i = 0; i < getDeviceList().size(); i++) {
                getDeviceList().get(i).setSelect(false);
            }
        }
        if (mSelectDeviceRVAdapter != null) {
            refreshView();
        }

        // Scans for the first online device. When there is none, select-all is disabled, since its
        // handler only changes online devices.
        boolean isHasOnlineDevice = false;
        for (int i = 0; i < getDeviceList().size(); i++){
            if (getDeviceList().get(i).isOnline()){
                isHasOnlineDevice = true;
                break;
            }
        }
        if (!isHasOnlineDevice){
            tv_select_status.setEnabled(false);
        }
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        mRefreshView.setEnableAutoLoadMore(false);
        mRefreshView.setEnableLoadMore(false);
        mRefreshView.setOnRefreshListener(refreshLayout -> refreshDeviceList());

        // Picks the action from the current label text. Select-all selects every online device;
        // otherwise every online device is cleared, and offline devices keep their flags.
        // judgeIsAllSelect then recomputes the label from the flags.
        tv_select_status.setOnClickListener(view -> {
            String tvTitle = tv_select_status.getText().toString();
            String strSelectAll = getResources().getString(R.string.str_select_all);
            boolean isSelectAll = strSelectAll.equals(tvTitle);
            if (isSelectAll) {
                for (int i = 0; i < getDeviceList().size(); i++) {
                    if (getDeviceList().get(i).isOnline()) {
                        getDeviceList().get(i).setSelect(true);
                    }
                }
                tv_select_status.setText(getResources().getString(R.string.str_cancel_select_all));
            } else {
                for (int i = 0; i < getDeviceList().size(); i++) {
                    if (getDeviceList().get(i).isOnline()) {
                        getDeviceList().get(i).setSelect(false);
                    }
                }
                tv_select_status.setText(getResources().getString(R.string.str_select_all));
            }
            judgeIsAllSelect();
            refreshView();
        });

        int orientation = getResources().getConfiguration().orientation; //获取屏幕方向
        // Two grid columns in portrait and five in landscape; the spacing is 10 dp converted to
        // pixels.
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            layout_container.setLayoutManager(new GridLayoutManager(this, 2));
            layout_container.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(this, 10), 2));
        }else {
            layout_container.setLayoutManager(new GridLayoutManager(this, 5));
            layout_container.addItemDecoration(new HorizontalSpaceItemDecoration(DensityUtil.dip2px(this, 10)));
        }
        // The adapter gets the app list as returned now. Clicks on offline devices do nothing;
        // other clicks toggle the flag, redraw the grid and re-evaluate the controls.
        mSelectDeviceRVAdapter = new SelectDeviceRVAdapter(this, getDeviceList(), new SelectDeviceRVAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(Device device) {
                if (!device.isOnline()){
                    return;
                }
                device.setSelect(!device.isSelect());
                refreshView();
                judgeIsAllSelect();
            }
        });

        layout_container.setAdapter(mSelectDeviceRVAdapter);

        // Copies the selected devices in list order into a new ArrayList, which is Serializable
        // and so fits in the bundle; their flags stay set.
        tv_next.setOnClickListener(view -> {
            try {
                ArrayList<Device> deviceList = new ArrayList<>();
                for (int i = 0; i < getDeviceList().size(); i++) {
                    if (getDeviceList().get(i).isSelect()){
                        deviceList.add(getDeviceList().get(i));
                    }
                }


                // SetSceneActivity is started on top of this screen, which is not finished.
                Intent intent = new Intent(this, SetSceneActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceList", deviceList);
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Considers online devices only. The label reads cancel-select-all when none is unselected,
     * and next is enabled when at least one is selected. Example: two online devices with one
     * selected give the select-all label and an enabled next. With none online, the result is
     * cancel-select-all and a disabled next.
     */
    private void judgeIsAllSelect() {
        boolean isAllSelect = true;
        boolean isNoneSelect = true;
        for (int i = 0; i < getDeviceList().size(); i++) {
            if (getDeviceList().get(i).isOnline()) {
                if (!getDeviceList().get(i).isSelect()) {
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
     * Read from App on every call; the loops here call it again on each iteration.
     */
    public List<Device> getDeviceList() {
        return App.getInstance().getDeviceList();
    }

    /**
     * Asks the SDK to update the app device list. On success or error, the refresh animation ends
     * and the grid is redrawn on the activity handler; the returned bundles are not read.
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
     * Redraws every item; the adapter must already exist.
     */
    public void refreshView() {
        mSelectDeviceRVAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in initView and runs before the base class teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
