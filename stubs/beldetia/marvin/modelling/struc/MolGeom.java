/*
 * Replaces outside code that cannot be had: beldetia.marvin.modelling.struc.MolGeom.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.marvin.modelling.struc;

import beldetia.struc.Molecule;

public class MolGeom {
    public static void arrayCopy(double[] src, double[] dst) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static double[] arrayCopy(double[] src) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void normalize(double[] v) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void minusVec(double[] a, double[] b, double[] out) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void plusVec(double[] a, double[] b, double[] out) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void mul(double[] v, double s) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static double dot3D(double[] a, double[] b) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static double getLength(double[] v) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void parallelToPlaneUnnormalized(double[] p, double[] out, double[] n) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static double[][] rot(double[][] pts, double angle, double cx, double cy, double cz, double ax, double ay, double az) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static double[][] getCoordniates(Molecule m) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static double[] getCenter(double[][] pts) {
        throw new UnsupportedOperationException("not written yet");
    }
}
