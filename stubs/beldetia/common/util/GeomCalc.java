/*
 * Replaces outside code that cannot be had: beldetia.common.util.GeomCalc.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.common.util;

public class GeomCalc {
    public static double distance(double[] a, double[] b) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static double angle(double[] a, double[] b, double[] c) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static double dihedral(double[] a, double[] b, double[] c, double[] d) {
        throw new UnsupportedOperationException("not written yet");
    }
}
