/*
 * Applies a stored visibility value to a view when run, holding the view weakly so that a pending
 * post does not keep it alive. If the view has been collected, run does nothing.
 */
package io.drarino.tokui.util;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Simple Runnable to set view visibility.
 */
public class VisibilityRunnable implements Runnable
{
    private int mVisibility;
    private WeakReference<View> mViewRef;

    public VisibilityRunnable(View view, int visibility) {
        this.mViewRef = new WeakReference<View>(view);
        this.mVisibility = visibility;
    }

    @Override
    public void run() {
        View view = mViewRef.get();
        if (view != null) {
            view.setVisibility(mVisibility);
        }
    }
}
