package io.drarino.tokui.views;

/**
 * Simple interface to listen to the dismiss event from the PopupViewDismissable view.
 */
public interface PopupViewDismissListener {
    /**
     * Called when the dismissable popup view has been dismissed.
     */
    void onComplete();
}
