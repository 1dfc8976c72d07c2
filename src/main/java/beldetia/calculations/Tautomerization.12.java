package beldetia.calculations;

public class Tautomerization {
  /* ============================= Variables ============================*/
  private PolarGroups polarGroups;
  /* ------------------------  Basic Tables -----------------------------*/
  int cHtab[][];
  int dCount;
  int aCount;
  //Donor-Acceptor tautomer table
  protected int tAtoms[][];
  protected int tPath[][];
  int atomCount;
  //Sum of tautomerizing Atoms
  int sumTautomer[];
  int tautomerCount;
  int delocAble[];
  int tECount[][];
  int nbCount[];
  int protonC[];
  int tCtab[][][];
  /**
   * -100 marks a bond not set yet; type 4 is accepted only between two aromatic atoms.
   */
  int tBtab[][][];
  boolean chargeFlag;
  boolean falseTautomer;
  boolean commonParentAtom;;
  boolean radicalExist;
  int ActDonorType;
  int ActAcceptorType;
  boolean getResStructures =false;
  boolean getMajorRestructures=true;
  //The atom of a cross bond with more than two neighbours, -1 if there is none.
  int crossAtom;
  int parentT1;
  int parentT2;
  int tautomerType;
  boolean protectKekuleForm = false;
  

	/* ================================= Method================================= */
  /* The isFixedAra is true if all aromatic neighbours of atom except atom1 have a set bond. */
	private boolean isFixedAra(int atom,int atom1,int tautomer) {
	  int arFcount = 0;
	  int arCount = 0;
	  int conn=tBtab[tautomer][atom].length;
  	for(int i=0;i<conn;i++) {
  	  if(tCtab[tautomer][atom] != null) {
  	    int atom2=tCtab[tautomer][atom][i];
  	    if( isArA(atom2) && (atom2 !=atom1) ) {
  	      arCount++;
  	      if(tBtab[tautomer][atom][i] != -100) { arFcount++; }
  	    }
  	  }
    }
    // Also true when there is no other aromatic neighbour, since both counts stay 0.
    if( arCount == arFcount) return true;
    return false;
	}
	
	/************************************************************************
	* Return true if a1 has a double bond to an aromatic neighbour, or a1   *
	* is an aromatic carbon or positive nitrogen with a double bond         *
	************************************************************************/
  private boolean isDBExist(int a1,int tautomer) {
  	int conn=tBtab[tautomer][a1].length;
	  for(int j=0;j<conn;j++) {
      if(tCtab[tautomer][a1] != null) {
	      if( isArA(tCtab[tautomer][a1][j]) && (tBtab[tautomer][a1][j] == 2)) {
	        return true;
  	    }
	      else if( isArA(a1)  && (tBtab[tautomer][a1][j] == 2)) {
	      	// An aromatic a1 with a double bond counts when protonC is 6, or 7 with parent charge
	      	// +1.
	      	if(protonC[a1]== 6) {
	      	  return true;
	      	}
          else if((protonC[a1] == 7) && ( getParentCharge(a1) == 1)) {
            return true;
          }    	
	      }
  	  }  
  	}
    return false;
  }

  /************************************************************************
  * Return the bond type at the given connection index of a1              *
  ************************************************************************/
  private int getParentBondType(int a1,int arrIndex,int tautomer) {
    return tBtab[tautomer][a1][arrIndex];
  }

  /**
   * returns true, if both atoms of the bond have more than two neighbours
   */
  private boolean isCrossBond(int r1,int r2,int tautomer) {
    int findRar = 0;
    // Side effect: crossAtom is reset to -1, then set to the last end with more than two
    // neighbours (r2 when both have them); isFixableBond reads it, so this must run first.
    crossAtom=-1;
    int nb1 = tCtab[tautomer][r1].length;
    int nb2 = tCtab[tautomer][r2].length;
    if ( nb1  > 2) {
      findRar ++;
      crossAtom = r1;
    }
    if ( nb2  > 2) {
      findRar ++;
      crossAtom = r2;
    }
    if(findRar == 2) return true;
    return false;
  }

  private int getNbInc(int a1,int tautomer) {
    // Neighbours absent from the tautomer table, plus the tautomer's H count, count as set bonds.
    return((nbCount[a1] - tCtab[tautomer][a1].length) + getChildHcount(a1,tautomer));
  }

  private boolean isFixableBond(int r1,int r2,int tautomer) {
    int fbCount1 = 0;
    int fbCount2 = 0;
    /*At r1 site*/
    int conn1 = tBtab[tautomer][r1].length;
    for(int i=0;i<conn1;i++) {
      if(tBtab[tautomer][r1][i] != -100) {
            fbCount1++;
      }
      // Any bond above single at either end makes the bond fixable at once.
      if(tBtab[tautomer][r1][i] > 1) return true;
    }
    /*if a1 is a non aromatic =>fbCount =fbCount+nbInc*/
    if( fbCount1 != 0) { fbCount1 = fbCount1 + getNbInc(r1,tautomer); }
    else if(isNotDelocAraNbExist(r1)) { fbCount1 = fbCount1 + getNbInc(r1,tautomer); }
    /*At r2 site*/
    int conn2 = tBtab[tautomer][r2].length;
    for(int i=0;i<conn2;i++) {
      if(tBtab[tautomer][r2][i] != -100) { fbCount2++; }
      if(tBtab[tautomer][r2][i] > 1) return true;
    }
    /*if a1 is a non aromatic =>fbCount =fbCount+nbInc*/
    if( fbCount2 != 0)  { fbCount2 = fbCount2 + getNbInc(r2,tautomer); }
    else if(isNotDelocAraNbExist(r2)) { fbCount2 = fbCount2 + getNbInc(r2,tautomer); }

    // With no cross atom one set bond at either end suffices; when one end is the cross atom, that
    // end needs two set bonds while the other end needs one.
    if(crossAtom == -1) {
      /*Maximum one fixed bond can be incorrect*/
      if( (fbCount1 >= 1) || (fbCount2 >= 1)) { return true; }
    }
    else if( (crossAtom == r1)) {
      if( ((fbCount2 >= 1) ||(fbCount1 > 1)) ) { return true; }
    }
    else if( (crossAtom == r2) ) {
      if( ((fbCount1 >= 1) ||(fbCount2 > 1)) ) { return true; }
    }
    return false;
  }

  /************************************************************************
  * Return true if an aromatic atom has a non delocalizable aromatic      *
  * neighbour bound by an aromatic input bond.                            *
  ************************************************************************/
  private boolean isNotDelocAraNbExist(int a1) {
    if(!isArA(a1)) return false;
    for(int j=0;j<cHtab[a1].length;j++) {
      int a2 = cHtab[a1][j];
      if(isArA(a2) && (delocAble[a2] == -1) && (getInputBondType(a2,a1) == 4) )  {
        return true;
      }
    }
    return false;
  }

  private boolean isFixAbleCrossBond(int a1,int a2,int tautomer) {
    int fbCount1 = 0;
    int fbCount2 = 0;
    int conn1 = tBtab[tautomer][a1].length;
    for(int i=0;i<conn1;i++) {
      if(tBtab[tautomer][a1][i] != -100) { fbCount1++; }
      if(tBtab[tautomer][a1][i] > 1) return true;
    }
    int conn2 = tBtab[tautomer][a2].length;
    for(int i=0;i<conn2;i++) {
      if(tBtab[tautomer][a2][i] != -100) { fbCount2++; }
      if(tBtab[tautomer][a2][i] > 1) return true;
    }
    /*Fixable if one of the atoms has at least n-1 fixed bonds, n : is the connectivity */
    if( (fbCount2 >= conn2 - 1) || (fbCount1 >= conn1-1) ) { return true;  }
    return false;
  }

  private boolean isFixAbleCommonBond(int a1,int a2) {
    // Always true, whatever the atoms.
    return true;
  }
  /***************************************************************************
  *  Sets the bonds of the tautomer which are not set yet (-100) to their    *
  *  unused bond type.                                                       *
  ***************************************************************************/
  private void setTRestBonds(int tautomer) {
    int a1,a2,revIndex;
    for (a1=0;a1 < atomCount; a1++) {
      if(tCtab[tautomer][a1] != null) {
        for (int i=0;i <tCtab[tautomer][a1].length;i++) {
          if(tBtab[tautomer][a1][i] == -100) {
            a2 = getTCtabAtomIndex(a1,i,tautomer);
            tBtab[tautomer][a1][i] = getUnUsedBondType(a1,a2);
            revIndex = getTCtabIndex(a2,a1,tautomer);
            // The reverse entry at a2 is written too, so both directions of a bond hold the same
            // type.
            tBtab[tautomer][a2][revIndex] = tBtab[tautomer][a1][i];
            if(isArA(a1) || isArA(a2)) {
              setNotFixBonds(tautomer);
            }
          }
        }
      }
    }
  }

  private int getUnUsedBondType(int a1,int a2) {
    if( !isArA(a1) && !isArA(a2) ) {
      return getBondType(a1,a2);
    }
    else {
      // Aromatic bonds fall back to single unless the Kekule form is protected; then the input
      // bond type is used.
      if(protectKekuleForm) {
        return getBond(a1,a2).getType();
      }
      else {
        return 1;
      }
    }
  }

  private void printTBtab(int tautomer) {
    System.err.println();
    for (int a1=0;a1 < atomCount; a1++) {
      if(tBtab[tautomer][a1] !=null) {
        for (int i=0;i <tBtab[tautomer][a1].length;i++) {
          int a2 =getTCtabAtomIndex(a1,i,tautomer);
          System.err.println("T ="+tautomer+"  a1="+a1+" a2="+a2+" btype = "+tBtab[tautomer][a1][i]);
        }
      }
    }
    System.err.println();
  }

	/************************************************************************
	* Returns the bond constraint of the a1-a2 bond in the tautomer:        *
	* 1 - fixed bond constraint                                             *
	* 2 - not fixed bond constraint                                         *
	* -100 - no set bond at a1 and a2                                       *
	************************************************************************/
	private int getTBtabValue(int a1,int a2,int tautomer) {
  	int fixedA1  = 0;
  	int ableA1   = 0;
  	int ableA2   = 0;
  	int onlyAble = 0;
  	int aciLike  = 0;
  	int flag1    = 0;
  	int FixCount1 = 0;
  	int ableCount1 = 0;
  	int conn  = tBtab[tautomer][a1].length;
  	for(int j=0;j<conn;j++) {
    	if(tBtab[tautomer][a1][j] == 2) {
      	fixedA1 = 1;
      	FixCount1++;
    	}
    	else if(tBtab[tautomer][a1][j] == 1) {
          // A single bond counts as able only when both ends can take a double bond; otherwise it
          // counts as fixed.
          if(isDBondAble(tautomer,a1) && isDBondAble(tautomer,a2)) {
            ableA1 = 2;
            ableCount1++;
            ableA2++;
          }
          else {
            fixedA1 = 1;
  	        FixCount1++;
          }
    	}
  	}
  	flag1 = ((polarGroups.carboxy[a1] == 1200 ? 1 :0) | (polarGroups.groupProperty[a1] == 4000 ? 1 : 0));
  	// The a1 side is decided first, and a return here skips the a2 scan. An aromatic a1 that
  	// matches either polarGroups code, with one able and one fixed bond, gives 1 when its charge
  	// is +1, else 2.
  	if((ableA2 == 1) && (FixCount1 == 1)) {
      if((flag1 != 0) && isArA(a1) )  {
        if( getParentCharge(a1) == 1 ) return 1;
        return 2;
      }
    }
    else if ((ableA2 == 0) && (FixCount1 == 1)) {
      if((flag1 != 0)&& isArA(a1) ) {
        if(isDBExist(a1,tautomer)) return 1;
        /*aci like group, gets unfixed if only able bonds exist*/
        aciLike = 1;
      }
    }
    if((FixCount1 == 0) && (ableA2 != 0)) { onlyAble = 1; }
  	int flag2    = 0;
  	int FixCount2 = 0;
  	int ableAtA2 = 0;
  	ableCount1 = 0;
  	conn  = tBtab[tautomer][a2].length ;
  	for(int j=0;j<conn;j++) {
  	  if(tBtab[tautomer][a2][j] == 2) {
  	    fixedA1 = 1;
  	    FixCount2++;
  	  }
  	  else if(tBtab[tautomer][a2][j] == 1) {
        if(isDBondAble(tautomer,a2) && isDBondAble(tautomer,a1)) {
          ableA1 = 2;
          ableCount1++;
          ableAtA2++;
        }
        else {
          fixedA1 = 1;
          FixCount2++;
        }
  	  }
  	}
  	if((FixCount2 == 0) && (ableAtA2 != 0)) { onlyAble = 1; }
  	flag2 = ((polarGroups.carboxy[a2] == 1200 ? 1 :0) | (polarGroups.groupProperty[a2] == 4000 ? 1 : 0));
  	if((ableAtA2 == 1) && (FixCount2 == 1)) {
  	  if ((flag2 != 0) && isArA(a2)) {
  	    if ( getParentCharge(a2) == 1) return 1;
  	  	return 2;
      }
    }
    else if((ableAtA2 == 0) && (FixCount2 == 1)) {
      if ((flag2 != 0) && isArA(a2)) {
        if(isDBExist(a1,tautomer)) return 1;
        /*aci like group, gets unfixed if only able bonds exist*/
        aciLike = 1;
      }
    }
    // An aci-like end where only able bonds were seen stays unfixed (2) even if fixed bonds exist;
    // otherwise any fixed bond gives 1, which wins over able.
    if ((aciLike != 0) && (onlyAble != 0)) { return 2; }
  	if(fixedA1 != 0) { return 1; }
  	else if (ableA1 != 0) { return 2; }
  	return -100;
	}

	/**
	* Return true, if atema-atem2 pair is not combined yet
	*/
	private boolean isNewADCombination(int a1,int a2) {
  	// Order matters: isCorrectCombination fills sumTautomer, which isTautomerCreatedYet then
  	// reads, and isAllowedDelocalization builds tables at index tautomerCount only for a
  	// combination not seen yet.
  	if(isCorrectCombination(a1,a2)) {
  	  if((! isCommonADExist(a1,a2))) {
  	    if(! isTautomerCreatedYet(sumTautomer)) {
  	      if (isAllowedDelocalization(a1,a2)) { return true; }
  	    }
  	  }
  	}
  	return false;
	}

	/**
	* Return true, if the two input pair is already combined
	*/
	private boolean isCommonADExist(int r1,int r2) {
  	int sumLength = dCount + aCount;
  	for(int i=0;i < sumLength;i++) {
    	if (tAtoms[r1][i] != 0 || tAtoms[r2][i] != 0) {
      	// True only when both rows hold the same non-zero mark at one donor/acceptor slot.
      	if (tAtoms[r1][i] == tAtoms[r2][i]) {
    		  return true;
    		}
  		}
  	}
    return false;
	}

	/**
	* Return true, if the donor and acceptor counts of each tautomer differ equally from the sum's
	*/
	private boolean isCorrectCombination(int r1,int r2) {
  	// Rows {-1,1,0,0} and {0,0,-1,1} each count (1,1) and their sum counts (2,2); both differ by
  	// -1 in donors and in acceptors, so the pair is accepted. This call also overwrites
  	// sumTautomer.
  	int DACount1[] = getTautomerDACount(tAtoms[r1]);
  	int DACount2[] = getTautomerDACount(tAtoms[r2]);
  	setSumTautomer(r1,r2);
  	int sumDACount[] = getTautomerDACount(sumTautomer);
  	if( (DACount1[0] - sumDACount[0] == DACount1[1] - sumDACount[1]) &&
  	    (DACount2[0] - sumDACount[0] == DACount2[1] - sumDACount[1]) ) {
  	  return true;
  	}
  	return false;
	}

	private void setSumTautomer(int r1,int r2) {
  	int sumLength = dCount + aCount;
  	for(int i=0;i < sumLength;i++) {
  	  sumTautomer[i] = 0;
  	  if(tAtoms[r1][i] != 0) sumTautomer[i] = tAtoms[r1][i];
  	  // On a clash the second tautomer's value wins.
  	  if(tAtoms[r2][i] != 0) sumTautomer[i] = tAtoms[r2][i];
  	}
	}

	private boolean isTautomerCreatedYet( int sumTautomer[] ) {
  	boolean tautomerFind = false;
  	int sameValCount = 0;
  	int sumLength = dCount + aCount;
  	// Compares against stored tautomers 0 to tautomerCount-1; a match needs equal values in all
  	// dCount+aCount slots.
  	for(int i=0;i < tautomerCount ;i++) {
    	sameValCount = 0;
    	boolean compareReady = false;
    	for(int j=0;j<sumLength && !compareReady;j++) {
      	if (tAtoms[i][j] == sumTautomer[j]) {
      	  sameValCount++;
      	}
      	else {
      	  compareReady = true;
      	}
    	}
      if (sameValCount == sumLength) {
        tautomerFind = true;
      }
  	}
  	return tautomerFind;
	}

	private int[] getTautomerDACount(int tautomer[]) {
  	int DACount[] = {0,0};
  	int sumLength = dCount + aCount;
  	for(int i=0;i<sumLength;i++) {
    	if(tautomer[i] == -1) { DACount[0]++; }
    	else if(tautomer[i] == 1) { DACount[1]++; }
    }
    return DACount;
	}

	/**
	 * adds two tautomers, and stores the sum as the tautomerCount tautomer
	 */
	private void addTautomers(int tautnumber1, int tautnumber2) {
  	// The result goes to index tautomerCount; this method does not advance tautomerCount.
  	addTAtoms(tautnumber1, tautnumber2,tautomerCount);
  	addTPathes(tautnumber1, tautnumber2);
  	addLPCount(tautnumber1, tautnumber2,tautomerCount);
  	addRCounts(tautnumber1, tautnumber2,tautomerCount);
  	if(chargeFlag || getResStructures) {
  	  addCharges(tautnumber1, tautnumber2,tautomerCount);
  	}
  	addHCounts(tautnumber1,tautnumber2,tautomerCount);
  	// Cleared before isLowEnergyLewisStructure runs, so a flag left by earlier checks does not
  	// carry over.
  	falseTautomer = false;
  	if(getResStructures && getMajorRestructures) {
  	  isLowEnergyLewisStructure(tautomerCount);
  	}
	}

	/**
	 * adds the two tautomer's tAtoms array elements, and Set it to the tautNumber position element.
	 */
  private void addTAtoms (int tautNumber1, int tautNumber2, int tautNumber) {
    int elementCount = dCount + aCount;
    for(int i=0; i < elementCount; i++) {
      if(tAtoms[tautNumber1][i] != 0) tAtoms[tautNumber][i] = tAtoms[tautNumber1][i];
      if(tAtoms[tautNumber2][i] != 0) tAtoms[tautNumber][i] = tAtoms[tautNumber2][i];
    }
  }

  private void addLTatoms(int tNumber1,int tNumber2) {
    int size =dCount+ aCount;
    for(int k=0; k < size; k++) {
      sumTautomer[k] = 0;
      if(tAtoms[tNumber1][k] != 0) sumTautomer[k] = tAtoms[tNumber1][k];
      if(tAtoms[tNumber2][k] != 0) sumTautomer[k] = tAtoms[tNumber2][k];
    }
    // sumTautomer is used as scratch and overwritten; the merge lands in tNumber2's row.
    for(int k=0; k < size; k++) {
      tAtoms[tNumber2][k] = sumTautomer[k];
    }
  }

  private void addTPathes(int tautnumber1, int tautnumber2) {
    // Parent paths of length 3 and 2 give a 5-entry path, with the first parent's atoms first.
    tPath[tautomerCount] = new int[tPath[tautnumber1].length + tPath[tautnumber2].length];
    int i;
    for (i=0; i<tPath[tautnumber1].length; i++) {
      tPath[tautomerCount][i] = tPath[tautnumber1][i];
    }
    for (int j=0; j<tPath[tautnumber2].length; j++) {
      tPath[tautomerCount][i] = tPath[tautnumber2][j];
      i++;
    }
  }

  private boolean isAllowedDelocalization(int atom1, int atom2) {
    // Rows at index tautomerCount are replaced on every call, a rejected one included, and are
    // overwritten by the next attempt.
    tCtab[tautomerCount] = new int [atomCount][];
    tBtab[tautomerCount] = new int [atomCount][];
    setCombinedTCtab(atom1, atom2);
  	if(commonParentAtom) {
      setEmptyTBtab(tautomerCount);
      setFixTBonds(atom1,atom2);
      // A false tautomer after fixing bonds stops here, before the remaining steps run.
      if (falseTautomer) return false;
      setFixAbleDonors(tautomerCount,0);
      setNotFixBonds(tautomerCount);
      // Bonds still unset are filled last, so isTautomerRight does not meet -100.
      setTRestBonds(tautomerCount);
    }
    else {  /*Add old bondTable*/
      addTBTabs(tautomerCount);
    }
    if (isTautomerRight(tautomerCount)) {
      return true;
    }
    return false;
  }

  private void addTBTabs(int tautomer) {
    int tAutomer1 = parentT1;
    int tAutomer2 = parentT2;
    // Rows are allocated for all atoms first because the copy below also writes into a2's row
    // through the reverse index; parentT1 wins for atoms present in both parents.
    for(int i=0; i < atomCount;i++) {
      if(tCtab[tAutomer1][i]  != null) {
        tBtab[tautomer][i] =new int [tCtab[tAutomer1][i].length];
      }
      else if(tCtab[tAutomer2][i] != null) {
        tBtab[tautomer][i] = new int [tCtab[tAutomer2][i].length];
      }
    }
    for(int a1=0; a1 < atomCount ;a1++) {
      if(tCtab[tAutomer1][a1]  != null) {
        for (int i = 0; i < tCtab[tAutomer1][a1].length; i++) {
          tBtab[tautomer][a1][i] = tBtab[tAutomer1][a1][i];
          int a2 = getTCtabAtomIndex(a1,i,tautomer);
          int revIndex = getTCtabIndex(a2,a1,tautomer);
          tBtab[tautomer][a2][revIndex] = tBtab[tAutomer1][a1][i];
        }
      }
      else if(tCtab[tAutomer2][a1] != null) {
        for (int i = 0; i < tCtab[tAutomer2][a1].length; i++) {
          tBtab[tautomer][a1][i] = tBtab[tAutomer2][a1][i];
          int a2 = getTCtabAtomIndex(a1,i,tautomer);
          int revIndex = getTCtabIndex(a2,a1,tautomer);
          tBtab[tautomer][a2][revIndex] = tBtab[tAutomer2][a1][i];
        }
      }
    }
  }

  /*******************************************************************************
  *  Return true, if the electron count of the tautomer's bonds equals the       *
  *  parent's (corrected by getBondCorr) and every changed atom is a donor or    *
  *  acceptor atom whose H count change is balanced.                             *
  ********************************************************************************/
  private boolean isTautomerRight (int tautomer) {
    int molECount = 0;
    int parECount = 0;
    int neodrCount = 0;
    int nHCount = 0;
    tECount[tautomer] = new int[atomCount];
    for(int a1=0; a1 < atomCount; a1++) {
      if( tCtab[tautomer][a1] != null) {
        boolean delocarAtom   = false;
        int atThSum = 0;
        int getECount = 0;
        for(int i=0;i <tBtab[tautomer][a1].length;i++) {
          int getBType = tBtab[tautomer][a1][i];
          int a2 =tCtab[tautomer][a1][i];
          // A bond still at -100, or any other non-positive type, rejects the tautomer, so every
          // bond must be set before this check.
          if(getBType <= 0) { return false;  }
          if(getBType == 4) {
            /* This is allowed only if both atoms are aromatic */
            if (!( isArA(a1) &&  isArA(a2))) {
              return false;
            }
            delocarAtom = true;
          }
          else if(getBType ==3) {
            if (isTenValencedNitrogen(a1,a2)) {
              return false;
            }
            atThSum = atThSum  + tBtab[tautomer][a1][i];
            getECount = getECount + tBtab[tautomer][a1][i];
          }
          else  {
            atThSum = atThSum + tBtab[tautomer][a1][i];
            getECount = getECount + tBtab[tautomer][a1][i];
          }
        }
        int prECount = getParentECount(a1);
        parECount = parECount + prECount;
        // Both sums run over the same non-aromatic bonds, so getECount equals atThSum here and
        // this sets it to prECount; an atom with any aromatic bond is therefore never counted as
        // changed.
        if(delocarAtom) {
          getECount = getECount + (prECount - atThSum);
        }
        molECount = molECount + getECount;
        tECount[tautomer][a1] = getECount;
        // Only donor or acceptor atoms may change their count, never in type 2, and each change
        // must balance in neodrCount.
        if(getECount != prECount) {
          if ( !isADTauAtom(tautomer,a1) ) { return false; }
          if (tautomerType == 2) { return false; }
          neodrCount = neodrCount + getHCountChange(a1,tautomer,getECount,prECount);
          if (falseTautomer) { return false; }
        }
      }
    }
    // For types 1 and 3 getBondCorr is subtracted; donor type 2 with acceptor type 5 gives -2,
    // which raises molECount by 2 before the comparison.
    if((tautomerType == 1) || (tautomerType == 3)) {
      molECount = molECount - getBondCorr();
    }
    // neodrCount nets to zero when the H-sending path end gives -1 and the path start gives +1.
    if((molECount  == parECount) && (neodrCount == 0)) {
      return true;
    }
    else {
      return false;
    }
  }


  private boolean isTenValencedNitrogen(int atom1, int atom2) {
    // A triple bond at a nitrogen atom1 is rejected when its parent electron count is above 4 or
    // it has three neighbours.
    if(protonC[atom1] == 7) {
      if( getParentECount(atom1) > 4 ) { return true; }
      else if(nbCount[atom1] == 3) { return true; }
    }
    else if(protonC[atom2] == 7) {
      if( getParentECount(atom2) > 4 ) { return true; }
      else if(nbCount[atom1] == 3) { return true; }
    }
    return false;
  }

  private int getBondCorr() {
    if( (ActDonorType == 2)  &&  (ActAcceptorType == 5)) {
      return -2;
    }
    else if( (ActDonorType == 2)  &&  (ActAcceptorType == 3)) {
      return -2;
    }
    else if( (ActDonorType == 3)  &&  (ActAcceptorType == 4)) {
      return 2;
    }
    else if( (ActDonorType == 6)  &&  (ActAcceptorType == 6)) {
      return -2;
    }
    else if( (ActDonorType == 7)  &&  (ActAcceptorType == 7)) {
      return 2;
    }
    return 0;
  }

  private int getHCountChange (int a1,int tautomer,int getECount,int prECount) {
    // Reset on entry. Callers must read falseTautomer after each call, since a rejection returns 0
    // just like an accepted change.
    falseTautomer = false;
    int tSize = tPath[tautomer].length;
    int hSigAtom =tPath[tautomer][tSize-1];
    int nativHsender   =tPath[tautomer][0];
    // When the path end sends H, only the two path ends may change: the end gives -1 and the start
    // +1, and any other changed atom is rejected.
    if(isHSender(hSigAtom)) {
      if( a1 == hSigAtom) {
        return -1;
      }
      else if( a1 == nativHsender) {
        return 1;
      }
      else {
        falseTautomer = true;
        return 0;
      }
    }
    else if (chargeFlag && (getChildCharge(a1,tautomer) != getParentCharge(a1))) {
      return 0;
    }
    // Otherwise a gain must be explained by isDeRadicalized and a loss by isRadicalized.
    if(getECount > prECount) {
      if(isDeRadicalized (a1,tautomer)) {
        return 0;
      }
      else {
        falseTautomer = true;
        return 0;
      }
    }
    else if(getECount < prECount) {
      if(isRadicalized(a1,tautomer)) {
        return 0;
      }
      else {
        falseTautomer = true;
        return 0;
      }
    }
    else {
      falseTautomer = true;
      return 0;
    }
  }

  /** Return true, if the electron loss at the atom is explained by a radical on the path ends */
  private boolean isRadicalized(int atom,int tautomer) {
    if(!radicalExist) {
      return false;
    }
    // Type 1 allows the loss only at the path start; type 6 allows it at either end.
    if(ActDonorType == 1 && atom == tPath[tautomer][0]) {
      return true;
    }
    else if(ActDonorType == 6) {
      // tSize holds the last atom of the path, not a length.
      int tSize = tPath[tautomer][tPath[tautomer].length-1];
      int hSender = tPath[tautomer][0];
      if( (atom== tSize) || (atom== hSender)) {
        return true;
      }
    }
    return false;
  }

  private boolean isDeRadicalized (int atom,int tautomer) {
    if(!radicalExist) {
      return false;
    }
    if (ActDonorType == 1 && atom == tPath[tautomer][tPath[tautomer].length-1]) {
      return true;
    }
    else {
      return false;
    }
  }

  private int getResonantBondType(int a1,int a2,int tautomer) {
    if(tCtab[tautomer][a1] != null) {
      for(int i=0;i < tCtab[tautomer][a1].length;i++) {
        if(tCtab[tautomer][a1][i] == a2) {
          return tBtab[tautomer][a1][i];
        }
      }
    }
    else {
      // With no row for a1 in the tautomer, the input bond type is used; -1 means a2 is not a
      // neighbour.
      return getBond(a1,a2).getType();
    }
    return -1;
  }

  private int getParentBType(int a1,int a2) {
    if(tautomerType == 1) {
      return getBond(a1,a2).getType();
    }
    else if(tautomerType == 2) {
      int tAutNumber = parentT1;
      // Type 2 looks in parentT1 first, then parentT2; type 3 looks only in parentT1; -1 when not
      // found.
      for(int i=0; i < 2; i++) {
        if(tCtab[tAutNumber][a1] != null) {
          for (int j = 0; j < tCtab[tAutNumber][a1].length; j++) {
            if(tCtab[tAutNumber][a1][j] == a2) {
              return tBtab[tAutNumber][a1][j];
            }
          }
        }
        tAutNumber = parentT2;
      }
    }
    else if(tautomerType == 3) {
      if(tCtab[parentT1][a1] != null) {
        for (int j = 0; j < tCtab[parentT1][a1].length; j++) {
          if(tCtab[parentT1][a1][j] == a2) {
            return tBtab[parentT1][a1][j];
          }
        }
      }
    }
    return -1;
  }

  private  boolean isADTauAtom (int tautomer, int atom) {
    int arIndex = getDonAccIndex(atom);
    // -1 means the atom is neither donor nor acceptor.
    if(arIndex == -1) {
      return false;
    }
    // Which tAtoms rows count depends on tautomerType: the own row for 1, the own row or parentT1
    // for 3, either parent for 2.
    if(tautomerType == 1) {
      if(tAtoms[tautomer][arIndex] != 0 ) {
        return true;
      }
    }
    else if(tautomerType ==3) {
      if( (tAtoms[parentT1][arIndex] != 0) ||
          (tAtoms[tautomer][arIndex] != 0) ) {
        return true;
      }
    }
    else if(tautomerType ==2) {
      if( (tAtoms[parentT1][arIndex] != 0) ||
          (tAtoms[parentT2][arIndex] != 0) ) {
        return true;
      }
    }
    return false;
  }

}
