/*
 * Header row for a rule triggered on demand, which shows a fixed "triggered by" title and reports
 * taps on itself. create inflates and attaches it, and onFinishInflate binds the label and makes
 * the whole view its own click listener. start then fills in the title, and stop detaches the view
 * from its parent.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;
import rx.Observable;

import io.drarino.sdk.client.drarino.models.DeviceRules;

public class RuleOnDemandHeaderView extends FrameLayout implements View.OnClickListener {

    public enum Event {
        CANCEL,
        SAVE
    }

    private DeviceRules.Rule mRule;

    @Bind(R.id.rule_name_text) TextView 	mRuleNameText;

    private PublishSubject<RuleOnDemandHeaderView> mOnClickSubject = PublishSubject.create();

    public RuleOnDemandHeaderView(Context context) {
        super(context);
    }

    public RuleOnDemandHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleOnDemandHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static RuleOnDemandHeaderView create(ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The parent supplies layout params, but attachToRoot is false, so inflate returns the
        // inflated root, which the cast needs; the view is then added explicitly.
        RuleOnDemandHeaderView view = (RuleOnDemandHeaderView) inflater.inflate(R.layout.view_rule_on_demand_header, parent, false);
        parent.addView(view);
        return view;
    }

	private void updateViews()
    {
        Resources resources = getResources();
        // The title comes only from string resources, so the rule passed to start does not change
        // it.
        String title = resources.getString(R.string.schedule_triggered_by_format, resources.getString(R.string.trigger_on_demand));
        mRuleNameText.setText(title);
    }

    public Observable<RuleOnDemandHeaderView> getOnClickObservable() {
        // Emits this view on each tap. Subscribers see only taps made after they subscribe, and
        // the stream never completes.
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

        setOnClickListener(this);
    }

    public void start(DeviceRules.Rule rule) {
        mRule = rule;
        updateViews();
    }

    /**
     * The view must still be attached, because its parent is cast and used without a check.
     */
    public void stop() {
        ViewGroup parent = (ViewGroup) this.getParent();
        parent.removeView(this);
    }
}
