package beldetia.calculations;
import beldetia.common.util.MProgressMonitor;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

public class Tautomerization {
    private MProgressMonitor progressMonitor = null;
    Molecule mol;
    Molecule oMol;
    private Charge charge;
    private boolean criticalError;

    int[][] cHtab; // connection table
    int dCount;
    int aCount;

    protected int[][] tAtoms; // tautomers
    protected int[][] tPath;
    protected int[][] latentPath;

    int atomCount;
    int[] sumTautomer;
    int tautomerCount;
    int latentTauCount;
    int[][] di;
    int[][] tCharge; // tautomers atom charge
    int[][] tHCount; // tautomers H count
    int[][] tExpHCount;
    int[][] tECount; // tautomers atom e count
    int[][] tLPCount; // tautomers atom lone pair count
    int[][] tRCount;
    int[][] implicitRCount;
    int[] initECount; // input electron sum
    int[] nbCount;
    int[] protonC; // atomic numbers of the atoms
    int[][][] tCtab; // tautomers connection table
    int[][][] tBtab; // tautomers bond table
    int aSize; // tautomers max size

    double pH = Double.NaN;
    double calcStatus;

    int Tmax = 5000;
    boolean chargeFlag; // molecule already charged
    boolean radicalExist; // molecule has free radical
    int ActDonorType, ActAcceptorType;

    boolean allowSymmetryFiltering = true;
    boolean getResStructures = false;
    boolean getMajorRestructures = true;
    boolean dominantTautomerization = false;
    int parentT1;
    int tautomerType;
    int tCount;
    boolean canTaur, canReso;
    boolean dominantTauDistCalc = false;
    boolean structError;
    int[] parityOfAtom;
    int[][] tauCouples;

    boolean ringChainTau = true;
    int tRingCount;
    int actAtomIndx;
    boolean ratTau = false;
    private boolean isProtein = false;
    int[] TdegCount;

    private void deleteChiralLabel() {
        int atomParity, type;
        atomParity = type = 0;

        // For an absolute-stereo molecule, only the input chirality is stored and the flag is
        // cleared; no per-atom parity is recorded.
        if (oMol.isAbsStereo()) {
            setInputChirality();
            oMol.setAbsStereo(false);
            return;
        }

        for (int i = 0; i < atomCount; i++) {
            atomParity = getInputLocalParity(i);
            MolAtom atom = oMol.getAtom(i);
            type = atom.getStereoGroupType();

            // Every atom with nonzero parity is recorded in parityOfAtom, which must be at least
            // atomCount long. Donor and acceptor atoms also lose their stereo group type.
            if (isDonor(i)) {
                if (atomParity != 0) {
                    parityOfAtom[i] = atomParity;
                    if (type != 0) {
                        atom.setStereoGroupType(0);
                    }
                }
            } else if (isAcceptor(i)) {
                if (atomParity != 0) {
                    parityOfAtom[i] = atomParity;
                    if (type != 0) {
                        atom.setStereoGroupType(0);
                    }
                }
            } else {
                if (atomParity != 0) {
                    parityOfAtom[i] = atomParity;
                }
            }
        }
    }

    /**
     * Proteins return at once and leave the results of any earlier run in place.
     */
    public void createDACouples() {
        if (isProtein) {
            return;
        }

        calculateDACouples();
    }

    private boolean isTauAbleMolecule() {
        initCalc();

        if (criticalError) {
            return false;
        }

        if (structError) {
            charge.setCriticalErrorFlag(true);
            return false;
        } else if (charge.getCriticalErrorFlag()) {
            return false;
        } else {
            return isTauAble();
        }
    }

    private void calculateDACouples() {
        if (!getResStructures && ratTau) {
            setRatTauConditions(true);
        }

        initCalc();

        tautomerCount = 0;
        latentTauCount = 0;
        tCount = 0;
        tRingCount = 0;

        if (criticalError) {
            return;
        }

        if (structError) {
            charge.setCriticalErrorFlag(true);
            return;
        } else if (charge.getCriticalErrorFlag()) {
            return;
        }

        if (isTauAble()) {
            initProgressMonitor();
            setProgressValue(10);

            setDACalcVariables();

            createSimpleTautomers();
            setProgressValue(35);
            createCombinedTautomers();

            if (latentTauCount == 0) {
                setProgressValue(65);
            } else {
                setProgressValue(40);
            }

            // Latent tautomers are skipped only when major resonance structures are requested and
            // canReso is set.
            boolean latentFlag = true;
            if (getResStructures && getMajorRestructures) {
                if (canReso) {
                    latentFlag = false;
                }
            }

            if (latentFlag) {
                createLatentTautomers();
                tautomerType = -1; // full tautomerization
            }
            setProgressValue(70);

            if (allowSymmetryFiltering) {
                postFiltering();
            }

            if (ringChainTau) {
                countRingChainTautomers();
            }

            setProgressValue(75);

            double nrDegCount = 0;
            int degreeFilter = 0;
            if (allowSymmetryFiltering) {
                for (int i = 0; i < TdegCount.length; i++) {
                    nrDegCount += TdegCount[i];
                    if (TdegCount[i] != 0) {
                        degreeFilter += 1;
                    }
                }
            }
            int expTauCount = getExpectedTauCount();

        } else {
            initProgressMonitor();
            if (ringChainTau) {
                countRingChainTautomers();
            }
        }

        setProgressValue(100);

        // A distribution run for dominant tautomerization happens only once pH has been set, since
        // NaN means unset.
        if (dominantTauDistCalc) {
            calcTautomerDistr();
        } else if (dominantTautomerization) {
            if (!Double.isNaN(pH)) {
                calcTautomerDistr();
            }
        }

        if (!getResStructures && ratTau) {
            setRatTauConditions(false);
        }
    }

    private boolean isRxnMolecule() {
        if (mol instanceof RxnMolecule) return true;
        else return false;
    }

    private boolean isTauAble() {
        if (isRxnMolecule()) {
            return false;
        } else if (dCount > 0 && aCount > 0) {
            return true;
        } else if ((aCount > 0 || dCount > 0) && (chargeFlag)) {
            return true;
        } else if ((aCount > 0 || dCount > 0) && (canTaur)) {
            return true;
        } else if ((aCount > 0 || dCount > 0) && (radicalExist)) {
            return true;
        } else if (dCount > 1 || aCount > 1) {
            return true;
        } else {
            return false;
        }
    }

    private void setDACalcVariables() {
        // The +1 leaves one spare row beyond getSize. Dominant tautomerization caps the row count
        // at 500, and at Tmax as well if Tmax is lower.
        aSize = getSize(dCount, aCount) + 1;

        if (dominantTautomerization) {
            if (aSize > 500) {
                aSize = 500;
                if (aSize > Tmax) {
                    aSize = Tmax;
                }
            }
        }

        int totAtom = dCount + aCount;

        // tAtoms rows are allocated in full here. The other per-tautomer rows stay null until a
        // tautomer is built into them.
        tAtoms = new int[aSize][totAtom];

        latentPath = new int[aSize][];
        tPath = new int[aSize][];

        tCtab = new int[aSize][][];
        tBtab = new int[aSize][][];

        tCharge = new int[aSize][];

        tHCount = new int[aSize][];
        tExpHCount = new int[aSize][];
        tECount = new int[aSize][];
        tLPCount = new int[aSize][];
        tRCount = new int[aSize][];
        implicitRCount = new int[aSize][];

        sumTautomer = new int[totAtom];
        tauCouples = new int[aSize][2];
    }

    /**
     * The table size grows as the fourth power of the donor and acceptor counts. For example, with
     * dCount 3 and aCount 2 the size is 3^4 = 81. With chargeFlag set it is 3*3*2*3 = 54, then
     * tripled to 162. With two donors and two acceptors it is 16, which falls under 60 and becomes
     * 100.
     */
    private int getSize(int dCount, int aCount) {
        int size = 0;
        int diff = (dCount > aCount) ? dCount - aCount : aCount - dCount;

        if (diff != 0) {
            if (dCount > aCount) {
                size = (dCount * dCount * dCount * dCount);
            } else {
                size = (aCount * aCount * aCount * aCount);
            }
        } else {
            size = (dCount * aCount * dCount * aCount);
        }

        // This overrides the block above. When one side is empty, only the other side's count is
        // raised to the fourth power. With chargeFlag, the larger count appears three times and
        // the smaller once.
        if (dCount == 0) {
            size = (aCount * aCount * aCount * aCount);
        } else if (aCount == 0) {
            size = (dCount * dCount * dCount * dCount);
        } else if (chargeFlag) {
            if (aCount > dCount) {
                size = (aCount * aCount * dCount * aCount);
            } else if (dCount > aCount) {
                size = (dCount * dCount * aCount * dCount);
            }
        }

        if (chargeFlag || radicalExist) {
            size = 3 * size;
        }

        // The Tmax clamp runs before the floor of 100. With the default Tmax of 5000, the result
        // always lies between 60 and 5000.
        if (size > Tmax) {
            size = Tmax;
        }
        if (size < 60) {
            size = 100;
        }

        return size;
    }

    /**
     * Each call replaces the monitor with a fresh instance on a 0–100 scale.
     */
    private void initProgressMonitor() {
        if (progressMonitor != null) {
            progressMonitor = progressMonitor.newInstance();
            progressMonitor.initProgressMonitor("calculation in progress ...", 0, 100);
        }
        setProgressValue(0);
    }

    private void setProgressValue(double v) {
        calcStatus = v;
        if (progressMonitor != null) {
            // The cast truncates, so 39.9 is reported as 39.
            progressMonitor.setProgressValue((int) calcStatus);
        }
    }

    private void incProgressValue(double v) {
        setProgressValue(calcStatus + v);
    }

    /**
     * Clears row n over dCount+aCount columns, matching the width set in setDACalcVariables.
     */
    private void resetTa(int n) {
        int dCount = this.dCount;
        int aCount = this.aCount;

        int totAtom = dCount + aCount;

        for (int j = 0; j < totAtom; j++) {
            tAtoms[n][j] = 0;
        }
    }

    // builds the connection table of tautomer t from the atoms marked in di,
    // then its bond table
    private void setTautomer(int t) {
        tCtab[t] = new int[atomCount][];
        tBtab[t] = new int[atomCount][];

        for (int i = 0; i < atomCount; i++) {
            if (di[i][0] == 1) {
                int k = 0;
                for (int j = 0; j < cHtab[i].length; j++) {
                    int nb = cHtab[i][j];
                    // modify connection table
                    if (nb < atomCount) {
                        if (di[nb][0] == 1) {
                            k += 1;
                        }
                    }
                }

                tCtab[t][i] = new int[k];
                k = 0;
                for (int j = 0; j < cHtab[i].length; j++) {
                    int nb = cHtab[i][j];
                    // modify connection table
                    if (nb < atomCount) {
                        if (di[nb][0] == 1) {
                            tCtab[t][i][k] = nb;
                            k += 1;
                        }
                    }
                }
            }
        }
        // modify bond table
        setEmptyTBtab(t);
        setNewTBtab(t);
    }

    /**
     * Writes the bonds at both ends of tPath[tIndex]. The first path bond gets the acceptor bond
     * type and the last gets the donor bond type. The path needs at least two atoms; with exactly
     * two, the donor type overwrites the acceptor type.
     */
    private void setNewTBtab(int tIndex) {
        int begin, next;
        int act_CtabIndex = 0;

        begin = tPath[tIndex][0];
        next = tPath[tIndex][1];

        act_CtabIndex = getTCtabIndex(begin, next, tIndex);
        // tBtab keeps one entry per direction, so every bond is written in both atoms' rows.
        tBtab[tIndex][begin][act_CtabIndex] = getAccBtype(begin, next);

        act_CtabIndex = getTCtabIndex(next, begin, tIndex);
        tBtab[tIndex][next][act_CtabIndex] = getAccBtype(begin, next);

        int length = tPath[tIndex].length;
        begin = tPath[tIndex][length - 2];
        next = tPath[tIndex][length - 1];

        act_CtabIndex = getTCtabIndex(begin, next, tIndex);
        tBtab[tIndex][begin][act_CtabIndex] = getDonorBtype(begin, next);
        act_CtabIndex = getTCtabIndex(next, begin, tIndex);
        tBtab[tIndex][next][act_CtabIndex] = getDonorBtype(begin, next);

        // set fixable, non fixable, empty bond in tBtab
        setFixableSingleCarbonBond(tIndex);
        setFixAbleDonors(tIndex, next);
        setLatentFixablePAthBond(next, tPath[tIndex][0], tIndex);
        setNotFixBonds(tIndex);
        setTRestBonds(tIndex);
    }

    /**
     * Acts only when the parent bond between the first two path atoms differs from its resonant
     * type. Interior path bonds with a resonant type of 0 or less then alternate around their
     * parent type. The first is +1 when the parent type exceeds the resonant one, otherwise -1.
     * For example, parent 2 against resonant 1 gives +1, -1, +1 along the path.
     */
    private void setLatentFixablePAthBond(int begin, int act, int tI) {
        int length = tPath[tI].length;
        int _end = tPath[tI][1];
        int rBond = getResonantBondType(act, _end, tI);
        int inputCol = -1, act_CtabIndex;

        int parentBCol = getParentBType(act, _end);

        if (parentBCol != rBond) {
            boolean flip = parentBCol > rBond;
            int cbegin = -1;
            int cnext = -1;
            int parB = 0;

            for (int i = 1; i < length - 2; i++) {
                cbegin = tPath[tI][i];
                cnext = tPath[tI][i + 1];

                int rBCol = getResonantBondType(cbegin, cnext, tI);

                if (rBCol <= 0) {
                    act_CtabIndex = getTCtabIndex(cbegin, cnext, tI);
                    int act_CtabIndex2 = getTCtabIndex(cnext, cbegin, tI);
                    parB = getParentBType(cbegin, cnext);

                    if (flip) { // fixable path bond
                        tBtab[tI][cbegin][act_CtabIndex] = parB + 1;
                        tBtab[tI][cnext][act_CtabIndex2] = parB + 1;
                    } else {
                        tBtab[tI][cbegin][act_CtabIndex] = parB - 1;
                        tBtab[tI][cnext][act_CtabIndex2] = parB - 1;
                    }
                    flip = !flip;
                }
            } // endfor

            // setting other fixable atoms
            cbegin = -1;
            for (int i = 0; i < length - 1; i++) {
                cbegin = tPath[tI][i];
                cnext = tPath[tI][i + 1];

                for (int j = 0; j < cHtab[cbegin].length; j++) {
                    int nb = cHtab[cbegin][j];

                    if (isPathAtom(nb, tI) && nb != cnext && nb != inputCol) {
                        act_CtabIndex = getTCtabIndex(cbegin, nb, tI);
                        parB = getParentBType(cbegin, nb);
                        tBtab[tI][cbegin][act_CtabIndex] = parB;

                        int act_CtabIndex2 = getTCtabIndex(nb, cbegin, tI);
                        tBtab[tI][nb][act_CtabIndex2] = tBtab[tI][cbegin][act_CtabIndex];
                    }
                }

                inputCol = cbegin;
            }
        }
    }


    private void setFixableSingleCarbonBond(int t) {
        int nb = -1;
        for (int i = 0; i < atomCount; i++) {
            if (isArA(i)) {
                if (cHtab[i].length == 3) { // atoms with three neighbours
                    int k = getAraNbCount(i);
                    if (k == 3) {
                        // Integer division, so an electron count of 4 or 5 passes. All bonds of
                        // such a carbon in tautomer t are set to 1.
                        if (initECount[i] / 2 == 2 && protonC[i] == 6) {
                            if (tCtab[t][i] != null) {
                                for (int j = 0; j < tCtab[t][i].length; j++) {
                                    nb = tCtab[t][i][j];
                                    int act_CtabIndex = getTCtabIndex(i, nb, t);
                                    tBtab[t][i][act_CtabIndex] = 1;
                                    act_CtabIndex = getTCtabIndex(nb, i, t);
                                    tBtab[t][nb][act_CtabIndex] = 1;
                                }
                            }
                        } else if (isResonantDBExist(i, t)) {
                            if (protonC[i] == 6) {
                                if (tCtab[t][i] != null) {
                                    for (int j = 0; j < tCtab[t][i].length; j++) {
                                        nb = tCtab[t][i][j];

                                        // Here the bond to actAtomIndx keeps its current value.
                                        if (nb != actAtomIndx) {
                                            int act_CtabIndex = getTCtabIndex(i, nb, t);
                                            tBtab[t][i][act_CtabIndex] = 1;
                                            act_CtabIndex = getTCtabIndex(nb, i, t);
                                            tBtab[t][nb][act_CtabIndex] = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void setFixAbleDonors(int t, int act) {
        int nb = -1;
        int act_CtabIndex = 0;

        // When resonance structures are requested for donor type 2 on an aromatic C or Si, all
        // bonds of act become 1. The index j is valid for tBtab because it walks tCtab[t][act];
        // the mirror entry is found through getTCtabIndex.
        if (getResStructures && isArA(act) && ActDonorType == 2) {
            int prot = protonC[act];
            if (prot == 6 || prot == 14) { // C or Si
                for (int j = 0; j < tCtab[t][act].length; j++) {
                    nb = tCtab[t][act][j];
                    tBtab[t][act][j] = 1;
                    act_CtabIndex = getTCtabIndex(nb, act, t);
                    tBtab[t][nb][act_CtabIndex] = tBtab[t][act][j];
                }
            }
        }

        // Only atoms whose row is still entirely -100 are fixed. Type 1 additionally handles mixed
        // aromatic–aliphatic rows, and types 1 and 3 exclude act itself. An atom with three
        // neighbours is fixed only when its parent charge is 0.
        if (tautomerType == 1) {
            for (int i = 0; i < atomCount; i++) {
                if (isArA(i)) {
                    if (tCtab[t][i] != null) {
                        boolean fix = false;
                        boolean araAli = false;

                        boolean singleBond = isSingleBonded(i);

                        if (!isEmptyBond(t, i)) {
                            if (isFixableAraAliBond(t, i)) {
                                araAli = true;
                            } else {
                                fix = false;
                            }
                        } else {
                            if (i == act) {
                                fix = false;
                            } else if (isDonor(i) && singleBond) {
                                fix = true;
                            } else if (getParentRCount(i) > 0 && singleBond) {
                                fix = true;
                            } else if (nbCount[i] == 2) {
                                if (singleBond) {
                                    fix = true;
                                }
                            } else if (nbCount[i] == 3 && singleBond) {
                                if (getParentCharge(i) == 0) {
                                    fix = true;
                                }
                            }
                        }

                        if (fix) {
                            for (int j = 0; j < tCtab[t][i].length; j++) {
                                nb = tCtab[t][i][j];
                                tBtab[t][i][j] = getUnUsedBondType(i, nb);

                                act_CtabIndex = getTCtabIndex(nb, i, t);
                                tBtab[t][nb][act_CtabIndex] = tBtab[t][i][j];
                            }
                        } else if (araAli) {
                            for (int j = 0; j < tCtab[t][i].length; j++) {
                                nb = tCtab[t][i][j];

                                if (isArA(nb)) {
                                    tBtab[t][i][j] = getParentBType(i, nb);

                                    act_CtabIndex = getTCtabIndex(nb, i, t);
                                    tBtab[t][nb][act_CtabIndex] = tBtab[t][i][j];
                                }
                            }
                        }
                    }
                }
            }
        } else if (tautomerType == 2) {
            boolean fix;
            for (int i = 0; i < atomCount; i++) {
                if (isArA(i)) {
                    if (tCtab[t][i] != null) {
                        fix = false;
                        boolean singleBond = isSingleBonded(i);

                        if (!isEmptyBond(t, i)) {
                            fix = false;
                        } else if (isDonor(i) && singleBond) {
                            fix = true;
                        } else if (getParentRCount(i) > 0 && singleBond) {
                            fix = true;
                        } else if (nbCount[i] == 2) {
                            if (singleBond) {
                                fix = true;
                            }
                        } else if (nbCount[i] == 3 && singleBond) {

                            if (getParentCharge(i) == 0) {
                                fix = true;
                            }
                        }

                        if (fix) {
                            for (int j = 0; j < tCtab[t][i].length; j++) {
                                nb = tCtab[t][i][j];
                                tBtab[t][i][j] = getUnUsedBondType(i, nb);

                                act_CtabIndex = getTCtabIndex(nb, i, t);
                                tBtab[t][nb][act_CtabIndex] = tBtab[t][i][j];
                            }
                        }
                    }
                }
            }
        } else if (tautomerType == 3) {
            boolean fix;
            for (int i = 0; i < atomCount; i++) {
                if (isArA(i)) {
                    if (tCtab[t][i] != null) {
                        fix = false;
                        boolean singleBond = isSingleBonded(i);

                        if (!isEmptyBond(t, i)) {
                            fix = false;
                        } else {
                            if (i == act) {
                                fix = false;
                            } else if (isDonor(i) && singleBond) {
                                if (isParentDonorNow(i, parentT1)) {
                                    fix = true;
                                }
                            } else if (getParentRCount(i) > 0 && singleBond) {
                                fix = true;
                            } else if (nbCount[i] == 2) {
                                if (singleBond) {
                                    fix = true;
                                }
                            } else if (nbCount[i] == 3 && singleBond) {

                                if (getParentCharge(i) == 0) {
                                    fix = true;
                                }
                            }
                        }

                        if (fix) {
                            for (int j = 0; j < tCtab[t][i].length; j++) {
                                tBtab[t][i][j] = getParentBondType(i, j, parentT1);

                                nb = tCtab[t][i][j];
                                act_CtabIndex = getTCtabIndex(nb, i, t);
                                tBtab[t][nb][act_CtabIndex] = tBtab[t][i][j];
                            }
                        }
                    }
                }
            }
        }

    }

    private boolean isEmptyBond(int tautomerIndex, int atomIndex) {
        for (int i = 0; i < tCtab[tautomerIndex][atomIndex].length; i++) {
            int act_bColor = tBtab[tautomerIndex][atomIndex][i];
            if (act_bColor != -100) {
                return false;
            }
        }
        return true;
    }

    private boolean isFixableAraAliBond(int t, int atom) {
        boolean aliBond = false;

        for (int j = 0; j < tCtab[t][atom].length; j++) {
            int nb = tCtab[t][atom][j];
            int act_bColor = tBtab[t][atom][j];

            if (act_bColor != -100) {
                if (isArA(nb)) {
                    return false;
                } else {
                    aliBond = true;
                }
            } else {
                boolean inputPathBond = isPathBond(atom, nb, t);

                if (inputPathBond) {
                    return false;
                }
            }
        }

        return aliBond;
    }

    private boolean isSingleBonded(int atom) {
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];

            if (nb < atomCount) {
                int pbcol = getParentBType(nb, atom);
                if (pbcol == -1) {
                    MolBond x = getBond(nb, atom);
                    pbcol = x.getType();
                }

                if (pbcol != 1) {
                    return false;
                }
            }

        }

        return true;
    }

    private int getDonorBtype(int begin, int act) {
        int bcol = getBondType(begin, act);

        if (bcol > 3) {
            if (ActDonorType == 1) {
                return 2;
            } else if (ActDonorType == 2) {
                return 1;
            } else if (ActDonorType == 3) {
                return 2;
            } else if (ActDonorType == 6) {
                return 1;
            } else if (ActDonorType == 8) {
                bcol = getParentBType(act, begin);
                return bcol;
            }
        } else {
            if (ActDonorType == 1) {
                return bcol + 1;
            } else if (ActDonorType == 2) {
                return bcol - 1;
            } else if (ActDonorType == 3) {
                return bcol + 1;
            } else if (ActDonorType == 6) {
                return bcol - 1;
            } else if (ActDonorType == 8) {
                return bcol;
            } else if (ActDonorType == 7) {
                return bcol + 1;
            }
        }

        return -1;
    }

    private int getAccBtype(int next, int end) {
        int bcol = getBondType(next, end);

        if (bcol > 3) {
            if (ActAcceptorType == 4) {
                return 2;
            } else if (ActAcceptorType == 5) {
                return 1;
            } else if (ActAcceptorType == 3) {
                return 1;
            } else if (ActAcceptorType == 6) {
                return 1;
            } else if (ActAcceptorType == 8) {
                bcol = getParentBType(next, end);
                return bcol;
            }
        } else {
            if (ActAcceptorType == 4) {
                return bcol + 1;
            } else if (ActAcceptorType == 5) {
                return bcol - 1;
            } else if (ActAcceptorType == 3) {
                if (isArA(next)) {
                    return 1;
                } else {
                    return bcol - 1;
                }
            } else if (ActAcceptorType == 6) {
                return bcol - 1;
            } else if (ActAcceptorType == 8) {
                return bcol;
            } else if (ActAcceptorType == 7) {
                return bcol + 1;
            }
        }

        return -1;
    }

    /**
     * True only when act is an aromatic neighbour of i, the tautomer type is 1, and the input bond
     * is aromatic (type 4).
     */
    private boolean isArabondFixable(int i, int act, int t) {
        if (isArA(i)) {
            for (int j = 0; j < cHtab[i].length; j++) {
                int nb = cHtab[i][j];
                if (nb == act && isArA(nb)) {
                    if (tautomerType == 1) {
                        int bType = getInputBondType(i, nb);
                        if (bType == 4) { // aromatic

                            if (isFixedAra(i, act, t)) {
                                return true;
                            }
                            if (isFixedAra(act, i, t)) {
                                return true;
                            }

                            if (isDBExist(i, t)) {
                                return true;
                            }

                            if (isDBExist(act, t)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }
}
