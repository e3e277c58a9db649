/*
 * Checks the device maker against "unknown" and whether the build string ends in "dev".
 */
package io.drarino.tokui.util;

import android.os.Build;

public class BuildUtils {
    public static boolean isUnknownManufacturer() {
        return Build.MANUFACTURER.equals("unknown");
    }

    public static boolean isDevBuild() {
        return "1.1.420".endsWith("dev");
    }
}
