/*
 * Replaces outside code that cannot be had: beldetia.marvin.modelling.debug.debugPrintout,
 * number formatting for printouts and SDF properties. Hands on to String.format.
 */
package beldetia.marvin.modelling.debug;

import java.util.Locale;

public class debugPrintout {
    /** @return v in fixed point with the given decimals, right-aligned in width, '.' as separator */
    public static String formatNumber(int width, int decimals, double v) {
        return String.format(Locale.US, "%" + width + "." + decimals + "f", v);
    }
}
