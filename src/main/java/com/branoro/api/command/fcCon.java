package com.branoro.api.command;

import com.branoro.util.Utils;

/**
 * 除湿机（0xA1）与加湿器（0xFD）数据体的字段编解码。
 * <p>
 * Query body (0x41), 6 bytes: [0]=0x41, [1]=0x81, [2]=sound, [3]=optCommand, [4]=order, [5]=CRC-8.
 * <p>
 * Control body (0x48) and status reply (0xC8, also 0xC0), 19 bytes:
 * [0] command
 * [1] runStatus bit 0, btnSound bit 6, controlSource bit 7
 * [2] mode (mode_F1_return for a dehumidifier, mode_FD_return for a humidifier)
 * [3] windSpeed (7 bits)
 * [4] timingOnSwitch bit 7, timingOnHour bits 0-4
 * [5] timingOffSwitch bit 7, timingOffHour bits 0-4
 * [6] timingIsValid bit 7, timingType bit 6, timingOnMinute bits 0-5
 * [7] timingOffMinute bits 0-5
 * [8] humidity (target, 7 bits)
 * [9] humidity_cur_dot high nibble, humidity_set_dot low nibble
 * [10] humidity_cur (7 bits)
 * [11] ionSetSwitch bit 0, ionSet bit 1, pumpSwitch bit 2, pumpSwitch_flag bit 3,
 *      upanddownSwing bit 4, filterShow bit 5
 * [12] tankShow bit 3, displayClass bits 0-2
 * [13] tankWaringLevel, [14] tankLevel, [15] errCode, [16] optCommand, [17] order
 * [18] CRC-8 of bytes 0-17
 * stdAirConEx_byte2pro reads back exactly what stdAirConEx_pro2byte writes into a control body.
 */
public class fcCon {
    public static final byte DEHUMI = (byte) 0xA1;
    public static final byte HUMI = (byte) 0xFD;

    private static final int KIND_QUERY = 1;
    private static final int QUERY_LENGTH = 6;
    private static final int CONTROL_LENGTH = 19;

    public int sound;
    public int btnSound;
    public int controlSource;
    public int optCommand;
    public int order;
    public int runStatus;
    public int windSpeed;
    public int humidity;
    public int humidity_set_dot;
    public int mode_F1_return;
    public int mode_FD_return;
    public int ionSetSwitch;
    public int ionSet;
    public int displayClass;
    public int pumpSwitch;
    public int pumpSwitch_flag;
    public int timingOnHour;
    public int timingOnMinute;
    public int timingOnSwitch;
    public int timingOffHour;
    public int timingOffMinute;
    public int timingOffSwitch;
    public int timingIsValid;
    public int timingType;
    public int upanddownSwing;
    public int tankWaringLevel;
    public int filterShow;

    public int humidity_cur;
    public int humidity_cur_dot;
    public int tankLevel;
    public int tankShow;
    public int errCode;

    /**
     * Writes the body of kind 1 (query) or 4 (control) into out and returns its length.
     */
    public int stdAirConEx_pro2byte(int type, int kind, int[] out, int outLen, int[] err, int errLen) {
        // Any kind other than 1 builds the control body, not only 4. out must have room for 6 or
        // 19 values; outLen, err and errLen are not read.
        int len = kind == KIND_QUERY ? QUERY_LENGTH : CONTROL_LENGTH;
        if (kind == KIND_QUERY) {
            out[0] = 0x41;
            out[1] = 0x81;
            out[2] = sound & 0xff;
            out[3] = optCommand & 0xff;
            out[4] = order & 0xff;
        } else {
            out[0] = 0x48;
            // Masks keep wide values out of neighbouring bits. runStatus 3 sets only bit 0.
            out[1] = (runStatus & 0x01) | (btnSound & 0x01) << 6 | (controlSource & 0x01) << 7;
            // The cast lets type 0xFD, which is 253 as an int, match HUMI, which is -3 as a byte.
            out[2] = ((byte) type == HUMI ? mode_FD_return : mode_F1_return) & 0xff;
            out[3] = windSpeed & 0x7f;
            out[4] = (timingOnSwitch & 0x01) << 7 | (timingOnHour & 0x1f);
            out[5] = (timingOffSwitch & 0x01) << 7 | (timingOffHour & 0x1f);
            out[6] = (timingIsValid & 0x01) << 7 | (timingType & 0x01) << 6 | (timingOnMinute & 0x3f);
            out[7] = timingOffMinute & 0x3f;
            out[8] = humidity & 0x7f;
            out[9] = (humidity_cur_dot & 0x0f) << 4 | (humidity_set_dot & 0x0f);
            out[10] = humidity_cur & 0x7f;
            out[11] = (ionSetSwitch & 0x01) | (ionSet & 0x01) << 1 | (pumpSwitch & 0x01) << 2
                    | (pumpSwitch_flag & 0x01) << 3 | (upanddownSwing & 0x01) << 4 | (filterShow & 0x01) << 5;
            out[12] = (tankShow & 0x01) << 3 | (displayClass & 0x07);
            out[13] = tankWaringLevel & 0xff;
            out[14] = tankLevel & 0xff;
            out[15] = errCode & 0xff;
            out[16] = optCommand & 0xff;
            out[17] = order & 0xff;
        }
        // The CRC covers every byte before the last: 5 for a query, 18 for a control body.
        byte[] body = new byte[len - 1];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) out[i];
        }
        out[len - 1] = Utils.getCRC(body, body.length);
        return len;
    }

    /**
     * Fills the fields from a control body or status reply. Returns 0, or -1 with err[0] = 1 for
     * a body that is too short and 2 for a wrong CRC; the fields are then left as they were.
     * returnType is not used.
     */
    public int stdAirConEx_byte2pro(byte[] body, int len, int returnType, int[] err, int errLen) {
        // Both the given length and the array must reach 19. Bytes past 19 are ignored.
        if (len < CONTROL_LENGTH || body.length < CONTROL_LENGTH) {
            err[0] = 1;
            return -1;
        }
        // getCRC returns an int, so it is cut to a byte before being compared with the signed body
        // byte.
        if ((byte) Utils.getCRC(body, CONTROL_LENGTH - 1) != body[CONTROL_LENGTH - 1]) {
            err[0] = 2;
            return -1;
        }
        // Fields are written only after both checks pass, so a rejected body leaves them all
        // unchanged.
        runStatus = body[1] & 0x01;
        btnSound = (body[1] >> 6) & 0x01;
        controlSource = (body[1] >> 7) & 0x01;
        // Both mode fields get the same byte, and the caller reads the one that fits its type.
        mode_F1_return = body[2] & 0xff;
        mode_FD_return = body[2] & 0xff;
        windSpeed = body[3] & 0x7f;
        // >> on a signed byte sign-extends, and & 0x01 keeps just the bit. 0x85 >> 7 is -1, and &
        // 1 gives 1.
        timingOnSwitch = (body[4] >> 7) & 0x01;
        timingOnHour = body[4] & 0x1f;
        timingOffSwitch = (body[5] >> 7) & 0x01;
        timingOffHour = body[5] & 0x1f;
        timingIsValid = (body[6] >> 7) & 0x01;
        timingType = (body[6] >> 6) & 0x01;
        timingOnMinute = body[6] & 0x3f;
        timingOffMinute = body[7] & 0x3f;
        humidity = body[8] & 0x7f;
        humidity_cur_dot = (body[9] >> 4) & 0x0f;
        humidity_set_dot = body[9] & 0x0f;
        humidity_cur = body[10] & 0x7f;
        ionSetSwitch = body[11] & 0x01;
        ionSet = (body[11] >> 1) & 0x01;
        pumpSwitch = (body[11] >> 2) & 0x01;
        pumpSwitch_flag = (body[11] >> 3) & 0x01;
        upanddownSwing = (body[11] >> 4) & 0x01;
        filterShow = (body[11] >> 5) & 0x01;
        tankShow = (body[12] >> 3) & 0x01;
        displayClass = body[12] & 0x07;
        tankWaringLevel = body[13] & 0xff;
        tankLevel = body[14] & 0xff;
        errCode = body[15] & 0xff;
        // The reply's optCommand and order replace those the next query body will send.
        optCommand = body[16] & 0xff;
        order = body[17] & 0xff;
        return 0;
    }
}
