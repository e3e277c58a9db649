package io.drarino.tokui.util;

import android.content.Context;
import android.util.Log;

import io.drarino.sdk.log.Analytics;
import io.drarino.tokui.AppSettings;

public class CrashlyticsLogger implements Analytics.Reporter
{
    /**
     * Stays false unless setup in the constructor ran. When false, info/debug/warn/error go to
     * logcat under tag "TTT", exceptions are printed to stderr, and events, values, user ids and
     * plain log messages are dropped.
     */
    private boolean enabled;

    public CrashlyticsLogger(Context context)
    {
        // Crashlytics is only used when the setting is on and this is not a dev build.
        if (AppSettings.DefaultSettings.enableNotifications && !BuildUtils.isDevBuild()) {
            io.a.a.a.c_2.a(new io.a.a.a.c_2.a_2(context)
                    .a(new com.a.a.a_2())
                    .a());

            enabled = true;
        }
    }

    @Override
    public void setUserIdentifier(String userId)
    {
        if (enabled) {
            com.a.a.a_2.b(userId);
        }
    }

    @Override
    public void setValue(String key, String value)
    {
        if (enabled) {
            com.a.a.a_2.a(key, value);
        }
    }

    @Override
    public void logEvent(String name, String category, String detail)
    {
        if (enabled) {
            com.a.a.a.a_2.c().a(new com.a.a.a.k()
                    .c(name)
                    .a(category)
                    .b(detail));
        }
    }

    @Override
    public void logException(Throwable t)
    {
        if (enabled) {
            com.a.a.a_2.a(t);
        } else {
            t.printStackTrace();
        }
    }

    @Override
    public void log(String msg)
    {
        if (enabled) {
            com.a.a.a_2.a(msg);
        }
    }

    @Override
    public void info(String msg)
    {
        if (enabled) {
            com.a.a.a_2.a(Log.INFO, "TTT", msg);
        } else {
            Log.i("TTT", msg);
        }
    }

    @Override
    public void debug(String msg)
    {
        if (enabled) {
            com.a.a.a_2.a(Log.DEBUG, "TTT", msg);
        } else {
            Log.d("TTT", msg);
        }
    }

    @Override
    public void warn(String msg)
    {
        if (enabled) {
            com.a.a.a_2.a(Log.WARN, "TTT", msg);
        } else {
            Log.w("TTT", msg);
        }
    }

    @Override
    public void error(String msg)
    {
        if (enabled) {
            com.a.a.a_2.a(Log.ERROR, "TTT", msg);
        } else {
            Log.e("TTT", msg);
        }
    }

    @Override
    public void logEvent(String name)
    {
        if (enabled) {
            com.a.a.a.a_2.c().a(new com.a.a.a.k().c(name));
        }
    }
}
