// Stand-in for the Aliyun player module's NetWatchdog that ListPlayerActivity uses; not the real
// module. It really watches connectivity: startWatch registers a receiver for
// ConnectivityManager.CONNECTIVITY_ACTION, stopWatch unregisters it, and each change of the
// active network (Wi-Fi, mobile, none) is reported to the listeners on the main thread.
package com.aliyun.vodplayerview.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWatchdog {

    /** Changes between kinds of network. */
    public interface NetChangeListener {
        void onWifiTo4G();

        void on4GToWifi();

        void onNetDisconnected();
    }

    /** Network lost or (re)gained. */
    public interface NetConnectedListener {
        /** @param isReconnect true when the network comes back after none was connected */
        void onReNetConnected(boolean isReconnect);

        void onNetUnConnected();
    }

    private static final int NONE = 0;
    private static final int WIFI = 1;
    private static final int MOBILE = 2;
    private static final int OTHER = 3;

    private final Context context;
    private NetChangeListener netChangeListener;
    private NetConnectedListener netConnectedListener;
    private BroadcastReceiver receiver;
    private int lastType;

    public NetWatchdog(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setNetChangeListener(NetChangeListener listener) {
        this.netChangeListener = listener;
    }

    public void setNetConnectedListener(NetConnectedListener listener) {
        this.netConnectedListener = listener;
    }

    public void startWatch() {
        if (receiver != null) {
            return;
        }
        lastType = currentType();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onNetworkMaybeChanged();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopWatch() {
        if (receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // already unregistered
        }
        receiver = null;
    }

    private int currentType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            default:
                return OTHER;
        }
    }

    private void onNetworkMaybeChanged() {
        int old = lastType;
        int now = currentType();
        if (now == old) {
            return;
        }
        lastType = now;
        if (now == NONE) {
            if (netChangeListener != null) {
                netChangeListener.onNetDisconnected();
            }
            if (netConnectedListener != null) {
                netConnectedListener.onNetUnConnected();
            }
            return;
        }
        if (old == WIFI && now == MOBILE) {
            if (netChangeListener != null) {
                netChangeListener.onWifiTo4G();
            }
        } else if (old == MOBILE && now == WIFI) {
            if (netChangeListener != null) {
                netChangeListener.on4GToWifi();
            }
        }
        if (netConnectedListener != null) {
            netConnectedListener.onReNetConnected(old == NONE);
        }
    }
}
