/*
 * Replaces outside code that cannot be had: beldetia.calculations.hydrogenize.HydrogenizeUtil,
 * the hydrogen module loaded by name through MarvinModule. Hands on to Hydrogenize.
 */
package beldetia.calculations.hydrogenize;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

public class HydrogenizeUtil implements beldetia.core.spi.HydrogenizeIface {
    public HydrogenizeUtil() {
    }

    /** Makes the implicit H of the given atoms (null: of all atoms) explicit. */
    public boolean addHAtoms(MoleculeGraph m, MolAtom[] atoms) {
        return Hydrogenize.addHAtoms(m, atoms, 0);
    }
}
