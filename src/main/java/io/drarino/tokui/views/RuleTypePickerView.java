/*
 * A picker panel that slides up from below, offers schedule, device-link and on-demand rule types
 * plus cancel, and reports the choice through a RuleTypePresenter. newInstance inflates the panel,
 * adds it to the parent and calls start. start creates and resumes the presenter and registers for
 * the next draw, where the slide-in animation begins. Each click goes to a presenter method, and
 * callers read the outcome from getObservable. To close, callers run playCloseAnimation and then
 * stop, which pauses the presenter and detaches the panel. The presenter, and so getObservable and
 * the click handlers, exists only after start.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.tokui.presenters.RuleTypePresenter;

public class RuleTypePickerView extends FrameLayout implements ViewTreeObserver.OnDrawListener {

    /**
     * start is private and this factory is its only caller, so a panel created any other way has
     * no presenter.
     */
    public static RuleTypePickerView newInstance(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final RuleTypePickerView dlg = (RuleTypePickerView) layoutInflater.inflate(R.layout.view_rule_type_picker, parent, false);
        parent.addView(dlg);
        dlg.start();
        return dlg;
    }

    private void start() {
        // Keeps an existing presenter, so onResume is not called a second time on the same
        // instance.
        if (mPresenter == null) {
            mPresenter = new RuleTypePresenter();
            mPresenter.onResume();
        }
        getViewTreeObserver().addOnDrawListener(this);
    }

    public RuleTypePickerView(Context context) {
        super(context);
    }

    public RuleTypePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleTypePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private RuleTypePresenter mPresenter;

    public Observable<RuleTypePresenter.Event> getObservable() {
        return mPresenter.getResults();
    }

    public RuleTypePresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * These helpers go through performClick, so the same debounced listeners and presenter calls
     * run as for a real tap.
     */
    void performClickOnDeviceLinkType() {
        findViewById(R.id.automation_type_link).performClick();
    }

    void performClickOnScheduleType() {
        findViewById(R.id.automation_type_schedule).performClick();
    }

    void performClickOnOnDemandType() {
        findViewById(R.id.automation_type_on_demand).performClick();
    }

    void performClickOnCancel() {
        findViewById(R.id.automation_cancel).performClick();
    }

    @OnClick(R.id.automation_cancel)
    void onClickCancel() {
        mPresenter.onCancelClicked();
    }

    @OnClick(R.id.automation_type_schedule)
    void onClickScheduleType(View view) {
        mPresenter.onScheduleSelected();

    }

    @OnClick(R.id.automation_type_link)
    void onClickDeviceLinkType(View view) {
        mPresenter.onDeviceLinkSelected();
    }

    @OnClick(R.id.automation_type_on_demand)
    void onClickOnDemandType(View view) {
        mPresenter.onOnDemandSelected();
    }

    @Override
    public void onDraw() {
        // Removed once this draw ends, as no listener may be removed while they are dispatched.
        post(new Runnable() {
            @Override
            public void run() {
                getViewTreeObserver().removeOnDrawListener(RuleTypePickerView.this);
            }
        });
        // Starts the panel shifted down by its own height. For example, a 600 px panel begins 600
        // px below its resting place and moves to 0 over 400 ms.
        setTranslationY(getMeasuredHeight());
        this.animate().translationY(0).setDuration(400).setInterpolator(new FastOutSlowInInterpolator());
    }

    /**
     * The subject emits this view once, then completes when the slide-down ends. A PublishSubject
     * does not replay, so callers must subscribe before the 400 ms animation finishes.
     */
    public Observable<RuleTypePickerView> playCloseAnimation() {
        final PublishSubject<RuleTypePickerView> endAnimationSubject = PublishSubject.create();
        this.animate().translationY(getMeasuredHeight()).setDuration(400).setInterpolator(new FastOutSlowInInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        endAnimationSubject.onNext(RuleTypePickerView.this);
                        endAnimationSubject.onCompleted();
                    }
                });
        return endAnimationSubject;
    }

    /**
     * Requires the panel to still be attached, since the parent is cast and used without a check.
     */
    public void stop() {
        mPresenter.onPause();
        ((ViewGroup)getParent()).removeView(this);
    }
}
