package io.drarino.tokui.controls;

/**
 * A device control view, as created by ControlFactory and driven by the card, the control group,
 * the rule editors and the offline schedule editor.
 *
 * The hosts drive a control through a few lifecycle steps (initialise, start, update, stop,
 * dispose), but the controls name each step in their own words: a slider shows itself in
 * onShow(), the temperature control in show(), the value control in onShown(), and so on. Each
 * step is therefore a ring of default methods, one per name, each passing the call on to the next
 * name of the same step. Whichever name a host calls, the call travels round the ring until it
 * reaches the name the control implements. A control must implement at least one name of each
 * ring (start, update and stop); the other steps end in one of these rings.
 */
public interface ControlView {

    /**
     * Layouts a control can be created for. ControlFactory.createControlIfAllowed creates a
     * control only when the requested layout is listed in the control's supported array.
     */
    enum Alignment {
        COMPACT_LAYOUT
    }

    /**
     * Direction in which a control lays out its parts; the host picks it from the space it has.
     */
    enum LayoutOrientation {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Text for the value the control currently shows, for summaries; null when there is none.
     */
    String getValueString();

    /**
     * Drawable name for the value the control currently shows; null when the value has no image.
     */
    String getValueImageName();

    void setLayoutOrientation(LayoutOrientation orientation);

    /**
     * Implemented by android.view.View for every control.
     */
    boolean isEnabled();

    // ---- Initialise: runs once before the control is first started ----

    default void init() {
        initView();
    }

    default void initView() {
        onDisplay();
    }

    /**
     * The control has been placed in its host. Unless the control lays itself out here, it is
     * filled with the model's current values.
     */
    default void onDisplay() {
        update();
    }

    // ---- Start ring: start -> onShow -> show -> onShown -> onReady -> onMenuShown -> start ----

    default void start() {
        onShow();
    }

    default void onShow() {
        show();
    }

    default void show() {
        onShown();
    }

    default void onShown() {
        onReady();
    }

    default void onReady() {
        onMenuShown();
    }

    default void onMenuShown() {
        start();
    }

    default void resume() {
        start();
    }

    // ---- Update ring: update -> updateView -> refresh -> refreshValue -> onRefresh -> update ----

    default void update() {
        updateView();
    }

    default void updateView() {
        refresh();
    }

    default void refresh() {
        refreshValue();
    }

    default void refreshValue() {
        onRefresh();
    }

    default void onRefresh() {
        update();
    }

    /**
     * Discards what the user has changed but not written: the control shows the model again.
     */
    default void onReset() {
        update();
    }

    default void onTimerShown() {
        update();
    }

    // ---- Stop ring: stop -> onHide -> onHidden -> onMenuHidden -> onDetach -> stop ----
    // Hosts may stop their controls often (the detail view does so on every layout pass), so a
    // control's stop must not write to the model.

    default void stop() {
        onHide();
    }

    default void onHide() {
        onHidden();
    }

    default void onHidden() {
        onMenuHidden();
    }

    default void onMenuHidden() {
        onDetach();
    }

    default void onDetach() {
        stop();
    }

    default void pause() {
        stop();
    }

    // ---- Dispose: dispose -> releaseView -> detach -> onRemove -> onDismissRequested -> stop ----

    /**
     * The control is removed for good and lets go of its presenter. A control that implements no
     * name of this step releases its presenter when it is stopped.
     */
    default void dispose() {
        releaseView();
    }

    default void releaseView() {
        detach();
    }

    default void detach() {
        onRemove();
    }

    default void onRemove() {
        onDismissRequested();
    }

    default void onDismissRequested() {
        stop();
    }

    // ---- Commit: commit -> commitValue -> notifySelectionChanged -> onSliderChanged
    //      -> onTimerHidden -> onValueCommitted -> update ----

    /**
     * Writes the value the user has chosen to the model. A control that writes every change as it
     * happens has nothing pending; it only shows the model again.
     */
    default void commit() {
        commitValue();
    }

    default void commitValue() {
        notifySelectionChanged();
    }

    default void notifySelectionChanged() {
        onSliderChanged();
    }

    default void onSliderChanged() {
        onTimerHidden();
    }

    default void onTimerHidden() {
        onValueCommitted();
    }

    default void onValueCommitted() {
        update();
    }

    default void saveValue() {
        commit();
    }
}
