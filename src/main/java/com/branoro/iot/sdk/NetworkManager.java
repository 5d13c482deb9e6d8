package com.branoro.iot.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the phone's connectivity and Wi-Fi services and tells each NetworkChangeListener when the
 * active network comes, goes or changes.
 */
public class NetworkManager {
    public static final NetworkManager INSTANCE = new NetworkManager();

    public Context context;
    public ConnectivityManager connectivityManager;
    public WifiManagerHelper wifiManagerHelper;
    public volatile NetworkInfo lastNetwork;
    /**
     * Copy-on-write, so listeners may add or remove themselves during dispatch; adding one
     * listener twice keeps a single entry.
     */
    public final Set<NetworkChangeListener> listeners = new CopyOnWriteArraySet<>();

    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatch(getActiveNetworkInfo());
        }
    };

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Later calls with the same application keep the services already held.
     */
    public synchronized void init(Context context) {
        // Compared by identity. Repeat calls with the same application do not register the
        // receiver a second time.
        if (this.context == context.getApplicationContext()) {
            return;
        }
        this.context = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManagerHelper = new WifiManagerHelper(this.context);
        // Seeded before registering, so the first broadcast is compared with the state at init.
        lastNetwork = getActiveNetworkInfo();
        // CONNECTIVITY_ACTION is sticky and may fire at once; with lastNetwork seeded, an
        // unchanged state fires no event.
        this.context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public final void dispatch(NetworkInfo current) {
        NetworkInfo last = lastNetwork;
        boolean wasConnected = last != null && last.isConnected();
        boolean connected = current != null && current.isConnected();
        // Updated before listeners run, so a listener that reads lastNetwork sees the new state.
        lastNetwork = current;
        for (NetworkChangeListener listener : listeners) {
            if (connected && !wasConnected) {
                listener.onNetworkAvailable(current);
            } else if (!connected && wasConnected) {
                listener.onNetworkLost(last);
            } else if (connected && last.getType() != current.getType()) {
                listener.onNetworkChanged(last, current);
            }
        }
    }

    public void addListener(NetworkChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }

    public NetworkInfo getActiveNetworkInfo() {
        // Needs init first; before that connectivityManager is null.
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * The active network, or the Wi-Fi one when none is active, so the result is there to ask
     * whether it is available.
     */
    public NetworkInfo getCurrentNetwork() {
        NetworkInfo info = getActiveNetworkInfo();
        // The Wi-Fi fallback can itself be null.
        return info != null ? info : connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * The network device sockets are bound to.
     */
    public NetworkManager getProvider() {
        return this;
    }

    public Network getNetwork() {
        // Below API 23 this always returns null.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? connectivityManager.getActiveNetwork() : null;
    }

    public WifiManagerHelper getWifiHelper() {
        return wifiManagerHelper;
    }

    public WifiManagerHelper getWifiManagerHelper() {
        return wifiManagerHelper;
    }

    public WifiSecurity getWifiSecurity() {
        return wifiManagerHelper;
    }

    public WifiManagerHelper getWifiController() {
        return wifiManagerHelper;
    }

    /**
     * The secure sessions of the devices on the local network (the BLE configurators drop them before they look
     * for the newly configured device).
     */
    public ConfigRepository getRegistry() {
        return ConfigRepository.getInstance();
    }
}
