/*
 * Builds per-center training files for a pKa correction model and fits linear regressions over
 * them. For each molecule, the experimental pKa/atom pairs are matched to the closest acidic or
 * basic pKa from Ionizer, other ionizable atoms are charged to fit each experimental value, and
 * pKaParameters then describes each center. Every recognised center appends one tab-separated row
 * to a file in one of ten type directories. The two set*UnknownpKaParameters methods later read
 * those files back, turn parameter names into a count matrix, append it and run a multiple
 * regression whose coefficients go to a numbered file. Much state is shared through fields
 * (center, actDiff, actCpKa, actParIndx, mainDirIndex, pKaType), so calls must follow the order
 * the methods rely on: setpKaExpAtomIdCouples before createpKaCenterDataFile2 or calcPredictedpKa,
 * and getCenterIndex before setCenterInfo.
 */
package beldetia.calculations.pka;

import beldetia.calculations.LinearFitting;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

class createpKaCenterDataFile {
	/**
	 * The ten names serve both as directory names under wDirPath and as the suffix of each
	 * per-center file name. getCenterIndex hardcodes these positions through mainDirIndex, so the
	 * order must not change.
	 */
	static final String[] PKA_TYPES = {
		"OHAcpKa.dat",	//0 
		"SHAcpKa.dat",	//1
		"NHAcpKa.dat",	//2
		"CHAcpKa.dat",	//3
		"OBasicpKa.dat",//4
		"SBasicpKa.dat",//5
		"NBasicpKa.dat",//6
		"PBasicpKa.dat",//7
		"CBasicpKa.dat",//8		
		"HALOAcpKa.dat",//9
	};
	
	private static final int        PKA_TYPE_COUNT        = PKA_TYPES.length;
	/**
	 * Caps both the distinct parameter names per file and the parameter tokens per row; pV, ppSave
	 * and each parameters row are sized by it.
	 */
	private static final int        PARAMETER_COUNT         = 1000;
	
	pKaParameters           pKapara;
	private Molecule                mol;
	private Molecule                molCopy;
	private PrintWriter             center;
	
	/**
	 * Parameter names in first-seen order. The empty string marks unused slots and ends every
	 * scan. Position i is column i of parameters and pairs with fitted coefficient i.
	 */
	private String[]                pV;
	/**
	 * Per row of the file being read, how many times each pV name occurs in that row.
	 */
	private int[][]                 parameters;
	/**
	 * Used both as the pKa kind passed to Ionizer.getpKa and as the charge given in setCahrge.
	 */
	private final int               ACIDIC     = -1;
	private final int               BASIC = 1;
	private String                  wDirPath;
	private String                  pkamodel;
	private Ionizer                 ionizer;
	private File                    actDir;
	private String                  actFileName;
	protected int                   mainDirIndex;
	protected int                   pKaType;
	private int                     actParIndx;
	private int                     actParamCount;
	private int                     actRowCount;
	/**
	 * Experimental pKa per file row; NaN keeps a row out of the design matrix and the regression.
	 */
	private double[]                actExppKa;
	private double[]                actPredpKa;
	private double[]                pKaExp;
	private int[]                   pKaAtomId;
	private double[]                actCalcpKa;
	private int[]                   actpKaType;
	/**
	 * When true the regression target is predicted minus experimental pKa instead of the
	 * experimental value.
	 */
	private boolean                 deltapKa = true;
	private int                     actExpKaCount;
	/**
	 * Outputs of checkOtherSymmetricCenter. actCpKa is only updated when a closer symmetric atom
	 * is found, so read it only when the returned atom differs from the queried one.
	 */
	private double                  actDiff;
	private double                  actCpKa;
	private int[]                   ioAtoms;
	private int                     actMolIndex;
	private int                     ionizableAtomCount = 0;
	private boolean                 loocv;
	
	protected createpKaCenterDataFile(){
	}

	protected createpKaCenterDataFile(final Molecule mol2){
		this.setMolecule(mol2);
	}
	
	protected void setMolecule(final Molecule mol2) {
		mol = mol2.cloneMoleculeWithDocument();
	}


	/**
	 * Needs setMolecule and setIonizableAtoms first; the getters at the end of the class read the
	 * pKapara built here.
	 */
	protected void calcpKaCenterDataFile(){
		pKapara = new pKaParameters(mol);
		pKapara.setIonizableAtoms(ionizableAtomCount, ioAtoms);
		pKapara.createpKaParamters();
	}

	protected void setIonizableAtoms(final int ionizableAtomCount, final int[] ioAtoms){
		this.ionizableAtomCount = ionizableAtomCount;
		this.ioAtoms = ioAtoms;
	}
	
	protected void setActMolIndex(final int index){
		actMolIndex = index;
	}

	/**
	 * For each experimental value, a fresh clone is scored once so actpKaType is known for every
	 * site. setIonizationState then charges the other sites, and the charged molecule is scored
	 * again so that actCalcpKa and actpKaType describe the charged state written by
	 * printpKaParameters. An atom id out of range stops the whole loop, so the later values get no
	 * rows.
	 */
	protected void createpKaCenterDataFile2(Molecule mol2){
		// Allocated here because calcpKa writes both arrays by index; actpKaType keeps its value
		// from the previous pass where calcpKa finds no pKa.
		actCalcpKa = new double[actExpKaCount];
		actpKaType = new int[actExpKaCount];
		
		for(int i = 0; i < actExpKaCount; i++){
			mol = mol2.cloneMoleculeWithDocument();
			this.calcpKa(mol);

			mol = this.setIonizationState(i, mol);
			if(mol == null){
				return;
			}
			
			this.calcpKa(mol);

			pKapara = new pKaParameters(mol);
			pKapara.createpKaParamters();
			printpKaParameters(i);
		}
	}
	
	/**
	 * Carbon sites (atomic number 6) are returned unchanged. For every other atom with a
	 * calculated pKa, its acidic or basic value is replaced by its own experimental value if it is
	 * another listed site. It is deprotonated when the target pKa exceeds its acidic pKa by more
	 * than 1, else protonated when the target is more than 1 below its basic pKa. Example: target
	 * 9.0 and a neighbour acidic pKa of 4.5 gives a difference of 4.5, so the neighbour gets
	 * charge -1. The ionizer read here comes from the preceding calcpKa call.
	 */
	private Molecule setIonizationState(final int i, Molecule mol2){
		final double expPka = pKaExp[i];
		final int pka_Id = pKaAtomId[i];
		// Probe only: an out-of-range atom id returns null, which ends createpKaCenterDataFile2.
		try{
			mol2.getAtom(pka_Id);
		}catch(ArrayIndexOutOfBoundsException e){
			return null;
		}
		
		if(mol2.getAtom(pka_Id).getAtno() == 6){
			return mol2;
		}
		
		for(int j = 0; j < mol2.getAtomCount(); j++){
			if(j != pka_Id){
				double acidpKa = ionizer.getpKa(j, ACIDIC);
				double basicpKa = ionizer.getpKa(j, BASIC);
				
				if(!Double.isNaN(acidpKa) || !Double.isNaN(basicpKa)){
					boolean setCharge = false;
					int index = getOtherGivenpKaIndex(j);
				
					if(index != -1){
						if(actpKaType[index] == ACIDIC){
							acidpKa = pKaExp[index]; 
						}else if(actpKaType[index] == BASIC){
							basicpKa = pKaExp[index];
						}
					}
					if(!Double.isNaN(acidpKa)){
						if(expPka - acidpKa > 1){
							setCahrge(mol2.getAtom(j), -1);
							setCharge = true;
						}
					}
					if(!setCharge){
						if(!Double.isNaN(basicpKa)){
							if(expPka - basicpKa < -1){
								setCahrge(mol2.getAtom(j), 1);
								setCharge = true;
							}
						}
					}
				}
			}
		}
		return mol2;
	}

	/**
	 * Position of atom j among the valid experimental entries, or -1; with duplicate atom ids the
	 * first one wins.
	 */
	private int getOtherGivenpKaIndex(final int j){
		for(int i = 0; i < actExpKaCount; i++){
			if(pKaAtomId[i] == j){
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * A charge of +1 adds an implicit hydrogen and -1 removes one unless there are none; the
	 * charge is set in both cases.
	 */
	private void setCahrge(MolAtom atom, final int charge){
		final int hCount = atom.getImplicitHcount();
		if(charge == BASIC){
			atom.setImplicitHcount(hCount + 1);
		}else if(charge == ACIDIC){
			if(hCount != 0){
				atom.setImplicitHcount(hCount - 1);
			}
		}
		atom.setCharge(charge);
	}
	
	protected void setWorkdirectoryPath(final String path){
		wDirPath = path;
	}

	protected void setpKaModelFileName(final String name){
		pkamodel = name;
	}

	/**
	 * pka[0] holds experimental values and pka[1] holds atom indices. NaN entries are skipped and
	 * the valid ones are packed to the front, so actExpKaCount counts only the valid ones. Loops
	 * over the first actExpKaCount slots see only valid values.
	 */
	protected void setpKaExpAtomIdCouples(final double[][] pka){
		final int count = pka[0].length;
		pKaExp = new double[count];
		pKaAtomId = new int[count];
		
		actExpKaCount = 0;
		for(int i = 0; i < count; i++){
			if(!Double.isNaN(pka[0][i])){
				pKaExp[actExpKaCount] = pka[0][i];
				pKaAtomId[actExpKaCount] = (int)pka[1][i];
				actExpKaCount++;
			}
		}
	}

	/**
	 * Creates one directory per PKA_TYPES name under wDirPath; setCenterInfo writes its per-center
	 * files inside them.
	 */
	protected void initCenterDirectories(){
		File workingDirectory = null;

			for(int i = 0; i < PKA_TYPE_COUNT; i++){
				final String path = wDirPath + "/" + PKA_TYPES[i];
				workingDirectory = new File(path);
				if(!workingDirectory.exists()){
					workingDirectory.mkdirs();
				}
			}
	}

	/**
	 * getCenterIndex sets mainDirIndex and pKaType as side effects, and setCenterInfo reads both,
	 * so the two calls must stay in this order. Centers with an unrecognised type (-1) get no row.
	 */
	private void printpKaParameters(final int pKaIsIndx){
		for(int i1 = 0; i1 < pKapara.cc; i1++){
			int cIndx = getCenterIndex(i1);

			if(cIndx != -1){ 
				this.setCenterInfo(true, i1, cIndx, pKaIsIndx);
			}
		}
	}

	/**
	 * Runs a micro-pKa calculation on a clone and stores, per experimental value, the calculated
	 * pKa closest to it and whether it was acidic or basic. A missing side keeps the 1000 default
	 * so it never wins, and ties go to basic. Example: experimental 4.8, acidic 4.2 (diff 0.6),
	 * basic 1.0 (diff 3.8) gives ACIDIC 4.2. With neither pKa present, actCalcpKa stays NaN and
	 * actpKaType is left as it was.
	 */
	private void calcpKa(Molecule mol2){ 
		ionizer = new Ionizer();
		ionizer.micropKaCalc = true;
		ionizer.setpKaPrefixType(Ionizer.STATICpKaPREFIX);
		
		ionizer.setReversStartOrder(true);
		
		molCopy = mol2.cloneMoleculeWithDocument();
		
		ionizer.setMolecule(molCopy);
		ionizer.setMspHCalc(false);
		ionizer.setAcidicpKaUpperLimit(100);
		ionizer.calculatepKa(0);
		ionizer.setSymmetryGroupInfo();

		// Marks atoms already claimed, so that two experimental values on symmetry-equivalent
		// atoms do not both take the same partner's pKa.
		final int[] inSymCosider = new int[mol2.getAtomCount()];
		
		for(int i = 0; i < actExpKaCount; i++){
			actCalcpKa[i] = Double.NaN;
			boolean isPkaVal = false;
			double acidPka;
			double basicPka;
			final int atm_ID = pKaAtomId[i];
			acidPka = ionizer.getpKa(atm_ID, ACIDIC);
			basicPka = ionizer.getpKa(atm_ID, BASIC);

			double acidDiff = 1000.0;
			double basicDiff  = 1000.0;
			
			if(!Double.isNaN(acidPka)){
				acidDiff = Math.abs(pKaExp[i] - acidPka);
				// A closer symmetric partner replaces this atom's pKa only if no earlier value
				// claimed it; otherwise this atom keeps its own pKa and is marked.
				int newAtom = checkOtherSymmetricCenter(i, acidDiff, ACIDIC, ionizer);
				if(newAtom != atm_ID){
					if(inSymCosider[newAtom] != 1){
						inSymCosider[newAtom] = 1;
						acidDiff = actDiff;
						acidPka = actCpKa;
					}else{
						inSymCosider[atm_ID] = 1;
					}
				}else{
					inSymCosider[atm_ID] = 1;
				}
				isPkaVal = true;
			}if (!Double.isNaN(basicPka)){
				basicDiff = Math.abs(pKaExp[i] - basicPka);
				int newAtom = checkOtherSymmetricCenter(i, basicDiff, BASIC, ionizer);
				if(newAtom != atm_ID){
					if(inSymCosider[newAtom] != 1){
						inSymCosider[newAtom] = 1;
						basicDiff = actDiff;
						basicPka = actCpKa;
					}else{
						inSymCosider[atm_ID] = 1;
					}
				}else{
					inSymCosider[atm_ID] = 1;
				}
				isPkaVal = true;
			}
		
			if(isPkaVal){ 
				if(acidDiff < basicDiff){
					actCalcpKa[i] = acidPka;
					actpKaType[i] = ACIDIC;
				}else{
					actCalcpKa[i] = basicPka;
					actpKaType[i] = BASIC;
				}
			}
		}
	}
	
	/**
	 * symmetryGroups rows hold a group id and an atom id. This finds the row for the queried atom
	 * and scans the other members of its group for a pKa of the same kind that lies closer to the
	 * experimental value. It returns that member's id, or the queried id if none is closer or the
	 * molecule is not symmetric. The acidDiff parameter holds the difference for whichever kind is
	 * passed.
	 */
	private int checkOtherSymmetricCenter(int i, double acidDiff, int type, Ionizer ionizer){
		int actAtm_ID = pKaAtomId[i];
		if(ionizer.isSymmetric()){
			final int ionizableCount = ionizer.getIonizableAtomCount();
			boolean inGroup = false;
			int actIndx = 0;
			for(int i1 = 0; i1 < ionizableCount && inGroup == false; i1++){
				if(ionizer.symmetryGroups[i1][1] == actAtm_ID){
					inGroup = true;
					actIndx = i1;
				}
			}
			actDiff = acidDiff;
			if(inGroup){
				int groupID = ionizer.symmetryGroups[actIndx][0];
				
				for(int i2 = 0; i2 < ionizableCount; i2++){
					if(ionizer.symmetryGroups[i2][0] == groupID && i2 != actIndx){
						final int pk_ID = ionizer.symmetryGroups[i2][1];												
						double in_pKa = ionizer.getpKa(pk_ID, type);
						if(!Double.isNaN(in_pKa)){
							double diff = Math.abs(pKaExp[i] - in_pKa);
							if(diff < actDiff){
								actDiff = diff;
								actCpKa = in_pKa;
								actAtm_ID = pk_ID;
							}
						}
					}
				}
			}
		}

		return actAtm_ID;
	}
	
	/**
	 * For every file in every type directory, lines are counted, each line is parsed into a row,
	 * and then the same file is appended with the parameter names, a DESIGN MATRIX header (rows,
	 * columns) and one line per row with a finite experimental value. That line is the target
	 * followed by the parameter counts, and the regression output follows. Each of the ten type
	 * directories must exist.
	 */
	protected void setUnknownpKaParameters(){
		
		for(int i = 0; i < PKA_TYPES.length; i++){
			actDir = new File(wDirPath + "/" + PKA_TYPES[i]);
			String[] files = actDir.list();
			
			int rowIndx;
			for(int i1 = 0; i1 < files.length; i1++){
				actFileName = files[i1];
				
				File inWrite = new File(actDir, actFileName);
				rowIndx = 0;
				try{
					BufferedReader edge = new BufferedReader(new FileReader(inWrite));
					String line;
					while((line = edge.readLine()) != null){
						rowIndx++;
					}
					edge.close();
					
					this.initParamVector(rowIndx);//the maximum number of lines
					
					BufferedReader edge1 = new BufferedReader(new FileReader(inWrite));
					
					rowIndx = 0;
					while((line = edge1.readLine()) != null){
						this.setParameters(line, rowIndx);
						rowIndx++;
					}
					edge1.close();

					// Opened in append mode, so everything below goes after the existing rows of
					// the same file; pKaRegression also writes through this field before it is
					// closed.
					center = new PrintWriter(new FileOutputStream(inWrite, true));

					int paramIndx = 0;
					while(!pV[paramIndx].equals("")){
						center.println(pV[paramIndx]);
						paramIndx++;
					}
					actParamCount = paramIndx;
					
					actRowCount = this.getActObservationCount(rowIndx);
					center.println("DESIGN MATRIX\t" + actRowCount + "\t" + actParamCount);
					
					for(int i2 = 0; i2 < rowIndx; i2++){
						if(!Double.isNaN(actExppKa[i2])){
							if(!deltapKa){
								center.print(actExppKa[i2] + "\t");
							}else{
								double delta = actPredpKa[i2] - actExppKa[i2];
								center.print(delta + "\t");
							}
							
							for(int i3 = 0; i3 < actParamCount; i3++){
								center.print(parameters[i2][i3] + "\t");
							}
							center.println();
						}
					}
					
					this.pKaRegression(rowIndx);
					
					center.close();
				}catch(IOException e){
					System.err.println("Exception reading");
				}
			}
		}
	}
	
	protected void setLOOCVFlag(final boolean flag){
		loocv = flag;
	}
	
	/**
	 * True when the fourth character from the end is '.' and the character before it is not a
	 * digit. For example, "12OHAcpKa.dat" passes, while "12.dat" (digit before the dot) and
	 * "12.datcv" (dot elsewhere) are rejected. This keeps the numbered coefficient files out of
	 * the refit. Names shorter than five characters throw.
	 */
	private boolean isRightFileName(final String filename){
		boolean output = false;
		
		int maxIndx = filename.length() - 1;
		if(filename.substring(maxIndx - 3, maxIndx - 2).equals(".")){
			final String digit = filename.substring(maxIndx - 4, maxIndx - 3);
			try{
				final int value = Integer.parseInt(digit);
			}catch(NumberFormatException e){
				output = true;
			}
		}
		
		return output;
	}
	
	/**
	 * Leave-one-out version of setUnknownpKaParameters: rows whose leading molecule index equals
	 * Id are dropped. Reading stops at the first line without an integer first field, which is the
	 * name block an earlier run appended. The result goes to the file name plus "cv", overwritten
	 * rather than appended. The directories are looked up under wDirPath cut at its last '.'.
	 */
	protected void setReducedUnknownpKaParameters(final int Id){
		for(int i = 0; i < PKA_TYPES.length; i++){
			actDir = new File(wDirPath.substring(0, wDirPath.lastIndexOf('.')) + File.separator + PKA_TYPES[i]);
			String[] files = actDir.list();

			int rowIndx;
			for(int i1 = 0; i1 < files.length; i1++){
				actFileName = files[i1];
				if(isRightFileName(actFileName)){
					File inWrite = new File(actDir, actFileName);
					File oWrite = new File(actDir, actFileName + "cv");

					rowIndx = 0;

					try{
						BufferedReader edge = new BufferedReader(new FileReader(inWrite));
						String line;
						while((line = edge.readLine()) != null){
							// The first pass counts only kept rows, so initParamVector sizes the
							// arrays for the reduced set.
							final int mIndx = getMolIndex(line);

							if(mIndx != -1){
								if(mIndx != Id){
									rowIndx++;
								}
							}else{
								break;
							}
						}
						edge.close();
						this.initParamVector(rowIndx);//the maximum number of lines
						
						BufferedReader edge1 = new BufferedReader(new FileReader(inWrite));
						rowIndx = 0;
						actRowCount = 0;
						while((line = edge1.readLine()) != null){
							final int mIndx = getMolIndex(line);
							if(mIndx != -1){
								if(mIndx != Id){
									this.setParameters(line, rowIndx);
									if(!Double.isNaN(actExppKa[rowIndx])){
										actRowCount++;
									}
									rowIndx++;
								}
							}else{
								break;
							}
						}
						edge1.close();
					
						center = new PrintWriter(new FileOutputStream(oWrite, false));
					
						int paramIndx = 0;
						while(!pV[paramIndx].equals("")){
							center.println(pV[paramIndx]);
							paramIndx++;
						}
						paramIndx = 0;
						while(!pV[paramIndx].equals("")){
							paramIndx++;
						}
						actParamCount = paramIndx;

						center.println("DESIGN MATRIX\t" + actRowCount + "\t" + actParamCount);

						for(int i2 = 0; i2 < rowIndx; i2++){
							if(!Double.isNaN(actExppKa[i2])){
								if(!deltapKa){
									center.print(actExppKa[i2] + "\t");
								}else{
									double delta = actPredpKa[i2] - actExppKa[i2];
									center.print(delta + "\t");
								}
								for(int i3 = 0; i3 < actParamCount; i3++){
									center.print(parameters[i2][i3] + "\t");
								}
								center.println();
							}
						}

						this.pKaRegression(rowIndx);

						center.close();
					}catch(IOException e){
						System.err.println("Exception reading");
					}
				}
			}
		}
	}
	
	/**
	 * Parses the text before the first tab as an int. A line with no tab yields an empty string,
	 * so -1 is returned, as it is for header lines like "DESIGN MATRIX".
	 */
	private int getMolIndex(final String line){
		int indx = 0;
		
		for(int i = 0; i < line.length(); i++){
			if(line.substring(i, i + 1).equals("\t")){
				indx = i;
				break;
			}
		}

		final String indxS = line.substring(0, indx);
		
		try{
			int ind = Integer.parseInt(indxS);
			return ind;
		}catch(NumberFormatException e){
			return -1;
		}
	}
	
	private int getActObservationCount(int rowIndx){
		int count = 0;
		for(int i = 0; i < rowIndx; i++){
			if(!Double.isNaN(actExppKa[i])){
				count++;
			}
		}

		return count;
	}
	
	/**
	 * Resets per file: row arrays are sized from the line count and pV is emptied, so parameter
	 * columns are numbered afresh for each file.
	 */
	private void initParamVector(int rowIndx){
		parameters = new int[rowIndx][PARAMETER_COUNT];
		actExppKa = new double[rowIndx];
		actPredpKa = new double[rowIndx];
		pV = new String[PARAMETER_COUNT];
		for(int i = 0; i < PARAMETER_COUNT; i++){
			pV[i] = "";
		}
	}
	
	/**
	 * Row fields follow setCenterInfo: molecule index, experimental pKa, calculated pKa, three
	 * center fields, then parameter names. The second tab closes the experimental field, the third
	 * closes the calculated one, and from the sixth tab each tab closes one name, with the last
	 * name taken at the end of the line. An experimental "NaN" returns at once, leaving the row's
	 * counts at zero. Example: names A, B, A with empty pV give pV = [A, B] and counts [2, 1].
	 */
	private void setParameters(final String line, final int rowIndx){
		int i = 0;
		boolean setPar = false;
		boolean afterThreeTab = false;
		int indx = 0;
		int indx1 = 0;
		int countTab = 0;
		String[] ppSave = new String[PARAMETER_COUNT];

		for(int i1 = 0; i1 < PARAMETER_COUNT; i1++){
			ppSave[i1] = "";
		}
		int indxT = 0;
		
		for(i = 0; i < line.length(); i++){
			if(line.substring(i, i + 1).equals("\t")){
				setPar = true;
				indx1 = i;
				countTab++;
			}
			if(setPar){
				if(countTab == 1){
					indx = indx1 + 1;
				}else if(countTab == 2){
					final String sub = line.substring(indx, indx1);
					if(sub.equals("NaN")){
						this.actExppKa[rowIndx] = Double.NaN;
						return;
					}
					this.actExppKa[rowIndx] = Double.parseDouble(sub);
					indx = indx1 + 1;
				}else if(countTab == 3){
					final String sub = line.substring(indx, indx1);
					this.actPredpKa[rowIndx] = Double.parseDouble(sub);
				}else if(countTab == 6){
					indx = indx1 + 1;
					afterThreeTab = true;
				}else if(countTab > 6){
					ppSave[indxT] = line.substring(indx, indx1);
					indx = indx1 + 1;
					indxT++;
				}
				setPar = false;
			}

			if(i == line.length() - 1 && afterThreeTab){
				ppSave[indxT] = line.substring(indx, i + 1);
				indxT++;
			}
		}

		boolean end = false;
		
		// isParameterExist points actParIndx at the matching column or at the first free one,
		// which the new name then fills.
		for(int i1 = 0; i1 < PARAMETER_COUNT && !end; i1++){
			if(!ppSave[i1].equals("")){
				if(!this.isParameterExist(ppSave[i1])){
					pV[actParIndx] = ppSave[i1];
				}
				parameters[rowIndx][actParIndx]++;
			}else{
				end = true;
			}
			
		}
	}
	
	/**
	 * The search stops at the first empty slot because pV is filled contiguously; actParIndx is
	 * the result passed back to setParameters.
	 */
	private boolean isParameterExist(final String name){
		actParIndx = 0;
		
		for(int i = 0; i < PARAMETER_COUNT; i++){
			if(pV[i].equals(name)){
				actParIndx = i;
				return true;
			}
			if(pV[i].equals("")){
				actParIndx = i;
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Appends one row to wDirPath/PKA_TYPES[mainDirIndex]/cIndx+PKA_TYPES[mainDirIndex], for
	 * example "12OHAcpKa.dat" inside "OHAcpKa.dat" for cIndx 12. Real experimental and calculated
	 * pKa are written only when this center is the atom of experimental value pKaIsIndx and its
	 * kind matches the one calcpKa chose. Otherwise both are "NaN", so the center's parameters are
	 * recorded but left out of the regression.
	 */
	private void setCenterInfo(final boolean append, final int pIndx, final int cIndx, final int pKaIsIndx){
		final String path = wDirPath + File.separator + PKA_TYPES[mainDirIndex]; 
		final String name = String.valueOf(cIndx) + PKA_TYPES[mainDirIndex];
		File workingDirectory = new File(path, name );
		
		if(!workingDirectory.exists()){
			try{
				workingDirectory.createNewFile();
			}catch(IOException e){
				System.err.println(e);
			}
		}

		center = null;
		
		try{
			center = new PrintWriter(new FileOutputStream(workingDirectory, append));
		}catch(IOException e){
			System.err.println(e);
		}

		if((pKaAtomId[pKaIsIndx] == pKapara.centerIndex[pIndx]) && (this.pKaType == actpKaType[pKaIsIndx])){
			center.print(actMolIndex + "\t" + pKaExp[pKaIsIndx] + "\t" + actCalcpKa[pKaIsIndx] + "\t" + pKapara.centerType[pIndx] + "\t" + pKapara.centerIndex[pIndx] + "\t" + cIndx);
		}else{
			center.print(actMolIndex + "\t" + "NaN" + "\t" + "NaN" + "\t" + pKapara.centerType[pIndx] + "\t" + pKapara.centerIndex[pIndx] + "\t" + cIndx);
		}

		int pIndx1 = 0;
		// pType lists for a center end with the "END" sentinel.
		while(!pKapara.pType[pIndx][pIndx1].equals("END")){
			center.print("\t" + pKapara.pType[pIndx][pIndx1]);
			pIndx1++;
		}

		center.println();

		center.close();
	}

	/**
	 * The first seven characters of the center type pick the directory and the acid/base kind, and
	 * the full string's position in the matching pKaParameters list is returned. Null returns -1.
	 * An unknown prefix also returns -1 and leaves mainDirIndex and pKaType unchanged, and types
	 * shorter than seven characters throw.
	 */
	protected int getCenterIndex(final int i1){
		int actParam = -1;
		final String centerType = pKapara.centerType[i1];
		
		if(centerType == null){
			return actParam;
		}

		final String test = centerType.substring(0, 7);
		
		if(test.equals("OH-ACID")){
			mainDirIndex = 0;
			pKaType = ACIDIC;
			actParam = getOHACIDIndx(i1);
		}else if(test.equals("SH-ACID")){
			mainDirIndex = 1;
			pKaType = ACIDIC;
			actParam = getSHACIDIndx(i1);
		}else if(test.equals("NH-ACID")){
			mainDirIndex = 2;
			pKaType = ACIDIC;
			actParam = getNHACIDIndx(i1);
		}else if(test.equals("XH-ACID")){
			mainDirIndex = 9;
			pKaType = ACIDIC;
			actParam = getXHACIDIndx(i1);
		}else if(test.equals("CH-ACID")){
			mainDirIndex = 3;
			pKaType = ACIDIC;
			actParam = getCHACIDIndx(i1);
		}else if(test.equals("N-BASIC")){
			mainDirIndex = 6;
			pKaType = BASIC;
			actParam = getNBASICIndx(i1);
		}else if(test.equals("P-BASIC")){
			mainDirIndex = 7;
			pKaType = BASIC;
			actParam = getPBASICIndx(i1);
		}else if(test.equals("S-BASIC")){
			mainDirIndex = 5;
			pKaType = BASIC;
			actParam = getSBASICIndx(i1);
		}else if(test.equals("O-BASIC")){
			mainDirIndex = 4;
			pKaType = BASIC;
			actParam = getOBASICIndx(i1);
		}else if(test.equals("C-BASIC")){
			mainDirIndex = 8;
			pKaType = BASIC;
			actParam = getCBASICIndx(i1);
		}
		
		return actParam;
	}

	/**
	 * Linear search returning the first matching position, or -1; the other get*Indx methods work
	 * the same on their own lists.
	 */
	private int getOHACIDIndx(final int i1){
		int param = -1;
		
		int size = pKaParameters.PKACENTERS_OH_ACID.length;
		for(int i2 = 0; i2 < size; i2++){
			if(pKaParameters.PKACENTERS_OH_ACID[i2].equals(pKapara.centerType[i1])){
				param = i2;
				break;
			}
		}

		return param;
	}
	
	private int getSHACIDIndx(final int i1){
		int param = -1;
		
		int size = pKaParameters.PKACENTERS_SH_ACID.length;
		for(int i2 = 0; i2 < size; i2++){
			if(pKaParameters.PKACENTERS_SH_ACID[i2].equals(pKapara.centerType[i1])){
				param = i2;
				break;
			}
		}

		return param;
	}
	
	private int getNHACIDIndx(final int i1){
		int param = -1;
		
		int size = pKaParameters.PKACENTERS_NH_ACID.length;
		for(int i2 = 0; i2 < size; i2++){
			if(pKaParameters.PKACENTERS_NH_ACID[i2].equals(pKapara.centerType[i1])){
				param = i2;
				break;
			}
		}

		return param;
	}
	
	private int getCHACIDIndx(final int i1){
		int param = -1;
		
		int size = pKaParameters.PKACENTERS_CH_ACID.length;
		for(int i2 = 0; i2 < size; i2++){
			if(pKaParameters.PKACENTERS_CH_ACID[i2].equals(pKapara.centerType[i1])){
				param = i2;
				break;
			}
		}

		return param;
	}
	
	private int getXHACIDIndx(final int i1){
		int param = -1;
		
		int size = pKaParameters.PKACENTERS_XH_ACID.length;
		for(int i2 = 0; i2 < size; i2++){
			if(pKaParameters.PKACENTERS_XH_ACID[i2].equals(pKapara.centerType[i1])){
				param = i2;
				break;
			}
		}

		return param;
	}
	
	private int getNBASICIndx(final int i1){
		int param = -1;
		
		int size = pKaParameters.PKACENTERS_N_BASIC.length;
		for(int i2 = 0; i2 < size; i2++){
			if(pKaParameters.PKACENTERS_N_BASIC[i2].equals(pKapara.centerType[i1])){
				param = i2;
				break;
			}
		}

		return param;
	}

	private int getOBASICIndx(final int i1){
		int param = -1;
		
		int size = pKaParameters.PKACENTERS_O_BASIC.length;
		for(int i2 = 0; i2 < size; i2++){
			if(pKaParameters.PKACENTERS_O_BASIC[i2].equals(pKapara.centerType[i1])){
				param = i2;
				break;
			}
		}

		return param;
	}

	private int getPBASICIndx(final int i1){
		int param = -1;
		
		int size = pKaParameters.PKACENTERS_P_BASIC.length;
		for(int i2 = 0; i2 < size; i2++){
			if(pKaParameters.PKACENTERS_P_BASIC[i2].equals(pKapara.centerType[i1])){
				param = i2;
				break;
			}
		}

		return param;
	}
	
	private int getSBASICIndx(final int i1){
		int param = -1;
		
		int size = pKaParameters.PKACENTERS_S_BASIC.length;
		for(int i2 = 0; i2 < size; i2++){
			if(pKaParameters.PKACENTERS_S_BASIC[i2].equals(pKapara.centerType[i1])){
				param = i2;
				break;
			}
		}

		return param;
	}
	
	private int getCBASICIndx(final int i1){
		int param = -1;
		
		int size = pKaParameters.PKACENTERS_C_BASIC.length;
		for(int i2 = 0; i2 < size; i2++){
			if(pKaParameters.PKACENTERS_C_BASIC[i2].equals(pKapara.centerType[i1])){
				param = i2;
				break;
			}
		}

		return param;
	}
	
	/**
	 * Skipped when there are no observations or parameters, or when there are fewer observations
	 * than unknowns. Rows with a finite experimental value are packed into consecutive regression
	 * rows, using the same target rule as the design matrix. Coefficient i is written next to
	 * pV[i], first to the open center file and then to the numbered file.
	 */
	private void pKaRegression(int rowIndx) {
		if(actRowCount == 0 || actParamCount == 0) {
			return;
		}
		if(actRowCount < actParamCount) {
			return;
		}
		
		final PKaFitting fittingPka = new PKaFitting();
		fittingPka.setMultyXYSize(actRowCount, actParamCount);
		int indx = 0;
		double[] predPar;
		for(int i2 = 0; i2 < rowIndx; i2++){
			if(!Double.isNaN(actExppKa[i2])){
				if(!deltapKa){
					fittingPka.setYValue(indx, actExppKa[i2]);
				}else{
					double delta = actPredpKa[i2] - actExppKa[i2];
					fittingPka.setYValue(indx, delta);
				}
				fittingPka.setMultyXValue(indx, this.getUnknows(i2));
				
				indx++;
			}
		}
		fittingPka.runMultyRegression();
		predPar = fittingPka.getFittedParameters();

		//write to file
		center.println("PREDICTED PARAMETERS");
		
		for(int i = 0 ; i < predPar.length; i++){
			center.println(pV[i] + " = " + "\t" + predPar[i]);
		}

		this.writePredictedParameters(predPar);
	}

	/**
	 * The output number is the leading integer of actFileName. The first three characters are
	 * tried, then two, then one: "12OHAcpKa.dat" fails on "12O" and parses "12", writing 12.dat,
	 * or 12.datcv in LOOCV mode. Names must start with a digit, and only up to three digits are
	 * read.
	 */
	private void writePredictedParameters(final double[] predP){
		String name = "";
		boolean correctedIndex = false;
		int index = 3;
		int mIndex = 0;
		
		while(!correctedIndex){
			try{
				mIndex = Integer.parseInt(actFileName.substring(0, index));
				correctedIndex = true;
			}catch(NumberFormatException e){
				index--;
				correctedIndex = false;
			}
		}	

		if(!loocv){
			name = String.valueOf(mIndex) + ".dat";
		}else{
			name = String.valueOf(mIndex) + ".datcv";
		}
		
		File actFl = new File(actDir, name );

		PrintWriter paramFile = null;
		try{
				paramFile = new PrintWriter(new FileOutputStream(actFl));
		}catch(IOException e){
			System.err.println(e);
		}

		for(int i = 0 ; i < predP.length; i++){
			paramFile.println(pV[i] + "\t" + predP[i]);
		}
		paramFile.close();
	}
	
	/**
	 * Recomputes pKa with the correction library taken from wDirPath, picks for each experimental
	 * value the closest acidic or basic pKa in the same way as calcpKa, and writes experimental
	 * against predicted values. Unlike calcpKa, ties go to acidic, and with neither pKa present
	 * the NaN acidic value is stored.
	 */
	protected void calcPredictedpKa(Molecule mol2, int molIndx, boolean append){
		ionizer = new Ionizer();
		ionizer.micropKaCalc = false;
		ionizer.setpKaPrefixType(Ionizer.STATICpKaPREFIX);
		ionizer.setReversStartOrder(true);
		
		molCopy = mol2.cloneMoleculeWithDocument();
		
		ionizer.setMolecule(molCopy);
		ionizer.setMspHCalc(false);

		ionizer.useCorrectionLibrary(true);
		ionizer.setTemporarypKaDirectionPath(wDirPath);
		if(loocv == true){
			ionizer.setLoocvFlag(true);
		}
		ionizer.calculatepKa(0);

		final int paramlength = actExpKaCount;
		final double[] predictedpKa = new double[paramlength];
			final int[] inSymCosider = new int[mol2.getAtomCount()];
		for(int i = 0; i < paramlength; i++){
			final int atm_ID = pKaAtomId[i];
			double basicPka = ionizer.getpKa(atm_ID, BASIC);
			double acidPka = ionizer.getpKa(atm_ID, ACIDIC);

			double basicDiff  = 10000000000.0;
			double acidDiff = 10000000000.0;
			
			if(!Double.isNaN(basicPka)){
				basicDiff = Math.abs(basicPka - pKaExp[i]); 
				int newAtom = checkOtherSymmetricCenter(i, basicDiff, BASIC, ionizer);
				if(newAtom != atm_ID){
					if(inSymCosider[newAtom] != 1){
						inSymCosider[newAtom] = 1;
						basicDiff = actDiff;
						basicPka = actCpKa;
					}else{
						inSymCosider[atm_ID] = 1;
					}
				}else{
					inSymCosider[atm_ID] = 1;
				}
			}
			
			if(!Double.isNaN(acidPka)){
				acidDiff = Math.abs(acidPka - pKaExp[i]); 
				int newAtom = checkOtherSymmetricCenter(i, acidDiff, ACIDIC, ionizer);
				if(newAtom != atm_ID){
					if(inSymCosider[newAtom] != 1){
						inSymCosider[newAtom] = 1;
						acidDiff = actDiff;
						acidPka = actCpKa;
					}else{
						inSymCosider[atm_ID] = 1;
					}
				}else{
					inSymCosider[atm_ID] = 1;
				}
			}
			
			if(basicDiff < acidDiff){
				predictedpKa[i] = basicPka;
			}else{
				predictedpKa[i] = acidPka;
			}
		}

		//write to file
		PrintWriter write = null;
		final String tempPath = wDirPath;

		// wDirPath is cut to its parent directory for the pKaModel.txt paths and restored at the
		// end, since other methods build their paths from it.
		wDirPath = wDirPath.substring(0, wDirPath.lastIndexOf(File.separator));
		
		if(loocv == false){
			File workingDirectory = new File(wDirPath, "/pKaModel.txt");
			try{
				write = new PrintWriter(new FileOutputStream(workingDirectory, append));
				for(int i = 0; i < paramlength; i++){
					write.print(molIndx + "\t" + pKaExp[i] + "\t" + predictedpKa[i]);
					write.println();
				}
			}catch(IOException e){
				System.err.println(e);
			}finally{
				if(write != null){
					write.close();
				}
			}
			
		}else if(loocv == true){
			// In LOOCV mode the earlier pKaModel.txt rows for this molecule are copied to the
			// pkamodel file with this prediction added as a column. This assumes those rows appear
			// in the same order as pKaExp and stops after paramlength matches.
			File fileIn = new File(wDirPath, "/pKaModel.txt");
			File fileOu = new File(pkamodel);
				
			try{
				BufferedReader edge = new BufferedReader(new FileReader(fileIn));
				write = new PrintWriter(new FileOutputStream(fileOu, append));
				String line;
				int indx1 = 0;
				while((line = edge.readLine()) != null){
					int mIndx = this.getMolIndex(line);
									
					if(mIndx == molIndx){
						write.print(line + "\t" + predictedpKa[indx1]);
						write.println();
						indx1++;
					}
					if(indx1 == paramlength){
						break;
					}
				}
				edge.close();
				write.close();
			}catch(IOException e){}
		}
		
		wDirPath = tempPath;
		ionizer.useCorrectionLibrary(false);
		ionizer.setLoocvFlag(false);
	}

	/**
	 * Copies the first actParamCount counts of a row, which is the X vector handed to the
	 * regression.
	 */
	private int[] getUnknows(final int indx){
		final int[] unknownArray = new int[actParamCount];
		for(int i = 0; i < actParamCount; i++){
			unknownArray[i] = parameters[indx][i];
		}
		
		return unknownArray;
	}
	
	/**
	 * These accessors read the pKapara built by calcpKaCenterDataFile or createpKaCenterDataFile2.
	 */
	protected int getCenterCount(){
		return pKapara.getCenterCount();
	}

	protected int getParameterCenterIndex(int pIndx){
		return pKapara.centerIndex[pIndx];
	}
	
	protected int getPTypeCount(int pIndx){
		return pKapara.pTypeCount[pIndx];
	}

	protected String getPType(int pIndx, int pTypeCount){
		return pKapara.pType[pIndx][pTypeCount];
	}
			
	/**
	 * The overrides only forward to LinearFitting. Declaring them protected in this package makes
	 * them callable from pKaRegression, since LinearFitting belongs to another package.
	 */
	class PKaFitting extends LinearFitting{
		@Override
		protected void setMultyXYSize(int obs, int vars){
			super.setMultyXYSize(obs, vars);
		}
		
		@Override
		protected void setYValue(int indx, double y){
			super.setYValue(indx, y);
		}

		@Override
		protected void setMultyXValue(int row, int[] vars){
			super.setMultyXValue(row, vars);
		}
		
		@Override
		protected void runMultyRegression(){
			super.runMultyRegression();
		}

		@Override
		protected double[] getFittedParameters(){
			return super.getFittedParameters();
		}
	}
}
