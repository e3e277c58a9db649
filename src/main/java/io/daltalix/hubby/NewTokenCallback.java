/*
 * Passed with each Account to native code; signals a needed token.
 */
package io.daltalix.hubby;

public interface NewTokenCallback {
    public abstract void needNewToken(String userID);
}
