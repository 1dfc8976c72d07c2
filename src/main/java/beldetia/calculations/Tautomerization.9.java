package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class Tautomerization {

	Molecule oMol;

	private PolarGroups polarGroups;
	private RingAnalyzer rings;

	int[][] cHtab;
	int dCount;
	int aCount;

	protected int[][] tPath;// The tautomerizing chains for the valid 
	// Nukleophil/Electrophil atom couples
	protected int[][] latentPath;
	int atomCount;
	int tautomerCount;
	int latentTauCount;
	int sphereSize;
	int[][] di;
	int[] sAtom;
	int [][] tLPCount;
	int[][] implicitRCount;
	int[][] initBonds;
	int[] initCharge;
	int[] initHCount;
	int[] initLPCount;
	int[] initRCount;
	int[] protonC;
	int[] donorType;
	int[] acceptorType;
	int[][][] tCtab;
	int[][][] tBtab;

	int actMultiplicity;
	boolean latentTauStop;
	boolean baseTautomer;
	boolean latentTCreation;
	boolean chargeFlag;
	boolean falseTautomer;
	boolean radicalExist;
	boolean itStep;
	boolean resChgCalc;

	int ActDonorType;
	int ActAcceptorType;

	// Options !!
	boolean getResStructures = false;
	boolean getMajorRestructures = true;
	int parentT1;
	int parentT2;
	int tautomerType;

	int pL = 4; // Allowed ( default : 4) path length for tautomerizing step
	
	boolean applyPathLengthCriteria = true; // if false, paths longer than 'pL' are allowed
	boolean protectAromacity = true;
	boolean oneCR4Allowed = false;
	boolean excludeAntiAromaticity = true;
	boolean protectRadicalCount = true;

	int[] lAra;
	int[][] tauCouples;
	int actAraCount;

	int tRingCount;
	int tRIndex;
	int actAtomIndx;
	int[][] ringTauInfo;
	int[][] ringTauCounter;
	int[] rsize;
	boolean ringTauStep = false;
	int actRingLpAtom;
	int actTindex;

	private boolean isMultiChargeFormed(int tauIndx) {

		int accCount = aCount + dCount;
		for (int i = 0; i < accCount; i++) {
			int helpAt = getDonAccAtom(i);
			if (protonC[helpAt] > 10)
				continue;
			int resC = getResonantCharge(helpAt, tauIndx);
			// Any donor or acceptor atom reaching a charge of +2 or -2 or beyond rejects the
			// tautomer.
			if (resC >= 2 || resC <= -2) {
				return true;
			}
		}
		return false;
	}
	private boolean isRingKetenFormed(int tauIndx) {

		int accCount = aCount + dCount;
		for (int i = 0; i < accCount; i++) {
			int helpAt = getDonAccAtom(i);
			int rChainBondOcc = 0;
			// True when a ring atom carries two or more bonds of order 2 or higher to ring
			// neighbours. Neighbour entries at or above atomCount are skipped in every scan.
			if (rings.isInRing()[helpAt] && tCtab[tauIndx][helpAt] != null ) {
				for (int j = 0; j < cHtab[helpAt].length; j++) {
					int nextAtom = cHtab[helpAt][j];
					if (nextAtom < atomCount) {
						if (rings.isInRing()[nextAtom]) {
							int bondType = getResonantBondType(
									helpAt,
									nextAtom,
									tauIndx);
							if (bondType >= 2) {
								rChainBondOcc++;
							}
						}
					}
				}
				if (rChainBondOcc >= 2) {
					return true;
				}
			}
		}
		return false;
	}
	private boolean isRadicalCountIncreased(int tauIndx) {

		// Only checked when radicals exist. Resonant and implicit radical counts of the donor and
		// acceptor atoms are summed and compared with the initial sum.
		if (radicalExist) {
			int accCount = aCount + dCount;
			int finalRC = 0;
			int initRC = 0;
			for (int i = 0; i < accCount; i++) {
				int helpAt = getDonAccAtom(i);
				finalRC += getResonantRCount(helpAt, tauIndx) + implicitRCount[tauIndx][i];
				initRC += initRCount[helpAt];
			}
			if (finalRC > initRC) {
				return true;
			}
		}
		return false;
	}
	private boolean isChargeRepulsionCouple(int at, int tauIndx) {

		int helpAt = getDonAccAtom(at);
		int resC = getResonantCharge(helpAt, tauIndx);
		if (resC == 0) {
			return false;
		}
		// Like charges on neighbours are tolerated when a parent terminal ketene is no longer one,
		// or when both atoms had the same initial charge.
		if (isKetenBreaked(helpAt, tauIndx)) {
			return false;
		}
		for (int i = 0; i < cHtab[helpAt].length; i++) {
			int nextAtom = cHtab[helpAt][i];
			if (nextAtom < atomCount) {
				int resCn = getResonantCharge(nextAtom, tauIndx);
				if ((resC < 0 && resCn < 0) || (resC > 0 && resCn > 0)) {
					if (isKetenBreaked(nextAtom, tauIndx)) {
						return false;
					}
					if (isThisInitChg(helpAt, nextAtom)) {
						continue;
					}
					return true;
				}

			}
		}
		return false;
	}
	private boolean isThisInitChg(int a, int b) {

		if (-initCharge[a] == -initCharge[b]) {
			return true;
		}
		return false;
	}
	private boolean isKetenBreaked(int at, int tauIndx) {

		if (isParentTerminalKetene(at)) {
			if (!isResonantTerminalKetene(at, tauIndx)) {
				return true;
			}
		}
		return false;
	}
	private boolean isCarbonChegedBond(int at, int tauIndx) {

		int helpAt = getDonAccAtom(at);
		int resC = getResonantCharge(helpAt, tauIndx);
		if (resC == 0) {
			return false;
		}
		for (int i = 0; i < cHtab[helpAt].length; i++) {
			int nextAtom = cHtab[helpAt][i];
			if (nextAtom < atomCount) {
				int resCn = getResonantCharge(nextAtom, tauIndx);
				if (resC == resCn || resCn == 0) {
					continue;
				}
				// C carbene csak 2 egyserossel lehet meg, nem szabad -C-C-
				// szerkezetet generalni !!
				if (protonC[helpAt] == 6 && protonC[helpAt] == protonC[nextAtom]) {
					return true;
				}
			}
		}
		return false;
	}
	private boolean isAllowedChargeFormation(int tauAt, int chainIndex) {
		int helpInd = tPath[chainIndex].length;
		int helpAt = tPath[chainIndex][helpInd - 1];
		int helpAt1 = tPath[chainIndex][0];
		int toltestFirst = getResonantCharge(helpAt, chainIndex);
		int toltestLast = getResonantCharge(helpAt1, chainIndex);
		// Both path ends must be charged, and only donor type 2 with acceptor type 3 is allowed.
		// The donor must be no more electronegative than the acceptor.
		if (toltestFirst == 0 || toltestLast == 0) {
			return false;
		}

		if (ActDonorType == 2 && ActAcceptorType == 3) {

			int donPolarity = MolAtom.electronegOf(protonC[helpAt1]);
			int accPolarity = MolAtom.electronegOf(protonC[helpAt]);
			if (donPolarity < accPolarity) {
				return true;
			} else {
				if (donPolarity == accPolarity) {
					return true;
				}
			}
		}

		return false;
	}
	/**
	 * Appends the reverse of each of the first tCount latent paths unless that reverse is already
	 * stored, so [2,5,7] adds [7,5,2]. latentPath needs room past tCount, and the loop ends once
	 * setLatentTauStop raises latentTauStop.
	 */
	private void setReverseLPath(int tCount) {
		for (int i = 0; i < tCount && !latentTauStop; i++) {
			int help = latentPath[i].length;
			if (!isReverseLPathStoredYet(latentPath[i][help-1], latentPath[i][0], i, tCount)) {
				latentPath[latentTauCount] = new int[help];
				for (int j = 0; j < help; j++) {
					latentPath[latentTauCount][j]	= latentPath[i][help-1-j];
				}
				latentTauCount++;
				setLatentTauStop(latentTauCount);
			}
		}

	}
	private void createCombinedTautomers() {
		if (resChgCalc)
			return;		
		tautomerType = 2;		
		if (tautomerCount != 0) {
			baseTautomer = false;
			int activeCount = tautomerCount;
			boolean itStep = true;
			int forbidIndex = 0;

			// Each round pairs every tautomer with those made in the previous round. k starts at
			// forbidIndex, so pairs of older tautomers are not tried again. If round one ends with
			// 3 tautomers and adds 2, round two uses k from 3 to 4. The loop ends when a round
			// adds nothing or the stop limit is reached.
			while (itStep && !isTauStop()) {
				itStep = false;

				for (int j = 0; j < activeCount && !isTauStop(); j++) {
					for (int k = forbidIndex; k < activeCount && !isTauStop(); k++) {
						if (j == k) {
							continue;
						}
						parentT1 = j;
						parentT2 = k;
						if (isNewADCombination(j, k)) {
							addTautomers(j, k);
							// A rejected combination leaves data in slot tautomerCount, so resetTa
							// clears it before the slot is reused.
							if (!falseTautomer) {
								tauCouples[tautomerCount][0] = parentT1;
								tauCouples[tautomerCount][1] = parentT2;
								tautomerCount++;
								setTauStop(tautomerCount);
								itStep = true;
							}else{
								resetTa(tautomerCount);
							}
						}

					}
				}
				forbidIndex = activeCount;
				activeCount = tautomerCount;
			}
		}
	}
	private void countRingChainTautomers() {
		int tCount = getTCount();
		tRingCount = 0;
		int actCount = 0;
		rsize = new int[2];
		rsize[0] = 5;
		rsize[1] = 6;
		actCount = rsize.length;
		ringTauInfo = new int[tCount][actCount];
		ringTauCounter  = new int [tCount][actCount];
		for (int j = 0; j < actCount; j++) {
			
			for (int i = 0; i < tCount; i++) {
				int help = getConvertedTauIndex(i);
				int sc = tRingCount;
				countRingChainTautomers(oMol, help, rsize[j]);
				ringTauInfo[i][j] += tRingCount - sc;
			}
		}
		
	}	
	/**
	 * A chain start must have a lone pair and an H and no multiple bond, and must be neither
	 * aromatic nor in a ring. Each start counts carbon partners of matching carboxy and group with
	 * a multiple bond.
	 */
	private void countRingChainTautomers(Molecule mol, int actTind, int ringSize) {
		int actLp = 0;
		int actH = 0;
		for (int i = 0; i < atomCount; i++) {
			if (actTind != -1) {
				actLp = getResonantLPCount(i, actTind);
				actH = getResonantHCount(i, actTind);
			} else {
				actLp = initLPCount[i];
				actH = initHCount[i];
			}
			if (isArA(i)) {
				continue;
			}

			if (actLp == 0) {
				continue;
			}
			if (rings.isInRing()[i]) {
				continue;
			}
			if (actH > 0) {
				boolean doubleExist = false;
				if (actTind != -1) {
					doubleExist = isResonantDBExist(i, actTind);
				} else {
					doubleExist = isDBonded(i);
				}
				if (!doubleExist) {
					getChain(mol, i);
					for (int j = 0; j < sphereSize; j++) {
						int helpAt = sAtom[j];
						// The scan of this start is dropped as soon as an aromatic atom is found
						// where di[...][1] is 1.
						if (di[helpAt][1] == 1 && isArA(helpAt)) {
							j = sphereSize;
							continue;
						}
						if (di[helpAt][1] == ringSize - 1) {
							int carboxy = polarGroups.carboxy[helpAt];
							int group = polarGroups.groupIndex[helpAt];
							MolAtom as = mol.getAtom(helpAt);
							if (carboxy == 1 || carboxy == 200 || carboxy == 300 || carboxy == 2 || carboxy == 500) {
								if (as.getSymbol().equals("C")) {
									boolean dbExist = false;
									if (actTind != -1) {
										dbExist = isResonantDBExist(helpAt, actTind);
									} else {
										dbExist = isDBonded(helpAt);
									}
									if (dbExist) {
										int actAt = getActAtomIndex();
										int actCarboxy = polarGroups.carboxy[actAt];
										int actGroup = polarGroups.groupIndex[actAt];
										if (carboxy == actCarboxy && group == actGroup) {
											tRingCount++;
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

	private boolean isResonantDBExist(int at, int tauIndx) {
		for (int i = 0; i < cHtab[at].length; i++) {
			int nextAt = cHtab[at][i];
			if (nextAt < atomCount) {
				int bondType = getResonantBondType(at, nextAt, tauIndx);
				if (bondType > 1) {
					// Side effect: records the multiple-bonded neighbour, which callers read
					// through getActAtomIndex right after a true result. Any call in between
					// overwrites it.
					setActAtomIndex(nextAt);
					return true;
				}
			}
		}
		return false;
	}
	private void setActAtomIndex (int actAt) {
		actAtomIndx = actAt;
	}
	private int getActAtomIndex() {
		return actAtomIndx;
	}
	private void setRingTauFlag(boolean flag) {
		
		ringTauStep = flag;
	}
	private boolean getRingTauFlag() {
		
		return ringTauStep;
	}
	private void setParentTauIndex(int tIndx) {
		tRIndex = tIndx;
	}
	/**
	 * Indices above tautomerCount are ring-chain tautomers, and the parent is found by summing
	 * ringTauInfo rows until the sum reaches the excess. With rows [1,0],[0,2], tautomerCount 2
	 * and tautIndx 4, the excess is 2, the sum reaches 3 at row 1, and the parent is 1.
	 */
	private int calcParentTauIndex (int tautIndx) {
		// determine the parent structure index !!
		int parentInd;
		int ds = tautIndx - tautomerCount;
		parentInd = tautIndx;
		
		setRingTauFlag(false);
		int ringlsize = rsize.length;
		if (ds > 0) {
			int helpCount = 0;
			int i = 0;
			for (i = 0; i <= tautomerCount && helpCount < ds; i++) {
				for (int j = 0; j < ringlsize; j++) {
					helpCount += ringTauInfo[i][j];
				}				
			}
			parentInd = i - 1;
			setRingTauFlag(true);
		}
		setParentTauIndex(parentInd);
		return parentInd;
	}
	private void setActRingLpAtom(int atIndx) {
		actRingLpAtom = atIndx;
	}
	private int getActRingLpAtom() {
		return actRingLpAtom;
	}
	private void setActTindex(int tIndx) {
		actTindex = tIndx;
	}
	private int getActTindex() {
		return actTindex;
	}
	private void createRingChainTautomers(Molecule mol, int tautIndx) {
		int actLp = 0;
		int actCount = 0;
		int actH = 0;
		int actInd = 0;
		int pIndx = 0;
		if (tautIndx == -1) {
			pIndx = getTCount() - tRingCount - 1;
		} else {
			int tempIndx = tautIndx;
			pIndx = getActTindex();
		}
		if (pIndx >= ringTauCounter.length) {
			return;
		}
		int lsize = 5;		
		boolean farLaA = false;
		int loopCount = 0;
		// Picks the first ring size whose closed count is still below its expected count, so all
		// 5-rings of a parent are made before its 6-rings. It stays 5 when nothing is left.
		while (loopCount < rsize.length && !farLaA){
			if (ringTauCounter[pIndx][loopCount] != ringTauInfo[pIndx][loopCount]) {
				lsize = rsize[loopCount];
				farLaA = true;
				actInd = loopCount;
			}
			loopCount++;
		}
		for (int i = 0; i < atomCount; i++) {
			if (tautIndx != -1) {
				actLp = getResonantLPCount(i, tautIndx);
				actH = getResonantHCount(i, tautIndx);
			} else {
				actLp = initLPCount[i];
				actH = initHCount[i];
			}
			if (isArA(i)) {
				continue;
			}
			
			if (actLp == 0) {
				continue;
			}
			if (rings.isInRing()[i]) {
				continue;
			}
			if (actH > 0) {
				boolean doubleExist = false;
				if (tautIndx != -1) {
					doubleExist = isResonantDBExist(i, tautIndx);
				} else {
					doubleExist = isDBonded(i);
				}
				if (!doubleExist) {
					getChain(mol, i);
					setActRingLpAtom(i);
					for (int j = 0; j < sphereSize; j++) {
						int helpAt = sAtom[j];
						if (di[helpAt][1] == 1 && isArA(helpAt)) {
							j = sphereSize;							
							continue;
						}
						if (di[helpAt][1] == lsize - 1) {
							int carboxy = polarGroups.carboxy[helpAt];
							int group = polarGroups.groupIndex[helpAt];
							MolAtom as = mol.getAtom(helpAt);
							if (carboxy == 1 || carboxy == 200 || carboxy == 300 || carboxy == 2 || carboxy == 500) {
								if (as.getSymbol().equals("C")) {
									boolean dbExist = false;
									if (tautIndx != -1) {
										dbExist = isResonantDBExist(helpAt, tautIndx);
									} else {
										dbExist = isDBonded(helpAt);
									}
									if (dbExist) {
										int actAt = getActAtomIndex();
										int actCarboxy = polarGroups.carboxy[actAt];
										int actGroup = polarGroups.groupIndex[actAt];
										// Each call closes one ring. actCount counts matches
										// already passed, so the match whose number equals the
										// stored counter is the next one not yet generated.
										if (carboxy == actCarboxy && group == actGroup) {
											// close the ring at the next not yet generated match
											if (ringTauCounter[pIndx][actInd] == actCount) {
												reduceBondOrder(mol, helpAt);
												MolAtom fermion = mol.getAtom(helpAt);
												MolAtom kutya = mol.getAtom(i);
												// The new bond joins atoms whose di value differs by
												// lsize - 1, giving an lsize-membered ring. The ring
												// atom loses one implicit H, but never below zero.
												mol.add(new MolBond(fermion, kutya));
												MolAtom zee = mol.getAtom(i);
												int hCount = zee.getImplicitHcount();
												if (hCount != 0) {
													zee.setImplicitHcount(hCount - 1);
												}
												ringTauCounter[pIndx][actInd]++;
												setActRingLpAtom(i);
												return;
											}
											actCount++;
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
	/**
	 * Lowers only the first bond found with order above 1, then returns.
	 */
	private void reduceBondOrder(Molecule mol, int at) {
		MolAtom faQpa = mol.getAtom(at);
		int bCount = faQpa.getBondCount();
		for (int i = 0; i < bCount; i++) {
			MolBond hetBond = faQpa.getBond(i);
			int bondT = hetBond.getType();
			if (bondT > 1) {
				int globar = bondT - 1;
				hetBond.setFlags(globar);
				return;				
			}			
		}
	}
	private void createLatentTautomers() {
		if (resChgCalc)
			return;		
		latentTCreation = true;
		baseTautomer = true;
		tautomerType = 3;

		itStep = true;
		if (tautomerCount == 0) {
			itStep = false;
		}
		while (itStep) {
			itStep = false;
			// itStep is set by makeLatentTau whenever it stores a new tautomer, so passes repeat
			// until one adds nothing or the stop limit is hit.
			for (int i = 0; i < latentTauCount && !isTauStop(); i++) {
				makeLatentTau(i, tautomerCount);
			}
		}
	}
	private void makeLatentTau(int maxLatTind, int maxTind) {
		setLatentPath(maxLatTind, maxTind);
		for (int i = 0; i < tautomerCount && !isTauStop(); i++) {
			if (isLatentPathExist(maxLatTind, i, maxTind)) {
				for (int act = 0; act < actMultiplicity && !isTauStop(); act++) {
					ActDonorType = donorType[act];
					ActAcceptorType = acceptorType[act];
					if (ActDonorType == -1) {
						continue;
					}
					copytCtab(i, maxTind);
					if (falseTautomer) {
						continue;
					}
					setEmptyTBtab(maxTind);
					setNewTBtab(maxTind);
				
					if (isTautomerRight(maxTind)) {
						setLatentTauCounter(i, maxTind);
						if (!falseTautomer) {
							if (!isTauExistYet(maxTind)) {
								maxTind++;
								setTauStop(maxTind);
								if (!isTauStop()) {
									tauCouples[maxTind - 1][0] = i;
									// -1 as second parent marks a tautomer built from one parent
									// and a latent path.
									tauCouples[maxTind - 1][1] = -1;
									// The path is set again for the new free slot maxTind before
									// further candidates are built there.
									setLatentPath(maxLatTind, maxTind);
									itStep = true;
								} else {
									itStep = false;
								}
							}
						}
					}
				}
			}
		}
		// Clears the unused slot at maxTind, then publishes the new count.
		resetTa(maxTind);
		tautomerCount = maxTind;
	}
	private void setLatentTauCounter(int chIndex, int maxTind) {
		// The filters run in order and each later one is skipped once falseTautomer is set, so
		// only surviving candidates get their latent atoms added.
		if (chargeFlag) {
			setLTauCharge(chIndex, maxTind);
		}
		setLTauHCount(chIndex, maxTind);
		setTauLPCount(maxTind);
		if (getResStructures) {
			if (getMajorRestructures) {
				if (!falseTautomer) {
					isLowEnergyLewisStructure(maxTind);
				}
			}
		} else {
			if (protectRadicalCount) {
				isRadicalCountChanged(maxTind);
			}
		}				
		if (!falseTautomer) {
			if (!getResStructures) {
				if (protectAromacity) {
					if (!oneCR4Allowed) {
						// Rejects a candidate with fewer aromatic atoms than the parent, unless
						// oneCR4Allowed is set.
						if (actAraCount > getAromaticAtomCount(maxTind)) {
							falseTautomer = true;
						}
					}
				}
			}
		}
		if (!falseTautomer) {
			if (!getResStructures) {
				if (excludeAntiAromaticity) {
					isAntiAromatic(maxTind);
				}
			}
		}				
		if (!falseTautomer) {
			addLTatoms(chIndex, maxTind);
		}
	}
	private boolean isTauExistYet(int maxTind) {

		for (int i = 0; i < maxTind; i++) {
			// The flag goes up at the first difference, and the scan of that entry then stops. A
			// candidate with no difference from some earlier entry, or equal to the input
			// molecule, counts as existing.
			boolean same = false;
			for (int j = 0; j < atomCount && !same; j++) {
				if (tBtab[maxTind][j] == null) {
					if (tBtab[i][j] != null) {
						same = true;
					}
					continue;
				}
				if (tBtab[i][j] == null) {
					same = true;
					continue;
				}

				int indx = tBtab[i][j].length;
				if (indx == tBtab[maxTind][j].length) {
					if (chargeFlag) {
						if (getResonantCharge(j, maxTind) != getResonantCharge(j, i)) {
							same = true;
						}
					}
					if (getResonantHCount(j, maxTind) != getResonantHCount(j, i)) {
						same = true;
					}
					if (radicalExist) {
						if (getResonantRCount(j, maxTind) != getResonantRCount(j, i)) {
							same = true;
						}
					}
					for (int k = 0; k < indx && !same; k++) {
						// A different bond order between two aromatic atoms is treated as
						// resonance and is not a difference.
						if (tBtab[i][j][k] != tBtab[maxTind][j][k]) {
							// because of resonance !!
							int koncher = tCtab[i][j][k];
							if (!isArA(j) || !isArA(koncher)) {
								same = true;
							}
						}
					}
				}
			}
			if (!same) {								
				return true;
			}
		}
		if (isOriginalMol (maxTind)) {
			return true;
		}
		return false;
	}
	private boolean isOriginalMol(int maxTind) {
		for (int i = 0; i < atomCount; i++) {
			if (tBtab[maxTind][i] == null) {
				continue;
			}
			int indx = initBonds[i].length;
			if (indx != tBtab[maxTind][i].length) {
				return false;
			} else {				
				if (initCharge[i] != getResonantCharge(i, maxTind)) {
					return false;
				}
				if (initHCount[i] != getResonantHCount(i, maxTind)) {
					return false;
				}
				if (initRCount[i] != getResonantRCount(i, maxTind)) {
					return false;
				}
				for (int k = 0; k < indx; k++) {
					if (initBonds[i][k] != tBtab[maxTind][i][k]) {
						// because of resonance !!
						int koncher = tCtab[maxTind][i][k];
						if (!isArA(i) || !isArA(koncher)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	private boolean isLatentPathExist(int latentTind, int tind, int maxTind) {
		lAra = new int[atomCount];
		if (!getResStructures) {
			if (applyPathLengthCriteria) {
				// The path holds atoms, so pL bonds mean pL + 1 atoms. With the default of 4,
				// paths of more than 5 atoms are refused.
				if (latentPath[latentTind].length > pL + 1) {
					return false;
				}
			}
		}

		// latentTind.-en levo LAtent kapcsolatot probalom 
		// alkalmazni a tind.-en levo kapcsolatra
		parentT1 = tind;
		int hA1 = tPath[maxTind][0];
		int hA2 = tPath[maxTind][tPath[maxTind].length - 1];
		setLatentAromaticAtom(parentT1);

		// The last path atom is taken as donor and the first as acceptor, and the couple needs at
		// least one allowed acceptor type.
		setDonorType(hA2, maxTind);
		setAcceptorType(hA1, maxTind);

		if (!isAllowedCouple(hA2, hA1, maxTind)) {
			return false;
		}		
		
		int allowedMultiplicity = 0;
		for (int i = 0; i < actMultiplicity; i++) {
			if (acceptorType[i] == -1) {
				continue;
			}
			allowedMultiplicity++;
		}
		if (allowedMultiplicity == 0) {
			return false;
		}
		return true;

	}	
	private boolean isParentDonorNow (int donAccAt, int tautIndx) {
		// Ha charged struktura eben akkor a toltesek szerint 
		// donor es az acceptor egyertelmu
		if (chargeFlag) {
			if (getParentCharge(donAccAt) < 0) {
				return true;
			} else {
				if (getParentCharge(donAccAt) > 0) {
					return false;
				}
			}
		}

		if (getParentRCount(donAccAt) > 0) {
			return true;
		}
		for (int i = 0; i < tCtab[tautIndx][donAccAt].length; i++) {
			if (getBondType(tCtab[tautIndx][donAccAt][i], donAccAt) > 1) {
				return false;
			}
		}
		return true;
	}
	private int getResonantLPCount (int at, int chIndx) {
		
		// Atoms outside the donor/acceptor list keep their initial lone pair count in every
		// tautomer.
		int accI = getDonAccIndex(at);
		if (accI !=  -1) {
			return tLPCount[chIndx][accI];
		} else {
			return initLPCount[at];
		}
	}

}
