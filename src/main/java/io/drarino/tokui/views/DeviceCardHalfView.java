/*
 * A half-size card with two faces, controls and settings, swapped by flip animations that are
 * loaded in onFinishInflate; its pager holds only the settings and info pages. The controls button
 * flips the settings face out to the left and the controls face in, and the settings button or
 * gauge does the reverse to the right. resetViews restores the state with the controls face
 * showing.
 */
package io.drarino.tokui.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

public class DeviceCardHalfView extends DeviceCardView
{
    @Bind(R.id.card_device_controls)
    View        mDeviceControlsView;
    @Bind(R.id.card_device_settings)
    View        mDeviceSettingsView;

    /**
     * The four animator sets are loaded once in onFinishInflate and retargeted on every click, so
     * the click handlers need inflation to have finished.
     */
    private AnimatorSet mAnimFlipRightIn;
    private AnimatorSet mAnimFlipRightOut;
    private AnimatorSet mAnimFlipLeftIn;
    private AnimatorSet mAnimFlipLeftOut;

    public DeviceCardHalfView(Context context)
    {
        super(context);
    }

    public DeviceCardHalfView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DeviceCardHalfView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addCardPages() {
        addSettingsPage();
        addInfoPage();

        resetViewPager();
    }

    @Override
    public LayoutSize getLayoutSize() {
        return LayoutSize.HALF;
    }

    @OnClick(R.id.device_controls_button)
    void onClickDeviceControlsButton()
    {
        // The outgoing face becomes INVISIBLE only when its flip-out ends, while the incoming face
        // is made visible before its flip-in starts, so both are drawn during the swap.
        // removeAllListeners before addListener keeps a single hide listener on the set, so
        // repeated clicks do not pile up callbacks.
        mAnimFlipLeftOut.setTarget(mDeviceSettingsView);
        mAnimFlipLeftOut.start();
        mAnimFlipLeftOut.removeAllListeners();
        mAnimFlipLeftOut.addListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationEnd(Animator animator) {
                mDeviceSettingsView.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        mDeviceControlsView.setVisibility(View.VISIBLE);
        mAnimFlipLeftIn.setTarget(mDeviceControlsView);
        mAnimFlipLeftIn.start();
    }

    @OnClick({ R.id.device_settings_button, R.id.device_gauge })
    void onClickDeviceSettingsButton()
    {
        // Mirrors onClickDeviceControlsButton with the right-hand animators, hiding the controls
        // face and showing the settings face.
        mAnimFlipRightOut.setTarget(mDeviceControlsView);
        mAnimFlipRightOut.start();
        mAnimFlipRightOut.removeAllListeners();
        mAnimFlipRightOut.addListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationEnd(Animator animator) {
                mDeviceControlsView.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        mDeviceSettingsView.setVisibility(View.VISIBLE);
        mAnimFlipRightIn.setTarget(mDeviceSettingsView);
        mAnimFlipRightIn.start();
    }

    @Override
    protected void onFinishInflate()
    {
        // super runs first so the faces are bound; loadAnimator returns an Animator, and the cast
        // needs each resource to define a set.
        super.onFinishInflate();

        mAnimFlipLeftIn  = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_left_in);
        mAnimFlipLeftOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_left_out);
        mAnimFlipRightIn  = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_right_in);
        mAnimFlipRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_right_out);
    }

    @Override
    public void resetViews()
    {
        // Undoes any alpha and rotation a flip left behind: the controls face becomes opaque,
        // unrotated and visible, and the settings face transparent, unrotated and invisible.
        mDeviceControlsView.setAlpha(1);
        mDeviceControlsView.setRotationY(0);
        mDeviceControlsView.setVisibility(VISIBLE);

        mDeviceSettingsView.setAlpha(0);
        mDeviceSettingsView.setRotationY(0);
        mDeviceSettingsView.setVisibility(INVISIBLE);
    }
}
