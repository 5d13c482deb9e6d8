/*
 * Keeps an in-memory registry of LAN devices keyed by serial number, with a second map from device
 * ID to serial, and keeps their connection and online state in step with scans, connection
 * callbacks and the device store. Scanner results for serials already registered through addDevice
 * create a connection, refresh its token and SSID, and connect. Connection callbacks flip the
 * LAN-online flag, persist it, and may publish event 4101. Frames with command 0x40 or 0x44
 * publish event 4100 and parse state on a worker thread. Call init before adding devices and
 * release to tear everything down; each map access holds this object's monitor.
 */
package com.branoro.iot.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.iot.sdk.openapi.common.MSmartDeviceState;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理局域网中发现的设备.
 */
public class DeviceManager {
  /**
   * Eagerly created singleton; the constructor fetches the device DAO from DatabaseManager, so
   * that call runs when this class initializes.
   */
  public static final DeviceManager instance = new DeviceManager();
  /**
   * Attached to each connection created in onDeviceFound; each callback locks the manager so its
   * view of devices matches the synchronized public methods.
   */
  public final DeviceConnection.ConnectionListener connectionListener =
      new DeviceConnection.ConnectionListener() {
        @Override
        public void onError(DeviceConnection connection, int errorCode) {
          synchronized (DeviceManager.this) {
            SlkLogger.logInfo("Device connect: " + connection.getToken()
                + "  sn:" + connection.getDeviceId() + "  errorCode: " + errorCode);

            DeviceEntry entry = devices.get(connection.getDeviceId());
            // Writes to the store only when the flag actually goes from online to offline, so
            // repeated errors cause no further updates.
            if (entry != null && entry.info.isLanOnline()) {
              entry.info.setLanOnline(false);
              // 局域网状态发生改变，更新Device数据库里的状态值
              deviceStore.update(entry.info);
            }
          }
        }

        @Override
        public void onConnected(DeviceConnection connection) {
          synchronized (DeviceManager.this) {
            SlkLogger.logInfo("Device connect: " + connection.getToken()
                + "  sn:" + connection.getDeviceId() + "  ip: " + connection.getAddress());
            DeviceEntry entry = devices.get(connection.getDeviceId());
            if (entry != null) {
              entry.info.setLanOnline(true);
              deviceStore.update(entry.info);

              // 云端没有检测到在线时才发送通知
              if (!entry.info.isWanOnline()) {
                // Event 4101 carries deviceID, deviceSN and isOnline; it is published only when
                // the cloud does not already report the device online.
                Bundle bundle = new Bundle();
                bundle.putString("deviceID", entry.info.getDeviceId());
                bundle.putString("deviceSN", entry.info.getDeviceSn());
                bundle.putBoolean("isOnline", true);

                MSmartEvent event = new MSmartEvent(4101,
                    "Device online", bundle);
                SdkEventCenter.getInstance().notifyEvent(event);
              }
            }
          }
        }

        @Override
        public void onDisconnected(DeviceConnection connection) {
          synchronized (DeviceManager.this) {
            SlkLogger.logInfo("Device disconnect: " + connection.getToken()
                + "  sn:" + connection.getDeviceId() + "  ip: " + connection.getAddress());
            DeviceEntry entry = devices.get(connection.getDeviceId());
            if (entry != null) {
              // Unlike onError, this persists the flag even when the device was already marked
              // offline.
              entry.info.setLanOnline(false);
              // 局域网状态发生改变，更新Device数据库里的状态值
              deviceStore.update(entry.info);

              // 云端没有检测到在线时才发送通知
              if (!entry.info.isWanOnline()) {
                Bundle bundle = new Bundle();
                bundle.putString("deviceID", entry.info.getDeviceId());
                bundle.putString("deviceSN", entry.info.getDeviceSn());
                bundle.putBoolean("isOnline", false);

                MSmartEvent event = new MSmartEvent(4101,
                    "Device offline", bundle);
                SdkEventCenter.getInstance().notifyEvent(event);
              }
            }
          }
        }
      };
  /**
   * Slow scan listener registered in init; results whose serial has no entry in devices are
   * ignored, so devices must be added before they can be connected.
   */
  public final DeviceScanner.ScanListener updateListener = new DeviceScanner.ScanListener() {
    @Override
    public void onDeviceFound(DeviceScanResult scanResult) {
      synchronized (DeviceManager.this) {
        DeviceEntry entry = devices.get(scanResult.getDeviceSN());
        if (entry != null) {
          DeviceConnection connection = entry.connection;
          // One connection is created per entry and reused on later scans; listeners are attached
          // only here, so they are registered once per connection.
          if (connection == null) {
            connection = new DeviceConnection(scanResult.getDeviceSN(),
                entry.info.getDeviceId());
            entry.connection = connection;

            // 新的设备连接一定要注册的监听
            // 状态推送入口
            connection.addFrameListener(messageListener);
            // 连接信息推送入口
            connection.addConnectionListener(connectionListener);
          }

          // 更新设备的ID
          if (!scanResult.getDeviceID().equals(connection.getToken())) {
            // Example: token "A0", scan reports "A1", so the token becomes "A1" and idToSn maps
            // "A1" to the serial; the "A0" mapping remains until removeDevice clears every ID for
            // that serial.
            connection.setToken(scanResult.getDeviceID());

            // An ID of exactly "0" updates the token but is never put into idToSn.
            if (!scanResult.getDeviceID().equals("0")) {
              idToSn.put(scanResult.getDeviceID(), entry.info.getDeviceSn());
            }
          }
          // 更新设备的SSID
          if (!TextUtils.isEmpty(scanResult.getDeviceSSID())
              && !scanResult.getDeviceSSID().equalsIgnoreCase(entry.info.getSsid())) {
            // 更新数据库里的SSID值
            entry.info.setSsid(scanResult.getDeviceSSID());
            // The SSID check ignores case, so a case-only difference causes no store write, and an
            // empty scanned SSID never replaces the stored one.
            deviceStore.update(entry.info);
          }

          // Connects only when not already connected; repeated scans of a connected device just
          // refresh its token and SSID.
          if (!connection.isConnected()) {
            connection.connect(scanResult.getDeviceIP(), scanResult.getDevicePort());
          }
        }
      }
    }
  };
  /**
   * Maps device ID to serial; several IDs can point to one serial, and lookups use exact key
   * matching.
   */
  public final Map<String, String> idToSn = new HashMap<>();
  /**
   * Maps serial to entry; every public method looks devices up by this key.
   */
  public final Map<String, DeviceEntry> devices = new HashMap<>();
  public final DeviceConnection.FrameListener messageListener =
      new DeviceConnection.FrameListener() {
        @Override
        public void onFrame(DeviceConnection connection, final LanFrame frame) {
          synchronized (DeviceManager.this) {
            final DeviceEntry entry = devices.get(connection.getDeviceId());
            if (entry != null) {
              short cmd = frame.getCommand();
              switch (cmd) {
                // Commands 0x40 and 0x44 take the same path; every other command is logged and
                // dropped.
                case 0x40:
                case 0x44: {
                  final byte[] data = frame.getData();

                  Bundle bundle = new Bundle();
                  bundle.putString("deviceID", entry.info.getDeviceId());
                  bundle.putString("deviceSN", entry.info.getDeviceSn());
                  bundle.putByteArray("data", data);
                  // Parsing runs on the cached pool, so the frame callback does not hold the
                  // manager lock during it; the 4100 event below is published right after
                  // submission, so listeners may see it before entry.state is updated.
                  ThreadPools.getCachedExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                      if (updateDeviceState(entry.info.getDeviceSn(), data)) {
                        SlkLogger.logInfo("Device state update success!");
                      }
                    }
                  });
                  MSmartEvent event = new MSmartEvent(4100,
                      "Device error status data report", bundle);
                  SdkEventCenter.getInstance().notifyEvent(event);
                  break;
                }
                default: {
                  SlkLogger.logDebug("Others command not handled here!");
                  break;
                }
              }
            }
          }
        }
      };
  public DeviceDao deviceStore;

  public DeviceManager() {
    deviceStore = DatabaseManager.getInstance().getDeviceDao();
  }

  public static DeviceManager getInstance() {
    return instance;
  }

  /**
   * Clears both maps first, so any device added before init is dropped and must be added again.
   */
  public synchronized void init() {
    idToSn.clear();
    devices.clear();

    DeviceScanner.getInstance().addSlowListener(updateListener);
    DeviceScanner.getInstance().start();
  }

  public synchronized void release() {
    DeviceScanner.getInstance().removeListener(updateListener);
    DeviceScanner.getInstance().stop();

    removeAllDevices();
  }

  public synchronized void removeAllDevices() {
    // Keys are copied because removeDevice removes from devices; iterating the live key set would
    // throw ConcurrentModificationException.
    List<String> tempList = new ArrayList<>(devices.keySet());
    for (String key : tempList) {
      removeDevice(key);
    }

    // Also drops IDs whose serial had no entry, which removeDevice alone would leave.
    idToSn.clear();
  }

  public synchronized void removeDevice(String sn) {
    SlkLogger.logDebug("Remove device by sn :" + sn);

    DeviceEntry entry = devices.get(sn);
    if (entry != null) {
      // Listeners are detached before disconnecting, and the entry leaves the map right after.
      if (entry.connection != null) {
        entry.connection.removeFrameListener(messageListener);
        entry.connection.removeConnectionListener(connectionListener);
        entry.connection.disconnect();
      }

      devices.remove(sn);

      // 移除掉所有该SN为匹配的registerID
      List<String> existTokens = new ArrayList<>();
      for (String id : idToSn.keySet()) {
        String tempSn = idToSn.get(id);
        if (tempSn != null && tempSn.equalsIgnoreCase(sn)) {
          existTokens.add(id);
        }
      }

      for (String id : existTokens) {
        idToSn.remove(id);
      }
      existTokens.clear();
    }
  }

  /**
   * Returns the live state object, or null for an unknown serial; it also stays null until a first
   * successful parse in updateDeviceState.
   */
  public synchronized MSmartDeviceState getDeviceState(String deviceSN) {
    DeviceEntry entry = devices.get(deviceSN);
    if (entry != null) {
      return entry.state;
    }
    return null;
  }

  public synchronized DeviceConnection getConnection(String deviceSN) {
    DeviceEntry entry = devices.get(deviceSN);
    if (entry != null) {
      return entry.connection;
    }
    return null;
  }

  public synchronized DeviceInfo getDeviceInfo(String deviceSN) {
    DeviceEntry entry = devices.get(deviceSN);
    if (entry != null) {
      return entry.info;
    }
    return null;
  }

  /**
   * Re-adding a known serial keeps its connection and state but replaces info; the ID is mapped
   * unless it equals, ignoring case, the value buildDeviceId returns for null arguments, or is
   * exactly "0".
   */
  public synchronized void addDevice(DeviceInfo deviceInfo) {
    DeviceEntry entry = devices.get(deviceInfo.getDeviceSn());
    if (entry == null) {
      entry = new DeviceEntry();
      devices.put(deviceInfo.getDeviceSn(), entry);
    }

    entry.info = deviceInfo;

    String tempID = DeviceIdUtils.buildDeviceId(null, null);
    if (!tempID.equalsIgnoreCase(deviceInfo.getDeviceId())) {
      if (!deviceInfo.getDeviceId().equals("0")) {
        idToSn.put(deviceInfo.getDeviceId(), deviceInfo.getDeviceSn());
      }
    }
  }

  /**
   * Two-step lookup: returns null when the ID is unmapped, maps to an empty serial, or its serial
   * has no entry.
   */
  public synchronized DeviceConnection getConnectionById(String deviceID) {
    String deviceSN = idToSn.get(deviceID);
    if (!TextUtils.isEmpty(deviceSN)) {
      return getConnection(deviceSN);
    }
    return null;
  }

  public synchronized DeviceInfo getDeviceInfoById(String deviceId) {
    String deviceSN = idToSn.get(deviceId);
    if (!TextUtils.isEmpty(deviceSN)) {
      return getDeviceInfo(deviceSN);
    }
    return null;
  }

  /**
   * The mapping is written even if unchanged, while the store is written only when the ID differs
   * ignoring case; earlier IDs for the same serial stay mapped.
   */
  public synchronized void updateDeviceId(String deviceSN, String deviceID) {
    DeviceEntry entry = devices.get(deviceSN);
    if (entry != null) {
      idToSn.put(deviceID, deviceSN);

      if (!entry.info.getDeviceId().equalsIgnoreCase(deviceID)) {
        entry.info.setDeviceId(deviceID);
        deviceStore.update(entry.info);
      }
    }
  }

  /**
   * Persists on every call, even when the value is unchanged; this flag decides whether LAN
   * changes publish event 4101.
   */
  public synchronized void updateWanOnline(String deviceSN, boolean isWanOnline) {
    DeviceEntry entry = devices.get(deviceSN);
    if (entry != null) {
      entry.info.setWanOnline(isWanOnline);
      // 云端在线状态发生改变，更新Device数据库里的状态值
      deviceStore.update(entry.info);
    }
  }

  /**
   * The lock covers only the entry lookup; parsing and state updates run outside it. Returns true
   * only in test mode when parsing yields code 0 and a non-null device_status.
   */
  public boolean updateDeviceState(String deviceSN, byte[] bytes) {
    DeviceEntry entry;
    synchronized (this) {
      entry = devices.get(deviceSN);
    }

    if (entry != null && SdkConfig.getInstance().isTestMode()) {
      SlkLogger.logInfo("Update device state with profile protocol.");
      //profile
      Map<String, Object> resultMap =
          ProtocolControlManager.getInstance().parseStatusProtocol(entry.info.getEnterpriseCode(),
              entry.info.getType(),
              entry.info.getSubtype(),
              entry.info.getDeviceSn(), bytes);

      if (resultMap != null && (Integer) resultMap.get("code") == 0) {
        // 如果解析成功则更新状态数据
        Object state = resultMap.get("device_status");
        if (state != null) {
          // 如果是第一次则创建一个DeviceState
          MSmartDeviceState deviceState = entry.state;
          // The first successful parse creates the state from the entry's current ID and serial;
          // later parses merge into the same object.
          if (deviceState == null) {
            deviceState = new MSmartDeviceState(entry.info.getDeviceId(),
                entry.info.getDeviceSn());
            entry.state = deviceState;
          }

          entry.state.updateWithMap((Map<String, Object>) state);
          return true;
        }
      } else {
        // Reached when the result map is null or its code is not 0; the method then returns false.
        SlkLogger.logInfo("update device state with lua.");
      }
    } else {
      SlkLogger.logInfo("Not support device profile protocol or exist device is null.");
    }
    return false;
  }

  /**
   * Inner class holding one device's data: info is set by addDevice, connection created by the
   * scan listener, and state by updateDeviceState, so connection and state may be null.
   */
  public class DeviceEntry {
    public DeviceInfo info;
    public DeviceConnection connection;
    public MSmartDeviceState state;
  }
}
