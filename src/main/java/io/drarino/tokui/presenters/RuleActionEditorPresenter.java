/*
 * Edits one device's part of a rule in a working copy, and reports the outcome through a result
 * stream. init copies the action and binds the device. bindDevice sets the header and builds one
 * row for each control that refers to a writable attribute. save rebuilds the working copy from
 * the active rows and copies it into the real action only if it has attributes.
 */
package io.drarino.tokui.presenters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.util.DeviceUiHelper;
import io.drarino.tokui.views.RuleActionControlView;
import io.drarino.tokui.views.RuleActionEditorView;

import java.util.ArrayList;

public class RuleActionEditorPresenter {
    public enum ActionResult {
        CANCEL,
        SAVE,
        REMOVE,
    }

    private RuleActionEditorView editorView;

    private DeviceModel deviceModel;
    private DeviceRules.DeviceAction ruleAction;
    private DeviceRules.DeviceAction workingAction;
    private boolean isNewDevice;

    /**
     * PublishSubject sends results only to observers already subscribed, so results() must be
     * subscribed before any of save, cancel or onRemove is called.
     */
    private PublishSubject<ActionResult> resultSubject = PublishSubject.create();
    private ArrayList<RuleActionControlView> controlViews = new ArrayList<>();


    public void init(RuleActionEditorView view, DeviceModel deviceModel, DeviceRules.DeviceAction deviceAction, DeviceRules.Rule rule) {
        this.editorView = view;
        this.ruleAction = deviceAction;
        // Edits land in this copy, so the rule's action is left untouched on cancel or on an empty
        // save.
        this.workingAction = new DeviceRules.DeviceAction(deviceAction);
        // Device counts as new when a rule is given and it has no action yet for this device id.
        // Remove is then disabled. With a null rule it is not new.
        this.isNewDevice = (rule != null) && (rule.getActionForDevice(deviceModel.getId()) == null);

        bindDevice(deviceModel);
    }

    public Observable<ActionResult> results() {
        return resultSubject;
    }

    public void bindDevice(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;

        HexDrawable gauge = DeviceUiHelper.createGauge(editorView.getContext(), this.deviceModel);
        if (gauge != null) {
            editorView.setHexDrawable(gauge);
        }

        String name = deviceModel != null ? deviceModel.getName() : "";
        editorView.setDeviceName(name);
        editorView.setRemoveButtonEnable(!isNewDevice);

        // Rows are appended to controlViews, so calling bindDevice again adds rows unless
        // clearControls runs between the calls.
        buildControls();
    }

    private void buildControls() {
        DeviceProfile profile = deviceModel.getProfile();
        DeviceProfile.Presentation presentation = deviceModel.getPresentation();


        ViewGroup parentView = editorView.getActionControlContainer();

        LayoutInflater inflater = LayoutInflater.from(editorView.getContext());
        for (DeviceProfile.Control control : presentation.getControls()) {
            if (control.refersToWritableAttribute(profile)) {
                RuleActionControlView view = RuleActionControlView.create(inflater, deviceModel, workingAction, control, parentView);
                controlViews.add(view);
            }
        }

        // When there is a single row it is forced active and cannot be turned off, so the action
        // always has a control to save from.
        if (controlViews.size() == 1) {
            RuleActionControlView controlView = controlViews.get(0);
            controlView.activate();
            controlView.disableDeactivate();
        }
    }

    /**
     * Stops every row's control before forgetting it.
     */
    public void clearControls() {
        for (RuleActionControlView controlView : controlViews) {
            controlView.stop();
        }
        controlViews.clear();
    }

    public DeviceRules.DeviceAction getRuleAction() {
        return ruleAction;
    }

    public void onRemove() {
        resultSubject.onNext(ActionResult.REMOVE);
    }

    public void save() {
        // populate workingAction
        workingAction.clearAttributes();
        for (RuleActionControlView control : controlViews) {
            if (control.isActive()) {
                control.updateModel();
            }
        }

        // apply workingAction and return
        if (workingAction.hasAttributes()) {
            ruleAction.copyAttributesFrom(workingAction);
            resultSubject.onNext(ActionResult.SAVE);
        } else {
            // Nothing is copied and no result is emitted. The editor stays open with a prompt.
            editorView.promptToAddActions();
        }
    }

    public void cancel() {
        resultSubject.onNext(ActionResult.CANCEL);
    }
}
