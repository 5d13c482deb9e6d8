/*
 * Reverse-geocodes coordinates on a background HandlerThread and keeps the first matching address
 * for five minutes. fetchAddress queues a lookup on the worker; a non-empty result is handed back
 * to the main looper, which stores the address and its elapsed-realtime timestamp. getLastAddress
 * drops the stored address once it is older than the TTL and returns what remains, possibly null.
 */
package com.landarix.android.fd;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import java.util.List;

/* package */
class GeocoderService {

    private static final String LOG_TAG = GeocoderService.class.getSimpleName();

    private final static long ADDRESS_TTL = 300000L; // 5min.

    private static GeocoderService instance;

    /**
     * Synchronized so concurrent first calls create a single instance and a single worker thread.
     */
    public static synchronized GeocoderService getInstance(Context context) {
        if(instance == null) {
            instance = new GeocoderService(context);
        }
        return instance;
    }

    private static final boolean LOG_DEBUG = false;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final Handler workerHandler;
    private final HandlerThread hThread;

    private Address lastAddress = null;
    private long lastAddressTimestamp = -1;

    private GeocoderService(Context context) {
        // Holding the application context lets the long-lived singleton outlive whatever component
        // passed the context in.
        this.context = context.getApplicationContext();
        hThread = new HandlerThread(LOG_TAG, Process.THREAD_PRIORITY_BACKGROUND);
        hThread.start();
        workerHandler = new Handler(hThread.getLooper());
    }

    public void fetchAddress(double lat, double lon) {
        workerHandler.post(new FetchRunnable(lat, lon));
    }

    public Address getLastAddress() {
        // Expiry is checked on read: an address stored at elapsed time 1,000,000 ms and read at
        // 1,300,001 ms is 300,001 ms old, over the TTL, so it is cleared and null is returned.
        if(SystemClock.elapsedRealtime() - lastAddressTimestamp > ADDRESS_TTL) {
            lastAddress = null;
        }

        return lastAddress;
    }

    private class FetchRunnable implements Runnable {
        private final double lat;
        private final double lon;

        public FetchRunnable(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        @Override
        public void run() {
            // Without a geocoder backend nothing is fetched and any cached address is left
            // untouched.
            if (!Geocoder.isPresent()) {
                return;
            }

            try {
                // Asks for at most one address, so only the best match is ever cached.
                final List<Address> addresses = new Geocoder(context).getFromLocation(lat, lon, 1);

                if (addresses.size() > 0) {
                    // The address and timestamp are written on the main looper, not the worker
                    // thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            lastAddress = addresses.get(0);
                            lastAddressTimestamp = SystemClock.elapsedRealtime();
                        }
                    });
                }
            } catch (Exception e) {
                // errors are silently ignored
            }
        }
    }


}
