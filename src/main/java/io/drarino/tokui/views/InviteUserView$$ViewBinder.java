/*
 * Connects an InviteUserView's five children by id, casting each to its field type. A text watcher
 * on each text field forwards onTextChanged to the view's handler; its before and after hooks do
 * nothing. The invite button gets a debounced click listener. The watchers run on every change,
 * including programmatic setText calls. unbind nulls the fields but leaves the listeners attached.
 */
package io.drarino.tokui.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class InviteUserView$$ViewBinder<T extends io.drarino.tokui.views.InviteUserView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.invite_email, "field 'mInviteEmailText' and method 'onInviteEmailChanged'");
    target.mInviteEmailText = finder.castView(view, R.id.invite_email, "field 'mInviteEmailText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // p0 is the whole current text, not only the changed span, so the handler can read its full
      // length.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onInviteEmailChanged(p0);
      }
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.invite_message, "field 'mInviteMessageText' and method 'onInviteMessageChanged'");
    target.mInviteMessageText = finder.castView(view, R.id.invite_message, "field 'mInviteMessageText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // The message watcher likewise passes the full text, which drives the remaining-characters
      // counter.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onInviteMessageChanged(p0);
      }
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.invite_message_length, "field 'mInviteLengthText'");
    target.mInviteLengthText = finder.castView(view, R.id.invite_message_length, "field 'mInviteLengthText'");
    // The button is stored both as a field and as a click target, so the one lookup serves both.
    view = finder.findRequiredView(source, R.id.invite_button, "field 'mInviteButton' and method 'onClickInviteButton'");
    target.mInviteButton = finder.castView(view, R.id.invite_button, "field 'mInviteButton'");
    // Debounced so rapid repeated taps do not all reach onClickInviteButton.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickInviteButton(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.invite_progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.invite_progress, "field 'mProgress'");
  }

  /**
   * Clears the five fields set by bind; the text and click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mInviteEmailText = null;
    target.mInviteMessageText = null;
    target.mInviteLengthText = null;
    target.mInviteButton = null;
    target.mProgress = null;
  }
}
