package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class Tautomerization
{
	Molecule mol;
	private PolarGroups polarGroups;
	private RingAnalyzer rings;

	int[][] cHtab;      	                    //component list
	int[] Acceptors;                            //acceptor sites in the molecule
	int[] Donors;                               //donor sites in the molecule
	int[] DonAcc;                               //Donor or Acceptor sites in the molecule
	int dCount;                                 //count of the donors
	int aCount;                                 //count of the acceptors
	protected int[][] tAtoms;    			        //interactions of the donor and acceptor atoms in the possible tautomer forms
	protected int[][] tPath;	                               //describes the tautomeric interactions in the molecule
	int atomCount;                              //count of the atoms of the molecule

	int tautomerCount;                                        //counter of the tautomers
	int[] nbCount;
	int[] protonC;
	int[] notSpontanDonor;
	int[] biasedDonor;
	int[] notSpontanAcceptor;
	int[][][] tCtab;                                //component table of the possible tautomers
	int[][][] tBtab;                                //bond table of the possible tautomers
	boolean baseTautomer;                           //flag of the base tautomer
	boolean chargeFlag;                             //flag of the charged atoms
	boolean falseTautomer;                          //flag of the incorrect tautomer structures
	boolean commonParentAtom;                       //flag of the common parent atoms
	boolean radicalExist;
	boolean methylDonor;                            //flag of the tautomeric methyl donor

	int ActDonorType;
	boolean getResStructures = false;

	boolean dominantTautomerization = false;
	int fixBondType;                                //bondtype of the active tautomeric bond
	int mainPath;                                   //number of the main tautomeric path in the actual tautomer form
	int parentT1;
	int parentT2;
	int tautomerType;                                         //type of the molecule e.g. 1 - aromatic
	boolean protectAromacity = true;                          //if TRUE the aromatic ring structures are not modified
	boolean oneCR4Allowed = false;
	int[] indxShift;
	
	boolean ketenAllowed = true;
	int expHCount;
	boolean protectKekuleForm = false;
	boolean ratTau = false;

	private void setCombinedTCtab(int tautomer1, int tautomer2){
	//Aim: set the tCtab matrix of the new tautomer form.
	//Input: index of two tautomer forms in the tautomer structure arrays
		int i, j;

		// Rows from the first parent are copied as new arrays. A row from the second parent is
		// copied only where the slot is still empty. An atom present in both parents keeps the
		// first parent's row and sets commonParentAtom.
		commonParentAtom = false;
		for(i = 0;i < atomCount;i++){
			if(tCtab[tautomer1][i] != null){
				tCtab[tautomerCount][i] = new int[tCtab[tautomer1][i].length];
				for(j = 0;j < tCtab[tautomer1][i].length; j++){
					tCtab[tautomerCount][i][j] = tCtab[tautomer1][i][j];
				}
			}
		}
		for(i = 0;i < atomCount;i++){
			if(tCtab[tautomer2][i] != null){
				if(tCtab[tautomerCount][i] == null){
					tCtab[tautomerCount][i] = new int[tCtab[tautomer2][i].length];
					for(j = 0;j < tCtab[tautomer2][i].length; j++){
						tCtab[tautomerCount][i][j] = tCtab[tautomer2][i][j];
					}
				}
				else{
					commonParentAtom = true;
				}
			}
		}
	}

	private void setEmptyTBtab(int tautomer){
	//Aim: initialize the tBtab with empty values (-100).
	//Input: index of the tautomer form in the tautomer structure arrays
		int i, k;

		for(i = 0;i < atomCount; i++){
			if(tCtab[tautomer][i] != null){
				// -100 marks a bond as not yet decided. Each tBtab row has the same length as its
				// tCtab row, so a column k refers to the same neighbour in both tables.
				tBtab[tautomer][i] = new int[tCtab[tautomer][i].length];
				for(k = 0;k < tCtab[tautomer][i].length;k++){
					tBtab[tautomer][i][k] = -100;
				}
			}
		}
	}

	/**
	 * Callers must run setCombinedTCtab and then setEmptyTBtab for tautomerCount first. This
	 * method writes into the rows of slot tautomerCount without allocating them. Values come first
	 * from tautomer1 and are then overwritten by tautomer2.
	 */
	private void setFixTBonds(int tautomer1, int tautomer2){
	//Aim: set the not changeable bonds of the new tautomer form.
	//Input: index of two tautomer forms in the tautomer structure arrays
		int i, k, index, tempI, mCount;

		mCount = tautomerCount;
		i = dCount + aCount;
		falseTautomer = false;
		for(k = 0;k < i;k++){	//Set the fix bond data from the 1st tautomer
			if(tAtoms[tautomer1][k] == 1 || tAtoms[tautomer1][k] == -1){
				tempI = getDonAccAtom(k);
				if(tCtab[tautomer1][tempI] != null){
					for(index = 0;index < tCtab[tautomer1][tempI].length;index++){
						tBtab[mCount][tempI][index] = tBtab[tautomer1][tempI][index];
						int tempK = getTCtabAtomIndex(tempI, index, mCount);
						int indx = getTCtabIndex(tempK, tempI, mCount);
						tBtab[mCount][tempK][indx] = tBtab[tautomer1][tempI][index];
					}
				}
				else{
					falseTautomer = true;
					return;
				}
			}
		}
		for(k = 0;k < i && !falseTautomer;k++){		//Set the fix bond data from the 2nd tautomer
			if(tAtoms[tautomer2][k] == 1 || tAtoms[tautomer2][k] == -1){
				tempI = getDonAccAtom(k);
				if(tCtab[tautomer2][tempI] != null){
					for(index = 0; index < tCtab[tautomer2][tempI].length; index++){
						int tempK = getTCtabAtomIndex(tempI, index, mCount);
						int indx = getDonAccIndex(tempK);
						// The form is marked false when the second parent changes a bond whose
						// partner atom is already active in the first parent, meaning its tAtoms
						// entry is nonzero. The copy still goes ahead.
						if(indx != -1  && tAtoms[tautomer1][indx] != 0  &&  (tBtab[tautomer2][tempI][index] != tBtab[mCount][tempI][index])){
							falseTautomer = true;
						}
						tBtab[mCount][tempI][index] = tBtab[tautomer2][tempI][index];
						int tempIndex = getTCtabIndex(tempK, tempI, mCount);
						tBtab[mCount][tempK][tempIndex] = tBtab[tautomer2][tempI][index];
					}
				}
				else{
					falseTautomer = true;
					return;
				}
			}
		}
	}

	private void setNotFixBonds(int tautomer){
	//Aim: set the changeable bonds of the new tautomer form.
	//Input: index of the tautomer form in the tautomer structure arrays.
		int index, tempI, tempK, tempIndex, iStep, iTemp1, mCount;
		boolean ready;

		iTemp1 = 0;
		ready = false;
		mCount = tautomer;

		// The bonds are set in passes, because a bond may only be fixable once a neighbouring path
		// bond has a value. iStep counts every entry still at -100 in the pass, including those
		// that getNotFixBondType leaves at -100. The loop stops when that count repeats, so it
		// ends even if some bonds stay unset. With no unset bonds the first pass gives 0, which
		// equals the start value, and the loop stops at once.
		while(!ready){
			iStep = 0;
			for(tempI = 0;tempI < atomCount;tempI++){
				if(tCtab[tautomer][tempI] != null){
					for(index = 0;index < tBtab[tautomer][tempI].length;index++){
						if(tBtab[tautomer][tempI][index] == -100){
							tempK = getTCtabAtomIndex(tempI, index, mCount);
							tBtab[tautomer][tempI][index] = getNotFixBondType(tempI, tempK, tautomer);
							tempIndex = getTCtabIndex(tempK, tempI, mCount);
							// The table holds each bond twice, once per atom, so the mirror entry
							// must get the same value.
							tBtab[tautomer][tempK][tempIndex] = tBtab[tautomer][tempI][index];
							iStep++;
						}
					}
				}
			}
			if(iStep == iTemp1){	//If the count of the unset bonds did not change
				ready = true;
			}
			else{
				iTemp1 = iStep;
			}
		}
	}

	/**
	 * Returns the first bond of a1 that leads to a2, or null when the atoms are not bonded.
	 */
	private MolBond getBondBetweenTwoAtoms(Molecule mol, int i1, int i2) {
		MolAtom a1 = mol.getAtom(i1);
		MolAtom a2 = mol.getAtom(i2);
		MolBond b = null;
		int l = a1.getBondCount();
		for (int i = 0; i < l; i++) {
			b = a1.getBond(i);
			if (b.getOtherAtom(a1).equals(a2)) {
				return b;
			}
		}
		return null;
	}
	
	//Input: the indexes of the atoms composing a bond
    private int getInputBondType(int i, int j){
		// With explicit hydrogens the table indices are shifted by indxShift to get back to atom
		// indices in mol. -1 means the two atoms are not bonded there.
		if (expHCount == 0) {
			return getBond(mol, i, j).getType();
		}
		else {
			int ii = i - indxShift[i];
			int ij = j - indxShift[j];
			MolBond b = getBondBetweenTwoAtoms(mol, ii, ij);
			if (b != null) {
				return b.getType();
			}
			else{
				return -1;
			}
		}
    }

	private int getNotFixBondType(int i1, int i2, int tautomer) {
		//Aim: set the bond type between two atoms based on a given tautomer structure
		//Method: 1: Aromatic structure:
		//           Check whether both atoms are aromatic and they are not in the tautomer path
		//		     If the input bond is not aromatic the system keeps the bond type of the molecule
		//     	     Otherwise the aromatic bond may be not changeable
		//           2: Else check whether the bond is changeable
		//Input: the indexes o the two atoms and the actual tautomer index

		if (tautomerType == 1 && isArA(i1) && isArA(i2)) {
			if (!isPathAtom(i1, tautomer) && !isPathAtom(i2, tautomer)) {
				// An aromatic pair off the path keeps the bond type from the molecule unless the
				// input bond is aromatic (type 4). In that case the type is kept only when
				// protectKekuleForm is set.
				if (getInputBondType(i1, i2) != 4) {
					fixBondType = getBond(i1, i2).getType();
					return fixBondType;
				} else if (protectKekuleForm) {
					fixBondType = getBond(i1, i2).getType();
					return fixBondType;
				}
			}

			// -100 leaves the bond unset, so setNotFixBonds tries it again in a later pass.
			if (!isArabondFixable(i1,i2,tautomer)){
				return -100;
			}
		}
		// fixBondType is a side result of isChangeAbleBond. -1 means no bond type was chosen
		// there, so the stored table value is used instead.
		fixBondType = -1;
		if (isChangeAbleBond(i1, i2, tautomer)) {
			return fixBondType != -1 ? fixBondType : getTBtabValue(i1, i2, tautomer);
		}
		return -100;
	}

	private int getTCtabIndex(int atomn, int nelem, int tautomer)
	{
	//Aim: Get a given atom index in the table.
	//Input: Tautomer-component table andthe atom index for which we want to found the index in the table.
	//Output: Index value in the array.
		int i;

		// -1 is returned both when the atom has no neighbour row and when nelem is not among its
		// neighbours.
		if(tCtab[tautomer][atomn] == null){
			return -1;
		}
		for (i = 0; i < tCtab[tautomer][atomn].length;i++)
		{
			if (tCtab[tautomer][atomn][i] == nelem)
			{
				return i;
			}
		}
		return -1;
	}

	private int getTCtabAtomIndex(int i, int j, int tautomer)
	{
	//Aim: Get a given element index in a table at a given position.
	//Input: Tautomer-component table and the element index and its position in the table.
	//Output: The given atom index in the table.
		return tCtab[tautomer][i][j];
	}

	private boolean isChangeAbleBond(int i1, int i2, int tautomer)
	{
	//Aim: Decide the bond between two atoms in a specific tautomer form is fixed or not
	//Method: 1. If the atoms are not the member of the aromatic system
	//           a. If they are in the actual path the bond is checked as a common, separator or neighboring path bond
	//           b. Else the bond type must remain the same as in the original
	//        2. Otherwise the opened, cross and fixable bonds are checked
		if (!isArA(i1) || !isArA(i2))
		{
			if(isPathBond(i1, i2, tautomer)){
				if(isCommonBond(i1, i2)){
					if(isFixAbleCommonBond(i1, i2)){
						return true;
					}
					else{
						return false;
					}
				}else if(isSeparatorBond(i1, i2, tautomer)){
					fixBondType = getBondType(i1, i2);
					return true;
				}else if(isNbPathBondExist(i1, i2, mainPath)){
					return true;
				}
				else{
					return false;
				}
			}else{
				if (isRestBond(i1, i2, tautomer))
				{
					fixBondType = getBondType(i1, i2);
					return true;
				}
			}
		}
		if (baseTautomer)
		{
			if ((tPath[tautomer][0] == i1) | (tPath[tautomer][0] == i2))
			{
				// In the base tautomer, every aromatic bond touching the first path atom is forced
				// to single.
				fixBondType = 1;		  // the bond of the 1st element in the path at the basetautomer is an opened bond
				return true;
			}
		}

		if(isCrossBond(i1, i2, tautomer)){
			if(isFixAbleCrossBond(i1, i2, tautomer)){
				return true;
			}
			else{
				return false;
			}
		}
		else if(isFixableBond(i1, i2, tautomer)){
			return true;
		}
		return false;
	}

	private boolean isPathBond(int i1, int i2, int tautomer)
	{
	//Aim: decide whether both atoms of the bond are path atoms
	//Input: the index of the two atoms, which is connected with this bond
	//Output: TRUE or FALSE

		if (isPathAtom( i1, tautomer) && isPathAtom( i2, tautomer))
		{
			return true;
		}
		return false;
	}

	private boolean isRestBond(int i1, int i2, int tautomer)
	{
	//Aim: get the information about the bond if it is not contains an atom which is the part of one tautomer path
	//Input: the index of the two atoms, which is connected with this bond
		if (isPathAtom( i1, tautomer) && isPathAtom( i2, tautomer))
		{
			return false;
		}
		return true;
	}

	private boolean isSeparatorBond(int i1, int i2,int mainPath){
	//Aim: decide whether the two given atom separates two different tautomeric paths of the whole tautomer system.
	//Method: check both paths of the whole system whether an atom is part of one of the paths. If one of them is the common atom the
	//nof will be 2 and their values will be different.
	//Input: the index of the two atoms and the main path of the actual tautomer form
	//Output: TRUE or FALSE
		int i, k, nof, tautomer, putautomer, patautomer;

		if(baseTautomer){	//Separator bonds are only in the combined structures.
			// This parameter hides the field. In the base tautomer it stores the caller's path
			// index. In a combined form it is later overwritten below with the parent path that
			// holds the atom, where i2 wins over i1 and parentT2 wins over parentT1.
			// isNbPathBondExist reads this field right after, so the order of the two calls
			// matters.
			this.mainPath = mainPath;
			return false;
		}

		tautomer = this.parentT1;
		nof = 0;
		putautomer = -1;
		patautomer = -1;

		for (i = 0; i < 2; i++){
			for(k = 0;k < tPath[tautomer].length;k++){
				if(tPath[tautomer][k] == i1){
					nof += 1;
					putautomer = tautomer;
					this.mainPath = putautomer;
				}
			}
			for(k = 0;k < tPath[tautomer].length;k++){
				if(tPath[tautomer][k] == i2){
					nof += 1;
					patautomer = tautomer;
					this.mainPath = patautomer;
				}
			}
			tautomer = this.parentT2;
		}

		// The bond is a separator only when each atom lies on a different parent path. An atom on
		// both paths, or on neither, fails one of these conditions.
		if(nof == 2  &&  putautomer >= 0  &&  patautomer >= 0  &&  (putautomer != patautomer)){
			return true;
		}
		else{
			return false;
		}
	}

	private boolean isCommonBond(int i1, int i2){
	//Aim: decide whether the two given atom is part of both tautomer paths.
	//Method: check the both atoms whether they are part of the same path.
	//Input: the index of the two atoms
	//Output: TRUE or FALSE
		if(baseTautomer){	//Common bonds are only in the combined structures.
			return false;
		}
		if(isCombinedPathAtom(i1) && isCombinedPathAtom(i2)){
			return true;
		}
		else{
			return false;
		}
	}

	private boolean isCombinedPathAtom(int i1){
	//Aim: decide the given atom is the common aton or not of the two input tautomeric paths.
	//Method: check both paths of the whole system whether an atom is part of it. If their sums are 2 it is a common atom.
	//Input: the index of given atom
	//Output: TRUE or FALSE
		int i, k, nof, tautomer;

		tautomer = this.parentT1;
		nof = 0;

		for (i = 0; i < 2; i++){
			for(k = 0;k < tPath[tautomer].length;k++){
				if(tPath[tautomer][k] == i1){nof += 1;}
			}
			tautomer = this.parentT2;
		}
		if(nof == 2){return true;}else{return false;}
	}

	private boolean isNbPathBondExist(int atomn1, int atomn2, int tautomer) {
		//Aim: decide the fixbond value between two neighboring atoms of the actual tautomeric path in the actual tautomer form.
		//Method: choose one stored tautomeric bond value bettween two neighboring atoms of the actual path. If this bond value is not a
		//        non changeable value they cane be set.
		//Input: the index of the two atoms and the index of the actual path
		//Output: TRUE or FALSE

		int i, k, mtautomer;
		int index1, index2;

		index1 = atomn1;
		index2 = atomn2;
		// The path index is also used as a tautomer index here. The neighbour data is therefore
		// read from the parent form that owns the path.
		mtautomer = tautomer;

		// The first pass searches the neighbours of atomn1 and the second those of atomn2. The
		// first neighbour path bond that already has a value decides the result.
		for (i = 0; i < 2; i++) {
			for (k = 0; k < tCtab[tautomer][index1].length; k++) {
				int index3 = tCtab[tautomer][index1][k];

				if (index3 != index2  &&  isMainPathAtom(index3, tautomer)  &&  isMainPathBond(atomn1, index3, tautomer)  &&
					(tBtab[mtautomer][index1][k] != -100)) //the neighboring bond is already set
				{
					fixSinglePathBond(index1, index2, k, mtautomer); //so fix it
					return true;
				}
			}
			index1 = atomn2;
			index2 = atomn1;
		}
		return false;
	}

	private void fixSinglePathBond(int atomIndex1, int atomIndex2, int col, int mtautomer)
	{
	//Aim: set the one fix bond value of the actual tautomeric path
	//Input: the neighbor of the atom correspondable to its neighbor (with fixvalue) in the actual tautomer form, the number of the
	//       column of the fixbond table and the index of the tautomer form where we want to fix that bond

		int iBondType;

		iBondType = getBondType(atomIndex2, atomIndex1);
		// Bond orders alternate along the path. If the neighbouring bond went down, this one goes
		// up by one, for example 1 to 2. Otherwise it goes down by one but never below single, for
		// example 2 to 1 and 1 stays 1.
		if (isNbDecreased(atomIndex1, col, mtautomer))
		{
			fixBondType = iBondType + 1;
		}
		else
		{
			if (iBondType > 1)
			{
				fixBondType = iBondType - 1;
			}
			else
			{
				fixBondType = iBondType;
			}
		}
		return;
	}

	private boolean isNbDecreased(int atom, int k, int tAutomer){
	//Aim: decide whether the two neighboring atoms varied in the complementary form (the sum of the bond types is changed from 4).
	//Method: search for the atom through the bond table and return the decision
	//Input: the global index of the 1st atom, the column of the atom from which we started to search and the tautomer form of the two
	//       atoms
	//Output: TRUE or FALSE

		int aType, bType;

		aType = getBondType(atom, tCtab[tAutomer][atom][k]);
		bType = tBtab[tAutomer][atom][k];
		// An input bond of type above 3 (aromatic) counts as decreased only when it has become
		// single. Otherwise it counts as decreased when the stored order is lower than the input
		// order.
		if( aType > 3){
			if (bType == 1){
				return true;
			}
			else{
				return false;
			}
		}
		else if(aType > bType){
			return true;
		}
		else{
			return false;
		}
	}

	private boolean isDBondAble(int tautomer, int atom){
	//Aim: decide whether the atom is allowed to form a double bond.
	//Input: the index of the atom
	//Output: TRUE or FALSE
		int carboxy;

		carboxy = polarGroups.carboxy[atom];

		if(isArA(atom)){
			if((ActDonorType == 2 || ActDonorType == 6) && isSingleBondAllowed(tautomer, atom)){
				return false;
			}
			if(!isSingleBonded(atom)){
				return true;
			}else{
				return false;
			}
		}
		else if(carboxy == 1000 || carboxy == 1100){
			if(!getResStructures){
				return false;
			}
			else{
				return true;
			}
		}
		else{
			return true;
		}
	}

    private boolean isSingleBondAllowed(int tautomer, int atom){
	//Aim: decide whether the atom is allowed to form a single bond as the last atom of the path.
	//Input: the index of the actual tautomeric path and the index of the atom
	//Output: TRUE or FALSE
		if((tautomerType == 1 || tautomerType == 3) && atom == tPath[tautomer][tPath[tautomer].length - 1]){
			return true;
		}
		else{
			return false;
		}
	}

	private int getPrevPathAtom(int atomIndex, int iPath){
	//Aim: get the atom index of the neighbor atom before the atom on the path.
	//Method: find the global index of the preceding atom of the atom from the atom list of the path
	//Input: the global index of the atom and the actual path
	//Output: global index of the preceding pathatom
		int i;
		i = getPathAtomIndex( atomIndex, iPath);
		// -1 is returned both for an atom not on the path and for the first path atom.
		if (i == -1 || i == 0)
		{
			return -1;	// there is no preceding atom for the donoratom
		}
		return tPath[iPath][i - 1];
	}

	private int getPathAtomIndex(int pathatomindex,int iPath)
	{
	//Aim: get the index of a pathatom in the path
	//Input: the global index of the path atom and the index of the actual path
	//Output: index of the given pathatom in the path array

		for (int i = 0; i < tPath[iPath].length; i++)
		{
			if (tPath[iPath][i] == pathatomindex)
			{
				return i;
			}
		}
		return -1;
	}

	protected boolean isAcceptor(int AtomIndex){
	//Aim: decide the index of the atom is an acceptor atom in the system of the molecule
	//Method: the element must be the member of the acceptor table
	//Input: the global index of the atom
	//Output: TRUE if it is an acceptor or else FALSE
		for(int i = 0; i < this.aCount; i++){
			if(Acceptors[i] == AtomIndex){
				return true;
			}
		}
		return false;
	}

	protected boolean isDonor(int AtomIndex){
	//Aim: decide the index of the atom is an donor atom in the system of the molecule
	//Method: the element must be the member of the donor table
	//Input: the global index of the atom
	//Output: TRUE or FALSE
		for(int i = 0; i < this.dCount; i++){
			if(Donors[i] == AtomIndex){
				return true;
			}
		}
		return false;
	}

	private int getAcceptorIndex(int AtomIndex){
	//Aim: get the index of the acceptor atom in the table of the acceptors
	//Method: get the element from the acceptor table
	//Input: the global index of the atom
	//Output: acceptor table index of the acceptor atom or -1 if this atom is not an accepor atom
		for(int i = 0; i < this.aCount; i++){
			if(Acceptors[i] == AtomIndex){
				return i;
			}
		}
		return -1;
	}

	private int getDonAccAtom(int index){
	//Aim: get the global index of an atom from the donor/acceptor table
	//Input: the index of the element in the donor/acceptor table
	//Output: global index of the given atom in the molecule
		return DonAcc[index];
	}

	private int getDonAccIndex(int AtomIndex){
	//Aim: get the index of an element in the donor/acceptor table
	//Input: the global index of an atom
	//Output: index of the table element which contains the given atom
		for(int i = 0; i < (this.dCount + this.aCount); i++){
			if(DonAcc[i] == AtomIndex){
				return i;
			}
		}
		return -1;
	}

	private boolean isPathAtom(int atomIndex, int tautomer){
	//Aim: decide the global index of a given atom is an element of the atom table of the actual path or not
	//Input:  the global index of the atom and the actual path
	//Output: TRUE or FALSE

		int i, k, ctautomer;

		// A combined form has no path of its own, so both parent paths are searched.
		if(baseTautomer){
			for (k = 0; k < tPath[tautomer].length; k++){
				if (tPath[tautomer][k] == atomIndex){
					return true;
				}
			}
		}else{
			ctautomer = this.parentT1;
			for (i = 0; i < 2; i++){
				for(k = 0;k < tPath[ctautomer].length;k++){
					if(tPath[ctautomer][k] == atomIndex){
						return true;
					}
				}
				ctautomer = this.parentT2;
			}
		}
		return false;
	}

	private boolean isMainPathAtom(int atomn1,int iPath)
	{
	//Aim: Decide whether the global index of a given atom is an element of the atom table of the actual path or not
	//Input: The global index of the atom and the actual path
	//Output: True or False

		int i;
		for (i = 0; i < tPath[iPath].length; i++)
		{
			if (tPath[iPath][i] == atomn1)
			{
				return true;
			}
		}
		return false;
	}

	private boolean isMainPathBond(int atomIndex1, int atomIndex2, int tautomer)
	{
	//Aim: decide a bond composed of two atoms is formed between two neighboring atoms of the path
	//Input: the index of the two atoms and the actual path
	//Output: TRUE or FALSE

		int i, endOfPath, k;

		i = 0;
		endOfPath = tPath[tautomer].length;
		for (k = 0; k < endOfPath; k++)
		{
			if (tPath[tautomer][k] == atomIndex1){i = k;}
		}
		if (i - 1 >= 0  &&  tPath[tautomer][i - 1] == atomIndex2)
		{
			return true;
		}
		else if (i + 1 < endOfPath  &&  tPath[tautomer][i + 1] == atomIndex2)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * The checks run in a fixed order and the first match decides. For example, a radical on
	 * either atom allows the pair before any charge rule is tried.
	 */
	private boolean isAllowedCouple(int atom1,int atom2, int tautomer){
	//Aim: decide whether the paired atoms is the part of the same tautomer path.
	//Method: check the atoms of the molecule:
	//        0. No methyl donor just in the whole rate tautomerisation
	//        1. The valschem data - and + values
	//        2. The protonortio of the atoms - and + values
	//        3. Don't allow the N5 structure
	//        4. Simple chemical rules
	//Input: the global index of the two atoms
	//Output: TRUE if they can be the member of a tautomer form or FALSE

		int chargeIndex1, chargeIndex2, protPar1, protPar2, LpCount1, RadCount1,
		RadCount2, HCount1;

		chargeIndex1 = getParentCharge(atom1);
		chargeIndex2 = getParentCharge(atom2);

		// When resonance structures are requested, a methyl donor rules out every pair.
		if (getResStructures && methylDonor == true)
			return false;

		protPar1 = protonC[atom1];
		protPar2 = protonC[atom2];

		//Is allowed the keten form
		if (!ketenAllowed && !getResStructures && protPar1 == 6 && isDBCarbon(atom1))
			return false;

		// Dominant tautomerization adds donor and acceptor filters. A donor with a radical skips
		// the not-spontaneous donor rejection.
		if(dominantTautomerization == true){
			int rcount = 0;
			if(radicalExist){
				rcount = getParentRCount(atom1);
			}

			if(biasedDonor[atom1] == 1 && rcount == 0){
				if(!isMicropKaCorrect(atom1)){
					return false;
				}
			}else if(notSpontanDonor[atom1] == -1 && getParentCharge(atom2) == 0){
				if(rcount == 0){
					return false;
				}
			}else if(isDBCarbon(atom1)){
				return false;
			}

			if(notSpontanAcceptor[atom2] == -1){
				return false;
			}

			if(isAraCAcc(atom2)){
				return false;
			}
		}

		if(!getResStructures){
			// With charges present, a neutral donor may pair with a charged acceptor only if it is
			// a cation with proton count 7 that passes isCationAccOk. A charged donor cannot pair
			// with a neutral acceptor.
			if(chargeFlag){						 //if there is charged atom in the actual molecule the group connectivity is limited to the charge
				if(chargeIndex2 != 0 && chargeIndex1 == 0){
					if(chargeIndex2 > 0 && protPar2 == 7){
						if(!isCationAccOk(atom2)){
							return false;
						}
						return true;
					}else{
						return false;
					}
				}else if(chargeIndex2 == 0 && chargeIndex1 != 0){
					return false;
				}
			}

			if(isDBCarbon(atom1) && isN5(tautomer)){ // if it is a double bonded carbon and makes n5 connection it is not allowed in a tautomer form
				return false;
			}
			if(isN5Forbidden(tautomer)){
				return false;
			}
		}

		LpCount1 = getParentLPCount(atom1);
		RadCount1 = getParentRCount(atom1);
		RadCount2 = getParentRCount(atom2);

		if(RadCount1 > 0 || RadCount2 > 0){		//If one of the atoms is a radical-atom the tautomerism is possible
			return true;
		}
		else if(chargeIndex1 < 0  &&  chargeIndex2 > 0){ //x+ y-  group connection
			return true;
		}
		else if(chargeIndex1 > 0  &&  chargeIndex2 > 0){ //x+ y+  group connection
			return false;
		}
		else if(chargeIndex1 < 0  &&  chargeIndex2 < 0){ //x- y-  group connection
			return false;
		}
		else if(protPar1 == 6  &&  chargeIndex2 > 0){ //xring y+ group connection	 //Where xring=protonparity for C its 6
			if (isArA(atom1)){
				return true;
			}
			else if(isDBCarbon(atom1)){
				return true;
			}
			else{
				return false;
			}
		}
		else if (!getResStructures && isArA(atom2) && (chargeIndex1 == 0) && (LpCount1 == 0) && (RadCount1 == 0)
				 && (getParentHCount(atom1) == 0)) //y+ y(Ar(3))  not released  bond
		{
			return false;
		}
		else if(chargeIndex1 >= 0  &&  chargeIndex2 <= 0){ //x+ y-  group connection	 //Where Ar=3 is a ring Arominty donor character in the molecule
			if (chargeIndex1 > 0 &&  chargeIndex2 == 0){ //Char
				return true;
			}
			else if (protPar1 == 6 && protPar2 == 6){ //ring
				// A carbon-to-carbon pair is allowed only for resonance structures.
				return getResStructures ? true : false;
			}
			else if (protPar1 == 6){	//C=
				if(getResStructures){
					return true;
				}else{
					if(isACEdgeCorrect(tautomer)){
						// a constant double bonded carbon can make ONLY SINGLE bonds
						if (isRingEtenHdonor(atom1, chargeIndex1)){
							return false;
						}
						if(isPreamideConflict(atom1, atom2)){
							return false;
						}
						if(isEster1Conflict(atom1,atom2)){
							return false;
						}
						return true;
					}
					else{
						return false;
					}
				}
			}
			else if (protPar2 == 6){ //=C
				if(isArA(atom2)){
					if (getResStructures){
						return true;
					}
					// A carbon acceptor in an aromatic ring is refused while aromaticity is
					// protected and oneCR4Allowed is false.
					if (protectAromacity && this.oneCR4Allowed == false){
						return false;
					}
				}
				else if(isPreamideConflict(atom1, atom2)){
					return false;
				}
			}
			else if (protPar1 == 6 && protPar2 == 6)
			{
				//C+ = C+
			}
			else
			{
				if(getResStructures){
					return true;
				}else if(isPreamideConflict(atom1, atom2)){
					return false;
				}
			}
			return true;
		}
		else{								 //other cases	 x- -- y+
			return true;
		}
	}

	private boolean isPreamideConflict(int atom1, int atom2){
		if(ratTau && (polarGroups.groupType[atom2] == 870 || polarGroups.groupType[atom1] == 870) && polarGroups.groupIndex[atom1] != polarGroups.groupIndex[atom2]){
			return true;
		}else{
			return false;
		}
	}
	
	private boolean isEster1Conflict(int atom1, int atom2){
		if(ratTau && polarGroups.carboxy[atom2] == 1830  &&  protonC[atom1] == 6){
			return true;
		}else{
			return false;
		}
	}

	private boolean isCationAccOk(int atom){
	    if(getParentHCount(atom) != 0){
			return true;
		}else{
			// A cation without hydrogens needs at least one multiple bond to an atom index below
			// atomCount. Table entries at or above atomCount are skipped.
			for(int i = 0; i < cHtab[atom].length; i++){
				int index = cHtab[atom][i];
				if(index < atomCount && getParentBType(index, atom) > 1){
					return true;
				}
			}
		}
		return false;
	}

	private boolean isN5(int tautomer){
	//Aim: decide whether the paired atoms is the part of an ring containing the N5 combination.
	//Method: check the atoms of the tautomer path tha last two elements of the path. If they are uncharged and connceted with a double
	//        bond it is N5 structure
	//Input: the index of the actual path
	//Output: TRUE or FALSE

		int atom1, atom2, pathEnd;

		// The path needs at least two atoms. The test looks only at the last two: a multiple bond
		// between them with the next-to-last atom neutral.
		pathEnd = tPath[tautomer].length;

		atom2 = tPath[tautomer][pathEnd - 1];
		atom1 = tPath[tautomer][pathEnd - 2];

		if(getParentBType(atom1, atom2) > 1 && getParentCharge(atom1) == 0){
			return true;
		}else{
			return false;
		}

	}

	private boolean isN5Forbidden(int tautomer){
	//Aim: decide whether a three-connected nitrogen of the path has forbidden multiple bonded neighbors.
	//Input: the index of the actual path
	//Output: TRUE or FALSE
		int startAtom, tempIndex, running;

		startAtom = tPath[tautomer][0];

		for(int j = 0;j < tPath[tautomer].length;j++){
			tempIndex = tPath[tautomer][j];

			// For each three-connected atom with proton count 7 on the path, only its
			// multiple-bonded neighbours are counted. hCount counts those with proton count 8.
			// connectedSingle counts the others that are off the path.
			if (protonC[tempIndex] == 7  &&  nbCount[tempIndex] == 3) {
				int hCount = 0;
				int connectedDouble = 0;
				int connectedSingle = 0;
				for(int k = 0;k < cHtab[tempIndex].length;k++){
					running = cHtab[tempIndex][k];
					if(running < atomCount && getParentBType(tempIndex, running) > 1){
						if(protonC[running] == 8){
							hCount++;
							if(running == startAtom){
								connectedDouble = 1;
							}
						}else{
							if(running == startAtom){
								connectedDouble = 1;
							}
							if(!isPathAtom(running, tautomer)){
								connectedSingle++;
							}
						}
					}
				}

				// One such count-8 neighbour plus one off-path multiple bond is forbidden. The
				// exception is a multiple bond to the path start when the start itself is not
				// count 8. Two or more off-path multiple bonds with no count-8 neighbour are
				// always forbidden.
				if(hCount == 1  &&  connectedSingle == 1){
					if(connectedDouble != 1){
						return true;
					}else{
						if(protonC[startAtom] == 8){
							return true;
						}
					}
				}else if(hCount == 0  && connectedSingle >= 2){
					return true;
				}
			}
		}
		return false;
	}

	private boolean isRingEtenHdonor(int atom1, int chargeIndex1){
	//Method: check the C atom of the tautomer path. If it is in a ring and it has a double bond then
	//        it can't make a double bond, because tha valence error is given.
	//Input: the index of the atom
	//Output: returns TRUE or FALSE
		if(protonC[atom1] != 6){
			return false;
		}
		int hcount = getParentHCount(atom1);
		if(hcount == 0){
			return false;
		}

		// Neighbours plus hydrogens below 4 means a neutral carbon still carries a multiple bond.
		// For example, a ring CH with two neighbours gives 3.
		int elvalenz = nbCount[atom1] + hcount;

		if(chargeIndex1 == 0 && elvalenz < 4  &&  rings.isInRing()[atom1]){
			return true;
		}
		return false;
	}

	private boolean isDBCarbon(int atom1){
		int elvalenz = nbCount[atom1] + getParentHCount(atom1);
		int chargeIndex1 = getParentCharge(atom1);
		if (protonC[atom1] == 6){
			// A neutral carbon with fewer than 4 neighbours plus hydrogens, such as CH2 with one
			// neighbour (1 + 2 = 3), counts as double bonded. So does an anionic carbon with
			// exactly 2.
			if (elvalenz < 4  &&  chargeIndex1 == 0){
				return true;
			}		                                           //Atom1 must be a  C atom
			else if ((elvalenz == 2)  && (chargeIndex1 < 0)){
								return true;
			}

		}
		return false;
	}
}
