/*
 * Shows a list of Menu items in a grid and redraws it when a device reports new state. onCreate
 * takes the list from the third argument, and onCreateView builds the grid and adapter over that
 * list. update lets a subclass change the items in updateButtonStatus and then notifies the
 * adapter. The click listener must be set before the view is created, because the adapter is given
 * it only once, in initViews.
 */
package com.branoro.air.ui.version4.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.air.ui.R;
import com.branoro.air.ui.version4.adapter.MenuAdapter;
import com.branoro.air.ui.version4.beans.Menu;
import com.branoro.air.ui.view.MyGridView;
import com.branoro.api.command.BaseDevice;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAirFragment extends BaseFragment {
    public MyGridView myGridView;
    private View mBaseView;
    private List<Menu> mBeanList;
    private MenuAdapter mAdapter;
    private MenuAdapter.OnIconClickListener mOnClickListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast is unchecked, so any List stored under the third key is treated as a list of
        // Menu.
        if (getParam3() != null && (getParam3() instanceof ArrayList ||
                getParam3() instanceof List)) {
            setBeanList((List<Menu>) getParam3());
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mBaseView = inflater.inflate(R.layout.layout_ac_menu_grid, container, false);
        initViews();
        return mBaseView;
    }
    private void initViews() {
        myGridView = (MyGridView) mBaseView.findViewById(R.id.midea_grid_View);
        myGridView.setSelector(new ColorDrawable(0)); //取消GridView中Item选中时的默认背景色
        //为GridView设置适配器
        mAdapter = new MenuAdapter(getContext(),getBeanList(),getOnClickListener());
        myGridView.setAdapter(mAdapter);
    }

    public List<Menu> getBeanList() {
        return mBeanList;
    }

    public void setBeanList(List<Menu> beanList) {
        // The list object is created once and then refilled in place, not replaced. A null
        // argument leaves its current contents untouched.
        if(mBeanList == null){
            mBeanList = new ArrayList<>();
        }
        if (beanList!=null) {
            mBeanList.clear();
            mBeanList.addAll(beanList);
        }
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
     * @param manager 设备信息
     */
    public abstract void updateButtonStatus(BaseDevice manager);

    @Override
    public void refresh() {
        // The adapter is null until onCreateView runs, so an update before then only changes the
        // items.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    public MenuAdapter.OnIconClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(MenuAdapter.OnIconClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
