/*
 * Shows one device as a card: a gauge, a name, HTML state text, two alert badges, an alert overlay
 * and a swipeable pager of pages (schedule, settings, info) with a page indicator. The calls must
 * come in order: inflation runs onFinishInflate, which binds the views and creates the pager
 * adapter; start() wires the indicator, runs addCardPages and then creates and attaches the
 * DeviceCardPresenter; onAttach/onDetach resume and pause it; stop() detaches it. The presenter
 * drives the card through the public setters and alert methods. Page events and alert-button
 * clicks flow back to the presenter as onButtonClick or onDeviceEvent calls, so most methods need
 * start() to have run.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.ResourceIds;
import io.drarino.tokui.adapters.DeviceModelPagerAdapter;
import io.drarino.tokui.controls.ControlView;
import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.presenters.DeviceCardPresenter;
import io.drarino.tokui.presenters.DeviceInfoPresenter;
import io.drarino.tokui.presenters.DeviceScheduleSummaryPresenter;
import io.drarino.tokui.presenters.DeviceSettingsPresenter;
import io.drarino.tokui.util.ThemeColors;
import io.drarino.tokui.prefs.AppPreferences;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class DeviceCardView extends FrameLayout {

    /**
     * Each id matches the integer stored in the card's layout-size attribute; for example a value
     * of 1 maps to HALF.
     */
    public enum LayoutSize {
        FULL(0), HALF(1), QUARTER(2);

        int id;
        LayoutSize(int n) {
            id = n;
        }

        /**
         * Scans every constant and throws IllegalArgumentException for any id other than 0, 1 or
         * 2, so a bad attribute value fails at inflation.
         */
        static LayoutSize fromId(int id) {
            for (LayoutSize item : values()) {
                if (item.id == id) {
                    return item;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Pages carry these values as view tags, so setCurrentPage can find a page through the
     * adapter's indexOfTag without knowing its position.
     */
    public enum Page {
        CONTROLS, SETTINGS, SCHEDULE, MISC
    }


    @Bind(R.id.device_gauge_view) DeviceGaugeView mDeviceView;
    @Bind(R.id.device_state) HtmlTextView mDeviceStateText;
    @Bind(R.id.device_name) TextView mDeviceNameText;
    @Bind(R.id.device_alert_container) DeviceAlertView mDeviceAlertView;

    @Bind(R.id.device_card_viewpager) ViewPager mViewPager;
    @Bind(R.id.device_settings_page_indicator) PageIndicatorView mPageIndicator;

    @Bind(R.id.card_controls_view) DeviceCardControlsView mControlsView;

    protected DeviceCardPresenter mPresenter;
    /**
     * Stays FULL when the one-argument constructor is used, because only the attribute
     * constructors call parseAttributes.
     */
    private LayoutSize mLayoutSize = LayoutSize.FULL;

    private ThemeColors.ColorArea mColorArea;
    private ThemeColors.ColorRole mColorAreaLayer;

    private DeviceModelPagerAdapter mDeviceSettingsPagerAdapter;
    private DeviceSettingsCardView mDeviceSettingsCardView;
    private DeviceScheduleSummaryCardView mDeviceScheduleCardView;
    private DeviceInfoCardView mDeviceInfoCardView;

    /**
     * Both subscriptions are kept so they can be cancelled before a new one replaces them;
     * otherwise one click would be forwarded twice.
     */
    private Subscription mAlertActionButtonSubscription;
    private Subscription mSchedulePageSubscription;

    private DeviceCardPresenter.AlertInfo mConnectivityAlert;
    /**
     * The alert object and the level last shown as a badge are compared together so that redundant
     * badge updates are skipped.
     */
    private DeviceCardPresenter.AlertInfo.Level mConnectivityAlertBadge;

    private DeviceCardPresenter.AlertInfo mAttributeAlert;
    private DeviceCardPresenter.AlertInfo.Level mAttributeAlertBadge;


    public DeviceCardView(Context context) {
        super(context);
    }

    public DeviceCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        parseAttributes(context, attrs);
    }

    public DeviceCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        parseAttributes(context, attrs);
    }

    /**
     * FULL cards use the primary colour area and HALF or QUARTER cards use the secondary one. Each
     * InfoCount event passes its count to the presenter as a button id, and mPresenter is read
     * only when an event arrives.
     */
    private DeviceInfoCardView createInfoPage() {
        DeviceInfoCardView view = DeviceInfoCardView.newInstance(this);
        view.setColorArea(mLayoutSize == LayoutSize.FULL ? ThemeColors.ColorArea.primary : ThemeColors.ColorArea.secondary);
        view.setTag(Page.MISC);
        view.getEventObservable().subscribe(new Action1<DeviceInfoPresenter.InfoCount>() {
            @Override
            public void call(DeviceInfoPresenter.InfoCount infoCount) {
                mPresenter.onButtonClick(infoCount.count);
            }
        });

        return view;
    }

    /**
     * Built like the info page, but it receives the layout size as well, and its settings events
     * go to the presenter's onDeviceEvent instead of onButtonClick.
     */
    private DeviceSettingsCardView createSettingsPage() {
        DeviceSettingsCardView view = DeviceSettingsCardView.newInstance(this, mLayoutSize);
        view.setColorArea(mLayoutSize == LayoutSize.FULL ? ThemeColors.ColorArea.primary : ThemeColors.ColorArea.secondary);
        view.setTag(Page.SETTINGS);
        view.getEventObservable().subscribe(new Action1<DeviceSettingsPresenter.SettingsEvent>() {
            @Override
            public void call(DeviceSettingsPresenter.SettingsEvent event) {
                mPresenter.onDeviceEvent(event);
            }
        });

        return view;
    }

    /**
     * Sends each action-button id from the alert overlay to the card's handler, and ignores
     * completion and errors.
     */
    private class AlertViewActionButtonObserver extends RxUtils.ViewObserver<Integer, DeviceCardView> {

        AlertViewActionButtonObserver(DeviceCardView view) {
            super(view);
        }

        @Override
        public void onCompleted(DeviceCardView view) {}

        @Override
        public void onError(DeviceCardView view, Throwable e) {}

        @Override
        public void onNext(DeviceCardView view, Integer which) {
            view.onHandleDeviceAlertActionButtonClick(which);
        }
    }

    /**
     * Cancels the action-button subscription before forwarding the id, so each shown alert reports
     * at most one button click until showAlertView subscribes again.
     */
    private void onHandleDeviceAlertActionButtonClick(int which) {
        mAlertActionButtonSubscription = RxUtils.unsubscribe(mAlertActionButtonSubscription);

        mPresenter.onButtonClick(which);
    }

    /**
     * Reads the colour area and role through ThemeColors, then index 0 of the DeviceCardView
     * styleable as the layout-size id, which defaults to 0 (FULL).
     */
    private void parseAttributes(Context context, AttributeSet attrs) {

        mColorArea = ThemeColors.readArea(context, attrs);
        mColorAreaLayer = ThemeColors.readRole(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.DeviceCardView, 0, 0);

        // The recycle in finally returns the TypedArray even when fromId throws on an unknown id.
        try {
            mLayoutSize = LayoutSize.fromId(a.getInt(0, 0));
        } finally {
            a.recycle();
        }
    }

    /**
     * A null alert does nothing, which is the case when a badge is tapped after its alert was
     * hidden or was never shown.
     */
    private void showAlertView(DeviceCardPresenter.AlertInfo alert) {
        if (alert != null) {

            // The old subscription is dropped first so that only one observer listens to the
            // overlay's button at a time. Delivery on the main thread lets the handler touch
            // views.
            mAlertActionButtonSubscription = RxUtils.unsubscribe(mAlertActionButtonSubscription);

            mAlertActionButtonSubscription = mDeviceAlertView.getActionButtonObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AlertViewActionButtonObserver(this));

            mDeviceAlertView.setAlertLevel(alert.getLevel());
            mDeviceAlertView.setDeviceName(alert.getDeviceName());
            mDeviceAlertView.setTitleAndMessage(alert.getTitleRes(), alert.getMessageRes());
            mDeviceAlertView.setActionButton(alert.getButtonTextRes(), alert.getButtonId());
            mDeviceAlertView.setVisibility(View.VISIBLE);
            mDeviceAlertView.show();
        }
    }

    /**
     * Empty here; start() calls it after the indicator is wired and before the presenter exists,
     * so pages can be added first.
     */
    protected void addCardPages() {
    }

    /**
     * Only initialises and starts the control; placing it in a container is left to the caller,
     * for example through getNextControlContainer.
     */
    public void addControl(ControlView view) {
        view.init();
        view.start();
    }

    /**
     * When the device-info preference is off, no info page is added and mDeviceInfoCardView stays
     * null.
     */
    protected void addInfoPage() {
        if (AppPreferences.isDeviceInfoEnabled(getContext())) {
            mDeviceInfoCardView = createInfoPage();
            this.addPage(mDeviceInfoCardView);
        }
    }

    /**
     * Both addPage overloads change only the adapter; the caller must notify it or reset the pager
     * before the pager shows the change.
     */
    protected void addPage(int position, View view) {
        mDeviceSettingsPagerAdapter.addPageAt(position, view);
    }

    protected void addPage(View view) {
        mDeviceSettingsPagerAdapter.addPage(view);
    }

    /**
     * The first call inflates the full layout for FULL cards and the half layout for HALF and
     * QUARTER cards, then starts it and tags it. Later calls stop and restart the same instance
     * instead of inflating again.
     */
    public void addSchedulePage() {
        if (mDeviceScheduleCardView == null) {

            int layout = mLayoutSize == LayoutSize.FULL ? R.layout.view_device_schedule_summary_card_full
                                : R.layout.view_device_schedule_summary_card_half;

            mDeviceScheduleCardView = (DeviceScheduleSummaryCardView)LayoutInflater.from(getContext()).inflate(layout, this, false);
            mDeviceScheduleCardView.start();
            mDeviceScheduleCardView.setTag(Page.SCHEDULE);
        } else {
            mDeviceScheduleCardView.stop();
            mDeviceScheduleCardView.start();
        }

        // Re-subscribing on every call keeps exactly one forwarder of schedule clicks to the
        // presenter.
        mSchedulePageSubscription = RxUtils.unsubscribe(mSchedulePageSubscription);
        mSchedulePageSubscription = mDeviceScheduleCardView.getObservable().subscribe(new Action1<DeviceScheduleSummaryPresenter.ScheduleClickEvent>() {
            @Override
            public void call(DeviceScheduleSummaryPresenter.ScheduleClickEvent event) {
                mPresenter.onButtonClick(event.position);
            }
        });

        // The page is inserted at position 0 only when the adapter lacks it, so repeated calls
        // never duplicate it. Inserting at the front shifts every other page, which is why the
        // whole pager is reset.
        if (mDeviceSettingsPagerAdapter.indexOfPage(mDeviceScheduleCardView) == -1) {
            addPage(0, mDeviceScheduleCardView);

            mDeviceSettingsPagerAdapter.notifyDataSetChanged();
            resetViewPager();
        }

        // Runs on every call, so the indicator matches the adapter even when nothing was inserted.
        setPageCount(mDeviceSettingsPagerAdapter.getCount());
    }

    /**
     * Creates a new settings view on each call and appends it, so calling this twice adds two
     * settings pages.
     */
    protected void addSettingsPage() {
        mDeviceSettingsCardView = createSettingsPage();
        addPage(mDeviceSettingsCardView);
    }

    public void clearControlContainer() {
        mControlsView.clearControlContainer();
    }

    /**
     * Blanks the text and collapses the view only when it is not already GONE; setDeviceState
     * makes it visible again.
     */
    public void clearDeviceState() {
        if (mDeviceStateText.getVisibility() != GONE) {
            mDeviceStateText.setText("");
            mDeviceStateText.setVisibility(GONE);
        }
    }

    public LayoutSize getLayoutSize() {
        return null;
    }

    public ViewGroup getNextControlContainer() {
        return mControlsView.getNextControlContainer();
    }

    /**
     * Depends on mPresenter, so it can only be called after start().
     */
    public Observable<DeviceCardPresenter.CardEvent> getObservable() {
        return mPresenter.getEvents();
    }

    /**
     * The badge is hidden only if an attribute alert is stored, but the overlay is hidden in every
     * case. After this, tapping the right badge shows nothing until showAttributeAlert stores a
     * new alert.
     */
    public void hideAttributeAlert(boolean animate) {
        if (mAttributeAlert != null) {
            mDeviceView.hideRightBadge(animate);
            mAttributeAlert = null;
        }

        mDeviceAlertView.hide(animate);
    }

    /**
     * Mirrors hideAttributeAlert for the left badge and the connectivity alert.
     */
    public void hideConnectivityAlert(boolean animate) {
        if (mConnectivityAlert != null) {
            mDeviceView.hideLeftBadge(animate);
            mConnectivityAlert = null;
        }
        mDeviceAlertView.hide(animate);
    }

    /**
     * Attaches the gauge before resuming the presenter, so the gauge is ready for any updates the
     * presenter pushes on resume.
     */
    public void onAttach() {
        mDeviceView.onAttach();
        mPresenter.onResume();
    }

    @OnClick(R.id.device_left_badge)
    void onClickConnectivityAlertBadge() {
        showAlertView(mConnectivityAlert);
    }

    @OnClick(R.id.device_right_badge)
    void onClickAttributeAlertBadge() {
        showAlertView(mAttributeAlert);
    }

    /**
     * Drops the alert-button subscription so that a click arriving after detach is not forwarded,
     * then pauses the gauge and the presenter.
     */
    public void onDetach() {
        mAlertActionButtonSubscription = RxUtils.unsubscribe(mAlertActionButtonSubscription);

        mDeviceView.onDetach();
        mPresenter.onPause();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding must come first, because everything after this uses the bound fields.
        ButterKnife.bind(this);

        // The adapter is created here but not given to the pager until resetViewPager runs.
        mDeviceSettingsPagerAdapter = new DeviceModelPagerAdapter();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Lets the info page react when it becomes the selected page, for example by
                // refreshing its counts.
                if (position == mDeviceSettingsPagerAdapter.indexOfPage(mDeviceInfoCardView)) {
                    mDeviceInfoCardView.onSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    protected void removePage(View view) {
        mDeviceSettingsPagerAdapter.removePage(view);
    }

    /**
     * The schedule view is kept after removal, so a later addSchedulePage restarts it instead of
     * inflating a new one. The page count is refreshed even when there was no schedule page.
     */
    public void removeSchedulePage() {
        if (mDeviceScheduleCardView != null) {
            mSchedulePageSubscription = RxUtils.unsubscribe(mSchedulePageSubscription);
            mDeviceScheduleCardView.stop();
            removePage(mDeviceScheduleCardView);
            resetViewPager();
        }
        setPageCount(mDeviceSettingsPagerAdapter.getCount());
    }

    /**
     * Clearing and then setting the adapter again makes the pager rebuild every page from the
     * adapter, which picks up inserts and removals at any position.
     */
    protected void resetViewPager() {
        mViewPager.setAdapter(null);
        mViewPager.setAdapter(mDeviceSettingsPagerAdapter);
    }

    public void resetViews() {
    }

    public void setAvailable(boolean available) {
        mDeviceView.setAvailable(available);
        mDeviceStateText.setEnabled(available);
    }

    /**
     * A tag with no matching page is ignored. The indicator is set directly because the change
     * listener added in start() may not exist yet.
     */
    public void setCurrentPage(Page tag, boolean animate) {
        int position = mDeviceSettingsPagerAdapter.indexOfTag(tag);
        if (position != -1) {
            mViewPager.setCurrentItem(position, animate);
            mPageIndicator.setSelected(position);
        }
    }

    public void setDeviceGaugeDrawable(HexDrawable drawable) {
        mDeviceView.setDeviceGaugeDrawable(drawable);
    }

    public void setDeviceNameText(String name) {
        mDeviceNameText.setText(name);
    }

    public void setDeviceState(int resId) {
        setDeviceState(getContext().getString(resId));
    }

    /**
     * The text is rendered as HTML, and showing it undoes an earlier clearDeviceState.
     */
    public void setDeviceState(String text) {
        mDeviceStateText.setHtml(text);
        mDeviceStateText.setVisibility(VISIBLE);
    }

    /**
     * With 0 or 1 pages the indicator is INVISIBLE, so it keeps its space; for example, schedule
     * plus settings gives 2 pages and shows it.
     */
    public void setPageCount(int count) {
        mPageIndicator.setPageCount(count);
        mPageIndicator.setVisibility(count > 1 ? VISIBLE : INVISIBLE);
    }

    /**
     * alert must not be null, because its level is read immediately. The same alert object still
     * updates the badge if its level changed, and levels whose icon resource is 0 never show a
     * badge.
     */
    public void showAttributeAlert(DeviceCardPresenter.AlertInfo alert) {

        if ((mAttributeAlert == alert) && (alert.getLevel() == mAttributeAlertBadge)) {
            return;
        }

        if (alert.getLevel().getIconRes() == 0) {
            return;
        }

        mAttributeAlertBadge = alert.getLevel();
        mAttributeAlert = alert;
        mDeviceView.showRightBadge(mAttributeAlertBadge.getIconRes());
    }

    /**
     * Same rules as showAttributeAlert, applied to the left badge and the connectivity alert.
     */
    public void showConnectivityAlert(DeviceCardPresenter.AlertInfo alert) {

        if ((mConnectivityAlert == alert) && (alert.getLevel() == mConnectivityAlertBadge)) {
            return;
        }

        if (alert.getLevel().getIconRes() == 0) {
            return;
        }

        mConnectivityAlertBadge = alert.getLevel();
        mConnectivityAlert = alert;
        mDeviceView.showLeftBadge(mConnectivityAlertBadge.getIconRes());
    }

    /**
     * Each call adds another pair of pager and indicator listeners and creates a new presenter, so
     * it is meant to run once per card.
     */
    public void start() {
        mPageIndicator.start(R.layout.view_page_indicator_item);

        // A tap on an indicator dot scrolls the pager with animation, and the listener below then
        // moves the indicator selection to match.
        mPageIndicator.onClickPageObservable().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer position) {
                mViewPager.setCurrentItem(position, true);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mPageIndicator.setSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Pages are added before the presenter is created, so they exist when the presenter's
        // onAttach starts driving the card.
        addCardPages();

        mPresenter = new DeviceCardPresenter(this);
        mPresenter.onAttach();
    }

    public void stop() {
        mPresenter.onDetach();
    }

    /**
     * Passes the model to the presenter, which updates the card views. updateDeviceModel below
     * instead passes it straight to the pager's pages.
     */
    public void update(DeviceModel deviceModel) {
        mPresenter.setDeviceModel(deviceModel);
    }

    public void updateDeviceModel(DeviceModel deviceModel) {
        mDeviceSettingsPagerAdapter.updateDevice(deviceModel);
    }
}
