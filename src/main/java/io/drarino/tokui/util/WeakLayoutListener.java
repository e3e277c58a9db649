package io.drarino.tokui.util;

import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Forwards global layout callbacks to a listener held only through a weak reference. The caller
 * must keep its own strong reference to that listener, or callbacks stop once it is collected,
 * even though this wrapper stays registered.
 */
public class WeakLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    private WeakReference<ViewTreeObserver.OnGlobalLayoutListener> listenerRef;

    public WeakLayoutListener(ViewTreeObserver.OnGlobalLayoutListener l)
    {
        listenerRef = new WeakReference<>(l);
    }

    @Override
    public void onGlobalLayout()
    {
        ViewTreeObserver.OnGlobalLayoutListener l = listenerRef.get();
        if (l != null) {
            l.onGlobalLayout();
        }
    }
}
