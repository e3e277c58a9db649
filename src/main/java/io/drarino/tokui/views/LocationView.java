/*
 * Full-screen editor for a device's location. It hosts a LocationMapView, forwards the map's
 * lifecycle calls to it and saves the chosen location through it. Callers must call start with a
 * DeviceModel before save can work, and stop to tear down the map and detach. A successful save
 * and a cancel both complete the getObservable stream, so completion alone does not tell which
 * happened.
 */
package io.drarino.tokui.views;

import okhttp3.ResponseBody;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.subjects.PublishSubject;
import rx.Subscription;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.device.DeviceModel;

/**
 * Displays device location and allows editing.
 */

public class LocationView extends FrameLayout {

    @Bind(R.id.title_bar)
    TitleBarView mTitleBar;

    @Bind(R.id.location_map_view)
    LocationMapView mLocationMapView;

    @Bind(R.id.progress_spinner)
    View mProgressSpinner;

    @Bind(R.id.right_menu_button)
    Button mSaveButton;

    private Subscription mLocationUpdateSubscription;
    private PublishSubject<Void> mEventSubject = PublishSubject.create();

    DeviceModel deviceModel;

    /**
     * Inflating without attaching still yields layout params built for parent; the view is then
     * added explicitly.
     */
    public static LocationView newInstance(ViewGroup parent) {
        LocationView view = (LocationView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_location, parent, false);
        parent.addView(view);
        return view;
    }

    public LocationView(Context context) {
        super(context);
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;

        mLocationMapView.start(deviceModel.getLocationState(), false);

        // The embedded MapView needs its lifecycle forwarded by hand: onCreate must come before
        // onResume, and stop later calls onDestroy.
        mLocationMapView.mMapView.onCreate(null);
        mLocationMapView.mMapView.onResume();
    }

    public void stop() {
        mLocationUpdateSubscription = RxUtils.unsubscribe(mLocationUpdateSubscription);

        mLocationMapView.mMapView.onDestroy();

        // Detaches from whatever parent holds this view, for example the one newInstance added it
        // to.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public Observable<Void> getObservable() {
        return mEventSubject;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        // Set the title bar
        mTitleBar.setTitleLabel(R.string.button_edit_location);
        mTitleBar.setRightMenuButtonTitle(R.string.rule_button_title_save);
        mTitleBar.setRightMenuSelected(true);
        mTitleBar.setLeftMenuButtonImage(R.drawable.scheduler_close_x);

    }

    public void onResume() {
    }

    public void onPause() {
    }

    public boolean onBackPressed() {
        return false; // back press unhandled
    }

    @OnClick(R.id.left_menu_image_button)
    void onClickCancel(View view) {
        // Completing ends the stream, so any later cancel or save success emits nothing further.
        mEventSubject.onCompleted();
    }

    @OnClick(R.id.right_menu_button)
    void onClickSave(View view) {
        // The button stays disabled until a failure re-enables it, which blocks a second save
        // while one is running. deviceModel must already be set by start.
        mSaveButton.setEnabled(false);
        String accountId = AuthSessionHolder.getInstance().getAccountId();
        String deviceId  = deviceModel.getId();
        mProgressSpinner.setVisibility(View.VISIBLE);
         // The result handlers touch views, so results are observed on the main thread.
         mLocationMapView.saveLocation(accountId, deviceId)
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new SaveLocationObserver(this));
    }

    private void onSaveFailure() {
        mProgressSpinner.setVisibility(View.GONE);
        mSaveButton.setEnabled(true);
    }

    private void onSaveSuccess() {
        mProgressSpinner.setVisibility(View.GONE);
        mEventSubject.onCompleted();
    }

    /**
     * Each onNext counts as success and onError as failure; completion by itself changes nothing.
     */
    private static class SaveLocationObserver extends RxUtils.ViewObserver<ResponseBody, LocationView> {

        public SaveLocationObserver(LocationView view) {
            super(view);
        }

        @Override
        public void onCompleted(LocationView view) { }

        @Override
        public void onError(LocationView view, Throwable e) {
            view.onSaveFailure();
        }

        @Override
        public void onNext(LocationView view, ResponseBody response) {
            view.onSaveSuccess();
        }
    }
}
