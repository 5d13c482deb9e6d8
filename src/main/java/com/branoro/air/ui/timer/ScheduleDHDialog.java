package com.branoro.air.ui.timer;

import android.content.Context;

import com.branoro.air.ui.R;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.air.ui.version4.beans.DeviceModel;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * The dehumidifier's picker, ScheduleDialog's wheels with other contents: the schedule's temperature carries the
 * target humidity (35 to 85 %, in steps of 5), its mode the dehumidifier's mode (1 dehumidify, 2 continuous, 3 smart,
 * 4 dry clothes, 7 air purifier, 8 anti mould, as far as the unit reports them), its wind the fan as for the air
 * conditioner.
 */
public class ScheduleDHDialog extends ScheduleDialog {

    /**
     * The humidity wheel holds 35, 40, ..., 85, which is 11 entries. Position i stands for 35 + 5
     * * i, so position 3 is 50 %.
     */
    private static final int HUMIDITY_MIN = 35;
    private static final int HUMIDITY_MAX = 85;
    private static final int HUMIDITY_STEP = 5;

    /**
     * Position i of the mode wheel holds the mode mModes.get(i). The order is the one initContents
     * adds them in.
     */
    private final List<Integer> mModes = new ArrayList<>();

    public ScheduleDHDialog(Context context, Device device) {
        super(context);
        // A device without DeHumiFunctions gets every mode, as a scene device does.
        initContents(device != null && device.getB5() instanceof DeHumiFunctions ? (DeHumiFunctions) device.getB5() : null);
    }

    /**
     * A device of a scene: its functions are not known here, so every mode is offered.
     */
    public ScheduleDHDialog(Context context, DeviceModel deviceModel) {
        super(context);
        initContents(null);
    }

    private void initContents(DeHumiFunctions functions) {
        mModes.add(1);
        mModes.add(2);
        mModes.add(3);
        // Modes 1 to 3 are always offered. Modes 4, 7 and 8 are offered only when the functions
        // report them, or when the functions are unknown.
        if (functions == null || functions.DryClothes) {
            mModes.add(4);
        }
        if (functions == null || functions.Pure) {
            mModes.add(7);
        }
        if (functions == null || functions.MouldProof) {
            mModes.add(8);
        }
        List<String> modeNames = new ArrayList<>();
        for (int mode : mModes) {
            // The names are added in the mModes order, so a name's position on the wheel is its
            // mode's position.
            modeNames.add(getContext().getString(modeName(mode)));
        }
        setModeList(modeNames);
        setModeContent(modeNames.toArray(new String[0]));
        List<String> humidities = new ArrayList<>();
        for (int h = HUMIDITY_MIN; h <= HUMIDITY_MAX; h += HUMIDITY_STEP) {
            humidities.add(h + "%");
        }
        setTempContent(humidities.toArray(new String[0]));
    }

    private static int modeName(int mode) {
        switch (mode) {
            case 2:
                return R.string.schedule_dh_continuous;
            case 3:
                return R.string.schedule_dh_smart;
            case 4:
                return R.string.schedule_dh_dry_clothes;
            case 7:
                return R.string.schedule_dh_air_purifier;
            case 8:
                return R.string.schedule_dh_anti_mould;
            default:
                return R.string.schedule_dh_dehumidify;
        }
    }

    /**
     * The wheels start at the schedule's values; the humidity wheel is set after the base class placed it by
     * temperature.
     */
    @Override
    public void builderDialog() {
        // Read before the base class builds the wheels, so the value used is the schedule's own.
        int humidity = getSchedule() != null ? getSchedule().getTemperature() : HUMIDITY_MIN;
        super.builderDialog();
        if (getSchedule() != null) {
            // Snaps and clamps the humidity to a position. 52 gives (52 - 35) / 5 = 3, which is 50
            // %. 30 gives -1, clamped to 0 (35 %). 99 gives 12, clamped to 10 (85 %).
            int index = Math.max(0, Math.min((humidity - HUMIDITY_MIN) / HUMIDITY_STEP, getTempContent().length - 1));
            getTempWheel().setCurrentItem(index);
            // Writes the snapped value back, so the schedule holds what the wheel shows.
            getSchedule().setTemperature(HUMIDITY_MIN + index * HUMIDITY_STEP);
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == getTempWheel()) {
            // Position to humidity, the inverse of the mapping above: position 3 gives 50.
            getSchedule().setTemperature(HUMIDITY_MIN + newValue * HUMIDITY_STEP);
        } else {
            super.onChanged(wheel, oldValue, newValue);
        }
    }

    @Override
    public int toServerModeValue(int v) {
        // A position outside the list sends mode 1 (dehumidify).
        return v >= 0 && v < mModes.size() ? mModes.get(v) : 1;
    }

    @Override
    public int toLocalModeValue(int v) {
        // A mode not in the list (indexOf gives -1) shows as position 0.
        return Math.max(mModes.indexOf(v), 0);
    }
}
