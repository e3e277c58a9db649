/*
 * A card that shows and edits a device's name, network, signal strength and location. After
 * inflation it binds its child views and creates a DeviceSettingsPresenter, then acts as a passive
 * view. updateDeviceModel hands the model to the presenter, which pushes values back through the
 * setters, while button clicks and saved names go to the presenter, whose event stream is exposed
 * by getEventObservable. Name editing swaps the label for an edit field and back, and a tap on the
 * card itself while editing cancels the edit.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.presenters.DeviceSettingsPresenter;
import io.drarino.tokui.util.ThemeColors;

public class DeviceSettingsCardView extends FrameLayout
        implements View.OnClickListener, ColorAreaAdaptable, DeviceModelUpdater {

    @Bind(R.id.device_name_text)
    TextView mDeviceNameText;
    @Bind(R.id.device_network_text)
    TextView mDeviceNetworkText;
    @Bind(R.id.device_wifi_bars)
    WifiBarsView mDeviceSignalBarsView;
    @Bind(R.id.device_settings_name_edit)
    DrarinoEditText mDeviceNameEditText;
    @Bind(R.id.location_container)
    View mLocationContainer;
    @Bind(R.id.device_network_container)
    View mDeviceNetworkContainer;
    @Bind(R.id.device_location_button)
    TextView mDeviceLocationText;
    @Bind(R.id.device_settings_container)
    ViewGroup mDeviceSettingsContainer;
    @Bind(R.id.device_settings_items_container)
    ViewGroup mDeviceSettingsItemsContainer;

    /**
     * Set in onFinishInflate and null before then. The click handlers, updateDeviceModel and
     * getEventObservable therefore need a card that was inflated, not one built only through a
     * constructor.
     */
    private DeviceSettingsPresenter mPresenter;

    @OnClick(R.id.device_name_text)
    void onClickDeviceName() {
        activateNameView();
    }

    @OnClick({R.id.device_location_button, R.id.device_network_text,
        R.id.remove_device_button})
    void onClickButton(View v) {
        // The presenter receives the tapped view so it can tell the location button, network text
        // and remove button apart.
        mPresenter.onButtonClick(v);
    }

    /**
     * Always returns true, so every editor action is consumed, including ones that are not "done".
     * On done, the presenter saves the name typed in the edit field, and then the editor is
     * hidden.
     */
    @OnEditorAction(R.id.device_settings_name_edit)
    public boolean onEditorActionName(TextView v, int actionId, KeyEvent event) {
        if (DrarinoEditText.isDone(actionId, event)) {
            // The label is not changed here; it shows the new name only once setDeviceName is
            // later called with it.
            mPresenter.saveName(v);
            deactivateNameView();
        }
        return true;
    }

    public DeviceSettingsCardView(Context context) {
        super(context);
    }

    public DeviceSettingsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceSettingsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come first, because mLocationContainer below and the other view fields are
        // null until then.
        ButterKnife.bind(DeviceSettingsCardView.this);
        mPresenter = new DeviceSettingsPresenter(DeviceSettingsCardView.this);
        // A tap on the card's own background reaches onClick, which closes an open name edit.
        setOnClickListener(this);

        if (!AppSettings.DefaultSettings.enableAnalytics) {
            mLocationContainer.setVisibility(View.GONE);
        }

        Analytics.trackScreen("DeviceSettingsCardView");
    }

    public static DeviceSettingsCardView newInstance(ViewGroup parent, DeviceCardView.LayoutSize size) {

        int layoutId;
        // Only FULL selects the full layout; any other size, including null, gets the half layout.
        if (size == DeviceCardView.LayoutSize.FULL)
            layoutId = R.layout.view_device_settings_card_full;
        else
            layoutId = R.layout.view_device_settings_card_half;

        // Inflated with attachToRoot false: parent only supplies layout params, and the caller
        // must add the card to a parent itself.
        return (DeviceSettingsCardView) LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
    }

    @Override
    public void updateDeviceModel(DeviceModel deviceModel) {
        mPresenter.bind(deviceModel);
    }

    @Override
    public boolean setColorArea(ThemeColors.ColorArea colorArea) {
        // Sets the card's own background from the area's background role first, then lets
        // applyColorArea style the rest. The method always returns true.
        setBackgroundColor(ThemeColors.resolveColor(this.getContext(), colorArea, ThemeColors.ColorRole.background));
        ThemeColors.applyColorArea(this, colorArea);
        return true;
    }

    public void setDeviceLocation(final String location) {
        // Posted to the text view's queue, so the text is set later on the UI thread. The other
        // setters change their views directly.
        mDeviceLocationText.post(new Runnable() {
            @Override
            public void run() {
                mDeviceLocationText.setText(location);
            }
        });
    }

    public void setNetworkName(String name) {
        mDeviceNetworkText.setText(name);
    }

    public void setNetworkColor(int colorResource) {
        // Takes a color resource id, not a color value; it is resolved through the card's
        // resources.
        mDeviceNetworkText.setTextColor(getResources().getColor(colorResource));
    }

    public void setDeviceNetworkEnabled(boolean enabled) {
        mDeviceNetworkText.setEnabled(enabled);
    }

    public void setDeviceNetworkVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden network row takes no space.
        mDeviceNetworkContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRSSI(int rssi) {
        mDeviceSignalBarsView.setRSSI(rssi);
    }

    public void setDeviceName(String name) {
        // The label and edit field are rewritten only when the name differs from the label, so a
        // model update with the same name leaves text being typed alone. A changed name replaces
        // it, and a null name throws here.
        if (!name.equals(mDeviceNameText.getText().toString())) {
            mDeviceNameText.setText(name);
            mDeviceNameEditText.setText(name);
        }
    }

    public Observable<DeviceSettingsPresenter.SettingsEvent> getEventObservable() {
        return mPresenter.getObservable();
    }

    private void activateNameView() {
        mDeviceNameText.setVisibility(View.GONE);
        mDeviceNameEditText.setVisibility(View.VISIBLE);
        mDeviceNameEditText.requestFocus();
        // Puts the cursor after the existing text, for example at position 6 for a six-character
        // name.
        mDeviceNameEditText.setSelection(mDeviceNameEditText.getText().length());
        mDeviceNameEditText.showKeyboard();
    }

    public void onHide() {
        // Hiding the card discards any unsaved name edit.
        cancelDeviceNameEdits();
    }

    public void cancelDeviceNameEdits()
    {
        deactivateNameView();
        // Resets the field to the label so the next edit starts from the saved name, not the
        // abandoned text.
        mDeviceNameEditText.setText(mDeviceNameText.getText().toString());
    }

    private void deactivateNameView() {
        mDeviceNameText.setVisibility(View.VISIBLE);
        mDeviceNameEditText.setVisibility(View.GONE);
        mDeviceNameEditText.clearFocus();
        mDeviceNameEditText.hideKeyboard();
    }

    public boolean isDeviceNameEditing() {
        // Editing state is not stored separately; it is read from the edit field's visibility,
        // which activateNameView and deactivateNameView switch.
        return mDeviceNameEditText.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (isDeviceNameEditing()) {
            cancelDeviceNameEdits();
        }
    }
}
