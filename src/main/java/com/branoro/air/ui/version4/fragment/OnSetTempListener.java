/*
 * Callback for a newly set temperature and for the controlling flag.
 */
package com.branoro.air.ui.version4.fragment;

public interface OnSetTempListener {
    void onSetTemp(float temperature);
    void updateControlling(boolean stat);
}
