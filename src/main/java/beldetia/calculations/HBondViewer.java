/*
 * Finds hydrogen bonds inside one molecule across its 3D conformers and groups them by conformer.
 * setMolecule copies the input and flags impossible valences. calcDACouples then adds hydrogens
 * and marks acceptors (atoms with lone pairs) and donors (electronegative atoms carrying
 * hydrogen). It also builds or reuses 3D coordinates and tests each acceptor–donor pair in each
 * conformer against distance, angle and ring-size limits. Accepted bonds collect in growable
 * tables, and conformers with an identical acceptor–hydrogen pattern are then reduced to one.
 * setTakeConformers only takes effect if called before calcDACouples, and the result getters read
 * tables that calcDACouples fills.
 */
package beldetia.calculations;

import beldetia.calculations.clean.Clean3D;
import beldetia.core.calculations.LonePairCounter;
import beldetia.core.spi.HydrogenizeIface;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class HBondViewer{	

	int[] LPCount;
	int[][] cHtab;
	int[][] bHtab;
	int[] dist;
	int[] sphere;
    int sphereSize;
	int[] pCount;
	int atomCount;
	Molecule molCopy;
	Molecule[] conformers;
	/**
	 * One row per accepted bond: column 0 acceptor, 1 donor, 2 conformer number and 4 the bonding
	 * hydrogen. Column 3 holds the conformer's bond count on that conformer's first row only, set
	 * by setBestHBondCouples, and zero elsewhere.
	 */
	int[][] HBondCouples;
    /**
     * Geometry for the same row of HBondCouples: column 0 donor–acceptor distance, 1
     * hydrogen–acceptor distance, 2 cosine of the donor–hydrogen–acceptor angle; columns 3 and 4
     * keep the -1.0 set in isHBondCondOK.
     */
    double[][] HBondParameters;
	String[] aSymbol;
	boolean criticalError;
	boolean[] isArom;
	double[][] xyz;
	final int UNKNOWN = -1;
	int[] don;
	/**
	 * Lone-pair count per atom; a nonzero entry marks an acceptor.
	 */
	int[] acc;
	int accCount;
	int donCount;
	int hBondCount;
	int conformerCount = 0;
	/**
	 * Hydrogen found by the last successful getHAdistance; storeHBond reads it, so storeHBond must
	 * follow isHBondCondOK for the same pair.
	 */
	int actH;
	/**
	 * Upper limits for donor–acceptor and hydrogen–acceptor distances, in the conformers'
	 * coordinate units.
	 */
	final double DA = 3.9;
	final double HA = 2.6;
	final double DHA = 90.0;
	final double HA_AA = 90.0;
	final double DH_AA = 90.0;	
	double DAdist;
	double HAdist;
	double DHAangle; 
	double H_A_AA;
	double D_H_AA;
	/**
	 * ConformerIndex and ADCoupleIndex are parallel: entry k gives the conformer number and the
	 * ADCouples row of the k-th kept conformer.
	 */
	int[] ConformerIndex;
	int[] ADCoupleIndex;
	/**
	 * Each row is a flat list of acceptor, hydrogen pairs, so its length is twice the bond count.
	 */
	int[][] ADCouples;
	/**
	 * Shared buffer returned by getADCoupleOfConformer; each call overwrites it.
	 */
	int[] AD;
	int confCount;
	boolean takeConformers = true;
	int initHBCount;

    public void setMolecule(Molecule mol){
		// Later steps aromatize and add hydrogens to molCopy, not to the molecule passed in.
		molCopy = mol.cloneMoleculeWithDocument();
	  	setCriticalErrorFlag();
    }

	public boolean getCriticalErrorFlag(){
		return criticalError;
	}
	
	public void setTakeConformers(boolean boo){
		takeConformers = boo;
	}
	
	public Molecule getConformer(int i){
		// i counts kept conformers, from 0 to getConformerCount()-1, and is mapped to the raw
		// conformer array.
		return conformers[ConformerIndex[i]];
	}
	
	public int getConformerCount(){
		return confCount;
	}

	public Molecule getMaxHBondedConformer(){
		if(confCount==0) return null;
		return getConformer(getMaxHBCIndex());
	}	
	
	public int getHBondCountOfConformer(int conf) {
		return ADCouples[ADCoupleIndex[conf]].length/2;
	}

	public int[] getADCoupleOfConformer(int conf, int couple){
		// Fills AD with the acceptor and the bonding hydrogen (column 4), not the donor atom; copy
		// the result before the next call.
		AD[0] = ADCouples[ADCoupleIndex[conf]][(couple*2)];
		AD[1] = ADCouples[ADCoupleIndex[conf]][(couple*2)+1];
		return AD;
	}

	/**
	 * When several conformers tie, the first one wins.
	 */
	private int getMaxHBCIndex(){
		int max = -1;
		int maxIdx = 0;
		int actual;
		for(int i=0;i<confCount;i++){
			actual = getHBondCountOfConformer(i);
			if(actual>max) {
				max = actual;
				maxIdx = i;
			}
		}
		return maxIdx;
	}

    public void calcDACouples(){
        if(criticalError) return;
        // initHBondSketcher must run first: it fills atomCount, cHtab and LPCount, which
        // setAcceptors and setDonors read.
        initHBondSketcher();
        setAcceptors();
        setDonors();
        // Starts with room for three bonds per conformer; for example two conformers give 6 rows,
        // and storeHBond raises this to 12 on the seventh bond.
        initHBCount = 3*conformerCount;
        HBondCouples = new int[initHBCount][5];
        HBondParameters = new double[initHBCount][5];
        AD = new int[2];
        hBondCount = 0;
        for(int confCnt=0; confCnt < conformerCount; confCnt++){
            // xyz is reloaded here, so every geometry helper below sees only the current
            // conformer.
            setConformerCoordinates(confCnt);
            for (int acceptor = 0; acceptor < atomCount; acceptor++) {
                if (acc[acceptor]!=0) {
                    for (int donor = 0; donor < atomCount; donor++) {
                        if (don[donor]!=0) {
                            // An atom can be both acceptor and donor, such as a hydroxyl oxygen,
                            // so pairing it with itself is skipped.
                            if (acceptor==donor) continue;
                            if (isHBondCondOK(acceptor, donor, confCnt)) {
                                storeHBond(acceptor, donor, confCnt);
                            }
                        }
                    }
                }
            }
        }
        setBestHBondCouples();
    }

	private void storeHBond(int acceptor, int donor, int conf) {
		// Skips the pair if its reverse (this donor as acceptor, this acceptor as donor) is
		// already stored for the same conformer, so a mutual pair counts once.
		if(isADHBondedYet(acceptor, donor, conf)) return;
		// Rejects the bond when the hydrogen is one to four bonds from the acceptor, so the ring
		// it closes would have at most five atoms; three bonds, for example, give a four-membered
		// ring.
		if(isFiveMemRing(acceptor, actH)) return;				
		// Both tables grow together through temporary copies, which keeps their rows aligned.
		if(hBondCount>=initHBCount){			
			int[][] sCouples = new int[initHBCount][5];
			double[][] sParams = new double[initHBCount][5];
			for(int i=0;i<initHBCount;i++){
				for(int j=0;j<5;j++){
					sCouples[i][j] = HBondCouples[i][j];
				}
				for(int j=0;j<5;j++){
					sParams[i][j] = HBondParameters[i][j];
				}
			}
			initHBCount += 6;
			HBondCouples = new int[initHBCount][5];
			HBondParameters = new double[initHBCount][5];
			for(int i=0;i<initHBCount-6;i++){
				for(int j=0;j<5;j++){
					HBondCouples[i][j] = sCouples[i][j];
				}
				for(int j=0;j<5;j++){
					HBondParameters[i][j] = sParams[i][j];
				}
			}
		}
		HBondCouples[hBondCount][0] = acceptor;
		HBondCouples[hBondCount][1] = donor;
		HBondCouples[hBondCount][2] = conf;
		HBondCouples[hBondCount][4] = actH;
		HBondParameters[hBondCount][0] = DAdist;
		HBondParameters[hBondCount][1] = HAdist;
		HBondParameters[hBondCount][2] = DHAangle;
		HBondParameters[hBondCount][3] = H_A_AA;
		HBondParameters[hBondCount][4] = D_H_AA;
        hBondCount++;
	}

	private boolean isADHBondedYet(int acceptor, int donor, int conf){
		for(int i=0;i<hBondCount;i++){
			if(HBondCouples[i][1] == acceptor){
				if(HBondCouples[i][0] == donor){
					if(HBondCouples[i][2] == conf) return true;
				}
			}
		}
		return false;
	}

    /**
     * Only a1 to a2 distances of one to four bonds give true; an unreached a2 gives false. The
     * loop variable atomCount hides the field of that name.
     */
    private boolean isFiveMemRing(int a1, int a2){
        int tmp;
        getAtomDistances(a1,6);
        boolean notFound = true;
        for(int atomCount=0; atomCount < sphereSize && notFound; atomCount++){
            tmp = sphere[atomCount];
            if(tmp == a2){
                int all = dist[tmp];
                notFound = false;
                if(all<5){
                    return true;
                }
            }
        }
        return false;
    }
	
	/**
	 * Works in three passes: count bonds per conformer, copy each conformer's acceptor–hydrogen
	 * pairs into ADCouples, then blank duplicate patterns.
	 */
	private void setBestHBondCouples(){		
		int cnt = 0;
		int[] usedConf = new int[conformerCount];
		for(int i=0;i<hBondCount;i++){			
			int tmpCnt = 0;
			int actConf = HBondCouples[i][2];
			// Only a conformer's first row gets a count, and the next loop skips rows whose count
			// is zero, so it visits each conformer once.
			if(usedConf[actConf]==1) continue;
			for(int j=0;j<hBondCount;j++){
				if(HBondCouples[j][2]==actConf)tmpCnt++;
			}
			usedConf[actConf] = 1;
			HBondCouples[i][3] = tmpCnt;
			cnt++;
		}
		
		ADCouples = new int[cnt][];
		int[] confVal = new int[cnt];
		int[][] couIdx = new int[cnt][];
		int cc = 0;

		for(int i=0;i<hBondCount;i++){
			int vall = HBondCouples[i][3];
			if(vall==0)continue;
			ADCouples[cc] = new int[vall*2];
			couIdx[cc] = new int[vall];
			int av = HBondCouples[i][2];
			confVal[cc] = av;
			int cx=0;
			int cxx=0;
			// Pairs are copied in storage order, which is the order the acceptor and donor loops
			// found them.
			for(int j=0;j<hBondCount;j++){
				if(HBondCouples[j][2]==av){
					couIdx[cc][cxx] = j;
					ADCouples[cc][cx] = HBondCouples[j][0];
					ADCouples[cc][cx+1] = HBondCouples[j][4];
					cx += 2;
					cxx++;
				}
			}
			cc++;
		}
		//choose conformerIndex
		for(int i=0;i<cnt;i++){
			int idx = ADCouples[i].length;
			for(int j=i+1;j<cnt;j++){
				int sameCounter = 0;
				// Groups match only when they hold the same pairs in the same positions. With
				// different lengths sameCounter stays 0, which never equals a length of at least
				// 2.
				if(ADCouples[j].length==idx){
					for(int k=0;k<idx;k++){
						if(ADCouples[j][k]==ADCouples[i][k])sameCounter++;
						else break;
					}
				}
				//choosing the better (the one with better HA_Angles) and deleting the other
				if(sameCounter==idx){
					double valOfI = 0.0;
					double valOfJ = 0.0;
					int dwi = idx/2;
					// Sums the angle cosines of each group; a smaller sum means angles closer to
					// 180 degrees. The group with the larger sum, or i on a tie, is filled with
					// -1.
					for(int k=0;k<dwi;k++){
						int CIF = couIdx [i][k];
						valOfI += HBondParameters[CIF][2];
						int CIF2 = couIdx [j][k];
						valOfJ += HBondParameters[CIF2][2];
					}
					int offer = (valOfJ>valOfI) ? j : i;					
					for(int m=0;m<ADCouples[offer].length;m++){
						ADCouples[offer][m] = -1;
					}
				}
			}
		}
		confCount = 0;
		for(int i=0;i<cnt;i++){
			// A leading -1 marks a blanked group, since acceptor indices are never negative.
			if(ADCouples[i][0]!=-1){
				confCount++;
			}
		}
		ConformerIndex = new int[confCount];
		ADCoupleIndex = new int[confCount];
		int cx = 0;
		for(int i=0;i<cnt;i++){
			if(ADCouples[i][0]!=-1){
				ConformerIndex[cx] = confVal[i];
				ADCoupleIndex[cx] = i;
				cx++;				
			}
		}
	}	

	/**
	 * Tests run cheapest first and stop at the first failure; the field values left behind are
	 * what storeHBond records.
	 */
	private boolean isHBondCondOK(int acceptor, int donor, int conf){
		DAdist = -1.0;
		HAdist = -1.0;
		DHAangle = -1.0;
		H_A_AA = -1.0;
		D_H_AA = -1.0;
		DAdist = getDAdistance(acceptor, donor);
		if(DAdist!=-1.0) {
			HAdist = getHAdistance(acceptor, donor);
			if(HAdist!=-1.0) {
				// The hydrogen must be nearer to the acceptor than the donor is.
				if(DAdist>HAdist){
					DHAangle = getDHAangle(donor, acceptor, actH);
					// A negative cosine means the angle at the hydrogen exceeds 90 degrees; a
					// straight donor–hydrogen–acceptor line gives -1.
					if(DHAangle<0.0){
						return true;
					}
				}				
			}
		}
		return false;
	}

	/**
	 * Returns -1.0 to reject the pair; the per-axis limit of 10 turns away far pairs before the
	 * square root is taken.
	 */
	private double getDAdistance(int acceptor, int donor) {
		double X = 10.0;
		double Y = 10.0;
		double Z = 10.0;
		double XX = 0.0;
		double YY = 0.0;
		double ZZ = 0.0;
		double distance = 0.0;
		XX = xyz[acceptor][0] - xyz[donor][0];
		double absXX = Math.abs(XX);
		if(absXX>X) return -1.0;
		YY = xyz[acceptor][1] - xyz[donor][1];
		double absYY = Math.abs(YY);
		if(absYY>Y) return -1.0;	
		ZZ = xyz[acceptor][2] - xyz[donor][2];
		double absZZ = Math.abs(ZZ);
		if(absZZ>Z) return -1.0;
		distance = Math.sqrt((XX*XX)+(YY*YY)+(ZZ*ZZ));
		if(distance>DA) return -1.0;
		return distance;
	}

	private double getHAdistance(int acceptor, int donor) {
		double X = 10.0;
		double Y = 10.0;
		double Z = 10.0;
		double XX = 0.0;
		double YY = 0.0;
		double ZZ = 0.0;
		double distance = 0.0;
		// Takes the first hydrogen neighbour of the donor within HA, not the nearest one, and
		// records it in actH; neighbour indices at or above atomCount are skipped.
		for(int idx=0;idx<cHtab[donor].length;idx++){
			int tmp = cHtab[donor][idx];
			if(tmp>=atomCount)continue;	
			if(!getSymbol(tmp).equals("H"))continue;
			XX = xyz[acceptor][0] - xyz[tmp][0];
			double absXX = Math.abs(XX);
			if(absXX>X) continue;
			YY = xyz[acceptor][1] - xyz[tmp][1];
			double absYY = Math.abs(YY);
			if(absYY>Y) continue;	
			ZZ = xyz[acceptor][2] - xyz[tmp][2];
			double absZZ = Math.abs(ZZ);
			if(absZZ>Z) continue;
			distance = Math.sqrt((XX*XX)+(YY*YY)+(ZZ*ZZ));
			if(distance>HA) continue;
			actH = tmp;
			return distance;
		}
		return -1.0;
	}

	/**
	 * Returns the cosine of the angle at the hydrogen, from the dot product of the
	 * donor-to-hydrogen and acceptor-to-hydrogen vectors, not the angle itself.
	 */
	private double getDHAangle(int don, int acc, int hydro) {
		double[] vUno = new double[3];
		double[] vDuo = new double[3];
		double skalar = 0.0;
		vUno[0] = xyz[hydro][0] - xyz[don][0];	
		vUno[1] = xyz[hydro][1] - xyz[don][1];	
		vUno[2] = xyz[hydro][2] - xyz[don][2];	
		vDuo[0] = xyz[hydro][0] - xyz[acc][0];
		vDuo[1] = xyz[hydro][1] - xyz[acc][1];
		vDuo[2] = xyz[hydro][2] - xyz[acc][2];
		double length_v1 = Math.sqrt(vUno[0]*vUno[0] + vUno[1]*vUno[1] + vUno[2]*vUno[2]);
		double length_v2 = Math.sqrt(vDuo[0]*vDuo[0] + vDuo[1]*vDuo[1] + vDuo[2]*vDuo[2]);
		skalar = vUno[0]*vDuo[0] + vUno[1]*vDuo[1] + vUno[2]*vDuo[2];
		return skalar/(length_v1*length_v2);		

	}
	
	/**
	 * Hydrogens are added before atoms are counted and conformers are built from this same
	 * molCopy, so atom indices in the tables, xyz and conformers line up.
	 */
	private void initHBondSketcher(){		
		molCopy.dearomatize();
		molCopy.aromatize(2);
		hydrogenize();
		atomCount = molCopy.getAtomCount();		
        cHtab = molCopy.createCHtab();
        bHtab = molCopy.createBHtab();
        pCount = new int[atomCount];
        aSymbol = new String[atomCount];
        isArom = new boolean[atomCount];
        for(int atCnt=0; atCnt<atomCount; atCnt++ ){
            MolAtom actAtom = molCopy.getAtom(atCnt);
            pCount[atCnt] = actAtom.getAtno();
            aSymbol[atCnt] = actAtom.getSymbol();
			isArom[atCnt] = actAtom.hasAromaticBond();
        }
		calcLP();
        calc3DConformers();
		xyz = new double[atomCount][3];
    }

	@Deprecated
	private void hydrogenize() {
		HydrogenizeIface hIface = (HydrogenizeIface)MarvinModule.load("beldetia.calculations.hydrogenize.HydrogenizeUtil", null);
		hIface.addHAtoms(molCopy, null);
	}
	
	private void calcLP() {
		LPCount = new int[atomCount];
		// The counter's array replaces the one allocated on the line above.
		LPCount = new LonePairCounter().getLonePairCount(molCopy);
	}
	
	private void setAcceptors() {
		acc = new int[atomCount];
		accCount = 0;
		for(int i=0;i<atomCount;i++){
            if (LPCount[i] != 0) {
                acc[i] = LPCount[i];
                accCount++;
            }
		}
	}
	
	private void setDonors() {
		don = new int[atomCount];
		for(int i=0;i<atomCount;i++){			
			MolAtom actual = molCopy.getAtom(i);
			int implH = actual.getImplicitHcount();
			// A donor needs an implicit or explicit hydrogen and a MolAtom.electronegOf value
			// above 25.
			if(implH != 0 || isExplicitHAdded(i)){
				if (MolAtom.electronegOf(pCount[i]) > 25) {
					don[i] += 1;
					donCount++;
				}
			}
		}
	}
	
	private boolean isExplicitHAdded(int atIdx){
		for(int i=0;i<cHtab[atIdx].length;i++){
			int actual = cHtab[atIdx][i];
            if (actual < atomCount) {
                String tmpSymbol = getSymbol(actual);
                if (tmpSymbol.equals("H")) return true;
            }
        }
		return false;
	}	
	
	public String getSymbol(int i){
        // Indices at or above atomCount are reported as hydrogen.
        if (i >= atomCount) return "H";
        else return aSymbol[i];
    }
	
	protected boolean isArA(int mIdx){		
		if(mIdx >= atomCount)return false;
		return isArom[mIdx];		
    }
	
	/**
	 * Only atoms already showing a valence error are checked: hydrogen above 1, atomic number up
	 * to 10 above 4 (except a nitrogen with a double bond), heavier atoms above 8. The first hit
	 * sets the flag and ends the scan, and calcDACouples then returns at once.
	 */
	protected void setCriticalErrorFlag(){
		criticalError = false;
		int atomCount = molCopy.getAtomCount();
		int valence, atno;
		MolAtom actAtom;
		for(int atCnt=0; atCnt<atomCount; atCnt++ ){
			actAtom = molCopy.getAtom(atCnt);
			if(actAtom.hasValenceError()){
				valence = actAtom.getValence();
				atno = actAtom.getAtno();
				if(atno==1){
					if(valence>1){
						criticalError = true;
						break;
					}
				}
				else if(atno<=10){
					if(valence>4){
						if(!isRNO(actAtom)){
							criticalError = true;
							break;	
						}
					}
				}
				else{
					if(valence>8){
						criticalError = true;
						break;
					}
				}
			}
		}
		return;
	}
	
	/**
	 * True for a nitrogen with at least one bond of type 2, which the valence check lets exceed
	 * four.
	 */
	private boolean isRNO(MolAtom ma){
		if(ma.getSymbol().equals("N")){
			int bonds = ma.getBondCount();
			for(int b=0; b<bonds; b++){
				if(ma.getBond(b).getType()==2) return true;
			}
		}	
		return false;
	}
	
    /**
     * Breadth-first search over cHtab from idx. dist holds bond counts (0 for idx itself and for
     * unreached atoms), and sphere lists reached atoms in visit order. With range 6, atoms up to
     * five bonds away are expanded, so reached atoms get distances 1 to 6.
     */
    private void getAtomDistances(int idx,int range){
        int drag;
        int rag, actIdx, actAtm, edgeIdx;
        boolean watch;
        actIdx = idx;
        sphereSize = 0;
        dist = new int[atomCount];
        sphere = new int[atomCount];
        for(int i=0;i<atomCount;i++){
            sphere[i] = -1;
        }
        watch = true;
        int ddx = 0;
        rag = 1;
        // Stops when the next atom to expand is range bonds away, or when no atoms are left in the
        // queue.
        while(((rag<range+1) & watch)){
            if (actIdx != -1) {
                drag = cHtab[actIdx].length;
                for (int i=0; i<drag; i++) {
                    edgeIdx = cHtab[actIdx][i];
                    if (edgeIdx < atomCount) {
                        if((dist[edgeIdx] == 0) & (edgeIdx != idx)){
                            dist[edgeIdx]=rag;
                            sphere[sphereSize]=edgeIdx;
                            sphereSize++;
                        }
                    }
                }
            }
            // sphere also serves as the queue: ddx is the read position, and a -1 slot means
            // nothing remains.
            if(sphere[ddx] != -1){
                actIdx=sphere[ddx];
                rag=dist[actIdx]+1;
            }
            else watch = false;
            ddx++;
        }
    }	
	
	private void setConformerCoordinates(int conf) {
		Molecule confo = conformers[conf];
		MolAtom atom;
		for(int i=0;i<atomCount;i++){
			atom = confo.getAtom(i);
			xyz[i][0] = atom.getX();
			xyz[i][1] = atom.getY();
			xyz[i][2] = atom.getZ();
		}
		
	}	

	/**
	 * With takeConformers set, conformers come from Clean3D; if that gives null, the molecule is
	 * first optimized in 3D and the generation is retried. Otherwise only a molecule already in 3D
	 * is used, as its own single conformer; a 2D one leaves zero conformers and so no bonds.
	 */
	private void calc3DConformers() {
		conformers = null;
		if(takeConformers){
			calcConformers(molCopy);
			if(conformers == null) {
                Clean3D clean3D = new Clean3D();
                clean3D.optimization3D(molCopy,"S4",null);
				calcConformers(molCopy);
			}
		}
		else{
            if(molCopy.getDim() == 3){
                conformers = new Molecule[1];
                conformers[0] = molCopy;
            }
		}
		conformerCount = (conformers!=null) ? conformers.length : 0;
	}
	
	private void calcConformers(Molecule molInp){
        Clean3D c3 = new Clean3D();
        conformers = c3.calcConformers(molInp);

    }   
	
}
