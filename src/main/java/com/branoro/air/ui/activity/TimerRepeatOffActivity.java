/*
 * Lets the user pick the weekdays on which a repeating off-timer applies, keeping them as one
 * string of day labels in the shared static field Content.set_off_week. On start, initview marks
 * days found in set_off_week, or in Content.off_week if no selection has been saved yet. Row taps
 * toggle a per-day flag and its checkmark icon. The top-left view and the back key both rebuild
 * the label string from the flags, save it, return result code 400 and finish, while the top-right
 * text view just finishes.
 */
package com.branoro.air.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.BaseActivity;
import com.branoro.cons.Content;

public class TimerRepeatOffActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Per-day checkmark icons; each is shown exactly when the matching is* flag is true, because
	 * every change sets both together.
	 */
	private ImageView iv_Monday_register_icon;
	private ImageView iv_Tuesday_register_icon;
	private ImageView iv_Wednesday_register_icon;
	private ImageView iv_Thursday_register_icon;
	private ImageView iv_Friday_register_icon;
	private ImageView iv_Saturday_register_icon;
	private ImageView iv_Sunday_register_icon;
	String MonTuesWedThurFriSatSun;
	/**
	 * Day flags, all false at creation, so days start unselected until the stored string or a row
	 * tap turns them on.
	 */
	boolean isMonday,isTuesday,isWednesday,isThursday,isFriday,isSaturday,isSunday;
	/**
	 * Localized labels serve both to detect days in the stored string and to compose the new one,
	 * so saving and reloading agree only while these resources stay the same.
	 */
	private String Everyday, Mon, Tues, Wed, Thur, Fri, Sat, Sun;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_timer_repeat);
		super.onCreate(savedInstanceState);
		initTitle(R.string.Repeat);
		initTopLeft(true, R.drawable.icon_back);
		initview();
	}

	private void initview() {
		MonTuesWedThurFriSatSun = getResources().getString(R.string.MonTuesWedThurFriSatSun);
		Mon = getResources().getString(R.string.Mon);
		Tues = getResources().getString(R.string.Tues);
		Wed = getResources().getString(R.string.Wed);
		Thur = getResources().getString(R.string.Thur);
		Fri = getResources().getString(R.string.Fri);
		Sat = getResources().getString(R.string.Sat);
		Sun = getResources().getString(R.string.Sun);
		Everyday = getResources().getString(R.string.Everyday);
		
		// Rows for Monday through Sunday in that order; one listener, this activity, handles them
		// all and dispatches on view id.
		RelativeLayout l_password_layout = (RelativeLayout) findViewById(R.id.email_layout);
		RelativeLayout l_password_layout2 = (RelativeLayout) findViewById(R.id.password_layout);
		RelativeLayout l_password_layout3 = (RelativeLayout) findViewById(R.id.layout3);
		RelativeLayout l_password_layout4 = (RelativeLayout) findViewById(R.id.layout4);
		RelativeLayout l_password_layout5 = (RelativeLayout) findViewById(R.id.layout5);
		RelativeLayout l_password_layout6 = (RelativeLayout) findViewById(R.id.layout6);
		RelativeLayout l_password_layout7 = (RelativeLayout) findViewById(R.id.layout7);
		
		l_password_layout.setOnClickListener(this);
		l_password_layout2.setOnClickListener(this);
		l_password_layout3.setOnClickListener(this);
		l_password_layout4.setOnClickListener(this);
		l_password_layout5.setOnClickListener(this);
		l_password_layout6.setOnClickListener(this);
		l_password_layout7.setOnClickListener(this);
		
		iv_Monday_register_icon = (ImageView) findViewById(R.id.Monday_register_icon);
		iv_Tuesday_register_icon = (ImageView) findViewById(R.id.Tuesday_register_icon);
		iv_Wednesday_register_icon = (ImageView) findViewById(R.id.Wednesday_register_icon);
		iv_Thursday_register_icon = (ImageView) findViewById(R.id.Thursday_register_icon);
		iv_Friday_register_icon = (ImageView) findViewById(R.id.Friday_register_icon);
		iv_Saturday_register_icon = (ImageView) findViewById(R.id.Saturday_register_icon);
		iv_Sunday_register_icon = (ImageView) findViewById(R.id.Sunday_register_icon);
		// A saved off-selection takes priority over Content.off_week; any save leaves a non-null
		// string, even an empty one, so off_week only seeds the screen before the first save.
		if(Content.set_off_week != null){
			// Detection uses indexOf, a substring test: a stored string consisting of the Sat
			// label then the Sun label turns on Saturday and Sunday only.
			if(Content.set_off_week.indexOf(Mon) != -1){
				iv_Monday_register_icon.setVisibility(View.VISIBLE);
				isMonday = true;
			}
			if(Content.set_off_week.indexOf(Tues) != -1){
				iv_Tuesday_register_icon.setVisibility(View.VISIBLE);
				isTuesday = true;
			}
			if(Content.set_off_week.indexOf(Wed) != -1){
				iv_Wednesday_register_icon.setVisibility(View.VISIBLE);
				isWednesday = true;
			}
			if(Content.set_off_week.indexOf(Thur) != -1){
				iv_Thursday_register_icon.setVisibility(View.VISIBLE);
				isThursday = true;
			}
			if(Content.set_off_week.indexOf(Fri) != -1){
				iv_Friday_register_icon.setVisibility(View.VISIBLE);
				isFriday = true;
			}
			if(Content.set_off_week.indexOf(Sat) != -1){
				iv_Saturday_register_icon.setVisibility(View.VISIBLE);
				isSaturday = true;
			}
			if(Content.set_off_week.indexOf(Sun) != -1){
				iv_Sunday_register_icon.setVisibility(View.VISIBLE);
				isSunday = true;
			}
		}else{
			// If neither source string exists, the method stops after binding views and every day
			// stays unselected.
			if(Content.off_week == null){
				return;
			}
			if(Content.off_week.indexOf(Mon) != -1){
				iv_Monday_register_icon.setVisibility(View.VISIBLE);
				isMonday = true;
			}
			if(Content.off_week.indexOf(Tues) != -1){
				iv_Tuesday_register_icon.setVisibility(View.VISIBLE);
				isTuesday = true;
			}
			if(Content.off_week.indexOf(Wed) != -1){
				iv_Wednesday_register_icon.setVisibility(View.VISIBLE);
				isWednesday = true;
			}
			if(Content.off_week.indexOf(Thur) != -1){
				iv_Thursday_register_icon.setVisibility(View.VISIBLE);
				isThursday = true;
			}
			if(Content.off_week.indexOf(Fri) != -1){
				iv_Friday_register_icon.setVisibility(View.VISIBLE);
				isFriday = true;
			}
			if(Content.off_week.indexOf(Sat) != -1){
				iv_Saturday_register_icon.setVisibility(View.VISIBLE);
				isSaturday = true;
			}
			if(Content.off_week.indexOf(Sun) != -1){
				iv_Sunday_register_icon.setVisibility(View.VISIBLE);
				isSunday = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Builds the saved value by appending selected labels in fixed weekday order with no
		// separator, so selecting Sunday before Tuesday still yields the Tues label followed by
		// the Sun label.
		case R.id.layout_top_left:
			StringBuilder sb = new StringBuilder();
			if(isMonday){
				sb.append(Mon);
			}
			if(isTuesday){
				sb.append(Tues);
			}
			if(isWednesday){
				sb.append(Wed);
			}
			if(isThursday){
				sb.append(Thur);
			}
			if(isFriday){
				sb.append(Fri);
			}
			if(isSaturday){
				sb.append(Sat);
			}
			if(isSunday){
				sb.append(Sun);
			}
			// With no day selected this stores an empty string, not null, which later opens read
			// as an explicit empty choice.
			Content.set_off_week = sb.toString();
			// Result code 400 is returned with an empty Intent; the data itself travels only
			// through Content.set_off_week.
			setResult(400,new Intent());
			finish();
			break;
		// Finishes without saving or setting a result, so the activity ends with Android's default
		// canceled result and the previous set_off_week is kept.
		case R.id.layout_top_right_text:
			finish();
			break;
		// Row cases flip one day each, hiding or showing its icon in the same step as the flag so
		// the two cannot drift apart.
		case R.id.email_layout:
			if(isMonday){
				iv_Monday_register_icon.setVisibility(View.GONE);
				isMonday =false;
			}else{
				iv_Monday_register_icon.setVisibility(View.VISIBLE);
				isMonday = true;
			}
			break;
		case R.id.password_layout:
			if(isTuesday){
				iv_Tuesday_register_icon.setVisibility(View.GONE);
				isTuesday = false;
			}else{
				iv_Tuesday_register_icon.setVisibility(View.VISIBLE);
				isTuesday = true;
			}
			break;
		case R.id.layout3:
			if(isWednesday){
				iv_Wednesday_register_icon.setVisibility(View.GONE);
				isWednesday = false;
			}else{
				iv_Wednesday_register_icon.setVisibility(View.VISIBLE);
				isWednesday = true;
			}
			break;
		case R.id.layout4:
			if(isThursday){
				iv_Thursday_register_icon.setVisibility(View.GONE);
				isThursday = false;
			}else{
				iv_Thursday_register_icon.setVisibility(View.VISIBLE);
				isThursday = true;
			}
			break;
		case R.id.layout5:
			if(isFriday){
				iv_Friday_register_icon.setVisibility(View.GONE);
				isFriday = false;
			}else{
				iv_Friday_register_icon.setVisibility(View.VISIBLE);
				isFriday = true;
			}
			break;
		case R.id.layout6:
			if(isSaturday){
				iv_Saturday_register_icon.setVisibility(View.GONE);
				isSaturday = false;
			}else{
				iv_Saturday_register_icon.setVisibility(View.VISIBLE);
				isSaturday = true;
			}
			break;
		case R.id.layout7:
			if(isSunday){
				iv_Sunday_register_icon.setVisibility(View.GONE);
				isSunday = false;
			}else{
				iv_Sunday_register_icon.setVisibility(View.VISIBLE);
				isSunday = true;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		StringBuilder sb = new StringBuilder();
		if(isMonday){
			sb.append(Mon);
		}
		if(isTuesday){
			sb.append(Tues);
		}
		if(isWednesday){
			sb.append(Wed);
		}
		if(isThursday){
			sb.append(Thur);
		}
		if(isFriday){
			sb.append(Fri);
		}
		if(isSaturday){
			sb.append(Sat);
		}
		if(isSunday){
			sb.append(Sun);
		}
		Content.set_off_week = sb.toString();
		setResult(400,new Intent());
		finish();
	}
}
