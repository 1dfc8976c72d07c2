package beldetia.calculations;

import beldetia.core.calculations.LonePairCounter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Finds donor and acceptor atoms for tautomer generation and filters them. Donors and heteroD are
 * parallel arrays of length dCount, and Acceptors and heteroA are parallel arrays of length
 * aCount; every method that resizes one array of a pair resizes the other to match.
 */
public class Tautomerization {

	int[] delocAble;
	Molecule oMol;
	MolAtom[] atomArray;
	int atomCount;
	int[][] di;
	int[][] cHtab;
	boolean baseTautomer;
	boolean latentTauStop;
	int[] Acceptors;
	int[] Donors;
	int dCount;
	int aCount;
	int tautomerCount;
	int latentTauCount;
	int sphereSize;
	int tautomerType;
	boolean latentTCreation;
	boolean restrict;
	boolean DDorAACouple;
	boolean insulatorAtom;
	private RingAnalyzer rings;
	int[] sAtom;
	int[][] initBonds;
	int[] initHCount;
	int[] aAtom;
	int[] initECount;
	int[] nbCount;
	int araCount;
	boolean radicalExist;
	boolean getResStructures = false;
	int[] initLPCount;
	LonePairCounter LPc;
	int[] protonC;
	int[] initRCount;
	double[] mass;
	int[] IslandIndex;
	int[] exAra;
	int exclAra;
	boolean oddDist;
	int pL = 4;
	int exclAli;
	int[] exAli;

	int[] heteroD;
	int[] heteroA;
	int[][] tauCouples;
	boolean ChangeYlide = false;

	private void addLatentCarbonAliDonors() {
		int[] terminalCarb, tempDonors = new int[atomCount];
		int[] added = new int[atomCount];
		int ind = 0, k, l;
		int[] modifyThis, modifyThisOther;
		for (int i = 0; i < aCount; i++) {
			if (isArA(Acceptors[i]))
				continue;
			terminalCarb = getNewTerminalCarbonDonor(Acceptors[i]);
			if (terminalCarb == null)
				continue;
			// The -1 test comes before k < 4, which is safe because the array has 6 slots.
			for (k = 0; terminalCarb[k] != -1 && k < 4; k++) {
				restrict = false;
				calcDelocPath(terminalCarb[k], -1,
						-1);
				// This count and the checks below read sAtom and sphereSize as they stand after
				// calcDelocPath.
				int unsaturatedCount = getUnsaturatedBondCount(terminalCarb[k]);
				// each carbon is added only once
				if (added[terminalCarb[k]] != 0)
					continue;
				if (isHeteroDonorExist(unsaturatedCount)) {
					tempDonors[ind] = terminalCarb[k];
					added[terminalCarb[k]] = 1;
					ind++;
				} else {
					if (rings.isInRing()[terminalCarb[k]]) {
						boolean found = false;
						restrict = true;
						modifyThis = getNbSphereAtoms(nbCount[terminalCarb[k]]);
						for (l = 0; l < 4 && !found; l++) {
							if (modifyThis[l] != -1) {
								if (rings.isInRing()[modifyThis[l]]) {
									calcDelocPath(terminalCarb[k],
											modifyThis[l],
											terminalCarb[k]);
									if (isHeteroDonorExist(getUnsaturatedBondCount(terminalCarb[k]))) {
										tempDonors[ind] = terminalCarb[k];
										added[terminalCarb[k]] = 1;
										ind++;
										found = true;
									}
								}
							}
						}
					}
				}
			}
		}

		// Both Donors and heteroD grow by ind. For the new entries heteroD holds the atom index
		// itself.
		if (ind != 0) {
			modifyThis = new int[dCount];
			for (int i = 0; i < dCount; i++)
				modifyThis[i] = Donors[i];

			Donors = new int[dCount + ind];
			for (int i = 0; i < dCount; i++)
				Donors[i] = modifyThis[i];

			for (int i = dCount; i < dCount + ind; i++) {
				Donors[i] = tempDonors[i - dCount];
				delocAble[tempDonors[i - dCount]] = 1;
			}
			modifyThisOther = new int[dCount];
			for (int i = 0; i < dCount; i++)
				modifyThisOther[i] = heteroD[i];

			heteroD = new int[dCount + ind];
			for (int i = 0; i < dCount; i++)
				heteroD[i] = modifyThisOther[i];

			for (int i = dCount; i < dCount + ind; i++) {
				heteroD[i] = tempDonors[i - dCount];
			}
			dCount += ind;
		}
	}

	/**
	 * Returns a 6-slot array, padded with -1, of sphere atoms whose column-1 value is 1, taking at
	 * most nbCount of them. Callers scan only the first 4 slots.
	 */
	private int[] getNbSphereAtoms(int nbCount) {
		int ind = 0;
		int[] terminalAtoms = new int[] { -1, -1, -1, -1, -1, -1 };
		for (int i = 0; i < sphereSize; i++) {
			if (ind >= nbCount)
				break;
			if (di[sAtom[i]][1] != 1)
				continue;
			terminalAtoms[ind] = sAtom[i];
			ind++;
		}
		return terminalAtoms;
	}

	/**
	 * Sums bond orders around the sphere atoms and beginAtom, counting a triple bond as 2 and any
	 * other non-single bond as 1, then halves the sum because a bond between two counted atoms is
	 * seen from both ends. One double bond gives (1+1)/2 = 1; one triple bond gives (2+2)/2 = 2.
	 */
	private int getUnsaturatedBondCount(int beginAtom) {
		int count = 0;
		for (int i = 0; i < sphereSize; i++) {
			for (int j = 0; j < initBonds[sAtom[i]].length; j++) {
				if (initBonds[sAtom[i]][j] == 3)
					count += 2;
				else if (initBonds[sAtom[i]][j] != 1)
					count++;
			}
		}
		for (int j = 0; j < initBonds[beginAtom].length; j++) {
			if (initBonds[beginAtom][j] == 3)
				count += 2;
			else if (initBonds[beginAtom][j] != 1)
				count++;
		}
		return count / 2;
	}

	private boolean isHeteroExist(int sphere) {
		// oddDist is reset on every call. It is set only by matches at an odd column-1 value, and
		// those matches never make this method return true.
		oddDist = false;
		if (sphere == 0)
			return false;
		// The limit is pL (4) unless sphere is below pL/2, so sphere 1 gives a limit of 2 and
		// sphere 2 or more gives 4. The same rule is repeated in the three methods below.
		int limit = pL;
		if (sphere < pL / 2) {
			limit = 2 * sphere;
		}
		for (int i = 0; i < sphereSize; i++) {
			if (protonC[sAtom[i]] == 6)
				continue;
			if (di[sAtom[i]][1] > limit)
				continue;
			if(!isOddNumber(di[sAtom[i]][1])){
				if (isDonor(sAtom[i])) {
				if (isHeteroDCorrect(sAtom[i])) {
					return true;
				}
			} else {
				if (isHeteroACorrect(sAtom[i])) {
					return true;
				}
			}
			}
			else{
				if (isDonor(sAtom[i])) {
					if (isHeteroDCorrect(sAtom[i]))
					oddDist=true;
			}
			else {
				if (isHeteroACorrect(sAtom[i]))
					oddDist=true;
			}
			}
		}
		return false;
	}

	private boolean isHeteroAcceptorExist(int sphere) {

		if (sphere == 0)
			return false;
		int limit = pL;
		if (sphere < pL / 2) {
			limit = 2 * sphere;
		}
		for (int i = 0; i < sphereSize; i++) {
			if (protonC[sAtom[i]] == 6)
				continue;
			if (di[sAtom[i]][1] > limit)
				continue;
			if(!isOddNumber(di[sAtom[i]][1])){
			if (isAcceptor(sAtom[i])) {
				if (isArA(sAtom[i])) {
					if (isDoubleBondedAtom(sAtom[i])) {
						return true;
					}
				} else if (isUnsaturatedAcceptor(sAtom[i], di[sAtom[i]][1])) {
					return true;
				}
			}
			}
		}
		return false;
	}

	private boolean isHeteroDonorExist(int sphere) {
		if (sphere == 0)
			return false;
		int limit = pL;
		if (sphere < pL / 2) {
			limit = 2 * sphere;
		}
		for (int i = 0; i < sphereSize; i++) {
			if (protonC[sAtom[i]] == 6)
				continue;
			if (di[sAtom[i]][1] > limit)
				continue;
			if(!isOddNumber(di[sAtom[i]][1])){
			if (isDonor(sAtom[i])) {
				if (isHeteroDCorrect(sAtom[i])) {
					return true;
				}
			} else if (isAcceptor(sAtom[i])) {
				if (isHeteroACorrect(sAtom[i])) {
					return true;
				}
			}
			}
		}
		return false;
	}

	private boolean isUnsaturatedAcceptor(int hetero, int distance) {
		MolBond b;
		int neighbour;
		for (int i = 0; i < cHtab[hetero].length; i++) {
			if (cHtab[hetero][i] >= atomCount)
				continue;
			neighbour = cHtab[hetero][i];
			b = getBond(hetero, neighbour);
			if (b.getType() == 1)
				continue;
			if (di[neighbour][1] < distance) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null unless the atom has at least one donor, acceptor or aromatic neighbour and at
	 * least one carbon neighbour that has implicit H and exactly 4 table entries. Matching carbons
	 * fill the 6-slot array, padded with -1.
	 */
	private int[] getNewTerminalCarbonDonor(int atom) {
		int[] delocableNeighbour = new int[] { -1, -1, -1, -1, -1, -1 };
		int dcount = 0, arcount = 0;
		for (int i = 0; i < cHtab[atom].length; i++) {
			if (cHtab[atom][i] >= atomCount)
				continue;
			int neighbour = cHtab[atom][i];
			if (isDonor(neighbour) || isAcceptor(neighbour)) {
				arcount++;
			} else if (isArA(neighbour)) {
				arcount++;
			} else {
				if (initHCount[neighbour] != 0 && protonC[neighbour] == 6) {
					if (cHtab[neighbour].length == 4) {
						delocableNeighbour[dcount] = neighbour;
						dcount++;
					}
				}
			}
		}
		if (arcount != 0 && dcount != 0) {
			return delocableNeighbour;
		} else {
			return null;
		}
	}

	/**
	 * Compacts the donor and acceptor lists, dropping carbons that are already excluded or are
	 * only carbon-like. Acceptors are also dropped when isBlockedDBondedAcceptor says so.
	 * Non-carbon atoms are always kept.
	 */
	private void excludeFalseDonAccAtom() {
		int[] tempDonor = new int[atomCount];
		int donCount = 0;
		int[] donNum = new int[dCount];
		for (int i = 0; i < dCount; i++) {
			int currentDon = Donors[i];
			if (protonC[currentDon] == 6) {
				if (isExcludedAtom(currentDon))
					continue;
				restrict = false;
				calcDelocPath(currentDon, -1,
						-1);
				if (isJustCarbon(currentDon, getUnsaturatedBondCount(currentDon))) {
					heteroD[i] = -1;
					continue;
				}
				tempDonor[donCount] = currentDon;
				donNum[donCount] = heteroD[i];
				donCount++;
			} else {
				tempDonor[donCount] = currentDon;
				donNum[donCount] = heteroD[i];
				donCount++;
			}
		}
		dCount = donCount;
		Donors = new int[dCount];
		for (int i = 0; i < dCount; i++) {
			Donors[i] = tempDonor[i];
		}

		heteroD = new int[dCount];
		for (int i = 0; i < dCount; i++) {
			heteroD[i] = donNum[i];
		}

		int[] tempAcc = new int[atomCount];
		int accCount = 0;
		int[] accNum = new int[aCount];
		for (int i = 0; i < aCount; i++) {
			int currentAcc = Acceptors[i];
			if (protonC[currentAcc] == 6) {
				if (isExcludedAtom(currentAcc))
					continue;
				restrict = false;
				calcDelocPath(currentAcc, -1,
						-1);
				if (isJustCarbon(currentAcc,
						 getUnsaturatedBondCount(currentAcc))) {
					heteroA[i] = -1;
					continue;
				}
				if (isBlockedDBondedAcceptor(currentAcc)) {
					heteroA[i] = -1;
					continue;
				}
				tempAcc[accCount] = currentAcc;
				accNum[accCount] = heteroA[i];
				accCount++;
			} else {
				tempAcc[accCount] = currentAcc;
				accNum[accCount] = heteroA[i];
				accCount++;
			}
		}
		aCount = accCount;
		Acceptors = new int[aCount];
		for (int i = 0; i < aCount; i++) {
			Acceptors[i] = tempAcc[i];
		}

		heteroA = new int[aCount];
		for (int i = 0; i < aCount; i++) {
			heteroA[i] = accNum[i];
		}
	}

	private void addExclAraAtoms(int atom) {
		int[] tempAtoms = new int[exclAra];
		for (int i = 0; i < exclAra; i++) {
			tempAtoms[i] = exAra[i];
		}
		exAra = new int[exclAra + 1];
		for (int i = 0; i < exclAra; i++) {
			exAra[i] = tempAtoms[i];
		}
		exAra[exclAra] = atom;
		exclAra++;
	}

	/**
	 * Returns false when the carbon is active, either directly or through a ring neighbour, or
	 * when ChangeYlide is set and the charge is negative. Otherwise it returns true. On that path
	 * a carbon without exactly 4 table entries may be recorded in exAli or exAra, and a carbon
	 * with exactly 4 is marked non-delocalizable instead.
	 */
	private boolean isJustCarbon(int carbon, int GtotalDcount) {
		if(ChangeYlide){
		if(atomArray[carbon].getCharge()<0)
			return false;
		}
		boolean JustC = false;
		int[] delocAbleNeighbour = new int[] { -1, -1, -1, -1 };
		JustC = isActiveAtom(GtotalDcount);
		boolean isRightTerminalCarbon = false;
		
		if ((!insulatorAtom)) {
			isRightTerminalCarbon = true;
		}	
		
		if ((!JustC) && (rings.isInRing()[carbon] || isChargedAra(carbon))) {
			restrict = true;
			delocAbleNeighbour = getNbSphereAtoms(nbCount[carbon]);
			boolean found = true;
			for (int k = 0; k < 4; k++) {
				if (!found)
					break;
				if (delocAbleNeighbour[k] == -1)
					continue;
				if (rings.isInRing()[delocAbleNeighbour[k]] || isChargedAra(delocAbleNeighbour[k])) {
					calcDelocPath(carbon, delocAbleNeighbour[k],
							carbon);
					JustC = isActiveAtom(getUnsaturatedBondCount(carbon));
					if (JustC)
						found = false;
					if (!insulatorAtom) isRightTerminalCarbon = true;
				}
			}
		}
		if (JustC)
			return false;
		if (!JustC) {
			if (cHtab[carbon].length != 4) {
				if (!isTerminalDBCarbonAcceptor(carbon)) {
					if ((isRightTerminalCarbon) && (!isExcludedAtom(carbon)))
						if (!isArA(carbon)) {
							exAli[exclAli] = carbon;
							exclAli++;
						} else
							addExclAraAtoms(carbon);
				}
			}
			else {
				delocAble[carbon] = -1; // mark as not delocalizable
				return true;
			}
		}
		return true;
	}

	private boolean isChargedAra(int carbon) {
		if((isArA(carbon))&&(atomArray[carbon].getCharge()!=0))
			return true;
		return false;
	}

	/**
	 * count is reset for every multiple bond, but the inner loop does not depend on k. So count
	 * ends as the number of donor, acceptor or excluded neighbours when any multiple bond exists,
	 * and 0 otherwise.
	 */
	private boolean isTerminalDBCarbonAcceptor(int carbon) {
		int tempNeighbour;
		MolBond b;
		int count = 0;
		for (int k = 0; k < cHtab[carbon].length; k++) {
			tempNeighbour = cHtab[carbon][k];
			if (tempNeighbour >= atomCount)
				continue;
			b = getBond(carbon, tempNeighbour);
			if (b.getType() == 2 || b.getType() == 3) {
				count = 0;
				for (int j = 0; j < cHtab[carbon].length; j++) {
					tempNeighbour = cHtab[carbon][j];
					if (tempNeighbour >= atomCount)
						continue;
					if (isDonor(tempNeighbour) || isAcceptor(tempNeighbour)
							|| isExcludedAtom(tempNeighbour)) {
						count++;
					}
				}
			}
		}
		if (count == 1)
			return true;
		else
			return false;
	}

	/**
	 * Returns true both when the atom has no double bond and when none of its neighbours is a
	 * donor, acceptor or excluded atom.
	 */
	private boolean isBlockedDBondedAcceptor(int atom) {
		boolean doubleB = false;
		int returnCount = 0;
		if (isDBonded(atom)) {
			doubleB = true;
		}
		if (doubleB) {
			for (int i = 0; i < cHtab[atom].length; i++) {
				if (cHtab[atom][i] >= atomCount)
					continue;
				int neighbour = cHtab[atom][i];
				if (isDonor(neighbour) || isAcceptor(neighbour)) {
					returnCount++;
				} else if (isExcludedAtom(neighbour)) {
					returnCount++;
				}
			}
		}
		if (returnCount == 0)
			return true;
		else
			return false;
	}

	private boolean isTerminalDBondedAtom(int tAtom) {
		int count = 0;
		for (int i = 0; i < cHtab[tAtom].length; i++) {
			if (cHtab[tAtom][i] >= atomCount)
				continue;
			if (isDonor(cHtab[tAtom][i]) || isAcceptor(cHtab[tAtom][i])
					|| isExcludedAtom(cHtab[tAtom][i]))
				count++;
		}
		if (count == 1)
			return true;
		else
			return false;
	}

	/**
	 * Removes from exAli every atom that has exactly one donor, acceptor or excluded neighbour,
	 * keeping the order of the rest.
	 */
	private void excludeTerminalDBondedAtom() {
		int count = 0;
		int[] tempAli = new int[exclAli];
		for (int i = 0; i < exclAli; i++) {
			if (isTerminalDBondedAtom(exAli[i])) {
				tempAli[i] = -1;
				count++;
			} else {
				tempAli[i] = exAli[i];
			}
		}
		if (count != 0) {
			exclAli -= count;
			exAli = new int[exclAli];
			int c = 0;
			for (int i = 0; i < exclAli + count; i++) {
				if (tempAli[i] != -1) {
					exAli[c] = tempAli[i];
					c++;
				}
			}
		}
	}

	/**
	 * Returns true only if a non-carbon sphere atom within the limit has an even column-1 value.
	 * As a side effect, insulatorAtom is left true only when no non-carbon atom is within the
	 * limit at all, odd or even; isJustCarbon reads that flag straight after.
	 */
	private boolean isActiveAtom(int GtotalDcount) {
		if (GtotalDcount == 0)
			return false;
		int limit = pL;
		if (GtotalDcount < pL / 2) {
			limit = 2 * GtotalDcount;
		}
		boolean isLoneSpareDonor = false;
		insulatorAtom = true;
		for (int i = 0; i < sphereSize; i++) {
			if (protonC[sAtom[i]] == 6) continue;
			if (di[sAtom[i]][1]>limit) continue;
			if(!(isOddNumber(di[sAtom[i]][1]))){
			isLoneSpareDonor = true;
			}
			insulatorAtom = false;
		}
		if (isLoneSpareDonor) {
			return true;
		}
		return false;
	}

	/**
	 * Aromatic atoms are looked up only in exAra, and all other atoms only in exAli.
	 */
	private boolean isExcludedAtom(int atom) {
		if (isArA(atom)) {
			for (int i = 0; i < exclAra; i++) {
				if (exAra[i] == atom) {
					return true;
				}
			}
		} else {
			for (int i = 0; i < exclAli; i++) {
				if (exAli[i] == atom) {
					return true;
				}
			}
		}
		return false;
	}

	private void setInitHCount() {
		initHCount = new int[atomCount];
		for (int i = 0; i < atomCount; i++) {
			initHCount[i] = atomArray[i].getImplicitHcount();
		}
	}

	private void setInitECount() {
		initECount = new int[atomCount];
		for (int i = 0; i < atomCount; i++) {
			if (delocAble[i] != -1)
				initECount[i] = getBondingECount(i);
			else
				initECount[i] = 0;
		}
	}

	/**
	 * Each bond to a delocalizable neighbour adds twice its type. One double and one single such
	 * bond give 2*2 + 2*1 = 6.
	 */
	private int getBondingECount(int atom) {
		int ecount = 0;
		for (int i = 0; i < cHtab[atom].length; i++) {
			if (cHtab[atom][i] >= atomCount)
				continue;
			int neighbour = cHtab[atom][i];
			MolBond b = getBond(atom, neighbour);
			int type = b.getType();
			if (delocAble[neighbour] != -1) {
				ecount += 2 * type;
			}
		}
		return ecount;
	}

	private void setNbCount() {
		nbCount = new int[atomCount];
		for (int i = 0; i < atomCount; i++) {
			// This is the table length minus the implicit H count.
			nbCount[i] = cHtab[i].length - atomArray[i].getImplicitHcount();
		}
	}

	private void setProtonCount() {
		protonC = new int[atomCount];
		for (int i = 0; i < atomCount; i++) {
			protonC[i] = atomArray[i].getAtno();
		}
	}

	private void setMassNumber() {
		mass = new double[atomCount];
		for (int i = 0; i < atomCount; i++) {
			mass[i] = atomArray[i].getMass();
		}
	}

	private void setArAtoms() {
		aAtom = new int[atomCount];
		araCount = 0;
		MolAtom a;
		for (int i = 0; i < atomCount; i++) {
			a = oMol.getAtom(i);
			if (a.hasAromaticBond()) {
				aAtom[i] = 1;
				araCount++;
			}
		}
	}

	/**
	 * Uses two passes, counting first and then filling. The bond types follow cHtab order and skip
	 * neighbours marked -1 in delocAble.
	 */
	private void setInitBonds() {
		initBonds = new int[atomCount][];
		for (int i = 0; i < atomCount; i++) {
			int c = 0;

			for (int j = 0; j < cHtab[i].length; j++) {
				if ((cHtab[i][j] < atomCount) && (delocAble[cHtab[i][j]] != -1))
					c++;
			}

			initBonds[i] = new int[c];
			c = 0;
			for (int j = 0; j < cHtab[i].length; j++) {
				if ((cHtab[i][j] < atomCount) && (delocAble[cHtab[i][j]] != -1)) {
					initBonds[i][c] = getBond(i, cHtab[i][j]).getType();
					c++;
				}
			}
		}
	}

	private void setLPCount() {
		initLPCount = new int[atomCount];
		LPc = new LonePairCounter();
		initLPCount = (int[]) LPc.getLonePairCount(oMol);
	}

	private void setRCount() {
		radicalExist = false;
		initRCount = new int[atomCount];
		for (int i = 0; i < atomCount; i++) {
			if (protonC[i] == 130)
				continue;
			int TEMPrOrder = 0;
			switch (atomArray[i].getRadical()) {
			case 1:
				TEMPrOrder = 1;
				break;
			case 2:
				TEMPrOrder = 2;
				break;
			case 6:
				TEMPrOrder = 2;
				break;
			case 10:
				TEMPrOrder = 2;
				break;
			case 3:
				TEMPrOrder = 3;
				break;
			case 7:
				TEMPrOrder = 3;
				break;
			case 11:
				TEMPrOrder = 3;
				break;
			}
			if (TEMPrOrder != 0)
				radicalExist = true;
			initRCount[i] = TEMPrOrder;
		}
		// With getResStructures set, getRadCount sums per-atom counts even when no atom has a
		// radical.
		if (getResStructures)
			radicalExist = true;
	}

	protected int getRadCount(int StructID) {
		if (radicalExist) {
			int totRCount = 0;
			// StructID equal to tautomerCount selects the initial radical counts.
			if (StructID == tautomerCount) {
				for (int i = 0; i < atomCount; i++) {
					totRCount += initRCount[i];
				}
			} else {
				for (int i = 0; i < atomCount; i++) {
					totRCount += getResonantRCount(i, StructID);
				}
			}
			return totRCount;
		} else
			return 0;
	}

	private void initSimpleTauCreation() {
		baseTautomer = true;
		latentTCreation = false;
		DDorAACouple = false;
		tautomerType = 1;
	}

	/**
	 * Each pair is tried in both directions and only within one IslandIndex. DDorAACouple is
	 * switched on before the donor-donor loop and stays on for the acceptor-acceptor loop.
	 */
	private void createSimpleTautomers() {
		initSimpleTauCreation();
		// donor-acceptor couples
		for (int i = 0; i < dCount; i++) {
			if (isTauStop())
				break;
			for (int j = 0; j < aCount; j++) {
				if (isTauStop())
					break;
				int GacceptT = Acceptors[j];
				int GdonorT = Donors[i];
				if (IslandIndex[GacceptT] != IslandIndex[GdonorT])
					continue;
				createDelocIsland(GdonorT, GacceptT);
				createDelocIsland(Acceptors[j], Donors[i]);
			}
		}
		// double donors
		DDorAACouple = true;
		for (int i = 0; i < dCount - 1; i++) {
			if (isTauStop())
				break;
			for (int j = i + 1; j < dCount; j++) {
				if (isTauStop())
					break;
				int Donor2 = Donors[j];
				int Donor1 = Donors[i];
				if (IslandIndex[Donor2] != IslandIndex[Donor1])
					continue;
				createDelocIsland(Donor1, Donor2);
				createDelocIsland(Donors[j], Donors[i]);
			}
		}
		// double acceptors
		for (int i = 0; i < aCount - 1; i++) {
			if (isTauStop())
				break;
			for (int j = i + 1; j < aCount; j++) {
				if (isTauStop())
					break;
				int Acceptor2 = Acceptors[j];
				int Acceptor1 = Acceptors[i];
				if (IslandIndex[Acceptor2] != IslandIndex[Acceptor1])
					continue;
				createDelocIsland(Acceptor1, Acceptor2);
				createDelocIsland(Acceptors[j],
						Acceptors[i]);
			}
		}
		if ((tautomerCount != 0) && (!latentTauStop))
			setReverseLPath(latentTauCount);
	}

	/**
	 * Counts couples with both entries 0 and returns (int)(aCount/dCount * dCount*free), which is
	 * about aCount*free. With dCount 4, aCount 2 and free 3 this is (int)(0.5*12) = 6. When dCount
	 * is 0 the product is NaN and the cast gives 0.
	 */
	private int getExpectedTauCount(){
	int free = 0;
	for (int i = 0; i < getTCount(); i++) {
		if ((tauCouples[i][0] == 0) && (tauCouples[i][1] == 0)) {free++;}
	}
	double freeRatio=(double)free/dCount;
	double TN = dCount*free;
	double RAC = (double)aCount/dCount;
	int par=(int)(RAC*TN);
	
	return par;
}
	
}
