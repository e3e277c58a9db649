/*
 * Shows a pair of pulsing beacon views that other screens place inside a container. newInstance
 * inflates the layout, whose onFinishInflate binds both beacon fields, and attaches the result to
 * the given parent. startAnimation runs the same animation on both beacons with different
 * durations, and stopAnimation clears them and hides them again.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class WifiBeaconView extends FrameLayout {

    /**
     * Inflating with attachToRoot false and then calling addView gives the view the parent's
     * layout params while still attaching it; the returned view already has its fields bound.
     */
    public static WifiBeaconView newInstance(ViewGroup parent) {
        WifiBeaconView view = (WifiBeaconView) LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.view_wifi_beacon, parent, false);
        parent.addView(view);
        return view;
    }

    @Bind(R.id.wifi_connect_phone_beacon1) View mPhoneBeacon1;
    @Bind(R.id.wifi_connect_phone_beacon2) View mPhoneBeacon2;


    public WifiBeaconView(Context context) {
        super(context);
    }

    public WifiBeaconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WifiBeaconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);
    }

    public void startAnimation() {
        // Clearing first means a call made while the beacons are already pulsing restarts both
        // animations from the beginning.
        stopAnimation();

        mPhoneBeacon1.setVisibility(VISIBLE);
        mPhoneBeacon2.setVisibility(VISIBLE);

        Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.anim_beacon);
        mPhoneBeacon1.startAnimation(anim1);

        Animation anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.anim_beacon);
        // Only the second copy gets a 2000 ms duration, so the two beacons pulse at different
        // rates and drift apart instead of moving in step.
        anim2.setDuration(2000L);
        mPhoneBeacon2.startAnimation(anim2);
    }

    public void stopAnimation() {
        mPhoneBeacon1.clearAnimation();
        mPhoneBeacon2.clearAnimation();

        // INVISIBLE rather than GONE keeps the beacons' space in the layout while they are hidden.
        mPhoneBeacon1.setVisibility(INVISIBLE);
        mPhoneBeacon2.setVisibility(INVISIBLE);
    }

}
