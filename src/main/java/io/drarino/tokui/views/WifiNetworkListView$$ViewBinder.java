/*
 * Binds the list screen's views to the target's fields, routes taps to its handler methods, and
 * clears the fields on unbind. The list gets an item-click listener that forwards to
 * onNetworkListItemClick. Three refresh button ids share onClickRefresh, two manual-entry ids
 * share onClickManualSSID, and the error cancel button calls onClickCancel. Every lookup is
 * required, so a missing id fails during bind.
 */
package io.drarino.tokui.views;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class WifiNetworkListView$$ViewBinder<T extends WifiNetworkListView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Reused for each view that also needs a listener, because the listener is attached to the
        // found view, not to the cast field.
        View view;
        target.mListContainer = finder.findRequiredView(source, R.id.network_list_container, "field 'mListContainer'");
        target.mListRefresh = finder.castView((View) finder.findRequiredView(source, R.id.network_list_refresh, "field 'mListRefresh'"), R.id.network_list_refresh, "field 'mListRefresh'");
        view = finder.findRequiredView(source, R.id.network_list, "field 'mListView' and method 'onNetworkListItemClick'");
        target.mListView = finder.castView(view, R.id.network_list, "field 'mListView'");
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(
                AdapterView<?> parent,
                View itemView,
                int position,
                long id
            ) {
                // All four callback arguments are forwarded unchanged, though the target's handler
                // uses only the position.
                target.onNetworkListItemClick(parent, itemView, position, id);
            }
        });
        target.mEmptyListContainer = finder.findRequiredView(source, R.id.network_list_empty_container, "field 'mEmptyListContainer'");
        target.mWifiPasswordView = finder.castView((View) finder.findRequiredView(source, R.id.wifi_password_view, "field 'mWifiPasswordView'"), R.id.wifi_password_view, "field 'mWifiPasswordView'");
        view = finder.findRequiredView(source, R.id.refresh_button, "method 'onClickRefresh'");
        // A DebouncingOnClickListener drops a click that arrives while an earlier debounced click
        // is still being handled, so a double tap triggers one refresh.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onClickRefresh(view);
            }
        });
        view = finder.findRequiredView(source, R.id.empty_refresh_button, "method 'onClickRefresh'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onClickRefresh(view);
            }
        });
        view = finder.findRequiredView(source, R.id.wifi_error_try_again_button, "method 'onClickRefresh'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onClickRefresh(view);
            }
        });
        // The cancel handler takes no argument, so the clicked view is not passed on.
        view = finder.findRequiredView(source, R.id.wifi_error_cancel_button, "method 'onClickCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onClickCancel();
            }
        });
        // Both manual-entry ids reach the same handler, just as the three refresh ids above do.
        view = finder.findRequiredView(source, R.id.manual_wifi_button, "method 'onClickManualSSID'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onClickManualSSID();
            }
        });
        view = finder.findRequiredView(source, R.id.empty_manual_wifi_button, "method 'onClickManualSSID'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onClickManualSSID();
            }
        });
    }

    /**
     * Only the field references are cleared; the click listeners stay attached to the views.
     */
    @Override public void unbind(T target) {
        target.mListContainer = null;
        target.mListRefresh = null;
        target.mListView = null;
        target.mEmptyListContainer = null;
        target.mWifiPasswordView = null;
    }
}
