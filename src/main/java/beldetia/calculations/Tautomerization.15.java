package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

/**
 *
 *     Tautomerization
 *             implements the calc
 */
public class Tautomerization {
    //input parameters
    Molecule mol;
    /**
     * This is the working molecule for tautomers. Without copy, createTMolecule modifies it
     * directly.
     */
    Molecule oMol;
    private Charge charge;
    int[][] cHtab;
    //counts of donator/acceptor atoms
    int dCount;
    int aCount;
    // tAtoms[x][y] is nonzero if donator/acceptor atom y moves in tautomer x
    protected int[][] tAtoms;
    protected int[][] tPath;
    int atomCount;
    //delocAble table
    // -1 shows a pi bond (e shared between atoms)
    int[] delocAble;
    int[][] tCharge;
    int[][] tHCount;
    int[][] tExpHCount;
    int[][] tECount;
    int[][] tLPCount;
    //number of implicit radical electrons
    int[][] implicitRCount;
    int[] initCharge;
    int[] initHCount;
    int[] protonC;
    //bond flags per tautomer and atom
    int[][][] tBtab;
    boolean chargeFlag;
    boolean radicalExist;
    boolean methylDonor;
    boolean postFilterStep;
    int ActDonorType;
    boolean getResStructures = false;
    int parentT1;
    int parentT2;
    // tautomerType:
    // 1: derived from the input structure
    // 2: combination of tautomers parentT1 and parentT2
    // 3: derived from tautomer parentT1
    int tautomerType;
    protected boolean protectExpH = true;
    boolean genericCalc;
    int[] CAtIndx;
    int[] indxShift;
    int[] newOldIndexMap;
    /**
     * These are explicit hydrogen codes per atom, with one decimal digit per hydrogen type as
     * decoded by getExpHDTCount.
     */
    int[] initExpHCount;
    boolean ringChainTau = true;

    /**
     * compute the nth tautomerization
     * @param tindex the index of the requested tautomer
     * @param copy whether a copy should be created
     * @return tautomer
     */
    private Molecule createTMolecule(int tindex, boolean copy) {
        MolBond bond;
        Molecule returned = null;
        // Without copy, oMol itself is changed, so every later tautomer starts from this one's
        // state.
        if (copy) {
            returned = oMol.cloneMoleculeWithDocument();
        }
        else {
            returned = oMol;
        }
        // Bond flags are set first because the charge, radical and hydrogen steps read the
        // resonant state of the bonds.
        for (int i = 0;i < atomCount;i++) {
            if (tBtab[tindex][i] != null)
                for (int j = 0;j < tBtab[tindex][i].length;j++) {
                    int flag = tBtab[tindex][i][j];
                    //set the flags of the bond between atom i and its j-th neighbour
                    bond = getBond(returned, getTCtabAtomIndex(i, j, tindex), i);
                    bond.setFlags(flag);
                }

        }
        //finally we need to set the charges and radical electrons.

        setTauCharge(returned, tindex);
        setTauRadical(returned, tindex);
        setTauH(returned, tindex);
        // The ring-chain step runs before explicit hydrogens are appended, so it sees only the
        // heavy-atom indexes.
        if (!postFilterStep && ringChainTau && getRingTauFlag()) {
            this.createRingChainTautomers(returned, tindex);
        }
        if (protectExpH) {
            setExplicitHydrogens(returned, tindex);
        }
        setWigglyBond(returned);
        return returned;
    }

    /**
     * set the charges of the donor/acceptor atoms of tautomerindex
     * @param molecule molecule to put the changes
     * @param tindex index of the nth tautomerization
     */
    private void setTauCharge(Molecule molecule, int tindex) {
        MolAtom atom;
        // Without charges or radicals the charges copied from oMol are kept as they are.
        if (chargeFlag || radicalExist) {
            int dacount = dCount + aCount;
            for (int i = 0;i < dacount; i++) {
                int atomIndx = getDonAccAtom(i);
                atom = molecule.getAtom(atomIndx);
                int atomCharge = atom.getCharge();
                int resonantCharge = getResonantCharge(atomIndx, tindex);
                if (atomCharge != resonantCharge)
                    atom.setCharge(resonantCharge);
            }
        }
    }

    /**
     * set the radical electron counts of the donor/acceptor atoms of tautomerindex
     * @param molecule molecule to put the changes
     * @param tindex index of the nth tautomerization
     */
    private void setTauRadical(Molecule molecule, int tindex) {
        MolAtom atom;
        int dacount = dCount + aCount;
        for (int i = 0;i < dacount; i++) {
            int atomIndx = getDonAccAtom(i);
            atom = molecule.getAtom(atomIndx);
            // The radical count joins the resonance-derived and implicit radical electrons. Counts
            // 4 and 5 also depend on whether the resonant charge is positive, and counts above 5
            // fall to the default.
            int rCount = getResonantRCount(atomIndx, tindex) + implicitRCount[tindex][i];
            switch (rCount) {
            case 0:
                atom.setRadical(0);
                break;
            case 1:
                atom.setRadical(1);
                break;
            case 2:
                atom.setRadical(6);
                break;
            case 3:
                // With three electrons, the result depends on whether the atom keeps a lone pair.
                if (tLPCount[tindex][i] != 0)
                    atom.setRadical(1);
                else
                    atom.setRadical(3);
                break;
            case 4:
                int atom_charge = getResonantCharge(atomIndx, tindex);
                if (atom_charge == 0 || atom_charge < 0)
                    atom.setRadical(0);
                else if (atom_charge > 0)
                    atom.setRadical(6);
                break;
            case 5:
                atom_charge = getResonantCharge(atomIndx, tindex);
                if (atom_charge == 0 || atom_charge < 0)
                    atom.setRadical(1);
                else if (atom_charge > 0)
                    atom.setRadical(6);
                break;
            default:
                atom.setRadical(3);
            }


        }
    }

    /**
     * set the hydrogen count of the donor/acceptor atoms of tautomerindex,
     * that is, the implicit hydrogen count & the bond valence property to keep the correct
     * number of hydrogens
     * @param molecule molecule to put the changes
     * @param tindex index of the nth tautomerization
     */
    private void setTauH(Molecule molecule, int tindex) {
        MolAtom atom;
        int da_count = dCount + aCount;
        for (int i = 0;i < da_count; i++) {
            int atomIndx = getDonAccAtom(i);
            atom = molecule.getAtom(atomIndx);
            int HCount = atom.getImplicitHcount();
            int proper = -1;
            // Resonance structures restore the input hydrogen count and skip the valence property.
            if (getResStructures) {
                proper = this.initHCount[atomIndx];
            }
            else {
                proper = tHCount[tindex][i];
            }

            if (HCount != proper)
                atom.setImplicitHcount(proper);
            if (!getResStructures &&
                (proper != 0) && !((protonC[atomIndx] == 6) || (protonC[atomIndx] == 7) ||
                                   (protonC[atomIndx] == 8))) {
                atom.setValenceProp(getBEC(tindex, atomIndx));
                atom.setValenceProp(-1);
            }
        }
    }

    /** help function */
    private int getBEC(int tindex, int atomIndx) {
        // Returns the hydrogen count plus the bond orders to atoms below atomCount. For example, 2
        // H with one single and one double bond give 2 + 1 + 2 = 5.
        int c = 0;
        int i = getDonAccIndex(atomIndx);
        if (tECount[tindex][atomIndx] == 0) {
            c += tHCount[tindex][i];
            for (int j = 0;j < cHtab[atomIndx].length;j++) {
                int oindx = cHtab[atomIndx][j];
                if (oindx < atomCount) { //extra atoms are not included...
                    c += getBond(atomIndx, oindx).getType();
                }
            }
        }
        else {
            // When electrons are recorded, the count starts from them, and only bonds to atoms
            // marked -1 (pi-shared) in delocAble are added.
            c = (tECount[tindex][atomIndx] + tHCount[tindex][i]);
            for (int j = 0;j < cHtab[atomIndx].length;j++) {
                int oindx = cHtab[atomIndx][j];
                if (oindx < atomCount) { //extra atoms are not included...
                    if (delocAble[oindx] == -1) {
                        c += getBond(atomIndx, oindx).getType();
                    }
                }
            }
        }
        return c;
    }

    /**
     * get the hydrogen types of the molecule's explicit hydorgens of atom atomIndx
     * @param atomIndx the index of atom
     * @return an array: the counts of the explicit hydrogens of atom atomIndx by type
     * (0: T, 1: D, 2..8: H by mass number, 9: hydrogens that cannot be made implicit)
     */
    private int[] getExplicitHydrogenType(int atomIndx) {
        // Converts to the input molecule's index, since the counts are read from mol.
        int inputIndx = getExpAtomIdx(atomIndx);
        MolAtom atom = this.mol.getAtom(inputIndx);
        MolBond bond;
        MolAtom otherAtom;
        int[] expHTypes = {
                          0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int bcount = atom.getBondCount();
        for (int i = 0;i < bcount;i++) {
            bond = atom.getBond(i);
            otherAtom = bond.getOtherAtom(atom);
            // Hydrogens that cannot be made implicit are counted only in slot 9, whatever their
            // isotope.
            if (otherAtom.getAtno() == 1 &&
                isUnImplicitableH(otherAtom)) {
                expHTypes[9]++;
                continue;
            }
            if (otherAtom.getSymbol().equals("H")) {

                // Mass 0 (unspecified) goes to slot 2 and masses 1..6 go to slots 3..8. Other
                // masses are not counted.
                switch (otherAtom.getMassno()) {
                case 0:
                    expHTypes[2]++;
                    break;
                case 1:
                    expHTypes[3]++;
                    break;
                case 2:
                    expHTypes[4]++;
                    break;
                case 3:
                    expHTypes[5]++;
                    break;
                case 4:
                    expHTypes[6]++;
                    break;
                case 5:
                    expHTypes[7]++;
                    break;
                case 6:
                    expHTypes[8]++;
                    break;
                default:
                }
            }
            else if (otherAtom.getSymbol().equals("D")) {
                expHTypes[1]++;
            }
            else if (otherAtom.getSymbol().equals("T")) {
                expHTypes[0]++;
            }
        }
        return expHTypes;
    }

    /**
     * set the explicit hydorgen atoms and bonds on molecule
     * for tautomerindex tautomerization
     * @param molecule molecule to put the changes
     * @param tindex index of the nth tautomerization
     */
    public void setExplicitHydrogens(Molecule molecule, int tindex) {
        addExplicitHydrogens(molecule, tindex);
    }

    private int getExpAtomIdx(int atomIdx) {
        // indxShift gives how far an atom's index moved from its position in the input molecule.
        return atomIdx - indxShift[atomIdx];
    }

    private int getInputLocalParity(int atomIdx) {
        return mol.getLocalParity(this.getExpAtomIdx(atomIdx));
    }

    /**
     * add the explicit hydrogen atoms of each atom of mol,
     * setting their isotope symbols and mass numbers
     * @param mol molecule to put the changes
     * @param tindex index of the nth tautomerization, or -1 for the input counts
     */

    private void addExplicitHydrogens(MoleculeGraph mol, int tindex) {
        MolAtom atom;
        MolAtom hatom;
        int hcount = 0;
        int[] expHTypes = new int[10];
        int unImplicitHs = 0;
        int oldAtmIndx;
        int expHAllowed = 0;
        // This is the size of mol before any hydrogen is added, and it hides the field of the same
        // name.
        int atomCount = mol.getAtomCount();
        int hcdet_type = 0;
        for (int i = 0;i < atomCount; i++) {
            //atom index
            oldAtmIndx = i;
            //and let's calculate the number of explicit H
            expHAllowed = 0;
            // On the active ring lone-pair atom one explicit hydrogen fewer is added.
            if (ringChainTau && getRingTauFlag()) {
                if (getActRingLpAtom() == i)
                    expHAllowed = -1;
            }
            // Donor/acceptor atoms take their explicit hydrogen codes from the tautomer. All other
            // atoms, and every atom when tindex is -1, take them from the input.
            if (tindex != -1) {
                hcdet_type = getDonAccIndex(i);
                if (hcdet_type != -1) {
                    hcount = getExpHDTCount(this.tExpHCount[tindex][hcdet_type]) + expHAllowed;
                    expHTypes = getExpHDTCountTypes(tExpHCount[tindex][hcdet_type]);
                }
                else {
                    hcount = getExpHDTCount(this.initExpHCount[i]) + expHAllowed;
                    expHTypes = getExpHDTCountTypes(this.initExpHCount[i]);
                }
            }
            else {
                hcount = getExpHDTCount(this.initExpHCount[i]) + expHAllowed;
                expHTypes = getExpHDTCountTypes(this.initExpHCount[i]);
            }

            // codeIdx is not reset between this atom's hydrogens. The slots are consumed in order
            // T, D, then H by mass, so each hydrogen takes the next type that still has a count
            // left. Once all 10 slots are used up, the remaining hydrogens keep the plain default.
            int codeIdx = 0;
            atom = mol.getAtom(i);
            for (int j = 0;j < hcount;j++) {
                hatom = new MolAtom(1);
                mol.add(hatom);
                mol.add(new MolBond(hatom, atom));
                try {
                    // The new hydrogens are appended after the atomCount atoms read before the
                    // loop, so the k-th hydrogen added so far sits at atomCount + k.
                    hatom = mol.getAtom(unImplicitHs + atomCount);
                }
                catch (ArrayIndexOutOfBoundsException aioob) {
                    continue;
                }
                resetOldNewMapArrays(getExpHindex(newOldIndexMap[oldAtmIndx], j),
                                     unImplicitHs + atomCount);
                unImplicitHs++;
                boolean cont = true;
                String isotopeSymbol = "H";
                while (cont && (codeIdx < 10)) {
                    if (expHTypes[codeIdx] != 0) {
                        if (codeIdx == 2) {
                            hatom.setForSpecIsotopeSymbol(isotopeSymbol);
                        }
                        else if (codeIdx == 3) {
                            hatom.setForSpecIsotopeSymbol(isotopeSymbol);
                            hatom.setMassno(1);
                        }
                        else if (codeIdx == 1) {
                            hatom.setForSpecIsotopeSymbol("D");
                        }
                        else if (codeIdx == 0) {
                            hatom.setForSpecIsotopeSymbol("T");
                        } else if (codeIdx == 4) {
                            hatom.setForSpecIsotopeSymbol(isotopeSymbol);
                            hatom.setMassno(2);
                        } else if (codeIdx == 5) {
                            hatom.setForSpecIsotopeSymbol(isotopeSymbol);
                            hatom.setMassno(3);
                        } else if (codeIdx == 6) {
                            hatom.setForSpecIsotopeSymbol(isotopeSymbol);
                            hatom.setMassno(4);
                        } else if (codeIdx == 7) {
                            hatom.setForSpecIsotopeSymbol(isotopeSymbol);
                            hatom.setMassno(5);
                        } else if (codeIdx == 8) {
                            hatom.setForSpecIsotopeSymbol(isotopeSymbol);
                            hatom.setMassno(6);
                        }
                        expHTypes[codeIdx]--;
                        cont = false;
                    }
                    else {
                        codeIdx++;
                    }
                }
            }
        }
        // This runs only after all hydrogens are added, so the index maps and fixed atoms cover
        // the final atom list.
        resetNewOldMapArray();
        this.setCAtIndx(mol, mol.getAtomCount());
    }

    private int getExpHDTCount(int expHDT) {
        if (expHDT == 0)
            return 0;
        int total = 0;
        int ten = 1000000000;
        int calcHEx = 0;
        int[] idx = new int[10];
        // decode the decimal digits of expHDT, one digit per hydrogen type
        for (int i = 9;i >= 0;i--) {
            idx[i] = (expHDT - calcHEx) / ten;
            calcHEx += idx[i] * ten;
            ten /= 10;
            total += idx[i];
        }
        // In generic mode, slots 2 and 3 (mass 0 and mass 1 hydrogens) are not counted as
        // explicit.
        if (genericCalc)
            total = total - idx[2] - idx[3];
        // Slot 9 is always excluded. For 1000000021 the result is 4 - 1 = 3. A count above 9 would
        // carry into the next type's digit, and slot 9 can hold at most 2 within int range.
        return total - idx[9];
    }

    /**
     * Decodes the same layout as getExpHDTCount but returns the per-type digits instead of a
     * total. A zero code returns all zeros.
     */
    private int[] getExpHTypes(int expHDT) {
        int[] idx = new int[10];
        if (expHDT == 0)
            return idx;
        int ten = 1000000000;
        int calcHEx = 0;
        for (int i = 9;i >= 0;i--) {
            idx[i] = (expHDT - calcHEx) / ten;
            calcHEx += idx[i] * ten;
            ten /= 10;
        }
        return idx;
    }

    //----------------------------------------------------------------------
    /**
     * get the atom indexes to keep fixed during partial clean
     * @return the fixed atom indexes
     */

    public int[] getFixedAtomIndexesForPartialClean() {
        return this.CAtIndx;
    }

    /*
       protonation

     */
    private int getChildCharge(int atomIndx, int tindex) {
        if (!chargeFlag) {
            return this.initCharge[atomIndx];
        }
        int i = getDonAccIndex(atomIndx);
        // Atoms outside the donor/acceptor set always keep their input charge.
        if (i == -1) {
            return this.initCharge[atomIndx];
        }
        if ((ActDonorType == 1) || (ActDonorType == 6)) {
            return this.getParentCharge(atomIndx);
        }
        if (tautomerType == 1) {
            // tPath holds the atom path of the move, from tstart at index 0 to tend at the last
            // index.
            int tend = tPath[tindex][(tPath[tindex].length - 1)];
            int tstart = tPath[tindex][0];
            // When tend sends the hydrogen, the charge is left unchanged and taken from the
            // parent.
            if (isHSender(tend)) {
                return this.getParentCharge(atomIndx);
            }
            // A charge shifts only when it reduces an existing charge on an end atom. For example,
            // tend -1 and tstart 0 become 0 and -1. The sum is kept.
            if ((this.initCharge[tend] < 0) || (this.initCharge[tstart] > 0)) {
                int t1Charge = this.initCharge[tend] + 1;
                int t2Charge = this.initCharge[tstart] - 1;
                if (atomIndx == tend) {
                    return t1Charge;
                }
                if (atomIndx == tstart) {
                    return t2Charge;
                }
            }
            // In resonance mode the same shift is applied unconditionally.
            if (this.getResStructures) {
                int t1Charge = this.initCharge[tend] + 1;
                int t2Charge = this.initCharge[tstart] - 1;
                if (atomIndx == tend) {
                    return t1Charge;
                }
                if (atomIndx == tstart) {
                    return t2Charge;
                }
            }
            return this.initCharge[atomIndx];
        }
        else if (tautomerType == 2) {

            int parent1Idx = this.tAtoms[parentT1][i];
            int parent2Idx = this.tAtoms[parentT2][i];
            if (parent1Idx != 0) {
                return this.tCharge[parentT1][i];
            }
            if (parent2Idx != 0) {
                return this.tCharge[parentT2][i];
            }
            if (this.tCharge[parentT1][i] != 0) {
                return this.tCharge[parentT1][i];
            }
            if (this.tCharge[parentT2][i] != 0) {
                return this.tCharge[parentT2][i];
            }
        }
        else if (tautomerType == 3) {

            int tend = tPath[tindex][(tPath[tindex].length - 1)];
            int tstart = tPath[tindex][0];
            if (isHSender(tend)) {
                return this.getParentCharge(atomIndx);
            }
            int tendType = this.getDonAccIndex(tend);
            int tstartType = this.getDonAccIndex(tstart);

            if ((this.tCharge[parentT1][tendType] < 0) ||
                (this.tCharge[parentT1][tstartType] > 0)) {
                int t1Charge = this.tCharge[parentT1][tendType] + 1;
                int t2Charge = this.tCharge[parentT1][tstartType] - 1;
                if (atomIndx == tend) {
                    return t1Charge;
                }
                if (atomIndx == tstart) {
                    return t2Charge;
                }
            }
            if (this.getResStructures) {
                int t1Charge = this.tCharge[parentT1][tendType] + 1;
                int t2Charge = this.tCharge[parentT1][tstartType] - 1;
                if (atomIndx == tend) {
                    return t1Charge;
                }
                if (atomIndx == tstart) {
                    return t2Charge;
                }
            }
            return this.tCharge[parentT1][i];

        }

        return this.initCharge[atomIndx];
    }

    private void setBaseTauCharge(int parentIndx) {
        int da_count = dCount + aCount;
        tCharge[parentIndx] = new int[da_count];
        for (int i = 0;i < da_count; i++) {
            tCharge[parentIndx][i] = this.initCharge[this.getDonAccAtom(i)];
        }
        // Charges start as a copy of the input. The shift applies only when the path end receives
        // the hydrogen and the donor type is not 1, 6 or 7.
        boolean hin = true;
        int tend = tPath[parentIndx][(tPath[parentIndx].length - 1)];
        int tstart = tPath[parentIndx][0];
        if ((ActDonorType == 1) ||
            (ActDonorType == 6) || (ActDonorType == 7)) {
            hin = false;
        }
        if (isHSender(tend)) {
            hin = false;
        }
        if (hin) { //donator

            if (getResStructures) {
                //the charges are shifted unconditionally

                int tendType = this.getDonAccIndex(tend);
                int tstartType = this.getDonAccIndex(tstart);
                tCharge[parentIndx][tstartType] = this.initCharge[tstart] - 1;
                tCharge[parentIndx][tendType] = this.initCharge[tend] + 1;
            }
            else if ((this.initCharge[tend] < 0) || (this.initCharge[tstart] > 0)) {
                int tendType = this.getDonAccIndex(tend);
                int tstartType = this.getDonAccIndex(tstart);
                tCharge[parentIndx][tstartType] = this.initCharge[tstart] - 1;
                tCharge[parentIndx][tendType] = this.initCharge[tend] + 1;
            }
        }
    }

    private void setLTauCharge(int parentIndx, int tindx) {
        int da_count = dCount + aCount;
        tCharge[tindx] = new int[da_count];
        for (int i = 0;i < da_count; i++) {
            tCharge[tindx][i] = tCharge[parentIndx][i];
        }
        // Same rule as setBaseTauCharge, but applied starting from the charges of the parent
        // tautomer.
        boolean hin = true;
        int tend = tPath[tindx][(tPath[tindx].length - 1)];
        int tstart = tPath[tindx][0];
        if ((ActDonorType == 1) ||
            (ActDonorType == 6) || (ActDonorType == 7)) {
            hin = false;
        }
        if (isHSender(tend)) {
            hin = false;
        }
        if (hin) {
            //donator

            int tendType = this.getDonAccIndex(tend);
            int tstartType = this.getDonAccIndex(tstart);
            if (getResStructures) {
                //the charges are shifted unconditionally
                tCharge[tindx][tendType] = tCharge[parentIndx][tendType] + 1;
                tCharge[tindx][tstartType] = tCharge[parentIndx][tstartType] - 1;
            }
            else if ((tCharge[parentIndx][tendType] < 0) ||
                     (tCharge[parentIndx][tstartType] > 0)) {
                tCharge[tindx][tendType] = tCharge[parentIndx][tendType] + 1;
                tCharge[tindx][tstartType] = tCharge[parentIndx][tstartType] - 1;
            }

        }
    }

    /**
     * Merges two tautomers' charges atom by atom. The charge of a parent in which the atom moves
     * wins (parent1 first), then any nonzero parent charge. An entry left unset stays 0.
     */
    private void addCharges(int parent1Indx, int parent2Indx, int tindx) {
        int da_count = dCount + aCount;
        tCharge[tindx] = new int[da_count];
        int parent1Idx;
        int parent2Idx;
        for (int i = 0;i < da_count; i++) {
            parent1Idx = this.tAtoms[parent1Indx][i];
            parent2Idx = this.tAtoms[parent2Indx][i];
            if (parent1Idx != 0) {
                tCharge[tindx][i] = tCharge[parent1Indx][i];
            }
            else if (parent2Idx != 0) {
                tCharge[tindx][i] = tCharge[parent2Indx][i];
            }
            else if (tCharge[parent1Indx][i] != 0) {
                tCharge[tindx][i] = tCharge[parent1Indx][i];
            }
            else if (tCharge[parent2Indx][i] != 0) {
                tCharge[tindx][i] = tCharge[parent2Indx][i];
            }
        }
    }

    private void setBaseHCount(int parentIndx) {
        int da_count = dCount + aCount;
        tHCount[parentIndx] = new int[da_count];
        tExpHCount[parentIndx] = new int[da_count];
        for (int i = 0;i < da_count; i++) {
            int atomIndx = getDonAccAtom(i);
            tHCount[parentIndx][i] = this.initHCount[atomIndx];
            tExpHCount[parentIndx][i] = this.initExpHCount[atomIndx];
        }
        // A hydrogen moves from tend to tstart only when tend sends the hydrogen, the run is not
        // in resonance mode, and the donor type is not 1, 2, 6, 7 or 8.
        boolean hin = true;
        int tend = tPath[parentIndx][(tPath[parentIndx].length - 1)];
        int tstart = tPath[parentIndx][0];
        if ((ActDonorType == 1) ||
            (ActDonorType == 2) || (ActDonorType == 6) ||
            (ActDonorType == 8) || (ActDonorType == 7)) {
            hin = false;
        }
        if (getResStructures) {
            hin = false;
        }
        if (!isHSender(tend)) {
            hin = false;
        }
        if (hin) {
            int tendType = this.getDonAccIndex(tend);
            int tstartType = this.getDonAccIndex(tstart);
            // When both ends are neutral, one hydrogen moves: tend loses 1 and tstart gains 1. The
            // explicit hydrogen codes are recomputed only when tend carried explicit hydrogens.
            if ((this.initCharge[tend] == 0) && (this.initCharge[tstart] == 0)) {
                tHCount[parentIndx][tstartType] = this.initHCount[tstart] + 1;
                tHCount[parentIndx][tendType] = this.initHCount[tend] - 1;
                if (initExpHCount[tend] != 0) {
                    tExpHCount[parentIndx][tendType] = setExpHDTCount(initExpHCount[tend],
                            initExpHCount[tstart], -1);
                    tExpHCount[parentIndx][tstartType] = setExpHDTCount(initExpHCount[tend],
                            initExpHCount[tstart], 1);
                }

            }
            //donator
            else if ((this.initCharge[tend] == 0) && (this.initCharge[tstart] != 0)) {
                // A charged start atom receives the hydrogen only for methyl donors.
                if (methylDonor) {

                    tHCount[parentIndx][tstartType] = this.initHCount[tstart] + 1;
                    tHCount[parentIndx][tendType] = this.initHCount[tend] - 1;
                    if (initExpHCount[tend] != 0) {
                        tExpHCount[parentIndx][tendType] = setExpHDTCount(initExpHCount[tend],
                                initExpHCount[tstart], -1);
                        tExpHCount[parentIndx][tstartType] = setExpHDTCount(initExpHCount[tend],
                                initExpHCount[tstart], 1);
                    }
                }
            }
        }
    }

    private void setLTauHCount(int parentIndx, int tindx) {
        int da_count = dCount + aCount;
        tHCount[tindx] = new int[da_count];
        tExpHCount[tindx] = new int[da_count];
        for (int i = 0;i < da_count; i++) {
            tHCount[tindx][i] = tHCount[parentIndx][i];
            tExpHCount[tindx][i] = tExpHCount[parentIndx][i];
        }
        boolean hin = true;
        int tend = tPath[tindx][(tPath[tindx].length - 1)];
        int tstart = tPath[tindx][0];
        if ((ActDonorType == 1) ||
            (ActDonorType == 2) ||
            (ActDonorType == 6) || (ActDonorType == 8) ||
            (ActDonorType == 7)) {
            hin = false;
        }
        if (getResStructures) {
            hin = false;
        }
        if (!isHSender(tend)) {
            hin = false;
        }
        if (hin) {
            int tendType = this.getDonAccIndex(tend);
            int tstartType = this.getDonAccIndex(tstart);
            int chEnd = 0;
            int chStart = 0;
            // Charges are read from the parent tautomer when charges are tracked, and otherwise
            // from the input. They must be computed before this call.
            if (chargeFlag) {
                chEnd = this.tCharge[parentIndx][tendType];
                chStart = this.tCharge[parentIndx][tstartType];
            }
            else {
                chEnd = this.initCharge[tend];
                chStart = this.initCharge[tstart];
            }

            // Both ends neutral: one hydrogen moves from tend to tstart, as in setBaseHCount.
            if ((chEnd == 0) && (chStart == 0)) {
                tHCount[tindx][tendType] = tHCount[parentIndx][tendType] - 1;
                tHCount[tindx][tstartType] = tHCount[parentIndx][tstartType] + 1;

                if (tExpHCount[parentIndx][tendType] != 0) {
                    tExpHCount[tindx][tendType] = setExpHDTCount(tExpHCount[parentIndx][tendType],
                            tExpHCount[parentIndx][tstartType], -1);
                    tExpHCount[tindx][tstartType] = setExpHDTCount(tExpHCount[parentIndx][tendType],
                            tExpHCount[parentIndx][tstartType], 1);
                }

            }
            else if ((chEnd == 0) && (chStart != 0)) { //donator

                if (methylDonor) {
                    tHCount[tindx][tendType] = tHCount[parentIndx][tendType] - 1;
                    tHCount[tindx][tstartType] = tHCount[parentIndx][tstartType] + 1;
                    if (tExpHCount[parentIndx][tendType] != 0) {
                        tExpHCount[tindx][tendType] = setExpHDTCount(tExpHCount[parentIndx][tendType],
                                tExpHCount[parentIndx][tstartType], -1);
                        tExpHCount[tindx][tstartType] = setExpHDTCount(tExpHCount[parentIndx][tendType],
                                tExpHCount[parentIndx][tstartType], 1);
                    }
                }
            }
        }
    }

}
