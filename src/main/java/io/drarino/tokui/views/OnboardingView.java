/*
 * Runs a six-page onboarding walkthrough in a SparkleMotion pager and reports the user's choice
 * through an RxJava subject. After inflation, onFinishInflate builds decor views that move, fade
 * and scale with the page offsets, then attaches the inner PagerAdapter: pages 0 to 2 are empty
 * views, and pages 3 to 5 hold the LED test, button beacon and done controls. newInstance sets the
 * device id, and onResume then looks the device up in DeviceCollectionHolder, starts viewing it
 * and subscribes to its updates; onPause ends both subscriptions and stops viewing. Each model
 * update refreshes the LED button text and, on page 4, shows and animates the button-press modal
 * when attribute 1030 changes. TEST and DONE results reach callers through getResultObservable.
 */
package io.drarino.tokui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ifttt.sparklemotion.SparkleViewPagerLayout;
import com.ifttt.sparklemotion.Decor;
import com.ifttt.sparklemotion.Page;
import com.ifttt.sparklemotion.SparkleMotion;
import com.kenmore.airconditioner.R;
import com.viewpagerindicator.CirclePageIndicator;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.adapters.AbstractViewPagerAdapter;
import io.drarino.tokui.controllers.DeviceSetupController;
import io.drarino.tokui.util.DisplayUtils2;

/**
 * OnboardingView defines modulo OOBE
 */
public class OnboardingView extends FrameLayout {

    /**
     * Set in onFinishInflate before any decor builder runs, because every dpToPx call in those
     * builders and the color lookups in the modal timer read it.
     */
    private Context mContext;

    /**
     * The PagerAdapter gets this same subject, so TEST and DONE from the page buttons and DONE
     * from skip all land in the one stream returned by getResultObservable; a PublishSubject
     * delivers only to observers already subscribed when a value is emitted.
     */
    private rx.subjects.PublishSubject<DeviceSetupController.OnboardingResult> mEventSubject = rx.subjects.PublishSubject.create();

    // model for the moduloDevice
    DeviceModel mModuloModel = null;
    /**
     * Assigned by newInstance after inflation has finished; onResume uses it both to look up the
     * model and to match devices that are created later.
     */
    String mDeviceId;

    /**
     * Both subscriptions are cleared in onPause and made again by onResume and setModel.
     */
    private Subscription mModelUpdateSubscription;
    private Subscription mDeviceCollectionSubscription;

    /**
     * Supplies the pager's six pages and keeps its own model reference, replaced through
     * updateModel. It also records the current primary page so that the outer view can tell when
     * page 4 is showing.
     */
    private static class PagerAdapter extends AbstractViewPagerAdapter {
        DeviceModel mModel = null;
        /**
         * Written by setPrimaryItem; onModelUpdate compares it with 4 to decide whether to react
         * to a button change.
         */
        public int currentPosition = 0;
        AlertDialog errorDialog;
        /**
         * Stays null until buildTestLedView runs. updateModel skips the text refresh while it is
         * null, and buildTestLedView calls updateModel right after setting it, so the label
         * matches the model held at that moment.
         */
        Button mTestLedButton;
        private rx.subjects.PublishSubject<DeviceSetupController.OnboardingResult> mEventSubject;

        PagerAdapter(DeviceModel model, rx.subjects.PublishSubject<DeviceSetupController.OnboardingResult> ev){
            mModel = model;
            mEventSubject = ev;
        }

        @Override
        public int getCount() {
            // Fixed at six pages, numbered 0 to 5; the singlePage indexes used by the outer decor
            // builders depend on this count.
            return 6;
        }


        @Override
        protected View getView(int position, ViewGroup container) {
            View view;

            switch (position) {
                case 3: {
                    /* The <View> returned from this method will be the primary view of the page.
                     * So simply return the main view of the index-specific layout.
                     */
                    view = buildTestLedView(container);
                    break;
                }
                case 4: {
                    view = buildButtonBeacon(container);
                    break;
                }
                case 5: {
                    view = buildOverlayContent(container);
                    break;
                }
                // Pages 0 to 2 get a bare View with no content; what the user sees there comes
                // entirely from the decors added in onFinishInflate.
                default: {
                    view = new View(container.getContext());
                }
            }

            return view;
        }

        private View buildTestLedView(ViewGroup container) {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.onboarding_page_4, container, false);

            mTestLedButton = (Button) view.findViewById(R.id.test_led_button);
            updateModel(mModel);

            // Each tap emits TEST; what the test does is left to subscribers of the result stream.
            mTestLedButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEventSubject.onNext(DeviceSetupController.OnboardingResult.TEST);
                }
            });

            // The pulse starts when the page view is built, so it starts again each time the pager
            // recreates this page.
            Animation pulseAnim = AnimationUtils.loadAnimation(container.getContext(), R.anim.anim_beacon);
            View beacon = view.findViewById(R.id.beacon);
            beacon.clearAnimation();
            beacon.startAnimation(pulseAnim);
            return view;
        }

        private View buildButtonBeacon(ViewGroup container) {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.onboarding_page_5_button_beacon, container, false);

            // Same beacon pulse set-up as on the LED test page, applied to this page's own beacon
            // view.
            Animation pulseAnim = AnimationUtils.loadAnimation(container.getContext(), R.anim.anim_beacon);
            View beacon = view.findViewById(R.id.beacon);
            beacon.clearAnimation();
            beacon.startAnimation(pulseAnim);
            return view;
        }

        private View buildOverlayContent(ViewGroup container) {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.onboarding_page_6_overlay_content, container, false);

            Button done = (Button) view.findViewById(R.id.onboarding_done_button);
            // Emits the same DONE result that the skip button sends.
            done.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEventSubject.onNext(DeviceSetupController.OnboardingResult.DONE);
                }
            });

            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            // ViewPager calls this for the current page on each layout pass, not only when the
            // page changes, so the page-3 check below can run many times in a row.
            currentPosition = position;

            // Page 3 is the LED test page built by buildTestLedView; a missing model, or one
            // reporting that it is not available, brings up the connectivity dialog.
            if (position == 3) {
                // on the LED test page -- if device is not available, notify the user

                if ( (mModel == null) || (!mModel.isAvailable())) {
                    showDeviceConnectivityError(container.getContext());
                }
            }
        }

        /**
         * Keeps the last non-null model, so a null argument changes nothing. It is called by
         * buildTestLedView and by the outer view on each model update.
         */
        public void updateModel(DeviceModel model) {
            if (model != null) {
                mModel = model;

                // update controls only once the LED test page has been built
                if (mTestLedButton != null) {
                    // Attribute 1024 is read as an integer and stays 0 when it has no current
                    // value. A state of 1 selects oobe_turn_on_led and any other state selects
                    // oobe_turn_off_led.
                    int ledState = 0;
                    AttributeValue value;
                    value = mModel.getAttributeCurrentValue(mModel.getAttributeById(1024));
                    if (value != null) {
                        ledState = value.numericValue().intValue();
                    }

                    mTestLedButton.setText( ledState == 1 ? R.string.oobe_turn_on_led: R.string.oobe_turn_off_led);
                }
            }
        }

        private void showDeviceConnectivityError(Context context) {
            // Returns early while an earlier dialog is still on screen, so repeated setPrimaryItem
            // calls on page 3 show at most one dialog at a time; once that dialog is dismissed,
            // the next call builds a new one.
            if (errorDialog != null && errorDialog.isShowing()) return;
            errorDialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.modulo_connectivity_error)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Last value of attribute 1030 seen by onModelUpdate, starting at 0; a new value that differs
     * from it triggers the modal, but only on page 4.
     */
    int mModuloButtonCurrentState = 0;
    /**
     * Created in onFinishInflate and null before that, which onModelUpdate checks for.
     */
    PagerAdapter mPagerAdapter = null;

    public OnboardingView(Context context) {
        super(context);
    }

    public OnboardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnboardingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates view_onboarding, whose root is cast to OnboardingView, and adds it to parent.
     * onFinishInflate therefore runs before mDeviceId is set, so the id is first used when the
     * caller later invokes onResume.
     */
    public static OnboardingView newInstance(ViewGroup parent, String deviceId) {
        OnboardingView view = (OnboardingView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_onboarding, parent, false);

        parent.addView(view);
        view.mDeviceId = deviceId;

        return view;
    }

    /**
     * Board decors for pages 0 and 1: the back view is driven between y = -400dp and 0 by page 0's
     * offset and narrows on page 1, while the label slides through and the front view widens on
     * page 1 and then stays for the later pages.
     */
    private void buildDecorForModulo(SparkleViewPagerLayout sparkleViewPagerLayout, SparkleMotion sparkleViewPagerHelperBuilder) {
        // 0th page to 1st page
        View viewToAddModuloBack = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_1_board_back, sparkleViewPagerLayout, false);

        Decor decorToAddModuloBack = new Decor.Builder(viewToAddModuloBack)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();

        // The back view's scale X runs from 1 to 0 over the first half of page 1's offset and
        // holds at 0 after that. For example, |atX| = 0.25 gives ramp 0.5, so scale X is 0.5 while
        // scale Y stays 1.
        sparkleViewPagerHelperBuilder
                .animate(new CustomScaleAnimation(Page.singlePage(1), 1f, 1f, 0f, 1f, 0f, 0.5f))
                .on(decorToAddModuloBack);

        float y0 =  DisplayUtils2.dpToPx(-400f, mContext);
        float y1 = DisplayUtils2.dpToPx(0f, mContext);
        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(0), 0, y0, 0, y1, false))
                .on(decorToAddModuloBack);

        // First page to second page
        View viewToAddLabels = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_2_label, sparkleViewPagerLayout, false);

        Decor decorToAddLabels = new Decor.Builder(viewToAddLabels)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();

        // Page 0's animation moves the label on x from +500dp to 0, and page 1's moves it from 0
        // to -500dp.
        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(0), DisplayUtils2.dpToPx(500, mContext), 0, 0, 0, false),
                        new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(1), 0, 0, DisplayUtils2.dpToPx(-500, mContext), 0, false))
                .on(decorToAddLabels);

        // Add modulo front

        // mask self replacement
        View viewToAddModuloFront = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_2_board_front, sparkleViewPagerLayout, false);

        Decor decorToAddModuloFront = new Decor.Builder(viewToAddModuloFront)
                .setPage(Page.pageRange(1, 6))
                .behindViewPage()
                .build();

        // The front view mirrors the back: its scale X is 0 up to |atX| = 0.5 and reaches 1 at 1,
        // so at 0.75 it is 0.5. The back therefore shrinks to zero width before the front starts
        // to widen.
        sparkleViewPagerHelperBuilder
                .animate(new CustomScaleAnimation(Page.singlePage(1), 0f, 1f, 1f, 1f, .5f, 1f))
                .on(decorToAddModuloFront);
    }

    /**
     * The USB decor spans pages 0 to 6 but moves only with page 0's offset, through the keyframed
     * TranslationYAnimation below. The label fades from alpha 1 to 0 and slides to x = -500dp on
     * page 0.
     */
    private void buildDecorForModuloBox(SparkleViewPagerLayout sparkleViewPagerLayout, SparkleMotion sparkleViewPagerHelperBuilder) {
        View viewToAddUsb = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_0_usb, sparkleViewPagerLayout, false);

        Decor decorToAddUsb = new Decor.Builder(viewToAddUsb)
                .setPage(Page.pageRange(0, 6))
                .behindViewPage()
                .build();

        float startY = DisplayUtils2.dpToPx(300f, mContext);
        float endY = DisplayUtils2.dpToPx(100f, mContext);
        float focusY = DisplayUtils2.dpToPx(307f, mContext);
        float outY = DisplayUtils2.dpToPx(382f, mContext);

        // Keyframes at 0, 0.5 and 1 pair with startY, endY and outY. At |atX| = 0.25 in the first
        // segment, y = 300 + (100 - 300) * 0.5 = 200dp, in pixels.
        sparkleViewPagerHelperBuilder
                .animate( new TranslationYAnimation(Page.singlePage(0), new float []{
                        startY, endY, outY }, new float[]{
                        0f, 0.5f, 1f }
                        ) )
                .on(decorToAddUsb);

        View viewToAddLabel = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_0_label, sparkleViewPagerLayout, false);

        Decor decorToAddLabel = new Decor.Builder(viewToAddLabel)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();
        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.AlphaAnimation(Page.singlePage(0), 1f, 0f),
                        new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(0), 0, 0, DisplayUtils2.dpToPx(-500, mContext), 0, false))
                .on(decorToAddLabel);
    }

    /**
     * Decors for pages 3 to 5. The first label enters from x = +500dp on page 3 and leaves to
     * -500dp on page 4. The board is moved from x = -500dp to 0 by page 3's offset. The second
     * label enters from +500dp on page 3, then on page 4 slides back toward +500dp while fading
     * out.
     */
    private void buildDecorForButton(SparkleViewPagerLayout sparkleViewPagerLayout, SparkleMotion sparkleViewPagerHelperBuilder) {
        View viewToAddLabel5 = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_5_label, sparkleViewPagerLayout, false);

        Decor decorToAddLabel5 = new Decor.Builder(viewToAddLabel5)
                .setPage(Page.pageRange(3, 4))
                .behindViewPage()
                .build();
        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(3), DisplayUtils2.dpToPx(500, mContext), 0, 0, 0, false),
                        new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(4), 0, 0, DisplayUtils2.dpToPx(-500, mContext), 0, false))
                .on(decorToAddLabel5);

        // switch leaving page
        View viewToAddLeavingButton2 = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_5_board_button, sparkleViewPagerLayout, false);

        Decor decorToAddLeavingButton2 = new Decor.Builder(viewToAddLeavingButton2)
                .setPage(Page.pageRange(3, 5))
                .behindViewPage()
                .build();
        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(3), DisplayUtils2.dpToPx(-500, mContext), 0, 0, 0, false))
                .on(decorToAddLeavingButton2);

        // switch incoming page
        View viewToAddIncomingLabel5 = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_5_label_button, sparkleViewPagerLayout, false);

        Decor decorToAddIncomingLabel5 = new Decor.Builder(viewToAddIncomingLabel5)
                .setPage(Page.pageRange(3, 4))
                .behindViewPage()
                .build();
        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(3), DisplayUtils2.dpToPx(500, mContext), 0, 0, 0, false),
                        new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(4), 0, 0, DisplayUtils2.dpToPx(500, mContext), 0, false),
                        new com.ifttt.sparklemotion.animations.AlphaAnimation(Page.singlePage(4),1f, 0f))
                .on(decorToAddIncomingLabel5);
    }

    /**
     * Two decors for pages 2 and 3 arrive from opposite sides, +500dp and -500dp on x, with page
     * 2's offset. With page 3's offset, each fades out while moving back toward the side it came
     * from.
     */
    private void buildDecorForLed(SparkleViewPagerLayout sparkleViewPagerLayout, SparkleMotion sparkleViewPagerHelperBuilder) {
        // fade out leaving page board
        View viewToAddLeavingLed = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_4_board_led, sparkleViewPagerLayout, false);

        Decor decorToAddLeavingLed = new Decor.Builder(viewToAddLeavingLed)
                .setPage(Page.pageRange(2, 3))
                .behindViewPage()
                .build();
        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(2), DisplayUtils2.dpToPx(500, mContext), 0, 0, 0, false),
                        new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(3), 0, 0, DisplayUtils2.dpToPx(500, mContext), 0, false),
                        new com.ifttt.sparklemotion.animations.AlphaAnimation(Page.singlePage(3),1f, 0f))
                .on(decorToAddLeavingLed);

        View viewToAddIncomingLed = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_4_label_led, sparkleViewPagerLayout, false);

        Decor decorToAddIncomingLed = new Decor.Builder(viewToAddIncomingLed)
                .setPage(Page.pageRange(2, 3))
                .behindViewPage()
                .build();
        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(2), DisplayUtils2.dpToPx(-500, mContext), 0, 0, 0, false),
                        new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(3), 0, 0, DisplayUtils2.dpToPx(-500, mContext), 0, false),
                        new com.ifttt.sparklemotion.animations.AlphaAnimation(Page.singlePage(3),1f, 0f))
                .on(decorToAddIncomingLed);
    }


    /**
     * The overlay exists only on page 4 and fades from alpha 0 to 1 as that page's offset changes.
     */
    private void buildDecorForOverlay(SparkleViewPagerLayout sparkleViewPagerLayout, SparkleMotion sparkleViewPagerHelperBuilder) {
        View viewToAddOverlay = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_6_overlay, sparkleViewPagerLayout, false);

        Decor decorToAddOverlay = new Decor.Builder(viewToAddOverlay)
                .setPage(Page.singlePage(4))
                .behindViewPage()
                .build();

        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.AlphaAnimation(Page.singlePage(4), 0f, 1f))
                .on(decorToAddOverlay);
    }

    /**
     * Same enter-and-leave pattern for pages 1 and 2. The first label enters from +500dp and exits
     * to -500dp. The chip board and the press label both enter from +500dp and fade out on page 2,
     * the board moving to -500dp and the press label back to +500dp.
     */
    private void buildDecorForChip(SparkleViewPagerLayout sparkleViewPagerLayout, SparkleMotion sparkleViewPagerHelperBuilder) {
        View viewToAddLeavingChip = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_3_label, sparkleViewPagerLayout, false);

        Decor decorToAddLeavingChip = new Decor.Builder(viewToAddLeavingChip)
                .setPage(Page.pageRange(1, 2))
                .behindViewPage()
                .build();
        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(1), DisplayUtils2.dpToPx(500, mContext), 0, 0, 0, false),
                        new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(2), 0, 0, DisplayUtils2.dpToPx(-500, mContext), 0, false))
                .on(decorToAddLeavingChip);

        View viewToAddIncomingChip = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_3_board_chip, sparkleViewPagerLayout, false);

        Decor decorToAddIncomingChip = new Decor.Builder(viewToAddIncomingChip)
                .setPage(Page.pageRange(1, 2))
                .behindViewPage()
                .build();
        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(1), DisplayUtils2.dpToPx(500, mContext), 0, 0, 0, false),
                        new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(2), 0, 0, DisplayUtils2.dpToPx(-500, mContext), 0, false),
                        new com.ifttt.sparklemotion.animations.AlphaAnimation(Page.singlePage(2),1f, 0f))
                .on(decorToAddIncomingChip);

        View viewToAddIncomingPressLabel = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_3_label_chip, sparkleViewPagerLayout, false);

        Decor decorToAddIncomingPressLabel = new Decor.Builder(viewToAddIncomingPressLabel)
                .setPage(Page.pageRange(1, 2))
                .behindViewPage()
                .build();
        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(1), DisplayUtils2.dpToPx(500, mContext), 0, 0, 0, false),
                        new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(2), 0, 0, DisplayUtils2.dpToPx(500, mContext), 0, false),
                        new com.ifttt.sparklemotion.animations.AlphaAnimation(Page.singlePage(2),1f, 0f))
                .on(decorToAddIncomingPressLabel);
    }

    /**
     * Two label sets cross each other using a 1000dp offset. On page 0 the right set moves from x
     * = -1000dp to 0 and the left set from +1000dp to 0; on page 1 they leave in opposite
     * directions, right to +1000dp and left to -1000dp. Each decor gets one animate/on call per
     * page.
     */
    private void buildDecorForPinLabels(SparkleViewPagerLayout sparkleViewPagerLayout,
                                                            SparkleMotion sparkleViewPagerHelperBuilder) {

        // replace right (intf) labels

        View viewToAddLabelsRight = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_2_board_labels_right, sparkleViewPagerLayout, false);

        Decor decorToAddLabelsRight = new Decor.Builder(viewToAddLabelsRight)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();

        float translation = DisplayUtils2.dpToPx(1000f, mContext);
        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(0), -translation, 0, 0, 0, false))
                .on(decorToAddLabelsRight);
        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(1), 0, 0, translation, 0, false))
                .on(decorToAddLabelsRight);

        // replace left (led) labels

        View viewToAddLabelsLeft = LayoutInflater.from(sparkleViewPagerLayout.getContext())
                .inflate(R.layout.onboarding_page_2_board_labels_left, sparkleViewPagerLayout, false);

        Decor decorToAddLabelsLeft = new Decor.Builder(viewToAddLabelsLeft)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();

        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(0), translation, 0, 0, 0, false))
                .on(decorToAddLabelsLeft);

        sparkleViewPagerHelperBuilder
                .animate(new com.ifttt.sparklemotion.animations.TranslationAnimation(Page.singlePage(1), 0, 0, -translation, 0, false))
                .on(decorToAddLabelsLeft);
    }

    /**
     * Handles every model update: first the direct call from setModel, then each update delivered
     * on the main thread by the subscription. Nothing happens until onFinishInflate has created
     * the adapter, or when the model is null. Attribute 1030 is read as an integer and counts as 0
     * when it has no value.
     */
    private void onModelUpdate(DeviceModel model) {
        if ( (mPagerAdapter != null) && (model != null) ) {
            // animate button if needed
            AttributeValue value = model.getAttributeCurrentValue(model.getAttributeById(1030));
            int buttonState = 0;
            if (value != null) {
                buttonState = value.numericValue().intValue();
            }

            // if the current page is the button press page
            if ( (4 == mPagerAdapter.currentPosition ) &&
                    (mModuloButtonCurrentState != buttonState)) {

                final View button_press_modal = this.findViewById(R.id.button_press_modal);
                // The OK listener is attached only when the modal goes from GONE to visible; if
                // the modal is already up, a further change just restarts its animation.
                if (button_press_modal.getVisibility() == View.GONE) {
                    button_press_modal.setVisibility(View.VISIBLE);

                    Button ok_button = (Button) button_press_modal.findViewById(R.id.button_press_ok);
                    ok_button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            button_press_modal.setVisibility(View.GONE);
                        }
                    });
                }

                animateModal(button_press_modal);
            }

            mModuloButtonCurrentState = buttonState;

            // The adapter receives the same model last, so the LED button label follows this
            // update as well.
            mPagerAdapter.updateModel(model);
        }
    }

    /**
     * Returns null so a caller can unsubscribe and clear its field in one assignment; a null
     * subscription is skipped.
     */
    private Subscription safeUnSubscribe(Subscription s) {
        if (s != null) {
            s.unsubscribe();
        }
        return null;
    }

    /**
     * A null model, for example a device not yet in the collection, leaves the current model in
     * place. startViewing pairs with stopViewing in onPause. The direct onModelUpdate call applies
     * the model's current state at once instead of waiting for its first update.
     */
    private void setModel(DeviceModel model) {
        if (model != null) {
            mModuloModel = model;
            mModuloModel.startViewing();
            subscribeModel();
            onModelUpdate(mModuloModel);
        }
    }

    /**
     * Drops the stored update subscription first, so repeated setModel calls leave only one stream
     * feeding onModelUpdate.
     */
    private void subscribeModel() {
        mModelUpdateSubscription = safeUnSubscribe(mModelUpdateSubscription);

        if (mModuloModel != null) {
            // Delivery is moved to the main thread because onModelUpdate changes views and starts
            // a CountDownTimer.
            mModelUpdateSubscription = mModuloModel.getUpdateObservable()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ControlModel>() {
                        @Override
                        public void onCompleted() {
                        }

                        // An error ends this stream silently with no further updates until
                        // setModel subscribes again.
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(ControlModel model) {
                            onModelUpdate((DeviceModel) model);
                        }
                    });
        }
    }

    /**
     * Holds the running modal timer so the next animateModal call can cancel it first; without
     * that, two timers would recolor the icons on overlapping schedules.
     */
    private CountDownTimer mModalTimer;

    // animates confirm modal
    private void animateModal(View modal) {
        // Two timelines run together for about two seconds: the dot images fade in starting at 0,
        // 800 and 1400 ms, and the timer turns the icons to the brand color at about 200, 800 and
        // 1400 ms, with the last icon at 2000 ms.
        final ImageView buttonIcon = (ImageView) modal.findViewById(R.id.button_icon);
        final ImageView connectionIcon = (ImageView) modal.findViewById(R.id.connection_icon);
        final ImageView serviceIcon = (ImageView) modal.findViewById(R.id.service_icon);
        final ImageView confirmationIcon = (ImageView) modal.findViewById(R.id.confirmation_icon);

        // creates "...." animation on the screen

        ImageView left = (ImageView) modal.findViewById(R.id.left_dots);
        ImageView top = (ImageView) modal.findViewById(R.id.top_dots);
        ImageView right = (ImageView) modal.findViewById(R.id.right_dots);

        // Each dot image is reset to alpha 0 before its 300 ms fade, so a repeated call replays
        // the sequence from the start.
        left.setAlpha(0.0f);
        left.animate()
            .alpha(1.0f)
            .setDuration(300)
            .start();

        top.setAlpha(0.0f);
        top.animate()
                .alpha(1.0f)
                .setDuration(300)
                .setStartDelay(800)
                .start();

        right.setAlpha(0.0f);
        right.animate()
                .alpha(1.0f)
                .setDuration(300)
                .setStartDelay(1400)
                .start();

        // animates phases
        buttonIcon.setColorFilter(Color.WHITE);
        connectionIcon.setColorFilter(Color.WHITE);
        serviceIcon.setColorFilter(Color.WHITE);
        confirmationIcon.setColorFilter(Color.WHITE);

        // The icons were just reset to white, so a cancelled earlier run cannot leave brand colors
        // on icons that this run has not reached yet.
        if (mModalTimer != null) {
            mModalTimer.cancel();
        }
        // CountDownTimer(2000, 100) ticks about every 100 ms with the time left. Thresholds of
        // 1800, 1200 and 600 ms left mean about 200, 800 and 1400 ms elapsed, and onFinish at 2000
        // ms colors the confirmation icon. Later ticks reapply filters already passed, which sets
        // the same color again.
        CountDownTimer timer = new CountDownTimer(2000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished <= 1800) {
                    buttonIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.colors_brand_color_01));
                }
                if (millisUntilFinished <= 1200) {
                    connectionIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.colors_brand_color_01));
                }
                if (millisUntilFinished <= 600) {
                    serviceIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.colors_brand_color_01));
                }
            }

            @Override
            public void onFinish() {
                confirmationIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.colors_brand_color_01));
            }
        };

        mModalTimer = timer;
        timer.start();
    }

    /**
     * Hands out the subject as an Observable; observers receive only results emitted after they
     * subscribe.
     */
    public Observable<DeviceSetupController.OnboardingResult> getResultObservable() {
        return mEventSubject;
    }

    /**
     * Bound to button_skip by ButterKnife.bind in onFinishInflate; skipping reports the same DONE
     * result as the final page's done button.
     */
    @OnClick(R.id.button_skip)
    public void onClickSkip()
    {
        mEventSubject.onNext(DeviceSetupController.OnboardingResult.DONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // bind buttons
        ButterKnife.bind(this);

        // Must come before the decor builders, which convert dp to pixels with mContext.
        mContext = this.getContext();

        // get reference to sparkle pagers
        SparkleViewPagerLayout sparkleViewPagerLayout = (SparkleViewPagerLayout) findViewById(R.id.onboarding_view_pager_layout);
        // All decor builders below register their animations on this single SparkleMotion instance
        // tied to the layout.
        SparkleMotion sparkleViewPagerHelperBuilder = SparkleMotion.with(sparkleViewPagerLayout);

        // build decors
        buildDecorForModulo(sparkleViewPagerLayout, sparkleViewPagerHelperBuilder);
        buildDecorForModuloBox(sparkleViewPagerLayout, sparkleViewPagerHelperBuilder);
        buildDecorForPinLabels(sparkleViewPagerLayout, sparkleViewPagerHelperBuilder);
        buildDecorForChip(sparkleViewPagerLayout, sparkleViewPagerHelperBuilder);
        buildDecorForLed(sparkleViewPagerLayout, sparkleViewPagerHelperBuilder);
        buildDecorForButton(sparkleViewPagerLayout, sparkleViewPagerHelperBuilder);
        buildDecorForOverlay(sparkleViewPagerLayout, sparkleViewPagerHelperBuilder);

        // mModuloModel is still null at this point, because setModel runs only from onResume; the
        // adapter gets the model later through updateModel.
        mPagerAdapter = new PagerAdapter(mModuloModel,mEventSubject);
        sparkleViewPagerLayout.getViewPager().setAdapter(mPagerAdapter);

        // Animate the "dots" in time...
        CirclePageIndicator mIndicator = (CirclePageIndicator)this.findViewById(R.id.indicator);
        // The indicator follows the same ViewPager, so it shows one dot per adapter page.
        mIndicator.setViewPager(sparkleViewPagerLayout.getViewPager());

        Analytics.trackScreen("Onboarding");
    }

    /**
     * Undoes onResume: both subscriptions are ended and set to null, and the current model stops
     * being viewed; mModuloModel itself is kept.
     */
    public void onPause() {
        mModelUpdateSubscription = safeUnSubscribe(mModelUpdateSubscription);
        mDeviceCollectionSubscription = safeUnSubscribe(mDeviceCollectionSubscription);

        if (mModuloModel != null) {
            mModuloModel.stopViewing();
        }
    }

    /**
     * getModel may return null when the device is not known yet; setModel then does nothing, and
     * the creation subscription below supplies the model once it appears.
     */
    public void onResume() {
        setModel(DeviceCollectionHolder.getDevices().getModel(mDeviceId));

        // pick up the device once it shows up in the collection
        mDeviceCollectionSubscription = DeviceCollectionHolder.getDevices().observeCreates()
                .subscribe(new Observer<DeviceModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(DeviceModel model) {
                        // Only a created device whose id equals mDeviceId replaces the model; any
                        // other device is ignored.
                        if (mDeviceId.equals(model.getId())) {
                            setModel(model);
                        }
                    }
                });
    }

    /**
     * Piecewise-linear y translation: yPositions[i] is the target at offset atTimes[i], and
     * currentIndex marks the upper keyframe of the segment in use, starting with the first
     * segment. The constructor's asserts run only when Java assertions are enabled.
     */
    public class TranslationYAnimation extends com.ifttt.sparklemotion.Animation
    {

        private  final float[] yPositions;
        private  final float[] atTimes;

        private int currentIndex = 1;

        public TranslationYAnimation(Page target, float[] y, float[] at) {
            super(target);
            yPositions = y;
            atTimes = at;

            assert (yPositions.length == atTimes.length);
            assert (yPositions.length > 1);
        }

        private float mInTranslationY;

        @Override
        public void onAnimate(View view, float atX, float atY) {

            // Uses |atX|, so scrolling either way away from the page reads the same keyframes. The
            // index steps up once the offset passes the segment's end time and down once it falls
            // below the start time, at most one step per frame.
            float at = Math.abs(atX);
            if (at > atTimes[currentIndex] && currentIndex < atTimes.length -1 ) {
                currentIndex ++;
            } else if (at < atTimes[currentIndex-1] &&  currentIndex > 1) {
                currentIndex --;
            }

            float y1 = yPositions[currentIndex-1];
            float y2 = yPositions[currentIndex];

            // Scales by the position inside the segment.
            float t1 = atTimes[currentIndex-1];
            float t2 = atTimes[currentIndex];
            // With keyframes 0, 0.5 and 1 and index 2, an offset of 0.75 gives a fraction of 0.5,
            // so y = endY + (outY - endY) * 0.5 = 100 + 282 * 0.5 = 241dp, in pixels.
            float y = y1 + ((y2 - y1) * ((at - t1) / (t2 - t1)));
            view.setTranslationY(y);
        }
    }


    /**
     * Linear scale from (sx, sy) to (ex, ey) across the |atX| window from start to end. Below the
     * window it holds the start scale and above it the end scale. The start < end assert runs only
     * when assertions are enabled.
     */
    public class CustomScaleAnimation extends com.ifttt.sparklemotion.Animation {

        private float mInScaleX;
        private float mInScaleY;

        private float mOutScaleX;
        private float mOutScaleY;

        private float mStart;
        private float mEnd;

        public CustomScaleAnimation(Page target ,
                                    float sx, float sy,
                                    float ex, float ey,
                                    float start, float end) {
            super(target);
            mInScaleX = sx;
            mInScaleY = sy;

            mOutScaleX = ex;
            mOutScaleY = ey;

            assert (start < end);
            mStart = start;
            mEnd = end;
        }

        @Override
        public void onAnimate(View view, float atX, float atY) {

            float at = Math.abs(atX);
            float ramp = 0;

            if (at >= mEnd) {
                ramp = 1f;
            } else if (at <= mStart) {
                ramp = 0f;
            } else {
                // Only reached when start < at < end, so totalRange is positive here. Example with
                // start 0.5 and end 1: at = 0.75 gives ramp 0.25 / 0.5 = 0.5.
                float totalRange = (mEnd - mStart);
                ramp = (at - mStart) / totalRange;
            }

            float targetSx = mInScaleX + (mOutScaleX - mInScaleX) * ramp;
            float targetSy = mInScaleY + (mOutScaleY - mInScaleY) * ramp;
            view.setScaleX( targetSx);
            view.setScaleY(targetSy);
        }
    }
}
