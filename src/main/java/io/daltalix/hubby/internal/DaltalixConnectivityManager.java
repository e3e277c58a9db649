/*
 * Reports network connectivity to native code. The constructor hands this object to nativeInit.
 * Once start() has registered the receiver for CONNECTIVITY_ACTION, each broadcast calls
 * nativeConnectivityChanged with whether an active network is connected. stop() must only follow
 * start(), since unregisterReceiver throws IllegalArgumentException for an unregistered receiver.
 */
package io.daltalix.hubby.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/* Forwards network connectivity changes to native code */
public class DaltalixConnectivityManager extends BroadcastReceiver {
    private static final String TAG = "HubbyJava";

    private final Context mContext;
    private final ConnectivityManager mConnectivityManager;

    public DaltalixConnectivityManager(Context context) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Called last, after both fields are set, so native code receives a fully constructed
        // object.
        nativeInit(this);
    }

    private boolean isDeviceConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();

        Log.i(TAG, "isDeviceConnected(): active network = " + ((networkInfo != null) ? networkInfo : "null"));
        // Returns false when there is no active network at all.
        return ((networkInfo != null) && (networkInfo.isConnected()));
    }

    private void start() {
        if (mContext != null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(this, filter);
        }
    }

    private void stop() {
        if (mContext != null) {
            mContext.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, and native code is not notified.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();

            Log.i(TAG, "CONNECTIVITY_ACTION: active network = " + ((networkInfo != null) ? networkInfo : "null"));
            // Passed on as connected only if an active network exists and reports isConnected(),
            // as in isDeviceConnected().
            nativeConnectivityChanged(((networkInfo != null) && (networkInfo.isConnected())));
        }
    }

    /* native calls */

    private static native void nativeInit(DaltalixConnectivityManager obj);
    private static native void nativeConnectivityChanged(boolean connected);
}
