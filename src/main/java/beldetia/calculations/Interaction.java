/*
 * Counts hydrogen-bond donor and acceptor sites of a molecule, per atom and in total, for the
 * structure as given, for a pH-weighted mix of its microspecies, or for tautomer work. The first
 * two paths run initHBond: it keeps an untouched copy in oMol, strips explicit hydrogens from the
 * working molecule and maps original atom indices onto the stripped one. Donor counting then sums
 * hydrogens on O, N, S, Se and Te, and acceptor counting sums lone pairs and removes those judged
 * unavailable from group codes and bond-order sums. Group codes come from Charge, or from Ionizer
 * in the pH path, which also supplies the microspecies and their weights. Results are mapped back
 * to original indices and mol is pointed back at oMol, so the getters read arrays indexed like the
 * input; the tautomer path skips stripping and mapping, and setMolecule must run before any count.
 */
package beldetia.calculations;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.pka.Ionizer;
import beldetia.core.calculations.LonePairCounter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Each calculation overwrites the shared fields below, so the getters report only the most recent
 * calculation on this instance.
 */
public class Interaction
{
    /**
     * Charge calculator rebuilt by initGroups on each non-pH count; its polar-group data supplies
     * fGroups there.
     */
    Charge pCharge;
    /**
     * Working molecule: a clone from setMolecule that initHBond strips of explicit hydrogens and
     * the pH loop swaps for each microspecies; the two counting paths end by pointing it back at
     * oMol.
     */
    private Molecule mol;
    private Ionizer ionizer;
    /**
     * Atom count of the stripped molecule; connection-table entries at or above it are treated as
     * hydrogens by getSymbol, getValenceState and the neighbor scans.
     */
    private int MOLATOMS;

    /**
     * Neighbor index lists per atom, rebuilt whenever mol is replaced.
     */
    private int[][] cHtab;
    /**
     * Per-atom donor hydrogen counts and acceptor flags, indexed by the stripped molecule while
     * counting and by the original atoms once mapped back; null until a count runs, which makes
     * the list getters return null.
     */
    private double[] atomDC = null, atomAC = null;
    /**
     * Integer copies of atomAC and atomDC, filled only by calcAcceptorDonorCount().
     */
    private int[] asc = null, dsc = null;

    private MolAtom[] atomArray;
    private MolAtom[] oAtoms; //oldAtoms
    /**
     * Per-atom group codes compared against fixed numbers in the exclusion and tautomer tests; set
     * by Charge in the non-pH paths and by Ionizer in the pH path.
     */
    private int[] fGroups = null; //funcgroups
    /**
     * Negative entries mark original atoms no longer found in the stripped molecule; their mapped
     * counts stay 0.
     */
    private int[] atomIndexMap;

    /**
     * Hold the last microspecies' totals during the pH loop and the weighted totals once it ends.
     */
    private double DonorSiteCount = 0.0;
    private double AcceptorSiteCount = 0.0;

    /**
     * Compared with mol by reference in the pH method to decide whether the stored ionizer can be
     * reused.
     */
    private Molecule oMol; // oldMolecule
    /**
     * Passed on unchanged to Charge and Ionizer; -1 until setAromatizationType is called.
     */
    private int aromType = -1;
    /**
     * Set only by the pH method: atoms with a nonzero count, weighted by microspecies share, or a
     * plain count when nothing is ionizable.
     */
    private double aSiteHolderNumber = 0.0;
    private double dSiteHolderNumber = 0.0;

    /**
     * metalComplex is written by isPositiveCharge and read by isDBondedAcceptor for the same atom;
     * ResonanceFlag relaxes the tautomer tests when set.
     */
    private boolean hValenceError, ResonanceFlag, metalComplex;
    private boolean criticalError;
    /**
     * Both default to true, leaving sulfur and halogens out of acceptor counting until the setters
     * clear them.
     */
    private boolean excludeSulfur = true;
    private boolean excludeHalogens = true;

    /**
     * Lone-pair count per atom of the current mol, refreshed at the start of each acceptor count.
     */
    int[] initLPCount;
    LonePairCounter LPc;

    /**
     * Cloning keeps the hydrogen stripping away from the caller's molecule; the new clone also
     * differs from oMol, which forces the pH method to rerun pKa.
     */
    public void setMolecule(Molecule molecule)
    {
        mol = molecule.cloneMoleculeWithDocument();
        hValenceError = false;
    }

    public boolean getCriticalErrorFlag()
    {
        return criticalError;
    }

    public Molecule getMolecule()
    {
        return mol;
    }

    protected void setAromatizationType(int aromType)
    {
        this.aromType = aromType;
    }

    /**
     * Converts every explicit hydrogen of the given molecule to implicit form, changing that
     * molecule itself.
     */
    private void implicitize(Molecule molecule)
    {
        Hydrogenize.convertExplicitHToImplicit(molecule, MolAtom.ALL_H);
    }

    public void setExcludeSulfur(boolean excludeSulfur)
    {
        this.excludeSulfur = excludeSulfur;
    }

    public void setExcludeHalogens(boolean excludeHalogens)
    {
        this.excludeHalogens = excludeHalogens;
    }

    /**
     * Runs Ionizer on a further clone of the stripped molecule with microspecies weights enabled,
     * and on success takes its group codes as fGroups. A critical error leaves fGroups as it was
     * and is picked up by the caller through ionizer; a hydrogen valence error is only recorded.
     */
    private void calcMacropKa(Molecule molecule)
    {
        Molecule molecule1 = molecule.cloneMoleculeWithDocument();
        ionizer = new Ionizer();
        ionizer.setpKaPrefixType(Ionizer.STATICpKaPREFIX);
        ionizer.setMolecule(molecule1);
        ionizer.setMspHCalc(true);
        ionizer.setAromatizationType(aromType);
        ionizer.calculatepKa(0.0);

        if (ionizer.getHValenceError()) {
            hValenceError = true;
        }
        if (ionizer.getCriticalErrorFlag()) {
            return;
        }
        fGroups = ionizer.getSpecialGroups();
    }


    /**
     * Counts sites on the structure as given, without pH weighting. Clearing ionizer here matters:
     * this method ends with mol equal to oMol, which would otherwise let a later pH call reuse a
     * stale ionizer.
     */
    public void calcAcceptorDonorCount()
    {
        ionizer = null;
        initHBond();
        initGroups();
        // On a Charge failure the counts are skipped, mol is restored and asc and dsc become zero
        // arrays sized to the original atoms, while atomAC and atomDC stay all zero from
        // initHBond.
        if (criticalError)
        {
            mol = oMol;
            asc = new int[oAtoms.length];
            dsc = new int[oAtoms.length];
            return;
        }

        if (CriticalErrorCalculation.hasHValenceError(mol))
        {
            hValenceError = true;
        }

        calcDonorSiteCountOfMicrospecies();
        calcAcceptorSiteCountOfMicrospecies();
        // Maps the counts from stripped to original indices before mol is reset; per atom, atomAC
        // is 1 for a counted acceptor, while atomDC holds the hydrogen count, e.g. 2 for a
        // nitrogen carrying two hydrogens.
        setAcceptorDonorSiteCount(atomAC, atomDC);
        mol = oMol;
        int atomCount = mol.getAtomCount();
        asc = new int[atomCount];
        dsc = new int[atomCount];
        for (int atomIndex = 0; atomIndex < atomCount; atomIndex++)
        {
            // The cast loses nothing here, as every per-atom value in this path is a whole number.
            asc[atomIndex] = (int)atomAC[atomIndex];
            dsc[atomIndex] = (int)atomDC[atomIndex];
        }
    }

    /**
     * Runs Charge on the current mol and takes its carboxy group array as fGroups; Charge's
     * critical error flag replaces criticalError.
     */
    private void initGroups()
    {
        pCharge = new Charge();
        pCharge.setMolecule(mol);
        pCharge.setAromatizationType(aromType);
        pCharge.initChargeCalc();
        criticalError = pCharge.getCriticalErrorFlag();
        fGroups = pCharge.getPolarGroups().getCarboxy();
    }

    /**
     * Weights donor and acceptor counts over the ionizer's microspecies at the given pH; with no
     * ionizable atoms it counts the stripped molecule once instead.
     */
    public void calcAcceptorDonorCount(double pH)
    {
        double donorSum = 0.0;
        double acceptorSum = 0.0;
        aSiteHolderNumber = 0.0;
        dSiteHolderNumber = 0.0;
        criticalError = false;
        // mol is reset to oMol at the end of every call, so a repeat call on the same molecule at
        // another pH skips implicitizing and the pKa run and reuses the stored ionizer, unless
        // nothing is ionizable (then the count below needs the implicitized molecule again);
        // setMolecule installs a new clone, which makes the two differ again, and the count on
        // the input structure drops the ionizer.
        if (oMol != mol || ionizer == null || ionizer.getIonizableAtomCount() == 0)
        {
            initHBond();
            calcMacropKa(mol);

            // A fresh ionizer failure maps the all-zero arrays from initHBond to original size and
            // returns with the totals left at their previous values.
            if (ionizer.getCriticalErrorFlag())
            {
                setAcceptorDonorSiteCount();
                criticalError = true;
                mol = oMol;
                return;
            }
        }

        // Catches a failure stored in a reused ionizer, where the setup block above was skipped.
        if (ionizer.getCriticalErrorFlag())
        {
            setAcceptorDonorSiteCount();
            criticalError = true;
            mol = oMol;
            return;
        }

        int ionizableAtomCount = ionizer.getIonizableAtomCount();
        if (ionizableAtomCount != 0) {
            // One weight per microspecies; the 0.01 factors below treat the weights as
            // percentages.
            double[] mspH = ionizer.getMspH(pH);
            double[] acceptorCounts = new double[mol.getAtomCount()];
            double[] donorCounts = new double[mol.getAtomCount()];
            // Each pass replaces mol, cHtab and atomArray with the microspecies, while MOLATOMS
            // keeps the stripped molecule's count for the loops.
            for (int microIndex = 0; microIndex < ionizer.microSpecCount; microIndex++)
            {
                mol = ionizer.getMspHMolecule(microIndex);
                cHtab = mol.createCHtab();
                atomArray = mol.getAtomArray();
                calcDonorSiteCountOfMicrospecies();
                calcAcceptorSiteCountOfMicrospecies();
                // With two microspecies at weights 70 and 30 and donor totals 2 and 1, donorSum
                // reaches 2*70 + 1*30 = 170 and becomes 1.7 after scaling below.
                donorSum += DonorSiteCount * mspH[microIndex];
                acceptorSum += AcceptorSiteCount * mspH[microIndex];

                for (int atomIndex = 0; atomIndex < MOLATOMS; atomIndex++)
                {
                    // An atom flagged only in the 70 percent species ends with an acceptor entry
                    // of 0.7.
                    acceptorCounts[atomIndex] += 0.01 * atomAC[atomIndex] * mspH[microIndex];                        
                    donorCounts[atomIndex] += 0.01 * atomDC[atomIndex] * mspH[microIndex];
                    if (atomAC[atomIndex] != 0.0)
                    {
                        // Each flagged atom adds its species' share, so the holder numbers are
                        // share-weighted atom counts.
                        aSiteHolderNumber += 0.01 * mspH[microIndex];
                    }
                    if (atomDC[atomIndex] != 0.0)
                    {
                        dSiteHolderNumber += 0.01 * mspH[microIndex];
                    }                         
                }
            }
            donorSum = 0.01 * donorSum;
            acceptorSum = 0.01 * acceptorSum;

            setAcceptorDonorSiteCount(acceptorCounts, donorCounts);
        }
        else
        if (ionizableAtomCount == 0)
        {
            // The stripped molecule is current here, because a zero ionizable count forces the
            // setup block above to rerun initHBond.
            calcDonorSiteCountOfMicrospecies();
            calcAcceptorSiteCountOfMicrospecies();
            donorSum = DonorSiteCount;
            acceptorSum = AcceptorSiteCount;
            for (int atomIndex = 0; atomIndex < MOLATOMS; atomIndex++)
            {
                if (atomAC[atomIndex] != 0.0)
                {
                    aSiteHolderNumber += 1.0;
                }
                if (atomDC[atomIndex] != 0.0)
                {
                    dSiteHolderNumber += 1.0;
                }
            }
            // Maps the plain counts to original indices; asc and dsc are not touched by this
            // method.
            setAcceptorDonorSiteCount();
        }
        // Totals are assigned only now because every microspecies count overwrote DonorSiteCount
        // and AcceptorSiteCount.
        mol = oMol;
        DonorSiteCount = donorSum;
        AcceptorSiteCount = acceptorSum;
    }

    /**
     * Rebuilds atomAC and atomDC at original size, taking each original atom's value from its
     * position in the stripped molecule. With atomIndexMap {0, -1, 1}, entries come from stripped
     * indices 0 and 1 and the middle atom stays 0.
     */
    private void setAcceptorDonorSiteCount(double[] acceptorCounts, double[] donorCounts)
    {
        int i = 0;
        atomDC = new double[oAtoms.length];
        atomAC = new double[oAtoms.length];
        for (int atomIndex = 0; atomIndex < oAtoms.length; atomIndex++)
        {

            int mappedIndex = atomIndexMap[atomIndex];
            if (mappedIndex >= 0)
            {
                atomAC[atomIndex] = acceptorCounts[mappedIndex];
                atomDC[atomIndex] = donorCounts[mappedIndex];
            }
        }
    }

    /**
     * Applies the same mapping to the current atomAC and atomDC, copying them first because the
     * mapped arrays then replace them.
     */
    private void setAcceptorDonorSiteCount()
    {
        int i = 0;

        double[] acceptorCopy = new double[oAtoms.length];
        double[] donorCopy = new double[oAtoms.length];

        // Copies atomAC.length entries into arrays of original size, so atomAC must not be longer
        // than the original atom list.
        for (int atomIndex = 0; atomIndex < atomAC.length; atomIndex++)
        {
            acceptorCopy[atomIndex] = atomAC[atomIndex];
            donorCopy[atomIndex] = atomDC[atomIndex];
        }
        double[] mappedAcceptor = new double[oAtoms.length];
        double[] mappedDonor = new double[oAtoms.length];
        for (int atomIndex = 0; atomIndex < oAtoms.length; atomIndex++)
        {
            int mappedIndex = atomIndexMap[atomIndex];
            if (mappedIndex >= 0)
            {

                mappedAcceptor[atomIndex] = acceptorCopy[mappedIndex];
                mappedDonor[atomIndex] = donorCopy[mappedIndex];
            }
        }
        atomAC = mappedAcceptor;
        atomDC = mappedDonor;
    }

    /**
     * Sets up every field the count methods read, so it must run before them: snapshot in oMol,
     * hydrogen stripping, index map, connection table and zeroed per-atom arrays.
     */
    void initHBond()
    {
        oMol = mol.cloneMoleculeWithDocument();
        // Read before implicitize runs, so the map below is built against the atoms as they stood
        // before stripping.
        oAtoms = mol.getAtomArray();
        implicitize(mol);
        // maps original atom indices to indices in the implicitized molecule
        atomIndexMap = new int[oAtoms.length];
        for (int i = 0; i < oAtoms.length; i++)
        {
            atomIndexMap[i] = mol.indexOf(oAtoms[i]);
        }
        
        MOLATOMS = mol.getAtomCount();
        cHtab = mol.createCHtab(); 
        atomArray = mol.getAtomArray();
        // Sized to the original atom count for the mapping back; the count methods keep this
        // length when they reallocate.
        atomDC = new double[oAtoms.length];
        atomAC = new double[oAtoms.length];
    }

    /**
     * Two passes, one sizing and one filling, list in ascending order the indices with a nonzero
     * donor entry. After a finished count mol is the original molecule, so the scan length matches
     * atomDC.
     */
    public int[] getDonorAtomListOfMicrospecies()
    {
        int[] result = null;
        if (atomDC != null) {
            int atomCount = mol.getAtomCount();
            int count = 0;
            for (int atomIndex = 0; atomIndex < atomCount; atomIndex++)
            {
                if (atomDC[atomIndex] != 0.0)
                {
                    count++;
                }
            }
            result = new int[count];
            int resultIndex = 0;
            for (int atomIndex = 0; atomIndex < atomCount; atomIndex++)
            {
                if (atomDC[atomIndex] != 0.0)
                {
                    result[resultIndex] = atomIndex;
                    resultIndex++;
                }
            }
        }
        return result;
    }

    /**
     * Null until calcAcceptorDonorCount() runs; the pH method leaves it unchanged.
     */
    public int[] getDonorSiteCountListOfMicrospecies() {
        return dsc;
    }

    /**
     * Same two-pass scan over atomAC; after a pH count, an atom flagged in any microspecies with
     * nonzero weight is listed.
     */
    public int[] getAcceptorAtomListOfMicrospecies()
    {
        int[] result = null;
        if (atomAC != null) {
            int atomCount = mol.getAtomCount();
            int count = 0;
            for (int atomIndex = 0; atomIndex < atomCount; atomIndex++)
            {
                if (atomAC[atomIndex] != 0.0)
                {
                    count++;
                }
            }
            result = new int[count];
            int resultIndex = 0;
            for (int atomIndex = 0; atomIndex < atomCount; atomIndex++)
            {
                if (atomAC[atomIndex] != 0.0)
                {
                    result[resultIndex] = atomIndex;
                    resultIndex++;
                }
            }
        }
        return result;
    }

    public int[] getAcceptorSiteCountListOfMicrospecies() {
        return asc;
    }

    /**
     * Equals the length of the donor list; 0 before any count.
     */
    public int getDonorAtomCountOfMicrospecies()
    {
        int count = 0;
        if (atomDC != null) {
            int atomCount = mol.getAtomCount();
            for (int atomIndex = 0; atomIndex < atomCount; atomIndex++)
            {
                if (atomDC[atomIndex] != 0.0)
                {
                    count++;
                }
            }
        }
        return count;
    }

    public int getAcceptorAtomCountOfMicrospecies()
    {
        int count = 0;
        if (atomAC != null) {
            int atomCount = mol.getAtomCount();
            for (int atomIndex = 0; atomIndex < atomCount; atomIndex++)
            {
                if (atomAC[atomIndex] != 0.0)
                {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The cast truncates, so a weighted total of 1.7 gives 1.
     */
    public int getAcceptorSiteCountOfMicrospecies() {
        return (int) AcceptorSiteCount;
    }

    public int getDonorSiteCountOfMicrospecies() {
        return (int) DonorSiteCount;
    }

    public double getAcceptorAtomNumberOfMacroState()
    {
        return aSiteHolderNumber;
    }

    public double getDonorAtomNumberOfMacroState()
    {
        return dSiteHolderNumber;
    }

    public double getAcceptorSiteCountOfMacroState()
    {
        return AcceptorSiteCount;
    }

    public double getDonorSiteCountOfMacroState()
    {
        return DonorSiteCount;
    }

    /**
     * Returns the internal array itself, so caller changes and the tautomer list methods, which
     * write into atomAC, show up here.
     */
    public double[] getAcceptorSiteCountListOfMacroState()
    {
        return atomAC;
    }

    public double[] getDonorSiteCountListOfMacroState()
    {
        return atomDC;
    }

    /**
     * Reallocates atomDC at its current length and sums hydrogen neighbors of O, N, S, Se and Te,
     * where neighbor indices at or above MOLATOMS count as hydrogens; a hydroxyl oxygen gives 1.
     */
    private void calcDonorSiteCountOfMicrospecies()
    {
        DonorSiteCount = 0.0;
        atomDC = new double[atomDC.length];
        int i = 0;
        for (int atomIndex = 0; atomIndex < MOLATOMS; atomIndex++)
        {
            String symbol = getSymbol(atomIndex);
            if (symbol.equals("O") || symbol.equals("N") || symbol.equals("S") || symbol.equals("Se") ||
                    symbol.equals("Te"))
            {
                int hCount = getHCount(atomIndex);
                DonorSiteCount += hCount;
                atomDC[atomIndex] += hCount;
            }
        }
    }

    /**
     * The array allocated first is replaced by the counter's own result.
     */
    private void setLPCount(Molecule molecule)
    {
        initLPCount = new int[molecule.getAtomCount()];
        LPc = new LonePairCounter();
        initLPCount = LPc.getLonePairCount(molecule);
    }

    /**
     * Each counted acceptor atom gets 1 in atomAC and adds its lone pairs to AcceptorSiteCount;
     * exclusions take the 1 back and subtract those lone pairs. O, N, Se and Te always count,
     * sulfur only when excludeSulfur is false and its charge is not +1, halogens only when
     * excludeHalogens is false.
     */
    private void calcAcceptorSiteCountOfMicrospecies()
    {
        setLPCount(mol);
        AcceptorSiteCount = 0.0;
        atomAC = new double[atomAC.length];
        int i = 0;
        int excludedLonePairs = 0;
        int spare1 = 0;
        int spare2 = 0;
        for (int atomIndex = 0; atomIndex < MOLATOMS; atomIndex++)
        {
            MolAtom atom = mol.getAtom(atomIndex);
            int atno = atom.getAtno();
            int charge = atom.getCharge();
            if (atno == 8)
            {
                AcceptorSiteCount += initLPCount[atomIndex];
                atomAC[atomIndex] += 1.0;
            }
            else
            if (atno == 7)
            {
                AcceptorSiteCount += initLPCount[atomIndex];
                atomAC[atomIndex] += 1.0;
            }
            else
            if (atno == 34 || atno == 52)
            {
                AcceptorSiteCount += initLPCount[atomIndex];
                atomAC[atomIndex] += 1.0;
            }
            else
            if (atno == 16 && !excludeSulfur)
            {
                if (charge != 1)
                {
                    AcceptorSiteCount += initLPCount[atomIndex];
                    atomAC[atomIndex] += 1.0;
                    // A bond-order sum of 6, e.g. two double and two single bonds giving 2+2+1+1,
                    // excludes the sulfur; so do a sum of 4 with two neighbors and the listed
                    // group codes.
                    if (getValenceState(atomIndex) == 6)
                    {
                        excludedLonePairs += initLPCount[atomIndex];
                        atomAC[atomIndex] -= 1.0;
                    }
                    else if ((getValenceState(atomIndex) == 4) & (cHtab[atomIndex].length == 2))
                    {
                        excludedLonePairs += initLPCount[atomIndex];
                        atomAC[atomIndex] -= 1.0;
                    }
                    else if (fGroups[atomIndex] == 1)
                    {
                        excludedLonePairs += initLPCount[atomIndex];
                        atomAC[atomIndex] -= 1.0;
                    }
                    else if (fGroups[atomIndex] == 1100 && cHtab[atomIndex].length == 2)
                    {
                        excludedLonePairs += initLPCount[atomIndex];
                        atomAC[atomIndex] -= 1.0;
                    }
                    else if (fGroups[atomIndex] == 2 && cHtab[atomIndex].length == 2)
                    {
                        excludedLonePairs += initLPCount[atomIndex];
                        atomAC[atomIndex] -= 1.0;
                    }
                }
            }
            else
            if ((atno == 9 || atno == 17 || atno == 35 || atno == 53) && !excludeHalogens)
            {
                AcceptorSiteCount += initLPCount[atomIndex];
                atomAC[atomIndex] += 1.0;
            }
        }
        // Run after the loop; they return the lone pairs of nitrogens and oxygens judged
        // unavailable and also lower atomAC, so an excluded oxygen ends at 0.
        int falseNAcceptorSites = calcFalseNAcceptorSite();
        int falseOAcceptorSites = calcFalseOAcceptorSite();
        AcceptorSiteCount = AcceptorSiteCount - falseNAcceptorSites - excludedLonePairs - falseOAcceptorSites;
    }

    /**
     * Counts neighbors that getSymbol reports as H, which includes every index at or above
     * MOLATOMS.
     */
    private int getHCount(int atomIndex)
    {
        int count = 0;
        for (int neighborIndex = 0; neighborIndex < cHtab[atomIndex].length; neighborIndex++) {
            if (getSymbol(cHtab[atomIndex][neighborIndex]).equals("H")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Indices at or above MOLATOMS have no entry in atomArray and are taken as hydrogen.
     */
    private String getSymbol(int atomIndex)
    {
        if (atomIndex >= MOLATOMS) {
            return "H";
        }
        return atomArray[atomIndex].getSymbol();
    }

    private boolean isNitroTypeNitrogen(int atomIndex)
    {
        if (fGroups[atomIndex] != 100 && fGroups[atomIndex] != 1200 && fGroups[atomIndex] != 1300) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Two bonds of type 4 plus one single bond give 4+4+1 = 9; three bonds of type 4 give 12.
     */
    private boolean isPyrroleTypeNitrogen(int atomIndex)
    {
        int valenceState = getValenceState(atomIndex);
        if (valenceState != 9 && valenceState != 12) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * For each nitrogen the first test that matches removes its lone pairs: charge +1, a
     * nitro-type group code, or, for a charge other than -1, a pyrrole-type sum or group code 200
     * or 500.
     */
    private int calcFalseNAcceptorSite() //setup the number of unavialable Acceptor site due to nigroaticity, pyrrole like arometicity, quaternary N+
    {
        int count = 0;
        double d = 0.0;
        for (int atomIndex = 0; atomIndex < MOLATOMS; atomIndex++)
        {
            if (getSymbol(atomIndex).equals("N"))
            {
                double atomCharge = atomArray[atomIndex].getCharge();
                if (atomCharge == 1.0) {
                    count += initLPCount[atomIndex];
                    atomAC[atomIndex] -= 1.0;
                }
                else
                if (isNitroTypeNitrogen(atomIndex)) {
                    count += initLPCount[atomIndex];
                    atomAC[atomIndex] -= 1.0;
                }
                else
                if (atomCharge != -1.0) {
                    if (isPyrroleTypeNitrogen(atomIndex)) {
                        count += initLPCount[atomIndex];
                        atomAC[atomIndex] -= 1.0;
                    }
                    else
                    if (fGroups[atomIndex] == 200 || fGroups[atomIndex] == 500)
                    {
                        count += initLPCount[atomIndex];
                        atomAC[atomIndex] -= 1.0;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Oxygen is excluded for group 1100, or for groups 2 and 600 only when it has exactly two
     * neighbors; returns the lone pairs removed.
     */
    private int calcFalseOAcceptorSite()
    {
        int count = 0;
        for (int atomIndex = 0; atomIndex < MOLATOMS; atomIndex++)
        {
            if (getSymbol(atomIndex).equals("O"))
            {
                if (fGroups[atomIndex] == 1100) {
                    count += initLPCount[atomIndex];
                    atomAC[atomIndex] -= 1.0;
                }
                else
                if (fGroups[atomIndex] == 2) {
                    if (cHtab[atomIndex].length == 2)
                    {
                        count += initLPCount[atomIndex];
                        atomAC[atomIndex] -= 1.0;
                    }
                }
                else
                if (fGroups[atomIndex] == 600 && cHtab[atomIndex].length == 2)
                {
                    count += initLPCount[atomIndex];
                    atomAC[atomIndex] -= 1.0;
                }
            }
        }
        return count;
    }

    /**
     * Sums bond types to each neighbor, adding 1 for a neighbor at or above MOLATOMS; a carbon
     * with one double and two single bonds gives 2+1+1 = 4.
     */
    int getValenceState(int atomIndex)
    {
        int length = cHtab[atomIndex].length;
        int valence = 0;
        for (int j = 0; j < length; j++)
        {
            int neighborIndex = cHtab[atomIndex][j];
            if (atomIndex < MOLATOMS && neighborIndex < MOLATOMS) {
                valence += getBondType(neighborIndex, atomIndex);
            }
            else {
                valence++;
            }
        }
        return valence;
    }

    public boolean getHValenceError()
    {
        return hValenceError;
    }

    /**
     * Unlike initHBond, keeps explicit hydrogens and sizes the per-atom arrays to mol itself, so
     * tautomer results are indexed by mol directly.
     */
    private void initTautomerADCOunt()
    {
        MOLATOMS = mol.getAtomCount();
        cHtab = mol.createCHtab();
        atomArray = mol.getAtomArray();
        atomDC = new double[MOLATOMS];
        atomAC = new double[MOLATOMS];
    }

    /**
     * Counts on mol as it stands, for the tautomer list methods; a Charge failure returns before
     * counting and leaves atomAC and atomDC zero.
     */
    public void calcTautomerAcceptorDonorCount()
    {
        ionizer = null;
        initTautomerADCOunt();
        initGroups();
        if (criticalError)
        {
            return;
        }
        if (CriticalErrorCalculation.hasHValenceError(mol))
        {
            hValenceError = true;
        }

        calcDonorSiteCountOfMicrospecies();
        calcAcceptorSiteCountOfMicrospecies();
    }

    /**
     * Edits atomAC while scanning: counted acceptors failing isTautomerAbleAcceptor are cleared by
     * that method, which keeps the first-pass count in line with the nonzero entries. Uncounted
     * atoms are set to 1 if a test passes, in an order that matters: isDBondedAcceptor reads the
     * metalComplex flag that isPositiveCharge has just set for the same atom.
     */
    public int[] getTautomerAbleAcceptorAtoms()
    {
        int[] result = null;
        if (atomAC != null) {
            int atomCount = mol.getAtomCount();
            int count = 0;
            for (int atomIndex = 0; atomIndex < atomCount; atomIndex++)
            {
                if (atomAC[atomIndex] != 0.0) {
                    if (isTautomerAbleAcceptor(atomIndex))
                    {
                        count++;
                    }
                }
                else if (isAcceptorCarbon(atomIndex))
                {
                    atomAC[atomIndex] = 1.0;
                    count++;
                }
                else if (isPositiveCharge(atomIndex))
                {
                    atomAC[atomIndex] = 1.0;
                    count++;
                }
                else if (isAcceptorNO2(atomIndex))
                {
                    atomAC[atomIndex] = 1.0;
                    count++;
                }
                else if (isDBondedAcceptor(atomIndex))
                {
                    atomAC[atomIndex] = 1.0;
                    count++;
                }
            }
            result = new int[count];
            int resultIndex = 0;
            for (int i = 0; i < atomCount; i++)
            {
                if (atomAC[i] != 0.0)
                {
                    result[resultIndex] = i;
                    resultIndex++;
                }
            }
        }
        return result;
    }

    /**
     * Resets metalComplex so it reflects this atom only. For a positive atom passing
     * isTautomerAbleAcceptor, oxygen with more than two neighbors, or two and no implicit
     * hydrogen, is accepted only with ResonanceFlag set and otherwise marks metalComplex; any
     * other such atom is accepted.
     */
    private boolean isPositiveCharge(int atomIndex)
    {
        metalComplex = false;
        if (isTautomerAbleAcceptor(atomIndex) && atomArray[atomIndex].getCharge() > 0)
        {
            int atno = atomArray[atomIndex].getAtno();
            int implicitHcount = atomArray[atomIndex].getImplicitHcount();
            if (atno == 8)
            {
                if (cHtab[atomIndex].length > 2)
                {
                    if (!ResonanceFlag) {
                        metalComplex = true;
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }

                if (cHtab[atomIndex].length == 2 && implicitHcount == 0) {
                    if (!ResonanceFlag)
                    {
                        metalComplex = true;
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    public void setResonanceFlag(boolean resonanceFlag)
    {
        ResonanceFlag = resonanceFlag;
    }

    /**
     * Counted donors stay only when isSingleBondedDonor passes, which clears the entry otherwise;
     * uncounted atoms are set to 1 when isTautomerAbleDonor passes. Returns null if no count has
     * run.
     */
    public int[] getTautomerAbleDonorAtoms() {
        int[] result = null;
        if (atomDC != null) {
            int atomCount = mol.getAtomCount();
            int count = 0;
            for (int atomIndex = 0; atomIndex < atomCount; atomIndex++) {
                if (atomDC[atomIndex] != 0.0) {
                    if (isSingleBondedDonor(atomIndex)) {
                        count++;
                    }
                } else if (isTautomerAbleDonor(atomIndex)) {
                    atomDC[atomIndex] = 1.0;
                    count++;
                }
            }
            result = new int[count];
            int resultIndex = 0;
            for (int i = 0; i < atomCount; i++) {
                if (atomDC[i] != 0.0) {
                    result[resultIndex] = i;
                    resultIndex++;
                }
            }
        }
        return result;
    }

    /**
     * bondType starts at 0 and changes only at neighbors below MOLATOMS, so each test uses the
     * latest such bond type; returns true once it is not 1 or the atom is an ylide hetero atom,
     * and otherwise, as for an atom without neighbors, clears atomAC.
     */
    private boolean isTautomerAbleAcceptor(int atomIndex) {
        int bondType = 0;
        for (int j = 0; j < cHtab[atomIndex].length; j++) {
            int neighborIndex = cHtab[atomIndex][j];
            if (neighborIndex < MOLATOMS) {
                bondType = getBondType(atomIndex, neighborIndex);
            }
            if (bondType != 1) {
                return true;
            }
            if (isYlideHeteroAtom(atomIndex))
            {
                return true;
            }
        }
        atomAC[atomIndex] = 0.0;
        return false;
    }

    /**
     * Positive N, P or S singly bonded to a negatively charged neighbor below MOLATOMS.
     */
    private boolean isYlideHeteroAtom(int atomIndex)
    {
        if (atomArray[atomIndex].getCharge() > 0) {
            int atno = atomArray[atomIndex].getAtno();
            if (atno == 7 || atno == 15 || atno == 16) {
                for (int j = 0; j < cHtab[atomIndex].length; j++) {
                    int neighborIndex = cHtab[atomIndex][j];
                    if (neighborIndex < MOLATOMS && getBondType(atomIndex,
                                                                neighborIndex) == 1 &&
                        atomArray[neighborIndex].getCharge() < 0)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tracks bondType as isTautomerAbleAcceptor does and returns true once it is 2, clearing
     * atomAC if it never is.
     */
    private boolean isDBondedAcceptor(int atomIndex)
    {
        if (metalComplex) {
            return false;
        }
        int bondType = 0;
        for (int j = 0; j < cHtab[atomIndex].length; j++) {
            int neighborIndex = cHtab[atomIndex][j];
            if (neighborIndex < MOLATOMS) {
                bondType = getBondType(atomIndex, neighborIndex);
            }
            if (bondType == 2)
            {
                return true;
            }
        }
        atomAC[atomIndex] = 0.0;
        return false;
    }

    /**
     * Uses the same tracked bondType; a type other than 1 or 4, or a positive charge, clears
     * atomDC for the atom.
     */
    private boolean isSingleBondedDonor(int atomIndex) // only single or aromatic bonds, not positively charged
    {
        int bondType = 0;
        for (int j = 0; j < cHtab[atomIndex].length; j++) {
            int neighborIndex = cHtab[atomIndex][j];
            if (neighborIndex < MOLATOMS) {
                bondType = getBondType(atomIndex, neighborIndex);
            }
            if (bondType != 1 && bondType != 4)
            {
                atomDC[atomIndex] = 0.0;
                return false;
            }
        }
        if (atomArray[atomIndex].getCharge() > 0)
        {
            atomDC[atomIndex] = 0.0;
            return false;
        }
        else
        {
            return true;
        }
    }

    private boolean isAcceptorNO2(int atomIndex)
    {
        if (atomArray[atomIndex].getAtno() == 7) {
            if (fGroups[atomIndex] == 100)
            {
                return true;
            }
            if (fGroups[atomIndex] == 1300)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Carbon whose neighbor count is not four and whose charge is not negative.
     */
    private boolean isAcceptorCarbon(int atomIndex) {
        if (atomArray[atomIndex].getAtno() == 6 && cHtab[atomIndex].length != 4 && atomArray[atomIndex].
            getCharge() >= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean isTautomerAbleDonor(int atomIndex) // all of H activ: such as NH, OH, SH, COOH
    {
        int hasAcidicNeighbor = 0;
        int hasHydrogenNeighbor = 0;
        int atno = atomArray[atomIndex].getAtno();
        if (fGroups[atomIndex] != -1 && ResonanceFlag && atno != 6) {
            if (fGroups[atomIndex] == 1100)
            {
                return true;
            }
            if (fGroups[atomIndex] == 1000)
            {
                return true;
            }
            if (fGroups[atomIndex] == 3)
            {
                return true;
            }
            if (fGroups[atomIndex] == 2)
            {
                if (cHtab[atomIndex].length == 2)
                {
                    return true;
                }
            }
        }
        if (atomArray[atomIndex].getCharge() < 0)
        {
            return true;
        }
        // Only this four-neighbor carbon branch sets the two flags, so the final tests apply to
        // carbon alone: a hydrogen neighbor plus a neighbor with group 1 or 100, or one carrying a
        // double or triple bond.
        if (atno == 6) {
            if (cHtab[atomIndex].length == 4)
            {
                for (int j = 0; j < cHtab[atomIndex].length; j++) {
                    int neighborIndex = cHtab[atomIndex][j];
                    if (neighborIndex < MOLATOMS) {
                        int neighborGroup = fGroups[neighborIndex];
                        if (neighborGroup == 1 || neighborGroup == 100)
                        {
                            hasAcidicNeighbor = 1;
                        }
                        else if (atomArray[neighborIndex].getAtno() == 1) {
                            hasHydrogenNeighbor = 1;
                        }
                    }
                    else {
                        hasHydrogenNeighbor = 1;
                    }
                }
            }
        }
        else
        if (atno == 15) {
            if (cHtab[atomIndex].length == 5)
            {
                for (int j = 0; j < cHtab[atomIndex].length; j++) {
                    int neighborIndex = cHtab[atomIndex][j];
                    if (neighborIndex >= MOLATOMS)
                    {
                        return true;
                    }
                    if (atomArray[neighborIndex].getAtno() == 1)
                    {
                        return true;
                    }
                }
            }
        }
        else
        if (atno == 53) {
            if (cHtab[atomIndex].length == 3)
            {
                for (int j = 0; j < cHtab[atomIndex].length; j++) {
                    int neighborIndex = cHtab[atomIndex][j];
                    if (neighborIndex >= MOLATOMS)
                    {
                        return true;
                    }
                    if (atomArray[neighborIndex].getAtno() == 1)
                    {
                        return true;
                    }
                }
            }
        }
        else
        if (atno == 34 || atno == 52) {
            if (cHtab[atomIndex].length == 2)
            {
                for (int j = 0; j < cHtab[atomIndex].length; j++) {
                    int neighborIndex = cHtab[atomIndex][j];
                    if (neighborIndex >= MOLATOMS)
                    {
                        return true;
                    }
                    if (atomArray[neighborIndex].getAtno() == 1)
                    {
                        return true;
                    }
                }
            }
        }
        if (hasHydrogenNeighbor != 0 && hasAcidicNeighbor != 0)
        {
            return true;
        }
        if (hasHydrogenNeighbor != 0 && isDBNb(atomIndex))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // true if any neighbor has a double or triple bond
    private boolean isDBNb(int atomIndex)
    {
        for (int j = 0; j < cHtab[atomIndex].length; j++) {
            int neighborIndex = cHtab[atomIndex][j];
            if (neighborIndex < MOLATOMS) {
                // The inner scan includes the bond back to atomIndex, so a double bond from
                // atomIndex itself also counts; neighbors at or above MOLATOMS are skipped.
                for (int k = 0; k < cHtab[neighborIndex].length; k++) {
                    int secondIndex = cHtab[neighborIndex][k];
                    if (secondIndex < MOLATOMS)
                    {
                        int bondType = getBondType(secondIndex, neighborIndex);
                        if (bondType == 2 || bondType == 3)
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both indices must be below MOLATOMS; callers take them from cHtab, so the two atoms are
     * bonded.
     */
    private int getBondType(int from, int to)
    {
        return mol.getAtom(from).getBondTo(mol.getAtom(to)).getType();
    }
}
