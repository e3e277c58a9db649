/*
 * Drives the name editor for an on-demand rule and reports CANCEL or SAVE through a result stream.
 * A save happens only when the view's name field is non-empty, and it writes that text into the
 * rule's label before emitting SAVE.
 */
package io.drarino.tokui.presenters;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.tokui.views.RuleOnDemandEditorView;

public class RuleOnDemandPresenter {
    public enum EditorResult {
        CANCEL,
        SAVE,
    }

    private RuleOnDemandEditorView view;
    private DeviceRules.Rule rule;
    private PublishSubject<EditorResult> resultSubject = PublishSubject.create();

    /**
     * Null and empty text both count as invalid and show the name prompt. Whitespace-only text
     * passes.
     */
    private boolean validateName() {
        boolean isValid = false;
        String name = view.getRuleNameText();

        if (name != null && !name.isEmpty()) {
            isValid = true;
        } else {
            view.promptForRuleName();
        }
        return isValid;
    }

    private boolean saveName() {
        boolean result = false;

        if (validateName()) {
            rule.setLabel(view.getRuleNameText());
            resultSubject.onNext(EditorResult.SAVE);
            result = true;
        }

        return result;
    }

    public Observable<EditorResult> results() {
        return resultSubject;
    }

    public void bind(RuleOnDemandEditorView view, DeviceRules.Rule rule) {
        this.view = view;
        this.rule = rule;
        view.showRuleNameEditor();
        // Saved rules show "done" on the button, and unsaved ones show "next".
        view.setSaveButtonTitle(rule.isSaved() ? R.string.rule_button_title_done : R.string.rule_button_title_next);

        onBound();
    }

    public void release() {

    }

    public String getRuleName() {
        return rule != null ? rule.getLabel() : "";
    }

    public void onBound() {

    }

    public void onNameChanged(String name) {
        // Only checks the text passed in. The label saved is then read again from the view.
        if (!name.isEmpty()) {
            saveRule();
            view.hideRuleNameEditor();
        } else {
            view.promptForRuleName();
        }
    }

    public void onCancel() {
        resultSubject.onNext(EditorResult.CANCEL);
    }

    public void saveRule() {
        saveName();
    }

    public boolean onDone() {
        // Returns true whether or not the name passed validation and was saved.
        saveName();
        return true;
    }

    public boolean hasRuleName() {
        // A label of null or "" counts as no name.
        return rule.getLabel() != null && !rule.getLabel().isEmpty();
    }
}
