/*
 * Connects a RuleDetailView to the child views of its inflated layout. bind finds each required
 * child by resource id through the ButterKnife finder, casts it into the matching target field,
 * and attaches click listeners that forward taps on the save and cancel buttons to the target's
 * onClickSave and onClickCancel. unbind nulls the seven fields that bind filled but leaves the
 * click listeners on the views. bind must run after the children exist, which RuleDetailView
 * ensures by calling ButterKnife.bind from onFinishInflate.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class RuleDetailView$$ViewBinder<T extends RuleDetailView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field or method the id is for and is used in the error
    // raised when a required view is missing from the layout.
    view = finder.findRequiredView(source, R.id.action_set_builder, "field 'mRuleActionListView'");
    target.mRuleActionListView = finder.castView(view, R.id.action_set_builder, "field 'mRuleActionListView'");
    view = finder.findRequiredView(source, R.id.header_container, "field 'mHeaderContainer'");
    target.mHeaderContainer = finder.castView(view, R.id.header_container, "field 'mHeaderContainer'");
    view = finder.findRequiredView(source, R.id.rule_detail_progress_container, "field 'mProgressContainer'");
    // The progress container is stored as a plain View, so no cast is needed.
    target.mProgressContainer = view;
    view = finder.findRequiredView(source, R.id.rule_detail_progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.rule_detail_progress, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.rule_notify_switch, "field 'mNotifySwitch'");
    target.mNotifySwitch = finder.castView(view, R.id.rule_notify_switch, "field 'mNotifySwitch'");
    view = finder.findRequiredView(source, R.id.hex_corner_bottom, "field 'mHexCornerImageView'");
    target.mHexCornerImageView = finder.castView(view, R.id.hex_corner_bottom, "field 'mHexCornerImageView'");
    view = finder.findRequiredView(source, R.id.screen_title_text, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.screen_title_text, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.rule_action_save, "method 'onClickSave'");
    // DebouncingOnClickListener ignores repeated clicks that arrive too close together, so a quick
    // double tap calls onClickSave once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSave();
      }
    });
    view = finder.findRequiredView(source, R.id.rule_action_cancel, "method 'onClickCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCancel();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRuleActionListView = null;
    target.mHeaderContainer = null;
    target.mProgressContainer = null;
    target.mProgress = null;
    target.mNotifySwitch = null;
    target.mHexCornerImageView = null;
    target.mTitleText = null;
  }
}
