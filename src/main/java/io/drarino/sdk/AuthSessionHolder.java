/*
 * Process-wide static slot for the current AuthSession; getInstance returns null until setInstance
 * is called.
 */
package io.drarino.sdk;

public class AuthSessionHolder {
    private static AuthSession instance;

    public static AuthSession getInstance() {
        return instance;
    }

    public static void setInstance(AuthSession i) {
        instance = i;
    }
}
