package beldetia.calculations;
import beldetia.struc.MolAtom;

public class Tautomerization
{
    private PolarGroups polarGroups;
    private RingAnalyzer rings;

    int[][] cHtab;
    int dCount, aCount;
    protected int[][] tAtoms;
    protected int[][] tPath;
    int atomCount;
    int tautomerCount;
    int[] delocAble;
    int[][] tHCount;
    int[][] tECount;
    int[][] tLPCount;
    int[][] tRCount;
    int[][] implicitRCount;
    int[] gn;
    int[] nbCount;
    int[] protonC;
    int[] donorType;
    int[] acceptorType;
    int[][][] tCtab;
    int[][][] tBtab;
    int actMultiplicity;
    boolean latentTautomer, chargeFlag, falseTautomer, radicalExist, TauCreated, methylDonor;
    int ActDonorType, ActAcceptorType;
    boolean getResStructures = false;
    boolean getMajorRestructures = true;
    int tautomerType;

    boolean protectAromacity = true;
    boolean oneCR4Allowed = false;
    boolean excludeAntiAromaticity = true;
    boolean protectRadicalCount = true;
    int AraOx;
    int araCount;
    int[][] tauCouples;

    // Fills donorType (one slot per multiplicity, -1 meaning none) for the donor atom of the given path.
    private void setDonorType(int donorAtom, int tauIndex)
    {
        // Creates a fresh array on each call so types from an earlier path never carry over; -1
        // marks an empty slot.
        donorType = new int[6];
        for(int i=0;i<donorType.length;i++)
        {
          donorType[i] = -1;
        }
        // This needs a path of at least two atoms; on a two-atom path pathBefore is the start
        // atom.
        int pathBefore = tPath[tauIndex][tPath[tauIndex].length - 2];
        int pathStart = tPath[tauIndex][0];
        int pathNext = tPath[tauIndex][1];
        int lpCount = getParentLPCount(donorAtom);
        int typeIndex = 0;
        int chgCount = 0;
        methylDonor = false;
        // By default only slot 0 is tried; the radical and resonance branches widen this to all
        // six slots.
        actMultiplicity = 1;
        // A radical donor fills slots 4 and 5 with codes 8 and 7. Slot 0 gets code 1 only if the
        // first path bond is multiple.
        if (radicalExist && getParentRCount(donorAtom) > 0)
        {
            donorType[4] = 8;
            donorType[5] = 7;
            if(getBondType(pathStart,pathNext) > 1)
            {
                donorType[0] = 1;
            }
            actMultiplicity = 6;
        }
        if (getResStructures)
        {
           actMultiplicity = 6;
           chgCount = getParentCharge(donorAtom);
           int bondType = getParentBType(donorAtom,pathBefore);
           if(lpCount > 0)
           {
             donorType[1] = 3;
           }
           if(chgCount < 0)
           {
             if(lpCount > 0)
             {
               donorType[1] = 3;
             } else
             {
                if(bondType > 1)
                {
                  donorType[2] = 2;
                  if(donorType[0] == 1)
                  {
                    donorType[3] = 6;
                  }
                }
             }
           }
           if(bondType > 1)
           {
             if(chgCount == 0 || chgCount > 0)
             {
               donorType[2] = 2;
             }
              if(donorType[0] == 1)
              {
                donorType[3] = 6;
              }
           }
           if (chgCount == 0)
           {
              if (isSingleBonded(donorAtom))
              {
                if(protonC[donorAtom] != 6 && lpCount > 0)
                {
                   donorType[1] = 3;
                }
              } else
              {
                if (bondType > 1)
                {
                    donorType[2] = 2;
                } else
                {
                   donorType[2] = 2;
                }
              }
           }
        } else
        {
            if (!chargeFlag && !radicalExist)
            {
                if(isSingleBonded(donorAtom))
                {
                  if (protonC[donorAtom] == 6 &&  getParentHCount(donorAtom) != 0)
                  {
                     methylDonor = true;
                     donorType[0] = 3;
                  } else
                  {
                    if(lpCount > 0)
                    {
                      if(getParentHCount(donorAtom) != 0)
                      {
                        donorType[typeIndex] = 3;
                      }
                    }else
                    {
                      if(protonC[donorAtom] > 10 && getParentHCount(donorAtom) != 0)
                      {
                        methylDonor = true;
                        donorType[0] = 3;
                      }
                    }
                  }
                } else
                {
                  if(lpCount > 0)
                  {
                    if(getParentHCount(donorAtom) != 0 && isTerminalKetene(donorAtom))
                    {
                      donorType[typeIndex] = 3;
                    }
                  }else
                  {
                     if(isCHdbX(donorAtom))
                     {
                        donorType[typeIndex] = 3;
                    }
                   }
                 }
            } else
            {
              chgCount = getParentCharge(donorAtom);
              int bondType = getBondType(donorAtom,pathBefore);

              // donorType[0] is 1 only when the radical branch set it. In that case the only code
              // added is 6, for a multiply bonded donor that is also the second path atom.
              if(donorType[0] != 1)
              {
                if(chgCount < 0)
                {
                    if(lpCount != 0)
                    {
                        if(isRightLP(donorAtom))
                        {
                            donorType[typeIndex] = 3;
                        }else if(bondType > 1)
                        {
                          donorType[typeIndex] = 2;
                        }
                    } else if(bondType > 1)
                    {
                      donorType[typeIndex] = 2;
                    }
                } else if(chgCount == 0)
                {
                   if (isSingleBonded(donorAtom))
                   {
                     if (protonC[donorAtom] == 6 && getParentHCount(donorAtom) != 0)
                     {
                        methylDonor = true;
                        donorType[typeIndex] = 3;
                     } else if(lpCount > 0)
                     {
                        donorType[typeIndex] = 3;
                     }
                   } else if(bondType > 1)
                   {
                     donorType[typeIndex] = 2;
                   } else if (bondType == 1 && protonC[donorAtom] == 16 && getParentHCount(donorAtom) != 0)
                   {
                     donorType[typeIndex] = 3;
                   }
                }
              } else if (bondType > 1 && donorAtom == pathNext)
              {
                donorType[typeIndex] = 6;
              }
            }
         }
      }

  private boolean isCHdbX(int sCarbon)
  {
    // Aromatic atoms and atoms without H are rejected. Only carbon gets the neighbour and
    // double-bond test; other atoms with H return true.
    if (isArA(sCarbon)) return false;
    if (getParentHCount(sCarbon) == 0) return false;
    if (protonC[sCarbon] == 6)
        {
        if (nbCount[sCarbon] != 2) return false;
        for(int i=0;i<cHtab[sCarbon].length;i++)
        {
            int nbr = cHtab[sCarbon][i];
            // Neighbour entries at or above atomCount are not looked up as bonds.
            if (nbr < atomCount && getParentBType(nbr,sCarbon) == 2) return true;
        }
    }
    return true;
   }

  private boolean isTerminalKetene(int nAtom)
  {
    // Requires a nitrogen with exactly one neighbour that is cumulated, N=a=b.
    if (protonC[nAtom] != 7) return false;
    if (nbCount[nAtom] != 1) return false;
    if (isParentTerminalKetene(nAtom)) return true;
    return false;
  }

  private boolean isParentTerminalKetene(int nAtom)
  {
    for(int i=0;i<cHtab[nAtom].length;i++)
    {
      int a = cHtab[nAtom][i];
      if(a < atomCount)
      {
          // A neighbour heavier than nitrogen, or a missing bond (-1), ends the search.
          if (protonC[a] > 7) return false;
          int bond = getParentBType(a,nAtom);
          if (bond == -1) return false;
          if (bond == 2)
          {
            for(int j=0;j<cHtab[a].length;j++)
            {
              int b = cHtab[a][j];
              if (b < atomCount && b != nAtom && getParentBType(b,a) == 2) return true;
            }
          }
      }
    }
    return false;
  }

  /**
   * Same test as isParentTerminalKetene, but on the bond orders of resonance structure tauIndex.
   */
  private boolean isResonantTerminalKetene(int nAtom, int tauIndex)
  {
       for(int i=0;i<cHtab[nAtom].length;i++)
       {
         int a = cHtab[nAtom][i];
         if(a < atomCount)
         {
             if (protonC[a] > 7) return false;
             int bond = getResonantBondType(a,nAtom,tauIndex);
             if (bond == -1) return false;
             if (bond == 2)
             {
               for(int j=0;j<cHtab[a].length;j++)
               {
                   int b = cHtab[a][j];
                   if (b < atomCount && b!=nAtom && getResonantBondType(b,a,tauIndex) == 2) return true;
               }
             }
         }
       }
       return false;
    }

  private boolean isRightLP(int hBr)
  {
    // A lone pair counts unless the atom is aromatic and carries a multiple bond.
    if (isArA(hBr) && !isSingleBonded(hBr)) return false;
    return true;
  }

   private boolean isHSender(int sdon)
   {
     // Used only outside resonance mode. A methyl donor always sends; otherwise only a code 3/3
     // pair with a non-negative donor bearing H does.
     if (!getResStructures)
     {
       if (methylDonor) return true;
       else if(ActDonorType == 3 && ActAcceptorType == 3)
       {
           if (getParentCharge(sdon) < 0) return false;
           if (getParentHCount(sdon) != 0) return true;
       }
    }
    return false;
  }

  // Fills acceptorType for the acceptor atom and drops donor slots that have no matching acceptor.
  private void setAcceptorType(int sAcc, int tauIndex)
  {
    int nextAtom = tPath[tauIndex][1];
    int lastAtom = tPath[tauIndex][tPath[tauIndex].length - 1];
    int subType = -1;
    acceptorType = new int[6];
    boolean acceptorCreated = false;
    boolean radicalFlag = false;
    // -2 marks a positive acceptor that is multiply bonded to the second path atom on a two-atom
    // path; the loop below turns it into acceptor code 4 or 5.
    int neutralNo = -2;

    for(int i=0;i<acceptorType.length;i++)
    {
      acceptorType[i] = -1;
    }

    if (!chargeFlag && !radicalExist)
    {
       if (getBondType(sAcc, nextAtom) > 1)
       {
           subType = 3;
           acceptorCreated = true;
       }
       else if (isNeutralHole(sAcc, tauIndex))
       {
           subType = 4;
           acceptorCreated = true;
       }
    } else
    {
       if (getParentRCount(sAcc) > 0) radicalFlag = true;
       if (getParentCharge(sAcc) > 0)
       {
           if (getBondType(sAcc, nextAtom) > 1)
           {
               if (lastAtom == nextAtom)
               {
                   subType = neutralNo;
                   acceptorCreated = true;
               }else
               {
                   if(isSingleBonded(sAcc))
                   {
                     subType = 4;
                   }else subType = 5;
                  acceptorCreated = true;
              }
           }else
           {
              subType = 4;
              acceptorCreated = true;
           }
       }
       else if (getBondType(sAcc, nextAtom) > 1)
       {
           subType = 3;
           acceptorCreated = true;
       }
       else if (isNeutralHole(sAcc,tauIndex))
       {
           subType = 4;
           acceptorCreated = true;
       }
     }

     // With no matching acceptor rule, the acceptor still defaults to code 3 rather than staying
     // -1.
     if(!acceptorCreated)
     {
       subType = 3;
     }

     // Slot i of donorType pairs with slot i of acceptorType, and only the first actMultiplicity
     // slots are read. Clearing a donor slot to -1 here makes storeSimpleADorAAorDD skip that
     // slot.
     for(int i=0;i<actMultiplicity;i++)
     {
         if(donorType[i] == 8)
         {
           // Codes 8 and 7 survive only on a two-atom path (last atom equals the second atom)
           // whose acceptor carries a radical; otherwise the slot is dropped.
           if(lastAtom == nextAtom && radicalFlag)
           {
             acceptorType[i] = 8;
           } else donorType[i] = -1;
         } else
         {
               if(donorType[i] == 3 && subType == neutralNo)
               {
                 acceptorType[i] = 4;
               }else if(donorType[i] == 6)
               {
                  if(lastAtom == nextAtom)
                  {
                     acceptorType[i] = 6;
                  } else donorType[i] = -1;
               }else if(subType == neutralNo)
               {
                 acceptorType[i] = 5;
               } else acceptorType[i] = subType;
              if(donorType[i] == 1 && lastAtom == nextAtom && subType != 1)
              {
                    donorType[i] = -1;
                    acceptorType[i] = -1;
              }
         }
         // A code-7 slot has already been through the branch above and got a subType acceptor;
         // this block overrides or clears that result.
         if(donorType[i] == 7)
         {
           if(lastAtom == nextAtom)
           {
             if(radicalFlag)
             {
               acceptorType[i] = 7;
             } else
             {
               donorType[i] = -1;
               acceptorType[i] = -1;
             }
           } else
           {
             donorType[i] = -1;
             acceptorType[i] = -1;
           }
         }
      }
    }

  private boolean isNeutralHole(int a, int tauIndex)
  {
    if(getParentLPCount(a) == 0 && getParentRCount(a) == 0 && isOpenShell(a,getBondingECount(a, tauIndex)))
    {
        return true;
    }
    return false;
  }

  private int getBondingECount(int a, int tauIndex)
  {
     // Counts electrons in bonds that take no part in delocalization (delocAble -1), plus E and H.
     // For example, E 0, two H and one such double bond give 2*(0+2)+2*2 = 8.
     int bondingECount = 2 * (getParentECount(a) + getParentHCount(a));
     for(int i=0;i<cHtab[a].length;i++)
     {
       int b = cHtab[a][i];
       if(b < atomCount && delocAble[b] == -1)
       {
           bondingECount += 2*(getBond(a,b).getType());
       }
      }
    return bondingECount;
  }

  private int getValenceCount(int nAtom, int tauIndex)
  {
    int rCountSum = 0;
    int lpCountSum = 0;
    int realIndex = getDonAccIndex(nAtom);
    int implicitR = 0;
     int valenceCount = 0;

     // Returns -1 for an atom outside the donor/acceptor set.
     if(realIndex == -1) return -1;
     if(radicalExist)
     {
       rCountSum = tRCount[tauIndex][realIndex];
     }
     if(chargeFlag || radicalExist)
     {
       implicitR = implicitRCount[tauIndex][realIndex];
     }
     lpCountSum = tLPCount[tauIndex][realIndex];
     valenceCount = 2 * tECount[tauIndex][nAtom] + 2 * tHCount[tauIndex][realIndex];
    for(int i=0;i<cHtab[nAtom].length;i++)
    {
        int b = cHtab[nAtom][i];
        if (b < atomCount && delocAble[b] == -1)
        {
            valenceCount += 2*(getBond(nAtom,b).getType());
        }
    }
     // Radicals add one electron each and lone pairs add two. For example, tECount 1, one H, one
     // fixed single bond and one lone pair give 2+2+2+2 = 8.
     valenceCount += rCountSum + 2*lpCountSum + implicitR;
    return valenceCount;
  }

  // True if the atom still has room in its valence shell (octet, or expanded shell for heavier atoms).
  private boolean isOpenShell(int shAtom, int ecount)
  {
     // protonC holds atomic numbers. Atoms above 10 may exceed an octet: the limit is 12 when
     // their gn value is above 5 and 10 otherwise. All other atoms have a limit of 8.
     if (protonC[shAtom] > 10)
     {
         if (gn[protonC[shAtom]] > 5)
         {
             if (ecount < 12) return true;
         } else if (gn[protonC[shAtom]] <= 5)
         {
             if (ecount < 10) return true;
         }
     } else if (ecount < 8) return true;
    return false;
  }

  private boolean isRightShell(int nAtom, int tauIndex)
  {
    int valenceCount = 0;
    int realIndex = getDonAccAtom(nAtom);


    // Atoms off this path, and radical-bearing atoms when radicals are present, pass without a
    // shell check.
    if(!isPathAtom(realIndex,tauIndex)) return true;
    if(radicalExist && getParentRCount(realIndex) > 0) return true;

    valenceCount = getValenceCount(realIndex,tauIndex);

    if (protonC[realIndex] > 10)
    {
      if (gn[protonC[realIndex]] > 5)
      {
          // Heavier atoms pass at any even count up to their limit; an odd count is never
          // accepted.
          if (valenceCount <= 12 && !isOddNumber(valenceCount))
            return true;
      } else if (gn[protonC[realIndex]] <= 5)
       {
          if (valenceCount <= 10 && !isOddNumber(valenceCount))
            return true;
      }
    } else if (valenceCount == 8) return true;
    else if (valenceCount < 8)
    {
        // an electron-deficient shell is accepted only on carbon
        if (protonC[realIndex] == 6)
            return true;
        return false;
    }
    return false;
  }

  private void storeSimpleADorAAorDD(int sDon, int sAcc, int pathIndex)
  {
      int tComp = tautomerCount;
      int accIndex = getDonAccIndex(sAcc);
      int donIndex = getDonAccIndex(sDon);
      int latentCount = 0;
      boolean doit = false;
      tAtoms[tComp][accIndex] = 1;
      tAtoms[tComp][donIndex] = -1;

      // The order matters: setAcceptorType reads donorType and actMultiplicity set here and may
      // clear donor slots.
      setDonorType(sDon, tComp);
      setAcceptorType(sAcc, tComp);
      TauCreated = false;
      ActAcceptorType = -1;
      ActDonorType = -1;

      if (isAllowedCouple(sDon, sAcc, tComp))
        {
                // Every created tautomer advances tautomerCount, so tComp moves to the next free
                // row and the donor/acceptor marks are written again before the next slot is
                // tried.
                for (int i = 0; i < actMultiplicity && !isTauStop(); i++)
                {
                    ActDonorType = donorType[i];
                    ActAcceptorType = acceptorType[i];
                    latentTautomer = false;
                    TauCreated = false;
                    if (ActDonorType != -1)
                    {
                        CopyPath(tComp, pathIndex);
                        setTautomer(tComp);
                       if (isTautomerRight(tComp))
                       {
                           setSimpleTauCounter(tComp, sDon, sAcc);
                           tauCouples[tComp][0] = 0;
                            tauCouples[tComp][1] = 0;
                        }
                    }
                    // latentCount limits the latent path to one store per donor/acceptor couple,
                    // whether or not any slot produced a tautomer.
                    if (!TauCreated && latentCount == 0)
                    {
                        latentTautomer = true;
                        storeLatentPath(sDon, sAcc, tComp);
                        latentCount = 1;
                    }
                    if (TauCreated)
                    {
                        doit = true;
                        if (latentCount == 0)
                        {
                            latentTautomer = true;
                            storeLatentPath(sDon, sAcc, tComp);
                            latentCount = 1;
                        }
                        tComp = tautomerCount;
                        tAtoms[tComp][accIndex] = 1;
                        tAtoms[tComp][donIndex] = -1;
                    }
                }
                // This clears the row that was prepared but not turned into a tautomer.
                resetTa(tComp);
        } else {
            resetTa(tComp);
            latentTautomer = true;
            storeLatentPath(sDon, sAcc, tComp);
        }
        setTauStop(tautomerCount);
        // TauCreated is reset on each slot, so this restores it if any earlier slot succeeded.
        if (doit) TauCreated = true;
    }

    private void CopyPath(int tComp, int pathIndex)
    {
        // An existing path in the target row is never overwritten.
        if (tPath[tComp] == null)
        {
            int length = tPath[pathIndex].length;
            tPath[tComp] = new int[length];
            for (int k = 0; k < length; k++)
            {
                tPath[tComp][k] = tPath[pathIndex][k];
            }
        }
    }

    private boolean isIsoSter(int one, int eL)
    {
        // This is true only for this exact pair of codes, in this order.
        if (polarGroups.groupProperty[one] == 950 &&
                    polarGroups.groupProperty[eL] == 3800)
        {
            return true;
        }
        return false;
   }


  private void setSimpleTauCounter(int tComp, int sDon, int sAcc)
  {
     if (chargeFlag)
     {
        setBaseTauCharge(tComp);
     }
     setBaseHCount(tComp);
     setTauLPCount(tComp);

    // The checks run in sequence; once one sets falseTautomer, the later guarded ones are skipped.
    if(getResStructures && getMajorRestructures)
    {
      if(!falseTautomer)
      {
         isLowEnergyLewisStructure(tComp);
      }
    }
    if(!getResStructures && protectRadicalCount)
    {
       isRadicalCountChanged(tComp);
    }

    if(!falseTautomer && !getResStructures)
    {
      // The aromaticity guard is skipped for the one group-property pair that isIsoSter
      // recognizes.
      if(protectAromacity && !isIsoSter(sDon, sAcc))
      {
        if(!oneCR4Allowed)
        {
           int araNow = getAromaticAtomCount(tComp);
           // losing aromatic atoms rejects the tautomer
           if (araCount > araNow)
           {
               falseTautomer = true;
           }
        }
      }
    }

     if(!falseTautomer && !getResStructures && excludeAntiAromaticity)
     {
          isAntiAromatic(tComp);
     }

    // Only a structure that passes every check and is not already stored advances tautomerCount.
    if (!falseTautomer && !isTauExistYet(tComp))
    {
          tautomerCount++;
          TauCreated = true;
    }
  }


  private void isLowEnergyLewisStructure(int ind)
  {
    // This local count shadows the field and covers only the donor/acceptor positions.
    int atomCount = dCount + aCount;
     // A radical increase marks the structure false but does not return, so the early returns
     // below can still end the method with falseTautomer set.
     if(isRadicalCountIncreased(ind))
    {
       falseTautomer = true;
     }
     // A structure that lowers total charge or radical count is accepted without the remaining
     // checks.
     if(isChgCountDecreased(ind))
     {
       return;
     }
     if(isRadCountDecreased(ind) )
     {
      return;
    }
    if(!getResStructures)
     {
      if(isAromationBreaked(ind))
     {
      falseTautomer = true;
    }
     }
    if(isMultiChargeFormed(ind))
    {
      falseTautomer = true;
    }

    if(isRingKetenFormed(ind))
     {
      falseTautomer = true;
    }

    int j = 0;
    // The scan stops at the first position that fails a check.
    while (j < atomCount && !falseTautomer)
    {
      if(!isRightShell(j,ind))
      {
          // A shell failure is tolerated when isNO2Form accepts the atom.
          if(!isNO2Form(j,ind))
          {
            falseTautomer = true;
          }
      }
      if(isChargeRepulsionCouple(j,ind))
      {
       falseTautomer = true;
     }
      if(isCarbonChegedBond(j,ind))
      {
       falseTautomer = true;
     }
      if(tautomerType!=2 && isAllowedChargeFormation(j,ind))
       {
       falseTautomer = true;
     }
     j++;
   }
}


  private boolean isChgCountDecreased(int tComp)
{
   int desChgCount = 0;
   int actChgCount = 0;
   int atomCount = dCount + aCount;
   int realIndex;

   // This check is never applied for tautomerType 2.
   if(tautomerType==2) return false;

   // Sums absolute charges, so +1 and -1 in the parent give 2; a neutral resonance structure gives
   // 0 and counts as a decrease.
   for(int i=0;i<atomCount;i++)
   {
     realIndex = getDonAccAtom(i);
     int desCh = getParentCharge(realIndex);
     if(desCh < 0)
     {
       desChgCount += -1 * desCh;
     } else desChgCount += desCh;
     int actCh = getResonantCharge(realIndex,tComp);
     if(actCh < 0)
     {
       actChgCount += -1 * actCh;
     } else actChgCount += actCh;
   }

   if(actChgCount < desChgCount) return true;
   return false;
}


  private boolean isRadCountDecreased(int tComp)
{
   int desRCount = 0;
   int actRCount = 0;
   int atomCount = dCount + aCount;
   int realIndex;

   if(tautomerType==2) return false;

   for(int i=0;i<atomCount;i++)
   {
     realIndex = getDonAccAtom(i);
     int desR = getParentRCount(realIndex);
     if(desR < 0)
     {
       desRCount += -1 * desR;
     } else desRCount += desR;
     int actR = getResonantRCount(realIndex,tComp);
     if(actR < 0)
     {
       actRCount += -1 * actR;
     } else actRCount += actR;
   }

   if(actRCount < desRCount) return true;
   return false;
}


  private boolean isNO2Form(int i, int tComp)
{
    int AArIndex = getDonAccAtom(i);
    return isNO2TypeForm(AArIndex,getBECount(AArIndex,i,tComp),tComp);
}

  // True if an aromatic C or N atom of the resonance structure is left without a pi contribution,
  // or the exocyclic double bonds of the parent and the resonance structure do not match.
  private boolean isAromationBreaked(int tComp)
{
   int exoParAraOxo = 0;
   int exoChdAraOxo = 0;

   for(int i=0;i<atomCount;i++)
    {
      // Positions with no resonance neighbour table are skipped; the helpers below read that table
      // without a null check.
      if (tCtab[tComp][i] != null)
      {
        if (isArA(i))
        {
          if (protonC[i] == 6)
          {
            boolean exoPara = false;
            // Both exocyclic helpers overwrite AraOx, so it holds the last exocyclic carbon found.
            if (isParentCarbonExocylic(i))
                {
                exoParAraOxo++;
                exoPara = true;
            }
            boolean exoChd = false;
            if (isChildCarbonExocylic(i, tComp))
                {
                exoChdAraOxo++;
                exoChd = true;
            }
            int charge = getResonantCharge(i,tComp);
            // An aromatic carbon must keep a charge, a double bond to an aromatic atom, a hidden
            // hole or an exocyclic double bond; otherwise aromaticity counts as broken.
            if (charge != 0 || isPzBondExist(i,tComp) || isHiddenHole(i,tComp) || exoPara || exoChd)
            {

            } else return true;
          } else if (protonC[i] == 7)
            {
                if (getResonantLPCount(i,tComp) == 0 && getResonantCharge(i,tComp) >= 0 && !isPzBondExist(i,tComp) &&
                        !isNPlusHole(i,tComp))
                {
                    return true;
                }
          }
        }
      }
    }
    // Matching exocyclic counts between parent and resonance structure, including both zero, keep
    // aromaticity.
    if(exoParAraOxo == 0 && exoChdAraOxo == 0 || exoParAraOxo == exoChdAraOxo) return false;
    return true;
}

  private boolean isPzBondExist(int pAtom, int tComp)
{
    int nCount = tCtab[tComp][pAtom].length;
    for (int i = 0; i < nCount; i++)
    {
        int cNum = tCtab[tComp][pAtom][i];
        if (tBtab[tComp][pAtom][i] == 2 && isArA(cNum)) return true;
    }
    return false;
}

  private boolean isDoubleBondedAtom(int pAtom)
{
    int nCount = cHtab[pAtom].length;
    for (int i = 0; i < nCount; i++)
    {
        int cNum = cHtab[pAtom][i];
        if ((cNum < atomCount) && (getBond(pAtom, cNum).getType() >= 2)) return true;
    }
    return false;
}

  private boolean isHiddenHole(int pAtom, int tComp)
{
    int nCount = tCtab[tComp][pAtom].length;
    for (int i = 0; i < nCount; i++)
    {
        int cNum = tCtab[tComp][pAtom][i];
        // The first double bond to a more electronegative non-aromatic neighbour decides the
        // result: true if that neighbour is outside a ring, false if it is inside one.
        if (tBtab[tComp][pAtom][i] == 2 && !isArA(cNum))
        {
          int eN = MolAtom.electronegOf(protonC[pAtom]);
          if (MolAtom.electronegOf(protonC[cNum]) > eN)
          {
              if (!rings.isInRing()[cNum])
               {
                return true;
              }
              return false;
          }
        }
    }
    return false;
}

  private boolean isParentCarbonExocylic(int pAtom)
{
    int nCount = cHtab[pAtom].length;
    for (int i = 0; i < nCount; i++)
    {
        int cNum = cHtab[pAtom][i];
        if (cNum < atomCount && !isArA(cNum))
        {
            if (protonC[cNum] == 6)
            {
                if (getParentBType(cNum, pAtom) == 2)
                {
                    AraOx = cNum;
                    return true;
                }
            }
        }
     }
    return false;
}

  private boolean isChildCarbonExocylic(int pAtom, int tComp)
{
    int nCount = cHtab[pAtom].length;
    for (int i = 0; i < nCount; i++)
    {
        int cNum = cHtab[pAtom][i];
        if (cNum < atomCount && !isArA(cNum))
        {
            if (protonC[cNum] == 6)
            {
                if (getResonantBondType(pAtom  , cNum, tComp) == 2)
                {
                    AraOx = cNum;
                    return true;
                }
            }
        }
    }
    return false;
}

  // True if the atom has only single bonds in the resonance structure and a positive charge.
  private boolean isNPlusHole(int pAtom, int tComp)
{
   int count = cHtab[pAtom].length;
   for(int i=0;i<count;i++)
   {
     int j = cHtab[pAtom][i];
     // Only bonds to neighbours below atomCount are checked; all of them must be single.
     if(j < atomCount && getResonantBondType(pAtom,j,tComp) != 1)
     {
       return false;
     }
   }
    if(getResonantCharge(pAtom,tComp) > 0) return true;
    return false;
}

}
