/*
 * Builds bottom sheet dialogs for three air-unit settings: humidity target, stepless fan speed and
 * stepped fan speed. All three inflate the same view_actionsheet_prograss layout, which has a
 * switch, a seek bar and a value label. Each builder call inflates a fresh view, rebinds the view
 * fields to it and shows a new Dialog: the humidity and stepless builders keep theirs in dialog,
 * the stepped one in dialogForNatural. Values are pushed live to the registered OnclickConfirm
 * when the bar is released or the switch flips. The listener is looked up at event time, so it may
 * be set after building. Initial fan state comes from Content.currstatus, and only when
 * Content.isVirtual is false.
 */
package com.branoro.air.ui.tools;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.cons.Content;
import com.branoro.util.L;

/**
 * 自定义底部弹框
 */

public class MineDialog {
    /**
     * Used for inflation, for the window service lookup and as the owner of every Dialog built
     * here.
     */
    private Context context;
    private Dialog dialog;
    /**
     * Its width becomes the sheet's minimum width, so each sheet spans the screen.
     */
    private Display display;

    /**
     * Row holding the auto switch; only builderNaturalFlow shows or hides it.
     */
    private RelativeLayout mRltSwitch;

    /**
     * Rebound by every builderProgress or builderNoWind call. Their listeners read these fields at
     * event time, so they act on the views of the most recently built of those two sheets.
     */
    private TextView txt_title;
    private TextView txt_auto;
    private TextView txt_function;
    private TextView txt_function_num;
    private TextView txt_sure;
    private TextView txt_cancel;
    private CheckBox check_switch;
    private SeekBar seekbar;


    /**
     * Separate view set for the stepped sheet, so building it leaves the fields of the other two
     * sheets alone.
     */
    private TextView txt_title_natural;
    private TextView txt_auto_natural;
    private TextView txt_function_natural;
    private TextView txt_function_num_natural;
    private SeekBar mSeekBar;
    private CheckBox check_switch_natural;
    /**
     * Kept apart from dialog so the stepped sheet's buttons dismiss their own window.
     */
    private Dialog dialogForNatural;


    private OnclickConfirm onclickConfirm;

    public OnclickConfirm getOnclickConfirm() {
        return onclickConfirm;
    }

    public void setOnclickConfirm(OnclickConfirm onclickConfirm) {
        this.onclickConfirm = onclickConfirm;
    }

    /**
     * Initial label text for both fan sheets, shown until live status replaces it; null if
     * setFanTxt was never called.
     */
    private String fanTxt;

    /**
     * Humidity range in percent. The seek bar stores the offset from 35, so the bar runs 0..50.
     */
    public static final int mHumiMinValue = 35;
    public static final int mHumiMaxValue = 85;

    public MineDialog(Context context) {
        this.context = context;
        initDisplay();
    }

    /**
     * Called by the constructor; display must be set before any builder runs.
     */
    public void initDisplay() {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * 除湿的 弹框
     */

    public void builderProgress(final int flag, int progress, int swichMode) {
        // Humidity sheet: the value sent out is a humidity percent in 35..85, and flag is passed
        // through unchanged to every callback.
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet_prograss, null);
        view.setMinimumWidth(display.getWidth());

        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_auto = (TextView) view.findViewById(R.id.txt_auto);
        txt_function = (TextView) view.findViewById(R.id.txt_function);
        txt_function_num = (TextView) view.findViewById(R.id.txt_function_num);
        seekbar = (SeekBar) view.findViewById(R.id.seekbar);
        check_switch = (CheckBox) view.findViewById(R.id.check_switch);
        // Mode 6 starts with the switch on and the bar usable; any other mode starts with both
        // off.
        if (swichMode == 6) {//除湿
            check_switch.setChecked(true);
            seekbar.setEnabled(true);
        } else {
            check_switch.setChecked(false);
            seekbar.setEnabled(false);
        }
        // Example: a progress of 60 sets the bar max to 50 and the bar position to 25.
        seekbar.setMax(mHumiMaxValue - mHumiMinValue); // 35-85
        seekbar.setProgress(progress - mHumiMinValue);
        txt_title.setText(R.string.custom_dry);
        txt_auto.setText(R.string.on_off);
        txt_function.setText(R.string.humidity); // 湿度
        txt_function_num.setText(progress + "%");
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts the bar back to percent for display only, e.g. bar 25 shows "60%";
                // nothing is reported while dragging.
                if (txt_function_num != null) {
                    txt_function_num.setText((progress + mHumiMinValue) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports once, on release, with the offset added back; releasing at bar 50 sends
                // 85.
                int progress = seekBar.getProgress() + mHumiMinValue;
                L.i("yun", "抽湿 ：mSeekBar.getProgress() =  " + progress);
                if (onclickConfirm != null) {
                    onclickConfirm.onConfirm(flag, check_switch.isChecked(), progress);
                }
            }
        });

        // Toggling alone sends an update carrying the current humidity, so the receiver learns the
        // on/off change without a drag.
        check_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                seekbar.setEnabled(true);
            } else {
                seekbar.setEnabled(false);
            }

            if (onclickConfirm != null) {
                onclickConfirm.onConfirm(flag, check_switch.isChecked(),
                        seekbar.getProgress() + mHumiMinValue);
            }

            // Refreshes the label in case it still shows the raw progress passed in rather than
            // the bar's value.
            txt_function_num.setText((seekbar.getProgress() + mHumiMinValue) + "%");
        });

        txt_sure = (TextView) view.findViewById(R.id.txt_sure);
        // Hidden in this layout, so its report-and-dismiss path runs only if something makes it
        // visible.
        txt_sure.setVisibility(View.GONE);
        txt_sure.setOnClickListener(v -> {
            if (onclickConfirm != null) {
                onclickConfirm.onConfirm(flag, check_switch.isChecked(), seekbar.getProgress() + mHumiMinValue);
            }

            dialog.dismiss();
        });
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        // Closes without reporting; values already sent by the live listeners stay in effect.
        txt_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // Bottom-left gravity with zero offsets pins the sheet to the bottom edge. Touching
        // outside closes it.
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 无级风
     */

    public void builderNoWind(final int flag) {
        // Stepless fan sheet: the bar position is the speed percent itself, with no offset, and
        // flag is passed through.
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet_prograss, null);
        view.setMinimumWidth(display.getWidth());
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_auto = (TextView) view.findViewById(R.id.txt_auto);
        txt_function = (TextView) view.findViewById(R.id.txt_function);
        txt_function_num = (TextView) view.findViewById(R.id.txt_function_num);
        txt_function_num.setText(getFanTxt());
        seekbar = (SeekBar) view.findViewById(R.id.seekbar);
        check_switch = (CheckBox) view.findViewById(R.id.check_switch);
        txt_title.setText(R.string.wind);
        txt_auto.setText(R.string.Automatic);
        txt_function.setText(R.string.wind);
        // Live status decides the start state: fanSpeed 102 is treated as automatic (switch
        // checked, bar locked, Auto label); any other value is placed on the bar and shown as a
        // percent.
        if (!Content.isVirtual && Content.currstatus != null) {
            if (Content.currstatus.fanSpeed == 102) {
                check_switch.setChecked(true);
                seekbar.setEnabled(false);
                seekbar.setProgress(102);
                txt_function_num.setText(R.string.Auto);
            } else {
                check_switch.setChecked(false);
                seekbar.setEnabled(true);
                seekbar.setProgress(Content.currstatus.fanSpeed);
                txt_function_num.setText((int) Content.currstatus.fanSpeed + "%");
            }
        }
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label never shows 0%; bar position 0 displays as 1%.
                if (progress == 0) {
                    progress = 1;
                }
                txt_function_num.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                L.i("yun", "无级风 ：mSeekBar.getProgress() =  " + seekBar.getProgress());
                // Snapping to 1 before reporting means a drag never sends speed 0; the callback
                // reads the bar after the snap.
                if (seekBar.getProgress() == 0) {
                    seekBar.setProgress(1);
                }
                if (onclickConfirm != null) {
                    onclickConfirm.onConfirm(flag, check_switch.isChecked(),
                            seekbar.getProgress());

                }
            }
        });

        // Checking sends 102 for automatic; unchecking unlocks the bar at full and sends 100. In
        // both branches the label is set after setProgress because setProgress fires
        // onProgressChanged, which would otherwise leave a plain percent text.
        check_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                seekbar.setEnabled(false);
                seekbar.setProgress(102);
                txt_function_num.setText(R.string.Auto);

                if (onclickConfirm != null) {
                    onclickConfirm.onConfirm(flag, check_switch.isChecked(), 102);
                }
            } else {
                seekbar.setEnabled(true);
                seekbar.setProgress(100);
                txt_function_num.setText("100%");

                if (onclickConfirm != null) {
                    onclickConfirm.onConfirm(flag, check_switch.isChecked(), 100);
                }
            }
        });

        txt_sure = (TextView) view.findViewById(R.id.txt_sure);
        txt_sure.setVisibility(View.GONE);
        txt_sure.setOnClickListener(v -> {
            if (onclickConfirm != null) {
                // Sends the raw bar position, with the same meaning as the live reports.
                onclickConfirm.onConfirm(flag, check_switch.isChecked(), seekbar.getProgress());
            }

            dialog.dismiss();
        });
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * 自然风
     */
    public void builderNaturalFlow(Boolean showSwitchButton, Boolean isNeedMid, Boolean isOneSpeed) {
        // Stepped fan sheet: the bar is mapped to the discrete speeds 40 (Low), 60 (Mid) and 80
        // (High), or 102 for automatic, and the flag is always -1. The three Boolean arguments
        // must be non-null, because each is unboxed in a condition.
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet_prograss, null);
        view.setMinimumWidth(display.getWidth());
        txt_title_natural = (TextView) view.findViewById(R.id.txt_title);
        txt_title_natural.setText(R.string.wind);
        txt_auto_natural = (TextView) view.findViewById(R.id.txt_auto);
        txt_auto_natural.setText(R.string.Automatic);
        txt_function_natural = (TextView) view.findViewById(R.id.txt_function);
        txt_function_natural.setText(R.string.wind);
        txt_function_num_natural = (TextView) view.findViewById(R.id.txt_function_num);
        txt_function_num_natural.setText(getFanTxt());
        check_switch_natural = (CheckBox) view.findViewById(R.id.check_switch);
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        mRltSwitch = (RelativeLayout) view.findViewById(R.id.rlt_switch);
        // Without the switch row, automatic mode cannot be chosen from this sheet.
        if (showSwitchButton) {
            mRltSwitch.setVisibility(View.VISIBLE);
        } else {
            mRltSwitch.setVisibility(View.GONE);
        }

        // The defaults are unchecked and usable; only a live status of 102 changes them below.
        check_switch_natural.setChecked(false);
        mSeekBar.setEnabled(true);
        if (!Content.isVirtual && Content.currstatus != null) {

            // Status mapping: speeds up to 40 put the bar at 1 (Low), 41..60 at 50 (Mid), exactly
            // 80 at 100 (High), and 102 locks it in automatic. Any other speed leaves the bar
            // where it is and keeps the fanTxt label.
            if (Content.currstatus.fanSpeed <= 40 ) {

                mSeekBar.setProgress(1);
                txt_function_num_natural.setText(R.string.Low);

            } else if (Content.currstatus.fanSpeed <= 60) {
                mSeekBar.setProgress(50);
                txt_function_num_natural.setText(R.string.Mid);
            } else if (Content.currstatus.fanSpeed == 80) {
                mSeekBar.setProgress(100);
                txt_function_num_natural.setText(R.string.High);
            } else if (Content.currstatus.fanSpeed == 102) {
                mSeekBar.setProgress(102);
                txt_function_num_natural.setText(R.string.Auto);
                check_switch_natural.setChecked(true);
                mSeekBar.setEnabled(false);
            }
        }
        // This listener is attached after the initial setProgress calls, so the start labels
        // chosen above are not overwritten by onProgressChanged.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = mSeekBar.getProgress();
                // With isNeedMid there are three bands (≤40 Low, 41..79 Mid, ≥80 High); without it
                // there are two, split at 50.
                if (isNeedMid) {
                    if (progress <= 40) {
                        txt_function_num_natural.setText(R.string.Low);
                    } else if (mSeekBar.getProgress() > 40 && mSeekBar.getProgress() < 80) {
                        txt_function_num_natural.setText(R.string.Mid);
                    } else if (progress >= 80) {
                        txt_function_num_natural.setText(R.string.High);
                    }
                } else {
                    if (progress < 50) {
                        txt_function_num_natural.setText(R.string.Low);
                    } else if (progress >= 50) {
                        txt_function_num_natural.setText(R.string.High);
                    }
                }

                // Checked last, so a one-speed device always shows Low whatever band the bar is
                // in.
                if (isOneSpeed) {  //当只判断一级风时
                    txt_function_num_natural.setText(R.string.Low);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // On release the bar is quantised to a speed. Example: bar 65 sends 60 with
                // isNeedMid, 80 without it, and 40 if isOneSpeed.
                int progress = mSeekBar.getProgress();
                int value = 0;
                Log.d("lq", "isNeedMid: " + isNeedMid + "isOneSpeed" + isOneSpeed);
                if (isNeedMid) {
                    if (progress <= 40) {
                        value = 40;
                        txt_function_num_natural.setText(R.string.Low);
                    } else if (mSeekBar.getProgress() > 40 && mSeekBar.getProgress() < 80) {
                        value = 60;
                        txt_function_num_natural.setText(R.string.Mid);
                    } else if (progress >= 80) {
                        value = 80;
                        txt_function_num_natural.setText(R.string.High);
                    }
                } else {
                    if (progress < 50) {
                        value = 40;
                        txt_function_num_natural.setText(R.string.Low);
                    } else if (progress >= 50) {
                        value = 80;
                        txt_function_num_natural.setText(R.string.High);
                    }
                }
                if (isOneSpeed) { //当只判断一级风时
                    value = 40;
                    txt_function_num_natural.setText(R.string.Low);
                }


                L.i("yun", "有级风 ：mSeekBar.getProgress() =  " + mSeekBar.getProgress());
                if (onclickConfirm != null) {
                    onclickConfirm.onConfirm(-1, check_switch_natural.isChecked(), value);
                }
            }
        });

        check_switch_natural.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checking locks the bar and sends 102 for automatic.
            if (isChecked) {
                mSeekBar.setEnabled(false);
                mSeekBar.setProgress(102);
                txt_function_num_natural.setText(R.string.Auto);

                if (onclickConfirm != null) {
                    onclickConfirm.onConfirm(-1, check_switch_natural.isChecked(), 102);
                }
            } else {
                mSeekBar.setEnabled(true);
                // Unchecking restores High at full bar and reports speed 80, the top discrete
                // step, not 100; one-speed devices report 40 and show Low.
                txt_function_num_natural.setText(R.string.High);
                mSeekBar.setProgress(100);
                if (isOneSpeed) {
                    txt_function_num_natural.setText(R.string.Low);
                }
                if (onclickConfirm != null) {
                    onclickConfirm.onConfirm(-1, check_switch_natural.isChecked(), isOneSpeed ? 40 : 80);
                }
            }
        });

        // Maps the bar with the three-band thresholds before sending; the button is hidden, so
        // this runs only if it is made visible.
        txt_sure = (TextView) view.findViewById(R.id.txt_sure);
        txt_sure.setVisibility(View.GONE);
        txt_sure.setOnClickListener(v -> {
            if (onclickConfirm != null) {
                int value = 0;
                if (mSeekBar.getProgress() <= 40) {
                    value = 40;
                } else if (mSeekBar.getProgress() > 40 && mSeekBar.getProgress() < 80) {
                    value = 60;
                } else if (mSeekBar.getProgress() >= 80) {
                    value = 80;
                }
                onclickConfirm.onConfirm(-1, check_switch_natural.isChecked(), value);
            }

            dialogForNatural.dismiss();
        });
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(v -> {
            dialogForNatural.dismiss();
        });

        // Same window placement and dismissal behaviour as the other two sheets.
        dialogForNatural = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialogForNatural.setContentView(view);
        Window dialogWindow = dialogForNatural.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialogForNatural.setCancelable(false);
        dialogForNatural.setCanceledOnTouchOutside(true);
        dialogForNatural.show();
    }


    /**
     * Receives the builder's flag (or -1 from the stepped sheet), the switch state and a value.
     * The value is a humidity percent, a speed percent, one of 40/60/80, or 102 when automatic is
     * on.
     */
    public interface OnclickConfirm {
        void onConfirm(int flag, boolean checked, int progress);
    }

    public String getFanTxt() {
        return fanTxt;
    }

    public void setFanTxt(String fanTxt) {
        this.fanTxt = fanTxt;
    }

}
