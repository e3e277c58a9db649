/*
 * Implements the Analytics reporter by passing the user id, key values, events, exceptions and
 * levelled log lines to Crashlytics and Answers when reporting is enabled. The enabled flag is
 * decided once in the constructor and checked by every method. When it is off, exceptions fall
 * back to a printed stack trace and the levelled messages fall back to Android Log. Identifiers,
 * values, plain log lines and events are dropped.
 */
package io.drarino.tokui.util;

import android.content.Context;
import android.util.Log;

import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.AppSettings;

public class CrashlyticsLogger implements Analytics.Reporter
{
    /**
     * Set only in the constructor. While it is false, Fabric was never initialised, so each method
     * skips its Crashlytics or Answers call.
     */
    private boolean enabled;

    public CrashlyticsLogger(Context context)
    {
        // Crashlytics is only used when the setting is on and this is not a dev build.
        if (AppSettings.DefaultSettings.enableNotifications && !BuildUtils.isDevBuild()) {
            // Fabric must be set up with the Crashlytics kit before any static Crashlytics or
            // Answers call. enabled becomes true only after this call returns.
            io.fabric.sdk.android.Fabric.with(new io.fabric.sdk.android.Fabric.Builder(context)
                    .kits(new com.crashlytics.android.Crashlytics())
                    .build());

            enabled = true;
        }
    }

    @Override
    public void setUserIdentifier(String userId)
    {
        if (enabled) {
            com.crashlytics.android.Crashlytics.setUserIdentifier(userId);
        }
    }

    @Override
    public void setValue(String key, String value)
    {
        if (enabled) {
            com.crashlytics.android.Crashlytics.setString(key, value);
        }
    }

    @Override
    public void logEvent(String name, String category, String detail)
    {
        if (enabled) {
            // The three arguments go into the content-view event's name, type and id fields, in
            // that order.
            com.crashlytics.android.answers.Answers.getInstance().logContentView(new com.crashlytics.android.answers.ContentViewEvent()
                    .putContentName(name)
                    .putContentType(category)
                    .putContentId(detail));
        }
    }

    @Override
    public void logException(Throwable t)
    {
        if (enabled) {
            com.crashlytics.android.Crashlytics.logException(t);
        } else {
            // When reporting is off, the exception still reaches the device log as a stack trace
            // instead of being lost.
            t.printStackTrace();
        }
    }

    @Override
    public void log(String msg)
    {
        // Unlike info, debug, warn and error, a plain log line has no local fallback and is
        // discarded while disabled.
        if (enabled) {
            com.crashlytics.android.Crashlytics.log(msg);
        }
    }

    @Override
    public void info(String msg)
    {
        if (enabled) {
            // Every levelled message uses the same "TTT" tag, whether it goes to Crashlytics or to
            // Android Log.
            com.crashlytics.android.Crashlytics.log(Log.INFO, "TTT", msg);
        } else {
            Log.i("TTT", msg);
        }
    }

    @Override
    public void debug(String msg)
    {
        if (enabled) {
            com.crashlytics.android.Crashlytics.log(Log.DEBUG, "TTT", msg);
        } else {
            Log.d("TTT", msg);
        }
    }

    @Override
    public void warn(String msg)
    {
        if (enabled) {
            com.crashlytics.android.Crashlytics.log(Log.WARN, "TTT", msg);
        } else {
            Log.w("TTT", msg);
        }
    }

    @Override
    public void error(String msg)
    {
        if (enabled) {
            com.crashlytics.android.Crashlytics.log(Log.ERROR, "TTT", msg);
        } else {
            Log.e("TTT", msg);
        }
    }

    @Override
    public void logEvent(String name)
    {
        if (enabled) {
            // This is the single-name form of logEvent: it records only the content name and
            // leaves type and id unset.
            com.crashlytics.android.answers.Answers.getInstance().logContentView(new com.crashlytics.android.answers.ContentViewEvent().putContentName(name));
        }
    }
}
