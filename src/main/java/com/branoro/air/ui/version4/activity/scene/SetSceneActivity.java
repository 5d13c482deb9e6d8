/*
 * Builds a new scene from the devices passed in the launching intent: they fill a grid where each
 * can be edited in a SetDeviceDialog or removed after a confirmation, and a name field gates the
 * create button. Pressing create checks the trimmed name length, converts each remaining Device to
 * a DeviceModel and sends one create request with the app id, user id and name. The shared
 * deviceList is what the adapter is given and what the request sends, so any edit or removal goes
 * through it and is followed by an adapter refresh. The server reply arrives in onSucceed or
 * onError, which close the loading indicator and show a result dialog.
 */
package com.branoro.air.ui.version4.activity.scene;

import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.adapter.SetSceneRVAdatper;
import com.branoro.air.ui.component.recyclerView.HorizontalSpaceItemDecoration;
import com.branoro.air.ui.component.recyclerView.SpaceItemDecoration;
import com.branoro.air.ui.event.MessageEvent;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.DebouncingOnClickListener;
import com.branoro.air.ui.tools.DensityUtil;
import com.branoro.air.ui.tools.Utils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.air.ui.version4.beans.DeviceModel;
import com.branoro.air.ui.version4.view.SetDeviceDialog;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SetSceneActivity extends JBaseActivity {

    private TextView et_name;
    private RecyclerView layout_container;
    private SetSceneRVAdatper setSceneRVAdatper;
    private TextView tv_create;


    /**
     * Working list of the scene's devices; it is handed to the adapter, shrunk by the delete
     * dialog and read in order when the create request is built.
     */
    private List<Device> deviceList = new ArrayList<>();
    /**
     * Most recent delete confirmation dialog; each call of showDialogToDelect replaces it.
     */
    private CustomDialog mDialog;

    @Override
    public void loadData() {


    }

    @Override
    public void initBar() {
        initTitle(R.string.str_set_scene);
        initTopLeft(true, R.drawable.icon_back);
    }


    @Override
    public void initView() {

        // The 'deviceList' extra must be present, since it goes straight into addAll.
        List<Device> deviceList_ = (List<Device>)getIntent().getSerializableExtra("deviceList");
        deviceList.addAll(deviceList_);

        et_name = findViewById(R.id.et_name);

        // Both pull-to-refresh and load-more are turned off, so neither gesture starts a reload on
        // this screen.
        SmartRefreshLayout refreshLayout = findViewById(R.id.refresh_root_layout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        layout_container = findViewById(R.id.layout_container);

        // Portrait uses 2 columns with SpaceItemDecoration; landscape uses spanCount * 2 + 1 = 5
        // columns with HorizontalSpaceItemDecoration. Both use a 10 dp gap converted to pixels.
        int spanCount = 2;
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layout_container.setLayoutManager(new GridLayoutManager(this, spanCount));
            layout_container.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(this, 10), spanCount));
        } else {
            layout_container.setLayoutManager(new GridLayoutManager(this, spanCount * 2 + 1));
            layout_container.addItemDecoration(new HorizontalSpaceItemDecoration(DensityUtil.dip2px(this, 10)));
        }

        // Tapping a device opens a SetDeviceDialog bound to that Device; on confirm the whole grid
        // is redrawn, so any change the dialog made to that object is shown.
        setSceneRVAdatper = new SetSceneRVAdatper(this, deviceList, new SetSceneRVAdatper.OnItemClickListener() {
            @Override
            public void OnItemClick(Device device) {

                SetDeviceDialog myDialog = new SetDeviceDialog.Builder(SetSceneActivity.this).create();
                myDialog.setDevice(device);
                myDialog.setOnConfirmClickListener(new SetDeviceDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClick() {
                        setSceneRVAdatper.notifyDataSetChanged();
                    }
                });

                myDialog.show();


            }


        });
        // The delete button goes through a confirmation dialog before anything is removed.
        setSceneRVAdatper.setOnDelectBtnClickListener(new SetSceneRVAdatper.OnDelectBtnClickListener() {
            @Override
            public void OnDelectBtnClick(Device device) {
                showDialogToDelect(device);
            }
        });
        layout_container.setAdapter(setSceneRVAdatper);

        tv_create = findViewById(R.id.tv_create);

        // Keeps the create button enabled only while the trimmed name has at least 5 characters,
        // e.g. "Home" leaves it disabled and "Bedroom" enables it.
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() >= 5) {
                    tv_create.setEnabled(true);
                } else {
                    tv_create.setEnabled(false);
                }
            }
        });
        tv_create.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The name is checked again on click because the button state covers only the
                // lower bound; names over 30 characters are rejected here, so an accepted name is
                // 5 to 30 characters long after trimming.
                String scenarioName = et_name.getText().toString().trim();
                if (scenarioName.length() > 30) {
                    Utils.showErrorDialog(SetSceneActivity.this, getString(R.string.please_input_less_than_30_characters_for_the_scenario_name), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    return;
                }

                // A trimmed length of 4 or less, e.g. "Home", stops here with an error dialog and
                // no request.
                if (scenarioName.length() <= 4) {
                    Utils.showErrorDialog(SetSceneActivity.this, getString(R.string.please_input_more_than_3_characters_for_the_scene_name), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    return;
                }
                // Request body: app id, current user id, scene name and deviceList, the last as
                // the fastjson tree of one DeviceModel per device in list order; an empty list is
                // still sent.
                Map<String, Object> map = new HashMap<>();
                map.put("appId", Constant.APPID);
                map.put("userId", Content.userInfo.getId());
                map.put("scenarioName", scenarioName);
                List<DeviceModel> deviceModels = new ArrayList<>();
                for (int i = 0; i < deviceList.size(); i++) {
                    DeviceModel deviceModel = DeviceModel.DeviceChangeToDeviceModel(deviceList.get(i));
                    deviceModels.add(deviceModel);
                }
                map.put("deviceList", JSON.toJSON(deviceModels));

                // The loading indicator shown here is hidden in onSucceed or onError.
                showLoad();
                // The activity itself is the callback, so the reply lands in onSucceed or onError
                // below.
                RequestUtils.request("/scenario/oversea/app/scenario/create", map, SetSceneActivity.this);

            }
        });
    }

    @Override
    public void onSucceed(String url, ResultModel model) {

        super.onSucceed(url, model);
        hideLoad();
        // An empty or null error code is treated as a failed reply; checking it first also keeps
        // the equals calls below from running on null.
        if (TextUtils.isEmpty(model.getErrCode())) {
            Utils.showErrorDialog(SetSceneActivity.this, "http error!", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return;
        }
        // Code "0" is success: closing its dialog posts MessageEvent 10010 for subscribers and
        // then finishes this screen. Code "8403" shows the name-exists message, and any other code
        // shows the server's errMsg.
        if (model.getErrCode().equals("0")) {
            Utils.showSuccessDialog(SetSceneActivity.this, getString(R.string.please_press_execute_to_trigger_this_action), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new MessageEvent(10010));
                    finish();
                }
            });
        } else if (model.getErrCode().equals("8403")) {
            Utils.showErrorDialog(SetSceneActivity.this, getString(R.string.name_existed_please_change_name), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            Utils.showErrorDialog(SetSceneActivity.this, model.getErrMsg(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        Log.e("devlog", "devlog");
        Log.e("devlog", "devlog");
    }

    @Override
    public void onError(MSmartErrorMessage errorMessage) {
        // Hides the loading indicator and shows the SDK's error text; the screen stays open, so
        // create can be pressed again.
        super.onError(errorMessage);
        hideLoad();
        Utils.showErrorDialog(SetSceneActivity.this, errorMessage.errorMessage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        Log.e("devlog", "devlog");
        Log.e("devlog", "devlog");
    }


    /**
     * Asks for confirmation and, on yes, removes every entry whose device id equals the tapped
     * device's id, so duplicates of that id all go, then redraws the grid. The Iterator's remove
     * is used because removing from the list inside a for-each loop would throw
     * ConcurrentModificationException. The dialog is not cancelable, so the user must answer yes
     * or no, and it is not shown once the activity is finishing.
     */
    public void showDialogToDelect(Device device) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.are_you_sure_to_delete));
        builder.setPositiveButton(R.string.yes_but, (dialog, which) -> {
            dialog.dismiss();

            Iterator<Device> iterator = deviceList.iterator();
            while (iterator.hasNext()) {
                Device device_ = iterator.next();
                if (device_.getDeviceId().equals(device.getDeviceId())) {
                    iterator.remove();
                }
            }
            setSceneRVAdatper.notifyDataSetChanged();
        });

        builder.setNegativeButton(R.string.no_but, (dialog, which) -> dialog.dismiss());

        mDialog = builder.create();
        mDialog.setCancelable(false);

        if (!mDialog.isShowing() && !isFinishing()) {
            mDialog.show();
        }
    }


    @Override
    public int setLayout() {
        return R.layout.activity_name_the_scene;
    }
}
