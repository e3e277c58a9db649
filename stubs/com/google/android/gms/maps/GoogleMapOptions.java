/*
 * Stand-in for Google Play Services Maps (com.google.android.gms.maps), a host service this build
 * does not have: only the members this project calls. The project only passes it through a
 * MapView constructor, so it carries no options.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
