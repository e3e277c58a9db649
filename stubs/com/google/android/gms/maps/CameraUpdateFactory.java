/*
 * Stand-in for Google Play Services Maps (com.google.android.gms.maps), a host service this build
 * does not have: only the members this project calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        if (position == null) {
            throw new NullPointerException("camera position == null");
        }
        return new CameraUpdate(position);
    }
}
