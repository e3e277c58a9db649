/*
 * A RuleRepository that loads rules scoped by an extra id given at construction. Create, delete
 * and update go to the same client calls as the base class.
 */
package io.drarino.tokui.model2;

import okhttp3.ResponseBody;

import rx.Observable;

import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.DeviceRules;

public class DrarinoRuleRepository extends RuleRepository {

   private final String accountId;

   public DrarinoRuleRepository(String accountId) {
      this.accountId = accountId;
   }

   @Override
   protected Observable<DeviceRules.Rule[]> fetchRules(String accountId) {
      // The id from loadRules and the one stored at construction are both passed, as separate
      // arguments, to getDeviceRules.
      return DrarinoClient.get().getDeviceRules(accountId, this.accountId);
   }

   @Override
   protected Observable<DeviceRules.Rule> createRule(String accountId, DeviceRules.Rule rule) {
      return DrarinoClient.get().postRule(accountId, rule);
   }

   @Override
   protected Observable<ResponseBody> deleteRule(String accountId, String ruleId) {
      return DrarinoClient.get().deleteRule(accountId, ruleId);
   }

   @Override
   protected Observable<DeviceRules.Rule> updateRule(String accountId, String ruleId, DeviceRules.Rule rule) {
      return DrarinoClient.get().putRule(accountId, ruleId, rule);
   }

}
