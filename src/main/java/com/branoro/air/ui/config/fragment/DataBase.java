/*
 * Process-wide holder for one shared DeviceConfigBean. getInstance lazily creates the single
 * DataBase under the class lock. getDeviceConfigBean creates an empty bean on first read, or after
 * null was set, so it never returns null.
 */
package com.branoro.air.ui.config.fragment;

public class DataBase {
    private static DataBase mDataBase;
    private DeviceConfigBean mDeviceConfigBean;

    public static synchronized DataBase getInstance() {
        if (mDataBase == null) {
            mDataBase = new DataBase();
        }
        return mDataBase;
    }

    public DeviceConfigBean getDeviceConfigBean() {
        if (mDeviceConfigBean == null) {
            mDeviceConfigBean = new DeviceConfigBean();
            setDeviceConfigBean(mDeviceConfigBean);
        }
        return mDeviceConfigBean;
    }

    public void setDeviceConfigBean(DeviceConfigBean deviceConfigBean) {
        this.mDeviceConfigBean = deviceConfigBean;
    }
}
