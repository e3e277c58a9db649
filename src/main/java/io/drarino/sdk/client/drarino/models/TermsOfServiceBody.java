package io.drarino.sdk.client.drarino.models;

import android.content.Context;

/**
 * Records that the user accepted this version of the user terms, in the locale they were shown in.
 */
public class TermsOfServiceBody {
    public static final String TOS_TYPE_USER = "user";

    public String tosType = TOS_TYPE_USER;
    public int acceptedVersion;
    public String locale;

    public TermsOfServiceBody(Context context, int acceptedVersion) {
        this.acceptedVersion = acceptedVersion;
        this.locale = context.getResources().getConfiguration().locale.toString();
    }
}
