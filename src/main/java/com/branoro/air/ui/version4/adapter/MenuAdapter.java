/*
 * Binds Menu items to grid cells, each with an icon and a label. The icon is found at bind time by
 * building a drawable name from the item's type string plus an optional suffix for the disabled
 * state or the current mode, then resolving that name with getIdentifier. Taps on a cell's icon
 * area are forwarded, with the row position, to an OnIconClickListener.
 */
package com.branoro.air.ui.version4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.version4.beans.Menu;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private List<Menu> mInfoList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnIconClickListener mOnIconClickListener;

    public MenuAdapter(Context context, List<Menu> infoList, OnIconClickListener onIconClickListener) {
        setInfoList(infoList);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        setOnIconClickListener(onIconClickListener);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.layout_menu_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.rl_icon = view.findViewById(R.id.rl_icon);
            mViewHolder.mTagTxt = view.findViewById(R.id.tag);
            mViewHolder.mIcon = view.findViewById(R.id.icon);
            mViewHolder.mTempLayout = view.findViewById(R.id.parent);
            view.setTag(mViewHolder);
        } else {
            view = convertView;
            mViewHolder = (ViewHolder) view.getTag();
        }

        Menu mMenu = (Menu) getItem(position);
        // A missing item returns the view unchanged, so a recycled cell keeps its old content.
        if (mMenu == null) {
            return view;
        }

        // Suffixes apply only when a status exists. Power off gives "_dis", except for "clean".
        // Otherwise an item that isOn gets a mode suffix: 2 gives _c, 4 _h, 1 _a, 3 or 6 _d, 5 _f,
        // and any other mode none. For example, "clean" with power off, isOn and mode 2 gives
        // "ac_menu_clean_c".
        String name = "ac_menu_" + mMenu.getTypeStr();
        if (mMenu.getStatus() != null) {
            if (mMenu.getStatus() != null && mMenu.getStatus().powerStatus == 0 && !"clean".equals(mMenu.getTypeStr())) {
                name += "_dis";
            } else if (mMenu.isOn()) {
                if (mMenu.getStatus() != null) {
                    if (mMenu.getStatus().mode == 2) {
                        name += "_c";
                    } else if (mMenu.getStatus().mode == 4) {
                        name += "_h";
                    } else if (mMenu.getStatus().mode == 1) {
                        name += "_a";
                    } else if (mMenu.getStatus().mode == 3 || mMenu.getStatus().mode == 6) {
                        name += "_d";
                    } else if (mMenu.getStatus().mode == 5) {
                        name += "_f";
                    }
                }
            }
        }

        // getIdentifier returns 0 when no drawable has that name.
        int resId = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());

        mViewHolder.mIcon.setImageResource(resId);
        mViewHolder.mTagTxt.setText(mMenu.getTagTxt());
        // With power off the label uses the disabled color, otherwise black; without a status the
        // label keeps whatever color it had.
        if (mMenu.getStatus() != null) {
            mViewHolder.mTagTxt.setTextColor(mContext.getResources().getColor((mMenu.getStatus() != null && mMenu.getStatus().powerStatus == 0) ? R.color.ac_menu_dis_txt_color : R.color.black));
        }

        // The listener is read at click time, so a later setOnIconClickListener takes effect; a
        // null listener ignores the tap.
        mViewHolder.rl_icon.setOnClickListener(v -> {
            if (mOnIconClickListener != null) {
                mOnIconClickListener.onIconClick(v, position);
            }
        });
        return view;
    }

    public List<Menu> getInfoList() {
        return mInfoList;
    }

    public void setInfoList(List<Menu> infoList) {
        mInfoList = infoList;
    }

    public OnIconClickListener getOnIconClickListener() {
        return mOnIconClickListener;
    }

    public void setOnIconClickListener(OnIconClickListener onIconClickListener) {
        mOnIconClickListener = onIconClickListener;
    }

    /**
     * Receives the tapped view and the row position.
     */
    public interface OnIconClickListener {
        void onIconClick(View view, int index);
    }

    static class ViewHolder {
        TextView mTagTxt;
        ImageView mIcon;
        View mTempLayout;
        RelativeLayout rl_icon;
    }
}
