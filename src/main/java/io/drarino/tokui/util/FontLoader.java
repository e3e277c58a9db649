/*
 * Maps abstract font styles to bundled font files and caches each Typeface after its first load.
 * loadFromAttributes reads the android fontFamily and textStyle XML attributes, picks a FontStyle,
 * and hands it to loadTypeface. loadTypeface indexes the fontEntries table by the enum ordinal and
 * creates the Typeface from assets on demand. Because of this, the order of the table must match
 * the declaration order of FontStyle entry for entry.
 */
package io.drarino.tokui.util;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class FontLoader
{
    public enum FontStyle
    {
        REGULAR,
        REGULAR_OBLIQUE,
        MEDIUM,
        MEDIUM_OBLIQUE,
        BOLD,
        BOLD_OBLIQUE,
        BLACK,
        BLACK_OBLIQUE,
        ULTRA_BOLD,
        ULTRA_BOLD_OBLIQUE,
        THIN,
        THIN_OBLIQUE,
        LIGHT,
        LIGHT_OBLIQUE,
        ULTRA_LIGHT,
        ULTRA_LIGHT_OBLIQUE,
        MONO
    }

    static private class FontEntry
    {
        FontStyle style;
        String assetPath;
        /**
         * Null until the first loadTypeface call for this style. After that the same object is
         * returned on every call.
         */
        Typeface typeface;

        public FontEntry(FontStyle style, String assetPath) {
            this.style = style;
            this.assetPath = assetPath;
        }
    }

    /**
     * One entry per FontStyle constant, in declaration order. ULTRA_BOLD and ULTRA_LIGHT reuse the
     * Medium and Thin files, but each entry caches its own Typeface, so a shared file can be
     * loaded twice.
     */
    static private FontEntry[] fontEntries = {
            new FontEntry(FontStyle.REGULAR, "fonts/Roboto-Regular.ttf"),
            new FontEntry(FontStyle.REGULAR_OBLIQUE, "fonts/Roboto-Italic.ttf"),
            new FontEntry(FontStyle.MEDIUM, "fonts/Roboto-Medium.ttf"),
            new FontEntry(FontStyle.MEDIUM_OBLIQUE, "fonts/Roboto-MediumItalic.ttf"),
            new FontEntry(FontStyle.BOLD, "fonts/Roboto-Bold.ttf"),
            new FontEntry(FontStyle.BOLD_OBLIQUE, "fonts/Roboto-BoldItalic.ttf"),
            new FontEntry(FontStyle.BLACK, "fonts/Roboto-Black.ttf"),
            new FontEntry(FontStyle.BLACK_OBLIQUE, "fonts/Roboto-BlackItalic.ttf"),
            new FontEntry(FontStyle.ULTRA_BOLD, "fonts/Roboto-Medium.ttf"),
            new FontEntry(FontStyle.ULTRA_BOLD_OBLIQUE, "fonts/Roboto-MediumItalic.ttf"),
            new FontEntry(FontStyle.THIN, "fonts/Roboto-Thin.ttf"),
            new FontEntry(FontStyle.THIN_OBLIQUE, "fonts/Roboto-ThinItalic.ttf"),
            new FontEntry(FontStyle.LIGHT, "fonts/Roboto-Light.ttf"),
            new FontEntry(FontStyle.LIGHT_OBLIQUE, "fonts/Roboto-LightItalic.ttf"),
            new FontEntry(FontStyle.ULTRA_LIGHT, "fonts/Roboto-Thin.ttf"),
            new FontEntry(FontStyle.ULTRA_LIGHT_OBLIQUE, "fonts/Roboto-ThinItalic.ttf"),
            new FontEntry(FontStyle.MONO, "fonts/DroidSansMono.ttf")
    };

    static public Typeface getRegularTypeface(Resources res)
    {
        return loadTypeface(res, FontStyle.REGULAR);
    }

    static public Typeface loadFromAttributes(Resources res, AttributeSet attrs)
    {
        // The regular typeface is the fallback when attrs is null, or when a non-italic family
        // matches none of the names below.
        Typeface typeface = getRegularTypeface(res);

        if (attrs != null) {
            FontStyle fontStyle = null;
            final String ns = "http://schemas.android.com/apk/res/android";
            final String fontFamily = attrs.getAttributeValue(ns, "fontFamily");
            final String textStyle = attrs.getAttributeValue(ns, "textStyle");
            int style = 0;
            // Only the exact raw string "0x2" counts as italic. Any other textStyle value,
            // including one that combines italic with bold, takes the non-italic branch.
            if ("0x2".equals(textStyle)) {
                style |= Typeface.ITALIC;
            }
            // Lowercasing makes the family match case-insensitive, so "Bold" and "bold" both
            // select the bold weight. A null family stays null and matches no name.
            String font = fontFamily != null ? fontFamily.toLowerCase() : fontFamily;

            if (style == Typeface.ITALIC) {
                if ("thin".equals(font)) {
                    fontStyle = FontStyle.THIN_OBLIQUE;
                } else if ("light".equals(font)) {
                    fontStyle = FontStyle.LIGHT_OBLIQUE;
                } else if ("ultra-light".equals(font)) {
                    fontStyle = FontStyle.ULTRA_LIGHT_OBLIQUE;
                } else if ("medium".equals(font)) {
                    fontStyle = FontStyle.MEDIUM_OBLIQUE;
                } else if ("bold".equals(font)) {
                    fontStyle = FontStyle.BOLD_OBLIQUE;
                } else if ("ultra-bold".equals(font)) {
                    fontStyle = FontStyle.ULTRA_BOLD_OBLIQUE;
                } else if ("black".equals(font)) {
                    fontStyle = FontStyle.BLACK_OBLIQUE;
                } else {
                    // The italic branch always ends with a style. A null or unknown family gets
                    // REGULAR_OBLIQUE, and so does "monospaced", because there is no oblique mono
                    // entry.
                    fontStyle = FontStyle.REGULAR_OBLIQUE;
                }
            } else {
                if ("thin".equals(font)) {
                    fontStyle = FontStyle.THIN;
                } else if ("light".equals(font)) {
                    fontStyle = FontStyle.LIGHT;
                } else if ("ultra-light".equals(font)) {
                    fontStyle = FontStyle.ULTRA_LIGHT;
                } else if ("medium".equals(font)) {
                    fontStyle = FontStyle.MEDIUM;
                } else if ("monospaced".equals(font)) {
                    fontStyle = FontStyle.MONO;
                } else if ("bold".equals(font)) {
                    fontStyle = FontStyle.BOLD;
                } else if ("ultra-bold".equals(font)) {
                    fontStyle = FontStyle.ULTRA_BOLD;
                } else if ("black".equals(font)) {
                    fontStyle = FontStyle.BLACK;
                }
            }

            // Only the non-italic branch can leave fontStyle null. In that case the regular
            // typeface chosen at the start is returned.
            if (fontStyle != null) {
                typeface = loadTypeface(res, fontStyle);
            }
        }

        return typeface;
    }

    static public Typeface loadTypeface(Resources res, FontStyle style)
    {
        // The ordinal is used directly as the array index, so MONO, the last constant, reads the
        // last entry.
        FontEntry fe = fontEntries[style.ordinal()];

        if (fe.typeface == null) {
            // The Typeface is created from the asset path on the first request for this style, and
            // the cached object is returned afterwards.
            fe.typeface = Typeface.createFromAsset(res.getAssets(), fe.assetPath);
        }

        return fe.typeface;
    }
}
