/*
 * Slide-up editor for an on-demand rule. The user can rename the rule, set notifications through
 * an embedded RuleNotifySetupView, and save or cancel, while a RuleOnDemandPresenter holds the
 * rule logic and the result stream. newInstance inflates and attaches the view, start binds the
 * presenter and schedules a slide-in on the next draw, and stop releases the presenter and
 * detaches the view. Button and keyboard handlers forward to the presenter, so they and
 * getObservable all need start to have run first.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;

import rx.Observable;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.tokui.presenters.RuleOnDemandPresenter;

public class RuleOnDemandEditorView extends FrameLayout implements ViewTreeObserver.OnDrawListener {

    @Bind(R.id.rule_name_text)
    TextView mRuleNameText;

    @Bind(R.id.rule_name_container)
    View mRuleNameContainer;

    @Bind(R.id.rule_name_edit_text)
    DrarinoEditText mNameEditText;

    @Bind(R.id.rule_notify_setup)
    RuleNotifySetupView mRuleNotifySetup;

    @Bind(R.id.rule_save)
    Button mSaveButton;

    private RuleOnDemandPresenter mPresenter;

    //==============================================================================================
    // Lifecycle
    //==============================================================================================

    public RuleOnDemandEditorView(Context context) {
        super(context);
    }

    public RuleOnDemandEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleOnDemandEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * With attachToRoot false, inflate returns the inflated root rather than the parent, which
     * makes the cast valid; the view is then added by hand.
     */
    public static RuleOnDemandEditorView newInstance(ViewGroup parent) {
        RuleOnDemandEditorView view = (RuleOnDemandEditorView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_rule_on_demand_editor, parent, false);
        parent.addView(view);
        return view;
    }

    /**
     * The presenter is created only on the first call, so a repeated start keeps the first rule
     * binding. The notify setup is still restarted, and the draw listener is added again.
     */
    public void start(DeviceRules.Rule rule) {
        if(mPresenter == null) {
            mPresenter = new RuleOnDemandPresenter();
            mPresenter.bind(this, rule);
        }
        mRuleNotifySetup.start(rule);
        getViewTreeObserver().addOnDrawListener(this);

    }

    /**
     * Needs a prior start for mPresenter and a current parent; the keyboard is hidden before the
     * view is removed.
     */
    public void stop() {
        mPresenter.release();
        hideRuleNameEditor();
        ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * Back is treated as a done action, and the presenter's answer tells the caller whether the
     * press was consumed.
     */
    public boolean onBackPressed() {
        return mPresenter.onDone();
    }

    //==============================================================================================
    // Animation
    //==============================================================================================

    public Observable<RuleOnDemandEditorView> playCloseAnimation() {
        // Slides the view down by its own measured height over 400 ms, then emits this view and
        // completes. As a PublishSubject it reaches only subscribers who joined before the slide
        // ends, so callers must subscribe right away.
        final PublishSubject<RuleOnDemandEditorView> endAnimationSubject = PublishSubject.create();
        this.animate()
                .translationY(getMeasuredHeight())
                .setDuration(400)
                .setInterpolator(new FastOutSlowInInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        endAnimationSubject.onNext(RuleOnDemandEditorView.this);
                        endAnimationSubject.onCompleted();
                    }
                });

        return endAnimationSubject;
    }

    @Override
    public void onDraw() {
        // The listener is removed once this draw ends (none may be removed while they are
        // dispatched), so the slide-in runs once instead of restarting on every redraw.
        post(new Runnable() {
            @Override
            public void run() {
                getViewTreeObserver().removeOnDrawListener(RuleOnDemandEditorView.this);
            }
        });
        // Starts the view one full height below its place and slides it to 0. For example, with a
        // measured height of 600 px it moves from 600 to 0 in 400 ms, then raises the keyboard if
        // the name editor is open by then.
        this.setTranslationY(getMeasuredHeight());
        this.animate()
                .translationY(0)
                .setDuration(400)
                .setInterpolator(new FastOutSlowInInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if(isRuleNameEditorVisible()) {
                            mNameEditText.showKeyboard();
                        }
                    }
                });
    }

    /**
     * Opens the editor if it is hidden, then plays the wiggle animation on the name field.
     */
    public void promptForRuleName() {
        if(!isRuleNameEditorVisible()) {
            showRuleNameEditor();
        }
        Animation wiggle = AnimationUtils.loadAnimation(getContext(), R.anim.wiggle);
        mNameEditText.startAnimation(wiggle);
    }

    //==============================================================================================
    // Interface
    //==============================================================================================

    public RuleOnDemandPresenter getPresenter() {
        return mPresenter;
    }

    public Observable<RuleOnDemandPresenter.EditorResult> getObservable() {
        return mPresenter.results();
    }

    public void setSaveButtonTitle(int resId) {
        mSaveButton.setText(resId);
    }

    public boolean isRuleEditComplete() {
        return mPresenter.hasRuleName();
    }

    //==============================================================================================
    // Rule Name
    //==============================================================================================

    public void hideRuleNameEditor() {
        mNameEditText.hideKeyboard();
        mNameEditText.clearFocus();
    }

    /**
     * Swaps the label for the edit container, fills the field with the presenter's current name,
     * and focuses it with the keyboard up.
     */
    public void showRuleNameEditor() {
        mRuleNameContainer.setVisibility(VISIBLE);
        mRuleNameText.setVisibility(GONE);
        mNameEditText.setText(mPresenter.getRuleName());
        mNameEditText.requestFocus();
        mNameEditText.showKeyboard();
    }

    /**
     * Editor visibility is read from the container, which showRuleNameEditor sets to VISIBLE.
     */
    private boolean isRuleNameEditorVisible() {
        return mRuleNameContainer.getVisibility() == VISIBLE;
    }

    private void onRuleNameEditComplete() {
        mPresenter.onNameChanged(mNameEditText.getText().toString());
    }

    public String getRuleNameText() {
        return mNameEditText.getText().toString();
    }

    //==============================================================================================
    // UI Events
    //==============================================================================================

    @OnClick(R.id.rule_name_text)
    void onClickToRename(View view) {
        showRuleNameEditor();
    }

    @OnClick(R.id.rule_save)
    void onClickSave() {
        mPresenter.saveRule();
    }

    @OnClick(R.id.rule_cancel)
    void onClickCancel() {
        mPresenter.onCancel();
    }

    /**
     * Returns true for every action, so the field never falls back to the default handling. Only a
     * done action, as judged by DrarinoEditText.isDone, commits the text to the presenter.
     */
    @OnEditorAction(R.id.rule_name_edit_text)
    public boolean onEditorActionName(TextView view, int actionId, KeyEvent event) {
        if(DrarinoEditText.isDone(actionId, event)) {
            onRuleNameEditComplete();
        }
        return true;
    }

    /**
     * Goes through the bound click listener, so this click takes the same debounced path as a tap.
     */
    void performClickOnSave() {
        findViewById(R.id.rule_save).performClick();
    }

    void performClickOnCancel() {
        findViewById(R.id.rule_cancel).performClick();
    }
}
