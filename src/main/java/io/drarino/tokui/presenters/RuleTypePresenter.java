/*
 * Records which kind of rule the user picks and reports the choice through getResults. Each
 * selection method stores its type before emitting EVENT_DONE, so a subscriber that reads
 * getRuleType on DONE sees the new choice. Cancel emits EVENT_CANCEL and leaves the stored type as
 * it was.
 */
package io.drarino.tokui.presenters;

import rx.Observable;

import io.drarino.sdk.client.drarino.models.DeviceRules;

/**
 * *****************************************************************
 * Presenter for Rule Type
 * ******************************************************************
 */

public class RuleTypePresenter {

    public enum Event {
        EVENT_CANCEL,
        EVENT_DONE,
    }

    /**
     * NONE until a selection is made; a later selection overwrites an earlier one.
     */
    private DeviceRules.Rule.RuleType ruleType = DeviceRules.Rule.RuleType.NONE; // result
    private rx.subjects.PublishSubject<Event> resultSubject = rx.subjects.PublishSubject.create();

    public RuleTypePresenter() {

    }

    /**
     * *****************************************************************
     * Public interface
     * ******************************************************************
     */

    public void onResume() {

    }

    public void onPause() {

    }

    public Observable<Event> getResults() {
        return resultSubject;
    }

    public DeviceRules.Rule.RuleType getRuleType() {
        return ruleType;
    }

    public void onCancelClicked() {
        resultSubject.onNext(Event.EVENT_CANCEL);
    }

    public void onScheduleSelected() {
        ruleType = DeviceRules.Rule.RuleType.SCHEDULE;
        resultSubject.onNext(Event.EVENT_DONE);
    }

    public void onDeviceLinkSelected() {
        ruleType = DeviceRules.Rule.RuleType.DEVICE_LINK;
        resultSubject.onNext(Event.EVENT_DONE);
    }

    public void onOnDemandSelected() {
        ruleType = DeviceRules.Rule.RuleType.ON_DEMAND;
        resultSubject.onNext(Event.EVENT_DONE);
    }
}
