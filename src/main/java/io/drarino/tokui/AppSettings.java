/*
 * Gathers app-wide constants: the enums for authentication stage, menu, display, card layout,
 * cloud provider and temperature unit, plus fixed lists of icon and string resource names and the
 * default values for the provider and each user setting. Everything is static and final, so
 * readers take values directly from these classes and nothing is created or changed at runtime.
 */
package io.drarino.tokui;

public final class AppSettings {

    public enum AuthStage { PRE_AUTH, POST_AUTH }

    public enum MenuStyle { CLASSIC, SETTINGS }

    public enum DisplayStyle { SIMPLE, FLOWER }

    public enum CardLayout { HEX, CARDS }

    public enum CloudProvider { DRARINO, ASSURELINK }

    public enum TemperatureUnit { CELSIUS, FAHRENHEIT, KELVIN }

    /**
     * Only FAHRENHEIT is listed, so this array has one entry even though TemperatureUnit defines
     * three units.
     */
    public static final TemperatureUnit[] temperatureUnits = {
            TemperatureUnit.FAHRENHEIT
    };

    /**
     * Held as plain strings rather than resource ids, so a wrong name is not caught at compile
     * time; after the menu button entry, the first eight icon names reappear in the same order
     * with a _large suffix, while the two device icons have none.
     */
    public static final String[] iconNames = {
            "vertical_menu_default_button",

            "kenmore_smart_rac_fan_speed_high_icon",
            "kenmore_smart_rac_mode_dry_icon",
            "kenmore_smart_rac_fan_speed_low_icon",
            "kenmore_smart_rac_mode_eco_icon",
            "kenmore_smart_rac_fan_speed_med_icon",
            "kenmore_smart_rac_mode_fan_icon",
            "kenmore_smart_rac_mode_cool_icon",
            "kenmore_smart_rac_mode_off_icon",
            "kenmore_smart_rac_device_icon",
            "kenmore_smart_rac_device_icon_running_fan",
            "kenmore_smart_rac_fan_speed_high_icon_large",
            "kenmore_smart_rac_mode_dry_icon_large",
            "kenmore_smart_rac_fan_speed_low_icon_large",
            "kenmore_smart_rac_mode_eco_icon_large",
            "kenmore_smart_rac_fan_speed_med_icon_large",
            "kenmore_smart_rac_mode_fan_icon_large",
            "kenmore_smart_rac_mode_cool_icon_large",
            "kenmore_smart_rac_mode_off_icon_large",
    };

    /**
     * Entries come in title and message pairs: each title sits at an even index and its message
     * right after it, so indexes 2k and 2k+1 belong together, e.g. 4 and 5 are the indoor air
     * sensor error.
     */
    public static final String[] ALLOWED_STRING_RESOURCES = {
            "title_filter_cleaning_needed",
            "message_filter_cleaning_needed",

            "title_filter_cleaning_needed_warn",
            "message_filter_cleaning_needed_warn",

            "title_indoor_air_sensor_error",
            "message_indoor_air_sensor_error",

            "title_pressure_switch_error",
            "message_pressure_switch_error",
    };

    public static final class ProviderDefaults {
        public static final CloudProvider provider = CloudProvider.ASSURELINK;
    }

    public static final class DefaultSettings {
        public static final AppSettings.CardLayout cardLayout = AppSettings.CardLayout.CARDS;
        public static final Boolean enableHistory = false;
        public static final Boolean enableAlerts = false;
        public static final Boolean enableNotifications = true;
        public static final Boolean enableLocation = false;
        public static final Boolean enableDebugLog = false;
        public static final Boolean enableAnalytics = false;
        public static final Boolean enableDemoMode = false;
        public static final Boolean enableTutorial = false;
        public static final Boolean enableSounds = true;
        public static final AppSettings.MenuStyle menuStyle = AppSettings.MenuStyle.SETTINGS;
        public static final AppSettings.DisplayStyle displayStyle = AppSettings.DisplayStyle.SIMPLE;
        public static final TemperatureUnit temperatureUnit = TemperatureUnit.FAHRENHEIT;
        public static final AuthStage authStage = AuthStage.PRE_AUTH;
    }
}
