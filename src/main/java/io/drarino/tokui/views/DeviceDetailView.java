/*
 * Shows the detail screen for one device model. newInstance inflates the view into a parent and
 * hands it the model and the source view. start then fills the hex views, builds a radial menu of
 * profile groups plus settings and automation entries, and on the first pre-draw runs the enter
 * animation chosen by setTransitionType. Model and profile changes arrive through Rx subscriptions
 * on the main thread and refresh the controls, the debug text and the title. A back press closes
 * an open panel first; otherwise it runs an exit animation whose end completes the event
 * observable, as does deletion of this device. stop saves the menu selection on the model,
 * releases subscriptions, panels and icon loads, and detaches the view.
 */
package io.drarino.tokui.views;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.controllers.ControlGroupController;
import io.drarino.tokui.controllers.DeviceAutomationViewController;
import io.drarino.tokui.controllers.DeviceSettingsViewController;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.drawables.GaugeDrawable;
import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.util.DeviceUiHelper;
import io.drarino.tokui.util.WeakOnPreDrawListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Listens to global layout on the scroll view's tree and to pre-draw on the animated hex. It also
 * implements the screen lifecycle: start, stop, onResume, onPause and onBackPressed.
 */
public class DeviceDetailView extends FrameLayout
        implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnPreDrawListener, ScreenController {

    /**
     * Base duration in milliseconds. The background slide uses 300 + 300 = 600 ms, and the exit
     * hex moves start after 300 + 100 = 400 ms.
     */
    private static final int TRANSITION_DURATION = 300;

    /**
     * Besides numeric group indexes, these strings are what saveSelection stores on the model for
     * the two entries after the groups, and what buildRotaryMenu reads back.
     */
    private static final String KEY_SELECT_SCHEDULE = "schedule";
    private static final String KEY_SELECT_SETTINGS = "settings";

    /**
     * NONE registers no pre-draw hook in start. SIMPLE fades the screen in and out.
     * BROWSER_TO_DETAIL flies a hex between the source view and the device hex.
     */
    public enum TransitionType {
        NONE,
        SIMPLE,
        BROWSER_TO_DETAIL
    };

    /**
     * This class never calls onNext here; it only calls onCompleted to signal that the screen is
     * finished. That happens at the end of an exit animation, on a back press with no transition,
     * or when this device is deleted.
     */
    private final PublishSubject<DeviceDetailView> mEventSubject = PublishSubject.create();

    @Bind(R.id.detail_background)               View    mDetailBackground;
    @Bind(R.id.profile_rotary_menu)             RadialGaugeMenu     mProfileRotaryMenu;
    @Bind(R.id.device_detail_scroll_view)       ScrollView          mScrollView;
    @Bind(R.id.control_container)               ViewGroup           mControlContainer;
    @Bind(R.id.device_hex_anim)                 DeviceHexView       mAnimHexView;
    @Bind(R.id.device_hex)                      DeviceHexView       mDeviceHexView;
    /**
     * May be null because the layout binding for detail_text is optional.
     */
    @Bind(R.id.detail_text)                     TextView            mDetailText;
    @Bind(R.id.device_detail_container)         ViewGroup           mDeviceDetailContainer;
    @Bind(R.id.info_bar_view)                   InfoBarView         mInfoBarView;
    @Bind(R.id.action_bar_title)                TextView            mActionBarText;

    /**
     * Weak wrapper around this view, kept so onPreDraw can unregister exactly the listener that
     * start added.
     */
    private WeakOnPreDrawListener   mPreDrawListener;
    private DeviceModel             mDeviceModel;
    /**
     * Hex in the previous screen that the transition starts from. It is hidden while the flying
     * copy stands in for it, and made visible again at the end of the exit and in stop.
     */
    private View                    mSourceView;
    private ControlGroupController  mProfileGroupController;
    private Subscription            mDeviceDeleteSubscription;
    private Subscription            mModelUpdateSubscription;
    private Subscription            mProfileUpdateSubscription;
    private Subscription            mModelErrorSubscription;
    /**
     * Together with mIsExiting, this lets a back press during the enter animation be deferred. The
     * exit then starts from the background animation's end action, not on top of the running
     * enter.
     */
    private boolean                 mIsEntering;
    private boolean                 mIsExiting;
    private DeviceAutomationViewController mDeviceAutomationViewController;
    private DeviceSettingsViewController  mDeviceSettingsViewController;
    private TransitionType          mTransitionType;
    private TimeInterpolator        mHexEnterInterpolator = new android.support.v4.view.animation.LinearOutSlowInInterpolator();
    private TimeInterpolator        mHexExitInterpolator = new android.support.v4.view.animation.LinearOutSlowInInterpolator();
    /**
     * Icon load listeners keyed by menu item index. The map keeps them strongly reachable while
     * loading, since Picasso holds targets only weakly. stop cancels and clears whatever is left.
     */
    private HashMap<Integer, IconLoadingListener> mIconLoadTargets = new HashMap<>();
    /**
     * Groups captured when the menu was built. saveSelection uses their count to tell group
     * positions apart from the special entries that follow them.
     */
    private DeviceProfile.Group[]   mDeviceGroups;


    public DeviceDetailView(Context context) {
        super(context);
    }

    public DeviceDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Observable<DeviceDetailView> getEventObservable() {
        return mEventSubject;
    }

    /**
     * Can be called again with another model, because the previous model's update, error and
     * profile subscriptions are released first. The delete subscription is separate; it is set up
     * in onFinishInflate.
     */
    public void setModel(DeviceModel device) {

        mModelUpdateSubscription = RxUtils.safeUnsubscribe(mModelUpdateSubscription);
        mModelErrorSubscription = RxUtils.safeUnsubscribe(mModelErrorSubscription);
        mProfileUpdateSubscription = RxUtils.safeUnsubscribe(mProfileUpdateSubscription);

        mDeviceModel = device;
        mDeviceHexView.setDeviceModel(mDeviceModel);
        mAnimHexView.setDeviceModel(mDeviceModel);
        mInfoBarView.setDeviceModel(mDeviceModel);

        // Updates are observed on the main thread because the handler touches views. The cast
        // relies on this observable emitting DeviceModel instances.
        mModelUpdateSubscription = mDeviceModel.getUpdateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ControlModel>() {
                    @Override
                    public void call(ControlModel controlModel) {
                        onModelUpdate((DeviceModel)controlModel);
                    }
                });

        // A profile change rebuilds the whole menu and control panel through onProfileUpdate.
        mProfileUpdateSubscription = mDeviceModel.getProfileObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DeviceModel>() {
                    @Override
                    public void call(DeviceModel model) {
                        onProfileUpdate(model);
                    }
                });
    }

    public void setTransitionType(TransitionType transitionType) {
        mTransitionType = transitionType;
    }

    public void setSourceView(View sourceView) {
        mSourceView = sourceView;
    }

    @Override
    public void start() {
        // Requires setModel to have been called, since the model is read here without a null
        // check.
        Analytics.trackScreen("Device Detail", mDeviceModel.getId(), mDeviceModel.getName());

        mDeviceHexView.setText(mDeviceModel.getName());
        mDeviceHexView.setDrawable(makeInspectorHexDrawable(mDeviceModel));
        mAnimHexView.setText(mDeviceModel.getName());
        mAnimHexView.setDrawable(makeInspectorHexDrawable(mDeviceModel));

        // While the model waits for an update, both hex views show their pending state; otherwise
        // any earlier pending state is stopped.
        if (mDeviceModel.getState() == DeviceModel.State.WAITING_FOR_UPDATE) {
            mDeviceHexView.startPending();
            mAnimHexView.startPending();
        } else {
            mDeviceHexView.stopPending();
            mAnimHexView.stopPending();
        }

        // A fresh controller is created on every start and drives the controls placed in
        // mControlContainer.
        mProfileGroupController = new ControlGroupController(mControlContainer);
        mProfileGroupController.setControlModel(mDeviceModel);
        mProfileGroupController.setDeviceModel(mDeviceModel);

        if (mProfileRotaryMenu != null) {
            mProfileRotaryMenu.reset();
            float itemScale = HexView.getDrawScale(mProfileRotaryMenu.getResources());
            mProfileRotaryMenu.setItemScale(itemScale);
            float hexSize = HexView.getHexSize(getResources());
            // The menu radius scales with the hex size; for a hex size of 100 px the radius is 230
            // px.
            mProfileRotaryMenu.setRadius(hexSize * 2.3f);
        }

        // Runs after reset so the items are not added on top of those from an earlier build.
        buildRotaryMenu();

        if (mDetailText != null) {
            // The raw model JSON is shown only when the device debug preference is on.
            int vis = AppPreferences.isDeviceDebug(getContext()) ? View.VISIBLE : View.GONE;
            mDetailText.setVisibility(vis);
        }

        // Deferring the animation to the first pre-draw means layout has finished, so the
        // on-screen positions read by the enter animation are final.
        if (mTransitionType != TransitionType.NONE) {
            mPreDrawListener = new WeakOnPreDrawListener(this);
            mAnimHexView.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
        }

        // Pushes the current model state into the controls and starts viewing the model, the same
        // as a later resume.
        onResume();
    }

    @Override
    public void stop() {
        // Unregistered unconditionally; everything else runs only while a model is set, so a
        // repeated stop does nothing more.
        mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if (mDeviceModel != null) {
            mDeviceModel.stopViewing();
            // Must come before the model is nulled, because saveSelection writes the key into
            // mDeviceModel.
            saveSelection();
            mDeviceModel = null;

            if (mDeviceAutomationViewController != null) {
                mDeviceAutomationViewController.close();
                mDeviceAutomationViewController = null;
            }
            if (mDeviceSettingsViewController != null) {
                mDeviceSettingsViewController.close();
                mDeviceSettingsViewController = null;
            }

            mDeviceDeleteSubscription = RxUtils.safeUnsubscribe(mDeviceDeleteSubscription);
            mModelUpdateSubscription = RxUtils.safeUnsubscribe(mModelUpdateSubscription);
            mModelErrorSubscription = RxUtils.safeUnsubscribe(mModelErrorSubscription);
            mProfileUpdateSubscription = RxUtils.safeUnsubscribe(mProfileUpdateSubscription);

            if (mSourceView != null) {
                // The enter transition may have left the source hex invisible, so it is restored
                // for the screen underneath.
                mSourceView.setVisibility(View.VISIBLE);
            }

            Picasso picasso = Picasso.with(getContext());
            // Pending icon loads are cancelled so their callbacks do not update a menu that is
            // being torn down.
            for (IconLoadingListener il :  mIconLoadTargets.values()) {
                picasso.cancelRequest(il);
            }
            mIconLoadTargets.clear();

            mProfileGroupController.clearControls();
            mProfileGroupController.setControlModel(null);
            mControlContainer.removeAllViews();

            // The view detaches itself, so callers should not remove it from the parent again.
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }

    @Override
    public void onResume() {
        // Refreshes before startViewing so the screen shows the current state at once. onPause
        // undoes startViewing with stopViewing.
        if (mDeviceModel != null) {
            onModelUpdate(mDeviceModel);
            mDeviceModel.startViewing();
        }
        updateActionBar();
    }

    @Override
    public void onPause() {
        if (mDeviceModel != null) {
            mDeviceModel.stopViewing();
        }
    }

    /**
     * The argument is used only for the debug text; the controls refresh from the model held by
     * the group controller.
     */
    public void onModelUpdate(DeviceModel model) {
        if (mDetailText != null) {
            mDetailText.setText(model.toJSONString());
        }

        if (mProfileGroupController != null) {
            mProfileGroupController.updateControls();
        }

        updateActionBar();
    }

    public void onProfileUpdate(DeviceModel model) {
        // The order matters: the selected menu position is saved on the model before the menu is
        // cleared, so buildRotaryMenu can select it again through getSelectedGroupKey.
        saveSelection();
        clearControlPanel();
        mProfileRotaryMenu.reset();
        buildRotaryMenu();

        if (mDetailText != null) {
            mDetailText.setText(model.toJSONString());
        }

        updateActionBar();
    }

    /**
     * Handles selection of one group's menu item: it closes any open settings or automation panel,
     * then shows that group's controls.
     */
    private class ControlOnGroupSelectedListener implements RadialGaugeMenu.OnItemSelectedListener {

        DeviceProfile.Group mGroup;
        DeviceProfile.Presentation mPresentation;

        ControlOnGroupSelectedListener(DeviceProfile.Group group, DeviceProfile.Presentation presentation) {
            mGroup = group;
            mPresentation = presentation;
        }

        @Override
        public void onItemSelected() {
            if (mDeviceSettingsViewController != null) {
                mDeviceSettingsViewController.close();
                mDeviceSettingsViewController = null;
            }
            if (mDeviceAutomationViewController != null) {
                mDeviceAutomationViewController.close();
                mDeviceAutomationViewController = null;
            }

            // The profile is read from the model at selection time, so a profile replaced after
            // the menu was built is the one used.
            mProfileGroupController.showGroup(mGroup, mDeviceModel.getProfile(), mPresentation);
        }
    }

    /**
     * Stops the running property animations of the enter transition and hides the flying hex.
     */
    private void cancelEnterAnimation() {

        mAnimHexView.animate().cancel();
        mAnimHexView.setVisibility(View.INVISIBLE);

        mProfileRotaryMenu.animate().cancel();

        mDetailBackground.animate().cancel();
        mControlContainer.animate().cancel();
    }

    @Override
    public boolean onPreDraw() {

        // A one-shot hook: it is removed on the first call, so the enter animation runs once per
        // start.
        mAnimHexView.getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        mPreDrawListener = null;

        // Any type other than the two animated ones simply reveals the device hex.
        switch (mTransitionType) {
            case BROWSER_TO_DETAIL:
                runBrowserToDetailEnterAnimation();
                break;
            case SIMPLE:
                runSimpleEnterAnimation();
                break;
            default:
                mDeviceHexView.setVisibility(View.VISIBLE);
                break;
        }

        // Returning false cancels this frame's draw, so the first frame actually drawn already
        // shows the animation's starting state.
        return false;
    }

    /**
     * The flying hex is placed over the source hex and then moved by dest minus source. For
     * example, with source at (100, 800), destination and anim hex at (300, 200), its translation
     * starts at (-200, 600), then moves by (200, -600) to (0, 0), landing exactly on the device
     * hex.
     */
    private void runBrowserToDetailEnterAnimation() {

        // mark the enter transition as running
        mIsEntering = true;

        // find on screen and init hex animator
        if (mSourceView != null) {
            int[] xy = new int[2];
            mSourceView.getLocationOnScreen(xy);
            int sourceX = xy[0];
            int sourceY = xy[1];

            // find on the screen target and move anim on top of it
            mDeviceHexView.getLocationOnScreen(xy);
            int destX = xy[0];
            int destY = xy[1];

            // show anim hex on top of it
            mAnimHexView.setVisibility(View.VISIBLE);
            mAnimHexView.getLocationOnScreen(xy);
            int animX = xy[0];
            int animY = xy[1];

            // move the anim hex to the source position
            mAnimHexView.setTranslationX(sourceX - animX);
            mAnimHexView.setTranslationY(sourceY - animY);

            // animate source hex container to device screen position and alpha 0
            final View hexParent = (View) mSourceView.getParent();

            // The source hex's container slides toward the destination and fades out. Its end
            // action puts it back unmoved and opaque, so the previous screen looks intact when it
            // is shown again.
            hexParent.animate().setDuration(500)
                    .setStartDelay(100)
                    .setInterpolator(mHexEnterInterpolator)
                    .translationX(destX - sourceX)
                    .translationY(destY - sourceY)
                    .alpha(0)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            hexParent.setTranslationX(0);
                            hexParent.setTranslationY(0);
                            hexParent.setAlpha(1f);
                        }
                    });

            // animate anim hex from source to destination on top of device hex
            mAnimHexView.animate().setDuration(500)
                    .setStartDelay(100)
                    .setInterpolator(mHexEnterInterpolator)
                    .translationXBy(destX - sourceX)
                    .translationYBy(destY - sourceY)
                    .withStartAction(new Runnable() {
                        @Override
                        public void run() {
                            mSourceView.setVisibility(View.INVISIBLE);
                        }
                    })
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mAnimHexView.setVisibility(View.INVISIBLE);
                            mDeviceHexView.setVisibility(View.VISIBLE);
                        }
                    });

            // radial menu fade in
            mProfileRotaryMenu.setAlpha(0);
            mProfileRotaryMenu.animate()
                    .setDuration(100)
                    .setStartDelay(500)
                    .alpha(1f);

            // radial menu radius scale up
            ObjectAnimator dialRadiusAnim = ObjectAnimator.ofFloat(mProfileRotaryMenu, "radiusScale", 0f, 1f)
                    .setDuration(400);

            dialRadiusAnim.setStartDelay(500);
            dialRadiusAnim.setInterpolator(new OvershootInterpolator());
            dialRadiusAnim.start();
        }

        // set animation + listener on bg
        mDetailBackground.setTranslationY(mDetailBackground.getHeight());
        mDetailBackground.animate()
                .setDuration(TRANSITION_DURATION + 300)
                .translationY(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mIsEntering = false;
                        if (mIsExiting) {
                            runBrowserToDetailExitAnimation();
                        }
                    }
                });

        // controls slide up
        mControlContainer.setTranslationY(mDetailBackground.getHeight() - mControlContainer.getY());
        mControlContainer.animate().setDuration(300)
                .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator())
                .setStartDelay(200)
                .translationY(0);
    }


    /**
     * Runs the enter in reverse. The flying hex is put back over the device hex and travels to the
     * source view's position. Meanwhile the source container fades back into place, the menu
     * collapses and the background slides away.
     */
    private void runBrowserToDetailExitAnimation() {

        hideInfoBar();

        if (mDetailText != null && mDetailText.getVisibility() == View.VISIBLE) {
            mDetailText.animate().setDuration(100).alpha(0);
        }

        // find device hex and source hex screen positions
        if (mSourceView != null) {

            int[] xy = new int[2];
            mSourceView.getLocationOnScreen(xy);
            // The source view's position is stored in deviceX/deviceY and the device hex's in
            // sourceX/sourceY, so the deltas below read in that sense.
            int deviceX = xy[0];
            int deviceY = xy[1];

            mDeviceHexView.getLocationOnScreen(xy);
            int sourceX = xy[0];
            int sourceY = xy[1];

            // The translation is cleared first so the measured location is the anim hex's
            // untranslated layout position, which the next offsets are relative to.
            mAnimHexView.setTranslationX(0);
            mAnimHexView.setTranslationY(0);
            mAnimHexView.getLocationOnScreen(xy);
            int animX = xy[0];
            int animY = xy[1];


            mSourceView.setVisibility(View.INVISIBLE);
            mDeviceHexView.setVisibility(View.INVISIBLE);

            // move anim hex directly to device hex
            mAnimHexView.setVisibility(View.VISIBLE);
            mAnimHexView.setTranslationX(sourceX - animX);
            mAnimHexView.setTranslationY(sourceY - animY);

            // move source hex container directly to device, alpha 0
            final View hexParent = (View) mSourceView.getParent();
            // The source container starts transparent, placed over the device hex, and returns to
            // its place as it becomes opaque after a 400 ms delay.
            hexParent.setTranslationX(sourceX - deviceX);
            hexParent.setTranslationY(sourceY - deviceY);
            hexParent.setAlpha(0f);

            // animate source hex container to original position and alpha 1
            hexParent.animate().setDuration(500)
                    .setStartDelay(TRANSITION_DURATION + 100)
                    .setInterpolator(mHexExitInterpolator)
                    .translationX(0)
                    .translationY(0)
                    .alpha(1);

            // animate anim hex to original position
            mAnimHexView.animate().setDuration(500)
                    .setStartDelay(TRANSITION_DURATION + 100)
                    .setInterpolator(mHexExitInterpolator)
                    .translationXBy(deviceX - sourceX)
                    .translationYBy(deviceY - sourceY)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // The real source hex reappears once the flying copy arrives over it.
                            mSourceView.setVisibility(View.VISIBLE);
                        }
                    });

            // radial menu fade out
            mProfileRotaryMenu.animate()
                    .setDuration(100)
                    .setStartDelay(TRANSITION_DURATION)
                    .alpha(0);

            // radial menu radius shrink
            ObjectAnimator dialRadiusAnim = ObjectAnimator.ofFloat(mProfileRotaryMenu, "radiusScale", 1f, 0f)
                    .setDuration(400);
            dialRadiusAnim.setInterpolator(new AnticipateInterpolator());
            dialRadiusAnim.start();
        }

        // detail background move down
        mDetailBackground.animate()
                .setDuration(TRANSITION_DURATION + 300)
                .setStartDelay(100)
                .translationY(mDetailBackground.getHeight())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mEventSubject.onCompleted();
                    }
                });

        // controls move down
        mControlContainer.animate().setDuration(300)
                .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator())
                .translationY(mDetailBackground.getHeight() - mControlContainer.getY())
                .alpha(0);
    }

    /**
     * Reveals the device hex at once and fades the whole screen in over 200 ms. The menu ring
     * grows and the controls slide up from the bottom edge, both after 150 ms.
     */
    private void runSimpleEnterAnimation() {

        mDeviceHexView.setVisibility(View.VISIBLE);

        // fade in
        this.setAlpha(0);
        this.animate().alpha(1).setDuration(200);

        // radial menu radius scale up
        ObjectAnimator dialRadiusAnim = ObjectAnimator.ofFloat(mProfileRotaryMenu, "radiusScale", 0f, 1f)
                .setDuration(400);

        dialRadiusAnim.setStartDelay(150);
        dialRadiusAnim.setInterpolator(new OvershootInterpolator());
        dialRadiusAnim.start();

        // controls slide up
        mControlContainer.setTranslationY(mDetailBackground.getHeight() - mControlContainer.getY());
        mControlContainer.animate().setDuration(300)
                .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator())
                .setStartDelay(150)
                .translationY(0);
    }

    /**
     * Fades the screen out after 200 ms and collapses the menu ring. Completion is signalled when
     * the 300 ms controls slide-down ends.
     */
    private void runSimpleExitAnimation() {

        // fade out
        this.animate().alpha(0).setStartDelay(200).setDuration(200);

        // radial menu radius shrink
        ObjectAnimator dialRadiusAnim = ObjectAnimator.ofFloat(mProfileRotaryMenu, "radiusScale", 1f, 0f)
                .setDuration(300);
        dialRadiusAnim.setInterpolator(new AnticipateInterpolator());
        dialRadiusAnim.start();

        mControlContainer.animate().setDuration(300)
                .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator())
                .translationY(mDetailBackground.getHeight() - mControlContainer.getY())
                .alpha(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mEventSubject.onCompleted();
                    }
                });
    }

    private void updateActionBar() {
        // After stop has nulled the model, the title is cleared to an empty string.
        String title = (mDeviceModel != null) ? mDeviceModel.getName() : "";
        mActionBarText.setText(title);
    }

    /**
     * A group-specific gauge is used only when the primary operation attribute exists and is
     * writable. The groups are scanned in order up to the first one with no control ids. For
     * example, with control counts 3, 0 and 2, the second group's gauge is used. If that group has
     * no gauge, or none qualifies, the helper's default gauge is used.
     */
    private HexDrawable makeInspectorHexDrawable(DeviceModel model) {
        HexDrawable hexDrawable = null;

        DeviceProfile.Attribute attr = model.getPrimaryOperationAttribute();
        if (attr != null && attr.isWritable()) {
            DeviceProfile.Presentation presentation = model.getPresentation();
            if (presentation != null) {
                int numGroups = presentation.getGroupCount();
                for (int index = 0; index < numGroups; index += 1) {
                    DeviceProfile.Group group = presentation.getGroup(index);

                    // stop at the first group without controls
                    if (group.getControlIdCount() == 0) {

                        if (group.getGauge() != null) {
                            hexDrawable = new GaugeDrawable(getContext(), model, group.getGauge());
                        }
                        break;
                    }
                }
            }
        }

        if (hexDrawable == null) {
            hexDrawable = DeviceUiHelper.createGauge(getContext(), model);
        }

        return hexDrawable;
    }

    private void buildRotaryMenu() {

        DeviceProfile profile = (mDeviceModel != null) ? mDeviceModel.getProfile() : null;
        // Without a profile or a presentation the menu is left empty; a missing presentation is
        // also logged.
        if (profile == null) {
            return;
        }

        RadialGaugeMenu menu = mProfileRotaryMenu;
        int wheelOffset = 0;

        DeviceProfile.Presentation presentation = mDeviceModel.getPresentation();
        if (presentation == null) {
            Analytics.error("Device is missing Presentation (" + profile.getId() + ")");
            return;
        }

        String selectedGroupKey = mDeviceModel.getSelectedGroupKey();
        if (selectedGroupKey == null) {
            selectedGroupKey = "";
        }

        // hasCommand needs both writable attributes and at least one group; hasGroups needs only
        // the groups.
        boolean hasCommand = profile.hasWritableAttributes() && presentation.getGroupCount() > 0;
        boolean hasGroups  = presentation.getGroupCount() > 0;
        boolean alertsEnabled = AppSettings.DefaultSettings.enableAlerts;

        // leave room for the special menu items
        int maxItems = 8 - (hasCommand ? 2 : 1);
        int numItems = Math.min(maxItems, presentation.getGroupCount());

        mDeviceGroups = presentation.getGroups();

        // createMenuItemFromGroup adds nothing for a group without control ids, so fewer than
        // numItems group items can be added.
        for (int index = 0; index < numItems; index += 1) {

            DeviceProfile.Group group = presentation.getGroup(index);

            createMenuItemFromGroup(group, presentation);
        }

        // Special Items
        if (selectedGroupKey.equals(KEY_SELECT_SCHEDULE)) {
            wheelOffset = numItems;
        } else if (selectedGroupKey.equals(KEY_SELECT_SETTINGS)) {
            wheelOffset = numItems + 1;
        } else if (!selectedGroupKey.isEmpty()) {
            try {
                wheelOffset = Integer.parseInt(selectedGroupKey);
            } catch (NumberFormatException e) {
                Analytics.exception(e);
                wheelOffset = 0;
            }
        }

        // The settings entry is always added right after the group items.
        menu.addItem(makeRadialMenuNormalDrawable(R.drawable.device_controls_settings_icon), R.string.device_settings_button_title, new RadialGaugeMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected() {
                showSettingsPanel();
            }
        });

        // The automation entry is added only when the default alerts setting is on and the
        // presentation has groups.
        if (alertsEnabled && (hasCommand || hasGroups)) {
            menu.addItem(makeRadialMenuNormalDrawable(R.drawable.icon_automation), R.string.automation_button_title, new RadialGaugeMenu.OnItemSelectedListener() {
                @Override
                public void onItemSelected() {
                    showAutomationPanel();
                }
            });
        }

        menu.selectMenuItem(wheelOffset, false);
    }

    private void saveSelection() {
        // The current position is turned into a key. Below the group count it is saved as the
        // number itself; at the count it is saved as "schedule", beyond it as "settings". For
        // example, with 4 groups, index 2 gives "2", 4 gives "schedule" and 5 gives "settings".
        // With no captured groups, 0 gives "schedule" and anything else "settings".
        int index = mProfileRotaryMenu.getSelectedItemIndex();
        String saveKey;
        if (mDeviceGroups != null) {
            int count = mDeviceGroups.length;
            if (index >= count) {
                saveKey = ((index - count) == 0) ?  KEY_SELECT_SCHEDULE : KEY_SELECT_SETTINGS;
            } else {
                saveKey = Integer.toString(index);
            }
        } else {
            saveKey = (index == 0) ?  KEY_SELECT_SCHEDULE : KEY_SELECT_SETTINGS;
        }

        // Requires a model to be set; stop calls this before clearing mDeviceModel.
        mDeviceModel.putSelectedGroupKey(saveKey);
    }

    private Drawable makeRadialMenuNormalDrawable(int resId){
        // mutate gives this drawable its own state, so setting its gravity does not change other
        // uses of the same resource. The cast requires the resource to be a bitmap.
        BitmapDrawable icon = (BitmapDrawable) ContextCompat.getDrawable(getContext(), resId).mutate();
        icon.setGravity(Gravity.CENTER);
        return icon;
    }

    /**
     * The view is inflated without attaching and then added, so onFinishInflate has bound the
     * views before setModel uses them. Callers still set the transition type and call start.
     */
    public static DeviceDetailView newInstance(ViewGroup parent, View sourceView, DeviceModel deviceModel) {

        Context context = parent.getContext();
        DeviceDetailView view = (DeviceDetailView) LayoutInflater.from(context).inflate(R.layout.view_device_detail, parent, false);

        parent.addView(view);

        view.setModel(deviceModel);
        view.setSourceView(sourceView);

        return view;
    }

    @Override
    public boolean onBackPressed() {
        if (mDeviceSettingsViewController != null && mDeviceSettingsViewController.handleBackPress()) {
            // the settings panel handled it
        } else if (mDeviceAutomationViewController != null && mDeviceAutomationViewController.handleBackPress()) {
            updateActionBar();
        } else if (mTransitionType == TransitionType.BROWSER_TO_DETAIL) {

            // mIsExiting makes repeated presses start the exit only once. During the enter, the
            // exit is left for the background's end action to start.
            if (!mIsExiting) {
                // only start the exit once
                mIsExiting = true;
                if (!mIsEntering) {
                    runBrowserToDetailExitAnimation();
                }
            }

        } else if (mTransitionType == TransitionType.SIMPLE) {
            runSimpleExitAnimation();
        } else {
            mEventSubject.onCompleted();
        }
        return true;
    }

    @OnClick(R.id.device_hex)
    void onClickHex(View v) {
        if (mDeviceModel != null) {
            mInfoBarView.showDeviceError(mDeviceModel.getLastError());
        }
    }

    private void hideInfoBar() {
        mInfoBarView.setVisibility(View.GONE);
    }

    /**
     * Only groups that have control ids get a menu item. A null label is replaced with an empty
     * string, and selecting the item opens that group's controls.
     */
    private void createMenuItemFromGroup(DeviceProfile.Group group, DeviceProfile.Presentation presentation) {
        RadialGaugeMenu menu = mProfileRotaryMenu;

        DeviceProfile.Gauge gauge = group.getGauge();

        if (group.getControlIdCount() != 0) {
            Drawable gaugeDrawable = new GaugeDrawable(getContext(), mDeviceModel, gauge);
            String groupLabel = group.getLabel();
            if (groupLabel == null) {
                groupLabel = "";
            }
            menu.addItem(gaugeDrawable, groupLabel, new ControlOnGroupSelectedListener(group, presentation));
        }
    }

    /**
     * Closes whichever panel is open and empties the control area. It relies on
     * mProfileGroupController, which start creates.
     */
    private void clearControlPanel() {
        if (mDeviceAutomationViewController != null) {
            mDeviceAutomationViewController.close();
            mDeviceAutomationViewController = null;
        }
        if (mDeviceSettingsViewController != null) {
            mDeviceSettingsViewController.close();
            mDeviceSettingsViewController = null;
        }
        mProfileGroupController.clearControls();
        mControlContainer.removeAllViews();
    }

    private void showSettingsPanel() {
        // Does nothing while the settings panel is already open. Otherwise it clears the control
        // area and opens a new settings panel over the parent and control container.
        if (mDeviceSettingsViewController == null) {
            clearControlPanel();
            if (mDeviceSettingsViewController == null) {
                mDeviceSettingsViewController = new DeviceSettingsViewController((ViewGroup) getParent(), mControlContainer, mDeviceModel);
                mDeviceSettingsViewController.getEventSubject().subscribe(new Action1<DeviceSettingsViewController.DeviceSettingsEvent>() {
                    @Override
                    public void call(DeviceSettingsViewController.DeviceSettingsEvent event) {
                        // Name changes and updates from the settings panel refresh the title;
                        // other events are ignored.
                        switch (event) {
                            case DEVICE_NAME_CHANGE:
                            case UPDATE:
                                updateActionBar();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            mDeviceSettingsViewController.open();
        }
    }

    private void showAutomationPanel() {
        // Does nothing while automation is already open. Otherwise it clears the control area and
        // opens a new automation panel.
        if (mDeviceAutomationViewController == null) {
            clearControlPanel();
            if (mDeviceAutomationViewController == null) {
                mDeviceAutomationViewController = new DeviceAutomationViewController((ViewGroup) getParent(), mControlContainer, mDeviceModel);
            }
            mDeviceAutomationViewController.open();
        }
    }

    @Override
    public void onGlobalLayout() {
        if (mProfileGroupController != null) {
            mProfileGroupController.stopControls();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views must be bound before anything below touches them.
        ButterKnife.bind(this);


        // The container must declare a LayoutTransition in the layout, since it is dereferenced
        // here to also animate size changes.
        mDeviceDetailContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Deletions are watched for the life of the view until stop releases the subscription.
        // When the deleted id matches the shown model, the screen completes. This relies on a
        // model being set when a deletion arrives.
        mDeviceDeleteSubscription = DeviceCollectionHolder.getDevices().observeDeletes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DeviceModel>() {
                    @Override
                    public void call(DeviceModel deviceModel) {
                        if (deviceModel.getId().equals(mDeviceModel.getId())) {
                            mEventSubject.onCompleted();
                        }
                    }
                });
    }

    /**
     * The finished load is dropped from the map, and the item's drawable is replaced by the bitmap
     * centered in its slot.
     */
    private void onIconLoaded(Bitmap bitmap, int itemIndex) {
        mIconLoadTargets.remove(itemIndex);

        RadialGaugeMenu menu = mProfileRotaryMenu;
        Resources resources = menu.getResources();
        Drawable gaugeDrawable = new BitmapDrawable(resources, bitmap);
        ((BitmapDrawable)gaugeDrawable).setGravity(Gravity.CENTER);
        menu.setItemDrawables(itemIndex, gaugeDrawable);
    }

    private void onIconLoadFailed(int itemIndex) {
        mIconLoadTargets.remove(itemIndex);
    }

    /**
     * A static class with a weak reference, so a pending load does not keep the detail view alive.
     * Callbacks arriving after the view is gone are ignored.
     */
    private static class IconLoadingListener implements Target {

        WeakReference<DeviceDetailView> mControllerRef;
        int mItemIndex;

        IconLoadingListener(DeviceDetailView controller, int itemIndex) {
            super();
            mControllerRef = new WeakReference<DeviceDetailView>(controller);
            mItemIndex = itemIndex;
        }

        @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
            Analytics.debug("IconLoadingListener.onLoadingStarted");
        }

        @Override public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom from) {
            Analytics.debug("IconLoadingListener.onBitmapLoaded: " + from.toString());
            DeviceDetailView controller = mControllerRef.get();
            if (controller != null) {
                controller.onIconLoaded(loadedImage, mItemIndex);
            }
        }

        @Override public void onBitmapFailed(Drawable errorDrawable) {
            Analytics.debug("IconLoadingListener.onBitmapFailed");
            DeviceDetailView controller = mControllerRef.get();
            if (controller != null) controller.onIconLoadFailed(mItemIndex);
        }
    }
}
