/*
 * Shows a device control as an on/off switch, acting as the view for a SwitchPresenter. create
 * inflates and attaches it, binds the switch view, then hands over a new presenter. bind shows the
 * labels and current state, then subscribes so each toggle commits. update and onValueCommitted
 * both re-sync the switch from the presenter. dispose unsubscribes the presenter, unbinds the view
 * and cancels the toggle subscription.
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
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.SwitchPresenter;
import io.drarino.tokui.views.SwitchView;

public class SwitchControl extends FrameLayout implements ControlView, SwitchPresenter.SwitchControlView {

    public static final Alignment[] EMPTY_ITEMS = null;

    private SwitchPresenter presenter;
    private Subscription subscription;
    private boolean readOnly;

    @Bind(R.id.device_switch)
    SwitchView mSwitch;

    public SwitchControl (final Context context) {
        super(context);
    }

    public SwitchControl (final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchControl (final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public static SwitchControl create(final ControlModel controlModel,
            final DeviceProfile.Control controlProfile, final DeviceModel deviceModel, final ViewGroup parentView) {
        final SwitchControl control = (SwitchControl) LayoutInflater.from(parentView.getContext()).inflate(R.layout.profile_switch, parentView, false);
        parentView.addView(control);
        // The child views are bound here because this class has no onFinishInflate hook, and bind
        // below needs mSwitch to subscribe.
        ButterKnife.bind(control, control);
        control.bind(new SwitchPresenter(control, controlModel, controlProfile, deviceModel));
        return control;
    }

    protected void release() {
        presenter.unsubscribe();
        ButterKnife.unbind(this);
        subscription = RxUtils.unsubscribe(subscription);
    }

    protected void bind(final SwitchPresenter presenter) {
        this.presenter = presenter;
        // Labels and state are filled in before subscribing, so the switch is ready when commits
        // begin.
        presenter.showLabelsAndState();
        subscription = mSwitch.getObservable().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object view) {
                SwitchControl.this.presenter.commit();
            }
        });
    }

    @Override
    public void setLabels(final String on, final String off) {
        mSwitch.setOnOffText(on, off);
    }

    @Override
    public void update() {
        presenter.syncState();
    }

    @Override
    public void onValueCommitted() {
        presenter.syncState();
    }

    @Override
    public void onSliderChanged() {
        // Commits the switch's current state through the presenter, the same path a user toggle
        // takes.
        presenter.commit();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void dispose() {
        release();

    }

    @Override
    public void onHide() {

    }

    public String getOffLabel() {
        return mSwitch.getOffText();
    }

    public String getOnLabel() {
        return mSwitch.getOnText();
    }

    public SwitchPresenter getPresenter() {
        return presenter;
    }

    @Override
    public String getValueImageName() {
        return null;
    }

    @Override
    public String getValueString() {
        // Reports the label for the current state, for example the on label while the switch is
        // on.
        return (isOn() ? getOnLabel() : getOffLabel());
    }

    @Override
    public boolean isOn() {
        return mSwitch.isOn();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // The flag is passed to the switch because a FrameLayout's own enabled state does not
        // reach its children.
        mSwitch.setEnabled(enabled);
    }

    @Override
    public void setIsReadOnly (final boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public void setLayoutOrientation(LayoutOrientation orientation) {
    }

    @Override
    public void setOn(final boolean on) {
        mSwitch.setOnAnimated(on);
    }

}
