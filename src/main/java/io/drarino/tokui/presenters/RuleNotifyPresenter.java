/*
 * Ties a rule's notification switch to its account notification id: the switch shows whether an id
 * is set, and toggling it sets a fixed id or clears it to null.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.tokui.views.RuleNotifySetupView;

public class RuleNotifyPresenter {
    private DeviceRules.Rule rule;

    public void bind(RuleNotifySetupView view, DeviceRules.Rule rule) {
        this.rule = rule;
        view.setSwitchState(rule.hasNotificationId());
    }

    public void setNotificationEnabled(boolean isEnabled) {
        String notificationId = isEnabled ? "85c796b4-c08c-4bcd-bb9f-2f5fa850e5f9" : null;
        rule.setAccountNotificationId(notificationId);
    }
}
