/*
 * Holds one process-wide AccountServiceClient, chosen from the configured default cloud provider.
 * Only a call to initialize made while no client exists builds it, so later calls keep the first
 * choice. Both getters return null until initialize has run.
 */
package io.drarino.tokui.model2;

import android.content.Context;

import io.drarino.client.kenmore.KenmoreAccountServiceClient;
import io.drarino.sdk.client.AccountServiceClient;
import io.drarino.sdk.client.drarino.DrarinoAccountServiceClient;
import io.drarino.tokui.AppSettings;

public class AccountServiceProvider {

    private static AccountServiceClient accountServiceClient;

    private static AppSettings.CloudProvider serviceType;

    public static AppSettings.CloudProvider getServiceType() {
        return serviceType;
    }

    public static void initialize(Context context) {
        // This guard makes repeated initialize calls harmless; serviceType is set only here.
        if (accountServiceClient == null) {
            serviceType = AppSettings.ProviderDefaults.provider;
            // A provider outside these two cases leaves the client null.
            switch(serviceType) {
                case DRARINO:
                    accountServiceClient = new DrarinoAccountServiceClient();
                    break;
                case ASSURELINK:
                    accountServiceClient = new KenmoreAccountServiceClient();
                    break;
            }
        }
    }

    public static AccountServiceClient getAccountServiceClient() {
        return accountServiceClient;
    }
}
