/*
 * Returns the AM and PM markers of the default locale, as used by the "a" date pattern.
 */
package io.drarino.tokui.util;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;

public class AmPmSymbols {
    public static String[] getAmPmStrings2() {
        SimpleDateFormat fmt = new SimpleDateFormat ("a");
        DateFormatSymbols sym = fmt.getDateFormatSymbols();
        return sym.getAmPmStrings();
    }
}
