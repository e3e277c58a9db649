/*
 * Keeps an in-memory map of rules keyed by rule id, in step with server calls, and broadcasts
 * changes on four subjects: full reloads, created rules, updated rules and deleted rules.
 * loadRules replaces the map with the fetched list. saveRule drops device actions that have no
 * attributes, saves any schedule first, then creates or updates the rule and stores the result.
 * removeRule drops a rule from the map once the delete call emits. The protected methods are the
 * server calls and subclasses may override them; the map changes only when the returned
 * observables emit.
 */
package io.drarino.tokui.model2;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.DeviceRules;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class RuleRepository {

    /**
     * Written only by the callbacks and removeRule; read only by isEmpty.
     */
    private final HashMap<String, DeviceRules.Rule> rulesById = new HashMap<>();

    /**
     * Emits a one-element array for each newly created rule.
     */
    private final PublishSubject<DeviceRules.Rule[]> accountRulesSubject = PublishSubject.create();
    /**
     * Emits the whole fetched array after each load.
     */
    private final PublishSubject<DeviceRules.Rule[]> refreshedRules = PublishSubject.create();
    private final PublishSubject<DeviceRules.Rule[]> updatedRules = PublishSubject.create();
    private final PublishSubject<DeviceRules.Rule[]> deletedRules = PublishSubject.create();

    /**
     * Default fetch by owner id; subclasses may change how the rules are scoped.
     */
    protected Observable<DeviceRules.Rule[]> fetchRules(String OwnerId) {
        return DrarinoClient.get().getAccountRules(OwnerId);
    }

    protected Observable<DeviceRules.Rule> createRule(String accountId, DeviceRules.Rule rule) {
        return DrarinoClient.get().postRule(accountId, rule);
    }

    protected Observable<ResponseBody> deleteRule(String accountId, String ruleId) {
        return DrarinoClient.get().deleteRule(accountId, ruleId);
    }

    protected Observable<DeviceRules.Rule> updateRule(String accountId, String ruleId, DeviceRules.Rule rule) {
        return DrarinoClient.get().putRule(accountId, ruleId, rule);
    }

    public Observable<DeviceRules.Rule[]> getAccountRulesSubject() {
        return accountRulesSubject;
    }

    public Observable<DeviceRules.Rule[]> getRefreshedRules() {
        return refreshedRules;
    }

    public Observable<DeviceRules.Rule[]> getUpdatedRules() {
        return updatedRules;
    }

    public Observable<DeviceRules.Rule[]> getDeletedRules() {
        return deletedRules;
    }

    public boolean isEmpty() {
        return rulesById.isEmpty();
    }

    public Observable<DeviceRules.Rule> saveRule(DeviceRules.Rule rule) {
        // Every server call in this save uses the session's account id, not a parameter.
        final String accountId = AuthSessionHolder.getInstance().getAccountId();

        Observable action;

        // The copy is what gets sent; the caller's rule is written only at the end, when the ids
        // are copied back.
        DeviceRules.Rule saveRule = new DeviceRules.Rule(rule);

        // Device actions without attributes are not sent
        Vector<DeviceRules.DeviceAction> deviceActions = saveRule.getDeviceActions();
        if (deviceActions != null) {
            Iterator<DeviceRules.DeviceAction> it = deviceActions.iterator();
            while (it.hasNext()) {
                DeviceRules.DeviceAction deviceAction = it.next();
                if (!deviceAction.hasAttributes()) {
                    it.remove();
                }
            }
            // If no device action is left, the list is set to null rather than left as an empty
            // vector.
            if (deviceActions.isEmpty()) {
                saveRule.setDeviceActions(null);
            }
        }

        Action1 callback;

        DeviceRules.Schedule schedule = saveRule.getSchedule();
        if (schedule != null) {
            String scheduleId = schedule.getScheduleId();
            // A schedule that already has an id is replaced with PUT; one without an id is created
            // with POST, which returns the new id.
            if (scheduleId != null) {
                action = DrarinoClient.get().putSchedule(accountId, scheduleId, schedule);
            }
            else {
                action = DrarinoClient.get().postSchedule(accountId, schedule);
            }
        }
        else {
            // No schedule means the rule call alone is made.
            action = null;
        }

        Observable<DeviceRules.Rule> observable;

        // Whether the caller's rule is already saved decides between update and create.
        if (rule.isSaved()) {

            if (action != null) {
                // Zipping with the rule makes the update wait for the schedule call; the returned
                // schedule is only logged here, and the rule keeps its existing schedule id.
                observable = action.zipWith(Observable.just(saveRule), new Func2<DeviceRules.Schedule, DeviceRules.Rule, DeviceRules.Rule>() {
                    @Override
                    public DeviceRules.Rule call(DeviceRules.Schedule schedule, DeviceRules.Rule rule) {
                        Analytics.log("saveRule: newSchedule.getScheduleId()="+schedule.getScheduleId());
                        return rule;
                    }
                }).concatMap(new Func1<DeviceRules.Rule, Observable<DeviceRules.Rule>>() {
                    @Override
                    public Observable<DeviceRules.Rule> call(DeviceRules.Rule rule) {
                        return updateRule(accountId, rule.getRuleId(), rule);
                    }
                });
            }
            else {
                observable = updateRule(accountId, saveRule.getRuleId(), saveRule);
            }

            callback = new UpdatedRuleCallback();
        }
        else {

            if (action != null) {
                // For a new rule, the id the server gave the new schedule is written into both the
                // rule's schedule id and its embedded schedule before the create call.
                observable = action.zipWith(Observable.just(saveRule), new Func2<DeviceRules.Schedule, DeviceRules.Rule, DeviceRules.Rule>() {
                    @Override
                    public DeviceRules.Rule call(DeviceRules.Schedule schedule, DeviceRules.Rule rule) {
                        String id = schedule.getScheduleId();

                        rule.setScheduleId(id);

                        DeviceRules.Schedule schedule1 = rule.getSchedule();
                        if (schedule1 != null) {
                            schedule1.setScheduleId(id);
                        }

                        return rule;
                    }
                }).concatMap(new Func1<DeviceRules.Rule, Observable<DeviceRules.Rule>>() {
                    @Override
                    public Observable<DeviceRules.Rule> call(DeviceRules.Rule rule) {
                        return createRule(accountId, rule);
                    }
                });
            } else {

                observable = createRule(accountId, saveRule);
            }

            callback = new CreatedRuleCallback();
        }

        // Copy the ids returned by the server onto the caller's rule
        return observable
                .zipWith(Observable.just(rule), new Func2<DeviceRules.Rule, DeviceRules.Rule, DeviceRules.Rule>() {
                    @Override
                    public DeviceRules.Rule call(DeviceRules.Rule rule, DeviceRules.Rule newRule) {
                        // The first argument is the server's rule and newRule is the caller's
                        // rule, so the caller's object gets the server ids and is what the
                        // callback stores and broadcasts. Observable.just emits once, so only the
                        // first server result is paired.
                        newRule.setRuleId(rule.getRuleId());
                        newRule.setScheduleId(rule.getScheduleId());
                        return newRule;
                    }
                })
                .doOnNext(callback);
    }

    /**
     * Each emitted array replaces the whole map and is then broadcast on refreshedRules.
     */
    public Observable<DeviceRules.Rule[]> loadRules(String accountId) {
        return fetchRules(accountId)
                .doOnNext(new RefreshRulesCallback());
    }

    public Observable<ResponseBody> removeRule(String accountId, final DeviceRules.Rule rule) {
        return deleteRule(accountId, rule.getRuleId())
                .zipWith(Observable.just(rule), new Func2<ResponseBody, DeviceRules.Rule, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody response, DeviceRules.Rule rule) {
                        // The broadcast happens only if the rule was in the map, so deleting an id
                        // that was never loaded returns the response silently.
                        if (rulesById.remove(rule.getRuleId()) != null) {
                            deletedRules.onNext(new DeviceRules.Rule[] {rule});
                        }
                        return response;
                    }
                });
    }

    private class RefreshRulesCallback implements Action1<DeviceRules.Rule[]> {
        @Override
        public void call(DeviceRules.Rule[] rules) {
            replaceAll(rules);
        }

        public void replaceAll(DeviceRules.Rule[] rules) {
            // Cleared first so rules missing from the fetch drop out; if the array repeats an id,
            // the later rule wins.
            rulesById.clear();

            for (DeviceRules.Rule rule : rules) {
                rulesById.put(rule.getRuleId(), rule);
            }

            refreshedRules.onNext(rules);
        }
    }

    /**
     * Stores a created rule, overwriting any entry with the same id, and announces it on
     * accountRulesSubject.
     */
    private class CreatedRuleCallback implements Action1 {
        @Override
        public void call(Object rule) {
            store((DeviceRules.Rule) rule);
        }

        public void store(DeviceRules.Rule rule) {
            rulesById.put(rule.getRuleId(), rule);
            accountRulesSubject.onNext(new DeviceRules.Rule[] {rule});
        }
    }

    /**
     * Stores an updated rule under its id, replacing the old entry, and announces it on
     * updatedRules.
     */
    private class UpdatedRuleCallback implements Action1 {
        @Override
        public void call(Object rule) {
            store((DeviceRules.Rule) rule);
        }

        public void store(DeviceRules.Rule rule) {
            rulesById.put(rule.getRuleId(), rule);
            updatedRules.onNext(new DeviceRules.Rule[] {rule});
        }
    }
}
