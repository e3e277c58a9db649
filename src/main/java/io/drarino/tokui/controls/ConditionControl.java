/*
 * Interface for rule-condition editors: bind hands one editor the rule criteria, a profile control
 * and a device, and reset is the only other call the contract defines.
 */
package io.drarino.tokui.controls;

import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;

public interface ConditionControl {

    public void bind(DeviceRuleCriteria ruleCriteria, DeviceProfile.Control control, DeviceModel device);
    public void reset();

}
