/*
 * Creates its view only on the first open and reuses it afterwards, inserting it into the
 * container on each open. close removes the view and calls onHidden only when the view has a
 * parent. Subclasses supply the view and the shown and hidden hooks.
 */
package io.drarino.tokui.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyViewController {

    protected ViewGroup container;
    protected View view;

    public LazyViewController(ViewGroup container) {
        this.container = container;
    }

    protected abstract View createView(Context context, ViewGroup container);
    protected abstract void onShown();
    protected abstract void onHidden();

    protected void attachView() {
        // Index 0 puts the view first in the child order, so it is drawn beneath its siblings.
        container.addView(view, 0);
    }

    public void open() {
        if (view == null) {
            view = createView(container.getContext(), container);
        }

        attachView();
        onShown();
    }

    public void close() {
        if (view != null && view.getParent() != null) {
            container.removeView(view);
            onHidden();
        }
    }

    protected View getView() {
        return view;
    }

    protected Context getContext() {
        return container.getContext();
    }
}
