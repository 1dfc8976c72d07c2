package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Perceives the molecule for the charge calculation (neighbour table with the implicit hydrogens
 * numbered after the atoms, rings, functional groups, conjugated islands) and computes the partial
 * charge of every atom: the sigma charge plus the pi charge of its island.
 */
public class Charge {
    /* ============================= Variables ============================*/
    public Molecule mol;
    public MolAtom[] atomArray;
    public int MOLATOMS;
    /** Row i lists the neighbours of atom i; indices from MOLATOMS on are implicit hydrogens. */
    public int[][] cHtab;
    /** Total partial charge (sigma + pi) per atom, implicit hydrogens included. */
    public double[] Qsum;
    /** Aromatic rings, sorted by size, and non-aromatic rings of the RingAnalyzer. */
    public int[][] aAtoms;
    public int[][] nonAring;
    public boolean[] isInRing;
    /** 1 for an atom of a semi-aromatic ring, else 0. */
    public int[] sAra;
    /** 1 for an atom of a conjugated system, else -1. */
    public int[] delocAble;
    /** 1 for a hyperconjugating sp3 carbon, else 0. */
    public int[] hconj;
    public int[] hyperC;
    /** Atoms of the last island found, padded with -1. */
    public int[] sAtoms;
    public int maxDelocLength;
    public PolarGroups pg;
    public boolean baseInfoAvailable = false;
    public boolean criticalError = false;
    public int aromatizationType = 2;
    protected RingAnalyzer rings;
    protected boolean chargeCalcType = true;
    protected boolean hmoHypConj = false;

    public Charge() {
    }

    public Charge(Molecule mol, PolarGroups pg) {
        this.mol = mol;
        this.pg = pg;
    }

    /* ================================= Methods ================================= */
    public void setMolecule(Molecule m) {
        this.mol = m;
    }

    public Molecule getMolecule() {
        return mol;
    }

    public void setAromatizationType(int t) {
        aromatizationType = t;
    }

    public void setChargeCalcType(boolean b) {
        chargeCalcType = b;
    }

    public void allowHMOHypConj(boolean b) {
        hmoHypConj = b;
    }

    public void initHMOCalc() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void initChargeCalc() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void calcCharges() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void calcMajorResonanceCharge() {
        throw new UnsupportedOperationException("not written yet");
    }

    public double getTotalCharge(int atom) {
        return Qsum[atom];
    }

    public double getPiCharge(int k) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getCarboxy(int atom) {
        return pg.carboxy[atom];
    }

    public int getHConj(int atom) {
        return hconj[atom];
    }

    public boolean isDelocable(int atom) {
        return delocAble[atom] == 1;
    }

    public PolarGroups getPolarGroups() {
        return pg;
    }

    public boolean isArA(int atom) {
        return getRings().isAra(atom);
    }

    public boolean[] isInRing() {
        return getRings().isInRing();
    }

    public RingAnalyzer getRings() {
        if (rings == null) {
            rings = new RingAnalyzer(mol, aromatizationType);
        }
        return rings;
    }

    public void resetRings() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getLargestAraRingIndex(int atom) {
        return getRings().getLargestAraRingIndex(atom);
    }

    public int getLargestRing(int atom) {
        return getRings().getLargestAraRingIndex(atom);
    }

    public int[] findLargestRing(int atom) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int findSmallestAraRing(int atom) {
        return getRings().findSmallestAraRing(atom);
    }

    public int getSmallestRingIndex(int atom) {
        return getRings().getSmallestRingIndex(atom);
    }

    public int getNonARingIndex(int atom) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int isSemiAromaticRing(int ringIndex) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getSymbol(int atom) {
        if (atom >= MOLATOMS) {
            return "H";
        }
        return atomArray[atom].getSymbol();
    }

    public int getBondType(int a, int b) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void getDelocalizationIsland(int atom, int atomCount) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getSphereSize() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void calcHMODelocIsland(int atom) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean getCriticalErrorFlag() {
        return criticalError;
    }

    public void setCriticalErrorFlag(boolean b) {
        criticalError = b;
    }
}
