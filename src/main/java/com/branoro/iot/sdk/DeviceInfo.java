/*
 * Serializable mutable holder for one device's identity, type, protocol version and LAN/WAN online
 * state. Getters and setters read and write the public fields directly, so callers may use either.
 * setType normalises two-character types, and toString prints every field.
 */
package com.branoro.iot.sdk;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
  public String enterpriseCode;
  public String deviceSn;
  public String deviceId;
  public String deviceName;
  public String deviceSsid;
  public String deviceType;
  public String deviceSubtype;
  public String deviceProtocolVersion;
  /**
   * Both online flags stay false until set.
   */
  public boolean lanOnline;
  public boolean wanOnline;
  public String deviceDescription;
  public String masterId;
  public String modelName;

  /**
   * enterpriseCode starts as "0008". No setter exists for it, so only direct field access changes
   * it.
   */
  public DeviceInfo() {
    enterpriseCode = "0008";
  }

  public String getDeviceDescription() {
    return deviceDescription;
  }

  public String getEnterpriseCode() {
    return enterpriseCode;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getDeviceName() {
    return deviceName;
  }

  /**
   * Protocol accessors use deviceProtocolVersion, and getSsid, getSubtype and getType read the
   * matching device-prefixed fields.
   */
  public String getProtocolVersion() {
    return deviceProtocolVersion;
  }

  public String getDeviceSn() {
    return deviceSn;
  }

  public String getSsid() {
    return deviceSsid;
  }

  public String getSubtype() {
    return deviceSubtype;
  }

  public String getType() {
    return deviceType;
  }

  public String getMasterId() {
    return masterId;
  }

  public String getModelName() {
    return modelName;
  }

  public boolean isLanOnline() {
    return lanOnline;
  }

  public boolean isWanOnline() {
    return wanOnline;
  }

  /**
   * Labels differ from field names, for example deviceSN and masterID. Strings are quoted and
   * booleans are not. A null field prints as null inside the quotes.
   */
  @Override
  public String toString() {
    return "Device{"
        + "deviceEnterpriseCode='"
        + enterpriseCode
        + '\''
        + ", deviceSN='"
        + deviceSn
        + '\''
        + ", deviceID='"
        + deviceId
        + '\''
        + ", deviceName='"
        + deviceName
        + '\''
        + ", deviceSSID='"
        + deviceSsid
        + '\''
        + ", deviceType='"
        + deviceType
        + '\''
        + ", deviceSubtype='"
        + deviceSubtype
        + '\''
        + ", deviceProtocolVersion='"
        + deviceProtocolVersion
        + '\''
        + ", isLanOnline="
        + lanOnline
        + ", isWanOnline="
        + wanOnline
        + ", deviceDescription='"
        + deviceDescription
        + '\''
        + ", masterID='"
        + masterId
        + '\''
        + ", modelName='"
        + modelName
        + '\''
        + '}';
  }

  public void setDeviceDescription(String deviceDescription) {
    this.deviceDescription = deviceDescription;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  /**
   * Stores into deviceProtocolVersion, the field that getProtocolVersion returns.
   */
  public void setProtocolVersion(String protocolVersion) {
    this.deviceProtocolVersion = protocolVersion;
  }

  public void setRawBytes(byte[] rawBytes) {
  }

  public void setReserved(String reserved) { }

  public void setDeviceSn(String deviceSn) {
    this.deviceSn = deviceSn;
  }

  public void setSsid(String ssid) {
    this.deviceSsid = ssid;
  }

  public void setSubtype(String subtype) {
    this.deviceSubtype = subtype;
  }

  /**
   * A two-character type gets a 0x prefix, so "AC" is stored as "0xAC". Null and any other length
   * are stored unchanged, so passing "0xAC" (four characters) again does not add a second prefix.
   */
  public void setType(String type) {
    if (type != null && type.length() == 2) {
      type = "0x" + type;
    }
    this.deviceType = type;
  }

  public void setMasterId(String masterId) {
    this.masterId = masterId;
  }

  public void setModelName(String modelName) {
    this.modelName = modelName;
  }

  public void setLanOnline(boolean lanOnline) {
    this.lanOnline = lanOnline;
  }

  public void setWanOnline(boolean wanOnline) {
    this.wanOnline = wanOnline;
  }
}
