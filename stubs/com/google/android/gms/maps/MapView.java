/*
 * Stand-in for Google Play Services Maps (com.google.android.gms.maps), a host service this build
 * does not have: only the members this project calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A map view without map tiles. getMapAsync hands its GoogleMap over on the main looper once
 * onCreate has run; while resumed it draws a plain background with the camera's target.
 */
public class MapView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap mMap;
    private boolean mCreated;
    private boolean mResumed;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The options are ignored in this stub, unlike the real MapView, which applies them to the map
     * it creates.
     */
    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mMap = new GoogleMap(getContext(), new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mPendingCallbacks.add(callback);
        if (mCreated) {
            deliverMap();
        }
    }

    private void deliverMap() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<OnMapReadyCallback> callbacks = new ArrayList<>(mPendingCallbacks);
                mPendingCallbacks.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(mMap);
                }
            }
        });
    }

    /**
     * The saved state is ignored in this stub, unlike the real MapView, which restores the map's
     * state from the bundle.
     */
    public void onCreate(Bundle savedInstanceState) {
        mCreated = true;
        if (!mPendingCallbacks.isEmpty()) {
            deliverMap();
        }
    }

    public void onResume() {
        mResumed = true;
        invalidate();
    }

    public void onDestroy() {
        mCreated = false;
        mResumed = false;
        mPendingCallbacks.clear();
        mHandler.removeCallbacksAndMessages(null);
        mMap.cancelAnimation();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mResumed) {
            return;
        }
        canvas.drawColor(0xFFE8E4D8);
        CameraPosition camera = mMap.getCameraPosition();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (mMap.isMyLocationShown()) {
            mPaint.setColor(0xFF4285F4);
            canvas.drawCircle(cx, cy, 6 * getResources().getDisplayMetrics().density, mPaint);
        }
        mPaint.setColor(Color.DKGRAY);
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f", camera.target.latitude, camera.target.longitude),
                cx, cy - mPaint.getFontMetrics().ascent + 8 * getResources().getDisplayMetrics().density, mPaint);
    }
}
