/*
 * Wires a UserInfoShakedownView to its inflated layout. bind looks up each required view by
 * resource id, casts it into the matching target field, and attaches listeners that pass editor
 * actions, text changes and clicks on to the target's handler methods. unbind nulls the fields
 * again. findRequiredView fails when an id is absent, and its description string names the field
 * or methods involved so the failure points at them. The left menu button gets a click listener
 * but no field.
 */
package io.drarino.tokui.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.form.DrarinoFormEditText;

public class UserInfoShakedownView$$ViewBinder<T extends UserInfoShakedownView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.user_info_first_name, "field 'mFirstNameText'");
    target.mFirstNameText = finder.castView(view, R.id.user_info_first_name, "field 'mFirstNameText'");
    view = finder.findRequiredView(source, R.id.user_info_last_name, "field 'mLastNameText'");
    target.mLastNameText = finder.castView(view, R.id.user_info_last_name, "field 'mLastNameText'");
    // One lookup serves the field and both listeners, so the same phone view receives the
    // editor-action listener and the text watcher below.
    view = finder.findRequiredView(source, R.id.user_info_phone_number_text, "field 'mPhoneNumberText', method 'onEditorAction', and method 'onPhoneNumberTextChanged'");
    target.mPhoneNumberText = finder.castView(view, R.id.user_info_phone_number_text, "field 'mPhoneNumberText'");
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
          TextView textView,
          int actionId,
          KeyEvent event
        ) {
          // castParam checks that the view is an DrarinoFormEditText before the target method runs.
          return target.onEditorAction(
            finder.<DrarinoFormEditText>castParam(textView, "onEditorAction", 0, "onEditorAction", 0), actionId, event);
        }
      });
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        // Every text change is passed on with the full current text; the target only uses its
        // length, to enable or disable the update button.
        @Override public void onTextChanged(
          CharSequence text,
          int start,
          int before,
          int count
        ) {
          target.onPhoneNumberTextChanged(text);
        }
        // Only onTextChanged is needed, so the other two TextWatcher callbacks are left empty.
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override public void afterTextChanged(Editable s) {
        }
      });
    view = finder.findRequiredView(source, R.id.user_info_update_button, "field 'mUpdateUserInfoButton' and method 'onClickUpdateUserInfo'");
    target.mUpdateUserInfoButton = finder.castView(view, R.id.user_info_update_button, "field 'mUpdateUserInfoButton'");
    // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession, so a fast
    // double tap does not start two saves.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClickUpdateUserInfo();
        }
      });
    view = finder.findRequiredView(source, R.id.user_info_progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.user_info_progress, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.user_info_scroll_container, "field 'mScrollContainer'");
    target.mScrollContainer = finder.castView(view, R.id.user_info_scroll_container, "field 'mScrollContainer'");
    // No field holds this button; only its click is wired, and the clicked view is handed to
    // onClickCancel.
    view = finder.findRequiredView(source, R.id.left_menu_button, "method 'onClickCancel'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClickCancel(clicked);
        }
      });
  }

  /**
   * Clears only the view fields; the listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mFirstNameText = null;
    target.mLastNameText = null;
    target.mPhoneNumberText = null;
    target.mUpdateUserInfoButton = null;
    target.mProgress = null;
    target.mScrollContainer = null;
  }
}
