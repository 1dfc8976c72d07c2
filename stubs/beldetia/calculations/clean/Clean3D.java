/*
 * Replaces outside code that cannot be had: beldetia.calculations.clean.Clean3D, 3D conformers
 * and 3D optimisation. Hands on to Cleaner, that is to OpenChemLib's ConformerGenerator and
 * MMFF94 force field; the conformer energies are those of MMFF94.
 */
package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.Molecule;

import java.util.List;

public class Clean3D {
    private static final int MAX_CONFORMERS = 10;

    public Clean3D() {
    }

    /**
     * @return up to 10 conformers of m and their O-H and S-H rotamers (copies, same atom order,
     *         3D, MMFF94-minimised, lowest energy first; the property "Energy" holds the energy),
     *         null when none can be made
     */
    public Molecule[] calcConformers(Molecule m) {
        List<Cleaner.Conf> found = Cleaner.conformers(m.cloneMolecule(), MAX_CONFORMERS, 1e-3, null);
        if (found.isEmpty()) {
            return null;
        }
        Molecule[] res = new Molecule[found.size()];
        for (int k = 0; k < res.length; k++) {
            res[k] = m.cloneMolecule();
            OclBridge.set(res[k], found.get(k).xyz());
            res[k].setDim(3);
            res[k].setProperty("Energy", Double.toString(found.get(k).energy()));
        }
        return res;
    }

    /** Cleans m to 3D in place, with the options of Cleaner. */
    public void optimization3D(Molecule m, String opts, MProgressMonitor pm) {
        Cleaner.clean(m, 3, opts, pm);
    }
}
