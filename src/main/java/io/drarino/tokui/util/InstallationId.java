/*
 * Gives the app installation a random UUID that is created once, saved to private preferences and
 * kept in a static field for later calls; it also holds one process-wide boolean flag.
 */
package io.drarino.tokui.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstallationId {

    private static String uniqueId = null;
    private static boolean created = false;

    /**
     * Synchronized so two first calls cannot each create and save a different id; commit writes
     * before returning.
     */
    public synchronized static String getUniqueId(Context context) {
        if (uniqueId == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    "PREF_UNIQUE_ID", Context.MODE_PRIVATE);
            uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);
            if (uniqueId == null) {
                uniqueId = UUID.randomUUID().toString();
                created = true;
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("PREF_UNIQUE_ID", uniqueId);
                editor.commit();
            }
        }
        return uniqueId;
    }

    private static boolean flag;

    public static void setFlag(boolean aFlag) {
        flag = aFlag;
    }

    public static boolean getFlag() {
        return flag;
    }
}
