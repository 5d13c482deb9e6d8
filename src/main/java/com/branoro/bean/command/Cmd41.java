/*
 * Builds the 22-byte 0x41 command. Byte 0 is the command id and byte 1 comes from cmd41One. Bytes
 * 2 to 19 are copied straight from lineTwo to lineNineteen. Byte 20 comes from frameBean, and byte
 * 21 is a checksum from Utils.getCRC.
 */
package com.branoro.bean.command;

import com.branoro.bean.Cmd41One;
import com.branoro.bean.FrameBean;
import com.branoro.bean.base.DeviceBean;
import com.branoro.util.Utils;

/**
 * 0x41 命令，共 22 字节，最后一字节为校验
 */
public class Cmd41 extends DeviceBean {

    public byte command;
    public byte lineTwo = 0x00;
    /**
     * lineThree and lineFive default to 0xFF, while the other raw bytes default to 0. The cast is
     * needed because 0xFF is the int 255, outside byte's range, and the stored byte is -1.
     */
    public byte lineThree = (byte) 0xFF;
    public byte lineFour = 0x00;
    public byte lineFive = (byte) 0xFF;
    public byte lineSix = 0x00;
    public byte lineSeven = 0x00;
    public byte lineEight = 0x00;
    public byte lineNine = 0x00;
    public byte lineTen = 0x00;
    public byte lineEleven = 0x00;
    public byte lineTwelve = 0x00;
    public byte lineThirteen = 0x00;
    public byte lineFourteen = 0x00;
    public byte lineFifteen = 0x00;
    public byte lineSixteen = 0x00;
    public byte lineSeventeen = 0x00;
    public byte lineEighteen = 0x00;
    public byte lineNineteen = 0x00;
    public Cmd41One cmd41One = new Cmd41One();
    public FrameBean frameBean = new FrameBean();
    public byte crcBean;

    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[22];
        bytes[0] = 0x41;
        bytes[1] = this.cmd41One.toByte();
        bytes[2] = this.lineTwo;
        bytes[3] = this.lineThree;
        bytes[4] = this.lineFour;
        bytes[5] = this.lineFive;
        bytes[6] = this.lineSix;
        bytes[7] = this.lineSeven;
        bytes[8] = this.lineEight;
        bytes[9] = this.lineNine;
        bytes[10] = this.lineTen;
        bytes[11] = this.lineEleven;
        bytes[12] = this.lineTwelve;
        bytes[13] = this.lineThirteen;
        bytes[14] = this.lineFourteen;
        bytes[15] = this.lineFifteen;
        bytes[16] = this.lineSixteen;
        bytes[17] = this.lineSeventeen;
        bytes[18] = this.lineEighteen;
        bytes[19] = this.lineNineteen;
        bytes[20] = this.frameBean.toByte();
        // Computed last, so the copy passed to Utils.getCRC already holds bytes 0 to 20. The count
        // 21 is the number of bytes ahead of the checksum slot, and the cast keeps the low eight
        // bits.
        bytes[21] = (byte) Utils.getCRC(bytes.clone(), 21);
        return bytes;
    }

    @Override
    public Cmd41 getDeviceBean(byte[] bytes) {
        return null;
    }

}
