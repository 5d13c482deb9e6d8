/*
 * Grid fragment over a list of MenuBean items drawn by a PictureAdapter, following the same
 * create, build and update sequence as BaseAirFragment. The list comes from the third argument in
 * onCreate, and the grid and adapter are built in onCreateView. update calls the subclass's
 * updateButtonStatus before notifying the adapter.
 */
package com.branoro.air.ui.version4.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.air.ui.R;
import com.branoro.air.ui.model.MenuBean;
import com.branoro.air.ui.version4.adapter.PictureAdapter;
import com.branoro.air.ui.view.MyGridView;
import com.branoro.api.command.BaseDevice;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMenuFragment extends BaseFragment {

    private View mBaseView;
    private List<MenuBean> mBeanList;
    private PictureAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getParam3() != null && (getParam3() instanceof ArrayList ||
                getParam3() instanceof List)) {
            setBeanList((List<MenuBean>) getParam3());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mBaseView = inflater.inflate(R.layout.fragment_devicecontrol_function_base, container, false);
        initViews();

        return mBaseView;
    }

    private void initViews() {
        MyGridView gridView = (MyGridView) mBaseView.findViewById(R.id.grid_view_func);
        gridView.setSelector(new ColorDrawable(0)); //取消GridView中Item选中时的默认背景色
        //为GridView设置适配器
        mAdapter = new PictureAdapter(getBeanList(), getContext());
        gridView.setAdapter(mAdapter);
    }

    public List<MenuBean> getBeanList() {
        return mBeanList;
    }

    public void setBeanList(List<MenuBean> beanList) {
        // Unlike BaseAirFragment, this keeps the caller's list object itself. A null argument
        // makes the bean list null, and later changes to the passed list become the fragment's
        // data.
        mBeanList = beanList;
    }

    /**
     * 设备更新信息
     * 调用updateButtonStatus方法更新图标，然后刷新列表
     * 没有加入正在控制中的判断
     */
    public void update(BaseDevice device) {
        if (device == null) return;

        updateButtonStatus(device);

        refresh();
    }

    /**
     * 各个界面更新图标，根据各个功能
     *
     * @param device 设备信息
     */
    public abstract void updateButtonStatus(BaseDevice device);

    @Override
    public void refresh() {
        // The adapter is null before onCreateView, and in that case the refresh is skipped.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
