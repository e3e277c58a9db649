/*
 * Connects an OfflineScheduleAttributeControlView's fields to the views in its layout, covering
 * the hint and summary texts, the control container, the summary containers and the icon. bind
 * looks up each of the eight ids as a required view, casts it to the field's declared type and
 * assigns it; there are no click listeners. unbind nulls the same eight fields.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class OfflineScheduleAttributeControlView$$ViewBinder<T extends io.drarino.tokui.views.OfflineScheduleAttributeControlView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails with the given description if its id is absent, so all eight views must
   * exist in any layout that inflates this class.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hint_text, "field 'mHintText'");
    target.mHintText = finder.castView(view, R.id.hint_text, "field 'mHintText'");
    view = finder.findRequiredView(source, R.id.summary_label_text, "field 'mSummaryLabelText'");
    target.mSummaryLabelText = finder.castView(view, R.id.summary_label_text, "field 'mSummaryLabelText'");
    view = finder.findRequiredView(source, R.id.control_container, "field 'mControlContainer'");
    target.mControlContainer = finder.castView(view, R.id.control_container, "field 'mControlContainer'");
    view = finder.findRequiredView(source, R.id.summary_value_container, "field 'mSummaryValueContainer'");
    target.mSummaryValueContainer = finder.castView(view, R.id.summary_value_container, "field 'mSummaryValueContainer'");
    view = finder.findRequiredView(source, R.id.summary_value_icon_container, "field 'mSummaryValueIconContainer'");
    target.mSummaryValueIconContainer = finder.castView(view, R.id.summary_value_icon_container, "field 'mSummaryValueIconContainer'");
    view = finder.findRequiredView(source, R.id.summary_big_value_text, "field 'mSummaryBigValueText'");
    target.mSummaryBigValueText = finder.castView(view, R.id.summary_big_value_text, "field 'mSummaryBigValueText'");
    view = finder.findRequiredView(source, R.id.summary_value_icon_text, "field 'mSummaryValueIconText'");
    target.mSummaryValueIconText = finder.castView(view, R.id.summary_value_icon_text, "field 'mSummaryValueIconText'");
    view = finder.findRequiredView(source, R.id.summary_value_icon, "field 'mSummaryValueIcon'");
    target.mSummaryValueIcon = finder.castView(view, R.id.summary_value_icon, "field 'mSummaryValueIcon'");
  }

  /**
   * unbind clears the same eight fields that bind assigns.
   */
  @Override public void unbind(T target) {
    target.mHintText = null;
    target.mSummaryLabelText = null;
    target.mControlContainer = null;
    target.mSummaryValueContainer = null;
    target.mSummaryValueIconContainer = null;
    target.mSummaryBigValueText = null;
    target.mSummaryValueIconText = null;
    target.mSummaryValueIcon = null;
  }
}
