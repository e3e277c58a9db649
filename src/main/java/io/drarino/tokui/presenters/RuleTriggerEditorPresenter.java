/*
 * Drives the device-trigger editor for a rule. start copies the rule into a working copy. When a
 * device is given, start calls setDevice, which drops trigger criteria that belong to another
 * device and builds one RuleTriggerControlView per control in each group of the device's
 * presentation. On save, the working rule's criteria are cleared, rebuilt from the active control
 * views and validated. Only then are they and the label copied onto the original rule, and SAVE is
 * sent through getResults. Without a device, the device picker is shown, and setDevice has to be
 * called once a device is chosen.
 */
package io.drarino.tokui.presenters;

import android.view.LayoutInflater;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.util.DeviceUiHelper;
import io.drarino.tokui.views.RuleTriggerControlView;
import io.drarino.tokui.views.RuleTriggerEditorView;

import java.util.ArrayList;

public class RuleTriggerEditorPresenter {

    public enum Outcome {
        CANCEL,
        SAVE,
    }

    private RuleTriggerEditorView view;
    private DeviceModel device;

    private DeviceRules.Rule originalRule;
    private DeviceRules.Rule workingRule;

    private rx.subjects.PublishSubject<Outcome> resultSubject = rx.subjects.PublishSubject.create();

    /**
     * One entry per control row on screen. rebuildControls clears and refills it, and saveRule
     * reads it.
     */
    private ArrayList<RuleTriggerControlView> controlViews = new ArrayList<>();

    public RuleTriggerEditorPresenter() {

    }

    /**
     * Inflates the row into the view's condition container and starts it against the working rule,
     * so its edits apply to the copy and not the original.
     */
    private RuleTriggerControlView createControlView(LayoutInflater inflater, DeviceProfile.Control control, DeviceProfile.Group group) {
        RuleTriggerControlView view = RuleTriggerControlView.create(inflater, this.view.getConditionControlContainer());
        view.start(workingRule, device, group, control);
        return view;
    }

    private void addGroupControls(DeviceProfile.Group group, DeviceProfile.Presentation presentation) {

        LayoutInflater inflater = LayoutInflater.from(view.getContext());

        int controlIdCount = group.getControlIdCount();
        for (int i = 0; i < controlIdCount; i++) {

            // Control IDs with no matching control in the presentation are skipped.
            DeviceProfile.Control control = presentation.getControlById(group.getControlId(i));
            if (control != null) {
                RuleTriggerControlView ruleControlView = createControlView(inflater, control, group);
                controlViews.add(ruleControlView);
            }
        }
    }

    private void rebuildControls() {

        view.clearControls();
        controlViews.clear();

        DeviceProfile.Presentation presentation = device.getPresentation();

        int groupCount = presentation.getGroups().length;
        for (int i = 0; i < groupCount; i++) {

            DeviceProfile.Group group = presentation.getGroup(i);
            addGroupControls(group, presentation);
        }

        // With exactly one control, that row is switched on and told to disable deactivation, so a
        // lone trigger is not left unselected.
        if (controlViews.size() == 1) {
            RuleTriggerControlView ruleControlView = controlViews.get(0);
            ruleControlView.activate();
            ruleControlView.disableDeactivate();
        }
    }

    /**
     * The name is read from the view's text field. The trigger check needs at least one criterion
     * on the working rule after the active rows have updated it.
     */
    private boolean isTriggerValid() {
        String ruleName = view.getRuleNameText();
        if (!(ruleName != null && !ruleName.isEmpty())) {
            view.promptForRuleName();
            return false;
        }

        if (!workingRule.hasDeviceFilterCriteria()) {
            view.promptForTrigger();
            return false;
        }

        return true;
    }

    /**
     * Criteria are cleared before the rows update the model, so rows that are now inactive
     * contribute nothing. If validation fails, the working rule keeps the rebuilt criteria, the
     * original stays unchanged and nothing is emitted.
     */
    private boolean saveRule() {

        workingRule.clearDeviceFilterCriteria();

        for (RuleTriggerControlView controlView : controlViews) {
            if (controlView.isActive()) {
                controlView.updateModel();
            }
        }

        if (isTriggerValid()) {
            originalRule.setLabel(workingRule.getLabel());
            originalRule.clearDeviceFilterCriteria();
            originalRule.copyDeviceFilterCriteriaFrom(workingRule);
            resultSubject.onNext(Outcome.SAVE);
            return true;
        }
        return false;
    }

    /**
     * *****************************************************************
     * Public interface
     * ******************************************************************
     */

    public Observable<Outcome> getResults() {
        return resultSubject;
    }

    /**
     * Needs start to have set the view and working rule first. Criteria whose device ID differs
     * from the new device's are dropped: switching from one device to another clears the first
     * device's trigger, while choosing the same device again keeps it. The gauge, trigger text and
     * control rows are then refreshed for this device.
     */
    public void setDevice(DeviceModel device) {
        this.device = device;

        // clear the existing rule if for a different device
        DeviceRules.DeviceFilterCriteria deviceTrigger = workingRule.getDeviceTrigger();
        if (deviceTrigger != null) {
            if (!deviceTrigger.getDeviceId().equals(device.getId())) {
                workingRule.clearDeviceFilterCriteria();
            }
        }

        // display the hex color
        HexDrawable hexDrawable = DeviceUiHelper.createGauge(view.getContext(), device);
        // When no gauge drawable can be made for the device, nothing is set and the view keeps its
        // previous one.
        if (hexDrawable != null) {
            view.setHexDrawable(hexDrawable);
        }

        String triggerMsg = String.format(view.getResources().getString(R.string.schedule_triggered_by_2_line_format), (device != null) ? device.getName() : "");
        view.setTriggerDeviceText(triggerMsg);

        rebuildControls();
    }

    /**
     * The device may be null. The rule must not be null, because its label and saved state are
     * read.
     */
    public void start(RuleTriggerEditorView view, DeviceModel device, DeviceRules.Rule rule) {

        this.view = view;
        originalRule = rule;
        workingRule = new DeviceRules.Rule(rule);

        if (device != null) {
            setDevice(device);
            view.hideTriggerDeviceSelect();
        }
        else {
            view.showTriggerDeviceSelect();
        }

        if (!(rule.getLabel() != null && !rule.getLabel().isEmpty())) {
            view.showRuleNameEditor();
        }
        else {
            view.hideRuleNameEditor();
        }

        int resourceId = rule.isSaved() ? R.string.rule_button_title_done : R.string.rule_button_title_next;
        view.setSaveButtonTitle(resourceId);
    }

    public void onPause() {

    }

    public void setRuleName(String name) {
        if (!name.isEmpty()) {
            workingRule.setLabel(name);
            view.hideRuleNameEditor();
        }
        else {
            view.promptForRuleName();
        }
    }

    public String getRuleName() {
        return (workingRule != null) ? workingRule.getLabel() : "";
    }

    /**
     * A device can be picked only after a rule name is entered. A name still in the open editor is
     * stored on the working rule before the picker opens.
     */
    public void onDevicePickerClicked() {
        String ruleName = view.getRuleNameText();
        if (!(ruleName != null && !ruleName.isEmpty())) {
            view.promptForRuleName();
        }
        else {
            if (view.isRuleNameEditorVisible()) {
                workingRule.setLabel(ruleName);
                view.hideRuleNameEditor();
            }
            view.showDevicePicker();
        }
    }

    /**
     * Looks at the original rule, so it becomes true only after a save that left both a label and
     * trigger criteria.
     */
    public boolean canSave() {
        return (originalRule.hasLabel() && originalRule.hasDeviceFilterCriteria());
    }

    public void onSaveClicked() {
        saveRule();
    }

    /**
     * Returns true even when validation fails and nothing is saved.
     */
    public boolean onDoneClicked() {
        saveRule();
        return true;
    }

    public void onCancelClicked() {
        resultSubject.onNext(Outcome.CANCEL);
    }
}
