/*
 * Turns system connectivity broadcasts into one connected-or-not callback for subclasses. register
 * subscribes the receiver to CONNECTIVITY_ACTION on a context, and unregister removes it from that
 * same context. onReceive asks ConnectivityManager for the active network on each broadcast.
 */
package ru.galnorio.taxi306.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Сообщает об изменении подключения к сети. Регистрируется в onResume и снимается в onPause.
 */
public abstract class ConnectionChangeReceiver extends BroadcastReceiver {

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Unregistering a receiver that is not registered on this context throws
     * IllegalArgumentException.
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as disconnected.
        onConnectionChanged(info != null && info.isConnected());
    }

    public abstract void onConnectionChanged(boolean connect);
}
