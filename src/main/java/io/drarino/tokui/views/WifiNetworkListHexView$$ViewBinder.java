/*
 * Wires the five extra views of the hex list variant after the parent binder has bound the shared
 * list views, and clears them again on unbind. Each lookup is required, so a layout lacking any of
 * these ids fails at bind time instead of later with a null field.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class WifiNetworkListHexView$$ViewBinder<T extends WifiNetworkListHexView> extends WifiNetworkListView$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent binding runs first, so the list, the refresh layout and the click handlers
        // are in place before the subclass fields are filled.
        super.bind(finder, target, source);

        target.mProgressView = finder.findRequiredView(source, R.id.list_progress, "field 'mProgressView'");
        target.mProgressPromptText = finder.castView((View) finder.findRequiredView(source, R.id.wifi_progress_prompt_text, "field 'mProgressPromptText'"), R.id.wifi_progress_prompt_text, "field 'mProgressPromptText'");
        target.mProgressMessageText = finder.castView((View) finder.findRequiredView(source, R.id.wifi_progress_message_text, "field 'mProgressMessageText'"), R.id.wifi_progress_message_text, "field 'mProgressMessageText'");
        target.mErrorContainer = finder.findRequiredView(source, R.id.network_error, "field 'mErrorContainer'");
        target.mWifiProgressView = finder.castView((View) finder.findRequiredView(source, R.id.wifi_progress_view, "field 'mWifiProgressView'"), R.id.wifi_progress_view, "field 'mWifiProgressView'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        // Only the subclass fields are cleared here; the parent fields were already cleared by
        // super.unbind above.
        target.mProgressView = null;
        target.mProgressPromptText = null;
        target.mProgressMessageText = null;
        target.mErrorContainer = null;
        target.mWifiProgressView = null;
    }
}
