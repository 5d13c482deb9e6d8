/*
 * Builds the dehumidifier query frame: a new fcCon with sound 0 and operation command 0x03 is
 * encoded by stdAirConEx_pro2byte into an int buffer, cut to the returned length and wrapped by
 * addHead. The other two overrides do nothing.
 */
package com.branoro.api.command.dehumidificator;

import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.command.fcCon;
import com.branoro.bean.base.DeviceBean;

public class DataBodyDeHumiQuery extends FactoryDataBody {

    @Override
    public byte[] toBytes() {
        fcCon fcCon = new fcCon();
        int[] outBuffer = new int[128];
        int[] errorArray = new int[10];
        int realoutsetLen = 0;
        byte[] outlength = null;
        fcCon.sound = 0;
        fcCon.optCommand = 0x03;
        // mOrder is advanced before it is copied, so each query carries a new order number.
        mOrder++;
        fcCon.order = mOrder;
        realoutsetLen = fcCon.stdAirConEx_pro2byte(0xA1, 1, outBuffer, 128, errorArray, 10);
        outlength = toBytes(outBuffer, realoutsetLen);
        byte[] data = addHead(outlength, fcCon.DEHUMI, true);
        return data;
    }


    @Override
    public void setDataBodyStatus(DeviceBean deviceBean) {

    }


    @Override
    public Object toObject(byte[] data) {
        return null;
    }
}
