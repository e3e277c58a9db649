/*
 * Binds an InfoBarConnectivityView to its child views with ButterKnife: bind looks up four
 * required views by id, stores them in the target's fields and adds debounced click listeners that
 * forward to onExpandViewClick and onBarViewClick; unbind clears those fields.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class InfoBarConnectivityView$$ViewBinder<T extends InfoBarConnectivityView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description if the id is missing from the inflated layout.
    view = finder.findRequiredView(source, R.id.info_bar_expand_container, "field 'mExpandContainerView' and method 'onExpandViewClick'");
    target.mExpandContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onExpandViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.info_bar_expand, "field 'mExpandView'");
    target.mExpandView = view;
    view = finder.findRequiredView(source, R.id.info_bar_connect_link, "field 'mConnectLink'");
    target.mConnectLink = view;
    view = finder.findRequiredView(source, R.id.device_offline_arrow, "field 'mArrow'");
    target.mArrow = view;
    // This view is not stored in a field; only its click handler is attached, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.info_bar_content, "method 'onBarViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onBarViewClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mExpandContainerView = null;
    target.mExpandView = null;
    target.mConnectLink = null;
    target.mArrow = null;
  }
}
