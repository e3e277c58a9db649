/*
 * Base drawable for a device tile that tracks a DeviceState, a scale, an enabled flag and a layout
 * flag for its host view. attach creates the color filters and registers the view as callback,
 * setState invalidates and picks a filter through onStateChanged, and detach clears the callback;
 * onAttach, onDetach and onStateChanged are hooks for subclasses. Its own draw and setColorFilter
 * do nothing, so drawing and tinting happen only where a subclass overrides them.
 */
package io.drarino.tokui.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

public class HexDrawable extends Drawable {
    public enum DeviceState {
        NONE, ON, OFF, RUNNING, WARNING, DISCONNECTED
    }

    /**
     * Null until the first setState, so that first call counts as a change even for NONE.
     */
    protected DeviceState state;
    protected float scale;
    DeviceColorFilters colors;

    private boolean enabled;
    private boolean needsLayout;

    public HexDrawable() {
        this.scale = 1.0f;
        this.enabled = true;
    }

    protected void onAttach() {
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Must run before setState with ON, OFF, RUNNING, WARNING or DISCONNECTED, because
     * onStateChanged reads the colors created here.
     */
    public void attach(View view) {
        colors = new DeviceColorFilters(view.getContext());

        setCallback(view);
        onAttach();
    }

    /**
     * The field is updated last, so onStateChanged can still read the old state from this.state.
     */
    public void setState(DeviceState state) {
        if (state != this.state) {
            refresh();
            onStateChanged(state);
            this.state = state;
        }
    }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    protected void onDetach() {
    }

    public void detach(View view) {
        onDetach();

        setCallback(null);
    }

    @Override
    public void draw(Canvas c) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * NONE leaves the current filter as is; ON and WARNING use the alternate standby and online
     * filters.
     */
    protected void onStateChanged(DeviceState state) {
        switch (state) {
            case ON:
                setColorFilter(colors.foregroundStandbyAlt);
                break;

            case OFF:
            case DISCONNECTED:
                setColorFilter(colors.foregroundOffline);
                break;

            case RUNNING:
                setColorFilter(colors.foregroundOnline);
                break;

            case WARNING:
                setColorFilter(colors.foregroundOnlineAlt);
                break;

            default:
                break;
        }
    }

    public void refresh() {
        // Without a callback, before attach or after detach, nothing is invalidated.
        Callback cb = getCallback();
        if (cb != null) {
            cb.invalidateDrawable(this);
        }
    }

    public boolean isEnabled() { return enabled; }

    /**
     * Set when the intrinsic size changed, so a host view that sizes itself to the drawable
     * should lay out again; the host clears it once it has asked for the layout.
     */
    public boolean needsLayout() { return needsLayout; }

    public void setNeedsLayout(boolean needsLayout) { this.needsLayout = needsLayout; }
}
