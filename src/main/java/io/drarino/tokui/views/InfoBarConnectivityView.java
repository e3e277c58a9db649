/*
 * An info bar that expands and collapses a panel when either the bar content or the panel is
 * clicked. ButterKnife binds the child views once inflation finishes. toggleExpand picks the
 * direction from the panel's visibility, then rotates an arrow, fades a connect link and slides
 * the panel. hideExpansion resets everything to collapsed at once, without animation.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

public class InfoBarConnectivityView extends RelativeLayout {

    @Bind(R.id.device_offline_arrow)
    View mArrow;

    @Bind(R.id.info_bar_connect_link)
    View mConnectLink;

    @Bind(R.id.info_bar_expand_container)
    View mExpandContainerView;

    @Bind(R.id.info_bar_expand)
    View mExpandView;

    public InfoBarConnectivityView(Context context) {
        super(context);
    }

    public InfoBarConnectivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoBarConnectivityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Expanding makes the container visible before the slide-down so the slide can be seen.
     * Collapsing hides it only when the slide-up ends, since hiding it first would make it vanish
     * at once. Any running property animation on the sliding view is cancelled first.
     */
    private void toggleExpand() {
        Animation anim;
        mExpandView.animate().cancel();
        if (mExpandContainerView.getVisibility() != VISIBLE) {
            mArrow.animate().rotation(90.f).start();
            mConnectLink.animate().alpha(0.f).setDuration(300).start();
            mExpandContainerView.setVisibility(VISIBLE);
            anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            mExpandView.startAnimation(anim);
        }
        else {
            mArrow.animate().rotation(0.f).start();
            mConnectLink.animate().alpha(1.f).setDuration(300).start();
            anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    mExpandContainerView.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            mExpandView.startAnimation(anim);
        }
    }

    /**
     * Unlike collapsing in toggleExpand, this takes effect immediately and also sets the link
     * visible.
     */
    void hideExpansion() {
        mExpandContainerView.setVisibility(GONE);

        mConnectLink.setVisibility(VISIBLE);
        mConnectLink.setAlpha(1.f);
        mArrow.setRotation(0.f);
    }

    @OnClick(R.id.info_bar_content)
    void onBarViewClick(View v) {
        toggleExpand();
    }

    @OnClick(R.id.info_bar_expand_container)
    void onExpandViewClick(View v) {
        toggleExpand();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to follow inflation, because the child views only exist then; until it runs,
        // the bound fields are null.
        ButterKnife.bind(this);
    }
}
