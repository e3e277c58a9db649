/*
 * Connects a PowerModeControl to its inflated layout. bind looks up each listed child view by id
 * and casts it to the field's type wherever that type is narrower than View. It also attaches
 * debounced click listeners that forward to the control's handlers, and reads seven colors and
 * three dimensions from the source's resources. unbind clears only the view fields, so after it
 * the view fields read null while the color and dimension fields keep their values.
 */
package io.drarino.tokui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

/**
 * The type parameter lets one binder serve PowerModeControl and any subclass, since every
 * assignment goes through the target's package-visible fields.
 */
public class PowerModeControl$$ViewBinder<T extends PowerModeControl> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception carrying this description when the id is absent
    // from the source, so every view listed here must exist in the layout.
    view = finder.findRequiredView(source, R.id.mode_item_container, "field 'mModeItemContainer'");
    // castView checks the found view against the field's declared type and reuses the description
    // in its error if the types do not match.
    target.mModeItemContainer = finder.castView(view, R.id.mode_item_container, "field 'mModeItemContainer'");
    view = finder.findRequiredView(source, R.id.popup_container, "field 'mPopupContainer'");
    // Fields declared as plain View are assigned directly, with no cast.
    target.mPopupContainer = view;
    view = finder.findRequiredView(source, R.id.mode_item_background, "field 'mModeContainerBackground'");
    target.mModeContainerBackground = view;
    // The description names both the field and the click method, so a missing scrim view is
    // reported against both bindings.
    view = finder.findRequiredView(source, R.id.popup_scrim, "field 'mPopupScrim' and method 'onClickDismiss'");
    target.mPopupScrim = view;
    // DebouncingOnClickListener drops further clicks until it re-enables itself after the current
    // one, so a rapid double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Only this handler receives the clicked view; the other two bound handlers take no
        // arguments.
        target.onClickDismiss(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.popup_close_icon, "field 'mPopupCloseIcon'");
    target.mPopupCloseIcon = view;
    view = finder.findRequiredView(source, R.id.power_state_button, "field 'mPowerStateButton' and method 'onClickPowerStateButton'");
    target.mPowerStateButton = finder.castView(view, R.id.power_state_button, "field 'mPowerStateButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickPowerStateButton();
      }
    });
    view = finder.findRequiredView(source, R.id.popup_power_state_button, "field 'mPopupPowerStateButton'");
    target.mPopupPowerStateButton = finder.castView(view, R.id.popup_power_state_button, "field 'mPopupPowerStateButton'");
    view = finder.findRequiredView(source, R.id.power_on_timer_slider, "field 'mPowerOnTimerSlider'");
    target.mPowerOnTimerSlider = finder.castView(view, R.id.power_on_timer_slider, "field 'mPowerOnTimerSlider'");
    view = finder.findRequiredView(source, R.id.power_off_timer_slider, "field 'mPowerOffTimerSlider'");
    target.mPowerOffTimerSlider = finder.castView(view, R.id.power_off_timer_slider, "field 'mPowerOffTimerSlider'");
    view = finder.findRequiredView(source, R.id.power_timer_summary_container, "field 'mPowerTimerSummaryContainer'");
    target.mPowerTimerSummaryContainer = finder.castView(view, R.id.power_timer_summary_container, "field 'mPowerTimerSummaryContainer'");
    view = finder.findRequiredView(source, R.id.power_timer_value_text, "field 'mTimerValueText'");
    target.mTimerValueText = finder.castView(view, R.id.power_timer_value_text, "field 'mTimerValueText'");
    view = finder.findRequiredView(source, R.id.power_timer_unit_text, "field 'mTimerUnitText'");
    target.mTimerUnitText = finder.castView(view, R.id.power_timer_unit_text, "field 'mTimerUnitText'");
    view = finder.findRequiredView(source, R.id.power_timer_turn_on_in_text, "field 'mTimerTurnOnText'");
    target.mTimerTurnOnText = finder.castView(view, R.id.power_timer_turn_on_in_text, "field 'mTimerTurnOnText'");
    view = finder.findRequiredView(source, R.id.power_timer_turn_off_in_text, "field 'mTimerTurnOffText'");
    target.mTimerTurnOffText = finder.castView(view, R.id.power_timer_turn_off_in_text, "field 'mTimerTurnOffText'");
    view = finder.findRequiredView(source, R.id.power_timer_at_time_text, "field 'mTimerAtTimeText'");
    target.mTimerAtTimeText = finder.castView(view, R.id.power_timer_at_time_text, "field 'mTimerAtTimeText'");
    view = finder.findRequiredView(source, R.id.timer_trash_button, "field 'mTimerTrashButton' and method 'onClickTrashTimer'");
    target.mTimerTrashButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTrashTimer();
      }
    });
    view = finder.findRequiredView(source, R.id.power_timer_mini_view, "field 'mArcView'");
    target.mArcView = finder.castView(view, R.id.power_timer_mini_view, "field 'mArcView'");
    view = finder.findRequiredView(source, R.id.timer_on_badge, "field 'mTimerOnBadge'");
    target.mTimerOnBadge = view;
    view = finder.findRequiredView(source, R.id.timer_off_badge, "field 'mTimerOffBadge'");
    target.mTimerOffBadge = view;
    // Colors and sizes are read from the source's own context, so they follow that context's
    // resources and configuration.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mNormalColor = res.getColor(R.color.colors_secondary_foreground_01);
    target.mSelectedColor = res.getColor(R.color.colors_brand_color_01);
    target.mDisabledColor = res.getColor(R.color.colors_secondary_foreground_02);
    target.mArcStrokeColor = res.getColor(R.color.colors_primary_foreground_02);
    target.mArcFillColor = res.getColor(R.color.colors_pop_over_background);
    target.mSelectedArcFillColor = res.getColor(R.color.colors_brand_color_02);
    target.mSelectedArcStrokeColor = res.getColor(R.color.colors_primary_foreground_01);
    // getDimensionPixelSize rounds to a whole pixel count, matching the int fields.
    target.mArcWidth = res.getDimensionPixelSize(R.dimen.power_mode_arc_width);
    target.mArcStrokeWidth = res.getDimensionPixelSize(R.dimen.power_mode_arc_stroke_width);
    // getDimension keeps the fractional pixel value because this field is a float.
    target.mSelectedArcStrokeWidth = res.getDimension(R.dimen.power_mode_selected_arc_stroke_width);
  }

  /**
   * Nulls the nineteen view references; the click listeners stay attached to the views, and the
   * color and dimension values stay on the target.
   */
  @Override
  public void unbind(T target) {
    target.mModeItemContainer = null;
    target.mPopupContainer = null;
    target.mModeContainerBackground = null;
    target.mPopupScrim = null;
    target.mPopupCloseIcon = null;
    target.mPowerStateButton = null;
    target.mPopupPowerStateButton = null;
    target.mPowerOnTimerSlider = null;
    target.mPowerOffTimerSlider = null;
    target.mPowerTimerSummaryContainer = null;
    target.mTimerValueText = null;
    target.mTimerUnitText = null;
    target.mTimerTurnOnText = null;
    target.mTimerTurnOffText = null;
    target.mTimerAtTimeText = null;
    target.mTimerTrashButton = null;
    target.mArcView = null;
    target.mTimerOnBadge = null;
    target.mTimerOffBadge = null;
  }
}
