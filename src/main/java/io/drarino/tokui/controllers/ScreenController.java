/*
 * Lifecycle and back-press calls that a screen controller answers to.
 */
package io.drarino.tokui.controllers;

public interface ScreenController {
    void onPause();
    void onResume();
    void start();
    void stop();
    boolean onBackPressed();
}
