/*
 * Connects a SettingsView to the views of its inflated layout and to its click handlers. bind
 * looks up each id in the given source and stores the view in the target's package-visible field,
 * casting it first unless the field is a plain View. Seven of these views also get a click
 * listener that calls a handler method on the target. unbind sets the same seventeen fields back
 * to null.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

/**
 * The type parameter is bounded by SettingsView, so bind and unbind reach its fields and handler
 * methods directly. Those members are package-private, so both classes must stay in the same
 * package.
 */
public class SettingsView$$ViewBinder<T extends SettingsView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener must be attached before the next
    // lookup reassigns it. Each required lookup fails with an error naming the field or method in
    // its description string if the id is missing or the cast does not fit. A layout lacking any
    // of these ids therefore cannot be bound.
    View view;
    view = finder.findRequiredView(source, R.id.settings_version_text, "field 'mVersionText'");
    target.mVersionText = finder.castView(view, R.id.settings_version_text, "field 'mVersionText'");
    view = finder.findRequiredView(source, R.id.settings_email_text, "field 'mEmailText'");
    target.mEmailText = finder.castView(view, R.id.settings_email_text, "field 'mEmailText'");
    // This view backs both a field and a click handler, so the description names both, and the
    // listener below is set on this same view.
    view = finder.findRequiredView(source, R.id.settings_temperature_unit, "field 'mTemperatureUnitText' and method 'onClickTemperatureUnitButton'");
    target.mTemperatureUnitText = finder.castView(view, R.id.settings_temperature_unit, "field 'mTemperatureUnitText'");
    // ButterKnife's debouncing listener ignores further clicks until a reset posted after the last
    // accepted click has run on the main thread, so a rapid double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTemperatureUnitButton();
      }
    });
    // Containers, spacers and the progress overlay are held as plain Views, so they are stored
    // without a cast.
    view = finder.findRequiredView(source, R.id.settings_temperature_unit_container, "field 'mTemperatureUnitContainer'");
    target.mTemperatureUnitContainer = view;
    view = finder.findRequiredView(source, R.id.settings_device_info_switch, "field 'mDeviceInfoSwitch'");
    target.mDeviceInfoSwitch = finder.castView(view, R.id.settings_device_info_switch, "field 'mDeviceInfoSwitch'");
    view = finder.findRequiredView(source, R.id.settings_auth_type, "field 'mAuthTypeText' and method 'onClickAuthType'");
    target.mAuthTypeText = finder.castView(view, R.id.settings_auth_type, "field 'mAuthTypeText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAuthType();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_account_id_text, "field 'mAccountIdText'");
    target.mAccountIdText = finder.castView(view, R.id.settings_account_id_text, "field 'mAccountIdText'");
    view = finder.findRequiredView(source, R.id.settings_service_text, "field 'mServiceText'");
    target.mServiceText = finder.castView(view, R.id.settings_service_text, "field 'mServiceText'");
    view = finder.findRequiredView(source, R.id.settings_debug_container, "field 'mDebugContainer'");
    target.mDebugContainer = view;
    view = finder.findRequiredView(source, R.id.settings_device_debug_switch, "field 'mDeviceDebugSwitch'");
    target.mDeviceDebugSwitch = finder.castView(view, R.id.settings_device_debug_switch, "field 'mDeviceDebugSwitch'");
    view = finder.findRequiredView(source, R.id.settings_hubby_switch, "field 'mDeviceHubbySwitch'");
    target.mDeviceHubbySwitch = finder.castView(view, R.id.settings_hubby_switch, "field 'mDeviceHubbySwitch'");
    view = finder.findRequiredView(source, R.id.settings_onboarding_switch, "field 'mShowOOBESwitch'");
    target.mShowOOBESwitch = finder.castView(view, R.id.settings_onboarding_switch, "field 'mShowOOBESwitch'");
    view = finder.findRequiredView(source, R.id.settings_session_tracing_switch, "field 'mSessionTracingSwitch'");
    target.mSessionTracingSwitch = finder.castView(view, R.id.settings_session_tracing_switch, "field 'mSessionTracingSwitch'");
    view = finder.findRequiredView(source, R.id.sign_out_button, "field 'mSignOutButton' and method 'onClickSignOut'");
    target.mSignOutButton = finder.castView(view, R.id.sign_out_button, "field 'mSignOutButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSignOut();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_progress, "field 'mProgressOverlay'");
    target.mProgressOverlay = view;
    view = finder.findRequiredView(source, R.id.settings_top_spacer, "field 'mTitleBarSpacer'");
    target.mTitleBarSpacer = view;
    view = finder.findRequiredView(source, R.id.settings_container, "field 'mSettingsContainer'");
    target.mSettingsContainer = finder.castView(view, R.id.settings_container, "field 'mSettingsContainer'");
    // The last four views are looked up only to attach a handler and are not kept on the target.
    view = finder.findRequiredView(source, R.id.settings_close_button, "method 'onClickCloseButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCloseButton();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_tos_button, "method 'onClickToSButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickToSButton();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_privacy_button, "method 'onClickPrivacyPolicyButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPrivacyPolicyButton();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_service_button, "method 'onClickServiceButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickServiceButton();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the listeners set in bind stay on their views, and
    // the four handler-only views have no field to clear.
    target.mVersionText = null;
    target.mEmailText = null;
    target.mTemperatureUnitText = null;
    target.mTemperatureUnitContainer = null;
    target.mDeviceInfoSwitch = null;
    target.mAuthTypeText = null;
    target.mAccountIdText = null;
    target.mServiceText = null;
    target.mDebugContainer = null;
    target.mDeviceDebugSwitch = null;
    target.mDeviceHubbySwitch = null;
    target.mShowOOBESwitch = null;
    target.mSessionTracingSwitch = null;
    target.mSignOutButton = null;
    target.mProgressOverlay = null;
    target.mTitleBarSpacer = null;
    target.mSettingsContainer = null;
  }
}
