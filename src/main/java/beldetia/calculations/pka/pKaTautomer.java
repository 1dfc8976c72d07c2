/*
 * Estimates macroscopic acidic and basic pKa values of a molecule by combining microscopic pKa
 * values over its tautomers, weighting each protonation step by how abundant the tautomers
 * involved are. There are two ways to run it. Set a molecule and call calcpKaFromDomTau, which
 * regenerates the dominant tautomers at each integer pH from 0 to 14. Or append tautomers with
 * their distribution values through setMoleculeWithDistribution and call
 * calcpKaFromGivenDistribution, which runs three passes over that fixed set. Each pass counts
 * hydrogens per tautomer, rescales the distribution to percentages within each hydrogen count,
 * pairs tautomers that differ by one proton on one atom, shifts that atom's Ionizer pKa by the log
 * ratio of the pair's percentages, and folds the median per hydrogen level into acid and base
 * sums. All intermediate data lives in shared fields, so a calculation must finish before
 * getpKaCount, getpKa and getpKaType are read.
 */
package beldetia.calculations.pka;

import beldetia.calculations.Charge;
import beldetia.calculations.Tautomerization;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.core.calculations.LonePairCounter;
import beldetia.formats.MolExporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.StringTokenizer;

public class pKaTautomer {

    /**
     * Input molecule for calcpKaFromDomTau; it is handed to a new tautomer generator at every pH
     * step.
     */
    Molecule mol;
    Molecule molCopy;
    Molecule canRes;
    Molecule actMol;

    /**
     * Tautomers of the current pass, indexed together with dom (raw distribution values), mDom
     * (percentages within a hydrogen-count group) and hCount (total hydrogens); all four must have
     * the tautomer count as length before calcMixedpKa runs.
     */
    Molecule m[];
    double dom[];
    double mDom[];

    Tautomerization tauGen;
    Tautomerization tauCan;
    LonePairCounter LPc;
    Charge charge;

    Ionizer iony;
    PKaLargeModel proteinIonization;

    double sumdChgn[][];
    double sumdChgp[][];


    int ionState[][];

    
    int hCount[];

    /**
     * Highest and lowest total hydrogen counts seen, reset at the start of each calculation and
     * only widened by setEffectivChargeCount, so they span every pass of one run; nmin starts at
     * 1000 so any tautomer with fewer hydrogens lowers it.
     */
    int pmax = 0;
    int nmin = 1000;

    /**
     * Side outputs of isThesameAtomDiff, the index of the atom whose charge differs and 1 or -1
     * for the pair type; calcMixedpKa reads them right after that call, so the call order matters.
     */
    int actType;
    int actAtom;

    /**
     * Pass counter; phstep is the number of passes, 15 for generated tautomers and 3 for a given
     * distribution.
     */
    int step;

    /**
     * AciType and (Acid or Base) atom coresponding pKa value for each dominant tautomer
     */
    double ka[][][];

    /**
     * Macroscopic pKas and weighted percent distribution
     */
    double pKa[][];

    /**
     * Macroscopic pKas pKa-x and weighted percent distribution  
     */
    double pKaSum[][][];

    /**
     * Per hydrogen level, the acid (column 0) and base (column 1) value of the current pass, or
     * NaN when that level produced nothing in it.
     */
    double pKares[][];

    /**
     * Running sums of pKares over all passes, NaN until a level first contributes, with
     * pKaResCount holding how many passes contributed; only 8 levels are kept, and a level never
     * hit stays NaN after the final division because NaN divided by zero is NaN.
     */
    double pKaResult[][];
    int pKaResCount[][];

    /**
     * pKa shifts for each macropKa
     */
    double shifts[][];

    /**
     * Number of macroscopic pKas
     */
    int pKaCount[];

    int phstep;

    /**
     * Append buffers for setMoleculeWithDistribution, sized 1000 by initCalc; ucount is the number
     * of filled slots and start tells whether they belong to a batch still being filled.
     */
    Molecule uM[];
    double uD[];

    boolean start=false;

    int ucount=0;

    /**
     * Number of non-NaN acid and base cells in pKaResult, each level counted once when it first
     * gets a value.
     */
    int acidCount=0;
    int baseCount=0;


    /**
     * Type for getpKaType() function to specify an acidic pKa value.
     *
     * @see #getpKaType(int)
     */
    public static final int ACID = 0;

    /**
     * Type for getpKaType() function to specify a basic pKa value.
     *
     * @see #getpKaType(int)
     */
    public static final int BASE = 1;

    /**
     * Type for getpKaType() function to specify an unknown type of a pKa value.
     *
     * @see #getpKaType(int)
     */
    public static final int UNKNOWN = -1;

    /**
     * Gets the number of returned pKa values.
     *
     * @return the number of pKa values
     * @see #getpKa(int)
     */
    public int getpKaCount() {
        // Equals the number of non-NaN cells in pKaResult after a calculation, which getpKa and
        // getpKaType rely on.
        return acidCount + baseCount;
    }

    /**
     * Gets the indexed pKa value of the molecule.
     *
     * @param index the index of the value in the array of returned pKa values
     * @return returns the indexed pKa value of the molecule
     * @see #getpKaCount()
     */
    public double getpKa(int index) {
        // Indices run over levels 0 to 7, acid cell before base cell, skipping NaN cells; with an
        // acid and a base at level 0 and an acid at level 2, index 2 returns the level 2 acid, and
        // a negative or too large index gives NaN.
        int act = 0;
        if (index < acidCount + baseCount) {
            for (int i = 0; i < 8; i++) {
                if (!Double.isNaN(pKaResult[i][0])) {
                    if (act == index) {
                        return pKaResult[i][0];
                    }
                    act++;
                }
                if (!Double.isNaN(pKaResult[i][1])) {
                    if (act == index) {
                        return pKaResult[i][1];
                    }
                    act++;
                }
            }
        }
        return Double.NaN;
    }

    /**
     * Gets the type of the indexed pKa value. 
     *
     * @param index the index of the value in the array of returned pKa values
     * @return  the {@link #ACID ACID} value for acidic pKa, {@link #BASE
     *          BASE} value for basic pKa, or {@link #UNKNOWN UNKNOWN} in case
     *          of an invalid index; see {@link #getpKaCount()}
     * @see #getpKaCount()
     */
    public double getpKaType(int index) {
        // Walks the cells in the same order as getpKa, so equal indices describe the same value;
        // the type is returned as a double.
        int act = 0;
        if (index < acidCount + baseCount) {
            for (int i = 0; i < 8; i++) {
                if (!Double.isNaN(pKaResult[i][0])) {
                    if (act == index) {
                        return ACID;
                    }
                    act++;
                }
                if (!Double.isNaN(pKaResult[i][1])) {
                    if (act == index) {
                        return BASE;
                    }
                    act++;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * Inserts a molecule with its distribution value in a distribution structure.
     *
     * @param   m       the molecule
     * @param   dis     the distribution value of the molecule
     */
    public void setMoleculeWithDistribution(Molecule m ,double dis)
    {
        // A new batch is started only if the previous one was consumed by
        // calcpKaFromGivenDistribution; otherwise the molecule is appended.
        initCalc();

        uM[ucount]=m;
        uD[ucount]=dis;


        ucount++;
    }

     /**
     * Calculates the statistical macropKa value from the distribution structure.
     *
     */
    public void calcpKaFromGivenDistribution()
    {
        // Copies exactly ucount entries so the pass arrays have the tautomer count as their
        // length, which the per-tautomer loops expect.
        m=new Molecule[ucount];
        dom=new double[ucount];

        for(int i=0;i<ucount;i++) {
            m[i]=uM[i];
            dom[i]=uD[i];
        }

          // With an empty batch no result arrays are rebuilt, so results of an earlier calculation
          // stay readable; start is cleared either way so the next setMoleculeWithDistribution
          // call begins a new batch.
          if (ucount!=0) TaupKamodelWithForcedData();
          start=false;
    }

    /**
     * Runs three passes over the same given tautomers, so pmax and nmin stay fixed; pKaSum is
     * allocated once and not cleared between passes, so each collectpKaResult call divides the
     * accumulated sums by the accumulated counts.
     */
    private void TaupKamodelWithForcedData()
    {
        double pH=0;
        double pHmax;
        pHmax=7;

        step=0;
        phstep=3;
        pmax=0;
        nmin=1000;

        acidCount=0;
        baseCount=0;

        pKares=new double [8][2];
        pKaSum=new double [8][2][2];
        pKaResult=new double [8][2];
        pKaResCount=new int [8][2];
        
        for(int i=0;i<8;i++) {
            pKaResult[i][0]=Double.NaN;
            pKaResult[i][1]=Double.NaN;            
        }

        while (step<phstep) {
            setEffectivChargeCount(ucount);
            setArtificalDomDist(ucount);
            calcMixedpKa(ucount);
            collectpKaResult(pH);

            pH=pH+pHmax;
            step++;
        }

     // Turns the sums into means over the passes in which each level contributed.
     for(int i=0;i<8;i++) {
         pKaResult[i][0]=pKaResult[i][0]/(pKaResCount[i][0])   ;
         pKaResult[i][1]=pKaResult[i][1]/(pKaResCount[i][1])   ;
     }
    }

    private void initCalc()
    {
     // The buffers are created on the first call after a calculation, so later calls keep
     // appending; at most 1000 molecules fit.
     if (!start)
        {
            uM=new Molecule[1000];
            uD=new double[1000];
            ucount=0;
        }
        start=true;
    }

    /**
     * Sets the input molecule.
     *
     * @param m the input molecule
     */

    public void setMolecule(Molecule m) {
        this.mol=m;
    }

    /**
     * Calculates the statistical macropKa value from the sum of the contributions of available tautomer microstructures.
     *
     */
    public void calcpKaFromDomTau()
    {
        runpKaTautomerMethod1();
    }

    /**
     * Calculates the statistical macropKa value from the sum of contribution of all tautomer microstructures.
     *
     */

    private void runpKaTautomerMethod1()
    {
        pKaTauotmerMethod2();
    }

    /**
     * Each of the 15 passes regenerates the dominant tautomers at pH 0, 1, ..., 14 with a minimum
     * tautomer value of 1e-15, and pKaSum is reallocated per pass so collectpKaResult sees only
     * that pass; the per-pass results are averaged at the end.
     */
    private void pKaTauotmerMethod2()
    {



        double pH=0;

        //prepare the environment

        step=0;
        acidCount=0;
        baseCount=0;
        phstep=15;
        pmax=0;
        nmin=1000;

        pKares=new double [8][2];
        pKaSum=new double [8][2][2];
        pKaResult=new double [8][2];
        pKaResCount=new int [8][2];

        for(int i=0;i<8;i++) {
            pKaResult[i][0]=Double.NaN;
            pKaResult[i][1]=Double.NaN;
        }

        while (step<phstep) {

            //do the calculation
            pKaSum=new double [8][2][2];

            tauGen=new Tautomerization();
            tauGen.setMolecule(mol);
            tauGen.setpH(pH);
            tauGen.setTauMinValue(1e-15);
            tauGen.calcDominantTautomerDistribution();
            // The count is read once so m and dom get matching lengths.
            int tauCount=tauGen.getTCount();
            dom = new double[tauCount];
            for(int i = 0; i < tauGen.getTCount(); i++)
                dom[i] = tauGen.getTauDistribution(i);

            m = new Molecule[tauCount];
            for(int i = 0; i < tauCount; i++)
                m[i] = tauGen.getTMolecule(i);


            // Order matters: hCount and the widened pmax and nmin feed setArtificalDomDist, whose
            // mDom feeds calcMixedpKa, whose pKaSum is read by collectpKaResult.
            setEffectivChargeCount(tauCount);
            setArtificalDomDist(tauCount);
            calcMixedpKa(tauCount);
            collectpKaResult(pH);

            //increase pH
            pH=pH+1.0;
            step++;
        }

        for(int i=0;i<8;i++) {
            pKaResult[i][0]=pKaResult[i][0]/(pKaResCount[i][0]);
            pKaResult[i][1]=pKaResult[i][1]/(pKaResCount[i][1]);
        }
    }



     /**
      * pKaSum[i][t] holds a sum in slot 0 and a count in slot 1 for level i and type t (0 acid, 1
      * base); their quotient is the mean, or NaN when the count is zero.
      */
     private void collectpKaResult(double pH)
    {
    double pKam;
    double pKab;

     //do the calculation based on the reference tautomer state

          for (int i=0;i < 8;i++)
            {
            //calculate tot pKa and weighted distribution

            pKam=pKaSum[i][0][0];
            pKab=pKaSum[i][0][1];

            if (pKab!=0) pKares[i][0]=pKam/pKab;
            else
            pKares[i][0]=Double.NaN;

            pKam=pKaSum[i][1][0];
            pKab=pKaSum[i][1][1];

              if (pKab!=0) pKares[i][1]=pKam/pKab;
              else
            pKares[i][1]=Double.NaN;

            }


          // Results are accumulated over pH steps and divided by pKaResCount at the end; acidCount
          // and baseCount count each level once, at its first hit.
          for (int i=0;i<8;i++)
            {
              if (!Double.isNaN(pKares[i][0]))
              {
            if (Double.isNaN(pKaResult[i][0])) { pKaResult[i][0]=0; acidCount++; }
            
            pKaResult[i][0]+=pKares[i][0];
            pKaResCount[i][0]++;
              }
              if (!Double.isNaN(pKares[i][1]))
              {
             if (Double.isNaN(pKaResult[i][1])) { pKaResult[i][1]=0; baseCount++; }

            pKaResult[i][1]+=pKares[i][1];
              pKaResCount[i][1]++;
              }
            }
           
     }



            private void setEquivalentStructures(int tCount)
             {
                 boolean isRes;

                 for(int j=0;j<tCount-1;j++)
                 {
                     for(int k=j+1;k<tCount;k++)
                     {
                         if (dom[k]!=0)
                         {
                             isRes=isResCouple(m[j],m[k]);
                             if (isRes)
                             {
                                 dom[j]=dom[j]+dom[k];
                                 dom[k]=0;
                             }
                         }
                     }
                 }
             }

               private boolean isResCouple(Molecule a,Molecule b)
            {
                boolean isCouple=false;
                Molecule m1,m2;

                m1=a.cloneMoleculeWithDocument();
                m2=b.cloneMoleculeWithDocument();

                Hydrogenize.removeHAtoms(m1,MolAtom.ALL_H);
                Hydrogenize.removeHAtoms(m2,MolAtom.ALL_H);

                m1.aromatize(2);
                m2.aromatize(2);

                if (isIdentical(m1,m2)) isCouple=true;

                return(isCouple);
            }


 private int setTauChg(Molecule MRef,int c)
  {
     int acount=MRef.getAtomCount();
     MolAtom ma;

     int pchg=0;
     int nchg=0;

     int chg;
     int hcnt;
     for(int i=0;i<acount;i++)
    {
         ma=MRef.getAtom(i);
         chg=ma.getCharge();
         hcnt=ma.getImplicitHcount()+ma.getExplicitHcount();
         if (chg>0)
         {
             if (hcnt>0) {
                 ionState[c][0]++;
                 pchg++;
             }
         }
         else
         if (chg<0)
         {
             ionState[c][1]=ionState[c][1]-1;
             nchg--;
         }
    }
          if (pchg>pmax) pmax=pchg;
          if (nchg<nmin) nmin=nchg;
          return 0;
      }

 

    /**
     * Rescales dom to percentages within each group of equal hydrogen count, so shifts compare
     * tautomers only with others of the same protonation; in a fresh run hCount 5, 5, 4 with dom
     * 30, 10, 60 give pmax 5 and range 1, level 0 turns the first two (sum 40) into 75 and 25,
     * level 1 turns 60 into 100.
     */
    private void setArtificalDomDist(int tCount)
     {
         mDom = new double[tCount];
         // pmax and nmin are fields that only widen across the calls of one calculation, so the
         // range can cover hydrogen counts from earlier pH steps; levels with no member just
         // leave mDom untouched.
         int range=pmax-nmin;
        double sum;
       for(int i=0;i<=range;i++)
           {
               sum=0;
               for(int j=0;j<tCount;j++)
               {
                   if (i==pmax-hCount[j])
                   {
                       sum=sum+dom[j];
                     }
                   }
               for(int j=0;j<tCount;j++)
               {
                   if (i==pmax-hCount[j])
                   {
                       mDom[j]=(dom[j]*100)/sum;
                     }
                   }
               }
       }

 private boolean isRealTauCouple(Molecule a,Molecule b)
            {
                boolean isCouple=false;
                Molecule m1,m2;

                m1=a.cloneMoleculeWithDocument();
                m2=b.cloneMoleculeWithDocument();

                Hydrogenize.removeHAtoms(m1,MolAtom.ALL_H);
                Hydrogenize.removeHAtoms(m2,MolAtom.ALL_H);

                m1.aromatize(2);
                m2.aromatize(2);

                int acount=a.getAtomCount();
                for(int i=0;i<acount;i++)
                {
                    getNeutralSingleAtomForm(m1,i);
                }
                acount=b.getAtomCount();
                for(int i=0;i<acount;i++)
                {
                    getNeutralSingleAtomForm(m2,i);
                }

                m1.aromatize(2);
                m2.aromatize(2);

                if (!isIdentical(m1,m2)) isCouple=true;

                return(isCouple);
            }

                 /**
                  * Exports in the cxsmiles format and keeps only the text before the first
                  * whitespace, dropping any extension block so structures compare by plain SMILES;
                  * an export exception gives null.
                  */
                 private String getSmiles(Molecule MRef)
        {
            String smiles;
            try {
                smiles = MolExporter.exportToFormat(MRef,"cxsmiles");
            }  catch (IllegalArgumentException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
            StringTokenizer str_tok=new StringTokenizer(smiles);
            smiles=str_tok.nextToken();
            return smiles;
        }


       /**
        * Molecules count as identical only when both exports succeed and the strings are equal, so
        * a failed export makes the answer false.
        */
       private boolean isIdentical(Molecule m1,Molecule m2)
        {
             String s1,s2;
                boolean res=false;

                s1=getSmiles(m1);
                s2=getSmiles(m2);

                if (s1 != null && s2 != null) {
                    if (s1.equals(s2)) res=true;
                }

                    return res;
        }

/**
 * Runs a new Ionizer on the tautomer with micro pKa and tautomer flags on and very wide limits
 * (basic down to -100, acidic up to 200), and keeps it in iony for getSinglepKa.
 */
private void calcSinglepKa(Molecule MRef)
        {
            MRef.dearomatize();
            MRef.aromatize(1);
            iony = new Ionizer();
            iony.setpKaPrefixType(Ionizer.STATICpKaPREFIX);
            iony.setBasicpKaLowerLimit(-100);
            iony.setAcidicpKaUpperLimit(200);
            iony.setMolecule(MRef);
            iony.micropKaCalc = true;
            iony.setTautomerCalculationFlag(true);
            iony.calculatepKa(0);
            if (iony.getCriticalErrorFlag()) {}

        }

/**
 * Reads the pKa of atom a for type t from the last Ionizer run, so calcSinglepKa must be called
 * first for the same molecule.
 */
private double getSinglepKa(int a,int t)
        {
            return iony.getpKa(a,t);

        }


/**
 * For each hydrogen level, collects shifted microscopic pKa values from all tautomer pairs
 * stepping from z to z-1 hydrogens, then adds the level's median to pKaSum.
 */
private void calcMixedpKa(int tCount)
{
    // At most 100 values are kept per level, and at most 100 per atom and type in ka.
    int max_set=100;

// One level per step between neighbouring hydrogen counts: pmax 5 and nmin 3 give two levels, 5 to
// 4 and 4 to 3, while tautomers all at one count give none, so nothing is added to pKaSum.
int mx_col=pmax-nmin;
int z=pmax;



boolean is_break;

int tc;

boolean is_canceled;  
    
double pKaResult;


int act_a[][];
// The first index is an atom index; sizing from m[0] needs at least one tautomer.
ka=new double[pmax+m[0].getAtomCount()][2][max_set];
            pKa=new double[mx_col][max_set];

            shifts=new double[mx_col][max_set];

            pKaCount=new int[max_set];

            int type[][];
            type=new int[mx_col][max_set];


    // act_a[atom][type] counts the values already stored in ka for that atom and type, so it is
    // also the next free slot.
    act_a=new int[m[0].getAtomCount()+pmax][2];

int mcnt=mx_col;

double ds;


// walk the hydrogen-count levels from the most protonated downwards and pair
// each tautomer with the ones carrying one hydrogen less
for(int i=0;i<mcnt;i++) {
    is_break=false;
    tc=0;

    for(int j=0;j<tCount;j++) {

        if (is_break) break;
        if (hCount[j]==z)
        {

            Molecule actMol=m[j];

            for(int k=0;k<tCount;k++)
            {

                if (is_break) break;

                if (hCount[k]==z-1 && k!=j)
                     {
                    // Besides the answer, this call sets actAtom and actType, which the lines
                    // below read.
                    if (isThesameAtomDiff(actMol,m[k]))
                    {

                        // Pairs with a zero percentage are skipped, since the shift would take
                        // log10 of zero.
                        is_canceled = isCancelled(j, k);



                        if (is_canceled)
                        {
                            continue;
                        }



                        // The shift is log10(mDom[k]/mDom[j]); mDom[j] 25 and mDom[k] 100 give
                        // -1.398 + 2 = 0.602, added to the microscopic pKa.
                        ds=-Math.log10(mDom[j])+Math.log10(mDom[k]);


                        // The pKa is taken on the tautomer with more hydrogens, at the atom whose
                        // charge changes.
                        calcSinglepKa(actMol);
                        pKaResult=getSinglepKa(actAtom,actType);

                        // actType 1, where that tautomer has more positively charged atoms, is
                        // stored as a base in column 1; anything else as an acid in column 0.
                        int x=actType==1 ? 1 : 0;

                         int y;


                            y=actAtom;
                            // A NaN microscopic pKa drops the pair without using a slot.
                            if (Double.isNaN(pKaResult)) continue;
                            

                        y=act_a[y][x];
                        // Once 100 values are stored for this atom and type, further pairs for it
                        // are ignored.
                        if (y<100)
                        {
                            ka[actAtom][x][y]=pKaResult+ds;
                            act_a[actAtom][x]++;

                            pKa[i][tc]=ka[actAtom][x][y];
                            shifts[i][tc]=ds;
                            type[i][tc]=x;

                            pKaCount[i]++;


                            // Reaching 100 values for the level sets is_break, which stops both
                            // tautomer loops until the next level resets it.
                            tc++;
                            if(tc>=max_set) {
                                is_break=true;
                            }
                         }
                     }
                }
            }
        }
            else continue;
    }
    // The next level pairs one hydrogen fewer.
    z=z-1;
}

    // The type of the level's first stored pair labels its median, added as one sum and count
    // entry; a level without pairs has type 0 and a NaN median, so it adds nothing.
    for (int m=0; m<mcnt; m++) {
        tc=type[m][0];
        pKaResult=getMpKa(m);
        if (!Double.isNaN(pKaResult)) {
        pKaSum[m][tc][0]+=pKaResult;
        pKaSum[m][tc][1]++;


        }
    }
    }


    private boolean isCancelled(int j,int k)
    {
        boolean is_canceled=false;

        if (mDom[j]==0 || mDom[k]==0) is_canceled=true;

        return is_canceled;
         }

          /**
           * Returns the median of the level's values after sorting pKa[pos] in place in descending
           * order: 4.2, 5.0, 3.1 become 5.0, 4.2, 3.1 giving 4.2, and 6, 2, 4, 8 become 8, 6, 4, 2
           * giving (6 + 4) / 2 = 5; no values give NaN.
           */
          private double getMpKa(int pos)
    {
        double mp=Double.NaN;
        int cnt=0;
        double sum=0;

        cnt=pKaCount[pos];

        if (cnt==0) return Double.NaN;

        for(int i=0;i<cnt;i++) sum=sum+pKa[pos][i];

        mp=sum/cnt;

        int max_ind;
        double max_val;
        for(int i=0;i<cnt;i++) {
            max_ind=i;
            max_val=pKa[pos][i];
            for (int j=i+1;j<cnt;j++) {
                if (pKa[pos][j]>=max_val) {
                    max_ind=j;
                    max_val=pKa[pos][j];
                }
            }

            if (max_ind!=i) {
            pKa[pos][max_ind]=pKa[pos][i];
            pKa[pos][i]=max_val;
            }
        }

        if (cnt%2!=0) mp=pKa[pos][cnt/2];
        else mp=(pKa[pos][cnt/2]+pKa[pos][(cnt/2)-1])/2.0;


        return mp;
    }

    /**
     * Decides whether two tautomers differ only by protonation of one atom; atoms are compared by
     * index, so both must list the same atoms in the same order and m2 needs at least as many
     * atoms as m1.
     */
    private boolean isThesameAtomDiff(Molecule m1,Molecule m2)
    {

        boolean is=false;

        int acount=m1.getAtomCount();


        int diff=0;
        MolAtom ai,aj;
        int chgi,chgj;

              int cpi=0;
              int cni=0;
              int cpj=0;
              int cnj=0;


        for(int i=0;i<acount;i++)
        {
            ai=m1.getAtom(i);
            aj=m2.getAtom(i);
            chgi=ai.getCharge();
            chgj=aj.getCharge();

             if (chgi>0) cpi++;
            if (chgi<0) cni++;

            if (chgj>0) cpj++;
            if (chgj<0) cnj++;

            if (chgj!=chgi)
            {
                diff++;
                // With several differing atoms actAtom ends as the last one, and such pairs are
                // rejected below.
                actAtom=i;
            }

        }
        // actType is 1 when m1 has more positively charged atoms than m2, else -1, and is set even
        // when the pair is rejected.
        actType=-1;
        if (cpi>cpj) {
            actType=1;
        }
  

          // Only for exactly one differing atom, the clones lose all hydrogens and that atom is
          // neutralized in both, so tautomers differing only there export to the same SMILES and
          // the pair is accepted.
          if (diff==1)
        {
               m1 = m1.cloneMoleculeWithDocument();
               m2 = m2.cloneMoleculeWithDocument();

               Hydrogenize.removeHAtoms(m1,MolAtom.ALL_H);
               Hydrogenize.removeHAtoms(m2,MolAtom.ALL_H);






            getNeutralSingleAtomForm(m1,actAtom);
            getNeutralSingleAtomForm(m2,actAtom);

              m1.aromatize(2);
              m2.aromatize(2);

               if (isIdentical(m1, m2)) {
            is=true;
               } else is=false;
           }

        return is;
    }

    /**
     * Neutralizes the atom at pos through implicit hydrogens: an anion gains as many as its
     * charge, except a nitrogen whose bonds plus hydrogens plus charge would exceed 3, and a
     * cation loses as many as its charge, failing if it has fewer; an oxygen with charge -1, one
     * bond and no implicit hydrogen ends neutral with one. Returns false when the atom is left
     * unchanged, a result callers here ignore.
     */
    private boolean getNeutralSingleAtomForm(Molecule m1,int pos)
         {
             MolAtom ma;
             ma=m1.getAtom(pos);
             int chg,hcnt,valencia;
             chg=ma.getCharge();

             if (chg==0) return true;

             hcnt=ma.getImplicitHcount();

             chg=ma.getCharge();
             int atno;
             atno=ma.getAtno();
               //neutralize anion

                if (chg<0)
                {
                    chg=-1*chg;
                    valencia=ma.getBondCount()+hcnt+chg;
                    if (atno==7 && valencia>3) return false;
                    ma.setImplicitHcount(hcnt+chg);
                    ma.setCharge(0);
                    return true;
                }
                if (hcnt>0)
                {
                    if (hcnt-chg<0) return false;
                    ma.setImplicitHcount(hcnt-chg);
                    ma.setCharge(0);
                    return true;
                }
                   else return false;
            }

    /**
     * Sums implicit and explicit hydrogens over all atoms of each tautomer into hCount,
     * reallocated per call, then widens pmax and nmin to cover these counts.
     */
    private void setEffectivChargeCount(int tCount)
{
    int ac;
    MolAtom ma;

    hCount=new int[tCount];

    for(int i=0;i<tCount;i++) {
    ac=m[i].getAtomCount();
    for(int j=0;j<ac;j++)
    {
        ma=m[i].getAtom(j);
        int h=ma.getImplicitHcount()+ma.getExplicitHcount();
        hCount[i]+=h;
    }
    }

    for(int i=0;i<tCount;i++) {
        if (hCount[i] > pmax)
            pmax = hCount[i];
       if (hCount[i] < nmin)
           nmin = hCount[i];
    }

    int range=pmax-nmin;
}

    /**
     * Calculates the tautomer distribution and the statistically acidic and basic macropKa values from these distribution data.
     * <p>
     *
     */

     private void pKaTautomerMethod1()
    {
            //do the calculation based on the reference tautomer state

            tauGen=new Tautomerization();
            tauGen.setMolecule(mol);
            tauGen.setpH(Double.NaN);
            tauGen.calcDominantTautomerDistribution();
            int tCount=tauGen.getTCount();
            double ds[]=new double[tCount];

            for(int i=0;i<tauGen.getTCount();i++) ds[i]=tauGen.getTauDistribution(i);


            int iMax=50000;
            double pHstart,pHend,pHdif;
            int pHcount;


            pHstart=-10;
            pHend=-9;

            pHdif=1;

            pHcount=1+(int)((pHend-pHstart)/pHdif);

            sumdChgn=new double [iMax][pHcount];
            sumdChgp=new double [iMax][pHcount];

            double dis[][]=new double[2*iMax][pHcount];

            Molecule m1;

    if (tCount>=1)
            {

            for (int i=0;i<tCount;i++) {
                m1 = tauGen.getTMolecule(i);
                m1.aromatize(1);

                proteinIonization = new PKaLargeModel();
                proteinIonization.setMolecule(m1);
                proteinIonization.setAcidicpKaUpperLimit(20);
                proteinIonization.setBasicpKaLowerLimit(-10);
                proteinIonization.setpHL(pHstart);
                proteinIonization.setpHU(pHend);
                proteinIonization.setpHS(pHdif);
                proteinIonization.calcMacropKa();
                proteinIonization.calcMacroSpeciesDistribution();

                int scount = proteinIonization.getMacroSpeciesCount();

                int chgi, achg;

                for (int k = 0; k < scount; k++) {
                    chgi = proteinIonization.getMacroSpeciesCharge(k);

                    if (chgi < 0) achg = -1 * chgi;
                    else          achg = chgi;

                    for (int m = 0; m < pHcount; m++) {
                        if (chgi < 0) sumdChgn[achg][m] = sumdChgn[achg][m] + (ds[i] / 100.0) * proteinIonization.getMacroSpeciesDistribution(k)[m];
                        else          sumdChgp[achg][m] = sumdChgp[achg][m] + (ds[i] / 100.0) * proteinIonization.getMacroSpeciesDistribution(k)[m];

                    }
                }
            }
        }

            double pH=0;
            int nchgmax;
            int pchgmax;

            int chgmax;
            double mol;
            int its;

              for(int i=0;i<pHcount;i++)
              {
                  its = 0;

                  pH=pHstart+i*pHdif;
                  mol = Math.pow(10, -pH);

                  nchgmax = geMinNChg(i);
                  for(int k=0;k<=nchgmax;k++)
                  {
                  }

                  pchgmax=geMaxPChg(i);
                  for(int k=0;k<=pchgmax;k++)
                  {
                  }


                  chgmax=geMaxPChg(i);
                  its=chgmax+geMinNChg(i);

                  int k=chgmax;

                  for(int j=0;j<its;j++)
                  {


                      if (k-1>=0) {
                          dis[j][i] = sumdChgp[k-1][i] / sumdChgp[k][i];
                      }
                      else {
                          if (k - 1 == -1) dis[j][i] = sumdChgn[-(k - 1)][i] / sumdChgp[0][i];
                          else {
                            dis[j][i] = sumdChgn[-(k - 1)][i] / sumdChgn[-(k)][i];
                        }
                      }
                      dis[j][i]=-Math.log10(mol*dis[j][i]);

                      k--;
                  }
              }

    }

       private int geMaxPChg(int col)
    {
        int maxchg=0;
        int i=0;
        int zcount=0;

        while(zcount<2){
            if (sumdChgp[i][col]>0) maxchg=i;
            else zcount++;
            i++;
        }
        return maxchg;

    }

private int geMinNChg(int col)
    {
        int minchg=0;
        int i=0;
        int zcount=0;

        while(zcount<2){
            if (sumdChgn[i][col]>0) minchg=i;
            else zcount++;
            i++;
        }
        return minchg;

    }


}
