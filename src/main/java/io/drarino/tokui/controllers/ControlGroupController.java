/*
 * Fills a container view with one row per control in a device profile group, building each widget
 * through ControlFactory and tracking the resulting ControlView objects. setControlModel and
 * setDeviceModel must be called before a group is shown, because every row reads both.
 * showGroupFiltered rebuilds only when a different group object is passed. clearControls disposes
 * the tracked controls, and updateControls and stopControls pass each call on to every tracked
 * control.
 */
package io.drarino.tokui.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.controls.ControlFactory;
import io.drarino.tokui.controls.ControlView;

import java.util.Vector;

public class ControlGroupController {
    private ViewGroup container;
    private ControlModel controlModel;
    private DeviceModel deviceModel;
    private DeviceProfile.Group currentGroup;
    /**
     * Controls currently on screen; clearControls empties this list after disposing each one.
     */
    private Vector<ControlView> controls = new Vector<>();

    public ControlGroupController(ViewGroup container) {
        this.container = container;
    }

    /**
     * Inflates a row that holds a label and a widget holder, adds it to the container, then asks
     * ControlFactory for the widget; position is the control's index in the group.
     */
    private void addControlRow(LayoutInflater inflater, int position, DeviceProfile.Control control, DeviceProfile.Group group) {
        ViewGroup controlContainer = (ViewGroup) inflater.inflate(R.layout.view_control_container, container, false);
        container.addView(controlContainer);

        String controlLabel = ControlFactory.getControlLabel(control, deviceModel.getPresentation());
        String groupLabel = group.getLabel();

        // The first control's label is dropped when it matches the group label, ignoring case; for
        // example, group "Fan" with first control "FAN" shows no row label.
        if (position == 0 && (groupLabel != null) && groupLabel.equalsIgnoreCase(controlLabel)) {
            controlLabel = null;
        }

        TextView labelText = (TextView) controlContainer.findViewById(R.id.control_label);

        if (controlLabel == null || controlLabel.isEmpty()) {
            labelText.setVisibility(View.GONE);
        } else {
            labelText.setText(controlLabel);
        }

        ViewGroup viewGroup = (ViewGroup) controlContainer.findViewById(R.id.control_container);
        ControlView controlView = ControlFactory.createControl(controlModel, deviceModel, control, viewGroup);

        // ControlFactory may return null; the row then keeps only its label and nothing is
        // tracked.
        if (controlView != null) {
            addControl(controlView);
        }
    }

    private void addControl(ControlView control) {
        controls.add(control);
        control.setLayoutOrientation(ControlView.LayoutOrientation.HORIZONTAL);
        control.start();
        control.update();

        // Every added control restarts the container's fade from transparent to opaque over 300
        // ms.
        container.setAlpha(0f);
        container.animate().alpha(1f).setDuration(300);
    }

    public void clearControls() {
        currentGroup = null;

        for (ControlView control : controls) {
            control.dispose();
        }

        controls.clear();
    }

    public void setControlModel(ControlModel controlModel) {
        this.controlModel = controlModel;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        // Clearing the group makes the next showGroup rebuild even when the same group is passed.
        currentGroup = null;
    }

    public void showGroup(DeviceProfile.Group group, DeviceProfile deviceProfile, DeviceProfile.Presentation presentation) {
        showGroupFiltered(group, deviceProfile, presentation, false);
    }

    public void showGroupFiltered(DeviceProfile.Group group, DeviceProfile deviceProfile, DeviceProfile.Presentation presentation, boolean isPublicAccount) {

        // This is a reference comparison, so showing the same group object again does nothing
        // until clearControls or setDeviceModel resets currentGroup.
        if (currentGroup == group) {
            return;
        }

        clearControls();
        // clearControls only disposes controls, so the row views are removed separately here.
        container.removeAllViews();

        currentGroup = group;
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        int groupCount = group.getControlIdCount();

        for (int ii = 0; ii < groupCount; ii++) {

            DeviceProfile.Control control = presentation.getControlById(group.getControlId(ii));

            if (control != null) {
                // For public accounts, controls not bound to a writable attribute are skipped. ii
                // still counts them, so if the first id is skipped, no row gets position 0 and no
                // label is dropped.
                if (isPublicAccount) {
                    if (!control.refersToWritableAttribute(deviceProfile)) {
                        continue;
                    }
                }
                addControlRow(inflater, ii, control, group);
            }
        }
    }

    public void updateControls() {
        for (ControlView control : controls) {
            control.update();
        }
    }

    public void stopControls() {
        for (ControlView control : controls) {
            control.stop();
        }
    }
}
