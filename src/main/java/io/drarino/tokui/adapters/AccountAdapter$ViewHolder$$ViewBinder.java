/*
 * Binds the five views of an AccountAdapter.ViewHolder from a list-item view through ButterKnife,
 * and clears them again. bind looks up each id in the source with findRequiredView, so a layout
 * missing any of the ids fails the bind rather than leaving a null field. The icon, label and
 * edit-text fields go through castView to their declared types, while the edit button and
 * highlight stay plain Views. unbind sets all five fields back to null.
 */
package io.drarino.tokui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.views.DrarinoEditText;

public class AccountAdapter$ViewHolder$$ViewBinder<T extends AccountAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_icon, "field 'accountIcon'");
    target.accountIcon = finder.castView(view, R.id.account_icon, "field 'accountIcon'");
    view = finder.findRequiredView(source, R.id.account_name, "field 'accountName'");
    target.accountName = finder.castView(view, R.id.account_name, "field 'accountName'");
    view = finder.findRequiredView(source, R.id.account_name_edit, "field 'accountNameEdit'");
    target.accountNameEdit = finder.castView(view, R.id.account_name_edit, "field 'accountNameEdit'");
    view = finder.findRequiredView(source, R.id.account_name_edit_button, "field 'editNameButton'");
    target.editNameButton = view;
    view = finder.findRequiredView(source, R.id.highlight, "field 'highlight'");
    target.highlight = view;
  }

  @Override public void unbind(T target) {
    target.accountIcon = null;
    target.accountName = null;
    target.accountNameEdit = null;
    target.editNameButton = null;
    target.highlight = null;
  }
}
