/*
 * Replaces outside code that cannot be had: beldetia.marvin.io.formats.smiles.SmilesImport, of
 * which the project calls one step: a double bond in a ring of fewer than 8 atoms can only be
 * cis, so its cis/trans marks are cleared. Works on the beldetia.struc model (its SSSR and bond
 * flags); hands on to nothing else.
 */
package beldetia.marvin.io.formats.smiles;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class SmilesImport {
    /** smallest ring in which a double bond can be trans */
    private static final int MIN_TRANS_RING = 8;
    /** the cis/trans bits of the bond flags */
    private static final int STEREO2 = 0x1c0;

    public static void fixCisInSmallRings(Molecule mol) {
        for (int[] ring : mol.getSSSR()) {
            int len = ring.length > 1 && ring[0] == ring[ring.length - 1] ? ring.length - 1 : ring.length;
            if (len >= MIN_TRANS_RING) {
                continue;
            }
            for (int k = 0; k < len; k++) {
                MolBond b = mol.getAtom(ring[k]).getBondTo(mol.getAtom(ring[(k + 1) % len]));
                if (b != null && b.getType() == MolBond.DOUBLE) {
                    b.setFlags(0, STEREO2);
                }
            }
        }
    }
}
