/*
 * Screen that lists the account's rules, with an empty state, a progress bar while loading, and
 * buttons that create a new rule. start builds a RuleRepository and a RuleListAdapter over it,
 * routes the adapter's run, edit, delete and enable events back to this view, and starts the
 * fetch. Creating a rule opens a RuleTypePickerView; picking a type builds a starter Rule and
 * opens a RuleDetailView on it. That view's completion closes it and refreshes the list. Both
 * child views are created against this view's parent, and stop tears them down before detaching
 * this view.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.client.drarino.models.DeviceRules.Rule;
import io.drarino.sdk.client.drarino.models.DeviceRules.Schedule;
import io.drarino.sdk.client.drarino.models.RuleExecuteBody;
import io.drarino.tokui.adapters.RuleListAdapter;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.model2.RuleRepository;
import io.drarino.tokui.presenters.RuleTypePresenter;
import io.drarino.tokui.util.DialogUtils;

import java.util.Calendar;
import java.util.TimeZone;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class RuleListView extends FrameLayout implements ScreenController {

    @Bind(R.id.rule_list_container)
    View mRuleListContainer;

    @Bind(R.id.rule_list)
    ListView mListView;

    @Bind(R.id.rule_list_progress)
    ProgressBar mProgressBar;

    @Bind(R.id.rule_list_empty_container)
    View mRuleListEmptyContainer;

    private RuleRepository mRuleCollection;

    private RuleListAdapter mRuleListAdapter;

    private RuleDetailView mRuleDetailView;

    private RuleTypePickerView mRuleTypePicker;

    private Subscription mAutomationTypeSubscription;

    private PublishSubject<RuleListView> mEventSubject = PublishSubject.create();

    //==============================================================================================
    // Lifecycle
    //==============================================================================================

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Bound fields are null until this runs, so it must come before anything that touches
        // them.
        ButterKnife.bind(this);

        // A click on this view itself, when no child consumes it, completes mEventSubject. That is
        // the only signal getObservable subscribers ever receive, and the subject emits nothing
        // after it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventSubject.onCompleted();
            }
        });

        // Logs a Rules analytics event each time a layout is inflated into this view.
        Analytics.logEvent("Rules");
    }

    public static RuleListView newInstance(ViewGroup parent) {
        // With attachToRoot false, inflate returns the inflated RuleListView instead of the
        // parent, so the cast holds; the view is then added to the parent by hand.
        RuleListView view = (RuleListView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_rule_list, parent, false);
        parent.addView(view);
        return view;
    }

    public RuleListView(Context context) {
        super(context);
    }

    public RuleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void start() {
        mRuleCollection = new RuleRepository();
        mRuleListAdapter = new RuleListAdapter(getContext(), mRuleCollection);
        // Adapter events are dispatched by action, and an action outside these five cases is
        // ignored, as are errors and completion.
        mRuleListAdapter.getEvents().subscribe(new Observer<RuleListAdapter.RuleEvent>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(RuleListAdapter.RuleEvent ruleEvent) {
                switch(ruleEvent.action) {
                    case RUN:
                        runRule(ruleEvent.rule);
                        break;
                    case EDIT:
                        editRule(ruleEvent.rule);
                        break;
                    case DELETE:
                        deleteRule(ruleEvent.rule);
                        break;
                    case ENABLE:
                        enableRule(ruleEvent.rule, true);
                        break;
                    case DISABLE:
                        enableRule(ruleEvent.rule, false);
                        break;
                }
            }
        });

        mListView.setAdapter(mRuleListAdapter);
        mRuleListAdapter.setListViewWrapper(new com.nhaarman.listviewanimations.util.AbsListViewWrapper(mListView));

        mRuleListAdapter.setLimit(1);
        startFetch();

        // start calls onResume itself, so it runs once at the end of setup.
        onResume();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void stop() {
        mRuleListAdapter.release();

        // The detail view and any open picker are stopped before this view leaves its parent.
        stopRuleDetailFragment();
        if(mRuleTypePicker != null) {
            mRuleTypePicker.stop();
            mRuleTypePicker = null;
        }
        mAutomationTypeSubscription = RxUtils.unsubscribe(mAutomationTypeSubscription);
        if(getParent() != null)
        {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The press counts as handled while a detail view or the type picker is open. Only when
        // both are closed does the list refresh and false go back, so the caller can handle back
        // itself.
        boolean handled = true;
        if (mRuleDetailView != null) {
            // The detail view's own result is ignored, and this screen reports the press as
            // handled while that view is open.
            mRuleDetailView.onBackPressed();
        } else if(isRuleTypePickerVisible()) {
            stopRuleTypePicker();
        } else {
            showRuleList();
            handled = false;
        }
        return handled;
    }

    public Observable<RuleListView> getObservable() {
        return mEventSubject;
    }

    //==============================================================================================
    // Interface
    //==============================================================================================

    public void startFetch() {
        // The progress bar is shown before the request and hidden by onFetchNext or onFetchError,
        // which run once the result is delivered on the main thread.
        String accountId = AuthSessionHolder.getInstance().getAccountId();
        mProgressBar.setVisibility(View.VISIBLE);
        mRuleListAdapter.loadRules(accountId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RuleListFetchObserver(this));

    }

    /**
     * The array is not read here; showRuleList judges emptiness from mRuleCollection instead.
     */
    private void onFetchNext(Rule[] rules) {
        showRuleList();
        mProgressBar.setVisibility(View.GONE);
    }

    private void onFetchError(Throwable throwable) {
        mProgressBar.setVisibility(View.GONE);
        DialogUtils.showErrorDialog(getContext(), DrarinoClient.getStatusCode(throwable));
    }

    private void editRule(Rule rule) {
        startRuleDetailFragment(rule);
    }

    private void deleteRule(final Rule rule) {

        String accountId = AuthSessionHolder.getInstance().getAccountId();

        // The list is refreshed only when the removal completes; failures go to ErrorSubscriber
        // and skip the refresh.
        mRuleCollection.removeRule(accountId, rule)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        showRuleList();
                    }
                })
                .subscribe(new DialogUtils.ErrorSubscriber(getContext()));
    }

    private void enableRule(final Rule rule, final boolean enabled) {
        // The flag is set on the rule before the save is attempted and is reverted if the save
        // fails.
        rule.setEnabled(enabled);
        mRuleCollection.saveRule(rule)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        rule.setEnabled(!enabled);
                        // Redraws the rows so the toggle shows the restored flag; doOnError runs
                        // before the subscriber's onError.
                        mRuleListAdapter.notifyDataSetChanged();
                    }
                })
                .subscribe(new DialogUtils.ErrorSubscriber(getContext()));
    }

    private void runRule(Rule rule) {

        String accountId = AuthSessionHolder.getInstance().getAccountId();
        String ruleId = rule.getRuleId();

        // No request is sent for a rule with a null or empty id, and no message is shown.
        if(ruleId == null || ruleId.isEmpty()) {
            return;
        }

        DrarinoClient.get().ruleExecuteActions(accountId, ruleId, new RuleExecuteBody())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DialogUtils.ErrorSubscriber(getContext()));
    }

    /**
     * Chooses between the empty container and the list container from mRuleCollection alone. For
     * example, after the last rule is deleted, the empty state appears.
     */
    private void showRuleList() {

        if(mRuleCollection.isEmpty()) {
            mRuleListEmptyContainer.setVisibility(View.VISIBLE);
            mRuleListContainer.setVisibility(View.GONE);
        } else {
            mRuleListEmptyContainer.setVisibility(View.GONE);
            mRuleListContainer.setVisibility(View.VISIBLE);
        }
    }

    private void startRuleDetailFragment(Rule rule) {

        // Needs a parent, because the detail view is created against it; its completion is handled
        // by RuleDetailEventObserver.
        mRuleDetailView = RuleDetailView.newInstance((ViewGroup) getParent(), rule, mRuleCollection);
        mRuleDetailView.setIsActionListMutable(true);
        mRuleDetailView.getObservable().subscribe(new RuleDetailEventObserver());
        mRuleDetailView.start();
    }

    private void stopRuleDetailFragment() {

        if(mRuleDetailView != null) {
            mRuleDetailView.stop();
            mRuleDetailView = null;
        }
    }

    private void startRuleTypePicker() {
        // Only one picker exists at a time, so a second add click while it is open does nothing.
        if(mRuleTypePicker == null) {
            mRuleTypePicker = RuleTypePickerView.newInstance((ViewGroup) getParent());
            mAutomationTypeSubscription = mRuleTypePicker.getObservable().subscribe(new Action1<RuleTypePresenter.Event>() {
                @Override
                public void call(RuleTypePresenter.Event event) {
                    // onRuleTypePicked must run before stopRuleTypePicker, because it reads the
                    // type through mRuleTypePicker and stop sets that field to null. Any event
                    // other than EVENT_DONE closes the picker without creating a rule.
                    if(event == RuleTypePresenter.Event.EVENT_DONE) {
                        onRuleTypePicked(mRuleTypePicker.getPresenter().getRuleType());
                    }
                    stopRuleTypePicker();
                }
            });
        }
    }

    private void stopRuleTypePicker() {
        if(mRuleTypePicker != null) {
            // The field is cleared at once while the close animation still runs, so
            // isRuleTypePickerVisible already reports false. The callback stops the view it is
            // handed rather than the field, so it still reaches the closing picker.
            mRuleTypePicker.playCloseAnimation().subscribe(new Action1<RuleTypePickerView>() {
                @Override
                public void call(RuleTypePickerView view) {
                    view.stop();
                }
            });
            mAutomationTypeSubscription = RxUtils.unsubscribe(mAutomationTypeSubscription);
            mRuleTypePicker = null;

        }
    }

    private boolean isRuleTypePickerVisible() {
        return mRuleTypePicker != null;
    }

    //==============================================================================================
    // Rule Creation
    //==============================================================================================

    private void onRuleTypePicked(Rule.RuleType ruleType) {
        Rule rule = null;
        // A type outside these three leaves rule null, and no detail view opens.
        switch(ruleType) {
            case ON_DEMAND:
                rule = createOnDemandRule();
                break;
            case SCHEDULE:
                rule = createScheduleRule();
                break;
            case DEVICE_LINK:
                rule = createDeviceTriggerRule();
                break;
        }

        if(rule != null) {
            startRuleDetailFragment(rule);
        }
    }

    private Rule createRule(Rule.RuleType triggerType) {
        return new Rule(triggerType);
    }

    Rule createOnDemandRule() {
        return createRule(Rule.RuleType.ON_DEMAND);
    }

    /**
     * Device-link rules also get their filter criteria initialized before editing.
     */
    Rule createDeviceTriggerRule() {
        Rule rule = createRule(Rule.RuleType.DEVICE_LINK);
        rule.initDeviceFilterCriteria();
        return rule;
    }

    /**
     * Sets the rule to run on every day of the week at the next full hour in the device time zone.
     * At 14:37 the calendar becomes 15:37, so the time is 15:00; at 23:20 it rolls to the next day
     * and the hour becomes 0.
     */
    Rule createScheduleRule() {
        Rule rule = createRule(Rule.RuleType.SCHEDULE);
        Schedule schedule = new Schedule();
        schedule.setDaysOfWeek(new Schedule.DayOfWeek[] {
                Schedule.DayOfWeek.SUN,
                Schedule.DayOfWeek.MON,
                Schedule.DayOfWeek.TUE,
                Schedule.DayOfWeek.WED,
                Schedule.DayOfWeek.THU,
                Schedule.DayOfWeek.FRI,
                Schedule.DayOfWeek.SAT,
        });

        DeviceRules.Time time = new DeviceRules.Time();
        Calendar now = Calendar.getInstance();
        now.add(Calendar.HOUR_OF_DAY, 1);
        time.hour = now.get(Calendar.HOUR_OF_DAY);
        time.minute = 0;
        time.timeZone = TimeZone.getDefault().getID();
        schedule.setTime(time);
        rule.setSchedule(schedule);
        return rule;
    }

    //==============================================================================================
    // UI Events
    //==============================================================================================

    @OnClick({R.id.rule_add_button, R.id.automation_create_button})
    void onClickAddButton(View view) {
        startRuleTypePicker();
    }

    //==============================================================================================
    // Listener Classes
    //==============================================================================================

    private static class RuleListFetchObserver extends RxUtils.ViewObserver<Rule[], RuleListView> {
        /**
         * Being static, the class holds no implicit reference to the enclosing view. The view
         * arrives through the ViewObserver constructor and is passed to each callback.
         */
        public RuleListFetchObserver(RuleListView view) {
            super(view);
        }

        @Override
        public void onCompleted(RuleListView view) {
        }

        @Override
        public void onError(RuleListView view, Throwable e) {
            view.onFetchError(e);
        }

        @Override
        public void onNext(RuleListView view, Rule[] rules) {
            view.onFetchNext(rules);
        }
    }

    private class RuleDetailEventObserver implements Observer<RuleDetailView> {
        @Override
        public void onCompleted() {
            stopRuleDetailFragment();
            // The picker is closed here only when it is still open and at least one rule exists;
            // with an empty collection it stays open.
            if(isRuleTypePickerVisible() && !mRuleCollection.isEmpty()) {
                stopRuleTypePicker();
            }
            showRuleList();
        }

        @Override
        public void onError(Throwable throwable) {
            // Errors from the detail view are only printed, and the detail view is not stopped.
            throwable.printStackTrace();
        }

        @Override
        public void onNext(RuleDetailView fragment) {
        }
    }

}
