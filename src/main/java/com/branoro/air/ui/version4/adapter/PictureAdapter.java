/*
 * Fills a grid of menu cells from MenuBean entries and always produces at least MIN_NUM cells.
 * Positions past the data are drawn blank and disabled. Each real cell's icon gets the bean's view
 * id and carries the bean as its tag, so a click handler on the icon can tell which function was
 * pressed. setData replaces the list and triggers a redraw.
 */
package com.branoro.air.ui.version4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.model.MenuBean;

import java.util.List;

public class PictureAdapter extends BaseAdapter {

    //最少显示多少个
    private static int MIN_NUM = 5;

    private List<MenuBean> mBeans;

    private LayoutInflater mInflater;

    public PictureAdapter(List<MenuBean> mBeans, Context context) {
        this.mBeans = mBeans;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * 更新adapter
     */
    public void setData(List<MenuBean> mBeans) {
        this.mBeans = mBeans;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With 3 beans this gives 5 cells, 2 of them padding; with 7 beans it gives 7; with a null
        // list it gives 5.
        return mBeans != null && mBeans.size() > MIN_NUM ? mBeans.size() : MIN_NUM;
    }

    @Override
    public MenuBean getItem(int position) {
        // Returns null for padding positions, which getView draws as empty cells.
        return mBeans != null && position < mBeans.size() ? mBeans.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_devicecontrol_function_base_item, null);

            holder = new ViewHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuBean bean = getItem(position);
        if (bean != null) {
            holder.mTitle.setText(bean.getTitle());
            // The image depends on the bean's on state, and enabled and clickable both follow
            // isAble.
            holder.mIcon.setImageResource(bean.isOn() ? bean.getImageOn() : bean.getImageOff());
            holder.mIcon.setEnabled(bean.isAble());
            holder.mIcon.setClickable(bean.isAble());
            // The icon's view id is replaced per bean. Padding cells reset it to -1 so a recycled
            // view does not keep an id from an earlier real cell.
            holder.mIcon.setId(bean.getvId());
            holder.mIcon.setTag(bean);
        } else {
            holder.mTitle.setText("");
            holder.mIcon.setImageDrawable(null);
            holder.mIcon.setEnabled(false);
            holder.mIcon.setClickable(false);
            holder.mIcon.setId(-1);
        }
        return convertView;
    }

    class ViewHolder {

        TextView mTitle;

        ImageView mIcon;
    }
}
