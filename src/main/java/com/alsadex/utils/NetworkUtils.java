package com.alsadex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsadex.Application;

/** The device's active network, as the upload and sync jobs ask about it. */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** True when a network is up or coming up. */
    public static boolean isNetworkAvailable() {
        NetworkInfo network = getActiveNetwork();
        return network != null && network.isConnectedOrConnecting();
    }

    /** True when the active network is a connected Wi-Fi. */
    public static boolean isWifiConnected() {
        NetworkInfo network = getActiveNetwork();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
