/*
 * Replaces outside code that cannot be had: beldetia.calculations.hydrogenize.HydrogenizeUtil.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.calculations.hydrogenize;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

public class HydrogenizeUtil implements beldetia.core.spi.HydrogenizeIface {
    public HydrogenizeUtil() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean addHAtoms(MoleculeGraph m, MolAtom[] atoms) {
        throw new UnsupportedOperationException("not written yet");
    }
}
