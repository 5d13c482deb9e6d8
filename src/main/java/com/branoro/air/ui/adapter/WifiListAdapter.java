/*
 * Lists scanned Wi-Fi networks, each with its name, a signal icon and a check mark on the selected
 * row. Callers replace the data with setList or move the mark with selectedPosition, and both
 * redraw the list. getView reuses row views through a holder kept in each view's tag.
 */
package com.branoro.air.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.util.L;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Holder mHondler;
    List<MyWifiScanResult> list;
    /**
     * Position of the marked row. The start value -1 matches no row, so nothing is marked.
     */
    public int index = -1;

    public WifiListAdapter(Context context, List<MyWifiScanResult> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setList(List<MyWifiScanResult> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void selectedPosition(int selectPosition) {
        index = selectPosition;
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated and its child views are looked up once. Recycled rows hand back
        // the same lookups from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wifi_listview_item, null);
            mHondler = new Holder();
            mHondler.iv_select = (ImageView) convertView.findViewById(R.id.add_network_select);
            mHondler.tv_wifiName = (TextView) convertView.findViewById(R.id.wifi_list_item_name);
            mHondler.iv_signal = (ImageView) convertView.findViewById(R.id.wifi_image);
            convertView.setTag(mHondler);
        } else {
            mHondler = (Holder) convertView.getTag();
        }
        MyWifiScanResult result = list.get(position);
        mHondler.tv_wifiName.setText(result.SSID);
        L.i("yun", "index == " + index);
        // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether or not
        // a row is marked.
        if (index == position) {
            mHondler.iv_select.setVisibility(View.VISIBLE);
        } else {
            mHondler.iv_select.setVisibility(View.INVISIBLE);
        }

        // The icon is picked from the size of level. Above 80, as for -85, gives
        // add_network_wifi_17; 80 or below, as for -65, gives add_network_wifi.
        if (Math.abs(result.level) > 100) {
            mHondler.iv_signal.setImageResource(R.drawable.add_network_wifi_17);
        } else if (Math.abs(result.level) > 80) {
            mHondler.iv_signal.setImageResource(R.drawable.add_network_wifi_17);
        } else if (Math.abs(result.level) > 70) {
            mHondler.iv_signal.setImageResource(R.drawable.add_network_wifi);
        } else if (Math.abs(result.level) > 60) {
            mHondler.iv_signal.setImageResource(R.drawable.add_network_wifi);
        } else if (Math.abs(result.level) > 50) {
            mHondler.iv_signal.setImageResource(R.drawable.add_network_wifi);
        } else {
            mHondler.iv_signal.setImageResource(R.drawable.add_network_wifi);
        }
        return convertView;
    }

    private class Holder {
        TextView tv_wifiName;
        ImageView iv_select;
        ImageView iv_signal;
    }
}
