package beldetia.calculations;
import beldetia.calculations.pka.Ionizer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class Tautomerization {
    Molecule oMol;
    MolAtom[] atomArray;
    private Charge charge;
    private RingAnalyzer rings;
    private Ionizer ionizer;

    int[][] cHtab;//Ctab without H
    protected int[][] tPath;// Tautomerizable atom path matrix
    int atomCount;//number of atoms
    int[] nbCount;//number of neighbours  (without H)
    int[] protonC;//proton count
    int[][][] tBtab;//bond table for tautomers

    double pH = Double.NaN;
    boolean falseTautomer;
    boolean radicalExist;
    int tautomerType;

    double[] tauDist;//main MicroSpecies Set distribution values
    double tauMinValue = 0.00001;
    double pHLower = 0;//lower pH value
    double pHUpper = 14;// upper pH value
    double pHStepSize = 1;//pH step size
    double[] pHPoints = null;//pH values of domonant microspecies details
    int pHStepCount;//pH step count;
    Molecule[][] pHTauDistMol;//species details for Dominat TautomerMsp
    int[][] pHTauDistInfo;//index and charge info of main tautomeric msp set
    int[] shortTauIndex;//index of main tautomer microspecies
    int domTauCount;//number of all tautomerMsp
    boolean molSymmetry; //consider molecule symmetry
    protected boolean protectExpH = true; //add explicit H for top pH msps
    int AraOx;//used for non aromatic ring exocyclic
    int actRInd;//used for non aromatic ring exocyclic
    int[] lAra;//lanent aromatic (in Kekule form) tautomer for SR tautomerization
    int actAraCount;
    private int[] aza;
    Molecule actLatent;
    int actCCount;//for H only

    /**
     * Index 0 is always kept. Others go when their distribution is below tauMinValue.
     */
    private boolean isDeletAbleMsp(int ind) {
        if (ind == 0) return false;
        if (ionizer.getMsDist(ind) >= tauMinValue) return false;
        return true;
    }

    private void setpH(){
        double rangepH = (pHUpper-pHLower);
        // A step of zero or larger than the range gives one point, pHLower. With 0..14 and step 1
        // there are 15 points. With step 0.3, 14/0.3 rounds to 47 steps, so the last point is
        // 14.1.
        if(pHStepSize>rangepH || pHStepSize==0) pHStepCount = 0;
        else pHStepCount = (int)Math.round(rangepH/pHStepSize);
        pHPoints = new double[pHStepCount+1];
        for(int i=0; i<=pHStepCount;i++) pHPoints[i] = pHLower+i*pHStepSize;
    }

    private Molecule getpHTauMolecule(int tauInd) {
        int mspSet = getMainMspSet(tauInd);
        int mspInd = getMspIndex(mspSet, tauInd);
        // Explicit hydrogens are added only when no single pH is fixed. The stored molecule itself
        // is changed.
        if (protectExpH&&Double.isNaN(pH)) setExplicitHydrogens(pHTauDistMol[mspSet][mspInd], tauInd);
        return pHTauDistMol[mspSet][mspInd];
    }

    /**
     * Each set covers the inclusive index range [start, end] in pHTauDistInfo. The first match
     * wins, and -1 means no set holds tauInd.
     */
    private int getMainMspSet(int tauInd) {
        int ind;
        for (int i = 0; i < domTauCount; i++) {
            ind = pHTauDistInfo[i][0];
            if (tauInd <= pHTauDistInfo[i][1] && tauInd >= ind) return i;
        }
        return -1;
    }

    /**
     * Offset inside the set. For example, start 5 and index 7 give 2.
     */
    private int getMspIndex(int mspSet, int ind) {
        return ind - pHTauDistInfo[mspSet][0];
    }


    /**
     * Orders indices by descending tauDist using a copy, so tauDist itself is not reordered. size
     * must not exceed tauDist.length.
     */
    private void setShortIndex(int size) {
        shortTauIndex = new int[size];
        for (int i = 0; i < size; i++) shortTauIndex[i] = i;
        double[] dist = new double[size];
        for (int i = 0; i < size; i++) dist[i] = tauDist[i];
        int flag = 1;
        while (flag != 0) {
            flag = 0;
            for (int i = 0; i < size; i++) {
                for (int j = i + 1; j < size; j++) {
                    if (dist[j] > dist[i]) {
                        int inttemp = shortTauIndex[i];
                        shortTauIndex[i] = shortTauIndex[j];
                        shortTauIndex[j] = inttemp;
                        double dubletemp = dist[i];
                        dist[i] = dist[j];
                        dist[j] = dubletemp;
                        flag = 1;
                    }
                }
            }
        }
    }

    private void setSymmetryInfo() {
        if (molSymmetry)
            ionizer.setDegIndex();
    }

    /**
     * Without symmetry, every microspecies counts once.
     */
    private int getMspDegIndex(int index) {
        if (molSymmetry)
            return ionizer.getDegIndex(index);
        else
            return 1;
    }

    /**
     * Only types 1 and 3 are checked. The radical count summed along the path must match the
     * parent's.
     */
    private void isRadicalCountChanged(int tauInd) {
        if (!radicalExist) return;
        int radsum1 = 0;
        int radsum2 = 0;
        if (tautomerType == 1 || tautomerType == 3) {
            for (int i = 0; i < tPath[tauInd].length; i++) {
                int ind = tPath[tauInd][i];
                radsum1 += getResonantRCount(ind, tauInd);
                radsum2 += getParentRCount(ind);
            }
            if (radsum1 != radsum2) falseTautomer = true;
        }
    }

    /**
     * Counts only aromatic neighbours joined by an input bond of type 4.
     */
    private int getAraNbCount(int ind) {
        int count = 0;
        for (int i = 0; i < cHtab[ind].length; i++) {
            int ind2 = cHtab[ind][i];
            if (isArA(ind2)) {
                if (getInputBondType(ind, ind2) == 4) count++;
            }
        }
        return count;
    }

    private boolean isRadical(int ind) {
        if (atomArray[ind].getRadical() != 0) return true;
        return false;
    }

    /**
     * Only for types 1 and 3. Each non-aromatic ring touched by the path is summed once over all
     * its atoms. falseTautomer is only ever set here, never cleared.
     */
    private void isAntiAromatic(int tauIndex) {
        int countA = 0;
        int countB = 0;
        int countC = 0;
        int size = tPath[tauIndex].length;
        int[] ringInd = new int[size];
        for (int i = 0; i < size; i++) ringInd[i] = -1;
        if (tautomerType == 1 || tautomerType == 3) {
            for (int i = 0; i < size; i++) {
                int ind = tPath[tauIndex][i];
                if (isArA(ind)) continue;
                if (!rings.isInRing()[ind]) continue;
                actRInd = charge.getNonARingIndex(ind);
                boolean taken = false;
                for (int j = 0; j < size; j++)
                    if (ringInd[j] == actRInd) taken = true;
                if (taken) continue;
                int activeCCount = 0;
                int errC = 0;
                int acceptorPC = getResonantCharge(ind, tauIndex);
                int hc = nbCount[ind] + getResonantHCount(ind, tauIndex);
                //check only if ox state is different from reduced state
                int Wox2Or = getNonAraPieCount(ind, acceptorPC, hc, tauIndex, 0, protonC[ind]);
                if (Wox2Or == -1) continue;
                hc = nbCount[ind] + getParentHCount(ind);
                int Wred2Or = getNonAraPieCount(ind, getParentCharge(ind), hc, tauIndex, 1, protonC[ind]);
                // If the ring atom's count is the same in the tautomer and the parent, the ring is
                // left unchecked.
                if (Wox2Or == Wred2Or) continue;
                int W = 0;
                int Wred = 0;
                boolean ok = true;
                for (int j = 0; j < charge.nonAring[actRInd].length && ok; j++) {
                    int newInd = charge.nonAring[actRInd][j];
                    acceptorPC = getResonantCharge(newInd, tauIndex);
                    hc = nbCount[newInd] + getResonantHCount(newInd, tauIndex);
                    Wox2Or = getNonAraPieCount(newInd, acceptorPC, hc, tauIndex, 0, protonC[newInd]);
                    Wred2Or = getNonAraPieCount(newInd, acceptorPC, hc, tauIndex, 1, protonC[newInd]);
                    if (Wox2Or == -1) ok = false;
                    W += Wox2Or;
                    Wred += Wred2Or;
                }
                // The ring is marked as checked even when ok is false, so later path atoms in the
                // same ring skip it.
                ringInd[i] = actRInd;
                if (!ok) continue;
                // A ring total of 4n pi electrons (W = 4, 8, ...) that differs from the reduced
                // form marks the tautomer as false.
                if (isAntic(W) && W != Wred) {
                    falseTautomer = true;
                    return;
                }
            }
        }
    }

    /**
     * True for multiples of 4 from 4 up. For example, 4 and 8 give true; 0 and 6 give false.
     */
    private boolean isAntic(int W) {
        if (W < 4) return false;
        if (W - 4 * (W / 4) == 0)
            return true;
        else
            return false;
    }

    /**
     * Returns the pi electrons the atom adds to a non-aromatic ring, from its atomic number
     * (knownAtomNo), its charge pc and its heavy-neighbour-plus-H count val. -1 means the atom
     * cannot take part. A neutral carbon with val 4 also bumps actCCount.
     */
    private int getNonAraPieCount(int ind, int pc, int val, int tauInd, int mode, int knownAtomNo) {
        int atno = knownAtomNo;
        if (atno == 6 || atno == 14) {
            if (pc == -1) {
                if (val == 3) return 2;
                else if (val == 2) return 1;
            } else if (pc == 1) {
                if (val == 3) return 0;
                else if (val == 2) return 1;
            } else if (pc == 0) {
                if (val == 4) {
                    actCCount++;
                    return -1;
                } else if (val == 3) {
                    // isExocyclic must run first, because it sets AraOx, which getPc then reads.
                    // Swapping the two operands would read the AraOx left from an earlier call.
                    if (!isExocyclic(ind, tauInd, mode) || getPc(AraOx) == 6)
                        return 1;
                    else
                        return 0;
                } else if (val == 2) {
                    return 1;
                }
            }
        } else if (atno == 7) {
            if (pc == 0) {
                if (val == 3)
                    return 2;
                else if (val == 2)
                    return 1;
            } else if (pc == 1) {
                if (val == 3)
                    return 1;
                else if (val == 4)
                    return -1;
            } else if (pc == -1) {
                return val == 2 ? 2 : -1;
            }
        } else if (atno == 8) {
            if (pc == 0) {
                if (val == 2)
                    return 2;
            } else if (pc == 1) {
                if (val == 2)
                    return 1;
                else if (val == 3)
                    return 2;
            }
        }
        if (atno == 16) {
            if (pc == 0) {
                if (val == 2)
                    return 2;
                else if (val == 3)
                    return 1;
            } else if (pc == 1) {
                if (val == 2)
                    return 1;
                else if (val == 3)
                    return 0;
            }
        }
        return -1;
    }

    private int getPc(int ind) {
        return oMol.getAtom(ind).getAtno();
    }

    /**
     * Mode 0 uses tautomer bonds and mode 1 uses parent bonds. Both also need the partner AraOx to
     * be carbon or acyclic. Mode -1 uses the input bonds with no partner test. AraOx may stay set
     * even when this returns false.
     */
    private boolean isExocyclic(int ind, int tauInd, int mode) {
        if (mode == 0) {
            if (isNonAraChildExocylic(ind, tauInd)) {
                if (protonC[AraOx] == 6 || !rings.isInRing()[AraOx]) return true;
            }
        } else if (mode == 1) {
            if (isNonAraParentExocylic(ind)) {
                if (protonC[AraOx] == 6 || !rings.isInRing()[AraOx]) return true;
            }
        }
        if (mode == -1) return isExoDBonded(ind);
        return false;
    }

    /**
     * Only a double bond to an atom outside the current ring actRInd counts. The caller must set
     * actRInd first. Indices at or above atomCount are skipped.
     */
    private boolean isNonAraChildExocylic(int ind, int tauInd) {
        for (int i = 0; i < cHtab[ind].length; i++) {
            int ind2 = cHtab[ind][i];
            if (ind2 >= atomCount) continue;
            if (isArA(ind2)) continue;
            if (!rings.isInRing()[ind2]) {
                if (getResonantBondType(ind, ind2, tauInd) == 2) {
                    AraOx = ind2;
                    return true;
                }
            } else if (rings.isInRing()[ind2]) {
                if (charge.getNonARingIndex(ind2) != actRInd) {
                    if (getResonantBondType(ind, ind2, tauInd) == 2) {
                        AraOx = ind2;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isExoDBonded(int ind) {
        MolAtom myAtom = oMol.getAtom(ind);
        int bcount = myAtom.getBondCount();
        for (int i = 0; i < bcount; i++) {
            MolBond bond = myAtom.getBond(i);
            MolAtom atom = bond.getOtherAtom(myAtom);
            int ind2 = oMol.indexOf(atom);
            if (ind2 >= atomCount) continue;
            if (atom.hasAromaticBond()) continue;
            if (!rings.isInRing()[ind2]) {
                if (getInitBondType(ind, ind2) == 2) {
                    AraOx = ind2;
                    return true;
                }
            } else if (rings.isInRing()[ind2]) {
                if (charge.getNonARingIndex(ind2) != actRInd) {
                    if (getInitBondType(ind, ind2) == 2) {
                        AraOx = ind2;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Gives -1 when the two atoms are not bonded.
     */
    private int getInitBondType(int ind, int ind2) {
        MolAtom myAtom = oMol.getAtom(ind);
        int bcount = myAtom.getBondCount();
        for (int i = 0; i < bcount; i++) {
            MolBond bond = myAtom.getBond(i);
            MolAtom atom = bond.getOtherAtom(myAtom);
            if (oMol.indexOf(atom) == ind2)
                return bond.getType();
        }
        return -1;
    }


    private boolean isNonAraParentExocylic(int ind) {
        for (int i = 0; i < cHtab[ind].length; i++) {
            int ind2 = cHtab[ind][i];
            if (ind2 >= atomCount) continue;
            if (isArA(ind2)) continue;
            if (!rings.isInRing()[ind2]) {
                if (getParentBType(ind2, ind) == 2) {
                    AraOx = ind2;
                    return true;
                }
            } else if (rings.isInRing()[ind2]) {
                if (charge.getNonARingIndex(ind2) != actRInd) {
                    if (getParentBType(ind2, ind) == 2) {
                        AraOx = ind2;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only atoms below atomCount are checked. lAra entries are set to 1 but never cleared here.
     */
    private void setLatentAromaticAtom(int tauIndex) {
        actLatent = getLatentTMolecule(tauIndex);
        actLatent.aromatize(2);
        actAraCount = 0;
        for (int i = 0; i < atomCount; i++) {
            if (actLatent.getAtom(i).hasAromaticBond()) {
                lAra[i] = 1;
                actAraCount++;
            }
        }
    }

    private int getAromaticAtomCount(int tauIndex) {
        int count = 0;
        Molecule myMol = getLatentTMolecule(tauIndex);
        myMol.aromatize(2);
        for (int i = 0; i < atomCount; i++) {
            if (myMol.getAtom(i).hasAromaticBond()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The clone keeps oMol unchanged. Rows that are null keep their input bonds.
     */
    private Molecule getLatentTMolecule(int tauIndex) {
        Molecule tMol = null;
        tMol = oMol.cloneMoleculeWithDocument();
        for (int i = 0; i < atomCount; i++) {
            if (tBtab[tauIndex][i] == null) continue;
            for (int j = 0; j < tBtab[tauIndex][i].length; j++) {
                int type = tBtab[tauIndex][i][j];
                MolBond bond = getBond(tMol, getTCtabAtomIndex(i, j, tauIndex), i);
                bond.setFlags(type);
            }
        }
        setTauCharge(tMol, tauIndex);
        setTauRadical(tMol, tauIndex);
        setTauH(tMol, tauIndex);
        return tMol;
    }

    /**
     * Computed once and cached. Out-of-range indices give -1.
     */
    private int getAza(int ind) {
        if (aza == null)
            aza = Aza.calculate(charge.getMolecule());
        if (ind >= 0 && ind < aza.length) {
            return aza[ind];
        }
        return -1;
    }

    private MolBond getBond(int ind1, int ind2) {
        return getBond(oMol, ind1, ind2);
    }

    /**
     * Lets the same indices look up bonds on a clone as well as on oMol.
     */
    private MolBond getBond(Molecule oMol, int ind1, int ind2) {
        return oMol.getAtom(ind1).getBondTo(oMol.getAtom(ind2));
    }



}
