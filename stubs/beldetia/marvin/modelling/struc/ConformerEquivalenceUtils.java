/*
 * Replaces outside code that cannot be had:
 * beldetia.marvin.modelling.struc.ConformerEquivalenceUtils, reading and writing the atom
 * coordinates of a molecule as an n×3 array. Hands on to the x/y/z of the atoms.
 */
package beldetia.marvin.modelling.struc;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class ConformerEquivalenceUtils {
    public static double[][] getMolCoordinates(Molecule m) {
        return getMolCoordinates(m, null);
    }

    /** @param reuse filled when it has the right size, else a new array is made */
    public static double[][] getMolCoordinates(Molecule m, double[][] reuse) {
        int n = m.getAtomCount();
        double[][] xyz = reuse != null && reuse.length == n ? reuse : new double[n][3];
        for (int i = 0; i < n; i++) {
            MolAtom a = m.getAtom(i);
            xyz[i][0] = a.getX();
            xyz[i][1] = a.getY();
            xyz[i][2] = a.getZ();
        }
        return xyz;
    }

    public static void setMolCoordinates(Molecule m, double[][] xyz) {
        for (int i = 0; i < xyz.length; i++) {
            MolAtom a = m.getAtom(i);
            a.setX(xyz[i][0]);
            a.setY(xyz[i][1]);
            a.setZ(xyz[i][2]);
        }
    }
}
