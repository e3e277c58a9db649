/*
 * Shows a scrolling list of device cards, or an empty-state panel when there are none, under a
 * title bar with a settings button and an add button. newInstance inflates the view and adds it to
 * a parent, onFinishInflate binds fields and sets up the list, and start creates the presenter
 * that drives it. Button clicks become Event values on a subject that callers read through
 * getEventObservable. Three full-screen overlays (offline schedule, wifi network list, location
 * editor) are added to this view's parent on demand, with at most one instance of each kind. Each
 * overlay is removed when its observable completes, on back press, or in stop.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.Subscription;

import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.presenters.DeviceBrowserPresenter;

public class DeviceBrowserCardView extends FrameLayout implements ScreenController {

    public enum Event {
        ON_CLICK_MENU,
        ON_CLICK_ADD_DEVICE,
    }

    /**
     * A PublishSubject delivers only to subscribers present when onNext runs, so a click before
     * anyone subscribes is lost.
     */
    private PublishSubject<Event> mEventSubject = PublishSubject.create();

    /**
     * Assigned only in start; stop, getObservable and the last branch of onBackPressed dereference
     * it, so start must run before any of them.
     */
    private DeviceBrowserPresenter mPresenter;

    @Bind(R.id.device_cards_view)
    RecyclerView mDeviceCardsView;

    @Bind(R.id.no_device_view)
    View mNoDeviceView;

    @Bind(R.id.title_bar)
    TitleBarView mTitleBar;

    @Bind(R.id.left_menu_image_button)
    ImageButton mLeftMenuButton;

    @Bind(R.id.right_menu_image_button)
    ImageButton mRightMenuButton;

    public DeviceBrowserCardView(Context context) {
        super(context);
    }

    public DeviceBrowserCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceBrowserCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to come first because the title bar and list setup below read the bound
        // fields.
        ButterKnife.bind(this);

        mTitleBar.setLeftMenuButtonImage(R.drawable.header_settings_icon);
        mTitleBar.setRightMenuButtonImage(R.drawable.header_add_icon);
        mTitleBar.setRightMenuSelected(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mDeviceCardsView.setLayoutManager(layoutManager);

        // The divider takes its orientation from the layout manager, which is vertical by default,
        // so a divider is drawn between stacked cards.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.device_card_divider));
        mDeviceCardsView.addItemDecoration(dividerItemDecoration);

        Analytics.logScreenView("DeviceBrowserCardView");
    }

    @Override
    public void start() {
        mPresenter = new DeviceBrowserPresenter(this);
        mPresenter.start();
    }

    @Override
    public void onPause() {
        // Only the wifi overlay is closed on pause; the schedule and location overlays stay open
        // until stop or back press.
        stopWifiSetup();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void stop() {
        // The overlays are closed after the presenter stops. Their removal does not depend on this
        // view still being attached, because each overlay is held in its own field.
        mPresenter.stop();

        // The offline schedule, wifi and location overlays sit in the same parent as this view, so
        // they are removed explicitly before this view detaches.
        stopOfflineSchedule();
        stopWifiSetup();
        stopLocationView();

        // A view that is already detached has a null parent and nothing to remove from.
        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Starts as handled, so that while any overlay is open the back press never reaches the
        // presenter or the caller, even when the overlay declines it and is closed.
        boolean backPressedHandled = true;

        // An open overlay gets the back press first and is closed when it doesn't consume it.
        if (mWifiNetworkListView != null) {
            if (!mWifiNetworkListView.onBackPressed()) {
                stopWifiSetup();
            }

        } else if (mOfflineScheduleView != null) {
            if (!mOfflineScheduleView.onBackPressed()) {
                stopOfflineSchedule();
            }

        } else if (mLocationView != null) {
            if (!mLocationView.onBackPressed()) {
                stopLocationView();
            }

        } else {
            backPressedHandled = mPresenter.onBackPressed();
        }

        return backPressedHandled;
    }

    public static DeviceBrowserCardView newInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // With attachToRoot false, inflate returns the layout root itself, which can be cast to
        // this class and then added to parent by hand.
        DeviceBrowserCardView view = (DeviceBrowserCardView)inflater.inflate(R.layout.view_device_browser_card, parent, false);

        // Adding the view here gives it the parent that the overlay starters below pass to each
        // overlay's newInstance.
        parent.addView(view);

        return view;
    }

    public Observable<Event> getEventObservable() {
        return mEventSubject;
    }

    /**
     *
     * @param adapter   the adapter that provides the views for the RecyclerView cards.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mDeviceCardsView.setAdapter(adapter);
    }

    private void addNewDevice() {
        mEventSubject.onNext(Event.ON_CLICK_ADD_DEVICE);
    }

    /**
     * When the empty-state panel is shown and isOobeDisplayed is true, an add-device event is
     * emitted at once, as if the user had tapped add. Hiding the panel never emits anything.
     */
    public void displayNoDevices(boolean visible) {
        mNoDeviceView.setVisibility(visible ? VISIBLE : GONE);

        if (AppPreferences.isOobeDisplayed(getContext()) && visible) {
            addNewDevice();
        }
    }

    public void scrollTo(int position) {
        mDeviceCardsView.scrollToPosition(position);
    }

    /**
     * Passes the presenter's stream through, so it is only valid after start has created
     * mPresenter.
     */
    public Observable<Object> getObservable() {
        return mPresenter.getObservable();
    }

    private OfflineScheduleWizardView mOfflineScheduleView;
    private Subscription mOfflineScheduleSubscription;

    /**
     * Does nothing while a schedule overlay is already open. The subscription exists only so that
     * completion of the overlay's observable closes the overlay through stopOfflineSchedule.
     */
    public void startOfflineSchedule(DeviceModel deviceModel) {
        if (mOfflineScheduleView == null) {
            mOfflineScheduleView = OfflineScheduleWizardView.newInstance((ViewGroup)getParent());

            mOfflineScheduleView.start(deviceModel);

            mOfflineScheduleSubscription = mOfflineScheduleView.getObservable()
                .doOnCompleted(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        stopOfflineSchedule();
                    }
                })
                .subscribe();
        }
    }

    /**
     * The field is nulled before unsubscribing, so a later call from onPause, stop, back press or
     * the completion callback finds null and returns. The stored subscription is replaced by
     * whatever safeUnsubscribe returns.
     */
    private void stopOfflineSchedule() {
        if (mOfflineScheduleView != null) {
            mOfflineScheduleView.stop();
            mOfflineScheduleView = null;

            mOfflineScheduleSubscription = RxUtils.safeUnsubscribe(mOfflineScheduleSubscription);
        }
    }

    private WifiNetworkListView mWifiNetworkListView;
    private Subscription mWifiNetworkSetupSubscription;

    public void startWifiSetup(DeviceModel deviceModel) {
        if (mWifiNetworkListView == null) {
            if (AppSettings.DefaultSettings.enableDebugLog) {
                // The hex list view is used when the debug-log setting is on, and the generic one
                // otherwise. Both are handled only through the WifiNetworkListView type.
                mWifiNetworkListView = WifiNetworkListHexView.newInstance((ViewGroup)getParent());
            } else {
                mWifiNetworkListView = WifiNetworkListGenericView.newInstance((ViewGroup)getParent());
            }

            mWifiNetworkListView.start(deviceModel);

            mWifiNetworkSetupSubscription = mWifiNetworkListView.getObservable()
                    .doOnCompleted(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            stopWifiSetup();
                        }
                    })
                    .subscribe();
        }
    }

    /**
     * Reached from onPause, stop, onBackPressed and the overlay's completion callback; the null
     * check makes every call after the first one a no-op.
     */
    private void stopWifiSetup() {
        if (mWifiNetworkListView != null) {
            mWifiNetworkListView.stop();
            mWifiNetworkListView = null;

            mWifiNetworkSetupSubscription = RxUtils.safeUnsubscribe(mWifiNetworkSetupSubscription);
        }
    }

    private LocationView mLocationView;
    private Subscription mLocationViewSubscription;

    /**
     * Uses the same single-instance pattern as the other overlays: create in the parent, start
     * with the device, and close on completion.
     */
    public void startEditLocation(DeviceModel deviceModel) {
        if (mLocationView == null) {
            mLocationView = LocationView.newInstance((ViewGroup)getParent());

            mLocationView.start(deviceModel);

            mLocationViewSubscription = mLocationView.getObservable()
                .doOnCompleted(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        stopLocationView();
                    }
                })
                .subscribe();
        }
    }

    private void stopLocationView() {
        if (mLocationView != null) {
            mLocationView.stop();
            mLocationView = null;

            mLocationViewSubscription = RxUtils.safeUnsubscribe(mLocationViewSubscription);
        }
    }

    @OnClick({R.id.no_device_add_button})
    void onClickNoDeviceAddDevice(View button) {
        Analytics.logEvent("Clicked add device button on the zero device view");
        // Emits the same ON_CLICK_ADD_DEVICE event as the title bar's add button; only the
        // analytics label differs.
        addNewDevice();
    }

    @OnClick({R.id.buy_device_button})
    void onClickNoDeviceBuyDevice(View button) {
        String url = "https://www.store.example/";
        if (url != null && !url.isEmpty()) {
            // The fixed web address is handed to the system as an ACTION_VIEW intent, so any app
            // that handles it opens the page. The intent is started from this view's context.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
        }
    }

    @OnClick({R.id.left_menu_image_button})
    void onClickMenuButton(View button) {
        Analytics.logEvent("Clicked settings button in the menu left position");
        // This view does not open settings itself; subscribers of getEventObservable decide what
        // ON_CLICK_MENU does.
        mEventSubject.onNext(Event.ON_CLICK_MENU);
    }

    @OnClick({R.id.right_menu_image_button})
    void onClickAddDevice(View button) {
        Analytics.logEvent("Clicked add device button in the menu right position");
        mEventSubject.onNext(Event.ON_CLICK_ADD_DEVICE);
    }
}
