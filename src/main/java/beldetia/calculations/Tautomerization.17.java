package beldetia.calculations;

import beldetia.calculations.pka.Ionizer;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class Tautomerization {
    private Charge charge;
    private RingAnalyzer rings;
    private Ionizer ionizer;
    int[][] cHtab;
    int dCount;
    int aCount;
    protected int[][] tPath;
    int atomCount;
    int tautomerCount;
    int[] protonC;
    int Tmax=5000;
    int tCount;
    double[] tauRatio;
    int[][] tauND;
    double[] tauDist;
    int[] tauDistOrder;
    boolean majorTautomericFormAvailable;
    boolean pHTauDistAvailable;
    double pHLower=0, pHUpper=14;
    double pHStepSize=1;
    /**
     * Stores the pH dependent tautomeric distribution.
     * 1<sup>st</sup> index  : tautomer index
     * 2<sup>nd</sup> index  : microspecies index
     * 3<sup>rd</sup> index:
     *                 0 : MSDistr
     */
    double[][][] pHTauDistVal;
    /**
     * Stores the pH dependent tautomeric distribution.
     * 1<sup>st</sup> index  : tautomer index
     * 2<sup>nd</sup> index  : microspecies index
     */
    Molecule[][] pHTauDistMol;
    int[][] pHTauDistInfo;
    int sumMspCount;
    int domTauCount;
    boolean molSymmetry;
    int[] scIndx;
    boolean resonantMsFilltering;
    int isoStericIndex;
    private void calcTauDistr(){
        int i, j, m, n;
        i = 0;j = 0;n = 0;
        int k=0,l=0;
        int dtCount, tauORcount, verifCount;
        int tautCnt = getTCount();
        int[] nd=new int[3];
        // One slot per unordered pair: 4 tautomers give 6.
        dtCount = tautCnt*(tautCnt-1)/2;
        tauRatio = new double[dtCount];
        tauND = new int[dtCount][2];
        nd[0] = nd[1] = nd[2] = -1;
        tauORcount = verifCount = l = 0;
        boolean tauXRatioTrial = false;
        // pairwise tautomer ratios from the pKa values of the exchanging atoms
        for (i=0;i<tautCnt;i++){
            k = scIndx[i];
            Molecule m1 = getTMolecule(k);
            int fromt = k;
            // The clone is taken before aromatize, so getActADCouple compares the bond types of
            // the forms as returned by getTMolecule.
            Molecule tmf = m1.cloneMoleculeWithDocument();
            m1.aromatize(1);
            for (j=i+1;j<tautCnt;j++){
                k = scIndx[j];
                Molecule m2 = getTMolecule(k);
                int tot = k;
                Molecule tmt = m2.cloneMoleculeWithDocument();
                m2.aromatize(1);
                int atnd[] = getActADCouple(tmf,tmt);
                boolean noRatio = false;
                // When a pKa is NaN, or fewer than two atoms change, no row is written and l is
                // not advanced. Such a pair ends with neither a ratio nor a 0 placeholder.
                if (atnd != null){
                    if (atnd[0] != -1 && atnd[1] != -1){
                        int at = atnd[0];
                        int af = atnd[1];
                        double pKaRatio = 1.0;
                        calcpKa(m1,true,false,50,-10);
                        // This must follow calcpKa, because calcpKa replaces the ionizer.
                        // isoStericIndex comes from the first tautomer and still applies in
                        // getCorrFact after calcpKa(m2) has replaced the ionizer again.
                        setIsoSterType(af,ionizer);
                        double pKaF = ionizer.getpKa(af, -1);
                        if (Double.isNaN(pKaF)){
                            pKaRatio = 60;
                            noRatio =true;
                        } else {
                            calcpKa(m2,true,false,50,-10);
                            double pKaT = ionizer.getpKa(at, -1);
                            if (Double.isNaN(pKaT)){
                                pKaRatio = 60;
                                noRatio =true;
                            } else {
                                // Ratio of acid constants, 10^(pKaT - pKaF). For pKaF 4 and pKaT 6
                                // it is 1e-4/1e-6 = 100. The row is stored as {tot, fromt}, the
                                // reverse of the placeholder rows. The ratio reads as the
                                // population of tauND[l][0] over tauND[l][1], which is how
                                // setTauDist and getTauRatio use it.
                                pKaRatio = Math.pow(10,-pKaF)/Math.pow(10,-pKaT);
                                tauND[l][0] = tot;
                                tauND[l][1] = fromt;
                                pKaRatio = pKaRatio*getCorrFact(getDist(at,af,this.tCount),at,af,m2);
                                tauRatio[l] = pKaRatio;
                                l++;verifCount++;
                            }
                        }
                    }
                }else {
                    // A null couple (more than two atoms change, or both have protonC 6) gets a 0
                    // placeholder, to be filled later from chained ratios.
                    tauND[l][0] = fromt;
                    tauND[l][1] = tot;
                    tauRatio[l] = 0.0;
                    l++;
                    tauXRatioTrial = true;
                }
            }
        }
        tauDist = new double[tautCnt];
        tauDistOrder = new int[tautCnt];
        // Up to 10 rounds. Each round sorts so known ratios come first, fills each 0 from a
        // two-step chain through a third tautomer, then recounts. It stops early once no row is 0.
        // A 0 that no chain reaches stays 0.
        if (tauXRatioTrial){
            boolean doContinue = false;
            n = 10;
            for (i=0;!doContinue && i<n;i++){
                sortTauRatio(dtCount);
                setMissingTauRatio(dtCount,verifCount);
                verifCount = getExistingTauRatioCount(dtCount);
                if (verifCount==dtCount)
                    doContinue=true;
            }
        }
        if (l!=0){
            sortTauRatio(dtCount);
            for (i=0;i<tautCnt;i++){
                tauDistOrder[i] = getTauOrder(i,dtCount);
            }
            setTauOrder(tautCnt,dtCount);
            setTauDist(tautCnt,dtCount);
        }
        majorTautomericFormAvailable =true;
    }

    private void setIsoSterType(int nitr,Ionizer ionizer){
        isoStericIndex=0;
        if (ionizer.isOHACID(nitr)){
            setIsoSterCarboxyl(nitr,ionizer);
        } else if (ionizer.isNHACID(nitr)){
            setIsoSterEnAmine(nitr,ionizer);
        }
    }

    private void setIsoSterCarboxyl(int nitr,Ionizer ionizer){
        int htype[] = ionizer.getAcidicPKaType(nitr);
        int thType = htype[0];
        int thSetASCP = htype[7];
        int thAtom = htype[8];
        int thNBrAtom = htype[4];
        if (thType==13){
            if (rings.isInRing()[thAtom]){
                if (thSetASCP==3){
                    isoStericIndex =1;
                } else if (thSetASCP==33){
                    isoStericIndex =2;
                } else if (thNBrAtom !=-1){
                    if (isIsoSterNbExist(thNBrAtom,ionizer)){
                        isoStericIndex =3;
                    }
                }
            }
        }
    }

    private void setIsoSterEnAmine(int nitr,Ionizer ionizer){
        int thType = 0;
        int thProp = ionizer.getPolarGroups().groupProperty[nitr];
        if (thProp==8000){
            isoStericIndex =100;
        }
    }

    private boolean isIsoSterNbExist(int nbr,Ionizer ionizer){
        int i,at;
        boolean isAromNbExist = false;
        for (i=0;i<cHtab[nbr].length;i++){
            at = cHtab[nbr][i];
            // Entries at or beyond atomCount are skipped, so groupProperty is indexed only within
            // the atom range.
            if (at < atomCount){
                if (ionizer.getPolarGroups().groupProperty[at] == 8000){
                    isAromNbExist = true;
                    break;
                }
            }
        }
        return isAromNbExist;
    }

    /**
     * l is the number of bonds between the exchanging atoms, and 0 means no correction. For 1 to 3
     * bonds the factor decays: l=1 gives 0.989, l=3 gives about 0.928. For 4 or more bonds, only a
     * neutral atom with protonC 6 gets 1e-4. The isosteric multiplier applies in every case.
     */
    private double getCorrFact(int l, int at, int af, Molecule m2){
        double fact=1;
        if (l==0){}
        else if (l>=4){
            if (m2.getAtom(at).getCharge()==0){
                if (isCacc(at)){
                    fact =0.0001;
                }
            }
        }else {
            fact = 1.02060*Math.pow(2.718282,-0.03160*l);
        }
        switch (isoStericIndex){
            case 1: fact =fact*0.000002;break;
            case 2: fact =fact*0.000001;break;
            case 3: fact =fact*0.0001;break;
            case 100: fact =fact*0.000001;break;
        }
        return fact;
    }

    private boolean isCacc(int at){
        if (protonC[at]==6){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Rank = the number of tautomers more abundant than t, so 0 is the most abundant. A ratio of
     * exactly 1 counts for neither side, so equal tautomers share a rank. A 0 ratio in a row where
     * t comes first counts as the other tautomer being more abundant.
     */
    private int getTauOrder(int t, int dtCount){
        int i,k;
        int co=0;
        for (i=0;i<dtCount;i++){
            k = tauND[i][0];
            if (k==t){
                if (tauRatio[i]<1)
                    co++;
            } else {
                k = tauND[i][1];
                if (k==t){
                    if (tauRatio[i]>1)
                        co++;
                }
            }
        }
        return co;
    }

    private int getExistingTauRatioCount(int dtCount){
        int i,co;
        co=0;
        for (i=0;i<dtCount;i++){
            if (tauRatio[i]!=0)
                co++;
        }
        return co;
    }

    /**
     * Breaks ties between tautomers of equal rank. getTauRatio(i,j) > 1 means i is more abundant,
     * so j moves down or i moves up one step; otherwise the reverse. Which one moves depends on
     * whether the neighbouring rank is occupied. At most 10 passes run, so ties can remain.
     */
    private void setTauOrder(int tautCnt, int dtCount){
        int i,j,k,l,m,n,co;
        i = 0;j = 0;k=0;m=0;n=0;
        boolean doContinue = true;
        n = 10;
        scaleTauIndex(tautCnt);
        for (k=0;k<n;k++){
            if (doContinue){
                doContinue = false;
                for (i=0;i<tautCnt;i++){
                    l = tauDistOrder[i];
                    for (j=0;j<tautCnt;j++){
                        m = tauDistOrder[j];
                        if (j!=i){
                            if (l==m){
                                if (getTauRatio(i,j,dtCount)>1){
                                    if (m<=tautCnt-1){
                                        if (isPreviousTauOrderExist(m,tautCnt)){
                                            tauDistOrder[j]+=1;
                                        } else {
                                            if (!isPreviousTauOrderExist(m,tautCnt)){
                                                if (m != 0){
                                                    tauDistOrder[i]-=1;
                                                } else {
                                                    tauDistOrder[j]+=1;
                                                }
                                            } else {
                                                tauDistOrder[j]+=1;
                                            }
                                        }
                                    } else {
                                        tauDistOrder[i]-=1;
                                    }
                                    doContinue =true;
                                } else {
                                    if (m<=tautCnt-1){
                                        if (!isNextTauOrderExist(m,tautCnt)){
                                            tauDistOrder[i]+=1;
                                        } else {
                                            if (!isPreviousTauOrderExist(m,tautCnt)){
                                                if (m != 0){
                                                    tauDistOrder[j]-=1;
                                                } else {
                                                    tauDistOrder[i]+=1;
                                                }
                                            } else {
                                                tauDistOrder[i]+=1;
                                            }
                                        }
                                    } else {
                                        tauDistOrder[j]-=1;
                                    }
                                    doContinue =true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Renumbers each rank to the count of distinct lower ranks, closing gaps: {0,0,2,3} becomes
     * {0,0,1,2}. ppl is indexed by rank value, which stays below t because at most t-1 others can
     * be more abundant.
     */
    private void scaleTauIndex(int t){
        if (t==1){
            return;
        }
        int k, z;
        int[] ppl = new int[t];
        int[] ppm = new int[t];
        for (k=0;k<t;k++){
            z = tauDistOrder[k];
            int kk =0;
            for (int kkk=0;kkk<t;kkk++){
                kk = tauDistOrder[kkk];
                if (kk < z)
                    ppl[kk] = 1;
            }
            kk =0;
            for (int kkk=0;kkk<t;kkk++){
                if (ppl[kkk] == 1)
                    kk++;
            }
            z = z - kk;
            for (int kkk=0;kkk<t;kkk++){
                ppl[kkk] = 0;
            }
            ppm[k] = z;
        }
        for (k=0;k<t;k++){
            tauDistOrder[k] = tauDistOrder[k] - ppm[k];
        }
    }

    private boolean isPreviousTauOrderExist(int t, int tautCnt){
        int i,k;
        boolean isoExist = false;
        t-=1;
        for (i=0;i<tautCnt;i++){
            k = tauDistOrder[i];
            if (k==t){
                isoExist =true;
                break;
            }
        }
        return isoExist;
    }

    private boolean isNextTauOrderExist(int t, int tautCnt){
        int i,k;
        boolean isoExist = false;
        t+=1;
        for (i=0;i<tautCnt;i++){
            k = tauDistOrder[i];
            if (k==t){
                isoExist =true;
                break;
            }
        }
        return isoExist;
    }

    /**
     * The rank-0 tautomer is set to 100; with several at rank 0, the last is the reference. Others
     * are derived only from rows that pair directly with the reference, then all values are scaled
     * to percent. For example, reference 100 with rows {ref,B} of 4 and {C,ref} of 0.5 gives B 25
     * and C 50, which become 57.1, 14.3 and 28.6.
     */
    private void setTauDist(int t, int dtCount){
        int i,j,k,l,n;
        i = 0;j = 0;k=0;n=0;
        k=-1;
        for (i=0;i<t;i++){
            n = tauDistOrder[i];
            if (n==0){
                tauDist[i] = (double)100;
                k=i;
            }
        }
        for (i=0;i<dtCount;i++){
            l = tauND[i][0];
            if (l==k){
                j = tauND[i][1];
                tauDist[j] = tauDist[k]/tauRatio[i];
            }
            l = tauND[i][1];
            if (l==k){
                j = tauND[i][0];
                tauDist[j] = tauDist[k]*tauRatio[i];
            }
        }
        double sumdist=0;
        for (i=0;i<t;i++){
            sumdist +=tauDist[i];
        }
        for (i=0;i<t;i++){
            tauDist[i] = 100*tauDist[i]/sumdist;
        }
    }

    private void setMissingTauRatio(int dtCount, int verifCount){
        int i,fromt,tot;
        double tauRatioX;
        // Starts at verifCount. This relies on sortTauRatio having moved every positive ratio
        // ahead of the zeros.
        for (i=verifCount;i<dtCount;i++){
            if (tauRatio[i]==0){
                fromt = tauND[i][0];
                tot = tauND[i][1];
                tauRatioX = getMissingTauRatio(fromt,tot,verifCount);
                tauRatio[i] = tauRatioX;
            }
        }
    }

    private double getMissingTauRatio(int fromt,int tot,int verifCount){
        double specialMethod,lge= 0.0;
        specialMethod = getLargestTauRatio(fromt,tot,verifCount);
        lge = specialMethod;
        return lge;
    }

    /**
     * Chains two known rows, fromt-l and l-tot, and inverts a row stored the other way round:
     * ratio(f,t) = ratio(f,l)*ratio(l,t). For example, 4 and 0.5 give 2. Returns the largest chain
     * over all intermediates, or 0 if none exists. Only the first verifCount rows are scanned.
     */
    private double getLargestTauRatio(int fromt,int tot,int verifCount){
        int i, j, k, l, m;
        double lge=0.0,XRatioFW=0,XRatioFREV=-1,XRatioTW=0,XRatioTREV=-1;
        double XXRatioF=0.0,XXRatioT=0.0;
        k = -1;
        i=0;j=0;l=0;m=0;
        for (i=0;i<verifCount;i++){
            k = tauND[i][0];
            if (k==fromt){
                k = tauND[i][1];
                l = k;
                XRatioFW = tauRatio[i];
                XRatioFREV = (double)-1;
                for (j=0;j<verifCount;j++){
                    k = tauND[j][0];
                    if (k==l){
                        k = tauND[j][1];
                        if (k==tot){
                            XXRatioF=XRatioFW*tauRatio[j];
                            if (XXRatioF>lge)
                                lge = XXRatioF;
                        }
                    } else {
                        k = tauND[j][0];
                        if (k==tot){
                            k = tauND[j][1];
                            if (k==l){
                                XXRatioF=XRatioFW*(1/tauRatio[j]);
                                if (XXRatioF>lge)
                                    lge = XXRatioF;
                            }
                        }
                    }
                }
            } else {
                k = tauND[i][1];
                if (k==fromt){
                    k = tauND[i][0];
                    l = k;
                    XRatioFW = tauRatio[i];
                    XRatioFREV = (double)-1;
                    for (j=0;j<verifCount;j++){
                        k = tauND[j][0];
                        if (k==l){
                            k = tauND[j][1];
                            if (k==tot){
                                XXRatioF=(1/XRatioFW)*tauRatio[j];
                                if (XXRatioF>lge)
                                    lge = XXRatioF;
                            }
                        } else {
                            k = tauND[j][0];
                            if (k==tot){
                                k = tauND[j][1];
                                if (k==l){
                                    XXRatioF=(1/XRatioFW)*(1/tauRatio[j]);
                                    if (XXRatioF>lge)
                                        lge = XXRatioF;
                                }
                            }
                        }
                    }
                }
            }
        }
        return lge;
    }

    private double getTauRatio(int fromt, int tot, int dtCount){
        int fromt_1,tot_1,i;
        if (fromt==tot)
            return 1;
        for (i=0;i<dtCount;i++){
            fromt_1 = tauND[i][0];
            tot_1 = tauND[i][1];
            if (fromt==fromt_1 && tot == tot_1)
                return tauRatio[i];
            else if (fromt==tot_1 && tot == fromt_1)
                return 1/tauRatio[i];
        }
        return 0;
    }

    /**
     * Descending selection sort, which leaves zeros last. Because of >=, the last of several equal
     * ratios is picked, so equal rows may change order.
     */
    private void sortTauRatio(int dtCount){
        int fromt,tot,i,j,k;
        fromt=0;tot=0;
        double max;
        k=0;
        for (i=0;i<dtCount;i++){
            k = i;
            max = tauRatio[i];
            for (j=i+1;j<dtCount;j++){
                if (tauRatio[j]>=max){
                    k = j;
                    max = tauRatio[j];
                    fromt = tauND[j][0];
                    tot = tauND[j][1];
                }
            }
            if (k!=i){
                tauRatio[k] = tauRatio[i];
                tauRatio[i] = max;
                tauND[k][0] = tauND[i][0];
                tauND[k][1] = tauND[i][1];
                tauND[i][0] = fromt;
                tauND[i][1] = tot;
            }
        }
    }
    /**
     * Finds the donor/acceptor atom couple whose bond order differs between the two tautomers.
     * [0] atom with the higher bond order in the first molecule
     * [1] atom with the lower bond order in the first molecule
     * [2] -1, or 1 / 2 if the two atoms carry opposite charges in the first / second molecule
     * @return the atom couple, or null if more than two atoms differ or both atoms have proton count 6
     */
    public int[] getActADCouple(Molecule attm1,Molecule attm2){
        int i,j,at;
        int[] atnd=new int[3];
        atnd[0] = atnd[1] = -1;atnd[2]=-1;
        int atCount = dCount + aCount;
        int x=0;
        int actADBondOrder1=0, actADBondOrder2=0, atDB=0, atSB=0;
        // Compares the highest bond type of each donor/acceptor atom. x counts changed atoms. With
        // only one changed atom, both entries stay -1. A third changed atom returns null at once.
        for (i=0;i<atCount;i++){
            at = getDonAccAtom(i);
            MolAtom at1 = attm1.getAtom(at);
            MolAtom at2 = attm2.getAtom(at);
            actADBondOrder1 = getTauBondType(at1);
            actADBondOrder2 = getTauBondType(at2);
            if (actADBondOrder1!=actADBondOrder2){
                if (actADBondOrder1 > actADBondOrder2){
                    atDB = at;
                } else atSB = at;
                x++;
                if (x==2){
                    atnd[0] = atDB;
                    atnd[1] = atSB;
                } else if (x>2){
                    return null;
                }
            }
        }
        if (atnd[0] != -1 && atnd[1] != -1){
            if (protonC[atnd[0]] == 6 && protonC[atnd[1]] == 6){
                return null;
            } else {
                MolAtom m1 = attm1.getAtom(atnd[0]);
                MolAtom m2 = attm1.getAtom(atnd[1]);
                if (m1.getCharge()*m2.getCharge()<0)
                    atnd[2] = 1;
                else {
                    m1 = attm2.getAtom(atnd[0]);
                    m2 = attm2.getAtom(atnd[1]);
                    if (m1.getCharge()*m2.getCharge()<0)
                        atnd[2] = 2;
                }
            }
        }
        return atnd;
    }

    /**
     * Highest bond type in 1..4, or 0 if the atom has no such bond. Other types are ignored.
     */
    private int getTauBondType(MolAtom at){
        int bondCount = at.getBondCount();
        int ind =0;
        int bnd =0;
        int bond=0;
        for(bnd=0;bnd<bondCount;bnd++){
            ind = at.getBond(bnd).getType();
            if (ind>=1 && ind<=4){
                if (ind>bond){
                    bond = ind;
                }
            }
        }
        return bond;
    }

    /**
     * Scans the first dtCount tPath entries and stops at the first path whose ends are the two
     * atoms, in either order. Returns its bond count, i.e. entries minus one, so a 4-atom path
     * gives 3. Returns 0 when no path matches.
     */
    private int getDist(int at, int af, int dtCount){
        int i,x,y,clngt;
        clngt = 1000;
        y=0;
        for (i=0;y==0 && i<dtCount;i++){
            int ind=i;
            if (tPath[ind]!=null){
                x = tPath[ind].length;
                int inn = tPath[ind][0];
                int ouu = tPath[ind][x-1];
                if ((inn == at && ouu == af)||(ouu == at && inn == af)){
                    if (x<clngt){
                        clngt=x;
                        y=1;
                    }
                }
            }
        }
        if (y==0){
            return 0;
        }else {
            return clngt-1;
        }
    }

    /**
     * Each call makes a new Ionizer, so ionizer and molSymmetry always describe the last molecule
     * passed. Dearomatizing before aromatizing gives one aromatic form whatever the input. A
     * critical error is forwarded to charge and never cleared here.
     */
    private void calcpKa(Molecule undissolvedMolecule,boolean micropKaCalc,boolean microSpecies,double upperLimit,double lowerLimit){
        undissolvedMolecule.dearomatize();
        undissolvedMolecule.aromatize(1);
        ionizer = new Ionizer();
        ionizer.setpKaPrefixType(1);
        ionizer.setBasicpKaLowerLimit(lowerLimit);
        ionizer.setAcidicpKaUpperLimit(upperLimit);
        ionizer.setMolecule(undissolvedMolecule);
        ionizer.micropKaCalc= micropKaCalc;
        ionizer.setTautomerCalculationFlag(true);
        ionizer.setTautomerFlag(resonantMsFilltering);
        if (microSpecies){
            ionizer.calcMicroSpecies(); //calculate microSpecies with their distribution
        } else ionizer.calculatepKa(0.0);
        molSymmetry = ionizer.isSymmetric();
        if (ionizer.getCriticalErrorFlag())
            charge.setCriticalErrorFlag(true);
    }

    /**
     * Runs a single pH by setting lower = upper with step 0. Afterwards it restores 0, 14 and 1,
     * not the previous values.
     */
    private void calTaupHDistribution(double pHval){
        pHStepSize = 0;
        this.pHLower = pHval;
        this.pHUpper = pHval;
        calTaupHDistribution();
        pHStepSize = 1;
        this.pHLower =0;
        this.pHUpper =14;
    }

    /**
     * k ends as the number of tautomers processed. The check runs before each tautomer, so the
     * last one may push sumMspCount past Tmax. Microspecies are distributed at pHLower only.
     */
    private void calTaupHDistribution() {
        int t,k,l,n,m;
        t=getTCount();
        domTauCount =0;
        sumMspCount = 0;
        for (k=0;k<t;k++){
            domTauCount++;
        }
        setpH();
        n=0;
        pHTauDistVal = new double[domTauCount][][];
        pHTauDistMol = new Molecule[domTauCount][];
        pHTauDistInfo = new int[domTauCount][3];
        for (k=0;k<domTauCount;k++){
            if (sumMspCount<Tmax){
                Molecule m1=getTauDistMolecule(k);
                calcpKa(m1,false,true,200,-100);
                setSymmetryInfo();
                if (ionizer.getIonizableAtomCount() != 0){
                    ionizer.calcMsDistribution(pHLower);
                    m1.dearomatize();
                    setMolpHVaule(n,m1);
                    n++;
                } else {
                    m1.dearomatize();
                    setSingleMolpHValue(n,m1);
                    n++;
                }
            }else break;
        }
        if (tautomerCount!= 0){
            double sumDist=0;
            double mpopFromt;
            // Scales each tautomer's species so its reference species (slot 2, always 0 here)
            // equals tauDist[i]. For example, tauDist 60 with species 30 and 10 gives factor 2, so
            // 60 and 20. All species are then turned into percent together.
            for (int i=0;i<k;i++){
                mpopFromt = tauDist[i];
                l = pHTauDistInfo[i][2];
                mpopFromt = mpopFromt/pHTauDistVal[i][l][0];
                l = pHTauDistInfo[i][1] - pHTauDistInfo[i][0];
                for (int j=0;j<=l;j++){
                    pHTauDistVal[i][j][0] = mpopFromt* pHTauDistVal[i][j][0];
                    sumDist+=pHTauDistVal[i][j][0];
                }
            }
            for (int i=0;i<k;i++){
                l = pHTauDistInfo[i][1] - pHTauDistInfo[i][0];
                for (int j=0;j<=l;j++){
                    pHTauDistVal[i][j][0] = 100*pHTauDistVal[i][j][0]/sumDist;
                }
            }
        }
        if (sumMspCount==0){
            tautomerCount = sumMspCount;
            pHTauDistAvailable =true;
            return;
        }
        // From here on, tauDist and tautomerCount describe microspecies in the flattened order
        // given by pHTauDistInfo[i][0..1], not tautomers.
        tauDist = new double[sumMspCount];
        n=0;
        for (int i=0;i<k;i++){
            l = pHTauDistInfo[i][1] - pHTauDistInfo[i][0];
            for (int j=0;j<=l;j++){
                tauDist[n] = pHTauDistVal[i][j][0];
                n++;
            }
        }
        tautomerCount = sumMspCount;
        setShortIndex(tautomerCount);
        pHTauDistAvailable =true;
    }

    /**
     * With no ionizable atoms, the tautomer itself is the only species, at 100.
     */
    private void setSingleMolpHValue(int k,Molecule m1){
        int l=1;
        pHTauDistVal[k] = new double[l][3];
        pHTauDistMol[k] = new Molecule[l];
        pHTauDistInfo[k][0] = sumMspCount;
        pHTauDistInfo[k][1] = sumMspCount+l-1;
        pHTauDistMol[k][0]=m1;
        pHTauDistVal[k][0][0] =(double)100;
        pHTauDistInfo[k][2]=0;
        sumMspCount+=l;
    }

    /**
     * Two passes: the first counts kept species to size the arrays, the second fills them. Species
     * with degeneracy index 0, or deletable ones, are dropped, and each kept species is weighted
     * msDist*degeneracy. When none are kept, [1] = [0]-1, so later loops over it run zero times.
     */
    private void setMolpHVaule(int n,Molecule m1){
        int j,k,l,m;
        double msDist;
        l = ionizer.getMicroSpeciesCount();
        j=0;
        m=0;
        int[] part = new int[l];
        for (k=0;k<l;k++){
            part[k] = -1;
            if (getMspDegIndex(k)==0)continue;
            if (!isDeletAbleMsp(k)){
                part[k] = k;
                m++;
            }
        }
        pHTauDistVal[n] = new double[m][3];
        pHTauDistMol[n] = new Molecule[m];
        j=0;
        pHTauDistInfo[n][0] = sumMspCount;
        pHTauDistInfo[n][1] = sumMspCount+m-1;
        pHTauDistInfo[n][2] = 0;
        for (k=0;k<l;k++){
            if (part[k]!=-1){
                msDist=ionizer.getMsDist(k);
                int mspDegIndex = getMspDegIndex(k);
                if (mspDegIndex==0)continue;
                Molecule m2 = ionizer.getMicroSpecies(k);
                m2.dearomatize();
                pHTauDistMol[n][j] = m2;
                pHTauDistVal[n][j][0] = msDist*mspDegIndex;
                j++;
            }
        }
        sumMspCount+=m;
    }
}
