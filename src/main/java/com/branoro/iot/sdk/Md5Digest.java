/*
 * Computes a 16-byte MD5-style digest in one call. digest resets the chaining state, update
 * buffers input into 64-byte blocks and runs transform on each full block, and finish pads the
 * message, appends the encoded bit count and serialises the state. The instance keeps state, count
 * and buffer between these calls, so calls on one instance depend on each other's order. hash
 * avoids sharing by creating a fresh instance per call. Words pass between bytes and longs
 * little-endian through decode and encode.
 */
package com.branoro.iot.sdk;

/**
 * 类 MD5 摘要算法的 Java 实现.
 */

public class Md5Digest {

    private static final int TWO_BYTE = 32;
    private static final int BYTE_LENGTH = 64;

    // 4 个 32 位链接变量 A、B、C、D
    public long[] state =  new long[TWO_BYTE];

    // 已处理数据的位数，低位在前
    public long[] count = new long[TWO_BYTE];

    // buffer 字节组
    public byte[] buffer = new byte[BYTE_LENGTH];

    /**
     * finish fills it with 32 bytes from state, and digest returns only the first 16.
     */
    public byte[] result = new byte[TWO_BYTE];

    // 如果消息长度对512取余数为448，则填补一个1，然后在填补0，直到余数是448
    public static final byte[] PADDING = {
            (byte) 0x80, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };

    public Md5Digest() {
        reset();
    }

    /**
     * 计算 data 哈希.
     *
     * @param data 源字节组.
     * @return 计算后的字节组.
     */
    public static byte[] hash(byte[] data) {
        return new Md5Digest().digest(data);
    }

    /**
     * data must be non-null. The result depends only on data because reset runs first.
     */
    public byte[] digest(byte[] data) {
        // 初始化
        reset();

        // 第1, 第2步, 添加数据到buffer中
        update(data, data.length);

        // 第3步, 将表示消息长度的信息分成两组, 追加到对消息补位后的buffer后面
        finish();
        // The first 16 bytes are state[0] to state[3], each with its low byte first.
        byte[] bytes = new byte[16];
        System.arraycopy(result, 0, bytes, 0, 16);
        return bytes;
    }

    /**
     * buffer is not cleared. With count at 0, the next write starts at offset 0 anyway.
     */
    public final void reset () {
        count[0] = count[1] = 0;
        // 初始化4组数据
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    public final void update(byte[] data, int length) {
        byte[] block = new byte[BYTE_LENGTH];
        // Offset of the next free byte in buffer: the bytes already absorbed, modulo 64.
        int index = (int) (count[0] >>> 3 & 0x3F);

        // 所追加的长度

        if ((count[0] += length << 3) < length << 3)
        {
            // Reached when the updated count is smaller than the added bit count, that is, when
            // the addition wrapped. The carry moves into count[1].
            count[1] ++;
        }
        // length << 3 keeps only 32 bits in int arithmetic, so the top three bits of length are
        // added to count[1] here.
        count[1] += length >>> 29;
        // Example with 10 bytes buffered and length 100: firstpartlen is 54, so 54 bytes complete
        // buffer and are transformed. The loop transforms no further block, since 54 + 63 is not
        // below 100, and the last 46 bytes land at buffer[0].
        int firstpartlen = BYTE_LENGTH - index;
        int i =0;
        // 把 64个字节放到一个数组块之中
        if (length >= firstpartlen)
        {
            copyBytes(buffer, data, index, i, firstpartlen);
            transform(buffer); // 生成的压缩函数
            // The remaining full 64-byte blocks are transformed straight from data via block,
            // without going through buffer.
            for (i = firstpartlen; i + BYTE_LENGTH - 1 < length; i += BYTE_LENGTH) {

                copyBytes(block, data, 0, i, BYTE_LENGTH);

                transform(block); // 生成的压缩函数
            }
            index = 0;
        }
        else
        {
            // The input does not complete the block, so all of it is appended at the current
            // offset.
            i = 0;
        }

        // The leftover tail, possibly zero bytes, waits in buffer for the next update or finish.
        copyBytes(buffer, data, index, i, length - i);
    }

    public final void finish() {
        byte[] bits = new byte[8 * 4];
        // The bit count is encoded before padding because the update calls below change count.
        encode(bits, count, 8 * 4);

        int index, padlen;
        // 主要就是取余，腾出填充数据来补位
        index = (int) (count[0] >>> 3 & 0x3f);
        // Pads so the offset reaches 56. Offset 10 needs 46 bytes, offset 56 needs 64 and offset
        // 60 needs 60, so the range is 1 to 64.
        padlen = (index < 56) ? (56 - index) : (120 - index);
        update(PADDING, padlen);
        // The 32 bytes encoded from count follow the padding.
        update(bits, 8 * 4);

        encode(result, state, 8 * 4);
    }

    /**
     * Plain forward byte copy. Callers keep both offset ranges inside their arrays.
     */
    public final void copyBytes(byte[] dst, byte[] src, int dstOffset, int srcOffset, int length) {
        for (int k = 0; k < length; k++) {
            dst[dstOffset + k] = src[srcOffset + k];
        }
    }

    // 消息摘要值的生成
    public final void transform(byte[] block) {
        // Works on copies of the four chaining words, so state changes only after all 64 steps.
        long a = state[0], b = state[1], c = state[2], d = state[3];
        long[] x = new long[BYTE_LENGTH / 4];
        // Reads the 64-byte block as 16 little-endian 32-bit words. Four rounds of 16 steps
        // follow, using ff, gg, hh and ii in turn, each step with its own word index, shift amount
        // and additive constant.
        decode(x, block, BYTE_LENGTH);

        // 加法使用了mod 2的32次方计算

        a = ff(a, b, c, d, x[0], 7, 3614090360L);
        d = ff(d, a, b, c, x[1], 12, 3905402710L);
        c = ff(c, d, a, b, x[2], 17, 606105819L);
        b = ff(b, c, d, a, x[3], 22, 3250441966L);
        a = ff(a, b, c, d, x[4], 7, 4118548399L);
        d = ff(d, a, b, c, x[5], 12, 1200080426L);
        c = ff(c, d, a, b, x[6], 17, 2821735955L);
        b = ff(b, c, d, a, x[7], 22, 4249261313L);
        a = ff(a, b, c, d, x[8], 7, 1770035416L);
        d = ff(d, a, b, c, x[9], 12, 2336552879L);
        c = ff(c, d, a, b, x[10], 17, 4294925233L);
        b = ff(b, c, d, a, x[11], 22, 2304563134L);

        a = ff(a, b, c, d, x[12], 7, 1804603682L);
        d = ff(d, a, b, c, x[13], 12, 4254626195L);
        c = ff(c, d, a, b, x[14], 17, 2792965006L);
        b = ff(b, c, d, a, x[15], 22, 1236535329L);
        a = gg(a, b, c, d, x[1], 5, 4129170786L);
        d = gg(d, a, b, c, x[6], 9, 3225465664L);
        c = gg(c, d, a, b, x[11], 14, 643717713L);
        b = gg(b, c, d, a, x[0], 20, 3921069994L);
        a = gg(a, b, c, d, x[5], 5, 3593408605L);
        d = gg(d, a, b, c, x[10], 9, 38016083L);
        c = gg(c, d, a, b, x[15], 14, 3634488961L);
        b = gg(b, c, d, a, x[4], 20, 3889429448L);
        a = gg(a, b, c, d, x[9], 5, 568446438L);
        d = gg(d, a, b, c, x[14], 9, 3275163606L);
        c = gg(c, d, a, b, x[3], 14, 4107603335L);
        b = gg(b, c, d, a, x[8], 20, 1163531501L);

        a = gg(a, b, c, d, x[13], 5, 2850285829L);
        d = gg(d, a, b, c, x[2], 9, 4243563512L);
        c = gg(c, d, a, b, x[7], 14, 1735328473L);
        b = gg(b, c, d, a, x[12], 20, 2368359562L);
        a = hh(a, b, c, d, x[5], 4, 4294588738L);
        d = hh(d, a, b, c, x[8], 11, 2272392833L);
        c = hh(c, d, a, b, x[11], 16, 1839030562L);
        b = hh(b, c, d, a, x[14], 23, 4259657740L);
        a = hh(a, b, c, d, x[1], 4, 2763975236L);
        d = hh(d, a, b, c, x[4], 11, 1272893353L);
        c = hh(c, d, a, b, x[7], 16, 4139469664L);
        b = hh(b, c, d, a, x[10], 23, 3200236656L);
        a = hh(a, b, c, d, x[13], 4, 681279174L);
        d = hh(d, a, b, c, x[0], 11, 3936430074L);
        c = hh(c, d, a, b, x[3], 16, 3572445317L);
        b = hh(b, c, d, a, x[6], 23, 76029189L);

        a = hh(a, b, c, d, x[9], 4, 3654602809L);
        d = hh(d, a, b, c, x[12], 11, 3873151461L);
        c = hh(c, d, a, b, x[15], 16, 530742520L);
        b = hh(b, c, d, a, x[2], 23, 3299628645L);
        a = ii(a, b, c, d, x[0], 6, 4096336452L);
        d = ii(d, a, b, c, x[7], 10, 1126891415L);
        c = ii(c, d, a, b, x[14], 15, 2878612391L);
        b = ii(b, c, d, a, x[5], 21, 4237533241L);
        a = ii(a, b, c, d, x[12], 6, 1700485571L);
        d = ii(d, a, b, c, x[3], 10, 2399980690L);
        c = ii(c, d, a, b, x[10], 15, 4293915773L);
        b = ii(b, c, d, a, x[1], 21, 2240044497L);
        a = ii(a, b, c, d, x[8], 6, 1873313359L);
        d = ii(d, a, b, c, x[15], 10, 4264355552L);
        c = ii(c, d, a, b, x[6], 15, 2734768916L);
        b = ii(b, c, d, a, x[13], 21, 1309151649L);
        a = ii(a, b, c, d, x[4], 6, 4149444226L);
        d = ii(d, a, b, c, x[11], 10, 3174756917L);
        c = ii(c, d, a, b, x[2], 15, 718787259L);
        b = ii(b, c, d, a, x[9], 21, 3951481745L);

        // Adding the step results into the previous state chains this block to the earlier ones.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    public final void encode(byte[] dst, long[] src, int length) {
        for (int i = 0, j = 0; j < length; i++, j += 4) {
            dst[j] = (byte) (src[i] & 0xff);                 // & 0xff 为了避免符号扩展
            dst[j + 1] = (byte) ((src[i] >>> 8) & 0xff);     // >>> 为无符号右移
            dst[j + 2] = (byte) ((src[i] >>> 16) & 0xff);
            dst[j + 3] = (byte) ((src[i] >>> 24) & 0xff);
        }
    }

    /**
     * Every four source bytes become one unsigned word, first byte lowest. For example, bytes 01
     * 02 03 04 give 0x04030201.
     */
    public final void decode(long[] dst, byte[] src, int length) {
        for (int i = 0, j = 0; j < length; i++, j += 4)
        {
            dst[i] = toUnsigned(src[j]) | (toUnsigned(src[j + 1])<< 8) |
                    (toUnsigned(src[j + 2])) << 16 | (toUnsigned(src[j + 3])) << 24;
        }
    }

    /**
     * Maps a negative byte to its 0..255 value: (byte) 0xF0, which is -16, becomes 240.
     */
    public static long toUnsigned(byte b) {
        return b < 0 ? b & 0xFF : b;
    }

    // 求和截断为 32 位后循环左移
    public final long ff(long a, long b, long c, long d, long x, long s, long ac) {
        a += f(b, c, d) + x + ac;
        // The int cast keeps the low 32 bits. Shifting left by s and right (>>>) by 32 - s rotates
        // them, and b is added afterwards in long arithmetic.
        int value = (int) a;
        return (value << (int) s | value >>> (int) (32 - s)) + b;
    }

    /**
     * Same sum, rotate and add as ff, with g as the mixing function.
     */
    public final long gg(long a, long b, long c, long d, long x, long s, long ac) {
        a += g(b, c, d) + x + ac;
        int value = (int) a;
        return (value << (int) s | value >>> (int) (32 - s)) + b;
    }

    public final long hh(long a, long b, long c, long d, long x, long s, long ac) {
        a += h(b, c, d) + x + ac;
        int value = (int) a;
        return (value << (int) s | value >>> (int) (32 - s)) + b;
    }

    public final long ii(long a, long b, long c, long d, long x, long s, long ac) {
        a += i(b, c, d) + x + ac;
        int value = (int) a;
        return (value << (int) s | value >>> (int) (32 - s)) + b;
    }

    /**
     * Takes each bit from y where x has a 1, and from z where x has a 0.
     */
    public final long f(long x, long y, long z) {
        return (~x) & z | y & x;
    }

    /**
     * Takes each bit from x where z has a 1, and from y where z has a 0.
     */
    public final long g(long x, long y, long z) {
        return x & z | y & (~z);
    }

    public final long h(long x, long y, long z) {
        return x ^ y ^ z;
    }

    /**
     * Combines y by exclusive or with x OR NOT z.
     */
    public final long i(long x, long y, long z) {
        return y ^ (x | (~z));
    }

}
