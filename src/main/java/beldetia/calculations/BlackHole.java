package beldetia.calculations;

/**
 * Calculates a valences.
 *
 */
public class BlackHole {

	// marks a missing or forbidden value
	public static final int APPLE=-1;

	/**
	 * The method returns the missing hydrogen count
	 * according to the atom type (such as C, N, O, etc.) and according to the charge, and to the electrons,
	 * if there are aromatic bonds, then it is counted from the effective electron-count.
	 * Works with carbon, nitrogen, oxygen, and the other elements. The yylides, oxym etc won't detected,
	 * so the valence error won't be detected (of course the hetero index won't detected too).
	 * */
	public int getMissingHcount(int atno, int charge, int hcount, int electrons, int aromaticBonds) {
		// APPLE (-1) marks "no result yet". Each cell-count attempt below runs only while rost
		// still holds it.
		int rost = APPLE;
		int protMissHCount=0;
		if (aromaticBonds != 0) {
			// Aromatic bonds are turned into extra electrons before the cell model runs. An
			// unsupported element, charge or bond pattern yields a negative value and ends the
			// method with -1.
			int aromaticE = getAromaticVcount(atno, charge, aromaticBonds, electrons);
			if (aromaticE < 0) return -1;
			// elecronok valojaban
			electrons = electrons + aromaticE;
		}
		// Atoms up to atomic number 10 try only 4 cells. Heavier atoms try 4, then 5, 6 and 7
		// cells, and keep the first count that fills consistently, so an expanded valence is
		// reached only if the smaller layouts fail.
		if (atno <= 10) {
			if (rost == APPLE) {
				rost = setCells(atno, charge, 4, electrons);
			}
		} else if (atno > 10) {
			if (rost == APPLE) {
				rost = setCells(atno, charge, 4, electrons);
			}
			if (rost == APPLE) {
				rost = setCells(atno, charge, 5, electrons);
			}
			if (rost == APPLE) {
				rost = setCells(atno, charge, 6, electrons);
			}
			if (rost == APPLE) {
				rost = setCells(atno, charge, 7, electrons);
			}
		}

		// rost is the number of half-filled cells, which equals the bonds still open. With hcount
		// already attached, the result can be negative, for example rost 3 with hcount 4 gives -1,
		// the same value as the error.
		if (rost >= 0) {
			return rost - hcount;
		} else return -1;
	}

/*
  JAVA program to simulate the right number of occpaid cells
  according to the rule of the periodic table in the current usual form

	The mathematical background:
		Easy to prove that the followings are accaptable:
					1.) every cell mus be empty or full or uniq (half filled) 
					2.) uniq cells must be stand each other, (if any,2 gr.orbital between them)
					3.) if you find an unocpaid cell (they are in ascending order!), then no more fill action we can taken,
							but only unfill (unshared electon receive, or charge anion count to fill),
							away we can unfill half fill cells, two half cells can be transformed into one filled and 
							one empty cell too.
*/	
	
	private int setCells(int atomicNumber, int atomicCharge, int cellCount, int electrons) {
		// Fills cellCount cells with the valence electrons, adjusts for charge and used electrons,
		// and returns the number of half-filled cells, or -1 when no consistent filling exists.
		int	cellNum=cellCount;
		int	i, j, k;
		int	total=0;
		int	absz=atomicCharge;
		int	unpaid=0, full=0, unfill,schargecnt;
		// Despite its name, success set to true means failure; the method then returns -1.
		boolean	success=false; // true if the cells could not be filled consistently
		int 	hole=0;
		int	schargeCol=0; // number of fully emptied cells
		int	secHole=0;
		if(atomicCharge<0)
			absz=-absz;
		
		int[]mese = new int[cellNum];
			
		// An atom outside a main group gets -1 here and has no cell layout.
		int group = getMainGroupNumber(atomicNumber);
		if(group<0)
			return -1;
		
		// distribute the valence electrons over the cells one by one
		i=0;
		k=0;
		// Round-robin filling: carbon (group 4) in 4 cells gives 1,1,1,1, and nitrogen (group 5)
		// gives 2,1,1,1.
		while(i<group)
			{
				mese[k]++;
				i++;
				k++;
					if(k==cellNum)
						k=0;		
			}

		// A negative charge adds electrons, first into empty cells scanned from the last one, then
		// into half-filled cells from the front. If not all can be placed, the layout fails.
		if(atomicCharge<0)
			{
			i=cellNum-1;
			schargecnt=0;
			while(schargecnt<absz && i>=0)
				{ // put the extra electrons into empty cells first
					if(mese[i]==0)
						{
							mese[i]++;
							schargecnt++;
						}
					i--;
				}
			if(schargecnt!=absz)
				{
					j=0;
					while(schargecnt<absz && j<cellNum)
						{ 
							if(mese[j]==1)
								{
									mese[j]++;
									schargecnt++;
								}

							j++;
						}
				}
			if(schargecnt!=absz)
				{
					success=true;
				}

			}

		j=0;

		while(j<cellNum)
			{
				total=total+mese[j];
				j++;
			}

			// A full cell holds at most 2 electrons, so a total above 2*cellCount cannot be
			// represented.
			if(total>2*cellNum)
				success=true; 
		i=cellNum-1;

		// This starts from the last occupied cell.
		while(mese[i]==0)
			i--;
		j=0;
		
		// Each used electron pairs off one cell, walking backward. A full cell emptied this way
		// counts in schargeCol, and running out of cells fails the layout.
		while(j<electrons)
		{
			if(i>=0)
				{
					if(mese[i]==1)
						{
							mese[i]--;
						}
					else if(mese[i]==2)
						{
							mese[i]=mese[i]-2;
							schargeCol++;
						}
				
				}

			else
				{
					success=true;
				}
			j++;
			i--;
		}
		schargecnt=0;
		// A positive charge removes absz electrons. Cells already emptied by the loop above count
		// toward it, and it is an error if more were emptied than the charge.
		if(atomicCharge>0)
		{
			if(schargeCol>atomicCharge)
				success=true; // more cells were emptied than the positive charge allows
			j=absz-schargeCol;

			i=0;
			while(schargecnt<j && i<cellNum)
				{ // remove one electron from full cells
					if(mese[i]==2)
						{
							mese[i]--;
							schargecnt++;
							full++;
						}
					i++;
				}

			if(full!=j)
				{
					unfill=full; 
					i=0;
					while(unfill<j && i<cellNum)
						{ // then empty half filled cells
							if(mese[i]==1)
								{
									mese[i]--;
									unfill++;
									full++;
								}

							i++;
						} 
				}

			if(full!=j)
				success=true;
		}
		else if (schargeCol != 0)
			success=true; // no nitrogenium or carbon can has positiv schargeCol on the cell, and don't  delete the potential unshared electon pair
		
		j=0;
		while (j<cellNum)
		{
			// full keeps counting from the charge step and its value is never read after this
			// point; only unpaid is returned.
			if(mese[j]==1)
				unpaid++;
			else if(mese[j]==2)
				full++;
			j++;
		}

		if(success)
			return -1;
		return unpaid;
	}
	
	/**
	* Calculates the missing hydrogen count of an atom from aromatic bonds.
	*/
	private int getAromaticVcount(int atno, int charge, int aromaticBonds, int electrons) {
		// Only B, C, Si, N, P, As, O, S, Se and Te have aromatic tables. Every other element, or
		// any pattern not listed, returns -1.
		if (atno == 5) return getAromaticBorVcount(charge, aromaticBonds, electrons);
		else if (atno == 6 || atno == 14) return getAromaticCarbonVcount(charge, aromaticBonds, electrons);
		else if (atno == 7) return getAromaticNitrogenVcount(charge, aromaticBonds, electrons);
		else if (atno == 15 || atno == 33) return getAromaticPhosphorousVcount(charge, aromaticBonds, electrons);
		else if (atno == 8 || atno == 16 || atno == 34 || atno == 52) return getAromaticOxigenVcount(charge, aromaticBonds, electrons);
		return -1;
	}

	private int getAromaticCarbonVcount(int charge, int aromaticBonds, int electrons) {
		if (charge == 0) {
			if (aromaticBonds == 3) return 4;
			else if (aromaticBonds == 2 && electrons == 0) return 3;
			else if (aromaticBonds == 2 && electrons == 1) return 3;
			else if (aromaticBonds == 2 && electrons == 2) return 2;
			else if (aromaticBonds == 1 && electrons == 2) return 2;
			else if (aromaticBonds == 1 && electrons == 1) return 2;
			else if (aromaticBonds == 1 && electrons == 0) return 2;
		} else if (charge > 0) { //TODO check if aromaticBonds == 3 && electrons == 3
			if (aromaticBonds == 3) return 3;
			else if (aromaticBonds == 2 && electrons == 0) return 3;
			else if (aromaticBonds == 2 && electrons == 1) return 2;
			else if (aromaticBonds == 1 && electrons == 2) return 1;
		} else if (charge < 0) { //TODO check if aromaticBonds == 3 && electrons == 1 || electrons == 2
			if (aromaticBonds == 3) return 3;
			else if (aromaticBonds == 2 && electrons == 0) return 3;
			else if (aromaticBonds == 2 && electrons == 1) return 2;
			else if (aromaticBonds == 1 && electrons == 2) return 1;
		}
		return -1;
	}

	private int getAromaticNitrogenVcount(int charge, int aromaticBonds, int electrons) {
		if (charge == 0) {
			if (aromaticBonds == 3) return 3;
			else if (aromaticBonds == 2 && electrons == 0) return 3;
			else if (aromaticBonds == 2 && electrons == 1) return 2;
			else if (aromaticBonds == 1 && electrons == 2) return 1;
			else if (aromaticBonds == 1 && electrons == 1) return 2;
			else if (aromaticBonds == 1 && electrons == 0) return 2;
		} else if (charge < 0) { // TODO check whenever aromaticBonds == 3 && electrons == 2
			if (aromaticBonds == 2 && electrons == 0) return 2;
			else if (aromaticBonds == 2 && electrons == 1) return 2;
			else if (aromaticBonds == 1 && electrons == 2) return 1;
			else if (aromaticBonds == 1 && electrons == 1) return 1;
			else if (aromaticBonds == 1 && electrons == 0) return 1;
		} else {
			if (aromaticBonds == 3 && electrons == 0) return 4;
			else if (aromaticBonds == 2 && electrons == 1) return 3;
			else if (aromaticBonds == 1 && electrons == 1) return 2;
		}
		return -1;
	}

	private int getAromaticPhosphorousVcount(int charge, int aromaticBonds, int electrons) {
		if (charge == 0) {
			if (aromaticBonds == 2 && electrons == 0) return 3;
			else if (aromaticBonds == 2 && electrons == 2) return 3;
			else if (aromaticBonds == 1 && electrons == 2) return 1;
			else if (aromaticBonds == 1 && electrons == 1) return 2;
			else if (aromaticBonds == 1 && electrons == 0) return 2;
			else if (aromaticBonds == 1 && electrons == 3) return 2;
			else if (aromaticBonds == 1 && electrons == 4) return 1;
		} else if (charge == 1 || charge == -1) {
			if (aromaticBonds == 2 && electrons == 0) return 3;
			else if (aromaticBonds == 2 && electrons == 1) return 3;
			else if (aromaticBonds == 1 && electrons == 2) return 2;
			else if (aromaticBonds == 1 && electrons == 1) return 2;
			else if (aromaticBonds == 1 && electrons == 0) return 2;
		}
		return -1;
	}

	private int getAromaticOxigenVcount(int charge, int aromaticBonds, int electrons) {
		if (charge == 0) {
			if (aromaticBonds == 2 && electrons == 0) return 2;
			else if (aromaticBonds == 1 && electrons == 0) return 1;
			else if (aromaticBonds == 1 && electrons == 1) return 1;
		} else if (charge > 0) {
			if (aromaticBonds == 2 && electrons == 0) return 2;
			else if (aromaticBonds == 1 && electrons == 0) return 1;
			else if (aromaticBonds == 2 && electrons == 1) return 2;
			else if (aromaticBonds == 1 && electrons == 1) return 1;
			else if (aromaticBonds == 1 && electrons == 2) return 1;
		}
		return -1;
	}

	private int getAromaticBorVcount(int charge, int aromaticBonds, int electrons) {
		if (charge == 0) {
			if (aromaticBonds == 2 && electrons == 0) return 3;
			else if (aromaticBonds == 1 && electrons == 1) return 2;
			else if (aromaticBonds == 1 && electrons == 0) return 2;
		} else if (charge < 0) {
			if (aromaticBonds == 2 && electrons == 0) return 3;
			else if (aromaticBonds == 2 && electrons == 1) return 3;
			else if (aromaticBonds == 1 && electrons == 1) return 2;
		}
		return -1;
	}


	// 21-30 39-48 57-80 89-112
	private boolean isTransitionMetal(int atno) {
		if (atno >= 21 && atno <= 30) { 
			return true;
		} else if (atno >= 39 && atno <= 48) {
			return true;
		} else if (atno >= 57 && atno <= 80) {
			return true;
		} else if (atno >= 89 && atno <= 112) {
			return true;
		}
		return false;
	}

	private boolean isLantanoid(int atno) {
		if (atno >= 57 && atno <= 71) {
			return true;
		}
		return false;
	}

	private boolean isAktinoid(int atno) {
		if (atno >= 89 && atno <= 103) {
			return true;
		}
		return false;
	}

  /**
   * The rows follow the periodic table periods. Any atomic number above 118 returns -1.
   */
  private int getRow(int atno) {
    if (atno <= 2) {
      return 1;
    } else if (atno >= 3 && atno <= 10) {
      return 2;
    } else if (atno >= 11 && atno <= 18) {
      return 3;
    } else if (atno >= 19 && atno <= 36) {
      return 4;
    } else if (atno >= 37 && atno <= 54) {
      return 5;
    } else if (atno >= 55 && atno <= 86) {
      return 6;
    } else if (atno >= 87 && atno <= 118) {
      return 7;
    }
    return -1;
  }

  /**
   * The cases have no break, so an unmatched element falls into the next row's formula. For
   * example, hydrogen and helium never reach it, but a transition metal of row 4 such as 25 falls
   * through to row 5, 6 and 7 checks and finally returns -1.
   */
  private int getMainGroupNumber(int atno) {
		switch(getRow(atno)) {	
		case 1: 
			if (atno == 1) {
				return 1;
			} else if (atno==2) {
				return 2;
			}
		case 2:
			return atno - 2;
		case 3:
			return atno - 10;
		case 4:
			if (!isTransitionMetal(atno)) {
				if (atno == 19) {
					return 1;
				} else if (atno == 20) {
					return 2;
				} else if (atno >= 31 && atno <= 36) {
					return atno - 28;
				}
			}
		case 5:
			if (!isTransitionMetal(atno)) {
				if (atno == 37) {
					return 1;
				} else if (atno == 38) {
					return 2;
				} else if (atno >= 49 && atno <= 54) {
					return atno - 46;
				}
			}
		case 6:
			if (!isTransitionMetal(atno)) {
				if (atno == 55) {
					return 1;
				} else if (atno == 56) {
					return 2;
				} else if (atno >= 81 && atno <= 86) {
					return atno - 78;
				}
			}
		case 7:
			if (!isTransitionMetal(atno)) {
				if (atno == 87) {
					return 1;
				} else if (atno == 88) {
					return 2;
				} 
			}
		}
		return -1;
	}
	
}
