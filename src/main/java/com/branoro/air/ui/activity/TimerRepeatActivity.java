/*
 * Lets the user pick the weekdays on which a repeating on-timer applies, and stores them as one
 * string of day labels in the shared static field Content.set_on_week. initview sets the seven
 * checkmark icons and boolean flags from set_on_week, or from Content.on_week when nothing has
 * been saved yet. Each row tap then flips one flag and its icon together. Leaving through the
 * top-left view or the back key rebuilds the string from the flags, stores it in set_on_week,
 * returns result code 200 and finishes. The top-right text view closes without storing anything.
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

public class TimerRepeatActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Checkmark icons, one per weekday; a visible icon marks the day as selected and is kept in
	 * step with the matching is* flag.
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
	 * Selection flags in Monday-to-Sunday order; they start false, so a day is unselected unless
	 * initview finds its label in the stored string or the user taps its row.
	 */
	boolean isMonday,isTuesday,isWednesday,isThursday,isFriday,isSaturday,isSunday;
	/**
	 * Localized day labels used both to search the stored string and to build a new one, so a
	 * saved selection reads back correctly only while these resources stay unchanged.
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
		
		// The seven row containers, Monday through Sunday in order, all send their taps to
		// onClick, which tells them apart by view id.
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
		// A previously saved selection wins over Content.on_week; because saving always stores a
		// non-null string, even an empty one, on_week is read only until the first save.
		if(Content.set_on_week != null){
			// Matching is by substring: a day counts as selected if its label occurs anywhere in
			// the string, so a stored value made of the Mon label followed by the Fri label checks
			// Monday and Friday and leaves the rest unchecked.
			if(Content.set_on_week.indexOf(Mon) != -1){
				iv_Monday_register_icon.setVisibility(View.VISIBLE);
				isMonday = true;
			}
			if(Content.set_on_week.indexOf(Tues) != -1){
				iv_Tuesday_register_icon.setVisibility(View.VISIBLE);
				isTuesday = true;
			}
			if(Content.set_on_week.indexOf(Wed) != -1){
				iv_Wednesday_register_icon.setVisibility(View.VISIBLE);
				isWednesday = true;
			}
			if(Content.set_on_week.indexOf(Thur) != -1){
				iv_Thursday_register_icon.setVisibility(View.VISIBLE);
				isThursday = true;
			}
			if(Content.set_on_week.indexOf(Fri) != -1){
				iv_Friday_register_icon.setVisibility(View.VISIBLE);
				isFriday = true;
			}
			if(Content.set_on_week.indexOf(Sat) != -1){
				iv_Saturday_register_icon.setVisibility(View.VISIBLE);
				isSaturday = true;
			}
			if(Content.set_on_week.indexOf(Sun) != -1){
				iv_Sunday_register_icon.setVisibility(View.VISIBLE);
				isSunday = true;
			}
		}else{
			// With neither string set, the method returns after the views are bound, leaving every
			// day unchecked.
			if(Content.on_week == null){
				return;
			}
			if(Content.on_week.indexOf(Mon) != -1){
				iv_Monday_register_icon.setVisibility(View.VISIBLE);
				isMonday = true;
			}
			if(Content.on_week.indexOf(Tues) != -1){
				iv_Tuesday_register_icon.setVisibility(View.VISIBLE);
				isTuesday = true;
			}
			if(Content.on_week.indexOf(Wed) != -1){
				iv_Wednesday_register_icon.setVisibility(View.VISIBLE);
				isWednesday = true;
			}
			if(Content.on_week.indexOf(Thur) != -1){
				iv_Thursday_register_icon.setVisibility(View.VISIBLE);
				isThursday = true;
			}
			if(Content.on_week.indexOf(Fri) != -1){
				iv_Friday_register_icon.setVisibility(View.VISIBLE);
				isFriday = true;
			}
			if(Content.on_week.indexOf(Sat) != -1){
				iv_Saturday_register_icon.setVisibility(View.VISIBLE);
				isSaturday = true;
			}
			if(Content.on_week.indexOf(Sun) != -1){
				iv_Sunday_register_icon.setVisibility(View.VISIBLE);
				isSunday = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Commits the selection: labels are appended in fixed Monday-to-Sunday order with no
		// separator, whatever order the rows were tapped in, so tapping Friday then Monday yields
		// the Mon label followed by the Fri label.
		case R.id.layout_top_left:
			StringBuilder sb = new StringBuilder();
			sb.append("");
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
			// Nothing selected gives an empty string rather than null, which still counts as a
			// saved choice the next time this screen opens.
			Content.set_on_week = sb.toString();
			// The empty Intent carries no data; the selection itself is passed back only through
			// Content.set_on_week.
			setResult(200,new Intent());
			finish();
			break;
		// Closes without writing Content.set_on_week or setting a result, so the activity finishes
		// with Android's default canceled result and the earlier selection stays as it was.
		case R.id.layout_top_right_text:
			finish();
			break;
		// Each row case toggles one day: the flag and the icon's visibility always change
		// together, so the icon keeps showing the flag's state.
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
		sb.append("");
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
		Content.set_on_week = sb.toString();
		setResult(200,new Intent());
		finish();
	}
}
