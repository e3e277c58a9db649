/*
 * A pre-draw listener that forwards to another listener held only through a weak reference.
 * Registering it on a view tree observer therefore does not by itself keep that listener
 * reachable.
 */
package io.drarino.tokui.util;

import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class WeakOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private WeakReference<ViewTreeObserver.OnPreDrawListener> listenerRef;

    public WeakOnPreDrawListener(ViewTreeObserver.OnPreDrawListener listener) {
        this.listenerRef = new WeakReference<ViewTreeObserver.OnPreDrawListener>(listener);
    }

    @Override
    public boolean onPreDraw() {
        ViewTreeObserver.OnPreDrawListener listener = listenerRef.get();
        if (listener != null) {
            // The wrapped listener's return value decides whether the current draw pass goes
            // ahead.
            return listener.onPreDraw();
        }
        // Once the listener has been collected, returning true lets the current draw pass proceed.
        return true;
    }
}
