package com.branoro.air.ui.timer;

/**
 * The dehumidifier's schedules: ScheduleListActivity's list for the current device, drawn and named as the
 * dehumidifier's.
 */
public class ScheduleListDHActivity extends ScheduleListActivity {

    @Override
    protected int scheduleType() {
        // The schedule type the base list uses for the dehumidifier's schedules.
        return 1;
    }
}
