/*
 * Lists device names with single selection. index holds the selected position, or -1 for none.
 * getView shows the select icon only on that row, and selectedPosition toggles the selection,
 * refreshes the view and reports the new index to an optional listener. setList replaces the list
 * and refreshes, but keeps index unchanged, so after a swap it may mark a different name.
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

import java.util.List;

public class DeviceNameListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<ItemData> list;
	/**
	 * Public, so callers can also write it directly; doing so skips both the refresh and the
	 * listener.
	 */
	public int index = -1;
	private PositionChangeListener positionChangeListener;

	public  DeviceNameListAdapter(Context context, List<ItemData> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setList(List<ItemData> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void selectedPosition(int position) {
		// Toggle rule: picking the selected row again clears it. Example: index 2 and position 2
		// gives -1; index 2 and position 5 gives 5.
		this.index = index == position ? -1 : position;
		notifyDataSetChanged();
		if(positionChangeListener != null) {
			// Receives the value after the toggle, which is -1 when the row was deselected.
			positionChangeListener.onChange(this.index);
		}
	}

	public int getSelectedPosition() {
		return this.index;
	}

	public PositionChangeListener getPositionChangeListener() {
		return positionChangeListener;
	}

	public void setPositionChangeListener(PositionChangeListener positionChangeListener) {
		this.positionChangeListener = positionChangeListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {  return position;}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hondler mhHondler;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.device_name_listview_item, null);
			mhHondler = new Hondler();
			mhHondler.ivDeviceSelect = (ImageView)convertView.findViewById(R.id.iv_device_item_select);
			mhHondler.tvDeviceName = (TextView)convertView.findViewById(R.id.tv_device_name);
			convertView.setTag(mhHondler);
		} else {
			mhHondler = (Hondler) convertView.getTag();
		}
		ItemData data = list.get(position);
		mhHondler.tvDeviceName.setText(data.deviceName);
		// Both branches run so that recycled rows drop an icon left over from another position.
		if(index==position){
			mhHondler.ivDeviceSelect.setVisibility(View.VISIBLE);
		}else {
			mhHondler.ivDeviceSelect.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public interface PositionChangeListener {
		void onChange(int index);
	}

	private class Hondler{
		ImageView ivDeviceSelect;
		TextView tvDeviceName;
	}

	/**
	 * Holds only the display name shown in each row.
	 */
	public static class ItemData {
		public String deviceName;
		public ItemData(String deviceName) {
			this.deviceName = deviceName;
		}
	}

}
