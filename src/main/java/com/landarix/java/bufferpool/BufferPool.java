/*
 * Keeps released byte buffers grouped by power-of-two capacity so getBuffer can reuse one instead
 * of allocating a new one. getBuffer rounds the request up to a power of two and to at least
 * minBufferSize, then takes the first pooled buffer of that size or makes a new one. releaseBuffer
 * clears a buffer and pools it only if its capacity is a power of two and its size group has fewer
 * than maxNumPerSize entries. totalSize counts pooled bytes, and evictEldest trims it back to
 * MAX_SIZE; both public methods are synchronized on the pool.
 */
package com.landarix.java.bufferpool;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class BufferPool {



    private static final int MAX_SIZE = 1024 * 1000;

    /**
     * Bytes held in the pooled lists only; buffers handed out by getBuffer are not counted.
     */
    private int totalSize = 0;
    /**
     * Keyed by capacity; LinkedHashMap keeps the order in which each capacity was first added,
     * which is the order evictEldest empties groups in.
     */
    private final LinkedHashMap<Integer, LinkedList<BufferPoolBuffer>> pool;
    private final int minBufferSize;
    private final int maxNumPerSize;



    public BufferPool(int minBufferSize, int maxNumPerSize) {
        pool = new LinkedHashMap<Integer, LinkedList<BufferPoolBuffer>>();
        this.minBufferSize = minBufferSize;
        this.maxNumPerSize = maxNumPerSize;
    }

    public BufferPool(int minBufferSize) {
        this(minBufferSize, 5);
    }

    public synchronized BufferPoolBuffer getBuffer(int capacity) {
        capacity = nextPow2(capacity);
        capacity = (capacity < minBufferSize) ? minBufferSize : capacity;

        LinkedList<BufferPoolBuffer> buffers = pool.get(capacity);
        if (buffers == null) {
            buffers = new LinkedList<BufferPoolBuffer>();
            pool.put(capacity, buffers);
        }

        BufferPoolBuffer buffer;
        if (buffers.size() > 0) {
            buffer = buffers.removeFirst();
            // The buffer leaves the pool, so its bytes no longer count toward MAX_SIZE.
            totalSize -= capacity;
        } else {
            buffer = new BufferPoolBuffer(capacity);
        }

        return buffer;
    }

    public synchronized void releaseBuffer(BufferPoolBuffer buffer) {
        int capacaity = buffer.getCapacity();
        // A power of two has one bit set, so 64 & 63 is 0 while 96 & 95 is 64; other capacities
        // are not pooled.
        if ((capacaity & capacaity - 1) == 0) { // Is power of two.
            buffer.release();
            LinkedList<BufferPoolBuffer> buffers = pool.get(capacaity);
            if (buffers == null) {
                buffers = new LinkedList<BufferPoolBuffer>();
                pool.put(capacaity, buffers);
            }
            // When the group is full the buffer is simply not kept and totalSize is unchanged.
            if (buffers.size() < maxNumPerSize) {
                buffers.add(buffer);
                if((totalSize += capacaity) > MAX_SIZE) {
                    evictEldest();
                }
            }
        }
    }

    private void evictEldest() {
        Iterator<Integer> keyItr = pool.keySet().iterator();
        while (keyItr.hasNext()) {
            Integer key = keyItr.next();
            LinkedList<BufferPoolBuffer> buffers = pool.get(key);
            if(buffers == null) {
                continue;
            }
            // Removes buffers from the front of each group, oldest-created capacity first, until
            // the total is back under the limit or the group is empty.
            while(totalSize > MAX_SIZE && !buffers.isEmpty()) {
                buffers.removeFirst();
                totalSize -= key;
            }
            if(totalSize <= MAX_SIZE) {
                break;
            }
        }
    }

    /**
     * Smears the highest set bit of x - 1 into every lower bit and adds one: 100 becomes 99, then
     * 127, then 128, and 128 stays 128. An input of 0 gives 0, which getBuffer then raises to
     * minBufferSize.
     */
    private int nextPow2(int x) {
        --x;
        for (int i = 1; i < 32; i <<= 1) {
            x = x | x >> i;
        }
        return x + 1;
    }



}
