/*
 * Bottom panel for editing one device's actions within a rule. newInstance inflates and attaches
 * it. start then creates a RuleActionEditorPresenter once and registers a draw listener so the
 * next draw slides the panel up. The presenter fills mActionControlContainer with
 * RuleActionControlView rows and publishes outcomes through results(). Cancel, remove and save
 * delegate to the presenter, and back presses save. playCloseAnimation slides the panel down and
 * reports the end through an Observable. stop clears the controls and detaches the panel from its
 * parent.
 */
package io.drarino.tokui.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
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

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.drawables.ImageDrawable;
import io.drarino.tokui.presenters.RuleActionEditorPresenter;

public class RuleActionEditorView extends FrameLayout implements ViewTreeObserver.OnDrawListener {

    @Bind(R.id.rule_action_device_hex)
    HexView mHexView;
    @Bind(R.id.rule_action_device_name)
    TextView mDeviceNameText;
    @Bind(R.id.rule_action_control_container)
    ViewGroup mActionControlContainer;
    @Bind(R.id.rule_action_remove)
    Button mActionRemoveButton;
    @Bind(R.id.rule_action_select_prompt)
    View mRuleActionSelectPrompt;
    private ImageDrawable mHexImage;

    private RuleActionEditorPresenter mPresenter;



    public RuleActionEditorView(Context context) {
        super(context);
    }

    public RuleActionEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleActionEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The view is inflated unattached and then added, and onFinishInflate binds its fields during
     * inflation. The presenter does not exist yet, so start must run before getEventObservable,
     * getPresenter or any button handler is used.
     */
    public static RuleActionEditorView newInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RuleActionEditorView drawer = (RuleActionEditorView) inflater.inflate(R.layout.view_rule_action_editor, parent, false);
        parent.addView(drawer);
        return drawer;
    }

    public ViewGroup getActionControlContainer() {
        return mActionControlContainer;
    }

    int getActionControlCount() {
        return mActionControlContainer.getChildCount();
    }

    /**
     * The cast assumes every child of the container is a RuleActionControlView. index must fall in
     * 0 to getActionControlCount() - 1.
     */
    RuleActionControlView getActionControlView(int index) {
        return (RuleActionControlView) mActionControlContainer.getChildAt(index);
    }

    public String getDeviceName() {
        return mDeviceNameText.getText().toString();
    }

    /**
     * mPresenter is null before start, so this must be called only after start.
     */
    public Observable<RuleActionEditorPresenter.ActionResult> getEventObservable() {
        return mPresenter.results();
    }

    public RuleActionEditorPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Back always saves and returns true, so the caller treats the press as consumed.
     */
    public boolean onBackPressed() {
        onClickSave();
        return true;
    }

    @OnClick(R.id.rule_action_cancel)
    void onClickCancel() {
        mPresenter.cancel();
    }

    @OnClick(R.id.rule_action_device_hex)
    void onClickDeviceHex(View v) {
        // A tap on the device hex does nothing.
    }

    @OnClick(R.id.rule_action_remove)
    void onClickRemove() {
        mPresenter.onRemove();
    }

    @OnClick(R.id.rule_action_save)
    void onClickSave() {
        mPresenter.save();
    }

    /**
     * The panel starts offset by its own measured height, which places it just below its resting
     * spot, and animates back to 0 over 400 ms. For example, a 600 px tall panel starts at
     * translationY 600 and eases to 0.
     */
    @Override
    public void onDraw() {
        // Removed once this draw ends (no listener may be removed while they are dispatched), so
        // the slide-in runs once per start, not on every frame.
        post(new Runnable() {
            @Override
            public void run() {
                getViewTreeObserver().removeOnDrawListener(RuleActionEditorView.this);
            }
        });
        setTranslationY(getMeasuredHeight());
        animate().translationY(0)
                .setDuration(400)
                .setInterpolator(new FastOutSlowInInterpolator());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        // This running hex with the online background is kept for setHexDrawable. Until then the
        // hex shows the wand icon on the grey standby hex set below.
        mHexImage = new ImageDrawable(getResources(), R.drawable.devices_hex_running,
                R.color.colors_device_online_background);

        ImageDrawable icon = new ImageDrawable(getResources(), R.drawable.rules_icon_wand);
        mHexView.setDrawable(icon);

        ImageDrawable background = new ImageDrawable(getResources(), R.drawable.rules_icon_grey_hex,
                R.color.colors_device_standby_background);
        mHexView.setHexDrawable(background);


        // The layout must enable layout transitions on the container, or this is null. CHANGING
        // lets the container animate its bounds as rows expand or collapse.
        final LayoutTransition transition = mActionControlContainer.getLayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
    }

    /**
     * index is a child position in mActionControlContainer, used the same way as in
     * getActionControlView.
     */
    void performClickOnActionControlAddButton(int index) {
        RuleActionControlView actionControlView = getActionControlView(index);
        actionControlView.performClickOnAddButton();
    }

    void performClickOnActionControlRemoveButton(int index) {
        RuleActionControlView actionControlView = getActionControlView(index);
        actionControlView.performClickOnRemoveButton();
    }

    void performClickOnCancel() {
        View button = this.findViewById(R.id.rule_action_cancel);
        button.performClick();
    }

    void performClickOnRemove() {
        View button = this.findViewById(R.id.rule_action_remove);
        button.performClick();
    }

    void performClickOnSave() {
        View button = this.findViewById(R.id.rule_action_save);
        button.performClick();
    }

    /**
     * The returned subject emits this view and completes only after the 400 ms slide ends. Being a
     * PublishSubject, it reaches only subscribers attached before then, so callers should
     * subscribe right away.
     */
    public Observable<RuleActionEditorView> playCloseAnimation() {

        final PublishSubject<RuleActionEditorView> endAnimationSubject = PublishSubject.create();

        // This is the reverse of onDraw: the panel moves down by its measured height until it is
        // fully off its resting position.
        animate().translationY(getMeasuredHeight())
                 .setDuration(400)
                 .setInterpolator(new FastOutSlowInInterpolator())
                 .withEndAction(new Runnable() {
                     @Override
                     public void run() {
                         endAnimationSubject.onNext(RuleActionEditorView.this);
                         endAnimationSubject.onCompleted();
                     }
                 });

        return endAnimationSubject;
    }

    public void promptToAddActions() {
        Animation wiggle = (Animation) AnimationUtils.loadAnimation(getContext(), R.anim.wiggle);
        // The wiggle draws attention to the prompt and does not change any state.
        mRuleActionSelectPrompt.startAnimation(wiggle);
    }

    public void setDeviceName(String name) {
        mDeviceNameText.setText(name);
    }

    /**
     * The generic wand icon is replaced by the device drawable, and the grey standby hex is
     * replaced by the running hex prepared in onFinishInflate.
     */
    public void setHexDrawable(HexDrawable drawable) {
        mHexView.setDrawable(drawable);
        mHexView.setHexDrawable(mHexImage);
    }

    public void setRemoveButtonEnable(boolean enable) {
        // GONE also frees the button's space, unlike INVISIBLE.
        mActionRemoveButton.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * The presenter is created only on the first call, so later calls ignore model, action and
     * rule. The draw listener is added on every call, so each start replays the slide-in.
     */
    public void start(DeviceModel model, DeviceRules.DeviceAction action, DeviceRules.Rule rule) {

        if (mPresenter == null) {
            mPresenter = new RuleActionEditorPresenter();
            mPresenter.init(this, model, action, rule);
        }

        getViewTreeObserver().addOnDrawListener(this);
    }

    /**
     * The parent must still hold this view. mPresenter is kept, so a later start reuses it instead
     * of calling init again.
     */
    public void stop() {
        mPresenter.clearControls();
        ViewGroup container = (ViewGroup)getParent();
        container.removeView(this);
    }
}
