/*
 * Binds a RuleTriggerControlView's annotated fields to child views of the inflated layout and
 * sends their clicks to it. bind looks up each id in source, casts the view to the field's type
 * and assigns it. The add button, the remove button and the attribute container each get a
 * debouncing click listener, and all three call onClickAdd. unbind nulls the five fields, so the
 * target stops holding the views, but it leaves the listeners on them.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class RuleTriggerControlView$$ViewBinder<T extends io.drarino.tokui.views.RuleTriggerControlView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that includes this description when the id is absent
    // from source, so every id here must exist in the layout.
    view = finder.findRequiredView(source, R.id.trigger_attribute_gauge, "field 'mGaugeButton'");
    // castView converts the view to the field's declared type, GaugeButton here, and reports a
    // type mismatch using the same description.
    target.mGaugeButton = finder.castView(view, R.id.trigger_attribute_gauge, "field 'mGaugeButton'");
    view = finder.findRequiredView(source, R.id.trigger_attribute_name, "field 'mNameText'");
    target.mNameText = finder.castView(view, R.id.trigger_attribute_name, "field 'mNameText'");
    view = finder.findRequiredView(source, R.id.trigger_control_container, "field 'mControlContainer'");
    target.mControlContainer = finder.castView(view, R.id.trigger_control_container, "field 'mControlContainer'");
    view = finder.findRequiredView(source, R.id.trigger_attribute_add, "field 'mAddButton' and method 'onClickAdd'");
    target.mAddButton = finder.castView(view, R.id.trigger_attribute_add, "field 'mAddButton'");
    // The debouncing listener ignores a second click until its posted re-enable runs, so a quick
    // double tap reaches onClickAdd once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        target.onClickAdd(clickedView);
      }
    });
    // The remove button is also routed to onClickAdd, matching the @OnClick list. Add, remove and
    // container clicks therefore all toggle through the presenter.
    view = finder.findRequiredView(source, R.id.trigger_attribute_remove, "field 'mRemoveButton' and method 'onClickAdd'");
    target.mRemoveButton = finder.castView(view, R.id.trigger_attribute_remove, "field 'mRemoveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        target.onClickAdd(clickedView);
      }
    });
    // The container is bound only for its click listener, and no field keeps a reference to it.
    view = finder.findRequiredView(source, R.id.trigger_attribute_container, "method 'onClickAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        target.onClickAdd(clickedView);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mGaugeButton = null;
    target.mNameText = null;
    target.mControlContainer = null;
    target.mAddButton = null;
    target.mRemoveButton = null;
  }
}
