/*
 * Stand-in for the appliances themselves (air conditioner, dehumidifier, air-to-water unit and their
 * Wi-Fi modules), which are devices and not rebuilt. It holds one state per appliance and answers
 * on the local network as the SDK expects: UDP discovery (0x92 on port 6445, from 127.0.0.1)
 * answered with the appliance's address 127.0.0.1 and its TCP port, then 0x5A5A frames on TCP:
 * 0x20 appliance data carrying 0xAA frames, 0x7B heartbeat, 0x70 and 0x68 write Wi-Fi, 0x87 module
 * version, 0x81 switch to the router, 0x43 write device id, and an unsolicited 0x44 status after each change. The cloud
 * stand-in relays its transparent commands to the same states. Frames are built and read with the
 * project's own classes (LanFrame, Frame, FactoryDataBody, Cmd40, fcCon); replies come from the
 * state that earlier commands changed (the air-to-water unit's in its own layout, AirToWater).
 *
 * Start: with the cloud stand-in, java com.branoro.cloud.ApplianceCloudServer <port> <appKey>.
 */
package com.branoro.cloud;

import com.branoro.api.command.DataBodyQueryB1;
import com.branoro.api.command.fcCon;
import com.branoro.bean.command.Cmd40;
import com.branoro.iot.sdk.ByteUtils;
import com.branoro.iot.sdk.Frame;
import com.branoro.iot.sdk.LanFrame;
import com.branoro.util.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplianceServer {
    public static final int DISCOVERY_PORT = 6445;

    public final Map<String, Appliance> appliances = new LinkedHashMap<>();
    DatagramSocket discovery;
    Thread answering;
    volatile boolean running;

    /** An appliance added while the stand-in runs (one switched on later) answers at once. */
    public Appliance add(String sn, String id, String type) throws IOException {
        Appliance appliance = new Appliance(sn, id, (byte) Integer.parseInt(type.substring(2), 16));
        appliances.put(id, appliance);
        if (running) {
            switchOn(appliance);
        }
        return appliance;
    }

    public void start() throws IOException {
        running = true;
        discovery = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), DISCOVERY_PORT));
        for (Appliance appliance : appliances.values()) {
            switchOn(appliance);
        }
        answering = thread(this::answerDiscovery);
    }

    void switchOn(Appliance appliance) throws IOException {
        appliance.server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        thread(() -> appliance.accept());
    }

    public void stop() {
        running = false;
        discovery.close();
        for (Appliance appliance : appliances.values()) {
            appliance.close();
        }
        try {
            // the port is free only once the thread blocked on it has left
            answering.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static Thread thread(Runnable runnable) {
        Thread thread = new Thread(runnable, "appliance stand-in");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    void answerDiscovery() {
        byte[] buffer = new byte[1024];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                discovery.receive(packet);
                LanFrame request = LanFrame.parse(Arrays.copyOf(buffer, packet.getLength()));
                if (request == null || request.getCommand() != 0x92) {
                    continue;
                }
                for (Appliance appliance : appliances.values()) {
                    byte[] reply = LanFrame.create(appliance.discoveryReply(), (short) 0x8092,
                            request.getMessageId(), appliance.deviceId(), true, false).getBytes();
                    discovery.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The appliance's answer, wrapped in a 0x5A5A reply frame, to an 0xAA frame relayed by the cloud. */
    public byte[] relay(String applianceId, byte[] uart) {
        Appliance appliance = appliances.get(applianceId);
        byte[] reply = appliance == null ? null : appliance.answer(uart);
        return reply == null ? null
                : LanFrame.create(reply, (short) 0x8020, 0, appliance.deviceId(), true, false).getBytes();
    }

    public static class Appliance {
        public final String sn, id;
        public final byte type;
        /** 6-byte module id; the SDK takes it as the device id (0x43 may rewrite it). */
        public byte[] moduleId;
        public String routerSsid, routerPassword;
        public boolean onRouter = true;

        // air conditioner and air-to-water unit
        public boolean power;
        public int mode = 2, fanSpeed = 102;
        public float temperature = 24;
        public int indoorTemperature = 25, outdoorTemperature = 30;
        /** Energy in ten-thousandths of a kWh; it grows by each reading taken while the power is on. */
        public long energy = 123400;
        /** B1/B0 properties by id (0x18 no-wind-feel, 0x1A sound, 0x15 indoor humidity ...). */
        public final Map<Integer, byte[]> properties = new LinkedHashMap<>();
        // dehumidifier
        public final fcCon dehumidifier = new fcCon();
        public final AirToWater airToWater = new AirToWater();

        ServerSocket server;
        final List<OutputStream> clients = new CopyOnWriteArrayList<>();

        Appliance(String sn, String id, byte type) {
            this.sn = sn;
            this.id = id;
            this.type = type;
            moduleId = new byte[]{0x02, 0x00, 0x00, type, 0x00, (byte) Integer.parseInt(id)};
            properties.put(0x18, new byte[]{0});
            properties.put(0x1A, new byte[]{1});
            properties.put(0x15, new byte[]{55});
            dehumidifier.mode_F1_return = 1;
            dehumidifier.humidity = 50;
            dehumidifier.humidity_cur = 62;
            dehumidifier.windSpeed = 40;
        }

        String deviceId() {
            return ByteUtils.bytesToHex(moduleId);
        }

        public int getPort() {
            return server.getLocalPort();
        }

        /** Switched off: it no longer takes links, and the open ones drop. */
        void close() {
            try {
                server.close();
                for (OutputStream client : clients) {
                    client.close();
                }
            } catch (IOException ignored) {
            }
        }

        /** Address (reversed), port, SN, SSID, type, subtype, MAC and version, as DeviceScanResult reads them. */
        byte[] discoveryReply() {
            String ssid = String.format("net_%02x_%s", type, sn.substring(sn.length() - 8, sn.length() - 4));
            byte[] reply = new byte[41 + ssid.length() + 53];
            reply[0] = 1;
            reply[3] = 127;
            System.arraycopy(ByteUtils.intToBytes(getPort()), 0, reply, 4, 4);
            System.arraycopy(sn.getBytes(StandardCharsets.US_ASCII), 0, reply, 8, 32);
            reply[40] = (byte) ssid.length();
            System.arraycopy(ssid.getBytes(StandardCharsets.US_ASCII), 0, reply, 41, ssid.length());
            int at = 41 + ssid.length() + 14;
            reply[at] = type;
            reply[at + 2] = 1;
            System.arraycopy(moduleId, 0, reply, at + 8, 6);
            reply[at + 14] = 3;
            reply[at + 15] = 1;
            return reply;
        }

        void accept() {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    thread(() -> serve(socket));
                } catch (IOException ignored) {
                }
            }
        }

        void serve(Socket socket) {
            OutputStream out = null;
            try (Socket client = socket) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                out = client.getOutputStream();
                clients.add(out);
                byte[] header = new byte[LanFrame.HEADER_LENGTH];
                while (true) {
                    in.readFully(header);
                    int length = ByteUtils.bytesToShort(new byte[]{header[4], header[5]}) & 0xFFFF;
                    byte[] bytes = Arrays.copyOf(header, Math.max(length, header.length));
                    in.readFully(bytes, header.length, bytes.length - header.length);
                    LanFrame request = LanFrame.parse(bytes);
                    if (request == null) {
                        continue;
                    }
                    int command = request.getCommand() & 0xFFFF;
                    byte[] uart = command == 0x20 ? request.getPayload() : null;
                    byte[] reply = command == 0x20 ? answer(uart) : answerModule(command, request.getPayload());
                    if (reply != null) {
                        send(out, LanFrame.create(reply, (short) (0x8000 | command), request.getMessageId(),
                                deviceId(), true, false));
                    }
                    if (uart != null && changes(uart)) {
                        report();
                    }
                }
            } catch (IOException ignored) {
            } finally {
                clients.remove(out);
            }
        }

        /** Sends the unsolicited 0x44 status to every client on the LAN, as after a change. */
        public void report() {
            byte[] status = answer(statusQuery());
            for (OutputStream each : clients) {
                send(each, LanFrame.create(status, (short) 0x44, 0, deviceId(), true, false));
            }
        }

        static void send(OutputStream out, LanFrame frame) {
            try {
                synchronized (out) {
                    out.write(frame.getBytes());
                    out.flush();
                }
            } catch (IOException ignored) {
            }
        }

        /** The Wi-Fi module's own commands. */
        synchronized byte[] answerModule(int command, byte[] payload) {
            switch (command) {
                case 0x7B:
                    return new byte[]{0};
                case 0x70: {
                    // 16-byte key, SSID length and SSID, password length and password (ControlMessage)
                    if (payload.length < 18) {
                        return new byte[]{1};
                    }
                    int ssidLength = payload[16] & 0xFF;
                    routerSsid = new String(payload, 17, ssidLength, StandardCharsets.UTF_8);
                    int at = 17 + ssidLength;
                    routerPassword = new String(payload, at + 1, payload[at] & 0xFF, StandardCharsets.UTF_8);
                    onRouter = false;
                    return new byte[]{0};
                }
                case 0x68:
                    // security, SSID length, password length, SSID, password (TypedPacket)
                    if (payload.length < 3 || payload.length < 3 + (payload[1] & 0xFF) + (payload[2] & 0xFF)) {
                        return new byte[]{1, 0};
                    }
                    routerSsid = new String(payload, 3, payload[1] & 0xFF, StandardCharsets.UTF_8);
                    routerPassword = new String(payload, 3 + (payload[1] & 0xFF), payload[2] & 0xFF, StandardCharsets.UTF_8);
                    // result code and status (ResultCodeResponse)
                    return new byte[]{0, 0};
                case 0x87:
                    // function code, hardware and protocol, version, year, week in BCD (DeviceVersionInfo)
                    return Arrays.copyOf(new byte[]{1, 0x03, 0x01, 0x12, 0x24, 0x15}, 20);
                case 0x81:
                    onRouter = true;
                    return new byte[]{0};
                case 0x43:
                    // 32-byte SN, then the 6-byte id to use from now on
                    if (payload.length >= 38) {
                        moduleId = Arrays.copyOfRange(payload, 32, 38);
                    }
                    return deviceId().getBytes(StandardCharsets.US_ASCII);
                default:
                    return null;
            }
        }

        byte[] statusQuery() {
            byte[] body = {0x41, (byte) 0x81, 0, 0, 0, 0};
            body[5] = (byte) Utils.getCRC(body, 5);
            return Frame.create(body, (byte) 0x03, type, (byte) 0).getRawBytes();
        }

        static boolean changes(byte[] uart) {
            Frame frame = Frame.parse(uart);
            return frame != null && frame.payload.length > 0
                    && (frame.payload[0] == 0x40 || frame.payload[0] == 0x48 || frame.payload[0] == (byte) 0xB0);
        }

        /** The appliance's 0xAA reply to an 0xAA frame, or null when it has none. */
        public synchronized byte[] answer(byte[] uart) {
            Frame frame = Frame.parse(uart);
            if (frame != null && frame.command == (byte) 0xA0) {
                // the A0 query has no body; type, then the subtype in two bytes
                return reply((byte) 0xA0, 0xA0, type & 0xFF, 1, 0, 0, 0, 0, 0);
            }
            if (frame == null || frame.payload.length == 0) {
                return null;
            }
            byte[] body = frame.payload;
            switch (body[0] & 0xFF) {
                case 0x40:
                    if (type == (byte) 0xC3) {
                        airToWater.control(this, body);
                        return reply((byte) 0x03, airToWater.status(this));
                    }
                    Cmd40 control = new Cmd40().getDeviceBean(body);
                    power = control.switchBean.powerStatus;
                    mode = control.modeBean.mode;
                    temperature = control.modeBean.setTemperature;
                    fanSpeed = control.windSpeedBean.fanSpeed;
                    return statusReply();
                case 0x48: {
                    int current = dehumidifier.humidity_cur;
                    int tank = dehumidifier.tankLevel, error = dehumidifier.errCode;
                    dehumidifier.stdAirConEx_byte2pro(body, body.length, 0, new int[1], 1);
                    dehumidifier.humidity_cur = current;
                    dehumidifier.tankLevel = tank;
                    // 0x26 full tank, 0x25 tank skewed: the appliance's to report, not the app's to set
                    dehumidifier.errCode = error;
                    return dehumidifierReply();
                }
                case 0x41:
                    if (body.length > 3 && body[1] == 0x21 && body[3] == 0x44) {
                        return powerReply();
                    }
                    if (type == (byte) 0xC3) {
                        return reply((byte) 0x03, airToWater.status(this));
                    }
                    return type == (byte) 0xA1 ? dehumidifierReply() : statusReply();
                case 0xB5:
                    // capabilities: no-wind-feel, self-clean, vertical swing, and the energy reading in BCD (C1)
                    return reply((byte) 0x03, 0xB5, 4, 0x18, 0x00, 1, 1, 0x39, 0x00, 1, 1, 0x09, 0x00, 1, 1,
                            0x16, 0x02, 1, 2);
                case 0xB1:
                case 0xB0:
                    return propertyReply(body);
                default:
                    return null;
            }
        }

        /** A reply frame: the values as body, its CRC-8 last, under the given message type. */
        byte[] reply(byte messageType, int... values) {
            byte[] body = new byte[values.length + 1];
            for (int i = 0; i < values.length; i++) {
                body[i] = (byte) values[i];
            }
            body[values.length] = (byte) Utils.getCRC(body, values.length);
            return new DataBodyQueryB1().addHead(body, type, messageType);
        }

        /** C0: power, mode and set temperature (half degrees in bit 4), fan, indoor and outdoor temperature. */
        byte[] statusReply() {
            int[] values = new int[24];
            values[0] = 0xC0;
            values[1] = power ? 1 : 0;
            int whole = (int) temperature;
            values[2] = mode << 5 | (temperature > whole ? 0x10 : 0) | ((whole - 16) & 0x0F);
            values[3] = fanSpeed;
            values[11] = indoorTemperature * 2 + 50;
            values[12] = outdoorTemperature * 2 + 50;
            return reply((byte) 0x03, values);
        }

        /** C8: the dehumidifier's fields written the way its control body carries them. */
        byte[] dehumidifierReply() {
            int[] out = new int[19];
            dehumidifier.stdAirConEx_pro2byte(type, 4, out, out.length, new int[1], 1);
            out[0] = 0xC8;
            return reply((byte) 0x03, Arrays.copyOf(out, 18));
        }

        /** C1: the energy reading as decimal digits in hex nibbles, bytes 16-18 (e.g. 12.3405 as 12 34 05). */
        byte[] powerReply() {
            if (power) {
                energy += 100;
            }
            int[] values = new int[19];
            values[0] = 0xC1;
            String digits = String.format("%06d", energy % 1000000);
            for (int i = 0; i < 3; i++) {
                values[16 + i] = Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
            }
            return reply((byte) 0x03, values);
        }

        /** B1 reads and B0 sets properties; each entry comes back with result 0, or 1 when unknown. */
        byte[] propertyReply(byte[] body) {
            boolean set = body[0] == (byte) 0xB0;
            int count = body[1] & 0xFF;
            int[] values = new int[2 + count * 8];
            values[0] = body[0] & 0xFF;
            values[1] = count;
            int in = 2, out = 2;
            for (int n = 0; n < count && in + 1 < body.length; n++) {
                int id = (body[in] & 0xFF) | (body[in + 1] & 0xFF) << 8;
                in += 2;
                if (set) {
                    int length = body[in] & 0xFF;
                    properties.put(id, Arrays.copyOfRange(body, in + 1, in + 1 + length));
                    in += 1 + length;
                }
                byte[] value = properties.get(id);
                values[out++] = id & 0xFF;
                values[out++] = id >> 8;
                values[out++] = value == null ? 1 : 0;
                values[out++] = value == null ? 0 : value.length;
                for (int i = 0; value != null && i < value.length; i++) {
                    values[out++] = value[i] & 0xFF;
                }
            }
            return reply((byte) 0x03, Arrays.copyOf(values, out));
        }
    }
}
