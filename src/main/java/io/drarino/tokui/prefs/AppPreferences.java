/*
 * Static getters and setters over Android SharedPreferences, working with three kinds of store.
 * The default preferences hold UI and feature settings. Named private files "PREF_ACCOUNT",
 * "PREF_BEARER_TOKEN" and "PREF_REFRESH_TOKEN" hold session values, and "PREF_HEX_POSITION" holds
 * one JSON string per device id. Enum settings are stored by constant name and parsed back with a
 * fallback. Setters write with apply, which returns before the write reaches disk, while
 * clearSession uses commit. Getters return a fixed default for any key that was never written.
 */
package io.drarino.tokui.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.JsonUtils;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.AppSettings.TemperatureUnit;
import io.drarino.tokui.views.HexLayout;
import io.drarino.tokui.views.HexView;

public class AppPreferences {

    /**
     * PREF_ACCOUNT names the file that holds the account id, user id, account name and display
     * name.
     */
    private final static String PREF_ACCOUNT = "PREF_ACCOUNT";
    private final static String PREF_ACCOUNT_ID = "PREF_ACCOUNT_ID";
    private final static String PREF_USER_ID = "PREF_USER_ID";
    /**
     * Each token constant is used both as its own file name and as the key inside that file.
     */
    private final static String PREF_BEARER_TOKEN = "PREF_BEARER_TOKEN";
    private final static String PREF_REFRESH_TOKEN = "PREF_REFRESH_TOKEN";
    /**
     * Names the hex position file; keys within it are device ids rather than fixed names.
     */
    private final static String PREF_HEX_POSITION = "PREF_HEX_POSITION";

    /**
     * Stores the enum's name. getTemperatureScale parses that name back with valueOf, so renaming
     * a constant makes existing stored values unreadable.
     */
    public static void setTemperatureScale(Context context, TemperatureUnit scale) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("pref_temperature_scale", scale.toString());
        ed.apply();
    }

    /**
     * With nothing stored, this returns the name of the default unit. A stored name that no longer
     * matches a constant makes valueOf throw; the stack trace is printed and the default unit is
     * returned instead.
     */
    public static TemperatureUnit getTemperatureScale(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String scale = prefs.getString("pref_temperature_scale", AppSettings.DefaultSettings.temperatureUnit.toString());
        TemperatureUnit unit;
        try {
            unit = TemperatureUnit.valueOf(scale);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            unit = AppSettings.DefaultSettings.temperatureUnit;
        }

        return unit;
    }

    public static void setHexLayout(Context context, HexLayout.LayoutType layout) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("pref_hex_layout", layout.toString());
        ed.apply();
    }

    /**
     * Follows the same pattern as the temperature scale, using GRID both as the read default and
     * as the fallback for an unparseable name.
     */
    public static HexLayout.LayoutType getHexLayout(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String layout = prefs.getString("pref_hex_layout", HexLayout.LayoutType.GRID.toString());
        HexLayout.LayoutType hexLayout;
        try {
            hexLayout = HexLayout.LayoutType.valueOf(layout);
        } catch (IllegalArgumentException iex) {
            iex.printStackTrace();
            hexLayout = HexLayout.LayoutType.GRID;
        }

        return hexLayout;
    }

    /**
     * The result is lower-cased, so a stored "PROD-USW2" reads back as "prod-usw2"; the default is
     * used when nothing is stored.
     */
    public static String getServiceName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("pref_service_name", "prod-usw2").toLowerCase();
    }

    public static void setDeviceDebug(Context context, boolean showDebug) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("pref_device_debug", showDebug);
        ed.apply();
    }

    public static boolean isDeviceDebug(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_device_debug", false);
    }

    public static void setHubbyEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("pref_hubby_enabled", enabled);
        ed.apply();
    }

    /**
     * Defaults to true, so the feature counts as enabled until false is written.
     */
    public static boolean isHubbyEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_hubby_enabled", true);
    }

    public static void setOobeDisplayed(Context context, boolean oobeDisplayed) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("pref_oobe_displayed", oobeDisplayed);
        ed.apply();
    }

    // Writes the same preference as setOobeDisplayed.
    public static void setOobeDisplayedFlag(Context context, boolean oobeDisplayed) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("pref_oobe_displayed", oobeDisplayed);
        ed.apply();
    }

    /**
     * Defaults to true. Because clearSession removes this key, it reads true after a session is
     * cleared until one of the setters writes it again.
     */
    public static boolean isOobeDisplayed(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_oobe_displayed", true);
    }

    public static void setAppNoticeDisplayed(Context context, boolean appNoticeDisplayed) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("pref_app_notice_displayed", appNoticeDisplayed);
        ed.apply();
    }

    /**
     * Defaults to false, unlike the OOBE flag.
     */
    public static boolean isAppNoticeDisplayed(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_app_notice_displayed", false);
    }

    public static void setSessionTracingEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("pref_session_tracing_enabled", enabled);
        ed.apply();
    }

    public static boolean isSessionTracingEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_session_tracing_enabled", false);
    }

    public static void setDeviceInfoEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("pref_device_info", enabled);
        ed.apply();
    }

    public static boolean isDeviceInfoEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_device_info", false);
    }

    /**
     * Account id and user id share the PREF_ACCOUNT file, which clearSession removes them from.
     */
    public static void setAccountId(Context context, String id) {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE).edit();
        ed.putString(PREF_ACCOUNT_ID, id);
        ed.apply();
    }

    public static void setUserId(Context context, String id) {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE).edit();
        ed.putString(PREF_USER_ID, id);
        ed.apply();
    }

    /**
     * Writes the bearer token to its own file, separate from the account values.
     */
    public static void setBearerToken(Context context, String token) {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREF_BEARER_TOKEN, Context.MODE_PRIVATE).edit();
        ed.putString(PREF_BEARER_TOKEN, token);
        ed.apply();
    }

    public static void setRefreshToken(Context context, String token) {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREF_REFRESH_TOKEN, Context.MODE_PRIVATE).edit();
        ed.putString(PREF_REFRESH_TOKEN, token);
        ed.apply();
    }

    public static void setAccountName(Context context, String name) {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE).edit();
        ed.putString("pref_account_name", name);
        ed.apply();
    }

    /**
     * Returns an empty string rather than null when unset, and likewise for the other string
     * getters here.
     */
    public static String getAccountId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE);
        return prefs.getString(PREF_ACCOUNT_ID, "");
    }

    public static String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE);
        return prefs.getString(PREF_USER_ID, "");
    }

    public static String getBearerToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_BEARER_TOKEN, Context.MODE_PRIVATE);
        return prefs.getString(PREF_BEARER_TOKEN, "");
    }

    public static String getRefreshToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_REFRESH_TOKEN, Context.MODE_PRIVATE);
        return prefs.getString(PREF_REFRESH_TOKEN, "");
    }

    public static String getAccountName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE);
        return prefs.getString("pref_account_name", "");
    }

    public static void setAccountDisplayName(Context context, String name) {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE).edit();
        ed.putString("pref_account_display_name", name);
        ed.apply();
    }

    public static String getAccountDisplayName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE);
        return prefs.getString("pref_account_display_name", "");
    }

    /**
     * Removes the account id, user id, both tokens and the OOBE flag, committing each store
     * synchronously so the removals are on disk before it returns. Account name, display name, hex
     * positions and other settings are left in place.
     */
    public static void clearSession(Context context) {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE).edit();
        ed.remove(PREF_ACCOUNT_ID);
        ed.remove(PREF_USER_ID);
        ed.commit();

        ed = context.getSharedPreferences(PREF_BEARER_TOKEN, Context.MODE_PRIVATE).edit();
        ed.remove(PREF_BEARER_TOKEN);
        ed.commit();

        ed = context.getSharedPreferences(PREF_REFRESH_TOKEN, Context.MODE_PRIVATE).edit();
        ed.remove(PREF_REFRESH_TOKEN);
        ed.commit();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ed = prefs.edit();
        // With this key gone, isOobeDisplayed falls back to its default of true.
        ed.remove("pref_oobe_displayed");
        ed.commit();
    }

    /**
     * Serializes the point to JSON and stores it under the device id. An exception from
     * serialization or the editor is logged, and that write is skipped.
     */
    public static void saveHexPosition(Context context, String deviceId, HexView.HexPoint point) {
        try {
            SharedPreferences.Editor ed = context.getSharedPreferences(PREF_HEX_POSITION, Context.MODE_PRIVATE).edit();
            String s = JsonUtils.toJson(point);
            Analytics.debug("saveHexPosition: id=" + deviceId + "  s=" + s);
            ed.putString(deviceId, s);
            ed.apply();
        } catch (Exception ex) {
            Analytics.logError(ex);
        }
    }

    /**
     * Returns null when nothing is stored for the device, because the default empty string skips
     * parsing, and also when reading or parsing throws.
     */
    public static HexView.HexPoint getHexPosition(Context context, String deviceId) {
        HexView.HexPoint point = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_HEX_POSITION, Context.MODE_PRIVATE);
            String json = prefs.getString(deviceId, "");
            Analytics.debug("getHexPosition: id=" + deviceId + "  json=" + json);
            if (!json.isEmpty()) {
                point = JsonUtils.fromJson(json, HexView.HexPoint.class);
            }
        } catch (Exception ex) {
            Analytics.logError(ex);
        }

        return point;
    }

    public static void setTosUrl(Context context, String tosUrl) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("pref_tos_url", tosUrl);
        ed.apply();
    }

    /**
     * Defaults to an empty string when no terms URL has been saved.
     */
    public static String getTosUrl(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("pref_tos_url", "");
    }
}
