package beldetia.calculations;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.pka.Ionizer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

public class  Tautomerization{
    
    Molecule oMol; //original molecule
    
    MolAtom[] atomArray; //original atoms
    
    private Charge charge;
    private PolarGroups polarGroups;
    private boolean criticalError;
    private RingAnalyzer rings; 
    private Ionizer ionizer; 

    int[][] cHtab;
    
    int[] Acceptors;
    int[] Donors;
    
    int dCount;
    int aCount;

    
    int atomCount;
    
    int[][] di; //delocalisation matrix for lone pairs 
    
    int[] delocAble;
    
    int[] sAtom;
    
    int[] initCharge;
    int[] initHCount;
    int[] initLPCount;
    int[] initRCount; 
    
    int[] gn; //group number of atoms
    
    int[] protonC;
    
    int[] notSpontanDonor;
    int[] biasedDonor;
    int[] notSpontanAcceptor;
    
    boolean canReso;

    
    boolean impHFlag=true;

    boolean genericCalc; 

    int[] CAtIndx; //new->old index map of the atoms that are not cleaned
    int[] indxShift; //index decrement
    int[] newOldIndexMap;
    int[] oldNewIndexMap;
    int[] aA; //attachedAtoms


    int expHCount;
    
    private  boolean canResCanTaur=false;

    private void setCAtIndx(MoleculeGraph g, int atomCount){
	initCatIndex(atomCount);
        boolean[] cAtAll = new boolean[atomCount];
        for(int i=0;i<atomCount;i++){
            cAtAll[i]=false;
        }
        int countCat=0;
        for(int i=0;i<atomCount;i++){
            if(!isAtomToBeCleaned(i)){
                cAtAll[i]=true;
                countCat++;
            }else{
                cAtAll[i]=false;
            }
        }
        
        // If every atom is to be cleaned, CAtIndx keeps whatever initCatIndex left. Otherwise it
        // lists the kept atom indices in ascending order.
        if(!(countCat==0)){
            CAtIndx = new int[countCat];
            int i, j=0;
            for(i=0;i<atomCount;i++){
                if(cAtAll[i]){
                    CAtIndx[j]=i;
                    j++;
                }
            }
        }
    }

    private void printCAtIndex(){
        for(int i=0; i<CAtIndx.length; i++){
            System.err.println("CATTTT  "+CAtIndx[i]);
        }
        System.err.println();
    }
        
    
    private void setBasicInfo(){
	setLPCount();
        cHtab =  oMol.createCHtab();
        atomArray = oMol.getAtomArray();
        sAtom = new int[atomCount];
	
    }

    private void printExpHMapIndex(){
	System.err.println("New ===> Old map");
	for(int i=0; i<newOldIndexMap.length; i++){
	    System.err.println("New atom id = "+i +"  Old atom id= "+ newOldIndexMap[i]);
	}
	System.err.println("Old ===> new map");
	for(int i=0; i<oldNewIndexMap.length; i++){
	    System.err.println("Old atom id = "+i +"  New atom id= "+ oldNewIndexMap[i]);
	}
    }
    
    private void resetOldNewMapArrays(int oldIndex, int newIndex){
	oldNewIndexMap[oldIndex]=newIndex;
    }

    private void resetNewOldMapArray(){
	// With no explicit H, or before the maps are built, the existing newOldIndexMap is kept.
	if(expHCount==0){
	    return;
	}
	if(oldNewIndexMap==null){
	    return;
	}
	int mapLength = oldNewIndexMap.length;
	int nMapLen = mapLength;
	int dNum =0;
	for(int i=0; i<mapLength; i++){
	    if(oldNewIndexMap[i]==-1){
		dNum ++;
	    }
	}
	// -1 marks a removed hydrogen. The inverse map shrinks only for generic calculations;
	// otherwise it keeps the old length, and the slots with no atom mapped to them stay 0.
	if(genericCalc){
	    nMapLen = mapLength-dNum;
	}

	newOldIndexMap = new int[nMapLen];
	for(int i=0; i<mapLength; i++){
	    if(oldNewIndexMap[i]!=-1){
		newOldIndexMap[oldNewIndexMap[i]]=i;
	    }
	}
    }
    
    private void initExpHandMapping(){
	int atomCount = oMol.getAtomCount();
	aA = new int[atomCount];
	int[] expHAtoms = new int[expHCount];
	int unImplicitable=0;
	// aA is filled with -1 only here, so when there is no explicit H it stays all zero. expHAtoms
	// assumes expHCount equals the number of atoms with atno 1.
	if(!(expHCount==0)){
	    int ind=0;
	    MolAtom atom;
	    for(int i=0; i<atomCount; i++){
		atom = oMol.getAtom(i);
		int atno = atom.getAtno();
		aA[i]=-1;
		    if(atno==1 ){
			expHAtoms[ind]=i;
			aA[i] = getExpHBaseAtomIndex(atom);
			if(isUnImplicitableH(atom)){
			    // 100000 is larger than any atom index, so an H that must stay explicit never
			    // matches in isImplicitableH and never adds to the shift count in setIndexShift.
			    expHAtoms[ind]=100000;
			    unImplicitable++;
			}
			ind++;
		    }
	    }
	}
	// The kept size is atomCount minus the hydrogens that can be made implicit. Example: 10 atoms
	// with 3 explicit H, one of them charged, gives 10-3+1 = 8.
	indxShift = new int[atomCount-expHCount+unImplicitable];
	newOldIndexMap = new int[atomCount-expHCount+unImplicitable];
	oldNewIndexMap = new int[atomCount];

	setIndexShift(expHAtoms);
    }
    private void setIndexShift(int[] expHAtoms){
	int atomCount = oMol.getAtomCount();
	int ristind = 0;
	for(int i=0; i<atomCount; i++){
	    if(!(oMol.getAtom(i).getAtno()==1 &&  isImplicitableH(expHAtoms, i))){
		int currExC = 0;
		for(int j=0; j<expHCount; j++){
		    if(expHAtoms[j]<i){
			currExC++;
		    }
		}
		// The shift is minus the number of removed hydrogens with a lower index. Example: with H
		// removed at 1 and 3, old atom 4 gets shift -2 and new index 2.
		indxShift[ristind]=-currExC;
		newOldIndexMap[ristind]=i;
		oldNewIndexMap[i]=ristind;
		ristind++;
	    }else{
		oldNewIndexMap[i]=-1;
	    }
	}

    }

    
    private boolean isUnImplicitableH(MolAtom atom){
	// An H stays explicit if it is charged ±1, is a radical, carries its own H count or has more
	// than one bond.
	if(!(atom.getCharge()==1 || atom.getCharge()==-1 || atom.getRadical()==1 || atom.getExplicitHcount()!=0 || atom.getBondCount()>1)){
	    //TODO NEED TO BE CHECKED IF IMCHEM IFY WORKES NOT PROPERLY FOR CARBANIONS OR SOMETHING LIKE THAT..
	    return false;
	}
	return true;
    }

    private boolean isImplicitableH(int[] expHAtoms, int indx){
	for(int i=0; i<expHCount; i++){
	    if(expHAtoms[i]==indx){
		return true;
	    }
	}
	return false;
    }

    protected void setImplicitizeFlag(boolean flag){
	impHFlag=flag;
    }

    private void implicitize(Molecule m){
	int expHCount = 0;
        // A failed conversion is recorded as a critical error, and the molecule may be left partly
        // converted.
        if (!Hydrogenize.convertExplicitHToImplicit(m, MolAtom.ALL_H)) {
	    criticalError =true;
        }
    }
    
    private void resetArrays(){
	// The LP count and the fresh cHtab and atomArray must be in place before the H, neighbour,
	// charge and electron counts are derived from them.
	setLPCount();
        cHtab =  oMol.createCHtab();
        atomArray = oMol.getAtomArray();
	setInitHCount();
        setNbCount();
        setInitCharge();
        setDelocAbleAtoms();
        setInitECount();
        setInitBonds();
    }
    
    
    private void setDominanceConditions(){
	
        // The clone is dearomatized and re-aromatized so that oMol is not changed. Its atom
        // indices still match oMol, because all the arrays below are indexed the same way.
        Molecule mol = oMol.cloneMoleculeWithDocument();
        int atomCount = mol.getAtomCount();
        notSpontanDonor = new int[atomCount];
        biasedDonor = new int[atomCount];
        notSpontanAcceptor = new int[atomCount];
        
        ionizer = new Ionizer();
        ionizer.setpKaPrefixType(1);
        mol.dearomatize();
        mol.aromatize(1);
        ionizer.setMolecule(mol);
        ionizer.setLargeModelFlag(true);
        ionizer.setTautomerCalculationFlag(true);
	ionizer.micropKaCalc = true;
        ionizer.calculatepKa(0.0);
        ionizer.setLargeModelFlag(false);
        ionizer.setTautomerCalculationFlag(false);
        charge.setCriticalErrorFlag(ionizer.getCriticalErrorFlag());
	criticalError = ionizer.getCriticalErrorFlag();

	// On a pKa failure the three arrays are left all zero, so no atom is restricted.
	if(criticalError){
	    return;
	}

	for(int i=0; i<atomCount; i++){
	    // An atom that is neither donor nor acceptor gets -1 in all three arrays.
	    if(!(isDonor(i)|| isAcceptor(i))){
		notSpontanDonor[i] = -1;
		notSpontanAcceptor[i] = -1;
		biasedDonor[i] =-1;
	    }else{
		int[] pKaCat= ionizer.getBasicPKaType(i);
		int oCG = polarGroups.carboxy[i];
		int groupProperty = polarGroups.groupProperty[i];
		int oGT = polarGroups.groupType[i];
                double ipKa =  ionizer.getpKa(i, -1);
		int pKa0 = pKaCat[0];
		int pKa1 = pKaCat[1];
		int pKa7 = pKaCat[7];
		if(oCG==1600  ){//M=O
		    //left unchanged
		}else if(oCG==1800 ){//cation
		    notSpontanAcceptor[i] =-1;
		    notSpontanDonor[i]=-1;
		}else if(oCG==800  || oGT==850){//M-O-M
		    notSpontanAcceptor[i] =-1;
		    notSpontanDonor[i]=-1;
		}else if(oCG==200&& groupProperty ==409 && oGT==13){//formyl
		    notSpontanAcceptor[i] =-1;
		    notSpontanDonor[i]=-1;
		}else if(pKa0==1000){
		    if(pKa1==25 || pKa1 == 20 || pKa1 == 250 ){
			if(pKa7==-1){
			    if(!(getAza(i)==-1)){
				notSpontanAcceptor[i] =-1;
				notSpontanDonor[i]=-1;
			    }else{
				if( (rings.isInRing()[i] && ipKa< 25) || ipKa < 22){
				    
				}else{
				    notSpontanAcceptor[i] =-1;
				    notSpontanDonor[i]=-1;
				}
			    }
			}else{
			    if(ipKa<25){
			    }else{
				notSpontanAcceptor[i] =-1;
				notSpontanDonor[i]=-1;
			    }
			}
		    }
		}else if(Double.isNaN(ipKa)  ){
                    if(protonC[i]==6){
                        int[] ic = (int[])cHtab[i].clone();
                        // A carbon with four cHtab entries gets only the bias flag. cHtab entries
                        // at or above atomCount are implicit H, which this count includes.
                        if(ic.length==4){
                            //CMe4
                            biasedDonor[i] = 1;
                        }else{
                            if(initRCount[i]==0){
                                if(isCX(oCG)){
                                    notSpontanAcceptor[i] =-1;
                                }
                                notSpontanDonor[i]=-1;
                            }
                        }

		    }else{
			notSpontanDonor[i]=-1;
		    }
		}else if(ipKa >17   ){
		    notSpontanDonor[i]=-1;
                    
		}else if(oCG==300){ //RSO
		    if(groupProperty == 600 || groupProperty == 800){
			//these stay donors
		    }else{
			notSpontanDonor[i]=-1;
		    }
		}else if(oCG==200 || oCG== 800 || oCG==500 || oCG==600||oCG==700){//C-OH
		    if(!isArA(i) && ipKa >7   ){
			if(rings.isInRing()[i]){
			    int lr = rings.getLargestRingIndex(i);
			    int sym = charge.isSemiAromaticRing(lr);
			    if(sym==200 || sym == 100){
				//TODO FOR HETEROAROM
			    }else{
				if(ipKa <10){
				    //alpha-enol
				}else{
				    notSpontanDonor[i]=-1;
				}
			    }
			}else{
			    if(ipKa <10){
				//alpha-enol
			    }else{
				if(oCG==200 || oCG== 500){ //keton or aldehyde
				    notSpontanAcceptor[i] =-1;
				    notSpontanDonor[i]=-1;
				}else{
				    notSpontanDonor[i]=-1;
				}
			    }
			}
		    }
		}
		//check accaptor
		if(oCG==400 ){//M-NO2
		    notSpontanAcceptor[i] =-1;
		}else if(oCG==2 ){ //both laewer type C-N or lower C=N enhances C(-) and N(-)
		    int nb = getNb(i);
		    if(nb!=-1){
			double ipka = ionizer.getpKa(nb, -1);
			if(!(ipka <7)){
			    notSpontanAcceptor[i] =-1;
			}
		    }else{
			notSpontanAcceptor[i] =-1;
		    }
		}else if(oCG==300 && oGT !=870){//RSO2; RS(=0); RSO
		    notSpontanAcceptor[i] =-1;
		} 
	    } //else
	} //for
	// This runs after all the donor rules and overrides them: any non-carbon atom still allowed as
	// an acceptor gets notSpontanDonor back to 0, even if a rule above set -1.
	for(int i=0; i<atomCount; i++){
	    if(!(notSpontanAcceptor[i]==-1)){
		if(!(protonC[i]==6)){
		    notSpontanDonor[i]=0;
		}
	    }
	}
    }
    
    private boolean isCX(int oCG){
	if(oCG==1600){
	    return true;
	}
	if(oCG==1500){
	    return true;
	}
	if(oCG==1){
	    return true;
	}
	return false;
    }

    private int getNb(int cInd){
        int[] nbh = cHtab[cInd];
	int resInd=-1;
        for(int i=0;i<nbh.length;i++){
	    int ni = nbh[i];
	    // Entries at or above atomCount are implicit H and have no polarGroups entry.
	    if(ni>=atomCount) continue;
	    if(cHtab[ni].length==3){
		int[] nbn = cHtab[ni];
		for(int j=0; j<nbn.length; j++){
		    int nj = nbn[j];
		    if(nj>=atomCount) continue;
		    // The first second neighbour whose code is not 2 is taken. In the oCG==2 caller this
		    // skips the starting atom itself. The result is -1 when none is found.
		    if(polarGroups.carboxy[nj] != 2){
			resInd = nj;
			break;
		    }
		}
	    }
	    if(!(resInd==-1)){
		break;
	    }
        } 
	return resInd;

    }


    private boolean isDiazoLike(int accInd){
        int[] nbh = cHtab[accInd];
        boolean hasDiazo=false;
        for(int i=0;i<nbh.length;i++){
	    int ni = nbh[i];
	    if(ni>=atomCount) continue;
	    if(polarGroups.groupProperty[ni] ==3650){
		hasDiazo=true;
		break;
	    }
        } 
        return hasDiazo;
    }


    private void excludeCarbonAraAceptors(){
	int[] acc2=new int[aCount];
	int accC2=0;
	int[] checked = new int[oMol.getAtomCount()];
	int lr;
	for(int i=0; i<aCount; i++){
	    int ai =Acceptors[i];
	    if(!isArA(ai)){
		acc2[accC2]=ai;
		accC2++;
	    }else{
		// An all-carbon aromatic ring is handled once. Of its atoms, only those next to a 3650
		// group are kept, even ring atoms that were not acceptors. Later acceptors in the same
		// ring are then dropped.
		if(!(checked[ai]==1)){
		    lr = charge.getLargestRing(ai);
		    if(isCarbonAraRing(lr)){
			int aAL=charge.aAtoms[lr].length;
			for(int j=0; j<aAL; j++){
			    if(isDiazoLike(charge.aAtoms[lr][j])){
				acc2[accC2]=charge.aAtoms[lr][j];
				accC2++;
			    }
			    checked[charge.aAtoms[lr][j]]=1;
			}
		    }else{
			acc2[accC2]=ai;
			accC2++;
		    }
		}
	    }
	}
	aCount=accC2;
	Acceptors=new int[aCount];
	for(int i=0; i<aCount; i++){
	    Acceptors[i]=acc2[i];
	}
    }
    
    private void reducePyracationAcceptor(){
	int[] acc2=new int[aCount];
	int accC2=0;
	for(int i=0; i<aCount; i++){
	    int ai =Acceptors[i];
	    if(!isArA(ai)){
		acc2[accC2]=ai;
		accC2++;
	    }else{
		if(protonC[ai]==7){
		    int chk = isResAblePyrrCation(ai);
		    // An aromatic N is dropped only when isResAblePyrrCation returns -1.
		    if(chk==1 || chk==0){
			acc2[accC2]=ai;
			accC2++;
		    }
		}else{
		    acc2[accC2]=ai;
		    accC2++;
		}
	    }
	}
	aCount=accC2;
	Acceptors=new int[aCount];
	for(int i=0; i<aCount; i++){
	    Acceptors[i]=acc2[i];
	}
    }
    private void reduceDonAccCount(){
	int[] donc=new int[dCount];
	int cDonC=0;
	for(int i=0; i<dCount; i++){
	    int ai =Donors[i];
	    if(!isArA(ai)){
		donc[cDonC]=ai;
		cDonC++;
	    }else{
		if(protonC[ai]==7){
		    if(!isNMePyrroleType(ai)){
			donc[cDonC]=ai;
			cDonC++;
		    }
		}else{
		    // Aromatic carbon stays a donor only when it is charged. The same filter is applied to
		    // acceptors below.
		    if(protonC[ai]!=6){
			donc[cDonC]=ai;
			cDonC++;
		    }else{
			if(!(initCharge[ai]==0)){ //is C - not aromatic cation
			    donc[cDonC]=ai;
			    cDonC++;		    
			}
		    }
		} 
	    }
	}
	dCount=cDonC;
	Donors=new int[dCount];
	for(int i=0; i<dCount; i++){
	    Donors[i]=donc[i];
	}
 	int[] acc2=new int[aCount];
	int accC2=0;
	for(int i=0; i<aCount; i++){
	    int ai =Acceptors[i];
	    if(!isArA(ai)){
		acc2[accC2]=ai;
		accC2++;
	    }else{
		if(protonC[ai]==7){
		    if(!isNMePyrroleType(ai)){
			acc2[accC2]=ai;
			accC2++;
		    }
		}else{
                    if(protonC[ai]!=6){
                        acc2[accC2]=ai;
                        accC2++;
                    }else{
			if(!(initCharge[ai]==0)){ //is C - not aromatic cation
			    acc2[accC2]=ai;
			    accC2++;		    
			}
		    }
		}

	    }
	}
	aCount=accC2;
	Acceptors=new int[aCount];
	for(int i=0; i<aCount; i++){
	    Acceptors[i]=acc2[i];
	}
    }


    private boolean isCarbonAraRing(int lr){
	if(!(charge.aAtoms==null || charge.aAtoms.length<=lr)){
	    int cN=0;
	    for(int i=0; i<charge.aAtoms[lr].length; i++){
		int si = charge.aAtoms[lr][i];
		if(charge.getSymbol(si).equals("C")){
		    cN++;
		}
	    }
	    if(cN==charge.aAtoms[lr].length){
		return true;
	    }
	    return false;
	}
	return false;
    }

    protected void setCanResGenForCanTaur(boolean chk){
	canResCanTaur = chk;
    }

    private int isResAblePyrrCation(int nInd){
	if(!(canResCanTaur || canReso)){
	    return 0;
	}
	int oCG = charge.getPolarGroups().carboxy[nInd];
	if(oCG==1870){//cation
	    // di must be filled for this atom before isAnilSubExist reads di[ai][1].
	    calcDelocPath(nInd, -1, -1);
	    boolean chk = isAnilSubExist(nInd);
	    if(chk){
		return 1;
	    }else{
		return -1;
	    }
	}
	return 0;
    }

    private boolean isAnilSubExist(int nInd){
	int lar = charge.getLargestAraRingIndex(nInd);
	if(!(lar==-1)){
	int aLen = charge.aAtoms[lar].length;
	for(int i=0; i<aLen; i++){
	    int ai = charge.aAtoms[lar][i];
	    // Only ring atoms with an odd di[ai][1] are tested.
	    if(!(di[ai][1]%2 ==1)){
		continue;
	    }
	    if(isAnilNAvailable(ai)){
		return true;
	    }
	}
	}
	return false;

    }
    private boolean isAnilNAvailable(int cInd){
	for(int i=0; i<charge.cHtab[cInd].length; i++){
	    int ai = charge.cHtab[cInd][i];
	    if(ai >= atomCount){
		continue;
	    }
	    if(charge.getPolarGroups().carboxy[ai]==880){
		return true;
	    }else{
		if(!(protonC[ai]==6)){
		    if(isSingleBonded(ai)){
			// A single-bonded non-carbon neighbour counts if it carries H or is negatively
			// charged.
			if(!(initHCount[ai]==0 && initCharge[ai]>=0)){
			    return true;
			}
		    }
		}
	    }
	}
	return false;
    }

    private boolean isNMePyrroleType(int nInd){
	// Three cHtab entries include implicit H, so this is a neutral, H-free atom with three
	// connections.
	if(initHCount[nInd]==0 && cHtab[nInd].length==3 && initCharge[nInd]==0){
	    return true;
	}else{
	    return false;
	}
    }

    private void setGroupNumber(){
	// Indexed by atomic number, 0 to 138. Elements not listed have group 0. getGroupNumber throws
	// for any atno outside that range.
	gn = new int[139];
	gn[1]=1;
	gn[3]=1;
	gn[11]=1;
	gn[19]=1;
	gn[37]=1;
	gn[55]=1;
	gn[87]=1;
	gn[4]=2;
	gn[12]=2;
	gn[20]=2;
	gn[38]=2;
	gn[56]=2;
	gn[88]=2;
	gn[5]=3;
	gn[6]=4;
	gn[14]=4;
	gn[7]=5;
	gn[15]=5;
	gn[33]=5;
	gn[8]=6;
	gn[16]=6;
	gn[34]=6;
	gn[52]=6;
	gn[9]=7;
	gn[17]=7;
	gn[35]=7;
	gn[53]=7;
	gn[85]=7;
	gn[2]=8;
	gn[10]=8;
	gn[18]=8;
	gn[36]=8;
	gn[54]=8;
	gn[86]=8;
    }

    protected int getGroupNumber(int atno){	
	return gn[atno];
    }

    private void extendAccCount(){
	int k=0;
	int[] acc2 = new int [atomCount];
	boolean chk;
	for(int i=0; i<atomCount; i++){
	    chk=true;
	    if(isAcceptor(i)){
		acc2[k]=i; 
		k++;
		chk=false;
	    }
	    // An atom that is neither acceptor nor donor is added only if its valence shell is not
	    // full.
	    if(!isDonor(i)){
		if(chk){
		    if(isEmptyShell(i)){
			acc2[k]=i; 
			k++;
		    }
		}
	    }
	}
	aCount=k;
	Acceptors=new int[aCount];
	for(int i=0; i<aCount; i++){
	    Acceptors[i]=acc2[i];
	}
    }
    
    private boolean isVinil(int index){
	if(delocAble[index]==-1){
	    return false;
	}
	if(!(protonC[index]==7)){
	    return false;
	}
	for(int i=0; i<cHtab[index].length; i++){
	    int acAt = cHtab[index][i];
	    if(acAt>=atomCount){
		continue;
	    }
	    int bondOrder = getBond(index, acAt).getType();
	    // True when the N has a double or triple bond to a real atom.
	    if(bondOrder==2 || bondOrder==3){
		return true;
	    }
	}
	return false;
	
    }

    private boolean isEmptyShell(int index){
	if(delocAble[index]==-1){
	    return false;
	}
	int valEs = 0;
	// Shell electrons are 2 per lone pair, 2 per H, one per radical and 2 per bond order. Example:
	// BH3 gives 0+6+0 = 6, below 8, so it counts as empty.
	valEs=2*initLPCount[index]+2*initHCount[index]+initRCount[index];
	for(int i=0; i<cHtab[index].length; i++){
	    int acAt = cHtab[index][i];
	    if(acAt>=atomCount){
		continue;
	    }
	    int bondOrder = getBond(index, acAt).getType();
	    valEs+=2*bondOrder;
	}
	if(valEs < 8){
	    return true;
	}else if(valEs ==8){
	    // With a full octet, only a charge above +1 counts, or a ±1 charge on an element past
	    // fluorine in group 5 or higher.
	    if(initCharge[index]>1){
		return true;
	    }else if(!(initCharge[index]==0)){
		if(protonC[index]>9){
		    int gn = getGroupNumber(protonC[index]);
		    if(gn >=5){
			return true; //ONIUM 
		    }
		}
	    }
	}
	return false;
    }
    
    private void excludeRNO(){ //remove =N-O
	int[] isRNOProtAcc = new int[aCount];
	int aci=-1;
	MolBond b1;
	for(int i=0; i<aCount; i++){
	    aci = Acceptors[i];
	    // For a neutral four-connected N coded 1200, both the N and its double-bonded neighbour
	    // are removed from the acceptors.
	    if(protonC[aci]==7 && initCharge[aci]==0 && cHtab[aci].length==4){
		if(polarGroups.carboxy[aci]==1200){//RNO
		    for(int j=0; j<cHtab[aci].length; j++){
			int neib = cHtab[aci][j];
			if(neib>=atomCount){
			    continue;
			}
			b1 = getBond(neib, aci);
			if((b1.getType()==2)){
			    isRNOProtAcc[i]=-1; 
			    isRNOProtAcc[getAcceptorIndex(neib)] = -1;
			}
		    }
		}
	    }
	}
	
	int zeros = 0; 
	for(int i=0; i<aCount; i++){
	    if(isRNOProtAcc[i]==-1){
		zeros++;
	    }
	}
	int[] acc2 = new int[aCount-zeros];
	int j=0;
	for(int i=0; i<aCount; i++){
	    if(isRNOProtAcc[i]!=-1){
		acc2[j]=Acceptors[i];
		j++;
	    }
	}
	aCount = aCount-zeros;
	Acceptors = new int[aCount];
	for(int i=0; i<aCount; i++){
	    Acceptors[i] = acc2[i];
	}
    }


    private void extendDonAccCount(){
	int k=0;
	int[] don2 = new int[atomCount];
	for(int i=0; i<atomCount; i++){
	    // A radical atom is always a donor. It becomes an acceptor only if it is not also a donor.
	    if(!(initRCount[i]==0)){ //radicals
		don2[k]=i;
		k++;
	    }else{
		if(isDonor(i)){
		    don2[k]=i;
		    k++;
		}
	    }
	}
	dCount = k;
	Donors=new int[dCount];
	for(int i=0; i<dCount; i++){
	    Donors[i]=don2[i];
	}

	int[] acc2 = new int [atomCount];

	k=0;
	for(int i=0; i<atomCount; i++){
	    if(!(initRCount[i]==0)){ //radicals
		if(isAcceptor(i) && !isDonor(i)){
		    acc2[k]=i;
		    k++;
		}
	    }else{
		if(isAcceptor(i)){ 
		    acc2[k]=i;
		    k++;
		}
	    }
	}
	aCount=k;
	Acceptors=new int[aCount];
	for(int i=0; i<aCount; i++){
	    Acceptors[i]=acc2[i];
	}
    }
    
}
