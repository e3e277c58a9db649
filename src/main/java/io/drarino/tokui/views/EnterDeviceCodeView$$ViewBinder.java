/*
 * Connects an EnterDeviceCodeView to its code field and continue button. It routes the field's
 * editor actions and text changes, and the button's clicks, to the view's handlers; unbind clears
 * both fields.
 */
package io.drarino.tokui.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class EnterDeviceCodeView$$ViewBinder<T extends io.drarino.tokui.views.EnterDeviceCodeView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.associationid_field, "field 'mAssociationIdField', method 'onOnEditorAction', and method 'onAssociationIdChanged'");
    target.mAssociationIdField = finder.castView(view, R.id.associationid_field, "field 'mAssociationIdField'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      // The handler's return value tells the field whether the action was consumed.
      @Override public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onOnEditorAction(p0, p1, p2);
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onAssociationIdChanged(s);
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.associate_continue, "field 'mAssociateButton' and method 'onClickContinue'");
    target.mAssociateButton = finder.castView(view, R.id.associate_continue, "field 'mAssociateButton'");
    // A debounced click calls onClickContinue, which emits the typed code.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickContinue();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mAssociationIdField = null;
    target.mAssociateButton = null;
  }
}
