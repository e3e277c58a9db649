/*
 * Connects the inflated sign-in layout to a SignInView. bind looks up each required child by
 * resource id in source, casts it into the matching field of target, and attaches listeners that
 * forward editor actions and clicks to the view's handler methods. unbind only clears the stored
 * fields and leaves the listeners on the views. The description string passed with each lookup
 * names the field or method, so a missing or wrongly typed view reports which binding failed.
 */
package io.drarino.tokui.views;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.form.DrarinoFormEditText;

public class SignInView$$ViewBinder<T extends io.drarino.tokui.views.SignInView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scroll_container, "field 'mScrollContainer'");
    target.mScrollContainer = finder.castView(view, R.id.scroll_container, "field 'mScrollContainer'");
    view = finder.findRequiredView(source, R.id.signin_user_text, "field 'mSignInUserEditText'");
    target.mSignInUserEditText = finder.castView(view, R.id.signin_user_text, "field 'mSignInUserEditText'");
    // The password view serves both a field and an editor-action handler, so the same looked-up
    // view is cast to TextView to attach the listener.
    view = finder.findRequiredView(source, R.id.signin_password_text, "field 'mSignInPasswordEditText' and method 'onEditorActionLogin'");
    target.mSignInPasswordEditText = finder.castView(view, R.id.signin_password_text, "field 'mSignInPasswordEditText'");
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(
          TextView textView,
          int actionId,
          KeyEvent event
        ) {
          // The handler's boolean is returned as is, so the view decides whether the action counts
          // as consumed.
          return target.onEditorActionLogin(textView, actionId, event);
        }
      });
    view = finder.findRequiredView(source, R.id.signin_button_container, "field 'mSigninButtonContainer'");
    target.mSigninButtonContainer = finder.castView(view, R.id.signin_button_container, "field 'mSigninButtonContainer'");
    view = finder.findRequiredView(source, R.id.signin_button, "field 'mSigninButton' and method 'onClickSignin'");
    target.mSigninButton = finder.castView(view, R.id.signin_button, "field 'mSigninButton'");
    // The debouncing listener ignores further clicks until the current one has been handled and
    // clicks are re-enabled, so a quick double tap calls onClickSignin only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClickSignin();
        }
      });
    view = finder.findRequiredView(source, R.id.reset_button, "field 'mResetButton' and method 'onClickReset'");
    target.mResetButton = finder.castView(view, R.id.reset_button, "field 'mResetButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClickReset();
        }
      });
    view = finder.findRequiredView(source, R.id.forgot_button_container, "field 'mForgotButtonContainer'");
    target.mForgotButtonContainer = finder.castView(view, R.id.forgot_button_container, "field 'mForgotButtonContainer'");
    // The progress field is declared as a plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.login_progress, "field 'mLoginProgress'");
    target.mLoginProgress = view;
    view = finder.findRequiredView(source, R.id.action_bar_title, "field 'mActionBarTitle'");
    target.mActionBarTitle = finder.castView(view, R.id.action_bar_title, "field 'mActionBarTitle'");
    // The forgot and remember buttons only get click handlers and no fields, which is why unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.forgot_button, "method 'onClickForgot'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClickForgot();
        }
      });
    view = finder.findRequiredView(source, R.id.remember_button, "method 'onClickRemember'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClickRemember();
        }
      });
  }

  /**
   * Clears only the view fields; the listeners set in bind stay on the views and still hold
   * target.
   */
  @Override public void unbind(T target) {
    target.mScrollContainer = null;
    target.mSignInUserEditText = null;
    target.mSignInPasswordEditText = null;
    target.mSigninButtonContainer = null;
    target.mSigninButton = null;
    target.mResetButton = null;
    target.mForgotButtonContainer = null;
    target.mLoginProgress = null;
    target.mActionBarTitle = null;
  }
}
