/*
 * Backs a ListView that mixes section header rows with appliance rows. Each DeviceItemData carries
 * a type flag and either a section title or an ApplianceInfo. getItemViewType reduces that flag to
 * one of two view types. getView inflates the matching layout and caches its views in a ViewHolder
 * stored in the row's tag. It then fills the holder from the row's data.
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
import com.branoro.api.model.ApplianceInfo;

import java.util.List;

public class HomeDeviceAdapter extends BaseAdapter {

    /**
     * TYPE_SECTION and TYPE_ITEM_DATA match the two values getItemViewType can return for a
     * non-negative type flag, and getView compares rowType against them.
     */
    public static int TYPE_SECTION = 0;
    public static int TYPE_ITEM_DATA = 1;
    LayoutInflater inflater;
    List<DeviceItemData> list;

    public HomeDeviceAdapter(Context context, List<DeviceItemData> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType, which reduces every type flag modulo this count.
        return 2; // normal and section
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DeviceItemData getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Maps a row's type flag to 0 or 1 with a modulo, so a flag of 3 gives 3 % 2 = 1 and is drawn
     * as an item row, and 2 gives 0, a section row.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).type % getViewTypeCount();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        int rowType = getItemViewType(i);
        // A recycled view is only handed back for the same view type, so a holder made for a
        // section row, which has only tv_name set, is never reused for an item row.
        if (view == null) {
            if (rowType == TYPE_ITEM_DATA) {
                view = inflater.inflate(R.layout.device_listview_item, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) view.findViewById(R.id.tv_device_name);
                holder.tv_state = (TextView) view.findViewById(R.id.device_list_item_statue);
                holder.iv_online_point = (ImageView) view.findViewById(R.id.device_point);
                holder.iv_device = (ImageView) view.findViewById(R.id.iv_device);
                holder.iv_red_point = (ImageView) view.findViewById(R.id.point);
            } else {
                view = inflater.inflate(R.layout.device_listview_section_item, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) view.findViewById(R.id.tv_device_list_section);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (rowType == TYPE_ITEM_DATA) {
            ApplianceInfo applianceInfo = list.get(i).applianceInfo;
            String name = applianceInfo.getName();
            // The red dot shows only when the appliance asks for a firmware update reminder.
            holder.iv_red_point.setVisibility(applianceInfo.isFirmwareUpdateNeedRemind() ? View.VISIBLE : View.GONE);
            holder.tv_name.setText(name);
            if (applianceInfo.isOnlineStatus()) {
                holder.tv_state.setText(R.string.device_online);
                holder.iv_online_point.setVisibility(View.VISIBLE);
            } else {
                holder.tv_state.setText(R.string.device_offline);
                // INVISIBLE rather than GONE keeps the online dot's space, so the row layout does
                // not shift between online and offline.
                holder.iv_online_point.setVisibility(View.INVISIBLE);
            }
            // Only these two exact, case-sensitive type strings set a device image in this method.
            if ("0xA1".equals(applianceInfo.getApplianceType())) {
                holder.iv_device.setImageResource(R.drawable.applince_device_3);
            } else if ("0xAC".equals(applianceInfo.getApplianceType())) {
                holder.iv_device.setImageResource(R.drawable.appliance_device_2);
            }
        } else {
            DeviceItemData data = list.get(i);
            holder.tv_name.setText(data.sectionTitle);
        }
        return view;
    }

    private class ViewHolder {
        TextView tv_name;
        TextView tv_state;
        ImageView iv_device;
        ImageView iv_online_point;
        ImageView iv_red_point;
    }

    /**
     * Row model for the adapter. The constructor used decides which payload is set: a section row
     * leaves applianceInfo null and an item row leaves sectionTitle null. The type flag must match
     * that payload, because getView reads applianceInfo for item rows and sectionTitle for section
     * rows.
     */
    public static class DeviceItemData {

        private int type;
        private String sectionTitle;
        private ApplianceInfo applianceInfo;

        public DeviceItemData(int type, String section) {
            this.type = type;
            this.sectionTitle = section;
        }

        public DeviceItemData(int type, ApplianceInfo apDevice) {
            this.type = type;
            this.applianceInfo = apDevice;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getSectionTitle() {
            return sectionTitle;
        }

        public void setSectionTitle(String sectionTitle) {
            this.sectionTitle = sectionTitle;
        }

        public ApplianceInfo getApplianceInfo() {
            return applianceInfo;
        }

        public void setApplianceInfo(ApplianceInfo applianceInfo) {
            this.applianceInfo = applianceInfo;
        }
    }
}
