/*
 * Replaces outside code that cannot be had: beldetia.marvin.util.CleanUtil, of which the project
 * calls one step: double bonds marked "either" (crossed, cis/trans bits 192) are drawn instead
 * with a wavy single bond at one end. Works on the bond flags of the beldetia.struc model; hands
 * on to nothing.
 */
package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class CleanUtil {
    private static final int STEREO2 = 0x1c0, CROSSED = 192;
    private static final int STEREO1 = 0x30, WAVY = 48;

    /**
     * Each crossed double bond loses its mark and gets a wavy single bond instead: a plain single
     * bond at one of its ends whose narrow end is that atom. Without such a bond it stays crossed.
     */
    public static void setCTWigglyBond(Molecule mol) {
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond b = mol.getBond(i);
            if (b.getType() != MolBond.DOUBLE || (b.getFlags() & STEREO2) != CROSSED) {
                continue;
            }
            MolBond wavy = null;
            for (MolAtom end : new MolAtom[]{b.getAtom1(), b.getAtom2()}) {
                for (int k = 0; k < end.getBondCount() && wavy == null; k++) {
                    MolBond s = end.getBond(k);
                    if (s != b && s.getType() == MolBond.SINGLE && s.getAtom1() == end && (s.getFlags() & STEREO1) == 0) {
                        wavy = s;
                    }
                }
            }
            if (wavy != null) {
                wavy.setFlags(WAVY, STEREO1);
                b.setFlags(0, STEREO2);
            }
        }
    }
}
