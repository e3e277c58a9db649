/*
 * Listener passed to Hubby.start, told when initialization has finished.
 */
package io.daltalix.hubby;

public interface InitCallback {
    void initFinished();
}
