/*
 * Shows a loading animation of four hexagon groups, each a coloured hex over a black shadow hex,
 * that spin without end and pop into view one after another. createView inflates and styles the
 * views and queues the four containers. onShown waits for the logo's next pre-draw, which starts
 * the spins, collapses all containers to scale zero and posts a weakly held runnable. That
 * runnable calls launchNextContainer, which grows the head of pendingContainers, moves it to
 * spunContainers and reposts itself.
 */
package io.drarino.tokui.controllers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.views.HexDrawableView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FlowerSpinnerViewController extends LazyViewController
    implements ViewTreeObserver.OnPreDrawListener {

    @Bind(R.id.hex_view_1) HexDrawableView mHexView1;
    @Bind(R.id.hex_view_shadow_1) HexDrawableView mHexShadowView1;
    @Bind(R.id.hex_container_1) View mHexContainer1;
    @Bind(R.id.hex_view_2) HexDrawableView mHexView2;
    @Bind(R.id.hex_view_shadow_2) HexDrawableView mHexShadowView2;
    @Bind(R.id.hex_container_2) View mHexContainer2;
    @Bind(R.id.hex_view_3) HexDrawableView mHexView3;
    @Bind(R.id.hex_view_shadow_3) HexDrawableView mHexShadowView3;
    @Bind(R.id.hex_container_3) View mHexContainer3;
    @Bind(R.id.hex_view_4) HexDrawableView mHexView4;
    @Bind(R.id.hex_view_shadow_4) HexDrawableView mHexShadowView4;
    @Bind(R.id.hex_container_4) View mHexContainer4;
    @Bind(R.id.logo_view) View mLogoView;
    private OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
    private AnticipateInterpolator anticipateInterpolator = new AnticipateInterpolator();
    /**
     * Containers still to be grown, in launch order; the head goes next.
     */
    private ArrayList<View> pendingContainers = new ArrayList<>();
    /**
     * Containers already grown; onPreDraw moves them back to the front of pendingContainers so the
     * sequence can restart.
     */
    private ArrayList<View> spunContainers = new ArrayList<>();
    private boolean paused;

    public FlowerSpinnerViewController(ViewGroup container) {
        super(container);
    }

    /**
     * Holds the controller only weakly, so a callback waiting in the view's message queue does not
     * keep it alive, and the launch chain stops once it is collected. It passes itself to
     * launchNextContainer, so the same instance is reposted each time.
     */
    private static class WeakSpinnerRunnable implements Runnable
    {
        WeakReference<FlowerSpinnerViewController> controllerRef;

        public WeakSpinnerRunnable(FlowerSpinnerViewController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override public void run() {
            FlowerSpinnerViewController controller = controllerRef.get();
            if(controller != null) {
                controller.launchNextContainer(this);
            }
        }
    }

    /**
     * clearAnimation first keeps a repeated call from stacking a new rotation over a running one.
     * The half-size pivot resolves against the size passed to initialize. One full turn takes 2750
     * ms, at a constant speed, repeated without end.
     */
    private void spinHex(View hexView) {
        hexView.clearAnimation();
        RotateAnimation anim = new RotateAnimation(0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        );
        anim.initialize(hexView.getWidth(), hexView.getHeight(), 0, 0);
        anim.setDuration(2750);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        hexView.startAnimation(anim);
    }

    private void scaleView(View hexView, float scale, int delay, Interpolator interpolator) {
        scaleViewThen(hexView, scale, delay, interpolator, null);
    }

    /**
     * Cancelling the view's current property animation first makes the latest target scale win.
     * The end action runs only when the 1000 ms animation ends normally, not when it is cancelled.
     */
    private void scaleViewThen(View hexView, float scale, int delay, Interpolator interpolator, Runnable finishedAction) {
        hexView.animate().cancel();
        ViewPropertyAnimator anim = hexView.animate()
            .setDuration(1000).setStartDelay(delay).setInterpolator(interpolator)
            .scaleX(scale).scaleY(scale);
        if(finishedAction != null) {
            anim.withEndAction(finishedAction);
        }
    }

    /**
     * Does nothing once the queue is empty or paused is set, which ends the repost chain.
     * Otherwise the runnable is posted again after 750 ms, before the 1000 ms scale finishes, so
     * neighbouring containers overlap as they grow. With the first post at 10 ms, the four
     * containers start at about 10, 760, 1510 and 2260 ms.
     */
    private void launchNextContainer(Runnable finishedAction) {
        if(pendingContainers.size() > 0 && !paused)
        {
            View v = pendingContainers.get(0);
            pendingContainers.remove(0);
            spunContainers.add(v);
            scaleView(v, 1, 0, overshootInterpolator);
            getView().postDelayed(finishedAction, 750);
        }
    }

    @Override protected View createView(Context context, ViewGroup container) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_drarino_spinner, container, false);
        ButterKnife.bind(this, v);

        mHexShadowView1.setColor(Color.BLACK);
        mHexShadowView2.setColor(Color.BLACK);
        mHexShadowView3.setColor(Color.BLACK);
        mHexShadowView4.setColor(Color.BLACK);
        mHexView1.setColor(0xfff1845b);
        mHexView2.setColor(0xffef9471);
        mHexView3.setColor(0xffeba385);
        mHexView4.setColor(0xffecab92);

        mHexView2.setRotation(30);
        mHexShadowView2.setRotation(30);
        mHexView4.setRotation(30);
        mHexShadowView4.setRotation(30);

        pendingContainers.add(mHexContainer1);
        pendingContainers.add(mHexContainer2);
        pendingContainers.add(mHexContainer3);
        pendingContainers.add(mHexContainer4);

        return v;
    }

    /**
     * Defers the start to the logo's next pre-draw, which comes after layout, so the hex views
     * have the size spinHex needs for its pivot.
     */
    @Override protected void onShown() {
        mLogoView.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override protected void onHidden() {

    }

    @Override protected void attachView() {
        container.addView(view);
    }

    @Override public boolean onPreDraw() {
        // Removing the listener at once makes this body run once for each registration.
        mLogoView.getViewTreeObserver().removeOnPreDrawListener(this);

        spinHex(mHexView1);
        spinHex(mHexShadowView1);
        spinHex(mHexView2);
        spinHex(mHexShadowView2);
        spinHex(mHexView3);
        spinHex(mHexShadowView3);
        spinHex(mHexView4);
        spinHex(mHexShadowView4);

        // Inserting the spun containers at index 0 keeps any still-pending ones after them. For
        // example, if 1 and 2 had grown, the queue becomes 1, 2, 3, 4.
        pendingContainers.addAll(0, spunContainers);
        spunContainers.clear();

        mHexContainer1.setScaleX(0);
        mHexContainer1.setScaleY(0);
        mHexContainer2.setScaleX(0);
        mHexContainer2.setScaleY(0);
        mHexContainer3.setScaleX(0);
        mHexContainer3.setScaleY(0);
        mHexContainer4.setScaleX(0);
        mHexContainer4.setScaleY(0);

        getView().postDelayed(new WeakSpinnerRunnable(this), 10);

        // Returning false cancels the current drawing pass, so no frame is drawn with the
        // containers at their old scale.
        return false;
    }
}
