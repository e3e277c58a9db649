/*
 * Hosts at most one connectivity panel and one device-error banner, inflating each lazily into
 * itself. The connectivity panel takes priority: showing it removes any banner, and
 * showDeviceError returns null while the panel is visible. An InfoBarPresenter is bound with the
 * current DeviceModel on attach and on setDeviceModel, and with null on detach. Error display is
 * routed through the presenter's showError.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.client.drarino.models.DrarinoError;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.presenters.InfoBarPresenter;

/**
 * Custom view which displays the {@link DeviceModel} Info Bar.
 */
public class InfoBarView extends LinearLayout {
    /**
     * Inflated on first show, then only switched between VISIBLE and GONE.
     */
    private InfoBarConnectivityView mConnectivityView;
    /**
     * Removed from the hierarchy when hidden, so each later show inflates a fresh banner.
     */
    private InfoBarDeviceErrorView mDeviceErrorView;
    /**
     * Kept so that the next attach rebinds the presenter with the same model.
     */
    private DeviceModel mDeviceModel;
    private InfoBarPresenter mPresenter = new InfoBarPresenter();

    public InfoBarView(Context context) {
        super(context);
    }

    public InfoBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean connectivityViewVisible() {
        return mConnectivityView != null && mConnectivityView.getVisibility() == VISIBLE;
    }

    public void hideConnectivityView() {
        if (mConnectivityView != null) {
            mConnectivityView.hideExpansion();
            mConnectivityView.setVisibility(GONE);
        }
    }

    /**
     * Nulling the field makes the next showDeviceError inflate a new banner, which replays its
     * delayed entrance animation.
     */
    public void hideDeviceError() {
        if (mDeviceErrorView != null) {
            removeView(mDeviceErrorView);
            mDeviceErrorView = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPresenter.bind(this, mDeviceModel);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Rebinds with a null model; mDeviceModel is kept for the next onAttachedToWindow.
        mPresenter.bind(this, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        Analytics.trackEvent("Info Bar Inflated");

        // Plays the pulse animation on the whole bar once its children are inflated.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.info_bar_pulse);
        startAnimation(animation);
    }

    /**
     * Binds immediately, whether or not the view is attached yet.
     */
    public void setDeviceModel(DeviceModel deviceModel) {
        mDeviceModel = deviceModel;
        mPresenter.bind(this, mDeviceModel);
    }

    public void showConnectivityView() {
        hideDeviceError();

        if (mConnectivityView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // With attachToRoot true, inflate returns this layout rather than the new child, so
            // the child is found by id afterwards.
            inflater.inflate(R.layout.view_info_bar_connectivity, this, true);
            mConnectivityView = (InfoBarConnectivityView) findViewById(R.id.info_bar_connectivity);
        }
        mConnectivityView.setVisibility(VISIBLE);
    }

    /**
     * Callers must check for null: it is returned while the connectivity panel is visible.
     * Otherwise this returns the existing banner or a newly inflated one.
     */
    public InfoBarDeviceErrorView showDeviceError() {
        if (connectivityViewVisible()) {
            return null;
        }

        if (mDeviceErrorView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.view_info_bar_device_error, this, true);
            mDeviceErrorView = (InfoBarDeviceErrorView) findViewById(R.id.bar_device_error);
        }
        return mDeviceErrorView;
    }

    public void showDeviceError(DrarinoError error) {
        mPresenter.showError(error);
    }

    /**
     * Uses the panel's visibility as the toggle state; a panel never inflated counts as hidden.
     */
    public void toggleConnectivityView() {
        if (connectivityViewVisible()) {
            hideConnectivityView();
        } else {
            showConnectivityView();
        }
    }
}
