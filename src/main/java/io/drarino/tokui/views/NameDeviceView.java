/*
 * Shows a screen where a newly added device can be given a name and, when the location feature is
 * on, a map location, and reports the outcome as events. A caller inflates it with newInstance,
 * calls start with the device model and subscribes to getObservable. Set validates the form, then
 * combines the name request and the location request with zip and, once both answer, emits a done
 * or demo event. Skip emits that same event without saving, and the left menu button emits cancel.
 * Pending work is held in subscription fields that are released in onDetachedFromWindow.
 */
package io.drarino.tokui.views;

import okhttp3.ResponseBody;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.functions.Func2;
import rx.Observable;
import rx.subjects.PublishSubject;
import rx.Subscription;

import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.Location;
import io.drarino.sdk.client.drarino.models.LocationState;
import io.drarino.sdk.client.drarino.models.NameDeviceBody;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.drawables.GaugeDrawable;
import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.form.DrarinoFormEditText;
import io.drarino.tokui.form.FormManager;
import io.drarino.tokui.form.validators.LengthRangeValidator;
import io.drarino.tokui.util.DialogUtils;

public class NameDeviceView extends LinearLayout {

    /**
     * EVENT_DONE and EVENT_DEMO both follow a finished or skipped naming step, chosen by
     * mIsDeveloperDevice; EVENT_CANCEL follows the left menu button.
     */
    public enum Event {
        EVENT_DONE,
        EVENT_CANCEL,
        EVENT_DEMO
    }

    /**
     * A PublishSubject only delivers to current subscribers, so an event emitted before the caller
     * subscribes is lost.
     */
    private PublishSubject<Event> mEventSubject = PublishSubject.create();

    @Bind(R.id.title_bar)
    TitleBarView mTitleBar;

    @Bind(R.id.name_device_title_label)
    TextView mTitleText;

    @Bind(R.id.device_gauge_view)
    DeviceGaugeView mDeviceView;

    @Bind(R.id.name_device_edit_text)
    DrarinoFormEditText mNameEditText;

    @Bind(R.id.location_container)
    View mLocationContainer;

    @Bind(R.id.location_map_view)
    LocationMapView mLocationMapView;

    @Bind(R.id.name_device_set_button)
    Button mSetButton;

    /**
     * Of these three, only mSaveOptionsSubscription is ever assigned in this class; all three are
     * released on detach.
     */
    private Subscription mSaveOptionsSubscription;
    private Subscription mCreateDeviceSubscription;
    private Subscription mDeviceProfileSubscription;

    private DeviceModel mDeviceModel;
    public boolean mIsDeveloperDevice;

    private FormManager mForm;


    /**
     * The view is inflated with attachToRoot false and then added explicitly, so the returned
     * object is the NameDeviceView itself rather than the container.
     */
    public static NameDeviceView newInstance(ViewGroup container) {
        NameDeviceView instance;

        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        instance = (NameDeviceView) layoutInflater.inflate(R.layout.view_name_device, container, false);
        container.addView(instance);

        return instance;
    }

    public NameDeviceView(Context context) {
        super(context);
    }

    public NameDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NameDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public Observable<Event> getObservable() {
        return mEventSubject;
    }


    /**
     * An empty name yields a single null item instead of a request, so zip in saveOptions still
     * gets a value and the success path treats null as no rename. Example: "" becomes null, and
     * onSaveOptionsSuccess(null) leaves the model name unchanged.
     */
    private Observable<NameDeviceBody> saveName(String name) {
        Observable<NameDeviceBody> observable;
        if (name.isEmpty()) {
            observable = Observable.just((NameDeviceBody) null);
        } else {
            observable = DrarinoClient.get().putFriendlyName(mDeviceModel.getAccountId(), mDeviceModel.getId(), new NameDeviceBody(name));
        }
        return observable;
    }

    /**
     * Three cases emit a null placeholder instead of a request: the location feature is off, the
     * map's switch is off, or the map has no location. A placeholder is needed because zip waits
     * for an item from every source.
     */
    private Observable<ResponseBody> saveLocation() {

        Observable<ResponseBody> observable;

        if (!AppSettings.DefaultSettings.enableLocation) {
            observable = Observable.just((ResponseBody) null);
        } else if (!mLocationMapView.enableSwitch.isOn()) {
            observable = Observable.just((ResponseBody) null);
        } else {
            Location location = mLocationMapView.getLocation();
            if (location == null) {
                observable = Observable.just((ResponseBody) null);
            } else {
                // This sets the source type on the Location object returned by the map view before
                // it is sent.
                location.locationSourceType = mLocationMapView.isUserDefinedLocation ? "USER_DEFINED_LOCATION" : "INITIAL_DEVICE_ASSOCIATE";
                // The location request is subscribed on a new thread and its result is delivered
                // on the Android main thread.
                observable = DrarinoClient.get().putDeviceLocation(mDeviceModel.getAccountId(), mDeviceModel.getId(), location)
                    .subscribeOn(rx.schedulers.Schedulers.newThread())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            }
        }

        return observable;
    }

    private void saveOptions() {

        // Nothing happens on an invalid form; the button stays as it is and no request is made.
        boolean valid = mForm.validate(true);

        if (valid) {
            // The keyboard is hidden and focus cleared before saving, so the edit text no longer
            // takes input while the request is pending.
            InputMethodManager inputMethodManager  = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mNameEditText.getApplicationWindowToken(), 0);
            mNameEditText.clearFocus();

            // The Set button stays disabled until onSaveOptionsSuccess or onSaveOptionsFailure
            // re-enables it, which stops a second save from overlapping the first.
            enableButtons(false);
            String name = mNameEditText.getText().toString();
            // Any earlier save still in flight is unsubscribed before the new one replaces it in
            // the field.
            mSaveOptionsSubscription = RxUtils.unsubscribe(mSaveOptionsSubscription);
            // zip emits one combined item only after both sources have emitted, and an error from
            // either one goes to onError instead.
            mSaveOptionsSubscription = Observable.zip(
                    saveName(name),
                    saveLocation(),
                    new Func2<NameDeviceBody, ResponseBody, String>() {
                        @Override
                        public String call(NameDeviceBody nameDeviceBody, ResponseBody locationResult) {
                            // The location response is discarded; only the friendly name returned
                            // by the name request, or null when none was sent, reaches the
                            // observer.
                            return (nameDeviceBody != null) ? nameDeviceBody.friendlyName : null;
                        }
                    })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SaveOptionObserver(this));
        }
    }

    /**
     * Static, so it holds no implicit outer reference; the view is passed to the RxUtils base
     * class, which hands it back to each callback.
     */
    private static class SaveOptionObserver extends RxUtils.ViewObserver<String, NameDeviceView> {
        public SaveOptionObserver(NameDeviceView view) {
            super(view);
        }

        @Override
        public void onCompleted(NameDeviceView view) {
        }

        @Override
        public void onError(NameDeviceView view, Throwable throwable) {
            view.onSaveOptionsFailure(throwable);
        }

        @Override
        public void onNext(NameDeviceView view, String s) {
            view.onSaveOptionsSuccess(s);
        }
    }

    private void setDeviceGaugeDrawable(HexDrawable drawable) {
        drawable.setScale(1.5f);
        mDeviceView.setDeviceGaugeDrawable(drawable);
    }

    /**
     * Skip emits the same event as a successful save without sending anything.
     */
    @OnClick(R.id.name_device_skip_button)
    void onClickSkip(View view) {
        hideKeyboard();
        mEventSubject.onNext(getNextEvent());
    }

    @OnClick(R.id.name_device_set_button)
    void onClickSet(View view) {
        hideKeyboard();
        saveOptions();
    }

    @OnClick(R.id.left_menu_button)
    void onClickCancel(View view) {
        hideKeyboard();
        mEventSubject.onNext(Event.EVENT_CANCEL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The save, create and profile subscriptions are released here. The map is destroyed only
        // when the location feature is on, matching start(), which only creates it then.
        mSaveOptionsSubscription = RxUtils.unsubscribe(mSaveOptionsSubscription);
        mCreateDeviceSubscription = RxUtils.unsubscribe(mCreateDeviceSubscription);
        mDeviceProfileSubscription = RxUtils.unsubscribe(mDeviceProfileSubscription);
        if (AppSettings.DefaultSettings.enableLocation) {
            mLocationMapView.mMapView.onDestroy();
        }
    }

    /**
     * ButterKnife.bind must run first, because every following line uses a bound field.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        mForm = new FormManager(getContext(), null);
        mForm.enableOnValid = true;
        // The range starts at 0, so an empty name passes validation and saveName then skips the
        // request.
        mNameEditText.addValidator(new LengthRangeValidator(0, 64));
        mForm.addField(mNameEditText);
        // The Set button starts disabled and is registered with the form.
        enableButtons(false);
        mForm.addButton(mSetButton);

        mTitleBar.setTitleLabel(R.string.action_scan_device);
        mTitleBar.setCancelMenuButton();

        Analytics.track("Name Device");
    }

    /**
     * The presentation label becomes both the title and the edit text hint. The gauge drawable is
     * built only when both a presentation and a gauge exist.
     */
    public void start(DeviceModel deviceModel, boolean isDeveloperDevice) {
        mIsDeveloperDevice = isDeveloperDevice;
        mDeviceModel = deviceModel;


        if (deviceModel.getId().equals(mDeviceModel.getId())) {
            mDeviceModel = deviceModel;
            DeviceProfile.Presentation presentation = deviceModel.getPresentation();
            if (presentation != null) {
                DeviceProfile.Gauge gauge = presentation.getGauge();
                if (gauge != null) {
                    GaugeDrawable gaugeDrawable = new GaugeDrawable(getContext(), deviceModel, gauge, true);
                    setDeviceGaugeDrawable(gaugeDrawable);
                }
                mTitleText.setText(presentation.getLabel());
                mNameEditText.setHint(presentation.getLabel());
            }
        }

        // With the location feature on, the map container replaces the gauge view. The map view's
        // onCreate and onResume are called by hand here and paired with onDestroy in
        // onDetachedFromWindow.
        if (AppSettings.DefaultSettings.enableLocation) {

            mDeviceView.setVisibility(GONE);
            mLocationContainer.setVisibility(VISIBLE);
            mLocationMapView.start(new LocationState(LocationState.State.Invalid), true);

            mLocationMapView.mMapView.onCreate(null);
            mLocationMapView.mMapView.onResume();
        } else {
            mLocationContainer.setVisibility(GONE);
            mDeviceView.setVisibility(VISIBLE);
        }
    }

    /**
     * Removing the view from a parent that is attached to a window triggers onDetachedFromWindow,
     * which releases the subscriptions and the map. With no parent this does nothing.
     */
    public void stop() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }


    /**
     * Example: for a developer device, both skip and a successful save emit EVENT_DEMO; otherwise
     * they emit EVENT_DONE.
     */
    private Event getNextEvent() {
        return mIsDeveloperDevice ? Event.EVENT_DEMO : Event.EVENT_DONE;
    }

    /**
     * The model is renamed only for a non-null, non-empty name. The subscription field is cleared
     * because the save has finished, and the button is re-enabled before the event is emitted.
     */
    private void onSaveOptionsSuccess(String name) {
        if ((name != null) && (!name.isEmpty())) {
            if (mDeviceModel != null) {
                mDeviceModel.setName(name);
            }
        }
        mSaveOptionsSubscription = null;
        enableButtons(true);
        mEventSubject.onNext(getNextEvent());
    }

    /**
     * No event is emitted on failure, so the user stays on this screen with Set enabled again and
     * can retry.
     */
    private void onSaveOptionsFailure(Throwable throwable) {
        mSaveOptionsSubscription = null;
        enableButtons(true);
        DialogUtils.showErrorDialog(getContext(), DrarinoClient.getStatusCode(throwable));
    }

    /**
     * Only the Set button is toggled; the skip and cancel buttons stay enabled throughout a save.
     */
    private void enableButtons(boolean enable) {
        mSetButton.setEnabled(enable);
    }

    private void hideKeyboard() {
        mNameEditText.clearFocus();
        mNameEditText.hideKeyboard();
    }

}
