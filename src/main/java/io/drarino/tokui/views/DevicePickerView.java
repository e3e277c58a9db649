/*
 * Shows a device chooser that slides in over a fading scrim and reports each tapped device through
 * an Rx stream. A caller adds it with newInstance, supplies a DeviceListAdapter through
 * start(adapter), subscribes to getObservable and calls showDevicePicker. Item taps emit the
 * adapter's DeviceModel while the picker stays open. The close button or a back press hides the
 * picker and completes the stream, after which getObservable hands out a new subject. stop clears
 * the adapter's devices and detaches the view from its parent.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.adapters.DeviceListAdapter;
import io.drarino.tokui.controllers.ScreenController;

public class DevicePickerView extends FrameLayout implements ScreenController {

    /**
     * Length in milliseconds of every show and hide animation.
     */
    private static final int ANIMATE_DEVICE_PICKER_DURATION = 500;

    @Bind(R.id.device_picker_container)         View mDevicePickerContainer;
    @Bind(R.id.device_picker_list_container)    View mDevicePickerListContainer;
    @Bind(R.id.device_picker_scrim)             View mDevicePickerScrim;
    @Bind(R.id.device_picker_close_button)      View mDevicePickerCloseButton;
    @Bind(R.id.device_picker_list)              AbsListView mDeviceListView;
    @Bind(R.id.device_picker_title)             TextView mTitleView;

    private DeviceListAdapter mDevicePickerAdapter;
    /**
     * Null until getObservable is first called, and null again after a close; handlers check it,
     * so taps and closes with no subject emit nothing.
     */
    private PublishSubject<DeviceModel> mEventSubject;

    /**
     * Runs when the list's slide-out finishes, so the container, and isVisible, stay visible for
     * the whole hide animation.
     */
    private Runnable mHideDeviceListEndAction = new Runnable() {
        @Override
        public void run() {
            mDevicePickerContainer.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * The layout is inflated unattached and then added, so its root must itself be a
     * DevicePickerView or the cast fails.
     */
    public static DevicePickerView newInstance(ViewGroup parent) {
        DevicePickerView view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        view = (DevicePickerView) inflater.inflate(R.layout.view_device_picker, parent, false);
        parent.addView(view);
        return view;
    }

    public DevicePickerView(Context context) {
        super(context);
    }

    public DevicePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DevicePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clearing the subject makes a second close do nothing, for instance a back press during the
     * hide animation.
     */
    private void closeDevicePicker() {
        if (mEventSubject != null) {
            hideDevicePicker();
            mEventSubject.onCompleted();
            mEventSubject = null;
        }
    }

    public DeviceListAdapter getDeviceModelAdapter() {
        return mDevicePickerAdapter;
    }

    public Observable<DeviceModel> getObservable() {
        if (mEventSubject == null) {
            // Create a fresh subject for the picked devices
            mEventSubject = PublishSubject.create();
        }
        return mEventSubject;
    }

    /**
     * The close button moves left by its right edge, fully past the left side, while the list
     * moves right by its own width. The subject is left untouched, so subscribers are not
     * completed.
     */
    public void hideDevicePicker() {
        mDevicePickerScrim.animate().alpha(0f).setDuration(ANIMATE_DEVICE_PICKER_DURATION);
        mDevicePickerCloseButton
                .animate()
                .translationX(-mDevicePickerCloseButton.getRight())
                .setDuration(ANIMATE_DEVICE_PICKER_DURATION);
        mDevicePickerListContainer
                .animate()
                .translationX(mDevicePickerListContainer.getWidth())
                .setDuration(ANIMATE_DEVICE_PICKER_DURATION)
                .withEndAction(mHideDeviceListEndAction)
        ;
    }

    public boolean isVisible() {
        return mDevicePickerContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        // Returns true while the container is visible, even when closeDevicePicker finds no
        // subject and does nothing.
        if (mDevicePickerContainer.getVisibility() == View.VISIBLE) {
            closeDevicePicker();
            result = true;
        }
        return result;
    }

    @OnClick(R.id.device_picker_close_button)
    void onClickCloseDevicePicker(View v) {
        closeDevicePicker();
    }

    @OnItemClick(R.id.device_picker_list)
    public void onDevicePickerItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter must have been supplied through start(adapter) before the list is tapped.
        DeviceModel item = mDevicePickerAdapter.getItem(position);
        if (mEventSubject != null) {
            mEventSubject.onNext(item);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // Screen tracking happens once per inflation, not each time the picker is shown.
        Analytics.trackScreen("Device Picker");
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void showDevicePicker() {
        mDevicePickerContainer.setVisibility(View.VISIBLE);
        mDevicePickerScrim.animate().alpha(1f).setDuration(ANIMATE_DEVICE_PICKER_DURATION);
        // Start offsets are set before animating to zero; a list 400 px wide starts at +400 and
        // slides in. Before layout the widths are 0, so the pieces appear without sliding.
        mDevicePickerCloseButton.setTranslationX(-mDevicePickerCloseButton.getRight());
        mDevicePickerCloseButton.animate().translationX(0f).setDuration(ANIMATE_DEVICE_PICKER_DURATION);
        mDevicePickerListContainer.setTranslationX(mDevicePickerListContainer.getWidth());
        mDevicePickerListContainer.animate().translationX(0f).setDuration(ANIMATE_DEVICE_PICKER_DURATION);
    }

    @Override
    public void start() {
        onResume();
    }

    public void start(DeviceListAdapter devicePickerAdapter) {
        mDevicePickerAdapter = devicePickerAdapter;
        mDeviceListView.setAdapter(mDevicePickerAdapter);
        start();
    }

    @Override
    public void stop() {
        // Needs the adapter set by start(adapter); the view is removed only when it has a parent.
        mDevicePickerAdapter.clearDevices();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
