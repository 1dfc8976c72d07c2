package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class Tautomerization {

    // ==================================================================================
    // == INTERNAL VARIABLES ==
    // ==================================================================================

    private Molecule inputMol;
    Molecule mol;
    Molecule oMol;
    Molecule neutraloMol;

    MolAtom[] oAtoms;

    int[] atomIndexMap;
    boolean storeAtomIndex;

    // D&A values needed for tautomer generation in BeldeTia algorithm
    Interaction HBDA;

    private Charge charge;
    private PolarGroups polarGroups;
    private boolean criticalError;
    private RingAnalyzer rings;
    int[][] cHtab;
    int[][] ocHtab;

    int[] Acceptors;
    int[] Donors;
    int dCount;
    int aCount;
    int atomCount;
    int tautomerCount;
    int[] tExist;
    // tExist - array of the index numbers of the possible tautomers
    int[] initCharge;
    // initial charge of each atom
    double pH = Double.NaN;
    int Tmax = 5000;
    boolean tauStop;
    boolean latentTauStop;
    boolean chargeFlag;
    boolean radicalExist;
    boolean postFilterStep;
    boolean chargeResonance = true;
    boolean allowSymmetryFiltering = true;
    boolean getResStructures = false;
    boolean dominantTautomerization = false;

    int[] IslandIndex;
    // to separate "tautomeric islands" in the molecule
    boolean canTaur;
    boolean canReso;

    boolean majorTautomericFormAvailable;
    boolean pHTauDistAvailable;
    boolean dominantTauDistCalc = false;

    int[] shortTauIndex;
    boolean molSymmetry;

    int pL = 4;
    // permitted path length
    protected boolean protectExpH = true;
    boolean protectAromacity = true;
    boolean oneCR4Allowed = false;
    boolean protectCharge = true;
    boolean excludeAntiAromaticity = true;
    boolean impHFlag = true;
    boolean tauError;

    boolean sTStop;
    boolean cTStop;
    boolean lTStop;

    // number of aromatic atoms
    int araCount;
    int islandCount;
    boolean genericCalc;

    int [] CAtIndx;
    int []indxShift;
    int [] newOldIndexMap;
    int [] oldNewIndexMap;
	int[] aA;

    boolean ketenAllowed = true;
    boolean protectStableGroups = false;
    boolean protectEsterGroups = true;
    boolean protectAmideGroups = false;
    boolean protectSulfuracidGroups = false;
    boolean protectCOOH = false;
    boolean protectAraDiaza = false;
    boolean stdCanonic = false;
    boolean resonanceRecomended;
    boolean oMolNeutralized;
    boolean noResonant;
    int expHCount;
    boolean partialNeutralization = false;
    boolean showWigglyBond = true;
    boolean ringChainTau = true;
    int actTindex;
    boolean ratTau = false;
    boolean[] osetting;
    int opL;
    boolean allTau = true;
    private boolean isProtein = false;
    private boolean canResCanTaur = false;
    boolean exAD;
    int[] exADCouples;
    boolean majorTauSearching = false;

     // =================
    // Boolean setters and getters
    public void setTakeMajorTautomer(boolean flag) {
        majorTauSearching = flag;
    }

    /** Sets the flag for storing the index mapping between the original molecule and
     * the implicitized molecule.
     */
    public void setStoreAtomIndex(boolean flag) {
        storeAtomIndex = flag;
    }

    public int[] getAtomIndexMap() {
        return atomIndexMap;
    }

    // =================

    public void setpH(double pH) {
        this.pH = pH;
    }

    public void setMaxSpeciesCount(int fluenceMaxSpecies) {
        // Stores one less than the requested count, so 100 gives Tmax 99.
        Tmax = fluenceMaxSpecies - 1;
    }

    public boolean getCriticalErrorFlag() {
        // HBDA is created only in calcDonorAcceptorSites. When initCalc stopped before reaching
        // it, the flag set there (tauError) is reported instead of criticalError.
        if(HBDA != null)
            return criticalError;
        else
            return tauError;
    }
    
    public void setCriticalErrorFlag(boolean flag) {
        criticalError = flag;
    }

    protected void setCanTaur(boolean flag) {
        canTaur = flag;
    }

    protected void setCanReso(boolean flag) {
        canReso = flag;
    }

    /**
     * Index tautomerCount stands for the input form, rebuilt from oMol; lower indices are
     * generated tautomers. For proteins only index 0 yields a molecule, and every other index
     * gives null.
     */
    public Molecule getTMolecule(int index) {

            if (isProtein) {
                if (index == 0) {

                    Molecule mol1 = mol.cloneMoleculeWithDocument();
                    return mol1;
                } else {
                    return null;
                }
            }

        if (getCriticalErrorFlag()) {
            return null;
        }

            if (ringChainTau) {
                index = calcParentTauIndex(index);
                actTindex = index;
            }

           // When pH is set but no pH distribution is available, nothing is returned here and the
           // index is resolved by the generic path below.
           if (dominantTautomerization && !Double.isNaN(pH)) {
            if (pHTauDistAvailable && tautomerCount > 0) {
                return getpHTauMolecule(shortTauIndex[index]);
            }
        } else if (dominantTautomerization && majorTautomericFormAvailable) {
            if (tautomerCount > 0) {
                index = shortTauIndex[index];
            } else if (tautomerCount == 0) {
                if (isRxnMolecule()) {
                    setInputCatIndex();
                    return inputMol;
                }

                Molecule mol1 = this.oMol.cloneMoleculeWithDocument();
                if (protectExpH) setExplicitHydrogens(mol1, -1); 
                setWigglyBond(mol1);
                return mol1;
            }
        }
       
        // With no tautomers and no ring-chain handling, inputMol itself is returned rather than a
        // copy, so changes made by the caller reach this object.
        if (tautomerCount == 0) {
            if (!ringChainTau) {
                setInputCatIndex();
                return inputMol;
            } else {
                if (getRingTauFlag()) {
                    Molecule mol1 = this.oMol.cloneMoleculeWithDocument();
                    createRingChainTautomers(mol1,-1);
                    if (protectExpH) setExplicitHydrogens(mol1, -1);
                    setWigglyBond(mol1);
                    return mol1;
                }
            }
        }

        // Each call adds an equal share, so tautomerCount calls add 25 in total; with 50 tautomers
        // each call adds 0.5.
        incProgressValue(25.0 / tautomerCount);

        if (allowSymmetryFiltering) {
            if (index == tautomerCount) {
                Molecule mol1 = this.oMol.cloneMoleculeWithDocument();
                if(getRingTauFlag()) createRingChainTautomers(mol1,-1);
                if (protectExpH) setExplicitHydrogens(mol1, -1);
                setWigglyBond(mol1);
                return mol1;
            } else {
                return createTMolecule(tExist[index], true);
            }
        } else {
            if (index == tautomerCount) {
                Molecule mol1 = this.oMol.cloneMoleculeWithDocument();
                if(getRingTauFlag()) createRingChainTautomers(mol1,-1);
                if (protectExpH) setExplicitHydrogens(mol1, -1);
                return setWigglyBond(mol1);
            } else {
                return createTMolecule(index, true);
            }
        }

    }

    /**
     * Falls back to the unfiltered index when no filter table exists or the index lies outside it.
     */
    public int getSymmetriFillteredIndex(int indx) {
        int idx = indx;
        try {
            if (tExist == null) {
                idx = indx;
            } else {
                idx = tExist[indx];
            }
        } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            idx = indx;
        }
        return idx;
    }

    /**
     * Mirrors the index resolution of getTMolecule without building a molecule. It returns -1 for
     * the input form. In the pH branch the shortTauIndex entry is returned as is, with no tExist
     * lookup.
     */
    private int getConvertedTauIndex(int indx) {
        int tIndx = indx;
        if (dominantTautomerization && !Double.isNaN(pH)) {
            if (pHTauDistAvailable && tautomerCount > 0) {
                tIndx = shortTauIndex[indx];
                return tIndx;
            }
        } else if (dominantTautomerization && majorTautomericFormAvailable) {
            if (tautomerCount > 0) {
                indx = shortTauIndex[indx];
            }
        }

        if (allowSymmetryFiltering) {
            if (indx == tautomerCount) {
                return -1;
            } else {
                tIndx = tExist[indx];
            }
        } else {
            if (indx == tautomerCount) {
                return -1;
            } else {
                tIndx = indx;
            }
        }

        return tIndx;
    }

    public void setChargeResonanceFlag(boolean flag) {
        this.chargeResonance = flag;
    }

    /**
     * Donor and acceptor arrays and atomCount are filled only when no critical error is found;
     * otherwise they keep their earlier values.
     */
    private void calcDonorAcceptorSites() {

        HBDA = new Interaction();
        HBDA.setMolecule(oMol);
        HBDA.setExcludeSulfur(false); // SULFUR S-H

        HBDA.setAromatizationType(2);
        HBDA.calcTautomerAcceptorDonorCount();
        HBDA.setResonanceFlag(getResStructures);
        
        polarGroups = new PolarGroups(oMol);
        polarGroups.setGroups();

        charge = new Charge(oMol, polarGroups);
        charge.setAromatizationType(2);
        charge.initChargeCalc();

        rings = new RingAnalyzer(oMol, 2);
        criticalError = CriticalErrorCalculation.calculate(oMol);
        if (criticalError) {
            return;
        }

        Acceptors = HBDA.getTautomerAbleAcceptorAtoms();
        Donors = HBDA.getTautomerAbleDonorAtoms();
        dCount = Donors.length;
        aCount = Acceptors.length;

        atomCount = oMol.getAtomCount();

    }

    public void setExternalADFlag(boolean flag) {
        exAD = flag;
    }

    public void setExternalADCouples(int[] couples) {
        exADCouples = couples;
    }


    /**
         * This method returns the atom count of the implicitized molecule.
         */
        public int getImplicitizedAtomCount(){
            return this.atomCount;
        }


    private void printDonAcc() {
        System.err.println("DONOR");
        for (int i = 0; i < dCount; i++) {
            System.err.println(Donors[i]);
        }
        System.err.println("ACCEPTOR");
        for (int i = 0; i < aCount; i++) {
            System.err.println(Acceptors[i]);
        }
    }

    /**
     * Neutralizes a charged atom only when no bonded neighbour is charged; a charged neighbour
     * pair is left as is and only sets resonanceRecomended. It applies to O, N, S and P, and to C
     * with charge -1. A negative charge adds H, so O(-1) with 0 H becomes neutral with 1 H. A
     * positive charge removes H only if enough are present, so N(+1) with 3 H becomes neutral with
     * 2 H. A positive atom with no H stays charged and marks resonance as recommended.
     */
    private void setNeutralState() {
        resonanceRecomended = false;
        oMolNeutralized = false;

        for (int i = 0; i < atomCount; i++) {
            MolAtom at = oMol.getAtom(i);
            int cp = at.getCharge();
            if (cp != 0) {
                int anum = at.getAtno();
                int bcn = at.getBondCount();
                boolean ngchrg = false;
                for (int j = 0; j < bcn; j++) {
                    MolBond bd = at.getBond(j);
                    MolAtom at2 = bd.getOtherAtom(at);
                    int ch2 = at2.getCharge();
                    if (ch2 != 0) {
                        ngchrg = true;
                        resonanceRecomended = true;
                    }
                }
                if (!ngchrg) {
                    if ((anum == 8 || anum == 7 || anum == 16 ||
                         anum == 15 || (anum == 6 && cp == -1))) {
                        int icrHcn = at.getImplicitHcount();

                        if (cp < 0) {
                            at.setImplicitHcount(icrHcn + -1 * cp);
                            at.setCharge(0);
                            oMolNeutralized = true;
                        } else {
                            if (icrHcn > 0) {
                                if (cp <= icrHcn) {
                                    at.setImplicitHcount(icrHcn - cp);
                                    at.setCharge(0);
                                    oMolNeutralized = true;
                                }
                            } else {
                                resonanceRecomended = true;
                            }
                        }
                    } else {
                        resonanceRecomended = true;
                    }
                }
            }
        }
    }

    protected Molecule getNeutraloMol() {
        return neutraloMol;
    }

    public Molecule setCanonicResonant(Molecule mol0) {
        CanonicResonant cres = new CanonicResonant();
        cres.setMolecule(mol0);
        cres.setParentOfCanonicalStructureConserved(true);
        if (canTaur) {
            cres.setWigglyBondVisibility(false);
        }
        cres.protectSulfurAcidGroups(protectSulfuracidGroups);
        cres.protectAmideGoups(protectAmideGroups);
        cres.protectAraDiaza(protectAraDiaza);
        cres.protectCOOHGroups(protectCOOH);
        cres.setCalcAbleType(canTaur || dominantTauDistCalc);
        cres.calcCanonicalResonant();
        Molecule neutralMol = cres.getCanonicResonant();
        noResonant = cres.isThesame();
        if (cres.getCriticalErrorFlag()) {
            criticalError = true;
        }
        return neutralMol;
    }

    /**
     * atomCount is refreshed before setNeutralState because that method loops to atomCount over
     * the molecule returned by setCanonicResonant. neutraloMol refers to the same object as oMol,
     * so the aromatize(2) call below also changes what getNeutraloMol returns.
     */
    private void setCommonForm() {
        // convert the molecule to its canonical resonant (and optionally neutral) form
        if (dominantTauDistCalc || canTaur) {
            oMol = setCanonicResonant(oMol);

            if (dominantTauDistCalc || partialNeutralization) {
                atomCount = oMol.getAtomCount();
                setNeutralState();
            }
            neutraloMol = oMol;

            oMol.aromatize(2);
        }
    }

    // ==================================================================================
    // == PRIVATE SECTION ==
    // ==================================================================================

    private int getExpHBaseAtomIndex(MolAtom at) {
    	// The heavy atom of an explicit H is taken as the other end of its first bond. If that
    	// lookup fails with an out-of-range index, the result is -1.
    	MolAtom exhbaseatom = null;
    	try{	
    		exhbaseatom = at.getBond(0).getOtherAtom(at);
    	}
    	catch (java.lang.ArrayIndexOutOfBoundsException ex){
    		return -1;
    	}	
        return oMol.indexOf(exhbaseatom);
    }

    /**
     * Returns the position in aA of the Hindx-th entry equal to impHBaseIndex. For aA =
     * {-1,3,-1,3}, base 3 and Hindx 1, the result is 3. When there is no such entry, it returns 0.
     */
    private int getExpHindex(int impHBaseIndex, int Hindx) {
        int cHindx = 0;
        for (int i = 0; i < aA.length; i++) {
            if (aA[i] == impHBaseIndex) {
                if (cHindx == Hindx) return i;
                cHindx++;
            }
        }
        return 0;
     }

    /**
     * For aromatic atoms, copies the bond type from mol1 onto each aromatic bond of mol0 that
     * joins the same pair of atom indices. Both molecules must use the same atom numbering.
     */
    private void setKekuleBondPattern(Molecule mol0, Molecule mol1) {
        for (int i = 0; i < mol0.getAtomCount(); i++) {
            if (isArA(i)) {
                MolAtom at0 = mol0.getAtom(i);
                MolAtom at1 = mol1.getAtom(i);
                for (int j = 0; j < at0.getBondCount(); j++) {
                    MolBond bnd0 = at0.getBond(j);
                    if (bnd0.getType() == MolBond.AROMATIC) {
                        int ax1index = mol0.indexOf(bnd0.getOtherAtom(at0));
                        boolean fnd = false;
                        for (int k = 0; !fnd && k < at1.getBondCount();
                             k++) {
                            MolBond bnd1 = at1.getBond(k);
                            int ax2index = mol1.indexOf(bnd1.getOtherAtom(at1));
                            if (ax2index == ax1index) {
                                bnd0.setType(bnd1.getType()); // MolBond.SINGLE, MolBond.DOUBLE
                                fnd = true;
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * The first block runs for both set values: when no other mode is chosen, it switches on
     * dominant tautomerization and allTau. With ratTau, a true call saves pL and eleven flags into
     * osetting and forces stricter settings, and a false call restores them. A true call must come
     * first, and the osetting slot order must match in both branches.
     */
    private void setRatTauConditions(boolean set) {
         if (!getResStructures && !dominantTautomerization && !canTaur && !canReso && !genericCalc) {
             allTau = true;
             this.dominantTautomerization = true;
         } else {
             allTau = false;
         }
        if (!ratTau) return;
        if (set) {
            osetting = new boolean[11];        
            opL = pL;
            osetting[0] = showWigglyBond;
            osetting[1] = ketenAllowed;
            osetting[2] = protectAmideGroups;
            osetting[3] = protectAraDiaza;
            osetting[4] = protectSulfuracidGroups;
            osetting[5] = protectCOOH;
            osetting[6] = protectAromacity;
            osetting[7] = protectCharge;
            osetting[8] = excludeAntiAromaticity;
            osetting[9] = protectEsterGroups;
            osetting[10] = stdCanonic;

            pL = 4;
            showWigglyBond = true;
            ketenAllowed = false;
            protectAmideGroups = true;
            protectAraDiaza = true;
            protectSulfuracidGroups = true;
            protectCOOH = true;
            protectAromacity = true;
            protectCharge = true;
            excludeAntiAromaticity = true;
            protectEsterGroups = true;
            stdCanonic = true;
            
        } else {
            pL = opL;
            showWigglyBond = osetting[0];
            ketenAllowed = osetting[1];
            protectAmideGroups = osetting[2];
            protectAraDiaza = osetting[3];
            protectSulfuracidGroups = osetting[4];
            protectCOOH = osetting[5];
            protectAromacity = osetting[6];
            protectCharge = osetting[7];
            excludeAntiAromaticity = osetting[8];
            protectEsterGroups = osetting[9];
            stdCanonic = osetting[10];
      }
    }

    public void resetTauTypeFlags(boolean maj, boolean generic, boolean canTau, boolean canRes, boolean res) {
        dominantTautomerization = maj;
        genericCalc = generic;
        canTaur = canTau;
        canReso = canRes;
        getResStructures = res;
    }

    /**
     * Uses a fresh instance, so no settings of the caller apply.
     */
    public static boolean isTautomerAble(Molecule mol0) {
        Tautomerization xtau = new Tautomerization();
        xtau.setMolecule(mol0);
        return xtau.isTauAbleMolecule();
    }


    /**
     * Ring-chain tautomers are turned off whenever any explicit calculation mode is selected.
     */
    private void initCalc() {
        if (getResStructures || dominantTautomerization || canTaur || canReso || genericCalc) {
            ringChainTau = false;
        }
        oMol = this.mol.cloneMoleculeWithDocument();

        int atms = oMol.getAtomCount();
        expHCount = oMol.getExplicitHcount();
        // A molecule made only of explicit H atoms, such as H2 with two atoms, is treated as
        // having none to implicitize.
        if (atms == expHCount) expHCount = 0;
        boolean impHMade = false;

        initExpHandMapping();

        if (expHCount != 0 && impHFlag) {
            protectExpH = true;
        } else {
            protectExpH = false;
        }
       // implicitize the molecule if pH is given
        if (!Double.isNaN( pH )) {
            implicitize(oMol);
            impHMade = true;
        }

        majorTautomericFormAvailable = false;
        pHTauDistAvailable = false;
        molSymmetry = false;
        int arraysize = 0;
        int impHCount = 0;
        // store the atom array before the explicit H atoms are implicitized
        if (storeAtomIndex) {
            oAtoms = oMol.getAtomArray();
            ocHtab = oMol.createCHtab();
            arraysize = mol.getAtomCount();
            impHCount = mol.getImplicitHcount();
        }

        // In resonance mode explicit H atoms are implicitized only when impHFlag is set; in every
        // other mode they always are.
        if(!impHMade && expHCount != 0) {
            if(getResStructures) {
                if(impHFlag)
                    implicitize(oMol);
            }
            else
                implicitize(oMol);
        }

        if(criticalError) {
            tauError = true;
            return;
        }

        // Builds atomIndexMap from original atom positions to positions in the implicitized
        // working molecule. It is sized as original atom count plus implicit H count, and every
        // slot starts at -2 meaning unassigned. storeAtomIndex is cleared, so the map is built
        // only once per setStoreAtomIndex(true) call.
        setCommonForm();
        if (storeAtomIndex) {
            storeAtomIndex = false;
            cHtab = oMol.createCHtab();
            atomIndexMap = new int[arraysize + impHCount];
            boolean[] connected = new boolean[arraysize +impHCount];

            for (int i = 0; i < arraysize +impHCount ; i++) atomIndexMap[i] = -2;
            for (int i = 0; i < arraysize +impHCount ; i++) connected[i] = false;
            int sizeBeforeImplicite =  oMol.getAtomCount();
            for (int i = 0; i < oAtoms.length; i++) {
                int idx = oMol.indexOf(oAtoms[i]);
                atomIndexMap[i] = idx;
            }
            // Second pass covers stored atoms that implicitization removed. Each takes the first
            // unclaimed neighbour entry of its first original neighbour whose index is at or above
            // oMol's atom count. The connected[] array makes sure each such entry is claimed at
            // most once.
            for (int i = 0; i < oAtoms.length; i++) {
                if (oMol.indexOf(oAtoms[i]) == -1) {
                    int idx0 = ocHtab[i][0];
                    int idx1 = atomIndexMap[idx0];
                    boolean fnd = false;
                    for (int j = 0; j < cHtab[idx1].length; j++) {
                        if (!fnd) {
                            int conatm = cHtab[idx1][j];
                            if (conatm >= sizeBeforeImplicite) {
                                if (!connected[conatm]) {
                                    atomIndexMap[i] = conatm;
                                    connected[conatm] = true;
                                    fnd = true;
                                }
                            }
                        }
                    }
                }
            }
            // Third pass applies the same rule to every slot still at -2 after the first two
            // passes.
            for (int i = 0; i < arraysize +impHCount ; i++) {
                if (atomIndexMap[i] == -2) {
                    int idx0 = ocHtab[i][0];
                    int idx1 = atomIndexMap[idx0];
                    boolean fnd = false;
                    for (int j = 0; j < cHtab[idx1].length; j++) {
                        if (!fnd) {
                            int conatm = cHtab[idx1][j];
                            if (conatm >= sizeBeforeImplicite) {
                                if (!connected[conatm]) {
                                    atomIndexMap[i] = conatm;
                                    connected[conatm] = true;
                                    fnd = true;
                                }
                            }
                        }
                    }
                }
            }
         }

        calcDonorAcceptorSites();
        if (criticalError) {
            return;
        }

        if (genericCalc) {
             setJumperCarbon();
            setSemiIonizedGenericAraAsDonor();
        }

        setArAtoms();
        sTStop = false;
        cTStop = false;
        lTStop = false;
        tauStop = false;
        latentTauStop = false;
        postFilterStep = false;

        if (getResStructures) setTakeDominantTautomers(false);

        // Dearomatization must happen before the per-atom setup below, which reads bond orders.
        if (araCount != 0) {
            dearomatize(oMol, inputMol);
        }

        setBasicInfo();
        setProtonCount();
        setMassNumber();
        setRCount();
        setInitHCount();

        setNbCount();
        setInitCharge();
        setGroupNumber();

        if (radicalExist) extendDonAccCount();
        if (getResStructures) extendLPDonors();
         if (!getResStructures) {
            if (araCount != 0) addHyperConjugateCarbon();
        }
        if( getResStructures) reduceHDonors();

        setDelocAbleAtoms();
        setInitECount();
        setInitBonds();
        extendAccCount();
         setChargeFlag();
        if (chargeFlag) excludeDualAccDonAtoms();        
        extendHeteroAcceptors();
        if (!chargeFlag && !radicalExist) {
            reduceDonAccCount();
        } else if (canTaur) {
            reduceDonAccCount();
        } else if (canResCanTaur || canReso) {
             reducePyracationAcceptor();
        }

        // protect stable (or ester) groups
        if (!getResStructures) {
            if (protectStableGroups) {
                fixStableGroupsWithoutpKa();
            } else if (protectEsterGroups || ratTau) {
                fixEsterGroupsWithoutpKa();
            }
        }

        // Sized after all structural changes, so it has one slot per atom of the final working
        // molecule.
        IslandIndex = new int[oMol.getAtomCount()];
        islandCount = 0;
        if (!getResStructures) setDonAccIslands();
        if (protectAromacity) excludeCarbonAraAceptors();
        if (dominantTautomerization) {
            setDominanceConditions();
            excludeNonSpontanDonAcc();
        }

        if (canTaur && !this.dominantTautomerization) {
            resetArrays();
        } else if (canTaur) {
            resetArrays();
        }
        excludeRNO();

        // Depends on initCharge, which setInitCharge fills above, and on exADCouples being set.
        // Donors are kept only if listed and initially negative, while acceptors only need to be
        // listed. For example, donors {2,5,9} with couples {5,9}, charge[5]=-1 and charge[9]=0
        // become {5}.
        if (exAD) {
            delNotIonizableDASites();
        }

        setDonAccArray();
        addCTinfo();

        setInitHDTCount(expHCount);
        if (canTaur || dominantTautomerization) {
            oneCR4Allowed = false;
        }

        setStandardPathLength();
        initCatIndex(atomCount);

    }

    private boolean isIonizable(int indx) {
        boolean ionizable = false;
        for (int i = 0; i < exADCouples.length; i++) {
            if (exADCouples[i] == indx) {
                ionizable = true;
                break;
            }
        }
        return ionizable;
    }

    private void delNotIonizableDASites() {
        // donors
        int[] donor = new int[dCount];
        int Dcount = 0;
        for (int i = 0; i < dCount; i++) {
            if (isIonizable(Donors[i]) && initCharge[Donors[i]] < 0) {
                donor[Dcount] = Donors[i];
                Dcount++;
            }
        }
        this.dCount = Dcount;
        Donors = new int[Dcount];
        for (int i = 0; i < Dcount; i++) {
            Donors[i] = donor[i];
        }

        int[] accept = new int[aCount];
        int Acount = 0;
        for (int i = 0; i < aCount; i++) {
            if (isIonizable(Acceptors[i])) {
                accept[Acount] = Acceptors[i];
                Acount++;
            }
        }
        this.aCount = Acount;
        Acceptors = new int[Acount];
        for (int i = 0; i < Acount; i++) {
            Acceptors[i] = accept[i];
        }

    }

    private int getNewIndex(int oindex) {
        return oldNewIndexMap[oindex];
    }

    private int getOldIndex(int nindex) {
        return newOldIndexMap[nindex];
    }


    /**
     * Finds the first i with i - indxShift[i] equal to the given index. With indxShift =
     * {0,0,1,1}, index 2 maps to 3. It is the identity when there are no explicit H atoms, and -1
     * when nothing matches.
     */
    private int getImpIndex(int expImindx) {
        if (expHCount == 0) return expImindx;
        for (int i = 0; i < indxShift.length; i++) {
            if ((i-indxShift[i]) == expImindx) return i;
        }
        return -1;
    }

    /**
     * True for the last expHCount positions of aA's length, and for atoms whose old index has an
     * aA entry other than -1.
     */
    private boolean isAtomToBeCleaned(int newindx) {
        int oindx = getOldIndex(newindx);
        if (newindx >= aA.length-expHCount) return true;
        if (aA[oindx] != -1) return true;
        return false;

    }

 
    /**
     * Starts as the identity map over the working atoms.
     */
    private void initCatIndex(int alen) {
        CAtIndx = new int[alen];
        for (int i = 0; i < alen; i++) CAtIndx[i] = i; // initial settings
    }
    private void setInputCatIndex() {
        CAtIndx = new int[inputMol.getAtomCount()]; // initial settings
        for (int i = 0; i < inputMol.getAtomCount(); i++) CAtIndx[i] = i; // initial settings
    }


}
