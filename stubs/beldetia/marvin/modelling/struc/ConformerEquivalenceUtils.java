/*
 * Replaces outside code that cannot be had: beldetia.marvin.modelling.struc.ConformerEquivalenceUtils.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.marvin.modelling.struc;

import beldetia.struc.Molecule;

public class ConformerEquivalenceUtils {
    public static double[][] getMolCoordinates(Molecule m) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static double[][] getMolCoordinates(Molecule m, double[][] reuse) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void setMolCoordinates(Molecule m, double[][] xyz) {
        throw new UnsupportedOperationException("not written yet");
    }
}
