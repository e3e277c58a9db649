package io.drarino.sdk.client.drarino.models;

import android.content.Context;
import android.os.Build;

import java.util.TimeZone;

/**
 * Registers this installation of the app for a user: its push id, the phone it runs on, and the
 * app build in extendedData (filled in by the caller).
 */
public class DeviceInfoBody {
    public String installationId;
    public String pushId;
    public String platform = "ANDROID";
    public String osVersion = Build.VERSION.RELEASE;
    public String deviceModel = Build.MODEL;
    public String locale;
    public String timeZone = TimeZone.getDefault().getID();
    public ExtendedData extendedData = new ExtendedData();

    public static class ExtendedData {
        public String app_version;
        public int app_build_number;
        public String app_identifier;
        public String app_build_type;
    }

    public DeviceInfoBody(Context context, String pushId, String installationId) {
        this.pushId = pushId;
        this.installationId = installationId;
        this.locale = context.getResources().getConfiguration().locale.toString();
    }
}
