/*
 * Replaces outside code that cannot be had: beldetia.marvin.modelling.struc.MolGeom, static
 * vector helpers on double[3] and point sets, and the atom coordinates of a molecule. Own code;
 * hands on to nothing but the x/y/z of the atoms.
 */
package beldetia.marvin.modelling.struc;

import beldetia.struc.Molecule;

public class MolGeom {
    /** Copies src into dst; they may be the same array. */
    public static void arrayCopy(double[] src, double[] dst) {
        System.arraycopy(src, 0, dst, 0, src.length);
    }

    public static double[] arrayCopy(double[] src) {
        return src.clone();
    }

    /** Scales v to unit length in place; a zero vector stays as it is. */
    public static void normalize(double[] v) {
        double len = getLength(v);
        if (len > 0) {
            mul(v, 1 / len);
        }
    }

    /** out = a - b */
    public static void minusVec(double[] a, double[] b, double[] out) {
        for (int i = 0; i < 3; i++) {
            out[i] = a[i] - b[i];
        }
    }

    /** out = a + b; out may be a or b */
    public static void plusVec(double[] a, double[] b, double[] out) {
        for (int i = 0; i < 3; i++) {
            out[i] = a[i] + b[i];
        }
    }

    /** v *= s in place */
    public static void mul(double[] v, double s) {
        for (int i = 0; i < v.length; i++) {
            v[i] *= s;
        }
    }

    public static double dot3D(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    public static double getLength(double[] v) {
        return Math.sqrt(dot3D(v, v));
    }

    /** out = p - n (p·n)/(n·n): p projected onto the plane through the origin with normal n of any length */
    public static void parallelToPlaneUnnormalized(double[] p, double[] out, double[] n) {
        double f = dot3D(p, n) / dot3D(n, n);
        for (int i = 0; i < 3; i++) {
            out[i] = p[i] - f * n[i];
        }
    }

    /**
     * Rotates points by angle (radians, right-hand rule) about the axis through (cx, cy, cz) with
     * direction (ax, ay, az) of any length (Rodrigues' formula).
     * @return new rotated points; the points unchanged for a zero angle or a zero or NaN axis
     */
    public static double[][] rot(double[][] pts, double angle, double cx, double cy, double cz, double ax, double ay, double az) {
        double len = Math.sqrt(ax * ax + ay * ay + az * az);
        if (angle == 0 || !(len > 0)) {
            return pts;
        }
        double[] k = {ax / len, ay / len, az / len};
        double c = Math.cos(angle), s = Math.sin(angle);
        double[] ctr = {cx, cy, cz};
        double[][] r = new double[pts.length][];
        for (int i = 0; i < pts.length; i++) {
            double[] v = {pts[i][0] - cx, pts[i][1] - cy, pts[i][2] - cz};
            double kv = dot3D(k, v);
            double[] kxv = {k[1] * v[2] - k[2] * v[1], k[2] * v[0] - k[0] * v[2], k[0] * v[1] - k[1] * v[0]};
            r[i] = new double[3];
            for (int j = 0; j < 3; j++) {
                r[i][j] = ctr[j] + v[j] * c + kxv[j] * s + k[j] * kv * (1 - c);
            }
        }
        return r;
    }

    /** @return the n×3 atom coordinates */
    public static double[][] getCoordniates(Molecule m) {
        return ConformerEquivalenceUtils.getMolCoordinates(m);
    }

    /** @return the mean of the points */
    public static double[] getCenter(double[][] pts) {
        double[] c = new double[3];
        for (double[] p : pts) {
            plusVec(c, p, c);
        }
        if (pts.length > 0) {
            mul(c, 1.0 / pts.length);
        }
        return c;
    }
}
