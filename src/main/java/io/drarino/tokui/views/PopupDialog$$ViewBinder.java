/*
 * Connects PopupDialog's three bound fields to views in its inflated layout. bind looks up the
 * button container, title and message views by id in the source and casts each into the matching
 * field, and the quoted field name labels the error if a required view is missing. unbind sets all
 * three fields back to null.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class PopupDialog$$ViewBinder<T extends io.drarino.tokui.views.PopupDialog> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.dialog_button_container, "field 'mButtonContainer'");
        target.mButtonContainer = finder.castView(view, R.id.dialog_button_container, "field 'mButtonContainer'");
        view = finder.findRequiredView(source, R.id.dialog_title_text, "field 'mTitleText'");
        target.mTitleText = finder.castView(view, R.id.dialog_title_text, "field 'mTitleText'");
        view = finder.findRequiredView(source, R.id.dialog_message_text, "field 'mMessageText'");
        target.mMessageText = finder.castView(view, R.id.dialog_message_text, "field 'mMessageText'");
    }

    @Override public void unbind(T target) {
        target.mButtonContainer = null;
        target.mTitleText = null;
        target.mMessageText = null;
    }
}
