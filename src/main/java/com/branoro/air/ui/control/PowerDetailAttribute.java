/*
 * Queries power history by day, month or year and decodes the reply. The request is three bytes
 * (query type, before, count) built in the constructor. A reply passed to the byte-array
 * constructor carries three leading bytes, followed by 3-byte readings.
 */
package com.branoro.air.ui.control;

public class PowerDetailAttribute extends Attribute {
    public static final int ATTR_ID = 0x07B5;

    public static final int QUERY_BY_DAY = 1;
    public static final int QUERY_BY_MONTH = 2;
    public static final int QUERY_BY_YEAR = 3;

    int queryType;
    int before;
    int count;

    @Override
    public Boolean canWrite() {
        return true;
    }
    @Override
    public Boolean canRead() {
        return true;
    }

    public PowerDetailAttribute(int queryType, int before, int count) {
        super(ATTR_ID);
        this.data = new byte[3];
        this.data[0] = (byte) queryType;
        this.data[1] = (byte) before;
        this.data[2] = (byte) count;
        this.queryType = queryType;
        this.before = before;
        this.count = count;
    }

    public PowerDetailAttribute(byte[] data) {
        super(ATTR_ID, data);
        queryType = BytesHelper.GetIntFromBytes(data[0]);
        before = BytesHelper.GetIntFromBytes(data[1]);
        count = BytesHelper.GetIntFromBytes(data[2]);
    }

    public int getQueryType() {
        return queryType;
    }

    public int getBefore() {
        return before;
    }

    public int getCount() {
        return count;
    }

    public float[] getPowerDetails() {
        // Each reading is a two-byte whole part plus one byte of hundredths, so whole 12 with byte
        // 34 gives 12.34. Readings are stored in reverse order: with 9 bytes, the reading at 3-5
        // lands in result[1] and the one at 6-8 in result[0]. Lengths that are not a multiple of 3
        // return null.
        if (this.data.length % 3 == 0) {
            int totalLength = this.data.length / 3 - 1;
            float[] result = new float[totalLength];
            for (int i = 0; i < totalLength; i++) {
                result[totalLength - 1 - i] = BytesHelper.GetIntFromBytes(this.data[i * 3 + 3], this.data[i * 3 + 4]) +
                        0.01f * BytesHelper.GetIntFromBytes(this.data[i * 3 + 5]);
            }
            return result;
        } else return null;
    }

    @Override
    protected void generateData() {

    }
}
