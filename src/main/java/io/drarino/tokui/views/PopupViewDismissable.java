package io.drarino.tokui.views;

/**
 * Simple interface for popup views that accept a dismiss listener.
 */
public interface PopupViewDismissable {

    /**
     * Registers the listener that is told when this view dismisses.
     */
    void setOnDismissListener(PopupViewDismissListener dismissListener);

}
