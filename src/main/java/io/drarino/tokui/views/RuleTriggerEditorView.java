/*
 * A panel for editing a rule's trigger. It slides up on its first draw, lets the user rename the
 * rule inline, choose a trigger device from a picker, and fill a container with condition controls
 * before saving or cancelling. start creates a RuleTriggerEditorPresenter once and hands it this
 * view. The presenter and other callers then use the public methods to set text, drawables,
 * visibility and prompts. The view keeps its state in visibility: the name container being visible
 * means the editor is open, and prompt 2 being visible means device selection is showing. Save,
 * back and editor-done first pass any typed name to the presenter. Most methods read mPresenter,
 * so start must come first. stop pauses the presenter and detaches the view from its parent.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.graphics.Rect;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Observer;
import rx.subjects.PublishSubject;
import rx.Subscription;

import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.drawables.ImageDrawable;
import io.drarino.tokui.adapters.DeviceListAdapter;
import io.drarino.tokui.presenters.RuleTriggerEditorPresenter;
import io.drarino.tokui.util.ThemeColors;

public class RuleTriggerEditorView extends LinearLayout implements ViewTreeObserver.OnDrawListener {

    @Bind(R.id.scroll_view)                     ScrollView              mScrollView;
    @Bind(R.id.trigger_hex)                     HexView                 mHexView;
    @Bind(R.id.trigger_rule_name)		        TextView 		        mRuleNameText;
    @Bind(R.id.trigger_device_text)		        TextView 		        mTriggerDeviceText;
    /**
     * The visibility of this container is the flag read by isRuleNameEditorVisible.
     */
    @Bind(R.id.rule_name_container)             View                    mRuleNameContainer;
    @Bind(R.id.rule_name_prompt_text)		    DrarinoTextView           mNamePromptText;
    @Bind(R.id.rule_name_edit_text)		        DrarinoEditText 		    mNameEditText;
    @Bind(R.id.trigger_select_prompt_1)         View                    mTriggerSelectPrompt1;
    /**
     * The visibility of this prompt is the flag read by isTriggerSelectVisible. Prompt 1 cannot
     * serve, because the name editor also hides it.
     */
    @Bind(R.id.trigger_select_prompt_2)         View                    mTriggerSelectPrompt2;
    @Bind(R.id.trigger_select_conditions_prompt)View                    mTriggerSelectConditionsPrompt;
    @Bind(R.id.trigger_chevron_1)               View                    mTriggerSelectChevron1;
    @Bind(R.id.trigger_chevron_2)               View                    mTriggerSelectChevron2;
    @Bind(R.id.trigger_attribute_container)		ViewGroup 		        mConditionControlContainer;
    @Bind(R.id.rule_notify_setup)               RuleNotifySetupView     mRuleNotifySetup;
    @Bind(R.id.trigger_save)                    Button                  mSaveButton;

    private RuleTriggerEditorPresenter mPresenter;
    /**
     * The running-hex background is built once in onFinishInflate and reused by every
     * setHexDrawable call.
     */
    private ImageDrawable mHexImage;

    /**
     * Held so hideDevicePicker can end the picker subscription. onCompleted sets it back to null.
     */
    private Subscription mDevicePickerSubscription;
    /**
     * Created on the first showDevicePicker call inside this view's parent and reused on later
     * calls.
     */
    private DevicePickerView mDevicePicker;


    public RuleTriggerEditorView(Context context) {
        super(context);
    }

    public RuleTriggerEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleTriggerEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * The picker is hidden only when it exists and is visible. The subscription is passed to
     * RxUtils.unsubscribe either way, and the returned value is kept.
     */
    private void hideDevicePicker() {
        if (mDevicePicker != null && mDevicePicker.isVisible()) {
            mDevicePicker.hideDevicePicker();
        }
        mDevicePickerSubscription = RxUtils.unsubscribe(mDevicePickerSubscription);
    }

    private boolean isDevicePickerVisible() {
        return mDevicePicker != null && mDevicePicker.isVisible();
    }

    /**
     * Inflating without attaching and then calling addView appends the editor as the parent's last
     * child. The cast requires the layout's root to be this class.
     */
    public static RuleTriggerEditorView newInstance(ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RuleTriggerEditorView view = (RuleTriggerEditorView) inflater.inflate(R.layout.view_rule_trigger_editor, parent, false);
        parent.addView(view);
        return view;
    }


    private void onDevicePicked(DeviceModel device) {
        // The presenter learns of the device before the picker and the device-select prompts are
        // hidden.
        mPresenter.setDevice(device);

        hideDevicePicker();
        hideTriggerDeviceSelect();
    }

    /**
     * Hands the current edit text to the presenter without closing the editor.
     */
    private void onRuleNameEditComplete() {
        String str = mNameEditText.getText().toString();
        mPresenter.setRuleName(str);
    }



    public void clearControls() {
        mConditionControlContainer.removeAllViews();
    }

    public ViewGroup getConditionControlContainer() {
        return mConditionControlContainer;
    }

    public Observable<RuleTriggerEditorPresenter.Outcome> getObservable() {
        // Needs start first, because the stream comes from the presenter.
        return mPresenter.getResults();
    }


    public RuleTriggerEditorPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * While the editor is open this returns the text typed so far, which may not have reached the
     * presenter yet. Otherwise it returns the label's text.
     */
    public String getRuleNameText() {

        String name;
        if (isRuleNameEditorVisible()) {
            name = mNameEditText.getText().toString();
        }
        else {
            name = mRuleNameText.getText().toString();
        }

        return name;
    }

    /**
     * The name is refreshed from the presenter, and typed text is not flushed here. Closing the
     * editor this way drops edits that onRuleNameEditComplete has not already passed on. Prompt 1
     * comes back only when the device-select region is showing, matching what
     * showTriggerDeviceSelect would set.
     */
    public void hideRuleNameEditor() {
        mNameEditText.hideKeyboard();
        mNameEditText.clearFocus();

        if (mRuleNameContainer.getVisibility() == VISIBLE) {
            mRuleNameContainer.setVisibility(GONE);

            if (isTriggerSelectVisible()) {
                mTriggerSelectPrompt1.setVisibility(VISIBLE);
            }
        }
        mRuleNameText.setVisibility(VISIBLE);
        mRuleNameText.setText(mPresenter.getRuleName());
    }


    /**
     * The inverse of showTriggerDeviceSelect: prompts and chevrons give way to the chosen device's
     * text and the conditions prompt.
     */
    public void hideTriggerDeviceSelect() {
        mTriggerSelectChevron1.setVisibility(GONE);
        mTriggerSelectChevron2.setVisibility(GONE);
        mTriggerSelectPrompt1.setVisibility(GONE);
        mTriggerSelectPrompt2.setVisibility(GONE);
        mTriggerDeviceText.setVisibility(VISIBLE);

        mTriggerSelectConditionsPrompt.setVisibility(VISIBLE);
    }


    public boolean isRuleEditComplete() {
        return mPresenter.canSave();
    }


    public boolean isRuleNameEditorVisible() {
        return (mRuleNameContainer.getVisibility() == VISIBLE);
    }

    public boolean isTriggerSelectVisible() {
        return (mTriggerSelectPrompt2.getVisibility() == VISIBLE);
    }

    /**
     * When the picker is showing, back goes to the picker and this returns true. Otherwise any
     * open name edit is flushed, and the presenter's onDoneClicked decides the result.
     */
    public boolean onBackPressed() {

        boolean done = true;

        if (isDevicePickerVisible()) {
            mDevicePicker.onBackPressed();
        }
        else {
            if (isRuleNameEditorVisible()) {
                onRuleNameEditComplete();
            }
            done = mPresenter.onDoneClicked();
        }

        return done;
     }

    @OnClick(R.id.trigger_cancel)
    void onClickCancel() {
        mPresenter.onCancelClicked();
    }

    @OnClick(R.id.trigger_save)
    void onClickSave() {
        // Flushes the typed name first so the presenter saves what is on screen.
        if (isRuleNameEditorVisible()) {
            onRuleNameEditComplete();
        }
        mPresenter.onSaveClicked();
    }

    @OnClick(R.id.trigger_rule_name)
    void onClickToRename(View view) {
        showRuleNameEditor();
    }

    @OnClick(R.id.trigger_hex)
    void onClickTriggerHex(View view) {
        // The hex tap is only reported; the presenter decides whether to open the picker.
        mPresenter.onDevicePickerClicked();
    }

    @Override
    public void onDraw() {
        // Removed once this draw ends (none may be removed while they are dispatched), so only the
        // first draw starts the slide. By then the measured height is known, so the view starts a
        // full height below and slides up over 400 ms.
        post(new Runnable() {
            @Override
            public void run() {
                getViewTreeObserver().removeOnDrawListener(RuleTriggerEditorView.this);
            }
        });

        // For example, with a measured height of 800 px the view jumps to translationY 800 and
        // eases back to 0 over the 400 ms.
        setTranslationY(getMeasuredHeight());
        animate().translationY(0)
                .setDuration(400)
                .setInterpolator(new FastOutSlowInInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The keyboard opens only after the slide ends, and only if the name
                        // editor is open by then.
                        if (isRuleNameEditorVisible()) {
                            mNameEditText.showKeyboard();
                        }
                    }
                });
    }

    @OnEditorAction(R.id.rule_name_edit_text)
    public boolean onEditorActionName(TextView v, int actionId, KeyEvent event) {
        // Only a done action or key flushes the name. The method returns true for every action, so
        // the edit text keeps focus and the editor stays open.
        if (DrarinoEditText.isDone(actionId, event)) {
            onRuleNameEditComplete();
        }
        return true;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before the drawable setup below, which uses mHexView.
        ButterKnife.bind(this);

        // The view starts as a wand on a grey standby hex. mHexImage is prepared now but shown
        // only once setHexDrawable is called.
        mHexImage = new ImageDrawable(getResources(), R.drawable.devices_hex_running, R.color.colors_device_online_background);

        // Set up the initial view of the trigger device region.
        ImageDrawable wandDrawable = new ImageDrawable(getContext(), R.drawable.rules_icon_wand);
        mHexView.setDrawable(wandDrawable);

        ImageDrawable hexDrawable = new ImageDrawable(getResources(), R.drawable.rules_icon_grey_hex, R.color.colors_device_standby_background);
        mHexView.setHexDrawable(hexDrawable);
    }

    void performClickOnCancel() {
        // Clicking the real button sends the call through the same debounced listener and
        // onClickCancel that a user tap would.
        View button = findViewById(R.id.trigger_cancel);
        button.performClick();
    }

    /**
     * Slides the panel down by its measured height over 400 ms but does not remove it. A
     * PublishSubject does not replay, so the caller must subscribe before the animation ends to
     * receive the single emission of this view and the completion.
     */
    public Observable<RuleTriggerEditorView> playCloseAnimation() {
        final PublishSubject<RuleTriggerEditorView> endAnimationSubject = PublishSubject.create();

        animate().translationY(getMeasuredHeight())
                .setDuration(400)
                .setInterpolator(new FastOutSlowInInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        endAnimationSubject.onNext(RuleTriggerEditorView.this);
                        endAnimationSubject.onCompleted();
                    }
                });

        return endAnimationSubject;
    }

    /**
     * The editor is opened only if closed, so text already typed is not reset.
     */
    public void promptForRuleName() {
        if (!isRuleNameEditorVisible()) {
            showRuleNameEditor();
        }

        // Position the prompt at the top of the scroll region.
        Rect headerRect = new Rect();
        mNamePromptText.getHitRect(headerRect);
        // The hit rect is in the parent's coordinates. Setting top to 0 stretches it from the
        // parent's top to the prompt's bottom, so the scroll request brings the prompt to the top.
        headerRect.top = 0;
        mNamePromptText.requestRectangleOnScreen(headerRect);

        // Animate and show the keyboard
        Animation wiggle = AnimationUtils.loadAnimation(getContext(), R.anim.wiggle);
        mNameEditText.startAnimation(wiggle);
        mNameEditText.showKeyboard();
    }

    public void promptForTrigger() {

        // One loaded animation is shared by both chevrons so they wiggle together. While device
        // selection shows, the chevrons wiggle; otherwise the conditions prompt does.
        Animation wiggle = AnimationUtils.loadAnimation(getContext(), R.anim.wiggle);
        if (isTriggerSelectVisible()) {
            mTriggerSelectChevron1.startAnimation(wiggle);
            mTriggerSelectChevron2.startAnimation(wiggle);
        }
        else {
            mTriggerSelectConditionsPrompt.startAnimation(wiggle);
        }
    }


    /**
     * Each call pairs the given icon with the running hex, replacing the grey standby hex set at
     * inflation.
     */
    public void setHexDrawable(HexDrawable drawable) {
        mHexView.setDrawable(drawable);
        mHexView.setHexDrawable(mHexImage);
    }

    public void setSaveButtonTitle(int titleId) {
        mSaveButton.setText(titleId);
    }


    public void setTriggerDeviceText(String text) {
        mTriggerDeviceText.setText(text);
    }

    public void showDevicePicker() {
        // Create the device picker
        if (mDevicePicker == null) {
            // Create the device picker
            mDevicePicker = DevicePickerView.newInstance((ViewGroup) getParent());

            // Populate picker with devices that can be controlled.
            DeviceListAdapter adapter = new DeviceListAdapter(getContext(), ThemeColors.ColorArea.popover);
            // Devices come from the collection plus its profile-change stream, and only those with
            // a presentation and at least one control pass. A device whose presentation is null,
            // or has a control count of 0, never appears.
            adapter.bindDevices(DeviceCollectionHolder.getDevices().getDevices()
                    .mergeWith(DeviceCollectionHolder.getDevices().observeProfileChanges())
                    .filter(new rx.functions.Func1<DeviceModel, Boolean>() {
                        @Override
                        public Boolean call(DeviceModel deviceModel) {
                            DeviceProfile.Presentation presentation = deviceModel.getPresentation();
                            return (presentation != null && presentation.getControlCount() > 0);
                        }
                    })
            );

            mDevicePicker.start(adapter);
        }

        mDevicePicker.setTitle(getResources().getString(R.string.rule_device_trigger_picker_prompt));

        // Each call subscribes again and replaces the stored subscription. A pick goes to
        // onDevicePicked, which hides the picker and ends the subscription, while errors are only
        // logged.
        mDevicePickerSubscription = mDevicePicker.getObservable().subscribe(new Observer<DeviceModel>() {
            @Override
            public void onCompleted() {
                mDevicePickerSubscription = null;
            }

            @Override
            public void onError(Throwable error) {
                Analytics.logError(error);
            }

            @Override
            public void onNext(DeviceModel device) {
                onDevicePicked(device);
            }
        });

        mDevicePicker.showDevicePicker();

    }

    public void showRuleNameEditor() {
        // Does nothing when the editor is already open. Otherwise it swaps the label for the edit
        // field filled with the presenter's current name.
        if (mRuleNameContainer.getVisibility() != VISIBLE) {
            mRuleNameContainer.setVisibility(VISIBLE);
            mRuleNameText.setVisibility(GONE);
            mNameEditText.setText(mPresenter.getRuleName());
            mNameEditText.showKeyboard();

            // If the device selection region is visible, hide the first prompt.
            if (isTriggerSelectVisible()) {
                mTriggerSelectPrompt1.setVisibility(GONE);
            }
        }
    }

    public void showTriggerDeviceSelect() {
        // Prompt 1 shows only while the name editor is closed, because the editor takes its place.
        if (isRuleNameEditorVisible()) {
            mTriggerSelectPrompt1.setVisibility(GONE);
        }
        else {
            mTriggerSelectPrompt1.setVisibility(VISIBLE);
        }

        mTriggerSelectChevron1.setVisibility(VISIBLE);
        mTriggerSelectChevron2.setVisibility(VISIBLE);
        mTriggerSelectPrompt2.setVisibility(VISIBLE);
        mTriggerDeviceText.setVisibility(GONE);

        mTriggerSelectConditionsPrompt.setVisibility(GONE);
    }


    public void start(DeviceModel previousDevice, DeviceRules.Rule rule) {
        // The presenter is created only on the first call, so later calls keep it. The
        // notification setup is restarted with the given rule each time, and the draw listener is
        // registered again.
        if (mPresenter == null) {
            mPresenter = new RuleTriggerEditorPresenter();
            mPresenter.start(this, previousDevice, rule);
        }

        mRuleNotifySetup.start(rule);

        getViewTreeObserver().addOnDrawListener(this);
    }

    public void stop() {
        // The presenter is paused first. Then the name editor closes, dropping unflushed typed
        // text, and the picker subscription ends before the view is removed. The view must still
        // have a ViewGroup parent.
        mPresenter.onPause();

        hideRuleNameEditor();
        hideDevicePicker();
        ((ViewGroup) getParent()).removeView(this);
    }

}
