/*
 * Replaces outside code that cannot be had: beldetia.common.util.GeomCalc, geometry of points
 * given as {x, y, z}. Angles are in degrees. Hands on to nothing.
 */
package beldetia.common.util;

public class GeomCalc {
    public static double distance(double[] a, double[] b) {
        double dx = a[0] - b[0], dy = a[1] - b[1], dz = a[2] - b[2];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** @return the angle a-b-c at the middle point b, in degrees [0, 180] */
    public static double angle(double[] a, double[] b, double[] c) {
        double[] u = sub(a, b), v = sub(c, b);
        return Math.toDegrees(Math.atan2(norm(cross(u, v)), dot(u, v)));
    }

    /** @return the signed torsion a-b-c-d about b-c, in degrees (-180, 180] */
    public static double dihedral(double[] a, double[] b, double[] c, double[] d) {
        double[] b1 = sub(b, a), b2 = sub(c, b), b3 = sub(d, c);
        double[] n1 = cross(b1, b2), n2 = cross(b2, b3);
        return Math.toDegrees(Math.atan2(norm(b2) * dot(b1, n2), dot(n1, n2)));
    }

    private static double[] sub(double[] a, double[] b) {
        return new double[]{a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double norm(double[] a) {
        return Math.sqrt(dot(a, a));
    }
}
