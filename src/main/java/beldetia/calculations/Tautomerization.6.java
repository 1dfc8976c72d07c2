package beldetia.calculations;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Perceives possible tautomers of a structure: determines the donor and
 * acceptor atoms between which protons can move.
 */
public class Tautomerization {

    Molecule oMol; //Molecule
    private Charge charge; //Aromatic ring informations
    private RingAnalyzer rings; //Molecule's ring informations

    int[][] cHtab; //Neighbour table of atoms
    int[] Acceptors; //Possible acceptor atoms
    int[] Donors; //Possible donor atoms

    int dCount; //Number of Donors
    int aCount; //Number of Acceptors

    int atomCount; // Number of atoms in molecule

    int[] delocAble; //Delocalizability flags of atoms
    int[] aAtom; //Aromatic atom flags
    int[][] initBonds; //Original bonds
    int[] initCharge; //Original charges
    int[] initHCount; //Original hydrogen count
    int[] initRCount; //Original radical count
    int[] nbCount; //Original neighbour atom count

    int[] protonC; // Atomic number of atom

    boolean restrict; //Restricted delocalization path search

    int exclAra; //Number of excluded aromatic atoms
    int araCount; //Number of aromatic ring atoms
    boolean oddDist; //There is odd path between delocalisable atoms

    int[] exAra; //List of excluded aromatic atoms
    int[] oddAra; //List of excluded aromatic atoms with odd path

    int[] heteroD; //Solo hetero donor atoms
    int[] heteroA; //Solo hetero acceptor atoms

    /**
     * Checks whether the atom is a nitrogen, oxygen or sulfur atom that is not
     * delocalizable.
     *
     * @param atom atom index
     */
    private boolean isParDearaAtom(int atom) {
        // Both branches need delocAble -1, that is, not delocalizable.
        if (protonC[atom] == 7 && delocAble[atom] == -1) {
            return true;
        }
        if ((protonC[atom] == 8 || protonC[atom] == 16) && delocAble[atom] == -1) {
            return true;
        }
        return false;
    }

//**********************************************************************************************************//
//                                         DETERMINATION OF DONORS                                       //
//**********************************************************************************************************//

//**********************************************************************************************************//
//                                         EXCLUDE NON PROTON MOVABALE DONOR ATOMS                                       //
//**********************************************************************************************************/
    /**
     * Excludes the non aromatic carbon atoms with four neighbours from the
     * donors and marks them as not delocalizable.
     */
    private void excludeSaturatedAliCarbonDonors() {
        int count = 0;
        // Scratch arrays are sized by atomCount, so the donor count can never exceed the number of
        // atoms.
        int tmpDonors[] = new int[atomCount];
        for (int i = 0; i < dCount; i++) {
            int actuAtom = Donors[i];
            // Aromatic donors and non carbon donors are always kept; only non aromatic carbons are
            // tested.
            if (isArA(actuAtom)) { // considered as donor
                tmpDonors[count] = actuAtom;
                count++;
            } else {
                if (protonC[actuAtom] == 6) {
                    // The length counts every entry of the neighbour table, including indexes at
                    // or above atomCount that other methods skip. A carbon with four entries is
                    // dropped and marked not delocalizable.
                    if (cHtab[actuAtom].length != 4) {
                        tmpDonors[count] = actuAtom;
                        count++;
                    } else {
                        delocAble[actuAtom] = -1;
                    }
                } else {
                    tmpDonors[count] = actuAtom;
                    count++;
                }
            }
        }

        dCount = count;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmpDonors[i];
        }

    }

    /**
     * Rebuilds the donor list: the donors are kept, and saturated aliphatic
     * carbon atoms with hydrogen are added when a delocalization path (also
     * through ring neighbours) reaches a hetero acceptor.
     */
    private void createSaturatedAliCarbonDonors() {
        int count = 0;
        int tmpDonors[] = new int[atomCount];
        int path_New[] = new int[4];
        for (int i = 0; i < atomCount; i++) { //DO NOT CHANGE THE ORDER OF THE IFS!!!!
            // Existing donors are tested first so they are kept without a path search. The rebuilt
            // Donors list comes out in ascending atom index order, whatever its order was before.
            if (isDonor(i)) {
                tmpDonors[count] = i;
                count++;
            } else if (protonC[i] == 6 && cHtab[i].length == 4 && isHExist(i)) { //sp3 carbon with hydrogen
                // Unrestricted search first; the ring-restricted search is only the fallback for
                // ring atoms.
                restrict = false;
                calcDelocPath(i, -1, -1); //Calculate delocalizable paths
                int un = getUnsaturatedBondCount(i);
                if (isHeteroAcceptorExist(un)) { //force to donor
                    tmpDonors[count] = i;
                    // A forced carbon donor is marked delocalizable so later steps treat it like
                    // other donors.
                    delocAble[i] = 1; //delocalisations
                    count++;
                } else if (rings.isInRing()[i]) {
                    restrict = true; // restricted path search through ring neighbours
                    int nb[] = getNbSphereAtoms(nbCount[i]);
                    boolean ringAcceptorExist = false;
                    // Only the first four sphere entries are read, with -1 meaning no atom, so
                    // getNbSphereAtoms must return at least four entries.
                    for (int j = 0; j < 4; j++) {
                        if (nb[j] != -1 && rings.isInRing()[nb[j]] && ringAcceptorExist == false) {
                            calcDelocPath(i, nb[j], i);
                            un = getUnsaturatedBondCount(i);
                            if (isHeteroAcceptorExist(un)) {
                                tmpDonors[count] = i;
                                delocAble[i] = 1; //delocalisations
                                count++;
                                ringAcceptorExist = true;
                            }
                        }
                    }
                }
            }
        }
        dCount = count;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmpDonors[i];
        }
    }

//**********************************************************************************************************//
//                                         DETERMINATION OF HETERO DONOR ATOMS                                       //
//**********************************************************************************************************/
    /**
     * Removes the donors that were not set as hetero donors.
     */
    private void excludeFalseHeteroDonor() {

        int count = 0;
        int tmpDonors[] = new int[atomCount];
        for (int i = 0; i < dCount; i++) {
            int actuAtom = Donors[i];
            // heteroD is read at the same position as Donors, so the two arrays must be parallel
            // by index when this runs. heteroD itself is not rebuilt here.
            if (heteroD[i] != -1) {
                tmpDonors[count] = actuAtom;
                count++;
            }
        }
        dCount = count;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmpDonors[i];
        }
    }

    /**
     * Filters the aromatic acceptors: the atoms of aromatic rings without
     * joining acceptor or donor neighbours are added to the excluded aromatic
     * atoms, otherwise the delocalizable, non donor ring atoms stay acceptors.
     */
    private void excludeFalseHeteroAraAcceptor() {
        int count = 0;
        int tmpAcceptors[] = new int[atomCount];

        boolean isDa;
        int exAtom[] = new int[atomCount];
        int countEx = 0;
        int checked[] = new int[atomCount]; // All checked atoms (to prevent double checking and get same order)
        for (int a = 0; a < atomCount; a++) {
            checked[a] = -1;
        }

        for (int i = 0; i < aCount; i++) {
            int actuAtom = Acceptors[i];
            isDa = false;
            if (isArA(actuAtom)) {
                isDa = true;
            }
            // heteroA is read at position i of Acceptors, so the two arrays must be parallel by
            // index; -1 marks an acceptor that is not a hetero acceptor.
            if (isDa == true && heteroA[i] == -1) { //aromatic atom that is not a hetero acceptor -> exclude
                if (checked[actuAtom] == -1) {

                    exAtom[countEx] = actuAtom;
                    countEx++;
                    checked[actuAtom] = 1;
                }
            } else if (isDa == true) { // aromatic hetero acceptor -> check the largest aromatic ring
                if (checked[actuAtom] == -1) {
                    // The first hetero acceptor met in a ring decides for every atom of its
                    // largest aromatic ring. The checked flags then stop the other acceptors of
                    // that ring from deciding again.
                    int aromaticRingIndex = charge.getLargestAraRingIndex(actuAtom);
                    if (aromaticRingIndex != -1) {

                        if (isAorDNbJoining(aromaticRingIndex)) { // Have acceptor or donor neighbour joining
                            // Ring atoms are taken as acceptors here even if they were not in
                            // Acceptors before, but only delocalizable ones that are not donors
                            // and not hetero atoms with only single bonds.
                            for (int j = 0; j < charge.aAtoms[aromaticRingIndex].length; j++) {
                                int araAtom = charge.aAtoms[aromaticRingIndex][j];
                                boolean errAtom = false;
                                if (singleBondedHeteroAra(araAtom) == true) {
                                    errAtom = true;
                                }
                                if (errAtom == false && checked[araAtom] == -1 && delocAble[araAtom] == 1) { //correct acceptor
                                    if (!isDonor(araAtom)) {
                                        tmpAcceptors[count] = araAtom;
                                        count++;
                                    }
                                }
                                checked[araAtom] = 1;
                            }
                        } else {
                            for (int j = 0; j < charge.aAtoms[aromaticRingIndex].length; j++) {
                                int araAtom = charge.aAtoms[aromaticRingIndex][j];
                                if (checked[araAtom] == -1) {
                                    exAtom[countEx] = araAtom;
                                    countEx++;
                                }
                                checked[araAtom] = 1;
                            }
                        }
                    } else {
                        // An aromatic acceptor with no largest aromatic ring is kept on its own
                        // unless it is a donor.
                        if (checked[actuAtom] == -1) {
                            if (!isDonor(actuAtom)) {
                                tmpAcceptors[count] = actuAtom;
                                count++;
                            }
                            checked[actuAtom] = 1;
                        }
                    }
                }
            } else { //Non aromatic atoms: correct acceptors
                tmpAcceptors[count] = actuAtom;
                count++;
                checked[actuAtom] = 1;
            }
        }
        // Acceptors is replaced only when at least one atom was excluded. Otherwise tmpAcceptors,
        // including any ring atoms it picked up, is dropped and Acceptors stays unchanged.
        if (countEx != 0) {
            int oldOAra[] = new int[exclAra];
            for (int i = 0; i < exclAra; i++) {
                oldOAra[i] = exAra[i];
            }
            // refresh list of exclAra
            exAra = new int[exclAra + countEx];
            for (int i = 0; i < exclAra; i++) {
                exAra[i] = oldOAra[i];
            }
            for (int i = exclAra; i < exclAra + countEx; i++) {
                exAra[i] = exAtom[i - exclAra];
            }
            exclAra += countEx;

            aCount = count;
            Acceptors = new int[aCount];
            for (int i = 0; i < aCount; i++) {
                Acceptors[i] = tmpAcceptors[i];
            }
        }
    }

    /**
     * Checks whether a non carbon atom has only single bonds to its heavy atom
     * neighbours.
     *
     * @param atom atom index
     */
    private boolean singleBondedHeteroAra(int atom) {
        boolean err = false;
        // Carbon atoms always give false.
        if (protonC[atom] != 6) {
            int atomS = oMol.getAtomCount();
            for (int i = 0; i < cHtab[atom].length; i++) {
                int nbAtom = cHtab[atom][i];
                // Neighbour indexes at or above the molecule's atom count are not bond-checked. A
                // hetero atom with no lower-index neighbours therefore counts as single bonded.
                if (nbAtom < atomS) {
                    MolBond bond = getBond(atom, nbAtom);
                    if (bond.getType() != 1) {
                        return false;
                    }
                }
            }
            err = true;
        }
        return err;
    }

    /**
     * Checks whether an atom of the aromatic ring has an acceptor or donor
     * neighbour, or is itself a non carbon donor.
     *
     * @param aromaticRingIndex index of the aromatic ring
     */
    private boolean isAorDNbJoining(int aromaticRingIndex) {
        boolean donorNb = false;
        for (int i = 0; i < charge.aAtoms[aromaticRingIndex].length; i++) {
            int araAtom = charge.aAtoms[aromaticRingIndex][i];
            if (isAorDNbExist(aromaticRingIndex, araAtom) == true) {
                donorNb = true;
                break;
            } else if (protonC[araAtom] != 6) {
                if (isDonor(araAtom)) {
                    donorNb = true;
                    break;
                }
            }
        }
        return donorNb;
    }

    /**
     * Checks whether the atom has an acceptor or donor neighbour that is not
     * an atom of the same aromatic ring.
     *
     * @param aromaticRingIndex index of the aromatic ring
     * @param araAtom atom of the aromatic ring
     * @return true if such a neighbour exists
     */
    private boolean isAorDNbExist(int aromaticRingIndex, int araAtom) {
        boolean donorNb = false;
        for (int i = 0; i < cHtab[araAtom].length; i++) {
            int nb = cHtab[araAtom][i];
            if (nb < atomCount) {
                // Non aromatic neighbours always count. Aromatic ones count only when they are not
                // in the same aromatic ring, so a ring does not justify itself through its own
                // atoms.
                if (isArA(nb) == false) {
                    if (isAcceptor(nb) || isDonor(nb)) {
                        donorNb = true;
                        break;
                    }
                } else if (isTheSameAraRing(aromaticRingIndex, nb) == false) {
                    if (isAcceptor(nb) || isDonor(nb)) {
                        donorNb = true;
                        break;
                    }
                }
            }
        }
        return donorNb;
    }

    /**
     * Checks whether the neighbour is a non aromatic, non ring atom joined by
     * a double bond.
     *
     * @param atom atom index
     * @param nbAtom neighbour atom index
     */
    private boolean isExocyclicKeto(int atom, int nbAtom) {
        // Only a double bond to a non aromatic atom outside any ring counts.
        if (isArA(nbAtom) == false && rings.isInRing()[nbAtom] == false) {
            MolBond bond = getBond(atom, nbAtom);
            if (bond.getType() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the atom belongs to the given aromatic ring.
     *
     * @param aromaticRingIndex index of the aromatic ring, -1 if none
     * @param atom atom index
     */
    private boolean isTheSameAraRing(int aromaticRingIndex, int atom) {
        boolean doubleCheked = false;
        // -1 means no aromatic ring, so no atom belongs to it.
        if (aromaticRingIndex == -1) {
            return false;
        }
        for (int j = 0; j < charge.aAtoms[aromaticRingIndex].length; j++) {
            if (charge.aAtoms[aromaticRingIndex][j] == atom) {
                doubleCheked = true;
                break;
            }
        }
        return doubleCheked;
    }

    /**
     * Sets the hetero donors: carbon donors and donors that are not single
     * bonded alpha atoms are accepted, single bonded hetero alpha atoms only
     * with a beta acceptor or a suitable neighbour.
     */
    private void setTrueHeteroDonor() {
        for (int i = 0; i < dCount; i++) {
            int atom = Donors[i];
            if (protonC[atom] != 6) {
                if (isSingleBondedAlphaAtom(atom) == true) {

                    if (isBetaAcceptor(atom) == true) {
                        heteroD[i] = atom;
                    } else {
                        // Check the neighbour atoms
                        for (int j = 0; j < cHtab[atom].length; j++) {
                            int nbAtom = cHtab[atom][j];
                            if (nbAtom < atomCount) {
                                if (protonC[nbAtom] == 6) {
                                    if (isDonor(nbAtom) || isAcceptor(nbAtom)) {
                                        heteroD[i] = atom;
                                    }
                                } else if (isDonor(nbAtom) && isHeteroDCorrect(nbAtom)) {
                                    heteroD[i] = atom;
                                }
                            }
                        }
                    }
                } else {
                    heteroD[i] = atom;
                }
            } else {
                heteroD[i] = atom;
            }
        }

    }

    /**
     * Checks whether the atom has already been set as hetero donor.
     *
     * @param nbAtom atom index
     * @return true if the atom is a hetero donor
     */
    private boolean isHeteroDCorrect(int nbAtom) {
        boolean heteroD = false;
        for (int i = 0; i < this.heteroD.length; i++) {
            if (this.heteroD[i] == nbAtom) {
                heteroD = true;
                break;
            }
        }
        return heteroD;
    }

    /**
     * Checks whether the atom has already been set as hetero acceptor.
     *
     * @param nbAtom atom index
     * @return true if the atom is a hetero acceptor
     */
    private boolean isHeteroACorrect(int nbAtom) {
        boolean heteroA = false;
        for (int i = 0; i < this.heteroA.length; i++) {
            if (this.heteroA[i] == nbAtom) {
                heteroA = true;
                break;
            }
        }
        return heteroA;
    }

    /**
     * Checks whether all original bonds of the atom are single and the atom
     * originally had hydrogen, radical or charge.
     *
     * @param id atom index
     */
    private boolean isSingleBondedAlphaAtom(int id) {

        boolean correctH = false;
        // The hydrogen, radical and charge test sits inside the bond loop. An atom with no
        // original bonds therefore returns false.
        for (int i = 0; i < this.initBonds[id].length; i++) {
            // Any original bond that is not single ends the check at once.
            if (this.initBonds[id][i] != 1) {
                return false;
            }
            if (this.initHCount[id] != 0 || this.initRCount[id] != 0 || this.initCharge[id] != 0) {
                correctH = true; //hydrogen, radical or charge present
            }
        }
        if (correctH == true) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether there is an acceptor in beta position to the atom, or a
     * double bond to an aromatic atom in beta position, or an aromatic neighbour
     * that is not a single bonded alpha atom.
     *
     * @param atom atom index
     */
    private boolean isBetaAcceptor(int atom) {
        boolean Acceptor = false;
        for (int i = 0; i < this.cHtab[atom].length; i++) {
            int nbAtom = this.cHtab[atom][i];
            if (nbAtom < atomCount) {

                if (isDonor(nbAtom) || isAcceptor(nbAtom)) {
                    for (int k = 0; k < this.cHtab[nbAtom].length; k++) {
                        int nbnbAtom = this.cHtab[nbAtom][k];
                        if (nbnbAtom < atomCount && nbnbAtom != atom) {
                            if (isAcceptor(nbnbAtom)) {
                                Acceptor = true;
                                // The break leaves only the inner loop; the outer loop goes on,
                                // but the flag stays true.
                                break;
                            } else if (isArA(nbAtom) && isArA(nbnbAtom)) {
                                if (getBond(nbAtom, nbnbAtom).getType() == 2) {
                                    // A double bond between two aromatic atoms counts when either
                                    // the atom itself or the beta atom is not carbon.
                                    if (protonC[atom] != 6) {
                                        Acceptor = true;
                                        break;
                                    }
                                    if (protonC[nbnbAtom] != 6) {
                                        Acceptor = true;
                                        break;
                                    }
                                }
                            } else if (isArA(nbnbAtom) && getBond(nbAtom, nbnbAtom).getType() == 2) {
                                Acceptor = true;
                                break;
                            }
                        }
                    }
                } else if (isArA(nbAtom) && !isSingleBondedAlphaAtom(nbAtom)) {
                    Acceptor = true;
                    break;
                }
            }
        }
        return Acceptor;

    }

    /**
     * Excludes the donors and acceptors that have no donor, acceptor or
     * excluded neighbour atom.
     */
    private void excludeLoneDA() {
        int count = 0;
        int tmpDonors[] = new int[atomCount];
        for (int i = 0; i < dCount; i++) {
            int actAtom = Donors[i];
            boolean correct = false;
            // The loop stops at the first matching neighbour, so each atom is added at most once.
            for (int j = 0; j < cHtab[actAtom].length && correct == false; j++) {
                int nbAtom = cHtab[actAtom][j];
                if (nbAtom < atomCount) {
                    // Excluded aromatic atoms count as neighbours, so atoms next to them are kept.
                    if (isDonor(nbAtom) || isAcceptor(nbAtom) || isExcludedAtom(nbAtom)) {
                        correct = true;
                        tmpDonors[count] = actAtom;
                        count++;
                    }
                }
            }
        }
        dCount = count;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmpDonors[i];
        }

        int countA = 0;
        // The donor array is reused as scratch space for the acceptors. Donors is already reduced
        // at this point.
        tmpDonors = new int[atomCount];
        for (int i = 0; i < aCount; i++) {
            int actAtom = Acceptors[i];
            boolean correct = false;
            for (int j = 0; j < cHtab[actAtom].length && correct == false; j++) {
                int nbAtom = cHtab[actAtom][j];
                if (nbAtom < atomCount) {
                    if (isDonor(nbAtom) || isAcceptor(nbAtom) || isExcludedAtom(nbAtom)) {
                        correct = true;
                        tmpDonors[countA] = actAtom;
                        countA++;
                    }
                }
            }
        }
        aCount = countA;
        Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            Acceptors[i] = tmpDonors[i];
        }

    }

//**********************************************************************************************************//
//                                         ACCEPTOR ANALYZES                                               //
//**********************************************************************************************************/
//**********************************************************************************************************//
//                                 GET CARBON  ATOMS USED TO TAUTOMERIZE BY NORMAL FORMS                      //
//**********************************************************************************************************/
    /**
     * Aromatic carbon atoms that are neither donors nor acceptors are added to
     * the acceptors (and hetero acceptors) when a delocalization path reaches a
     * hetero atom, otherwise they are collected as excluded aromatic atoms.
     */
    private void addLatentCarbonAraAcceptors() {
        // Both arrays are sized by araCount, so the number of aromatic carbons that are neither
        // donor nor acceptor must not exceed araCount.
        int araExcl[] = new int[araCount], oddLat[] = new int[araCount];
        int count = 0, latent[] = new int[atomCount];
        // The excluded aromatic list is reset here. Later calls such as
        // excludeFalseHeteroAraAcceptor only append to it, so this method must run before them.
        exclAra = 0;
        int oddAct = 0;
        for (int i = 0; i < atomCount; i++) {
            if (aAtom[i] == 1 && protonC[i] == 6) {
                if (!isDonor(i) && !isAcceptor(i)) {
                    int atom = i;
                    restrict = false;
                    calcDelocPath(atom, -1, -1);
                    int un = getUnsaturatedBondCount(atom);
                    if (isHeteroExist(un)) {
                        latent[count] = atom;
                        count++;
                    } else {
                        araExcl[exclAra] = atom;
                        exclAra++;
                        // oddDist is read as the last path search left it, so it must be checked
                        // right after calcDelocPath for this atom.
                        if (oddDist == true) {
                            oddLat[oddAct] = atom;
                            oddAct++;
                        }
                    }
                }
            }
        }
        exAra = new int[exclAra];
        for (int i = 0; i < exclAra; i++) {
            exAra[i] = araExcl[i];
        }
        oddAra = new int[oddAct];
        for (int i = 0; i < oddAct; i++) {
            oddAra[i] = oddLat[i];
        }

        if (count != 0) {
            int oldAcc[] = new int[aCount];
            for (int i = 0; i < aCount; i++) {
                oldAcc[i] = Acceptors[i];
            }
            Acceptors = new int[aCount + count];
            for (int i = 0; i < aCount; i++) {
                Acceptors[i] = oldAcc[i];
            }
            for (int i = aCount; i < aCount + count; i++) {
                Acceptors[i] = latent[i - aCount];
            }

            // seting hetero accepotr to corrects
            int oldHAcc[] = new int[aCount];
            for (int i = 0; i < aCount; i++) {
                oldHAcc[i] = heteroA[i];
            }
            heteroA = new int[aCount + count];
            for (int i = 0; i < aCount; i++) {
                heteroA[i] = oldHAcc[i];
            }
            for (int i = aCount; i < aCount + count; i++) {
                // Each new acceptor is its own hetero acceptor entry, which keeps heteroA parallel
                // with Acceptors. Example: aCount 5 and count 2 give length 7, with the new atoms
                // at positions 5 and 6.
                heteroA[i] = latent[i - aCount];
            }
            aCount += count;
        }
    }
//**********************************************************************************************************//
//                           Looks for delocalisable terminal carbon sp3 amide atoms                          //
//*******************************************************************************************************/

    /**
     * Adds the new terminal carbon donors of non aromatic hetero donors to the
     * donors (and hetero donors) when a delocalization path (also through ring
     * neighbours) reaches a hetero atom.
     */
    private void addTerminalCarbonAliDonors() {
        int latent[] = new int[atomCount];
        boolean alreadyReached[] = new boolean[atomCount];

        int count = 0, newTerminalCarbonDonor[], nb2[] = new int[4];
        int atom;

        for (int i = 0; i < this.dCount; i++) {
            atom = this.Donors[i];
            if (heteroD[i] != -1) {
                // Only non aromatic hetero donors give terminal carbon candidates.
                if (isArA(atom) == false) {
                    newTerminalCarbonDonor = getNewTerminalCarbonDonor(atom);
                    if (newTerminalCarbonDonor != null) {
                        // the list of new donors ends at the first -1
                        for (int k = 0; newTerminalCarbonDonor[k] != -1 && k < 4; k++) {
                            atom = newTerminalCarbonDonor[k];
                            restrict = false;
                            calcDelocPath(atom, -1, -1);

                            int un = getUnsaturatedBondCount(atom);
                            // A carbon reachable from several donors is added only once. It is
                            // still searched again each time, because the path search runs before
                            // this check.
                            if (alreadyReached[atom] == false) {
                                if (isHeteroExist(un)) {
                                    latent[count] = atom;
                                    alreadyReached[atom] = true;
                                    count++;
                                } else if (rings.isInRing()[atom] == true) {
                                    restrict = true; // restricted path search through ring neighbours
                                    int nb[] = getNbSphereAtoms(nbCount[atom]);
                                    boolean ringAcceptorExist = false;
                                    // Each ring neighbour is tried as the start of a restricted
                                    // search until one reaches a hetero atom. The unsaturated bond
                                    // count is taken again after every search.
                                    for (int j = 0; j < 4; j++) {
                                        if (nb[j] != -1 && rings.isInRing()[nb[j]] && ringAcceptorExist == false) {
                                            calcDelocPath(atom, nb[j], atom);
                                            un = getUnsaturatedBondCount(atom);
                                            if (isHeteroExist(un)) {
                                                latent[count] = atom;
                                                alreadyReached[atom] = true;
                                                count++;
                                                ringAcceptorExist = true;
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

        if (count != 0) {
            int oldDonors[] = new int[dCount];
            for (int i = 0; i < dCount; i++) {
                oldDonors[i] = Donors[i];
            }
            Donors = new int[dCount + count];
            for (int i = 0; i < dCount; i++) {
                Donors[i] = oldDonors[i];
            }
            // New donors are appended after the old ones and marked delocalizable, so the
            // positions of existing donors and their heteroD entries do not move.
            for (int i = dCount; i < dCount + count; i++) {
                Donors[i] = latent[i - dCount];
                delocAble[latent[i - dCount]] = 1;
            }

            // seting hetero donor to corrects
            int oldHDon[] = new int[dCount];
            for (int i = 0; i < dCount; i++) {
                oldHDon[i] = heteroD[i];
            }
            heteroD = new int[dCount + count];
            for (int i = 0; i < dCount; i++) {
                heteroD[i] = oldHDon[i];
            }
            for (int i = dCount; i < dCount + count; i++) {
                // Each new donor is its own hetero donor entry, keeping heteroD parallel with
                // Donors.
                heteroD[i] = latent[i - dCount];
            }
            dCount += count;
        }
    }

    /**
     * Adds the first non delocalizable sp3 carbon atom with hydrogen and an
     * aromatic neighbour to the donors (and hetero donors) when a
     * delocalization path (also through ring neighbours) reaches a hetero donor.
     */
    private void addLatentToluolCarbon3() {
        boolean aliC3Init = false;
        int errCorrect[] = new int[4];
        int atom3 = -1;
        // The search stops at the first carbon whose path reaches a hetero donor, so at most one
        // donor is added per call, and it is the lowest-index match.
        for (int i = 0; aliC3Init == false && i < atomCount; i++) {
            if (isDonor(i) == false && protonC[i] == 6 && delocAble[i] == -1 && cHtab[i].length == 4) {
                if (isHExist(i)) {
                    if (isAlphaAraExist(i)) {
                        atom3 = i;
                        restrict = false;
                        calcDelocPath(atom3, -1, -1);
                        int un = getUnsaturatedBondCount(atom3);
                        if (isHeteroDonorExist(un)) {
                            aliC3Init = true;
                        } else if (rings.isInRing()[atom3] == true) {
                            restrict = true; // restricted path search through ring neighbours
                            int nb[] = getNbSphereAtoms(nbCount[atom3]);
                            boolean ringDonorExist = false;
                            for (int j = 0; j < 4; j++) {
                                if (nb[j] != -1 && rings.isInRing()[nb[j]] && ringDonorExist == false) {
                                    calcDelocPath(atom3, nb[j], atom3);
                                    un = getUnsaturatedBondCount(atom3);
                                    if (isHeteroDonorExist(un)) {
                                        aliC3Init = true;
                                        ringDonorExist = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // atom3 keeps the last tried atom even when no search succeeded, so it is only used when
        // aliC3Init is set.
        if (aliC3Init == true) {
            // changing donorset
            int oldDon[] = new int[dCount];
            for (int i = 0; i < dCount; i++) {
                oldDon[i] = Donors[i];
            }
            Donors = new int[dCount + 1];
            for (int i = 0; i < dCount; i++) {
                Donors[i] = oldDon[i];
            }
            Donors[dCount] = atom3;
            delocAble[atom3] = 1;

            // changing hetero donor set
            int oldHeteroDon[] = new int[dCount];
            for (int i = 0; i < dCount; i++) {
                oldHeteroDon[i] = heteroD[i];
            }
            heteroD = new int[dCount + 1];
            for (int i = 0; i < dCount; i++) {
                heteroD[i] = oldHeteroDon[i];
            }
            heteroD[dCount] = atom3;

            dCount++;
        }
    }

    private boolean isAlphaAraExist(int atom) {
        // Neighbour indexes at or above atomCount are skipped.
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nbAtom = cHtab[atom][i];
            if (nbAtom < atomCount) {
                if (isArA(nbAtom) == true) {
                    return true;
                }
            }
        }
        return false;
    }
}
