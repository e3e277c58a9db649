/*
 * Shows and manages the automation rules of one device. The constructor works out from the device
 * profile whether rules may be created and how. The layout is inflated and bound when the view is
 * created. On each show, a RuleListAdapter loads the rules and passes row events (run, edit,
 * delete, enable, disable) to the handlers here, and its data changes are mirrored as child rows
 * of mRuleListContainer, kept by rule id. The create button opens either a rule type picker or a
 * new device-link rule in a RuleDetailView. Both overlays are closed when the screen is hidden,
 * and back presses are sent to them first.
 */
package io.drarino.tokui.controllers;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;
import com.scroll.helper.RecyclerViewScrollHelper;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.DeviceRules.DeviceAction;
import io.drarino.sdk.client.drarino.models.DeviceRules.DeviceFilterCriteria;
import io.drarino.sdk.client.drarino.models.DeviceRules.Rule;
import io.drarino.sdk.client.drarino.models.DeviceRules.Rule.RuleType;
import io.drarino.sdk.client.drarino.models.DeviceRules.Schedule;
import io.drarino.sdk.client.drarino.models.DeviceRules.Time;
import io.drarino.sdk.client.drarino.models.RuleExecuteBody;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.adapters.RuleListAdapter;
import io.drarino.tokui.model2.DrarinoRuleRepository;
import io.drarino.tokui.presenters.RuleTypePresenter;
import io.drarino.tokui.util.DialogUtils;
import io.drarino.tokui.views.DrarinoButton;
import io.drarino.tokui.views.RuleDetailView;
import io.drarino.tokui.views.RuleTypePickerView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class DeviceAutomationViewController
        extends LazyViewController
        implements RecyclerViewScrollHelper.HostInterface {

    @Bind(R.id.automation_progress)
    ProgressBar mProgress;
    @Bind(R.id.automation_error)
    TextView mErrorText;
    @Bind(R.id.automation_container)
    ViewGroup mContainer;
    @Bind(R.id.automation_list_container)
    ViewGroup mRuleListContainer;
    @Bind(R.id.automation_create_button)
    DrarinoButton mCreateButton;
    @Bind(R.id.automation_divider_line)
    View mDividerLine;

    /**
     * Set in onShown and cleared in onHidden; the value returned by RxUtils.unsubscribe is stored
     * back into the field.
     */
    private Subscription loadSubscription;
    private Subscription profileSubscription;
    /**
     * Set only while a picker exists; hideRuleTypePicker clears it together with ruleTypePicker.
     */
    private Subscription pickerSubscription;

    private DeviceModel device;
    private DrarinoRuleRepository ruleManager;
    private ViewGroup parentContainer;
    private RuleListAdapter ruleAdapter;
    /**
     * Maps a rule id to the row showing that rule, so refreshRuleList can rebind an existing row
     * instead of adding a duplicate.
     */
    private HashMap<String,RuleViewHolder> ruleViews = new HashMap<String,RuleViewHolder>();

    private boolean canCreateRule;
    private boolean pickRuleTypeOnCreate;
    private RuleDetailView ruleDetailView;
    /**
     * Non-null means the picker is showing; isRuleTypePickerShowing and handleBackPress rely on
     * this.
     */
    RuleTypePickerView ruleTypePicker;
    /**
     * Both creation flags are computed once here from the profile. For example, with two
     * presentation groups and no writable attributes, the button is enabled and goes straight to a
     * device-link rule. With zero groups, the button is disabled.
     */
    public DeviceAutomationViewController(ViewGroup parent, ViewGroup container, DeviceModel device) {
        super(container);
        parentContainer = parent;
        this.device = device;
        ruleManager = new DrarinoRuleRepository(device.getId());

        DeviceProfile profile = device.getProfile();
        DeviceProfile.Presentation presentation = profile.getPresentation(device.getId());
        canCreateRule = presentation.getGroupCount() > 0;
        pickRuleTypeOnCreate = profile.hasWritableAttributes() && presentation.getGroupCount() > 0;
    }

    /**
     * Receives the result of loadRules and hands the owning controller to each callback.
     */
    private static class RulesCallback extends RxUtils.ViewObserver<Rule[], DeviceAutomationViewController> {

        public RulesCallback(DeviceAutomationViewController owner) {
            super(owner);
        }

        @Override
        public void onCompleted(DeviceAutomationViewController view) {
        }

        @Override
        public void onError(DeviceAutomationViewController view, Throwable error) {
            view.showError(error);
        }

        @Override
        public void onNext(DeviceAutomationViewController view, Rule[] rules) {
            view.showRules(rules);
        }
    }

    /**
     * Hides the spinner and shows the generic error text, formatted together with the status code
     * when getStatusCode returns a non-zero value. A zero leaves the plain generic message.
     */
    private void showError(Throwable cause) {
        mProgress.setVisibility(View.GONE);

        int statusCode = DrarinoClient.getStatusCode(cause);
        String error = getContext().getString(R.string.error_generic);
        if (statusCode != 0) {
            error = getContext().getString(R.string.error_text_with_status_code_format, error, statusCode);
        }
        mErrorText.setText(error);
        mErrorText.setVisibility(View.VISIBLE);
    }

    /**
     * The rows themselves are filled by refreshRuleList from the adapter. This method only reveals
     * the container, fading it from alpha 0 to 1 over 300 ms.
     */
    private void showRules(Rule[] rules) {
        mProgress.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
        mContainer.setAlpha(0);
        mContainer.animate()
                .setDuration(300)
                .alpha(1);
    }

    /**
     * A rule with a null or empty id is skipped without any message, because the execute call
     * needs that id. Failures of the call are shown in a dialog by ErrorSubscriber.
     */
    private void runRule(Rule rule) {
        String accountId = AuthSessionHolder.getInstance().getAccountId();
        String ruleId = rule.getRuleId();
        if (ruleId != null && !ruleId.isEmpty()) {
            DrarinoClient.get().ruleExecuteActions(accountId, rule.getRuleId(), new RuleExecuteBody())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DialogUtils.ErrorSubscriber(getContext()));
        }
    }

    private void editRule(Rule rule) {
        showRuleDetail(rule);
    }

    /**
     * Removal goes through the repository for the current account; errors are shown in a dialog on
     * the main thread.
     */
    private void deleteRule(Rule rule) {
        String accountId = AuthSessionHolder.getInstance().getAccountId();
        ruleManager.removeRule(accountId, rule)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DialogUtils.ErrorSubscriber(getContext()));
    }

    private void setRuleEnabled(final Rule rule, final boolean value) {
        // The flag is set on the same rule object the adapter holds before the update is sent.
        // On failure the flag is set back and the list rebound; ErrorSubscriber reports it in a
        // dialog.
        rule.setEnabled(value);

        ruleManager.saveRule(rule)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        rule.setEnabled(!value);
                        // ruleAdapter is null until onShown, so the rows are rebuilt only once an
                        // adapter exists.
                        if (ruleAdapter != null) {
                            refreshRuleList();
                        }
                    }
                })
                .subscribe(new DialogUtils.ErrorSubscriber(getContext()));
    }

    /**
     * Does nothing while a picker already exists, so repeated taps don't stack pickers or
     * subscriptions.
     */
    private void showRuleTypePicker() {
        if (ruleTypePicker == null) {
            ruleTypePicker = RuleTypePickerView.newInstance(parentContainer);
            pickerSubscription = ruleTypePicker.getObservable()
                .subscribe(new Action1<RuleTypePresenter.Event>() {
                    @Override
                    public void call(RuleTypePresenter.Event event) {
                        // Every event closes the picker, but only EVENT_DONE also opens a rule.
                        // The type is read from the presenter before hideRuleTypePicker sets the
                        // field to null.
                        if (event == RuleTypePresenter.Event.EVENT_DONE) {
                            openRuleOfType(ruleTypePicker.getPresenter().getRuleType());
                        }
                        hideRuleTypePicker();
                    }
                });
        }
    }

    /**
     * The field and the subscription are cleared at once, so the picker counts as hidden while its
     * close animation still runs. stop is called on the view that the animation emits.
     */
    private void hideRuleTypePicker() {
        if (ruleTypePicker != null) {
            ruleTypePicker.playCloseAnimation()
                    .subscribe(new Action1<RuleTypePickerView>() {
                        @Override
                        public void call(RuleTypePickerView ruleTypePickerView) {
                            ruleTypePickerView.stop();
                        }
                    });
            pickerSubscription = RxUtils.unsubscribe(pickerSubscription);
            ruleTypePicker = null;
        }
    }

    private boolean isRuleTypePickerShowing() {
        return ruleTypePicker != null;
    }

    /**
     * The subscription is not kept. When the view's observable completes, DetailObserver calls
     * dismissRuleDetail.
     */
    private void showRuleDetail(Rule rule) {
        ruleDetailView = RuleDetailView.newInstance(parentContainer, rule, ruleManager);
        ruleDetailView.getObservable().subscribe(new DetailObserver());
        ruleDetailView.setIsActionListMutable(true);
        ruleDetailView.start();
    }

    private void dismissRuleDetail() {
        if (ruleDetailView != null) {
            ruleDetailView.stop();
            ruleDetailView = null;
        }
    }

    /**
     * Builds a new rule for the type and opens it in the detail view. A type without a builder
     * leaves rule null, and nothing opens.
     */
    private void openRuleOfType(RuleType type) {
        Rule rule = null;
        switch (type) {
            case ON_DEMAND:
                rule = createOnDemandRule();
                break;

            case SCHEDULE:
                rule = createScheduleRule();
                break;

            case DEVICE_LINK:
                rule = createDeviceLinkRule();
                break;

            default:
                break;
        }
        if (rule != null) {
            showRuleDetail(rule);
        }
    }

    /**
     * The new rule has one action on this device and runs every day of the week, at the top of the
     * next hour in the default time zone.
     */
    private Rule createScheduleRule() {
        Rule rule = new Rule(RuleType.SCHEDULE);

        DeviceAction action = new DeviceAction();
        action.setDeviceId(device.getId());
        rule.addDeviceAction(action);

        Schedule s = new Schedule();
        s.setDaysOfWeek(new Schedule.DayOfWeek[]{
                Schedule.DayOfWeek.SUN,
                Schedule.DayOfWeek.MON,
                Schedule.DayOfWeek.TUE,
                Schedule.DayOfWeek.WED,
                Schedule.DayOfWeek.THU,
                Schedule.DayOfWeek.FRI,
                Schedule.DayOfWeek.SAT,
        });
        Time time = new Time();
        Calendar calendar = Calendar.getInstance();
        // Adding one hour and then zeroing the minutes gives the next full hour. At 14:35 the
        // calendar moves to 15:35 and the time becomes 15:00; at 23:10 it rolls over to 0:00.
        calendar.add(Calendar.HOUR_OF_DAY, 1);

        time.hour = calendar.get(Calendar.HOUR_OF_DAY);
        time.minute = 0;
        time.timeZone = TimeZone.getDefault().getID();

        s.setTime(time);
        rule.setSchedule(s);

        return rule;
    }

    /**
     * The only filter makes this device the trigger, with an EQUALS operation; the other fields of
     * the criteria are not set here.
     */
    private Rule createDeviceLinkRule() {
        Rule rule = new Rule(RuleType.DEVICE_LINK);
        DeviceFilterCriteria filterCriteria = new DeviceFilterCriteria();
        filterCriteria.setDeviceId(device.getId());
        filterCriteria.setTrigger(true);
        filterCriteria.setOperation(DeviceFilterCriteria.Operation.EQUALS);
        rule.addDeviceFilterCriteria(filterCriteria);
        return rule;
    }

    /**
     * The rule starts with a single action on this device and nothing else.
     */
    private Rule createOnDemandRule() {
        Rule rule = new Rule(RuleType.ON_DEMAND);

        DeviceAction action = new DeviceAction();
        action.setDeviceId(device.getId());
        rule.addDeviceAction(action);

        return rule;
    }

    /**
     * onNext is ignored; completion of the detail view's stream is what closes it.
     */
    private class DetailObserver implements Observer<RuleDetailView> {

        @Override
        public void onCompleted() {
            dismissRuleDetail();
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onNext(RuleDetailView detailView) {
        }

    }

    /**
     * Pairs a row view with the rule it was last bound to. refreshRuleList checks holder.rule
     * against the adapter to decide whether to drop the row.
     */
    static class RuleViewHolder {
        View view;
        Rule rule;
    }

    /**
     * INVISIBLE rather than GONE keeps the divider's space in the layout when there are no rows.
     */
    private void updateDividerVisibility() {
        mDividerLine.setVisibility(mRuleListContainer.getChildCount() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Syncs the container with the adapter in two passes. The first pass binds or adds a row for
     * each item, looked up by rule id. The second pass removes rows whose rule the adapter no
     * longer contains. Rows that already exist keep their place, so a new rule is appended at the
     * end rather than at its adapter position.
     */
    private void refreshRuleList() {
        List<Rule> rules = ruleAdapter.getItems();
        Rule rule;
        int position;
        RuleViewHolder holder;

        int count = rules.size();
        for (position = 0; position < count; position++) {
            rule = rules.get(position);
            // Items with equal ids, including two null ids, share one holder and therefore one
            // row.
            holder = ruleViews.get(rule.getRuleId());
            if (holder == null) {
                holder = bindRuleView(position, rule, null);
                mRuleListContainer.addView(holder.view);
                ruleViews.put(rule.getRuleId(), holder);

            } else {
                holder = bindRuleView(position, rule, holder);
            }
        }

        // drop views of rules the adapter no longer holds
        Iterator<RuleViewHolder> iter = ruleViews.values().iterator();
        while (iter.hasNext()) {
            holder = iter.next();
            if (!ruleAdapter.contains(holder.rule)) {
                mRuleListContainer.removeView(holder.view);
                // Removing through the iterator keeps the walk over the map's values valid;
                // calling remove on the map here would throw ConcurrentModificationException.
                iter.remove();
            }
        }

        updateDividerVisibility();
    }

    /**
     * holder.view is passed to the adapter as the view to reuse, so an existing row is filled
     * again. Every row has its item divider shown.
     */
    private RuleViewHolder bindRuleView(int position, Rule rule, RuleViewHolder holder) {
        if (holder == null) {
            holder = new RuleViewHolder();
        }

        holder.rule = rule;
        holder.view = ruleAdapter.getView(position, holder.view, mRuleListContainer);
        holder.view.findViewById(R.id.rule_item_divider).setVisibility(View.VISIBLE);

        return holder;
    }



    /**
     * ButterKnife.bind must run before mCreateButton is used; the button's enabled state comes
     * from canCreateRule.
     */
    @Override
    protected View createView(Context context, ViewGroup container) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.view_device_automation, container, false);
        ButterKnife.bind(this, view);
        mCreateButton.setEnabled(canCreateRule);
        return view;
    }

    /**
     * A new adapter is built on each show. Its events are routed to the rule handlers, and its
     * data changes rebuild the rows.
     */
    @Override
    protected void onShown() {
        ruleAdapter = new RuleListAdapter(getContext(), ruleManager);
        ruleAdapter.getEvents().subscribe(new Action1<RuleListAdapter.RuleEvent>() {
            @Override
            public void call(RuleListAdapter.RuleEvent ruleEvent) {
                switch (ruleEvent.action) {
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
                        setRuleEnabled(ruleEvent.rule, true);
                        break;

                    case DISABLE:
                        setRuleEnabled(ruleEvent.rule, false);
                        break;

                    default:
                        break;
                }
            }
        });
        ruleAdapter.setHostInterface(this);
        ruleAdapter.setLimit(1);

        // A change and an invalidation are handled alike: each one rebuilds the rows from the
        // adapter's current items.
        ruleAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshRuleList();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                refreshRuleList();
            }
        });

        String accountId = AuthSessionHolder.getInstance().getAccountId();
        loadSubscription = ruleAdapter.loadRules(accountId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RulesCallback(this));

        // Any emission of the device profile closes an open detail view.
        profileSubscription = device.getProfileObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DeviceModel>() {
                    @Override
                    public void call(DeviceModel deviceModel) {
                        dismissRuleDetail();
                    }
                });

        // The spinner stays visible until showRules or showError hides it.
        mProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the rule load and the profile updates, then closes the detail view and the picker, so
     * nothing is left over the screen.
     */
    @Override
    protected void onHidden() {
        loadSubscription = RxUtils.unsubscribe(loadSubscription);
        profileSubscription = RxUtils.unsubscribe(profileSubscription);
        dismissRuleDetail();
        hideRuleTypePicker();
    }

    /*
     * RecyclerViewScrollHelper.HostInterface
     */

    @Override
    public ViewGroup getItemContainer() {
        return mRuleListContainer;
    }

    /**
     * Searches the container's children by identity. A view that is not found returns 0, the same
     * value as the first row.
     */
    @Override
    public int getItemIndex(View view) {
        int count = mRuleListContainer.getChildCount();
        int index = 0;

        for (index = 0; index < count; index++) {
            View child = mRuleListContainer.getChildAt(index);
            if (view == child) {
                return index;
            }
        }
        return 0;
    }

    @Override
    public View getItemView(int index) {
        return mRuleListContainer.getChildAt(index);
    }

    @Override
    public int getItemCount() {
        return mRuleListContainer.getChildCount();
    }

    @Override
    public int getItemOffset() {
        // Rows start at the container's first child, so no offset is added to indexes.
        return 0;
    }

    @Override
    public void moveItem(int toIndex, int fromIndex) {
        // items are not moved
    }

    /*
     * Handle UI events
     */

    @OnClick(R.id.automation_create_button)
    void onClickAutomationCreate(View view) {
        // The choice comes from the flag set in the constructor: a picker when there are
        // presentation groups and writable attributes, otherwise a device-link rule directly.
        if (pickRuleTypeOnCreate) {
            showRuleTypePicker();
        } else {
            openRuleOfType(Rule.RuleType.DEVICE_LINK);
        }
    }

    /**
     * Returns true when the back press is used here. An open picker is closed first; otherwise an
     * open detail view handles the press itself. With neither open, it returns false.
     */
    public boolean handleBackPress() {
        if (isRuleTypePickerShowing()) {
            hideRuleTypePicker();
            return true;
        }
        if (ruleDetailView != null) {
            ruleDetailView.onBackPressed();
            return true;
        }
        return false;
    }
}
