/*
 * Turns a list of DeviceModel entries into rows of operation_list_item, one row per entry, each
 * showing the appliance icon, name, on/off action, mode, and a temperature, humidity or fan-speed
 * value. A shared success or failure badge is also shown. The success flag is fixed at
 * construction and drawn the same on every row, so all rows in one adapter show the same outcome.
 * getCount and getItem both read the list through getInfoList. Swapping the list with setInfoList
 * changes what later rows show, but nothing here calls notifyDataSetChanged.
 */
package com.branoro.air.ui.version4.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.Utils;
import com.branoro.air.ui.version4.beans.DeviceModel;

import java.util.List;

public class OperationListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Chooses, for every row at once, between the succeed text in blue with the success icon and
	 * the fail text in red with the error icon.
	 */
	private boolean isSuccess;

	private List<DeviceModel> datas;

	public interface OnExecuteBtnClickListener {
		/** 点击事件监听器 */
		public void OnExecuteBtnClick(View view);
	}

	public OperationListAdapter(Context context, List<DeviceModel> infoList,
								boolean b) {
		setInfoList(infoList);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		isSuccess = b;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_action;
		TextView tv_status;
		TextView tv_mode;
		TextView tv_temp;
		ImageView iv_status;
	}

	@Override
	public int getCount() {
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
		}
		return null;

	}

	@Override
	public long getItemId(int position) {
		// Every position maps to id 0, so rows can only be told apart by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled through the ViewHolder kept in the view's tag. Because of that, every
		// branch below must set the text and visibility it depends on, or a reused row keeps
		// values from its previous entry.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.operation_list_item, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_action = (TextView) convertView.findViewById(R.id.tv_action);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
			holder.tv_mode = (TextView) convertView.findViewById(R.id.tv_mode);
			holder.tv_temp = (TextView) convertView.findViewById(R.id.tv_temp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DeviceModel info = (DeviceModel) getItem(position);

		if (isSuccess) {
			holder.tv_status.setText(mContext.getResources().getString(
					R.string.succeed));
			holder.tv_status.setTextColor(Color.parseColor("#649AFF"));
			holder.iv_status
					.setBackgroundResource(R.drawable.icon_operation_success);
		} else {
			holder.tv_status.setText(mContext.getResources().getString(
					R.string.fail));
			holder.tv_status.setTextColor(Color.parseColor("#E15858"));
			holder.iv_status
					.setBackgroundResource(R.drawable.icon_operation_error);
		}
		if (info != null) {
			// Only the exact string "AC" takes the air-conditioner branch; any other type is drawn
			// as a dehumidifier.
			if (info.applianceType.equals("AC")) {
				holder.iv_icon.setImageResource(R.drawable.main_icon_air_on);
				// The mode string is parsed with Integer.valueOf, so a non-numeric mode throws
				// NumberFormatException while binding.
				holder.tv_mode.setText(Utils.intAICModeToStrMode(mContext,
						Integer.valueOf(info.cmd.mode)));
				// In mode "5" the value slot holds a fan-speed label instead of a temperature:
				// wind "20" gives Low, "40" gives Medium, "80" gives High, and any other value
				// gives Auto.
				if (info.cmd.mode.equals("5")) {
					String str = "";
					if (info.cmd.wind.equals("20")) {
						str = "Low";
					} else if (info.cmd.wind.equals("40")) {
						str = "Medium";
					} else if (info.cmd.wind.equals("80")) {
						str = "High";
					} else {
						str = "Auto";
					}
					holder.tv_temp.setText(str);
				} else {
					// In other modes tempSet is parsed as an integer and formatted by Utils.
					holder.tv_temp.setText(Utils
							.intTemperatureToStrTemperature(Integer
									.valueOf(info.cmd.tempSet)));
				}
				if (info.cmd.mode.equals("5")) {
					holder.tv_temp.setVisibility(View.GONE);
				} else {
					holder.tv_temp.setVisibility(View.VISIBLE);
				}
			} else {
				holder.iv_icon
						.setImageResource(R.drawable.main_icon_dehu_on);
				holder.tv_mode.setText(Utils.intDEHUModeToStrMode(mContext,
						Integer.valueOf(info.cmd.mode)));
				// For a dehumidifier, tempSet is shown as a percentage, e.g. "55" becomes "55%".
				holder.tv_temp.setText(info.cmd.tempSet + "%");
				// Dehumidifier modes "2" and "3" hide the value slot.
				if(info.cmd.mode.equals("2") || info.cmd.mode.equals("3"))
					holder.tv_temp.setVisibility(View.GONE);
				else
					holder.tv_temp.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(info.applianceName)) {
				holder.tv_name.setText(info.applianceName);
			} else {
				holder.tv_name.setText("");
			}
			// Only run equal to "1" counts as on; null, empty or any other value is off. This
			// check runs after the type branch, so the off case overrides the visibility chosen
			// there and hides both mode and value.
			if (!TextUtils.isEmpty(info.cmd.run)
					&& info.cmd.run.equals("1")) {
				holder.tv_action.setText(mContext.getResources().getString(
						R.string.action_turn_on));
				holder.tv_mode.setVisibility(View.VISIBLE);
			} else {
				holder.tv_action.setText(mContext.getResources().getString(
						R.string.action_turn_off));
				holder.tv_mode.setVisibility(View.GONE);
				holder.tv_temp.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public List<DeviceModel> getInfoList() {
		return datas;
	}

	public void setInfoList(List<DeviceModel> datas) {
		this.datas = datas;
	}
}
