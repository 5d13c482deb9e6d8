/*
 * Lists Wi-Fi scan results by SSID and marks at most one row, the row whose position equals
 * chooseId, with a select icon. The result list is the one passed at construction and is read
 * directly for count, items and rows. setChooseId only stores the index, so the owner must refresh
 * the list view before the mark moves.
 */
package com.branoro.air.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.air.ui.R;

import java.util.List;

public class DeviceApAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<ScanResult> result;
	/**
	 * -1 matches no position, so no row is marked until setChooseId is called.
	 */
	int chooseId = -1;
	public  DeviceApAdapter(Context context, List<ScanResult>result) {
		inflater = LayoutInflater.from(context);
		this.result = result;
	}

	@Override
	public int getCount() {
		
		return result.size();
	}

	@Override
	public ScanResult getItem(int position) {
		
		return result.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hondler mhHondler = null;;
		if(convertView == null){
	    	convertView = inflater.inflate(R.layout.device_ap_listview_item, null);
			mhHondler = new Hondler();
			mhHondler.tv_decive_ap = (TextView)convertView.findViewById(R.id.device_ap_item_name);
			mhHondler.iv_select = (ImageView) convertView.findViewById(R.id.add_network_select);
			convertView.setTag(mhHondler);
		}else{
			mhHondler = (Hondler) convertView.getTag();
		}
		String name = result.get(position).SSID;
		
		mhHondler.tv_decive_ap.setText(name);
		// Visibility is set in both branches because a recycled row may still carry the icon state
		// from another position.
		if(position == chooseId){
			mhHondler.iv_select.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether or
			// not a row is marked.
			mhHondler.iv_select.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	public void setChooseId(int id){
		this.chooseId = id;
	}

	private class Hondler{
		TextView tv_decive_ap;
		ImageView iv_select;
	}
}
