/*
 * Wires a CodeScannerView to its layout. bind fetches the progress bar, add-other button and title
 * bar, casts them and stores them in the target's fields. It routes clicks from four controls to
 * the view's handlers through debouncing listeners. unbind clears just those three fields.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class CodeScannerView$$ViewBinder<T extends CodeScannerView> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id must be present in source, since each required lookup fails otherwise.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.code_scanner_progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.code_scanner_progress, "field 'mProgress'");
    // The add-other button is both stored and given a listener, so one lookup serves both.
    view = finder.findRequiredView(source, R.id.associate_other_button, "field 'mAddOtherButton' and method 'onClickAddOther'");
    target.mAddOtherButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickAddOther(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.associate_open, "method 'onClickEnterCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickEnterCode(v);
      }
    });
    view = finder.findRequiredView(source, R.id.right_menu_image_button, "method 'onClickToggleLight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        // castParam turns the clicked View into an ImageButton before the call, and fails if the
        // view with this id is a different type.
        target.onClickToggleLight(
          finder.<ImageButton>castParam(v, "doClick", 0, "onClickToggleLight", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.left_menu_button, "method 'onClickCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickCancel();
      }
    });
  }

  /**
   * Click listeners set in bind remain on their views.
   */
  @Override public void unbind(T target) {
    target.mProgress = null;
    target.mAddOtherButton = null;
    target.mTitleBar = null;
  }
}
