/*
 * Shows a switch for whether a rule sends notifications and hands each toggle to a
 * RuleNotifyPresenter. onFinishInflate binds the switch and subscribes to its changes. start(rule)
 * creates the presenter and binds it to this view and the rule, and setSwitchState sets the switch
 * from code.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.functions.Action1;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.tokui.presenters.RuleNotifyPresenter;

public class RuleNotifySetupView extends LinearLayout {

    @Bind(R.id.rule_notify_switch)
    SwitchView mSwitch;

    private RuleNotifyPresenter mPresenter;

    public RuleNotifySetupView(Context context) {
        super(context);
    }

    public RuleNotifySetupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleNotifySetupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // The listener forwards to mPresenter, so start must have run before the user can toggle
        // the switch.
        mSwitch.getObservable().subscribe(new Action1<SwitchView>() {
            @Override
            public void call(SwitchView switchView) {
                mPresenter.setNotificationEnabled(switchView.isOn());
            }
        });
    }

    public void setSwitchState(boolean enabled) {
        mSwitch.setOn(enabled);
    }

    public void start(DeviceRules.Rule rule) {
        mPresenter = new RuleNotifyPresenter();
        mPresenter.bind(this, rule);
    }
}
