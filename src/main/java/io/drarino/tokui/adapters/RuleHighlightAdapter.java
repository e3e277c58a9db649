/*
 * Device list that highlights each device the given rule has an action for, by asking the rule for
 * an action matching that device's id.
 */
package io.drarino.tokui.adapters;

import android.content.Context;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.util.ThemeColors;

public class RuleHighlightAdapter extends DeviceListAdapter {

    private DeviceRules.Rule rule;

    public RuleHighlightAdapter(Context context, ThemeColors.ColorArea theme, DeviceRules.Rule rule) {
        super(context, theme);
        this.rule = rule;
    }

    @Override
    protected boolean isHighlighted(DeviceModel device) {
        return rule.getActionForDevice(device.getId()) != null;
    }
}
