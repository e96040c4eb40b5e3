package com.alsadex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.alsadex.services.UploadTaskService;
import com.alsadex.utils.NetworkUtils;

/**
 * Starts the uploads again when the connectivity changes after UploadTaskService stopped them for
 * want of a network. It listens only between an abort and the end of the uploads.
 */
public class UploadTaskReceiver extends BroadcastReceiver {

    private static UploadTaskReceiver registered;

    public static synchronized void onUploadsAborted(Context context) {
        if (registered == null) {
            registered = new UploadTaskReceiver();
            context.getApplicationContext().registerReceiver(registered, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void onUploadsFinished(Context context) {
        if (registered != null) {
            context.getApplicationContext().unregisterReceiver(registered);
            registered = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable()) {
            UploadTaskService.start(context);
        }
    }
}
