package com.branoro.air.ui.component.recyclerView.protocol;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 拉取视图（Item）的长按事件回调
 **/
public interface IOnItemLongClickListener {
    /**
     * item长点击事件
     *
     * @param parent   父容器
     * @param view     当前的view
     * @param position item位置索引 ,与数据源相同，不用再减去headerGroup个数
     * @param id       被点击的position所对应的行id
     */
    boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
}
