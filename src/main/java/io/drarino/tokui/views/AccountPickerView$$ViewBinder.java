/*
 * Wires an AccountPickerView to its layout: bind looks up each required view by id inside source,
 * stores the list and progress bar in the target's fields, and attaches listeners that forward
 * clicks to the target's handlers, while unbind clears those two fields.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class AccountPickerView$$ViewBinder<T extends AccountPickerView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the field and the item-click handler, so if the layout lacks this id,
    // the failure message names both uses.
    view = finder.findRequiredView(source, R.id.account_list, "field 'mAccountListView' and method 'onAccountItemClick'");
    target.mAccountListView = finder.castView(view, R.id.account_list, "field 'mAccountListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          // Only the row position is forwarded; the target resolves it to an account through its
          // own adapter.
          target.onAccountItemClick(position);
        }
      });
    view = finder.findRequiredView(source, R.id.account_list_progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.account_list_progress, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.sign_out_button, "method 'onClickSignOut'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClickSignOut(clicked);
        }
      });
    // The container and the background both route to the same handler, so a tap on either ends any
    // active edit.
    view = finder.findRequiredView(source, R.id.account_picker_container, "method 'onClickBackground'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClickBackground(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.account_picker_background, "method 'onClickBackground'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClickBackground(clicked);
        }
      });
  }

  /**
   * Only the two fields are nulled; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mAccountListView = null;
    target.mProgress = null;
  }
}
