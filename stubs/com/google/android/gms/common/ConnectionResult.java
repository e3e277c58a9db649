/*
 * Stand-in for Google Play Services (com.google.android.gms.common), a host service this build
 * does not have: only the members this project calls.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
