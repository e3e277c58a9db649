/*
 * Blurs bitmaps on RenderScript with one intrinsic blur script that is set up in the constructor
 * and reused by every blur call.
 */
package io.drarino.tokui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlur {

    private final RenderScript renderScript;
    private final ScriptIntrinsicBlur blurScript;

    public RenderScriptBlur(Context context, float radius) {
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        // The intrinsic blur accepts radii above 0 and up to 25.
        blurScript.setRadius(radius);
    }

    public Bitmap blur(Bitmap bitmap) {
        // The result is a new ARGB_8888 bitmap of the same size, matching the four 8-bit channels
        // the script was built for; both allocations are destroyed once the pixels are copied
        // back.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createFromBitmap(renderScript, result);

        blurScript.setInput(input);
        blurScript.forEach(output);
        output.copyTo(result);
        input.destroy();
        output.destroy();

        return result;
    }
}
