/*
 * Builds the byte payload for network provisioning: a 16-byte key, then length-prefixed ssid,
 * password, mac and GBK ssid sections, an optional device-type byte and an optional
 * country/timezone/channel block. The first constructor leaves the country fields at their unset
 * defaults, so toBytes omits that block. The second constructor fills and checks those fields so
 * the block is written. toBytes sizes the array up front from the same conditions it later uses to
 * fill it, so the two must stay in step.
 */
package com.branoro.iot.sdk;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class ControlMessage extends TlvItem {
    public String ssid;
    //用户输入的密码字符串，为ASCII编码，但现在暂不限制ASCII范围 ;
    public String password;
    //BSSID，一般为MAC地址，6个字节，为空时长度为0
    public String mac;
    //密钥，取前16字节
    public byte[] key;
    /**
     * Written as a single byte after the GBK ssid, and only when hasType is true.
     */
    public int typeCode;
    /**
     * Written in the country block as 0x01 when true and 0x00 when false.
     */
    public boolean enabled = false;
    /**
     * Only its first two bytes (default charset) are written. A null value means no country block.
     */
    public String countryCode = null;
    /**
     * Byte.MIN_VALUE is the unset marker. Any other value, together with the other country fields,
     * enables the country block.
     */
    public byte timezone = Byte.MIN_VALUE;
    /**
     * Each channel takes four bytes in channelList, so the list length must equal channelCount *
     * 4.
     */
    public int channelCount = 0;
    public byte[] channelList = null;
    //是否有设备类型
    public boolean hasType;

    /**
     * Logging tag for encoding failures in toBytes.
     */
    public static final String TAG = "w1";

    /**
     * Leaves the country fields at their defaults, so toBytes writes no country block.
     */
    public ControlMessage(String ssid, String password, String mac, byte[] key, int typeCode, boolean hasType) {
        this.ssid = ssid;
        this.password = password;
        this.mac = mac;
        this.key = key;
        this.typeCode = typeCode;
        this.hasType = hasType;
    }

    /**
     * 按配网格式输出：16个字节的密钥，随后依次为 ssid、密码、mac、GBK 编码 ssid 的
     * 长度（1个字节）和内容，然后是可选的设备类型和国家码信息。
     *
     * @return 字节组，ssid 编码失败时为 null.
     */
    public byte[] toBytes() {
        // An empty or null ssid keeps length 0, so only a zero length byte is written for it.
        byte[] ssidBuff = null;
        int ssidLength = 0;
        if (!TextUtils.isEmpty(ssid)) {
            try {
                ssidBuff = ssid.getBytes("UTF-8");
                ssidLength = ssidBuff.length;
            } catch (UnsupportedEncodingException e) {
                SdkLogger.logError(TAG, e.getMessage());
                // The whole payload is abandoned when UTF-8 encoding fails.
                return null;
            }
        }
        byte[] ssidGbkBuff = null;
        int ssidGbkLength = 0;
        if (!TextUtils.isEmpty(ssid)) {
            try {
                ssidGbkBuff = ssid.getBytes("GBK");
                ssidGbkLength = ssidGbkBuff.length;
            } catch (Exception e) {
                // A GBK failure is only logged. ssidGbkLength stays 0, so the payload still builds
                // with an empty GBK section.
                SdkLogger.logError(TAG, e.getMessage());
            }
        }
        int pwdLength = 0;
        if (!TextUtils.isEmpty(password)) {
            // Counts encoded bytes, matching the getBytes copy below.
            pwdLength = password.getBytes().length;
        }
        int macLength = 0;
        if (!TextUtils.isEmpty(mac)) {
            // Any non-empty mac reserves exactly six bytes, whatever the string looks like.
            macLength = 6;

        }
        // 16个字节的key + ssid长度1个字节 + ssid
        int ssidUtf8Len = ssidLength + 17;
        // 密码长度1个字节
        int pwdLen = ssidUtf8Len + 1;
        // 密码
        int macLen = pwdLen + pwdLength;
        // mac长度1个字节
        int ssidGbkLen = macLen + 1;
        // mac
        int enterDeviceLen = ssidGbkLen + macLength;
        // GBK ssid长度1个字节 + GBK ssid
        int ssidGbkEndLen = enterDeviceLen + 1 + ssidGbkLength;
        int deviceTypeLen = hasType ? ssidGbkEndLen + 1 : ssidGbkEndLen;
        int contrylength = deviceTypeLen;
        // The country block costs 9 header bytes (two 0x01 markers, enabled, 0x02, sub-length, two
        // country-code bytes, timezone, channel count) plus channelCount * 4. This condition must
        // match the one guarding the writes below, or the array size and the writes diverge.
        if (countryCode != null && timezone != Byte.MIN_VALUE && channelCount != 0 && channelList != null) {
            contrylength += 8 + 1 + channelCount * 4;
        }
        // Example: ssid "abc", password "12345678", a mac and hasType true, with no country block,
        // give 16+1+3 +1+8 +1+6 +1+3 +1 = 41 bytes.
        byte[] data = new byte[contrylength];
        int pos = 0;
        //这里填入key,占16字节
        System.arraycopy(key, 0, data, pos, 16);
        pos += 16;
        //通用ssid，上面GBK版本反而放最后
        //这个字节表示ssid长度
        data[pos] = (byte) ssidLength;
        pos += 1;
        if (ssidLength > 0) {
            System.arraycopy(ssidBuff, 0, data, pos, ssidLength);
            pos += ssidLength;
        }
        //这个字节表示密码长度
        data[pos] = (byte) pwdLength;
        pos += 1;
        if (pwdLength > 0) {
            System.arraycopy(password.getBytes(), 0, data, pos, pwdLength);
            pos += pwdLength;
        }
        //这个字节表示mac长度
        data[pos] = (byte) macLength;
        pos += 1;
        if (macLength > 0) {
            // Copies the first six bytes returned by ByteUtils.macToBytes.
            System.arraycopy(ByteUtils.macToBytes(mac), 0, data, pos, 6);
            pos += 6;
        }
        //ssid GBK 编码，用于兼容
        //这个字节表示ssid的GBK长度
        data[pos] = (byte) ssidGbkLength;
        pos += 1;
        if (ssidGbkLength > 0) {
            System.arraycopy(ssidGbkBuff, 0, data, pos, ssidGbkLength);
            pos += ssidGbkLength;
        }
        if (hasType) {
            data[pos] = (byte) typeCode;
            pos += 1;
        }
        // Same condition as the size calculation, so the block is written exactly when space for
        // it was reserved.
        if (countryCode != null && timezone != Byte.MIN_VALUE && channelCount != 0 && channelList != null) {
            data[pos] = 0x01;
            pos++;
            data[pos] = 0x01;
            pos++;
            data[pos] = (byte) (enabled ? 0x01 : 0x00);
            pos++;
            data[pos] = 0x02;
            pos++;
            // The sub-length counts the two country-code bytes, timezone, channel count and
            // channel list. With channelCount 2 it is 12.
            data[pos] = (byte) (4 + channelCount * 4);
            pos++;
            byte[] countryCodeBytes = countryCode.getBytes();
            data[pos] = countryCodeBytes[0];
            pos++;
            data[pos] = countryCodeBytes[1];
            pos++;
            data[pos] = timezone;
            pos++;
            data[pos] = (byte) channelCount;
            pos++;
            // Copies the whole channelList. The second constructor requires its length to be
            // channelCount * 4, which matches the reserved space.
            System.arraycopy(channelList, 0, data, pos, channelList.length);
            pos += channelList.length;
        }
        return data;
    }

    /**
     * Fills the country fields and rejects incomplete ones, so a message built this way, left
     * unchanged, carries the country block.
     */
    public ControlMessage(String ssid, String password, String mac, byte[] key, int typeCode, boolean hasType, boolean enabled, String countryCode, byte timezone, int channelCount, byte[] channelList) {
        this.ssid = ssid;
        this.password = password;
        this.mac = mac;
        this.key = key;
        this.typeCode = typeCode;
        this.hasType = hasType;
        this.countryCode = countryCode;
        this.enabled = enabled;
        this.timezone = timezone;
        this.channelCount = channelCount;
        this.channelList = channelList;
        if (countryCode == null) throw new IllegalArgumentException("country code is empty");
        // At least two bytes are needed because toBytes writes bytes 0 and 1 of the code.
        if (countryCode.getBytes().length < 2)
            throw new IllegalArgumentException("country code wrong");
        if (this.timezone == Byte.MIN_VALUE) throw new IllegalArgumentException("timezon is empty");
        if (this.channelCount != 0 && this.channelList != null) {
            // Each channel takes four bytes; for example, channelCount 3 requires a 12-byte list.
            if (this.channelList.length != this.channelCount * 4)
                throw new IllegalArgumentException("country channel list size wrong");
        } else {
            throw new IllegalArgumentException("country channel list is empty");
        }
    }
}
