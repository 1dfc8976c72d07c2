package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

public class MolStandardizer {

    protected MolStandardizer() {
    }

    /**
     *  Standardizes the given molecule.
     *  S-groups are expanded, <b>-N[+]R2-[O-]</b> and <b>RS[+]-[O-]</b>
     *  groups are transformed into neutral form, then the molecule
     *  is dearomatized and aromatized again.
     * @param mol Molecule to clean up
     * @return Cleaned-up Molecule.
     * @throws CalculationException when errors occur.
     */
    public Molecule calculate(Molecule mol) throws CalculationException {
        // Works on a clone, so the caller's molecule is not changed. S-groups are expanded before
        // the ionic pass so that their atoms are seen.
        Molecule newmol = mol.cloneMoleculeWithDocument();
        newmol.expandSgroups();
        transformIonicGroups(newmol);
        // Aromaticity is cleared and then rebuilt after the bond orders change.
        newmol.dearomatize();
        newmol.aromatize(1);
        return newmol;
    }
    
    /**
     * Checks whether a molecule has <b>uncorrectable</b> valence errors
     * (for which there is no sensible fix) or not.
     * @param m Molecule to check
     * @return true if the molecule has <b>uncorrectable</b> valence
     * errors, otherwise returns false
     */
    private static boolean hasValenceError(Molecule m) {
        for (int i=0; i<m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            int chg = a.getCharge();
            int val = a.getValence();
            // Hydrogen with an error, a second-row atom with valence above 4 (other than N
            // carrying a double bond), a heavier atom with valence above 8, or any non-metal error
            // counts as uncorrectable.
            if (a.hasValenceError()) {
                if (1 == a.getAtno()) {
                    return true; // too many bonds to hydrogen
                } else if (a.getAtno() <= 10 && val > 4) {
                    if (!isRNO(a)) { // don't fix that one
                        return true;
                    }
                } else if (a.getAtno() > 10 && val > 8) {
                    return true;
                } else if (!PeriodicSystem.isMetal(a.getAtno())) {
                    return true; // other error
                }
            } else if (7 == a.getAtno() && chg < 0 &&
                a.getBondCount() + (a.getImplicitHcount() - chg) > 3) {
                return true; // too few bonds, too many H
            }
        }
        return false;
    }
    
    /**
     * Finds and fixes <b>-N[+]R2-[O-]</b> type substructures
     * transforming them into neutral amine oxides: <b>N(->O)R2</b>
     * Also <b>RS[+]-[O-]</b> structures are transformed to 
     * neutral sulfoxides <b>R-S(->O)-R'</b>
     * @param m molecule to check and fix
     */
    protected void transformIonicGroups(Molecule m) {
        // Atoms are visited from the end, since transformIonic may remove a hydrogen atom from the
        // molecule.
        for (int i=m.getAtomCount()-1; i>=0; i--) {
            MolAtom a = m.getAtom(i);
            if (a.getAtno() == 7 && a.getCharge() == 1) {
                // a may be R4N+
                int radical = a.getRadical();
                // N+ atoms with these radical values are left unchanged.
                if (radical == 2 || radical == 6 || radical == 10) {
                    continue;
                }
                // Only the first single-bonded O- neighbor is converted, then the loop stops.
                for (int j=a.getBondCount()-1; j>=0; j--) {
                    MolAtom neighbor = a.getLigand(j);
                    if (neighbor.getAtno() != 8) {
                        continue;
                    }
                    MolBond b = a.getBond(j);
                    if (b.getType() != 1 || neighbor.getCharge() != -1) {
                        continue;
                    }
                    transformIonic(m, a, neighbor, b);
                    break;
                }
            } else if (a.getAtno() == 16 && a.getCharge() == 1) {
                // a may be RS+
                int ncarbons = 0;
                MolBond ionbond = null;
                MolAtom negatom = null;
                // Sulfur is converted only with at least two neutral, single-bonded carbon
                // neighbours. If several O- atoms qualify, the one found last in this backwards
                // scan is used.
                for (int j=a.getBondCount()-1; j>=0; j--) {
                    MolAtom neighbor = a.getLigand(j);
                    if (neighbor.getAtno() == 8) {
                        MolBond b = a.getBond(j);
                        if (b.getType() != 1 || neighbor.getCharge() != -1) {
                            continue;
                        }
                        ionbond = b;
                        negatom = neighbor;
                    } else if (neighbor.getAtno() == 6 &&
                              a.getBond(j).getType() == 1 &&
                              neighbor.getCharge() == 0){
                        ++ncarbons;
                    }
                }
                if (ionbond != null && ncarbons >= 2) {
                    transformIonic(m, a, negatom, ionbond);
                }
            }
        }
    }
    
    /**
     * Fixes <b>-N[+]R2-[O-]</b> type substructures
     * transforming them into neutral amine oxides: <b>N(->O)R2</b>
     * Also fixes <b>RS[+]-[O-]</b> structures transforming them to 
     * neutral sulfoxides <b>R-S(->O)-R'</b>.
     * @param m molecule to check and fix
     * @param a N+/S+ atom of the RN[+]-[O-]/RS[+]-[O-] structure
     * @param neighbor O- atom of the RN[+]-[O-]/RS[+]-[O-] structure
     * @param b bond connecting N+/S+ and O- in the RN[+]-[O-]/RS[+]-[O-]
     * structure
     */
    private static void transformIonic(Molecule m, MolAtom a, MolAtom neighbor, MolBond b) {
        MolAtom n = null;
        if (a.getCharge() > 0) {
            n = a;
        } else {
            n = neighbor;
        }
        // The N/S-O bond becomes double. If the charged atom has an implicit H, or an explicit H
        // neighbour can be removed, the bond stays single instead.
        int btype = 2;
        if (n.getImplicitHcount() <= 0) {
            // lose one neighbor that has an implicizable H
            for (int j=n.getBondCount()-1; j>=0; j--) {
                MolAtom nb = n.getLigand(j);
                if (nb.isImplicitizableH(0)) {
                    m.removeAtom(nb);
                    btype = 1;
                    break;
                }
            }
        } else {
            // already has implicit H
            btype = 1;
        }
        b.setType(btype);
        a.setCharge(0);
        neighbor.setCharge(0);
        // Valences are rechecked after the charges and bond order change.
        a.valenceCheck();
        neighbor.valenceCheck();
    }
    
    
    /**
     * @param a atom to check
     * @return true if a is N and has a double bond
     */
    private static boolean isRNO(MolAtom a) {
        // Only nitrogen is checked. Any double bond counts.
        if (a.getAtno() == 7) {
            for (int i=0; i<a.getBondCount(); i++) {
                if (a.getBond(i).getType() == 2) {
                    return true;
                }
            }  
        }
        return false;
    }
}
