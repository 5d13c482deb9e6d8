/*
 * Encodes an SSID string, a password, the connected router's MAC and a two-value random code into
 * a list of multicast group addresses of the form 239.x.y.z. It then loops over that list, sending
 * a one-byte datagram to each address every 10 ms until the task stops. startSend checks its input
 * and the Wi-Fi state, stores the callback and cancels any earlier task, then submits a new
 * SendPacketTask to AsyncTaskRunner. The task's constructor does all the encoding on the caller's
 * thread and reports through the stored callback. Its call() runs the send loop.
 * buildBroadcastData also builds a framed integer list with a CRC-8 for each chunk.
 */
package com.branoro.iot.sdk;

import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends the Wi-Fi credentials to a device by encoding them in multicast group addresses.
 */
public class MulticastSender implements SdkListener {

    public static final String TAG = "c5";

    /**
     * Created once in the constructor; every send task is submitted through it.
     */
    public AsyncTaskRunner executor;

    /**
     * Handle of the most recently submitted task; stopSending cancels it.
     */
    public TaskController sendTask;

    /**
     * Must be assigned before a SendPacketTask is constructed, because the task's constructor
     * reports through getCallback(this).
     */
    public MSmartDataCallback<Void> callback;

    public MulticastSender() {
        initExecutor();
    }

    public final void initExecutor() {
        executor = new AsyncTaskRunner();
    }

    /**
     * CRC-16 with polynomial 0x1021 and initial value 0 (CRC-16/XMODEM) over the first datalength
     * bytes, returned as {low byte, high byte}. Sign extension of a negative byte only sets bits
     * above bit 15; the shifts move bits left, so those bits never reach the low 16, and the final
     * mask drops them.
     */
    public final int[] crc16(byte[] bArray, int datalength) {
        int nub = 0;
        for (int index = 0; index < datalength; index++) {
            nub ^= bArray[index] << 8;
            for (int count = 0; count < 8; count++) {
                int highBit = nub & 0x8000;
                nub <<= 1;
                if (highBit != 0) {
                    nub ^= 0x1021;
                }
            }
        }
        nub = nub & 0xFFFF;
        int crcLo = nub & 0xFF;
        int crcHi = nub >> 8 & 0xFF;
        return (new int[]{crcLo, crcHi});
    }

    /**
     * Reflected CRC-8 with polynomial 0x8C and initial value 0 (CRC-8/MAXIM). The result then gets
     * its lowest bit forced to 1, so it is always odd and never 0. For example, an empty array
     * gives 0, which is returned as 1.
     */
    public final int crc8(byte[] bArray) {
        int crc = 0;
        int i;
        for (byte b : bArray) { // byte to int
            i = b & 0xFF;
            crc ^= i;
            int count = 0;
            while (count < 8) {
                final boolean bit = (crc & 0x01) != 0;
                crc >>= 1;
                if (bit) {
                    crc ^= 0x8C;
                }
                count++;
            }
        }
        crc &= 0xFF;
        crc |= 1;
        return crc;
    }

    /**
     * @param bssid ssid相对的bssid
     * @param pwd   wifi密码
     * @param rd    随机数
     */
    public void startSend(final String bssid, final String pwd, final int[] rd, MSmartDataCallback<Void> callback) {
        // Only the SSID string and rd are required here; an empty or null password is encoded as
        // length 0. rd needs at least two entries, read as rd[0] and rd[1], and each should fit in
        // 0–255 because it becomes an address octet.
        if (TextUtils.isEmpty(bssid) || rd == null) {
            throw new InvalidParameterException("params is invalid!");
        }
        if (!NetworkManager.getInstance().getWifiHelper().isWifiConnected()) {
            SlkLogger.logError(TAG, "start send msc failed : wifi is not connected");
            // The error goes to the callback argument directly, because the field has not been set
            // yet on this path.
            callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONNECT_ROUTER_WIFI_NOT_ENABLE, "wifi is not connected", null));
            return;
        }
        // Stored before the task is built, since the SendPacketTask constructor reads this field.
        this.callback = callback;
        stopSending();
        startSendTask(bssid, pwd, rd);
    }

    public void stopSending() {
        SlkLogger.logInfo(TAG, "stop send multicast ");
        if (sendTask != null) {
            sendTask.cancelTask();
        }
    }

    public static String getTag() {
        return TAG;
    }

    public static MSmartDataCallback getCallback(MulticastSender mulicastSender) {
        return mulicastSender.callback;
    }

    /**
     * Constructing SendPacketTask here does all the encoding, and reports success or error, before
     * the task is handed to the executor.
     */
    public final void startSendTask(String bssid, String pwd, final int[] rd) {
        sendTask = executor.execute(new SendPacketTask(bssid, pwd, rd), new TaskCallback<Integer, Void>() {
            @Override
            public void onCancel() {
                super.onCancel();
                SlkLogger.logWarn(TAG, " send mlc packet task is cancelled! ");
            }

            @Override
            public void onResult(Void aVoid) {
            }
        });
    }

    public class SendPacketTask extends SdkTask {

        /**
         * Reassigned on every send to the address currently being sent to.
         */
        public InetAddress inetAddress = null;
        /**
         * Reset to false in onPreExecute; the send loop in call() runs while it stays false.
         */
        public AtomicBoolean cancelled = new AtomicBoolean(false);
        /**
         * Created lazily on the first send and reused afterwards. closeSocket sets it to null
         * after an error, so the next send opens a new socket.
         */
        public MulticastSocket multicastSocket = null;
        public ArrayList<String> multicastAddress = null;
        /**
         * Walks multicastAddress; sendNextAddress restarts it from the beginning once it runs out.
         */
        public Iterator multicastAddress_iterator = null;
        public ArrayList<Integer> data = null;
        /**
         * Six octets of the connected router's BSSID, parsed from the Wi-Fi info and not from the
         * string argument.
         */
        public int[] mac;      // mac 地址
        public int[] rd;       // 随机码
        public int ssid_len;
        public int pwd_len;
        /**
         * UTF-8 bytes as unsigned values 0–255. The crc arrays hold {low, high} from crc16, or are
         * empty when there is no password.
         */
        public int[] src_ssid;
        public int[] src_pwd;
        public int[] src_pwd_crc;
        public int[] src_ssid_crc;

        public SendPacketTask(String bssid, String password, final int[] random) {
            int ni;
            try {
                byte[] pwdBytes = null;
                // With an empty password, pwd_len stays 0 and both arrays are empty. The builders
                // then emit only zero-length markers for the password.
                if (!TextUtils.isEmpty(password)) {
                    pwdBytes = password.getBytes("UTF-8");
                    int size = pwdBytes.length;
                    src_pwd = new int[size];
                    for (int i = 0; i < size; i++) {
                        src_pwd[i] = toUnsigned(pwdBytes[i]);
                    }
                    pwd_len = size;
                    src_pwd_crc = MulticastSender.this.crc16(pwdBytes, size);
                } else {
                    src_pwd = new int[0];
                    src_pwd_crc = new int[0];
                }

                byte[] ssidBytes = bssid.getBytes("UTF-8");
                ni = ssidBytes.length;
                src_ssid = new int[ni];
                for (int i = 0; i < ni; i++) {
                    src_ssid[i] = toUnsigned(ssidBytes[i]);
                }
                ssid_len = ni;
                src_ssid_crc = MulticastSender.this.crc16(ssidBytes, ni);
            } catch (UnsupportedEncodingException e) {
                getCallback(MulticastSender.this).onError(new MSmartErrorMessage(MSmartErrorCode.CODE_MULTICAST_CONFIGURE_FAILED,
                        "UnsupportedEncodingException", null));
                SlkLogger.logError(TAG, "create SendPacketTask failed : " + e.toString());
            }
            // The MAC comes from the current Wi-Fi connection, so it can differ from the string
            // passed in as bssid.
            WifiInfo info = NetworkManager.getInstance().getWifiHelper().getWifiInfo();
            String bssidAddress = "";
            if (info != null) {
                bssidAddress = info.getBSSID();
            }
            // With no BSSID, the error is reported and none of the lists are built.
            if (TextUtils.isEmpty(bssidAddress)) {
                SlkLogger.logError(TAG, "SendPacketTask create failed ! bssid is null! please check the network!");
                getCallback(MulticastSender.this).onError(new MSmartErrorMessage(MSmartErrorCode.CODE_MULTICAST_CONFIGURE_FAILED,
                        "bssid is null,please check the network", null));
            } else {
                this.mac = parseMac(bssidAddress);
                this.rd = random;
                buildAddressList();
                buildBroadcastData();
                // Completion is reported as soon as the lists exist, before any packet is sent. It
                // marks a finished encoding, not a delivery.
                getCallback(MulticastSender.this).onComplete(null);
                SlkLogger.logInfo(TAG, "start send MLC packet :  random: " + ByteUtils.toHex(rd));
            }
        }

        /**
         * Splits on ':' and parses each group as hex. For example, "02:1a:ff:00:10:20" gives {2,
         * 26, 255, 0, 16, 32}.
         */
        public final int[] parseMac(String bssid) {
            int[] mac = new int[6];
            String[] macStr = bssid.split(":");
            for (int i = 0; i < macStr.length; i++) {
                mac[i] = Integer.parseInt(macStr[i], 16);
            }
            return mac;
        }

        /**
         * Fixes the order of one send cycle: MAC (groups 8–10), password length (group 0),
         * password pairs (groups from 32), password CRC (group 96), MAC again, SSID length (16), a
         * zero field (17), rd[0] (18), rd[1] (19), SSID pairs (groups from 64) and SSID CRC (group
         * 112).
         */
        public final void buildAddressList() {

            this.multicastAddress = new ArrayList<>();
            // 0x08----MAC1_H：mac[1]  MAC1_L：mac[0]
            multicastAddress.add(buildMulticastAddress(0x08, mac[1], mac[0]));   // result in 239.8.mac1_h.mac1_l
            // 0x09----MAC2_H：mac[3]  MAC2_L：mac[2]
            multicastAddress.add(buildMulticastAddress(0x09, mac[3], mac[2]));   // result in 239.9.mac2_h.mac2_l
            // 0x0A----MAC3_H：mac[5]  MAC3_L：mac[4]
            multicastAddress.add(buildMulticastAddress(0x0A, mac[5], mac[4]));   // result in 239.10.mac3_h.mac3_l
            // Length repeated in both lower octets; for an 8-byte password this gives 239.0.8.8.
            multicastAddress.add(buildMulticastAddress(0, pwd_len, pwd_len));

            if (pwd_len != 0) {
                boolean isUnEven = pwd_len % 2 != 0;
                boolean tmpCond = pwd_len / 2 == 0;
                // tmpCond holds only for length 0 or 1, and both are already handled (0 by the if,
                // 1 as odd), so this is ceil(pwd_len / 2).
                int pwdSize = (isUnEven | tmpCond) ? (pwd_len / 2 + 1) : (pwd_len / 2);
                for (int interval = 0; interval < pwdSize; interval++) {
                    int group = interval + 0x20; // 首个 32
                    int H, L;
                    H = 0;
                    L = 0;
                    for (int index = 0; index < 2; ++index) {
                        if (isUnEven && (interval == (pwdSize - 1))) {
                            if ((interval * 2 + index) >= pwd_len) {
                                H = 0x00;
                            } else {
                                L = src_pwd[interval * 2];
                                H = src_pwd[interval * 2 + index];
                            }
                        } else {
                            H = src_pwd[interval * 2 + index];
                            L = src_pwd[interval * 2];
                        }
                    }
                    multicastAddress.add(buildMulticastAddress(group, H, L));
                }
                // High CRC byte in the third octet and low byte in the fourth, since crc16 returns
                // {low, high}.
                multicastAddress.add(buildMulticastAddress(96, src_pwd_crc[1], src_pwd_crc[0]));
            } else {
                // With no password, only a zero CRC address follows the zero length.
                multicastAddress.add(buildMulticastAddress(96, 0, 0));
            }
            multicastAddress.add(buildMulticastAddress(8, mac[1], mac[0]));
            multicastAddress.add(buildMulticastAddress(9, mac[3], mac[2]));
            multicastAddress.add(buildMulticastAddress(0x0A, mac[5], mac[4]));

            multicastAddress.add(buildMulticastAddress(16, ssid_len, ssid_len));
            multicastAddress.add(buildMulticastAddress(17, 0, 0));
            multicastAddress.add(buildMulticastAddress(18, rd[0], rd[0]));
            multicastAddress.add(buildMulticastAddress(19, rd[1], rd[1]));
            if (ssid_len != 0) {
                boolean isUnEven = ssid_len % 2 != 0;
                boolean tmpCond = ssid_len / 2 == 0;
                int ssidSize = (isUnEven | tmpCond) ? (ssid_len / 2 + 1) : (ssid_len / 2);
                for (int interval = 0; interval < ssidSize; ++interval) {
                    int group = interval + 0x40; // 首个 64
                    int H, L;
                    H = 0;
                    L = 0;
                    // Here H takes the first byte and L the second, and the call passes (group, L,
                    // H). The swaps cancel out, so the layout matches the password pairs. For
                    // "ab", this gives 239.64.98.97.
                    for (int index = 0; index < 2; ++index) {
                        if (isUnEven && (interval == (ssidSize - 1))) {
                            if ((interval * 2 + index) >= ssid_len) {
                                L = 0x00;
                            } else {
                                H = src_ssid[interval * 2];
                                L = src_ssid[interval * 2 + index];
                            }
                        } else {
                            L = src_ssid[interval * 2 + index];
                            H = src_ssid[interval * 2];
                        }
                    }
                    multicastAddress.add(buildMulticastAddress(group, L, H));
                }
                multicastAddress.add(buildMulticastAddress(0x70, src_ssid_crc[1], src_ssid_crc[0]));
            }
            // A fresh iterator ensures sending starts at the first MAC address.
            multicastAddress_iterator = multicastAddress.iterator();
        }

        /**
         * Header layout: 6, 14, 4, 4, then ssid_len, pwd_len, rd[0] and rd[1], each with 0x0100
         * set, then a CRC-8 of those values with leading 4. For example, ssid_len 5 and pwd_len 8
         * give 0x105 and 0x108.
         */
        public final void buildBroadcastData() {
            this.data = new ArrayList<>();
            data.add(6);
            data.add(14);
            data.add(4);
            int tmp;
            data.add(4);
            data.add(0x0100 | ssid_len);
            data.add(0x0100 | pwd_len);
            data.add(0x0100 | rd[0]);
            data.add(0x0100 | rd[1]);

            // The byte casts wrap values above 127 to negative numbers. crc8 masks each one with
            // 0xFF, so the CRC still sees the original bits.
            tmp = MulticastSender.this.crc8(new byte[]{0x04, (byte) ssid_len, (byte) pwd_len,
                    (byte) rd[0], (byte) rd[1]});
            data.add(tmp);

            ArrayList<ArrayList<Integer>> pwd_data = new ArrayList<>();
            if (pwd_len != 0) {
                boolean isUnEven = pwd_len % 4 != 0;
                boolean tmpCond = pwd_len / 4 == 0;
                // ceil(pwd_len / 4) chunks of four bytes. For pwd_len 8 this gives 2 chunks,
                // tagged 0x08 and 0x18.
                int pwdSize = (isUnEven | tmpCond) ? (pwd_len / 4 + 1) : (pwd_len / 4);
                ArrayList<Integer> subPwdData;
                byte[] crcBytes;
                int tmpCrcResult;
                for (int interval = 0; interval < pwdSize; ++interval) {
                    subPwdData = new ArrayList<>();
                    subPwdData.add(0x06);
                    subPwdData.add(14);
                    // The tag is (chunk index << 4) | 8, sent twice. The CRC input is then the tag
                    // plus the four data bytes.
                    subPwdData.add(tmp = interval << 4 | 8);
                    subPwdData.add(tmp);
                    crcBytes = new byte[]{(byte) tmp, 0, 0, 0, 0};
                    for (int index = 0; index < 4; ++index) {
                        if (isUnEven && (interval == (pwdSize - 1))) {
                            if ((interval * 4 + index) >= pwd_len) {
                                // Positions past the end of the password are padded with 0x0100 in
                                // the list and 0 in the CRC input.
                                subPwdData.add(0x0100);
                                crcBytes[index + 1] = (byte) (tmp = 0);
                            } else {
                                subPwdData.add(tmp = 0x0100 | (src_pwd[interval * 4 + index]));
                                crcBytes[index + 1] = (byte) (src_pwd[interval * 4 + index]);
                            }
                        } else {
                            subPwdData.add(tmp = 0x0100 | (src_pwd[interval * 4 + index]));
                            crcBytes[index + 1] = (byte) (src_pwd[interval * 4 + index]);
                        }
                    }
                    tmpCrcResult = MulticastSender.this.crc8(crcBytes);
                    subPwdData.add(tmpCrcResult);
                    pwd_data.add(subPwdData);
                }
            }

            ArrayList<ArrayList<Integer>> ssid_data = new ArrayList<>();
            boolean isUnEven = ssid_len % 4 != 0;
            boolean tmpCond = ssid_len / 4 == 0;
            // Unlike the password, an SSID of length 0 still yields one chunk, since tmpCond is
            // true. With ssid_len 5, there are 2 chunks; the second holds one byte and three
            // paddings.
            int ssidSize = (isUnEven | tmpCond) ? (ssid_len / 4 + 1) : (ssid_len / 4);
            ArrayList<Integer> subPwdData;
            byte[] crcBytes;
            int tmpCrcResult;
            for (int interval = 0; interval < ssidSize; ++interval) {
                subPwdData = new ArrayList<>();
                subPwdData.add(0x06);
                subPwdData.add(14);
                // SSID tags start one step higher with low nibble 4, e.g. 0x14, 0x24, so SSID
                // chunks are told apart from password chunks (low nibble 8).
                subPwdData.add(tmp = (interval + 1) << 4 | 4);
                subPwdData.add(tmp);
                crcBytes = new byte[]{(byte) tmp, 0, 0, 0, 0};
                for (int index = 0; index < 4; ++index) {
                    if (isUnEven && (interval == (ssidSize - 1))) {
                        if ((interval * 4 + index) >= ssid_len) {
                            subPwdData.add(0x0100);
                            crcBytes[index + 1] = (byte) (tmp = 0);
                        } else {
                            subPwdData.add(tmp = 0x0100 | (src_ssid[interval * 4 + index]));
                            crcBytes[index + 1] = (byte) (src_ssid[interval * 4 + index]);
                        }
                    } else {
                        subPwdData.add(tmp = 0x0100 | (src_ssid[interval * 4 + index]));
                        crcBytes[index + 1] = (byte) (src_ssid[interval * 4 + index]);
                    }
                }
                tmpCrcResult = MulticastSender.this.crc8(crcBytes);
                subPwdData.add(tmpCrcResult);
                ssid_data.add(subPwdData);
            }

            int M = ssid_data.size();
            int L = pwd_data.size();
            int br = M > L ? M : L;
            ArrayList<ArrayList<Integer>> broadcastData = new ArrayList<>();

            // Alternates the chunks, password first. With 2 password chunks and 3 SSID chunks, the
            // order is p0, s0, p1, s1, s2.
            for (int position = 0; position < br; ++position) {
                if (position < pwd_data.size()) {
                    broadcastData.add(pwd_data.get(position));
                }
                if (position < ssid_data.size()) {
                    broadcastData.add(ssid_data.get(position));
                }
            }

            for (ArrayList<Integer> l : broadcastData) {
                data.addAll(l);
            }

            data.iterator();
            SlkLogger.logInfo(TAG, "init broadcast data list success ");
        }

        /**
         * Joins the four values as decimal octets; callers should keep each within 0–255.
         */
        public final String buildMulticastAddress(int interval, int nub, int passwd_ssidCrc) {
            return "239." + interval + "." + nub + "." + passwd_ssidCrc;
        }

        /**
         * Wraps to the start of the list when it runs out, so the cycle repeats for as long as the
         * loop runs. It requires buildAddressList to have run.
         */
        public final void sendNextAddress() {
            if (!multicastAddress_iterator.hasNext()) {
                multicastAddress_iterator = multicastAddress.iterator();
            }
            String nextAddress = (String) multicastAddress_iterator.next();
            sendMulticast(nextAddress);
        }

        public final void sendMulticast(String ip) {
            // The payload is a single byte; the data travels in the destination address. Sent from
            // local port 1234 to port 5500.
            byte[] dataByte = "a".getBytes();
            try {
                inetAddress = InetAddress.getByName(ip);
                if (multicastSocket == null) {
                    multicastSocket = new MulticastSocket(1234);
                }
                DatagramPacket dp = new DatagramPacket(dataByte, dataByte.length, inetAddress, 5500);
                multicastSocket.send(dp);
            } catch (UnknownHostException e) {
                closeSocket();
                SlkLogger.logError(MulticastSender.getTag(), "send multicast failed : " + e.toString());
            } catch (SocketException e) {
                closeSocket();
                SlkLogger.logError(MulticastSender.getTag(), "send multicast failed : " + e.toString());
            } catch (IOException e) {
                closeSocket();
                SlkLogger.logError(MulticastSender.getTag(), "send multicast failed : " + e.toString());
            }
        }

        public final void sleepMillis(int millis) throws InterruptedException {
            Thread.sleep(millis);
        }

        /**
         * Setting the field to null is what makes sendMulticast open a new socket on the next
         * call.
         */
        public final void closeSocket() {
            if (multicastSocket != null) {
                if (multicastSocket.isConnected()) {
                    multicastSocket.disconnect();
                }
                multicastSocket.close();
                multicastSocket = null;
            }
            SlkLogger.logDebug(MulticastSender.getTag(), "close multicast socket");
        }

        /**
         * Maps a signed byte to 0–255, e.g. -1 becomes 255; this is the same as in & 0xFF.
         */
        public final int toUnsigned(byte in) {
            int out = in;
            if (out < 0) {
                out += 256;
            }
            return out;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Reset before every run so that an earlier stop flag does not end the new loop at
            // once.
            cancelled.set(false);
        }

        @Override
        public AsyncResult<Void> call() {

            // One address every 10 ms, about 100 per second; a 20-address cycle takes roughly 200
            // ms. The loop ends when cancelled is set or the sleep is interrupted, and both ways
            // return success.
            try {
                while (!cancelled.get()) {
                    sendNextAddress();
                    sleepMillis(10);
                }
            } catch (InterruptedException e) {
            }
            return successResult(null, null);
        }
    }

}
