/*
 * Stand-in for Google Play Services Maps (com.google.android.gms.maps), a host service this build
 * does not have: only the members this project calls.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A map without tiles: it keeps its camera position in memory. Camera animations end on the main
 * looper after their duration.
 */
public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRedraw;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private OnCameraIdleListener mCameraIdleListener;
    private boolean mMyLocationEnabled;
    private Runnable mRunningAnimation;
    private CancelableCallback mRunningCallback;

    GoogleMap(Context context, Runnable redraw) {
        mContext = context;
        mRedraw = redraw;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * Moves the camera after {@code durationMs} on the main looper, then calls the callback's
     * onFinish and the camera-idle listener. A move still running is cancelled first.
     */
    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelAnimation();
        mRunningCallback = callback;
        mRunningAnimation = new Runnable() {
            @Override
            public void run() {
                mRunningAnimation = null;
                mRunningCallback = null;
                mCameraPosition = update.position;
                mRedraw.run();
                if (callback != null) {
                    callback.onFinish();
                }
                if (mCameraIdleListener != null) {
                    mCameraIdleListener.onCameraIdle();
                }
            }
        };
        mHandler.postDelayed(mRunningAnimation, Math.max(0, durationMs));
    }

    /**
     * Shows the device's location; like the real map it needs a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my-location layer needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
        mRedraw.run();
    }

    boolean isMyLocationShown() {
        return mMyLocationEnabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mCameraIdleListener = listener;
    }

    void cancelAnimation() {
        if (mRunningAnimation != null) {
            mHandler.removeCallbacks(mRunningAnimation);
            mRunningAnimation = null;
            CancelableCallback callback = mRunningCallback;
            mRunningCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }
}
