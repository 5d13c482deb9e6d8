/*
 * Screen for editing the device's power-on timer, with hour and minute wheels, a 12/24-hour
 * switch, a repeat-days row that opens another screen, and an on/off toggle. On each resume it
 * loads the device's appointment list through BusinessApi and keeps the entry flagged as switcher
 * in the shared Content.on_appoint. Every network callback reports back by posting a numbered
 * message to UIHandler, which updates the toggle image, shows error toasts or closes the screen.
 * Saving turns the wheels into an "HH:mm" string and the chosen day names into a digit string,
 * checks them against the power-off timer, then adds or updates the appointment. When
 * Content.isVirtual is set, no network calls are made and the toggle and save only change local
 * state.
 */
package com.branoro.air.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.BaseActivity;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.SpHelper;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.ToastUtil;
import com.branoro.api.BusinessApi;
import com.branoro.api.model.DeviceAppoint;
import com.branoro.api.response.AddDeviceAppointResponse;
import com.branoro.api.response.GetAppointListResponse;
import com.branoro.api.response.StartAppointResponse;
import com.branoro.api.response.UpdateDeviceAppointResponse;
import com.branoro.bean.BaseMessage;
import com.branoro.cons.Content;
import com.branoro.util.L;
import com.branoro.widget.WheelView;
import com.branoro.widget.adapters.ArrayWheelAdapter;
import com.branoro.widget.adapters.HourNumericWheelAdapter;
import com.branoro.widget.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimerActivity extends BaseActivity {

	/**
	 * Shows the repeat days, or the Everyday text when all seven days are chosen.
	 */
	private TextView tv_time_repeat_day;

	private WheelView mAmPmWheelView;
	private WheelView mHourWheelView;
	private WheelView mMinsWheelView;

	private ImageView iv_timer_check;

	/**
	 * Mirrors the status of the loaded switcher appointment and decides whether a toggle tap calls
	 * stop or start.
	 */
	private boolean is_on_time = false;
	/**
	 * Set before each list result is posted; the list handler closes the loading dialog only when
	 * it is true.
	 */
	private boolean isClose = false;
	/**
	 * Week string returned by the repeat screen, compared with oWeeks in isChanged.
	 */
	private String mCurWeekStr;
	List<DeviceAppoint> currappointlist;
	private Handler UIHandler;
	String MonTuesWedThurFriSatSun;
	private String Mon, Tues, Wed, Thur, Fri, Sat, Sun, Everyday;

	/**
	 * Appointment being sent to the server; on an error message it is reset to Content.on_appoint,
	 * and on message 99 it is copied back into Content.on_appoint.
	 */
	private DeviceAppoint set_on_appoint;

	/**
	 * Selected hour as 0–23 once converted; the hour wheel listener stores the raw wheel index
	 * here, which in 12-hour mode is only 0–11.
	 */
	private int curHours;
	private int curMinutes;


	/**
	 * Baseline values captured in initTimeView, compared by isChanged to decide whether leaving
	 * needs the save dialog.
	 */
	private int oHours;
	private int oMinutes;
	private String oWeeks;
	public static final String IS_12H_KEY = "IS_USER_SELECT24";
	private TextView tvHours24;
	private TextView tvHours12;
	/**
	 * is24OldHours is the format in effect when the screen opened, so switching formats alone
	 * counts as a change.
	 */
	private boolean is24Hours = true;
	private boolean is24OldHours = is24Hours;
	/**
	 * Index 0 of the AM/PM wheel is AM and index 1 is PM; every 12-to-24-hour conversion adds 12
	 * when the index is 1.
	 */
	private String[] mAMPM = {"AM", "PM",};
	/**
	 * Toggle state used only in virtual mode, where taps just flip the image.
	 */
	private boolean virtual = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_timer);
		super.onCreate(savedInstanceState);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.Timeron);
		initTopRight(true, 1, R.string.ok);
		// The handler is created before any request can be sent, and initview must run before
		// initTimeView because changeViewTimerType uses the 12/24-hour labels found there.
		handleMyMessage();
		initview();
		initTimeView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the timer state is fetched again after coming back from the
		// repeat screen.
		initData();
	}

	private void initData() {
		if (!Content.isVirtual) {
			// Without a connected device nothing is fetched and the toggle keeps its layout image.
			Content.isfunctionback = true;
			if (Content.currDevice == null) {
				Toast.makeText(TimerActivity.this,
						getString(R.string.Device_isnot_connected),
						Toast.LENGTH_SHORT).show();
				return;
			}
			getAppoint(1);
		}
	}

	/**
	 * handler_index is the message code posted on success; the shown callers pass 1, which routes
	 * the list to the case that picks the switcher entry.
	 */
	private void getAppoint(final int handler_index) {
		showLoadDialog();
		BusinessApi.getInstance().getAppointList(
				Content.currDevice.getApplianceId(), new GetAppointListResponse() {

					@Override
					public void receiveData(BaseMessage baseMessage,
							List<DeviceAppoint> day) {
						if (baseMessage.getCode() == 0) {
							isClose = true;
							UIHandler.obtainMessage(handler_index, day).sendToTarget();
						} else {
							isClose = true;
							UIHandler.obtainMessage(0,
									StringUtils.errorCodeToString(baseMessage.getCode())).sendToTarget();
							// For codes 3106 or 3205 the user is also sent to sign-in and this
							// screen closes.
							if (baseMessage.getCode() == 3106
									|| baseMessage.getCode() == 3205) {
								LoginActivity.toSignInActivity(TimerActivity.this);
								finish();
							}
						}
					}
				});
	}

	private void initTimeView() {
		mAmPmWheelView = (WheelView) findViewById(R.id.am_pm);
		mAmPmWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, mAMPM));
		mAmPmWheelView.setVisibility(View.GONE);
		mHourWheelView = (WheelView) findViewById(R.id.hour);
		mHourWheelView.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
		mHourWheelView.setCyclic(true);
		mMinsWheelView = (WheelView) findViewById(R.id.mins);
		mMinsWheelView.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
		mMinsWheelView.setCyclic(true);

		// The starting time comes from the stored appointment when there is one, otherwise from
		// the clock; virtual mode always starts at 22:00.
		Calendar c = Calendar.getInstance();
		if (!Content.isVirtual) {
			if (Content.on_appoint == null) {
				curHours = c.get(Calendar.HOUR_OF_DAY);
				curMinutes = c.get(Calendar.MINUTE);
			} else {
				String startTimeStr = Content.on_appoint.getTime();
				// The stored time is split at the colon, so "07:45" gives curHours 7 and
				// curMinutes 45.
				int index = startTimeStr.indexOf(":");
				curHours = Integer.parseInt(startTimeStr.substring(0, index));
				curMinutes = Integer.parseInt(startTimeStr.substring(index + 1));
			}
		} else {
			curHours = Integer.parseInt("22");
			curMinutes = Integer.parseInt("22:00".substring("22:00".indexOf(":") + 1));
		}

		// set current time
		mHourWheelView.setCurrentItem(curHours);
		mMinsWheelView.setCurrentItem(curMinutes);
		// Index 1 (PM) is picked for hours 12–23; for 15:00 the AM/PM wheel shows PM.
		mAmPmWheelView.setCurrentItem(curHours >= 12 ? 1 : 0);
		// The stored value 2 means 24-hour and 1 means 12-hour; with no stored value the default 2
		// selects 24-hour.
		boolean type = SpHelper.init(this).getIntValue("time_system_type", 2) == 2;
		changeViewTimerType(type);

		// add listeners
		addChangingListener(mMinsWheelView, "min");
		// Listeners are added after the starting items are set, so the initial positioning is not
		// tracked through them.
		addChangingListener(mHourWheelView, "hour");
		// Baseline for isChanged. Weeks start empty on both sides, and onActivityResult records
		// the week chosen on the repeat screen.
		oHours = curHours;
		oMinutes = curMinutes;
		oWeeks = "";
		mCurWeekStr = "";
		is24Hours = SpHelper.init(this).getIntValue("time_system_type", 2) == 2;
		is24OldHours = is24Hours;
	}


	/**
	 * Rebuilds the hour wheel for the chosen format; in 12-hour mode the AM/PM item is read from
	 * the hour wheel before its adapter is replaced, so for 15:00 the AM/PM wheel shows PM and the
	 * hour wheel index becomes 3.
	 */
	public void changeViewTimerType(boolean is24Hoyrs) {
		if (is24Hoyrs) {
			mAmPmWheelView.setVisibility(View.GONE);
			tvHours24.setSelected(true);
			tvHours12.setSelected(false);
			mHourWheelView.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
			mHourWheelView.setCurrentItem(curHours);
		} else {
			mAmPmWheelView.setVisibility(View.VISIBLE);
			tvHours24.setSelected(false);
			tvHours12.setSelected(true);
			mAmPmWheelView.setCurrentItem(mHourWheelView.getCurrentItem() < 12 ? 0 : 1);
			mHourWheelView.setViewAdapter(new HourNumericWheelAdapter(this, 0, 11, "%02d", 1));
			mHourWheelView.setCurrentItem(curHours % 12);
		}
	}


	private void handleMyMessage() {
		// Built on the thread that runs onCreate, so the messages the network callbacks post are
		// handled there, where the views may be touched.
		UIHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						Toast.makeText(getApplicationContext(),
								(String) msg.obj, Toast.LENGTH_SHORT).show();
						// An error undoes the pending appointment by pointing it back at the
						// shared one.
						set_on_appoint = Content.on_appoint;
						break;
					case 1:
						currappointlist = (List<DeviceAppoint>) msg.obj;
						if (currappointlist != null && currappointlist.size() > 0) {
							// Every switcher entry overwrites Content.on_appoint, so if several
							// exist the last one wins; an empty list leaves the stored appointment
							// and toggle image as they were.
							for (DeviceAppoint temp : currappointlist) {
								if (temp.isSwitcher()) {
									is_on_time = temp.isStatus();
									if (is_on_time) {
										iv_timer_check.setImageResource(R.drawable.switch_on);
									} else {
										iv_timer_check.setImageResource(R.drawable.switch_off);
									}
									Content.on_appoint = temp;
								}
							}
						}
						if (isClose) {
							dismissLoadDialog();
						}
						break;
					case 11:
						dismissLoadDialog();
						iv_timer_check.setImageResource(R.drawable.switch_off);
						break;
					case 12:
						dismissLoadDialog();
						iv_timer_check.setImageResource(R.drawable.switch_on);
						break;
					// Save finished: the pending appointment becomes the shared one in real mode,
					// then the screen closes.
					case 99:
						if (!Content.isVirtual) {
							Content.on_appoint = set_on_appoint;
						}
						finish();
						break;
					// A toggle tap with no existing appointment created one, so the timer is now
					// on.
					case 101:
						dismissLoadDialog();
						is_on_time = true;
						iv_timer_check.setImageResource(R.drawable.switch_on);
						break;
				}
				// Runs after every case, so the loading dialog is closed whatever code arrives.
				dismissLoadDialog();
			}
		};

	}

	private void initview() {

		MonTuesWedThurFriSatSun = getResources().getString(
				R.string.MonTuesWedThurFriSatSun);
		Mon = getResources().getString(R.string.Mon);
		Tues = getResources().getString(R.string.Tues);
		Wed = getResources().getString(R.string.Wed);
		Thur = getResources().getString(R.string.Thur);
		Fri = getResources().getString(R.string.Fri);
		Sat = getResources().getString(R.string.Sat);
		Sun = getResources().getString(R.string.Sun);
		Everyday = getResources().getString(R.string.Everyday);

		tv_time_repeat_day = (TextView) findViewById(R.id.time_repeat_day);
		iv_timer_check = (ImageView) findViewById(R.id.iv_timer_check);
		tvHours24 = (TextView) findViewById(R.id.tv_hours_24);
		tvHours12 = (TextView) findViewById(R.id.tv_hours_12);
		iv_timer_check.setOnClickListener(this);
		tvHours24.setOnClickListener(this);
		tvHours12.setOnClickListener(this);
		tvHours24.setSelected(true);
		if (!Content.isVirtual){
			// The repeat row shows the saved days in real mode, and Everyday when the string
			// equals the full Monday-to-Sunday text.
			if (Content.on_week != null) {
				if (Content.on_week.equals(MonTuesWedThurFriSatSun)) {
					tv_time_repeat_day.setText(Everyday);
				} else {
					tv_time_repeat_day.setText(Content.on_week);
				}
			}
		}else {
			tv_time_repeat_day.setText(Everyday);
		}
	}


	private void addChangingListener(final WheelView wheel, final String label) {
		// Only the hour and minute values are tracked; the AM/PM wheel is read directly when
		// saving or switching formats.
		wheel.addChangingListener((wheel1, oldValue, newValue) -> {
			if (label.equals("hour")) {
				curHours = newValue;
				L.i("tag", "curHours=" + curHours);
			} else if (label.equals("min")) {
				curMinutes = newValue;
				L.i("tag", "curMinutes=" + curMinutes);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_top_left:
				// The top-left back button asks to save only if something changed, unlike the
				// system back key.
				jumpToFunction(true);
				break;
			case R.id.layout_top_right_text:
				saveConfirm();
				break;
			case R.id.time_rl:
				if (!Content.isVirtual) {
					// Request code 100 is matched in onActivityResult together with result code
					// 200.
					Intent intent = new Intent(this, TimerRepeatActivity.class);
					startActivityForResult(intent, 100);
				} else {
					startActivityForResult(new Intent(this, TimerRepeatActivity.class), 100);
				}
				break;

			case R.id.iv_timer_check:
				if (!Content.isVirtual) {
					// With no appointment the tap creates one from the current wheels and days,
					// with no empty-days check, and message 101 turns the switch on.
					if (Content.on_appoint == null) {
						if (tvHours12.isSelected()) {
							// In 12-hour mode PM adds 12 to the wheel index, so PM with index 3
							// gives 15.
							curHours = mAmPmWheelView.getCurrentItem() == 0 ? mHourWheelView.getCurrentItem() : mHourWheelView.getCurrentItem() + 12;
						} else {
							curHours = mHourWheelView.getCurrentItem();
						}
						String sHour = curHours < 10 ? "0" + curHours : String
								.valueOf(curHours);
						String sMinute = curMinutes < 10 ? "0" + curMinutes
								: String.valueOf(curMinutes);
						if (Content.currDevice == null) {
							Toast.makeText(TimerActivity.this,
									getString(R.string.Device_isnot_connected),
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Each chosen day name adds its digit in Monday-to-Sunday order, so a
						// selection containing Mon and Wed gives "13"; a null selection gives an
						// empty string.
						StringBuilder week = new StringBuilder();
						week.append("");
						if (Content.set_on_week != null) {
							if (Content.set_on_week.contains(Mon)) {
								week.append("1");
							}
							if (Content.set_on_week.contains(Tues)) {
								week.append("2");
							}
							if (Content.set_on_week.contains(Wed)) {
								week.append("3");
							}
							if (Content.set_on_week.contains(Thur)) {
								week.append("4");
							}
							if (Content.set_on_week.contains(Fri)) {
								week.append("5");
							}
							if (Content.set_on_week.contains(Sat)) {
								week.append("6");
							}
							if (Content.set_on_week.contains(Sun)) {
								week.append("7");
							}
						}

						String change_week = week.toString();
						showLoadDialog();
						addDeviceAppoint(sHour, sMinute, change_week, 101);
					} else {
						showLoadDialog();
						// An existing appointment is stopped when on and started when off, and the
						// image is set by message 11 or 12 on success.
						if (is_on_time) {
							BusinessApi.getInstance().stopAppoint(
									Content.on_appoint.getApplianceAppointId(), new StartAppointResponse() {
										@Override
										public void receiveData(BaseMessage baseMessage) {
											if (baseMessage.getCode() == 0) {
												UIHandler.sendEmptyMessage(11);
												is_on_time = false;
											} else {
												UIHandler
														.obtainMessage(
																0,
																StringUtils.errorCodeToString(baseMessage.getCode()))
														.sendToTarget();
												if (baseMessage.getCode() == 3106
														|| baseMessage.getCode() == 3205) {
													LoginActivity.toSignInActivity(TimerActivity.this);
													finish();
												}
											}
										}
									});
						} else {
							BusinessApi.getInstance().startAppoint(
									Content.on_appoint.getApplianceAppointId(), new StartAppointResponse() {
										@Override
										public void receiveData(BaseMessage baseMessage) {
											if (baseMessage.getCode() == 0) {
												UIHandler.sendEmptyMessage(12);
												is_on_time = true;
											} else {
												UIHandler
														.obtainMessage(
																0,
																StringUtils.errorCodeToString(baseMessage.getCode()))
														.sendToTarget();
												if (baseMessage.getCode() == 3106
														|| baseMessage.getCode() == 3205) {
													LoginActivity.toSignInActivity(TimerActivity.this);
													finish();
												}
											}
										}
									});
						}
					}
				} else {
					if (!virtual) {
						iv_timer_check.setImageResource(R.drawable.switch_on);
						virtual = true;
					} else {
						iv_timer_check.setImageResource(R.drawable.switch_off);
						virtual = false;
					}
				}

				break;
			case R.id.tv_hours_24:
				// Taps on the already selected format are ignored, so the toggling of the selected
				// states below always lands on the opposite pair.
				if (is24Hours) {
					break;
				}
				is24Hours = true;
				mAmPmWheelView.setVisibility(View.GONE);
				tvHours24.setSelected(!tvHours24.isSelected());
				tvHours12.setSelected(!tvHours24.isSelected());
				// The 24-hour value is computed from the AM/PM wheel before the adapter swap
				// resets the hour wheel; PM with index 3 gives 15.
				curHours = mAmPmWheelView.getCurrentItem() == 0 ? mHourWheelView.getCurrentItem() : mHourWheelView.getCurrentItem() + 12;
				mHourWheelView.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
				mHourWheelView.setCurrentItem(curHours);

				break;
			case R.id.tv_hours_12:
				if (!is24Hours) {
					break;
				}
				is24Hours = false;
				mAmPmWheelView.setVisibility(View.VISIBLE);
				tvHours12.setSelected(!tvHours12.isSelected());
				tvHours24.setSelected(!tvHours12.isSelected());
				// In 24-hour mode the wheel index equals the hour, so an index of 12 or more
				// selects PM before the wheel is rebuilt for 0–11.
				mAmPmWheelView.setCurrentItem(mHourWheelView.getCurrentItem() >= 12 ? 1 : 0);
				mHourWheelView.setViewAdapter(new HourNumericWheelAdapter(this, 0, 11, "%02d", 1));
				mHourWheelView.setCurrentItem(curHours % 12);
				break;
		}
	}

	/**
	 * 保存定时开机
	 */
	private void saveConfirm() {
		if (!Content.isVirtual) {
			if (tvHours12.isSelected()) {
				// The hour is recomputed from the wheels because the listener's value lacks the
				// AM/PM part in 12-hour mode; minutes come from the listener.
				curHours = mAmPmWheelView.getCurrentItem() == 0 ? mHourWheelView.getCurrentItem() : mHourWheelView.getCurrentItem() + 12;
			} else {
				curHours = mHourWheelView.getCurrentItem();
			}
			// Single digits are zero padded, so 7 hours and 5 minutes become "07" and "05".
			String sHour = curHours < 10 ? "0" + curHours : String.valueOf(curHours);
			String sMinute = curMinutes < 10 ? "0" + curMinutes : String.valueOf(curMinutes);
			if (Content.currDevice == null) {
				Toast.makeText(TimerActivity.this,
						getString(R.string.Device_isnot_connected),
						Toast.LENGTH_SHORT).show();
				return;
			}
			StringBuilder week = new StringBuilder();
			week.append("");
			if (Content.set_on_week != null) {
				if (Content.set_on_week.contains(Mon)) {
					week.append("1");
				}
				if (Content.set_on_week.contains(Tues)) {
					week.append("2");
				}
				if (Content.set_on_week.contains(Wed)) {
					week.append("3");
				}
				if (Content.set_on_week.contains(Thur)) {
					week.append("4");
				}
				if (Content.set_on_week.contains(Fri)) {
					week.append("5");
				}
				if (Content.set_on_week.contains(Sat)) {
					week.append("6");
				}
				if (Content.set_on_week.contains(Sun)) {
					week.append("7");
				}
			}
			String change_week = week.toString();
			L.d("tag", "Content.set_on_week=" + Content.set_on_week);
			L.d("tag", "change_week=" + change_week);
			// Saving needs at least one repeat day; otherwise a toast asks for a date and nothing
			// is sent.
			if (TextUtils.isEmpty(change_week)) {
				Toast.makeText(this, R.string.choose_date, Toast.LENGTH_SHORT).show();
				return;
			}

			if (Content.off_appoint != null && (sHour + ":" + sMinute).equals(
					Content.off_appoint.getTime())) { // 如果开机定时时间和关机定时时间相同,且有关机定时。
				// The day digits are split one by one, so "135" becomes "1", "3", "5", and any one
				// of them found in the off-timer's week blocks the save.
				List<String> li = new ArrayList<String>();
				for (int m = 0; m < change_week.length(); m++) {
					li.add(change_week.substring(m, m + 1));
				}
				boolean b = false;
				for (String t : li) {
					if (Content.off_appoint.getWeek().contains(t)) {
						b = true;
						break;
					}
				}
				// Example: on-timer "135" at 07:30 against an off-timer "5" at 07:30 finds "5" and
				// stops here with a toast.
				if (Content.off_appoint.getWeek().equals(change_week) || b) {
					ToastUtil.show(TimerActivity.this,
							getString(R.string.timer_on_timer_off_cannot_be_same));
					return;
				}
			}
			showLoadDialog();
			if (Content.on_appoint == null) {
				addDeviceAppoint(sHour, sMinute, change_week, 99);
			} else {
				// This is the same object as Content.on_appoint, so the fields below change the
				// shared appointment before the server replies.
				set_on_appoint = Content.on_appoint;
				set_on_appoint.setApplianceId(Content.currDevice
						.getApplianceId());
				set_on_appoint
						.setApplianceAppointId(Content.on_appoint
								.getApplianceAppointId());
				set_on_appoint.setWeek(change_week);
				set_on_appoint.setTime(sHour + ":" + sMinute);
				set_on_appoint.setSwitcher(true);
				set_on_appoint.setStatus(true);
				// Keeps the current enabled state instead of forcing the timer on.
				set_on_appoint.setStart(is_on_time);
				BusinessApi.getInstance().updateDeviceAppoint(
						set_on_appoint, new UpdateDeviceAppointResponse() {
							@Override
							public void receiveData(BaseMessage baseMessage) {
								if (baseMessage.getCode() == 0) {
									UIHandler.sendEmptyMessage(99);
								} else {
									UIHandler
											.obtainMessage(
													0,
													StringUtils.errorCodeToString(baseMessage.getCode()))
											.sendToTarget();
									if (baseMessage.getCode() == 3106
											|| baseMessage.getCode() == 3205) {
										LoginActivity.toSignInActivity(TimerActivity.this);
										finish();
									}
								}
							}
						});
			}
			// The format is stored as soon as the request is sent, without waiting for the reply,
			// using 2 for 24-hour and 1 for 12-hour, the values read in initTimeView.
			int times = is24Hours ? 2 : 1;
			SpHelper.init(this).setIntValue("time_system_type", times);
			boolean isUserSelect12 = !is24Hours;
			SharedPreferencesTool.saveBooleanBySharedPreferences(this, IS_12H_KEY, isUserSelect12);
		} else {
			// Virtual mode closes through message 99 without contacting the server.
			UIHandler.sendEmptyMessage(99);
		}
	}

	/**
	 * 添加定时开关机
	 */
	private void addDeviceAppoint(final String min, final String sec, String set_on_week, final int index) {
		// The first argument becomes the hour and the second the minute part of the "HH:mm" time
		// sent to the server.
		set_on_appoint = new DeviceAppoint();
		set_on_appoint.setApplianceId(Content.currDevice.getApplianceId());
		// Appliance type "0xA1" maps to device type 2; every other type maps to 1.
		set_on_appoint.setDeviceType("0xA1".equals(Content.currDevice.getApplianceType()) ? 2 : 1);
		set_on_appoint.setWeek(set_on_week);
		set_on_appoint.setTime(min + ":" + sec);
		set_on_appoint.setSwitcher(true);
		set_on_appoint.setStatus(true);
		set_on_appoint.setStart(true);
		BusinessApi.getInstance().addDeviceAppoint(set_on_appoint,
				new AddDeviceAppointResponse() {
					@Override
					public void receiveData(BaseMessage baseMessage,
					                        String applianceAppointId) {
						if (baseMessage.getCode() == 0) {
							// On success the server's id is stored and the appointment is shared
							// before the caller's code is posted: 99 closes the screen, 101 turns
							// the switch on.
							set_on_appoint.setApplianceAppointId(applianceAppointId);
							Content.on_appoint = set_on_appoint;
							UIHandler.sendEmptyMessage(index);
						} else {
							UIHandler
									.obtainMessage(
											0,
											StringUtils.errorCodeToString(baseMessage.getCode()))
									.sendToTarget();
							if (baseMessage.getCode() == 3106
									|| baseMessage.getCode() == 3205) {
								LoginActivity.toSignInActivity(TimerActivity.this);
								finish();
							}
						}
					}
				});
	}


	@Override
	protected void onActivityResult(int requestCode,
	                                int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 200) {
			if (Content.set_on_week != null) {
				// Recording the returned week makes it differ from the empty oWeeks baseline, so
				// isChanged turns true.
				mCurWeekStr = Content.set_on_week;
				if (Content.set_on_week.equals(MonTuesWedThurFriSatSun)) {
					tv_time_repeat_day.setText(Everyday);
				} else {
					tv_time_repeat_day.setText(Content.set_on_week);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key always asks to save, whether or not anything changed.
		showSaveDialog();
	}

	private void jumpToFunction(boolean isNeedChecke) {
		if (isNeedChecke && isChanged()) {
			showSaveDialog();
		} else {
			finish();
		}
	}

	private boolean isChanged() {
		// True if the format, hour, minute or repeat days differ from the baselines set in
		// initTimeView.
		return is24Hours != is24OldHours || oHours != curHours || oMinutes != curMinutes || !oWeeks.equals(mCurWeekStr);
	}

	/**
	 * 保存
	 */
	public void showSaveDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setBtnTextSize(17.0F);
		builder.setMessage(getString(R.string.change_not_saved_tips));
		builder.setNegativeButton(getString(R.string.discard_changes),
				(dialog, which) -> {
					finish();
					dialog.cancel();
				});
		builder.setPositiveButton(getString(R.string.save_now),
				(dialog, which) -> {
					// saveConfirm can return early for an empty week or an off-timer conflict,
					// which leaves the screen open after the dialog closes.
					saveConfirm();
					dialog.cancel();
				});
		builder.create().show();
	}
}
