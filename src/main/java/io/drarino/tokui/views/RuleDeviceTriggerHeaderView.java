/*
 * Shows which device triggers a rule and under what condition, or a prompt to choose a trigger
 * when the rule has none. create inflates the header from view_rule_trigger_header and adds it to
 * a parent. start stores the rule and fills the views, updateViews can redraw them later, and stop
 * removes the header from its parent. Taps anywhere on the header reach getOnClickObservable
 * subscribers, which receive the view itself.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.DeviceRegistry;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.util.DeviceUiHelper;
import io.drarino.tokui.util.RuleSummaries;

/**
 * Summary view for triggers.
 */
public class RuleDeviceTriggerHeaderView extends FrameLayout implements View.OnClickListener {

    @Bind(R.id.device_trigger_hex)HexView   mHexView;
    @Bind(R.id.empty_trigger_icon)ImageView mEmptyTriggerIcon;
    @Bind(R.id.device_trigger_text)TextView mDeviceTriggerText;
    @Bind(R.id.missing_trigger_text)TextView    mMissingTriggerText;
    @Bind(R.id.device_condition_text)TextView   mDeviceConditionText;

    /**
     * Set by start; getTriggerDeviceModel and updateViews both dereference it, so start must run
     * before either.
     */
    private DeviceRules.Rule                mRule;
    /**
     * Emits this view on each tap; only subscribers present at that moment receive it.
     */
    private PublishSubject<RuleDeviceTriggerHeaderView>       mOnClickSubject = PublishSubject.create();

    public RuleDeviceTriggerHeaderView(Context context) {
        super(context);
    }

    public RuleDeviceTriggerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleDeviceTriggerHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates with attachToRoot false so the call returns the header itself for the cast, while
     * the parent still supplies layout params; the view is then added explicitly.
     */
    public static RuleDeviceTriggerHeaderView create(ViewGroup parent) {
        Context context    = parent.getContext();
        LayoutInflater in  = LayoutInflater.from(context);

        RuleDeviceTriggerHeaderView view = (RuleDeviceTriggerHeaderView)in.inflate(
                R.layout.view_rule_trigger_header, parent, false
        );

        parent.addView(view);
        return view;
    }

    /**
     * Returns null when the rule has no device trigger or the trigger has no device id; otherwise
     * it returns whatever the registry holds for that id.
     */
    private DeviceModel getTriggerDeviceModel() {
        DeviceRules.DeviceFilterCriteria criteria = mRule.getDeviceTrigger();
        DeviceModel                      model    = null;

        if (criteria != null) {
            if (criteria.getDeviceId() != null) {
                model = DeviceRegistry.getInstance().getModel(criteria.getDeviceId());
            }
        }

        return model;
    }

    public Observable<RuleDeviceTriggerHeaderView> getOnClickObservable() {
        return mOnClickSubject;
    }

    @Override
    public void onClick(View v) {
        mOnClickSubject.onNext(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);
        // Makes the header its own click listener, so a tap on any part of it reaches onClick.
        setOnClickListener(this);
    }

    public void start(DeviceRules.Rule rule) {
        mRule = rule;
        updateViews();
    }

    /**
     * Requires the header to still be attached, since a null parent would throw when cast and
     * used.
     */
    public void stop() {
        ((ViewGroup) getParent()).removeView(this);
    }

    public void updateViews() {
        Resources                        res      = getContext().getResources();
        DeviceRules.DeviceFilterCriteria criteria = mRule.getDeviceTrigger();

        // Both texts are cleared first so nothing from a previous rule remains; in the no-trigger
        // branch only the condition text is refilled.
        mDeviceTriggerText.setText("");
        mDeviceConditionText.setText("");

        if (criteria != null) {
            mHexView.setVisibility(View.VISIBLE);
            mDeviceTriggerText.setVisibility(View.VISIBLE);

            mEmptyTriggerIcon.setVisibility(View.GONE);
            mMissingTriggerText.setVisibility(View.GONE);

            DeviceModel model = getTriggerDeviceModel();
            String name = "";
            // When no model is found the name stays empty and the hex view keeps its current
            // drawable, but the trigger and condition lines are still written.
            if (model != null) {
                name = model.getName();
                HexDrawable drawable = DeviceUiHelper.createGauge(mHexView.getContext(), model);
                if (drawable != null) {
                    mHexView.setDrawable(drawable);
                    // The gauge is attached first and then shown in the RUNNING state.
                    drawable.setState(HexDrawable.DeviceState.RUNNING);
                }
            }
            // The localized format receives the device name, or an empty string when the device is
            // unknown.
            String text = String.format(res.getString(R.string.schedule_triggered_by_format), name);
            mDeviceTriggerText.setText(text);

            String conditionSummary = RuleSummaries.describeCondition(getContext(), criteria);
            text = String.format(res.getString(R.string.schedule_condition_format),  conditionSummary);
            mDeviceConditionText.setText(text);


        } else {
            // Without a trigger, the hex view and trigger text give way to the empty icon and
            // missing-trigger text, and the condition line becomes the tap-to-select prompt.
            mHexView.setVisibility(View.GONE);
            mDeviceTriggerText.setVisibility(View.GONE);

            mEmptyTriggerIcon.setVisibility(View.VISIBLE);
            mMissingTriggerText.setVisibility(View.VISIBLE);

            mDeviceConditionText.setText(R.string.rule_tap_to_select_trigger);
        }
    }
}
