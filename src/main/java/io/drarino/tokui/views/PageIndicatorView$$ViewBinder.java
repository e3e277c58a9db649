/*
 * Finds the required indicator container by id and stores it in mPageIndicatorContainer, failing
 * at bind time if the layout lacks it; unbind clears the field.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class PageIndicatorView$$ViewBinder<T extends PageIndicatorView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.indicator_container, "field 'mPageIndicatorContainer'");
    target.mPageIndicatorContainer = finder.castView(view, R.id.indicator_container, "field 'mPageIndicatorContainer'");
  }

  @Override public void unbind(T target) {
    target.mPageIndicatorContainer = null;
  }
}
