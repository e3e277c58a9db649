/*
 * Stand-in for Fabric (io.fabric.sdk.android), a host service that no registry here serves: only
 * the members this project calls. Nothing is sent anywhere.
 */
package io.fabric.sdk.android;

/**
 * A component that Fabric starts, such as Crashlytics.
 */
public abstract class Kit {
}
