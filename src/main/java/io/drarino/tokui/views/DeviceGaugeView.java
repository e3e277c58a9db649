/*
 * Frame layout that shows a device gauge drawable between a left and a right badge icon. The child
 * views are bound in onFinishInflate, so every public method needs inflation to have finished
 * first. The gauge drawable is attached to the inner view when it is set, and the owner detaches
 * and reattaches it through onDetach and onAttach. Badges pop in with an oscillating scale
 * animation and shrink and fade when hidden. A tag marks a hide that is still running, so a show
 * can interrupt it.
 */
package io.drarino.tokui.views;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.util.OscillatingInterpolator;
import io.drarino.tokui.util.VisibilityRunnable;

public class DeviceGaugeView extends FrameLayout {
    /**
     * Animator durations are in milliseconds, so the pop-in lasts one second and the hide lasts a
     * fifth of a second.
     */
    private static final int BADGE_SHOW_DURATION = 1000;
    private static final int BADGE_HIDE_DURATION = 200;

    /** Tag marking a badge whose animated hide has been started. */
    private static final Object BADGE_HIDING = new Object();

    @Bind(R.id.device_gauge)    DeviceDrawableView mDeviceGaugeView;

    @Bind(R.id.device_left_badge)    ImageView mLeftBadge;
    @Bind(R.id.device_right_badge)   ImageView mRightBadge;

    /**
     * Both badges share this one interpolator instance, and only the show animation sets it.
     */
    private final TimeInterpolator mBadgeAnimInterpolator = new OscillatingInterpolator(0.2f, 20);

    /**
     * Holds the last drawable passed to setDeviceGaugeDrawable and stays null until then, so
     * onAttach and onDetach do nothing before a drawable is set.
     */
    private HexDrawable mDeviceDrawable;

    public DeviceGaugeView(Context context) {
        super(context);
    }

    public DeviceGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Acts only on a visible badge, so hiding a badge that is already gone does nothing. The
     * animated path tags the badge first so that showBadge can spot a hide that is still running.
     * No interpolator is set here, so the view's animator keeps whichever one it last used, which
     * is the oscillating one after any show. The hide leaves scale at 0.5 and alpha at 0, and
     * showBadge resets both.
     */
    private void hideBadge(ImageView badge, boolean animated) {
        if (badge.getVisibility() == VISIBLE) {
            if (animated) {
                badge.setTag(BADGE_HIDING);
                badge.animate()
                        .setDuration(BADGE_HIDE_DURATION)
                        .scaleX(0.5f)
                        .scaleY(0.5f)
                        .alpha(0)
                        .withEndAction(new VisibilityRunnable(badge, View.GONE));
            } else {
                // The immediate path changes only visibility and leaves the tag, alpha and scale
                // as they are.
                badge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only on a badge that is not visible or is being hidden, so repeated show calls never
     * restart the pop-in.
     */
    private void showBadge(ImageView badge) {
        if (badge.getVisibility() != VISIBLE || badge.getTag() == BADGE_HIDING) {
            badge.setTag(null);
            // Cancelling stops a running hide. A cancelled animator does not run its end action,
            // so the pending switch to GONE can't hide the badge again after this show.
            badge.animate().cancel();
            badge.setVisibility(View.VISIBLE);
            // Alpha is restored because an interrupted or finished hide may have left it at 0. The
            // badge then grows from half scale to full scale.
            badge.setAlpha(1);
            badge.setScaleX(0.5f);
            badge.setScaleY(0.5f);
            badge.animate()
                    .setDuration(BADGE_SHOW_DURATION)
                    .scaleX(1)
                    .scaleY(1)
                    .setInterpolator(mBadgeAnimInterpolator);
        }
    }

    public void hideLeftBadge(boolean animated) {
        hideBadge(mLeftBadge, animated);
    }

    public void hideRightBadge(boolean animated) {
        hideBadge(mRightBadge, animated);
    }

    /**
     * The owner has to call this; it is not tied to window attach callbacks. It gives the stored
     * drawable back to the inner view before attaching it.
     */
    public void onAttach() {
        if (mDeviceDrawable != null) {
            mDeviceGaugeView.setDrawable(mDeviceDrawable);
            mDeviceDrawable.attach(mDeviceGaugeView);
        }
    }

    /**
     * Detaches only. The inner view keeps its drawable reference until onAttach or
     * setDeviceGaugeDrawable replaces it.
     */
    public void onDetach() {
        if (mDeviceDrawable != null) {
            mDeviceDrawable.detach(mDeviceGaugeView);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Fills the @Bind fields through the generated binder. Until this runs, the gauge and
        // badge fields are null.
        ButterKnife.bind(this);
    }

    public void setAvailable(boolean available) {
        // An unavailable device dims only the gauge to 45% opacity and leaves the badges
        // untouched.
        mDeviceGaugeView.setAlpha(available ? 1 : 0.45f);
    }

    /**
     * The previous drawable is detached from the inner view before it is replaced. The new
     * drawable must be non-null because attach is called on it directly.
     */
    public void setDeviceGaugeDrawable(HexDrawable drawable) {
        if (mDeviceDrawable != null) {
            mDeviceDrawable.detach(mDeviceGaugeView);
        }

        mDeviceDrawable = drawable;

        mDeviceGaugeView.setDrawable(drawable);
        drawable.attach(mDeviceGaugeView);
    }

    public void showLeftBadge(int resId) {
        // The image is set before the show check, so a badge that is already visible switches
        // icons without replaying the pop-in.
        mLeftBadge.setImageResource(resId);
        showBadge(mLeftBadge);
    }

    public void showRightBadge(int resId) {
        mRightBadge.setImageResource(resId);
        showBadge(mRightBadge);
    }
}
