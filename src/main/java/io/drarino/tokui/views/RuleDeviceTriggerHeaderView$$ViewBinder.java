/*
 * Connects RuleDeviceTriggerHeaderView to its layout. bind finds the hex view, the empty-trigger
 * icon and three text views by id and casts each into its field; unbind nulls all five. No click
 * listener is attached here, because the header registers its own.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class RuleDeviceTriggerHeaderView$$ViewBinder<T extends RuleDeviceTriggerHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so the layout must contain all five ids or binding fails with the
    // named field in the message.
    view = finder.findRequiredView(source, R.id.device_trigger_hex, "field 'mHexView'");
    target.mHexView = finder.castView(view, R.id.device_trigger_hex, "field 'mHexView'");
    view = finder.findRequiredView(source, R.id.empty_trigger_icon, "field 'mEmptyTriggerIcon'");
    target.mEmptyTriggerIcon = finder.castView(view, R.id.empty_trigger_icon, "field 'mEmptyTriggerIcon'");
    view = finder.findRequiredView(source, R.id.device_trigger_text, "field 'mDeviceTriggerText'");
    target.mDeviceTriggerText = finder.castView(view, R.id.device_trigger_text, "field 'mDeviceTriggerText'");
    view = finder.findRequiredView(source, R.id.missing_trigger_text, "field 'mMissingTriggerText'");
    target.mMissingTriggerText = finder.castView(view, R.id.missing_trigger_text, "field 'mMissingTriggerText'");
    view = finder.findRequiredView(source, R.id.device_condition_text, "field 'mDeviceConditionText'");
    target.mDeviceConditionText = finder.castView(view, R.id.device_condition_text, "field 'mDeviceConditionText'");
  }

  @Override public void unbind(T target) {
    target.mHexView = null;
    target.mEmptyTriggerIcon = null;
    target.mDeviceTriggerText = null;
    target.mMissingTriggerText = null;
    target.mDeviceConditionText = null;
  }
}
