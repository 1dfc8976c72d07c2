package beldetia.calculations;

import beldetia.core.calculations.LonePairCounter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class HuckelAnalysis extends HMO{
	
	LonePairCounter LPc;

	private double[] eigVal = null;   //Eigenvalues of HMO calculation for a delocalization island
	private double[][] eigVec = null; //Eigenvectors of HMO calculation for a delocalization island
	
	private double[] piChargeDens = null; //pi Charge densities on molecule
	private double[] totalChargeDens = null; //totalcharge densities as continuity of pi charge densities 
	private double[] efilLocEnergy = null;  //Electrophilic localization energies on molecule
	private double[] nfilLocEnergy = null;
	private int[] eOrder = null;            //Electrophilic re-activity order of molecule as a permutation
											// lowest location energy is the highest activity
	private int[] nOrder = null;
	private int[] Order = null;
	
	private double[][] bondOrder = null;
	private int[] mapping = null;
	private double[] fv = null;             //Fv values or Balaban values
	
	private boolean[] araCh = null;
	
	private Charge chg;
	private int homo = 0;
	private double piE = Double.NaN;	
	int MOLATOMS;
	private final int UNKNOWN = -1;
	private boolean onlyArACH = false;
	boolean aromaticFlag= false;
	boolean resultFlag,hValenceError;
	
	int sphSize;
	Molecule molCopy; //copy of mol (used in Electrophilic and Nucleophilic location energy calculation)
	
	boolean standardCalc = true;
	boolean allowHyperconj = !standardCalc;
	
	
	/**
	 * Makes an empty, semi-empirical method for Huckel molecular orbital calculations.
	 */
	
	public HuckelAnalysis(){}

	/**
	 * Makes an empty, semi-empirical method for Huckel molecular orbital calculations.
	 * @param standard true to use the default parameters
	 */
	public HuckelAnalysis(boolean standard){
		setStandardHMOCalc(standard);
	}
	
	/**
	 * Makes a semi-empirical method for Huckel molecular orbital analysis of molecules.
	 * @param molecule the molecule to analyse
	 */
	public HuckelAnalysis(Molecule molecule){
		mol = molecule.cloneMoleculeWithDocument();
		hValenceError=false;
		init();
	}
	
	@Override
	public void setMolecule(Molecule molecule){
		mol = molecule.cloneMoleculeWithDocument();
		hValenceError=false;
		init();
	}
	
	
	/**
	 *  Set transition integral and coulomb integral and resonance integral second parameters.
	 * @param standard means setting of parameters, 
	 * where standard = true set default parameters otherwise custom parameters are initialized
	 */
	public void setStandardHMOCalc(boolean standard){
		standardCalc = standard;
		if(standardCalc) { allowHyperconjugation(false); } else { allowHyperconjugation(true); }
	}
	
	
	/**
	 *  Allow hyperconjugation in calculation
	 * @param allowed true or false
	 */
	protected void allowHyperconjugation(boolean allowed){
		allowHyperconj = allowed;
	}
	
	/**
	 * @return true if the calculation has finished and it was successful, 
	 * otherwise this method returns false
	 */
	
	public boolean isResultAvailable(){
		return resultFlag;
	}
	
	/**
	 * A critical error in the charge model always forces the result flag to false, whatever is
	 * passed in.
	 */
	private void setResultFlag(boolean flag){
		resultFlag = (hasCriticalError()) ? false : flag;
	}
	
	
	/**
	 * CriticalErrorFlag is returned  
	 * if there was a structural error or not in the calculation
	 * 
	 */ 
	public boolean  getCriticalErrorFlag(){
		return hasCriticalError();
	}
	
	private void initHMO(){
		chg = new Charge();
		chg.setMolecule(mol);
		chg.allowHMOHypConj(allowHyperconj);
		chg.initHMOCalc();
		setStdHMOCalc(standardCalc);
	}
	
	/**
	 * Returns true if the charge calculation reported a critical error.
	 */
	private boolean hasCriticalError(){
		return (chg != null && chg.getCriticalErrorFlag());
	}
	
	/**
	 * Clears all results from a previous molecule and refreshes the aromatic atom flags.
	 */
	private void init(){
		MOLATOMS = mol.getAtomCount();
		araCh = new boolean[MOLATOMS];
		eigVal = null; 
		eigVec = null;
		piChargeDens = null;
		totalChargeDens = null;
		efilLocEnergy = null;
		nfilLocEnergy = null;
		eOrder = null;
		nOrder = null;
		Order = null;
		bondOrder = null;
		piE = Double.NaN;
		aromaticFlag = false;
		setCHArA(mol); //get Conjugated aromatic nodes
	}

	
	/**
	 * Builds a ranking where a lower electrophilic localization energy means a higher activity.
	 * eOrder[atom] holds the rank, or UNKNOWN for NaN energies, and for non-aromatic atoms when
	 * onlyArACH is set.
	 */
	private void setElectrophilicOrder(){
		
		if(hasCriticalError()) { return; }
		for(int i=0; i< MOLATOMS; i++){ Order[i]=i; }
		
		for(int i=0; i< MOLATOMS; i++){
			for(int j=i+1; j< MOLATOMS; j++){
				if(onlyArACH){
					// With onlyArACH set, aromatic atoms are always moved ahead of non-aromatic
					// ones, and only aromatic pairs are ranked by energy.
					if(!araCh[i] && araCh[j]) { changeOrder(i, j, Order); }
					if(araCh[i] && !araCh[j]) { changeOrder(j, i, Order); }
					if ( (araCh[i]&&araCh[j]) && (efilLocEnergy[j] <= efilLocEnergy[i]) ) { changeOrder(i, j, Order); }			
				} 
				else{
					// NaN compares false with <=, so the two NaN branches below push atoms without
					// an energy behind those that have one.
					if (efilLocEnergy[j] <= efilLocEnergy[i]) { changeOrder(i, j, Order); }
					else if (Double.isNaN(efilLocEnergy[i]) && !Double.isNaN(efilLocEnergy[j])) { changeOrder(i, j, Order); }
					else if (!Double.isNaN(efilLocEnergy[i]) && Double.isNaN(efilLocEnergy[j])) { changeOrder(j, i, Order); }
				}
			}
		}
		
		if(onlyArACH){
			for(int i=0; i< MOLATOMS; i++){
				int atom = Order[i];
				if(!Double.isNaN(efilLocEnergy[atom])){
					if(araCh[atom]) { eOrder[atom] = i; } else { eOrder[atom] = UNKNOWN; }
				} else { eOrder[atom] = UNKNOWN; }
			}
		} else{
			for(int i=0; i< MOLATOMS; i++){
				int atom = Order[i];
				if(!Double.isNaN(efilLocEnergy[atom])){ eOrder[atom] = i;}
				else { eOrder[atom] = UNKNOWN; }
			}
		}
	}
	
	
	private void setCHArA(Molecule molecule){
		for(int i=0; i< MOLATOMS; i++){
			araCh[i] = false;
			if(molecule.getAtom(i).hasAromaticBond()) { araCh[i] = true; aromaticFlag = true; }
		}
	}
	
	/**
	 * Moves the entry 'to' to sit just before 'from' by shifting everything between them one place
	 * right. When the two are adjacent it is a plain swap. If 'to' already stands before 'from',
	 * nothing changes. Both values must be present in order, or the search runs past the end.
	 */
	private void changeOrder(int from, int to, int[] order){
		int fromPos=0;
		while (order[fromPos] != from) { fromPos++; }
		int toPos=0;
		while(order[toPos] != to) { toPos++; }
		
		if (toPos-fromPos > 1) {
			int tmp = order[toPos];
			for(int k=0; toPos-k > fromPos; k++){
				order[toPos-k]= order[toPos-k-1];
			}
			order[fromPos]= tmp;
			
		} else if(toPos>fromPos){
				int tmp = order[fromPos];
				order[fromPos] = order[toPos];
				order[toPos]=tmp;
		 	}
	}
	

	/**
	 * Calculates Electrophilic location energies
	 * 
     * @see HuckelAnalysis#getElecLocEnergy
	 */
	public void calcAtomicElectrophility(){
		efilLocEnergy = new double[MOLATOMS];
		Order = new int[MOLATOMS];
		eOrder = new int[MOLATOMS];
		
		int[] done = new int[MOLATOMS];
		double[] energies = new double[MOLATOMS];
		
		double repeatedPiEnergy = UNKNOWN;
		double calcPiEnergy;
		
		setRequiredParameterType(1);
		setENuCalc(true);
		initHMO();
		
		if(hasCriticalError()) { setResultFlag(false); setENuCalc(false); return; }
		
		for(int i=0; i< MOLATOMS; i++){
			if(chg.delocAble[i] == 1 && done[i] == 0 && !isForbidden(i)){
				
				calcPiEnergy = calcPiEnergy(i); 
				
				// A one-atom island has no truncated form, so its whole pi energy is stored as the
				// atom's value.
				if (sphSize == 1){
					int atom= chg.sAtoms[0];
					done[atom] = 1;
					energies[atom] = calcPiEnergy;
				}
				else {
					
				setIslandECount(sphSize);
				for(int j=0; j< sphSize; j++) { done[chg.sAtoms[j]] = 1; }
				
				for(int j=0; j< sphSize; j++){
					int atom= chg.sAtoms[j];
					// The localization energy of an atom is the pi energy of the island minus the
					// pi energy with that atom removed. For example, 10.0 - 8.5 gives 1.5.
					energies[atom] = calcPiEnergy - calcTruncPiEnergy(atom, 1);
				}
				reSetIslandEACount();
				}
			}
		}
		
		// The result is available once some atom got a localization energy.
		if (java.util.Arrays.stream(energies).allMatch(e -> e == 0 || Double.isNaN(e))) { setResultFlag(false); } else { setResultFlag(true); }
		
		setELocEnergy(energies);
		setElectrophilicOrder();
		setENuCalc(false);
		
	}
	
	
	//in the standard calculation saturated (four-valent) carbons are skipped
	private boolean isForbidden(int atomIndex){
		if(standardCalc) {
			MolAtom atom= mol.getAtom(atomIndex);
			if(atom.getAtno() == 6 && (atom.getBondCount()+atom.getImplicitHcount() == 4) ) { return true; }
		}
		
		return false;
	}
	
	
	//Because truncated molecule eigenvalues and eigenvectors have to calculate again
	
	private double calcTruncPiEnergy(int atomIndex, int plusOrMinus){
		if(hasCriticalError()) { return Double.NaN; }
		
		getRebuildMol(atomIndex, plusOrMinus);
		
		int sphereAtomIndex = getSphereAtomIndex(atomIndex);
		chg.sAtoms[sphereAtomIndex] = UNKNOWN;
		
		chg.maxDelocLength--;
		
		
		setHMOVariables(chg.MOLATOMS, mol, chg.sAtoms, chg.maxDelocLength,
				chg.hyperC, chg.getPolarGroups().carboxy);
		
		if(standardCalc) { setTakeResonance(false); } else { setTakeResonance(false); } //in both cases false
		
		calcHMO(mol);
		
		double piEnergy = getPiEnergy();
		
		chg.sAtoms[sphereAtomIndex] = atomIndex;
		chg.maxDelocLength++;
		
		// Restores the molecule that getRebuildMol cloned before it changed bonds and charges.
		mol = molCopy;
		
		
		
		// Resets the electron correction that getRebuildMol may have set, so the next island
		// starts from zero.
		setElectronCorrection(0);
		
		return piEnergy;
	}

	
	/**
	 * Finds the delocalization island containing atomIndex, records its size in sphSize, and
	 * returns its HMO pi energy. If HMO produced a new resonance structure, the island is rebuilt
	 * on that structure and computed again without further resonance.
	 */
	private double calcPiEnergy(int atomIndex){
		if(hasCriticalError()) { return Double.NaN; }
		
		if(!standardCalc) { setTakeResonance(true); setAllowedResParameters(true); } else { setTakeResonance(false); setAllowedResParameters(false); }
		
		chg.calcHMODelocIsland(atomIndex);
		sphSize = chg.maxDelocLength;
		
		setHMOVariables(chg.MOLATOMS, mol, chg.sAtoms, chg.maxDelocLength, 
				chg.hyperC, chg.getPolarGroups().carboxy);
		
		calcHMO(mol);
		
		if(isNewResStrucGenerated()) { 
			mol = getNewResStruct();
			// The molecule was replaced, so the charge model and aromatic flags must be rebuilt
			// before the island is looked up again.
			initAgain();
			setTakeResonance(false);
			setAllowedResParameters(true);
			
			chg.calcHMODelocIsland(atomIndex);
			sphSize = chg.maxDelocLength;
			
			setHMOVariables(chg.MOLATOMS, mol, chg.sAtoms, chg.maxDelocLength, 
					chg.hyperC, chg.getPolarGroups().carboxy);
			
			calcHMO(mol); 
		}
		
		setAllowedResParameters(false);
		
		return getPiEnergy();
	}
	
	private void initAgain(){
		araCh = new boolean[MOLATOMS];
		initHMO();
		aromaticFlag = false;
		setCHArA(mol);
	}
	
	private void setEigenParameters(){
		eigVal = getRealEigenValue();
		eigVec = getEigenVector();
	}
	
	
	
	/**
	 * An energy of exactly 0 marks atoms that were never computed (skipped or forbidden), and
	 * these become NaN so the ordering reports them as UNKNOWN.
	 */
	private void setELocEnergy(double[] energies){
		for( int i=0; i< MOLATOMS; i++ ){
			if (energies[i] == 0){
				efilLocEnergy[i] = Double.NaN;
			} else { efilLocEnergy[i] = energies[i]; 
			}
		}
	}
	
	/**
	 * Returns Electrophilic location energies of molecule
	 * 
	 * @return double[] value of Electrophilic localization energies
	 */
	public double[] getElecLocEnergy(){
		return efilLocEnergy;
		
	}
	
	
	/**
	 * Returns Electrophilic re-activity order of the atoms in the molecule.
	 * 
	 * @return int[] re-activity values
	 */
	public int[] getElectrophilicOrder(){
		return eOrder;
	}
	
	
	
	
	/**
	 * Calculates Nucleophilic location energies
	 * 
     * @see HuckelAnalysis#getNucLocEnergy
	 */
	public void calcAtomicNucleophility(){
		nfilLocEnergy = new double[MOLATOMS];
		nOrder = new int[MOLATOMS];
		Order = new int[MOLATOMS];
		
		int[] done = new int[MOLATOMS];
		double[] energies = new double[MOLATOMS];
		
		double repeatedPiEnergy = UNKNOWN;
		double calcPiEnergy=0;
		
		setRequiredParameterType(1);
		setENuCalc(true);
		initHMO();
		
		if(hasCriticalError()) { setResultFlag(false); setENuCalc(false); return; }
		
		for(int i=0; i< MOLATOMS; i++){
			
			if(chg.delocAble[i] == 1 && done[i] == 0 && !isForbidden(i)){
				
				calcPiEnergy = calcPiEnergy(i);
				
				if (sphSize == 1){
					int atom= chg.sAtoms[0];
					done[atom] = 1;
					energies[atom] = calcPiEnergy;
				}
				else {
					
				setIslandECount(sphSize);
				for(int j=0; j< sphSize; j++) { done[chg.sAtoms[j]] = 1; }
				
				for(int j=0; j< sphSize; j++){
					int atom= chg.sAtoms[j];
					energies[atom] = calcPiEnergy - calcExtendedPiEnergy(atom, UNKNOWN);
				}
				reSetIslandEACount();
				}
			}
		}
		
		if (java.util.Arrays.stream(energies).allMatch(e -> e == 0 || Double.isNaN(e))) { setResultFlag(false); } else { setResultFlag(true); }
		
		setNLocEnergy(energies);
		setNucleophilicOrder();
		setENuCalc(false);
		
	}
	
	
	private boolean isUnSaturatedAtom(int atomIndex){
		
		MolAtom atom = mol.getAtom(atomIndex);
		
		if (isDBbonded(atom)) { return true; }
		if(atom.getCharge() != 0) { return true; } 
		
		int[] flags = new int[MOLATOMS];
		
		LPc = new LonePairCounter();
		
		if( LPc.getLonePairCount(mol)[atomIndex] != 0) { return true; }
		
		return false;
	}
	
	private double calcExtendedPiEnergy(int atomIndex, int minusOrPlus){
		if(hasCriticalError()) { return Double.NaN; }
		
		getRebuildMol(atomIndex, minusOrPlus);
		
		int sphereAtomIndex = getSphereAtomIndex(atomIndex);
		chg.sAtoms[sphereAtomIndex] = UNKNOWN;
		
		chg.maxDelocLength--;
		
		setHMOVariables(chg.MOLATOMS, mol, chg.sAtoms, chg.maxDelocLength,
				chg.hyperC, chg.getPolarGroups().carboxy);
		
		if(standardCalc) { setTakeResonance(false); } else { setTakeResonance(true); }
		
		calcHMO(mol);
		
		double piEnergy = getPiEnergy();
		
		chg.sAtoms[sphereAtomIndex] = atomIndex;
		chg.maxDelocLength++;
		
		mol = molCopy;
		
		setElectronCorrection(0);
		
		return piEnergy;
	}
	
	
	/**
	 * Keeps a copy in molCopy for the later restore. In the standard calculation only an electron
	 * correction is applied: -2 when plusOrMinus is positive, 0 when it is negative. Otherwise the
	 * first multiple bond of the atom is lowered by one order, and the neighbour gets the charge
	 * change, plus a radical for N, O and S on +1.
	 */
	private void getRebuildMol(int atomIndex, int plusOrMinus){
		molCopy = mol.cloneMoleculeWithDocument();
		
		if (standardCalc) {
			if(plusOrMinus > 0)  { setElectronCorrection(-2); } else { 
					
			if (plusOrMinus < 0) { setElectronCorrection(0); } }
						
			return;
		}
		
		// Dearomatizing first ensures bond types are explicit integers, so that type>1 finds real
		// multiple bonds. The structure is re-aromatized at the end.
		mol.dearomatize();
		MolAtom atom = mol.getAtom(atomIndex);
		int bonded = 0;
		for(int k=0; bonded == 0 && k< atom.getBondCount(); k++){
			MolBond bond = atom.getBond(k);
			int type = bond.getType();
			MolAtom otherAtom = bond.getOtherAtom(atom);
			int implicitHcount = otherAtom.getImplicitHcount();
			int charge = otherAtom.getCharge();
			int atno = otherAtom.getAtno();
			
			if(type>1){
				bond.setType(type-1);
				
				if(plusOrMinus == 1){ 
					
					if (atno == 7) {otherAtom.setRadical(2);} else if(atno == 8) { otherAtom.setRadical(2); }
					else if (atno == 16) { otherAtom.setRadical(2); }
					
					otherAtom.setCharge(plusOrMinus+charge);
				}
				
				else if (plusOrMinus == -1) { otherAtom.setCharge(plusOrMinus+ charge); }
				
				// Writes back the neighbour's original implicit H count, so the charge and bond
				// change do not alter it.
				otherAtom.setImplicitHcount(implicitHcount);
				
				bonded=1;
			}
		}
		
		mol.aromatize(1);
	}
	

	private boolean isDBbonded(MolAtom atom){
		for(int j=0; j< atom.getBondCount(); j++){
			if(atom.getBond(j).getType()>1) { return true; }
		}
		return false;
	}
	
	private void setNLocEnergy(double[] energies){
		for(int i=0; i< MOLATOMS; i++){
			if(energies[i] == 0) { nfilLocEnergy[i] = Double.NaN; 
			} else { nfilLocEnergy[i] = energies[i];
			}
		}
	}
	
	/**
	 * Mirrors setElectrophilicOrder but ranks by nucleophilic localization energy. Unlike that
	 * method, it has no critical-error guard, so it relies on the caller returning early.
	 */
	private void setNucleophilicOrder(){
		
		for(int i=0; i< MOLATOMS; i++){ Order[i]=i; }
		
		for(int i=0; i< MOLATOMS; i++){
			for(int j=i+1; j< MOLATOMS; j++){
				if(onlyArACH){
					if(!araCh[i] && araCh[j]) { changeOrder(i, j, Order); }
					if(araCh[i] && !araCh[j]) { changeOrder(j, i, Order); }
					if ( (araCh[i]&&araCh[j]) && (nfilLocEnergy[j] <= nfilLocEnergy[i]) ) { changeOrder(i, j, Order); }			
				} 
				else{
					if (nfilLocEnergy[j] <= nfilLocEnergy[i]) { changeOrder(i, j, Order); }
					else if (Double.isNaN(nfilLocEnergy[i]) && !Double.isNaN(nfilLocEnergy[j])) { changeOrder(i, j, Order); }
					else if (!Double.isNaN(nfilLocEnergy[i]) && Double.isNaN(nfilLocEnergy[j])) { changeOrder(j, i, Order); }
				}
			}
		}
		
		if(onlyArACH){
			for(int i=0; i< MOLATOMS; i++){
				int atom = Order[i];
				if(!Double.isNaN(nfilLocEnergy[atom])){
					if(araCh[atom]) { nOrder[atom] = i; } else { nOrder[atom] = UNKNOWN; }
				} else { nOrder[atom] = UNKNOWN; }
			}
		} else{
			for(int i=0; i< MOLATOMS; i++){
				int atom = Order[i];
				if(!Double.isNaN(nfilLocEnergy[atom])){ nOrder[atom] = i;}
				else { nOrder[atom] = UNKNOWN; }
			}
		}
	}
	
	
	/**
	 * Returns Nucleophilic location energies of molecule.
	 * 
	 * @return double[] value of Nucleophilic localization energies
	 */
	public double[] getNucLocEnergy(){
		return nfilLocEnergy;
	}
	
	
	/**
	 * Returns Nucleophilic re-activity order of the atoms in the molecule.
	 * 
	 * @return int[] re-activity values
	 */
	public int[] getNucleophilicOrder(){
		return nOrder;
	}
	
	
	/**
	 * Calculates total Pi Energy of molecule.
	 * 
	 * @see HuckelAnalysis#getTotalPiEnergy
	 */
	public void calcHMOPiEnergy(){
		initHMO();
		if(hasCriticalError()) { setResultFlag(false); return; }
		setRequiredParameterType(1);
		
		int[] done = new int[MOLATOMS];	
		piE = 0;
		
		for(int i=0; i< MOLATOMS; i++){ 
			if(chg.delocAble[i] == 1 && done[i] == 0 && !isForbidden(i)){
				piE += calcPiEnergy(i);
				
				setIslandECount(sphSize); 
				for(int j=0; j< sphSize; j++) { done[chg.sAtoms[j]] = 1; }
				
				reSetIslandEACount(); 
				
				
			}
		}
		
		// A total of exactly 0 is treated as no island found, so the result becomes NaN and is
		// flagged as unavailable.
		if(piE==0) { piE=Double.NaN; setResultFlag(false); } else { setResultFlag(true); }
	}
	
	
	/**
	 * Returns total Pi Energy of molecule.
	 * 
	 * @return total energy of delocalized pi orbitals
	 */
	public double getTotalPiEnergy(){
		return piE;
	}
	
	
	/**
	 * Calculates pi or total charge density of molecule
	 * 
	 * @see HuckelAnalysis#getPiCDens
	 * @see HuckelAnalysis#getTotCDens
	 */
	public void calcHMOChargeDensity(){
		setRequiredParameterType(1);
		int[] done = new int[MOLATOMS];
		double[] energies = new double[MOLATOMS];
		
		double calcPiEnergy;
		
		piChargeDens = new double[MOLATOMS];
		totalChargeDens = new double[MOLATOMS];
		
		initHMO();
		
		if(hasCriticalError()) { setResultFlag(false); return; }
		
		for(int i=0; i< MOLATOMS; i++) { piChargeDens[i]= Double.NaN; totalChargeDens[i]= Double.NaN; }
		
		int count =0;
		
		for(int i=0; i< MOLATOMS; i++){
			if(chg.delocAble[i] == 1 && done[i] == 0 && !isForbidden(i)){
				
				calcPiEnergy = calcPiEnergy(i);
				
				// Single-atom islands are skipped, so their densities stay NaN and they are not
				// counted.
				if (sphSize > 1){
					for(int j=0; j< sphSize; j++) { done[chg.sAtoms[j]] = 1; count++; }
					
					double[] piChargeDens = getPiChargeDens();
					
					double[] totalCharge = getTotalCharge();
					
					for(int j=0; j< sphSize; j++){
						int atom= chg.sAtoms[j];
						// The density's sign is flipped before it is stored per atom.
						this.piChargeDens[atom] = -1*piChargeDens[atom];
						totalChargeDens[atom] = totalCharge[atom];
					}
					
				}
			}
		}
		
		// The result counts as available only if at least one atom of a multi-atom island was
		// filled.
		if(count == 0) { setResultFlag(false); } else { setResultFlag(true); }
		
	}
	
	/**
	 * Returns pi charge density values in an array for each atom.
	 * 
     * @return double[] pi charge density values
	 */
	public double[] getPiCDens(){
		return piChargeDens;
	}
	
	
	/**
	 * Returns total charge density values in an array for each atom.
	 * 
     * @return double[] total charge density values
	 */
	public double[] getTotCDens(){
		return totalChargeDens;
	}
	
	
	private void calcBondOrders(){
		setRequiredParameterType(1);
		int[] done = new int[MOLATOMS];
		
		bondOrder = new double[MOLATOMS][MOLATOMS];
		fv = new double[MOLATOMS];
		
		if(hasCriticalError()) { return; }
		
		for(int i=0; i< MOLATOMS; i++){
			if(chg.delocAble[i] == 1 && done[i] == 0 && !isForbidden(i)){
				
				double calcPiEnergy = calcPiEnergy(i);
				
				//HMO variables of the island are set in calcPiEnergy
				
				for(int j=0; j< sphSize; j++) { done[chg.sAtoms[j]] = 1; }
				mapping = getMappingVector();
				homo = getHOMOLevel();
				
				setEigenParameters();
				
				for(int j=0; j< sphSize; j++){ setBondOrder(chg.sAtoms[j]); }
				
			}
		}
	}
	
	/**
	 * Pi bond order p(r,s) is the sum over occupied levels, below homo, of 2*c(r)*c(s), plus 1 for
	 * the sigma bond. mapping is 1-based, hence the -1. Neighbours outside the island get order 0.
	 */
	private void setBondOrder(int atom){
		
		int row = mapping[atom] - 1;
		
		for(int k=0; k< chg.cHtab[atom].length; k++){
			int bondEndIndex = chg.cHtab[atom][k];
			
			// Entries of MOLATOMS or above in cHtab are not atom indices and are skipped.
			if(bondEndIndex < MOLATOMS) {
				if(getSphereAtomIndex(bondEndIndex) != UNKNOWN) {
					int col = mapping[bondEndIndex] - 1;
			
					for(int h=0; h< homo; h++){
						int level = h;
						bondOrder[atom][bondEndIndex] += 2*eigVec[row][level] * eigVec[col][level];
					}
					bondOrder[atom][bondEndIndex] = 1 + bondOrder[atom][bondEndIndex];
			
				} else { bondOrder[atom][bondEndIndex]= 0; }
			}
		}
		
		// Fv is the sum of an atom's non-zero bond orders. Each cHtab neighbour without a stored
		// order adds 1. For example, orders 1.6 and 1.6 with 3 neighbours give 4.2.
		int bonded = 0;
		for(int j=0; j< MOLATOMS; j++) {
			if(bondOrder[atom][j] != 0) { fv[atom] += bondOrder[atom][j]; bonded++; }
		}
		int atomCount = chg.cHtab[atom].length;
		int missing = atomCount -bonded;
		fv[atom] += missing;
		
	}
	
	
	
	/**
	 * Returns the hydrogen valence error flag.
	 * 
	 */
	public boolean getHValenceError(){
		return hValenceError;
	}
	
	//Position of the atom in the delocalization island, or UNKNOWN if it is not part of it
	private int getSphereAtomIndex(int atom){
		
		for(int j=0; j< chg.maxDelocLength; j++){
			if (chg.sAtoms[j] == atom) { return j; }
		}
		
		return UNKNOWN;
	}
	
}
