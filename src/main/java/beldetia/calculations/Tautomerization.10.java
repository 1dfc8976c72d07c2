package beldetia.calculations;
import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
  *   A class / object performs the tautomer search procedure. <BR>
  *   It holds the tautomer tables (paths, charges, hydrogen, electron, lone pair and radical counts)
  *   and turns the stereo information of the input molecule into the stereo flags of the results.
  */


public class Tautomerization {

	Molecule mol; // copy of the input molecule
	Molecule oMol;
	private Charge charge;
	private RingAnalyzer rings;

	int[][] cHtab; //connection table : array of arrays for each atom gives the atoms connected to the atom in the input mol


	int[] Acceptors; // table : array with the indexes of the acceptor atoms
	int[] Donors; //table : array with the indexes of the donor atoms

	int dCount;
	int aCount;

	protected int[][] tAtoms; //tautomer table : donor-acceptor markers for each tautomer
	protected int[][] tPath; // path of each tautomer

	protected int[][] latentPath; // table storing the latent paths
	int atomCount;

	int[] delocAble; //table : array for each atom tells if it's applicable for the search (-1 if not)

	int[][] tCharge; //table tautomer charge array (array of arrays) charges of atoms for each tautomer

	int[][] tHCount; //table  tautomer [implicit] hydrogen count array (array of arrays) for each tautomer

	int[][] tECount; //table tautomer implicit electron count array for each tautomer

	int[][] tLPCount; //table tautomer lone pair count array (array of arrays) for each tautomer

	int[][] tRCount; //table	 tautomer radical count array (array of arrays) for each tautomer

	int[][] implicitRCount; // implicit radical count tab in case of odd valenced atoms

	int[] initCharge; //table  the initial charge values of atoms as given in input mol

	int[] initHCount; //table  the initial [implicit] hydrogen counts as given

	int[] initECount; //table 	 initial implicit electron counts

	int[] initLPCount; //table atom lone pair count array for each atom - the initial values

	int[] initRCount; //table	 radical count array for each atom - the initial values

	int[][][] tCtab; //table tautomer connection map for each tautomer

	int[][][] tBtab; //table tautomer bond map for each tautomer

	boolean chargeFlag;
	boolean falseTautomer;

	boolean radicalExist;

    boolean getResStructures=false; // only resonance structures are returned

    boolean dominantTautomerization=false;

    int parentT1;
    int parentT2;

    int tautomerType; //1 initial values, 2 two parent tautomers, 3 resonance struc

    boolean canTaur;
    boolean canReso;

    int[] protectedDB; //a db which is protected during the search has the value -1
	int[] parityOfAtom; // input atom parities, -1 where the atom has none

	// index of the neighbour atom whose bond carries the stereo symbol (wedge, wavy, CTU or X)
	// that is removed before the search and set again on the results, -1 if none
	int[] wux;

	// kind of the stored symbol: 1 wedge, 2 wavy, 3 CTU, 4 X
	int[] wuxType;

	boolean protectCisTransinfo = false;
	boolean excludeChiralCenters = false;
	boolean excludeStrictChiralCenters = false;

	//mapping from the new mol to the original between atom indexes
	int[] newOldIndexMap;
	boolean molAbsStereo;

	//show a wiggly (X) bond on double bonds that can be cis/trans
	boolean showWigglyBond = true;

	//keep the Kekule form of the input when dearomatizing
	boolean protectKekuleForm = false;



/************* get res count functions***********************/

    private int getResonantRCount(int atomIndex, int tnum){
        if(radicalExist==false) return initRCount[atomIndex];
        int daxind = getDonAccIndex(atomIndex);
        if(daxind!=-1){
            return tRCount[tnum][daxind];
        }
        return initRCount[atomIndex];
    }

  private int getParentRCount(int atomIndex) {
		if (tautomerType == 1) {
			return initRCount[atomIndex];

		} else if (tautomerType == 3) {
			return getResonantRCount(atomIndex,parentT1);

		} else if (tautomerType == 2) {
			// When two parents exist, the first one whose tAtoms marker is non-zero for this atom
			// supplies the value, so parentT1 always wins over parentT2.
			int daxind = getDonAccIndex(atomIndex);
			if (daxind != -1) {
				if (tAtoms[parentT1][daxind] != 0) {
					return getResonantRCount(atomIndex,parentT1);
				} else if (tAtoms[parentT2][daxind] != 0) {
					return getResonantRCount(atomIndex,parentT2);
				}
			}
		}
		return initRCount[atomIndex];
	}

	private int getResonantCharge(int atomIndex, int tnum){
	  if(chargeFlag==false) return initCharge[atomIndex];
	    int daxind = getDonAccIndex(atomIndex);
	    if(daxind!=-1){
	      return tCharge[tnum][daxind];
	    }
	  return initCharge[atomIndex];
	}


		private int getParentCharge(int atomIndex){
		if (tautomerType==1){
		return initCharge[atomIndex];

		}else if (tautomerType==3){
		return getResonantCharge(atomIndex,parentT1);

		}else if (tautomerType==2) {
		int daxind = getDonAccIndex(atomIndex);
		if (daxind!=-1) {
			if (tAtoms[parentT1][daxind]!=0) {
			return getResonantCharge(atomIndex, parentT1);
			}
			else if (tAtoms[parentT2][daxind]!=0) {
				return getResonantCharge(atomIndex, parentT2);
			}
		  }
		}
		return initCharge[atomIndex];
		}


  private int getResonantHCount(int atomIndex, int tnum) {
		// In resonance-only mode hydrogens never move, so the input counts are used.
		if (getResStructures) {
		return initHCount[atomIndex];
		}
		int daxind = getDonAccIndex(atomIndex);
		if (daxind!=-1) {
		return tHCount[tnum][daxind];
		}
		return initHCount[atomIndex];
  }

  private int getParentHCount(int atomIndex){
        if(getResStructures==true){
            return initHCount[atomIndex]; //for all resonance structure
        }else{

            if(tautomerType==1) return initHCount[atomIndex];
            else if(tautomerType==3)return getResonantHCount(atomIndex,parentT1);
            else if(tautomerType==2){
                int daxind=getDonAccIndex(atomIndex);
                if(daxind!=-1){
                    if(tAtoms[parentT1][daxind]!=0) return getResonantHCount(atomIndex,parentT1);
                    else if(tAtoms[parentT2][daxind]!=0) return getResonantHCount(atomIndex,parentT2);
                }
            }
        }
        return initHCount[atomIndex];
    }

	private int getParentECount(int atomIndex) {
		if (tautomerType==1){
			// initECount holds twice the value returned. tECount is indexed by atom index, not by
			// donor-acceptor index like the other tautomer tables.
			return initECount[atomIndex]/2;

		} else if (tautomerType==3){
			return tECount[parentT1][atomIndex];

		} else if(tautomerType==2){
				int daxind=getDonAccIndex(atomIndex);
				if(daxind!=-1){
					if(tAtoms[parentT1][daxind]!=0) return tECount[parentT1][atomIndex];
					else if(tAtoms[parentT2][daxind]!=0) return tECount[parentT2][atomIndex];
				}
			}
			return initECount[atomIndex]/2;

	}

  private int getParentLPCount(int atomIndex) {
		int daxind=getDonAccIndex(atomIndex);
		if (daxind==-1) return initLPCount[atomIndex]; // if it's not don/acc returns init value

		if(tautomerType==1 ){
			return initLPCount[atomIndex];
		}else if(tautomerType==3){
			// Implicit radical electrons count as lone pairs two at a time. For example, 2 adds 1
			// pair, and an odd count of 1 adds 0.
			return tLPCount[parentT1][daxind]+implicitRCount[parentT1][daxind]/2;
		} else if(tautomerType==2){
			if(daxind!=-1){
				if(tAtoms[parentT1][daxind]!=0) return tLPCount[parentT1][daxind]+implicitRCount[parentT1][daxind]/2;
				else if(tAtoms[parentT2][daxind]!=0) return tLPCount[parentT2][daxind]+implicitRCount[parentT2][daxind]/2;
			}
		}
    	return initLPCount[atomIndex];
	}


/**************************  end of tautomer piece of code   ***************************************************/


	/**
		* this method copies a latent path to the <code>tPath</code> table and marks its first
		* donor-acceptor element with 1 and its last one with -1 in the <code>tAtoms</code> table.
		*
		*/
	private void setLatentPath(int latentPathNum, int tPathNum) {
		// The path holds atom indexes; the tAtoms columns are donor-acceptor indexes, so both ends
		// are converted first. For a one-atom path both ends are the same column and the -1
		// written second wins.
		int pathLength = (latentPath[latentPathNum]).length;
		int firstAtom = getDonAccIndex((latentPath[latentPathNum])[0]);
		int lastAtom = getDonAccIndex((latentPath[latentPathNum])[pathLength - 1]);
		tAtoms[tPathNum][firstAtom] = 1;
		tAtoms[tPathNum][lastAtom] = -1;
		tPath[tPathNum] = new int[latentPath[latentPathNum].length];
		for (int i = 0; i < (int) (latentPath[latentPathNum].length); i++) {
			tPath[tPathNum][i] = latentPath[latentPathNum][i];
		}
	}

	/**
		* the connection table of the parent tautomer is copied to
		* the actual tautomer
		*
		*/

	private void copytCtab(int parent, int tNum) {
		// Only the tCtab rows are copied from the parent. The tBtab rows are created here but left
		// null.
		tCtab[tNum] = new int[atomCount][];
		tBtab[tNum] = new int[atomCount][];
		// The first and last atoms of this tautomer's path must both have a connection row in the
		// parent. truePath counts them, and the tautomer is valid only when the count is exactly
		// 2. A path whose two ends are the same atom counts once and is marked false.
		int oneTrue = tPath[tNum][0];
		int thelastT = tPath[tNum][tPath[tNum].length - 1];
		int truePath = 0;
		falseTautomer = false;
		for (int i = 0; i < atomCount; i++) {
			if (tCtab[parent][i] != null) {
				tCtab[tNum][i] = new int[tCtab[parent][i].length];
				for (int j = 0; j < tCtab[parent][i].length; j++) {
					tCtab[tNum][i][j] = tCtab[parent][i][j];
				}
				if (i == oneTrue || i == thelastT) truePath++;
			}
		}
		if (truePath != 2) {
			falseTautomer = true;
		}
	}


	public Molecule setParityandRSFlag(Molecule mol_) {
	        Molecule mol= setWigglyBond( mol_);
	       return mol;
	}



	private Molecule setWigglyBond(Molecule mol) {

		Molecule originalMol = null;
		if (protectKekuleForm) {
			// The clone is taken before aromatize, because aromatize changes the bond types that
			// dearomatize later restores the Kekule form from.
			originalMol = mol.cloneMolecule();
		}
		mol.aromatize(2);
		int atno = mol.getAtomCount();
		MolAtom matom = null;
		// Zero means the atom is still free. -1 marks both ends of a double bond that already got
		// an X bond, and a bond gets one only while at least one end is still free.
		int[] isCT = new int[atno];
		for (int i = 0; i < atno; i++) {
			matom = mol.getAtom(i);
			if (matom.getAtno() == 1) continue; //no stereochemistry defined on H atoms
			if (i >= parityOfAtom.length) {}
			int bondcount = matom.getBondCount();
			int implicitHs = matom.getImplicitHcount();
			int explicitH = matom.getExplicitHcount();
			// Parity 3 on a four-connected centre is shown as a wavy-type symbol rather than a
			// parity.
			if (parityOfAtom[i] == 3 && bondcount + implicitHs == 4) {
					setWUXBond((bondcount + implicitHs),matom,mol);
			}

			//donor, acceptor or excluded atom
			if (isDonor(i) || isAcceptor(i)||isExcludedAtom(i)) {
					setChiralCenterParity(i,mol,bondcount + implicitHs,explicitH);
					MolBond wavySingle = null;
					boolean hasdb = false;


					for (int j = 0; j < bondcount; j++) {
						MolBond bend = matom.getBond(j);
						int type = bend.getType();
						if (type == MolBond.DOUBLE && protectedDB[i] != -1) {
								MolAtom third = bend.getOtherAtom(matom);
								int atomIndex = mol.indexOf(matom);
								int thirdAtomIndex = mol.indexOf(third);
								// can we set an X bond here?
								if((isCT[atomIndex] != -1 || isCT[thirdAtomIndex] != -1) && mol.canBeCT(atomIndex,thirdAtomIndex)){
      									if(showWigglyBond) setXBond(bend);
										isCT[atomIndex] = -1;
										isCT[thirdAtomIndex] = -1;
								}
							}

						// single bond with wavy stereo flags, CIP bits ignored
						if ((bend.getFlags() & ~0x1c0) == 49) {
							wavySingle = bend;
						}
						if (type == MolBond.DOUBLE) {
							hasdb = true;
						}
					}
					if (wavySingle != null && !hasdb) {
						// check if neighbour has no wux symbol
						MolAtom third = wavySingle.getOtherAtom(matom);
						if (!isWavy(third,matom,mol)) {
							// This is reset to a plain single bond only when neither end still
							// carries a wedge, wavy or parity-3 symbol, and only when this atom
							// has no double bond.
							wavySingle.setFlags(1); // plain single bond
						}
					}
			}else {
					setChiralCenterParity(i,mol,bondcount + implicitHs,explicitH);
					if(bondcount+implicitHs==3){
						setWUXBond((bondcount + implicitHs),mol.getAtom(i),mol);
					}
			}

		}
		// The order matters: X bonds are set first, then dearomatize, the small-ring cis fix and
		// finally stereoClean.
		CleanUtil.setCTWigglyBond(mol);

		dearomatize(mol, originalMol);

		SmilesImport.fixCisInSmallRings(mol);

		mol.stereoClean();
		return mol;
	}


    private boolean isWavy(MolAtom neighbour,MolAtom mAtom, Molecule mol) {

         int bondcount = neighbour.getBondCount();
	     int implicitHs = neighbour.getImplicitHcount();
		 int mnum = mol.indexOf(neighbour);
		 if (parityOfAtom[mnum] == 3 && bondcount + implicitHs == 4) {
				return true;
		 } else if ((wux[mnum] == 1 || wux[mnum] == 2) && ( bondcount + implicitHs == 3 ) ) {
					return true;
		}
	  //now from the other direction
                     bondcount = mAtom.getBondCount();
                     implicitHs = mAtom.getImplicitHcount();
                     mnum = mol.indexOf(mAtom);
                     if (parityOfAtom[mnum] == 3 && bondcount + implicitHs == 4) {
                     	return true;
                     } else if ((wux[mnum] == 1 || wux[mnum] == 2)&& (  bondcount + implicitHs == 3 ) ) {
                     	return true;
                     }
       return false;
   }


	private void setWUXBond(int bondcount,MolAtom matom, Molecule mol) {

		int atomIndex = mol.indexOf(matom);

		if (wux[atomIndex] == -1) return;
		// Four-connected centres get no restored symbol while tautomer or resonance search is on,
		// unless dominant tautomerization is requested.
		if (((canTaur && !dominantTautomerization) || canReso) && bondcount == 4) return;

		MolBond bend = null;
		// Only the bond to the stored neighbour wux[atomIndex] is changed. The first bond matching
		// the stored kind is used, then the method returns.
		if (wuxType[atomIndex] == 3) {
			for (int j = 0; j < bondcount; j++) {
				bend = matom.getBond(j);
				MolAtom third = bend.getOtherAtom(matom);
				if (wux[atomIndex] == mol.indexOf(third)) {
					setCTUBond(bend);
					return;
				}
			}
		}

		if (wuxType[atomIndex] == 4) {
			for (int j = 0; j < bondcount; j++) {
				bend = matom.getBond(j);
				MolAtom third = bend.getOtherAtom(matom);
				if (wux[atomIndex] == mol.indexOf(third)) {
					setXBond(bend);
					return;
				}
			}
		}

		if (wuxType[atomIndex] == 1 || wuxType[atomIndex] == 2) {
			for (int j = 0; j < bondcount; j++) {
				bend = matom.getBond(j);
				MolAtom third = bend.getOtherAtom(matom);
				if (wux[atomIndex] == mol.indexOf(third)) {
					setWavyBond(bend,bondcount);
					return;
				}
			}
		}

	}

	private void setXBond(MolBond bend){
		MolAtom ctAtom1= bend.getCTAtom1();
		MolAtom ctAtom4 = bend.getCTAtom4();
		// 192 and 448 must match the 0x1c0-masked values that deleteWedgeBond reads, so a stored X
		// or CTU is restored as the same kind.
		bend.setStereo2Flags(ctAtom1, ctAtom4, 192);
	}

	private void setCTUBond(MolBond bend){
		    MolAtom ctAtom1= bend.getCTAtom1();
		    MolAtom ctAtom4 = bend.getCTAtom4();
		    bend.setStereo2Flags(ctAtom1, ctAtom4, 448);
	}

	private void setWavyBond(MolBond bend,int bondcount){
	    // no wavy bond from a three-connected, not positively charged nitrogen
	        MolAtom third = bend.getAtom1();
	        if (third.getAtno() == 7 &&
	        		bondcount == 3 && third.getCharge()<=0) return;

	        // Only the 0x30 bits are written, which turns on the wavy symbol and leaves the bond
	        // type as it is.
	        bend.setFlags(48, 48);

	}



	private void setChiralCenterParity(int i,Molecule mol,int bcount,int explicitH){
	   // -1 means the atom had no input parity. Parity 3 is handled by setWUXBond instead.
	   if(parityOfAtom[i] == -1 || parityOfAtom[i] == 3) return;
	   if(bcount ==4){
			if (explicitH == 0) {
		       		mol.setParity(i, parityOfAtom[i]);
					// The mask 7 writes only the low three parity bits of the atom flags.
					mol.getAtom(i).setFlags(parityOfAtom[i], 7);
			} else {
					// With explicit H the chirality is copied from the stored copy of the input
					// molecule via newOldIndexMap, because the parity alone depends on the
					// explicit H neighbour.
					mol.setChirality(i,this.mol.getChirality(newOldIndexMap[i]));
					int parity = parityOfAtom[i];
					mol.getAtom(i).setFlags(parity, 7);
			}
			if (molAbsStereo) {
			//if input has abs sterocentre  abs sterocentre must be set
				mol.setAbsStereo(true);
		    }
        } else{
            setParityOfIrregularCenters(i,mol,bcount,explicitH);
        }
	}


// this method will handle the case when an atom with three neighbours has parity

    private void setParityOfIrregularCenters(int i,Molecule mol,int bcount,int explicitH){
        if(bcount ==3 ){
            // A three-connected carbon never gets a parity here. Only three-connected heteroatoms
            // do.
            if(mol.getAtom(i).getAtno()==6) return; //carbon is skipped
            if (explicitH == 0) {
		       		    mol.setParity(i, parityOfAtom[i]);
					    mol.getAtom(i).setFlags(parityOfAtom[i], 7);
			} else {
					mol.setChirality(i,this.mol.getChirality(newOldIndexMap[i]));
					int parity = parityOfAtom[i];
					mol.getAtom(i).setFlags(parity, 7);
			}
			 if (molAbsStereo) {
			//if input has abs sterocentre  abs sterocentre must be set
			    mol.setAbsStereo(true);
		    }
        }
    }





	private void deleteWedgeBond(int success,boolean molAbsStereo) {
		MolAtom atom = null;
		for (int i = 0; i < atomCount; i++) {
			atom = oMol.getAtom(i);
			int parity = 0;
			// This is reset for every atom, so -1 means no symbol was removed. When several bonds
			// qualify, the last one overwrites the earlier ones.
			wux[i] = -1;
			int nbCount = cHtab[i].length;
			// A non-zero parity marks an atom whose wedges are kept. Mode 1 keeps all centres with
			// at least four neighbours. Mode 2 keeps them only when the input is absolute or the
			// atom is in a stereo group. Mode 3 keeps none.
			if (success == 1 && nbCount >= 4) {
				parity = 11;
			} else if (success == 2 && nbCount >= 4) {
				if (molAbsStereo) {
					parity = 111;
				} else {
					parity = atom.getStereoGroupType();
				}
			}
			if (getInputLocalParity(i) != 0 && parity ==0) {
				for (int j = 0, bc = atom.getBondCount();
						 j < bc;
						 j++) {
					MolBond bend = atom.getBond(j);
					if (bend.getStereo1(atom) != 0) {
						// delete it,
						wux[i] = oMol.indexOf(bend.getOtherAtom(atom));
						wuxType[i] = 1;
						atom.setFlags(0, 7);
						bend.setFlags(0, 48);
					}
				}
			} else if ((atom.getBondCount() + atom.getImplicitHcount() == 3)) {
				for (int j = 0, bc = atom.getBondCount();
					j < bc;
					j++) {
					MolBond bend = atom.getBond(j);
					// Three-connected atoms keep a record of wavy, CTU (448) or X (192) bonds, so
					// setWUXBond can put the same kind back later.
					if((bend.getFlags() & 0x30) == 48){
							    wux[i] = oMol.indexOf(bend.getOtherAtom(atom));
							    // mark this as wavy
							    wuxType[i] = 2;
					    }else{
							int stereo = bend.getFlags() & 0x1c0;
							if(stereo == 448){
							 wux[i] = oMol.indexOf(bend.getOtherAtom(atom));
		        				//mark this as 3 - CTU
							    wuxType[i] = 3;
							} else if(stereo == 192){
									wux[i] = oMol.indexOf(bend.getOtherAtom(atom));
										//mark this as 4 - X
									wuxType[i] = 4;
							}
					    }
				}
			}


		}
		oMol.stereoClean();
	}

	private void addCTinfo() {
		// for each donor and acceptor look for double bonds to the neighbours:
		// a double bond with stereo, or one that can be CT in an aliphatic ring,
		// is protected from delocalization if protectCisTransinfo is set;
		// for these atoms the value of protectedDB will be -1

		protectedDB = new int[atomCount];
		parityOfAtom = new int[atomCount];
		wux = new int[atomCount];
		wuxType = new int[atomCount];
		// Input parities must be captured now, because deleteWedgeBond clears the atom flags and
		// calls stereoClean.
		setInputChirality();

		boolean excludedae = false;
		for (int i = 0; i < atomCount; i++) {
			if (isDonor(i) || isAcceptor(i)) {
				for (int j = 0; j < cHtab[i].length; j++) {
					int na = cHtab[i][j];
					// Connection-table entries at or above atomCount are skipped.
					if (na < atomCount) {
						if (protectedDB[na] != -1) {
							MolBond bend = getBond(na, i);

							if (bend.getType() == MolBond.DOUBLE) {
								if ((oMol.getStereo2(bend))!=0) {
									if (protectCisTransinfo) {
										excludedae = true;
										protectedDB[na] = -1;
										protectedDB[i] = -1;
									}
								} else {
									//whether it can be CT?
									if (oMol.canBeCT(na, i)) {
										int alring = isAliphaticRingDB(na, i);
										if (alring != -1) {
											if (protectCisTransinfo) {
												excludedae = true;
												protectedDB[na] = -1;
												protectedDB[i] = -1;
											}
											int tcount = charge.nonAring[alring].length;
											// The fixed stereo flag 128 is set only for double
											// bonds in aliphatic rings of at most seven atoms,
											// between the two ring neighbours.
											if (tcount <= 7 ) {
												bend.setStereo2Flags(
														oMol.getAtom(getA1Indx(na,i,alring)),
														oMol.getAtom(getA4Indx(na,i,alring)),
														128
												);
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
		int[] tdon = new int[atomCount];
		int[] tacc = new int[atomCount];
		int dc = 0;
		int ac=0;
		// This must be reset before oMol is read, because both deleteWedgeBond and the strict mode
		// depend on it.
		molAbsStereo = false;
		if (excludedae) {
			for (int i = 0; i < atomCount; i++) {
				// Protected atoms are dropped from the donor and acceptor lists. The index and
				// electron tables are then rebuilt so they match the new lists.
				if (protectedDB[i] == -1) delocAble[i] = -1;
				if (isDonor(i) && protectedDB[i] != -1) {
					tdon[dc] = i;
					dc++;
				}
				if (isAcceptor(i) && protectedDB[i] != -1) {
					tacc[ac] = i;
					ac++;
				}

			}
			dCount = dc;
			Donors = new int[dCount];
			for (int i = 0; i < dCount; i++) {
				Donors[i] = tdon[i];
			}
			aCount = ac;
			Acceptors = new int[aCount];
			for (int i = 0; i < aCount; i++) {
				Acceptors[i] = tacc[i];
			}
			setDonAccArray();
  			setInitECount();
			setInitBonds();
		}

		// The scratch arrays are cleared so they can be reused by the chiral-centre filtering
		// below.
		for(int tc=0;tc<atomCount;tc++){
		      tacc[tc]=0;tdon[tc]=0;
		}

        int countA=0;
        int countD=0;
        boolean aFlag=false;
        boolean dFlag=false;
        if(oMol.isAbsStereo()) molAbsStereo=true;
		// excludeChiralCenters takes precedence over excludeStrictChiralCenters. With neither set,
		// chiral labels and all wedges are removed.
		if(excludeChiralCenters){
				for(int l=0;l<atomCount;l++){
	                 int stereo =getInputLocalParity(l);
	                 if(isDonor(l)){
	       	        	if(stereo!= 0 ){
			    	 		dFlag=true;
			    	 		delocAble[l]=-1;
				    	}else{
							tdon[countD]=l;
						    countD++;
			            }
                    }else if(isAcceptor(l)){
	                 	if(stereo != 0 ){
				 			aFlag=true;
				 			delocAble[l]=-1; //this can't delocalize lone pair
	 			        }else{
	 	                 	tacc[countA]=l;
				            countA++;
		                 }
		             }
	            }
	            deleteWedgeBond(1,molAbsStereo);
		} else if(excludeStrictChiralCenters){
			for(int l=0;l<atomCount;l++){
	                 int stereo =getInputLocalParity(l);
	                 MolAtom atom=oMol.getAtom(l);
	                 int type = 0;
	                 if(molAbsStereo){
						type=111;
	                 } else {
	                 	 type=atom.getStereoGroupType();
	                 }
	                 if(isDonor(l)){
	       	        	if(stereo!= 0 && type !=0){
			    	 		dFlag=true;
			    	 		delocAble[l]=-1;
				    	}else{
							tdon[countD]=l;
						    countD++;
			            }
                    }else if(isAcceptor(l)){
	                 	if(stereo != 0  && type !=0){
				 			aFlag=true;
				 			delocAble[l]=-1; //this can't delocalize lone pair
	 			        }else{
	 	                 	tacc[countA]=l;
				            countA++;
		                 }
		             }
	            }
	            deleteWedgeBond(2,molAbsStereo);
		} else {
			deleteChiralLabel();
			deleteWedgeBond(3,molAbsStereo);
		}

		//resetting the dcount and acount
		// removing the excluded stereo atoms from the donors and acceptors
		if(dFlag){
			dCount = countD;
			Donors=new int[dCount];
			for(int e=0;e<dCount;e++){
				Donors[e]=tdon[e];
			}
		}

		if(aFlag){
			aCount = countA;
			Acceptors= new int[aCount];
			for(int e=0;e<aCount;e++){
				Acceptors[e]=tacc[e];
			}
		}
		// The lists and the dependent tables are rebuilt only when some stereo atom was actually
		// removed.
		if (dFlag || aFlag) { // only if it is necessary
			setDonAccArray();
  			setInitECount();
			setInitBonds();
		}
	}


	private int isAliphaticRingDB(int ind1, int ind2) {
		// first check if both atom in ring
		if (rings.isInRing()[ind1] && rings.isInRing()[ind2]) {
			// The ring index is taken from ind1 alone, and ind2 must lie in that same ring.
			int ctRing = charge.getNonARingIndex(ind1);
			if (isTheSameAliphaticRing(ctRing, ind2)) {
				return ctRing;
			}
		}
		return -1;
	}



	/**
	 * neighbour of st1 in the same aliphatic ring, other than st2
	 */
	private int getA1Indx(int st1,int st2, int ctRing ) {
		int third=0;
		for (int j = 0; j < cHtab[st1].length; j++) {
			third = cHtab[st1][j];
			if (third < atomCount) {
				if (rings.isInRing()[third] && third !=  st2 && isTheSameAliphaticRing(ctRing, third)) {
				return third;
				}
			}
		}
		// If no ring neighbour is found, this returns the last neighbour scanned, or 0 if there
		// are no neighbours.
		return third;
	}
	/**
	 * neighbour of st2 in the same aliphatic ring, other than st1
	 */
 	private int getA4Indx( int st1,int st2,int ctRing) {
		int second=0;
		for (int j = 0; j < cHtab[st2].length; j++) {
			 second = cHtab[st2][j];
			 if (second < atomCount) {
				if (rings.isInRing()[second] && second != st1  && isTheSameAliphaticRing(ctRing, second)) {
					//then this is the last atom
					return second;
					}
			 }
		}
		return second;
	}

	/**
	 * is the atom in the given aliphatic ring
	 * @param ctRing int
	 * @param index2 int
	 * @return boolean
	 */
	private boolean isTheSameAliphaticRing(int ctRing,int index2) {
		if(ctRing==-1) return false;
		for (int i = 0; i < charge.nonAring[ctRing].length; i++) {
			if (charge.nonAring[ctRing][i] == index2) return true;
		}
		return false;
	}


	private void setInputChirality() {

		for (int i = 0; i < atomCount; i++) {
			parityOfAtom[i] = -1;
			int parity = getInputLocalParity(i);
			if(parity!=0){

					parityOfAtom[i] = parity;

			}
		}
	}

}
