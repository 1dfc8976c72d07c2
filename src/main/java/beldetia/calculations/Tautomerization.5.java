package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.DataSgroup;




public class Tautomerization {
    boolean aromatizalj = true;
    Molecule oMol;
    MolAtom[] atomArray;

    private Charge charge;
    private PolarGroups polarGroups;
    private RingAnalyzer rings;

    int[][] cHtab;

    int[] Acceptors;
    int[] Donors;

    int[] DonAcc;

    int dCount;
    int aCount;

    int atomCount;

    int sphereSize;
    int[] delocAble;
    int[] sAtom;

    int[] initCharge;
    int[] protonC;

    int[] notSpontanDonor;
    int[] notSpontanAcceptor;

    boolean restrict;
    boolean chargeFlag;
    boolean chargeResonance = true;

    boolean getResStructures = false;

    int[] IslandIndex;

    int chgCount;

    boolean protectCharge = true;

    int exclAra;
    int exAra[];
    int oddAra[];
    int exclAli;
    int exAli[];

    int[] heteroD;
    int[] heteroA;

    boolean tSearch;

    int islandCount;
    int[] initExpHCount;

    boolean ketenAllowed = true;

    /**
     * Looks two bonds out from atom_i, skipping atom_i itself, and returns true as soon as such an
     * atom has groupProperty 4500 or 421 or carboxy 2. Neighbour indices at or above atomCount are
     * skipped here and throughout the class.
     */
    private boolean isDiAcetonLike(int atom_i){
        for(int i=0;i<cHtab[atom_i].length;i++){
            int nbb = cHtab[atom_i][i];
            if(nbb>=atomCount)
                continue;
            for(int j=0;j<cHtab[nbb].length;j++){
                int nb2 = cHtab[nbb][j];
                if(nb2>=atomCount||nb2==atom_i)
                    continue;
                if(polarGroups.groupProperty[nb2]==4500 ||
                        polarGroups.groupProperty[nb2]==421||polarGroups.carboxy[nb2] == 2)
                    return true;
            }
        }
        return false;
    }

    /**
     * Builds Donors and Acceptors from the polar group codes. An atom that passes isDonor is only
     * judged as a donor and is never also listed as an acceptor. The exclusion checks run before
     * the inclusion checks, so their order decides which code wins.
     */
    private void fixStableGroupsWithoutpKa(){
        // Both arrays are sized for the worst case and trimmed to dCount and aCount at the end.
        int[] tmpDonors = new int[atomCount];
        int[] tmpAcceptors = new int[atomCount];
        int dcnt,acnt;
        dcnt=acnt=0;
        for(int i=0;i<atomCount;i++){
            if(isDonor(i)){
                int grpprop = polarGroups.groupProperty[i];
                int crbx = polarGroups.carboxy[i];
                int grptype = polarGroups.groupType[i];

                if(isDBCarbon(i)&&!ketenAllowed)
                    continue;



                if(crbx == 1200 && cHtab[i].length==4 )
                        continue;

                if(grpprop == 422)
                    continue;

                if(crbx==1400)
                    continue;

                if(crbx==2)
                    continue;

                if(crbx == 1830)
                    continue;

                if(crbx==1700 && grpprop == 2)
                    continue;

                if(grptype==19||grptype==20)
                    continue;

                if(grpprop==500)
                    continue;

                if(crbx==700)
                    continue;

                if(crbx==600)
                    continue;

                if(crbx==100)
                    continue;

                if(crbx==1300)
                    continue;


                // For donors, groupProperty 600 is kept. For acceptors, the same code is dropped.
                if(grpprop==600)
                {tmpDonors[dcnt]=i; dcnt++;}
                else if(grpprop ==800)
                {tmpDonors[dcnt]=i; dcnt++;}
                else if(crbx==300 && grptype==870)
                {tmpDonors[dcnt]=i; dcnt++;}
                else if(crbx==300||crbx==1000||crbx==400||crbx==800)
                    continue;
                else if(crbx==200||crbx==500) {
                    // With groupProperty 409, the atom is kept only when it is aromatic, in a ring
                    // that is not stable, or next to such a ring.
                    if(grpprop==409) {
                        if ((isPartOfDelocAbleRing(i)))
                        {
                            tmpDonors[dcnt] = i;
                            dcnt++;
                        }
                    }
                    else {tmpDonors[dcnt] = i; dcnt++;}
                }
                else{tmpDonors[dcnt]=i; dcnt++;}
            }

            else if(isAcceptor(i)){
                int grpprop = polarGroups.groupProperty[i];
                int crbx = polarGroups.carboxy[i];
                int grptype = polarGroups.groupType[i];
                if(crbx == 1200 && cHtab[i].length==4 )
                    continue;

                if(grpprop == 422)
                    continue;

                if(crbx==1400)
                    continue;

                if(crbx==2)
                    continue;

                if(crbx == 1830)
                    continue;

                if(crbx==1700 && grpprop == 2)
                    continue;

                if(grptype==19||grptype==20)
                    continue;

                if(grpprop==500)
                    continue;


                if(crbx==100)
                    continue;

                if(crbx==1300)
                    continue;

                if(grpprop==600)
                    continue;

                if(crbx==700)
                    continue;

                if(crbx==600)
                    continue;

                else if(crbx==200||crbx==500) {
                    if (grpprop == 409) {
                        if ((!isPartOfDelocAbleRing(i)))
                            continue;
                    }
                    tmpAcceptors[acnt]=i; acnt++;
                }
                else if(crbx==300 && grptype==870)
                {tmpAcceptors[acnt]=i; acnt++;}
                else if(crbx==300||crbx==1000||crbx==400||crbx==800)
                    continue;
                else{tmpAcceptors[acnt]=i; acnt++;}
            }
            else
                continue;
        }
        dCount = dcnt;
        Donors = new int[dCount];
        for(int i=0;i<dCount;i++)
            Donors[i] = tmpDonors[i];
        aCount = acnt;
        Acceptors = new int[aCount];
        for(int i=0;i<aCount;i++)
            Acceptors[i] = tmpAcceptors[i];
    }

    /**
     * An aromatic atom always qualifies, and a ring atom qualifies unless its ring is stable. An
     * acyclic atom with protonC 7 never qualifies. Any other acyclic atom is decided by its first
     * neighbour that is aromatic or in a ring; later neighbours are not looked at.
     */
    private boolean isPartOfDelocAbleRing(int atom_ind){
        if(isArA(atom_ind))
            return true;
        if(rings.isInRing()[atom_ind])
            return !isStableRing(atom_ind);
        else if(protonC[atom_ind]==7)
            return false;
        for(int i=0;i<cHtab[atom_ind].length;i++){
            int nb = cHtab[atom_ind][i];
            if(nb>=atomCount)
                continue;
            if(isArA(nb))
                return true;
            if(rings.isInRing()[nb])
                return !isStableRing(nb);
        }
        return false;
    }

    /**
     * Drops every donor and acceptor whose notSpontanDonor and notSpontanAcceptor marks are both
     * -1. The survivors keep their order.
     */
    private void excludeNonSpontanDonAcc(){

        int[] tmp = new int[dCount];
        int n = 0;
        for(int i=0;i<dCount;i++){
            int atm = Donors[i];
            tmp[i] = atm;
            if((notSpontanDonor[atm] == -1) && (notSpontanAcceptor[atm] == -1)){
                tmp[i] = -1;
                n++;
            }
        }

        int dC_ = dCount - n;
        Donors = new int[dC_];
        int j = 0;
        for(int i=0;i<dCount;i++){
            if(tmp[i]!=-1){
                Donors[j] = tmp[i];
                j++;
            }
        }
        dCount = dC_;

        tmp = new int[aCount];
        n = 0;
        for(int i=0;i<aCount;i++){
            int atm = Acceptors[i];
            tmp[i] = atm;
            if((notSpontanDonor[atm] == -1) && (notSpontanAcceptor[atm] == -1)){
                tmp[i] = -1;
                n++;
            }
        }
        int aC_ = aCount - n;
        Acceptors = new int[aC_];
        j = 0;
        for(int i=0;i<aCount;i++){
            if(tmp[i]!=-1){
                Acceptors[j] = tmp[i];
                j++;
            }
        }
        aCount = aC_;
    }


    /**
     * True when every neighbour shares this atom's groupIndex. Neighbours with protonC 6 and four
     * connections are not checked.
     */
    private boolean isStableRing(int atom_ind){
        for(int i=0;i<cHtab[atom_ind].length;i++){
            int nb = cHtab[atom_ind][i];
            if(nb>=atomCount)
                continue;
            if(protonC[nb]==6 && cHtab[nb].length==4)
                continue;
            if(polarGroups.groupIndex[nb]!=polarGroups.groupIndex[atom_ind])
                return false;
        }
        return true;
    }

    /**
     * chgCount is the number of charged atoms. setChargeFlag sizes its keto buffer with it.
     */
    private void setInitCharge(){
        initCharge = new int[atomCount];
        chgCount = 0;
        for(int i=0;i<atomCount;i++){
            initCharge[i] = atomArray[i].getCharge();
            if(initCharge[i]!=0)
                chgCount++;
        }
    }


    /**
     * The early returns run in priority order: protectCharge blocks everything unless
     * getResStructures is set, and getResStructures then forces the flag on.
     */
    private void setChargeFlag(){
        int hasNegative,hasPositive,hasKeto;
        hasNegative=hasPositive=hasKeto=0;
        chargeFlag=false;

        if(protectCharge && !getResStructures)
            return;
        if(!chargeResonance)
            return;
        if(getResStructures){
            chargeFlag=true;
            return;
        }

        if(chgCount==0)
            return;

        int[] keto = new int[chgCount];
        for(int i=0;i<chgCount;i++)
            keto[i] = -1;
        int ketoCount = 0;

        // Only charged atoms next to a delocAble atom are considered. Positive atoms that are
        // neither donor nor acceptor are collected as keto atoms when they carry a multiple bond.
        for(int i=0;i<atomCount;i++){
            if(initCharge[i] == 0)
                continue;
            if(!isDelocNeighbours(i))
                continue;
            if(isDonor(i)||isAcceptor(i)) {
                chargeFlag = true;
                if (initCharge[i] < 0)
                    hasNegative = 1;
                else if (initCharge[i] > 0) {

                    // isDBonded also records the multiple-bonded neighbour through
                    // setActAtomIndex.
                    if (isDBonded(i)) {
                        hasPositive = 1;
                    }
                    else if (isEmptyShell(i))
                        hasPositive = 1;
                    else if(isVinil(i))
                        hasPositive = 1;
                }
            }
            else{
                if(initCharge[i]>0 && isDBonded(i)){
                    keto[ketoCount] = i;
                    ketoCount++;
                    hasKeto = 1;
                }
            }
        }
        // A negative donor or acceptor together with a keto atom turns the keto atoms into extra
        // acceptors.
        if(hasNegative!=0 && hasKeto!=0) {
            setAccPlusKeto(keto);
            chargeFlag = true;
            reduceDonAccCount();
            return;
        }
        if (hasPositive != 0) {
            chargeFlag = true;
            reduceDonAccCount();
            return;
        }
        if((hasPositive != 0)&&(hasNegative !=0)){
            if((hasPositive != 0)&&(hasNegative !=0)) {
                chargeFlag = true;
                reduceDonAccCount();
            }
            return;
        }

        chargeFlag=false;
        return;
    }

    /**
     * Appends the keto atoms after the existing acceptors; the -1 slots in keto are skipped.
     */
    private void setAccPlusKeto(int[] keto){
        int[] tmp = new int[atomCount];
        for(int i=0;i<aCount;i++)
            tmp[i] = Acceptors[i];
        int k = aCount;
        for(int i=0;i<chgCount;i++){
            if(keto[i]!=-1){
                tmp[k] = keto[i];
                k++;
            }
        }
        aCount = k;
        Acceptors = new int[aCount];
        for(int i=0;i<aCount;i++)
            Acceptors[i] = tmp[i];
    }



    /**
     * Returns true at the first in-range neighbour joined by a bond of type 2 or higher. As a side
     * effect, that neighbour is passed to setActAtomIndex.
     */
    private boolean isDBonded(int ai){

        for(int i=0;i<cHtab[ai].length;i++){
            int nb_i = cHtab[ai][i];
            if((nb_i<atomCount) && getBond(ai,nb_i).getType()>1) {
                setActAtomIndex(nb_i);
                return true;
            }
        }
        return false;
    }

    private boolean isDelocNeighbours(int atom_i){
        for(int i=0;i<cHtab[atom_i].length;i++){
            int nb = cHtab[atom_i][i];
            if(nb>= atomCount)
                continue;
            if(delocAble[nb]==1)
                return true;
        }
        return false;
    }

    /**
     * DonAcc holds the donors first, then the acceptors, so an index below dCount is a donor.
     */
    private void setDonAccArray(){
        int k=0;
        DonAcc = new int[dCount+aCount];
        for(int i=0;i<dCount;i++)
            DonAcc[k++] = Donors[i];
        int j=0;
        while(k<dCount+aCount){
            DonAcc[k] = Acceptors[j];
            k++;j++;
        }
    }

    /**
     * The steps repeat until a whole pass changes neither the donor and acceptor counts nor the
     * number of hetero marks. Setting _dC and _aC one above the counts forces at least one pass.
     */
    private void setDonAccIslands(){
        excludeSaturatedAliCarbonDonors();
        setDonAccArray();
        createSaturatedAliCarbonDonors();
        setDonAccArray();

        heteroD = new int[this.dCount];
        for(int i=0;i<this.dCount;i++)
            heteroD[i] = -1;
        heteroA = new int[this.aCount];
        for(int i=0;i<this.aCount;i++)
            heteroA[i] = Acceptors[i];


        int aC_,dC_,_aC,_dC;
        int aArr=0;
        int dArr=0;
        dC_=this.dCount;
        _dC=dC_+1;
        _aC=this.aCount+1;
        aC_=this.aCount;

        dC_ = this.dCount;
        aC_ = this.aCount;
        boolean bool=false;
        while( (dC_!=_dC) || (aC_!=_aC) || bool){


            _dC = this.dCount;
            _aC = this.aCount;
            setTrueHeteroDonor();
            addLatentCarbonAraAcceptors();


            // repeat each step until the donor count no longer changes
            int newD = this.dCount;
            int oldD = 0;
            // This loop does not run when dCount is 0, because oldD starts at 0. The two loops
            // below start oldD at newD + 1, so they always run at least once.
            while(newD!=oldD){
                oldD = this.dCount;
                addTerminalCarbonAliDonors();
                newD = this.dCount;
            }

            newD = this.dCount;
            oldD = newD + 1;
            while(newD!=oldD){
                oldD = this.dCount;
                addLatentCarbonAliDonors();
                newD = this.dCount;
            }

            newD = this.dCount;
            oldD = newD + 1;
            while(newD!=oldD){
                oldD = this.dCount;
                addLatentToluolCarbon3();
                newD = this.dCount;
            }


            dC_ = this.dCount;
            aC_ = this.aCount;
            int count = 0;
            for(int i=0;i<heteroA.length;i++)
                if(heteroA[i] != -1)
                    count++;

            int count2 = 0;
            for(int i=0;i<heteroD.length;i++)
                if(heteroD[i] != -1)
                    count2++;

            if(count == aArr && count2 == dArr)
                bool = false;
            else{
                bool = true;
                aArr = count;
                dArr = count2;
            }
        }

        this.exAli = new int[this.dCount+this.aCount];
        this.exclAli = 0;
        for(int i=0;i<this.dCount+this.aCount;i++)
            this.exAli[i] = -1;


        int _donAccC=dCount+aCount;
        int donAccC = _donAccC + 1;
        // The loop ends once a pass of excludeFalseDonAccAtom removes nothing. The removals made
        // by excludeTerminalDBondedAtom are only picked up by the next recount.
        while(_donAccC<donAccC) {
            donAccC = dCount + aCount;
            excludeFalseDonAccAtom();
            _donAccC = dCount + aCount;
            excludeTerminalDBondedAtom();
        }

        excludeFalseHeteroDonor();
        excludeFalseHeteroAraAcceptor();
        excludeLoneDA();
        setDonAccArray();

        setInitECount();
        setInitBonds();

        // With no donors or no acceptors, everything is cleared unless a ketene form is possible.
        if(dCount==0||aCount==0) {
            if (!isKetenCanExist(0))
                excludeAllDA();
        }
    }



    /**
     * Acceptors are matched against the islandCount field. The island argument is only passed on
     * to isKeteneCanBeFormed.
     */
    private boolean isKetenCanExist(int island){
        if(aCount!=0){
            for(int i=0;i<aCount;i++){
                int atom = Acceptors[i];
                if(!(IslandIndex[atom] == islandCount))
                    continue;
                if(!(protonC[atom] != 6))
                    continue;
                if(isHExist(atom)){
                    if(polarGroups.groupProperty[atom] == 3200)
                        return true;
                }
            }
        }
        if(isKeteneCanBeFormed(island))
            return true;

        return false;
    }

    /**
     * Needs, within the island, a multiple-bonded acceptor with implicit H and another
     * multiple-bonded acceptor with no implicit H and protonC other than 6.
     */
    private boolean isKeteneCanBeFormed(int island){
        if(aCount != 0){
            boolean two = false;
            boolean opt = false;
            for(int i=0;i<aCount;i++){
                int atom = Acceptors[i];
                if(!(IslandIndex[atom] == islandCount))
                    continue;
                if(isDBonded(atom)){

                    if(isHExist(atom))
                        opt = true;
                    else if (protonC[atom] != 6)
                        two = true;

                }
            }
            if(two && opt)
                return true;
        }
        return false;
    }

    /**
     * Counts implicit hydrogens only.
     */
    private boolean isHExist(int atom_i){
        if(oMol.getAtom(atom_i).getImplicitHcount() > 0)
            return true;
        else
            return false;
    }

    /**
     * Only the first exclAra entries are searched. Cleared entries hold -1 and never match an atom
     * index.
     */
    private int getExAraIndx(int atm){
        for(int i=0;i<this.exclAra;i++){
            if(this.exAra[i] == atm)
                return i;
        }
        return -1;
    }

    private boolean isExAraAtom(int atm){
        for(int i=0;i<this.exclAra;i++){
            if(this.exAra[i] == atm)
                return true;
        }
        return false;
    }

    private void excludeAllDA(){
        dCount=0; Donors = new int[0];
        aCount=0; Acceptors = new int[0];
        return;
    }

    /**
     * IslandIndex 0 means the atom has not been reached yet, -1 means it was rejected, and islands
     * are numbered from 1. Each new island grows from the first donor or acceptor still at 0.
     */
    private void setTauIslands(){

        this.tSearch = true;

        int dnac = dCount + aCount;
        islandCount = 0;
        boolean controllCnt = false;

        int origo = 0;

        clearFalseAraIslands();

        int[] ar = new int[dnac];
        for(int i=0;i<dnac;i++)
            ar[i] = getDonAccAtom(i);
        int i = 0;
        if(dnac != 0) {
            origo = ar[0];
            controllCnt = true;
            islandCount = 1;
        }

        while(controllCnt){
            restrict = false;
            calcDelocPath(origo,-1,-1);
            IslandIndex[origo] = islandCount;
            int acCount = 0;
            int doCount = 0;
            if(isDonor(origo))
                doCount++;
            if(isAcceptor(origo))
                acCount++;
            for(int k=0;k<this.sphereSize;k++){
                int ax = this.sAtom[k];
                if(isDonor(ax)){
                    IslandIndex[ax] = islandCount;
                    doCount++;
                }
                else if(isAcceptor(ax)){
                    IslandIndex[ax] = islandCount;
                    acCount++;
                }
                else
                if(isExcludedAtom(ax)){
                    if(isArA(ax)){
                        if(isOddAra(ax))
                            IslandIndex[ax] = islandCount;
                    }
                    else
                        IslandIndex[ax] = islandCount;
                }
            }

            // An island without both donors and acceptors, and with no possible ketene form, is
            // marked -1. Its number is then reused by the next island.
            if(((acCount == 0) || (doCount==0))&&(!isKetenCanExist(islandCount))) {
                for(int k=0;k<atomCount;k++) {
                    if (IslandIndex[k] == islandCount)
                        IslandIndex[k] =-1;
                }
                islandCount--;
            }
            controllCnt=false;
            i=0;
            while(i<dnac && controllCnt==false){
                if(IslandIndex[ar[i]] == 0) {
                    controllCnt=true;

                    origo = ar[i];
                    islandCount++;
                }
                i++;
            }
        }
        tSearch = false;

    }

    private boolean isOddAra(int atm){
        if(this.oddAra.length==0)
            return false;
        for(int i=0;i<this.oddAra.length;i++){
            if(this.oddAra[i] == atm)
                return true;
        }
        return false;
    }

    /**
     * Each aromatic atom's largest ring is handled once, since all of its atoms are marked in
     * atomIds. When every atom of that ring is in exAra, all of them are removed from exAra.
     */
    private void clearFalseAraIslands(){
        int[] atomIds = new int[atomCount];
        for(int i=0;i<atomCount;i++){
            if(!isArA(i))
                continue;
            if(atomIds[i] != 0)
                continue;
            int index = charge.getLargestAraRingIndex(i);
            if(index == -1)
                continue;
            int cnt = 0;
            for(int j=0;j<charge.aAtoms[index].length;j++){
                int atm = charge.aAtoms[index][j];
                atomIds[atm] = 1;
                if(isExAraAtom(atm))
                    cnt++;
            }
            if(cnt == charge.aAtoms[index].length){
                for(int j=0;j<charge.aAtoms[index].length;j++){
                    int atm = charge.aAtoms[index][j];
                    int indx = getExAraIndx(atm);
                    this.exAra[indx] = -1;
                }
            }
        }
    }

    /**
     * The bonding electron count is read per island before setAnyBondType runs. That call turns
     * in-island bonds into type 0, which would make the count wrong afterwards.
     */
    private void createDataSgroups(){
        int[] expHT;

        for(int i=0;i<islandCount;i++){
            MolAtom[] ato = getIslandMolAtoms(i+1);
            DataSgroup ds = new DataSgroup(oMol);
            int hc=0;
            int tc=0;
            for(int j=0;j<ato.length;j++){
                oMol.setSgroupParent(ato[j],ds,true);
                int ind = oMol.indexOf(ato[j]);
                if(!(isDonor(ind)||isAcceptor(ind)||initExpHCount[ind]!=0))
                    continue;
                expHT = getExpHDTCountTypes(initExpHCount[ind]);
                hc += expHT[1] + expHT[4];
                tc += expHT[0] + expHT[5];
                removeIsotopeHydrogens(expHT,ind);
            }
            ds.setFieldName("BEC");
            String max = String.valueOf(getBondingElectronCount(i+1));
            // The data has the form <electrons>e<h>D<t>T; for example, 6e1D0T.
            ds.setData( max + "e" + String.valueOf(hc) + "D" + String.valueOf(tc) + "T" );
        }
        setAnyBondType();
        chgBack();
        setExplicitHydrogens(oMol,-1);
    }

    /**
     * Subtracts the digits taken from the packed count with weights 1, 10, 10000 and 100000. For
     * example, expHT[0]=1 and expHT[1]=2 subtract 21.
     */
    private void removeIsotopeHydrogens(int[] expHT,int ind){
        initExpHCount[ind] += -100000*expHT[5] - 10000*expHT[4] - 10*expHT[1] - expHT[0];
    }

    /**
     * Every bond inside the island is seen from both ends, so it counts twice. For example, a
     * two-atom island joined by one double bond gives 2*2 = 4. A bond leaving the island adds its
     * type minus 1, so single bonds add 0. Inside the island, bond types other than 1 to 3 add
     * nothing.
     */
    private int getBondingElectronCount(int ind){

        int b1C=0;
        int b2C=0;
        int b3C=0;
        int hnsz=0;
        for(int j=0;j<atomCount;j++){
            if(IslandIndex[j]!=ind)
                continue;

            for(int k=0;k<cHtab[j].length;k++){
                int nb = cHtab[j][k];
                if(nb >= atomCount)
                    continue;

                if(IslandIndex[nb] == ind){
                    switch(getBond(nb,j).getType()){
                        case 1:
                            b1C++;
                            break;
                        case 2:
                            b2C++;
                            break;
                        case 3 :
                            b3C++;
                            break;
                    }
                }
                else{
                    int t = getBond(nb,j).getType();
                    hnsz += (t-1);
                }
            }
        }
        return hnsz + 1*b1C + 2*b2C + 3*b3C;
    }

    /**
     * Atoms are returned in index order.
     */
    private MolAtom[] getIslandMolAtoms(int idx){
        int cnt = 0;
        int id=0;
        for(int i =0;i<atomCount;i++){
            if(IslandIndex[i] == idx)
                cnt++;
        }
        MolAtom[] appom = new MolAtom[cnt];
        for(int i=0;i<atomCount;i++){
            if(IslandIndex[i] == idx){
                appom[id] = oMol.getAtom(i);
                id++;
            }
        }

        return appom;
    }

    /**
     * Optionally aromatizes first. Bonds with both ends in the same island become type 0. Outside
     * the islands, aromatic atoms with protonC other than 6 that pass isParDearaAtom get type 1
     * bonds to their aromatic neighbours. This else branch repeats once per island, with the same
     * result each time.
     */
    private void setAnyBondType(){
        if(aromatizalj)
            oMol.aromatize(2);
        for(int k=0;k<islandCount;k++){
            for(int i=0;i<atomCount;i++){
                if(IslandIndex[i]==k+1){
                    MolAtom ai = oMol.getAtom(i);
                    for(int  j=0;j<ai.getBondCount();j++){
                        MolBond bid = ai.getBond(j);
                        MolAtom bas =  bid.getOtherAtom(ai);
                        int nbi = oMol.indexOf(bas);
                        if(IslandIndex[nbi]==k+1){
                            bid.setType(0);
                        }
                    }
                }
                else{
                    if(isArA(i) && protonC[i] != 6){
                        if(isParDearaAtom(i)){
                            MolAtom ai = oMol.getAtom(i);
                            for(int  j=0;j<ai.getBondCount();j++){
                                MolBond bid = ai.getBond(j);
                                MolAtom bas =  bid.getOtherAtom(ai);
                                if(isArA(oMol.indexOf(bas)))
                                    bid.setType(1);
                            }
                        }
                    }
                }
            }
        }
        return;
    }

    /**
     * Type 0 bonds are the ones setAnyBondType writes inside islands.
     */
    private boolean isAnyBonded(int ind){
        MolAtom ai = oMol.getAtom(ind);
        for(int  j=0;j<ai.getBondCount();j++){
            MolBond bid = ai.getBond(j);
            if(bid.getType()==0)
                return true;
        }

        return false;
    }

}
