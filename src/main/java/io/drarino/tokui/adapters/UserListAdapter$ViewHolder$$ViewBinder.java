/*
 * Looks up each UserListAdapter.ViewHolder field by its view id inside a row and assigns it, then
 * clears all of them on unbind. ButterKnife.bind(holder, view) in UserListAdapter drives bind.
 * findRequiredView fails with the quoted field description when a layout lacks the id, and
 * castView checks the view's type.
 */
package io.drarino.tokui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class UserListAdapter$ViewHolder$$ViewBinder<T extends UserListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.hexView = (android.widget.ImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_hex, "field 'hexView'"), R.id.user_hex, "field 'hexView'");
    target.hexAvatarView = (android.widget.ImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_hex_avatar, "field 'hexAvatarView'"), R.id.user_hex_avatar, "field 'hexAvatarView'");
    target.userNameText = (android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.user_name_text, "field 'userNameText'"), R.id.user_name_text, "field 'userNameText'");
    target.userHexContainer = (android.view.ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.user_hex_container, "field 'userHexContainer'"), R.id.user_hex_container, "field 'userHexContainer'");
    // userContainer and deleteButton are declared as plain View, so these two skip the castView
    // step.
    target.userContainer = (View) finder.findRequiredView(source, R.id.user_container, "field 'userContainer'");
    target.accessIcon = (android.widget.ImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_access_icon, "field 'accessIcon'"), R.id.user_access_icon, "field 'accessIcon'");
    target.accessText = (android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.user_access_text, "field 'accessText'"), R.id.user_access_text, "field 'accessText'");
    target.deleteButton = (View) finder.findRequiredView(source, R.id.user_delete, "field 'deleteButton'");
  }

  /**
   * Nulling every field drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.hexView = null;
    target.hexAvatarView = null;
    target.userNameText = null;
    target.userHexContainer = null;
    target.userContainer = null;
    target.accessIcon = null;
    target.accessText = null;
    target.deleteButton = null;
  }
}
