/*
 * Looks up stored pKa values for the element of a molecule's first atom in a fixed table and
 * passes them to a new PKaLargeModel, which computes charge and macrospecies distributions over a
 * pH range. The getters mostly delegate to that model. Call setMolecule and, if needed,
 * setPhParameters first. Then run calcMetalIonChargeDistribution or calcMacroSpeciesDistribution
 * before any getter, because pKaL is only created there. The criticalErrorFlag reports that the
 * element had no row in the table.
 */
package beldetia.calculations.pka;

import beldetia.struc.Molecule;

/**
 * This class uses the <CODE>PKaLargeModel</CODE> class to calculate pKa values of metal ion compounds.
 *
 */
public class PKaMetalIons {
	double[] pHCharge = null;
	double[] X = null;
	double[][] XX = null;
	PKaLargeModel pKaL;
	 
	int mpKaCount, itemCount;
	static final int Ga = 31;
	static final int Fe = 26;
	static final int Al = 13;
	static final int In = 49;
	static final int Tl = 81;
	static final int S  = 16;
	 
	double pHL = 0.0;
	double pHU = 14.0;
	double pHStep = 0.5;
	
	boolean criticalErrorFlag = false;
	private Molecule mol;
	/**
	 * Each row starts with an element code that is compared to the first atom's getAtno, followed
	 * by that element's pKa values. Row lengths differ; the last row has only two values.
	 */
	private double[][] pKa = {{Ga, 3.09,  3.55,  4.4, 6.05},
						      {Fe, 2.68,  3.73, 6.33, 9.35},
					      	  {Al, 5.46, 4.58,  5.7, 7.75},
					      	  {In, 4.49, 4.07, 4.58, 9.42},
					      	  {Tl, 1.11,  1.2, 1.73, 11.45},
					      	  {S , 6.9,  13.8}};

	boolean missingMetalParameter;

	/**
	  Returns the stored pKa values of the metal ion of the molecule (the first atom).
	*/
	public double[] getMetalIonpKaValues(){
		return getpKaValue(mol);
		}

	public void setMolecule(Molecule mol){
		this.mol = mol;
	}

	/**
	 * calculates and stores the charge distribution of the set molecule.
	 */
	public void calcMetalIonChargeDistribution(){
		// initCalc builds a new model carrying the current pH settings and clears the error flag,
		// so each calculation starts fresh.
		initCalc();
		pKaL.setMolecule(mol);
		pKaL.calcMetalIonChargeDistribution(getpKaValue(mol));
		// getpKa, reached through getpKaValue on the previous line, sets this flag when the
		// element was not found and the first row's values were used instead.
		if (getMissingMetalParameter()) {
			criticalErrorFlag = true;
		}
	}

	/**
	 * This function gives the charge distribution as function of pH.
	 * @return the charge at indicated pH values;
	 */
	public double[] getChargepHDistribution(){
		// The result is also kept in pHCharge, which printChgDistr reads.
		return pHCharge = pKaL.getChargepHDistribution();
	}

	public void calcMacroSpeciesDistribution(){
		// Recomputes the charge distribution, and so builds a new model, before the species step.
		calcMetalIonChargeDistribution();
		pKaL.calcMacroSpeciesDistribution();
	}

	public int getMicroSpecCount() {
		return getMacroSpeciesCount();
	}

	public double[][] getMacroSpeciesDistribution() {
		return pKaL.getMacroSpeciesDistribution();
	}

	public double[] getMacroSpeciesDistribution(int i) {
		return pKaL.getMacroSpeciesDistribution(i);
	}

	public double[] getpHPoints(){
		return pKaL.getpHPoints();
	}

	public boolean getCriticalErrorFlag() {
		return criticalErrorFlag;
	}

	private void setMissingMetalParameter(){
		missingMetalParameter = true;
	}

	private boolean getMissingMetalParameter(){
		return missingMetalParameter;
	}

	public void setCriticlaErrorFlag(boolean z) {
		criticalErrorFlag = z;
	}

	/**
	 * Linear search on column 0, resetting the flag on every call. For example, atno 26 matches
	 * row 1 and returns its four values. An atno not in the table falls back to row 0 and sets
	 * missingMetalParameter.
	 */
	private double[] getpKa(int atno) {
		int i = 0;
		int l = pKa.length;
		int idx = 0;
		boolean found = false;
		missingMetalParameter = false;
		while ( (i<l) && (found==false) ) {	
			if (pKa[i][0] == atno) {idx=i; found=true;}
			i++;
		}
		if (! found ) {
			idx = 0;
			missingMetalParameter=true;
		} 
		double[] diss_const = new double[pKa[idx].length-1];
		for (int j=0;j < diss_const.length;j++) {
			diss_const[j] = pKa[idx][j+1];
		}
		return diss_const;
	}
	
	private double[] getpKaValue(Molecule mol){
		// Only atom 0 is looked up; other atoms do not affect the chosen values.
		return getpKa(mol.getAtom(0).getAtno());
	}

	/**
	Sets pH parameters.
	*/
	public void setPhParameters(double pHL, double pHU, double pHStep){
		this.pHL = pHL;	
		this.pHU = pHU;
		this.pHStep = pHStep;
	}

	/**
	Creates an object of class PKaLargeModel, sets pH parameters in it.
	*/
	private void initCalc(){
		criticalErrorFlag = false;
		pKaL = new PKaLargeModel();
		pKaL.setpHL(pHL);
		pKaL.setpHU(pHU);
		pKaL.setpHS(pHStep);
	}
	
	
	// Print methods ---------------------------------------------------------------------
	
	private void printChgDistr(){
		for (int i=0; i<pHCharge.length; i++){
			System.err.println(pHCharge[i]);
		}
		System.err.println();
	}		
	
	private void printMSpecDistr(){
		for (int i=0; i<X.length; i++){
			System.err.println(X[i]);
		}
		System.err.println();		
	}
	
	public void printDistrOfAllMspec(){
		mpKaCount = getMacroSpeciesCount();
		itemCount = getItemCount();
		XX = getMacroSpeciesDistribution();
		// XX is indexed [species][pH point], so each printed line is one pH point with
		// tab-separated species values, itemCount+1 lines in all.
		for (int i=0; i<itemCount+1; i++){
			for (int j=0; j<mpKaCount; j++){			
				System.err.print(XX[j][i] + "\t" );		
			}
			System.err.println();
		}
		System.err.println();	
	}
	
	//---------------------------------------------------------------------------------------
		
	private int getMacroSpeciesCount(){
		return pKaL.getMacroSpeciesCount();
	}

	private int getItemCount(){
		return pKaL.getpHStepCount();
	}

}
