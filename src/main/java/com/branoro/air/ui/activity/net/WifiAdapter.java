/*
 * List adapter for scanned Wi-Fi entries, where each row shows the network SSID and a marker that
 * is visible only for the selected entry. setScanResultList swaps the backing list and redraws.
 */
package com.branoro.air.ui.activity.net;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.beans.Wifi;

import java.util.List;

public class WifiAdapter extends BaseAdapter {

    /**
     * Caches the row's views in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    private class Holder {
        TextView mTimeTxt;
        TextView mRepeatTxt;
        TextView mLabelTxt;
        ImageView mSwitchButton;
    }

    LayoutInflater mInflater;
    Context mContext;
    List<Wifi> mWifiList;
    View.OnClickListener mOnClickListener;

    public WifiAdapter(Context context, List<Wifi> scanResultList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mWifiList = scanResultList;
    }

    public void setScanResultList(List<Wifi> scanResultList) {
        // Keeps the given list reference rather than a copy, so later changes to it show after the
        // next redraw.
        this.mWifiList = scanResultList;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list makes this throw, so callers must pass a list, even an empty one.
        return mWifiList.size();
    }

    @Override
    public Wifi getItem(int i) {
        return mWifiList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as its id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        if (view == null) {
            // Inflated without a parent, so the row is not attached here.
            view = mInflater.inflate(R.layout.activity_wifi_item, null);
            Holder holder = new Holder();
            holder.mTimeTxt = (TextView) view.findViewById(R.id.time);
            holder.mRepeatTxt = (TextView) view.findViewById(R.id.repeat);
            holder.mLabelTxt = (TextView) view.findViewById(R.id.label);
            holder.mSwitchButton = (ImageView) view.findViewById(R.id.switch_button);
            view.setTag(holder);
        }

        Holder holder = (Holder) view.getTag();
        Wifi wifi = getItem(i);
        holder.mTimeTxt.setText(wifi.getScanResult().SSID);
        // Recycled rows are reset on every bind, so the marker never carries over from another
        // entry.
        holder.mSwitchButton.setVisibility(wifi.isSelected() ? View.VISIBLE : View.GONE);

        return view;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
