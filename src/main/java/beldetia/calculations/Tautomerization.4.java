package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class Tautomerization {

   Molecule oMol;
   MolAtom [] atomArray;
   private Charge charge;
   private PolarGroups polarGroups;
   private RingAnalyzer rings;
   int[][] cHtab;
   int[] Acceptors;
   int[] Donors;
   int dCount, aCount, atomCount;
   int[] delocAble;
   int[] initHCount, initLPCount;
   int[] protonC;
   boolean dominantTautomerization = false;
   int actRInd, actCCount;
   boolean excludeChiralCenters = false;
   boolean ketenAllowed = true;
   boolean protectAmideGroups = false;
   boolean protectSulfuracidGroups = false;
   boolean protectCOOH = false;
   boolean protectAraDiaza = false;
   boolean stdCanonic = false;
   int actRing;
   boolean ratTau = false;
   boolean latentAtomBlocked;
   /**
    * Holds one slot per ring of charge.nonAring. -1 means no carbon is kept ionized for that ring;
    * otherwise the slot holds the ionized atom. setJumperCarbon must fill it before chgBack or
    * setSemiIonizedGenericAraAsDonor read it.
    */
   int [] vv;


   /**
    * Rebuilds Donors in atom-index order from current donors plus non-acceptor atoms that have
    * lone pairs and carboxy code not 1400. The temporary array sized atomCount suffices because
    * each atom appears at most once.
    */
   private void extendLPDonors() {
        int[] tmp = new int[atomCount];
        int fillCount = 0;
        for (int i = 0; i < atomCount; i++) {
            if (isDonor(i)) {
                tmp[fillCount++] = i;
            }
            else if (initLPCount[i] != 0 && !isAcceptor(i) && polarGroups.carboxy[i] != 1400) {
                tmp[fillCount++] = i;
            }
        }
        dCount = fillCount;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmp[i];
        }
    }

    /**
     * Appends toluol-like non-donors after the existing entries. This assumes Donors holds exactly
     * dCount entries.
     */
    private void addHyperConjugateCarbon() {
        int[] tmp = new int[atomCount];
        int fillCount = 0;
        for (int i = 0; i < atomCount; i++) {
            if (!isDonor(i) && isToluolLike(i)) {
                tmp[fillCount++] = i;
            }
        }
        int[] tmp2 = new int[dCount + fillCount];
        for (int i = 0; i < dCount; i++) {
            tmp2[i] = Donors[i];
        }
        Donors = new int[dCount + fillCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmp2[i];
        }
        for (int i = dCount; i < (dCount + fillCount); i++) {
            Donors[i] = tmp[i - dCount];
        }
        dCount = dCount + fillCount;
    }

    /**
     * A negatively charged atom that is in both lists is removed from Acceptors only and stays a
     * donor. The sentinel -1 marks removals before compaction, which keeps the order.
     */
    private void excludeDualAccDonAtoms() {
        int dualAcc = 0;
        int[] tmp = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            tmp[i] = Acceptors[i];
        }
        for (int i = 0; i < dCount; i++) {
            if (isAcceptor(Donors[i])) {
                if (atomArray[Donors[i]].getCharge() < 0) {
                    tmp[getAcceptorIndex(Donors[i])] = -1;
                    dualAcc++;
                }
            }
        }
        if (dualAcc != 0) {
            aCount = aCount - dualAcc;
            Acceptors = new int[aCount];
            int fillCount = 0;
            // aCount is already reduced, so aCount + dualAcc is the old acceptor length.
            for (int i = 0; i < (aCount + dualAcc); i++) {
                if (tmp[i] != -1) {
                    Acceptors[fillCount] = tmp[i];
                    fillCount++;
                }
            }
        }
    }

    /**
     * Appends non-aromatic, double-bonded atoms that have no initial H, a protonC other than 6,
     * and are in neither list.
     */
    private void extendHeteroAcceptors() {
        int[] tmp = new int[atomCount];
        int fillCount = 0;
        for (int i = 0; i < atomCount; i++) {
            if (initHCount[i] == 0 && protonC[i] != 6 && !isArA(i)) {
                boolean acceptor = isAcceptor(i);
                boolean donor = isDonor(i);
                if (!acceptor && !donor) {
                    if (isDoubleBondedAtom(i)) {
                        tmp[fillCount++] = i;
                    }
                }
            }
        }
        if (fillCount != 0) {
            int[] tmp2 = new int[aCount];
            for (int i = 0; i < aCount; i++) {
                tmp2[i] = Acceptors[i];
            }
            Acceptors = new int[aCount + fillCount];
            for (int i = 0; i < aCount; i++) {
                Acceptors[i] = tmp2[i];
            }
            for (int i = aCount; i < (aCount + fillCount); i++) {
                Acceptors[i] = tmp[i - aCount];
            }
            aCount = aCount + fillCount;
        }
    }

    /**
     * True only for a non-aromatic protonC-6 atom with exactly four cHtab entries, at least one
     * aromatic neighbour and at least one entry at or beyond atomCount. Four in-range neighbours
     * with one aromatic give false.
     */
    private boolean isToluolLike(int ai) {
        int otherAtomCount = 0;
        int araNb = 0;
        if (isArA(ai)) {
            return false;
        }
        if (protonC[ai] != 6) {
            return false;
        }
        if (cHtab[ai].length != 4) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nbAi = cHtab[ai][i];
            if (nbAi < atomCount) {
                if (isArA(nbAi)) {
                    araNb++;
                }
            }
            else {
                otherAtomCount++;
            }
        }
        if (otherAtomCount > 0 && araNb > 0) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Keeps donors in index order but drops protonC 6 or 14 atoms with exactly four cHtab entries.
     */
    private void reduceHDonors() {
        int[] tmp = new int[atomCount];
        int fillCount = 0;
        for (int i = 0; i < atomCount; i++) {
            if (isDonor(i)) {
                if (protonC[i] == 6 || protonC[i] == 14) {
                    if (cHtab[i].length != 4) {
                        tmp[fillCount++] = i;
                    }
                }
                else {
                    tmp[fillCount++] = i;
                }
            }
        }
        dCount = fillCount;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmp[i];
        }
    }

    /**
     * With exactMatch, the group size must equal gCount and its number of atoms whose protonC is
     * not 6 must equal hetCount. For example, 3 atoms with 2 such atoms pass when gCount is 3 and
     * hetCount is 2. Without exactMatch, neither count is checked. Either way, a member bonded to
     * an outside atom whose protonC is not 6 rejects the group.
     */
    private boolean getGroupHeteroCount(int gi, int gCount, int hetCount, int ai, boolean exactMatch) {
        if (polarGroups.groupType[ai] == 1700 && !stdCanonic) {
            return false;
        }
        int arrayLen = polarGroups.groups[gi].length;
        if (!(arrayLen == gCount) && exactMatch == true) {
            return false;
        }
        int actHCount = 0;
        for (int i = 0; i < arrayLen; i++) {
            int ai2 = polarGroups.groups[gi][i];
            if (protonC[ai2] != 6) {
                actHCount++;
            }
        }
        if (!(actHCount == hetCount) && exactMatch == true) {
            return false;
        }
        for (int i = 0; i < arrayLen; i++) {
            if (isHeteroNbExist(polarGroups.groups[gi][i], gi)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Neighbour indices at or beyond atomCount never count as outside hetero neighbours.
     */
    private boolean isHeteroNbExist(int ai, int gi) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int atom = cHtab[ai][i];
            if (atom < atomCount) {
                if (polarGroups.groupIndex[atom] != gi) {
                    if (protonC[atom] != 6) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The ring tested is always the smallest ring of ai; member atoms only decide whether the test
     * runs. Only semi-aromatic codes 4 and 8 with at least two atoms whose protonC is not 6 count.
     */
    private boolean isInstableRing(int ai) {
        int gi = polarGroups.groupIndex[ai];
        int arrayLen = polarGroups.groups[gi].length;
        int ri = -1;
        for (int i = 0; i < arrayLen; i++) {
            int ai2 = polarGroups.groups[gi][i];
            if (rings.isInRing()[ai2]) {
                ri = charge.getSmallestRingIndex(ai);
                int semiAromaticR = charge.isSemiAromaticRing(ri);
                switch (semiAromaticR) {
                    case 4:
                    case 8:
                        if (getHeteroCount(ri) >= 2) {
                            return true;
                        }
                        break;
                }
            }
        }
        return false;
    }

    private int getHeteroCount(int ri) {
        int heteroCount = 0;
        for (int i = 0; i < charge.nonAring[ri].length; i++) {
            int ai = charge.nonAring[ri][i];
            if (protonC[ai] != 6) {
                heteroCount++;
            }
        }
        return heteroCount;
    }

    /**
     * For each ring in nonAring with at least five atoms, this tries to ionize exactly one carbon.
     * The carbon needs atomic number 6, bonds plus implicit H equal to 4, and at least one
     * implicit H. It loses one H and gets charge -1 at once, so the molecule changes during the
     * scan. The scan ends at such a carbon with no implicit H, at a second candidate, at a pie
     * count not divisible by 4, or at a protected atom. An ended scan undoes its charged carbon.
     * Only fully scanned rings keep it, recording it in vv.
     */
    private int setJumperCarbon() {
        int retVal = -1;
        int sCount = charge.nonAring.length;
        vv = new int[sCount];
        for (int i = 0; i < sCount; i++) {
            vv[i] = -1;
        }
        boolean change = false;
        for (int i = 0; i < sCount; i++) {
            int rCount = charge.nonAring[i].length;
            if (rCount >= 5) {
                int eligCarbonCount = 0;
                int carbonCount = 0;
                int eligCarbon = 0;
                boolean incEnd = false;
                for (int j = 0; j < rCount; j++) {
                    if (incEnd == false) {
                        int ai = charge.nonAring[i][j];
                        MolAtom ma = (MolAtom) oMol.getAtom(ai);
                        int bC = ma.getBondCount() + ma.getImplicitHcount();
                        if (ma.getAtno() == 6) {
                            if (bC == 4) {
                                int ihc = ma.getImplicitHcount();
                                if (ihc == 0) {
                                    incEnd = true;
                                }
                                else {
                                    if (carbonCount == 0) {
                                        // The pie count is read before this carbon is charged. A
                                        // count of 4 or 8 passes and 6 ends the scan. A ring whose
                                        // atoms are all carbons with carboxy -1 yields the forced
                                        // background count 1, which always ends it.
                                        if (getPieCount(i, true) % 4 != 0) {
                                            incEnd = true;
                                        }
                                        else {
                                            if (!isProtected(ai)) {
                                                ma.setImplicitHcount(ihc - 1);
                                                ma.setCharge(-1);
                                                eligCarbon = ai;
                                                eligCarbonCount++;
                                                carbonCount++;
                                            }
                                            else {
                                                incEnd = true;
                                            }
                                        }
                                    }
                                    else {
                                        incEnd = true;
                                    }
                                }
                            }
                        }
                    }
                }
                if (incEnd == false && eligCarbonCount == 1) {
                    vv[i] = eligCarbon;
                    change = true;
                }
                else if (incEnd == true && carbonCount == 1) {
                    MolAtom ma = (MolAtom) oMol.getAtom(eligCarbon);
                    ma.setImplicitHcount(ma.getImplicitHcount() + 1);
                    ma.setCharge(0);
                    vv[i] = -1;
                }
            }
        }
        if (change == true) {
            // Rearomatizing and resetting the ring data is needed so that later ring lookups see
            // the new charges.
            oMol.aromatize(2);
            charge.resetRings();
        }
        return retVal;
    }

    /**
     * The pie count is computed only when every ring atom other than the unprotected protonC-6
     * candidates has delocAble 1. One candidate needs a pie count that is a positive multiple of 4
     * (4, 8). Two candidates need a positive multiple of 6 (6, 12). The default 0 fails both
     * tests. Nothing is recorded in vv, so chgBack does not reverse these charges.
     */
    private void setJumperCarbon2() {
        int sCount = charge.nonAring.length;
        int[] incEl = new int[atomCount];
        boolean change = false;
        for (int i = 0; i < sCount; i++) {
            int rCount = charge.nonAring[i].length;
            int[] eligCarbon = new int[rCount];
            if (rCount >= 5) {
                int chargedAtom = 0;
                int neutralAtomCount = 0;
                int eligCarbonCount = 0;
                int pieCount = 0;
                for (int j = 0; j < rCount; j++) {
                    int ai = charge.nonAring[i][j];
                    if (delocAble[ai] == 1) {
                        chargedAtom++;
                    }
                    else if (protonC[ai] == 6 && !isProtected(ai)) {
                        eligCarbon[eligCarbonCount] = ai;
                        eligCarbonCount++;
                    }
                }
                neutralAtomCount = rCount - chargedAtom;
                if (eligCarbonCount == 1) {
                    if (neutralAtomCount == 1) {
                        pieCount = getPieCount(i, false);
                    }
                }
                else if (eligCarbonCount == 2) {
                    if (neutralAtomCount == 2) {
                        pieCount = getPieCount(i, false);
                    }
                }
                if (eligCarbonCount == 1 && (pieCount >= 4 && pieCount % 4 == 0)) {
                    incEl[eligCarbon[0]] = 1;
                    MolAtom ma = (MolAtom) oMol.getAtom(eligCarbon[0]);
                    int ihc = ma.getImplicitHcount();
                    ma.setImplicitHcount(ihc);
                    ma.setCharge(-1);
                    change = true;
                }
                if (eligCarbonCount == 2 && (pieCount >= 6 && pieCount % 6 == 0)) {
                    incEl[eligCarbon[0]] = 1;
                    MolAtom ma = (MolAtom) oMol.getAtom(eligCarbon[0]);
                    int ihc = ma.getImplicitHcount();
                    ma.setImplicitHcount(ihc);
                    ma.setCharge(-1);
                    incEl[eligCarbon[1]] = 1;
                    MolAtom ma2 = (MolAtom) oMol.getAtom(eligCarbon[1]);
                    int ihc2 = ma2.getImplicitHcount();
                    ma2.setImplicitHcount(ihc2);
                    ma2.setCharge(-1);
                    change = true;
                }
            }
        }
        if (change == true) {
            oMol.aromatize(2);
            charge.resetRings();
        }
    }

    /**
     * dCount is derived from Donors.length, and vv entries that are already donors are not added
     * twice.
     */
    private void setSemiIonizedGenericAraAsDonor() {
        int[] incAtom = new int[vv.length];
        int ac = 0;
        for (int i = 0; i < vv.length; i++) {
            if (vv[i] != -1) {
                if (!isDonor(vv[i])) {
                    incAtom[ac++] = vv[i];
                }
            }
        }
        if (ac != 0) {
            dCount = Donors.length + ac;
            int[] tmp = new int[Donors.length];
            for (int i = 0; i < Donors.length; i++) {
                tmp[i] = Donors[i];
            }
            Donors = new int[dCount];
            for (int i = 0; i < tmp.length; i++) {
                Donors[i] = tmp[i];
            }
            for (int i = 0; i < ac; i++) {
                Donors[i + tmp.length] = incAtom[i];
            }
        }
    }

    /**
     * Only with excludeChiralCenters does a nonzero input local parity protect an atom.
     */
    private boolean isProtected(int ai) {
        if (excludeChiralCenters == false) {
            return false;
        }
        else {
            if (getInputLocalParity(ai) != 0) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Side effect: actRInd is set to ri and actCCount is reset. Only positive contributions are
     * summed. With background true, a ring of carbons that all have carboxy -1 returns 1.
     */
    private int getPieCount(int ri, boolean background) {
        int pCount = 0;
        actRInd = ri;
        int nonAraCount = 0;
        actCCount = 0;
        for (int i = 0; i < charge.nonAring[ri].length; i++) {
            int ai = charge.nonAring[ri][i];
            MolAtom ma = (MolAtom) oMol.getAtom(ai);
            int chr = (int) ma.getCharge();
            int bC = ma.getBondCount() + ma.getImplicitHcount();
            int an = ma.getAtno();
            if (!(an == 6 && charge.pg.carboxy[ai] == -1)) {
                nonAraCount += 1;
            }
            int retVal = getNonAraPieCount(ai, chr, bC, -1, -1, an);
            if (retVal > 0) {
                pCount += retVal;
            }
        }
        if (nonAraCount == 0) {
            if (background == true) {
                pCount = 1;
            }
        }
        return pCount;
    }

    /**
     * Reverses setJumperCarbon for every recorded atom. Charge always returns to 0, but the
     * removed implicit H is restored only when isAnyBonded is false.
     */
    private void chgBack() {
        for (int i = 0; i < vv.length; i++) {
            if (vv[i] != -1) {
                MolAtom ma = (MolAtom) oMol.getAtom(vv[i]);
                if (!isAnyBonded(vv[i])) {
                    int ihc = ma.getImplicitHcount();
                    ma.setImplicitHcount(ihc + 1);
                }
                ma.setCharge(0);
            }
        }
    }

    private boolean isTypeOfAraRingSub(int ri, int group) {
        for (int i = 0; i < charge.aAtoms[ri].length; i++) {
            int ai = charge.aAtoms[ri][i];
            for (int j = 0; j < cHtab[ai].length; j++) {
                if (cHtab[ai][j] < atomCount) {
                    if (polarGroups.groupProperty[cHtab[ai][j]] == group) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first aromatic neighbour in cHtab order, or -1 if there is none.
     */
    private int getAraNb(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isArA(nb)) {
                    return nb;
                }
            }
        }
        return -1;
    }

    /**
     * Looks at aromatic neighbours, or at neighbours with groupProperty 3800 that have an aromatic
     * neighbour. It then checks the largest ring of that aromatic atom for a 950 substituent.
     */
    private boolean isPhenolicOHExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isArA(nb)) {
                    int ri = charge.getLargestRing(nb);
                    if (isTypeOfAraRingSub(ri, 950)) {
                        return true;
                    }
                }
                else {
                    if (polarGroups.groupProperty[nb] == 3800) {
                        int araNb = getAraNb(nb);
                        if (araNb != -1) {
                            int ri = charge.getLargestRing(araNb);
                            if (isTypeOfAraRingSub(ri, 950)) {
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
     * Only direct aromatic neighbours are considered. Their largest ring must carry a 3800
     * substituent.
     */
    private boolean isAraDiazaExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isArA(nb)) {
                    int ri = charge.getLargestRing(nb);
                    if (isTypeOfAraRingSub(ri, 3800)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*
    in the groups dataset the groups behave the same if the number of
    autotautomers and hetero atom number of tautomer centers doesn't change
     */
    private void fixEsterGroupsWithoutpKa() {
        int[] tmpD = new int[atomCount]; //to store the accepted Donor Atoms
        int[] tmpA = new int[atomCount]; //-"- Acceptor Atoms
        // number of the accepted donor and acceptor atoms
        int dCount = 0;
        int aCount = 0;
        // add is not reset per atom, so for a grouped atom whose groupIndex is negative, the
        // verdict left by the previous grouped atom decides whether it is kept.
        boolean add = true;
        // groupExist -1 means the group is still undecided. The first member atom in index order
        // decides for the whole group and sets it to 0, and autoTaut then carries that verdict to
        // the remaining members. Donor and acceptor members share these arrays, so one atom's
        // branch rules settle both kinds.
        int[] groupExist = new int[polarGroups.groups.length];
        boolean[] autoTaut = new boolean[polarGroups.groups.length];
        for (int k = 0; k < polarGroups.groups.length; k++) {
            groupExist[k] = -1;
            autoTaut[k] = false;
        }
        latentAtomBlocked = true;
        for (int i = 0; i < atomCount; i++) {
            // These defaults are reset per atom. Under exactMatch, a group must have 3 atoms, 2 of
            // them with protonC not 6.
            int groupCount = 3;
            int numberOfHetero = 2;
            if (isDonor(i)) {
                int currentTypeG = polarGroups.carboxy[i];
                if (currentTypeG == -1) {
                    tmpD[dCount] = i;
                    dCount++;
                    continue;
                }
                else {
                    int currentGroup = polarGroups.groupProperty[i];
                    int currentGroupType = polarGroups.groupType[i];
                    // Such donors bypass the group checks and leave groupExist untouched, so
                    // another member of the group makes the verdict. Acceptors at 697 use the
                    // mirror test, with 3800 and 950 swapped.
                    if (currentGroup == 950 &&
                            dominantTautomerization) {
                        if (isAraDiazaExist(i)) {
                            tmpD[dCount] = i;
                            dCount++;
                            continue;
                        }
                    }
                    int grInd = polarGroups.groupIndex[i];
                    int ara = 0;
                    if (isArA(i)) {
                        ara = 1;
                    }
                    if (grInd >= 0) {
                        if (groupExist[grInd] == -1) {
                            // first atom of this group: decide for the whole group
                            boolean instRing = false;
                            // An unstable ring sets instRing, which rejects the group whatever
                            // getGroupHeteroCount returns.
                            if (currentTypeG == 200 && (ratTau == true || stdCanonic)) {
                                if (isInstableRing(i)) {
                                    autoTaut[grInd] = false;
                                    instRing = true;
                                }
                            }
                            boolean exactMatch = true;
                            // Where autoTaut is preset (here, type 800, and the ring case), later
                            // members of the group are still accepted even if getGroupHeteroCount
                            // rejects this first atom.
                            if (!((currentTypeG == 100 || currentTypeG == 1300) && (ratTau == true || stdCanonic))) {
                                // The first matching branch wins. Type 300 with group 700 needs
                                // exactly 4 atoms and 4 whose protonC is not 6, and never reaches
                                // the relaxed type 300 rule.
                                if (currentTypeG == 300 && currentGroup == 700) {
                                    groupCount = 4;
                                    numberOfHetero = 4;
                                }
                                else if (currentTypeG == 800) {
                                    exactMatch = false;
                                    autoTaut[grInd] = true;
                                }
                                else if (currentTypeG == 300) {
                                    exactMatch = false;
                                }
                                else if (currentTypeG == 200 && currentGroupType == 850) {
                                    exactMatch = false;
                                }
                                else if (currentGroupType == 21 && currentGroup == 422) {
                                    numberOfHetero = 3;
                                }
                                else if (currentGroupType == 19) {
                                    exactMatch = false;
                                }
                                else if (currentGroupType == 10) {
                                    exactMatch = false;
                                }
                                else if (currentTypeG == 880) {
                                    exactMatch = false;
                                }
                                else if (currentTypeG == 200 && currentGroup == 410
                                        && currentGroupType == 13) {
                                    exactMatch = false;
                                    // The group is preset as accepted only inside a ring (actRing
                                    // != -1) that is not unstable.
                                    if (actRing != -1 && instRing == false) {
                                        autoTaut[grInd] = true;
                                    }
                                }
                            }
                            else {
                                exactMatch = false;
                                autoTaut[grInd] = true;
                            }
                            if (getGroupHeteroCount(grInd, groupCount, numberOfHetero, i, exactMatch)
                                    && instRing == false) {
                                add = true;
                                //the whole group is accepted
                                autoTaut[grInd] = true;
                            }
                            else {
                                add = false;
                                //the whole group is rejected
                            }
                            groupExist[grInd] = 0;
                        }
                        else {
                            if (autoTaut[grInd]) {
                                add = true;
                            }
                            else {
                                add = false;
                            }
                        }
                    }
                    if (add) {
                        // This filter runs even for accepted groups. It drops types 100, 1300, 2
                        // and 1830, type 1700 with group 2, groupType 19 or 20, group 500, and
                        // double-bonded carbons unless ketenAllowed. The amide and AraDiaza
                        // protections spare aromatic atoms (ara != 0); the sulfur-acid and COOH
                        // protections do not. Because groupType 19 is relaxed above but excluded
                        // here, it only affects other members of the group.
                        if ((!(currentTypeG == 100 || currentTypeG == 1300)
                                && ((!isDBCarbon(i) || ketenAllowed) && !(currentTypeG == 2 ||
                                currentTypeG == 1830)
                                && !(currentTypeG == 1700 &&
                                currentGroup == 2)
                                && currentGroupType != 19
                                && currentGroupType != 20
                                && currentGroup != 500)
                                && (!protectAmideGroups || ara != 0 ||
                                (currentTypeG != 200 && currentTypeG != 500
                                        && !(currentGroupType == 10 &&
                                        currentGroup == 411)))
                                && (!protectAraDiaza || ara != 0 || ((currentTypeG != 1700 || currentGroup != 3800)
                                && currentTypeG != 880))
                                && (!protectSulfuracidGroups ||
                                (!(currentTypeG == 300 &&
                                        currentGroup == 700)
                                        && currentTypeG != 800)
                                ) &&
                                (!protectCOOH ||
                                        (!(currentTypeG == 300 &&
                                                currentGroupType == 17 &&
                                                currentGroup != 800)
                                        )
                                )
                                )) {
                            tmpD[dCount] = i;
                            dCount++;
                        }
                    }
                }
            }
            else if (isAcceptor(i)) {
                // An atom that is also a donor never reaches this branch, so it is never written
                // to the new Acceptors list.
                int currentTypeG = polarGroups.carboxy[i];
                if (currentTypeG == -1) {
                    tmpA[aCount] = i;
                    aCount++;
                    continue;
                }
                else {
                    int currentGroup = polarGroups.groupProperty[i];
                    int currentGroupType = polarGroups.groupType[i];
                    if (currentGroup == 3800 && dominantTautomerization) {
                        if (isPhenolicOHExist(i)) {
                            tmpA[aCount] = i;
                            aCount++;
                            continue;
                        }
                    }
                    int grInd = polarGroups.groupIndex[i];
                    int ara = 0;
                    if (isArA(i)) {
                        ara = 1;
                    }
                    if (grInd >= 0) {
                        if (groupExist[grInd] == -1) {
                            // first atom of this group: decide for the whole group
                            boolean instRing = false;
                            if (currentTypeG == 200 && (ratTau == true || stdCanonic)) {
                                if (isInstableRing(i)) {
                                    autoTaut[grInd] = false;
                                    instRing = true;
                                }
                            }
                            boolean exactMatch = true;
                            // This differs from the donor rules: it adds type 400 as relaxed,
                            // accepts group 409 alongside 410, presets type 1 groups 421 and 4500
                            // that are not isDiAcetonLike, and has no type 880 rule.
                            if (!((currentTypeG == 100 || currentTypeG == 1300) && (ratTau == true || stdCanonic))) {
                                if (currentTypeG == 300 && currentGroup == 700) {
                                    groupCount = 4;
                                    numberOfHetero = 4;
                                }
                                else if (currentTypeG == 800) {
                                    exactMatch = false;
                                    autoTaut[grInd] = true;
                                }
                                else if (currentTypeG == 300) {
                                    exactMatch = false;
                                }
                                else if (currentTypeG == 200 && currentGroupType == 850) {
                                    exactMatch = false;
                                }
                                else if (currentGroupType == 21 && currentGroup == 422) {
                                    numberOfHetero = 3;
                                }
                                else if (currentTypeG == 400) {
                                    exactMatch = false;
                                }
                                else if (currentGroupType == 19) {
                                    exactMatch = false;
                                }
                                else if (currentGroupType == 10) {
                                    exactMatch = false;
                                }
                                else if (currentTypeG == 200 &&
                                        (currentGroup == 410 ||
                                                currentGroup == 409) &&
                                        currentGroupType == 13) {
                                    exactMatch = false;
                                    if (actRing != -1 && instRing == false) {
                                        autoTaut[grInd] = true;
                                    }
                                }
                                else if (currentTypeG == 1 &&
                                        (currentGroup == 421 ||
                                                currentGroup == 4500) &&
                                        !isDiAcetonLike(i)) {
                                    exactMatch = false;
                                    autoTaut[grInd] = true;
                                }
                            }
                            else {
                                exactMatch = false;
                                autoTaut[grInd] = true;
                            }
                            if (getGroupHeteroCount(grInd, groupCount, numberOfHetero, i, exactMatch) &&
                                    instRing == false) {
                                add = true;
                                //the whole group is accepted
                                autoTaut[grInd] = true;
                            }
                            else {
                                add = false;
                                //the whole group is rejected
                            }
                            groupExist[grInd] = 0;
                        }
                        else {
                            if (autoTaut[grInd]) {
                                add = true;
                            }
                            else {
                                add = false;
                            }
                        }
                    }
                    if (add) {
                        // Unlike the donor filter, there is no double-bond carbon test.
                        // protectAraDiaza excludes type 400 instead of 880,
                        // protectSulfuracidGroups also excludes group 422 with groupType 21, and
                        // protectCOOH also excludes the type 1 groups 421 and 4500 unless
                        // isDiAcetonLike.
                        if (!(currentTypeG == 100 || currentTypeG == 1300)
                                && !(currentTypeG == 2 ||
                                currentTypeG == 1830)
                                && !(currentTypeG == 1700 &&
                                currentGroup == 2)
                                && currentGroupType != 19
                                && currentGroupType != 20
                                && currentGroup != 500
                                && (!protectAmideGroups || ara != 0 ||
                                (currentTypeG != 200 && currentTypeG != 500
                                        && !(currentGroupType == 10 &&
                                        currentGroup == 411)))
                                && (!protectAraDiaza || ara != 0 ||
                                ((currentTypeG != 1700 || currentGroup != 3800)
                                        && currentTypeG != 400))
                                && (!protectSulfuracidGroups || (!(currentTypeG == 300 &&
                                currentGroup == 700)
                                && currentTypeG != 800)
                                && (currentGroup != 422
                                || currentGroupType != 21))
                                && (!protectCOOH ||
                                (
                                        (!(currentTypeG == 300 &&
                                                currentGroupType == 17 &&
                                                currentGroup != 800)
                                                && !(currentTypeG == 1 &&
                                                (currentGroup == 421 ||
                                                        currentGroup == 4500) &&
                                                !isDiAcetonLike(i)))
                                )
                                )
                        ) {
                            tmpA[aCount] = i;
                            aCount++;
                        }
                    }
                }
            }
        }
        // Both lists are rebuilt in atom-index order. The fields are replaced only here; until now
        // the local counts shadow them.
        this.dCount = dCount;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmpD[i];
        }
        this.aCount = aCount;
        Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            Acceptors[i] = tmpA[i];
        }
    }
}
