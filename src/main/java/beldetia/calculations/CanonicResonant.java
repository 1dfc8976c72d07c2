package beldetia.calculations;

import beldetia.calculations.pka.Ionizer;
import beldetia.core.calculations.LonePairCounter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * To calculate canonical resonant structure of a molecule
 * Target of this class :
 *              1. All negative and positive formal charge(delocalized also) need to reduce      
 *              2. Formally radical atoms need to reduce
 *              3. Aromatic ring formation need to maximize
 *              4. All bonds need to maximize
 *              5. High EC(Electron Configuration)Atoms charged need to minimize
 *              6. High group number atoms charged(nitrogen,oxygen etc)
 *                 need to maximize than low group number atoms charged (carbon etc )
 */

public class CanonicResonant {

	Molecule mol;
	Molecule molCopy;
	Molecule canRes;
	Molecule actMol;
	Tautomerization canonicStruc;
	LonePairCounter LPc;
	Charge charge;
	
	int atomCount;

	 //Base mol score
	int bAromScore;
	int bChargeScore;  
	int bRadicalScore;
	int bValenceScore;
	double bFGScore;
	double bPaulingNScore;
	double bPaulingPScore;

	double bPolarNScore;
	double bPolarPScore;
	
	
	//Actual Mol
	int actAromScore;
	int actChargeScore;
	int actRadicalScore;
	int actValenceScore;
	double actFGScore;

    double actPaulingNScore;  
    double actPaulingPScore;
    double actPolarNScore;
    double actPolarPScore;

	double []PaulingNScore;
	double []PaulingPScore;

	double []polarNScore;
	double []polarPScore;
	
	int []chargeScore;
	int []radicalScore;
	int []valenceScore;
	double []fgScore;
	int []aromScore;
	

	final int upperB= 10000000;
	final int UNKNOWN = - 1;
	
	boolean rError;
	int tCount;
	int actCHG;
	boolean CanonicalParentConserved=true;

	
	int bTauIndx;
	boolean showWigglyBond= true;
	boolean protectAmideGroups = false;
	boolean protectSulfuracidGroups = false;
	boolean protectCOOH = false;
	boolean protectAraDiaza =false;
	boolean canTtype = false;

	int []  sAtom;
	boolean exAD = false;
	int []exADCouples;
	int actNb;
	
	/**
	 * 
	 *Set whether to keep the charge of the base molecule
	 */
	
	public void  setParentOfCanonicalStructureConserved(boolean CanonicalParentConserved){	
		this.CanonicalParentConserved = CanonicalParentConserved;	
	}


	/**
	 * 
	 * set the visibility of wiggly  bond of a tautomerium center
	 */
	
	public void setWigglyBondVisibility(boolean showWigglyBond) {
		this.showWigglyBond = showWigglyBond;
	}

	
	/**
	 * set protection of amide like moieties
	 * @param protect
	 */
	public void protectAmideGoups(boolean protect) {
		this.protectAmideGroups=protect;
	}
	
	/**
	 * set protection of  aromatic Diaza
	 * @param protect
	 */
	public void protectAraDiaza(boolean protect) {
		this.protectAraDiaza=protect;
	}
	
	/**
	 * set protection of sulfur acid groups
	 * @param protect
	 */
	public void protectSulfurAcidGroups(boolean protect) {
		this.protectSulfuracidGroups=protect;
	}
	

	/**
	 * set protection of Carboxylic  acid groups
	 * @param protect
	 */
	public void protectCOOHGroups(boolean protect) {
		this.protectCOOH=protect;
	}
	
	
	/**
	 * whether to conserve parent of canonical structure cation and anion on the molecule
	 * @return true if yes
	 */
	public boolean isParentOfCanonicalStructureConserved(){
		return CanonicalParentConserved;
	}

	
	/**
	 * check for error encountered during calculation
	 * @return true if any error
	 */
	public boolean getCriticalErrorFlag(){
		return(rError);
	}
	
	/**
	 * Whether the canonical resonant structure is the same as the base molecule
	 * @return true if no different canonical resonant structure was found
	 */
	public boolean isThesame(){
		// Returns false only when a canonical structure was accepted and it is not the last
		// generated index.
		if(canRes!=null && bTauIndx!=-1){  //if actual indx equl t count that means same
			return false;
		}else{
			return true;
		}
	}
		
	/**
	 * get canonical resonant structure
	 * @return canonical resonant structure
	 */
	
	public Molecule getCanonicResonant(){
		
		// molCopy is the caller's own molecule from setMolecule, so this dearomatizes, and in the
		// conserved branch replaces, the caller's structure in place.
		if(canRes==null|| bTauIndx==-1){
			molCopy.dearomatize();
			return molCopy;
		}
		canRes.dearomatize();
		if(CanonicalParentConserved){
			// When the parent is conserved, the caller's molecule object is kept and its contents
			// are replaced by the canonical structure.
			molCopy.removeAll();
			molCopy.fuse(canRes);
			return molCopy;
		}	
		return canRes;
	}

	/**
	 * set base molecule
	 * @param molin 
	 */
		
	 public void setMolecule(Molecule molin){
		this.molCopy = molin;
		// Work is done on a clone, so the caller's molecule is only changed later by
		// getCanonicResonant.
		this.mol = molin.cloneMoleculeWithDocument();
	}
	 
    public Molecule getMolecule(){
		return molCopy;
	}
	/**
	 * Tautomer generation is limited to 200 species with stereocenters protected; the protection
	 * flags must be set before calcCanonicalResonant to take effect.
	 */
	private void initCalc(Molecule molin) {
		canonicStruc= new Tautomerization();
		canonicStruc.setMolecule(molin);
		canonicStruc.setSymmetryFiltering(true);
		canonicStruc.setResChargeCalc(false);
		canonicStruc.setResonantCalc(true);
		canonicStruc.setCanReso(true);
		canonicStruc.setMaxSpeciesCount(200);
		canonicStruc.setCanResGenForCanTaur(canTtype);
		canonicStruc.setMaxAllowedTauTypeCount(90,90,20);
		canonicStruc .setProtectAllTetrahedralStereoCenters(true);
		canonicStruc.setWigglyBondVisibility(showWigglyBond);
		canonicStruc.setProtectSulfurAcidGroups(protectSulfuracidGroups);
		canonicStruc.setProtectAmideGroups(protectAmideGroups);
		canonicStruc.setProtectAraDiaza(protectAraDiaza);
		canonicStruc.setProtectCOOHGroups(protectCOOH);
		if (exAD) {
			canonicStruc.setExternalADFlag(true);
			canonicStruc.setExternalADCouples(exADCouples);
			// External donor/acceptor couples also cap the tautomer path length at 16.
			canonicStruc.setTautomerPathLengthCriteria(16);
		}
		
		charge = new Charge();
		rError= false;
	}

	public  void setExternalADFlag(boolean exADFlag) {
		exAD = exADFlag;
	}

	public void setExternalADCouples(int[] couples) {
		exADCouples = couples;
	}
	/**
	 * returns the no of charges of the base molecule
	 * @return  no of charges
	 */
	private int getInitCharge() {
		int ChargeScore = 0;
		for(int k=0;k<mol.getAtomCount();k++){
			MolAtom atoms = mol.getAtom(k);
			int atCharge= atoms.getCharge();
			if(!Ionizer.isIonicYlideNO2(atCharge,atoms)) {
				// Absolute charges are summed, so a +1 and a -1 atom give 2, not 0; charges that
				// Ionizer classes as ionic ylide NO2 are not counted.
				ChargeScore+= atCharge <0? -atCharge : atCharge;
			}
		}
		return ChargeScore;
	}
	
/**
 * to calculate canonical resonant structure
 *Algorithm 
 *              1. Canonical Resonant = Highest   Aromatic+ ((All negative charge Reduce+ All positive charge reduce) +Formally radical atoms reduce+All+- charge moved to EN atom +new quidone formed  )
 *              2. For each T-type structures, the calculation is performed
 *                 A. 	1. All negative and positive formal charge(delocalized also) need to reduce      
 						2. Formally radical atoms need to reduce
 						3. Aromatic ring formation need to maximize
 						4. All bonds need to maximize
 						5. High EC(Electron Configuration)Atoms charged need to minimize
 						6. High group number atoms charged(nitrogen,oxygen etc)
 						   need to maximize than low group number atoms charged (carbon etc )
 *              3. Other Varialbles Ar ,va ,Fg etc will calculate with respect to no of aromatic ring,charge on atoms 
 */ 
	
	public void calcCanonicalResonant(){
		canRes= null;
		// Heavy atoms are assumed to come before explicit hydrogens in the atom order, so indices
		// below atomCount are heavy atoms; the same bound is used for neighbour tables in
		// charge.cHtab.
		atomCount= mol.getAtomCount()-mol.getExplicitHcount() ;      //atomCOunt = no of atoms
		bChargeScore = getInitCharge();
		// A molecule with no counted formal charge needs no resonance search; bTauIndx and canRes
		// are left as they were, so callers get the input back.
		if(bChargeScore==0){                                            //if charge not present finish calculation
			return;
		}
		initCalc(mol);
		tCount=0;                                             //total T present
		bAromScore= 0;                                        //aromatic ring score
		bRadicalScore = upperB;                           //radical score
		bValenceScore = upperB;                           //valence score
		bPaulingNScore = 0;
		bPaulingPScore = upperB;
		bPolarNScore = upperB;
		bPolarPScore = 0;
		bFGScore = 0 ;                                    // functional group score
		boolean critError = true;
		int indx = -1;
		// The loop runs at most once (t < 1); critError starts true only to enter it and becomes
		// true again only when a better structure is accepted.
		for(int t=0; critError
			        && t<  1; t++){                      
			canonicStruc.createDACouples();
			if(canonicStruc.getCriticalErrorFlag()){
				rError = true;
				break;
			}
			tCount = canonicStruc.getTCount();       		//tcount present
			critError = false;
			// With one tautomer or none there is nothing to compare, so canRes stays null and the
			// input structure is returned.
			if(tCount>1){
				setResonantScore();                    	//1 .calculate different score for all molecule T type
				if(canonicStruc.getCriticalErrorFlag()) {
					rError = true;
					break;
				}
				if(rError) {	break;		}
				indx = getOptimalIndex();		     	//2.select the optimal structure of mol from T type 
				critError = isDarwinistic(bChargeScore,bRadicalScore,bPaulingNScore,bPaulingPScore,
						bPolarNScore,bPolarPScore, bValenceScore,bFGScore,bAromScore,indx);	  //3.Whether it is darwistic(best than base mol) or not
				if(critError){
					bAromScore = actAromScore;		   //if darwin then equal all score with actual score 
					bChargeScore = actChargeScore;
					bRadicalScore = actRadicalScore;
					bValenceScore = actValenceScore;
					bPaulingNScore = actPaulingNScore;
					bPaulingPScore = actPaulingPScore;
					bPolarNScore = actPolarNScore;
					bPolarPScore = actPolarPScore;
					bFGScore = actFGScore;
					mol = canonicStruc.getTMolecule(indx);
					mol.aromatize(2);
					canRes = mol.cloneMoleculeWithDocument();
					// When the winning index is the last generated structure, bTauIndx is set to
					// -1, which isThesame and getCanonicResonant treat as "no different structure
					// found".
					if(indx==tCount-1){
						bTauIndx=-1;
					}else{
						bTauIndx=indx;
					}
					// All penalty scores at zero means no further candidate can beat this one, so
					// the search stops.
					if(isGlobalMin()){
						break;
					}
					
				}
			}		
		}
		finishCalc();

	}
	
	
	/**
	 * finish calculation
	 */
	
	private void finishCalc() {
		// Resonance-specific settings on the shared Tautomerization object are switched back off
		// after the run.
		canonicStruc.setResonantCalc(false);
		canonicStruc.setCanReso(false);
		canonicStruc .setProtectAllTetrahedralStereoCenters(false);
		canonicStruc.setExternalADFlag(false);
	}


	/**
	 * To get whether  global minimum is reached
	 * @return true if global min reached
	 */
	
	private boolean isGlobalMin() {
		if(bChargeScore==0 && bRadicalScore==0  && bFGScore==0.0 && 
				bPaulingNScore==0.0 &&  bPaulingPScore==0.0 
				&& bPolarNScore==0.0 && bPolarPScore==0.0 && bValenceScore==0){
			return true;
		}else{
			return false;
		}
	}


	/**
	 * 
	 * @param bestCScore-> base charge score
	 * @param bestRScore-> base radical score
	 * @param bPaulingNScore-> base paulingscore
	 * @param bPolarNScore-> base polar score
	 * @param bVscore-> base Vscore
	 * @param bFscore-> base FGscore
	 * @param bestAscore->base aromatic score
	 * @param indx-> tautomer index
	 * @return true if any local min is reached
	 */
	
	private boolean isDarwinistic(int bestCScore, int bestRScore, double bPaulingNScore, double bPaulingPScore, double bPolarNScore,
			double bPolarPScore, int bestVScore, double bestFScore, int bestAScore, int indx) {
		
		if (indx==UNKNOWN){
			return false;
		}
		// Uses the same tie-break order as getOptimalIndex, so a candidate replaces the base only
		// if it is strictly better on the first differing criterion and keeps at least the base
		// aromatic count.
		if (actChargeScore<bestCScore && actAromScore>= bestAScore){
			return true;
		}else if (actChargeScore==bestCScore && actAromScore>= bestAScore){
			if (actRadicalScore< bestRScore){
				return true;
			}else if (actRadicalScore== bestRScore){
				if (actFGScore> bestFScore){
					return true;
				}else if (actFGScore== bestFScore){
					if (actValenceScore< bestVScore){
						return true;
					}else if (actValenceScore== bestVScore){
						if (actPaulingNScore> bPaulingNScore){
							return true;
						}else if (actPaulingNScore== bPaulingNScore){
							if (actPaulingPScore< bPaulingPScore){ 
								return true;
							}else if (actPaulingPScore== bPaulingPScore){ 
								if (actPolarNScore< bPolarNScore){
									return true;
								}else if (actPolarNScore== bPolarNScore){ 
									if (actPolarPScore>bPolarPScore){ 
										return true;
									}else{
										return false;
									}
								}else{
									return false;
								}
							}else{
								return false;
							}
						}else{
							return false;
						}
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}	
	}


	protected void setCalcAbleType(boolean canTtype) {
		this.canTtype = canTtype;
		
	}

	
	/**
	 * Select the optimal structure of mol from T type structures
	 * @return index of the optimal structure, -1 if none
	 */
	
	private int getOptimalIndex() {
		int indx = -1;
		actAromScore = 0;
		actChargeScore = upperB;
		actRadicalScore = upperB;
		actValenceScore = upperB;
		actPaulingNScore = 0;
		actPaulingPScore = upperB;
		actPolarNScore = upperB;
		actPolarPScore = 0;
		actFGScore = 0.0;
		for(int t=0;t<tCount ;t++){
			
			// Selection is lexicographic: lower charge score wins first, but only if the aromatic
			// count does not drop; ties then fall to fewer radicals, higher FG score, lower
			// valence score, higher negative Pauling sum, lower positive Pauling sum, lower
			// negative polarizability, higher positive polarizability.
			if(chargeScore[t]<actChargeScore && aromScore[t]>= actAromScore){
				actChargeScore = chargeScore[t];
				actAromScore = aromScore[t];
				actRadicalScore = radicalScore[t];
				actFGScore = fgScore[t];
				actValenceScore = valenceScore[t];
				actPaulingNScore = PaulingNScore[t];
				actPaulingPScore = PaulingPScore[t];
				actPolarNScore = polarNScore[t];
				actPolarPScore = polarPScore[t];
				
				indx = t;
			}else if (chargeScore[t]==actChargeScore && aromScore[t]>= actAromScore){
				if (radicalScore[t]<actRadicalScore){
					actRadicalScore = radicalScore[t];
					actFGScore = fgScore[t];
					actValenceScore = valenceScore[t];
					actPaulingNScore = PaulingNScore[t];
					actPaulingPScore = PaulingPScore[t];
					actPolarNScore = polarNScore[t];
					actPolarPScore = polarPScore[t];
				
					indx = t;
				}else if (radicalScore[t]==actRadicalScore){
					if (fgScore[t]>actFGScore){
						actFGScore = fgScore[t];
						actValenceScore = valenceScore[t];
						actPaulingNScore = PaulingNScore[t];
						actPaulingPScore = PaulingPScore[t];
						actPolarNScore = polarNScore[t];
						actPolarPScore = polarPScore[t];
						
						indx = t;
					}else if (fgScore[t]==actFGScore){
						if (valenceScore[t]<actValenceScore){
							actValenceScore = valenceScore[t];
							actPaulingNScore = PaulingNScore[t];
							actPaulingPScore = PaulingPScore[t];
							actPolarNScore = polarNScore[t];
							actPolarPScore = polarPScore[t];
					
							indx = t;
						}else if (valenceScore[t]==actValenceScore){
							if (PaulingNScore[t]>actPaulingNScore){
								actPaulingNScore = PaulingNScore[t];
								actPaulingPScore = PaulingPScore[t];
								actPolarNScore = polarNScore[t];
								actPolarPScore = polarPScore[t];
						
								indx = t;
							}else if (PaulingNScore[t]==actPaulingNScore){
								if (PaulingPScore[t]<actPaulingPScore){ 
									actPaulingPScore = PaulingPScore[t];
									actPolarNScore = polarNScore[t];
									actPolarPScore = polarPScore[t];
							
									indx = t;
								}else if (PaulingPScore[t]==actPaulingPScore){ 
									if (polarNScore[t]<actPolarNScore){
										actPolarNScore = polarNScore[t];
										actPolarPScore = polarPScore[t];
										
										indx = t;
									}else if (polarNScore[t]==actPolarNScore){ 
										if (polarPScore[t]>actPolarPScore){ 
											actPolarPScore = polarPScore[t];
											
											indx = t;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return indx;
	}
	
/**
 * Calculate all type of score  for each Tautomer
 */

	private void setResonantScore() {
		 Molecule tMol;
		PaulingNScore = new double[tCount];
		PaulingPScore = new double[tCount];
		chargeScore = new int[tCount];
		radicalScore = new int[tCount];
		valenceScore = new int [tCount];
		polarNScore = new double[tCount];
		polarPScore = new double[tCount];
		fgScore = new double[tCount];
		aromScore = new int[tCount];
		//begin calculating for each of the tautomerer
		for (int t=0;t <tCount;t++){
			
			tMol =  canonicStruc.getTMolecule(t);
			tMol.aromatize(2);    
			charge.setMolecule(tMol);
			charge.baseInfoAvailable=false;
			charge.setAromatizationType(2);
			charge.setChargeCalcType(true);

			charge.calcCharges();
			if(charge.getCriticalErrorFlag()) {
				rError=true;          //critical error
				break;
			}
			
			actMol =tMol;
			boolean EXM= false;
			for (int k =0; k<atomCount ;k++){
				MolAtom mAtom= tMol.getAtom(k);
				int atCharge = mAtom.getCharge(); // get charge of Atom
				int rCount= mAtom.getRadicalCount();
				radicalScore[t]+=rCount ;
				actCHG= atCharge;
				if(atCharge!=0){
					int anum = mAtom.getAtno();
					int EN=MolAtom.electronegOf(anum);
					if(anum==7 || anum==8){
						// Nitrogen or oxygen charges flagged as ylide-type are left out of the
						// charge, Pauling and polarizability sums for this tautomer; EXM is reset
						// after each charged atom so the exclusion never leaks to the next atom.
						if(isYlideType(k)){
							EXM = true;
						}
					}
					if(EXM==false){
						chargeScore[t]+= atCharge<0?-atCharge : atCharge;	
				
						if(atCharge<0 ){
							PaulingNScore[t]+= EN;
							polarNScore[t]+= setPolSize(k,atomCount,0.75);
						}else if(atCharge>0){
							PaulingPScore[t]+= EN;	
							polarPScore[t]+= setPolSize(k,atomCount,0.75);
						}					
					}
					EXM= false;					
				}
				if(charge.isArA(k)){
					aromScore[t]+=1;
				}
				setFGScore(tMol,k,t);
			}
			setOpenValenceCount(tMol,t);
		}		
	}

	private void setChgCorrection(int t) {
		// Subtracts the tautomer's absolute charge total from its FG score.
		fgScore[t] -= chargeScore[t];
	
	}

// Partial site polarizibilty path length 
	
	private double setPolSize(int brAtom, int maxLevel,double decayConst) {
        int qSize =0;
        int level = 1;
        int r = brAtom;
        int hCount =0;
        double hExpV=0;
        int qCount= 0;
        sAtom = new int[atomCount];
        int[]atomQue = new int[atomCount];
        for(int i=0; i<atomCount;i++){
            atomQue[i]=-1;
        }
        boolean flagNextLevel = true;
        boolean flag= (level<maxLevel+1)&(flagNextLevel);
        // breadth-first walk over heavy atoms; neighbours beyond atomCount are hydrogens
        while(flag){
            int hv = 0;
            if(r!=-1){
                int size = charge.cHtab[r].length;
                for(int j=0;j<( size) ;j++){
                    hv = charge.cHtab[r][j];
                    if(hv<atomCount){
                        // sAtom starts at 0, so 0 means unvisited; brAtom itself is excluded and
                        // keeps level 0.
                        if(sAtom[hv]==0&&hv!=brAtom){
                            sAtom[hv]=level;
                            atomQue[qCount]=hv;
                            qCount++;
                        }        
                    }else{
                        // Each hydrogen neighbour adds 0.314 scaled by decayConst^(level-1); with
                        // decay 0.75, a hydrogen two bonds out adds 0.314*0.75 = 0.2355.
                        hCount++;
                        hExpV+= 0.314*Math.pow(decayConst,level-1);
                    }
                }
                
            }
            // atomQue is filled with -1 beyond the queued atoms, so -1 marks an empty queue and
            // ends the walk.
            if(atomQue[qSize]!= -1){
                r= atomQue[qSize];
                level=sAtom[atomQue[qSize]]+1;
                flagNextLevel=true;
            }else{
                flagNextLevel=false;
            }
            qSize++;
            if(qSize==atomCount){
                flagNextLevel=false;
            }
            flag = (level<maxLevel+1)& (flagNextLevel);
        }
        double Aexp= 0.0;
        double Adeno=0.0;
        double []Avalue= new double[3];
        Avalue[0]=0.0;
        Avalue[1]=0.0;
        Avalue[2]=0.0;
        double Karr= 0.0;
        AtomPolarizabilityTautomter atPolar = new AtomPolarizabilityTautomter(charge);
        for (int k=0;k<qCount;k++){
            int l= atomQue[k];
            int lLev= sAtom[l];
            Avalue = atPolar.getPolarizabilityParameter(l);
            Aexp+= Math.pow(decayConst,lLev-1)*Avalue[0];
            Adeno+= Avalue[1];
        }
        // Result is 4*(Aexp+hExpV)^2 / (Adeno+hCount); for example Aexp+hExpV = 1.0 and a
        // denominator of 4 gives 1.0.
        return(4*Math.pow(Aexp+hExpV,2)/(Adeno+hCount));
    }
	
	
	/**
	 * Counts charged atoms with a nonzero group number whose electron count is off target: not 8
	 * for atomic number up to 10, odd and at most 12 for heavier group above 5, and odd at most 10
	 * or any count above 10 for heavier group up to 5.
	 */
	private void setOpenValenceCount(Molecule tMol,int t) {

		LPc= new LonePairCounter();
		LPc.setMolecule(tMol);
		LPc.calcLonePairCount();
		int []allEC = LPc.getAllEC();
		for (int a=0 ;a<atomCount ;a++){
			MolAtom atoms = tMol.getAtom(a);
			int anum = atoms.getAtno();
			int groupNo= canonicStruc.getGroupNumber(anum);
			int atCharge = atoms.getCharge();
			if(groupNo==0 || atCharge==0){
				continue;
			}
			if(anum<=10){         
				if(allEC[a]!=8){
					valenceScore[t]++;
				}	
			}else{
				if(groupNo>5){
					if(allEC[a]<=12 && canonicStruc.isOddNumber(allEC[a])){
						valenceScore[t]++;
					}
				}else if(groupNo<=5){
					if(allEC[a]<=10){
						if(canonicStruc.isOddNumber(allEC[a])){
							valenceScore[t]++;
						}
					}else{
						valenceScore[t]++;
					}
				}	
			}
		}		
	}

	private boolean isExocyclic(int r) {
		int k;
		int hv;
		int size = charge.cHtab[r].length;
		for(k=0;k<(size);k++){
			hv = charge.cHtab[r][k];
			if(hv<atomCount){
				if(!charge.isArA(hv)){
					int bType= getBondType(r,hv);
					if(bType==2){
						return true;
					}
				} 
			}
		}
		return false;
	}
	
	
	/**
	 * Function group score calculation
	 * 
	 * Run an exhaustive set of function group score calculation for all tautomers
	 * 
	 */
	
	private void setFGScore(Molecule tMol,int k,int t) {
		int carb = charge.getPolarGroups().carboxy[k];
		
		if(carb !=-1){
			carb = charge.getPolarGroups().carboxy[k];
			int gProp =charge.getPolarGroups().groupProperty[k];
			int gType = charge.getPolarGroups().groupType[k];
			
			if(carb==2){
				fgScore[t]+=1.0;
				if(actCHG>0){
					if(isDBondExist(k,tMol)==true){
						if(isHExist(k,tMol)==false){
							fgScore[t]-=1.0;
						}
					}
				}
			}else if(gProp==6000 && carb==1700){
				fgScore[t]+=1.0;
			} 
			else if(carb==100 ||carb==1300){
				fgScore[t]+=1.0;
			}else if(carb==300){
				if(gType==870){
					fgScore[t] +=-0.5;
				}else{
					if(gProp==600 ||gProp==800){
					
					}else{
						fgScore[t]+=1.0;
					}
				}
			}else{
				if(gType==850){
					fgScore[t]+=1.5;
				}else{
					if(carb ==1000||carb ==400||carb==800){
						fgScore[t]+=1.0;
					}else if(carb==200 && gProp==409){
						fgScore[t]+=1.0;
					}else if(carb==600||carb==700){
						fgScore[t]+=1.0;
					}else if(carb==500 && gProp==409){
						fgScore[t]+=1.0;
					}else if(carb==200 && gProp==410){
						fgScore[t]+=1.0;
					}else if(carb==500 && gProp==410){
						fgScore[t]+=1.0;
					}else if(carb==200 && gProp==411){
						fgScore[t]+=1.0;
					}else if(carb==500 && gProp==411){
						fgScore[t]+=1.0;
					}else if(gProp==700){
						fgScore[t]+=1.0;
					}else{
						if(carb==1 && gProp!=1100){
							fgScore[t]+=1.0;
					
						}else if(carb==1 && gProp==1100){
							fgScore[t]+=0.0;
					
						}else if(gProp==422){
							fgScore[t]+=1.0;
						}
						else{
							if(carb==1600){
								fgScore[t]+=1.0;
							}else if(carb==1500){
								fgScore[t]+=1.0;
								if(actCHG>0){
									if((isHExist(k,tMol)==false ) &&  (isDBondExist(k,tMol))){
										fgScore[t] -=0.5;
									}
								}
							}
							else if(carb==1700){
								if(!(charge.sAra[k]==1 || charge.isArA(k))){
									if((isEXoNbExist(k,tMol))){
										fgScore[t]-=0.5;
									}            	
								}else{
									fgScore[t]+=1.0;
								}
							}else{    
								if(carb==1200){
									if(gType==2200){
										fgScore[t]+=0.5;
									}else{
										fgScore[t]+=1.0;
										if(charge.isArA(k)){
											fgScore[t]+=1.0;
										}
									}
								}else  if(carb==1870 && gProp==5000){
									if(isAnilSubExist(k)){
										fgScore[t]-=1.0;
									}else{
										fgScore[t]+=1.0;    
									}
								}else if(isYlideType(k)){
									fgScore[t]+=1.0;
								}else{
									if(carb==1100){
										if(charge.isArA(k)){     
											if(isCarbonCationInring(k)){
												fgScore[t]-=1.0;
											}else if(isExocyclicAtomInring(k)){
												fgScore[t]-=1.0;
											}else{
												fgScore[t]+=1.0;
											}
										}
									}else if(charge.isArA(k)){
										fgScore[t]+=1.0;
									}
								}
							}
					
						}
					}
				}
			}
		}else if(charge.isArA(k)){
			// Uncharged aromatic atoms earn 1.0, or 0.5 when they carry an exocyclic double bond
			// to a non-aromatic neighbour.
			if(actCHG==0){
				if(isExocyclic(k)){
					fgScore[t]+=0.5;
				}else{
					fgScore[t]+=1.0;
				}
			}else if(actCHG!=0){
				if(charge.getSymbol(k).equals("C")){
					if(actCHG>0){
						fgScore[t]+=-1.0;
					}else{
						fgScore[t]+=0.5;
					}
				}else if(charge.getSymbol(k).equals("O")){
					if(actCHG>0){
						fgScore[t]+=1.0;
					}else{
						fgScore[t]+=0.5;
					}
				}else{
					if(actCHG>0){
						if(charge.getSymbol(k).equals("N")){
							fgScore[t]+=1.0;
						}else{
							fgScore[t]+=-1.0;
						}
					}else{
						fgScore[t]+=0.85;
					}
				}    
			}
		}else if(charge.sAra[k]==1){
			if(actCHG==0){
				if(isExocyclic(k)){
					fgScore[t]+=0.5;
				}else{
					fgScore[t]+=1.0;
				}
			}else if(actCHG!=0){
				if(charge.getSymbol(k).equals("C")){
					if(actCHG>0){
						fgScore[t]+=-0.5;
					}else{
						fgScore[t]+=0.5;
					}
				}else{
					fgScore[t]+=0.85;
				}
			}else{
				fgScore[t]+=0.85;
			}
		}else{
			if(actCHG>0){
				if(charge.getSymbol(k).equals("N")){
					if(isEXoNbExist(k,tMol)==true){
						fgScore[t]+=-0.5;
					}else if(isHExist(k,tMol)==false && isDBondExist(k,tMol)==true ) {
						fgScore[t] +=-0.5;
					}
				}else if(charge.getSymbol(k).equals("C")){
					int cSize = charge.cHtab[k].length;
					if(cSize==3){
						fgScore[t]+=-1.0;
					}
				}else{
					if(isDBondExist(k,tMol)){
						if(isMetalNbExist(k,tMol)){
							fgScore[t]+=1.0;
						}
					}
				}	
			}
		}
	}

	
	/*
	 * Whether exist exocyclic neighbor on and aromatic ring of a certain position
	 */	
	private boolean isExocyclicAtomInring(int k) {
		int j;
		int l;
		l= charge.getLargestAraRingIndex(k);
		if(l!=-1){
			for(j=0;j<charge.aAtoms[l].length;j++){
				if(isExocyclic(charge.aAtoms[l][j])){
					return true;
				}
			}
		}
		return false;
	}


	/*
	 *Whether exist carbon cations on aromatic ring
	 */
	
	
	private boolean isCarbonCationInring(int k) {
		int j;
		int l;
		l= charge.getLargestAraRingIndex(k);
		if(l!=-1){
			for(j=0;j<charge.aAtoms[l].length;j++){
				int r= charge.aAtoms[l][j];
				if(charge.getSymbol(r).equals("C")){
					MolAtom at =charge.atomArray[r];
					int chargeR = at.getCharge();
					if(chargeR ==1){
						return true;
					}
				}
			}
		}
				return false;
	}


	/*
	 * whether it is having ylide type group
	 * 
	 */
	
	private boolean isYlideType(int k) {
		if((charge.getPolarGroups().getGroupProperty()[k]==4000) ){
			if(charge.getPolarGroups().getCarboxy()[k]==1880){
				return true;
			}else{
				return false;
			}

		}else if((charge.getPolarGroups().getGroupProperty()[k]==1900) ){
			if(charge.getPolarGroups().getCarboxy()[k]==1880){
				return true;
			}
		}
		if((charge.getPolarGroups().getGroupProperty()[k]==1880) ){
			if(charge.getPolarGroups().getCarboxy()[k]==100){
				return true;
			}
			if(charge.getPolarGroups().getCarboxy()[k]==1300){
				return true;
			}
		}
		return false;
	}

	
	
	/*
	 * whether an aniline like substituent exists on the aromatic ring
	 */

	
	private boolean isAnilSubExist(int k) {
		int j;
		int l;
		l= charge.getLargestAraRingIndex(k);
		if(l!=-1){
			for(j=0;j<charge.aAtoms[l].length;j++){
				int r= charge.aAtoms[l][j];
				// Only ring atoms at an odd BFS distance from the last setPolSize origin are
				// checked.
				if(sAtom[r]%2==1){
					if(isAnilNAvailable(r)){
						return true;
					}
				}
				
			}
		}
		return false;	
	}


	private boolean isAnilNAvailable(int r) {
		int k;
		int hv;
		int size = charge.cHtab[r].length;
		for(k=0;k<(size);k++){
			hv = charge.cHtab[r][k];
			if(hv<atomCount){
				if((charge.getPolarGroups().carboxy[hv]==880)){
					return true;
				}else if(!charge.getSymbol(hv).equals("C")){
					// A non-carbon neighbour counts if it has no double bond and either carries an
					// implicit hydrogen or a negative charge.
					if((isDBondExist(hv,actMol)==false) && (isHExist(hv,actMol)==true || getCharge(hv,actMol)<0) ){
						return true;
					}
				} 
			}
		}
		return false;
	}

	
	/*
	 * Whether it having Metal Nb or not
	 */
	private boolean isMetalNbExist(int k, Molecule tMol) {
		int l;
		MolAtom atoms = tMol.getAtom(k);
		int nBcount = atoms.getBondCount();
		MolAtom atom1= tMol.getAtom(k);
		for (l=0;l<nBcount ;l++){
			MolAtom atom2 = atom1.getBond(l).getOtherAtom(atom1);
			int mAtno= atom2.getAtno();
			if(CriticalErrorCalculation.isMetal(mAtno,atom2)){
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Whether a double or higher order bond to a heavy neighbor exists
	 * 
	 */
	
	private boolean isDBondExist(int k, Molecule tMol) {
		int c;
		int  l;
		int size = charge.cHtab[k].length;
		for(c=0;c<size;c++){
			l = charge.cHtab[k][c];
			if(l<atomCount){
				int bndType=getBondType(k,l);
				// Any bond order of 2 or more to a heavy neighbour counts; hydrogen neighbours are
				// skipped.
				if(bndType >= 2){
					return true;
				}
			}
		}	
		return false;
	}
	
	
	
	/**
	 * check whether a double bonded neighbor has an exocyclic double bond
	 * 
	 */
	private boolean isEXoNbExist(int k, Molecule tMol) {
		int c;
		int  l;
		int size = charge.cHtab[k].length;
		for(c=0;c<size;c++){
			l = charge.cHtab[k][c];
			if(l<atomCount){
				int bndType=getBondType(k,l);
				if(bndType==2){
					if(isExocyclic(l)){
						// Records the matching neighbour in actNb as a side effect.
						actNb =l;
						return true;
					}
				}
			}
		}	
		return false;
	}


	/*
	 * whether Hydrogen exist or not
	 */
	
	private boolean isHExist(int k, Molecule tMol) {
		MolAtom atoms = tMol.getAtom(k);
		// Only implicit hydrogens are counted; explicit hydrogen atoms do not make this true.
		int  h= atoms.getImplicitHcount();
		if(h!=0){
			return true;
		}else{
			return false;
		}

	}

	
	private int getCharge(int k, Molecule tMol) {
		MolAtom atoms = tMol.getAtom(k);
		return atoms.getCharge();
	}
	

	/**
	 * 
	 * @param atom1
	 * @param atom2
	 * @return return bond type of two atoms
	 */
	
	private int getBondType(int atom1,int atom2){
		return charge.getBondType(atom1,atom2);
	}


}
