/*
 * Edits one rule condition as an on/off switch, acting as the view for a SwitchConditionPresenter.
 * After create inflates and attaches it, the caller's bind builds the presenter and lets it fill
 * in the state. bind then subscribes to the switch so every toggle commits through the presenter,
 * which reads the state with isOn and sets it with setOn. On detach, release resets the presenter,
 * unbinds the view and drops the subscription.
 */
package io.drarino.tokui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Subscription;

import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.SwitchConditionPresenter;
import io.drarino.tokui.views.SwitchView;

public class SwitchConditionControl extends FrameLayout
        implements ConditionControl, SwitchConditionPresenter.SwitchConditionView {

    private SwitchConditionPresenter presenter;

    @Bind(R.id.device_switch)
    SwitchView mSwitch;

    /**
     * Holds the toggle subscription from bind. release cancels it and stores whatever
     * RxUtils.unsubscribe returns.
     */
    private Subscription subscription;

    public SwitchConditionControl (final Context context) {
        super(context);
    }

    public SwitchConditionControl (final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchConditionControl (final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public static SwitchConditionControl create(final ViewGroup parentView) {
        final SwitchConditionControl control = (SwitchConditionControl) LayoutInflater.from(parentView.getContext()).inflate(R.layout.condition_switch, parentView, false);
        parentView.addView(control);
        return control;
    }

    protected void release() {
        presenter.reset();
        ButterKnife.unbind(this);
        subscription = RxUtils.unsubscribe(subscription);
    }

    @Override
    public void bind(final DeviceRuleCriteria criteria, final DeviceProfile.Control control, final DeviceModel model) {
        presenter = new SwitchConditionPresenter(this, criteria);
        presenter.bind(control, model);
        // The subscription starts only after the presenter has filled in the switch.
        subscription = mSwitch.getObservable().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object view) {
                SwitchConditionControl.this.presenter.commit();
            }
        });
    }

    @Override
    public void setLabels(final String on, final String off) {
        mSwitch.setOnOffText(on, off);
    }

    @Override
    public boolean isOn() {
        return mSwitch.isOn();
    }

    @Override
    public void reset() {
        // Commits the switch's present state rather than restoring a default.
        presenter.commit();
    }

    public String getOffLabel() {
        return mSwitch.getOffText();
    }

    public String getOnLabel() {
        return mSwitch.getOnText();
    }

    public SwitchConditionPresenter getPresenter() {
        return presenter;
    }

    @Override
    public boolean isEnabled() {
        // The enabled state is read from and written to the switch itself, not to the surrounding
        // FrameLayout.
        return mSwitch.isEnabled();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        mSwitch.setEnabled(enabled);
    }

    @Override
    public void setOn(final boolean on) {
        // Uses the animated setter, so state pushed by the presenter is shown with the switch's
        // animation.
        mSwitch.setOnAnimated(on);
    }

}
