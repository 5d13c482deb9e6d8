/*
 * Supplies one row per Menu item, so the page count follows the list size. getView only inflates
 * or reuses the row layout and caches its MyGridView container in a ViewHolder on the row's tag;
 * the list and icon listener are stored for later use.
 */
package com.branoro.air.ui.version4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.branoro.air.ui.R;
import com.branoro.air.ui.version4.beans.Menu;
import com.branoro.air.ui.view.MyGridView;

import java.util.List;

/**
 * Adapter for pages of the menu pager. Each row inflates a container that holds a MyGridView.
 */
public class MenuVPAdapter extends BaseAdapter {
    private List<Menu> mInfoList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnIconClickListener mOnIconClickListener;

    public MenuVPAdapter(Context context, List<Menu> infoList, OnIconClickListener onIconClickListener) {
        setInfoList(infoList);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        setOnIconClickListener(onIconClickListener);
    }

    @Override
    public int getCount() {
        // A null list yields no rows.
        if (getInfoList() != null) {
            return getInfoList().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (getInfoList() != null) {
            return getInfoList().get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder mViewHolder;
        // The container is looked up once per inflated row; recycled rows read it back from the
        // tag.
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.layout_menu_vp_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mMenuView = view.findViewById(R.id.layout_container);
            view.setTag(mViewHolder);
        } else {
            view = convertView;
            mViewHolder = (ViewHolder) view.getTag();
        }

        return view;
    }

    public List<Menu> getInfoList() {
        return mInfoList;
    }

    public void setInfoList(List<Menu> infoList) {
        // Only swaps the reference; notifyDataSetChanged is needed for the change to show.
        mInfoList = infoList;
    }

    public OnIconClickListener getOnIconClickListener() {
        return mOnIconClickListener;
    }

    public void setOnIconClickListener(OnIconClickListener onIconClickListener) {
        mOnIconClickListener = onIconClickListener;
    }

    /**
     * Receives the tapped view and its index.
     */
    public interface OnIconClickListener {
        void onIconClick(View view, int index);
    }

    class ViewHolder {
        MyGridView mMenuView;
    }
}
