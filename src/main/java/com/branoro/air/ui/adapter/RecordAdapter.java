/*
 * Feeds a ListView with one row per QueryElecCell, that is one electricity reading. The isRecord
 * flag, fixed for the adapter's life, picks one of two layouts. In record mode a row shows the
 * reading beside "month.day". Otherwise it shows a month name with the current year beside the
 * reading. The constructor reads the month names from resources and the year from the system clock
 * once.
 */
package com.branoro.air.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.Utils;
import com.branoro.api.model.QueryElecCell;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordAdapter extends BaseAdapter{
	
	private boolean isRecord;
	private Activity activity;
	private String[] monthArray;
	private int currentMonth;
	/**
	 * This initial empty list is replaced by the constructor argument, so getCount uses whatever
	 * list the caller passed in.
	 */
	private List<QueryElecCell> currQueryElecCelllist = new ArrayList();
	
	Utils utils = null;
	int year = 0;
	
	class ViewHolder{
		TextView tv_text01, tv_text02;
	}
	
	public RecordAdapter(Activity activity, boolean isRecord,
			List<QueryElecCell> currQueryElecCelllist, int currentMonth) {
		super();
		this.activity = activity;
		this.isRecord = isRecord;
		this.currentMonth = currentMonth;
		this.currQueryElecCelllist = currQueryElecCelllist;
		
		utils = new Utils(activity);
		// The year is taken once, so every monthly row is labelled with the calendar year current
		// when the adapter was built.
		year = Calendar.getInstance().get(Calendar.YEAR);
		monthArray = activity.getResources().getStringArray(R.array.month_array);	
	}
	
	@Override
	public int getCount() {
		
		return currQueryElecCelllist.size();
	}
	
	@Override
	public Object getItem(int position) {
		return currQueryElecCelllist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_record_power, parent, false);
			viewHolder.tv_text01 = (TextView) view.findViewById(R.id.tv_text01);
			viewHolder.tv_text02 = (TextView) view.findViewById(R.id.tv_text02);
			
			// Styling is applied only when a row is inflated. This is enough because isRecord
			// never changes, so recycled rows already carry it.
			if(isRecord){
				viewHolder.tv_text02.setTextColor(Color.parseColor("#dddddd"));
				viewHolder.tv_text02.setCompoundDrawables(null, null, null, null);;
			}
			
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		
		if(currQueryElecCelllist.size()>0){
			QueryElecCell queryElecCell = currQueryElecCelllist.get(position);
			if(isRecord){
				//记录 显示耗电量 时间 日
				String v = new DecimalFormat("0.00").format(queryElecCell.getElecValue());
				
				viewHolder.tv_text01.setText(""+v);
				// Joins the adapter's month with the cell's day key, so month 5 and key 12 read
				// "5.12".
				viewHolder.tv_text02.setText(currentMonth+"."+queryElecCell.getDateKey());
			}else{
				//月 显示月份 日
				String month = "";
				// Day keys 1 to 12 map to indices 0 to 11, so key 3 reads monthArray[2]. A key
				// past the array leaves the label empty.
				int realPosition =  (queryElecCell.getDateKey()-1);
				if(realPosition<monthArray.length){
					month = monthArray[realPosition]+" "+year;
				}
				// DecimalFormat "0.00" always shows two decimals, so 3.456 becomes "3.46" and 2
				// becomes "2.00".
				String v = new DecimalFormat("0.00").format(queryElecCell.getElecValue());
						
				viewHolder.tv_text01.setText(month);
				viewHolder.tv_text02.setText(""+v);
			}
		}
		return view;
	}
}
