/*
 * Lists the user's scenes in two RecyclerViews, a two-column grid and a horizontal strip, both fed
 * by one adapter, and lets the user open, create or run a scene. getData posts the list request
 * with this fragment as the callback; it is started by the pull-to-refresh listener, by
 * autoRefresh in initView and by certain EventBus messages. onSucceed and onError each stop the
 * loading dialog and the refresh animation, and onSucceed hands the reply to dealListData, which
 * toggles the empty state and rebuilds the adapter. Running a scene goes through doStartScene,
 * whose own callback shows the result in a dialog.
 */
package com.branoro.air.ui.version4.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.adapter.SceneRVAdapter;
import com.branoro.air.ui.component.recyclerView.HorizontalSpaceItemDecoration;
import com.branoro.air.ui.component.recyclerView.SpaceItemDecoration;
import com.branoro.air.ui.event.MessageEvent;
import com.branoro.air.ui.tools.DensityUtil;
import com.branoro.air.ui.tools.Utils;
import com.branoro.air.ui.version4.activity.scene.EditSceneActivity;
import com.branoro.air.ui.version4.activity.scene.SelectDeviceActivity;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.air.ui.version4.beans.DeviceModel;
import com.branoro.air.ui.version4.beans.SceneModel;
import com.branoro.air.ui.version4.fragment.JBaseFragment;
import com.branoro.air.ui.version4.view.OperationResultDialog;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页的场景
 */
public class SceneFragment extends JBaseFragment implements View.OnClickListener {
    /**
     * dealListData gives both lists the same adapter, so they show the same scenes.
     */
    private RecyclerView
            layout_container,
            rv_layout_container;
    private RelativeLayout
            ll_no_scene;
    private SmartRefreshLayout
            refresh_root_layout;
    /**
     * Set from outside and read only to size ll_top; while it is null the spacer height is left
     * unchanged.
     */
    private HomeActivity homeActivity;
    /**
     * Mirrors the last setUserVisibleHint call; getData shows the loading dialog only when it is
     * true, so reloads made while the fragment is hidden run without a dialog.
     */
    private boolean isVisibleToUser;
    public LinearLayout ll_top;

    public void setHomeActivity(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    /**
     * Messages 10010, 10011 and 10012 reload the scene list, and any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event != null) {
            switch (event.msg) {
                case 10010:
                case 10011:
                case 10012:
                    getData();
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getRtView() == null) {
            setRtView(inflater.inflate(R.layout.fragment_scene, container, false));
        }
        initView(getRtView());
        return getRtView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    private void initView(View view) {
        // initView runs on every onCreateView but the root view is reused, so listeners are added
        // again; register() is skipped when this fragment is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        view.findViewById(R.id.tv_create_scene).setOnClickListener(this);

        ll_no_scene = view.findViewById(R.id.ll_no_scene);

        refresh_root_layout = view.findViewById(R.id.refresh_root_layout);
        // getData takes no page argument, so only pull-down is enabled, and it re-runs getData.
        refresh_root_layout.setEnableAutoLoadMore(false);
        refresh_root_layout.setEnableLoadMore(false);
        refresh_root_layout.setOnRefreshListener(refreshLayout -> getData());

        layout_container = view.findViewById(R.id.layout_container);
        rv_layout_container = view.findViewById(R.id.rv_layout_container);

        // autoRefresh starts the refresh animation and fires the listener above, which makes the
        // first getData call.
        refresh_root_layout.autoRefresh();

        layout_container.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Decorations are added only when none exist; otherwise each onCreateView would add
        // another 10dp spacing to the reused RecyclerViews.
        if (layout_container.getItemDecorationCount() == 0) {
            layout_container.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(getContext(), 10), 2));
        }

        rv_layout_container.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        if (rv_layout_container.getItemDecorationCount() == 0) {
            rv_layout_container.addItemDecoration(new HorizontalSpaceItemDecoration(DensityUtil.dip2px(getContext(), 10)));
        }

        ll_top = view.findViewById(R.id.ll_top);

        // keep the top spacer as tall as the home page's top part
        ll_top.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(homeActivity == null || homeActivity.mainFragmentNew == null || homeActivity.mainFragmentNew.top_part == null) {
                            return;
                        }
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
                        // The current height of top_part is written straight into the existing
                        // layout params on every global layout pass.
                        layoutParams.height = homeActivity.mainFragmentNew.top_part.getHeight();
                    }
                });

    }

    private void getData() {
        try {
            Map<String, Object> map = new HashMap<>();
            // If Content.userInfo is null, the exception is caught below, no request is sent, and
            // neither onSucceed nor onError runs.
            map.put("userId", Content.userInfo.getId());
            if (isVisibleToUser) {
                showLoadDialog();
            }
            RequestUtils.request("/scenario/oversea/app/scenario/list", map, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doStartScene(String sceneId) {
        Map<String, Object> map = new HashMap<>();
        map.put("scenarioId", sceneId);
        map.put("userId", Content.userInfo.getId());
        // Unlike getData, this request passes its own callback, so its reply goes to the anonymous
        // class below rather than to this fragment's onSucceed.
        showLoadDialog();
        RequestUtils.request("/scenario/oversea/app/scenario/action", map, new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                hideLoad();
                for (String key : bundle.keySet()) {
                    printLog("Key=" + key + ", content=" + bundle.getString(key));
                }

                // The "data" entry holds ResultModel JSON whose result is itself a JSON array of
                // DeviceModel, which is shown in the result dialog; without it only the loader is
                // hidden.
                if (bundle.containsKey("data")) {
                    String s = bundle.getString("data");
                    ResultModel resultModel = JSON.parseObject(s, ResultModel.class);
                    List<DeviceModel> deviceModelList = JSONArray.parseArray(resultModel.getResult(), DeviceModel.class);
                    OperationResultDialog operationResultDialog = new OperationResultDialog.Builder(getContext()).create();
                    operationResultDialog.setDeviceModelList(deviceModelList);
                    operationResultDialog.setViewHeight();
                    operationResultDialog.show();
                    Log.e("trace", "trace");
                }
                Log.e("trace", "trace");
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                hideLoad();
                Log.e("trace", "trace");
            }
        });
    }

    @Override
    public void onSucceed(String url, ResultModel result) {
        super.onSucceed(url, result);

        // The refresh animation is finished along with the dialog, so the pull-down header stops
        // spinning.
        hideLoad();
        refresh_root_layout.finishRefresh();

        dealListData(result.getErrCode(), result.getResult());
    }

    private void dealListData(String errCode, String result) {
        // Any errCode other than "0" shows the empty state and leaves the current adapters as they
        // were.
        if (errCode.equals("0")) {
            if (TextUtils.isEmpty(result)) {
                ll_no_scene.setVisibility(View.VISIBLE);
                layout_container.setVisibility(View.GONE);
                rv_layout_container.setVisibility(View.GONE);
                return;
            }
            List<SceneModel> list = JSON.parseArray(result, SceneModel.class);
            if (list == null) {
                list = new ArrayList<>();
            }

            // A null parse result is treated as an empty list.
            if (list == null || list.size() == 0) {
                ll_no_scene.setVisibility(View.VISIBLE);
                layout_container.setVisibility(View.GONE);
                rv_layout_container.setVisibility(View.GONE);
            } else {
                ll_no_scene.setVisibility(View.GONE);
                layout_container.setVisibility(View.VISIBLE);
                rv_layout_container.setVisibility(View.VISIBLE);
            }

            // An extra SceneModel is appended as the last tile, even when the parsed list is
            // empty; for example, a result of "[]" gives a one-item adapter while both lists are
            // hidden. The click handler sends a tile with isAdd set to SelectDeviceActivity and
            // every other tile to openDetails.
            list.add(new SceneModel(true));
            SceneRVAdapter sceneRVAdapter = new SceneRVAdapter(list);
            sceneRVAdapter.setOnClickListener(view -> {
                SceneModel tag = (SceneModel) view.getTag();
                if (tag.isAdd == true) {
                    navigate(SelectDeviceActivity.class);
                } else {
                    openDetails(tag);
                }
            });
            sceneRVAdapter.setOnExecuteBtnClickListener(new SceneRVAdapter.OnExecuteBtnClickListener() {
                @Override
                public void OnExecuteBtnClick(View view) {
                    SceneModel tag = (SceneModel) view.getTag();

                    // Each app device is matched by deviceId to the scene's applianceId entries,
                    // and its name and online state are copied onto the scene's own DeviceModel
                    // objects. The inner break stops at the first match, so a second entry for the
                    // same appliance is not filled.
                    List<Device> deviceList = App.getInstance().getDeviceList();
                    for (int i = 0; i < deviceList.size(); i++) {
                        for (int j = 0; j < tag.deviceList.size(); j++) {
                            if (deviceList.get(i).getDeviceId().equals(tag.deviceList.get(j).applianceId)) {
                                tag.deviceList.get(j).applianceName = deviceList.get(i).getName();
                                tag.deviceList.get(j).isOnline = deviceList.get(i).isOnline();
                                break;
                            }
                        }
                    }

                    // Entries still without a name are removed from the scene's own list. Example:
                    // with app devices A and B, and scene entries A and C that have no names, A is
                    // named, C is dropped, and the scene runs with A alone.
                    Iterator<DeviceModel> iterator = tag.deviceList.iterator();

                    while (iterator.hasNext()) {
                        if (TextUtils.isEmpty(iterator.next().applianceName)) {
                            iterator.remove();
                        }
                    }

                    // When no device is left, the scene is not started and an error dialog is
                    // shown with an empty click listener.
                    if (tag.deviceList.size() == 0) {
                        Utils.showErrorDialog(getContext(), getString(R.string.device_is_empty_please_add_device), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else {
                        doStartScene(tag.scenarioId);
                    }
                }
            });
            layout_container.setAdapter(sceneRVAdapter);
            // Both lists receive the same adapter instance, and every successful reply replaces it
            // with a new one.
            rv_layout_container.setAdapter(sceneRVAdapter);
            sceneRVAdapter.notifyDataSetChanged();
        } else {
            ll_no_scene.setVisibility(View.VISIBLE);
            layout_container.setVisibility(View.GONE);
            rv_layout_container.setVisibility(View.GONE);
        }
    }

    private void openDetails(SceneModel sceneModel) {
        // The whole scene is passed as a Serializable extra under "sceneModel"; the intent is
        // built from the application context but started from this fragment.
        Intent intent = new Intent(App.getInstance().getApplicationContext(), EditSceneActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("sceneModel", sceneModel);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public void onError(MSmartErrorMessage errorMessage) {
        // Only the dialog and the refresh animation are reset, and the lists and empty state keep
        // what the last successful reply set.
        super.onError(errorMessage);
        hideLoad();
        refresh_root_layout.finishRefresh();
        Log.e("trace", "trace");
        Log.e("trace", "trace");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The create button leads to device selection, the same place the add tile opens.
            case R.id.tv_create_scene:
                navigate(SelectDeviceActivity.class);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the guarded register in initView, which can run several times for one
        // instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
