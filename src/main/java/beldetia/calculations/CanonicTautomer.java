/*
 * Picks one preferred tautomer of a molecule: a Tautomerization object enumerates candidate
 * tautomers, a Charge object perceives neighbours, delocalizable atoms and polar groups for each
 * candidate, and each candidate gets seven scores that are compared in a fixed priority order.
 * Callers set flags, call setMolecule, then calcCanonicalTautomer, then getCanonicalTautomer; most
 * setters only store flags that the next calcCanonicalTautomer forwards to a new Tautomerization.
 * Scoring passes data through shared instance fields: setAtomSphere fills sphere, sAtom and
 * sphereSize, which setDelocProxyScore reads next, and isExocyclicBond leaves actExoAtom for its
 * caller. calcTautomerScore reuses the same scoring steps on a single molecule and folds them into
 * one number.
 */
package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Computes a canonical (most stable) representation of a molecule which may
 * exhibit tautomerism.
 * <br>The canonical form may not be the parent structure of the input.
 * Use {@link #setParentOfCanonicalStructureConserved setParentOfCanonicalStructureConserved}
 * to return the resulting canonical tautomer in the input molecule object.
 */
public class CanonicTautomer {
    /**
     * mol is the working clone that enumeration starts from and is replaced by each accepted
     * tautomer; molCopy is the caller's own object; canTau is a clone of the best tautomer found,
     * null when none was chosen.
     */
    Molecule mol, molCopy, canTau;
    int tCount;
    Tautomerization canonicStruc;
    Charge charge;
    /**
     * sphere lists atoms reached by the breadth-first walk in setAtomSphere, sAtom holds each
     * atom's shell number there (0 means not reached), and usedAtom marks atoms already counted in
     * a delocalization island.
     */
    int[] sphere, usedAtom, sAtom;
    /**
     * Per-tautomer score arrays, indexed by tautomer number and sized to tCount in
     * setScoreOfTautomers.
     */
    double[] polarScore, aromScore;
    int[] delocRScore;
    double[] fgScore, delocScore, radicalScore;
    int[] delocProxyScore;
    int[] scoreModifier;
    /**
     * The act fields hold the scores of the current round's winner from getLargestFitIndex; the b
     * fields hold the best scores accepted so far across rounds.
     */
    double actPolarScore, actAromScore;
    int actDRScore;
    double actFGScore, actRadicalScore, actDelocScore;
    int actDelocProxyScore;
    double bPolarScore, bAromScore;
    int bDelocRScore;
    double bFGScore, bRadicalScore, bDelocScore;
    int bDelocProxyScore;
    /**
     * Path length handed to Tautomerization whenever a calculation is initialized.
     */
    int pL = 4;
    boolean showWigglyBond = true;
    int sphereSize, atomCount;
    /**
     * KNOWN and UNKNOWN are the two flag values stored in delocAble, usedAtom and sphere.
     */
    final int KNOWN = 1;
    final int UNKNOWN = -1;
    /**
     * Seeds the scores where lower is better (radical count and delocalization proximity), so any
     * real value beats the starting one.
     */
    final int MAXi = 10000000;
    boolean structureError;
    Molecule taurus[];
    boolean CanonicalParentConserved = true;
    boolean calcDominantCanonic = false;
    /**
     * When true, calcCanonicalTautomer runs up to ten rounds and caps the species count; otherwise
     * it runs a single round.
     */
    boolean itAllowed = false;
    /**
     * Explicit-hydrogen flag read from Tautomerization in the first round and restored by
     * finishCalc.
     */
    boolean expH = false;
    boolean protectAromAtomCount = true;
    boolean protectAntiAromAtomCount = true;
    boolean exclChgAtoms = true;
    boolean protectCTInfo = false;
    boolean excludeSCC = false;
    boolean excludeCC = false;
    boolean protectAmideGroups = false;
    boolean protectAraDiaza = false;
    boolean protectSulfuracidGroups = false;
    boolean protectCOOH = false;
    boolean ketenAllowed = true;
    boolean stdCanonic = false;
    boolean ratTu = false;
    /**
     * Neighbour found by the last isExocyclicBond call, -1 when that call found none.
     */
    int actExoAtom;
    /**
     * Index of the best candidate of the last accepting round, or -1 when it was the last
     * candidate or nothing was accepted; getCanonicalTautomer passes it on to the
     * explicit-hydrogen step.
     */
    int bTauIndx;
    int[] catIndx;
    boolean partialNeutralization = false;
    /**
     * actCHG holds the charge of the atom that setFGScore is about to score; delAtomCount counts
     * delocalizable atoms of the current tautomer.
     */
    int actCHG, delAtomCount;




    /**
     * If set to true (default) the canonical tautomer is returned in the input molecule object.
     * If set to false a separate molecule is returned.
     * @param flag whether the input molecule object should hold the result
     */
    public void setParentOfCanonicalStructureConserved(boolean flag) {
        // Read only by getCanonicalTautomer, so it can still be changed after the calculation has
        // run.
        CanonicalParentConserved = flag;
    }


    /**
     * Returns whether the parent of the canonical tautomer is forced to be the same as the input.
     * @return boolean whether the parent is the same as the input or not.
     */
    public boolean isParentOfCanonicalStructureConserved() {
        return CanonicalParentConserved;
    }

    
    /**
     * If set to true the calculation is performed on dominant tautomers. Default is false.
     * @param flag  flag
     */
    public void setCanonicType(boolean flag) {
        // Makes the next calcCanonicalTautomer call use initDomCalc instead of initCalc.
        calcDominantCanonic = flag;
    }


    /**
     * Returns with the calculated tautomer.
     * @return Molecule The canonical tautomer.
     */
    public Molecule getCanonicalTautomer() {

        // Needs a prior calcCanonicalTautomer call, since canonicStruc is created there; the fixed
        // atom indexes are refreshed so getcatIndx reflects this call.
        catIndx = canonicStruc.getFixedAtomIndexesForPartialClean();

        // No tautomer was accepted, either because only one tautomer existed or because no
        // candidate beat the starting scores; the input comes back dearomatized unless
        // Tautomerization produced a neutralized molecule.
        if (canTau == null) {
            if (!canonicStruc.oMolNeutralized && canonicStruc.noResonant ||
                canonicStruc.getNeutraloMol() == null) {
                // molCopy is the caller's object, so this dearomatizes the input in place.
                molCopy.dearomatize();
                return molCopy;
            }
            else
                return canonicStruc.getNeutraloMol();
        }
        canTau.dearomatize();
        // With explicit hydrogens protected, the best index is mapped through the symmetry filter
        // before hydrogens, parity and stereo flags are written back onto canTau; -1 is passed on
        // unchanged.
        if (canonicStruc.protectExpH) {
            if (bTauIndx != -1) {
                bTauIndx = canonicStruc.getSymmetriFillteredIndex(bTauIndx);
            }
            canonicStruc.setExplicitHydrogens(canTau, bTauIndx);
            canonicStruc.setParityandRSFlag(canTau);
            catIndx = canonicStruc.getFixedAtomIndexesForPartialClean();
        }

        // The caller's molecule is emptied and refilled with the tautomer, so the returned
        // reference is the same object that was passed to setMolecule.
        if (CanonicalParentConserved) {
            molCopy.removeAll();
            molCopy.fuse(canTau);
            return molCopy;
        }
        return canTau;
    }

    /**
     * Sets the molecule of which the canonic tautomer is to be calculated.
     * @param molecule The molecule.
     * @see #getMolecule
     */
    public void setMolecule(Molecule molecule) {
        // Keeps the caller's reference for returning results and works on a clone, so enumeration
        // and scoring do not touch the input until getCanonicalTautomer.
        molCopy = molecule;
        mol = molCopy.cloneMoleculeWithDocument();
    }


    /**
     * If set to true the generated canonical structure is only partly neutralized.
     *
     * @param flag true means partial neutralization should be done.
     */
    public void setPartialNeutralization(boolean flag) {
        // Only initCalc forwards this flag; the dominant-tautomer path does not pass it.
        partialNeutralization = flag;
    }


    /**
     * Returns with the molecule of which the canonic structure is needed to be calculated.
     * @return Molecule The molecule.
     * @see #setMolecule
     */
    public Molecule getMolecule() {
        return molCopy;
    }

    /**
     *
     * @return true when an error occurs.
     */
    public boolean getCriticalErrorFlag() {
        // Delegates to the current Tautomerization, which exists only after calcCanonicalTautomer
        // has run.
        return canonicStruc.getCriticalErrorFlag();
    }

    /**
     * Sets the length of consecutively single bonded and double bonded path where movable hydrogen can be shifted.
     * Default is 4.
     *
     * @param pathLength the length of the path where the hydrogen is moved
     */

    public void setTautomerPathLengthCriteria(int pathLength) {
        // Read when the next calculation initializes Tautomerization.
        this.pL = pathLength;
    }

    /**
     * Sets whether the 'rational tautomer' generation is used.
     *
     * @param flag Whether or not the 'rational tautomer' generation should be on
     */
    public void setRatTauFlag(boolean flag) {
        ratTu = flag;
    }

    /**
     * Sets whether wiggly bonds are shown in the generated structures.
     *
     * @param flag Whether or not wiggly bonds should be visible
     */
    public void setWigglyBondVisibility(boolean flag) {
        showWigglyBond = flag;
    }

    /**
     * Protects amide groups to stay unchanged during the tautomer generation.
     *
     * @param flag Whether or not the amide groups should be protected
     */
     public void protectAmideGoups(boolean flag) {
         protectAmideGroups = flag;
     }

     /**
      * Protects aromatic diazenes to stay unchanged during the tautomer generation.
      *
      * @param flag  Whether or not the diazenes should be protected
      */
     public void protectAraDiaza(boolean flag) {
         protectAraDiaza = flag;
     }
     
     /**
      * Protects sulfur acid groups to stay unchanged during the tautomer generation.
      *
      * @param flag Whether or not the groups should be protected
      */
     public void protectSulfurAcidGroups(boolean flag) {
         protectSulfuracidGroups = flag;
     }

     /**
      * Protects COOH groups to stay unchanged during the tautomer generation.
      *
      * @param flag Whether or not the groups should be protected
      */
     public void protectCOOHGroups(boolean flag) {
         protectCOOH = flag;
     }

    /**
     * Prevents the change in aromaticity atom count for molecule.
     *  @param flag  whether the count of the atoms being aromatic should be the same for the different tautomers
     */
    public void protectAromaticAtomCount(boolean flag) {
        protectAromAtomCount = flag;
    }

    /**
     * Prevents the change in anti-aromaticity atom count for molecule.
     * @param flag whether the count of the atoms being anti-aromatic should be the same for the different tautomers
     */
    public void protectAntiAromaticAtomCount(boolean flag) {
        protectAntiAromAtomCount = flag;
    }


    /**
     * Forwarded to Tautomerization in both set-up paths; during scoring, ketene-like carbons still
     * lower fgScore by 0.5 whatever this flag is.
     */
    public void setKetenFormationAllowed(boolean flag) {
        ketenAllowed = flag;
    }

      /**
     * Sets whether the standard canonicalization is performed or not.
     * Default value is false. Must be set before calculating the canonical tautomer.
     *
     * @param flag whether standard canonicalization is desired or not.
     */
    public void setStdCanonicFlag(boolean flag) {
        // Only initCalc forwards this flag; the dominant-tautomer path does not pass it.
        stdCanonic = flag;
    }

    /**
     * Sets whether double bond stereo information is protected during the tautomer generation.
     *
     * @param flag whether double bond stereo should be protected
     */
    public void protectCT(boolean flag) {
        protectCTInfo = flag;
    }

    /**
     * Sets whether labeled tetrahedral stereo centers are protected during the tautomer generation.
     *
     * @param flag whether labeled stereo centers should be protected
     */
    public void excludeStrictChiralCenter(boolean flag) {
        excludeSCC = flag;
    }

    /**
     * Sets whether all tetrahedral stereo centers are protected during the tautomer generation.
     *
     * @param flag whether all stereo centers should be protected
     */
    public void excludeChiralCenter(boolean flag) {
        excludeCC = flag;
    }

    /**
     * Sets whether charged atoms are protected during the tautomer generation. Default is true.
     *
     * @param flag whether charged atoms should be protected
     */
    public void excludeChargedAtoms(boolean flag) {
        exclChgAtoms = flag;
    }

    /**
     * Builds a fresh Tautomerization for non-dominant enumeration from the current flags, with
     * symmetry filtering on and residual charge calculation off, plus a fresh Charge for scoring.
     * Called at the start of a calculation and, in iterative mode, again on each newly accepted
     * tautomer.
     */
    private void initCalc(Molecule mol) {
        canonicStruc = new Tautomerization();
        canonicStruc.setMolecule(mol);
        canonicStruc.setTakeDominantTautomers(false);
        canonicStruc.setTautomerPathLengthCriteria(pL);
        canonicStruc.setWigglyBondVisibility(showWigglyBond);
        canonicStruc.setProtectAmideGroups(protectAmideGroups);
        canonicStruc.setProtectAraDiaza(protectAraDiaza);
        canonicStruc.setRationalTautomerGeneration(ratTu);
        canonicStruc.setProtectSulfurAcidGroups(protectSulfuracidGroups);
        canonicStruc.setProtectCOOHGroups(protectCOOH);
        canonicStruc.setKetenFormationAllowed(ketenAllowed);
        canonicStruc.setStdCanonicFlag(stdCanonic);
        canonicStruc.setSymmetryFiltering(true);
        canonicStruc.setResChargeCalc(false);
        canonicStruc.setCanTaur(true);
        canonicStruc.setPartialNeutralization(partialNeutralization);
        canonicStruc.protectAromaticity(protectAromAtomCount);
        canonicStruc.excludeAntiAroma(protectAntiAromAtomCount);
        canonicStruc.protectCharge(exclChgAtoms);
        canonicStruc.setProtectDoubleBondStereo(protectCTInfo);
        canonicStruc.setProtectLabeledTetrahedralStereoCenters(excludeSCC);
        canonicStruc.setProtectAllTetrahedralStereoCenters(excludeCC);
        // In iterative mode the number of generated species is capped at 100.
        if (itAllowed)
            canonicStruc.setMaxSpeciesCount(100);
        charge = new Charge();
    }


    /**
     * Same set-up for dominant tautomers; unlike initCalc it passes neither the standard-canonic
     * nor the partial-neutralization flag, leaves residual charge calculation unset, and caps
     * iterative species at 200.
     */
    private void initDomCalc(Molecule mol) {
        canonicStruc = new Tautomerization();
        canonicStruc.setMolecule(mol);
        canonicStruc.setTakeDominantTautomers(true);
        canonicStruc.setSymmetryFiltering(true);
        canonicStruc.setCanTaur(true);
        canonicStruc.setTautomerPathLengthCriteria(pL);
        canonicStruc.setWigglyBondVisibility(showWigglyBond);
        canonicStruc.protectAromaticity(protectAromAtomCount);
        canonicStruc.excludeAntiAroma(protectAntiAromAtomCount);
        canonicStruc.protectCharge(exclChgAtoms);
        canonicStruc.setProtectDoubleBondStereo(protectCTInfo);
        canonicStruc.setProtectLabeledTetrahedralStereoCenters(excludeSCC);
        canonicStruc.setProtectAllTetrahedralStereoCenters(excludeCC);
        canonicStruc.setProtectAmideGroups(protectAmideGroups);
        canonicStruc.setProtectAraDiaza(protectAraDiaza);
        canonicStruc.setRationalTautomerGeneration(ratTu);
        canonicStruc.setProtectSulfurAcidGroups(protectSulfuracidGroups);
        canonicStruc.setProtectCOOHGroups(protectCOOH);
        canonicStruc.setKetenFormationAllowed(ketenAllowed);
        if (itAllowed) {
            canonicStruc.setMaxSpeciesCount(200);
        }
        charge = new Charge();
    }


    /**
     * Resets the canonical-mode flags on Tautomerization and restores explicit-hydrogen protection
     * to the value saved in the first round, so later use of canonicStruc in getCanonicalTautomer
     * sees normal settings. Runs on every exit from calcCanonicalTautomer.
     */
    private void finishCalc() {
        canonicStruc.setResChargeCalc(false);
        canonicStruc.setCanTaur(false);
        canonicStruc.setTakeDominantTautomers(false);
        canonicStruc.protectExplicitHydrogens(expH);
    }

    /**
     * Fixed atom indexes from the last getCanonicalTautomer call; null after a calculation that
     * found more than one tautomer, until getCanonicalTautomer runs.
     */
    public int[] getcatIndx() {
        return catIndx;
    }

    /**
     *  Calculates the canonical structure. The first call should be performed before getting the calculated
     *  tautomer of the molecule.
     */

    public void calcCanonicalTautomer() {
        // The best-so-far scores start at 0 for higher-is-better criteria and at MAXi for radicals
        // and proximity, so the first round's winner is accepted whenever getLargestFitIndex
        // returns an index and its radical count is below MAXi.
        bPolarScore = 0;
        bAromScore = 0;
        bDelocRScore = 0;
        bFGScore = 0;
        bRadicalScore = MAXi;
        bDelocScore = 0;
        bDelocProxyScore = MAXi;
        boolean isTCountGreaterThanOne = true;
        int iteLimit = 0;
        // Stays null unless a round accepts a tautomer; getCanonicalTautomer uses this to tell
        // that nothing was chosen.
        canTau = null;

        if (calcDominantCanonic) {
            initDomCalc(mol);
            if (itAllowed)
                iteLimit = 10;
            else
                iteLimit = 1;
        }
        else {
            initCalc(mol);
            if (itAllowed)
                iteLimit = 10;
            else
                iteLimit = 1;
        }

        bTauIndx = -1;
        // Each round enumerates tautomers of canonicStruc's molecule, scores them, and continues
        // only when the round's winner beat the previous best; iteLimit bounds the rounds at 1 or
        // 10.
        for (int i = 0; isTCountGreaterThanOne && i < iteLimit; i++) {
            canonicStruc.createDACouples();
            tCount = canonicStruc.getTCount();
            // A single tautomer in the first round leaves nothing to choose, so canTau stays null.
            if (i == 0 && tCount == 1) {
                finishCalc();
                return;
            }
            else if (i == 0) {
                expH = canonicStruc.getExplicitHFlag();
                canonicStruc.protectExplicitHydrogens(false);
                atomCount = canonicStruc.getImplicitizedAtomCount();
                catIndx = null;
            }
            if (canonicStruc.getCriticalErrorFlag()) {
                finishCalc();
                return;
            }

            tCount = canonicStruc.getTCount();
            isTCountGreaterThanOne = false;
            if (tCount > 1) {
                setScoreOfTautomers();
                if (canonicStruc.getCriticalErrorFlag()) {
                    finishCalc();
                    return;
                }
                // maxOne is -1 when no candidate beat getLargestFitIndex's starting values, and
                // isMoreFit then rejects it.
                int maxOne = getLargestFitIndex();
                if (isMoreFit(bAromScore,
                              bPolarScore, bFGScore, bDelocScore,
                              bDelocProxyScore, bDelocRScore,
                              bRadicalScore, maxOne)) {

                    bPolarScore = actPolarScore;
                    bAromScore = actAromScore;
                    bDelocRScore = actDRScore;
                    bFGScore = actFGScore;
                    bRadicalScore = actRadicalScore;
                    bDelocScore = actDelocScore;
                    bDelocProxyScore = actDelocProxyScore;
                    // The winner becomes the working molecule, aromatized the same way as during
                    // scoring, and a clone of it is kept in canTau.
                    mol = canonicStruc.getTMolecule(maxOne);
                    mol.aromatize(2);
                    canTau = mol.cloneMoleculeWithDocument();
                    isTCountGreaterThanOne = true;
                    // In iterative mode the next round enumerates from the accepted tautomer by
                    // rebuilding Tautomerization around it.
                    if (!calcDominantCanonic) {
                        if (itAllowed)
                            initCalc(mol);
                    }
                    else {
                        if (itAllowed)
                            initDomCalc(mol);
                    }
                    // The last candidate index maps to -1 and any other index to itself before
                    // getCanonicalTautomer passes it on.
                    if (maxOne == tCount - 1)
                        bTauIndx = -1;
                    else
                        bTauIndx = maxOne;
                }
            }
        }
        finishCalc();
    }

    /**
     * Fills the seven score arrays for each tautomer of the current round. For each candidate it
     * aromatizes, runs Charge, then scores delocalizable atoms for polarizability, proximity,
     * island delocalization and ring double bonds, scores every atom for functional groups, and
     * finally scores aromatic atoms. A failure sets the Tautomerization error flag and stops
     * early, which calcCanonicalTautomer checks after the call.
     */
    private void setScoreOfTautomers() {
        polarScore = new double[tCount];
        fgScore = new double[tCount];
        delocScore = new double[tCount];
        delocProxyScore = new int[tCount];
        aromScore = new double[tCount];
        delocRScore = new int[tCount];
        radicalScore = new double[tCount];

        // usedAtom is shared by all candidates and is reset for each one below.
        usedAtom = new int[atomCount];
        for (int i = 0; i < tCount; i++) {
            Molecule taUr = canonicStruc.getTMolecule(i);
            // Radical counts come from Tautomerization; a lower count ranks better.
            radicalScore[i] += (double) canonicStruc.getRadCount(i);
            taUr.aromatize(2);
            // Charge is reused for every candidate and reconfigured here for this tautomer before
            // calcCharges; the Charge fields read below come from this call.
            charge.baseInfoAvailable = false;
            charge.setAromatizationType(2);
            charge.setMolecule(taUr);
            charge.calcCharges();
            // Atoms flagged in hconj lose their delocalizable flag before any atom is scored.
            excludeHConjAtoms();
            if (canonicStruc.getCriticalErrorFlag() ||
                charge.getCriticalErrorFlag()) {
                // finishCalc runs first and the error flag is set afterwards on canonicStruc, so
                // the caller sees the failure whether it came from Charge or Tautomerization.
                finishCalc();
                canonicStruc.setCriticalErrorFlag(true);
                return;
            }
            polarScore[i] = 0;
            delocScore[i] = 0;
            delocRScore[i] = 0;
            fgScore[i] = 0;
            delocProxyScore[i] = 0;
            for (int j = 0; j < atomCount; j++) {
                usedAtom[j] = UNKNOWN;
            }
            delAtomCount = 0;
            // setAtomSphere must run before setDelocProxyScore for the same atom, because the
            // latter reads the sphere, sAtom and sphereSize fields left by the former.
            for (int this_atom = 0; this_atom < atomCount; this_atom++) {
                if (charge.delocAble[this_atom] == KNOWN) {
                    delAtomCount++;
                    polarScore[i] += setAtomSphere(this_atom, atomCount, .75);
                    delocProxyScore[i] += setDelocProxyScore(this_atom);
                    setDelocScore(taUr, this_atom, atomCount, i);
                    // Counts delocalizable ring atoms that carry a double bond to a heavy
                    // neighbour.
                    if (charge.isInRing()[this_atom] && isDBonded(taUr, this_atom)) {
                        delocRScore[i] = delocRScore[i] + 1;
                    }
                }
                // Must be set before setFGScore, which reads this field instead of taking the
                // charge as a parameter.
                actCHG = taUr.getAtom(this_atom).getCharge();
                setFGScore(taUr, this_atom, i);
            }
            setAromCountScore(taUr, i);
        }
    }

    /**
     * True when any heavy neighbour (index below atomCount) is joined by a double bond; hydrogen
     * entries are skipped.
     */
    private boolean isDBonded(Molecule taUr, int this_atom) {
        int nb;
        for (int c = 0; c < charge.cHtab[this_atom].length; c++) {
            nb = charge.cHtab[this_atom][c];
            if (nb < atomCount) {
                if (getBondType(this_atom, nb) == MolBond.DOUBLE) {
                    return true;
                }
            }
        }
        return false;
    }

    private int getBondType(int at1, int at2) {
        return charge.getBondType(at1, at2);
    }

    /**
     * Clears the delocalizable flag of atoms marked 1 in hconj; a missing hconj array is turned
     * into a Charge error flag.
     */
    private void excludeHConjAtoms() {
        for (int i = 0; i < atomCount; i++) {
            if (charge.hconj == null) {
                charge.setCriticalErrorFlag(true);
                return;
            }
            else {
                if (charge.hconj[i] == 1) {//atoms flagged in hconj are excluded from the
                    //canonization process.
                    charge.delocAble[i] = UNKNOWN;
                }
            }
        }
    }

    /**
     * Adds a weight for each atom with an aromatic bond: polar-group codes 1, 2, 200 and 500 give
     * fixed weights; otherwise a double bond to a non-aromatic heavy neighbour gives 0.5 for
     * oxygen and 0.25 for others, an isNH nitrogen that is not pyrrole-like gives 0.5, and any
     * other atom 1.0. For example, six aromatic atoms that all reach the last case score 6.0.
     */
    private void setAromCountScore(Molecule taUr, int i) {

        taUr.aromatize(2);
        aromScore[i] = 0;
        for (int j = 0; j < atomCount; j++) {
            if (taUr.getAtom(j).hasAromaticBond()) {
                if (charge.getPolarGroups().carboxy[j] == 1) {
                    aromScore[i] += 0.5;
                } else if (charge.getPolarGroups().carboxy[j] == 2) {
                    aromScore[i] += 1.50;
                } else if (charge.getPolarGroups().carboxy[j] == 200 ||
                           charge.getPolarGroups().carboxy[j] == 500) {
                    aromScore[i] += 1.50;
                }
                else {
                    if (isExocyclicBond(taUr, j)) {
                        // actExoAtom was just set by isExocyclicBond; atomic number 8 is oxygen.
                        if (charge.atomArray[actExoAtom].getAtno() == 8) {
                            aromScore[i] += 0.5;
                        }
                        else
                            aromScore[i] += 0.25;
                    }
                    else if (isNH(j) && !isPyrroleLikeN(j)) {
                        aromScore[i] += 0.50;
                    }
                    else
                        aromScore[i] += 1.0;
                }
            }
        }
    }

    /**
     * Finds the round's best candidate by comparing in strict priority: higher aromScore, higher
     * fgScore, lower radicalScore, higher delocRScore, lower delocProxyScore, higher delocScore,
     * then higher polarScore. A criterion is only consulted on an exact tie of all earlier ones,
     * and comparisons are strict, so the lowest index wins a full tie. Example: aromScore 6.0 and
     * 6.0 with fgScore 1.0 and 2.0 gives index 1. Returns -1 when every candidate has aromScore 0
     * and a negative fgScore.
     */
    private int getLargestFitIndex() {
        int maxOne = -1;
        actAromScore = 0;
        actFGScore = 0;
        actRadicalScore = MAXi;
        actPolarScore = 0;
        actDelocScore = 0;
        actDelocProxyScore = MAXi;

        for (int i = 0; i < tCount; i++) {
   
            if (aromScore[i] > actAromScore) {
                actAromScore = aromScore[i];
                actDRScore = delocRScore[i];
                actFGScore = fgScore[i];
                actRadicalScore = radicalScore[i];
                actDelocScore = delocScore[i];
                actDelocProxyScore = delocProxyScore[i];
                actPolarScore = polarScore[i];
                maxOne = i;
            }
            else if (aromScore[i] == actAromScore) {

                if (fgScore[i] > actFGScore) {
                    actFGScore = fgScore[i];
                    actRadicalScore = radicalScore[i];
                    actDRScore = delocRScore[i];
                    actDelocScore = delocScore[i];
                    actDelocProxyScore = delocProxyScore[i];
                    actPolarScore = polarScore[i];
                    maxOne = i;
                }
                else if (fgScore[i] == actFGScore) {
                    if (radicalScore[i] < actRadicalScore) {
                        actRadicalScore = radicalScore[i];
                        actDRScore = delocRScore[i];
                        actDelocScore = delocScore[i];
                        actDelocProxyScore = delocProxyScore[i];
                        actPolarScore = polarScore[i];
                        maxOne = i;
                    }
                    else if (radicalScore[i] == actRadicalScore) {
                        if (delocRScore[i] > actDRScore) {
                            actDRScore = delocRScore[i];
                            actDelocScore = delocScore[i];
                            actDelocProxyScore = delocProxyScore[i];
                            actPolarScore = polarScore[i];
                            maxOne = i;
                        }
                        else if (delocRScore[i] == actDRScore) {
                            if (delocProxyScore[i] < actDelocProxyScore) {
                                actDelocScore = delocScore[i];
                                actDelocProxyScore = delocProxyScore[i];
                                actPolarScore = polarScore[i];
                                maxOne = i;
                            }
                            else if (delocProxyScore[i] == actDelocProxyScore) {
                                if (delocScore[i] > actDelocScore) {
                                    actDelocScore = delocScore[i];
                                    actPolarScore = polarScore[i];
                                    maxOne = i;
                                }
                                else if (delocScore[i] == actDelocScore) {
                                    if (polarScore[i] > actPolarScore) {
                                        actPolarScore = polarScore[i];
                                        maxOne = i;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return maxOne;
    }

    /**
     * Compares the round winner's act scores with the best accepted so far in the same priority
     * order as getLargestFitIndex; parameters arrive as aromatic, polar, functional group, deloc,
     * proximity, ring deloc, radical. A full tie returns false, so an equally scored tautomer from
     * a later round never replaces the earlier one, and bIndx -1 always returns false.
     */
    private boolean isMoreFit(double prev, double pPstr, double prevF, double prev2,
                              int prevDe, int prevdr, double prevRa, int bIndx) {

        if (bIndx == -1)
            return false;
        if (actAromScore > prev) {
            return true;
        }
        if (actAromScore == prev) {
            if (actFGScore > prevF) {
                return true;
            }
            else if (actFGScore == prevF) {
                if (actRadicalScore < prevRa) {
                    return true;
                }
                else if (actRadicalScore == prevRa) {
                    if (actDRScore > prevdr) {
                        return true;
                    }
                    else if (actDRScore == prevdr) {
                        if (actDelocProxyScore < prevDe) {
                            return true;
                        }
                        else if (actDelocProxyScore == prevDe) {
                            if (actDelocScore > prev2) {
                                return true;
                            }
                            else
                                if (actDelocScore == prev2 && actPolarScore > pPstr) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Breadth-first walk from first over heavy neighbours, recording each reached atom's shell in
     * sAtom (first shell is 1) and its order in sphere; it stops when the queue empties, when the
     * next shell number would exceed delocAtom, or after atomCount dequeues. Each hydrogen entry
     * adds 0.314 * alpha^(shell-1) to pm, its shell being one more than that of its atom, and is
     * counted in remainAtom. The result is 4 * (damped polarizability + pm)^2 / (atom count +
     * hydrogens).
     */
    private double setAtomSphere(int first, int delocAtom, double alpha) {
        int tempIndex;
        int maxSize = delocAtom;
        int this_atom = first;
        sphereSize = 0;
        int remainAtom = 0;
        sAtom = new int[atomCount];
        sphere = new int[atomCount];
        for (int j = 0; j < atomCount; j++) {
            sphere[j] = UNKNOWN;
        }
        int ss = 1;
        boolean addAtom = true;
        double pm = 0;
        int toDo = 0;
        while ((ss < (maxSize + 1)) & addAtom) {
            tempIndex = 0;
            if ( this_atom != UNKNOWN) {
                int s = charge.cHtab[this_atom].length;
                for (int ta = 0; ta < s; ta++)  {
                    int atIs = charge.cHtab[this_atom][ta];
                    if (atIs < atomCount) {
                        // A zero in sAtom means not yet reached; first is never placed in sphere,
                        // since its own entry stays 0.
                        if (sAtom[atIs] == 0 && atIs != first) {
                            sAtom[atIs] = ss;
                            sphere[sphereSize] = atIs;
                            sphereSize++;
                        }
                    }
                    else {
                        // neighbours beyond atomCount are hydrogens
                        remainAtom++;
                        // With alpha 0.75, a hydrogen on first adds 0.314, one on a first-shell
                        // atom 0.2355, and one on a second-shell atom about 0.1766.
                        pm += 0.314 * Math.pow(alpha, ss - 1);

                    }
                }
            }
            // Dequeues the next atom; an UNKNOWN slot means every reached atom has been expanded.
            if (sphere[toDo] != UNKNOWN) {
                this_atom = sphere[toDo];
                ss = sAtom[this_atom] + 1;
                addAtom = true;
            }
            else {
                addAtom = false;
            }
            toDo++;
            if (toDo == atomCount) {
                addAtom = false;
            }
        }
        double atomPolar = 0;
        // This local atomCount shadows the field from here on and sums the second polarizability
        // parameter of each reached heavy atom.
        double atomCount = 0;
        double[] atomGetPolarizabilityParameter = new double[3];
        double remainAtomPolar = 0;
        AtomPolarizabilityTautomter ap = new AtomPolarizabilityTautomter(charge);
        for (int l = 0; l < sphereSize; l++) {
            this_atom = sphere[l];
            tempIndex = sAtom[this_atom];
            atomGetPolarizabilityParameter = ap.getPolarizabilityParameter(this_atom);
            // Heavy atoms contribute their first polarizability parameter damped by
            // alpha^(shell-1), so a shell-2 atom counts at 0.75 of its value.
            atomPolar += atomGetPolarizabilityParameter[0] * Math.pow(alpha, tempIndex - 1);
            atomCount += atomGetPolarizabilityParameter[1];
        }
        // Example: pm 0.314 from one hydrogen on first, plus one first-shell atom with parameters
        // 1.0 and 1.0 and no hydrogens, gives 4 * 1.314^2 / 2 ≈ 3.45.
        return 4.0 * Math.pow((atomPolar + pm), 2.0) / (atomCount + remainAtom);
    }

    /**
     * Scores the delocalization island containing delAtom once, on the first island atom met,
     * marking every island atom in usedAtom so that later atoms of the same island are skipped.
     * Each island atom adds a weight from its ring membership and neighbourhood, and delocScore
     * keeps the largest island total rather than the sum. Example: two ring atoms reaching the
     * 2.00 case plus one chain atom reaching the 1.00 case score 5.0.
     */
    private void setDelocScore(Molecule tautomer, int delAtom, int atomCount, int len) {
        int fustyID = 0;
        if (usedAtom[delAtom] == UNKNOWN) {
            // The island atoms are read back from Charge's sAtoms and sphere size after this call.
            charge.getDelocalizationIsland(delAtom, atomCount);
            double actOScore = 0;
            int sphereSize = charge.getSphereSize();
            for (int j = 0; j < sphereSize; j++) {
                int xAtom2 = charge.sAtoms[j];
                // 3 for a three-connected atom whose three neighbours are all delocalizable heavy
                // atoms, lower counts otherwise.
                fustyID = isCrossAtom(tautomer, xAtom2);
                if (charge.isInRing()[xAtom2]) {
                    if (fustyID == 3) {
                        actOScore += 1.10;
                    }
                    else if (isThreeRingCentered(xAtom2)) {
                        if (isDoubleThreeCentered(tautomer, xAtom2)) {
                            actOScore += 2.0;
                        }
                        else {
                            if (fustyID == 2) {
                                actOScore += 1.2;
                            }
                            else {
                                actOScore += 1.5;
                            }
                        }
                    }
                    else if (isRingAliBond(tautomer, xAtom2)) {
                        actOScore += 1.2;
                    }
                    else {
                        actOScore += 2.00;
                    }
                }
                else if (fustyID == 3) {
                    actOScore += 0.00;
                }
                else {
                    actOScore += 1.00;
                }
                usedAtom[xAtom2] = KNOWN;
            }
            if (delocScore[len] < actOScore) {
                delocScore[len] = actOScore;
            }
        }
    }

    /**
     * Returns 0 unless the atom has exactly three neighbour entries, hydrogens included; otherwise
     * the number of those neighbours that are heavy and delocalizable, from 0 to 3.
     */
    private int isCrossAtom(Molecule tautomer, int xAtom2) {
        int val = 0;

        if (charge.cHtab[xAtom2].length != 3) {
            return 0;
        }
        int index;
        for (int j = 0; j < charge.cHtab[xAtom2].length; j++) {
            index = charge.cHtab[xAtom2][j];
            if (index < atomCount) {
                if (charge.delocAble[index] == KNOWN) {
                    val = val + 1;
                }
            }
        }
        // With all three neighbours delocalizable the bonds are tallied, and two single plus one
        // double returns 3.
        if (val == 3) {
            int i = 0;
            int k = 0;
            for (int j = 0; j < charge.cHtab[xAtom2].length; j++) {
                index = charge.cHtab[xAtom2][j];
                if (getBondType(xAtom2, index) == MolBond.SINGLE) {
                    i++;
                }
                else if (getBondType(xAtom2, index) == MolBond.DOUBLE) {
                    k++;
                }
            }
            if (i == 2 && k == 1) {
                return 3;
            }
        }
        return val;
    }

    /**
     * True when exactly three heavy neighbours are ring atoms; xAtom's own ring membership is not
     * checked here.
     */
    private boolean isThreeRingCentered(int xAtom) {
        int ze = 0;
        int s;
        for (int j = 0; j < charge.cHtab[xAtom].length; j++) {
            s = charge.cHtab[xAtom][j];
            if (s < atomCount) {
                if (charge.isInRing()[s]) {
                    ze++;
                }
            }
        }
        if (ze == 3)
            return true;
        return false;
    }

    /**
     * True when a delocalizable ring neighbour joined by a double bond is itself surrounded by
     * three ring atoms.
     */
    private boolean isDoubleThreeCentered(Molecule tautomer, int xAtom2) {
        int actAtom;
        for (int z = 0; z < charge.cHtab[xAtom2].length; z++) {
            actAtom = charge.cHtab[xAtom2][z];
            if (actAtom < atomCount && charge.delocAble[actAtom] == KNOWN &&
                charge.isInRing()[actAtom] &&
                getBondType(xAtom2, actAtom) == MolBond.DOUBLE) {
                if (isThreeRingCentered(actAtom))
                    return true;
            }
        }
        return false;
    }

    /**
     * True when a delocalizable heavy neighbour outside any ring is joined by a double bond.
     */
    private boolean isRingAliBond(Molecule tautomer, int xAtom) {
        int acAtom;
        for (int i = 0; i < charge.cHtab[xAtom].length; i++) {
            acAtom = charge.cHtab[xAtom][i];
            if (acAtom < atomCount && charge.delocAble[acAtom] == KNOWN &&
                !charge.isInRing()[acAtom]) {
                if (getBondType(xAtom, acAtom) == MolBond.DOUBLE)
                    return true;
            }
        }
        return false;
    }

    /**
     * Looks for a double bond to a heavy neighbour that Charge does not mark aromatic and records
     * the first such neighbour in actExoAtom; actExoAtom stays -1 when the result is false.
     */
    private boolean isExocyclicBond(Molecule taUr, int this_atom) {
        int ta;
        actExoAtom = -1;
        for (int j = 0; j < charge.cHtab[this_atom].length; j++) {
            ta = charge.cHtab[this_atom][j];
            if (ta < atomCount) {
                if (!charge.isArA(ta) &&
                    getBondType(this_atom, ta) == MolBond.DOUBLE) {
                    actExoAtom = ta;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds the functional-group weight of one atom. Ketene-like carbons lose 0.5. Atoms with a
     * polar-group code get 1.0 when pyrrole-like, plus the weight of the first matching branch of
     * the code table, from -1.0 to 2.5, or nothing when no branch matches. Other atoms are scored
     * by aromaticity and charge. Worked case: code 300 with group type 870 gives -0.5.
     */
    private void setFGScore(Molecule taUr, int this_atom, int i) {
        if (isKeteneCarbon(taUr, this_atom)) {
            fgScore[i] += -0.5;
        }
        else if (charge.getPolarGroups().carboxy[this_atom] != -1) {
            // functional group codes assigned by the polar group perception
            int fct = charge.getPolarGroups().carboxy[this_atom];
            int fct2 = charge.getPolarGroups().groupProperty[this_atom];
            int typ = charge.getPolarGroups().groupType[this_atom];
            // This bonus adds to the branch weight below, so a pyrrole-like nitrogen with code 2
            // gets 2.0.
            if (isPyrroleLikeN(this_atom)) {
                fgScore[i] += 1.00;
            }

            if (fct == 2 || fct == 1830) {
                fgScore[i] += 1.00;
            }
            else if (fct == 100 || fct == 1300) {
                fgScore[i] += 1.00;
            }
            else if (fct == 600 || fct == 700) {
                if (fct2 != 3500) {
                    fgScore[i] += 1.0;
                }
            }
            else if (fct == 300) {
                if (typ == 870) {
                    fgScore[i] += -0.50;
                }
                else if (fct2 != 600 && fct2 != 800) {
                    fgScore[i] += 1.00;
                }
            }
            else if (typ == 850) {
                fgScore[i] += 1.50;
            }
            else if (fct == 1000 || fct == 400 || fct == 800) {
                fgScore[i] += 1.00;
            }
            else if (fct == 1700 && fct2 == 3200) {
                fgScore[i] += -1.00;
            }
            else if (fct == 1700 && fct2 == -1) {
                fgScore[i] += 0.5;
            }
            else if (fct == 200 && fct2 == 409) {
                fgScore[i] += 1.00;
            }
            else if (fct == 500 && fct2 == 409) {
                fgScore[i] += 1.00;
            }
            else if (fct == 200 && fct2 == 410) {
                fgScore[i] += 1.00;
            }
            else if (fct == 500 && fct2 == 410) {
                fgScore[i] += 1.00;
            }
            else if (fct == 200 && fct2 == 411) {
                fgScore[i] += 1.00;
            }
            else if (fct == 500 && fct2 == 411) {
                fgScore[i] += 1.00;
            }
            else if (fct2 == 700) {
                fgScore[i] += 1.00;
            }
            else if (fct == 1 && fct2 != 1100) {
                fgScore[i] += 1.00;
            }
            else if (fct2 == 422) {
                fgScore[i] += 1.00;
            }
            else if (fct == 1600) {
                fgScore[i] += 1.00;
            }
            else if (fct == 1500) {
                fgScore[i] += 1.00;
            }
            else if (fct == 1200) {
                fgScore[i] += 0.450;
            }
            else if (fct == 900) {
                // With code 900 the semi-aromatic ester test takes priority and lowers the score;
                // otherwise only group type 2500 with property 8000 scores 2.5.
                if (isSemiAraEsterCanBeFormed(taUr, this_atom)) {
                    fgScore[i] += -0.50;
                }
                else if (typ == 2500 && fct2 == 8000) {
                    fgScore[i] += 2.500;
                }
            }
            else if (fct == 950 && typ == 2500 && fct2 == 8000) {
                fgScore[i] += 2.500;
            }
        }
        else {
            // Atoms without a polar-group code: aromatic atoms and atoms with sAra 1 score 1.0
            // when neutral, 0.5 when neutral with a double bond to a non-aromatic neighbour, 0.5
            // when a charged carbon and 0.85 when any other charged element.
            if (charge.isArA(this_atom)) {
                if (actCHG == 0) {
                    if (isExocyclicBond(taUr, this_atom)) {
                        fgScore[i] += 0.5;
                    }
                    else {
                        fgScore[i] += 1.0;
                    }
                }
                else if (actCHG != 0) {
                    if (charge.getSymbol(this_atom).equals("C"))
                        fgScore[i] += 0.5;
                    else
                        fgScore[i] += 0.85;

                }
                else
                    fgScore[i] += 0.85;
            }
            else if (charge.sAra[this_atom] == 1) {
                if (actCHG == 0) {
                    if (isExocyclicBond(taUr, this_atom)) {
                        fgScore[i] += 0.5;
                    }
                    else {
                        fgScore[i] += 1.0;
                    }
                }
                else if (actCHG != 0) {
                    if (charge.getSymbol(this_atom).equals("C"))
                        fgScore[i] += 0.5;
                    else
                        fgScore[i] += 0.85;

                }
                else
                    fgScore[i] += 0.85;
            }
            else if (actCHG > 0) {
                // Positively charged atoms in neither group: a nitrogen loses 0.5 when
                // isEXoNbExist holds, which for this non-aromatic nitrogen is whenever it has a
                // double-bonded heavy neighbour; another non-carbon with a double bond gains 1.0
                // next to a metal.
                if (charge.getSymbol(this_atom).equals("N")) {
                    if (isEXoNbExist(this_atom, taUr)) {
                        fgScore[i] += -0.5;
                    }
                }
                else if (!charge.getSymbol(this_atom).equals("C") &&
                         isDBonded(taUr, this_atom)) {
                    if (isMetalNbExist(this_atom, taUr))
                        fgScore[i] += 1.0;
                }
            }
        }
    }

    /**
     * For a carbon with four neighbour entries, counts double-bonded heavy neighbours and heavy
     * neighbours carrying hydrogen, and notes whether any entry is a hydrogen; true with a
     * hydrogen entry plus two double-bonded neighbours, or plus one double-bonded and one
     * hydrogen-bearing neighbour. Non-carbons skip the counting and return false.
     */
    private boolean isDiUnSatNbExist(int atom, Molecule mol) {
        MolAtom fAtom = mol.getAtom(atom);
        int atomNb = fAtom.getAtno();
        int exOatom = 0;
        int exNatom = 0;
        int exHatom = 0;

        if (atomNb == 6) {
            int lp = charge.cHtab[atom].length;
            if (lp == 4) {
                for (int i = 0; i < lp; i++) {
                    int j = charge.cHtab[atom][i];
                    if (j < atomCount) {
                        if (isDBonded(mol, j))
                            exOatom += 1;
                        else if (isHExist(j))
                            exHatom += 1;
                    }
                    else
                        exNatom = 1;
                }
            }
            else
                return false;
        }
        if (exNatom != 0 && exOatom >= 2)
            return true;
        else if (exNatom != 0 && exOatom == 1 && exHatom >= 1)
            return true;
        return false;

    }

    /**
     * True when any neighbour entry is a hydrogen, that is, an index at or above atomCount.
     */
    private boolean isHExist(int atom) {
        int atno;
        for (int i = 0; i < charge.cHtab[atom].length; i++) {
            atno = charge.cHtab[atom][i];
            if (atno >= atomCount)
                return true;
        }
        return false;
    }

    /**
     * True when a heavy neighbour is a metal according to CriticalErrorCalculation.isMetal.
     */
    private boolean isMetalNbExist(int atom, Molecule mol) {
        MolAtom fAtom;
        int s = charge.cHtab[atom].length;
        for (int j = 0; j < s; j++) {
            int nb = charge.cHtab[atom][j];
            if (nb < atomCount) {
                fAtom = mol.getAtom(nb);
                if (CriticalErrorCalculation.isMetal(fAtom.getAtno(), fAtom)) {
                    return true;
                }
            }
        }
        return false;

    }


    /**
     * True when a double-bonded heavy neighbour passes isExocyclicBond; that call overwrites
     * actExoAtom.
     */
    private boolean isEXoNbExist(int atom, Molecule m) {
        int s = charge.cHtab[atom].length;
        for (int j = 0; j < s; j++) {
            int nb = charge.cHtab[atom][j];
            if (nb < atomCount) {
                if (getBondType(atom, nb) == MolBond.DOUBLE) {
                    if (isExocyclicBond(m, nb))
                        return true;
                }
            }
        }
        return false;
    }


    /**
     * Looks two bonds out, through aromatic neighbours of classAtom to their aromatic neighbours,
     * counting neutral three-connected carbons and two-connected nitrogens in one tally and
     * neutral oxygen, sulfur, selenium or tellurium in the other; true only when each tally is
     * exactly 1. An atom reached by two paths is counted twice, and classAtom itself is counted
     * when it is aromatic.
     */
    private boolean isSemiAraEsterCanBeFormed(Molecule taUr,
                                              int classAtom) {
        int a, b, s;
        int carbonN = 0;
        int oxApt = 0;
        for (int j = 0; j < charge.cHtab[classAtom].length; j++) {
            a = charge.cHtab[classAtom][j];
            if (a < atomCount) {
                if (charge.isArA(a)) {
                    for (int z = 0; z < charge.cHtab[a].length; z++) {
                        b = charge.cHtab[a][z];
                        if (b < atomCount) {
                            if (charge.isArA(b)) {
                                int j1 = charge.atomArray[b].getAtno();
                                int c = charge.atomArray[b].getCharge();
                                s = charge.cHtab[b].length;
                                if (c == 0) {
                                    if (j1 == 6 &&
                                        s == 3)
                                        carbonN++;
                                    else if (j1 == 7 &&
                                             s == 2)
                                        carbonN++;
                                    else if (j1 == 8 ||
                                             j1 == 16 ||
                                             j1 == 34 ||
                                             j1 == 52)
                                        oxApt++;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (carbonN == 1 && oxApt == 1)
            return true;
        return false;
    }

    /**
     * True for a non-aromatic carbon with exactly two neighbour entries, hydrogens included, both
     * joined by double bonds.
     */
    private boolean isKeteneCarbon(Molecule taUr, int classAtom) {

        if (charge.cHtab[classAtom].length == 2 &&
            charge.atomArray[classAtom].getAtno() == 6 &&
            !charge.isArA(classAtom)) {
            int a;
            int i = 0;
            for (int j = 0; j < charge.cHtab[classAtom].length; j++) {
                a = charge.cHtab[classAtom][j];
                if (a < atomCount) {
                    if (getBondType(classAtom, a) == MolBond.DOUBLE)
                        i++;
                }
            }
            if (i == 2)
                return true;
        }
        return false;
    }


    /**
     * A nitrogen must be in a ring or aromatic, and neutral two-connected or cationic
     * three-connected nitrogens are rejected at once. An aromatic nitrogen qualifies when its
     * smallest aromatic ring has odd size; otherwise one in a non-aromatic ring qualifies when
     * that ring has odd size, semi-aromatic code 100 or 200, and the atom is neutral
     * three-connected or anionic two-connected. Example: a five-membered ring gives 5 & 1 = 1, a
     * six-membered ring 0.
     */
    private boolean isPyrroleLikeN(int actAtom) {
        if (!charge.isInRing()[actAtom] && !charge.isArA(actAtom))
            return false;
        if (!charge.getSymbol(actAtom).equals("N"))
            return false;
        if (charge.cHtab[actAtom].length == 2 &&
            charge.atomArray[actAtom].getCharge() == 0)
            return false;
        else if (charge.cHtab[actAtom].length == 3 &&
                 charge.atomArray[actAtom].getCharge() == 1)
            return false;
        else {

            if (charge.isArA(actAtom)) {

                int wo = charge.findSmallestAraRing(actAtom);
                if (wo != -1) {
                    int lib = charge.aAtoms[wo].length;
                    if ((lib & 1) == 1)
                        return true;
                }
            }
            int sp = charge.getNonARingIndex(actAtom);
            if (sp != -1) {
                int pc = charge.isSemiAromaticRing(sp);
                if ((pc == 100 ||
                     pc == 200) &&
                    (charge.nonAring[sp].length & 1) == 1) {
                    if (charge.cHtab[actAtom].length == 3 &&
                        charge.atomArray[actAtom].getCharge() == 0)
                        return true;
                    if (charge.cHtab[actAtom].length == 2 &&
                        charge.atomArray[actAtom].getCharge() == -1)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * True for a nitrogen with two neighbour entries and charge -1, or three entries and charge 0,
     * counting hydrogen entries.
     */
    private boolean isNH(int actAtom) {
        if (charge.getSymbol(actAtom).equals("N")) {
            if (charge.cHtab[actAtom].length == 2) {
                if (charge.atomArray[actAtom].getCharge() == -1)
                    return true;
                else
                    return false;
            }
            else
                if (charge.cHtab[actAtom].length == 3 &&
                    charge.atomArray[actAtom].getCharge() == 0)
                return true;
        }

        return false;
    }

    /**
     * Sums the shell numbers of the other delocalizable atoms in the sphere just built by
     * setAtomSphere, so nearer delocalizable atoms give a smaller total, which ranks better.
     * Example: delocalizable atoms at shells 1 and 2 give 3.
     */
    private int setDelocProxyScore(int delAtom) {
        int d;
        int delocProxySphere = 0;

        for (int i = 0; i < sphereSize; i++) {
            d = sphere[i];
            if (charge.delocAble[d] == KNOWN && d != delAtom)
                delocProxySphere += sAtom[d];
        }
        return delocProxySphere;
    }



    /**
     * Calculates the score of a tautomer based on structural and chemical properties.
     * @param arr array of <a href="Molecule.html">molecules</a> for which the score is desired.
     * @return double[] array of the score values.
     */
    public double[] calcTautomerScore(Molecule[] arr) {
        // One score per input, in the same order; an empty array gives an empty result.
        double[] taurStrucScore = new double[arr.length];
        for (int i = 0; i < arr.length; i++) {
            Molecule molecule = arr[i];
            taurStrucScore[i] = calcTautomerScore(molecule);
        }
        return taurStrucScore;
    }

    /**
     * Calculates the score of a tautomer based on structural and chemical properties.
     * @param molecule a <a href="Molecule.html">molecule</a>
     * @return double value for the score.
     */
    public double calcTautomerScore(Molecule molecule) {

        // Scores one molecule without enumerating tautomers, repeating the steps of
        // setScoreOfTautomers on a clone. It overwrites tCount, atomCount, charge and the score
        // arrays shared with calcCanonicalTautomer, and sizes arrays from the clone's getAtomCount
        // rather than an implicitized count.
        Molecule mol = molecule.cloneMoleculeWithDocument();
        tCount = 1;
        polarScore = new double[1];
        fgScore = new double[1];
        delocScore = new double[1];
        delocProxyScore = new int[1];
        aromScore = new double[1];
        delocRScore = new int[1];
        double tauScore = 0;
        atomCount = mol.getAtomCount();
        usedAtom = new int[atomCount];
        charge = new Charge();
        mol.aromatize(2);
        charge.setMolecule(mol);
        charge.baseInfoAvailable = false;
        charge.setAromatizationType(2);
        // Unlike the enumeration path, this sets Charge's calculation type to true before
        // calcCharges.
        charge.setChargeCalcType(true);
        charge.calcCharges();
        for (int j = 0; j < atomCount; j++) {
            // A missing hconj array returns the score 0 at once.
            if (charge.hconj == null) {
            return tauScore;
        }
            else  {
                if (charge.hconj[j] == 1) {//atoms flagged in hconj are excluded from the
                                           //canonization process.
                     charge.delocAble[j] = UNKNOWN;
                }
            }
        }
            polarScore[0] = 0;
        delocScore[0] = 0;
        delocRScore[0] = 0;
        fgScore[0] = 0;
        delocProxyScore[0] = 0;
        for (int j = 0; j < atomCount; j++) {
            usedAtom[j] = UNKNOWN;
        }
        delAtomCount = 0;
        for (int this_atom = 0; this_atom < atomCount; this_atom++) {
            if (charge.delocAble[this_atom] == KNOWN) {
                delAtomCount++;
                polarScore[0] += setAtomSphere(this_atom, atomCount, .75);
                delocProxyScore[0] += setDelocProxyScore(this_atom);
                setDelocScore(mol, this_atom, atomCount, 0);
                if (charge.isInRing()[this_atom] && isDBonded(mol, this_atom)) {
                    delocRScore[0] = delocRScore[0] + 1;
                }
            }
            actCHG = mol.getAtom(this_atom).getCharge();
            setFGScore(mol, this_atom, 0);
        }
        setAromCountScore(mol, 0);
        // Radical count and proximity are left out of this sum. Example: polar 8, deloc 4, ring
        // count 2, functional group 2 and aromatic 6 give 0.25 * 14 + 2 + 6 = 11.5.
        tauScore = 0.250 * (polarScore[0] + delocScore[0] + delocRScore[0]) + fgScore[0] +aromScore[0];
        return tauScore;
    }


}
