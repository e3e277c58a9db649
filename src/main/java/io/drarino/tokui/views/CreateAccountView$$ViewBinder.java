/*
 * Connects a CreateAccountView to its inflated children. bind looks up each required view by id in
 * source, casts it to the field's type and stores it on the target. It also attaches the
 * editor-action and click listeners that forward to the target's handler methods. unbind clears
 * the same ten fields, and bind must run before the target reads any of them. A missing id or a
 * wrong view type fails inside the finder, with the quoted field name in its message.
 */
package io.drarino.tokui.views;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.form.DrarinoFormEditText;

// Generated code from Butter Knife. Do not modify!
public class CreateAccountView$$ViewBinder<T extends io.drarino.tokui.views.CreateAccountView> implements ButterKnife.ViewBinder<T> {
  /**
   * One local is reused for every lookup, and each lookup is paired with a cast whose description
   * string names the field, so either step can report which binding failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scroll_container, "field 'mScrollContainer'");
    target.mScrollContainer = finder.castView(view, R.id.scroll_container, "field 'mScrollContainer'");
    view = finder.findRequiredView(source, R.id.create_account_firstname_text, "field 'mCreateAccountFirstNameEditText'");
    target.mCreateAccountFirstNameEditText = finder.castView(view, R.id.create_account_firstname_text, "field 'mCreateAccountFirstNameEditText'");
    view = finder.findRequiredView(source, R.id.create_account_lastname_text, "field 'mCreateAccountLastNameEditText'");
    target.mCreateAccountLastNameEditText = finder.castView(view, R.id.create_account_lastname_text, "field 'mCreateAccountLastNameEditText'");
    view = finder.findRequiredView(source, R.id.create_account_user_text, "field 'mCreateAccountUserEditText'");
    target.mCreateAccountUserEditText = finder.castView(view, R.id.create_account_user_text, "field 'mCreateAccountUserEditText'");
    // This view gets both the field and the editor-action listener. The listener casts the
    // TextView back to DrarinoFormEditText to match the onEditorActionLogin signature.
    view = finder.findRequiredView(source, R.id.create_account_password_text, "field 'mCreateAccountPasswordEditText' and method 'onEditorActionLogin'");
    target.mCreateAccountPasswordEditText = finder.castView(view, R.id.create_account_password_text, "field 'mCreateAccountPasswordEditText'");
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
          TextView textView,
          int actionId,
          KeyEvent event
        ) {
          // The handler's boolean is passed straight back as the listener's result, so
          // onEditorActionLogin alone decides whether the editor action counts as handled.
          return target.onEditorActionLogin(
            finder.<DrarinoFormEditText>castParam(textView, "onEditorAction", 0, "onEditorActionLogin", 0), actionId, event
          );
        }
      });
    view = finder.findRequiredView(source, R.id.create_account_button, "field 'mCreateAccountButton' and method 'onClickCreateAccount'");
    target.mCreateAccountButton = finder.castView(view, R.id.create_account_button, "field 'mCreateAccountButton'");
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap
    // reaches onClickCreateAccount once rather than submitting twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClickCreateAccount();
        }
      });
    view = finder.findRequiredView(source, R.id.create_account_progress, "field 'mProgress'");
    // mProgress is declared as a plain View, so the found view is stored without a cast.
    target.mProgress = view;
    view = finder.findRequiredView(source, R.id.accept_tos, "field 'mTosCheckBox'");
    target.mTosCheckBox = finder.castView(view, R.id.accept_tos, "field 'mTosCheckBox'");
    view = finder.findRequiredView(source, R.id.create_account_password_requirements, "field 'mPasswordRequirementsText'");
    target.mPasswordRequirementsText = finder.castView(view, R.id.create_account_password_requirements, "field 'mPasswordRequirementsText'");
    view = finder.findRequiredView(source, R.id.create_account_tos, "field 'mCreateAccountTosText'");
    target.mCreateAccountTosText = finder.castView(view, R.id.create_account_tos, "field 'mCreateAccountTosText'");
  }

  /**
   * Only the field references are cleared here; the listeners installed in bind stay on the views
   * and still reach the target.
   */
  @Override public void unbind(T target) {
    target.mScrollContainer = null;
    target.mCreateAccountFirstNameEditText = null;
    target.mCreateAccountLastNameEditText = null;
    target.mCreateAccountUserEditText = null;
    target.mCreateAccountPasswordEditText = null;
    target.mCreateAccountButton = null;
    target.mProgress = null;
    target.mTosCheckBox = null;
    target.mPasswordRequirementsText = null;
    target.mCreateAccountTosText = null;
  }
}
