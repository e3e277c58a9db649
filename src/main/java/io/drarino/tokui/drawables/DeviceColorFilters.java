/*
 * Builds, once per instance, the tint filters for device graphics: foreground and background
 * filters for the standby, online and offline states, with an extra alternate for standby and
 * online. Each resolves a color resource through the given context and wraps it in a SRC_ATOP
 * filter, and the final fields let callers share them without rebuilding. Each alternate reads the
 * same color resource as its base filter, so the two tint alike.
 */
package io.drarino.tokui.drawables;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;

import com.kenmore.airconditioner.R;

public class DeviceColorFilters {
    public final ColorFilter foregroundStandby;
    public final ColorFilter foregroundStandbyAlt;

    public final ColorFilter foregroundOnline;
    public final ColorFilter foregroundOnlineAlt;

    public final ColorFilter foregroundOffline;

    public final ColorFilter backgroundStandby;
    public final ColorFilter backgroundStandbyAlt;

    public final ColorFilter backgroundOnline;
    public final ColorFilter backgroundOnlineAlt;

    public final ColorFilter backgroundOffline;

    public DeviceColorFilters(Context context) {
        // Colors are resolved only here, so later changes to the resolved values need a new
        // instance to take effect.
        int foregroundStandby = ContextCompat.getColor(context, R.color.colors_device_standby_foreground);
        int foregroundStandbyAlt = ContextCompat.getColor(context, R.color.colors_device_standby_foreground);
        int foregroundOnline = ContextCompat.getColor(context, R.color.colors_device_online_foreground);
        int foregroundOnlineAlt = ContextCompat.getColor(context, R.color.colors_device_online_foreground);
        int foregroundOffline = ContextCompat.getColor(context, R.color.colors_device_offline_foreground);

        // SRC_ATOP keeps the drawable's own alpha and replaces its color where it is opaque, so an
        // icon is recolored without losing its shape.
        this.foregroundStandby = new PorterDuffColorFilter(foregroundStandby, PorterDuff.Mode.SRC_ATOP);
        this.foregroundStandbyAlt = new PorterDuffColorFilter(foregroundStandbyAlt, PorterDuff.Mode.SRC_ATOP);
        this.foregroundOnline = new PorterDuffColorFilter(foregroundOnline, PorterDuff.Mode.SRC_ATOP);
        this.foregroundOnlineAlt = new PorterDuffColorFilter(foregroundOnlineAlt, PorterDuff.Mode.SRC_ATOP);
        this.foregroundOffline = new PorterDuffColorFilter(foregroundOffline, PorterDuff.Mode.SRC_ATOP);

        // Background filters follow the same pattern using the background color resources.
        int backgroundStandby = ContextCompat.getColor(context, R.color.colors_device_standby_background);
        int backgroundStandbyAlt = ContextCompat.getColor(context, R.color.colors_device_standby_background);
        int backgroundOnline = ContextCompat.getColor(context, R.color.colors_device_online_background);
        int backgroundOnlineAlt = ContextCompat.getColor(context, R.color.colors_device_online_background);
        int backgroundOffline = ContextCompat.getColor(context, R.color.colors_device_offline_background);

        this.backgroundStandby = new PorterDuffColorFilter(backgroundStandby, PorterDuff.Mode.SRC_ATOP);
        this.backgroundStandbyAlt = new PorterDuffColorFilter(backgroundStandbyAlt, PorterDuff.Mode.SRC_ATOP);
        this.backgroundOnline = new PorterDuffColorFilter(backgroundOnline, PorterDuff.Mode.SRC_ATOP);
        this.backgroundOnlineAlt = new PorterDuffColorFilter(backgroundOnlineAlt, PorterDuff.Mode.SRC_ATOP);
        this.backgroundOffline = new PorterDuffColorFilter(backgroundOffline, PorterDuff.Mode.SRC_ATOP);

    }
}
