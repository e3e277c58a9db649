/*
 * Binds UserAccessView's user list and progress bar by resource id when ButterKnife.bind runs on
 * that view, and nulls both in unbind. Neither view gets a click listener here.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class UserAccessView$$ViewBinder<T extends UserAccessView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_list, "field 'mUserListView'");
    target.mUserListView = finder.castView(view, R.id.user_list, "field 'mUserListView'");
    view = finder.findRequiredView(source, R.id.user_list_progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.user_list_progress, "field 'mProgress'");
  }

  @Override public void unbind(T target) {
    target.mUserListView = null;
    target.mProgress = null;
  }
}
