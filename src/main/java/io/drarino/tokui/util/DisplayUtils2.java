/*
 * Converts dp to pixels, reads the display density, and picks drawable ids by name, falling back
 * to a given id.
 */
package io.drarino.tokui.util;

import android.content.Context;

import io.drarino.tokui.AppSettings;

import java.util.Arrays;
import java.util.List;

public class DisplayUtils2 {
    private static List<String> drawableNames = Arrays.asList(AppSettings.iconNames);

    public static float dpToPx(float dp, Context context){
        // Example: 480 dpi gives 3.0, so 10 dp is 30 px.
        float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return density * dp;
    }

    public static float getDensity(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return density;
    }

    public static int getDrawableId(Context context, String name, int drawableId) {
        int id = 0;
        // Only names listed in AppSettings.iconNames are looked up; getIdentifier returns 0 when
        // no drawable has the name, and then drawableId is used.
        if(name != null && drawableNames.contains(name)) {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        if(id == 0)
            id = drawableId;
        return id;
    }
}
