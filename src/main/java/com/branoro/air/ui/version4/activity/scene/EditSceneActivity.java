/*
 * Lets the user edit one scene received in the "sceneModel" extra: rename it, add or remove its
 * devices, set each device's mode, save it, or delete the whole scene. initView fills in each
 * scene entry's name and online state from the app-wide device list, drops entries whose name is
 * still empty, and shows the rest in a grid. judeIsSelectAllDevice keeps or removes a trailing
 * "add" tile depending on whether every known device is already in the scene. Renaming and adding
 * devices go through child activities whose results come back in onActivityResult. Save and delete
 * send requests through RequestUtils; on success each posts a MessageEvent on EventBus and
 * finishes the activity.
 */
package com.branoro.air.ui.version4.activity.scene;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.adapter.EditSceneRVAdapter;
import com.branoro.air.ui.component.recyclerView.HorizontalSpaceItemDecoration;
import com.branoro.air.ui.component.recyclerView.SpaceItemDecoration;
import com.branoro.air.ui.event.MessageEvent;
import com.branoro.air.ui.tools.CommontTipsDialog;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.DebouncingOnClickListener;
import com.branoro.air.ui.tools.DensityUtil;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.Utils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.air.ui.version4.beans.DeviceModel;
import com.branoro.air.ui.version4.beans.SceneModel;
import com.branoro.air.ui.version4.view.SetDeviceModelDialog;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description: 编辑场景
 */
public class EditSceneActivity extends JBaseActivity {
    private TextView tv_name;
    private SmartRefreshLayout refresh_root_layout;
    private RecyclerView layout_container;
    private EditSceneRVAdapter editSceneRVAdapter;
    /**
     * The scene being edited. Its deviceList is the same list instance the adapter shows, so every
     * add, remove or mode change is made in place on it and then shown with notifyDataSetChanged.
     */
    private SceneModel sceneModel;
    /**
     * Holds the most recently created confirmation dialog, whether for deleting a device or the
     * whole scene.
     */
    private CustomDialog mDialog;
    private TextView tv_save;

    @Override
    public void initBar() {
        initTitle(R.string.str_edit_scene);
        initTopLeft(true, R.drawable.icon_back);
        // The top-right text button is labelled delete; onClick treats taps on
        // layout_top_right_text as the request to delete the whole scene.
        initTopRight(true, 1, R.string.delete);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView() {
        // Without the extra nothing else is set up, so editSceneRVAdapter stays null and no
        // listeners are attached.
        sceneModel = (SceneModel) getIntent().getSerializableExtra("sceneModel");
        if (sceneModel == null) {
            return;
        }

        tv_name = findViewById(R.id.tv_name);
        tv_name.setText(sceneModel.scenarioName);
        tv_name.setOnClickListener(view -> {
            Intent intent = new Intent(EditSceneActivity.this, EditSceneNameActivity.class);
            // The current text on screen is sent rather than scenarioName, so a second rename
            // starts from the name chosen the first time.
            intent.putExtra("name", tv_name.getText().toString());
            startActivityForResult(intent, EditSceneNameActivity.ON_EDITSCENENAMEACTIVITY_RESULT);
        });
        // With no device list the grid, the adapter, the delete handling and the save button's
        // listener are never set up.
        if (sceneModel.deviceList == null) {
            return;
        }
        // For each app device, copies its name and online state onto the first scene entry with
        // the same id; the break means a second scene entry with that id is not updated.
        // getDeviceId must be non-null because equals is called on it.
        List<Device> deviceList = App.getInstance().getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            for (int j = 0; j < sceneModel.deviceList.size(); j++) {
                if (deviceList.get(i).getDeviceId().equals(sceneModel.deviceList.get(j).applianceId)) {
                    sceneModel.deviceList.get(j).applianceName = deviceList.get(i).getName();
                    sceneModel.deviceList.get(j).isOnline = deviceList.get(i).isOnline();
                    break;
                }
            }
        }
        // A scene entry that matched no app device and arrived without a name is dropped here, so
        // it is neither shown nor sent on save.
        Iterator<DeviceModel> iterator = sceneModel.deviceList.iterator();
        while (iterator.hasNext()) {
            DeviceModel deviceModel = iterator.next();
            if (TextUtils.isEmpty(deviceModel.applianceName)) {
                iterator.remove();
            }
        }
        refresh_root_layout = findViewById(R.id.refresh_root_layout);
        refresh_root_layout.setEnableLoadMore(false);
        refresh_root_layout.setEnableRefresh(false);
        layout_container = findViewById(R.id.layout_container);
        // Portrait uses a 2-column grid and landscape a 5-column grid; in both the 10dp spacing is
        // converted to pixels for the item decoration.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            layout_container.setLayoutManager(layoutManager);
            layout_container.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(this, 10f), 2));
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
            layout_container.setLayoutManager(layoutManager);
            layout_container.addItemDecoration(new HorizontalSpaceItemDecoration(DensityUtil.dip2px(this, 10f)));
        }
        editSceneRVAdapter = new EditSceneRVAdapter(this, sceneModel.deviceList, new EditSceneRVAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(final DeviceModel deviceModel) {
                if (deviceModel.isAdd) {
                    Intent intent = new Intent(EditSceneActivity.this, EditSelectDeviceActivity.class);
                    Bundle bundle = new Bundle();
                    // The picker gets the current list, add tile included, and its result comes
                    // back under request code 100. The cast requires the list's runtime class to
                    // be Serializable.
                    bundle.putSerializable("deviceModelList", (Serializable) sceneModel.deviceList);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                } else {
                    // Taps on offline devices are ignored, so their mode cannot be set.
                    if (deviceModel.isOnline == false) {
                        return;
                    }
                    SetDeviceModelDialog setDeviceModelDialog =
                            new SetDeviceModelDialog.Builder(EditSceneActivity.this).create();
                    setDeviceModelDialog.setDeviceModel(deviceModel);
                    setDeviceModelDialog
                            .setOnConfirmClickListener(new SetDeviceModelDialog.OnConfirmClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    // Confirming the mode dialog only redraws the grid; the list
                                    // itself is not changed here.
                                    editSceneRVAdapter.notifyDataSetChanged();
                                }
                            });
                    setDeviceModelDialog.show();
                }
            }
        });
        layout_container.setAdapter(editSceneRVAdapter);

        editSceneRVAdapter.setOnDelectBtnClickListener(new EditSceneRVAdapter.OnDelectBtnClickListener() {
            @Override
            public void OnDelectBtnClick(DeviceModel deviceModel) {
                //只剩最后一个设备时，单独提示
                if (sceneModel.deviceList.size() == 1) {

                    // A single entry left means it is the last device, so the stronger warning is
                    // shown.
                    showDialogToDelectLastOne(deviceModel);
                } else if (sceneModel.deviceList.size() == 2) {
                    // Two entries that include the add tile hold only one real device. For
                    // example, [A, add] gets the last-device warning, but [A, B] gets the plain
                    // one.
                    boolean haveAddBtn = false;
                    for (int i = 0; i < sceneModel.deviceList.size(); i++) {
                        if (sceneModel.deviceList.get(i).isAdd) {
                            haveAddBtn = true;
                            break;
                        }
                    }
                    if (haveAddBtn) {
                        showDialogToDelectLastOne(deviceModel);
                    } else {
                        showDialogToDelect(deviceModel);
                    }
                } else {
                    showDialogToDelect(deviceModel);
                }

            }
        });
        tv_save = findViewById(R.id.tv_save);
        // The debouncing listener keeps quick repeated taps from sending more than one update
        // request.
        tv_save.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", Content.userInfo.getId());
                params.put("scenarioId", sceneModel.scenarioId);
                params.put("scenarioName", tv_name.getText().toString());
                // The add tile must not be sent to the server. Only the first one is removed,
                // since judeIsSelectAllDevice keeps at most one. It stays out of the list after
                // a successful save and is put back if the save fails.
                Iterator<DeviceModel> iterator = sceneModel.deviceList.iterator();
                while (iterator.hasNext()) {
                    DeviceModel deviceModel = iterator.next();
                    if (deviceModel.isAdd) {
                        iterator.remove();
                        break;
                    }
                }
                // The list is converted with fastjson after the add tile has been removed, so only
                // real devices reach the server.
                params.put("deviceList", JSON.toJSON(sceneModel.deviceList));
                showLoad();
                RequestUtils.request("/scenario/oversea/app/scenario/update", params, new MSmartDataCallback<Bundle>() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        hideLoad();
                        // A reply without a "data" key is treated as a network failure.
                        if (bundle.containsKey("data")) {
                            ResultModel com = JSON.parseObject(bundle.getString("data"), ResultModel.class);
                            if (com.getErrCode().equals("0")) {
                                // Only errCode "0" counts as success; the success dialog's button
                                // then posts event 10012 and closes the screen.
                                showSuccessDialog(getString(R.string.please_press_execute_to_trigger_this_action));
                            } else if (com.getErrCode().equals("8403")) {
                                // On every failure path the add tile is rebuilt before the error
                                // shows, so the user can keep editing.
                                judeIsSelectAllDevice();
                                Utils.showErrorDialog(EditSceneActivity.this, getString(R.string.name_existed_please_change_name), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });
                            } else {
                                judeIsSelectAllDevice();
                                // Integer.valueOf throws NumberFormatException if the server
                                // returns an error code that is not a number.
                                showErrorDialog(StringUtils.errorCodeToString(Integer.valueOf(com.getErrCode())));
                            }
                        } else {
                            judeIsSelectAllDevice();
                            showErrorDialog("Network exception,please try again later");
                        }
                    }

                    @Override
                    public void onError(MSmartErrorMessage sceneDeviceListErrorMessage) {
                        EditSceneActivity.super.onError(sceneDeviceListErrorMessage, false);
                        hideLoad();
                        judeIsSelectAllDevice();
                        showErrorDialog(sceneDeviceListErrorMessage.errorMessage);
                    }
                });

            }
        });

        //判断是否是全选条件
        judeIsSelectAllDevice();

    }

    /**
     * Decides whether every device in the app list is already in the scene, ignoring add tiles. If
     * so, it removes all add tiles; if not, it appends one only when none is present. For example,
     * app devices {A, B} and scene [A, add] give false and the tile stays; scene [A, B, add] gives
     * true and the tile goes. With an empty app list the loop never runs and the result stays
     * true, unless the scene list is empty. Needs editSceneRVAdapter to exist, and each real entry
     * must have a non-null applianceId.
     */
    private void judeIsSelectAllDevice() {
        boolean resultIsSelectAll = true;
        for (int i = 0; i < App.getInstance().getDeviceList().size(); i++) {
            boolean ifContainPos = false;
            for (int j = 0; j < sceneModel.deviceList.size(); j++) {
                if (sceneModel.deviceList.get(j).isAdd) {
                    continue;
                }
                if (sceneModel.deviceList.get(j).applianceId.equals(App.getInstance().getDeviceList().get(i).getDeviceId())) {
                    ifContainPos = true;
                    break;
                }
            }
            if (ifContainPos == false) {
                resultIsSelectAll = false;
                break;
            } else {
                resultIsSelectAll = true;
            }
        }
        // An empty scene never counts as having everything selected, so it always gets an add
        // tile.
        if (sceneModel.deviceList.size() == 0) {
            resultIsSelectAll = false;
        }

        if (resultIsSelectAll == true) {
            Iterator<DeviceModel> iterator = sceneModel.deviceList.iterator();
            while (iterator.hasNext()) {
                DeviceModel deviceModel = iterator.next();
                if (deviceModel.isAdd) {
                    iterator.remove();
                }
            }
        } else {
            boolean haveInnerAddBtn = false;
            for (int i = 0; i < sceneModel.deviceList.size(); i++) {
                if (sceneModel.deviceList.get(i).isAdd) {
                    haveInnerAddBtn = true;
                }
            }
            if (haveInnerAddBtn == false) {
                // The tile is added at the end of the list, which onActivityResult relies on when
                // it inserts picked devices before the last position.
                sceneModel.deviceList.add(new DeviceModel(true));
            }
        }
        editSceneRVAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // you can use these codes to filter out which activity is finished or canceled
        if (resultCode == RESULT_OK) {
            //成功返回
            if (requestCode == EditSceneNameActivity.ON_EDITSCENENAMEACTIVITY_RESULT) {
                String name = data.getStringExtra("name");
                // An empty returned name is ignored and the old name stays.
                if (!TextUtils.isEmpty(name)) {
                    tv_name.setText(name);
                }
            } else if (requestCode == 100) {
                List<DeviceModel> deviceModelList = (List<DeviceModel>) data.getSerializableExtra("addDeviceModelList");
                for (int i = 0; i < deviceModelList.size(); i++) {
                    // Each picked device goes in at size() - 1, just before the add tile, and
                    // picked devices keep their order. For example, [A, add] plus [B, C] becomes
                    // [A, B, add] and then [A, B, C, add]. The list must be non-empty here, or the
                    // index is -1 and the insert throws. The result data must also be present and
                    // non-null.
                    sceneModel.deviceList.add(sceneModel.deviceList.size() - 1, deviceModelList.get(i));
                }
                // Adding devices may complete the selection, in which case the add tile is removed
                // here.
                judeIsSelectAllDevice();
                editSceneRVAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.layout_top_right_text) {
            //删除场景
            showDialogToDelectScene(sceneModel);
        }
    }

    //删除确认 Dialog
    public void showDialogToDelect(DeviceModel deviceModel) {
        // Shows a confirmation that cannot be dismissed by back. Yes removes every scene entry
        // with the same applianceId, duplicates included. The add tile is skipped because its id
        // is empty.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.are_you_sure_to_delete));
        builder.setPositiveButton(R.string.yes_but, (dialog, which) -> {
            dialog.dismiss();
            Iterator<DeviceModel> iterator = sceneModel.deviceList.iterator();
            while (iterator.hasNext()) {
                DeviceModel deviceModelTemp = iterator.next();
                if (!TextUtils.isEmpty(deviceModelTemp.applianceId) && deviceModelTemp.applianceId.equals(deviceModel.applianceId)) {
                    iterator.remove();
                }
            }
            // After a removal not every device is selected any more, so this step puts the add
            // tile back if it is missing.
            judeIsSelectAllDevice();

        });
        builder.setNegativeButton(R.string.no_but, (dialog, which) -> {
            dialog.dismiss();
        });
        mDialog = builder.create();
        mDialog.setCancelable(false);
        if (!mDialog.isShowing() && !isFinishing()) {
            // The dialog is shown only while the activity is not finishing, which avoids showing a
            // window on a closing screen.
            mDialog.show();
        }
    }

    //最后一个设备的删除确认 Dialog
    public void showDialogToDelectLastOne(DeviceModel deviceModel) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.this_is_the_last_device_of_this_scene));
        builder.setPositiveButton(R.string.yes_but, (dialog, which) -> {
            dialog.dismiss();
            // The removal is the same as in showDialogToDelect; only the message differs. If the
            // scene becomes empty, judeIsSelectAllDevice treats it as not fully selected and adds
            // the tile.
            Iterator<DeviceModel> iterator = sceneModel.deviceList.iterator();
            while (iterator.hasNext()) {
                DeviceModel deviceModelTemp = iterator.next();
                if (!TextUtils.isEmpty(deviceModelTemp.applianceId) && deviceModelTemp.applianceId.equals(deviceModel.applianceId)) {
                    iterator.remove();
                }
            }
            judeIsSelectAllDevice();

        });
        builder.setNegativeButton(R.string.no_but, (dialog, which) -> {
            dialog.dismiss();
        });
        mDialog = builder.create();
        mDialog.setCancelable(false);
        if (!mDialog.isShowing() && !isFinishing()) {
            mDialog.show();
        }
    }

    //删除确认 Dialog
    public void showDialogToDelectScene(SceneModel sceneModel) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.are_you_sure_to_delete));
        builder.setPositiveButton(R.string.yes_but, (dialog, which) -> {
            dialog.dismiss();
            Map<String, Object> params = new HashMap<>();
            params.put("scenarioId", sceneModel.scenarioId);
            params.put("userId", Content.userInfo.getId());
            showLoadDialog();
            RequestUtils.request("/scenario/oversea/app/scenario/del", params, new MSmartDataCallback<Bundle>() {
                @Override
                public void onComplete(Bundle bundle) {
                    hideLoad();
                    if (bundle.containsKey("data")) {
                        ResultModel com = JSON.parseObject(bundle.getString("data"), ResultModel.class);
                        if (com.getErrCode().equals("0")) {
                            //删除成功暂无提示
                            {
                                hideLoad();
                                EventBus.getDefault().post(new MessageEvent(10011));
                                finish();
                            }
                        } else {
                            // Like the save path, a non-numeric error code makes Integer.valueOf
                            // throw.
                            showErrorDialog(StringUtils.errorCodeToString(Integer.valueOf(com.getErrCode())));
                        }
                    } else {
                        showErrorDialog("Network exception,please try again later");
                    }
                }

                @Override
                public void onError(MSmartErrorMessage sceneDeviceListErrorMessage) {
                    hideLoad();
                    EditSceneActivity.super.onError(sceneDeviceListErrorMessage, false);
                    showErrorDialog(sceneDeviceListErrorMessage.errorMessage);
                }
            });
        });
        builder.setNegativeButton(R.string.no_but, (dialog, which) -> {
            dialog.dismiss();
        });
        mDialog = builder.create();
        mDialog.setCancelable(false);
        if (!mDialog.isShowing() && !isFinishing()) {
            mDialog.show();
        }
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out; it posts event 10012 and
     * finishes the activity.
     */
    private void showSuccessDialog(String message) {
        CommontTipsDialog.Builder builder = new CommontTipsDialog.Builder(this);
        builder.setTopImage(R.drawable.dialog_success);
        builder.setTitle(getString(R.string.success));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.bind_bracelet_ok, (dialog, which) -> {
            EventBus.getDefault().post(new MessageEvent(10012));
            finish();
            dialog.cancel();
        });
        CommontTipsDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.show();
    }


    /**
     * Used on every failure path of save and delete; closing it leaves the user on this screen.
     */
    final void showErrorDialog(String message) {
        CommontTipsDialog.Builder builder = new CommontTipsDialog.Builder(this);
        builder.setTopImage(R.drawable.dialog_failed);
        builder.setTitle(getString(R.string.fail));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.bind_bracelet_ok, (dialog, which) -> {
            dialog.cancel();
        });
        builder.create().show();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_edit_scene;
    }

}
