/*
 * Settings screen that is inflated from a layout, binds its child views once inflation finishes,
 * and hands taps and switch changes to a SettingsPresenter. The presenter is created in every
 * constructor and started right after binding, and it fills the screen through the public setters
 * and setup methods. Popups for cloud provider and temperature unit are built on first setup, and
 * until then their tap handlers do nothing. The settings container slides down into place on its
 * first draw. stop stores the device info switch, slides the container back up and removes the
 * view from its parent.
 */
package io.drarino.tokui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.functions.Action1;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.presenters.SettingsPresenter;
import io.drarino.tokui.util.FontLoader;

import java.util.ArrayList;

public class SettingsView extends FrameLayout implements ScreenController
{
    @Bind(R.id.settings_account_id_text)
    TextView mAccountIdText;

    @Bind(R.id.settings_auth_type)
    TextView mAuthTypeText;

    /**
     * Null until setupAuthTypeControl first runs; onClickAuthType checks for this.
     */
    private PopupMenu mAuthTypePopup;

    @Bind(R.id.settings_device_debug_switch)
    SwitchView mDeviceDebugSwitch;

    @Bind(R.id.settings_hubby_switch)
    SwitchView mDeviceHubbySwitch;

    @Bind(R.id.settings_device_info_switch)
    SwitchView mDeviceInfoSwitch;

    @Bind(R.id.settings_email_text)
    TextView mEmailText;

    @Bind(R.id.settings_progress)
    View mProgressOverlay;

    @Bind(R.id.settings_service_text)
    AutoCompleteTextView mServiceText;

    @Bind(R.id.settings_session_tracing_switch)
    SwitchView mSessionTracingSwitch;

    @Bind(R.id.settings_container)
    ViewGroup mSettingsContainer;

    @Bind(R.id.settings_onboarding_switch)
    SwitchView mShowOOBESwitch;

    @Bind(R.id.sign_out_button)
    Button mSignOutButton;

    @Bind(R.id.settings_temperature_unit)
    TextView mTemperatureUnitText;

    /**
     * Null until setupTemperatureControl first runs; onClickTemperatureUnitButton and stop both
     * check for this.
     */
    private PopupMenu mTemperatureUnitPopup;

    @Bind(R.id.settings_temperature_unit_container)
    View mTemperatureUnitContainer;

    @Bind(R.id.settings_debug_container)
    View mDebugContainer;

    @Bind(R.id.settings_top_spacer)
    View mTitleBarSpacer;

    @Bind(R.id.settings_version_text)
    TextView mVersionText;
    /**
     * Set by init in every constructor, so it exists before onFinishInflate starts it.
     */
    private SettingsPresenter mPresenter;

    public SettingsView(Context context)
    {
        super(context);
        init();
    }

    public SettingsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SettingsView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        mPresenter = new SettingsPresenter();
    }

    public static SettingsView newInstance(ViewGroup parent)
    {
        // The layout root must be a SettingsView, or the cast fails. Passing false keeps inflate
        // from attaching the view, so it is added exactly once below. onFinishInflate, and with it
        // the presenter start, has already run inside inflate before the view is attached.
        SettingsView view = (SettingsView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_settings, parent, false);

        parent.addView(view);

        return view;
    }

    public SettingsPresenter.SettingsExit getExitStatus()
    {
        // The host asks before it stops this view: the switch is stored first, so a changed
        // device info setting counts.
        AppPreferences.setDeviceInfoEnabled(getContext(), mDeviceInfoSwitch.isOn());
        // The result is whatever the presenter computes.
        return mPresenter.computeExitResult();
    }

    public Observable<SettingsPresenter.SettingsEvent> getObservable()
    {
        return mPresenter.getResults();
    }

    public String getService()
    {
        // Returns whatever is typed, which need not be one of the dropdown entries.
        return mServiceText.getText().toString();
    }

    public void hideTemperatureControl()
    {
        mTemperatureUnitContainer.setVisibility(GONE);
    }

    public boolean isProgressVisible()
    {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return mProgressOverlay.getVisibility() == VISIBLE;
    }

    @Override
    public boolean onBackPressed()
    {
        // Back handling depends only on the presenter's busy state.
        return mPresenter.isBusy();
    }

    @OnClick(R.id.settings_auth_type)
    void onClickAuthType()
    {
        if (mAuthTypePopup != null)
        {
            mAuthTypePopup.show();
        }
    }

    @OnClick(R.id.settings_close_button)
    void onClickCloseButton()
    {
        mPresenter.onClose();
    }

    @OnClick(R.id.settings_privacy_button)
    void onClickPrivacyPolicyButton()
    {
        mPresenter.onPrivacyClicked();
    }

    @OnClick(R.id.settings_service_button)
    void onClickServiceButton()
    {
        // Opens the service list on a button tap, so the user need not type to see the entries.
        mServiceText.showDropDown();
    }

    @OnClick(R.id.sign_out_button)
    void onClickSignOut()
    {
        mPresenter.signOut();
    }

    @OnClick(R.id.settings_temperature_unit)
    void onClickTemperatureUnitButton()
    {
        if (mTemperatureUnitPopup != null)
        {
            mTemperatureUnitPopup.show();
        }
    }

    @OnClick(R.id.settings_tos_button)
    void onClickToSButton()
    {
        mPresenter.onTermsClicked();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Every bound field is null until this runs, so nothing above it may touch them.
        ButterKnife.bind(this);

        // The spacer shows only in the SETTINGS menu style and is removed from layout otherwise.
        mTitleBarSpacer.setVisibility(AppSettings.DefaultSettings.menuStyle == AppSettings.MenuStyle.SETTINGS ? VISIBLE : GONE);

        // Waits for the pre-draw pass because the container's height is only known once it has
        // been laid out.
        mSettingsContainer.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);

        // Started after binding, so setters the presenter calls reach real views. The switch
        // subscriptions below are made afterwards, so switch states set during start are in place
        // before these handlers attach.
        mPresenter.start(this);

        // Each switch forwards its new state to one presenter setter: device info to
        // setVerboseLogging, device debug to setPushEnabled, hubby to setLocationEnabled,
        // onboarding to setCrashReporting and session tracing to setSessionTracing.
        mDeviceInfoSwitch.getObservable()
                .subscribe(new Action1<SwitchView>()
                {
                    @Override
                    public void call(SwitchView switchView)
                    {
                        mPresenter.setVerboseLogging(switchView.isOn());
                    }
                });

        mDeviceDebugSwitch.getObservable()
                .subscribe(new Action1<SwitchView>()
                {
                    @Override
                    public void call(SwitchView switchView)
                    {
                        mPresenter.setPushEnabled(switchView.isOn());
                    }
                });

        mDeviceHubbySwitch.getObservable()
                .subscribe(new Action1<SwitchView>()
                {
                    @Override
                    public void call(SwitchView switchView)
                    {
                        mPresenter.setLocationEnabled(switchView.isOn());
                    }
                });

        mShowOOBESwitch.getObservable()
                .subscribe(new Action1<SwitchView>()
                {
                    @Override
                    public void call(SwitchView switchView)
                    {
                        mPresenter.setCrashReporting(switchView.isOn());
                    }
                });

        mSessionTracingSwitch.getObservable()
                .subscribe(new Action1<SwitchView>()
                {
                    @Override
                    public void call(SwitchView switchView)
                    {
                        mPresenter.setSessionTracing(switchView.isOn());
                    }
                });

        // The four service names offered in the service dropdown.
        final String[] SERVICES = {
                "dev",
                "trial",
                "prod-usw2",
                "prod-jp",
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, SERVICES);
        mServiceText.setAdapter(adapter);
        mServiceText.setTypeface(FontLoader.getRegularTypeface(getResources()));

        // The sign out button's visibility is changed only in the SETTINGS menu style; in other
        // styles it keeps the layout's setting.
        if (AppSettings.DefaultSettings.menuStyle == AppSettings.MenuStyle.SETTINGS)
        {
            final String accessToken = AuthSessionHolder.getInstance().getAuthToken();

            // Hidden when there is no session token, meaning null or empty; shown otherwise.
            mSignOutButton.setVisibility(accessToken == null || accessToken.isEmpty() ? GONE : VISIBLE);
        }

        Analytics.trackScreen("Settings");

        // onResume is currently empty, so this call has no effect.
        onResume();
    }

    @Override
    public void onPause()
    {
        // do nothing
    }

    @Override
    public void onResume()
    {
        // do nothing
    }

    public void setAccountEmail(String s)
    {
        mEmailText.setText(s);
    }

    public void setAccountId(String s)
    {
        mAccountIdText.setText(s);
    }

    public void setDeviceDebug(boolean enabled)
    {
        mDeviceDebugSwitch.setOn(enabled);
    }

    public void setDeviceInfo(boolean enabled)
    {
        mDeviceInfoSwitch.setOn(enabled);
    }

    public void setHubbyEnabled(boolean enable)
    {
        mDeviceHubbySwitch.setOn(enable);
    }

    public void setService(String s)
    {
        mServiceText.setText(s);
    }

    public void setSessionTracingEnabled(boolean enabled)
    {
        mSessionTracingSwitch.setOn(enabled);
    }

    public void setShowOOBE(boolean enable)
    {
        mShowOOBESwitch.setOn(enable);
    }

    public void setVersion(String version)
    {
        mVersionText.setText(version);
    }

    /**
     * offset is an index into CloudProvider.values(); a negative offset leaves the current label
     * and selection alone. For example, offset 1 selects the second provider and shows its
     * lowercase name. An offset at or past the number of providers throws.
     */
    public void setupAuthTypeControl(int offset)
    {
        if (mAuthTypePopup == null)
        {
            // The popup and its click subscription are created only on the first call; later calls
            // reuse them.
            mAuthTypePopup = new PopupMenu(this, mAuthTypeText, R.layout.popup_value_enum_secondary);
            mAuthTypePopup.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            mAuthTypePopup.getOnClickObservable().subscribe(new Action1<Integer>()
            {
                @Override
                public void call(Integer item)
                {
                    // Items are added in values() order, so the clicked index maps straight back
                    // to its provider.
                    AppSettings.CloudProvider provider = AppSettings.CloudProvider.values()[item];
                    mAuthTypeText.setText(provider.toString().toLowerCase());
                    mPresenter.setCloudProvider(provider);
                    mAuthTypePopup.hide();
                }
            });
        }

        AppSettings.CloudProvider[] providers = AppSettings.CloudProvider.values();

        ArrayList<String> strings = new ArrayList<>(providers.length);

        for (AppSettings.CloudProvider t : providers)
        {
            strings.add(t.toString().toLowerCase());
        }

        mAuthTypePopup.addItems(strings, R.layout.popup_item_enum);
        if (offset >= 0)
        {
            mAuthTypePopup.showItem(offset);
            mAuthTypeText.setText(providers[offset].toString().toLowerCase());
        }
    }

    /**
     * temperatureUnitArray holds string resource ids: entries are shown through getString, and
     * offset indexes the same array. Because the popup is created once, its click handler keeps
     * the array from the first call even if later calls pass another one.
     */
    public void setupTemperatureControl(final int temperatureUnitArray[], int offset)
    {
        if (mTemperatureUnitPopup == null)
        {
            mTemperatureUnitPopup = new PopupMenu(this, mTemperatureUnitText, R.layout.popup_value_enum_secondary);
            mTemperatureUnitPopup.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            mTemperatureUnitPopup.getOnClickObservable().subscribe(new Action1<Integer>()
            {
                @Override
                public void call(Integer item)
                {
                    mTemperatureUnitText.setText(temperatureUnitArray[item]);
                    // The presenter receives the index into the array, not the resource id.
                    mPresenter.setTemperatureUnit(item);
                    mTemperatureUnitPopup.hide();
                }
            });
        }

        ArrayList<String> strings = new ArrayList<>(temperatureUnitArray.length);
        for (int t : temperatureUnitArray)
        {
            strings.add(getContext().getString(t));
        }


        mTemperatureUnitPopup.addItems(strings, R.layout.popup_item_enum);
        if (offset >= 0)
        {
            mTemperatureUnitPopup.showItem(offset);
            mTemperatureUnitText.setText(temperatureUnitArray[offset]);
        }
    }

    public void showDebugSettings(boolean show)
    {
        mDebugContainer.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Only the positive button runs the listener. The dialog is cancelable, so dismissing it with
     * back or an outside tap calls nothing.
     */
    public void showExitAlert(DialogInterface.OnClickListener listener)
    {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.warning_service_changed)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.exit_button, listener)
                .setCancelable(true)
                .show();
    }

    public void showProgress()
    {
        mProgressOverlay.setVisibility(VISIBLE);
    }

    @Override
    public void start()
    {
        // Only calls onResume, which is empty.
        onResume();
    }

    @Override
    public void stop()
    {
        // Saves the device info switch only when it differs from the stored value.
        boolean oldEnabled = AppPreferences.isDeviceInfoEnabled(getContext());
        boolean enabled = mDeviceInfoSwitch.isOn();

        if (oldEnabled != enabled)
        {


            AppPreferences.setDeviceInfoEnabled(getContext(), enabled);
        }

        // Closes an open temperature popup before the screen slides away.
        if (mTemperatureUnitPopup != null)
        {

            mTemperatureUnitPopup.hide();
        }

        // Slides the container up by its own height at the default duration; the view is removed
        // from its parent only when the animation ends.
        mSettingsContainer.animate()
                .translationY(-mSettingsContainer.getHeight())
                .withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The parent may already have dropped this view by the time the animation
                        // ends, so removal is skipped then.
                        if (getParent() != null)
                        {
                            ((ViewGroup) getParent()).removeView(SettingsView.this);
                        }
                    }
                });
    }

    /**
     * One-shot entry animation: it removes itself first, so later frames do not restart the slide.
     */
    private ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener()
    {
        @Override
        public boolean onPreDraw()
        {
            mSettingsContainer.getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);

            // Starts the container one full height above its resting place; for example a 900 px
            // container starts at -900 and moves to 0 over 200 ms.
            mSettingsContainer.setTranslationY(-mSettingsContainer.getHeight());
            mSettingsContainer.animate()
                    .translationY(0)
                    .setDuration(200);


            // Returning false cancels this frame's draw, so the container is not seen at its
            // resting place for one frame before it jumps up.
            return false;
        }
    };
}
