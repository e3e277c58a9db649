package io.drarino.sdk.utils;

/**
 * Reports errors that the app handles but wants to know about.
 */
public class ErrorReporter {
    public static void report(Throwable t) {
        Analytics.logException(t);
    }
}
