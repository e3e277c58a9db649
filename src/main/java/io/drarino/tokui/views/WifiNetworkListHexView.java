/*
 * Extends the network list screen with a progress panel and an error panel. Each state method
 * first lets the base class show or hide the list and empty containers, then adjusts the extra
 * panels. The two progress states show the panel with their own prompt and message strings and
 * start the animated progress view. hideProgress stops that view, and the list, empty and error
 * states toggle the error container. newInstance inflates the hex layout and attaches it to the
 * given parent.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.kenmore.airconditioner.R;

public class WifiNetworkListHexView extends WifiNetworkListView {

    @Bind(R.id.wifi_progress_view)
    WifiProgressView mWifiProgressView;
    @Bind(R.id.list_progress)
    View mProgressView;
    @Bind(R.id.wifi_progress_prompt_text)
    TextView mProgressPromptText;
    @Bind(R.id.wifi_progress_message_text)
    TextView mProgressMessageText;
    @Bind(R.id.network_error)
    View mErrorContainer;

    public WifiNetworkListHexView(Context context) {
        super(context);
    }

    public WifiNetworkListHexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WifiNetworkListHexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public static WifiNetworkListHexView newInstance(ViewGroup parent) {
        // With attachToRoot false, inflate returns the inflated view itself, so it can be cast and
        // then added explicitly. The cast fails if the layout's root is not this class.
        WifiNetworkListHexView view = (WifiNetworkListHexView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_wifi_network_list_hex, parent, false);
        parent.addView(view);
        return view;
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        // showEmptyView, showListView and showErrorView never touch mProgressView, so the progress
        // panel stays visible until this method runs.
        mProgressView.setVisibility(GONE);
        mWifiProgressView.stop();
    }

    @Override
    public void showConnectProgress() {
        super.showConnectProgress();
        // Hides any earlier error panel so it does not sit alongside the progress panel.
        mErrorContainer.setVisibility(GONE);
        mProgressView.setVisibility(VISIBLE);
        mProgressPromptText.setText(getResources().getString(R.string.wifi_connecting_to_device));
        mProgressMessageText.setText(getResources().getString(R.string.wifi_please_wait));
        mWifiProgressView.start();
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        mErrorContainer.setVisibility(GONE);
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        mErrorContainer.setVisibility(VISIBLE);
    }

    @Override
    public void showListView() {
        super.showListView();
        mErrorContainer.setVisibility(GONE);
    }

    @Override
    public void showLookingProgress() {
        super.showLookingProgress();
        mErrorContainer.setVisibility(GONE);
        mProgressView.setVisibility(VISIBLE);
        mProgressPromptText.setText(getResources().getString(R.string.wifi_looking_for_device));
        mProgressMessageText.setText(getResources().getString(R.string.wifi_make_sure_device_is_ready));
        mWifiProgressView.start();
    }
}
