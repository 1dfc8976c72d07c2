package beldetia.calculations.pka;

import beldetia.calculations.CanonicResonant;
import beldetia.calculations.PolarGroups;
import beldetia.calculations.Tautomerization;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.util.ConfigUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Ionizer {
    public static final String PKA_PARAMETER_FOLDER_NAME = "calculations/training/";
    public static final String PKA_PARAMETER_FILE_SUFFIX = "pkadata";
    public static final String CONFIG_FOLDER_NAME = "config/";
    String correctionLibraryPath = null;
    private Tautomerization tautomerization;
    private CanonicResonant canonicResonant;
    public double BCUTOFF = -10.0;
    public double ACUTOFF = 20.0;
    private double distributionLowerLimit = 0.01;
    private int maxIons = 8;
    private int ionizableCount;
    private int[] ionizableAtoms;
    public int microSpecCount;
    private int[] speciesMasks;
    private int[][] speciesLevels;
    private int[] ionizableCharges;
    public boolean speciesDistribution = false;
    private int[] speciesOrder;
    private double[] speciesRatio = null;
    private double[] speciesLogValues;
    private double[] pkaValues = null;
    private int[] pkaTypes = null;
    private int[] pkaAtomOrder = null;
    public static final int ACIDIC = -1;
    public static final int BASIC = 1;
    public static final int UNKNOWN = 0;
    protected IntrinsicIonization pkalc;
    protected Molecule mol = null;
    public boolean micropKaCalc = false;
    private double[] microKValues = null;
    private int[] microIndexValues = null;
    public boolean ionOverflow = false;
    private double[] microPkaValues;
    private double[] secondaryPkaValues;
    private int[] secondaryPkaTypes;
    public int maxIonCounter = 0;
    private double[][] mspHDistribution = (double[][]) null;
    private boolean mspHCalc = false;
    private boolean mspHEnabled = false;
    private double pHLower = 0.0;
    private double pHUpper = 14.0;
    private double pHStep = 1.0;
    private int pHMaxIndex;
    private double[] pHValues = null;
    private double[] unusedValues = null;
    private boolean symmetric = false;
    int[] degeneracyIndex = null;
    private double[] macroChargeDist = null;
    public double pI = Double.NaN;
    private int pKaPrefixType = 1;
    public static final int STATICpKaPREFIX = 1;
    public static final int DYNAMICpKaPREFIX = 2;
    private int logPHBondCount = 0;
    double epsilon = 0.001;
    private int acidicCount = 0;
    private int basicCount = 0;
    double temperature = 298.0;
    boolean hValenceError;
    boolean aromaticAzaError;
    boolean azaErrorFlag;
    boolean azaBugFlag;
    boolean fixedAzaBugFlag;
    public static final int AZABUG = 2;
    public static final int FIXEDAZABUG = 1;
    public static final int NOAZABUG = 0;
    boolean saltFlag = false;
    boolean saltExists = false;
    boolean covalentHydration;
    boolean largeModel = false;
    boolean largeModelRecommended = false;
    boolean tautomerCalcFlag = false;
    Molecule inputMolecule;
    boolean logDFlag = false;
    boolean majorMode;
    boolean criticalStructureError;
    boolean carbanionNeutralized;
    boolean correctionLibraryEnabled = false;
    int[][] centerIndexes;
    String[][] centerTypes;
    double[][] centerValues;
    double[] acidicCenterCorrection;
    double[] basicCenterCorrection;
    double centerSum;
    int[][] symmetryGroups;
    boolean reverseStartOrder = false;
    boolean centerInfoAvailable = false;
    int[][] correctionIndexes;
    String[][][] correctionLines = (String[][][]) null;
    int mainDirIndex;
    boolean calculated;
    boolean temporaryPathSet = false;
    boolean loocvFlag = false;
    boolean secondPass;
    int lowDistributionCount;
    protected double majpH = 7.4D;
    protected int aromType = -1;
    private boolean tautomerFlag = false;


    /**
     * The molecule used for the calculation is a clone, which neutralization and charge edits
     * change. getMolecule returns the caller's object.
     */
    public void setMolecule(Molecule paramMolecule) {
        this.inputMolecule = paramMolecule;
        this.mol = paramMolecule.cloneMoleculeWithDocument();
        this.hValenceError = false;
    }


    public boolean getSpecOrderFlag() {
        return this.speciesDistribution;
    }


    public Molecule getMolecule() {
        return this.inputMolecule;
    }


    public void setTemporarypKaDirectionPath(String paramString) {
        this.correctionLibraryPath = paramString;
        this.temporaryPathSet = true;
    }


    public void setLoocvFlag(boolean paramBoolean) {
        this.loocvFlag = paramBoolean;
    }


    public void setCorrectionLibraryAbsolutePath(String paramString) {
        this.correctionLibraryPath = paramString;
        this.correctionLibraryEnabled = (this.correctionLibraryPath != null);
    }


    public String getCorrectionLibraryAbsolutePath() {
        return this.correctionLibraryPath;
    }


    private String resolveParameterFile(String paramString) {
        if (!paramString.endsWith(".pkadata")) {
            paramString = paramString + ".pkadata";
        }

        String str = ConfigUtils.getFilePathFromUserHomeDir(paramString);
        if (str == null) {
            str = ConfigUtils.searchFileInMarvinPackageDir("config/" + paramString);
        }

        return str;
    }


    public void setCorrectionLibrary(String paramString) {
        if (paramString != null) {
            setCorrectionLibraryAbsolutePath(resolveParameterFile("calculations/training/" + paramString));
        }
    }


    public void useCorrectionLibrary(boolean paramBoolean) {
        this.correctionLibraryEnabled = paramBoolean;
    }


    public boolean getCorrectionLibraryStatus() {
        return this.correctionLibraryEnabled;
    }


    public void setMaxIons(int paramInt) {
        this.maxIons = paramInt;
    }


    public int getMaxIons() {
        return this.maxIons;
    }


    public void setpKaPrefixType(int paramInt) {
        this.pKaPrefixType = paramInt;
    }


    public int getpKaPrefixType() {
        return this.pKaPrefixType;
    }


    public boolean getIonOverflowStatus() {
        return this.ionOverflow;
    }


    public void setLargeModelFlag(boolean paramBoolean) {
        this.largeModel = paramBoolean;
    }


    public boolean isLargeModelRecomended() {
        return this.largeModelRecommended;
    }


    public void setTautomerCalculationFlag(boolean paramBoolean) {
        this.tautomerCalcFlag = paramBoolean;
    }


    public boolean getHValenceError() {
        return this.hValenceError;
    }


    public int getMaxIonsCounter() {
        return this.maxIonCounter;
    }


    public void setBasicpKaLowerLimit(double paramDouble) {
        this.BCUTOFF = paramDouble;
    }


    public void setAcidicpKaUpperLimit(double paramDouble) {
        this.ACUTOFF = paramDouble;
    }


    public void setmicropKaCalc(boolean paramBoolean) {
        this.micropKaCalc = paramBoolean;
    }


    public void setTemperature(double paramDouble) {
        this.temperature = paramDouble;
    }


    public double getTemperature() {
        return this.temperature;
    }


    public double getMultypKa(int paramInt) {
        if (this.pkalc.criticalError) {
            return Double.NaN;
        }
        return adjustPkaForTemperature(this.pkaTypes[paramInt], this.pkaValues[paramInt]);
    }


    public double getpKa(int paramInt) {
        if (this.pkalc.criticalError) {
            return Double.NaN;
        }
        int i = this.pkalc.pkaAtomIndex[paramInt];
        if (i == -1) {
            return Double.NaN;
        }

        return adjustPkaForTemperature(this.pkaTypes[i], this.pkaValues[i]);
    }


    private int indexOfPkaAtom(int paramInt) {
        for (int i = 0; i < this.pkalc.pkaAtomIndex.length; i++) {
            if (this.pkalc.pkaAtomIndex[i] == paramInt) {
                return i;
            }
        }

        return -1;
    }


    /**
     * This returns the primary value if its type matches, otherwise the secondary value if its
     * type matches, otherwise NaN. An out-of-range atom index gives NaN.
     */
    public double getpKa(int paramInt1, int paramInt2) {
        double d = Double.NaN;
        if (this.pkalc.criticalError) {
            return Double.NaN;
        }
        int i;
        try {
            i = this.pkalc.pkaAtomIndex[paramInt1];
        } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            return Double.NaN;
        }

        if (i == -1) {
            return Double.NaN;
        }

        if (paramInt2 == this.pkaTypes[i]) {
            d = this.pkaValues[i];
        } else if ((!Double.isNaN(this.secondaryPkaValues[i])) && (this.secondaryPkaTypes[i] == paramInt2)) {
            d = this.secondaryPkaValues[i];
        }

        return adjustPkaForTemperature(paramInt2, d);
    }


    public int getpKaType(int paramInt) {
        if (this.pkalc.criticalError) {
            return 0;
        }
        int i = this.pkalc.pkaAtomIndex[paramInt];
        if (i == -1) {
            return 0;
        }
        return this.pkaTypes[i];
    }


    /**
     * With the dynamic prefix, this collects up to three pKa values of one type for the atom, then
     * orders them by the atom's charge. Pairs are ascending for cations and descending for anions.
     * The static prefix returns a single value, only for multiplicity 1. It returns null when
     * nothing is found.
     */
    public double[] getpKaSet(int paramInt1, int paramInt2) {
        if (this.pkalc.criticalError) {
            return null;
        }

        int i = this.pkalc.pkaAtomIndex[paramInt1];
        if (i == -1) {
            return null;
        }
        double[] arrayOfDouble1 = null;
        double[] arrayOfDouble2 = {0.0D, 0.0D, 0.0D, 0.0D};
        arrayOfDouble2[0] = Double.NaN;
        arrayOfDouble2[1] = Double.NaN;
        arrayOfDouble2[2] = Double.NaN;
        arrayOfDouble2[3] = Double.NaN;
        int j = 0;
        int k = 0;
        if (this.pKaPrefixType == 2) {
            if ((Double.isNaN(this.pkaValues[i])) && (Double.isNaN(this.secondaryPkaValues[i]))) {
                return arrayOfDouble1;
            }

            // The atom's current charge decides whether a secondary pKa belongs to this set. A
            // secondary value is included only when the atom is charged, unless it replaces a
            // missing primary.
            k = getMolecule().getAtom(paramInt1).getCharge();

            if (this.pkalc.aMultiplicity[i] == 1) {
                if (this.pkaTypes[i] == paramInt2) {
                    arrayOfDouble2[0] = this.pkaValues[i];
                    j++;
                    arrayOfDouble2[0] = adjustPkaForTemperature(paramInt2, arrayOfDouble2[0]);
                    if ((!Double.isNaN(this.secondaryPkaValues[i])) && (k != 0)) {
                        arrayOfDouble2[1] = this.secondaryPkaValues[i];
                        j++;
                        arrayOfDouble2[1] = adjustPkaForTemperature(paramInt2, arrayOfDouble2[1]);
                    }
                } else if ((this.secondaryPkaTypes[i] == paramInt2) && (k == 0)) {
                    arrayOfDouble2[0] = this.secondaryPkaValues[i];
                    j++;
                    arrayOfDouble2[0] = adjustPkaForTemperature(paramInt2, arrayOfDouble2[0]);
                }
            } else if (this.pkalc.aMultiplicity[i] == 2) {
                if (this.pkaTypes[i] == paramInt2) {
                    arrayOfDouble2[0] = this.pkaValues[i];
                    j++;
                    arrayOfDouble2[0] = adjustPkaForTemperature(paramInt2, arrayOfDouble2[0]);
                    if (this.pkaTypes[(i + 1)] == paramInt2) {
                        arrayOfDouble2[j] = this.pkaValues[(i + 1)];
                        j++;
                        arrayOfDouble2[j - 1] = adjustPkaForTemperature(paramInt2, arrayOfDouble2[j - 1]);
                    }

                    if ((!Double.isNaN(this.secondaryPkaValues[i])) && (k != 0)) {
                        arrayOfDouble2[j] = this.secondaryPkaValues[i];
                        j++;
                        arrayOfDouble2[j - 1] = adjustPkaForTemperature(paramInt2, arrayOfDouble2[j - 1]);
                    }

                } else if (this.pkaTypes[(i + 1)] == paramInt2) {
                    arrayOfDouble2[0] = this.pkaValues[(i + 1)];
                    j++;
                    arrayOfDouble2[0] = adjustPkaForTemperature(paramInt2, arrayOfDouble2[0]);
                }

                if ((this.secondaryPkaTypes[i] == paramInt2) && (k == 0) && (j == 0)) {
                    arrayOfDouble2[0] = this.secondaryPkaValues[i];
                    j++;
                    arrayOfDouble2[0] = adjustPkaForTemperature(paramInt2, arrayOfDouble2[0]);
                }
            }
        } else if (this.pKaPrefixType == 1) {
            if (this.pkalc.aMultiplicity[i] == 1) {

                double d = getpKa(paramInt1, paramInt2);
                if (!Double.isNaN(d)) {
                    arrayOfDouble1 = new double[1];
                    arrayOfDouble1[0] = d;
                }
            }

            return arrayOfDouble1;
        }

        if (Double.isNaN(arrayOfDouble2[0])) {
            return null;
        }

        double[] arrayOfDouble3 = new double[j];
        if (j == 1) {
            arrayOfDouble3[0] = arrayOfDouble2[0];
        } else if (j == 2) {
            arrayOfDouble3[0] = arrayOfDouble2[0];
            arrayOfDouble3[1] = arrayOfDouble2[1];
            if (k > 0) {
                if (arrayOfDouble3[0] > arrayOfDouble3[1]) {
                    double d = arrayOfDouble3[0];
                    arrayOfDouble3[0] = arrayOfDouble3[1];
                    arrayOfDouble3[1] = d;
                }
            } else if ((k < 0) &&
                    (arrayOfDouble3[0] < arrayOfDouble3[1])) {
                double d = arrayOfDouble3[0];
                arrayOfDouble3[0] = arrayOfDouble3[1];
                arrayOfDouble3[1] = d;
            }

        } else if (j == 3) {
            arrayOfDouble3[0] = arrayOfDouble2[0];
            arrayOfDouble3[1] = arrayOfDouble2[1];
            arrayOfDouble3[2] = arrayOfDouble2[2];
            if (k < 0) {
                if (arrayOfDouble3[0] < arrayOfDouble3[1]) {
                    double d = arrayOfDouble3[1];
                    arrayOfDouble3[1] = arrayOfDouble3[0];
                    arrayOfDouble3[0] = d;
                }
            } else if (k > 0) {
                if (arrayOfDouble3[2] < arrayOfDouble3[0]) {
                    double d = arrayOfDouble3[0];
                    arrayOfDouble3[0] = arrayOfDouble3[2];
                    arrayOfDouble3[2] = d;
                }

                if (arrayOfDouble3[1] > arrayOfDouble3[2]) {
                    double d = arrayOfDouble3[2];
                    arrayOfDouble3[2] = arrayOfDouble3[1];
                    arrayOfDouble3[1] = d;
                }
            }
        }

        return arrayOfDouble3;
    }


    /**
     * This splits the pKa values into a basic-like list and an acidic-like list, based on charge
     * and current type, and sorts each list ascending. Types are then rewritten from list
     * membership. Unused entries keep the sentinel -1.
     */
    private void sortPkaTypes() {
        Molecule localMolecule = getMolecule();
        int i = this.ionizableCount;
        double[] arrayOfDouble1 = new double[i];
        double[] arrayOfDouble2 = new double[i];
        int[] arrayOfInt1 = new int[i];
        int[] arrayOfInt2 = new int[i];
        int[] arrayOfInt3 = new int[i];
        for (int j = 0; j < i; j++) {
            arrayOfDouble1[j] = -1.0D;
            arrayOfDouble2[j] = -1.0D;
        }

        int k = 0;
        int m = 0;
        for (int j = 0; j < i; j++) {
            int n = this.ionizableAtoms[j];
            int i1 = this.pkalc.pkaAtomIndex[n];
            int i2 = localMolecule.getAtom(n).getCharge();

            // Atoms with multiplicity 2 occupy two consecutive slots, i1 and i1 + 1. arrayOfInt3
            // makes sure each pair is handled only once.
            if (this.pkalc.aMultiplicity[i1] == 2) {
                if (arrayOfInt3[i1] == 1) continue;
                if ((i2 > 0) || ((i2 == 0) && (this.pkaTypes[i1] == -1))) {
                    arrayOfDouble1[m] = getMultypKa(i1);
                    arrayOfInt1[m] = i1;
                    m++;
                    arrayOfDouble1[m] = getMultypKa(i1 + 1);
                    arrayOfInt1[m] = (i1 + 1);
                    m++;
                } else if ((i2 < 0) || ((i2 == 0) && (this.pkaTypes[i1] == 1))) {
                    if (i2 == -1) {
                        arrayOfDouble2[k] = getMultypKa(i1);
                        arrayOfInt2[k] = i1;
                        k++;

                        arrayOfDouble1[m] = getMultypKa(i1 + 1);
                        arrayOfInt1[m] = (i1 + 1);
                        m++;

                    } else {

                        arrayOfDouble2[k] = getMultypKa(i1);
                        arrayOfInt2[k] = i1;
                        k++;

                        arrayOfDouble2[k] = getMultypKa(i1 + 1);
                        arrayOfInt2[k] = (i1 + 1);
                        k++;
                    }

                }
                arrayOfInt3[i1] = 1;
            } else {
                if ((i2 > 0) || ((i2 == 0) && (this.pkaTypes[i1] == -1))) {
                    arrayOfDouble1[m] = getpKa(n);
                    arrayOfInt1[m] = i1;
                    m++;
                } else if ((i2 < 0) || ((i2 == 0) && (this.pkaTypes[i1] == 1))) {
                    arrayOfDouble2[k] = getpKa(n);
                    arrayOfInt2[k] = i1;
                    k++;
                }

            }
        }

        for (int j = 0; j < i; j++) {
            int i3 = j;
            double d1 = arrayOfDouble1[j];
            int i4 = arrayOfInt1[j];
            for (int i5 = j + 1; i5 < i; i5++)
                if (arrayOfDouble1[i5] <= d1) {
                    i3 = i5;
                    d1 = arrayOfDouble1[i5];
                    i4 = arrayOfInt1[i5];
                }

            if (i3 != j) {
                arrayOfDouble1[i3] = arrayOfDouble1[j];
                arrayOfDouble1[j] = d1;
                arrayOfInt1[i3] = arrayOfInt1[j];
                arrayOfInt1[j] = i4;
            }

        }

        for (int j = 0; j < i; j++) {
            int i3 = j;
            double d1 = arrayOfDouble2[j];
            int i4 = arrayOfInt2[j];
            for (int i5 = j + 1; i5 < i; i5++)
                if (arrayOfDouble2[i5] <= d1) {
                    i3 = i5;
                    d1 = arrayOfDouble2[i5];
                    i4 = arrayOfInt2[i5];
                }

            if (i3 != j) {
                arrayOfDouble2[i3] = arrayOfDouble2[j];
                arrayOfDouble2[j] = d1;
                arrayOfInt2[i3] = arrayOfInt2[j];
                arrayOfInt2[j] = i4;
            }

        }

        for (int j = 0; j < i; j++)
            if (arrayOfDouble1[j] != -1.0D) this.pkaTypes[arrayOfInt1[j]] = -1;

        for (int j = 0; j < i; j++)
            if (arrayOfDouble2[j] != -1.0D) this.pkaTypes[arrayOfInt2[j]] = 1;

    }


    private int[] activeIndicesOf(int paramInt) {
        int i = this.pkalc.pkaAtomIndex[paramInt];
        int j = 0;
        int[] arrayOfInt = new int[this.pkalc.aMultiplicity[i]];
        for (int k = 0; k < this.pkalc.pkaAtomCount; k++) {
            if (this.pkalc.pkaActiveAtoms[k] == paramInt) {
                arrayOfInt[j] = k;
                j++;
            }
        }

        return arrayOfInt;
    }


    /**
     * The most acidic center is the lowest acidic pKa. If no center has one, the result is NaN,
     * not the start value.
     */
    protected double getStrongestAcidicpKa() {
        double d1 = 1.E+100D;
        int i = 0;
        for (int j = 0; j < this.pkalc.pkaAtomCount; j++) {
            double d2 = getpKa(this.pkalc.pkaActiveAtoms[j], -1);
            if ((Double.isNaN(d2)) || (d1 <= d2)) continue;
            d1 = d2;
            i = 1;
        }

        if (i == 0) {
            d1 = Double.NaN;
        }
        return d1;
    }


    /**
     * This rescales pKa values linearly in 298/T around a fixed pivot: 0.9 for basic centers and
     * 4.3 for acidic ones. At T = 298 nothing changes. At T = 310, a basic pKa of 9.9 becomes
     * 298/310 * 9.0 + 0.9 = 9.55. Other types are returned unchanged. paramInt is the type of
     * the value (1 basic, -1 acidic).
     */
    private double adjustPkaForTemperature(int paramInt, double paramDouble) {
        double d = paramDouble;
        if (paramInt == 1) {
            d = 298.0D / this.temperature * (paramDouble - 0.9D) + 0.9D;
        } else if (paramInt == -1) {
            d = 298.0D / this.temperature * (paramDouble - 4.3D) + 4.3D;
        }
        return d;
    }


    /**
     * The ion is treated as zwitterionic when the strongest basic pKa is at most 2 units below the
     * strongest acidic pKa. The comparison with NaN is false.
     */
    public boolean isTrueZwitterIon() {
        if (getStrongestBasicpKa() - getStrongestAcidicpKa() > -2.0D) {
            return true;
        }
        return false;
    }


    protected double getStrongestBasicpKa() {
        double d1 = -1.E+100D;
        int i = 0;
        for (int j = 0; j < this.pkalc.pkaAtomCount; j++) {
            double d2 = getpKa(this.pkalc.pkaActiveAtoms[j], 1);
            if ((Double.isNaN(d2)) || (d2 <= d1)) continue;
            d1 = d2;
            i = 1;
        }

        if (i == 0) {
            d1 = Double.NaN;
        }
        return d1;
    }


    /**
     * This enumerates all 2^n microspecies as bit masks, where bit j set means ionizable center j
     * is ionized. Level n lists the species with n ionized centers, so the level for n is built by
     * adding to each level n - 1 mask one bit above its highest set bit. This avoids duplicates.
     */
    public void calcMicroSpecies() {
        initMsCalculation();
        if (this.largeModelRecommended) {
            return;
        }
        if (this.pkalc.criticalError) {
            return;
        }
        if (this.ionizableCount != 0) {

            int i = this.ionizableCount;
            int j = 1;
            int k = 1;
            int m = 1;

            int[] arrayOfInt = {0, 0, 0};
            // singly ionized species
            for (int n = 0; n < i; n++) {
                setSpeciesBit(n, m);
                m++;
            }
            setLevelEntry(j, k, m - 1);

            // species with n ionized centers are derived from those with n - 1
            for (int n = 2; n < i; n++) {

                arrayOfInt = findLevelEntry(n - 1);
                int i1 = (arrayOfInt[2] - arrayOfInt[1]) + 1;

                for (int i2 = 0; i2 < i1; i2++) {
                    int speciesIndex = arrayOfInt[1] + i2;
                    int i3 = highestSetBit(speciesIndex);
                    for (int i4 = i3 + 1; i4 < this.ionizableCount; i4++) {

                        copySpecies(speciesIndex, m);
                        setSpeciesBit(i4, m);
                        m++;
                    }
                }
                setLevelEntry(n, arrayOfInt[2] + 1, m - 1);
            }

            // The fully ionized species is always the last index, and its mask equals its index,
            // since all n bits are set.
            if (this.ionizableCount > 1) {
                this.speciesMasks[(this.microSpecCount - 1)] = (this.microSpecCount - 1);
                setLevelEntry(this.ionizableCount, m, m);
            }
        }

        // Species 0 is the neutral form with an empty mask. This also covers the case of zero
        // ionizable centers, where it is the only species.
        this.speciesMasks[0] = 0;
        setLevelEntry(0, 0, 0);
    }


    private void setSpeciesBit(int paramInt1, int paramInt2) {
        int i = (int) Math.pow(2.0D, paramInt1);
        this.speciesMasks[paramInt2] = (this.speciesMasks[paramInt2] | i);
    }


    private void setLevelEntry(int paramInt1, int paramInt2, int paramInt3) {
        this.speciesLevels[paramInt1][0] = paramInt1;
        this.speciesLevels[paramInt1][1] = paramInt2;
        this.speciesLevels[paramInt1][2] = paramInt3;
    }


    /**
     * The level must already be set, otherwise the scan runs past the table.
     */
    private int[] findLevelEntry(int paramInt) {
        int i = 0;
        while (this.speciesLevels[i][0] != paramInt) {
            i++;
        }
        return this.speciesLevels[i];
    }


    /**
     * This returns the index of the highest set bit within maxIons bits. An empty mask gives 0,
     * the same as a mask with only bit 0 set.
     */
    private int highestSetBit(int paramInt) {
        int i = 1;
        int j = this.speciesMasks[paramInt];
        int k = 0;
        int m = 0;
        while (k < this.maxIons) {
            m = (j & i) == i ? k : m;
            k++;
            i *= 2;
        }
        return m;
    }


    private void copySpecies(int paramInt1, int paramInt2) {
        this.speciesMasks[paramInt2] = this.speciesMasks[paramInt1];
    }


    public int getIonizableAtomCount() {
        return this.ionizableCount;
    }


    /**
     * The result array holds {basic, acidic, other}. For a basic center, [0] is basic, [1] is NaN
     * and [2] is acidic. For an acidic center, [0] is NaN, [1] is acidic and [2] is basic. When
     * paramBoolean is true, pkalc is first rebuilt on the parent microspecies.
     */
    public double[] getMicropKa(int paramInt1, int paramInt2, boolean paramBoolean) {
        if (paramBoolean) {
            Molecule localMolecule = getMicroSpecies(paramInt1);

            if (this.correctionLibraryEnabled) {
                boolean bool = this.centerInfoAvailable;
                if (this.centerInfoAvailable) {
                    setCenters(localMolecule);
                    this.centerInfoAvailable = bool;
                }
            }

            this.pkalc.setMolecule(localMolecule);
            this.pkalc.aromatizationType = this.aromType;
            this.pkalc.calcCharges();

            if ((this.correctionLibraryEnabled) && (this.centerInfoAvailable)) {
                for (int i = 0; i < localMolecule.getAtomCount(); i++) {
                    this.pkalc.cyanoInc[i] = 0.0D;
                }

                this.pkalc.setHBondTable();
            }

        }

        double[] arrayOfDouble1 = {0.0D, 0.0D, 0.0D};

        double[] arrayOfDouble2 = new double[2];

        arrayOfDouble2 = getCenterCorrection(this.ionizableAtoms[paramInt2]);

        if (this.ionizableCharges[paramInt2] == 1) {
            arrayOfDouble1[1] = Double.NaN;
            arrayOfDouble1[0] = (this.pkalc.getBasicpKa(this.ionizableAtoms[paramInt2]) + arrayOfDouble2[0]);
            arrayOfDouble1[2] = (this.pkalc.getAcidicpKa(this.ionizableAtoms[paramInt2]) + arrayOfDouble2[1]);
        } else {
            arrayOfDouble1[0] = Double.NaN;
            arrayOfDouble1[1] = (this.pkalc.getAcidicpKa(this.ionizableAtoms[paramInt2]) + arrayOfDouble2[1]);
            arrayOfDouble1[2] = (this.pkalc.getBasicpKa(this.ionizableAtoms[paramInt2]) + arrayOfDouble2[0]);
        }

        // When pkalc reports a protonation or deprotonation flag, the stored micro pKa replaces
        // the computed value, and the flag is cleared.
        if ((this.pkalc.deprotonation) &&
                (!Double.isNaN(arrayOfDouble1[0]))) {
            arrayOfDouble1[0] = this.microPkaValues[paramInt2];
            this.pkalc.deprotonation = false;
        }

        if ((this.pkalc.protonation) &&
                (!Double.isNaN(arrayOfDouble1[1]))) {
            arrayOfDouble1[1] = this.microPkaValues[paramInt2];
            this.pkalc.protonation = false;
        }

        return arrayOfDouble1;
    }


    /**
     * This derives macro pKa values from the microspecies distribution. Step n compares the total
     * ratio of species at charge level n with those at level n - 1 and takes pKa = -log10([H+] *
     * ratio). It needs speciesDistribution to be computed first, otherwise it returns without
     * doing anything.
     */
    public void calcpKa(double paramDouble) {
        if (!this.speciesDistribution) {
            return;
        }

        double d3 = 0.0D;
        double d4 = 0.0D;

        double d7 = 0.0D;
        double d8 = 0.0D;

        int i = 0;
        int j = 0;
        int k = 0;

        double d1 = Math.pow(10.0D, -paramDouble);

        int[] arrayOfInt1 = getSpeciesCharge(this.microSpecCount - 1);
        int m = arrayOfInt1[0];
        // The charge pattern of the fully ionized species chooses how levels are counted. If it
        // has both acidic and basic centers, levels are counted by net charge. If all centers are
        // acidic, by acidic count, and otherwise by basic count.
        if ((arrayOfInt1[0] > 0) && (arrayOfInt1[1] > 0)) {
            i = 1;
        }
        else if (arrayOfInt1[0] == this.ionizableCount) {
            j = 1;
        }
        else {
            k = 1;
        }

        int n = 0;
        int i1 = 1;
        while (n < this.ionizableCount) {

            d4 = 0.0D;
            d8 = 0.0D;

            d3 = -1.0E+010D;
            d7 = -1.0E+010D;

            double d5 = 0.0D;
            double d6 = 0.0D;

            double d12 = 0.0D;
            double d13 = 0.0D;

            for (int i2 = 0; i2 < this.microSpecCount; i2++) {

                int[] arrayOfInt2 = getSpeciesCharge(i2);
                if (i != 0) {

                    if (arrayOfInt2[0] - arrayOfInt2[1] == m) {

                        if (this.speciesLogValues[i2] > d3) {
                            d3 = this.speciesLogValues[i2];
                        }

                        d4 += this.speciesRatio[i2];
                        d5 += arrayOfInt2[1];
                        d12 += -arrayOfInt2[0];
                    }

                    if (arrayOfInt2[0] - arrayOfInt2[1] == m - 1) {

                        if (this.speciesLogValues[i2] > d7) {
                            d7 = this.speciesLogValues[i2];
                        }

                        d8 += this.speciesRatio[i2];
                        d6 += arrayOfInt2[1];
                        d13 += -arrayOfInt2[0];
                    }

                } else if (j != 0) {

                    if (i1 == arrayOfInt2[0]) {

                        if (this.speciesLogValues[i2] > d3) {
                            d3 = this.speciesLogValues[i2];
                        }

                        d4 += this.speciesRatio[i2];
                        d5 += arrayOfInt2[1];
                        d12 += -arrayOfInt2[0];

                    } else if (arrayOfInt2[0] == i1 - 1) {

                        if (this.speciesLogValues[i2] > d7) {
                            d7 = this.speciesLogValues[i2];
                        }

                        d8 += this.speciesRatio[i2];
                        d6 += arrayOfInt2[1];
                        d13 += -arrayOfInt2[0];
                    }

                } else if (k != 0) {

                    if (i1 == arrayOfInt2[1]) {

                        if (this.speciesLogValues[i2] > d7) {
                            d7 = this.speciesLogValues[i2];
                        }

                        d8 += this.speciesRatio[i2];
                        d6 += arrayOfInt2[1];
                        d13 += -arrayOfInt2[0];

                    } else if (arrayOfInt2[1] == i1 - 1) {

                        if (this.speciesLogValues[i2] > d3) {
                            d3 = this.speciesLogValues[i2];
                        }

                        d4 += this.speciesRatio[i2];
                        d5 += arrayOfInt2[1];
                        d12 += -arrayOfInt2[0];
                    }

                }

            }

            // If no species fall on one side, the maximum log values are used instead of sums,
            // which avoids log(0).
            if (d4 == 0.0D) {
                double d9 = d3;
                double d10 = d8 == 0.0D ? d7 : Math.log(d8) / Math.log(10.0D);

                double d11 = Math.pow(10.0D, d9 - d10);

                this.pkaValues[n] = (-Math.log(d1 * d11) / Math.log(10.0D));
            } else {
                this.pkaValues[n] = (-Math.log(d1 * d4 / d8) / Math.log(10.0D));
            }

            n++;
            i1++;
            m--;
        }

        this.pkaAtomOrder = new int[this.pkalc.pkaAtomCount];
        assignCenterAtoms();

        int i3 = this.mol.getAtomCount();

        double[] arrayOfDouble = new double[this.pkalc.pkaAtomCount];
        for (int i4 = 0; i4 < this.pkalc.pkaAtomCount; i4++) arrayOfDouble[i4] = Double.NaN;

        // A center with multiplicity 2 takes a second pKa into the next slot once the first slot
        // is filled.
        for (int i4 = 0; i4 < this.pkalc.pkaAtomCount; i4++) {

            int i5 = this.pkaAtomOrder[i4];
            if (!Double.isNaN(arrayOfDouble[i5])) {
                if (this.pkalc.aMultiplicity[i5] == 2) {
                    arrayOfDouble[(i5 + 1)] = this.pkaValues[i4];
                }
            }
            else arrayOfDouble[i5] = this.pkaValues[i4];

        }

        for (int i4 = 0; i4 < this.pkalc.pkaAtomCount; i4++) {
            if (!Double.isNaN(arrayOfDouble[i4]))
                this.pkaValues[i4] = arrayOfDouble[i4];
            else {
                this.pkaValues[i4] = Double.NaN;
                this.secondaryPkaValues[i4] = Double.NaN;
                this.pkaTypes[i4] = 0;
            }

        }

        // Values outside BCUTOFF or ACUTOFF are cleared after the reordering, so the cutoffs apply
        // per atom slot.
        for (int i4 = 1; i4 <= this.pkalc.pkaAtomCount; i4++) {

            if ((this.pkaValues[(i4 - 1)] < this.BCUTOFF) && (this.pkaTypes[(i4 - 1)] == 1)) {
                this.pkaValues[(i4 - 1)] = Double.NaN;
                this.pkaTypes[(i4 - 1)] = 0;
            }

            if ((this.pkaValues[(i4 - 1)] > this.ACUTOFF) && (this.pkaTypes[(i4 - 1)] == -1)) {
                this.pkaValues[(i4 - 1)] = Double.NaN;
                this.pkaTypes[(i4 - 1)] = 0;
            }

            if ((this.secondaryPkaValues[(i4 - 1)] < this.BCUTOFF) && (this.secondaryPkaTypes[(i4 - 1)] == 1))
                this.secondaryPkaValues[(i4 - 1)] = Double.NaN;
            if ((this.secondaryPkaValues[(i4 - 1)] > this.ACUTOFF) &&
                    (this.secondaryPkaTypes[(i4 - 1)] == -1))
                this.secondaryPkaValues[(i4 - 1)] = Double.NaN;
        }
    }

    private double centerCorrectionOf(int paramInt) {
        int i = indexOfPkaAtom(paramInt);
        if (this.pkaTypes[paramInt] == 1) {
            return -this.basicCenterCorrection[i];
        }
        if (this.pkaTypes[paramInt] == -1) {
            return -this.acidicCenterCorrection[i];
        }
        return 0.0D;
    }

    /**
     * This counts the pair slots from all species levels. For 3 centers the sum is 1*3 + 3*2 + 3*1
     * = 12. The running binomial coefficient is updated by the factor (n + 1 - k) / k.
     */
    private int countSpeciesSlots() {
        int i = 1;
        int j = 0;
        for (int k = 0; k < this.ionizableCount; k++) {
            if (k == 0)
                i = 1;
            else {
                i = i * (this.ionizableCount + 1 - k) / k;
            }
            j += i * (this.ionizableCount - k);
        }

        return j;
    }


    /**
     * For each macro pKa, this computes the ionized percentage of every center at that pH and
     * assigns the pKa to the center closest to 50 %. Three stricter matchings are then tried in
     * turn. If all of them conflict, the first greedy order is restored from savedOrder.
     */
    private void assignCenterAtoms() {
        int i = 0;
        int j = 0;
        int k = 0;
        double[] arrayOfDouble1 = new double[this.ionizableCount];
        boolean[] arrayOfBoolean = new boolean[this.ionizableCount];
        double[][] arrayOfDouble2 = new double[this.ionizableCount][this.ionizableCount];

        for (int m = 0; m < this.ionizableCount; m++) {
            arrayOfBoolean[m] = false;
        }

        if ((this.mspHCalc) || (this.symmetric)) {
            this.degeneracyIndex = new int[this.microSpecCount];
            if (this.symmetric) {
                setDegIndex();
            }
        }

        double d1 = 1.0D;

        for (int m = 0; m < this.ionizableCount; m++) {
            if (Double.isNaN(this.pkaValues[m])) {
                continue;
            }
            double d2 = this.pkaValues[m];
            recalcSpeciesOrder(d2);
            calcMsDistribution(d2);
            double d3 = 10000000000.0D;
            for (int n = 0; n < this.ionizableCount; n++) {

                int i1 = this.ionizableAtoms[n];
                int i2 = (int) Math.pow(2.0D, n);
                for (int i3 = 0; i3 < this.microSpecCount; i3++) {
                    if ((this.speciesMasks[i3] & i2) == i2) {
                        if (this.symmetric) {

                            arrayOfDouble1[n] += this.degeneracyIndex[i3] * this.speciesRatio[i3];
                        } else {
                            arrayOfDouble1[n] += this.speciesRatio[i3];
                        }
                    }
                }
                arrayOfDouble2[n][m] = arrayOfDouble1[n];

                // The distance from half ionization decides the assignment. Centers that are
                // already chosen are skipped through arrayOfBoolean.
                arrayOfDouble1[n] = (50.0D - arrayOfDouble1[n]);

                double abs = Math.abs(arrayOfDouble1[n]);
                if ((abs < d3) && (!arrayOfBoolean[n])) {
                    d3 = abs;
                    this.pkaAtomOrder[i] = this.pkalc.pkaAtomIndex[i1];
                    k = n;
                }
                arrayOfDouble1[n] = 0.0D;
            }
            arrayOfBoolean[k] = true;
            i++;
        }
        int i1 = this.pkaAtomOrder.length;
        int[] savedOrder = new int[i1];
        for (int n = 0; n < i1; n++) {
            savedOrder[n] = this.pkaAtomOrder[n];
        }
        int i2 = 0;
        int i3 = this.ionizableCount;
        int[] arrayOfInt = new int[i3];

        for (int i4 = 0; i4 < i3; i4++) {
            arrayOfInt[i4] = -1;
        }

        // for each pKa take the atom closest to half ionization
        boolean firstConflict = false;
        int i6 = 0;
        int i7 = 0;
        for (int i4 = 0; (i4 < i3) && (!firstConflict); i4++) {
            double d4 = 10000000000.0D;

            for (int i10 = 0; i10 < i3; i10++) {
                int i8 = this.ionizableAtoms[i10];
                double d7 = Math.abs(50.0D - arrayOfDouble2[i10][i4]);
                if (d7 < d4) {
                    d4 = d7;
                    i2 = i4;
                    i6 = i8;
                    i7 = i10;
                }
            }

            if (arrayOfInt[i7] == -1) {
                this.pkaAtomOrder[i2] = this.pkalc.pkaAtomIndex[i6];
                arrayOfInt[i7] = 0;
            } else {
                firstConflict = true;
            }
        }

        for (int i4 = 0; i4 < i3; i4++) {
            arrayOfInt[i4] = -1;
        }

        // for each atom take the pKa at which it is closest to half ionization
        boolean secondConflict = false;
        for (int i4 = 0; (i4 < i3) && (firstConflict); i4++) {
            int i8 = this.ionizableAtoms[i4];
            double d4 = 10000000000.0D;

            for (int i12 = 0; i12 < i3; i12++) {
                double d7 = Math.abs(50.0D - arrayOfDouble2[i4][i12]);
                if (d7 < d4) {
                    d4 = d7;
                    i2 = i12;
                }
            }

            if (arrayOfInt[i2] == -1) {
                this.pkaAtomOrder[i2] = this.pkalc.pkaAtomIndex[i8];
                arrayOfInt[i2] = 0;
            } else {
                secondConflict = true;
            }
        }

        for (int i4 = 0; i4 < i3; i4++) {
            arrayOfInt[i4] = -1;
        }

        // compare the diagonal and the anti-diagonal assignment
        boolean thirdConflict = false;
        for (int i4 = 0; (i4 < i3) && (secondConflict); i4++) {
            int i8 = this.ionizableAtoms[i4];

            // This is the last fallback: each center takes either the diagonal pKa or the mirrored
            // one, whichever is closer to 50 %.
            if (Math.abs(50.0D - arrayOfDouble2[i4][i4]) < Math.abs(50.0D - arrayOfDouble2[i4][(i3 - i4 - 1)])) {
                if (arrayOfInt[i4] == -1) {
                    i2 = i4;
                    arrayOfInt[i2] = 0;
                } else {
                    thirdConflict = true;
                }

            } else if (arrayOfInt[(i3 - i4 - 1)] == -1) {
                i2 = i3 - i4 - 1;
                arrayOfInt[i2] = 0;
            } else {
                thirdConflict = true;
            }
            this.pkaAtomOrder[i2] = this.pkalc.pkaAtomIndex[i8];
        }

        if (thirdConflict) {
            for (int i4 = 0; i4 < i1; i4++) {
                this.pkaAtomOrder[i4] = savedOrder[i4];
            }
        }
    }


    /**
     * This returns the 1-based position of the single bit where two masks differ, or 0 if they
     * differ in none or in more than one bit.
     */
    private int differingBit(int paramInt1, int paramInt2)
    {
        int i = 1;
        int j = 0;
        int k = 0;int m = 1;

        for (int n = 0; n < this.maxIons; n++) {
            int i1 = (this.speciesMasks[paramInt1] & i) == i ? 1 : 0;
            int i2 = (this.speciesMasks[paramInt2] & i) == i ? 1 : 0;

            if (i1 != i2) {
                j++;
                k = m;
            }

            i *= 2;
            m++;
        }

        if (j == 1) {
            return k;
        }
        return 0;
    }


    public int[] getSpeciesCharge(int paramInt) {
        int i = 1;

        int[] arrayOfInt = {0, 0};

        for (int j = 0; j < this.maxIons; j++) {

            if ((this.speciesMasks[paramInt] & i) == i) {
                if (this.ionizableCharges[j] == -1)
                    arrayOfInt[0] += 1;
                else if (this.ionizableCharges[j] == 1) {
                    arrayOfInt[1] += 1;
                }

            }
            i *= 2;
        }

        return arrayOfInt;
    }


    public Molecule getMicroSpecies(int paramInt) {
        if (!this.pkalc.criticalError) {
            Molecule localMolecule = this.mol.cloneMoleculeWithDocument();

            applySpeciesCharges(localMolecule, this.speciesMasks[paramInt]);
            return localMolecule;
        }

        return this.mol.cloneMoleculeWithDocument();
    }


    /**
     * Bit j uses ionizableCharges[j]: +1 protonates the atom, and anything else deprotonates it to
     * -1.
     */
    private Molecule applySpeciesCharges(Molecule paramMolecule, int paramInt) {
        int i = 1;
        for (int j = 0; j < this.maxIons; j++) {
            if ((paramInt & i) == i) {
                if (this.ionizableCharges[j] == 1)
                    protonateAtom(this.ionizableAtoms[j], 1, paramMolecule);
                else {
                    deprotonateAtom(this.ionizableAtoms[j], -1, paramMolecule);
                }

            }

            i *= 2;
        }

        return paramMolecule;
    }


    /**
     * Carbon gains a hydrogen only for base type 100, and then stays neutral. Other atoms gain a
     * hydrogen and take the given charge.
     */
    private void protonateAtom(int paramInt1, int paramInt2, Molecule paramMolecule) {
        MolAtom localMolAtom = paramMolecule.getAtom(paramInt1);
        if (localMolAtom.getAtno() != 6) {

            localMolAtom.setImplicitHcount(localMolAtom.getImplicitHcount() + 1);
            localMolAtom.setCharge(paramInt2);
        }
        else if (this.pkalc.getBaseType(paramInt1) == 100) {

            localMolAtom.setImplicitHcount(localMolAtom.getImplicitHcount() + 1);
            localMolAtom.setCharge(0);
        }
    }


    /**
     * This always sets the charge, even when no hydrogen could be removed. That case is reported
     * through hValenceError.
     */
    private void deprotonateAtom(int paramInt1, int paramInt2, Molecule paramMolecule) {
        MolAtom localMolAtom = paramMolecule.getAtom(paramInt1);
        int i = localMolAtom.getImplicitHcount();
        if (i != 0)
            localMolAtom.setImplicitHcount(i - 1);
        else {
            this.hValenceError = true;
        }
        localMolAtom.setCharge(paramInt2);
    }


    public int getMicroSpeciesCount() {
        if (this.pkalc.criticalError) {
            return 0;
        }
        return this.microSpecCount;
    }


    public int[] getIonizableAtoms() {
        return this.ionizableAtoms;
    }


    public int getIonizationDegreeCount(int paramInt) {
        int i = 1; int j = this.speciesMasks[paramInt];

        int k = 0; int m = 0;
        while (k < this.maxIons) {
            m += ((j & i) == i ? 1 : 0);
            k++;
            i *= 2;
        }

        return m;
    }


    protected int getAromaticAzaErrorType() {
        if (this.aromaticAzaError) {
            if (this.azaBugFlag) {
                return 2;
            }
            if (this.fixedAzaBugFlag) {
                return 1;
            }
        }

        return 0;
    }


    private void setCovalentHydration(boolean paramBoolean) {
        this.covalentHydration = paramBoolean;
    }


    public boolean getCovalentHydrationFlag() {
        return this.covalentHydration;
    }


    public boolean getAromaticAzaError() {
        return this.aromaticAzaError;
    }


    public void initMsCalculation() {
        this.aromaticAzaError = false;
        this.azaBugFlag = false;
        this.fixedAzaBugFlag = false;
        this.saltExists = false;
        initializeState();
        if (this.pkalc.criticalError) {
            return;
        }
        setCovalentHydration(this.pkalc.covalentHydration);
    }


    public void setModelType(boolean paramBoolean) {
        this.largeModel = paramBoolean;
    }


    /**
     * The order matters. The molecule is neutralized before pkalc is built from it, and the
     * charges in pkalc must exist before the correction tables and the classification. In micro
     * mode, and in macro mode with corrections, classification runs twice; the second pass applies
     * stricter secondary cutoffs.
     */
    private void initializeState() {
        this.ionOverflow = false;
        this.ionizableCount = 0;
        this.calculated = false;
        this.largeModelRecommended = false;
        this.criticalStructureError = false;
        this.secondPass = false;

        if (!this.micropKaCalc) {
            neutralize(this.mol);
        }

        setSpeciesDistribution(false);

        this.pkalc = new IntrinsicIonization(this.mol);

        this.pkalc.aromatizationType = this.aromType;
        this.pkalc.setCriticalErrorFlag();

        if (this.criticalStructureError) {
            this.pkalc.criticalError = true;
        }

        if (this.mol.getAtomCount() == 0) {
            this.pkalc.criticalError = true;
            return;
        }

        this.pkalc.calcCharges();
        if (this.pkalc.getHValenceError()) {
            this.hValenceError = true;
        }

        if (this.pkalc.criticalError) {
            return;
        }

        this.centerInfoAvailable = false;
        if (this.correctionLibraryEnabled) {
            if (this.correctionLines == null) {
                if ((!this.temporaryPathSet) &&
                        (this.correctionLibraryPath == null)) {
                    setCorrectionLibraryAbsolutePath(ConfigUtils.searchFileInMarvinPackageDir("config/pKaReg"));

                }

                setCorrectionParameters();
            }
            setCenters(this.mol);
        }

        if (this.micropKaCalc) {
            if (this.tautomerCalcFlag) {
                this.pkalc.setTautomerCalcFlag(true);
            }

            if (this.carbanionNeutralized) {
                markCarbanions();
            }
            prepareAcidicPka();

            allocateMacroArrays(this.pkalc.macropKaCount);

            classifyIonizable();

            fillIonizableArrays();

            this.pkalc.storemicropk0(this.microPkaValues, this.ionizableAtoms);

            if (this.ionizableCount > 0) {
                this.pkalc.setHBondTable();

                for (int i = 0; i < this.pkalc.macropKaCount; i++) {
                    this.pkaValues[i] = Double.NaN;
                    this.pkaTypes[i] = 0;
                    this.secondaryPkaValues[i] = Double.NaN;
                    this.secondaryPkaTypes[i] = 0;
                }

                this.secondPass = true;
                classifyIonizable();
                fillIonizableArrays();

                this.pkalc.storemicropk0(this.microPkaValues, this.ionizableAtoms);
            }

            // Micro mode ignores maxIons, so overflow is never reported.
            this.ionOverflow = false;
        } else {
            if (this.tautomerCalcFlag) {
                this.pkalc.setTautomerCalcFlag(true);
            }

            if (this.carbanionNeutralized) {
                markCarbanions();
            }
            prepareAcidicPka();

            allocateMacroArrays(this.pkalc.macropKaCount);

            classifyIonizable();

            // When the large model is allowed and there are too many centers, the calculation
            // stops early and only flags this; the species arrays are not built.
            if ((this.ionizableCount > this.maxIons) && (this.largeModel)) {
                this.largeModelRecommended = true;
                this.ionOverflow = true;
                return;
            }

            fillIonizableArrays();
        }

        this.maxIonCounter = this.ionizableCount;

        if (!this.micropKaCalc) {
            allocateSpeciesArrays();

            this.pkalc.storemicropk0(this.microPkaValues, this.ionizableAtoms);

            if (this.ionizableCount > 0) {
                this.pkalc.setHBondTable();
                if ((this.correctionLibraryEnabled) && (this.centerInfoAvailable)) {
                    allocateMacroArrays(this.pkalc.macropKaCount);

                    this.secondPass = true;
                    classifyIonizable();

                    fillIonizableArrays();

                    allocateSpeciesArrays();
                    this.pkalc.storemicropk0(this.microPkaValues, this.ionizableAtoms);
                }

                addCyanoIncrements();
            }

        }

        storeLogPHBondCount();

        this.calculated = true;
    }


    /**
     * If there are more centers than maxIons, they are ranked and truncated before the species
     * arrays are sized, because the species count grows as 2^ionizableCount. For example, 8
     * centers give 256 species.
     */
    private void allocateSpeciesArrays() {
        this.ionOverflow = (this.ionizableCount > this.maxIons);
        if (this.ionOverflow) {
            sortByRules(this.microPkaValues);
        }
        sortIonizableByPka(this.microPkaValues);
        if (this.ionOverflow) {
            this.ionizableCount = this.maxIons;
        }

        this.microSpecCount = (int) Math.pow(2.0D, this.ionizableCount);

        this.speciesMasks = new int[this.microSpecCount];

        this.speciesLevels = new int[this.ionizableCount + 1][3];
    }


    protected boolean isCenterInfoAvailable() {
        return this.centerInfoAvailable;
    }


    /**
     * This rebuilds the per-center correction tables for the given molecule. The correction arrays
     * are indexed by atom and are zero when no library path is set.
     */
    protected void setCenters(Molecule paramMolecule) {
        createpKaCenterDataFile localcreatepKaCenterDataFile = new createpKaCenterDataFile();

        localcreatepKaCenterDataFile.setMolecule(paramMolecule);
        localcreatepKaCenterDataFile.setIonizableAtoms(this.ionizableCount, this.ionizableAtoms);

        localcreatepKaCenterDataFile.calcpKaCenterDataFile();

        int i = localcreatepKaCenterDataFile.pKapara.e;

        this.centerIndexes = new int[i][2];
        this.centerTypes = new String[i][];
        this.centerValues = new double[i][];
        this.acidicCenterCorrection = new double[paramMolecule.getAtomCount()];
        this.basicCenterCorrection = new double[paramMolecule.getAtomCount()];
        if (this.correctionLibraryPath == null) {
            return;
        }

        for (int j = 0; j < localcreatepKaCenterDataFile.pKapara.e; j++) {

            int k = localcreatepKaCenterDataFile.getCenterIndex(j);
            if (k == -1) {
                continue;
            }

            this.mainDirIndex = localcreatepKaCenterDataFile.mainDirIndex;

            int m = localcreatepKaCenterDataFile.pKapara.centerIndex[j];

            int n = localcreatepKaCenterDataFile.pKaType;

            this.centerIndexes[j][0] = localcreatepKaCenterDataFile.pKapara.centerIndex[j];
            this.centerIndexes[j][1] = k;

            int i1 = 0;
            int i2 = localcreatepKaCenterDataFile.pKapara.pTypeCount[j];
            this.centerTypes[j] = new String[i2];
            this.centerValues[j] = new double[i2];

            for (; i1 < i2; i1++) {

                this.centerTypes[j][i1] = localcreatepKaCenterDataFile.pKapara.pType[j][i1];
                this.centerValues[j][i1] = 0.0D;
            }

            if (n == -1) {
                this.acidicCenterCorrection[m] = sumCenterCorrection(k, j);

            } else if (n == 1) {
                this.basicCenterCorrection[m] = sumCenterCorrection(k, j);
            }

        }

    }


    /**
     * This adds up the library lines for one center. centerInfoAvailable becomes true as soon as
     * any nonzero correction is found.
     */
    private double sumCenterCorrection(int paramInt1, int paramInt2) {
        this.centerSum = 0.0D;

        if (this.correctionIndexes[this.mainDirIndex] == null) {
            return this.centerSum;
        }

        boolean bool = false;
        for (int i = 0; (i < this.correctionIndexes[this.mainDirIndex].length) && (!bool); i++) {

            if (this.correctionIndexes[this.mainDirIndex][i] == paramInt1) {

                for (int j = 0; j < this.correctionLines[this.mainDirIndex][i].length; j++) {
                    parseCenterLine(this.correctionLines[this.mainDirIndex][i][j], paramInt2);
                }

                bool = true;
            }

        }

        if (this.centerSum != 0.0D) {
            this.centerInfoAvailable = true;
        }
        return this.centerSum;
    }


    private void parseCenterLine(String paramString, int paramInt) {
        double d = 0.0D;

        // Each line holds a type name, a tab and a decimal value. Only the first tab counts. A
        // line without a tab contributes 0 under an empty type name.
        boolean bool1 = false;
        int j = 0;
        String str1 = "";

        // line format: <type>\t<value>
        for (int k = 0; (k < paramString.length()) && (!bool1); k++) {

            if (paramString.substring(k, k + 1).equals("\t")) {
                bool1 = true;
                j = k;
                str1 = paramString.substring(0, k);
            }

            if (bool1) {
                d = Double.parseDouble(paramString.substring(j + 1, paramString.length()));
            }
        }

        int i = this.centerTypes[paramInt].length;

        String str2 = "";
        String str3 = "";
        int m = str1.length();
        int i2 = 0;
        int i3 = 0;

        for (int k = 0; k < i; k++) {

            if (this.centerTypes[paramInt][k].equals(str1)) {
                this.centerValues[paramInt][k] = d;

                this.centerSum += d;

            } else if (!this.centerInfoAvailable) {

                int i1 = this.centerTypes[paramInt][k].length();
                if ((this.centerTypes[paramInt][k].startsWith("CHARGE+,")) || (this.centerTypes[paramInt][k].startsWith("CHARGE-,")))
                {
                    if (this.centerTypes[paramInt][k].substring(8, i1).equals(str1)) {
                        this.centerInfoAvailable = true;
                    }

                }
                else if (((str1.startsWith("CHARGE+,")) || (str1.startsWith("CHARGE-,"))) &&
                        (str1.substring(8, m).equals(this.centerTypes[paramInt][k]))) {
                    this.centerInfoAvailable = true;
                }

            }

        }

    }


    /**
     * The correction library is a zip archive that is read twice. The first pass only collects the
     * entry names, used to count how many entries belong to each PKA_TYPES key. The second pass
     * reads that many entries in a row per key, so the entries of one key must follow each other.
     */
    public void setCorrectionParameters() {
        int i1 = createpKaCenterDataFile.PKA_TYPES.length;
        this.correctionIndexes = new int[i1][];
        this.correctionLines = new String[i1][][];
        try {
            File localFile = new File(this.correctionLibraryPath);
            ZipInputStream localZipInputStream1 = new ZipInputStream(new FileInputStream(localFile));
            ZipEntry entry;
            List localList = new ArrayList();
            while ((entry = localZipInputStream1.getNextEntry()) != null) {
                localList.add(entry.getName());
            }
            localZipInputStream1 = new ZipInputStream(new FileInputStream(localFile));

            BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localZipInputStream1));
            while ((entry = localZipInputStream1.getNextEntry()) != null) {
                int[] arrayOfInt1 = countCorrectionEntries(entry, localList);
                if (arrayOfInt1[0] < 0) continue;
                this.correctionIndexes[arrayOfInt1[0]] = new int[arrayOfInt1[1]];
                this.correctionLines[arrayOfInt1[0]] = new String[arrayOfInt1[1]][];
                for (int i2 = 0; i2 < arrayOfInt1[1]; i2++) {
                    if (i2 > 0)
                        entry = localZipInputStream1.getNextEntry();
                    String str1 = entry.getName();
                    int i3 = str1.length();
                    String str2 = "nnnnnnnnnnn";
                    int i4 = str1.lastIndexOf(File.separator);
                    // An entry name ends in a numeric index followed by a 4-character suffix. In
                    // leave-one-out mode only names ending in "cv" are used, with 6 characters
                    // stripped. Names that do not parse get index -1.
                    if (!this.loocvFlag)
                        str2 = str1.substring(i4 + 1, i3 - 4);
                    else if (str1.substring(i3 - 2, i3).equals("cv"))
                        str2 = str1.substring(i4 + 1, i3 - 6);
                    int i5;

                    try {
                        i5 = Integer.parseInt(str2);
                    } catch (NumberFormatException localNumberFormatException) {
                        this.correctionIndexes[arrayOfInt1[0]][i2] = -1;
                        continue;
                    }

                    this.correctionIndexes[arrayOfInt1[0]][i2] = i5;
                    try {
                        String str3 = null;
                        int i6 = 0;
                        List localList1 = new ArrayList();

                        // The reader wraps the zip stream, so it reads up to the end of the
                        // current entry only.
                        while ((str3 = localBufferedReader.readLine()) != null)
                        {
                            localList1.add(str3);
                            i6++;
                        }
                        this.correctionLines[arrayOfInt1[0]][i2] = ((String[]) localList1.toArray(new String[0]));
                    } catch (IOException localIOException) {
                        System.err.println("Exception reading");
                    }
                }
            }
            localBufferedReader.close();
        }
        catch (IOException localIOException)
        {
            System.err.println("Error reading parameter file.");
        }
    }


    /**
     * This returns {type index, number of entries with that key}, or {-1, 0} if no key matches.
     * Counted names are removed from the list, so each key is counted only once.
     */
    private int[] countCorrectionEntries(ZipEntry paramZipEntry, List paramList) {
        int i = 0;

        int[] result = new int[2];result[0] = -1;result[1] = i;

        for (int j = 0; j < createpKaCenterDataFile.PKA_TYPES.length; j++) {
            if (paramZipEntry.getName().indexOf(createpKaCenterDataFile.PKA_TYPES[j]) > -1) {
                result[0] = j;
                break;
            }

        }

        if (result[0] == -1) {
            return result;
        }

        for (int j = 0; j < paramList.size(); j++) {
            if (((String) paramList.get(j)).indexOf(createpKaCenterDataFile.PKA_TYPES[result[0]]) > 0) {
                result[1] += 1;
                paramList.remove(j--);
            }

        }

        return result;
    }


    private void markCarbanions() {
        for (int i = 0; i < this.pkalc.MOLATOMS; i++)
        {
            MolAtom localMolAtom = this.inputMolecule.getAtom(i);
            int j = localMolAtom.getCharge();

            if ((localMolAtom.getAtno() == 6) && (j == -1)) {
                this.pkalc.pg.chargeState[i] = 1000;
            }
        }
    }


    private void allocateMacroArrays(int paramInt) {
        this.microPkaValues = new double[paramInt];
        this.pkaValues = new double[paramInt];
        this.pkaTypes = new int[paramInt];
        this.secondaryPkaValues = new double[paramInt];
        this.secondaryPkaTypes = new int[paramInt];

        for (int i = 0; i < paramInt; i++) {
            this.pkaValues[i] = Double.NaN;
            this.pkaTypes[i] = 0;
            this.secondaryPkaValues[i] = Double.NaN;
            this.secondaryPkaTypes[i] = 0;
        }
    }


    private void classifyIonizable() {
        this.ionizableCount = 0;
        this.acidicCount = 0;
        this.basicCount = 0;

        double[] arrayOfDouble = new double[2];

        for (int i = 0; i < this.pkalc.pkaAtomCount; i++) {

            int j = this.pkalc.pkaActiveAtoms[i];

            double[] centerCorrection = getCenterCorrection(j);
            double d2 = this.pkalc.getAcidicpKa(j) + centerCorrection[1];
            double d3 = this.pkalc.getBasicpKa(j) + centerCorrection[0];

            if (this.majorMode) {
                d2 = clampAcidic(d2);
                d3 = clampBasic(d3);
            }

            boolean m = false;
            boolean n = false;
            if ((!Double.isNaN(d3)) && (!Double.isNaN(d2))) {

                // This is the midpoint rule. If the mean of the basic and acidic pKa values lies
                // below majpH, the center is treated as an acid first, otherwise as a base. The
                // other value becomes the secondary pKa. For example, at pH 7.4, values 3 and 9
                // have a mean of 6, which is below 7.4, so the center is acidic.
                if (2.0D * this.majpH - (d3 + d2) > 0.0D) {

                    if (d2 < this.ACUTOFF) {

                        m = true;
                        this.acidicCount += 1;
                        // On the second pass, the secondary value must also pass its cutoff,
                        // otherwise it is cleared. On the first pass it is kept unconditionally.
                        if (this.secondPass) {

                            if (d3 > this.BCUTOFF) {
                                this.secondaryPkaValues[i] = d3;
                                this.secondaryPkaTypes[i] = 1;
                                this.basicCount += 1;
                            } else {
                                this.secondaryPkaValues[i] = Double.NaN;
                                this.secondaryPkaTypes[i] = 0;
                            }

                        } else {
                            this.secondaryPkaValues[i] = d3;
                            this.secondaryPkaTypes[i] = 1;
                            this.basicCount += 1;
                        }

                    }
                    else if (d3 > this.BCUTOFF) {

                        n = true;
                        this.basicCount += 1;

                        if (this.secondPass) {

                            if (d2 < this.ACUTOFF) {
                                this.secondaryPkaValues[i] = d2;
                                this.secondaryPkaTypes[i] = -1;
                                this.acidicCount += 1;
                            } else {
                                this.secondaryPkaValues[i] = Double.NaN;
                                this.secondaryPkaTypes[i] = 0;
                            }

                        } else
                        {
                            this.secondaryPkaValues[i] = d2;
                            this.secondaryPkaTypes[i] = -1;
                            this.acidicCount += 1;
                        }

                    }

                }
                else if (d3 > this.BCUTOFF) {

                    n = true;
                    this.basicCount += 1;

                    this.secondaryPkaValues[i] = d2;
                    this.secondaryPkaTypes[i] = -1;
                    this.acidicCount += 1;

                }
                else if (d2 < this.ACUTOFF) {

                    m = true;
                    this.acidicCount += 1;

                    this.secondaryPkaValues[i] = d3;
                    this.secondaryPkaTypes[i] = 1;
                    this.basicCount += 1;
                }

            }
            else if (d3 > this.BCUTOFF) {

                n = true;
                this.basicCount += 1;

            }
            else if (d2 < this.ACUTOFF) {

                m = true;
                this.acidicCount += 1;

            }
            else if ((!Double.isNaN(d3)) && (this.secondPass)) {
                n = false;
                this.pkalc.pkaBasicType[j][0] = -1;

            }
            else if ((!Double.isNaN(d2)) && (this.secondPass)) {
                m = false;
                this.pkalc.pkaAcidType[j][0] = -1;
            }

            // microPkaValues is packed by ionizable order. pkaValues and pkaTypes stay indexed by
            // pKa atom slot.
            if (m) {
                if (this.micropKaCalc) {
                    this.pkaValues[i] = d2;
                }

                this.pkaTypes[i] = -1;

                this.microPkaValues[this.ionizableCount] = d2;
                this.ionizableCount += 1;

            } else if (n) {
                if (this.micropKaCalc) {
                    this.pkaValues[i] = d3;
                }

                this.pkaTypes[i] = 1;

                this.microPkaValues[this.ionizableCount] = d3;
                this.ionizableCount += 1;
            }
        }

        this.pkalc.pKaType = this.pkaTypes;
        this.secondPass = false;
    }


    protected double[] getCenterCorrection(int paramInt) {
        double[] arrayOfDouble = new double[2];
        if ((this.correctionLibraryEnabled) && (this.centerInfoAvailable)) {
            arrayOfDouble[0] = (-this.basicCenterCorrection[paramInt]);
            arrayOfDouble[1] = (-this.acidicCenterCorrection[paramInt]);
        }

        return arrayOfDouble;
    }


    private void prepareAcidicPka() {
        this.pkalc.getAcidicpKa(0);
    }


    /**
     * In major-species mode, acidic pKa values of 15 or more, or at least 6 above majpH, are
     * dropped. At pH 7.4 the limit is 13.4. clampBasic mirrors this with the bounds -2 and majpH -
     * 6.
     */
    private double clampAcidic(double pKa) {
        if (pKa >= 15.0) return Double.NaN;
        if (pKa >= majpH + 6.0) return Double.NaN;
        return pKa;
    }

    private double clampBasic(double pKa) {
        if (pKa <= -2.0) return Double.NaN;
        if (pKa <= majpH - 6.0) return Double.NaN;
        return pKa;
    }


    private void fillIonizableArrays() {
        this.ionizableAtoms = new int[this.ionizableCount];
        this.ionizableCharges = new int[this.ionizableCount];

        if (this.ionizableCount == 0) {
            return;
        }

        int i = 0;

        for (int j = 0; j < this.pkalc.pkaAtomCount; j++) {
            int k = this.pkalc.pkaActiveAtoms[j];

            if (this.pkaTypes[j] == -1) {

                this.ionizableAtoms[i] = k;
                this.ionizableCharges[i] = -1;
                i++;

            } else if (this.pkaTypes[j] == 1) {

                this.ionizableAtoms[i] = k;
                this.ionizableCharges[i] = 1;
                i++;
            }

        }

    }


    private void storeLogPHBondCount() {
        this.logPHBondCount = this.pkalc.getlogPHBondCount();
    }


    protected void setSaltFlag(boolean paramBoolean) {
        this.saltFlag = paramBoolean;
    }


    protected boolean isSaltExist() {
        return this.saltExists;
    }


    /**
     * This applies only to acid types 12 or 5 with flag 1. The carbanion form is restored by
     * removing one hydrogen. Without a hydrogen to remove, hValenceError is set instead.
     */
    private boolean neutralizeCarbanion(int paramInt) {
        int i = this.pkalc.pkaAcidType[paramInt][5];
        if ((i == 1) &&
                ((this.pkalc.pkaAcidType[paramInt][0] == 12) || (this.pkalc.pkaAcidType[paramInt][0] == 5))) {
            this.pkalc.pkaAcidType[paramInt][0] = -1;
            MolAtom localMolAtom = this.mol.getAtom(paramInt);

            int j = localMolAtom.getImplicitHcount();

            if (j != 0) {

                localMolAtom.setImplicitHcount(j - 1);

                localMolAtom.setCharge(-1);

                this.saltExists = true;
                return true;
            }

            this.hValenceError = true;

        }

        return false;
    }


    private void addCyanoIncrements() {
        for (int i = 0; i < this.pkalc.pkaAtomCount; i++) {
            int j = this.pkalc.pkaActiveAtoms[i];
            this.secondaryPkaValues[i] += this.pkalc.cyanoInc[j];
        }
    }


    public int getlogPHBondCount() {
        return this.logPHBondCount;
    }


    /**
     * The atom must be an ionizable atom, otherwise the scan runs past the array.
     */
    protected double getMicropKa(int paramInt) {
        int i = 0;
        while (this.ionizableAtoms[i] != paramInt) {
            i++;
        }
        return this.microPkaValues[i];
    }


    protected void setSymmetryGroupInfo() {
        int[] arrayOfInt = new int[this.ionizableCount];

        int i = 0;
        for (int j = 0; j < this.pkalc.macropKaCount; j++) {

            if (!Double.isNaN(this.pkaValues[j])) {

                arrayOfInt[i] = j;
                i++;

            }

        }

        this.symmetryGroups = new int[this.ionizableCount][2];
        int group = 1;
        boolean m = false;
        double d2;
        for (int j = 0; j < this.ionizableCount; j++) {
            d2 = this.pkaValues[arrayOfInt[j]];
            if (this.symmetryGroups[j][0] != 0)
                continue;
            m = false;
            for (int n = 0; n < this.ionizableCount; n++) {
                if (j != n) {

                    if (this.symmetryGroups[n][0] == 0) {
                        double d3 = Math.abs(d2 - this.pkaValues[arrayOfInt[n]]);
                        if (d3 < 1.E-008D) {
                            this.symmetryGroups[j][0] = group;
                            this.symmetryGroups[j][1] = indexOfPkaAtom(arrayOfInt[j]);
                            this.symmetryGroups[n][0] = group;
                            this.symmetryGroups[n][1] = indexOfPkaAtom(arrayOfInt[n]);
                            m = true;
                        }

                    }

                }

            }

            if (m) {
                group++;
                m = false;
            }
        }
    }


    protected void setReversStartOrder(boolean paramBoolean) {
        this.reverseStartOrder = paramBoolean;
    }


    /**
     * Centers with pKa values within 1e-8 of each other form symmetry groups. Inside a group a
     * charged center is swapped with an uncharged one, then the list is bubble sorted. Ties are
     * broken by atom sphere, and such ties set the symmetric flag.
     */
    private void sortIonizableByPka(double[] paramArrayOfDouble) {
        Molecule localMolecule = getMolecule();
        int i = 1;
        this.symmetryGroups = new int[this.ionizableCount][2];
        double d3 = 0.0D;
        boolean m = false;
        // group atoms with equal pKa values
        for (int j = 0; j < this.ionizableCount; j++) {
            d3 = paramArrayOfDouble[j];
            if (this.symmetryGroups[j][0] != 0)
                continue;
            m = false;
            for (int n = 0; n < this.ionizableCount; n++) {
                if (j != n) {

                    if (this.symmetryGroups[n][0] == 0) {
                        double d4 = Math.abs(d3 - paramArrayOfDouble[n]);
                        if (d4 < 1.E-008D) {
                            this.symmetryGroups[j][0] = i;
                            int i1 = this.ionizableAtoms[j];
                            this.symmetryGroups[j][1] = i1;
                            this.symmetryGroups[n][0] = i;
                            i1 = this.ionizableAtoms[n];
                            this.symmetryGroups[n][1] = i1;
                            m = true;
                        }

                    }

                }

            }

            if (m) {
                i++;
                m = false;
            }
        }
        i--;

        int n;
        int i3;

        // within a group, a charged atom swaps places with an uncharged one
        for (int j = 0; j < this.ionizableCount; j++) {

            if ((this.symmetryGroups[j][0] == 0) ||
                    (localMolecule.getAtom(this.ionizableAtoms[j]).getCharge() == 0)) continue;
            i3 = this.symmetryGroups[j][0];

            boolean bool1 = false;
            for (n = 0; (n < this.ionizableCount) &&
                           (!bool1); n++) {

                if ((n != j) &&
                        (this.symmetryGroups[n][0] == i3) &&
                        (localMolecule.getAtom(this.ionizableAtoms[n]).getCharge() == 0)) {
                    int i2 = this.ionizableAtoms[n];
                    this.ionizableAtoms[n] = this.ionizableAtoms[j];
                    this.ionizableAtoms[j] = i2;
                    i2 = this.ionizableCharges[n];
                    this.ionizableCharges[n] = this.ionizableCharges[j];
                    this.ionizableCharges[j] = i2;
                    double d2 = paramArrayOfDouble[n];
                    paramArrayOfDouble[n] = paramArrayOfDouble[j];
                    paramArrayOfDouble[j] = d2;
                    bool1 = true;
                }

            }

        }

        this.symmetric = false;
        for (int j = 1; j < this.ionizableCount; j++) {
            for (n = 0; n < this.ionizableCount - j; n++) {

                double d1 = paramArrayOfDouble[n] - paramArrayOfDouble[(n + 1)];
                boolean swap;
                if (Math.abs(d1) < 1.E-008D) {
                    swap = this.pkalc.setAtomSphere(this.ionizableAtoms[n], 1, 1.0D) < this.pkalc.setAtomSphere(this.ionizableAtoms[(n + 1)], 1, 1.0D);

                    this.symmetric = true;
                } else if ((this.correctionLibraryEnabled) &&
                        (this.centerInfoAvailable) || (this.reverseStartOrder)) {
                    swap = shouldSwapOrder(n, n + 1);
                } else {
                    if (paramArrayOfDouble[n] > paramArrayOfDouble[(n + 1)])
                        swap = true;
                    else {
                        swap = false;
                    }
                }
                if (swap) {
                    int i1 = this.ionizableAtoms[n];
                    this.ionizableAtoms[n] = this.ionizableAtoms[(n + 1)];
                    this.ionizableAtoms[(n + 1)] = i1;
                    i1 = this.ionizableCharges[n];
                    this.ionizableCharges[n] = this.ionizableCharges[(n + 1)];
                    this.ionizableCharges[(n + 1)] = i1;
                    double d5 = paramArrayOfDouble[n];
                    paramArrayOfDouble[n] = paramArrayOfDouble[(n + 1)];
                    // paramArrayOfDouble is swapped together with the atoms and charges, so
                    // microPkaValues stays aligned with ionizableAtoms.
                    paramArrayOfDouble[(n + 1)] = d5;
                }

            }

        }
    }


    /**
     * This returns whether the two neighbours should be swapped, based on which pKa is larger and
     * the charge types. For example, two bases are swapped only when the first pKa is not larger
     * than the second.
     */
    private boolean shouldSwapOrder(int paramInt1, int paramInt2) {
        boolean bool = false;
        if (this.microPkaValues[paramInt1] > this.microPkaValues[paramInt2]) {
            if ((this.ionizableCharges[paramInt1] == 1) && (this.ionizableCharges[paramInt2] == 1))
                bool = false;
            else if ((this.ionizableCharges[paramInt1] == -1) && (this.ionizableCharges[paramInt2] == -1))
                bool = true;
            else if ((this.ionizableCharges[paramInt1] == 1) && (this.ionizableCharges[paramInt2] == -1))
                bool = true;
            else if ((this.ionizableCharges[paramInt1] == -1) && (this.ionizableCharges[paramInt2] == 1))
                bool = false;
        }
        else if ((this.ionizableCharges[paramInt1] == 1) && (this.ionizableCharges[paramInt2] == 1))
            bool = true;
        else if ((this.ionizableCharges[paramInt1] == -1) && (this.ionizableCharges[paramInt2] == -1))
            bool = false;
        else if ((this.ionizableCharges[paramInt1] == 1) && (this.ionizableCharges[paramInt2] == -1))
            bool = false;
        else if ((this.ionizableCharges[paramInt1] == -1) && (this.ionizableCharges[paramInt2] == 1)) {
            bool = true;
        }

        return bool;
    }


    private void sortByRules(double[] paramArrayOfDouble) {
        int i = 0;

        for (int j = 1; j < this.ionizableCount; j++) {
            for (int k = 0; k < this.ionizableCount - j; k++) {

                // The key encodes the charge pair (c[k], c[k+1]): (-1,-1) gives 85, (-1,+1) gives
                // 95, (+1,-1) gives 105 and (+1,+1) gives 115. Mixed pairs are ordered by whether
                // their mean pKa lies below or above majpH.
                switch (10 * this.ionizableCharges[k] + 5 * this.ionizableCharges[(k + 1)] + 100) {
                    case 85:
                        if (paramArrayOfDouble[k] > paramArrayOfDouble[(k + 1)]) {
                            i = 1;
                        }
                        break;
                    case 105:
                        if (2.0D * this.majpH - (paramArrayOfDouble[k] + paramArrayOfDouble[(k + 1)]) > 0.0D)
                            i = 1;
                        break;
                    case 95:
                        if (2.0D * this.majpH - (paramArrayOfDouble[k] + paramArrayOfDouble[(k + 1)]) < 0.0D)
                            i = 1;
                        break;
                    case 115:
                        if (paramArrayOfDouble[k] < paramArrayOfDouble[(k + 1)]) {
                            i = 1;
                        }
                        break;
                }

                if (i != 0) {

                    int m = this.ionizableAtoms[k];
                    this.ionizableAtoms[k] = this.ionizableAtoms[(k + 1)];
                    this.ionizableAtoms[(k + 1)] = m;
                    m = this.ionizableCharges[k];
                    this.ionizableCharges[k] = this.ionizableCharges[(k + 1)];
                    this.ionizableCharges[(k + 1)] = m;

                    double d = paramArrayOfDouble[k];
                    paramArrayOfDouble[k] = paramArrayOfDouble[(k + 1)];
                    paramArrayOfDouble[(k + 1)] = d;

                    i = 0;
                }

            }

        }

        // On overflow, only the first maxIons centers in this order are kept as ionizable.
        this.ionizableCount = this.maxIons;
    }

    public int getBasicAtomCount() {
        return this.basicCount;
    }

    public int getAcidicAtomCount() {
        return this.acidicCount;
    }


    /**
     * This forces micro mode with the static prefix and neutral-form initialization. It reports a
     * zwitterion only when there are ionizable centers.
     */
    public boolean isMacropKaCalcRequiredBylogP(Molecule paramMolecule) {
        setpKaPrefixType(1);
        setMolecule(paramMolecule);
        setMspHCalc(false);
        this.micropKaCalc = true;
        initMsCalculation();

        if ((getIonizableAtomCount() != 0) &&
                (isTrueZwitterIon())) {
            return true;
        }

        return false;
    }


    /**
     * This neutralizes charged O, N, S, P, isolated anions and carbanions by moving charge into
     * implicit hydrogens. Valence limits set criticalStructureError: more than 3 for N, more than
     * 4 for second-row atoms. So does a tetravalent carbanion that is aromatic or has bond orders
     * summing to 8. The molecule is dearomatized around this when pKaPrefixType is 2.
     */
    public void neutralize(Molecule paramMolecule) {
        this.carbanionNeutralized = false;
        int i = paramMolecule.getAtomCount();

        if (this.pKaPrefixType == 2) {
            paramMolecule.dearomatize();
        }

        for (int j = 0; j < i; j++) {
            MolAtom localMolAtom = paramMolecule.getAtom(j);
            int k = localMolAtom.getCharge();
            int n = localMolAtom.getAtno();

            boolean bool1 = false;
            if (isUnpairedAnion(localMolAtom, k)) {
                bool1 = true;
            }

            if ((n != 8) && (n != 7) && (n != 16) && (n != 15) &&
                    (!bool1) && ((n != 6) || (k != -1)))
                continue;
            if (k == 0) continue;

            int i1 = localMolAtom.getImplicitHcount();

            if (k < 0) {
                int i2 = -1 * k;
                int i3 = localMolAtom.getBondCount();

                int i4 = i1 + i2 + i3;

                if ((n == 7) && (i4 > 3)) {
                    this.criticalStructureError = true;
                    return;
                }

                if ((n <= 10) && (i4 > 4)) {
                    this.criticalStructureError = true;
                    return;
                }

                if (n == 6) {

                    if (i4 == 4) {

                        if (localMolAtom.hasAromaticBond()) {
                            this.criticalStructureError = true;
                            return;
                        }

                        int i5 = sumBondOrders(localMolAtom);

                        if (i5 == 8) {
                            this.criticalStructureError = true;
                            return;
                        }

                    }

                }

                localMolAtom.setImplicitHcount(i1 + i2);
                localMolAtom.setCharge(0);
                if (n == 6)
                    this.carbanionNeutralized = true;
            } else if (i1 > 0) {
                // Cations lose one implicit hydrogen per unit of charge. Having too few hydrogens
                // is a structure error, not a partial change.
                if (i1 - k >= 0) {
                    localMolAtom.setImplicitHcount(i1 - k);
                    localMolAtom.setCharge(0);
                }
                else {
                    this.criticalStructureError = true;
                    return;
                }

            }

        }

        if (this.pKaPrefixType == 2) {
            paramMolecule.aromatize(1);
        }

    }


    private int sumBondOrders(MolAtom paramMolAtom) {
        int i = 0;
        for (int j = 0; j < paramMolAtom.getBondCount(); j++) {
            i += paramMolAtom.getBond(j).getType();
        }
        return i;
    }


    private boolean neutralizeAtom(Molecule paramMolecule, int paramInt) {
        MolAtom localMolAtom = paramMolecule.getAtom(paramInt);
        int i = localMolAtom.getCharge();

        int j = localMolAtom.getAtno();

        int k = localMolAtom.getImplicitHcount();

        if (i < 0)
        {
            int m = -1 * i;
            int n = localMolAtom.getBondCount();

            int i1 = k + m + n;

            if ((j == 7) && (i1 > 3)) {
                this.criticalStructureError = true;
                return false;
            }

            localMolAtom.setImplicitHcount(k + m);
            localMolAtom.setCharge(0);
            return true;
        }

        if (k > 0) {

            if (k - i >= 0) {

                localMolAtom.setImplicitHcount(k - i);
                localMolAtom.setCharge(0);
                return true;
            }

            this.criticalStructureError = true;
            return false;

        }

        return false;
    }


    private void addHydrogenCharge(Molecule paramMolecule, int paramInt1, int paramInt2) {
        MolAtom localMolAtom = paramMolecule.getAtom(paramInt1);
        localMolAtom.setImplicitHcount(localMolAtom.getImplicitHcount() + paramInt2);
        localMolAtom.setCharge(paramInt2);
    }


    /**
     * This returns the first species whose mask contains every bit of paramInt, so an empty mask
     * gives species 0. The lookup relies on masks being ordered by level.
     */
    public int getMsIndex(int paramInt) {
        for (int i = 0; i < this.microSpecCount; i++) {

            if ((this.speciesMasks[i] & paramInt) == paramInt) {
                return i;
            }

        }

        return 0;
    }


    public double calcSpeciesRatio(int paramInt, double paramDouble, boolean paramBoolean) {
        double[] arrayOfDouble1 = {0.0D, 0.0D, 0.0D};

        int i = 1;
        int j = 0;
        int k = 0; int m = 0;

        // k: mask without the highest set bit, m: index of that bit
        for (int n = 0; n < this.maxIons; n++) {

            if ((this.speciesMasks[paramInt] & i) == i) {
                k = j;
                m = n;

                j |= i;
            }

            i *= 2;
        }

        int n = getMsIndex(k);

        // speciesRatio and speciesLogValues are indexed by species index minus 1, so the parent at
        // index 0, the fully neutral species, contributes ratio 1 and log 0.
        double d3 = n == 0 ? 1.0D : this.speciesRatio[(n - 1)];

        double[] arrayOfDouble2 = getMicropKa(n, m, paramBoolean);

        double d1 = 0.0D;
        double d2 = 0.0D;

        if (this.logDFlag) {
            if ((Double.isNaN(arrayOfDouble2[0])) || (Double.isNaN(arrayOfDouble2[2])))
            {
                if ((!Double.isNaN(arrayOfDouble2[1])) && (!Double.isNaN(arrayOfDouble2[2])))
                {
                    d1 = arrayOfDouble2[2];
                    d2 = arrayOfDouble2[1];
                }

            }
            else {
                d1 = arrayOfDouble2[0];
                d2 = arrayOfDouble2[2];
            }

        }

        // acidic values are stored shifted by -10000
        if ((d2 == 0.0D) || (d1 == 0.0D))
        {
            if (!Double.isNaN(arrayOfDouble2[0])) {
                this.microKValues[(paramInt - 1)] = arrayOfDouble2[0];
                this.microIndexValues[(paramInt - 1)] = n;

                d3 *= Math.pow(10.0D, paramDouble - arrayOfDouble2[0]);
                this.speciesLogValues[(paramInt - 1)] += paramDouble - arrayOfDouble2[0];
            }
            else if (!Double.isNaN(arrayOfDouble2[1]))
            {
                this.microKValues[(paramInt - 1)] = (arrayOfDouble2[1] - 10000.0D);
                this.microIndexValues[(paramInt - 1)] = n;

                d3 *= Math.pow(10.0D, arrayOfDouble2[1] - paramDouble);
                this.speciesLogValues[(paramInt - 1)] += arrayOfDouble2[1] - paramDouble;
            }

        }
        else {

            if (2.0D * this.majpH - (d1 + d2) > 0.0D) {

                if (d2 < this.ACUTOFF) {

                    this.microKValues[(paramInt - 1)] = (d2 - 10000.0D);
                    this.microIndexValues[(paramInt - 1)] = n;

                    d3 *= Math.pow(10.0D, d2 - paramDouble);
                    this.speciesLogValues[(paramInt - 1)] += d2 - paramDouble;

                }
                else if (d1 > this.BCUTOFF) {

                    this.microKValues[(paramInt - 1)] = d1;
                    this.microIndexValues[(paramInt - 1)] = n;

                    d3 *= Math.pow(10.0D, paramDouble - d1);
                    this.speciesLogValues[(paramInt - 1)] += paramDouble - d1;
                }

            }
            else if (!Double.isNaN(d1)) {
                this.microKValues[(paramInt - 1)] = d1;
                this.microIndexValues[(paramInt - 1)] = n;

                d3 *= Math.pow(10.0D, paramDouble - d1);
                this.speciesLogValues[(paramInt - 1)] += paramDouble - d1;
            }
            else if (!Double.isNaN(d2)) {
                this.microKValues[(paramInt - 1)] = (d2 - 10000.0D);
                this.microIndexValues[(paramInt - 1)] = n;

                d3 *= Math.pow(10.0D, d2 - paramDouble);
                this.speciesLogValues[(paramInt - 1)] += d2 - paramDouble;
            }

        }

        // Log values add up along the chain of parents, so each species holds the log ratio
        // relative to the neutral form.
        if (n == 0)
            this.speciesLogValues[(paramInt - 1)] += 0.0D;
        else {
            this.speciesLogValues[(paramInt - 1)] += this.speciesLogValues[(n - 1)];
        }

        return d3;
    }


    private void setSpeciesDistribution(boolean paramBoolean) {
        this.speciesDistribution = paramBoolean;
    }


    public void setlogDFlag(boolean paramBoolean) {
        this.logDFlag = paramBoolean;
    }


    public double[] getMicroKInfo() {
        return this.microKValues;
    }


    public int[] getMicroIndexInfo() {
        return this.microIndexValues;
    }


    /**
     * This runs species enumeration by level. The first species of each level group recomputes the
     * microspecies pKa, and the rest reuse pkalc. It then orders species by log value, so
     * speciesOrder[0] is the most populated.
     */
    public void calcSpeciesOrder(double paramDouble) {
        this.speciesOrder = new int[this.microSpecCount];
        this.speciesRatio = new double[this.microSpecCount];
        this.speciesLogValues = new double[this.microSpecCount];
        this.microKValues = new double[this.microSpecCount];
        this.microIndexValues = new int[this.microSpecCount];

        for (int i = 0; i < this.microSpecCount; i++) {
            this.speciesOrder[i] = i;
        }

        int j = 0;
        int k = 0;

        int[] arrayOfInt = {0, 0, 0};

        int m = 1;
        arrayOfInt = findLevelEntry(m);
        int n = (arrayOfInt[2] - arrayOfInt[1]) + 1;

        int i1 = this.ionizableCount;
        boolean i2 = true;

        int i3 = i1;
        int i4 = i1;
        int i5 = 0;
        int i6 = n;

        for (int i7 = 1; i7 < this.microSpecCount; i7++) {

            if (i6 == 0) {

                m++;
                arrayOfInt = findLevelEntry(m);
                i6 = (arrayOfInt[2] - arrayOfInt[1]) + 1;

                i1--;
                i3 = i1;
                i4 = i1;
                i2 = true;
                i5 = 0;
            }

            else if (i5 == i3) {

                i2 = true;
                i3--;
                i5 = 0;
                if ((i3 == 0) & (i6 != 0)) {

                    i4--;
                    i3 = i4;
                    if (i3 <= 0) {
                        i3 = 1;
                    }

                }

            }

            this.speciesRatio[(i7 - 1)] = calcSpeciesRatio(i7, paramDouble, i2);

            i2 = false;
            i6--;
            i5++;
        }

        for (int i7 = 0; i7 < this.microSpecCount - 1; i7++) {
            if (this.speciesLogValues[i7] < 0.0D) {
                moveSpeciesOrder(0, i7 + 1);
            }

        }

        for (int i7 = 0; i7 < this.microSpecCount - 1; i7++) {

            for (int i8 = i7 + 1; i8 < this.microSpecCount - 1; i8++)
                if (this.speciesLogValues[i8] - this.speciesLogValues[i7] < 0.0D) {
                    moveSpeciesOrder(i7 + 1, i8 + 1);
                }

        }

        setSpeciesDistribution(true);
    }


    public void recalcSpeciesOrder(double paramDouble) {
        for (int i = 0; i < this.microSpecCount; i++) {
            this.speciesOrder[i] = i;
        }

        for (int i = 0; i < this.microSpecCount; i++) {
            this.speciesRatio[i] = 0.0D;
            this.speciesLogValues[i] = 0.0D;
        }

        double d1 = Math.pow(10.0D, -paramDouble);

        for (int i = 1; i < this.microSpecCount; i++) {

            int j = this.microIndexValues[(i - 1)];

            double d3 = j == 0 ? 1.0D : this.speciesRatio[(j - 1)];

            double d2 = this.microKValues[(i - 1)];

            // microKValues packs two kinds of values. Basic pKa values are stored as they are, and
            // acidic ones are stored 10000 lower. For example, an acidic 4.2 is stored as -9995.8,
            // so anything below -9000 is treated as acidic and shifted back.
            if (d2 > -9000.0D) {

                d3 *= Math.pow(10.0D, paramDouble - d2);
                this.speciesLogValues[(i - 1)] += paramDouble - d2;
            }
            else {

                d2 += 10000.0D;

                d3 *= Math.pow(10.0D, d2 - paramDouble);
                this.speciesLogValues[(i - 1)] += d2 - paramDouble;
            }

            this.speciesRatio[(i - 1)] = d3;

            if (j == 0)
                this.speciesLogValues[(i - 1)] += 0.0D;
            else {
                this.speciesLogValues[(i - 1)] += this.speciesLogValues[(j - 1)];
            }

        }

        for (int i = 0; i < this.microSpecCount - 1; i++) {
            if (this.speciesLogValues[i] < 0.0D) {
                moveSpeciesOrder(0, i + 1);
            }

        }

        for (int i = 0; i < this.microSpecCount - 1; i++) {

            for (int k = i + 1; k < this.microSpecCount - 1; k++)
                if (this.speciesLogValues[k] - this.speciesLogValues[i] < 0.0D) {
                    moveSpeciesOrder(i + 1, k + 1);
                }

        }

    }


    /**
     * This moves paramInt2 directly in front of paramInt1 in speciesOrder, shifting the entries
     * between them. Adjacent entries are simply swapped, and nothing happens if paramInt2 is
     * already ahead.
     */
    private void moveSpeciesOrder(int paramInt1, int paramInt2) {
        int i = 0;
        while (this.speciesOrder[i] != paramInt1) {
            i++;
        }
        int j = 0;
        while (this.speciesOrder[j] != paramInt2) {
            j++;
        }

        if (j - i > 1) {
            int k = this.speciesOrder[j];
            for (int m = 0; j - m > i; m++) {

                this.speciesOrder[(j - m)] = this.speciesOrder[(j - m - 1)];
            }
            this.speciesOrder[i] = k;
        } else if (j > i) {
            int k = this.speciesOrder[i];
            this.speciesOrder[i] = this.speciesOrder[j];
            this.speciesOrder[j] = k;
        }
    }


    public Molecule getSortedMicroSpecies(int paramInt) {
        Molecule localMolecule;
        if (this.microSpecCount == 1)
            localMolecule = getMicroSpecies(0);
        else {
            localMolecule = getMicroSpecies(this.speciesOrder[paramInt]);
        }
        return localMolecule;
    }


    public double[] calcMsDistribution(double paramDouble) {
        if (this.ionizableCount != 0) {
            if (!this.speciesDistribution) {
                calcSpeciesOrder(paramDouble);
            }

            double[] arrayOfDouble1 = new double[this.microSpecCount];
            double[] arrayOfDouble2 = new double[this.microSpecCount];

            double d1 = Math.log(10.0D);

            // The first species in the order is the reference, with a large log value. Every other
            // species is placed relative to it by the difference of their log values.
            arrayOfDouble1[this.speciesOrder[0]] = (1000000.0D * this.microSpecCount);
            arrayOfDouble1[this.speciesOrder[0]] = (Math.log(arrayOfDouble1[this.speciesOrder[0]]) / d1);

            int i = this.speciesOrder[0] - 1 < 0 ? 0 : this.speciesOrder[0] - 1;

            for (int j = 1; j < this.microSpecCount; j++) {

                int k = this.speciesOrder[j] - 1 < 0 ? 0 : this.speciesOrder[j] - 1;

                // A species index k maps to log slot k - 1, and species 0, the neutral form, has
                // an implicit log value of 0. This expression takes both cases into account.
                double d2 = this.speciesOrder[j] == 0 ?
                        -this.speciesLogValues[i] : this.speciesOrder[0] - 1 < 0 ? this.speciesLogValues[k] : this.speciesLogValues[k] - this.speciesLogValues[i];

                arrayOfDouble1[this.speciesOrder[j]] = (arrayOfDouble1[this.speciesOrder[0]] - d2);
                arrayOfDouble2[this.speciesOrder[j]] = d2;
            }

            double d3 = 0.0D;

            for (int j = 0; j < this.microSpecCount; j++) {
                d3 += Math.pow(10.0D, -arrayOfDouble2[j]);
            }

            // This normalization makes speciesRatio sum to 100. Each ratio is a percentage
            // proportional to 10^-d2, where d2 is the log distance from the reference species.
            double d4 = Math.log(100.0D / d3) / d1;

            for (int j = 0; j < this.microSpecCount; j++) {
                this.speciesRatio[j] = (100.0D * Math.pow(10.0D, -arrayOfDouble2[j]) / d3);
                this.speciesLogValues[j] = (d4 - arrayOfDouble2[j]);
            }

        }

        return this.speciesRatio;
    }


    public double getSortedMsDistribution(int paramInt) {
        double d = 0.0D;
        if (this.microSpecCount == 1)
            d = 100.0D;
        else {
            d = this.speciesRatio[this.speciesOrder[paramInt]];
        }
        return d;
    }


    public double getMsDist(int paramInt) {
        return this.speciesRatio[paramInt];
    }


    public Molecule getMainMicroSpecies() {
        Molecule localMolecule = null;
        if (this.speciesDistribution)
            localMolecule = getMicroSpecies(this.speciesOrder[0]);
        else if (this.ionizableCount == 0) {
            localMolecule = getMicroSpecies(0);
        }
        return localMolecule;
    }


    /**
     * This temporarily switches to majorMode, which clamps pKa values, at the given pH. A cached
     * distribution is reused only when the molecule's SMILES is unchanged. speciesDistribution is
     * always cleared afterwards, so the next call recomputes.
     */
    public Molecule getMajorMicroSpecies(double paramDouble, Molecule paramMolecule) {
        Molecule localMolecule = null;

        this.majpH = paramDouble;
        this.majorMode = true;

        updateMolecule(paramMolecule);

        if (this.speciesDistribution) {
            if (getIonizableAtomCount() != 0) {
                recalcSpeciesOrder(this.majpH);
                calcMsDistribution(this.majpH);
                localMolecule = getMicroSpecies(this.speciesOrder[0]);
            } else {
                localMolecule = getMicroSpecies(0);
            }
            setSpeciesDistribution(false);
        }
        else if (!this.speciesDistribution) {
            setMolecule(paramMolecule);
            calcMicroSpecies();

            if (getIonizableAtomCount() != 0) {
                calcMsDistribution(this.majpH);
                localMolecule = getMicroSpecies(this.speciesOrder[0]);
            } else {
                if (this.pkalc.criticalError) {
                    setSpeciesDistribution(false);
                    this.majorMode = false;
                    return getMolecule();
                }

                localMolecule = getMicroSpecies(0);
            }

            setSpeciesDistribution(false);
        }

        this.majorMode = false;
        return localMolecule;
    }


    /**
     * A new SMILES string replaces the molecule and invalidates the distribution. If SMILES
     * conversion throws, the current state is kept.
     */
    private void updateMolecule(Molecule paramMolecule) {
        boolean failed = false;
        try
        {
            String newSmiles = paramMolecule.toFormat("smiles");
            String oldSmiles = null;
            if (this.inputMolecule != null) {
                oldSmiles = this.inputMolecule.toFormat("smiles");
            }

            if (!newSmiles.equals(oldSmiles)) {
                setMolecule(paramMolecule);

                setSpeciesDistribution(false);
            }

        }
        catch (IllegalArgumentException localIllegalArgumentException)
        {
            failed = true;
        } catch (NullPointerException localNullPointerException) {
            failed = true;
        }
    }


    public int getSortedMsIndex(int paramInt) {
        int i = 0;
        if (this.microSpecCount == 1)
            i = 0;
        else {
            i = this.speciesOrder[paramInt];
        }
        return i;
    }


    public void calculatepKa(Molecule paramMolecule, double paramDouble) {
        setMolecule(paramMolecule);
        calculatepKa(paramDouble);
    }


    public void calculatepKa() {
        double d1 = 1.0D;

        calculatepKa(d1);
    }


    /**
     * Macro mode builds species and distributions. Micro mode goes through calculateMacroPka for
     * both prefix types. The pH grid is rebuilt here, and the cached getMspH table is invalidated.
     */
    public void calculatepKa(double paramDouble) {
        if (this.mspHCalc) {
            buildPhGrid();
            setMspH(false);

        }

        if (!this.micropKaCalc) {
            calcMicroSpecies();
            if (this.largeModelRecommended) {
                return;
            }
            if (this.ionizableCount != 0) {
                calcMsDistribution(paramDouble);
                calcpKa(paramDouble);

                if (this.pKaPrefixType == 2)
                    sortPkaTypes();
            }
        }
        else
            if (this.pKaPrefixType == 2) {
            calculateMacroPka();
        } else
            calculateMacroPka();
    }


    /**
     * This computes macro pKa values center by center and writes them back into the shared arrays.
     * initMsCalculation runs again for every charged center, so logPHBondCount, pkaAtomIndex and
     * aMultiplicity are saved first and restored at the end.
     */
    private void calculateMacroPka()
    {
        initMsCalculation();
        int j = this.logPHBondCount;

        if (this.pkalc.criticalError) {
            resetMacroState();
            return;
        }

        if (this.pkalc.pkaAtomCount == 0) {
            return;
        }

        int k = 0;
        double[] arrayOfDouble1 = new double[this.pkalc.macropKaCount];
        double[] arrayOfDouble2 = new double[this.pkalc.macropKaCount];
        int[] arrayOfInt1 = new int[this.pkalc.macropKaCount];
        int[] arrayOfInt2 = new int[this.pkalc.macropKaCount];
        int[] arrayOfInt3 = new int[this.pkalc.macropKaCount];
        int[] arrayOfInt4 = new int[this.pkalc.macropKaCount];
        int[] arrayOfInt5 = new int[this.pkalc.macropKaCount];

        for (int m = 0; m < this.pkalc.macropKaCount; m++) {

            arrayOfDouble1[m] = Double.NaN;
            arrayOfDouble2[m] = Double.NaN;
            arrayOfInt4[m] = -1;
        }

        int n = 0;
        for (int m = 0; m < this.pkalc.MOLATOMS; m++) {
            if (this.pkalc.pkaAtomIndex[m] != -1) {
                arrayOfInt4[n] = m;
                n++;
            }

        }

        for (int m = 0; m < this.pkalc.pkaAtomCount; m++) {
            arrayOfInt5[m] = this.pkalc.pkaActiveAtoms[m];
        }

        int[] arrayOfInt6 = new int[this.pkalc.pkaAtomCount];

        for (int m = 0; m < this.pkalc.pkaAtomCount; m++) {
            arrayOfInt6[m] = this.pkalc.aMultiplicity[m];
        }

        int i1 = this.pkalc.macropKaCount;
        int i2 = this.pkalc.pkaAtomCount;

        for (int m = 0; m < i2; m++) {

            int i3 = arrayOfInt5[m];
            MolAtom localMolAtom = this.mol.getAtom(i3);
            int i4 = localMolAtom.getCharge();
            int i5 = localMolAtom.getRadicalCount();
            int i6 = localMolAtom.getAtno();

            if (!Double.isNaN(this.pkaValues[m])) {

                if (i4 != 0) {

                    if (arrayOfInt6[m] > 1) {
                        arrayOfInt1[m] = i4;
                    }
                    else {
                        sortIonizableByPka(this.microPkaValues);

                        if (this.pKaPrefixType == 2)
                            sortPkaTypes();
                    }
                }
                arrayOfDouble1[m] = this.pkaValues[m];
                arrayOfDouble2[m] = this.secondaryPkaValues[m];
                arrayOfInt2[m] = this.pkaTypes[m];
                arrayOfInt3[m] = this.secondaryPkaTypes[m];

                k++; continue;
            }

            if ((i4 == 0) || (i5 != 0)) continue;

            boolean bool1 = false;
            if (isUnpairedAnion(localMolAtom, i4)) {
                bool1 = true;
            }

            if ((i6 == 8) || (i6 == 7) || (i6 == 16) || (i6 == 15) ||
                    (bool1) || ((i6 == 6) && (i4 == -1))) {

                arrayOfInt1[m] = i4;
            }

        }

        // recalculate charged centers in their neutral form, then restore the charge
        for (int m = 0; m < i2; m++) {
            int i3 = arrayOfInt5[m];
            boolean bool2 = false;

            if (arrayOfInt1[m] == 0)
                continue;

            this.carbanionNeutralized = false;

            if (this.pkalc.getSymbol(i3).equals("C")) {

                this.mol.dearomatize();
                if (neutralizeAtom(this.mol, i3))
                    bool2 = true;
                else {
                    this.pkalc.criticalError = true;
                    resetMacroState();
                    return;
                }

                this.mol.aromatize(1);

                this.carbanionNeutralized = true;

            }
            else
            {
                bool2 = neutralizeAtom(this.mol, i3);

                if (!bool2) {
                    this.pkalc.criticalError = true;
                    resetMacroState();
                    return;
                }

                bool2 = true;
            }

            if (!bool2) continue;

            initMsCalculation();

            if (this.pkalc.criticalError) {
                resetMacroState();
                return;
            }

            int i4 = pkaIndexOf(i3);
            if (i4 != -1) {

                if (this.pkalc.criticalError) {
                    resetMacroState();
                    return;
                }

                sortIonizableByPka(this.microPkaValues);

                if (this.pKaPrefixType == 2) {
                    sortPkaTypes();
                }

                arrayOfDouble1[m] = this.pkaValues[i4];
                arrayOfDouble2[m] = this.secondaryPkaValues[i4];
                arrayOfInt2[m] = this.pkaTypes[i4];
                arrayOfInt3[m] = this.secondaryPkaTypes[i4];

                if (!Double.isNaN(this.pkaValues[i4])) {
                    k++;
                }
            }

            if (this.pkalc.getSymbol(i3).equals("C")) {

                this.mol.dearomatize();
                addHydrogenCharge(this.mol, i3, arrayOfInt1[m]);
                this.mol.aromatize(1);
            }
            else {
                addHydrogenCharge(this.mol, i3, arrayOfInt1[m]);
            }

        }

        allocateMacroArrays(i1);
        for (int m = 0; m < i1; m++)
        {
            this.pkaValues[m] = arrayOfDouble1[m];
            this.secondaryPkaValues[m] = arrayOfDouble2[m];
            this.pkaTypes[m] = arrayOfInt2[m];
            this.secondaryPkaTypes[m] = arrayOfInt3[m];
        }

        this.ionizableCount = k;
        this.maxIonCounter = this.ionizableCount;

        // pkaAtomIndex is rebuilt from the atom list saved before the per-center recalculations,
        // because those recalculations replace pkalc.
        for (int m = 0; m < this.pkalc.MOLATOMS; m++) {
            this.pkalc.pkaAtomIndex[m] = -1;
        }
        for (int m = 0; m < arrayOfInt4.length; m++) {
            if (arrayOfInt4[m] != -1) {
                this.pkalc.pkaAtomIndex[arrayOfInt4[m]] = m;
            }

        }

        this.pkalc.aMultiplicity = new int[i2];
        for (int m = 0; m < i2; m++) {
            this.pkalc.aMultiplicity[m] = arrayOfInt6[m];
        }

        this.logPHBondCount = j;
    }


    /**
     * An anion with no bonds and no implicit hydrogens is treated like a heteroatom anion when
     * neutralizing.
     */
    private boolean isUnpairedAnion(MolAtom paramMolAtom, int paramInt) {
        if ((paramInt < 0) &&
                (paramMolAtom.getImplicitHcount() == 0) &&
                (paramMolAtom.getBondCount() == 0)) {
            return true;
        }

        return false;
    }


    private int pkaIndexOf(int paramInt) {
        return this.pkalc.pkaAtomIndex[paramInt];
    }


    private void resetMacroState() {
        for (int i = 0; i < this.pkalc.pkaAtomCount; i++) {
            this.pkaValues[i] = Double.NaN;
            this.pkaTypes[i] = 0;
            this.secondaryPkaValues[i] = Double.NaN;
            this.secondaryPkaTypes[i] = 0;
        }

        this.ionizableCount = 0;
        this.maxIonCounter = 0;
    }


    /**
     * Structures with both charge signs are converted to a canonical resonance form first. If that
     * removes all charges, a single macro calculation is enough. Otherwise each tautomer that has
     * no more charges than the reference gets its own calculation.
     */
    private void calculateWithTautomers() {
        int[] arrayOfInt = new int[2];

        int i = this.mol.getAtomCount();

        arrayOfInt = countChargedAtoms();
        int j = arrayOfInt[0];
        int k = arrayOfInt[1];

        if ((j == 0) && (k == 0)) {
            calculateMacroPka();
            return;
        }

        Molecule localMolecule = this.mol.cloneMoleculeWithDocument();

        this.mol.dearomatize();
        this.mol.aromatize(2);

        boolean i1 = false;

        if ((j != 0) && (k != 0)) {

            this.canonicResonant = new CanonicResonant();
            this.canonicResonant.setMolecule(this.mol);
            this.canonicResonant.calcCanonicalResonant();
            this.mol = this.canonicResonant.getCanonicResonant();
            this.mol.aromatize(2);
            i1 = true;
        }

        if (i1) {
            arrayOfInt = countChargedAtoms();
            if ((arrayOfInt[0] == 0) &&
                    (arrayOfInt[1] == 0)) {
                this.mol.dearomatize();
                this.mol.aromatize(1);
                calculateMacroPka();
                return;
            }

        }

        this.tautomerization = new Tautomerization();
        this.tautomerization.setMolecule(this.mol);
        this.tautomerization.setSymmetryFiltering(false);
        this.tautomerization.setResChargeCalc(true);
        this.tautomerization.setResonantCalc(true);
        this.tautomerization.setMajorResonantCalc(true);
        this.tautomerization.createDACouples();
        this.tautomerization.setResChargeCalc(false);

        int m = this.tautomerization.getTCount();

        // With only one tautomer, the saved molecule is restored and no pKa is computed.
        if (m == 1) {
            int n = 0;
            this.mol = localMolecule;
            return;
        }

        for (int n = 0; n < m; n++) {
            this.mol = this.tautomerization.getTMolecule(n);

            int i2 = 0;
            int i3 = 0;
            for (int i4 = 0; i4 < i; i4++) {
                int i5 = this.mol.getAtom(i4).getCharge();
                if (i5 != 0) {

                    if (i5 < 0) {
                        i2++;
                    } else if (i5 > 0) {
                        i3++;
                    }

                }

            }

            if ((i3 > arrayOfInt[1]) || (i2 > arrayOfInt[0])) continue;
            this.mol.dearomatize();
            this.mol.aromatize(1);
            calculateMacroPka();
        }
    }

    private void checkMacroArrays() {
        int i = this.pkalc.pkaAtomCount;
        int j = this.pkalc.macropKaCount;

        for (int k = 0; k < j; k++);
    }


    private int[] countChargedAtoms() {
        int i = this.mol.getAtomCount();
        int[] arrayOfInt = new int[2];

        for (int j = 0; j < i; j++) {

            MolAtom localMolAtom = this.mol.getAtom(j);
            int k = localMolAtom.getCharge();
            if (k != 0) {

                // a tetravalent nitrogen is not counted as charged
                if ((localMolAtom.getAtno() == 7) && (localMolAtom.getRealBondCount() + localMolAtom.getImplicitHcount() == 4))
                    k = 0;
                if (k < 0) {
                    arrayOfInt[0] += 1;
                } else if (k > 0) {
                    arrayOfInt[1] += 1;
                }

            }

        }

        return arrayOfInt;
    }


    public boolean getCriticalErrorFlag() {
        return this.pkalc.criticalError;
    }


    public void setMspHCalc(boolean paramBoolean) {
        this.mspHCalc = paramBoolean;
    }


    public void setMspH(boolean paramBoolean) {
        this.mspHEnabled = paramBoolean;
    }


    public void setMajorpH(double paramDouble) {
        this.majpH = paramDouble;
    }


    public double getMajorpH() {
        return this.majpH;
    }


    public void setDefaultMajpH() {
        this.majpH = 7.4D;
    }


    public void setDistributionLowerLimit(double paramDouble) {
        this.distributionLowerLimit = paramDouble;
    }


    public int getSortedMicrspeciesCount() {
        int i = 0;
        i = this.microSpecCount - this.lowDistributionCount;
        return i;
    }


    /**
     * The whole pH by species table is computed on the first call and cached until calculatepKa
     * clears mspHEnabled. With no ionizable centers, row 0 is filled with 100.
     */
    public double[] getMspH(int paramInt) {
        int i = getIonizableAtomCount();
        if (!this.mspHEnabled) {
            this.mspHDistribution = new double[this.microSpecCount][this.pHMaxIndex + 1];

            if ((this.mspHCalc & this.speciesDistribution)) {
                if (this.symmetric) {
                    setDegIndex();
                }

                this.lowDistributionCount = 0;
                for (int j = 0; j <= this.pHMaxIndex; j++) {

                    recalcSpeciesOrder(this.pHValues[j]);
                    calcMsDistribution(this.pHValues[j]);
                    for (int k = 0; k < this.microSpecCount; k++) {
                        if (this.symmetric) {

                            this.mspHDistribution[k][j] = (this.degeneracyIndex[k] * this.speciesRatio[k]);
                        }
                        else {
                            this.mspHDistribution[k][j] = this.speciesRatio[k];
                        }

                        if (this.mspHDistribution[k][j] < this.distributionLowerLimit) {
                            this.lowDistributionCount += 1;
                        }
                    }
                }
                setMspH(true);
            }

        }

        if (i == 0) {
            this.lowDistributionCount = 0;
            for (int j = 0; j <= this.pHMaxIndex; j++) {
                this.mspHDistribution[0][j] = 100.0D;
            }
        }

        return this.mspHDistribution[paramInt];
    }

    public double[] getMspH(double paramDouble)
    {
        double[] arrayOfDouble = new double[this.microSpecCount];

        if (this.symmetric) {
            setDegIndex();
        }

        recalcSpeciesOrder(paramDouble);
        calcMsDistribution(paramDouble);

        this.lowDistributionCount = 0;
        for (int i = 0; i < this.microSpecCount; i++) {
            if (this.symmetric) {

                arrayOfDouble[i] = (this.degeneracyIndex[i] * this.speciesRatio[i]);
            } else {
                arrayOfDouble[i] = this.speciesRatio[i];
            }
            if (arrayOfDouble[i] < this.distributionLowerLimit) {
                this.lowDistributionCount += 1;
            }

        }

        return arrayOfDouble;
    }


    /**
     * Microspecies with the same SMILES are merged. The first one counts the copies and the others
     * get weight 0. Molecules with 300 or more atoms, or with a failed conversion, keep weight 1
     * everywhere.
     */
    public void setDegIndex()
    {
        int i = this.mol.getAtomCount();
        String[] arrayOfString = new String[this.microSpecCount];
        boolean j = false;

        if (i < 300) {
            for (int k = 0; k < this.microSpecCount; k++) {
                Molecule localMolecule = getMicroSpecies(k);
                try {
                    arrayOfString[k] = localMolecule.toFormat("smiles");
                } catch (IllegalArgumentException localIllegalArgumentException) {
                    j = true;
                } catch (NullPointerException localNullPointerException) {
                    j = true;
                }
            }

        }

        if (this.degeneracyIndex == null) {
            this.degeneracyIndex = new int[this.microSpecCount];
        }
        for (int k = 0; k < this.microSpecCount; k++)
            this.degeneracyIndex[k] = 1;
        // identical microspecies are merged into the first occurrence
        if ((!j) && (i < 300)) {
            for (int k = 0; k < this.microSpecCount; k++) {

                String str = arrayOfString[k];
                if (str.equals("deleted")) continue;
                for (int m = k + 1; m < this.microSpecCount; m++) {

                    if (str.equals(arrayOfString[m])) {
                        arrayOfString[m] = "deleted";
                        this.degeneracyIndex[m] = 0;
                        this.degeneracyIndex[k]++;
                    }

                }

            }

        }
    }

    public int getDegIndex(int paramInt) {
        return this.degeneracyIndex[paramInt];
    }


    /**
     * The net charge at each grid pH is the percentage-weighted sum of basic minus acidic counts.
     * Sorting by decreasing absolute charge leaves the pH with the smallest absolute charge last,
     * and that pH is taken as pI. pI is limited to the grid resolution.
     */
    public double calcpI() {
        if (this.mspHEnabled) {
            int[] arrayOfInt = getSpeciesCharge(this.microSpecCount - 1);

            int k = 0;

            this.pI = Double.NaN;

            boolean i = false;

            this.macroChargeDist = new double[this.pHMaxIndex + 1];
            int[] arrayOfInt2 = new int[this.pHMaxIndex + 1];

            for (int j = 0; j <= this.pHMaxIndex; j++) {
                arrayOfInt2[j] = j;
            }
            double d1;
            for (int j = 0; j <= this.pHMaxIndex; j++) {

                d1 = 0.0D;

                for (int m = 0; m < this.microSpecCount; m++) {
                    int[] arrayOfInt3 = getSpeciesCharge(m);
                    d1 += (arrayOfInt3[1] - arrayOfInt3[0]) * this.mspHDistribution[m][j] / 100.0D;
                }

                this.macroChargeDist[j] = d1;
            }

            // sort by decreasing absolute charge; the last pH has the smallest net charge
            for (int j = 0; j <= this.pHMaxIndex - 1; j++) {
                for (int m = j + 1; m <= this.pHMaxIndex; m++) {

                    if (Math.abs(this.macroChargeDist[j]) < Math.abs(this.macroChargeDist[m])) {

                        d1 = this.macroChargeDist[j];
                        this.macroChargeDist[j] = this.macroChargeDist[m];
                        this.macroChargeDist[m] = d1;
                        int index = arrayOfInt2[j];
                        arrayOfInt2[j] = arrayOfInt2[m];
                        arrayOfInt2[m] = index;
                    }

                }

            }

            this.pI = this.pHValues[arrayOfInt2[this.pHMaxIndex]];
        }

        return this.pI;
    }

    public double[] getMacroChargeDist() {
        return this.macroChargeDist;
    }

    public Molecule getMspHMolecule(int paramInt) {
        Molecule localMolecule = getMicroSpecies(paramInt);
        return localMolecule;
    }

    public double[] getpH() {
        return this.pHValues;
    }

    /**
     * For example, the defaults 0 to 14 with step 1 give pHMaxIndex 14 and 15 grid points.
     * Rounding absorbs floating-point error in the step.
     */
    private void buildPhGrid() {
        this.pHMaxIndex = ((int) Math.round((this.pHUpper - this.pHLower) / this.pHStep));

        this.pHValues = new double[this.pHMaxIndex + 1];
        for (int i = 0; i <= this.pHMaxIndex; i++) {
            this.pHValues[i] = (this.pHLower + i * this.pHStep);
        }
    }

    public void setpHL(double paramDouble) {
        this.pHLower = paramDouble;
    }

    public void setpHU(double paramDouble) {
        this.pHUpper = paramDouble;
    }

    public void setpHS(double paramDouble) {
        this.pHStep = paramDouble;
    }

    public int[] getSpecialGroups() {
        return this.pkalc.pg.carboxy;
    }

    public boolean isSymmetric() {
        return this.symmetric;
    }


    public int getCarboxy(int paramInt) {
        if (this.pkalc.pg == null) {
            return -1;
        }
        return this.pkalc.pg.carboxy[paramInt];
    }


    public int getPolarGroupType(int paramInt)
    {
        if (this.pkalc.pg == null) {
            return -1;
        }
        return this.pkalc.pg.groupType[paramInt];
    }

    public int getPolarGroupProperty(int paramInt) {
        if (this.pkalc.pg == null) {
            return -1;
        }
        return this.pkalc.pg.groupProperty[paramInt];
    }

    public int getpKaBasicType(int paramInt1, int paramInt2) {
        if (this.pkalc.pkaBasicType == null) {
            return -1;
        }
        return this.pkalc.pkaBasicType[paramInt1][paramInt2];
    }

    public int getsAra(int paramInt) {
        if (this.pkalc.sAra == null) {
            return -1;
        }
        return this.pkalc.sAra[paramInt];
    }

    public boolean isInRing(int paramInt) {
        return this.pkalc.isInRing[paramInt];
    }

    public int delocable(int paramInt) {
        return this.pkalc.delocAble[paramInt];
    }

    public int findSmallestAraRing(int paramInt) {
        return this.pkalc.findSmallestAraRing(paramInt);
    }


    public int[][] getAraAtoms() {
        return this.pkalc.aAtoms;
    }

    public boolean hasCriticalError() {
        boolean bool = false;
        if ((this.pkalc != null) && (this.pkalc.criticalError)) {
            bool = true;
        }

        return bool;
    }

    public boolean isArA(int paramInt)
    {
        return this.pkalc.isArA(paramInt);
    }


    public double getMpk0(int paramInt)
    {
        return this.pkalc.mpk0[paramInt];
    }


    public int getGroupType(int paramInt)
    {
        return this.pkalc.pg.groupType[paramInt];
    }


    public int getValenceState(int paramInt)
    {
        return this.pkalc.getValenceState(paramInt);
    }

    public int[] getAcidicPKaType(int paramInt) {
        return this.pkalc.pkaAcidType[paramInt];
    }

    public int[] getBasicPKaType(int paramInt) {
        return this.pkalc.pkaBasicType[paramInt];
    }

    // Column 5 of the acid type row is the carrier class: 1 for an O-H, 2 for an N-H acid.
    public boolean isOHACID(int paramInt) {
        return this.pkalc.pkaAcidType[paramInt][5] == 1;
    }

    public boolean isNHACID(int paramInt) {
        return this.pkalc.pkaAcidType[paramInt][5] == 2;
    }

    public PolarGroups getPolarGroups() {
        return this.pkalc.pg;
    }

    public void setTautomerFlag(boolean paramBoolean) {
        this.tautomerFlag = paramBoolean;
    }

    public void setAromatizationType(int paramInt) {
        this.aromType = paramInt;
    }

    /**
     * True when the charge belongs to a charge-separated nitro group: the O- single-bonded to an
     * N+ that also has an N=O, or that N+ itself.
     */
    public static boolean isIonicYlideNO2(int charge, MolAtom atom) {
        if (charge == -1 && atom.getAtno() == 8 && atom.getBondCount() == 1) {
            return isNitroNitrogen(atom.getLigand(0));
        }
        return charge == 1 && isNitroNitrogen(atom);
    }

    private static boolean isNitroNitrogen(MolAtom n) {
        boolean doubleO = false;
        boolean chargedO = false;
        if (n.getAtno() != 7 || n.getCharge() != 1) {
            return false;
        }
        for (int i = 0; i < n.getBondCount(); i++) {
            MolAtom o = n.getLigand(i);
            if (o.getAtno() == 8 && n.getBond(i).getType() == 2) {
                doubleO = true;
            } else if (o.getAtno() == 8 && o.getCharge() == -1) {
                chargedO = true;
            }
        }
        return doubleO && chargedO;
    }
}
