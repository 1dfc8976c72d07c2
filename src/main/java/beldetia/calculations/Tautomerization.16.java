package beldetia.calculations;

import beldetia.struc.Molecule;
import beldetia.struc.MolBond;

/**
 * Rows of the per-tautomer arrays are indexed by tautomer; columns are the donor/acceptor slot, 0
 * to dCount + aCount - 1. tECount alone is indexed by atom.
 */
public class Tautomerization {
    Molecule mol;
    Molecule oMol;
    private Charge charge;
    private boolean criticalError;
    CanonicTautomer canT;
    int[][] cHtab;
    int dCount;
    int aCount;
    protected int[][] tAtoms;
    protected int[][] tPath;
    int atomCount;
    int tautomerCount;
    int[] delocAble;
    int[][] tCharge;
    int[][] tHCount;
    int[][] tExpHCount;
    int[][] tECount;
    int[][] tLPCount;
    int[][] tRCount;
    int[][] implicitRCount;
    int[] initCharge;
    int[] initHCount;
    int[] initLPCount;
    int[] initRCount;
    int[] gn;
    int[] protonC;
    double pH = Double.NaN;
    boolean chargeFlag;
    boolean falseTautomer;
    boolean radicalExist;
    boolean methylDonor;
    int ActDonorType;
    boolean getResStructures;
    boolean dominantTautomerization;
    int parentT1;
    int parentT2;
    int tautomerType;
    int tCount;
    double[] tauDist;
    boolean majorTautomericFormAvailable;
    boolean pHTauDistAvailable;
    boolean dominantTauDistCalc;
    int[] shortTauIndex;
    protected boolean protectExpH = true;
    int[] scIndx;
    double[] tauScore;
    boolean canonicType;
    boolean genericCalc;
    int[] initExpHCount;
    boolean ratTau;
    boolean resonantMsFilltering;

    /**
     * Builds the hydrogen row of a combined tautomer from two parents. For each slot, parent1 wins
     * where its tAtoms entry is nonzero, then parent2, then whichever parent has a nonzero count.
     * A slot neither parent fills stays 0. addRCounts and addLPCount use the same order, so
     * changing it here alone would make the rows disagree.
     */
    private void addHCounts(int parent1, int parent2, int target) {
        int size = this.dCount + this.aCount;
        this.tHCount[target] = new int[size];
        this.tExpHCount[target] = new int[size];

        for(int k = 0; k < size; ++k) {
            if (this.tAtoms[parent1][k] != 0) {
                this.tHCount[target][k] = this.tHCount[parent1][k];
                this.tExpHCount[target][k] = this.tExpHCount[parent1][k];
            } else if (this.tAtoms[parent2][k] != 0) {
                this.tHCount[target][k] = this.tHCount[parent2][k];
                this.tExpHCount[target][k] = this.tExpHCount[parent2][k];
            } else if (this.tHCount[parent1][k] != 0) {
                this.tHCount[target][k] = this.tHCount[parent1][k];
                this.tExpHCount[target][k] = this.tExpHCount[parent1][k];
            } else if (this.tHCount[parent2][k] != 0) {
                this.tHCount[target][k] = this.tHCount[parent2][k];
                this.tExpHCount[target][k] = this.tExpHCount[parent2][k];
            }
        }

    }

    /**
     * Each count must stay below 10 to keep its digit separate. The type 9 digit must stay below 3
     * for the sum to fit in an int. The array is all zeros unless explicitHFlag is nonzero and
     * protectExpH is set.
     */
    private void setInitHDTCount(int explicitHFlag) {
        int molAtomCount = this.oMol.getAtomCount();
        this.initExpHCount = new int[molAtomCount];
        int[] types = new int[10];
        if (explicitHFlag != 0 && this.protectExpH) {
            for(int atom = 0; atom < molAtomCount; ++atom) {
                int[] hydrogenTypes = this.getExplicitHydrogenType(atom);
                int factor = 1;

                // each explicit hydrogen type is stored as one decimal digit
                for(int type = 0; type < 10; ++type) {
                    // Type t adds count * 10^t. For example, two of type 0 and one of type 2 give
                    // 2 + 100 = 102.
                    this.initExpHCount[atom] += hydrogenTypes[type] * factor;
                    factor *= 10;
                }
            }

        }
    }

    /**
     * Moves one explicit hydrogen of a single type, picked from fromCount in the fixed order 2, 3,
     * 1, 0, then 4 to 9. Direction -1 returns fromCount less that digit's unit and direction 1
     * returns toCount plus it. Both calls must pass the same fromCount so the same type leaves one
     * count and enters the other. For example, fromCount 102 gives 2 for -1, and toCount 5 gives
     * 105 for 1. Any other direction returns -1. With no digit set, the count comes back
     * unchanged.
     */
    private int setExpHDTCount(int fromCount, int toCount, int direction) {
        int[] types = new int[10];
        int[] expHTypes = this.getExpHTypes(fromCount);
        switch(direction) {
            case -1:
                if (expHTypes[2] != 0) {
                    fromCount -= 100;
                } else if (expHTypes[3] != 0) {
                    fromCount -= 1000;
                } else if (expHTypes[1] != 0) {
                    fromCount -= 10;
                } else if (expHTypes[0] != 0) {
                    --fromCount;
                } else if (expHTypes[4] != 0) {
                    fromCount -= 10000;
                } else if (expHTypes[5] != 0) {
                    fromCount -= 100000;
                } else if (expHTypes[6] != 0) {
                    fromCount -= 1000000;
                } else if (expHTypes[7] != 0) {
                    fromCount -= 10000000;
                } else if (expHTypes[8] != 0) {
                    fromCount -= 100000000;
                } else if (expHTypes[9] != 0) {
                    fromCount -= 1000000000;
                }

                return fromCount;
            case 1:
                if (expHTypes[2] != 0) {
                    toCount += 100;
                } else if (expHTypes[3] != 0) {
                    toCount += 1000;
                } else if (expHTypes[1] != 0) {
                    toCount += 10;
                } else if (expHTypes[0] != 0) {
                    ++toCount;
                } else if (expHTypes[4] != 0) {
                    toCount += 10000;
                } else if (expHTypes[5] != 0) {
                    toCount += 100000;
                } else if (expHTypes[6] != 0) {
                    toCount += 1000000;
                } else if (expHTypes[7] != 0) {
                    toCount += 10000000;
                } else if (expHTypes[8] != 0) {
                    toCount += 100000000;
                } else if (expHTypes[9] != 0) {
                    toCount += 1000000000;
                }

                return toCount;
            default:
                return -1;
        }
    }

    private int[] getExpHDTCountTypes(int count) {
        int[] empty = new int[10];
        // Zero means no explicit hydrogens, so no decoding is needed.
        if (count == 0) {
            return empty;
        } else {
            int[] expHTypes = this.getExpHTypes(count);
            // Generic calculation drops types 2 and 3 from the result.
            if (this.genericCalc) {
                expHTypes[2] = 0;
                expHTypes[3] = 0;
            }

            return expHTypes;
        }
    }

    /**
     * Hydrogen count of atom in tautomer tIndex. The path's last atom sends the hydrogen and its
     * first atom receives it. Atoms outside the donor/acceptor slots keep their initial count.
     */
    private int getChildHcount(int atom, int tIndex) {
        int donAccIndex;
        if (this.getResStructures) {
            return this.initHCount[atom];
        } else if (this.ActDonorType != 1 && this.ActDonorType != 6 && this.ActDonorType != 8 && this.ActDonorType != 2 && this.ActDonorType != 7) {
            donAccIndex = this.getDonAccIndex(atom);
            if (donAccIndex == -1) {
                return this.initHCount[atom];
            } else if (this.tautomerType == 1) {
                int sender = this.tPath[tIndex][this.tPath[tIndex].length - 1];
                int receiver = this.tPath[tIndex][0];
                if (!this.isHSender(sender)) {
                    return this.getParentHCount(atom);
                } else {
                    // The move applies only when both ends are uncharged, or the sender is
                    // uncharged, the receiver is negative and methylDonor is set. For example, a
                    // sender with 1 H and a receiver with 0 become 0 and 1. In every other case
                    // all atoms keep their initial counts.
                    if (this.initCharge[sender] == 0 && this.initCharge[receiver] == 0) {
                        int senderH = this.initHCount[sender] - 1;
                        int receiverH = this.initHCount[receiver] + 1;
                        if (atom == sender) {
                            return senderH;
                        }

                        if (atom == receiver) {
                            return receiverH;
                        }
                    } else if (this.initCharge[sender] == 0 && this.initCharge[receiver] < 0 && this.methylDonor) {
                        int senderH = this.initHCount[sender] - 1;
                        int receiverH = this.initHCount[receiver] + 1;
                        if (atom == sender) {
                            return senderH;
                        }

                        if (atom == receiver) {
                            return receiverH;
                        }
                    }

                    return this.initHCount[atom];
                }
            } else {
                // Same parent precedence as addHCounts.
                if (this.tautomerType == 2) {
                    int parent1Atom = this.tAtoms[this.parentT1][donAccIndex];
                    int parent2Atom = this.tAtoms[this.parentT2][donAccIndex];
                    if (parent1Atom != 0) {
                        return this.tHCount[this.parentT1][donAccIndex];
                    }

                    if (parent2Atom != 0) {
                        return this.tHCount[this.parentT2][donAccIndex];
                    }

                    if (this.tHCount[this.parentT1][donAccIndex] != 0) {
                        return this.tHCount[this.parentT1][donAccIndex];
                    }

                    if (this.tHCount[this.parentT2][donAccIndex] != 0) {
                        return this.tHCount[this.parentT2][donAccIndex];
                    }
                } else if (this.tautomerType == 3) {
                    // Like type 1, but counted from parentT1's row. Charges also come from
                    // parentT1 when chargeFlag is set.
                    int sender = this.tPath[tIndex][this.tPath[tIndex].length - 1];
                    int receiver = this.tPath[tIndex][0];
                    if (!this.isHSender(sender)) {
                        return this.getParentHCount(atom);
                    }

                    int senderIndex = this.getDonAccIndex(sender);
                    int receiverIndex = this.getDonAccIndex(receiver);
                    int senderCharge = this.initCharge[sender];
                    int receiverCharge = this.initCharge[receiver];
                    if (this.chargeFlag) {
                        senderCharge = this.tCharge[this.parentT1][senderIndex];
                        receiverCharge = this.tCharge[this.parentT1][receiverIndex];
                    }

                    if (senderCharge == 0 && receiverCharge == 0) {
                        int senderH = this.tHCount[this.parentT1][senderIndex] - 1;
                        int receiverH = this.tHCount[this.parentT1][receiverIndex] + 1;
                        if (atom == sender) {
                            return senderH;
                        }

                        if (atom == receiver) {
                            return receiverH;
                        }
                    } else if (senderCharge == 0 && receiverCharge < 0 && this.methylDonor) {
                        int senderH = this.tHCount[this.parentT1][senderIndex] - 1;
                        int receiverH = this.tHCount[this.parentT1][receiverIndex] + 1;
                        if (atom == sender) {
                            return senderH;
                        }

                        if (atom == receiver) {
                            return receiverH;
                        }
                    }

                    return this.tHCount[this.parentT1][donAccIndex];
                }

                // Any other tautomer type, and type 2 when no parent supplies a value, give 0.
                return 0;
            }
        } else {
            return this.getParentHCount(atom);
        }
    }

    /**
     * Radical counts are copied only when radicalExist is set; otherwise the new row stays all
     * zeros.
     */
    private void addRCounts(int parent1, int parent2, int target) {
        int size = this.dCount + this.aCount;
        this.tRCount[target] = new int[size];
        if (this.radicalExist) {
            for(int k = 0; k < size; ++k) {
                int atom1 = this.tAtoms[parent1][k];
                int atom2 = this.tAtoms[parent2][k];
                if (atom1 != 0) {
                    this.tRCount[target][k] = this.tRCount[parent1][k];
                } else if (atom2 != 0) {
                    this.tRCount[target][k] = this.tRCount[parent2][k];
                } else if (this.tRCount[parent1][k] != 0) {
                    this.tRCount[target][k] = this.tRCount[parent1][k];
                } else if (this.tRCount[parent2][k] != 0) {
                    this.tRCount[target][k] = this.tRCount[parent2][k];
                }
            }
        }

    }

    /**
     * Slots other than the two path ends are copied: from the initial per-atom values for type 1,
     * otherwise from parentT1's row. The end slots are left 0 for setShell to fill.
     */
    private void setTauLPCount(int tIndex) {
        this.falseTautomer = false;
        int size = this.dCount + this.aCount;
        int lastAtom = this.tPath[tIndex][this.tPath[tIndex].length - 1];
        int firstAtom = this.tPath[tIndex][0];
        this.tLPCount[tIndex] = new int[size];
        this.tRCount[tIndex] = new int[size];
        this.implicitRCount[tIndex] = new int[size];

        for(int k = 0; k < size; ++k) {
            int donAccAtom = this.getDonAccAtom(k);
            if (donAccAtom != lastAtom && donAccAtom != firstAtom) {
                if (this.tautomerType == 1) {
                    this.tLPCount[tIndex][k] = this.initLPCount[donAccAtom];
                    this.tRCount[tIndex][k] = this.initRCount[donAccAtom];
                    this.implicitRCount[tIndex][k] = 0;
                } else {
                    this.tLPCount[tIndex][k] = this.tLPCount[this.parentT1][k];
                    this.tRCount[tIndex][k] = this.tRCount[this.parentT1][k];
                    this.implicitRCount[tIndex][k] = this.implicitRCount[this.parentT1][k];
                }
            }
        }

        this.setShell(lastAtom, tIndex);
        // The first atom is skipped once the last atom fails, so falseTautomer reports the first
        // failure.
        if (!this.falseTautomer) {
            this.setShell(firstAtom, tIndex);
        }

    }

    private void addLPCount(int parent1, int parent2, int target) {
        int size = this.dCount + this.aCount;
        this.tLPCount[target] = new int[size];
        this.implicitRCount[target] = new int[size];

        int k;
        int atom1;
        int atom2;
        for(k = 0; k < size; ++k) {
            atom1 = this.tAtoms[parent1][k];
            atom2 = this.tAtoms[parent2][k];
            if (atom1 != 0) {
                this.tLPCount[target][k] = this.tLPCount[parent1][k];
            } else if (atom2 != 0) {
                this.tLPCount[target][k] = this.tLPCount[parent2][k];
            } else if (this.tLPCount[parent1][k] != 0) {
                this.tLPCount[target][k] = this.tLPCount[parent1][k];
            } else if (this.tLPCount[parent2][k] != 0) {
                this.tLPCount[target][k] = this.tLPCount[parent2][k];
            }
        }

        if (this.chargeFlag || this.radicalExist) {
            for(k = 0; k < size; ++k) {
                atom1 = this.tAtoms[parent1][k];
                atom2 = this.tAtoms[parent2][k];
                if (atom1 != 0) {
                    this.implicitRCount[target][k] = this.implicitRCount[parent1][k];
                } else if (atom2 != 0) {
                    this.implicitRCount[target][k] = this.implicitRCount[parent2][k];
                } else if (this.implicitRCount[parent1][k] != 0) {
                    this.implicitRCount[target][k] = this.implicitRCount[parent1][k];
                } else if (this.implicitRCount[parent2][k] != 0) {
                    this.implicitRCount[target][k] = this.implicitRCount[parent2][k];
                }
            }
        }

    }

    /**
     * falseTautomer is reset by each setCells call, so after this method it reflects the last
     * attempt made. Five and six cells are tried only when the smaller layout failed.
     */
    private void setShell(int atom, int tIndex) {
        int donAccIndex = this.getDonAccIndex(atom);
        int bondElectrons = this.getBECount(atom, donAccIndex, tIndex);
        if (this.protonC[atom] <= 10) {
            this.setCells(4, atom, donAccIndex, bondElectrons, tIndex);
        } else if (this.protonC[atom] > 10) {
            // heavier atoms may use extended shells when the octet does not fit
            this.setCells(4, atom, donAccIndex, bondElectrons, tIndex);
            if (this.falseTautomer) {
                this.setCells(5, atom, donAccIndex, bondElectrons, tIndex);
                if (this.falseTautomer) {
                    this.setCells(6, atom, donAccIndex, bondElectrons, tIndex);
                }
            }
        }

    }

    /**
     * True only for a protonC of 7 with valence 5 and no resonant charge. It also needs one of two
     * conditions: a double bond to a protonC 8 neighbour whose cHtab row length is not 2, or both
     * a triple bond and a double bond to another neighbour. Neighbours at or beyond atomCount are
     * ignored.
     */
    private boolean isNO2TypeForm(int atom, int valence, int tIndex) {
        if (this.protonC[atom] == 7 && valence == 5 && this.getResonantCharge(atom, tIndex) == 0) {
            boolean noTerminalDoubleO = true;
            boolean noDouble = true;
            boolean noTriple = true;

            for(int k = 0; k < this.cHtab[atom].length; ++k) {
                int neighbor = this.cHtab[atom][k];
                if (neighbor < this.atomCount) {
                    int bondType = this.getResonantBondType(neighbor, atom, tIndex);
                    if (bondType == 2 && this.protonC[neighbor] == 8) {
                        if (this.cHtab[neighbor].length != 2) {
                            noTerminalDoubleO = false;
                        }
                    } else if (bondType == 3) {
                        noTriple = false;
                    } else if (bondType == 2) {
                        noDouble = false;
                    }
                }
            }

            if (!noTerminalDoubleO) {
                return true;
            }

            if (!noTriple && !noDouble) {
                return true;
            }
        }

        return false;
    }

    /**
     * Models the atom as shellCount cells of up to two electrons each. Pairs go to tLPCount and
     * single electrons to the radical rows. Any inconsistency sets falseTautomer, but the counts
     * are still written.
     */
    private void setCells(int shellCount, int atom, int donAccIndex, int bondElectrons, int tIndex) {
        int cellCount = shellCount;
        this.falseTautomer = false;
        int resonantCharge = this.getResonantCharge(atom, tIndex);
        int absCharge = resonantCharge;
        if (resonantCharge < 0) {
            absCharge = -absCharge;
        }

        int protons = this.protonC[atom];
        int pairsRemoved = 0;
        int valenceElectrons = this.gn[protons];
        if (valenceElectrons == 0) {
            this.falseTautomer = true;
            return;
        }

        // distribute the valence electrons over the orbital cells
        int[] cells = new int[cellCount];
        int placed = 0;
        int cell = 0;
        // Round-robin filling: 6 electrons over 4 cells give [2,2,1,1].
        while (placed < valenceElectrons) {
            ++cells[cell];
            ++placed;
            if (++cell == cellCount) {
                cell = 0;
            }
        }

        // Extra electrons go into empty cells from the end first, then into singly filled cells
        // from the start. For example, -1 on [2,2,1,1] gives [2,2,2,1].
        if (resonantCharge < 0) {
            int added = 0;
            for(int k = cellCount - 1; added < absCharge && k >= 0; --k) {
                if (cells[k] == 0) {
                    ++cells[k];
                    ++added;
                }
            }

            if (added != absCharge) {
                for(int k = 0; added < absCharge && k < cellCount; ++k) {
                    if (cells[k] == 1) {
                        ++cells[k];
                        ++added;
                    }
                }
            }

            if (added != absCharge) {
                this.falseTautomer = true;
            }
        }

        int total = 0;
        for(int k = 0; k < cellCount; ++k) {
            total += cells[k];
        }

        // More than two electrons per cell cannot be placed.
        if (total > 2 * cellCount) {
            this.falseTautomer = true;
        }

        int last;
        // Terminates because valence electrons are nonzero here, so some cell is filled.
        for(last = cellCount - 1; cells[last] == 0; --last) {
        }

        int used = 0;
        // Each bond electron consumes one cell, walking back from the last filled one. A single
        // empties its cell, a pair empties it and counts in pairsRemoved, and an empty cell
        // absorbs the electron unchanged. Running past cell 0 marks failure. For example, 5
        // electrons [2,1,1,1] with 3 bond electrons leave [2,0,0,0].
        while(used < bondElectrons) {
            if (last >= 0) {
                if (cells[last] == 1) {
                    --cells[last];
                } else if (cells[last] == 2) {
                    cells[last] -= 2;
                    ++pairsRemoved;
                }
            } else {
                this.falseTautomer = true;
            }

            ++used;
            --last;
        }

        int removed = 0;
        int k = 0;
        // Each removed pair covers one unit of positive charge. The remaining charge removes one
        // electron from paired cells first, then from single cells.
        if (resonantCharge > 0) {
            if (pairsRemoved > resonantCharge) {
                this.falseTautomer = true;
            }

            int needed = absCharge - pairsRemoved;
            int taken = 0;
            for(; removed < needed && k < cellCount; ++k) {
                if (cells[k] == 2) {
                    --cells[k];
                    ++removed;
                    ++taken;
                }
            }

            if (taken != needed) {
                int counter = taken - 1;
                for(int j = 0; counter < needed && j < cellCount; ++j) {
                    if (cells[j] == 1) {
                        --cells[j];
                        ++counter;
                        ++taken;
                    }
                }
            }

            if (taken != needed) {
                this.falseTautomer = true;
            }
        } else if (pairsRemoved != 0) {
            this.falseTautomer = true;
        }

        int singles = 0;
        int pairs = 0;
        for(int j = 0; j < cellCount; ++j) {
            if (cells[j] == 1) {
                ++singles;
            } else if (cells[j] == 2) {
                ++pairs;
            }
        }

        this.tLPCount[tIndex][donAccIndex] = pairs;
        if (this.radicalExist) {
            this.tRCount[tIndex][donAccIndex] = singles;
        } else if (singles != 0) {
            this.implicitRCount[tIndex][donAccIndex] = singles;
        }
    }

    /**
     * Electrons already bonding the atom: the tECount entry plus the slot's hydrogen count plus
     * the bond order to each neighbour with delocAble -1. For example, 1 + 1 H + one single bond
     * gives 3.
     */
    private int getBECount(int atom, int donAccIndex, int tIndex) {
        int count = this.tECount[tIndex][atom];
        count += this.tHCount[tIndex][donAccIndex];

        for(int k = 0; k < this.cHtab[atom].length; ++k) {
            int neighbor = this.cHtab[atom][k];
            if (neighbor < this.atomCount && this.delocAble[neighbor] == -1) {
                MolBond bond = this.getBond(atom, neighbor);
                count += bond.getType();
            }
        }

        return count;
    }

    private Molecule getMajorTautomericForm() {
        return this.majorTautomericFormAvailable ? this.getTMolecule(0) : null;
    }

    /**
     * Works on the canonical resonant form, which replaces mol. canonicType is restored
     * afterwards, while ratTau always ends false.
     */
    public Molecule calcMostStableTautomer() {
        this.mol = this.calcCanonicResonantRepresentator();
        this.mol.aromatize(2);
        boolean oldCanonicType = this.canonicType;
        this.canonicType = true;
        this.ratTau = true;
        Molecule result = this.createCanonicTautomer();
        this.canonicType = oldCanonicType;
        this.ratTau = false;
        return result;
    }

    public Molecule calcMajorTautomer(Molecule molecule) {
        this.setMolecule(molecule.cloneMoleculeWithDocument());
        this.calcDominantTautomerDistribution();
        // With one tautomer and no pH, the argument object itself is returned.
        if (this.getTCount() == 1) {
            if (Double.isNaN(this.pH)) {
                return molecule;
            }

            this.getMajorTautomericForm();
        }

        return this.getMajorTautomericForm();
    }

    /**
     * One tautomer always gives 100.0. Otherwise the index is mapped through shortTauIndex when
     * the matching distribution is available, and used directly when it is not.
     */
    public double getTauDistribution(int index) {
        if (this.getTCount() == 1) {
            return 100.0;
        } else {
            if (this.dominantTautomerization && !Double.isNaN(this.pH)) {
                if (this.pHTauDistAvailable) {
                    index = this.shortTauIndex[index];
                    return this.tauDist[index];
                }
            } else if (this.majorTautomericFormAvailable) {
                index = this.shortTauIndex[index];
                return this.tauDist[index];
            }

            return this.tauDist[index];
        }
    }

    private Molecule getTauDistMolecule(int index) {
        if (this.getTCount() == 1) {
            return this.oMol;
        } else {
            return this.majorTautomericFormAvailable ? this.getTMolecule(index) : null;
        }
    }

    public Molecule calcCanonicRes() {
        return this.calcCanonicResonantRepresentator();
    }

    private Molecule calcCanonicResonantRepresentator() {
        CanonicResonant resonant = new CanonicResonant();
        resonant.setMolecule(this.mol);
        resonant.setParentOfCanonicalStructureConserved(true);
        resonant.calcCanonicalResonant();
        return resonant.getCanonicResonant();
    }

    /**
     * dominantTauDistCalc is true only while createDACouples runs.
     */
    public void calcDominantTautomerDistribution() {
        this.setTakeDominantTautomers(true);
        this.setSymmetryFiltering(true);
        this.dominantTauDistCalc = true;
        this.createDACouples();
        this.dominantTauDistCalc = false;
        this.ratTau = false;
    }

    public void resonantIonFiltering(boolean resonantMsFilltering) {
        this.resonantMsFilltering = resonantMsFilltering;
    }

    private void calcTautomerDistr() {
        boolean oldProtectExpH = this.protectExpH;
        // Off during the calculation, so setInitHDTCount encodes no explicit hydrogens for the
        // scored tautomers.
        this.protectExpH = false;
        boolean calculate = true;
        this.majorTautomericFormAvailable = false;
        this.pHTauDistAvailable = false;
        // With no tautomers, the input is the major form. Without pH there is nothing to compute.
        if (this.tautomerCount == 0) {
            this.majorTautomericFormAvailable = true;
            if (Double.isNaN(this.pH)) {
                calculate = false;
            }
        }

        if (this.criticalError) {
            return;
        }

        if (calculate) {
            int count = this.getTCount();
            this.tauScore = new double[count];
            this.scIndx = new int[count];
            this.canT = new CanonicTautomer();
            Molecule[] molecules = new Molecule[count];

            for(int k = 0; k < count; ++k) {
                molecules[k] = this.getTMolecule(k);
                this.scIndx[k] = k;
            }

            this.tauScore = this.canT.calcTautomerScore(molecules);
            this.sortTauScore(count);
            this.calcTauDistr();
            if (this.charge.getCriticalErrorFlag()) {
                return;
            }

            if (!Double.isNaN(this.pH)) {
                this.calTaupHDistribution(this.pH);
            } else {
                this.setShortIndex(this.tautomerCount + 1);
            }
        }

        this.protectExpH = oldProtectExpH;
    }

    /**
     * Selection sort by descending score. Ties pick the last equal entry. For example, scores
     * [1,3,3] with scIndx [0,1,2] become [3,3,1] with [2,1,0].
     */
    private void sortTauScore(int count) {
        int bestIndex = 0;

        // selection sort by descending score, keeping scIndx in step
        for(int i = 0; i < count; ++i) {
            int best = i;
            double bestScore = this.tauScore[i];

            for(int j = i + 1; j < count; ++j) {
                if (this.tauScore[j] >= bestScore) {
                    best = j;
                    bestScore = this.tauScore[j];
                    bestIndex = this.scIndx[j];
                }
            }

            // best moves past i only inside the inner branch, so bestIndex always belongs to best
            // here.
            if (best != i) {
                this.tauScore[best] = this.tauScore[i];
                this.tauScore[i] = bestScore;
                this.scIndx[best] = this.scIndx[i];
                this.scIndx[i] = bestIndex;
            }
        }

    }
}
