/*
 * Shows and edits one device rule as a full-screen view that slides in from the right. setRule
 * keeps the caller's rule and builds a separate edited rule, and start wires the action list to
 * it, creates a header for the rule type and, for an unsaved rule, opens that type's editor at
 * once. The editors, the action editor and the device picker are added to this view's parent and
 * report back through observables, which update mEditedRule and the views. Saving copies the
 * edited rule into the original and hands it to the RuleRepository. The screen signals that it is
 * finished by completing the subject returned from getObservable. The expected call order is
 * newInstance, then start, then stop.
 */
package io.drarino.tokui.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Observer;
import rx.subjects.PublishSubject;
import rx.Subscription;

import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.adapters.RuleActionAdapter;
import io.drarino.tokui.adapters.RuleHighlightAdapter;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.model2.RuleRepository;
import io.drarino.tokui.presenters.RuleActionEditorPresenter;
import io.drarino.tokui.presenters.RuleOnDemandPresenter;
import io.drarino.tokui.presenters.RuleScheduleEditorPresenter;
import io.drarino.tokui.presenters.RuleTriggerEditorPresenter;
import io.drarino.tokui.util.DialogUtils;
import io.drarino.tokui.util.RuleSummaries;
import io.drarino.tokui.util.ThemeColors;

import java.util.Vector;

/**
 * Acts as a one-shot pre-draw listener that runs the enter animation, and as a ScreenController
 * whose start, stop, onResume and onBackPressed are driven by its owner.
 */
public class RuleDetailView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener, ScreenController {

    /**
     * Filled by the generated ViewBinder during onFinishInflate; these fields are null before
     * that.
     */
    @Bind(R.id.action_set_builder)          RuleActionListView mRuleActionListView;
    @Bind(R.id.header_container)            ViewGroup mHeaderContainer;
    @Bind(R.id.rule_detail_progress_container)   View mProgressContainer;
    @Bind(R.id.rule_detail_progress)       ProgressBar mProgress;
    @Bind(R.id.rule_notify_switch)          SwitchView mNotifySwitch;
    @Bind(R.id.hex_corner_bottom)           ScaleImageView mHexCornerImageView;
    @Bind(R.id.screen_title_text)           TextView mTitleText;

    /**
     * Created on the first showDevicePicker and reused afterwards; hiding the picker does not
     * clear this field.
     */
    private DevicePickerView mDevicePicker;
    /**
     * Only the header matching the rule type is created, in createHeaderView; stop stops and
     * clears whichever one exists.
     */
    private RuleOnDemandHeaderView mOnDemandHeaderView;
    private RuleScheduleHeaderView mScheduleHeaderView;
    private RuleDeviceTriggerHeaderView mTriggerHeaderView;
    /**
     * Editors are created lazily in the parent view and set back to null by their stop helpers, so
     * a non-null field means that editor is open.
     */
    private RuleOnDemandEditorView mRuleOnDemandEditor;
    private RuleScheduleEditorView mRuleScheduleEditor;
    private RuleTriggerEditorView mRuleTriggerEditor;
    private RuleActionEditorView mRuleActionEditorView;

    /**
     * May be null, in which case saveRule completes without saving anything.
     */
    private RuleRepository mRuleCollection;
    /**
     * mOriginalRule is the caller's rule object, written only by saveRule; mEditedRule is a new
     * Rule built from it that the editors, the notify switch and the action list work on.
     */
    private DeviceRules.Rule mOriginalRule;
    private DeviceRules.Rule mEditedRule;

    private PublishSubject<RuleDetailView> mEventSubject = PublishSubject.create();

    /**
     * Set when a save starts and reset to null by SaveRuleObserver; while non-null, onClickSave
     * starts no second save and onBackPressed consumes the back press.
     */
    private Subscription mSaveRuleSubscription;
    private Subscription mDevicePickerSubscription;
    private Subscription mRuleTriggerEditorSubscription;
    private Subscription mRuleOnDemandEditorSubscription;

    private Subscription mRuleScheduleEditorSubscription;
    private Subscription mNotifySwitchSubscription;

    private RuleActionAdapter mRuleActionAdapter;

    /**
     * Read only in start, where it becomes the adapter's sort setting, so it must be set before
     * start to have any effect.
     */
    private boolean mIsActionListMutable;

    public RuleDetailView(Context context) {
        super(context);
    }

    public RuleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the result and also shows a prompt. Without actions, a rule that is not on-demand is
     * ready only if it has a notification id; otherwise the action list wiggles and false is
     * returned. For example, a schedule rule with no actions and the notify switch on is ready,
     * while an on-demand rule with no actions never is. With actions, the list is asked to prompt
     * for action setup and true is returned.
     */
    private boolean checkIfReadyToSave() {
        boolean isReady;
        if (!mEditedRule.hasActions()) {
            // A rule without an action is valid only if it is not on-demand and sends a notification
            if (mEditedRule.getType() != DeviceRules.Rule.RuleType.ON_DEMAND) {
                if (mEditedRule.hasNotificationId()) {
                    isReady = true;
                } else {
                    promptToAddDevice();
                    isReady = false;
                }
            } else {
                promptToAddDevice();
                isReady = false;
            }
        } else {
            mRuleActionListView.promptForActionSetup();
            isReady = true;
        }
        return isReady;
    }

    /**
     * Builds the header for the rule's type into mHeaderContainer; tapping the header reopens that
     * type's editor. For a rule not yet saved the editor opens immediately. A type other than the
     * three listed gets no header.
     */
    private void createHeaderView() {
        switch (mEditedRule.getType()) {
            case ON_DEMAND:
            {
                mOnDemandHeaderView = RuleOnDemandHeaderView.create(mHeaderContainer);
                mOnDemandHeaderView.start(mEditedRule);
                mOnDemandHeaderView.getOnClickObservable().subscribe(new Action1<RuleOnDemandHeaderView>() {
                    @Override
                    public void call(RuleOnDemandHeaderView ruleOnDemandHeaderView) {
                        startOnDemandEditor();
                    }
                });
                if (!mEditedRule.isSaved()) {
                    startOnDemandEditor();
                }
                break;
            }
            case SCHEDULE:
            {
                mScheduleHeaderView = RuleScheduleHeaderView.create(mHeaderContainer);
                mScheduleHeaderView.start(mEditedRule);
                mScheduleHeaderView.getOnClickObservable().subscribe(new Action1<RuleScheduleHeaderView>() {
                    @Override
                    public void call(RuleScheduleHeaderView ruleScheduleHeaderView) {
                        startScheduleEditor();
                    }
                });
                if (!mEditedRule.isSaved()) {
                    startScheduleEditor();
                }
                break;
            }
            case DEVICE_LINK:
            {
                mTriggerHeaderView = RuleDeviceTriggerHeaderView.create(mHeaderContainer);
                mTriggerHeaderView.start(mEditedRule);
                mTriggerHeaderView.getOnClickObservable().subscribe(new Action1<RuleDeviceTriggerHeaderView>() {
                    @Override
                    public void call(RuleDeviceTriggerHeaderView ruleDeviceTriggerHeaderView) {
                        startTriggerEditor();
                    }
                });
                if (!mEditedRule.isSaved()) {
                    startTriggerEditor();
                }
                break;
            }
        }
    }

    /**
     * Completing the subject is the signal the owner receives to close this screen.
     */
    private void exitView() {
        mEventSubject.onCompleted();
    }

    /**
     * Fills in only a null or empty label. It describes the rule using the action returned by
     * getActionWithAttributes and that action's device model. It falls back to the default name
     * string when there is no such action, the action has no device id, the collection has no
     * model for it, or the description comes back empty. For example, a rule whose chosen action
     * targets a device missing from the collection gets the default name.
     */
    private void generateRuleLabelIfNecessary() {
        String label = mEditedRule.getLabel();
        if ((label == null) || label.isEmpty()) {
            String unknownLabel = getContext().getString(R.string.rule_name_default);
            DeviceRules.DeviceAction choice = mEditedRule.getActionWithAttributes();
            if (choice != null && choice.getDeviceId() != null) {
                DeviceModel model = DeviceCollectionHolder.getDevices().getModel(choice.getDeviceId());
                if (model != null) {
                    label = RuleSummaries.describeRule(getContext(), model, mEditedRule, choice);
                    if (label.isEmpty()) {
                        label = unknownLabel;
                    }
                } else {
                    label = unknownLabel;
                }
            } else {
                label = unknownLabel;
            }
            mEditedRule.setLabel(label);
        }
    }

    /**
     * Returns null when the rule has no device trigger, the trigger has no device id, or the
     * collection has no model for that id; the trigger editor is started with whatever this
     * returns.
     */
    private DeviceModel getTriggerDeviceModel() {
        DeviceRules.DeviceFilterCriteria trigger = mEditedRule.getDeviceTrigger();
        DeviceModel triggerModel = null;
        if (trigger != null && trigger.getDeviceId() != null) {
            triggerModel = DeviceCollectionHolder.getDevices().getModel(trigger.getDeviceId());
        }
        return triggerModel;
    }

    /**
     * Stops at the first action that has attributes; a null action list, or one where no action
     * has attributes, gives false.
     */
    private boolean hasActiveActions() {
        boolean hasActiveActions = false;
        Vector<DeviceRules.DeviceAction> actions = mEditedRule.getDeviceActions();
        if (actions != null) {
            for (DeviceRules.DeviceAction action : actions) {
                if (action.hasAttributes()) {
                    hasActiveActions = true;
                    break;
                }
            }
        }
        return hasActiveActions;
    }

    /**
     * Unsubscribing here stops picks from reaching onDevicePicked once the picker is hidden.
     */
    private void hideDevicePicker() {
        if (mDevicePicker != null && mDevicePicker.isVisible()) {
            mDevicePicker.hideDevicePicker();
        }
        mDevicePickerSubscription = RxUtils.unsubscribe(mDevicePickerSubscription);
    }

    private void hideProgress() {
        // Cancels any fade-in still running from showProgress before both views are hidden.
        mProgressContainer.animate().cancel();
        mProgressContainer.setVisibility(GONE);
        mProgress.setVisibility(GONE);
    }

    /**
     * Each isBackPressedHandledBy helper returns true only if that child exists and consumed the
     * back press itself; onBackPressed tries them in a fixed order.
     */
    private boolean isBackPressedHandledByDevicePicker() {
        return (mDevicePicker != null) && mDevicePicker.onBackPressed();
    }

    private boolean isBackPressedHandledByOnDemandEditor() {
        return (mRuleOnDemandEditor != null) && mRuleOnDemandEditor.onBackPressed();
    }

    private boolean isBackPressedHandledByRuleActionEditor() {
        return (mRuleActionEditorView != null) && mRuleActionEditorView.onBackPressed();
    }

    private boolean isBackPressedHandledByScheduleEditor() {
        return (mRuleScheduleEditor != null) && mRuleScheduleEditor.onBackPressed();
    }

    private boolean isBackPressedHandledByTriggerEditor() {
        return (mRuleTriggerEditor != null) && mRuleTriggerEditor.onBackPressed();
    }

    private boolean isDevicePickerVisible() {
        return mDevicePicker.getVisibility() == VISIBLE;
    }

    /**
     * Inflating runs onFinishInflate, so the bound fields and the switch subscription exist before
     * setRule runs. start is not called here, so until the owner calls it the action list has no
     * adapter and no header exists.
     */
    public static RuleDetailView newInstance(ViewGroup parent, DeviceRules.Rule rule, RuleRepository ruleCollection) {
        RuleDetailView view = (RuleDetailView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_rule_detail, parent, false);
        parent.addView(view);
        view.setRule(rule);
        view.setRuleCollection(ruleCollection);
        return view;
    }

    /**
     * Discards the edit: nothing is copied back to the original rule, and the subject completes
     * only after the slide-out animation ends.
     */
    @OnClick(R.id.rule_action_cancel)
    void onClickCancel() {
        startExitAnimation().withEndAction(new Runnable() {
            @Override
            public void run() {
                exitView();
            }
        });
    }

    /**
     * ADD opens the device picker; any other event opens the action editor for the tapped action.
     */
    private void onClickActionItem(RuleActionListView.OnClickInfo info) {
        if (info.event == RuleActionListView.Event.ADD) {
            showDevicePicker();
        } else {
            startRuleActionEditor(info.action);
        }
    }

    private void onDevicePicked(DeviceModel modelInfo) {
        // If the selected device is already in the list, remove it, otherwise open the action editor for it
        DeviceRules.DeviceAction choice = mEditedRule.getActionForDevice(modelInfo.getId());
        if (choice != null) {
            mRuleActionAdapter.removeAction(choice);
        } else {
            // The new action is not added to the rule here; onRuleActionEditorEvent adds it only
            // when the editor reports SAVE.
            choice = new DeviceRules.DeviceAction();
            choice.setDeviceId(modelInfo.getId());
            startRuleActionEditor(choice);
        }
        updateDevicePicker();
        updateViews();
    }

    /**
     * REMOVE drops the editor's action from the adapter. SAVE adds the action only when the rule
     * has no action yet for that device, so one device never gets a second action this way. Other
     * results change no actions. Every result refreshes the list and the picker and then closes
     * the editor.
     */
    private void onRuleActionEditorEvent(RuleActionEditorPresenter.ActionResult result) {
        if (result == RuleActionEditorPresenter.ActionResult.REMOVE) {
            DeviceRules.DeviceAction updatedAction = mRuleActionEditorView.getPresenter().getRuleAction();
            mRuleActionAdapter.removeAction(updatedAction);
        } else if (result == RuleActionEditorPresenter.ActionResult.SAVE) {
            DeviceRules.DeviceAction updatedAction = mRuleActionEditorView.getPresenter().getRuleAction();
            if (mEditedRule.getActionForDevice(updatedAction.getDeviceId()) == null) {
                mRuleActionAdapter.addAction(updatedAction);
            }
        }
        mRuleActionListView.getAdapter().notifyDataChanged();
        updateDevicePicker();
        stopRuleActionEditor();
    }

    /**
     * Copies the id of the rule returned by the repository into the edited rule, then completes
     * the subject and hides the progress overlay.
     */
    private void onRuleSaved(DeviceRules.Rule rule) {
        mEditedRule.setRuleId(rule.getRuleId());
        mEventSubject.onCompleted();
        hideProgress();
    }

    /**
     * A save starts only if checkIfReadyToSave passes and no save is running. Because
     * checkIfReadyToSave is evaluated first, its prompts still appear while a save is in progress.
     * The saved rule reaches onRuleSaved through SaveRuleObserver.
     */
    @OnClick(R.id.rule_action_save)
    void onClickSave() {
        boolean isSaving = (mSaveRuleSubscription != null);
        if (checkIfReadyToSave() && !isSaving) {
            showProgress();
            // Chaining the exit animation with doOnCompleted means it runs only when the save
            // succeeds; on an error it is skipped and SaveRuleObserver.onError shows a dialog
            // instead.
            mSaveRuleSubscription = saveRule().doOnCompleted(new rx.functions.Action0() {
                @Override
                public void call() {
                    startExitAnimation().withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            exitView();
                        }
                    });
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SaveRuleObserver(this));
        }
    }

    /**
     * Copies the edited rule into the original object before saving, so the caller's rule holds
     * the edits even if the save then fails. With no repository it returns an empty observable,
     * which completes without an item, so onRuleSaved is not called.
     */
    private Observable<DeviceRules.Rule> saveRule() {
        Observable<DeviceRules.Rule> saveRuleObservable;
        if (mRuleCollection != null) {
            mOriginalRule.copyFrom(mEditedRule);
            saveRuleObservable = mRuleCollection.saveRule(mOriginalRule).observeOn(AndroidSchedulers.mainThread());
        } else {
            saveRuleObservable = Observable.empty();
        }
        return saveRuleObservable;
    }

    /**
     * A static class that receives the view through RxUtils.ViewObserver instead of capturing it
     * as an inner class would; each callback gets the view as its first argument.
     */
    private static class SaveRuleObserver extends RxUtils.ViewObserver<DeviceRules.Rule, RuleDetailView> {
        public SaveRuleObserver(RuleDetailView locationView) {
            super(locationView);
        }

        @Override
        public void onCompleted(RuleDetailView view) {
            view.mSaveRuleSubscription = null;
        }

        /**
         * Resets the save flag so the user can try again, and passes the status code that
         * DrarinoClient extracts from the throwable to the error dialog.
         */
        @Override
        public void onError(RuleDetailView view, Throwable e) {
            view.mSaveRuleSubscription = null;
            view.hideProgress();
            DialogUtils.showErrorDialog(view.getContext(), DrarinoClient.getStatusCode(e));
        }

        @Override
        public void onNext(RuleDetailView view, DeviceRules.Rule rule) {
            view.onRuleSaved(rule);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding comes first because every later step uses the bound fields.
        ButterKnife.bind(this);

        // Enabling CHANGING makes the list also animate layout changes of existing children, not
        // only children being added or removed.
        mRuleActionListView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        // The handler writes to mEditedRule, which is null until setRule runs, so the switch must
        // not fire before a rule is set.
        mNotifySwitchSubscription = mNotifySwitch.getObservable().subscribe(new Action1<SwitchView>() {
            @Override
            public void call(SwitchView switchView) {
                // Turning the switch on stores a fixed notification id on the rule; turning it off
                // stores null.
                String notificationId = switchView.isOn() ? "85c796b4-c08c-4bcd-bb9f-2f5fa850e5f9" : null;
                mEditedRule.setAccountNotificationId(notificationId);
            }
        });

        // The hex corner image takes the draw scale that HexView derives from the resources.
        final float drawScale = HexView.getDrawScale(getResources());
        mHexCornerImageView.setScale(drawScale);

        Analytics.trackScreen("Rule Detail");

        // Registers for a single pre-draw callback so the enter animation starts once the width is
        // known.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean onPreDraw() {
        // Removing the listener first makes this run only once. At the first pre-draw the view is
        // laid out, so getWidth returns its real width.
        getViewTreeObserver().removeOnPreDrawListener(this);

        setTranslationX(getWidth());
        startEnterAnimation();

        // Skipping this frame keeps the view from being drawn at its final position before the
        // slide-in begins.
        return false; // cancel current draw() operation
    }

    @Override
    public void onResume() {
        updateViews();
    }

    /**
     * Called from checkIfReadyToSave whenever a rule lacks the action it needs.
     */
    public void promptToAddDevice() {
        final int ANIMATION_ID = R.anim.wiggle;
        Animation animation = AnimationUtils.loadAnimation(getContext(), ANIMATION_ID);
        mRuleActionListView.startAnimation(animation);
    }

    public void setIsActionListMutable(boolean isMutable) {
        mIsActionListMutable = isMutable;
    }

    /**
     * Must run before start and before the notify switch is used, since both read mEditedRule.
     */
    public void setRule(DeviceRules.Rule rule) {
        mOriginalRule = rule;
        mEditedRule = new DeviceRules.Rule(rule);
    }

    public void setRuleCollection(RuleRepository ruleCollection) {
        mRuleCollection = ruleCollection;
    }

    /**
     * Does nothing when no rule was set. Otherwise it wires the action list to the rule's action
     * vector, creating an empty vector first so the adapter is never given null. It then builds
     * the header, which may open an editor at once, and refreshes the screen through onResume.
     */
    @Override
    public void start() {
        if (mEditedRule != null) {
            mRuleActionAdapter = new RuleActionAdapter();
            mRuleActionAdapter.setSortEnabled(mIsActionListMutable);
            mRuleActionListView.setAdapter(mRuleActionAdapter);
            mRuleActionListView.getItemOnClickObservable().subscribe(new Action1<RuleActionListView.OnClickInfo>() {
                @Override
                public void call(RuleActionListView.OnClickInfo event) {
                    onClickActionItem(event);
                }
            });

            if (mEditedRule.getDeviceActions() == null) {
                mEditedRule.setDeviceActions(new Vector<DeviceRules.DeviceAction>());
            }
            mRuleActionAdapter.setActions(mEditedRule.getDeviceActions());

            createHeaderView();
            updateTitle();
            onResume();
        }
    }

    /**
     * Starts off-screen at the right and slides to x = 0 over 300 ms; for a width of 1080 the
     * translation goes from 1080 to 0.
     */
    public void startEnterAnimation() {
        setTranslationX(getWidth());
        animate().translationX(0.0f).setDuration(300L);
    }

    /**
     * Returns the animator so callers can attach withEndAction; the view slides fully off to the
     * right over 300 ms.
     */
    public ViewPropertyAnimator startExitAnimation() {
        return animate().translationX(getWidth()).setDuration(300L);
    }

    /**
     * Tears down every child screen and the switch subscription, then detaches this view from its
     * parent. Editors close through their close animations and stop themselves when those
     * animations finish, while the fields are cleared right away.
     */
    @Override
    public void stop() {
        hideDevicePicker();

        if (mScheduleHeaderView != null) {
            mScheduleHeaderView.stop();
            mScheduleHeaderView = null;
        }
        if (mTriggerHeaderView != null) {
            mTriggerHeaderView.stop();
            mTriggerHeaderView = null;
        }
        if (mOnDemandHeaderView != null) {
            mOnDemandHeaderView.stop();
            mOnDemandHeaderView = null;
        }
        stopRuleActionEditor();
        stopTriggerEditor();
        stopScheduleEditor();
        stopOnDemandEditor();

        mNotifySwitchSubscription = RxUtils.unsubscribe(mNotifySwitchSubscription);

        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    /**
     * On the first call, the picker is built in the parent with an adapter fed by the device
     * collection merged with profile changes. That feed is filtered to devices whose presentation
     * has groups with writable controls. Later calls only refresh the existing adapter. Every call
     * subscribes to the picker's picks again.
     */
    private void showDevicePicker() {
        if (mDevicePicker == null) {
            mDevicePicker = DevicePickerView.newInstance((ViewGroup) getParent());
            RuleHighlightAdapter adapter = new RuleHighlightAdapter(getContext(), ThemeColors.ColorArea.popover, mEditedRule);

            Observable<DeviceModel> devices = DeviceCollectionHolder.getDevices().getDevices()
                    .mergeWith(DeviceCollectionHolder.getDevices().observeProfileChanges())
                    .filter(new Func1<DeviceModel, Boolean>() {
                        @Override
                        public Boolean call(DeviceModel deviceModel) {
                            DeviceProfile.Presentation presentation = deviceModel.getPresentation();
                            return (presentation != null) && (presentation.hasGroupsWithWritableControls(deviceModel.getProfile()));
                        }
                    });
            adapter.bindDevices(devices);

            mDevicePicker.start(adapter);
        } else {
            updateDevicePicker();
        }

        mDevicePicker.setTitle(getResources().getString(R.string.rule_device_picker_prompt));
        // Picks go to onDevicePicked; errors are only logged, and completion clears the
        // subscription field.
        mDevicePickerSubscription = mDevicePicker.getObservable().subscribe(new Observer<DeviceModel>() {
            @Override
            public void onCompleted() {
                mDevicePickerSubscription = null;
            }

            @Override
            public void onError(Throwable throwable) {
                Analytics.logError(throwable);
            }

            @Override
            public void onNext(DeviceModel deviceModel) {
                onDevicePicked(deviceModel);
            }
        });

        mDevicePicker.showDevicePicker();
    }

    /**
     * Fades the progress overlay in from fully transparent over 300 ms; hideProgress cancels this
     * fade.
     */
    private void showProgress() {
        mProgressContainer.setVisibility(VISIBLE);
        mProgressContainer.setAlpha(0.0f);
        mProgressContainer.animate().alpha(1.0f).setDuration(300L);
        mProgress.setVisibility(VISIBLE);
    }

    /**
     * Opens the editor only if none is already open, so repeated header taps do not stack editors.
     * CANCEL closes the whole screen when the editor reports the rule was never completed, for
     * example when the user cancels the editor that opened automatically for a new rule. Any other
     * result refreshes the views and calls checkIfReadyToSave only for its prompt, ignoring the
     * result. In every case the editor is then closed.
     */
    private void startOnDemandEditor() {
        if (mRuleOnDemandEditor == null) {
            mRuleOnDemandEditor = RuleOnDemandEditorView.newInstance((ViewGroup)getParent());
            mRuleOnDemandEditor.start(mEditedRule);
            mRuleOnDemandEditorSubscription = mRuleOnDemandEditor.getObservable().subscribe(new Action1<RuleOnDemandPresenter.EditorResult>() {
                @Override
                public void call(RuleOnDemandPresenter.EditorResult result) {
                    if (result == RuleOnDemandPresenter.EditorResult.CANCEL) {
                        if (!mRuleOnDemandEditor.isRuleEditComplete()) {
                            exitView();
                        }
                    } else {
                        updateViews();
                        checkIfReadyToSave();
                    }
                    stopOnDemandEditor();
                }
            });
        }
    }

    /**
     * Only one action editor can be open; a request while one is open is ignored. The device model
     * is looked up by id and passed as returned.
     */
    private void startRuleActionEditor(DeviceRules.DeviceAction deviceAction) {
        if (mRuleActionEditorView == null) {
            mRuleActionEditorView = RuleActionEditorView.newInstance((ViewGroup) getParent());

            DeviceModel deviceModel = DeviceCollectionHolder.getDevices().getModel(deviceAction.getDeviceId());
            mRuleActionEditorView.start(deviceModel, deviceAction, mEditedRule);

            mRuleActionEditorView.getEventObservable().subscribe(new Action1<RuleActionEditorPresenter.ActionResult>() {
                @Override
                public void call(RuleActionEditorPresenter.ActionResult result) {
                    onRuleActionEditorEvent(result);
                }
            });
        }
    }

    /**
     * Follows the same pattern as startOnDemandEditor: CANCEL on an incomplete rule closes the
     * screen, and any other outcome refreshes the views and prompts.
     */
    private void startScheduleEditor() {
        if (mRuleScheduleEditor == null) {
            mRuleScheduleEditor = RuleScheduleEditorView.newInstance((ViewGroup) getParent());
            mRuleScheduleEditor.start(mEditedRule);
            mRuleScheduleEditorSubscription = mRuleScheduleEditor.getObservable().subscribe(new Action1<RuleScheduleEditorPresenter.Outcome>() {
                @Override
                public void call(RuleScheduleEditorPresenter.Outcome result) {
                    if (result == RuleScheduleEditorPresenter.Outcome.CANCEL) {
                        if (!mRuleScheduleEditor.isRuleEditComplete()) {
                            exitView();
                        }
                    } else {
                        updateViews();
                        checkIfReadyToSave();
                    }
                    stopScheduleEditor();
                }
            });

        }
    }

    /**
     * Unlike the other editors, CANCEL closes the screen only for a rule that is not yet saved and
     * whose edit is incomplete; cancelling on a saved rule just closes the editor.
     */
    private void startTriggerEditor() {
        if (mRuleTriggerEditor == null) {
            mRuleTriggerEditor = RuleTriggerEditorView.newInstance((ViewGroup) getParent());
            mRuleTriggerEditor.start(getTriggerDeviceModel(), mEditedRule);
            mRuleTriggerEditorSubscription = mRuleTriggerEditor.getObservable().subscribe(new Action1<RuleTriggerEditorPresenter.Outcome>() {
                @Override
                public void call(RuleTriggerEditorPresenter.Outcome result) {
                    if (result == RuleTriggerEditorPresenter.Outcome.CANCEL) {
                        if (!mEditedRule.isSaved() && !mRuleTriggerEditor.isRuleEditComplete()) {
                            exitView();
                        }
                    } else {
                        updateViews();
                        checkIfReadyToSave();
                    }
                    stopTriggerEditor();
                }
            });
        }
    }

    /**
     * The field is cleared and the result subscription dropped at once, while the editor view is
     * stopped only after its close animation completes, so a new editor can open during that
     * animation.
     */
    private void stopOnDemandEditor() {
        if (mRuleOnDemandEditor != null) {
            mRuleOnDemandEditor.playCloseAnimation().subscribe(new Action1<RuleOnDemandEditorView>() {
                @Override
                public void call(RuleOnDemandEditorView view) {
                    view.stop();
                }
            });
            mRuleOnDemandEditorSubscription = RxUtils.unsubscribe(mRuleOnDemandEditorSubscription);
            mRuleOnDemandEditor = null;
        }
    }

    /**
     * The action editor's event subscription is not stored, so only the field is cleared here.
     */
    private void stopRuleActionEditor() {
        if (mRuleActionEditorView != null) {
            mRuleActionEditorView.playCloseAnimation().subscribe(new Action1<RuleActionEditorView>() {
                @Override
                public void call(RuleActionEditorView view) {
                    view.stop();
                }
            });
            mRuleActionEditorView = null;
        }
    }

    private void stopScheduleEditor() {
        if (mRuleScheduleEditor != null) {
            mRuleScheduleEditor.playCloseAnimation().subscribe(new Action1<RuleScheduleEditorView>() {
                @Override
                public void call(RuleScheduleEditorView view) {
                    view.stop();
                }
            });
            mRuleScheduleEditorSubscription = RxUtils.unsubscribe(mRuleScheduleEditorSubscription);
            mRuleScheduleEditor = null;
        }
    }

    private void stopTriggerEditor() {
        if (mRuleTriggerEditor != null) {
            mRuleTriggerEditor.playCloseAnimation().subscribe(new Action1<RuleTriggerEditorView>() {
                @Override
                public void call(RuleTriggerEditorView view) {
                    view.stop();
                }
            });
            mRuleTriggerEditorSubscription = RxUtils.unsubscribe(mRuleTriggerEditorSubscription);
            mRuleTriggerEditor = null;
        }
    }

    /**
     * Redraws the picker's list after the rule's actions change; does nothing until the picker
     * exists.
     */
    private void updateDevicePicker() {
        if (mDevicePicker != null) {
            mDevicePicker.getDeviceModelAdapter().notifyDataSetChanged();
        }
    }

    /**
     * With a label, the rule_setup_format string is used with the label inserted; with a null or
     * empty label, the plain rule_setup_rule string is used.
     */
    private void updateTitle() {
        String name = mEditedRule.getLabel();
        String title;
        if ((name != null) && !name.isEmpty()) {
            title = getContext().getString(R.string.rule_setup_format, name);
        } else {
            title = getContext().getString(R.string.rule_setup_rule);
        }
        mTitleText.setText(title);
    }

    /**
     * Also sets the notify switch from the rule's notification id; the on-demand header gets no
     * update call here.
     */
    private void updateViews() {
        updateTitle();

        if (mTriggerHeaderView != null) {
            mTriggerHeaderView.updateViews();
        }
        if (mScheduleHeaderView != null) {
            mScheduleHeaderView.updateViews();
        }

        mNotifySwitch.setOn(mEditedRule.hasNotificationId());
    }

    /**
     * Returns true when the back press is consumed while the screen stays: an open child handled
     * it (checked in the order action editor, picker, trigger, on-demand, schedule), or a save is
     * running. Otherwise back means save. An unsaved rule with no active action and no label is
     * abandoned by completing the subject, and false is returned. A rule passing
     * checkIfReadyToSave starts a save and returns false. A failing rule returns true and stays,
     * with the prompt shown.
     */
    @Override
    public boolean onBackPressed() {
        boolean dismissView;
        if (    isBackPressedHandledByRuleActionEditor()
                || isBackPressedHandledByDevicePicker()
                || isBackPressedHandledByTriggerEditor()
                || isBackPressedHandledByOnDemandEditor()
                || isBackPressedHandledByScheduleEditor()
                || (mSaveRuleSubscription != null)) {
            dismissView = true;
        } else {
            if (!mEditedRule.isSaved()) {
                // For a new rule, we require an actively configured action or a valid label
                if (hasActiveActions()) {
                    generateRuleLabelIfNecessary();
                } else if ((mEditedRule.getLabel() == null) || (mEditedRule.getLabel().isEmpty())) {
                    exitView();
                    return false;
                } else {
                    generateRuleLabelIfNecessary();
                }
            }
            if (checkIfReadyToSave()) {
                showProgress();
                // No exit animation is chained here; the screen closes when onRuleSaved completes
                // the subject.
                mSaveRuleSubscription = saveRule().subscribe(new SaveRuleObserver(this));
                dismissView = false;
            } else {
                dismissView = true;
            }
        }
        return dismissView;
    }

    private Runnable mHideDeviceListEndAction = new Runnable() {
        @Override
        public void run() {
            mDevicePicker.setVisibility(INVISIBLE);
        }
    };

    /**
     * Subscribers learn the screen is finished through onCompleted, from cancel, save or
     * abandoning a new rule; the shown code emits no items.
     */
    public Observable<RuleDetailView> getObservable() {
        return mEventSubject;
    }
}
