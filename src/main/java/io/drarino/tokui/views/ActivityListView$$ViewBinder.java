/*
 * Binds an ActivityListView's title bar, sticky-header list, empty-state text and progress bar:
 * bind looks up each required view by id and casts it into the matching field, and unbind nulls
 * the same four fields.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ActivityListView$$ViewBinder<T extends ActivityListView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the layout lacks the id, so
    // the layout must contain all four views.
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.activity_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.activity_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.activity_empty, "field 'mEmptyTextView'");
    target.mEmptyTextView = finder.castView(view, R.id.activity_empty, "field 'mEmptyTextView'");
    view = finder.findRequiredView(source, R.id.activity_list_progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.activity_list_progress, "field 'mProgressBar'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mListView = null;
    target.mEmptyTextView = null;
    target.mProgressBar = null;
  }
}
