package beldetia.calculations;
import beldetia.calculations.pka.Ionizer;
import beldetia.formats.MolExporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.StringTokenizer;

public class Tautomerization  {
    Molecule oMol;
    MolAtom[] atomArray;
    private RingAnalyzer rings; //used for ring or chain calculation if atom is in ring
    private Ionizer ionizer;

    //tautomer's properties from the parent
    int[][] cHtab;        //connection table
    protected int[][] tPath; //delocalization paths along the possible tautomerization paths
    protected int[][] latentPath; //latent paths along the possible tautomerization paths, for nested tautomerization
    int atomCount;
    int tautomerCount;  //number of tautomers
    int latentTauCount; //number of latent tautomer forms in automaton
    int sphereSize; //size of neighbour sphere
    int[][] di;     //delocalization island
    int[] delocAble; //atoms of delocalisable
    int[] sAtom;     //atoms in sphere
    int[] aAtom;     //aromatic nucleus atoms
    String[] tSmiles;
    int[] tExist;//existing forms
    int[] initCharge;  //initial atom charges
    int[] initRCount;  //parent application of radicals
    int[] nbCount;  //parent neighbour number
    int[] protonC; //atom's element number from input molecule
    double[] mass;   //atom's isotope mass
    int[][][] tCtab; //tautomer connection table
    int[][][] tBtab; //tautomer bond table, holds bond type
    int aSize; //size limit of the stored tautomers
    boolean tauStop;  //true, if no more tautomers
    boolean latentTauStop;  //true, if no more latent tautomers
    boolean latentTautomer;  //true, if latent tautomer
    boolean latentTCreation; //= true, if nest tautomerization, else = false
    boolean restrict;   //if stop in path, then 1
    boolean OpenChine; //if a chain is created
    boolean chargeFlag; //allow net positive/negative charge
    boolean allowPosResonance; //if positive charges are allowed to resonate
    boolean radicalExist; //is radical on any atom
    //post-filtering variables
    boolean TauCreated; //true if tautomer was created
    boolean postFilterStep; //true, if post-filtering is applied

    boolean allowSymmetryFiltering = true;

    boolean getResStructures = false; //allow execution of resonance structure
    int parentT1;//stores the ID of input numbered tautomer
    int tautomerType;//stores the number of type

    //final calculation variables
    int tCount; //stores the real number of tautomer
    int degCount=0; //degeneration number in post-filtering
    boolean canReso;
    /**
     * A path may hold at most pL + 1 atoms, unless the end atoms are isosteric.
     */
    int pL = 4;      // maximal path length
    boolean applyPathLengthCriteria = true; //The length of path is checked if true
    protected boolean protectExpH = true; // do not tautomerize the explicit H-s

    /**
     * These limits are used only in stdCanonic or canReso mode; see setTypeLimit.
     */
    int sMax=200;
    int combMax=200;
    int latMax=200;

    //limitation of result number
    boolean sTStop;
    boolean cTStop;
    boolean lTStop;
    boolean tSearch; //tautomer search mode

    int[] lAra; //lAra is = 1, if that atom counts as aromatic for latent tautomers

    int[][] tauCouples;
    boolean stdCanonic = false;

    /**
     * Read only in stdCanonic mode.
     */
    int[] spl; //stores shortest path length to the nearest don/acc
    int[] TdegCount; //counts the duplicates found for each tautomer


    private boolean isMicropKaCorrect(int atom) {

         // Only for latent tautomers (type 3), and only on atoms whose neighbour count plus H
         // count is 4.
         if (tautomerType == 3) {
            if (nbCount[atom]+getParentHCount(atom) == 4 ) {
               boolean protectH = protectExpH;
               // Explicit H protection is switched off while the tautomer molecule is built, then
               // restored before the result is returned.
               protectExpH = false;
               Molecule tMol = createTMolecule(parentT1, true);
               ionizer = new Ionizer();
               ionizer.setpKaPrefixType(1);
               tMol.dearomatize();
               tMol.aromatize(1);
               ionizer.setMolecule(tMol);
               ionizer.setLargeModelFlag(true);
               ionizer.setTautomerCalculationFlag(true);
               ionizer.micropKaCalc = true;
               ionizer.calculatepKa(0.);
               ionizer.setLargeModelFlag(false);
               ionizer.setTautomerCalculationFlag(false);
               double pKa = ionizer.getpKa(atom, -1);
               protectExpH = protectH;
               // A missing pKa or a pKa above 17 disqualifies the atom.
               if (Double.isNaN(pKa)) {return false;}
               if (pKa>17) {return false;}
               return true;
             }
          }
         return false;
     }


   private boolean isAraCAcc(int atom) {

         // Only latent tautomers (type 3) of carbon atoms are checked, on a freshly aromatized
         // copy of tautomer parentT1.
         if (tautomerType == 3) {
            if (protonC[atom] == 6) {
               boolean protectH = protectExpH;
               protectExpH = false;
               Molecule tMol = createTMolecule(parentT1, true);
               tMol.aromatize(1);
               MolAtom atomO = tMol.getAtom(atom);
               protectExpH = protectH;
               if(atomO.hasAromaticBond()){
                 return true;
               }
            }
         }
         return false;
     }


    private boolean isCommonNbExist(int atom, int nb) {
        for (int i = 0; i < cHtab[atom].length; i++) {
            // Neighbour indices of atom that are at or above atomCount are skipped.
            if (cHtab[atom][i] < atomCount) {
             for (int j = 0; j < cHtab[nb].length; j++) {
                    if (cHtab[atom][i] == cHtab[nb][j]){
                       return true;
                    }
                }
            }
        }
        return false;
    }


  /**
   * Checks if two atoms are symmetric: same element and isotope, single neighbour,
   * same charge and radical count, and a common neighbour.
   */
    private boolean isHiddenSymmetric(int atom, int nb) {
        if (protonC[atom] != protonC[nb]) { return false; }  //atoms' elements' have to be equal
        // isIsotopeCouple is true when the masses differ, so only same-isotope pairs can be
        // symmetric.
        if (isIsotopeCouple(atom, nb)) {return false;}
        //single neighbor
        if (nbCount[atom] != 1 || nbCount[nb] != 1) { return false; }
        //equal initial charge , valence
        if (initCharge[atom] != initCharge[nb]) {return false;}
        if (initRCount[atom] != initRCount[nb]) {return false;}//equal valence

        //check of symmetrically equivalent neighbor
        if (isCommonNbExist(atom, nb)) {return true;}

        return false;
    }


     private boolean isIsotopeCouple(int atom, int nb) {
         if (protonC[atom] == protonC[nb]) { //atoms' elements' have to be equal
             if (mass[atom] != mass[nb]) {
                 return true;
             }
         }
         return false;
     }


    /**
     * Checks, if atom belongs to the delocalization island of nb delocalization path
     */
     private boolean createDelocIsland(int atom, int nb) {
        if (atom == nb) { return false; } //no path to itself

        //no resonating mol, no radical, two carbon atoms: no tautomerization
        if ((!chargeFlag && !radicalExist) && (protonC[atom] == 6 && protonC[nb] == 6)) { return false;}
        //symmetric atoms
        if ((allowSymmetryFiltering) && (isHiddenSymmetric(nb, atom))) { return false;}

        boolean stop = false;
        int p6 = 0;  //if atom is not at the path's end, condition
        int[] tt = null; //tautomerization path
        int tc = tautomerCount;
        int ao = -1;
        int ro = -1;
        restrict = false;
        // Neighbouring atoms first try the direct bond as a 2-atom path. Then the direct bond nb
        // to atom is cut (ro = nb, ao = atom), so the loop below only finds longer paths around
        // it.
        if (isNbAtoms(atom, nb)) { //atoms are closed together
            if (OpenChine && (!chargeFlag && !radicalExist)) {return false;}

            if (setResNeighBours(atom, nb)) {
                calcDelocPath(nb, ao, ro);
                if (isContiniousIsland(atom)) {
                    storeSimpleADorAAorDD(atom, nb, tc); //adds type (A,D,A) and stores the path
                }
            }
            tc = tautomerCount;
            // An open chain of neighbours only yields the direct path; no longer path is searched.
            if (OpenChine) { return true;}
            //cut the avoided atom and bond from path
            restrict = true;
            ao = atom;
            ro = nb;
        }
        int np = 0;
        int pStop = 0;
        // Each pass recomputes the island from nb with one bond cut (ro to ao), walking along the
        // first found path tt. With a 5-atom tt, p6 is 2 and pStop is 5, so the passes cut
        // tt[0]-tt[1] up to tt[3]-tt[4] (np 0 to 3), then stop.
        while (!stop) {
            calcDelocPath(nb, ao, ro);
            if (isContiniousIsland(atom)){  //if atom is in sphere

                setResPath(atom,nb); //calc the real delocalization path from the atom and nb.
                // The first tautomerizable path ends the search for this atom pair.
                if(isPathTauable(tc, atom)) { return true;}
                if (np == 0) {
                   tt = new int[tPath[tc].length];
                   for (int i = 0; i < tPath[tc].length; i++) { tt[i] = tPath[tc][i];}
                   p6 = tt.length - 3;
                   pStop = tt.length;
                }
                if (p6 > 0) {
                    if (np <= pStop - 2){
                        ao = tt[np + 1];
                        ro = tt[np];
                        restrict = true;
                     } else { stop = true; }
                 } else {
                    // With three or fewer atoms in tt, only one retry is made: it cuts the
                    // tt[1]-tt[2] bond and searches again.
                    if (np == 0) {
                        restrict = true;
                        ao = tt[2];
                        ro = tt[1];
                     } else { stop = true; }
                }
            } else { //if (!isContiniousIsland(atom))
                if (np == 0) {
                    stop = true;
                } else if (p6 > 0) {
                        if (np <= pStop - 2){
                            ao = tt[np + 1];
                            ro = tt[np];
                            restrict = true;
                        } else { stop = true; }
                } else { stop = true; }
             }
            np++;
        }
        return false;
    }


    protected boolean isOddNumber(int n) {
        if ((n & 1) == 1) { return true; } else { return false; }
    }


    /**
     * Checks if the atoms are neighbours. OpenChine is set if they are neither both aromatic nor both in ring.
     */
    private boolean isNbAtoms(int atom, int nb) {
        // Side effect: OpenChine is reset here and set only when the atoms are bonded but neither
        // both aromatic nor both in a ring.
        OpenChine = false;
        //check if atoms p and q of the molecule are neighbours
        for (int i = 0; i < cHtab[atom].length; i++) {
            if (cHtab[atom][i] == nb) {
                //both aromatic or both in ring -> no open chain
                if (isArA(atom) && isArA(nb)) { return true; }
                if (rings.isInRing()[atom] && rings.isInRing()[nb]) { return true; }
                OpenChine = true;
                return true;
            }
        }
        return false;
    }


    /**
     * Checks if the atom is in the actual delocalization sphere.
     */
   private boolean isContiniousIsland(int atom) {
        boolean exist = false;
        // Only the first sphereSize entries of sAtom are valid.
        for (int i = 0; i < sphereSize && !exist; i++) { if (sAtom[i] == atom) {exist = true;} }
        if (!exist) { return false; } else { return true; }
    }


    /**
     * Stores the resonating neighbors in tPath.
     */
    private boolean setResNeighBours(int atom, int nb) {
        boolean resonant = false;
        // A pair counts as resonant if the bond is not single, both atoms are charged, or atom has
        // a lone pair or a radical.
        if (getBondType(atom, nb) != 1) {
            resonant = true;
        } else if (getParentCharge(atom) != 0 && getParentCharge(nb) != 0) {
            resonant = true;
        } else if (getParentLPCount(atom) != 0) {
            resonant = true;
        } else if (getParentRCount(atom) != 0) {
            resonant = true;
        }
        if (resonant) {
            // The 2-atom path is stored at index tautomerCount, which the longer path search may
            // later overwrite.
            tPath[tautomerCount] = new int[2];  //always 2 elements long
            tPath[tautomerCount][0] = nb;
            tPath[tautomerCount][1] = atom;
            return true;
        }
        return false;
    }


    /**
     * Stores the actual path from atom to nb into tPath property.
     */
    private void setResPath(int atom, int nb) {
        boolean stop = false;
        int k = atom; //end of the path
        int m = 0;
        int[] sp3 = new int[atomCount]; //atoms closed for the path search
        int[] cLine = new int[atomCount];
        cLine[0] = nb;

        for (int i = 0; i < sphereSize && !stop; i++) {
            int p = sAtom[i];
            if (di[p][1] == 1) {
                int n = 0;
                m = 1;
                cLine[m] = p;

                while ((n < sphereSize) && (!stop)) {
                    int j = p;  //atom in sphere before me
                    // Every pass restarts the chain after cLine[0] = nb and cLine[1] = p.
                    m = 2;
                    for (int l = 0; l < sphereSize && !stop; l++) {
                        int q = sAtom[l];
                        if ((q != j) && (sp3[q] != -1) && (di[q][2] == j)) {
                            j = q; //is added
                            if (j == k) {
                                stop = true;
                            }
                            cLine[m] = q;
                            m++;
                        }
                    }
                    n++;
                    sp3[j] = -1;
                }
            }
        }
        // tPath[tautomerCount] is only overwritten when atom was reached; the result runs from nb
        // (index 0) to atom (last index).
        if (stop) {
            tPath[tautomerCount] = new int[m];
            for (int l = 0; l < m; l++) { tPath[tautomerCount][l] = cLine[l]; }
        }
    }


    private boolean isPathTauable(int tc, int atom) {
        // di[atom][1] is the distance from nb, so the path holds di[atom][1] + 1 atoms. An odd
        // distance gives an even atom count, which is rejected unless positive resonance is
        // allowed.
        boolean oddPath = isOddNumber(di[atom][1]);

        int nb = tPath[tc][0];
        int dA = getDonAccIndex(atom); //get donor or acceptor atom
        int dA2 = getDonAccIndex(nb);
        int pl = pL;
        //path lengths-criteria involved
        if (stdCanonic) {
            // In stdCanonic mode the limit is the shorter of the two stored distances to the
            // nearest donor or acceptor, instead of pL.
            if (spl[dA] <= spl[dA2]) { pl = spl[dA]; } else { pl = spl[dA2]; }
        }

        if (!getResStructures) {  //only tautomerization mode

            if (applyPathLengthCriteria && !isIsoSter(atom, nb)) {
                //the path length is limited unless the end atoms are isosteric
                if (tPath[tc].length > (pl + 1)) {
                    return false;
                }
            }
        }
        if (allowPosResonance) {
            //paths shorter than 3 atoms do not tautomerize
            if (tPath[tc].length < 3) {
                return false;
            }
        } else if (oddPath) {
            return false;
        }

        int k = tPath[tc].length - 1;
        int type;
        //a double or triple bond leaving an inner path atom after a single path bond gives a latent tautomer
        for (int i = 1; i < k; i++) {
            int p = tPath[tc][i]; //atom in path
            for (int labc = 0; labc< cHtab[p].length; labc++) {//search in CHTAB of p
               int m = cHtab[p][labc];
                 //for virtual N/H atoms
                if (m >= atomCount) {continue;}
                if (!isPathAtom(m, tc)) {//if atom m is not part of the path
                    type = getBondType(p, m);
                    if ((type == 2) || (type == 3)) {
                       if ((getBondType(getPrevPathAtom(p, tc), p)) == 1) {
                            latentTautomer = true;
                            storeLatentPath(atom, nb, tc);
                            return false;
                        }
                    }
                }
            }
        }
        storeSimpleADorAAorDD(atom, nb, tc);
        // TauCreated is set by storeSimpleADorAAorDD; false means the path gave no new tautomer.
        if (!TauCreated) { return false; }
        return true;
    }


    private boolean isACEdgeCorrect(int tc) {
        int atom = tPath[tc][0];
        int nb = tPath[tc][1];

        //charge form resonance has correct path
        if (chargeFlag && getParentCharge(atom) > 0) { return true; }

        if (getBondType(nb, atom) == 1) {
            if (tautomerType == 1) {
                if (isDonor(nb) || isAcceptor(nb)) { return true; }
            } else if (tautomerType == 3) {
                if (isArA(atom)) { return true; }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns a bond type of the nb and atom bond. Here resonant bonds were taken into consideration.
     */
private int getBondType(int atom, int nb) {
    // While creating latent tautomers, bond orders come from the stored tables of tautomer
    // parentT1, not the parent molecule. If that atom has no stored row, or nb is not in the row,
    // the parent bond is used.
    if (latentTCreation) { //create a latent tautomer
        if (tCtab[parentT1][atom] == null) {
            // 4 is returned for any pair of aromatic atoms, whether or not they are bonded.
            if (isArA(atom) && isArA(nb)) {return 4;} //aromatic bond
            return getBond(atom, nb).getType();
        }
        for (int i = 0; i < tCtab[parentT1][atom].length; i++) {
            if (tCtab[parentT1][atom][i] == nb) {
                return tBtab[parentT1][atom][i];
            }
        }
    } else {
        if (isArA(atom) && isArA(nb)) {return 4;} //aromatic bond
    }
    return getBond(atom, nb).getType();
}


    /**
     * Sets tauStop to TRUE if the tautomer count reaches its limit.
     * @param tc
     */
    private void setTauStop(int tc) {
        // The last slot is kept free, so the stop comes at aSize - 1 stored tautomers.
        if (tc >= aSize - 1) { tauStop = true; }
        setTypeLimit(tc);
    }

    /**
     * Limits the number of result tautomers, to sMax,(sMax+combMax),(sMax+combMax+latMax)
     * @param tc
     */
    private void setTypeLimit(int tc){
      if (stdCanonic || canReso)  {
         if (tc >= (sMax + combMax + latMax)) { lTStop =true;}
         if (tc >= (sMax + combMax)) { cTStop =true;}
         if (tc >= sMax) { sTStop =true;}
        }
    }

    private void setLatentTauStop(int tc) {
       if (tc >= aSize - 1) { latentTauStop = true; }
          else if (stdCanonic || canReso) {
                 // Unlike setTypeLimit, this stops only once the count exceeds latMax, e.g. at 201
                 // with the default.
                 if (tc > latMax)  { latentTauStop = true;}
             }

    }


    /**
     * Checks if the generation of tautomers of the actual type has to stop
     * @return
     */
    private boolean isTauStop() {
        // The aSize limit applies in every mode. The per-type limits apply only in stdCanonic or
        // canReso mode.
        if ((tautomerType == 1 || tautomerType == 2) && tauStop) {
            return true;
        } else if ((tautomerType == 3) && (tauStop)) {
            return true;
        } else if (stdCanonic || canReso)  {
           if (tautomerType == 1) { return sTStop;
           } else if (tautomerType == 2) { return cTStop;
           } else if (tautomerType == 3) { return lTStop;
           }
        }
        return false;
    }


    /**
     * Stores the actual path from atom to nb into latentPath property.
     */
    private void storeLatentPath(int atom, int nb, int tc) {
          // The limits are refreshed before storing, so a full table skips the store but still
          // clears nothing.
          setTauStop(tautomerCount);
          setLatentTauStop(latentTauCount);

         if (!isLatentPathStoredYet(atom, nb, tc)) {
             if (latentTautomer && !latentTauStop) {
                int m = tPath[tc].length;
                latentPath[latentTauCount] = new int[m];
                for (int l = 0; l < m; l++) {
                latentPath[latentTauCount][l] = tPath[tc][l];
                  }
                latentTauCount++;
                latentTautomer = false;
                setLatentTauStop(latentTauCount);
            }
         }
         else {latentTautomer = false; }
     }


    /**
     * Checks if a latent tautomerization path is stored yet in latentPath property.
     */
    private boolean isLatentPathStoredYet(int atom, int nb, int tc) {
            int m = tPath[tc].length;
            for (int i = 0; i < latentTauCount; i++) {
                    if (latentPath[i].length == m) { //same length
                        if (latentPath[i][0] == nb)  {//same start
                            if (latentPath[i][m-1] == atom) { //same end
                                int l = 0;
                                for (int j = 0; j < m; j++) {
                                    // Paths are compared element by element in the same direction.
                                    // The start and end checks above only filter early.
                                    if (latentPath[i][j] == tPath[tc][j]) { l++; }
                                }
                                if (l == m) { return true; }
                            }
                        }
                    }
                }
            return false;
        }

    /**
     * Checks if the reverse of latent path i is stored yet among the first l latent paths.
     */
    private boolean isReverseLPathStoredYet(int atom, int nb, int i, int l) {
            int m = latentPath[i].length;
            for (int n = 0; n < l ; n++) {
                    if ((latentPath[n].length == m) && (n != i)) { //same length
                        if (latentPath[n][0] == atom)  {//same start
                            if (latentPath[n][m-1] == nb) { //same end
                                int k = 0;
                                for (int j = 0; j < m; j++) {
                                    // Compares latentPath[n] with latentPath[i] read backwards, so
                                    // a path stored in the opposite direction counts as stored.
                                    if (latentPath[n][j] == latentPath[i][m-j-1]) { k++; }
                                }
                                if (k == m) { return true; }
                            }
                        }
                    }
               }
            return false;
        }


    /**
     * delocAble[atom] is 1, if atom can delocalize, else -1.
     * These are the atoms in delocalization path.
     */
     private void setDelocAbleAtoms() {
        delocAble = new int[atomCount];
        for (int atom = 0; atom < atomCount; atom++) {
            delocAble[atom] = -1;
            if (isRightAtom(atom)) {
                delocAble[atom] = 1;
            }
        }
    }

    /**
     * Returns, false if atom is not delocalizable.
     */
    private boolean isRightAtom(int atom) {
        int proton = protonC[atom];
          if (proton == 1){
             return false;
          } else if (proton == 7) {   //N
             // The neighbour count is the cHtab row length, which may include indices at or above
             // atomCount.
             if (cHtab[atom].length == 3) { //three neighbours
                if (!getResStructures) {
                    if (isHExist(atom)) {     //hidden H is exist
                        return true;
                    } else if (isArA(atom)) {  //if aromatic
                        if (atomArray[atom].getCharge() != 0) {    //only charged aromatic N
                            return true;
                        } else if (isDBonded(atom)) {
                            return true;
                        }
                        return false;
                    } else if (isDBonded(atom)) {   //if double bonded
                        return true;
                    } else if (isRadical(atom)) { //radical form is allowed
                        return true;
                    }
                    return false;
                } else {
                    return true;    //resonance structure generation
                }
             } else if (cHtab[atom].length != 4) {  //N has less then 3 or more then 4 neighbours
                return true;
             } else if (cHtab[atom].length == 4) {  //N has 4 bonds
                 if (atomArray[atom].getCharge() == 0) { //and neutral
                     return true;
                 }
                return false;
             }
             return false;

         } else if (proton == 6) {//C
             // Carbon with 4 entries is delocalizable only as a donor or acceptor.
             if (cHtab[atom].length != 4) {
                    return true;
             } else if (isAcceptor(atom) || isDonor(atom)) {  //if C+ or C-
                        return true;
             }
             return false;

         } else { //other elements
             // In resonance-structure mode, every element other than H and C is delocalizable.
             if (!getResStructures) {
                   if (isDBonded(atom)) {
                        return true;
                   } else if (isHExist(atom)) {
                        return true;
                   } else if (isRadical(atom)) { //radical form is allowed
                        return true;
                   } else if (atomArray[atom].getCharge() !=0 ) {//charged 
                        return true;
                   }
                    return false;
             } else {
                return true;
             }
         }

    }


    /**
     * Creates the delocalization island starting from nb and stores it in di and sAtom.
     * If restrict is set, the bond from ro to ao is not followed.
     * @param nb
     * @param ao
     * @param ro
     */

    public void calcDelocPath(int nb, int ao, int ro) {
        int aStart = nb; //beginning of path
        int i = 0;
        int k = 0;
        boolean cut = false; //the actual bond is cut from the path

        sphereSize = 0;
        allowPosResonance = false;
        boolean stop = false;
        int size = atomCount;
        di = new int[size][3];

        //initialize paths sAtom = [-1,-1,-1,...]
        for (int j = 0; j < atomCount; j++) {
            sAtom[j] = -1;
        }
        int m = 1; //distance from the beginning atom
        //calculating path
        while (!stop && m < atomCount + 1) {
            for (int j = 0, length = cHtab[nb].length; j < length; j++) {
                k = cHtab[nb][j];
                // While restrict is false, cut keeps its initial false value, so no bond is
                // skipped.
                if (restrict) {
                    cut = (nb == ro) && (k == ao);
                }
                //for virtual N/H atoms
                if (k >= atomCount) {continue;}
                if (!cut) {
                    //stop non-delocalizables and the beginning atom from the path
                    if ((di[k][0] != 1) && (k != aStart)) {
                        if (delocAble[k] == 1) {
                            if (!isBlocking(k)) {//calculates a path lengths
                                di[k][0] = 1;
                                di[k][1] = m;   //distance from beginning atom
                                di[k][2] = nb; //in whose sphere was k
                                sAtom[sphereSize] = k;  //atoms that are in path [a,b,c, -1, -1, e,d,...]
                                sphereSize++;
                                // A positively charged atom anywhere in the island lets odd-length
                                // paths through in isPathTauable.
                                if (initCharge[k] > 0) {allowPosResonance = true;}
                            }
                        }
                    }
                }
            }
            // Index i reads the queue in order. A -1 slot means the queue is exhausted, so the
            // search ends.
            if (sAtom[i] != -1) {//for m> 1, if the last atom in sAtom is not -1
                nb = sAtom[i];  //change the actual atom for length+1
                m = di[nb][1] + 1; //path length +1 from this point
            } else {
                stop = true;
            }
            i++; //next sphere atom
            if (i == atomCount) {stop = true;}
        }
        // The start atom gets distance 0 only if the sphere is not empty; otherwise di stays all
        // zero.
        if (sphereSize != 0) { //includes more then 0 path, starting from the beginning parent atom
            di[aStart][0] = 1;
            di[aStart][1] = 0;
            if (initCharge[aStart] > 0) { allowPosResonance = true; }
        }
        if (getResStructures) { allowPosResonance = true;}
    }


    /**
     * In tautomer search mode, returns true if the atom is neither donor, acceptor nor excluded atom.
     * @param atom
     * @return
     */
    private boolean isBlocking(int atom) {
        // Outside tautomer search mode no atom blocks.
        if (tSearch) {
            if (isDonor(atom)) {return false;}
            if (isAcceptor(atom)) {return false;}
            if (isExcludedAtom(atom)) {return false;}
            //else block
            return true;
        }
        return false;
    }

    /**
     * Collects the atoms of mol in spheres around nb, following all bonds, and stores them in di and sAtom.
     * @param mol
     * @param nb
     */

    private void getChain(Molecule mol, int nb) {
        MolAtom atomO;
        int i = 0;
        int k = 0;
        int aStart = nb;
        sphereSize = 0;
        boolean stop = false;
        int size = atomCount;
        di = new int[size][3];

        //initialize paths sAtom = [-1,-1,-1,...]
        for (int j = 0; j < atomCount; j++) {
            sAtom[j] = -1;
        }
        int m = 1; //distance from the beginning atom
        //calculating path
        while (!stop && m < atomCount + 1) {
            int length;
            atomO = mol.getAtom(nb);
                length = atomO.getBondCount();

            for (int j = 0; j < length; j++) {
                    k = mol.indexOf(atomO.getBond(j).getOtherAtom(atomO));
                if ((di[k][0] != 1) && (k != aStart)) {
                        di[k][0] = 1;
                        di[k][1] = m;   //distance from beginning atom
                        di[k][2] = nb; //in whose sphere was k
                        sAtom[sphereSize] = k;  //atoms that are in path [a,b,c, -1, -1, e,d,...]
                        sphereSize++;
                    }
            }
            if (sAtom[i] != -1) {//for m> 1, if the last atom in sAtom is not -1
                nb = sAtom[i];  //change the actual atom for length+1
                m = di[nb][1] + 1; //path length +1 from this point
            } else {
                stop = true;
            }
            i++; //next sphere atom
            if (i == atomCount) {stop = true;}
        }
        if (sphereSize != 0) { //includes more then 0 path, starting from the beginning parent atom
            di[aStart][0] = 1;
            di[aStart][1] = 0;
        }
    }


    /**
     * Returns true if the atom is aromatic, or counts as aromatic for latent tautomers.
     */
    private boolean isArA(int atom) {
        // Indices at or above atomCount are never aromatic.
        if (atom >= atomCount) { return false; }
        if (aAtom[atom] == 1) { return true; }
        // lAra only counts for latent tautomers (type 3).
        if (tautomerType == 3 && lAra[atom] == 1) { return true; }
        return false;
    }


    /**
     * Returns the SMILES of mol, or null if the export fails.
     * @param mol
     * @return
     */
    private String getSmiles(Molecule mol) {
        try {
            // This clears the properties on the caller's molecule, not on a copy, so they do not
            // appear in the exported text.
            clearAtomProperties(mol);
            String s = MolExporter.exportToFormat(mol, "cxsmiles");
            // the smiles part only
            return new StringTokenizer(s).nextToken();
        } catch (IllegalArgumentException | IOException ex) {
            return null;
        }
    }

    private static void clearAtomProperties(Molecule mol){
        for (MolAtom a : mol.getAtomArray()) {
            a.clearProperties();
        }
    }


    /**
     * post-filtering eliminates duplicate tautomers and tautomers equal to the input
     */
    private void postFiltering() {
        degCount = 0;
        // explicit H atoms are not protected during post-filtering
        boolean protectH = protectExpH;
        // Restored on every path out of this method that returns normally.
        protectExpH = false;
        int l = 0;
        postFilterStep = true;
        tSmiles = new String[tautomerCount + 1];
        tExist = new int[tautomerCount + 1];
        TdegCount = new int[tautomerCount + 1];
        for (int i = 0; i <= tautomerCount; i++) { tExist[i] = i; }
        Molecule mTemp = oMol.cloneMoleculeWithDocument();
        setWigglyBond(mTemp);
        // The input and every tautomer are aromatized the same way before export, so their SMILES
        // can be compared as strings.
        mTemp.aromatize(2);
        String cS = getSmiles(mTemp);
        if (cS == null) {
            tautomerCount = 0;
            postFilterStep = false;
            protectExpH = protectH;
        }
        // tExist is compacted so that tExist[0 .. tCount-2] hold the indices of distinct
        // tautomers. Tautomers equal to the input are dropped without counting as degenerate.
        tCount = 1; // the input counts as one
        for (int i = 0; i < tautomerCount; i++) {
            mTemp = createTMolecule(i, true);  //creating tautomer molecule
            mTemp.aromatize(2);
            tSmiles[i] = getSmiles(mTemp);
            l = isExistYet(tSmiles[i], i);
            if (l == -1) {
                if (!cS.equals(tSmiles[i])) {
                    tExist[tCount - 1] = i;
                    tCount++;
                }
            } else {
                tauCouples[i][0] = -1;
                tauCouples[i][1] = l;
                degCount++;
                TdegCount[l]++;
            }
        }
        tautomerCount = tCount - 1;
        postFilterStep = false;
        protectExpH = protectH;
    }


    /**
     * Returns the position of tautomer smile among the first cTaut ones if exists or -1
     * @param tSmiles
     * @param cTaut
     * @return
     */
    private int isExistYet(String tSmiles, int cTaut) {
        for (int i = 0; i < cTaut; i++) {
            if (this.tSmiles[i].equals(tSmiles)) {
                return i;
            }
        }
        return -1;
    }




}
