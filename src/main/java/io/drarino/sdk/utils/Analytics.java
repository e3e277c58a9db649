/*
 * Static facade that forwards logging, event and screen calls to one shared Reporter held in a
 * static field, or falls back to android.util.Log when none is set. Many methods are aliases: d
 * and logDebug route to debug, logStatus to info, e and logError(String) to error,
 * logError(Throwable) and exception to logException, and trackEvent and track to logEvent. The
 * one-argument screen methods all go through trackScreen(name) to the three-argument form. Passing
 * null to setLogger brings back the logcat fallback.
 */
package io.drarino.sdk.utils;

import android.util.Log;

/**
 * Logging and analytics for the SDK and the app. Every call goes to the Reporter set with
 * setLogger; until one is set, messages go to logcat and exceptions to stderr.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    /**
     * Receives what the app logs and tracks, e.g. a crash reporter.
     */
    public interface Reporter {
        void setUserIdentifier(String userId);
        void setValue(String key, String value);
        void logEvent(String name, String category, String detail);
        void logEvent(String name);
        void logException(Throwable t);
        void log(String msg);
        void info(String msg);
        void debug(String msg);
        void warn(String msg);
        void error(String msg);
    }

    /**
     * Each static method reads this at call time, so a reporter set later receives only later
     * calls; null selects the logcat fallback.
     */
    private static Reporter reporter;

    public static void setLogger(Reporter logger) {
        reporter = logger;
    }

    /**
     * Without a reporter the identifier is dropped, because there is no logcat fallback here.
     */
    public static void setUserIdentifier(String userId) {
        if (reporter != null) {
            reporter.setUserIdentifier(userId);
        }
    }

    public static void setUserEmail(String email) {
        // Stored under the key "email" through setString, so it too is dropped when no reporter is
        // set.
        setString("email", email);
    }

    public static void setString(String key, String value) {
        if (reporter != null) {
            reporter.setValue(key, value);
        }
    }

    public static void log(String msg) {
        if (reporter != null) {
            reporter.log(msg);
        } else {
            Log.i(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (reporter != null) {
            reporter.info(msg);
        } else {
            Log.i(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (reporter != null) {
            reporter.debug(msg);
        } else {
            Log.d(TAG, msg);
        }
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void logStatus(String msg) {
        info(msg);
    }

    public static void error(String msg) {
        if (reporter != null) {
            reporter.error(msg);
        } else {
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void logError(Throwable t) {
        logException(t);
    }

    public static void exception(Throwable t) {
        logException(t);
    }

    public static void logException(Throwable t) {
        if (reporter != null) {
            reporter.logException(t);
        } else {
            t.printStackTrace();
        }
    }

    public static void logEvent(String name) {
        if (reporter != null) {
            reporter.logEvent(name);
        } else {
            // The fallback prefixes "event: ", e.g. logEvent("login") logs "event: login".
            Log.i(TAG, "event: " + name);
        }
    }

    public static void trackEvent(String name) {
        logEvent(name);
    }

    public static void track(String name) {
        logEvent(name);
    }

    /**
     * A screen view is an event in the "screen" category.
     */
    public static void trackScreen(String name, String category, String detail) {
        if (reporter != null) {
            reporter.logEvent(name, category, detail);
        } else {
            // String concatenation prints a null detail as the word null, e.g. trackScreen("Home")
            // logs "screen: Home screen null".
            Log.i(TAG, "screen: " + name + " " + category + " " + detail);
        }
    }

    public static void trackScreen(String name) {
        // A reporter receives logEvent("Home", "screen", null) for trackScreen("Home").
        trackScreen(name, "screen", null);
    }

    public static void trackView(String name) {
        trackScreen(name);
    }

    public static void logScreen(String name) {
        trackScreen(name);
    }

    public static void logScreenView(String name) {
        trackScreen(name);
    }
}
