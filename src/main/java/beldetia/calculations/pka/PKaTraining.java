/*
 * Builds a pKa model archive from a stream of molecules. For each record it pairs experimental pKa
 * values with centre atom indices taken from the molecule's properties. It then standardizes the
 * structure and hands both to createpKaCenterDataFile, which writes data into a temporary work
 * directory. After the last record, unknown parameters are set and the temporary tree is copied to
 * the destination. The tree is then pruned, zipped as a .pkadata file and the temporary directory
 * deleted. When a model file path is given, the importer is rewound for a full prediction pass and
 * then a leave-one-out pass. All members are static; state lives only in the files and in the
 * createpKaCenterDataFile instance.
 */
package beldetia.calculations.pka;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.util.DotfileUtil;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Class for generating pKa model files.
 */
public class PKaTraining {

	/**
	 * Hydrogens are made implicit and the ring is dearomatized before ionic groups are rewritten,
	 * so the rewrite sees Kekulé bonds; aromaticity is restored afterwards.
	 */
	private static void standardize(final Molecule molecule) {
		Hydrogenize.convertExplicitHToImplicit(molecule, MolAtom.ALL_H);
		molecule.dearomatize();
		PKaTraining.standardizeIonicGroups(molecule);
		molecule.aromatize(1);
		
	}

	private static void standardizeIonicGroups(final Molecule molecule) {
		// Walks from the last atom down, since transformIonic can remove an atom from the molecule
		// while the loop runs.
		for(int i=molecule.getAtomCount()- 1; i >= 0; i--) {
			MolAtom atom = molecule.getAtom(i);
			// A positive nitrogen with a single bond to a negative oxygen is neutralized, except
			// when its radical value is 2, 6 or 10. Only the first such oxygen found is handled,
			// because of the break.
			if(atom.getAtno()==7 && atom.getCharge() ==1 ) {
				int radType = atom.getRadical();
				if(radType ==2 || radType==6 || radType ==10) {
					continue;
				} else {
					for(int k=atom.getBondCount()-1; k >= 0; k--) {
						MolAtom ligand = atom.getLigand(k);
						if(ligand.getAtno()==8) {
							MolBond bond = atom.getBond(k);
							if(bond.getType()==1 && ligand.getCharge() == -1) {
								transformIonic(molecule, atom, ligand, bond);
								break;
							}
						}
					}
				}				
			} else if(atom.getAtno() == 16 && atom.getCharge() == 1) {
				// A positive sulfur is neutralized only if it has a single-bonded negative oxygen
				// and at least two neutral single-bonded carbons. For example, S+ bonded to two
				// CH3 groups and one O- gives cnt 2 and is transformed. With several such oxygens,
				// the last one seen in the downward loop is used.
				int cnt = 0;
				MolBond simpleBond = null;
				MolAtom oAtom = null;
				for(int k=atom.getBondCount()-1; k >= 0; k--) {
					MolAtom ligand = atom.getLigand(k);
					if(ligand.getAtno()==8) {
						MolBond bond = atom.getBond(k);
						if(bond.getType()==1 && ligand.getCharge() == -1) {
							simpleBond = bond;
							oAtom = ligand;
						}
					} else if(ligand.getAtno() == 6 && atom.getBond(k).getType()==1 && ligand.getCharge() == 0) {
						cnt++;
					}
				}
				if(simpleBond != null && cnt >= 2) {
					transformIonic(molecule, atom, oAtom, simpleBond);
				}
			}
		}
	}

	/**
	 * The positively charged atom decides the new bond order. If it carries implicit H the bond
	 * stays single. Otherwise it becomes double, unless an implicitizable H ligand is found and
	 * removed, in which case it stays single. For example, a hydrogen-free N+-O- becomes N=O. Both
	 * charges are then zeroed and valences rechecked.
	 */
	private static void transformIonic(final Molecule molecule, final MolAtom atom, final MolAtom atom2, final MolBond bond) {
		final MolAtom left;
		int bondOrder;
		if( atom.getCharge() > 0) {
			left = atom;
		} else {
			left = atom2;
		}
		if(left.getImplicitHcount() > 0) {
			bondOrder = 1;
		} else {
			bondOrder = 2;
			for(int j=left.getBondCount()-1; j >= 0; j--) {
				final MolAtom ligand2 = left.getLigand(j);
				if(ligand2.isImplicitizableH(0)) {
					molecule.removeAtom(ligand2);
					bondOrder = 1;
					break;
				}	
			}
		}
		bond.setType(bondOrder);
		atom.setCharge(0);
		atom2.setCharge(0);
		atom.valenceCheck();
		atom2.valenceCheck();
	}
	
    /**
     * Returns a 2 x n array where row 0 holds pKa values and row 1 zero-based heavy-atom indices.
     * It returns null when there are no pKa or no ID keys, or when an ID points outside the heavy
     * atoms. A pKaN key is matched with an IDN key by the number N. ID values are one-based
     * indices over all atoms, explicit H included.
     */
    private static double[][] getExperimentalpKaCouples(final Molecule molecule) {
        final int hAtomCount = molecule.getExplicitHcount();
        final int atomCount = molecule.getAtomCount();
        final int maxPossibleAtomIndex = atomCount - hAtomCount - 1;

        int index = 0;
        // Indices of the explicit H atoms, in ascending order, used to shift ID values.
        final int[] idCenterHIndex = new int[hAtomCount];
        if (hAtomCount != 0) {
            int i = 0;
            while (i < atomCount) {
                if (molecule.getAtom(i).getAtno() == 1) {
                    idCenterHIndex[index] = i;
                    index++;
                }
                i++;
            }
        }
        final int numberOfProperties = molecule.getPropertyCount();
        int k = 0;
        int l = 0;
        final double[] pKaValue = new double[numberOfProperties];
        final int[] pKaCenterID = new int[numberOfProperties];
        final int[] pkaCenterIDValue = new int[numberOfProperties];
        final int[] centreIDs = new int[numberOfProperties];
        for (int i = 0; i < numberOfProperties; i++) {
            final String property = molecule.getPropertyKey(i);
            String subProperty = "";
            // Keys longer than 3 characters take a 3-character prefix, length-3 keys a 2-character
            // one. An ID key is recognised by its first 2 characters, so ID10 and upward count too.
            if (property.length() > 3) {
                subProperty = property.substring(0, 3);
            } else if (property.length() > 2) {
                subProperty = property.substring(0, 2);
            }
            if (subProperty.equals("pKa") || subProperty.equals("pka")) {
                try {
                    // The text after the three-letter prefix must be an integer and the value a
                    // number. Keys failing either are skipped by the empty catch and not counted.
                    pKaCenterID[k] = Integer.parseInt(property.substring(3, property.length()));
                    pKaValue[k] = Double.parseDouble(MPropHandler.convertToString(molecule.properties(), property));
                    k++;
                } catch (final NumberFormatException e) {}
            } else if (subProperty.startsWith("ID") || subProperty.startsWith("id")) {
                try {
                    centreIDs[l] = Integer.parseInt(property.substring(2, property.length()));
                    pkaCenterIDValue[l] = Integer.parseInt(MPropHandler.convertToString(molecule.properties(), property));
                    //Substract hydrogen's indecies
                    final int shift = getBaseIndexShift(pkaCenterIDValue[l], idCenterHIndex);
                    // Example: atoms C, H, O with an ID of 3. The zero-based index 2 lies above H
                    // at 1, so the shift is 1 and the value becomes 2. The check then tests 1
                    // against maxPossibleAtomIndex 3-1-1=1 and passes.
                    pkaCenterIDValue[l] -= shift; 
                    if(!isCorrect(pkaCenterIDValue[l] - 1, maxPossibleAtomIndex)) {
                    	return null;
                    }
                    l++;
                } catch (final NumberFormatException e) {
                }
            }
        }
        if (k == 0 || l == 0) {
            return null;
        }
        final int minimum = (k < l) ? k : l;
        // Sized to the smaller count and prefilled with NaN, so slots left without a matching pair
        // stay NaN.
        final double[][] idpKavalue_couples = new double[2][minimum];
        for (int j = 0; j < minimum; j++) {
            idpKavalue_couples[0][j] = Double.NaN;
            idpKavalue_couples[1][j] = Double.NaN;
        }
        int p = 0;
        for (int j = 0; j < l; j++) {
            int q = 0;
            boolean couid = false;
            while (q < k && !couid) {
                if (pKaCenterID[q] == centreIDs[j]) {
                    couid = true;
                }
                q++;
            }
            if (couid) {
                // q has already been incremented past the match, hence q-1.
                idpKavalue_couples[0][p] = pKaValue[q - 1];
                idpKavalue_couples[1][p] = pkaCenterIDValue[j] - 1;
                p++;
            }
        }
        return idpKavalue_couples;
    }
    
    private static boolean isCorrect(final int pkaCentertID, final int maxPossibleAtomIndex) {
		if(pkaCentertID < 0) {
			return false;
		} else if(pkaCentertID > maxPossibleAtomIndex) {
			return false;
		}
		return true;
	}

	/**
	 * Counts the explicit H atoms whose index lies below the zero-based centre index.
	 */
	private static int getBaseIndexShift(final int pkaCenterIDValue, final int[] idCenterHIndex) {
		int corrSum = 0;
		final int currentAtomIndex = pkaCenterIDValue - 1;
		for(int i=0; i<idCenterHIndex.length; i++) {
			if(currentAtomIndex > idCenterHIndex[i]) corrSum++;
		}
		return corrSum;
	}
	
	/**
	 * Depth-first delete that stops and returns false at the first child that cannot be deleted.
	 */
	private static boolean deleteDir(final File dir) {
	    if(dir.isDirectory()){
	        String[] children = dir.list();
	        for(int i=0; i<children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}
	
	/**
	 * Keeps a file only if the fifth character from the end is a digit or V; other files are
	 * deleted. For example, abc3.txt yields 3 and stays, while abcd.txt yields d and is removed.
	 */
	private static void deleteAllUnUsedFiles(final File file) { 
	    if(file.isDirectory()){
	        String[] children = file.list();
	        for(int i=0; i<children.length; i++) {
	        	deleteAllUnUsedFiles(new File(file, children[i]));
	        }
	    } else {
	    	String fName = file.getName();
	    	int len = fName.length();
	    	String s = fName.substring(len-5, len-4);
	    	try {
	    		if(!s.equals("V")){
	    			Integer.parseInt(s);
	    		}
	    	} catch (NumberFormatException nfe) {
	    		file.delete();
	    	}   
	    }
	}

	/**
	 * Children are handled first, so a directory emptied by pruning its subdirectories is removed
	 * in the same pass.
	 */
	private static void deleteAllUnUsedDirs(final File file) {
	    if(file.isDirectory()){
	        String[] children = file.list();
	        for(int i=0; i<children.length; i++) {
	            deleteAllUnUsedDirs(new File(file, children[i]));
	        }
		    if (file.list().length == 0) {
		        	file.delete();
		    }
	    } 
	}
	
	/**
	 * Entry names are made relative by stripping absPath and a separator from each file path, so
	 * the archive mirrors the directory tree below the root.
	 */
	private static void addDirectory(final ZipOutputStream zip, final File dir, String absPath) throws IOException {
		File[] files = dir.listFiles();
		for(int i=0; i<files.length; i++) {
			if(files[i].isDirectory()) {
				addDirectory(zip, files[i], absPath);
			} else {
				try {
					byte[] tmp = new byte[1024];
					FileInputStream fis = new FileInputStream(files[i]);
					String entName = files[i].getPath();
					entName = entName.replace(absPath+File.separator, "");
					zip.putNextEntry(new ZipEntry(entName));
					int size = -1;
					while((size = fis.read(tmp)) > 0) {
						zip.write(tmp, 0, size);
					}
					zip.closeEntry();
					fis.close();
				} catch (IOException e) {
					throw e;
				}
			}
		}
	}

	/**
	 * Entry names are paths relative to workDirectory. The file is written as <zipName>.pkadata
	 * in destinationPath, the name under which Ionizer.setCorrectionLibrary looks it up.
	 */
	private static void zipAllParamterFiles(final File workDirectory, final String destinationPath, final String zipName) throws IOException {
		String absPath = workDirectory.getAbsolutePath();
		
		File destDir = new File(destinationPath);
		if(!destDir.exists()) {
			destDir.mkdirs();
		}
		final String fileName = destDir.getAbsolutePath()+File.separator+zipName+"."+"pkadata";
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			ZipOutputStream zipOut = new ZipOutputStream(fos);
			File workDir = new File(absPath);
			// Ensures the root exists, so listFiles in addDirectory has a directory to list.
			workDir.mkdirs();
		    PKaTraining.addDirectory(zipOut, workDir, absPath);
			zipOut.close();
		} catch (IOException e) {
			throw e;
		}
	}
	
	/**
	 * Recursively copies a file or a directory tree, creating each target directory with a
	 * single-level mkdir.
	 */
	private static void copyDirectory(final File sourceLocation , final File targetLocation) throws IOException {
    	
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }
            String[] children = sourceLocation.list();
            for (int i = 0; i<children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
            }
        } else {
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation); 
            byte[] buf = new byte[1024];        
            int len;        
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        in.close();
        out.close();
        }
    }
   
	/**
	 * Generates pKa model file into the beldetia/calculations/training directory of the .beldetia folder.
	 * @param molImporter The input molecules.
	 * @param calculationName The identifier of the model.
	 * @param pKaModelFilePath The path of the pKa model file.
	 * @throws NumberFormatException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
    public static void calculatepKaIncrements(final MolImporter molImporter, final String calculationName, final String pKaModelFilePath) throws NumberFormatException, IOException, IllegalArgumentException {
    	calculatepKaIncrements(molImporter, null, calculationName, pKaModelFilePath);
    }
    
    /**
	 * Generates a pKa model file to the given directory.
	 * @param molImporter The input molecules.
	 * @param pKaModelDirectory The directory path which the model file will be stored. If null, then the directory will be the
	 * 	beldetia/calculations/training directory in the .beldetia folder. 
	 * @param calculationName The identifier of the model.
	 * @param pKaModelFilePath The path of the pKa model file.
	 * @throws NumberFormatException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
    public static void calculatepKaIncrements(final MolImporter molImporter, final String pKaModelDirectory, final String calculationName, final String pKaModelFilePath) throws NumberFormatException, IOException, IllegalArgumentException {
		if(calculationName == null) {
			throw new IllegalArgumentException("pKa training ID cannot be null.");
		}
		// The destination is the given directory, or the training folder under the dot directory
		// when none is given.
		final String dataFileSourceName = pKaModelDirectory == null ? DotfileUtil.getDotFile("calculations/training/").getAbsolutePath() : (new File(pKaModelDirectory)).getAbsolutePath();
		
		//It is temporary training directory
		File tempCalculationHome = File.createTempFile("pka" + calculationName.toLowerCase(), "");
		tempCalculationHome.mkdirs();
		final String tempHomeName = tempCalculationHome.getAbsolutePath();
		tempCalculationHome = new File(tempCalculationHome.getAbsolutePath());
		
		// The temporary file only reserves a unique name; removing it frees that path for the work
		// directory built beneath it.
		if(tempCalculationHome.exists()) {
			PKaTraining.deleteDir(tempCalculationHome);
		}
		final String tempName = tempHomeName + File.separator + calculationName;

		final createpKaCenterDataFile c = new createpKaCenterDataFile();
		c.setWorkdirectoryPath(tempName);
		c.setpKaModelFileName(pKaModelFilePath);
		c.initCenterDirectories();

		Molecule molecule = new Molecule();
		double[][] couples = null;

    	// i counts every record read, including those without usable properties, so indices match
    	// record positions in the input.
    	int i=0;
    	while(molImporter.read(molecule)) {
			couples = getExperimentalpKaCouples(molecule);
			if (couples != null) {
				standardize(molecule);
				c.setpKaExpAtomIdCouples(couples);
				c.setActMolIndex(i);
				c.createpKaCenterDataFile2(molecule);
			}
			i++;
    	}
		c.setUnknownpKaParameters();
		try {
			// The copy runs before pruning, so the destination receives the full temporary tree.
			copyDirectory(new File(tempHomeName), new File(dataFileSourceName));
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		// Pruning runs before zipping, so only the kept files and non-empty directories go into
		// the archive.
		PKaTraining.deleteAllUnUsedFiles(new File(tempName));
		PKaTraining.deleteAllUnUsedDirs(new File(tempName));
		PKaTraining.zipAllParamterFiles(new File(tempHomeName), dataFileSourceName, calculationName);
		PKaTraining.deleteDir(new File(tempHomeName));
		// Points the data file creator at the new archive, which the validation passes predict
		// with.
		c.setWorkdirectoryPath(dataFileSourceName + File.separator + calculationName + "." + "pkadata");
		if(pKaModelFilePath != null && pKaModelFilePath.length() > 0) {
			crossValidate(molImporter, c, molecule, calculationName);
		}
		// Removes the unpacked copy in the destination, leaving the archive.
		deleteDir(new File(dataFileSourceName + File.separator + calculationName));
	}

	/**
	 * The first pass predicts every usable record with the full model; only the first call passes
	 * false. The second pass holds out one record at a time. Rewinding for the first pass is
	 * attempted only on a rewindable importer, and its failure is ignored. The leave-one-out loop
	 * seeks on every iteration.
	 */
	private static void crossValidate(final MolImporter molImporter, final createpKaCenterDataFile c, Molecule molecule, final String calculationName) throws IOException, EOFException {
		double[][] couples;
		int j = 0;
		int i=0;
		try {
			if(molImporter.isRewindable()) {
				molImporter.seekRecord(0, null);
			}
		} catch (IOException e) {
			//It is not a critical error
		}
		while(molImporter.read(molecule)) {
			couples = getExperimentalpKaCouples(molecule);
			if (couples != null) {
				standardize(molecule);
				c.setpKaExpAtomIdCouples(couples);
				if(j==0) {
					c.calcPredictedpKa(molecule, i, false);
					j++;
				} else {
					c.calcPredictedpKa(molecule, i, true);
				}
			}
			i++;
		}
		// n counts all records read, including those that produced no pairs.
		final int n = i;
		
		int m = 0;
		c.setLOOCVFlag(true);
		for(int k=0; k<n; k++) {
			molImporter.seekRecord(0, null);
			int l=0;
			// Reads forward until record k, which is left in molecule.
			while(molImporter.read(molecule)) {
				if(l==k) break;
				l++;
			}
			couples = getExperimentalpKaCouples(molecule);
			if (couples != null) {
				// Parameters are reduced for record k before k is predicted, so it is not
				// predicted with its own data.
				c.setReducedUnknownpKaParameters(k);
				standardize(molecule);
				c.setpKaExpAtomIdCouples(couples);
				if(m==0) {
					c.calcPredictedpKa(molecule, k, false);
					m++;
				} else {
					c.calcPredictedpKa(molecule, k, true);
				}
			}
		}
		c.setLOOCVFlag(false);
	}
}
