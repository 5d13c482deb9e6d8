/*
 * Shows a DHW set temperature on a circular seek bar and the DHW reading as text, and passes user
 * changes to an OnSetTempListener. update() stores the incoming DeviceStatus, sets the bar range
 * from its unit and the progress from its set temperature, then refreshes both labels. Dragging
 * the bar writes the new value back into that same DeviceStatus object and redraws the set-point
 * label. Views exist only after onCreateView, so before that the guarded bar and label steps do
 * nothing.
 */
package com.branoro.air.ui.version4.fragment.atw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.version4.fragment.BaseFragment;
import com.branoro.air.ui.version4.fragment.OnSetTempListener;
import com.branoro.air.ui.version4.view.atw.CircularSeekBar;
import com.branoro.api.command.BaseDevice;
import com.branoro.api.command.DeviceStatus;

/**
 * @desc DHW控制页面
 */

public class Air2WaterDHWFragment extends BaseFragment {

    private CircularSeekBar mSeekBar;
    private TextView tvSetTemp;
    private TextView tvTempDegree;
    private TextView tvDHWTemp;
    public OnSetTempListener onSetTempListener;

    /**
     * This is the object passed to update(), not a copy made here, so seek-bar changes alter it in
     * place for every holder of that reference.
     */
    public DeviceStatus mDeviceStatus;

    /**
     * Seek-bar bounds are 35 to 55 in Celsius and 95 to 131 in Fahrenheit; they are public and
     * read again on each update().
     */
    public int up_temp = 55;
    public int up_temp_f = 131;
    public int down_temp = 35;
    public int down_temp_f = 95;

    public static Air2WaterDHWFragment newInstance() {
        return new Air2WaterDHWFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_air2water_seekbar_dhw_control, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        tvDHWTemp = (TextView) rootView.findViewById(R.id.tv_water_or_dhw_temp);
        tvTempDegree = (TextView) rootView.findViewById(R.id.tv_degree);
        tvSetTemp = (TextView) rootView.findViewById(R.id.tv_change_temp);
        mSeekBar = (CircularSeekBar) rootView.findViewById(R.id.circular_seek_bar);
        initSeekBar();
    }

    private void initSeekBar() {
        mSeekBar.setSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChange(int newProgress, boolean isManual) {
                // The controlling flag is raised on every progress change, before the new value is
                // stored.
                if(getOnSetTempListener()!=null)getOnSetTempListener().updateControlling(true);
                printLog("newProgress=" + newProgress);
                // Writes straight into the shared status once update() has set mDeviceStatus.
                if (mDeviceStatus != null) mDeviceStatus.atwDhwSetTemperature = newProgress;
                updateSettingTemp();

                // Only a manual move sends the value and then clears the controlling flag; other
                // changes just update the status object and the label.
                if (isManual && getOnSetTempListener() != null) {
                    getOnSetTempListener().onSetTemp(newProgress);
                    getOnSetTempListener().updateControlling(false);
                }
            }
        });
    }

    /**
     * A null device is ignored entirely; otherwise the status is applied first and the base class
     * refresh() runs after it.
     */
    public void update(BaseDevice baseDevice) {
        if (baseDevice == null) {
            return;
        }

        updateStatus(baseDevice);
        refresh();
    }

    private void updateStatus(BaseDevice baseDevice) {

        if (baseDevice instanceof DeviceStatus) {
            mDeviceStatus = (DeviceStatus) baseDevice;
            // Any exception is printed and swallowed, so a failing step skips the steps after it,
            // yet refresh() in update() still runs.
            try {
                setCircularSeekBar();
                updateSettingTemp();
                updateDHWTemp(mDeviceStatus.atwDhwIndoor_temp);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setCircularSeekBar() {
        if (mSeekBar != null && mDeviceStatus != null) {
            // tempUnit 1 = Fahrenheit
            if (mDeviceStatus.tempUnit == 1) {
                mSeekBar.setProgressRange(down_temp_f, up_temp_f);
            } else {
                mSeekBar.setProgressRange(down_temp, up_temp);
            }
            // The stored set temperature is used as the progress unchanged; nothing here converts
            // it when the unit switches.
            mSeekBar.setProgress(mDeviceStatus.atwDhwSetTemperature);
        }
    }

    private void updateSettingTemp() {
        if (mDeviceStatus == null || tvSetTemp == null || tvTempDegree == null) {
            return;
        }
        // Appending an empty string turns the int into text, e.g. 48 becomes "48".
        tvSetTemp.setText(mDeviceStatus.atwDhwSetTemperature + "");
        if (mDeviceStatus.tempUnit == 1) {
            tvTempDegree.setText("℉");
        } else {
            tvTempDegree.setText("℃");
        }
    }

    /**
     * Reads the unit from mDeviceStatus, so it must run after updateStatus has stored a status.
     */
    public void updateDHWTemp(double dhwTemp) {

        if (mDeviceStatus.tempUnit == 1) {


            // Fahrenheit readings are clamped to 32..131 and then cut to whole degrees, e.g. 140.7
            // shows as 131℉ and 100.9 as 100℉; both branches produce the same text.
            if (dhwTemp < 32 || dhwTemp > 131) {
                if (dhwTemp > 131) {
                    dhwTemp = 131;
                } else if (dhwTemp < 32) {
                    dhwTemp = 32;
                }
                tvDHWTemp.setVisibility(View.VISIBLE);
                tvDHWTemp.setText(getResources().getString(R.string.dhw_temperature) + " " + (int) dhwTemp + "℉");
            } else {
                tvDHWTemp.setVisibility(View.VISIBLE);
                tvDHWTemp.setText(getResources().getString(R.string.dhw_temperature) + " " + (int) dhwTemp + "℉");
            }

        } else {
            // The Celsius clamp is 0..55, so -3.2 shows as 0℃; readings below the bar's 35 minimum
            // still display.
            if (dhwTemp < 0 || dhwTemp > 55) {
                if (dhwTemp > 55) {
                    dhwTemp = 55;
                } else if (dhwTemp < 0) {
                    dhwTemp = 0;
                }
                tvDHWTemp.setVisibility(View.VISIBLE);
                tvDHWTemp.setText(getResources().getString(R.string.dhw_temperature) + " " + (int) dhwTemp + "℃");
            } else {
                tvDHWTemp.setVisibility(View.VISIBLE);
                tvDHWTemp.setText(getResources().getString(R.string.dhw_temperature) + " " + (int) dhwTemp + "℃");
            }
        }
    }

    public void setOnSetTempListener(OnSetTempListener onSetTempListener) {
        this.onSetTempListener = onSetTempListener;
    }

    public OnSetTempListener getOnSetTempListener() {
        return onSetTempListener;
    }

}
