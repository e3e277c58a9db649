/*
 * Shows device rules as expandable rows: a title row with icon, summary and either an enable
 * switch or a run button, and a controls row with run, edit and a two-step delete. loadRules
 * subscribes four RuleRepository streams that append, replace, re-sort or remove items on the main
 * thread. Taps that act on a rule publish a RuleEvent on one subject instead of changing the rule
 * here. Buttons learn their rule from view tags set at every bind, so a recycled row reports the
 * rule it now shows. At most one delete confirmation is tracked as open, and collapsing any row
 * closes it.
 */
package io.drarino.tokui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter;
import com.nhaarman.listviewanimations.util.ListViewWrapper;
import com.scroll.helper.RecyclerViewScrollHelper;
import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.tokui.drawables.ClockDrawable;
import io.drarino.tokui.drawables.ImageDrawable;
import io.drarino.tokui.model2.RuleRepository;
import io.drarino.tokui.util.RuleSummaries;
import io.drarino.tokui.util.VisibilityRunnable;
import io.drarino.tokui.views.SwitchView;

import java.util.Collections;
import java.util.Comparator;

/**
 * Adapter where each rule gets a title row, built by getTitleView(int, View, ViewGroup), and a controls row,
 * built by getContentView(int, View, ViewGroup). Taps on either row are published as RuleEvent values through
 * getEvents().
 */
public class RuleListAdapter extends ExpandableListItemAdapter<DeviceRules.Rule> implements ExpandableListItemAdapter.ExpandCollapseListener {
    /**
     * Used for inflating rows and for icon and summary resources; getAppContext returns it
     * unchanged.
     */
    private final Context context;
    private final RuleRepository ruleManager;

    /**
     * These four stay null until loadRules runs.
     */
    private Subscription rulesSubscription;
    private Subscription enabledSubscription;
    private Subscription deviceSubscription;
    private Subscription eventSubscription;
    /**
     * The controls row whose delete confirmation is currently slid open, or null when none is
     * open. onItemCollapsed(int) closes it.
     */
    private ControlsHolder openedHolder;

    /**
     * One instance of each action is made with the adapter and reused by the loadRules
     * subscriptions.
     */
    private AppendRulesAction appendAction = new AppendRulesAction();
    private ReplaceRulesAction replaceAction = new ReplaceRulesAction();
    private SortRulesAction sortAction = new SortRulesAction();
    private UpdateRulesAction updateAction = new UpdateRulesAction();

    /**
     * A PublishSubject keeps nothing, so taps made while no one is subscribed to getEvents are
     * dropped.
     */
    private PublishSubject<RuleEvent> eventSubject = PublishSubject.create();


    /**
     * RUN comes from either run button, EDIT from the edit button, DELETE only from the confirm
     * button, and ENABLE or DISABLE from the switch, depending on whether it is on when it emits.
     */
    public enum RuleAction {
        RUN,
        EDIT,
        DELETE,
        ENABLE,
        DISABLE
    }

    /**
     * Carrier with public mutable fields; only code in this package can construct one.
     */
    public static class RuleEvent {
        RuleEvent(RuleAction action, DeviceRules.Rule rule) {
            this.action = action;
            this.rule = rule;
        }

        public RuleAction   action;
        public DeviceRules.Rule rule;
    }

    public RuleListAdapter(Context context, RuleRepository ruleManager) {
        // The base adapter uses listitem_rule for each row and puts the title and content views
        // into the containers with these ids.
        super(context, R.layout.listitem_rule, R.id.rule_item_title, R.id.rule_item_content);
        this.context = context;
        this.ruleManager = ruleManager;
    }


    /**
     * Handles getAccountRulesSubject emissions. It calls add for each rule in the array, then
     * re-sorts the whole list by label.
     */
    private class AppendRulesAction implements Action1<DeviceRules.Rule[]> {
        @Override
        public void call(DeviceRules.Rule[] rules) {
            // Nothing here checks whether a rule is already present, so a rule emitted twice is
            // added twice.
            for (DeviceRules.Rule rule : rules) {
                add(rule);
            }

            sortRules();
        }
    }

    /**
     * Same as AppendRulesAction, but calls clear() before the loop. Used for getRefreshedRules
     * emissions.
     */
    private class ReplaceRulesAction implements Action1<DeviceRules.Rule[]> {
        @Override
        public void call(DeviceRules.Rule[] rules) {
            // Clearing first leaves the list holding only the emitted rules afterwards.
            clear();
            for (DeviceRules.Rule rule : rules) {
                add(rule);
            }

            sortRules();
        }
    }

    /**
     * Ignores the emitted array: it only re-sorts the rules already held, then notifies so the
     * rows redraw in the new order.
     */
    private class SortRulesAction implements Action1<DeviceRules.Rule[]> {
        @Override
        public void call(DeviceRules.Rule[] rules) {
            sortRules();

            notifyDataSetChanged();
        }
    }

    /**
     * Calls remove for each emitted rule, with no re-sort and no notify here.
     */
    private class UpdateRulesAction implements  Action1<DeviceRules.Rule[]> {
        @Override
        public void call(DeviceRules.Rule[] rules) {
            // Removing keeps the order of the remaining rules, so no re-sort is needed.
            for (DeviceRules.Rule rule : rules) {
                remove(rule);
            }
        }
    }

    /*
     * ExpandableListItemAdapter.ExpandCollapseListener interface
     */

    @Override
    public void onItemExpanded(int position) {
    }

    /**
     * The position is not used: collapsing any row closes the one open confirmation, even if it
     * belongs to another row.
     */
    @Override
    public void onItemCollapsed(int position) {
        if ( openedHolder != null ) {
            ControlsHolder prevHolder = openedHolder;
            // The field is cleared before the close animation starts, so a later collapse does not
            // try to close the same holder again.
            openedHolder = null;

            closeControls(prevHolder);
        }
    }


    /**
     * Cached on the title view's tag by createTitleView so getTitleView reaches its child views
     * without lookups. The clock is made lazily, once per title view, when a schedule rule is
     * first bound to it.
     */
    private static class RuleViewHolder {
        ClockDrawable   clock;
        ImageView       icon;
        ImageView       badge;
        TextView        name;
        TextView        summary;
        View            runButton;
        SwitchView      enableSwitch;

        /**
         * Holds the switch listener for the life of this title view.
         */
        Subscription    switchSubscription;
    }

    /**
     * Cached on the controls view's tag, and also set as the tag of deleteButton and cancelButton
     * so their listeners can animate this row.
     */
    private static class ControlsHolder {
        View    contentContainer;
        View    runButtonContainer;
        Button  runButton;
        Button  editButton;
        Button  deleteButton;
        View    discardConfirmation;
        Button  cancelButton;
        Button  confirmButton;
    }


    private View createTitleView(ViewGroup parent) {
        View        titleView = LayoutInflater.from(getAppContext()).inflate(R.layout.listitem_rule_title, parent, false);
        RuleViewHolder  titleHolder = new RuleViewHolder();

        titleHolder.icon = (ImageView)titleView.findViewById(R.id.rule_icon);
        titleHolder.badge = (ImageView)titleView.findViewById(R.id.rule_badge);
        titleHolder.name = (TextView)titleView.findViewById(R.id.rule_name);
        titleHolder.summary = (TextView)titleView.findViewById(R.id.rule_summary);

        titleHolder.runButton = titleView.findViewById(R.id.rule_run_button);
        titleHolder.runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rule comes from the button's tag, which getTitleView sets at each bind.
                DeviceRules.Rule rule = (DeviceRules.Rule)view.getTag();
                eventSubject.onNext(new RuleEvent(RuleAction.RUN, rule));
            }
        });

        titleHolder.enableSwitch = (SwitchView)titleView.findViewById(R.id.rule_enable_switch);
        titleHolder.switchSubscription = RxUtils.unsubscribe(titleHolder.switchSubscription);
        titleHolder.switchSubscription = titleHolder.enableSwitch.getObservable().subscribe(new Action1<SwitchView>() {
            @Override
            public void call(SwitchView view) {
                // The emitted switch carries the rule in its tag; a switch that is on when it
                // emits yields ENABLE, one that is off yields DISABLE.
                DeviceRules.Rule rule = (DeviceRules.Rule)view.getTag();
                eventSubject.onNext(new RuleEvent((view.isOn() ? RuleAction.ENABLE : RuleAction.DISABLE), rule));
            }
        });

        titleView.setTag(titleHolder);

        return titleView;
    }

    /**
     * Slides the buttons out to the left by their full width while the confirmation slides in from
     * the right, both over 200 ms. For widths of 320 px, content goes from 0 to -320 and the
     * confirmation from 320 to 0, so it takes the buttons' place.
     */
    private void openControls(ControlsHolder holder) {
        holder.contentContainer.animate()
                .translationX(-holder.contentContainer.getWidth())
                .setDuration(200);

        holder.discardConfirmation.setVisibility(View.VISIBLE);
        // The start offset is set before animating so the confirmation enters from the right edge,
        // even after getContentView reset it to zero.
        holder.discardConfirmation.setTranslationX(holder.discardConfirmation.getWidth());
        holder.discardConfirmation.animate()
                .translationX(0)
                .setDuration(200);
    }

    private View createControlsView(ViewGroup parent) {
        View        controlsView = LayoutInflater.from(getAppContext()).inflate(R.layout.listitem_rule_controls, parent, false);
        ControlsHolder  controlsHolder = new ControlsHolder();

        controlsHolder.contentContainer = controlsView.findViewById(R.id.content_container);
        controlsHolder.runButtonContainer = controlsView.findViewById(R.id.rule_run_button_container);

        controlsHolder.runButton = (Button)controlsView.findViewById(R.id.rule_run_button);
        // Each button gets its icon as a left compound drawable built from a drawable resource and
        // a colour resource.
        ImageDrawable   runIcon = new ImageDrawable(getAppContext().getResources(), R.drawable.rules_icon_on_demand_run_thin, R.color.colors_primary_foreground_01);
        controlsHolder.runButton.setCompoundDrawablesWithIntrinsicBounds(runIcon, null, null, null);
        controlsHolder.runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceRules.Rule rule = (DeviceRules.Rule)view.getTag();

                eventSubject.onNext(new RuleEvent(RuleAction.RUN, rule));
            }
        });

        controlsHolder.editButton = (Button)controlsView.findViewById(R.id.rule_edit_button);
        ImageDrawable   editIcon = new ImageDrawable(getAppContext().getResources(), R.drawable.rule_action_edit, R.color.colors_primary_foreground_01);
        controlsHolder.editButton.setCompoundDrawablesWithIntrinsicBounds(editIcon, null, null, null);
        controlsHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceRules.Rule rule = (DeviceRules.Rule)view.getTag();
                eventSubject.onNext(new RuleEvent(RuleAction.EDIT, rule));
            }
        });

        controlsHolder.deleteButton = (Button)controlsView.findViewById(R.id.rule_delete_button);
        ImageDrawable   removeIcon = new ImageDrawable(getAppContext().getResources(), R.drawable.rule_action_remove_medium, R.color.colors_primary_foreground_01);
        controlsHolder.deleteButton.setCompoundDrawablesWithIntrinsicBounds(removeIcon, null, null, null);
        controlsHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This tag holds the holder, not the rule (see getContentView(int, View, ViewGroup)). Delete
                // only opens the confirmation; DELETE is sent only from confirmButton.
                ControlsHolder holder = (ControlsHolder)view.getTag();

                openedHolder = holder;

                openControls(holder);
            }
        });

        controlsHolder.discardConfirmation = controlsView.findViewById(R.id.discard_confirmation);

        controlsHolder.confirmButton = (Button)controlsView.findViewById(R.id.rule_discard_confirm);
        controlsHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming only publishes DELETE; the confirmation stays slid in until the row
                // is collapsed, cancelled or rebound.
                DeviceRules.Rule rule = (DeviceRules.Rule)view.getTag();
                eventSubject.onNext(new RuleEvent(RuleAction.DELETE, rule));
            }
        });

        controlsHolder.cancelButton = (Button)controlsView.findViewById(R.id.rule_discard_cancel);
        controlsHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes only this row's confirmation.
                ControlsHolder holder = (ControlsHolder)view.getTag();

                closeControls(holder);
            }
        });

        controlsView.setTag(controlsHolder);

        return controlsView;
    }

    /**
     * Reverses openControls over 200 ms, then makes the confirmation INVISIBLE once it is off to
     * the right, so the hidden view takes no taps.
     */
    private void closeControls(ControlsHolder holder) {
        holder.contentContainer.animate()
                .translationX(0)
                .setDuration(200);

        holder.discardConfirmation.animate()
                .translationX(holder.discardConfirmation.getWidth())
                .setDuration(200)
                .withEndAction(new VisibilityRunnable(holder.discardConfirmation, View.INVISIBLE));
    }

    private Context getAppContext()
    {
        return context;
    }


    @Override
    public View getTitleView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to reuse, so a new one is inflated with its
        // holder; otherwise the earlier holder is reused and every field below is overwritten.
        if ( convertView == null ) {
            convertView = createTitleView(parent);
        }

        RuleViewHolder  holder = (RuleViewHolder)convertView.getTag();
        DeviceRules.Rule    rule = getItem(position);
        String title = rule.getLabel();

        holder.name.setText(title);

        // Defaults: the on-demand icon for a rule with no trigger and no schedule, and the link
        // icon for device triggers and invalid triggers.
        int iconResId = R.drawable.automation_menu_icon_on_demand;
        int schedIconResId = R.drawable.automation_menu_icon_link;
        DeviceRules.DeviceFilterCriteria    filter = rule.getDeviceTrigger();
        DeviceRules.Schedule        schedule = rule.getSchedule();


        String  summaryText = null;

        // A device trigger takes precedence over a schedule: such a rule gets the link icon and
        // its condition text wrapped in the schedule_condition_format string.
        if ( filter != null ) {
            iconResId = schedIconResId;

            summaryText = RuleSummaries.describeCondition(getAppContext(), filter);
            summaryText = String.format(getAppContext().getString(R.string.schedule_condition_format), summaryText);
        }
        else if ( schedule != null ) {
            // A schedule without a time shows the clock at 0 hours and 0 minutes; a schedule at
            // 7:30 sets it to 7 and 30.
            DeviceRules.Time    time = schedule.getTime();
            int hours = 0;
            int mins = 0;

            if ( time != null ) {
                hours = time.hour;
                mins = time.minute;
            }

            // The same ClockDrawable is reused each time this title view shows a schedule rule.
            if ( holder.clock == null ) {
                holder.clock = new ClockDrawable(parent.getContext());
            }

            holder.icon.setImageDrawable(holder.clock);

            holder.clock.setHour(hours);
            holder.clock.setMinute(mins);

            summaryText = RuleSummaries.describeSchedule(getAppContext(), schedule);
        }
        else if ( rule.hasInvalidTrigger() ) {
            iconResId = schedIconResId;
        }

        // The clock drawable is only shown for schedule rules without a device trigger
        if ( filter != null || schedule == null ) {
            holder.icon.setImageResource(iconResId);
        }

        // The badge marks an invalid trigger only when there is no schedule; a rule with a bad
        // trigger and a schedule shows no badge.
        holder.badge.setVisibility((rule.hasInvalidTrigger() && (schedule == null)) ? View.VISIBLE : View.GONE );

        // Missing or empty text hides the summary view instead of leaving a blank line.
        if (summaryText == null || summaryText.isEmpty()) {
            holder.summary.setVisibility(View.GONE);
        } else {
            holder.summary.setVisibility(View.VISIBLE);
            holder.summary.setText(summaryText);
        }

        // The tag must be this row's rule because the switch listener reads the rule from there.
        holder.enableSwitch.setTag(rule);
        holder.enableSwitch.setOn(rule.getEnabled());

        // If there are no settings, hide the controls
        boolean isSettingVisible = (rule.getScheduleId() != null) || (rule.getDeviceFilterCriteria() != null);

        // Exactly one of the switch and the run button is shown; rules with neither a schedule id
        // nor filter criteria get the run button.
        holder.enableSwitch.setVisibility(isSettingVisible ? View.VISIBLE : View.GONE);
        holder.runButton.setVisibility(isSettingVisible ? View.GONE : View.VISIBLE);
        holder.runButton.setTag(rule);

        return convertView;
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        if ( convertView == null ) {
            convertView = createControlsView(parent);
        }

        ControlsHolder  holder = (ControlsHolder)convertView.getTag();
        DeviceRules.Rule    rule = getItem(position);

        // Buttons that act on a rule carry the rule; delete and cancel carry the holder because
        // they only animate this row.
        holder.editButton.setTag(rule);
        holder.confirmButton.setTag(rule);
        holder.runButton.setTag(rule);

        holder.deleteButton.setTag(holder);
        holder.cancelButton.setTag(holder);

        // INVISIBLE keeps the run container's space in the layout for on-demand rules.
        holder.runButtonContainer.setVisibility((rule.getType() == DeviceRules.Rule.RuleType.ON_DEMAND) ? View.INVISIBLE : View.VISIBLE);

        // A recycled controls view may still be slid open from another rule, so it is returned to
        // the closed state here.
        holder.contentContainer.setTranslationX(0);
        holder.discardConfirmation.setTranslationX(0);
        holder.discardConfirmation.setVisibility(View.INVISIBLE);

        return convertView;
    }


    /**
     * Subscribes the adapter to the four repository streams, each observed via .observeOn(AndroidSchedulers.mainThread()).
     * release() ends these four subscriptions.
     */
    public Observable<DeviceRules.Rule[]>    loadRules(String accountId) {

        // Streams map to actions: account rules are appended, refreshed rules replace the list,
        // updated rules trigger a re-sort, and deleted rules are removed.
        rulesSubscription = ruleManager.getAccountRulesSubject()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(appendAction);

        enabledSubscription = ruleManager.getRefreshedRules()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(replaceAction);

        deviceSubscription = ruleManager.getUpdatedRules()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(sortAction);

        eventSubscription = ruleManager.getDeletedRules()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(updateAction);

        // receive the ExpandableListItemAdapter.ExpandCollapseListener callbacks
        setExpandCollapseListener(this);

        // The returned Observable comes straight from the repository; the adapter's items change
        // through the subscriptions above, not through it.
        return ruleManager.loadRules(accountId);
    }

    public Observable<RuleEvent>   getEvents() {
        // Typed as Observable, so callers cannot call onNext through this reference.
        return eventSubject;
    }

    /**
     * For a host that adds the rule views to a plain container instead of a ListView: the host
     * stands in for the list, so expanding and collapsing a row works there too. Position of a
     * row view = the host's item offset + its index in the container.
     */
    public void setHostInterface(final RecyclerViewScrollHelper.HostInterface host) {
        setListViewWrapper(new ListViewWrapper() {
            @Override
            public ViewGroup getListView() {
                return host.getItemContainer();
            }

            @Override
            public View getChildAt(int index) {
                return host.getItemView(index);
            }

            @Override
            public int getFirstVisiblePosition() {
                return host.getItemOffset();
            }

            @Override
            public int getLastVisiblePosition() {
                // Offset 5 with 3 items in the container gives last position 7, covering positions
                // 5, 6 and 7.
                return host.getItemOffset() + host.getItemCount() - 1;
            }

            @Override
            public int getCount() {
                // This is the adapter's full count; getChildCount is only what the container
                // holds.
                return RuleListAdapter.this.getCount();
            }

            @Override
            public int getChildCount() {
                return host.getItemCount();
            }

            @Override
            public int getHeaderViewsCount() {
                // A plain container has no header rows, so positions need no shift.
                return 0;
            }

            @Override
            public int getPositionForView(View view) {
                return host.getItemOffset() + host.getItemIndex(view);
            }

            @Override
            public ListAdapter getAdapter() {
                return RuleListAdapter.this;
            }

            /**
             * The container itself does not scroll; the nearest ScrollView around it does. With
             * none, the expanded row stays where it is.
             */
            @Override
            public void smoothScrollBy(int distance, int duration) {
                // ScrollView.smoothScrollBy takes no duration, so the given one is not used, and
                // only the vertical distance is passed.
                for (ViewParent parent = host.getItemContainer().getParent(); parent != null; parent = parent.getParent()) {
                    if (parent instanceof ScrollView) {
                        ((ScrollView) parent).smoothScrollBy(0, distance);
                        break;
                    }
                }
            }
        });
    }


    public void release() {
        // Each check skips a stream that loadRules never subscribed.
        if ( rulesSubscription != null ) {
            rulesSubscription.unsubscribe();
        }

        if ( enabledSubscription != null ) {
            enabledSubscription.unsubscribe();
        }

        if ( deviceSubscription != null ) {
            deviceSubscription.unsubscribe();
        }

        if ( eventSubscription != null ) {
            eventSubscription.unsubscribe();
        }
    }

    /**
     * Sorts the list from getItems() in place without notifying. SortRulesAction notifies afterwards
     * itself.
     */
    public void sortRules() {
        Collections.sort(getItems(), ruleComparator);
    }

    Comparator<DeviceRules.Rule>    ruleComparator = new Comparator<DeviceRules.Rule>() {
        public int compare(DeviceRules.Rule rule1, DeviceRules.Rule rule2) {
            // Null labels compare as empty strings and so sort first. Case is ignored, so "apple"
            // comes before "Banana" and "Cat".
            String  str1 = (rule1.getLabel() != null) ? rule1.getLabel() : "";
            String  str2 = (rule2.getLabel() != null) ? rule2.getLabel() : "";

            return str1.compareToIgnoreCase(str2);
        }
    };


    /**
     * Stable ids let the list match rows to rules by getLocalId across re-sorts, so each rule's
     * local id must be unique in the list and unchanged while it is shown.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getLocalId();
    }
}
