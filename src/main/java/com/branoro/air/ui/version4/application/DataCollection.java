/*
 * Holds application-wide state: the device list, the currently selected device, Express data and a
 * controlling flag. The device list is created lazily and is only ever changed in place. Callers
 * that kept the list returned by getDeviceList therefore see later updates and removals. List and
 * flag access is synchronized on the application object; the current device and Express accessors
 * are not.
 */
package com.branoro.air.ui.version4.application;

import androidx.multidex.MultiDexApplication;

import com.branoro.ac.oversea.beans.Express;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.util.L;

import java.util.ArrayList;
import java.util.List;

public abstract class DataCollection extends MultiDexApplication {
	
	List<Device> mDeviceList;
	private Device mCurrentDevice;
	private Express mExpress;
	boolean isControlling = false;
    
    public synchronized List<Device> getDeviceList() {
    	if (mDeviceList == null) {
    		setDeviceList(new ArrayList<Device>());
    	}
		return mDeviceList;
	}
    
    /**
     * Returns a new empty Device when no id matches rather than null, so callers get a device
     * whose id is null. A null deviceId throws on equals if the list has any entries.
     */
    public synchronized Device getDeviceById(String deviceId) {
    	for(Device device : getDeviceList()) {
    		if (deviceId.equals(device.getDeviceId())) {
    			return device;
    		}
    	}
    	return new Device();
	}

	/**
	 * Removes only the first match and returns right away, which also ends the loop before the
	 * modified list could be iterated again.
	 */
	public synchronized void removeDeviceById(String deviceId) {
    	for(Device device : getDeviceList()) {
    		if (deviceId.equals(device.getDeviceId())) {
    			getDeviceList().remove(device);
    			return;
    		}
    	}
	}

	private synchronized void setDeviceList(List<Device> deviceList) {
		mDeviceList = deviceList;
	}
	
	/**
	 * Clearing and refilling keeps the same list instance. A null argument fails only after the
	 * old entries are cleared.
	 */
	public synchronized void updateDeviceList(List<Device> deviceList) {
		getDeviceList().clear();
		getDeviceList().addAll(deviceList);
	}

	public Device getCurrentDevice() {
		return mCurrentDevice;
	}

	public void setCurrentDevice(Device mCurrentDevice) {
		this.mCurrentDevice = mCurrentDevice;
	}


    public Express getExpress() {
        return mExpress;
    }

    public void setExpress(Express express) {
        this.mExpress = express;
    }

    public synchronized boolean isControlling() {
		return isControlling;
	}
	
	public synchronized void setControlling(boolean isControlling) {
		L.i("JUNE", "isControlling=" + isControlling);
		this.isControlling = isControlling;
	}
}
