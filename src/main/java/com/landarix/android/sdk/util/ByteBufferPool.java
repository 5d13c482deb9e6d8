/*
 * Pools heap ByteBuffers by power-of-two capacity so callers can reuse them instead of allocating
 * again. getBuffer rounds a request up to a power of two of at least 256 bytes, then hands out a
 * cached buffer of that size or allocates a new one. releaseBuffer clears a returned buffer and
 * keeps it, up to five per size. totalSize tracks the bytes held in the pool, and when it passes
 * MAX_SIZE, evictEldest drops cached buffers. The pool map and totalSize are shared state, guarded
 * by the synchronized public methods.
 */
package com.landarix.android.sdk.util;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class ByteBufferPool {

    private static ByteBufferPool instance;

    private static final int MAX_BUFF_PER_SIZE = 5;
    private static final int MIN_BUFF_CAPACITY = 256;
    private static final int MAX_SIZE = 1024000;

    private final LinkedHashMap<Integer, LinkedList<ByteBuffer>> pool;
    private final int minBufferSize;
    private final int maxNumPerSize;

    /**
     * Counts only the bytes of buffers sitting in the pool; buffers handed out are not included.
     */
    private int totalSize;

    private ByteBufferPool(int minBufferSize, int maxNumPerSize) {
        this.totalSize = 0;
        this.pool = new LinkedHashMap<>();
        this.minBufferSize = minBufferSize;
        this.maxNumPerSize = maxNumPerSize;
    }

    public static ByteBufferPool getInstance() {
        if (instance == null) {
            instance = new ByteBufferPool(MIN_BUFF_CAPACITY, MAX_BUFF_PER_SIZE);
        }
        return instance;
    }

    public synchronized ByteBuffer getBuffer(int minSize) {
        // For example, 300 becomes 512, and 100 becomes 128, which the next step raises to 256. A
        // request of 0 gives 0 from nextPow2 and also ends up as 256.
        int size = nextPow2(minSize);

        if (size < minBufferSize) {
            size = minBufferSize;
        }

        // An empty queue is created on a miss, so the size class enters the map's insertion order
        // here; this order decides which class evictEldest empties first.
        LinkedList<ByteBuffer> bufferQueue = pool.get(size);
        if (bufferQueue == null) {
            bufferQueue = new LinkedList<>();
            pool.put(size, bufferQueue);
        }

        if (bufferQueue.size() > 0) {
            totalSize -= size;
            return bufferQueue.removeFirst();
        } else {
            // A fresh buffer is not added to totalSize; it is counted only once it is released
            // into the pool.
            return ByteBuffer.allocate(size);
        }
    }

    public synchronized void releaseBuffer(ByteBuffer buffer) {
        int size = buffer.capacity();

        // Only power-of-two capacities are pooled. A buffer of capacity 300 is simply dropped, and
        // capacity 0 also passes this bit test.
        if ((size & (size - 1)) == 0) {
            // clear() resets position and limit to the full capacity but leaves the old bytes in
            // place.
            buffer.clear();
            LinkedList<ByteBuffer> bufferQueue = pool.get(size);
            if (bufferQueue == null) {
                bufferQueue = new LinkedList<>();
                pool.put(size, bufferQueue);
            }

            // When a size class already holds maxNumPerSize buffers, the released buffer is not
            // kept and totalSize is unchanged.
            if (bufferQueue.size() < maxNumPerSize) {
                bufferQueue.add(buffer);
                totalSize += size;

                if (totalSize > MAX_SIZE) {
                    evictEldest();
                }
            }
        }
    }

    /**
     * Walks the size classes in the order they were first added to the map and removes buffers
     * from the front of each queue. It stops as soon as totalSize is at or below MAX_SIZE, so
     * later classes are left untouched.
     */
    private void evictEldest() {
        Integer size;
        LinkedList<ByteBuffer> bufferQueue;

        for (Iterator<Integer> i = pool.keySet().iterator(); i.hasNext(); ) {
            size = i.next();
            bufferQueue = pool.get(size);

            if (bufferQueue != null) {
                while(totalSize > MAX_SIZE && !bufferQueue.isEmpty()) {
                    bufferQueue.removeFirst();
                    totalSize -= size;
                }
            }

            if (totalSize <= MAX_SIZE) {
                break;
            }
        }
    }

    /**
     * Spreads the highest set bit of v-1 into every lower bit, then adds one. For 300: 299 becomes
     * 511, giving 512. An exact power maps to itself: 256 becomes 255, stays 255 and returns 256.
     */
    private int nextPow2(int v) {
        v--;
        for (int i = 1; i < Integer.SIZE; i <<= 1) {
            v = v | v >> i;
        }
        return v + 1;
    }
}
