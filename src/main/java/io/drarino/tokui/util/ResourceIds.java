/*
 * Turns a string of the form "res:" plus a name into the Android resource id of that name and
 * type. It returns defaultId when the string is null, lacks the prefix, or names no resource.
 */
package io.drarino.tokui.util;

import android.content.Context;

public class ResourceIds
{
    public static int getResourceId(Context context, String resId, String defType, int defaultId)
    {
        int i = 0;

        if (isResourceReference(resId)) {
            String id = resId.substring(ResourceIds.RES.length());
            i = context.getResources().getIdentifier(id, defType, context.getPackageName());
        }

        // getIdentifier returns 0 when nothing matches, and i also stays 0 for a string without
        // the prefix.
        if (i == 0) {
            i = defaultId;
        }

        return i;
    }

    public static boolean isResourceReference(String res)
    {
        return res != null && res.startsWith(RES);
    }

    public static final String RES = "res:";
}
