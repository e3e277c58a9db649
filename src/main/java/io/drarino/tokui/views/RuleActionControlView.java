/*
 * One row of the rule action editor, holding a single device control that can be switched on or
 * off. create inflates the row, attaches it to the parent and starts a RuleActionControlPresenter.
 * The presenter then drives the row through activate, deactivate, setIcon and setLabel, and fills
 * mControlContainer with the control. Taps on add, remove or the title all call the presenter's
 * toggle. The active state is not stored separately and is read back from the container's
 * visibility. stop releases the presenter, so methods that use it must not be called afterwards.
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
import io.drarino.tokui.presenters.RuleActionControlPresenter;

public class RuleActionControlView extends LinearLayout {

    @Bind(R.id.rule_action_control_container)
    ViewGroup               mControlContainer;
    @Bind(R.id.rule_action_gauge)
    GaugeButton             mGaugeButton;
    @Bind(R.id.rule_action_control_add)
    ImageButton             mAddButton;
    @Bind(R.id.rule_action_control_remove)
    ImageButton             mRemoveButton;
    @Bind(R.id.rule_action_control_label)
    TextView                mLabel;

    private RuleActionControlPresenter      mPresenter;



    public RuleActionControlView(Context context) {
        super(context);
    }

    public RuleActionControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleActionControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When inflater is null, one is taken from the parent's context, so parent must never be null.
     * The layout is inflated with attachToRoot false and then added explicitly, which returns the
     * row itself rather than the parent.
     */
    public static RuleActionControlView create(LayoutInflater inflater, DeviceModel model, DeviceRules.DeviceAction action, DeviceProfile.Control control, ViewGroup parent) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        RuleActionControlView view = (RuleActionControlView) inflater.inflate(R.layout.view_rule_action_control, parent, false);
        parent.addView(view);
        // This must come after inflation, because onFinishInflate binds mControlContainer, which
        // start hands to the presenter.
        view.start(model, action, control);
        return view;
    }

    /**
     * Each call builds a new presenter, which receives this view and the container where it places
     * the control.
     */
    private void start(DeviceModel model, DeviceRules.DeviceAction action, DeviceProfile.Control control) {
        mPresenter = new RuleActionControlPresenter();
        mPresenter.bind(this, model, action, control, mControlContainer);
    }

    /**
     * After this, isActive returns true because the container is VISIBLE.
     */
    public void activate() {
        mAddButton.setVisibility(View.GONE);
        mRemoveButton.setVisibility(View.VISIBLE);
        mControlContainer.setVisibility(View.VISIBLE);
    }

    public void deactivate() {
        mAddButton.setVisibility(View.VISIBLE);
        mRemoveButton.setVisibility(View.GONE);
        mControlContainer.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the button's space so the row does not shift. Disabling it makes
     * isDeactivateEnabled false, and activate later restores visibility but not the enabled state.
     */
    public void disableDeactivate() {
        mRemoveButton.setVisibility(View.INVISIBLE);
        mRemoveButton.setEnabled(false);
    }

    /**
     * All three ids call the same method, and the presenter decides whether this turns the control
     * on or off.
     */
    @OnClick({R.id.rule_action_control_add, R.id.rule_action_control_remove, R.id.rule_action_title_container})
    void onClickToggleActivate() {
        mPresenter.toggle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Fields must be bound before the layout transition and any presenter call touch them.
        ButterKnife.bind(this);

        // The layout must declare layout transitions, or this returns null. CHANGING animates the
        // row's own bounds when children show or hide. A zero CHANGE_DISAPPEARING delay makes
        // siblings move at once when the container goes GONE.
        LayoutTransition transition = this.getLayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
    }

    public RuleActionControlPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Only VISIBLE counts as active, so both GONE and INVISIBLE read as inactive.
     */
    public boolean isActive() {
        return mControlContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isDeactivateEnabled() {
        return mRemoveButton.isEnabled();
    }

    /**
     * Clicking through the view runs the same debounced listener as a real tap, instead of calling
     * the presenter directly.
     */
    void performClickOnAddButton() {
        View button = this.findViewById(R.id.rule_action_control_add);
        button.performClick();
    }

    void performClickOnRemoveButton() {
        View button = this.findViewById(R.id.rule_action_control_remove);
        button.performClick();
    }

    public void setIcon(Drawable icon) {
        mGaugeButton.setDrawable(icon);
    }

    public void setLabel(String text) {
        mLabel.setText(text);
    }

    /**
     * The presenter's control is stopped before the reference is dropped. Only create can start a
     * new presenter.
     */
    public void stop() {
        mPresenter.stopControl();
        mPresenter = null;
    }

    public void updateModel() {
        mPresenter.refreshControl();
    }
}
