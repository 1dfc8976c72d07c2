/*
 * Pairs each nitrogen atom with a bonded nitrogen: calculate returns an array indexed by atom that
 * holds the partner's index, or −1.
 */
package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class Aza {

    /**
     * @param molecule Molecule
     * @return A tömb length mérete atomszámmal megegyező. Amiknek nincs parja -1-et tartalmaznak
     */

    public static int[] calculate(Molecule molecule) {
        int[] pairs = new int[molecule.getAtomCount()];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = -1;
        }
        // Both ends of a pair are written, and a nitrogen with several nitrogen neighbours keeps
        // the last one written, so the chain N0–N1–N2 ends as {1, 2, 1}.
        for (int idx = 0; idx < pairs.length; idx++) {
            MolAtom atom = molecule.getAtom(idx);
            if (atom.getAtno() == 7) {
                for (int cdx = 0; cdx < atom.getBondCount(); cdx++) {
                    MolAtom nb = atom.getBond(cdx).getOtherAtom(atom);
                    if (nb.getAtno() == 7) {
                        int nbIdx = molecule.indexOf(nb);
                        pairs[idx] = nbIdx;
                        pairs[nbIdx] = idx;
                    }
                }
            }
        }
        return pairs;
    }

}
