/*
 * Installs a logger built on this application into Analytics once, when the process starts.
 */
package io.drarino.tokui;

import android.app.Application;

import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.util.CrashlyticsLogger;

public class TokuiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Analytics.setLogger(new CrashlyticsLogger(this));
    }
}
