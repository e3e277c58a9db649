/*
 * Copies the gauge view and the two badge image views from the inflated layout into the target's
 * fields when bound, and clears those fields again when unbound.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class DeviceGaugeView$$ViewBinder<T extends DeviceGaugeView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // A required lookup makes ButterKnife throw when the id is missing from the layout, and
        // the quoted field name goes into that error message.
        target.mDeviceGaugeView = finder.castView((View) finder.findRequiredView(source, R.id.device_gauge, "field 'mDeviceGaugeView'"), R.id.device_gauge, "field 'mDeviceGaugeView'");
        target.mLeftBadge = finder.castView((View) finder.findRequiredView(source, R.id.device_left_badge, "field 'mLeftBadge'"), R.id.device_left_badge, "field 'mLeftBadge'");
        target.mRightBadge = finder.castView((View) finder.findRequiredView(source, R.id.device_right_badge, "field 'mRightBadge'"), R.id.device_right_badge, "field 'mRightBadge'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the target's references to the inflated views, so the target
        // must be bound again before its methods touch them.
        target.mDeviceGaugeView = null;
        target.mLeftBadge = null;
        target.mRightBadge = null;
    }
}
