/*
 * Replaces outside code that cannot be had: beldetia.calculations.hydrogenize.Hydrogenize.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.calculations.hydrogenize;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

public class Hydrogenize {
    public static boolean addHAtoms(MoleculeGraph m) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean addHAtoms(MoleculeGraph m, MolAtom[] atoms, int flags) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean convertExplicitHToImplicit(MoleculeGraph m, int flags) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean removeHAtoms(MoleculeGraph m, int flags) {
        throw new UnsupportedOperationException("not written yet");
    }
}
