/*
 * A LinearLayout row for one trigger attribute: an icon gauge, a name, add and remove buttons, and
 * a container for the attribute's controls. create inflates the row into a parent, and
 * onFinishInflate binds the children. start attaches a RuleTriggerControlPresenter, which handles
 * every click on the row through toggleActive. The active state is not kept in a field: activate
 * and deactivate flip the visibility of the buttons and container, and isActive reads the
 * container's visibility back. start must run before any click, because onClickAdd calls into the
 * presenter.
 */
package io.drarino.tokui.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.RuleTriggerControlPresenter;

public class RuleTriggerControlView extends LinearLayout {

    private RuleTriggerControlPresenter mPresenter;

    @Bind(R.id.trigger_attribute_gauge)			GaugeButton		        mGaugeButton;
    @Bind(R.id.trigger_attribute_name)			TextView   		        mNameText;
    @Bind(R.id.trigger_control_container)       ViewGroup               mControlContainer;
    @Bind(R.id.trigger_attribute_add)           ImageButton             mAddButton;
    @Bind(R.id.trigger_attribute_remove)        ImageButton             mRemoveButton;

    public RuleTriggerControlView(Context context) {
        super(context);
    }

    public RuleTriggerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleTriggerControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * A null inflater is replaced by one built from the container's context, so container must not
     * be null. Inflating with attachToRoot false and then calling addView appends the row as the
     * container's last child. The cast only holds if the layout's root is this class.
     */
    public static RuleTriggerControlView create(LayoutInflater layoutInflater, ViewGroup container) {
        layoutInflater = layoutInflater != null ? layoutInflater : LayoutInflater.from(container.getContext());
        RuleTriggerControlView view = (RuleTriggerControlView) layoutInflater.inflate(R.layout.view_rule_trigger_control, container, false);
        container.addView(view);
        return view;
    }


    /**
     * Showing the container is what makes isActive return true.
     */
    public void activate() {
        mAddButton.setVisibility(GONE);
        mRemoveButton.setVisibility(VISIBLE);
        mControlContainer.setVisibility(VISIBLE);
    }

    public void deactivate() {
        mAddButton.setVisibility(VISIBLE);
        mRemoveButton.setVisibility(GONE);
        mControlContainer.setVisibility(GONE);
    }

    /**
     * INVISIBLE keeps the button's space in the row, unlike GONE, so the layout does not shift.
     * The disabled state is what isDeactivateEnabled reports, and a later activate makes the
     * button visible again without re-enabling it.
     */
    public void disableDeactivate() {
        mRemoveButton.setVisibility(INVISIBLE);
        mRemoveButton.setEnabled(false);
    }

    public ViewGroup getControlContainer() {
        return mControlContainer;
    }

    public boolean isActive() {
        // Only VISIBLE counts as active; INVISIBLE and GONE both read as inactive.
        return (mControlContainer.getVisibility() == VISIBLE);
    }

    public boolean isDeactivateEnabled() {
        return mRemoveButton.isEnabled();
    }

    /**
     * One handler serves the container, add and remove ids, so each of them toggles the same
     * state.
     */
    @OnClick({R.id.trigger_attribute_container, R.id.trigger_attribute_add, R.id.trigger_attribute_remove})
    void onClickAdd(View view) {
        mPresenter.toggleActive();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The bound children exist only once inflation has finished, so the fields stay null until
        // this call.
        ButterKnife.bind(this);

        // Animate controls
        LayoutTransition transition = getLayoutTransition();
        // CHANGING is off by default in LayoutTransition. Enabling it animates the row's own size
        // change when the control container appears or disappears. A zero delay on
        // CHANGE_DISAPPEARING lets the row shrink while the container fades, instead of after it.
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
    }


    public void setIcon(Drawable icon) {
        mGaugeButton.setDrawable(icon);
    }

    public void setLabel(String label) {
        mNameText.setText(label);
    }


    public void start(DeviceRules.Rule rule, DeviceModel device, DeviceProfile.Group group, DeviceProfile.Control control) {
        // Each call builds a new presenter and replaces any earlier one. The presenter receives
        // this view so it can drive the row.
        mPresenter = new RuleTriggerControlPresenter();
        mPresenter.start(this, rule, device, group, control);
    }

    public void stop() {
        mPresenter.onResume();
    }

    public void updateModel() {
        mPresenter.release();
    }

}
