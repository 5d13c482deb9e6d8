/*
 * Binds a list of Schedule records to list rows. Each row shows a mode icon, a mode line, a time,
 * a repeat text, an optional label and an on/off switch image. getView picks the icon and the mode
 * line from the schedule's type, mode, switcher, status, temperature and wind codes. The time
 * format flag comes from shared preferences: it is read in the constructor and again on every
 * notifyDataSetChanged call, so a changed setting shows after the next refresh. Each switch image
 * carries its Schedule as a tag and uses the one listener given to setOnClickListener.
 */
package com.branoro.air.ui.timer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ac.oversea.beans.Schedule;
import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.TimerUtil;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	List<Schedule> mScheduleList;
    /**
     * Holds the negation of the stored IS_USER_SELECT24 flag and is passed as-is to
     * TimerUtil.getTimeStr.
     */
    boolean is24Hours = false;
    View.OnClickListener mOnClickListener;
	public ScheduleAdapter(Context context , List<Schedule> scheduleList){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mScheduleList = scheduleList;
		is24Hours = !SharedPreferencesTool.getBooleanBySharedPreferences(mContext, "IS_USER_SELECT24", "0");
	}
	public void setScheduleList(List<Schedule> scheduleList){
		this.mScheduleList = scheduleList;
		this.notifyDataSetChanged();
	}
	/**
	 * Overridden so that setScheduleList and every outside refresh re-read the time format flag
	 * before the rows are rebound.
	 */
	public void notifyDataSetChanged(){
		is24Hours = !SharedPreferencesTool.getBooleanBySharedPreferences(mContext, "IS_USER_SELECT24", "0");
		super.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// The list given to the constructor or to setScheduleList must not be null, or this call
		// throws.
		return mScheduleList.size();
	}

	@Override
	public Schedule getItem(int item) {
		return mScheduleList.get(item);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions, so an id does not follow a schedule when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A recycled row keeps its Holder in the view tag, so the findViewById lookups run only
		// when a row is first inflated.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.activity_schedule_item, null);
			holder = new Holder();
			holder.iv_mode = (ImageView) convertView.findViewById(R.id.iv_mode);
			holder.tv_mode = (TextView) convertView.findViewById(R.id.tv_mode);
			holder.mTimeTxt = (TextView) convertView.findViewById(R.id.time);
			holder.mRepeatTxt = (TextView) convertView.findViewById(R.id.repeat);
			holder.mLabelTxt = (TextView) convertView.findViewById(R.id.label);
			holder.mSwitchButton = (ImageView) convertView.findViewById(R.id.switch_button);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}

		Schedule schedule = getItem(position);
		String mode = "";
        // Type 0 uses one set of mode names; any other type uses a second set. In both sets, an
        // unknown mode code falls to the last name (AUTO or Running).
        if(schedule.getType() == 0) {
            if (schedule.getMode() == 2) {
                mode = mContext.getString(R.string.COOL);
            } else if (schedule.getMode() == 3) {
                mode = mContext.getString(R.string.DRY);
            } else if (schedule.getMode() == 4) {
                mode = mContext.getString(R.string.HEAT);
            } else if (schedule.getMode() == 5) {
                mode = mContext.getString(R.string.FAN);
            } else {
                mode = mContext.getString(R.string.AUTO);
            }
        }else{
            if (schedule.getMode() == 2) {
                mode = mContext.getString(R.string.Continuous_Mode) ;
            } else if (schedule.getMode() == 3) {
                mode = mContext.getString(R.string.Smart_Mode);
            } else if (schedule.getMode() == 4) {
                mode = mContext.getString(R.string.dry_clothes_Mode);
            } else {
                mode = mContext.getString(R.string.Running);
            }
        }
        /*****************************Ui效果展示*************************************************/
        if (schedule.getType()==0) {
            if(schedule.getStatus()==2){
                if (schedule.getSwitcher() == 2 || schedule.getSwitcher() == 4) {
                    if (schedule.getMode() == 2) {
                        holder.iv_mode.setBackgroundResource(R.drawable.mode_cool);
                    } else if (schedule.getMode() == 3) {
                        holder.iv_mode.setBackgroundResource(R.drawable.mode_dry);
                    } else if (schedule.getMode() == 4) {
                        holder.iv_mode.setBackgroundResource(R.drawable.mode_heat);
                    } else if (schedule.getMode() == 5) {
                        holder.iv_mode.setBackgroundResource(R.drawable.mode_fan);
                    } else {
                        holder.iv_mode.setBackgroundResource(R.drawable.mode_auto);
                    }
                } else {
                    holder.iv_mode.setBackgroundResource(R.drawable.device_off);
                }
            }else{
                if (schedule.getSwitcher() == 2 || schedule.getSwitcher() == 4) {
                    if (schedule.getMode() == 2) {
                        holder.iv_mode.setBackgroundResource(R.drawable.mode_cool_off);
                    } else if (schedule.getMode() == 3) {
                        holder.iv_mode.setBackgroundResource(R.drawable.mode_dry_off);
                    } else if (schedule.getMode() == 4) {
                        holder.iv_mode.setBackgroundResource(R.drawable.mode_heat_off);
                    } else if (schedule.getMode() == 5) {
                        holder.iv_mode.setBackgroundResource(R.drawable.mode_fan_off);
                    } else {
                        holder.iv_mode.setBackgroundResource(R.drawable.mode_auto_off);
                    }
                } else {
                    holder.iv_mode.setBackgroundResource(R.drawable.device_off_off);
                }
            }
        } else {
            if (schedule.getSwitcher() == 2||schedule.getSwitcher() == 4) {
                if(schedule.getMode()== 2){
                    holder.iv_mode.setBackgroundResource(R.drawable.main_dehu_mode_c);
                } else if(schedule.getMode()== 3){
                    holder.iv_mode.setBackgroundResource(R.drawable.main_dehu_mode_ai);
                } else if(schedule.getMode()== 4){
                    holder.iv_mode.setBackgroundResource(R.drawable.main_dehu_mode_dc);
                } else {
                    // Any mode code other than 3 or 4 shares the icon of mode 2.
                    holder.iv_mode.setBackgroundResource(R.drawable.main_dehu_mode_c);
                }
            }else {
                holder.iv_mode.setBackgroundResource(R.drawable.device_off_off);
            }
        }

        String temperature = "";
		if(schedule.getType() == 0) {
			// Type 0 values under 50 are labelled Celsius, others Fahrenheit: 24 gives "24°C", 77
			// gives "77°F". Other types are shown as a percentage.
			if (schedule.getTemperature() < 50) {
				temperature = schedule.getTemperature() + "°C";
			} else {
				temperature = schedule.getTemperature() + "°F";
			}
		}else{
            temperature = schedule.getTemperature()+"%";
        }
		String wind = "";
		// Wind codes 1 to 3 map to Low, medium and High; any other code, including 0, shows Auto.
		if (schedule.getWind() == 1) {
			wind = mContext.getString(R.string.Low);
		} else if (schedule.getWind() == 2) {
			wind = mContext.getString(R.string.schedule_medium);
		} else if (schedule.getWind() == 3) {
			wind =  mContext.getString(R.string.High);
		} else {
			wind = mContext.getString(R.string.Auto);
		}

		// The branches are tested in order, so type 1 with mode 3 shows mode and wind, not the
		// temperature. Example: type 0, mode 2, temperature 24, wind 2 gives the COOL string,
		// "24°C" and the medium string, separated by spaces. A switcher value other than 2 or 4
		// shows only the shutdown text.
		if (schedule.getSwitcher()== 2||schedule.getSwitcher() == 4) {
			if(schedule.getType() == 1 && (schedule.getMode()== 2 ||
					schedule.getMode()== 3)){
				holder.tv_mode.setText(mode + " " + wind);
			} else if(schedule.getMode()== 5){
				holder.tv_mode.setText(mode + " " + wind);
			}else if(schedule.getMode()== 3|| schedule.getMode()== 1){
				holder.tv_mode.setText(mode + " " + temperature );
			}else {
				holder.tv_mode.setText(mode + " " + temperature + " " + wind);
			}
		} else {
			holder.tv_mode.setText(mContext.getResources().getString(R.string.shutdown));
		}

		// The stored time goes through TimerUtil.toLOCALTime before it is formatted, in 24-hour or
		// 12-hour style per the flag.
		holder.mTimeTxt.setText(TimerUtil.getTimeStr(is24Hours, TimerUtil.toLOCALTime(schedule.getTime())));
		// The label gets a leading comma so it reads on after the time. The else branch clears
		// text left over in a recycled row.
		if( StringUtils.isNotEmpty(schedule.getLabel()))
			holder.mLabelTxt.setText("," + schedule.getLabel());
		else
			holder.mLabelTxt.setText("");
		String repeatStr = "";
        // Only repeat code 2 turns the week value into day names; any other code shows Once.
        if(2 == schedule.getRepeat()){
            repeatStr =  TimerUtil.getWeekStr(mInflater.getContext(), schedule.getWeek());
        }else{
            repeatStr = mContext.getResources().getString(R.string.Once);
        }
        holder.mRepeatTxt.setText(repeatStr);
		holder.mSwitchButton.setImageResource(2 == schedule.getStatus() ? R.drawable.switch_on : R.drawable.switch_off);
        // The Schedule is stored on the button so the shared listener can find the row it was
        // clicked in.
        holder.mSwitchButton.setTag(schedule);
        // The listener is fetched on each bind, so one set after rows already exist reaches them
        // only when they are bound again.
        holder.mSwitchButton.setOnClickListener( getOnClickListener());
		return convertView;
	}

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    /**
     * Caches the six child views of a row so that scrolling does not repeat findViewById.
     */
    private class Holder {
		ImageView iv_mode;
		TextView tv_mode;//空调模式
        TextView mTimeTxt;
		TextView mRepeatTxt;
		TextView mLabelTxt;
		ImageView mSwitchButton;
	}
}
