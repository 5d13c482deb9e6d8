/*
 * Shows and edits a water set temperature on a circular seek bar, shows the current water reading
 * as text, and reports user changes to an OnSetTempListener. update() keeps the given DeviceStatus
 * and picks the bar range from its unit. It then places the bar at the float set temperature cut
 * to an int and refreshes the labels from setTemperature and indoor_temp. Seek-bar changes go back
 * into that same DeviceStatus as floats and show at once; only manual ones reach the listener.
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
 * @desc 控制页面
 */

public class Air2WaterFragment extends BaseFragment {

    private CircularSeekBar mSeekBar;
    private TextView tvSetTemp;
    private TextView tvWaterTemp;
    private TextView tvTempDegree;
    public OnSetTempListener onSetTempListener;

    /**
     * This is the object handed to update(); seek-bar changes write into it directly rather than
     * into a copy made here.
     */
    public DeviceStatus mDeviceStatus;

    /**
     * Bar bounds are 25 to 60 in Celsius and 77 to 140 in Fahrenheit; the fields are public and
     * read on each update().
     */
    public int up_temp = 60;
    public int up_temp_f = 140;
    public int down_temp = 25;
    public int down_temp_f = 77;

    public static Air2WaterFragment newInstance() {
        return new Air2WaterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_air2water_seekbar_control, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        TextView tvMode = (TextView) rootView.findViewById(R.id.tv_mode);
        // Upper-cases whatever mode text the layout provides; the label is not kept in a field or
        // changed later.
        tvMode.setText(tvMode.getText().toString().toUpperCase());

        tvWaterTemp = (TextView) rootView.findViewById(R.id.tv_water_or_dhw_temp);
        tvTempDegree = (TextView) rootView.findViewById(R.id.tv_degree);

        tvSetTemp = (TextView) rootView.findViewById(R.id.tv_change_temp);
        mSeekBar = (CircularSeekBar) rootView.findViewById(R.id.circular_seek_bar);
        initSeekBar();
    }

    private void initSeekBar() {
        mSeekBar.setSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChange(int newProgress, boolean isManual) {
                // The controlling flag is raised on every change, manual or not, before the status
                // is touched.
                if(getOnSetTempListener()!=null)getOnSetTempListener().updateControlling(true);
                printLog("newProgress=" + newProgress);
                float temp = newProgress;
                // The whole-degree progress is stored as a float in the shared status;
                // it is skipped until update() has set mDeviceStatus.
                if (mDeviceStatus != null) mDeviceStatus.setTemperature = temp;
                updateSettingTemp();

                // onSetTemp gets the float form of the progress, e.g. 45 is sent as 45.0; only a
                // manual move sends it and clears the controlling flag.
                if (isManual && getOnSetTempListener() != null) {
                    getOnSetTempListener().onSetTemp(temp);
                    getOnSetTempListener().updateControlling(false);
                }
            }
        });
    }

    /**
     * A null device is ignored; otherwise the status is applied and then the base class refresh()
     * runs.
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
            // Exceptions are printed and swallowed, so a failing step skips the later steps while
            // refresh() in update() still runs.
            try {
                setCircularSeekBar();
                updateSettingTemp();
                updateWaterTemp(mDeviceStatus.indoor_temp);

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
            // The float set temperature is truncated for the bar, e.g. 45.5 places it at 45.
            mSeekBar.setProgress((int) mDeviceStatus.setTemperature);
        }
    }

    private void updateSettingTemp() {
        if (mDeviceStatus == null || tvSetTemp == null || tvTempDegree == null) {
            return;
        }
        // Float-to-text keeps the decimal, so a set temperature of 45 reads "45.0" here while the
        // bar sits at 45.
        tvSetTemp.setText(mDeviceStatus.setTemperature + "");
        if (mDeviceStatus.tempUnit == 1) {
            tvTempDegree.setText("℉");
        } else {
            tvTempDegree.setText("℃");
        }
    }

    /**
     * Reads the unit from mDeviceStatus, so callers must invoke it only after updateStatus has
     * stored a status.
     */
    public void updateWaterTemp(double waterTemp) {

        if (mDeviceStatus.tempUnit == 1) {

            // Fahrenheit readings are clamped to 32..140 and cut to whole degrees, e.g. 150.2
            // shows as 140℉ and 77.8 as 77℉; both branches print the same text.
            if (waterTemp < 32 || waterTemp > 140) {
                if (waterTemp > 140) {
                    waterTemp = 140;
                } else if (waterTemp < 32) {
                    waterTemp = 32;
                }
                tvWaterTemp.setVisibility(View.VISIBLE);
                tvWaterTemp.setText(getResources().getString(R.string.water_temperature) + " " + (int) waterTemp + "℉");
            } else {
                tvWaterTemp.setVisibility(View.VISIBLE);
                tvWaterTemp.setText(getResources().getString(R.string.water_temperature) + " " + (int) waterTemp + "℉");
            }

        } else {

            // Celsius readings are clamped to 0..60, e.g. -1.5 shows as 0℃ and 61 as 60℃; values
            // under the bar's 25 minimum still display.
            if (waterTemp < 0 || waterTemp > 60) {
                if (waterTemp > 60) {
                    waterTemp = 60;
                } else if (waterTemp < 0) {
                    waterTemp = 0;
                }
                tvWaterTemp.setVisibility(View.VISIBLE);
                tvWaterTemp.setText(getResources().getString(R.string.water_temperature) + " " + (int) waterTemp + "℃");
            } else {
                tvWaterTemp.setVisibility(View.VISIBLE);
                tvWaterTemp.setText(getResources().getString(R.string.water_temperature) + " " + (int) waterTemp + "℃");
            }

        }
    }

    /**
     * The seek-bar callback fetches the listener through the getter on each change, so a listener
     * set after initSeekBar still receives later changes.
     */
    public void setOnSetTempListener(OnSetTempListener onSetTempListener) {
        this.onSetTempListener = onSetTempListener;
    }

    public OnSetTempListener getOnSetTempListener() {
        return onSetTempListener;
    }

}
