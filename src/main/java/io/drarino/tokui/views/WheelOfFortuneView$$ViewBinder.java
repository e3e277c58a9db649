/*
 * Copies colors, dimensions and the ring drawable from the view's resources into the
 * package-private fields of a WheelOfFortuneView when ButterKnife binds it. The view's
 * onFinishInflate must call ButterKnife.bind before any of these fields are read, because the
 * constructors leave them at their defaults. Unbinding clears nothing, since these fields hold
 * resource values rather than references to other views.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.content.res.Resources;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class WheelOfFortuneView$$ViewBinder<T extends WheelOfFortuneView> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    Context context = finder.getContext(source);
    // All values come from the resources of the context that the finder resolves from the source
    // object.
    Resources res = context.getResources();

    target.mWheelTextColor = res.getColor(R.color.colors_secondary_foreground_02);
    target.mWheelPipColor = res.getColor(R.color.colors_secondary_foreground_02);
    target.mSelectorTextColor = res.getColor(R.color.colors_secondary_foreground_01);
    target.mSelectorPipColor = res.getColor(R.color.colors_secondary_foreground_01);
    target.mSelectorStrokeColor = res.getColor(R.color.colors_brand_color_01);
    target.mSelectorFillColor = res.getColor(R.color.colors_black);
    target.mActiveSelectorStrokeColor = res.getColor(R.color.colors_secondary_foreground_01);
    target.mActiveSelectorFillColor = res.getColor(R.color.colors_brand_color_01);

    target.mPipRadius = res.getDimension(R.dimen.wheel_of_fortune_pip_radius);
    // The thickness is read as a whole pixel size and stored in an int, unlike the other float
    // dimensions, because makeValueFramePath offsets the selector frame by it.
    target.mWheelThickness = res.getDimensionPixelSize(R.dimen.wheel_of_fortune_thickness);
    target.mWheelTextSize = res.getDimension(R.dimen.wheel_of_fortune_text_size);
    target.mSelectorTextSize = res.getDimension(R.dimen.wheel_of_fortune_selector_text_size);
    target.mSelectorStrokeWidth = res.getDimension(R.dimen.wheel_of_fortune_selector_stroke_width);

    target.mWheelDrawable = res.getDrawable(R.drawable.wheel_of_fortune_ring);
  }

  /**
   * Nothing to release: the bound values are plain resource values.
   */
  @Override
  public void unbind(T target) {
  }
}
