/*
 * Replaces outside code that cannot be had: beldetia.marvin.modelling.debug.debugPrintout.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.marvin.modelling.debug;

public class debugPrintout {
    public static String formatNumber(int width, int decimals, double v) {
        throw new UnsupportedOperationException("not written yet");
    }
}
