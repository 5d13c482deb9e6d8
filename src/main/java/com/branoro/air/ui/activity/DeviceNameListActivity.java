/*
 * Lets the user name one appliance. loadData reads the appliance and the config flag from the
 * intent, initView fills a list from the cloud's name list, and a custom row opens a text dialog.
 * The list pick and the typed name exclude each other, and on save the list pick wins. With a name
 * and an appliance, the SDK renames the device, listeners hear of it through EventBus, the app's
 * device list reloads, and the page leaves through done, which opens the home page first when
 * coming from the adding flow.
 */
package com.branoro.air.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.adapter.DeviceNameListAdapter;
import com.branoro.air.ui.event.UpdateDeviceNameEvent;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.UserNameDialog;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.api.BusinessApi;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备命名: the name of a device (extra "ApplianceInfo_key"), picked from the cloud's list or typed. Coming from adding
 * the device (extra "config_key" true) it goes on to the home page's device list.
 */
public class DeviceNameListActivity extends JBaseActivity {

    private ApplianceInfo mApplianceInfo;
    private boolean mFromConfig;
    private final List<DeviceNameListAdapter.ItemData> mNames = new ArrayList<>();
    private DeviceNameListAdapter mAdapter;
    private String mCustomName;
    private TextView mCustomText;

    @Override
    public int setLayout() {
        return R.layout.activity_device_name_list;
    }

    @Override
    public void loadData() {
        mApplianceInfo = (ApplianceInfo) getIntent().getSerializableExtra("ApplianceInfo_key");
        mFromConfig = getIntent().getBooleanExtra("config_key", false);
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.name);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        mAdapter = new DeviceNameListAdapter(this, mNames);
        // Picking a name from the list drops a typed one, and the other way round.
        mAdapter.setPositionChangeListener(index -> {
            // Only a real position, 0 or more, clears the typed name and puts the custom row's
            // label back.
            if (index >= 0) {
                mCustomName = null;
                mCustomText.setText(R.string.name_custom);
            }
        });
        ListView listView = findViewById(R.id.device_name_list);
        listView.setAdapter(mAdapter);
        // This list has no header views, so the click position is the index into mNames.
        listView.setOnItemClickListener((parent, view, position, id) -> mAdapter.selectedPosition(position));
        mCustomText = findViewById(R.id.device_name_custom_text);
        findViewById(R.id.device_name_custom).setOnClickListener(this);
        findViewById(R.id.device_name_save).setOnClickListener(this);
        // Names are added only when errCode is "0" and result is an array of strings; any parse
        // error logs the raw reply and leaves the list as it was.
        BusinessApi.getInstance().getDeviceNameList(json -> {
            try {
                JSONObject reply = new JSONObject(json);
                if ("0".equals(reply.optString("errCode"))) {
                    JSONArray names = reply.getJSONArray("result");
                    for (int i = 0; i < names.length(); i++) {
                        mNames.add(new DeviceNameListAdapter.ItemData(names.getString(i)));
                    }
                    mAdapter.setList(mNames);
                }
            } catch (Exception e) {
                printLog("device names: " + json);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.device_name_custom: {
                final UserNameDialog.Builder builder = new UserNameDialog.Builder(this);
                builder.setTitle(R.string.name_custom);
                // The dialog starts with the device's current name, or empty text when it has
                // none.
                builder.setMessage(mApplianceInfo != null && mApplianceInfo.getName() != null ? mApplianceInfo.getName() : "");
                builder.setNegativeButton(R.string.Cancel, (dialog, which) -> dialog.dismiss());
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (StringUtils.isNotEmpty(builder.getMessage())) {
                        mCustomName = builder.getMessage().trim();
                        mCustomText.setText(mCustomName);
                        // Setting the index to -1 and redrawing clears the list's pick on screen,
                        // the counterpart of the listener above.
                        mAdapter.index = -1;
                        mAdapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                });
                builder.create().show();
                break;
            }
            case R.id.device_name_save:
                String name = mCustomName;
                // A list pick overrides a typed name.
                if (mAdapter.getSelectedPosition() >= 0) {
                    name = mNames.get(mAdapter.getSelectedPosition()).deviceName;
                }
                // With no name to save or no appliance, the page leaves without a request.
                if (StringUtils.isNotEmpty(name) && mApplianceInfo != null) {
                    save(name);
                } else {
                    done();
                }
                break;
        }
    }

    private void save(final String name) {
        showLoad();
        MSmartSDKHelper.getUserDeviceManager().modifyDeviceInfo(mApplianceInfo.getApplianceId(), name, "", new MSmartCallback() {
            @Override
            public void onComplete() {
                hideLoad();
                // Screens showing the old name learn of the new one through this event; the device
                // list reload passes no callback.
                EventBus.getDefault().post(new UpdateDeviceNameEvent(name));
                App.getInstance().updateSDKDeviceList(null);
                done();
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                hideLoad();
                // On failure the page stays open with its choice, so the user can save again.
                showToast(StringUtils.handleErrorMessage(error));
            }
        });
    }

    private void done() {
        if (mFromConfig) {
            Intent intent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP closes any activities above an existing home page in the back stack;
            // index_page is passed as the text "0".
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_page", "0");
            startActivity(intent);
        }
        // finish runs in both cases, so the naming page never stays below home.
        finish();
    }
}
