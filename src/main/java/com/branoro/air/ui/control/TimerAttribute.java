/*
 * Encodes one schedule entry for writing and decodes a reply holding exactly three entries. The
 * writing constructor keeps a Timer, and generateData serializes it into 9 bytes, or more when IR
 * code and parameters are attached. The byte-array constructor keeps the raw reply, passes its hex
 * string to L.d, and leaves it for isQuery and getTimerList. Timer is an inner class, so each
 * instance needs an enclosing TimerAttribute.
 */
package com.branoro.air.ui.control;

import com.branoro.util.L;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimerAttribute extends Attribute {
    public static final int ATTR_ID = 0x07C4;

    @Override
    public Boolean canWrite() {
        return true;
    }

    @Override
    public Boolean canRead() {
        return true;
    }

    public class Timer implements Serializable
    {
        public Timer(int groupId, int days, boolean available, int hour, int minute, int cmdType, int irId, byte[] code, byte[] params) {
            this.groupId = groupId;
            this.days = days;
            this.available = available;
            this.hour = hour;
            this.minute = minute;
            this.cmdType = cmdType;
            this.irId = irId;
            this.code = code;
            this.params = params;
        }

        public Timer() {
        }

        public int groupId;
        public int days;//一周的哪天，周日
        public boolean available;//是否有效
        public int hour;
        public int minute;
        public int cmdType;
        public int irId;
        public final static int CMD_AC_OFF = 0x01;
        public final static int CMD_AC_COOL = 0x02;
        public final static int CMD_AC_HEAT = 0x03;

        public byte[] code;
        public byte[] params;
    }
    Timer timer;

    public TimerAttribute(Timer timer) {
        super(ATTR_ID);
        this.timer = timer;
    }

    public TimerAttribute(byte[] data) {
        super(ATTR_ID, data);
        L.d("mmx", BytesHelper.GetBytesHexString(data, 0, data.length));
    }

    /**
     * Exactly 27 bytes, meaning three 9-byte entries, marks a query reply; getTimerList applies
     * the same test.
     */
    public boolean isQuery() {
        return data.length == 27;
    }

    @Override
    protected void generateData() {
        // Base layout is group id, days, enabled flag, minute, hour (minute comes first), command
        // type, constant 0x01, IR id low byte and IR id high byte.
        if (timer.code == null || timer.params == null) {
            this.data = new byte[9];
            this.data[0] = (byte) timer.groupId;
            this.data[1] = (byte) timer.days;
            this.data[2] = (byte) (timer.available ? 1 : 0);
            this.data[3] = (byte) timer.minute;
            this.data[4] = (byte) timer.hour;
            this.data[5] = (byte) timer.cmdType;
            this.data[6] = 0x01;
            this.data[7] = (byte) (timer.irId & 0xFF);
            this.data[8] = (byte) ((timer.irId >> 8) & 0xFF);
        } else {
            // With both code and params, byte 9 becomes 0x02 and byte 10 the code length, followed
            // by the code, a params length byte and the params. For 4 code and 2 param bytes the
            // total is 9+3+4+2 = 18 bytes, with the params length at 15 and params at 16-17. Each
            // length keeps only its low 8 bits.
            this.data = new byte[9 + 3 + timer.code.length + timer.params.length];
            this.data[0] = (byte) timer.groupId;
            this.data[1] = (byte) timer.days;
            this.data[2] = (byte) (timer.available ? 1 : 0);
            this.data[3] = (byte) timer.minute;
            this.data[4] = (byte) timer.hour;
            this.data[5] = (byte) timer.cmdType;
            this.data[6] = 0x01;
            this.data[7] = (byte) (timer.irId & 0xFF);
            this.data[8] = (byte) ((timer.irId >> 8) & 0xFF);
            this.data[9] = (byte) 0x02;
            this.data[10] = (byte) timer.code.length;
            System.arraycopy(timer.code, 0, this.data, 11, timer.code.length);
            this.data[11 + timer.code.length] = (byte) timer.params.length;
            System.arraycopy(timer.params, 0, this.data, 12 + timer.code.length, timer.params.length);
        }
    }

    /**
     * Returns the Timer given to the writing constructor; for a received attribute it stays null.
     */
    public Timer getTimer() {
        return timer;
    }

    public List<Timer> getTimerList() {
        if(this.data.length != 27)
        {
            return null;
        }
        List<Timer> timers = new ArrayList<>();
        int index = 0;
        // Each 9-byte entry mirrors the base write layout, and byte 6 is skipped. The two IR id
        // arguments are evaluated left to right, so they read positions 7 and 8 of the entry in
        // that order.
        for(int i = 0 ; i < 3 ; i++)
        {
            Timer timer = new Timer();
            timer.groupId = BytesHelper.GetIntFromBytes(this.data[index++]);
            timer.days = BytesHelper.GetIntFromBytes(this.data[index++]);
            timer.available = BytesHelper.GetIntFromBytes(this.data[index++]) > 0;
            timer.minute = BytesHelper.GetIntFromBytes(this.data[index++]);
            timer.hour= BytesHelper.GetIntFromBytes(this.data[index++]);
            timer.cmdType = BytesHelper.GetIntFromBytes(this.data[index++]);
            index++;
            timer.irId = BytesHelper.GetIntFromBytes(this.data[index++],this.data[index++]);
            timers.add(timer);
        }
        return timers;
    }
}
