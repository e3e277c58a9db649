/*
 * Shows an animated prompt screen from which the user starts the web add flow, and finishes when
 * that flow finishes. Inflation binds views, styles the registered mark in the button label and
 * registers a one-shot pre-draw hook that plays the entry animations. Tapping the button opens an
 * AddNestView in the same parent and subscribes to its completion. That completion tears the
 * nested view down and completes this view's subject. Back and stop() both close any open nested
 * view first.
 */
package io.drarino.tokui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.subjects.PublishSubject;

import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.controllers.ScreenController;

public class AddOtherDeviceView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener, ScreenController {

    @Bind(R.id.drarino_cloud) View mCloudView;
    @Bind(R.id.add_device_prompt_text) View mPromptTextView;
    @Bind(R.id.other_connector) ImageView mConnectorView;
    @Bind(R.id.add_nest_button) Button mAddNestButton;

    /**
     * Non-null only while the nested web flow is open; onBackPressed uses it to decide whether
     * back was handled.
     */
    private AddNestView mAddNestView;
    private Subscription mAddVirtualDeviceSubscription;

    private PublishSubject<AddOtherDeviceView> mSubject = PublishSubject.create();

    public static AddOtherDeviceView newInstance(ViewGroup parent) {
        AddOtherDeviceView view = (AddOtherDeviceView)LayoutInflater.from(parent.getContext()).inflate(R.layout.view_add_other_device, parent, false);
        parent.addView(view);
        return view;
    }

    public AddOtherDeviceView(Context context) {
        super(context);
    }

    public AddOtherDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddOtherDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Can run more than once; after the first call the nested view is null and later calls only
     * repeat the unsubscribe.
     */
    private void stopAddNestDeviceView() {
        if (mAddNestView != null) {
            mAddNestView.stop();
            mAddNestView = null;
        }
        mAddVirtualDeviceSubscription = RxUtils.unsubscribe(mAddVirtualDeviceSubscription);
    }

    /**
     * Gets an observable for this view that will complete when this view finishes
     *
     * @return Observable
     */
    public Observable<AddOtherDeviceView> getObservable() {
        // No main-thread hop is added here, because completion comes from AddNestView's
        // observable, which already delivers on the main thread.
        return mSubject;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the nested flow is open, closing it and returning to this
        // screen; otherwise the caller handles it.
        boolean handled = false;
        if (mAddNestView != null) {
            stopAddNestDeviceView();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        stopAddNestDeviceView();

        if (getParent() != null)
        {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        // Apply spans to the registered symbol
        String h = getContext().getString(R.string.add_nest);

        // Only the first registered mark is styled; when the string has none, the button keeps its
        // layout text.
        int index = h.indexOf("®");
        if (index != -1) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(h);
            ssb.setSpan(new RelativeSizeSpan(0.45f), index, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);     // Shrink the registered symbol
            ssb.setSpan(new SuperscriptSpan(), index, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);           // Move the registered symbol up
            mAddNestButton.setText(ssb);
        }

        // We need an onPreDraw to perform the entry animations
        getViewTreeObserver().addOnPreDrawListener(this);
    }


    @OnClick(R.id.add_nest_button)
    void onClickAddNest(View v) {
        // Precondition: this view must be attached, since its parent supplies the context and
        // receives the nested view, added after this one.
        mAddNestView = AddNestView.newInstance((ViewGroup)getParent());

        mAddVirtualDeviceSubscription = mAddNestView.getObservable()
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        stopAddNestDeviceView();
                        mSubject.onCompleted();
                    }
                })
                .subscribe();
    }



    @Override
    public boolean onPreDraw() {

        // Removed first so the entry animation runs only once, on the first frame after layout
        // when sizes are known.
        getViewTreeObserver().removeOnPreDrawListener(this);

        // Starts the cloud a full height above its place, so a height of 200 puts it at -200; it
        // then drops back and overshoots slightly.
        mCloudView.setTranslationY(-mCloudView.getHeight());
        mCloudView.animate()
                .setStartDelay(100)
                .setDuration(600)
                .setInterpolator(new OvershootInterpolator())
                .translationY(0);

        mPromptTextView.setAlpha(0);
        mPromptTextView.animate()
                .setStartDelay(600)
                .setDuration(400)
                .alpha(1);

        // Clip off the bottom of the connector, then expand visible to creat an untraveling drawing effect
        Rect r = new Rect(0, 0, mConnectorView.getWidth(), mConnectorView.getHeight());
        // Bottom equal to top gives a zero-height clip, hiding the connector before the reveal
        // starts.
        r.bottom = r.top;
        mConnectorView.setClipBounds(r);

        ValueAnimator va = ValueAnimator.ofInt(0, mConnectorView.getHeight()).setDuration(400);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Rect r = mConnectorView.getClipBounds();
                // Top stays 0, so bottom tracks the animated value; with height 120 and value 60
                // the upper half is shown.
                int b = r.top + (int)animation.getAnimatedValue();
                r.bottom = b;
                mConnectorView.setClipBounds(r);
            }
        });
        // Waits 700 ms, which is when the connector's fade, started at 300 ms and lasting 400 ms,
        // is done.
        va.setStartDelay(700);
        va.start();

        mConnectorView.animate()
                .setStartDelay(300)
                .setDuration(400)
                .alpha(1);

        mAddNestButton.setAlpha(0);
        mAddNestButton.animate()
                .setStartDelay(100)
                .setDuration(600)
                .alpha(1);

        // Returning false cancels this frame, so the first frame drawn already has the starting
        // offsets and alphas.
        return false;
    }
}
