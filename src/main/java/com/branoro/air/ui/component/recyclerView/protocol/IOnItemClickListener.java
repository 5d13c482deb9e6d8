package com.branoro.air.ui.component.recyclerView.protocol;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 拉取视图（Item）的点击事件回调
 */
public interface IOnItemClickListener {
    /**
     * item点击事件
     *
     * @param parent   父容器
     * @param view     当前的view
     * @param position item位置索引  与数据源相同，不用再减去headerGroup个数
     * @param id       当前的id
     */
    void onItemClick(RecyclerView parent, View view, int position, long id);
}
