/*
 * Finds the device's first non-loopback IPv4 address, then builds the colon-separated hex hardware
 * address of the interface that owns it. Either lookup returns null when nothing matches or an
 * error occurs.
 */
package com.branoro.iot.sdk;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {


    public static InetAddress getLocalIp() {
        InetAddress ip = null;
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                Enumeration<InetAddress> inetAddressEnumeration = networkInterface.getInetAddresses();
                while (inetAddressEnumeration.hasMoreElements()) {
                    ip = inetAddressEnumeration.nextElement();
                    // An address is taken as IPv4 when its text contains no colon, since the
                    // textual form of an IPv6 address always contains one.
                    boolean isInetV4 = ip.getHostAddress().indexOf(":") == -1;
                    if (!ip.isLoopbackAddress() && isInetV4) {
                        break;
                    }
                    // Cleared after each rejected address, so that once every interface is
                    // exhausted the method returns null instead of the last address it looked at.
                    ip = null;
                }
                if (ip != null) {
                    break;
                }
            }

        } catch (SocketException e) {
            SlkLogger.logError("get local ip failed");
            e.printStackTrace();
        }
        return ip;
    }


    /**
     * 获取本地mac地址
     */
    public static String getLocalMac() {
        String mac = null;
        try {
            // A null local IP makes this lookup throw; the catch below turns that, and any other
            // failure along the way, into a null result.
            NetworkInterface netInterface = NetworkInterface.getByInetAddress(getLocalIp());
            byte[] macAddress = netInterface.getHardwareAddress();
            StringBuffer str = new StringBuffer();
            for (int i = 0; i < macAddress.length; i++) {
                if (i != 0) {
                    str.append(':');
                }
                String s = Integer.toHexString(macAddress[i] & 0xFF);
                // 0 + s is string concatenation that pads a single hex digit. For example, byte
                // 0x0A gives a and then 0a, and bytes {0x0A, 0xFF} give 0a:ff.
                str.append(s.length() == 1 ? 0 + s : s);
            }
            mac = str.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            SlkLogger.logError("get localmac failed");
        }
        return mac;
    }
}
