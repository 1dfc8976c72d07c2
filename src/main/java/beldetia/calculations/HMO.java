/*
 * Runs a Hückel molecular orbital calculation over the sphere atoms of a molecule and derives
 * orbital energies, occupations, pi energy and per-atom charges. setHMOVariables must run first:
 * it copies the sphere and the polar group codes and builds the neighbour table cHtab and the bond
 * table bHtab. calcHMO then numbers the sphere atoms from 1 in map and assigns sigma core charges
 * and pi electron counts. It fills the secular matrix, diagonalizes it by Householder reduction
 * and QL iteration, sorts the eigenpairs and fills orbitals. Results live in instance fields that
 * each run overwrites.
 */
package beldetia.calculations;

import beldetia.core.calculations.LonePairCounter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * <p>The class is responsible for the Hueckel Molecular Orbital calculation
 * of a molecule which is given in a molecular graph format. <p>Beside the
 * required HMO parameters (Coulomb and resonance integrals of conjugated
 * heteroatoms) some extra local parameters were introduced to describe the
 * pi system of a molecule better.
 * </p>
 */
public class HMO {
    /**
     * Replaced by a new counter on every isUnSaturatedAtom call; only the per-atom lone pair array
     * it returns for mol is read.
     */
    LonePairCounter LPc;

    private double P1;
    private double P2;
    private double P3;
    private double P4;

    /**
     * Resonance structure generator, configured and queried only inside generateResStructure.
     */
    private Tautomerization res;
    /**
     * Polar group finder built on an adopted resonance structure; its carboxy array replaces this
     * class's codes for every atom.
     */
    private PolarGroups pg;
    private Charge chg;
    /**
     * Square matrix with maxDelocLength + 1 rows, indexed from 1; row and column 0 are never read
     * by transformMatrix or eig2. It first holds the Hückel parameters, and after calcHMO its
     * columns hold the eigenvectors in descending eigenvalue order.
     */
    private double[][] secularMatrix;
    /**
     * Zero-based copy of the sorted eigenvectors: EigenVector[i][j] is the coefficient of mapped
     * atom i + 1 in orbital j.
     */
    public double[][] EigenVector;
    /**
     * Eigenvalues indexed from 1, as produced by eig2 and then sorted in place by sortEig.
     */
    private double[] real;
    /**
     * Zero-based copy of the sorted eigenvalues, largest first.
     */
    private double[] EigenValue;

    private int[] hyperC;
    /**
     * Polar group codes per atom, compared with the group constants below; overwritten when a
     * resonance structure is adopted.
     */
    private int[] carboxy;
    /**
     * Per-atom result of Aza.calculate; -1 marks atoms without an entry, and any other value is
     * used as a partner atom index in isDoubleAza.
     */
    private int[] azaA;
    /**
     * Pi electron count of each atom, indexed by its 1-based mapped index and summed into ne by
     * calcPiCharge.
     */
    private int[] electrons;
    /**
     * Net charge per molecule atom (pi density plus sigma core charge), NaN for atoms outside the
     * pi system.
     */
    private double[] qh;
    /**
     * Per mapped index: first the negative pi electron population, then that value plus sigmaC.
     */
    private double[] pic;
    /**
     * Per molecule atom: the negative pi electron population before sigmaC is added; NaN outside
     * the pi system.
     */
    private double[] piCdens;
    /**
     * Sigma core charge per mapped index, the positive charge set against the atom's pi electrons,
     * so a carbon with one pi electron gets 1 and ends neutral.
     */
    private int[] sigmaC;
    /**
     * Maps a molecule atom index to its 1-based matrix index; 0 means the atom is outside the pi
     * system. Indexes are handed out in ascending atom order, not in sphere order.
     */
    public int[] map;
    private double[] diagonal;
    private double[] offDiagonal;
    /**
     * Orbital type codes (HOMO, LUMO, BONDING, NONBONDING, ANTIBONDING), indexed from 1 in sorted
     * eigenvalue order.
     */
    public int orbType[];
    /**
     * Electrons placed in each orbital (0, 1 or 2), indexed like orbType.
     */
    private int moe[];

    /**
     * calcPiCharge recomputes it from electrons; on the standard path it is then replaced by
     * islandECount + eCorrection when an island count above zero is set.
     */
    int ne = 0; //number of pi electrons
    /**
     * Starts at -1; setIslandECount sets it, and addElectronCorrection uses it only when it is
     * above zero.
     */
    public int islandECount = -1; //pi electron number of the accepted pi
    // systems
    public int islandACount = -1;
    //number of atoms in the accepted pi system
    public int islandChg = 0;
    /**
     * Set by calcPiCharge when degenerate orbitals split the last electron pair.
     */
    boolean radical = false;
    boolean takeResonance = false;
    /**
     * True once generateResStructure has adopted a resonance structure in the current run; reset
     * in initCalc.
     */
    boolean resCalculated;
    /**
     * Together with takeResonance, enables the charge-state branches of the increment methods
     * whenever chgIsland is not UNCHARGED.
     */
    boolean allowResParam = false;
    /**
     * Molecule whose atoms the parameter methods read. It is swapped for a clone during the sigma
     * skeleton steps and for a resonance structure in generateResStructure.
     */
    protected Molecule mol;
    /**
     * Saved molecule reference; generateResStructure and both sigma skeleton methods assign it
     * before reassigning mol.
     */
    protected Molecule oMol;
    /**
     * Clone of the adopted resonance structure, returned by getNewResStruct.
     */
    protected Molecule resMol;
    /**
     * Selects the element-table path (setStandardSigmaSceleton and setStandardSecularDeterminant)
     * instead of the extended increments.
     */
    boolean standardHMO = false;

    /**
     * Sum of occupancy times eigenvalue over the orbitals, in units of the resonance parameter;
     * ethylene, with eigenvalues 1 and -1 and two electrons, gives 2.
     */
    public double piEnergy;
    private boolean simpleHMO = true;
    /**
     * Decides in initCalc and calcHMO whether the matrix is built and diagonalized.
     */
    protected boolean calcStatus = true;

    /**
     * Some branches test for 1 and others for 2; the value 2 selects the ENu figures in all of
     * them.
     */
    private int ParamSet = 1; //1: charge density parameters, otherwise ENu parameters
    /**
     * Charge state of the pi island. The increment methods use it only together with takeResonance
     * or allowResParam.
     */
    int chgIsland; //-1, 0, 1 or 2
    int initChgP;
    int initChgN;
    final int UNCHARGED = 0;
    final int CHARGED = 2;
    final int NEGATIVE = -1;
    final int POSITIVE = 1;
    /**
     * Atoms of the molecule given to setHMOVariables, refreshed from an adopted resonance
     * structure; charges and aromatic flags are read from here.
     */
    private MolAtom[] atomArray;
    /**
     * Added to islandECount by addElectronCorrection; set through setElectronCorrection.
     */
    private int eCorrection = 0;
    private int aCorrection = 0;
    /**
     * Copy of the first MOLATOMS entries of the sphere; getSphereAtomIndex scans it linearly, so
     * each membership test costs one pass.
     */
    private int[] sa; // atom indexes of the sphere
    /**
     * bHtab[a][b] is the bond index between atoms a and b, passed to getBond; entries equal to -2
     * count as bond order one in getBondingElectrons.
     */
    private int[][] bHtab;
    /**
     * cHtab[a] lists the neighbours of atom a. Entries at or beyond MOLATOMS are skipped by most
     * loops and reported as "H" by getSymbol, yet array lengths count them as neighbours.
     */
    private int[][] cHtab;
    /**
     * Zeroed for each atom in initCalc and added to piEnergy after the diagonalization.
     */
    double[] singleAtomE;
    /**
     * The secular matrix has maxDelocLength + 1 rows; the number of sphere atoms must not exceed
     * it, or map indexes overrun the matrix.
     */
    private int maxDelocLength;
    /**
     * Atom count given to setHMOVariables; it bounds the per-atom arrays and loops.
     */
    private int MOLATOMS;
    /**
     * Codes stored in orbType.
     */
    public final int HOMO = 1;
    public final int LUMO = 2;
    public final int BONDING = 3;
    public final int NONBONDING = 4;
    public final int ANTIBONDING = 5;

    /**
     * nelectrons and natoms are totals from setStandardSigmaSceleton; netcharge keeps only the
     * sign of the sphere's charge balance on the standard path.
     */
    int nelectrons ;
    int natoms ;
    int netcharge ;
    int actEcount ;
    int addedchg ;
    double actFGValue ;

    /* Codes of the special groups */
    private final int RNO = 1200;
    private final int ARNO2 = 1300;
    private final int CONH2 = 200;
    private final int NO2 = 100;
    private final int RNHSO2 = 800;
    private final int CARBOXYL = 300;
    private final int CYANO = 400;

    /**
     * ENu resonance values by index: 0 bonds between heteroatoms next to a nitro-coded neighbour,
     * 1 aromatic nitro nitrogen to carbon, 2 aliphatic amine nitrogen to carbon, 3 double-bonded
     * aza nitrogen to carbon, 4 N–N bonds with a double aza partner, 5 pyridine-type nitrogen to
     * carbon.
     */
    final double[] resonance = {1.8, 1.2, 0.9, 1.0, 1.6, 0.9};

    /**
     * ENu Coulomb increments by index: 0 aromatic nitro oxygen, 1 aromatic nitro nitrogen, 2
     * aliphatic amine nitrogen, 3 double-bonded aza nitrogen, 4 pyridine-type nitrogen.
     */
    final double[] coulomb = {1.6, 1.5, 1.8, 0.7, 1.0};

    boolean enuCalc = false;

    //Resonance parameters; rows and columns are ordered as:
    //C, B, N (one or two neighbours), N, O (one neighbour), O, F, Si,
    //P (one or two neighbours), P, S (one neighbour), S, Cl
    double[][] Kres = {
            {1.00, 0.73, 1.02, 0.89, 1.06, 0.66, 0.52, 0.75, 0.77, 0.76,
                    0.81, 0.69, 0.62},
            {0.73, 0.87, 0.66, 0.53, 0.60, 0.35, 0.26, 0.57, 0.53, 0.54,
                    0.51, 0.44, 0.41},
            {1.02, 0.66, 1.09, 0.99, 1.14, 0.80, 0.65, 0.72, 0.78, 0.81,
                    0.83, 0.78, 0.77},
            {0.89, 0.53, 0.99, 0.98, 1.13, 0.89, 0.77, 0.43, 0.55, 0.64,
                    0.68, 0.73, 0.80},

            {1.06, 0.60, 1.14, 1.13, 1.26, 1.02, 0.92, 0.65, 0.75, 0.82,
                    0.84, 0.85, 0.88},
            {0.66, 0.35, 0.80, 0.89, 1.02, 0.95, 0.94, 0.24, 0.31, 0.39,
                    0.43, 0.54, 0.70},
            {0.52, 0.26, 0.65, 0.77, 0.92, 0.94, 1.04, 0.17, 0.21, 0.22,
                    0.28, 0.32, 0.51},
            {0.75, 0.57, 0.72, 0.43, 0.65, 0.24, 0.17, 0.64, 0.62, 0.52,
                    0.61, 0.40, 0.34},
            {0.77, 0.53, 0.78, 0.55, 0.75, 0.31, 0.21, 0.62, 0.63, 0.58,
                    0.65, 0.48, 0.35},

            {0.76, 0.54, 0.81, 0.64, 0.82, 0.39, 0.22, 0.52, 0.58, 0.63,
                    0.65, 0.60, 0.55},
            {0.81, 0.51, 0.83, 0.68, 0.84, 0.43, 0.28, 0.61, 0.65, 0.65,
                    0.68, 0.58, 0.52},
            {0.69, 0.44, 0.78, 0.73, 0.85, 0.54, 0.32, 0.40, 0.48, 0.60,
                    0.58, 0.63, 0.59},
            {0.62, 0.41, 0.77, 0.80, 0.88, 0.70, 0.51, 0.34, 0.35, 0.55,
                    0.52, 0.59, 0.68},
    };

    //Coulomb parameters, in the same element order as Kres
    double[] HCol = {0.00, -0.45, 0.51, 1.37, 0.97, 2.09, 2.71, 0.00,
            0.19, 0.75, 0.46, 1.11, 1.48};

    /**
     * Leaves mol unset; setMolecule must be called before calcHMO, whose steps read atoms through
     * mol.
     */
    public HMO() {
    }

    public HMO(Molecule mol) {
        this.mol = mol;
    }

    /**
     * Replaces the molecule read by the parameter methods. The tables from setHMOVariables are not
     * rebuilt, so both molecules must share atom numbering.
     */
    public void setMolecule(Molecule mol) {
        this.mol = mol;
    }

    /**
     * Takes effect at the next initCalc, which chooses the standard or the extended parameter
     * path.
     */
    protected void setStdHMOCalc(boolean standardHMO) {
        this.standardHMO = standardHMO;
    }

    protected void setTakeResonance(boolean takeResonance) {
        this.takeResonance = takeResonance;
        this.takeResonance = false;
    }

    /**
     * Changes only the increment that a hyperconjugated carbon neighbour gives in
     * getHeteroIncrement.
     */
    protected void setENuCalc(boolean enuCalc) {
        this.enuCalc = enuCalc;
    }

    // Householder reduction of the symmetric matrix to tridiagonal form
    private void transformMatrix(double[][] a, double[] d, double[] e) {
        double fx, gx, hi, k, r;
        int i, j, k1, l, n;
        // Arrays are indexed from 1; n is the matrix order. On return d holds the diagonal, e[i]
        // the element between rows i - 1 and i (e[1] = 0), and a the orthogonal matrix that was
        // applied, so eig2 can collect eigenvectors in it. A 2 × 2 input needs no reduction: e[2]
        // = a[2][1], d holds the two diagonal entries and a becomes the identity.
        n = a[0].length - 1;
        // Rows are processed from the last upward, and each pass zeroes row i left of the
        // subdiagonal. Only the lower triangle of the input is read, so for each atom pair the
        // value stored in the row of the higher mapped index is the one used.
        for (i = n; i >= 2; i--) {
            l = i - 1;
            r = 0.0;
            hi = 0.0;
            if (l > 1) {
                for (k1 = 1; k1 <= l; k1++) {
                    // r scales the row so the sum of squares cannot overflow or underflow; an
                    // all-zero row needs no reflection.
                    r = r + Math.abs(a[i][k1]);
                }
                if (r == 0.0) {
                    e[i] = a[i][l];
                } else {
                    for (k1 = 1; k1 <= l; k1++) {
                        a[i][k1] = a[i][k1] / r;
                        hi = hi + a[i][k1] * a[i][k1];
                    }
                    fx = a[i][l];
                    // Taking gx with the sign opposite to fx keeps fx - gx free of cancellation.
                    gx = (fx >= 0 ? -Math.sqrt(hi) : Math.sqrt(hi));
                    e[i] = r * gx;
                    hi = hi - fx * gx;
                    a[i][l] = fx - gx;
                    fx = 0.0;
                    // Builds in e the product of the matrix with the Householder vector divided by
                    // hi, and in fx its dot product with that vector; a[j][i] stores the vector
                    // for the second phase.
                    for (j = 1; j <= l; j++) {
                        a[j][i] = a[i][j] / hi;
                        gx = 0.0;
                        for (k1 = 1; k1 <= j; k1++) {
                            gx = gx + a[j][k1] * a[i][k1];
                        }
                        for (k1 = j + 1; k1 <= l; k1++) {
                            gx = gx + a[k1][j] * a[i][k1];
                        }
                        e[j] = gx / hi;
                        fx = fx + e[j] * a[i][j];
                    }
                    // k corrects e so that the update below applies the reflection from both sides
                    // in one symmetric rank-two step.
                    k = fx / (hi + hi);
                    for (j = 1; j <= l; j++) {
                        fx = a[i][j];
                        gx = e[j] - k * fx;
                        e[j] = gx;
                        for (k1 = 1; k1 <= j; k1++) {
                            a[j][k1] = a[j][k1] - fx * e[k1] - gx * a[i][k1];
                        }
                    }
                }
            } else {
                e[i] = a[i][l];
            }
            d[i] = hi;
        }
        // Second phase: accumulates the stored reflections into the transformation matrix,
        // skipping rows whose hi was zero.
        d[1] = 0.0;
        e[1] = 0.0;
        for (i = 1; i <= n; i++) {
            l = i - 1;
            if (d[i] != 0.0) {
                for (j = 1; j <= l; j++) {
                    gx = 0.0;
                    for (k1 = 1; k1 <= l; k1++) {
                        gx = gx + a[i][k1] * a[k1][j];
                    }
                    for (k1 = 1; k1 <= l; k1++) {
                        a[k1][j] = a[k1][j] - gx * a[k1][i];
                    }
                }
            }
            // Picks up the final diagonal element and clears row and column i outside the
            // diagonal.
            d[i] = a[i][i];
            a[i][i] = 1.0;
            for (j = 1; j <= l; j++) {
                a[i][j] = 0.0;
                a[j][i] = 0.0;
            }
        }
    }

    /**
     * Selects the increment set, 1 for charge density and 2 for ENu; it is read while the extended
     * secular matrix is built.
     */
    public void setRequiredParameterType(int i) {
        ParamSet = i;
    }

    public void setHMOCalcType(boolean simpleHMO) {
        this.simpleHMO = simpleHMO;
    }

    /**** setHMOVariables: Initialization of HMO variables, according to the
     * input data.<p>The method has to be called before the calcHMO
     * method.
     *
     * @param n        Number of atoms of the molecule.
     * @param m        The input molecule.
     * @param sphere   Atom indexes of the part of the molecule taking part
     *                 in the HMO calculation.
     * @param maxpiC   Maximal number of atoms in the delocalized system.
     * @param hyperC   Hyperconjugation flags of the atoms.
     * @param carboxy  Polar group codes of the atoms.
     */
    public void setHMOVariables(int n, Molecule m, int sphere[], int maxpiC,
                                int hyperC[], int carboxy[]) {
        // The tables are built from m, while later lookups read atoms through mol, so m and mol
        // must share atom numbering.
        atomArray = m.getAtomArray();
        cHtab = m.createCHtab();
        bHtab = m.createBHtab();
        // sphere, hyperC and carboxy must each hold at least n entries; only the first n are
        // copied.
        MOLATOMS = n;
        this.hyperC = new int[MOLATOMS];
        this.carboxy = new int[MOLATOMS];
        sa = new int[MOLATOMS];
        azaA = Aza.calculate(m);
        for (int i = 0; i < MOLATOMS; i++) {
            sa[i] = sphere[i];
            this.hyperC[i] = hyperC[i];
            this.carboxy[i] = carboxy[i];
        }
        // maxpiC sizes the secular matrix, so it must be at least the number of sphere atoms.
        this.maxDelocLength = maxpiC;
    }

    public void setAddedCharge(int addedchg) {
        this.addedchg = addedchg;
    }

    /**
     * netcharge is assigned only on the standard path, so after extended runs this returns the
     * last standard value or 0.
     */
    private int getNetIslandCharge() {
        return netcharge;
    }

    /**
     * Resets per-run state, numbers the sphere atoms, classifies the charge balance and then
     * builds the sigma skeleton and the secular matrix. map and secularMatrix are allocated before
     * generateResStructure runs, because it reads both.
     */
    private void initCalc(Molecule m) {
        int sphereLength = maxDelocLength, atomCharge, P, N, i, counter = 1;
        secularMatrix = new double[sphereLength + 1][sphereLength + 1];
        map = new int[MOLATOMS];
        piEnergy = 0;
        N = 0;
        P = 0;
        chgIsland = UNCHARGED;
        resCalculated = false;
        singleAtomE = new double[MOLATOMS];
        for (i = 0; i < MOLATOMS; i++) {
            singleAtomE[i] = 0;
            // counter ends at the number of mapped atoms plus one; with atoms 2, 5 and 7 in the
            // sphere, they get map values 1, 2 and 3.
            if (getSphereAtomIndex(i) != -1) {
                map[i] = counter;
                counter++;
                // Only sphere atoms are counted; an N+ and an O- give P = 1 and N = 1.
                if ((atomCharge = atomArray[i].getCharge()) < 0) {
                    N++;
                } else {
                    if (atomCharge > 0) {
                        P++;
                    }
                }
            }
        }

        // Only the sign of the balance is kept: two cations and no anion give +1.
        if (standardHMO) {
            if (P == N) {
                netcharge = 0;
            } else {
                if (N > P) {
                    netcharge = -1;
                } else {
                    if (P > N) {
                        netcharge = +1;
                    }
                }
            }
        }

        if (!standardHMO) {
            initChgP = P;
            initChgN = N;
            // With one sign of charge, chgIsland records it; with both signs it stays UNCHARGED
            // unless generateResStructure changes it.
            if (N == 0 && P == 0) {
                ; // no charged atoms, no resonance calculation
            } else {
                if (N != 0 && P != 0) {
                    if (takeResonance) {
                        generateResStructure();
                    }
                } else {
                    if (N > P) {
                        chgIsland = NEGATIVE;
                    } else {
                        if (P > N) {
                            chgIsland = POSITIVE;
                        }
                    }
                }
            }
        }
        // counter is the mapped atom count plus one, and setCalcStatus accepts any count above
        // zero.
        setCalcStatus(counter);
        if (calcStatus) {
            if (!standardHMO) {
                setSigmaSceleton();
                // setStandardSigmaSceleton, on the other path, can reset map entries for atoms it
                // has no rule for before the matrix is filled.
                setSecularDeterminant();
            } else {
                setStandardSigmaSceleton();
                setStandardSecularDeterminant();
            }

        } else {
            setFinishInfo();
        }

    }

    /**
     * Allocates empty electron and sigma arrays, so that later readers such as setIslandECount
     * find zeros when no calculation ran.
     */
    private void setFinishInfo() {
        electrons = new int[MOLATOMS];
        sigmaC = new int[MOLATOMS];
    }

    /**** isDelocNbExist:
     * Returns whether the atom has a neighbour taking part in the pi
     * system (sa[x]!=-1).
     *********/
    private boolean isDelocNbExist(int atom) {
        int j, nb;
        for (j = 0; j < cHtab[atom].length; j++) {
            nb = cHtab[atom][j];
            if (nb < MOLATOMS) {
                if (getSphereAtomIndex(nb) != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isNewResStrucGenerated() {
        return resCalculated;
    }

    protected Molecule getNewResStruct() {
        return resMol;
    }

    /**
     * Enumerates resonance structures of mol and picks the radical-free one with the fewest
     * charged atoms inside the pi system. The pick is adopted only when its charges are all of one
     * sign or absent. mol is modified in place before the enumeration, and oMol keeps the clone
     * taken beforehand; on every early return mol is pointed back at that clone.
     */
    private void generateResStructure() {
        oMol = mol.cloneMoleculeWithDocument();
        mol.dearomatize();
        mol.aromatize(2);
        int sphereLength = secularMatrix.length - 1, i, j2, newres;
        res = new Tautomerization();
        res.setMolecule(mol);
        res.setSymmetryFiltering(false);
        res.setImplicitizeFlag(false);
        res.setResonantCalc(true);
        res.setMajorResonantCalc(true);
        // Caps the enumeration at 200 species.
        res.setMaxSpeciesCount(200);
        res.setCanReso(true);
        res.createDACouples();
        res.setResChargeCalc(false);
        res.setImplicitizeFlag(true);
        // Number of generated structures; a single one means there is no alternative resonance
        // form.
        int actMoleCount = res.getTCount();
        res.setCanReso(false);
        if (actMoleCount == 1) {
            newres = 0;
            mol = oMol;
        } else {
            // maxlength starts above any realistic charge count; the strict comparison below keeps
            // the first structure among equals.
            int maxlength = 1000, accres = -1, Plength = 0, Nlength = 0;
            for (i = 0; i < actMoleCount; i++) {
                mol = res.getTMolecule(i);
                int length = 0, N_count = 0, P_count = 0, rcount2 = 0;
                for (j2 = 0; j2 < MOLATOMS; j2++) {
                    // radicals are counted, such structures are not accepted
                    if (map[j2] != 0) {
                        // Charges and radicals are read from the candidate, restricted to atoms
                        // with a map entry.
                        MolAtom ma = mol.getAtom(j2);
                        int charge = ma.getCharge();
                        rcount2 = rcount2 + ma.getRadicalCount();
                        if (charge != 0) {
                            length++;
                            if (charge < 0) {
                                N_count++;
                            } else {
                                P_count++;
                            }
                        }
                    }
                }

                // Example: radical-free candidates with 2, 0 and 0 charged atoms select the
                // second.
                if (length < maxlength && rcount2 == 0) {
                    maxlength = length;
                    accres = i;
                    Plength = P_count;
                    Nlength = N_count;
                }
            }

            // no acceptable resonance structure found
            if (accres == -1) {
                mol = oMol;
                return;
            }

            // both positive and negative charges remain: the original structure is kept
            if (Plength != 0 && Nlength != 0) {
                // A structure with both signs is not adopted, but the island is marked CHARGED.
                mol = oMol;
                chgIsland = CHARGED;
                return;
            }

            // A single sign sets NEGATIVE or POSITIVE; no charged atoms sets UNCHARGED.
            if (Nlength > Plength) {
                chgIsland = NEGATIVE;
            } else {
                if (Plength > Nlength) {
                    chgIsland = POSITIVE;
                } else {
                    if (Plength == Nlength) {
                        chgIsland = UNCHARGED;
                    }
                }
            }

            // The adopted structure can differ in bonds and charges, so the atoms, the neighbour
            // and bond tables and the polar group codes are all rebuilt from it.
            mol = res.getTMolecule(accres);
            mol.aromatize(1);
            atomArray = mol.getAtomArray();
            cHtab = mol.createCHtab();
            bHtab = mol.createBHtab();
            pg = new PolarGroups(mol);
            pg.setGroups();
            for (i = 0; i < MOLATOMS; i++) {
                carboxy[i] = pg.carboxy[i];
            }
            resCalculated = true;
            resMol = mol.cloneMoleculeWithDocument();
        }

    }

    /*  Returns the Coulomb parameter of a single atom and sets the
        number of its pi electrons in actEcount. */
    private double getSingleAtomColumb_h(int count_a) {
        MolAtom matom = mol.getAtom(count_a);
        int atno = matom.getAtno();
        int hcount = matom.getImplicitHcount();
        int atomCharge = matom.getCharge();
        actEcount = 0;
        switch (atno) {
            case 5: // Boron
                if (atomCharge < 0) {
                    actEcount = 2;
                }
                return HCol[1];
            case 6: // Carbon
                return HCol[0];
            case 7: // Nitrogen
                if (atomCharge < 0 || atomCharge == 0) {
                    actEcount = 2;
                    return HCol[3];
                } else {
                    return 0.0;
                }
            case 8: // Oxygen
                if (atomCharge < 0 || atomCharge == 0) {
                    actEcount = 2;
                    return HCol[5];
                } else {
                    return 0.0;
                }
            case 9: // Fluorine
                actEcount = 2;
                return HCol[6];
            case 14: // Silicon
                if (atomCharge < 0) {
                    actEcount = 2;
                }
                return HCol[7];
            case 15: // Phosphorus
                if (atomCharge < 0 || atomCharge == 0) {
                    actEcount = 2;
                    return HCol[9];
                } else {
                    return 0.0;
                }
            case 16: // Sulphur
                if (atomCharge < 0 || atomCharge == 0) {
                    actEcount = 2;
                    return HCol[11];
                } else {
                    return 0.0;
                }
            case 17: // Chlorine
                actEcount = 2;
                return HCol[12];
            default:
                return 0.0;
        }

    }

    /*  Returns the Coulomb parameter of the atom. */
    private double getCoulomb_h(int count_a) {
        MolAtom matom = mol.getAtom(count_a);
        int atno = matom.getAtno();
        // Maps the element to its HCol column, splitting N, O, P and S by isN1-style counts;
        // elements outside the table get 0. Example: a nitrogen with two bonds and no implicit
        // hydrogen passes isN1 and gets HCol[2] = 0.51, while one with three bonds gets HCol[3] =
        // 1.37.
        switch (atno) {
            case 5: // Boron
                return HCol[1];
            case 6: // Carbon
                return HCol[0];
            case 7: // Nitrogen
                if (isN1(matom)) {
                    return HCol[2];
                }
                return HCol[3];
            case 8: // Oxygen
                if (isO1(matom)) {
                    return HCol[4];
                }
                return HCol[5];
            case 9: // Fluorine
                return HCol[6];
            case 14: // Silicon
                return HCol[7];
            case 15: // Phosphorus
                if (isP1(matom)) {
                    return HCol[8];
                }
                return HCol[9];
            case 16: // Sulphur
                if (isS1(matom)) {
                    return HCol[10];
                }
                return HCol[11];
            case 17: // Chlorine
                return HCol[12];
            default:
                return 0.0;
        }

    }

    /**
     * Adds implicit hydrogens to explicit bonds; a total of one or two gives true, and zero, three
     * or more give false.
     */
    private boolean isN1(MolAtom matom) {
        int implicitHcount = matom.getImplicitHcount();
        int hcount = implicitHcount + getNbCount(matom);
        int atomCharge = matom.getCharge();
        getElectronCorrection();
        getAtomCorrection();
        if (hcount == 1) {
            return true;
        }

        if (hcount == 2) {
            return true;
        }
        if (hcount == 3) {
            return false;
        }
        return false;
    }

    /**
     * True only for a total of exactly one bond or hydrogen, as in a carbonyl oxygen; a hydroxyl
     * or ether oxygen totals two and gives false.
     */
    private boolean isO1(MolAtom matom) {
        int implicitHcount = matom.getImplicitHcount();
        int hcount = implicitHcount + getNbCount(matom);
        int atomCharge = matom.getCharge();
        getElectronCorrection();
        getAtomCorrection();
        if (hcount == 1) {
            return true;
        }
        return false;
    }

    /**
     * True for a total of one or two bonds and implicit hydrogens.
     */
    private boolean isP1(MolAtom matom) {
        int implicitHcount = matom.getImplicitHcount();
        int hcount = implicitHcount + getNbCount(matom);
        int value = 0;
        if (hcount == 1) {
            return true;
        }

        if (hcount == 2) {
            return true;
        }
        return false;
    }

    /**
     * True for a total of exactly one bond or implicit hydrogen.
     */
    private boolean isS1(MolAtom matom) {
        int implicitHcount = matom.getImplicitHcount();
        int hcount = implicitHcount + getNbCount(matom);
        int value = 0;
        if (hcount == 1) {
            return true;
        }
        return false;
    }

    /*  Returns the resonance parameter between two atoms. */
    private double getResonant_k(int atom_a, int atom_b) {
        // atom_a picks the Kres row, and get_Res_k picks the column from atom_b with the same
        // classification. Kres is symmetric, so swapping two listed atoms gives the same value. An
        // unlisted element returns 1.0 as atom_a but 0.0 as atom_b. Example: carbon and a two-bond
        // nitrogen give Kres[0][2] = 1.02.
        double res_integral = 1.0;
        MolAtom matom = mol.getAtom(atom_a);
        int atno = matom.getAtno();

        switch (atno) {
            case 5: // Boron
                return get_Res_k(1, atom_b);
            case 6: // Carbon
                return get_Res_k(0, atom_b);
            case 7: // Nitrogen
                if (isN1(matom)) {
                    return get_Res_k(2, atom_b);
                }
                return get_Res_k(3, atom_b);
            case 8: // Oxygen
                if (isO1(matom)) {
                    return get_Res_k(4, atom_b);
                }
                return get_Res_k(5, atom_b);
            case 9: // Fluorine
                return get_Res_k(6, atom_b);
            case 14: // Silicon
                return get_Res_k(7, atom_b);
            case 15: // Phosphorus
                if (isP1(matom)) {
                    return get_Res_k(8, atom_b);
                }
                return get_Res_k(9, atom_b);
            case 16: // Sulphur
                if (isS1(matom)) {
                    return get_Res_k(10, atom_b);
                }
                return get_Res_k(11, atom_b);
            case 17: // Chlorine
                return get_Res_k(12, atom_b);
            default:
                return res_integral;
        }
    }

    /**
     * atom_a here is already a Kres row index, not an atom index.
     */
    private double get_Res_k(int atom_a, int atom_b) {
        MolAtom matom = mol.getAtom(atom_b);
        int atno = matom.getAtno();

        switch (atno) {
            case 5: // Boron
                return Kres[atom_a][1];
            case 6: // Carbon
                return Kres[atom_a][0];
            case 7: // Nitrogen
                if (isN1(matom)) {
                    return Kres[atom_a][2];
                }
                return Kres[atom_a][3];
            case 8: // Oxygen
                if (isO1(matom)) {
                    return Kres[atom_a][4];
                }
                return Kres[atom_a][5];
            case 9: // Fluorine
                return Kres[atom_a][6];
            case 14: // Silicon
                return Kres[atom_a][7];
            case 15: // Phosphorus
                if (isP1(matom)) {
                    return Kres[atom_a][8];
                }
                return Kres[atom_a][9];
            case 16: // Sulphur
                if (isS1(matom)) {
                    return Kres[atom_a][10];
                }
                return Kres[atom_a][11];
            case 17: // Chlorine
                return Kres[atom_a][12];
            default:
                return 0.0;
        }
    }

    /**** isDBExist:
     * Returns whether the atom has a bond of order greater than one.
     *********/
    private boolean isDBExist(MolAtom matom) {
        int hcount = matom.getImplicitHcount() + getNbCount(matom);
        for (int j = 0; j < hcount - matom.getImplicitHcount(); j++) {
            if (matom.getBond(j).getType() > 1) {
                return true;
            }
        }
        return false;
    }

    /**** getNbCount
     * Returns the number of bonds of the atom.
     ********/
    private int getNbCount(MolAtom m) {
        // Counts explicit bonds only; the isN1-style tests add implicit hydrogens to it.
        return m.getBondCount();
    }

    /**
     * Fills the diagonal and each bond between sphere atoms from the element tables; nitro
     * overrides take precedence, and NaN from them means no override. Both directions of a bond
     * are written, each while visiting one of its atoms.
     */
    private void setStandardSecularDeterminant() {
        int i, j, nb, length;
        double cvalue, rvalue;
        for (i = 0; i < MOLATOMS; i++) {
            if (getSphereAtomIndex(i) != -1) {
                cvalue = setColNO2Value(i);
                if (Double.isNaN(cvalue)) {
                    cvalue = getCoulomb_h(i);
                }
                secularMatrix[map[i]][map[i]] = cvalue;
                for (j = 0, length = cHtab[i].length; j < length; j++) {
                    if ((nb = cHtab[i][j]) < MOLATOMS) {
                        if (getSphereAtomIndex(nb) != -1) {
                            rvalue = setResNO2Value(i, nb);
                            if (Double.isNaN(rvalue)) {
                                rvalue = getResonant_k(i, nb);
                            }
                            secularMatrix[map[i]][map[nb]] = rvalue;
                        }
                    }
                }
            }
        }
    }

    /**** setResNO2Value
     * Returns the special resonance parameter of bonds at nitro groups,
     * NaN if it does not apply.
     */
    private double setResNO2Value(int count_a, int nb) {
        double resv = Double.NaN;
        int flag1 = 0;
        int carboxy1 = carboxy[count_a];
        int flag2 = 0;
        int carboxy2 = carboxy[nb];
        if ((carboxy1 == ARNO2) || (carboxy1 == NO2)) {
            flag1 = 1;
        }
        if ((carboxy2 == ARNO2) || (carboxy2 == NO2)) {
            flag2 = 1;
        }
        // Nitro codes on both atoms give 1.67; exactly one nitro-coded atom gives 1.2 when either
        // atom is carbon; any other pair keeps NaN. Example: a ring carbon bonded to a nitro
        // nitrogen gives 1.2.
        if ((flag1 == 1) && (flag2 == 1)) {
            resv = 1.67;
        } else {
            if ((flag1 == 0) && (flag2 == 0)) {
                ;
            } else {
                if ((!getSymbol(count_a).equals("C"))
                        && (!getSymbol(nb).equals("C"))) {
                    ;
                } else {
                    resv = 1.2;
                }
            }
        }
        return resv;
    }

    /**** setColNO2Value
     * Returns the special Coulomb parameter of aromatic nitro groups and
     * their carbon neighbours, NaN if it does not apply.
     */
    private double setColNO2Value(int count_a) {
        double colv = Double.NaN;
        // Aromatic nitro oxygen gets 1.4 and nitrogen 2.2, and a carbon bonded to any nitro-coded
        // atom gets 0.11. An ARNO2-coded atom that is neither O nor N keeps NaN.
        if (carboxy[count_a] == ARNO2) {
            if (getSymbol(count_a).equals("O")) {
                colv = 1.4;
            } else {
                if (getSymbol(count_a).equals("N")) {
                    colv = 2.2;
                }
            }
        } else {
            if (getSymbol(count_a).equals("C")) {
                if (isARNO2NbExist(count_a)) {
                    colv = 0.11;
                }
            }
        }
        return colv;
    }

    /**** isARNO2NbExist
     * Returns whether the atom has a nitro group neighbour.
     */
    private boolean isARNO2NbExist(int count_a) {
        int j, nb;
        for (j = 0; j < cHtab[count_a].length; j++) {
            nb = cHtab[count_a][j];
            if (nb < MOLATOMS) {
                if ((carboxy[nb] == ARNO2) || (carboxy[nb] == NO2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Extended path: the diagonal comes from getHeteroIncrement unless a nitro override applies,
     * and bonds split into C–C, C–hetero and hetero–hetero cases. When the two directions of a
     * bond differ, transformMatrix uses the value written while visiting the atom with the higher
     * mapped index.
     */
    private void setSecularDeterminant() {
        int i, j, nb, length;
        double cvalue, rvalue;
        for (i = 0; i < MOLATOMS; i++) {
            if (getSphereAtomIndex(i) != -1) {
                cvalue = setColNO2Value(i);
                if (Double.isNaN(cvalue)) {
                    cvalue = getHeteroIncrement(i);
                }
                secularMatrix[map[i]][map[i]] = cvalue;
                for (j = 0, length = cHtab[i].length; j < length; j++) {
                    if ((nb = cHtab[i][j]) < MOLATOMS) {
                        if (getSphereAtomIndex(nb) != -1) {
                            rvalue = setResNO2Value(i, nb);
                            if (Double.isNaN(rvalue)) {
                                /* resonance parameter of the bond */
                                if ((getSymbol(nb).equals("C"))
                                        || (getSymbol(i).equals("C"))) {
                                    if (getSymbol(nb).equals("C")) {
                                        if (getSymbol(i).equals("C")) {
                                            if (isHyperCRes(nb, i)) {
                                                rvalue = 0.7;
                                            } else {
                                                if (isTripleBond(nb, i)) {
                                                    rvalue = 3.0;
                                                } else {
                                                    rvalue = 1.0;
                                                }
                                            }
                                        } else {
                                            if (ParamSet == 1) {
                                                rvalue = getCHResIncCDens(i);
                                            } else {
                                                rvalue = getCHResIncENu(i);
                                            }
                                        }
                                    } else {
                                        if (ParamSet == 1) {
                                            rvalue = getCHResIncCDens(nb);
                                        } else {
                                            rvalue = getCHResIncENu(nb);
                                        }
                                    }
                                } else {
                                    // Neither atom is carbon; getHHResInc receives the neighbour
                                    // first, and its nitro test looks only at that neighbour.
                                    rvalue = getHHResInc(nb, i);
                                }
                            }
                            secularMatrix[map[i]][map[nb]] = rvalue;
                        }
                    }
                }
            }
        }
    }

    private boolean isHyperCRes(int i, int j) {
        if ((isHyperC(i)) || (isHyperC(j))) {
            return true;
        }
        return false;
    }

    /**
     * Reads the bond order from mol through bHtab, so i and j must be bonded atom indexes.
     */
    private boolean isTripleBond(int i, int j) {
        if (mol.getBond(bHtab[i][j]).getType() == 3) {
            return true;
        }
        return false;
    }

    /**
     * Starts at 1.0 and changes only for the listed pairs. A nitro-coded neighbour gives
     * resonance[0] = 1.8 under ParamSet 2 and 0.7 otherwise. In a sulfonamide-coded pair, S–O
     * gives 1.2 and S–N 0.5. Elsewhere B–N gives 0.8 and S–O 1.2; N–N gives 4.0 when isDiazonium
     * holds, resonance[4] = 1.6 for a double-bonded aza partner, else 1.4.
     */
    private double getHHResInc(int nb, int i) {
        String symb1, symb2;
        String k;
        double rvalue;
        rvalue = 1.0;
        if ((carboxy[nb] == NO2) || (carboxy[nb] == ARNO2)) {
            if (ParamSet == 2) {
                rvalue = resonance[0];
            } else {
                rvalue = 0.7;
            }
        } else {
            if (carboxy[nb] == RNHSO2 && carboxy[i] == RNHSO2) {
                symb1 = getSymbol(nb);
                symb2 = getSymbol(i);
                // Both concatenation orders are tested, so a pair matches whichever atom comes
                // first.
                k = symb1 + symb2;
                if ((k.equals("SO")) || (k.equals("OS"))) {
                    rvalue = 1.2;
                } else if ((k.equals("SN")) || (k.equals("NS"))) {
                    rvalue = 0.5;
                }

            } else {
                symb1 = getSymbol(nb);
                symb2 = getSymbol(i);
                k = symb1 + symb2;
                if ((k.equals("BN")) || (k.equals("NB"))) {
                    rvalue = 0.8;
                } else if ((k.equals("SO")) || (k.equals("OS"))) {
                    rvalue = 1.2;
                } else if (k.equals("NN")) {
                    if (isDiazonium(nb)) {
                        rvalue = 4.0;
                    } else {
                        if (isDoubleAza(nb)) {
                            rvalue = resonance[4];
                        } else {
                            rvalue = 1.4;
                        }
                    }
                }
            }
        }
        return rvalue;
    }

    /**
     * Diagonal value for the extended path. Non-carbon atoms take the selected set's Coulomb
     * increment. Carbons with four neighbour entries get 1.0 when bonded to a heteroatom,
     * otherwise getColumbIncCDens whatever ParamSet is. A CYANO-coded carbon gets -0.15.
     * Two-neighbour carbons failing isKetene (triple bond, hydrogen neighbour or charge) get 1.1
     * if charged and 0.1 if not.
     */
    private double getHeteroIncrement(int count_a) {
        double carboValue = 0;
        int charge1 = atomArray[count_a].getCharge();
        double heteroinc = 0.0;
        if (!getSymbol(count_a).equals("C")) {
            if (ParamSet == 1) {
                heteroinc = getColumbIncCDens(count_a);
            } else {
                heteroinc = getColumbIncENu(count_a);
            }
        } else if (cHtab[count_a].length == 4) {
            if (isCH2X(count_a)) {
                heteroinc = 1.0;
            } else {
                heteroinc = getColumbIncCDens(count_a);
            }
        } else if (carboxy[count_a] == CYANO) {
            heteroinc = -0.15;
        } else if ((cHtab[count_a].length == 2) && (!isKetene(count_a, charge1))) {
            if (charge1 != 0) {
                heteroinc = 1.1;
            } else {
                heteroinc = 0.1;
            }
        } else {
            // the largest increment coming from the neighbours is taken
            for (int j = 0; j < cHtab[count_a].length; j++) {
                int nb = cHtab[count_a][j];
                if (nb < MOLATOMS) {
                    if (!getSymbol(nb).equals("C")) {
                        // Only under ParamSet 2 does a heteroatom neighbour count: aromatic nitro,
                        // CYANO-coded, charged or aza-listed, at a tenth of its ENu increment. A
                        // neighbour whose increment is 1.5 offers 0.15.
                        if (ParamSet == 2) {
                            int nbCharge = atomArray[nb].getCharge();
                            if (carboxy[nb] == ARNO2) {
                                carboValue = 0.1 * getColumbIncENu(nb);
                            } else if (carboxy[nb] == CYANO) {
                                carboValue = 0.1 * getColumbIncENu(nb);
                            } else if (nbCharge != 0) {
                                carboValue = 0.1 * getColumbIncENu(nb);
                            } else if (azaA[nb] != -1) {
                                carboValue = 0.1 * getColumbIncENu(nb);
                            } else {
                                carboValue = 0.0;
                            }
                        } else {
                            carboValue = 0.0;
                        }
                        if (carboValue > heteroinc) {
                            heteroinc = carboValue;
                        }
                    } else if (isHyperC(nb)) {
                        // A saturated aliphatic carbon neighbour offers 1.0 in ENu mode and a
                        // fixed smaller increment otherwise.
                        if (enuCalc) {
                            carboValue = 1.0;
                        } else {
                            carboValue = 0.24499999999999997;
                        }
                        if (carboValue > heteroinc) {
                            heteroinc = carboValue;
                        }
                    } else if (carboxy[nb] == CYANO) {
                        heteroinc = 0.15;
                    }
                }
            }
        }
        return heteroinc;
    }

    /**
     * Expects exactly four neighbour entries, as its only caller guarantees; hydrogen entries are
     * skipped, and the first neighbour that is neither C nor H gives true.
     */
    private boolean isCH2X(int count_a) {
        int nb;
        String symb1;
        for (int j = 0; j < 4; j++) {
            nb = cHtab[count_a][j];
            if (nb < MOLATOMS) {
                symb1 = getSymbol(nb);
                if (!((symb1.equals("C")) || (symb1.equals("H")))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Enables the charge-state branches even while takeResonance is false.
     */
    protected void setAllowedResParameters(boolean allowResParam) {
        this.allowResParam = allowResParam;
    }

    /**
     * Resonance value for a bond between carbon and atom1 in the charge density set; unlisted
     * elements keep 1.0. Only a charge of exactly +1 enters the cation branches; +2 or other
     * values fall through to the neighbour-count rules, where nbcount includes hydrogen entries.
     */
    private double getCHResIncCDens(int atom1) {
        double CHResInc = 1.0;
        int atno = atomArray[atom1].getAtno();
        int nbcount = cHtab[atom1].length;
        int atomCharge = atomArray[atom1].getCharge();
        int rcount = mol.getAtom(atom1).getRadical();

        switch (atno) {
            case 5: // Boron
                CHResInc = 0.7;
                break;
            case 7: // Nitrogen
                // In the charge-state branch, every island state gives nitrogen 1.0.
                if ((chgIsland != UNCHARGED) && (takeResonance || allowResParam)) {
                    switch (chgIsland) {
                        case NEGATIVE:
                            CHResInc = 1.0;
                            break;
                        case POSITIVE:
                            CHResInc = 1.0;
                            break;
                        case CHARGED:
                            CHResInc = 1.0;
                            break;
                    }
                } else {
                    // Cationic nitrogen: a CYANO-coded one (the isDiazonium test) gets 3.5, a
                    // radical 1.0 and any other 2.0.
                    if (atomCharge == 1) {
                        if (isDiazonium(atom1)) {
                            CHResInc = 3.5;
                        } else {
                            if (rcount != 0) {
                                CHResInc = 1.0;
                            } else {
                                CHResInc = 2.0;
                            }
                        }
                    } else {
                        // A neutral three-entry nitrogen gets 0.7 with a polar code from the
                        // isChargeOne list and 1.0 without. Other neutral nitrogens get 1.0, or
                        // 0.7 with a CYANO code and no such polar code.
                        if (nbcount == 3) {

                            if (isChargeOne(atom1)) {
                                CHResInc = 0.7;
                            } else {
                                CHResInc = 1.0;
                            }
                        } else {

                            if (isChargeOne(atom1)) {
                                CHResInc = 1.0;
                            } else {
                                if (carboxy[atom1] == CYANO) {
                                    CHResInc = 0.7;
                                } else {
                                    CHResInc = 1.0;
                                }
                            }
                        }
                    }
                }
                break;
            case 8: // Oxygen
                if ((chgIsland != UNCHARGED) && (takeResonance || allowResParam)) {
                    switch (chgIsland) {
                        case NEGATIVE:
                            CHResInc = 0.8;
                            break;
                        case POSITIVE:
                            CHResInc = 0.8;
                            break;
                        case CHARGED:
                            CHResInc = 0.8;
                            break;
                    }
                } else {
                    if (atomCharge == 1) {
                        CHResInc = 0.8;
                    } else {
                        if (atomCharge == -1) {
                            CHResInc = 0.8;
                        } else {
                            // Neutral oxygen: two neighbour entries give 0.8, one entry 1.0, and
                            // none or three or more 0.7.
                            if (nbcount == 2) {

                                CHResInc = 0.8;
                            } else {
                                if (nbcount == 1) {

                                    if (isChargeOne(atom1)) {
                                        CHResInc = 1.0;
                                    } else {
                                        CHResInc = 1.0;
                                    }
                                } else {
                                    CHResInc = 0.7;
                                }
                            }
                        }
                    }
                }
                break;
            case 9: // Fluorine
                CHResInc = 0.7;
                break;
            case 16: // Sulphur
                CHResInc = 0.9;
                break;
            case 17: // Chlorine
                CHResInc = 0.4;
                break;
            case 35: // Bromine
                CHResInc = 0.3;
                break;
            case 53: // Iodine
                CHResInc = 0.15;
                break;
        }
        return CHResInc;
    }

    /**** getColumbIncCDens
     * Returns the Coulomb increment of the atom from the charge density
     * parameter set.
     */
    private double getColumbIncCDens(int atom1) {
        double CoulombInc = 1.0;
        int atno = atomArray[atom1].getAtno();
        int nbcount = cHtab[atom1].length;
        int atomCharge = atomArray[atom1].getCharge();
        int rcount = mol.getAtom(atom1).getRadical();

        switch (atno) {
            case 5: // Boron
                CoulombInc = -1.0;
                break;
            case 6: // Carbon
                // Carbon reaches here only from getHeteroIncrement for four-neighbour carbons: 2.0
                // next to a saturated aliphatic carbon, else 0.8.
                if ((chgIsland != UNCHARGED) && (takeResonance || allowResParam)) {
                    CoulombInc = 0.8;
                } else if (isCH3NbExist(atom1)) {
                    CoulombInc = 2.0;
                } else {
                    CoulombInc = 0.8;
                }
                break;
            case 7: // Nitrogen
                if ((chgIsland != UNCHARGED) && (takeResonance || allowResParam)) {
                    switch (chgIsland) {
                        case NEGATIVE:
                            CoulombInc = 0.5;
                            break;
                        case POSITIVE:
                            CoulombInc = 0.5;
                            break;
                        case CHARGED:
                            CoulombInc = 0.5;
                            break;
                    }
                } else {
                    // Cationic nitrogen: CYANO-coded 0.3, four neighbour entries 0.2, radical 0.5,
                    // otherwise 2.0; an anion gets 0.5.
                    if (atomCharge == 1) {
                        if (isDiazonium(atom1)) {
                            CoulombInc = 0.3;
                        } else {
                            if (isNR4(atom1)) {
                                CoulombInc = 0.2;
                            } else {
                                if (rcount != 0) {
                                    CoulombInc = 0.5;
                                } else {
                                    CoulombInc = 2.0;
                                }
                            }
                        }
                    } else {
                        if (atomCharge == -1) {
                            CoulombInc = 0.5;
                        } else {
                            // Neutral nitrogen: nitro-coded 2.0, other isChargeOne codes 1.25,
                            // CYANO-coded 1.0, aromatic with three entries (a pyrrole-type ring
                            // nitrogen) 1.5, any other 0.5.
                            if (isChargeOne(atom1)) {
                                if (carboxy[atom1] == NO2 || carboxy[atom1] == ARNO2) {
                                    CoulombInc = 2.0;
                                } else {
                                    CoulombInc = 1.25;
                                }
                            } else {
                                if (carboxy[atom1] == CYANO) {
                                    CoulombInc = 1.0;
                                } else {
                                    if (nbcount == 3 && (isAromatic(atom1))) {
                                        CoulombInc = 1.5;
                                    } else {
                                        CoulombInc = 0.5;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 8: // Oxygen
                if ((chgIsland != UNCHARGED) && (takeResonance || allowResParam)) {
                    switch (chgIsland) {
                        case NEGATIVE:
                            CoulombInc = 2.0;
                            break;
                        case POSITIVE:
                            if (rcount != 0) {
                                CoulombInc = 1.0;
                            } else {
                                CoulombInc = 2.5;
                            }
                            break;
                        case CHARGED:
                            CoulombInc = 1.0;
                            break;
                    }
                } else {
                    // Cationic oxygen gets 2.5, or 1.0 as a radical. Otherwise two entries give
                    // 2.0; one entry gives 1.5 with an isChargeOne code, 2.0 as an anion and else
                    // 1.0; no entries or three or more give 3.0.
                    if (atomCharge == 1) {
                        if (rcount != 0) {
                            CoulombInc = 1.0;
                        } else {
                            CoulombInc = 2.5;
                        }
                    } else {
                        if (nbcount == 2) {
                            CoulombInc = 2.0;
                        } else {
                            if (nbcount == 1) {
                                if (isChargeOne(atom1)) {
                                    CoulombInc = 1.5;
                                } else {
                                    if (atomCharge == -1) {
                                        CoulombInc = 2.0;
                                    } else {
                                        CoulombInc = 1.0;
                                    }
                                }
                            } else {
                                CoulombInc = 3.0;
                            }
                        }
                    }
                }
                break;
            case 9: // Fluorine
                CoulombInc = 3.0;
                break;
            case 14: // Silicon
                CoulombInc = 0.8;
                break;
            case 15: // Phosphorus
                CoulombInc = 0.8;
                break;
            case 16: // Sulphur
                if ((chgIsland != UNCHARGED) && (takeResonance || allowResParam)) {
                    switch (chgIsland) {
                        case NEGATIVE:
                            CoulombInc = 2.0;
                            break;
                        case POSITIVE:
                            CoulombInc = 1.5;
                            break;
                        case CHARGED:
                            CoulombInc = 1.0;
                            break;
                    }
                } else {
                    // Sulfur gets 2.0 only for a charge of -1 without an isChargeOne code, and 1.5
                    // in every other case.
                    if (isChargeOne(atom1)) {
                        CoulombInc = 1.5;
                    } else {
                        if (atomCharge == -1) {
                            CoulombInc = 2.0;
                        } else {
                            CoulombInc = 1.5;
                        }
                    }
                }
                break;
            case 17: // Chlorine
                CoulombInc = 2.0;
                break;
            case 35: // Bromine
                CoulombInc = 1.5;
                break;
            case 53: // Iodine
                CoulombInc = 1.0;
                break;
            default:
                CoulombInc = 0.8;
        }
        return CoulombInc;
    }

    /**
     * True if any non-hydrogen neighbour passes isHyperC; each test recounts lone pairs for the
     * whole molecule.
     */
    private boolean isCH3NbExist(int count_a) {
        int j, nb;
        for (j = 0; j < cHtab[count_a].length; j++) {
            nb = cHtab[count_a][j];
            if (nb < MOLATOMS) {
                if (isHyperC(nb)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A sphere carbon without aromatic bonds, multiple bonds, charge or lone pairs; atoms outside
     * the sphere never qualify.
     */
    private boolean isHyperC(int count_a) { //saturated aliphatic carbon
        if (getSphereAtomIndex(count_a) == -1) {
            return false;
        }
        if (!((getSymbol(count_a).equals("C"))
                && (!mol.getAtom(count_a).hasAromaticBond()))) {
            return false;
        }
        if (isUnSaturatedAtom(count_a)) {
            return false;
        }
        return true;
    }

    /**
     * Checks the cheapest tests first: any bond of order above one, then a nonzero charge, then
     * the lone pair count, which needs a fresh LonePairCounter pass over mol.
     */
    private boolean isUnSaturatedAtom(int count_a) {
        MolAtom matom = mol.getAtom(count_a);
        if (isDBbonded(matom)) {
            return true;
        }
        if (matom.getCharge() != 0) {
            return true;
        }

        int[] arr = new int[MOLATOMS];

        // lone pairs
        LPc = new LonePairCounter();
        arr = LPc.getLonePairCount(mol);
        if (arr[count_a] != 0) {
            return true;
        }
        return false;
    }

    private boolean isDBbonded(MolAtom matom) {
        for (int j = 0; j < matom.getBondCount(); j++) {
            if (matom.getBond(j).getType() > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * ENu counterpart of getCHResIncCDens; unlisted elements keep 1.0 through the empty default.
     * Only charges of exactly +1 or -1 enter the ionic branches.
     */
    private double getCHResIncENu(int atom1) {
        double CHResInc_h = 1.0;
        int atno = atomArray[atom1].getAtno();
        int nbcount = cHtab[atom1].length;
        int atomCharge = atomArray[atom1].getCharge();
        switch (atno) {
            case 5: // Boron
                CHResInc_h = 0.7;
                break;
            case 7: // Nitrogen
                if ((chgIsland != UNCHARGED) && (takeResonance || allowResParam)) {
                    switch (chgIsland) {
                        case NEGATIVE:
                            CHResInc_h = 0.2;
                            break;
                        case POSITIVE:
                            CHResInc_h = 1.0;
                            break;
                        case CHARGED:
                            CHResInc_h = 1.25;
                            break;
                    }
                } else {
                    // Cationic nitrogen: aromatic 1.2 is tested first, then four entries 1.0, then
                    // CYANO-coded 1.5, else 0.5; an anion gets 0.2.
                    if (atomCharge == 1) {
                        if (isAromatic(atom1)) {
                            CHResInc_h = 1.2;
                        } else {
                            if (isNR4(atom1)) {
                                CHResInc_h = 1.0;
                            } else {
                                if (isDiazonium(atom1)) {
                                    CHResInc_h = 1.5;
                                } else {
                                    CHResInc_h = 0.5;
                                }
                            }
                        }
                    } else {
                        if (atomCharge == -1) {
                            CHResInc_h = 0.2;
                        } else {
                            // Neutral three-entry nitrogen: aromatic nitro gets resonance[1] = 1.2
                            // and other isChargeOne codes 1.0. A non-aromatic amine gets
                            // resonance[2] = 0.9 and an aromatic ring nitrogen 1.0.
                            if (nbcount == 3) {

                                if (isChargeOne(atom1)) {
                                    if (carboxy[atom1] == ARNO2) {
                                        CHResInc_h = resonance[1];
                                    } else {
                                        CHResInc_h = 1.0;
                                    }
                                } else {
                                    if (isAliAmin(atom1)) {
                                        CHResInc_h = resonance[2];
                                    } else {
                                        if (isPyrrole(atom1)) {
                                            CHResInc_h = 1.0;
                                        } else {
                                            CHResInc_h = 0.8;
                                        }
                                    }
                                }
                            } else {
                                // Other neutral nitrogens: isChargeOne codes 1.0, CYANO 0.1, an
                                // aza entry resonance[3] = 1.0 with a double bond or 0.4 without,
                                // an aromatic two-entry nitrogen resonance[5] = 0.9, otherwise
                                // 1.0.
                                if (isChargeOne(atom1)) {
                                    CHResInc_h = 1.0;
                                } else {
                                    if (carboxy[atom1] == CYANO) {
                                        CHResInc_h = 0.1;
                                    } else {
                                        if (azaA[atom1] != -1) {
                                            if (isDoubleAza(atom1)) {
                                                CHResInc_h = resonance[3];
                                            } else {
                                                CHResInc_h = 0.4;
                                            }
                                        } else {
                                            if (isPyridine(atom1)) {
                                                CHResInc_h = resonance[5];
                                            } else {
                                                CHResInc_h = 1.0;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 8: // Oxygen
                if ((chgIsland != UNCHARGED) && (takeResonance || allowResParam)) {
                    switch (chgIsland) {
                        case NEGATIVE:
                            CHResInc_h = 0.8;
                            break;
                        case POSITIVE:
                            CHResInc_h = 0.8;
                            break;
                        case CHARGED:
                            CHResInc_h = 1.0;
                            break;
                    }
                } else {
                    // Oxygen: charged or with two entries 0.8; with one entry 0.9 for an
                    // isChargeOne code or 1.0 without; other counts 0.7.
                    if (atomCharge == 1) {
                        CHResInc_h = 0.8;
                    } else {
                        if (atomCharge == -1) {
                            CHResInc_h = 0.8;
                        } else {
                            if (nbcount == 2) {
                                CHResInc_h = 0.8;
                            } else {
                                if (nbcount == 1) {
                                    if (isChargeOne(atom1)) {
                                        CHResInc_h = 0.9;
                                    } else {
                                        CHResInc_h = 1.0;
                                    }
                                } else {
                                    CHResInc_h = 0.7;
                                }
                            }
                        }
                    }
                }
                break;
            case 9: // Fluorine
                CHResInc_h = 0.7;
                break;
            case 16: // Sulphur
                if ((chgIsland != UNCHARGED) && (takeResonance || allowResParam)) {
                    switch (chgIsland) {
                        case NEGATIVE:
                            CHResInc_h = 0.9;
                            break;
                        case POSITIVE:
                            CHResInc_h = 0.9;
                            break;
                        case CHARGED:
                            CHResInc_h = 1.0;
                            break;
                    }
                } else {
                    // Sulfur gets 0.2 with an isChargeOne code, else 0.9.
                    if (isChargeOne(atom1)) {
                        CHResInc_h = 0.2;
                    } else {
                        CHResInc_h = 0.9;
                    }
                }
                break;
            case 17: // Chlorine
                CHResInc_h = 0.4;
                break;
            case 35: // Bromine
                CHResInc_h = 0.3;
                break;
            case 53: // Iodine
                CHResInc_h = 0.15;
                break;
            default:
        }
        return CHResInc_h;
    }

    /**
     * Coulomb increment from the ENu set; elements without a case get 0.8, and boron gets -1.0.
     * Charge tests compare with exactly +1 and -1.
     */
    private double getColumbIncENu(int count_a) {
        double heteroinc = 1.0;
        int atno = atomArray[count_a].getAtno();
        int nbcount = cHtab[count_a].length;
        int atomCharge = atomArray[count_a].getCharge();
        switch (atno) {
            case 5: // Boron
                heteroinc = -1.0;
                break;
            case 7: // Nitrogen
                if ((chgIsland != UNCHARGED) && (takeResonance || allowResParam)) {
                    switch (chgIsland) {
                        case NEGATIVE:
                            heteroinc = 0;
                            break;
                        case POSITIVE:
                            heteroinc = 1.5;
                            break;
                        case CHARGED:
                            heteroinc = 1.25;
                            break;
                    }
                } else {
                    // Cationic nitrogen: aromatic 1.5, four entries 0.2, CYANO-coded 3.0, else
                    // 2.0; an anion gets 0.
                    if (atomCharge == 1) {
                        if (isAromatic(count_a)) {
                            heteroinc = 1.5;
                        } else {
                            if (isNR4(count_a)) {
                                heteroinc = 0.2;

                            } else {
                                if (isDiazonium(count_a)) {
                                    heteroinc = 3.0;
                                } else {
                                    heteroinc = 2.0;
                                }
                            }
                        }
                    } else {
                        if (atomCharge == -1) {
                            heteroinc = 0;
                        } else {
                            // Neutral nitrogen, tested in order: isChargeOne codes (aromatic nitro
                            // coulomb[1] = 1.5, others 1.25), CYANO 0.8, an aza entry (coulomb[3]
                            // = 0.7 with a double bond, else 0.5), non-aromatic amine coulomb[2] =
                            // 1.8, aromatic two-entry coulomb[4] = 1.0, else 0.5. A pyridine
                            // nitrogen with no aza entry thus gets 1.0.
                            if (isChargeOne(count_a)) {
                                if (carboxy[count_a] == ARNO2) {
                                    heteroinc = coulomb[1];
                                } else {
                                    heteroinc = 1.25;
                                }
                            } else {
                                if (carboxy[count_a] == CYANO) {
                                    heteroinc = 0.8;
                                } else {
                                    if (azaA[count_a] != -1) {
                                        if (isDoubleAza(count_a)) {
                                            heteroinc = coulomb[3];
                                        } else {
                                            heteroinc = 0.5;
                                        }
                                    } else {
                                        if (isAliAmin(count_a)) {
                                            heteroinc = coulomb[2];
                                        } else {
                                            if (isPyridine(count_a)) {
                                                heteroinc = coulomb[4];
                                            } else {
                                                if (isPyrrole(count_a)) {
                                                    heteroinc = 0.5;
                                                } else {
                                                    heteroinc = 0.5;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 8: // Oxygen
                if ((chgIsland != UNCHARGED) && (takeResonance || allowResParam)) {
                    switch (chgIsland) {
                        case NEGATIVE:
                            heteroinc = 1.5;
                            break;
                        case POSITIVE:
                            heteroinc = 1.5;
                            break;
                        case CHARGED:
                            heteroinc = 1.5;
                            break;
                    }
                } else {
                    // Oxygen: a cation gets 2.5 and two entries 2.0. One entry gives coulomb[0] =
                    // 1.6 for aromatic nitro, 1.5 for other isChargeOne codes and 1.0 otherwise,
                    // anions included; other counts give 3.0.
                    if (atomCharge == 1) {
                        heteroinc = 2.5;
                    } else {
                        if (nbcount == 2) {
                            heteroinc = 2.0;
                        } else {
                            if (nbcount == 1) {
                                if (isChargeOne(count_a)) {
                                    if (carboxy[count_a] == ARNO2) {
                                        heteroinc = coulomb[0];
                                    } else {
                                        heteroinc = 1.5;
                                    }
                                } else {
                                    heteroinc = 1.0;
                                }
                            } else {
                                heteroinc = 3.0;
                            }
                        }
                    }
                }
                break;
            case 9: // Fluorine
                heteroinc = 3.0;
                break;
            case 16: // Sulphur
                if ((chgIsland != UNCHARGED) && (takeResonance || allowResParam)) {
                    switch (chgIsland) {
                        case NEGATIVE:
                            heteroinc = 1.5;
                            break;
                        case POSITIVE:
                            heteroinc = 1.5;
                            break;
                        case CHARGED:
                            heteroinc = 1.5;
                            break;
                        default:
                            heteroinc = 0.8;
                    }
                } else {
                    // Sulfur gets 2.0 with an isChargeOne code, else 1.5.
                    if (isChargeOne(count_a)) {
                        heteroinc = 2.0;
                    } else {
                        heteroinc = 1.5;
                    }
                }
                break;
            case 17: // Chlorine
                heteroinc = 2.0;
                break;
            case 35: // Bromine
                heteroinc = 1.5;
                break;
            case 53: // Iodine
                heteroinc = 1.0;
                break;
            default:
                heteroinc = 0.8;
        }
        return heteroinc;
    }

    /**
     * An aromatic atom with exactly two neighbour entries, hydrogen entries included.
     */
    private boolean isPyridine(int atom1) {
        if (isAromatic(atom1)) {
            if (cHtab[atom1].length == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * An aromatic atom with exactly three neighbour entries, hydrogen entries included.
     */
    private boolean isPyrrole(int atom1) {
        if (isAromatic(atom1)) {
            if (cHtab[atom1].length == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the bond between atom1 and the atom named by azaA[atom1], so that entry must be an
     * index of an atom bonded to atom1, not -1.
     */
    private boolean isDoubleAza(int atom1) {
        if (mol.getBond(bHtab[atom1][azaA[atom1]]).getType() == 2) {
            return true;
        }
        return false;
    }

    /**
     * A non-aromatic atom with exactly three neighbour entries, hydrogen entries included.
     */
    private boolean isAliAmin(int atom1) {
        if (!isAromatic(atom1)) {
            if (cHtab[atom1].length == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads atomArray, so after a resonance structure is adopted this reflects that structure.
     */
    private boolean isAromatic(int atom_a) {
        if (atomArray[atom_a].hasAromaticBond()) {
            return true;
        }
        return false;
    }

    /**
     * True exactly when the polar group code is CYANO.
     */
    private boolean isDiazonium(int atom1) {
        if (carboxy[atom1] == CYANO) {
            return true;
        }
        return false;
    }

    /**
     * Counts neighbour entries including hydrogens, so four means four substituents of any kind.
     */
    private boolean isNR4(int atom1) {
        if (cHtab[atom1].length == 4) {
            return true;
        }
        return false;
    }

    /**
     * True for the polar group codes listed here; every other code, including 0, gives false.
     */
    private boolean isChargeOne(int atom_a) {
        int carboxy_h = carboxy[atom_a];
        switch (carboxy_h) {
            case CONH2:
                return true;
            case ARNO2:
                return true; // aromatic nitro
            case NO2:
                return true; // nitro
            case RNHSO2:
                return true;
            case 700:
                return true;
            case 500:
                return true;
            case 600:
                return true;
            case 1:
                return true;
            case RNO:
                return true;
            default:
                return false;
        }

    }

    /**
     * Drops the unused slot 0, shifting the eigenvalues to zero-based indexes.
     */
    private void setEigenValue(double[] real) {
        int length = real.length;
        EigenValue = new double[length - 1];
        for (int j = 0; j < length - 1; j++) {
            EigenValue[j] = real[j + 1];
        }
    }

    public double[] getRealEigenValue() {
        return EigenValue;
    }

    /**
     * The result is true for any count above zero; initCalc passes the mapped atom count plus one.
     */
    private void setCalcStatus(int count) {
        if ((count > (2))) {
            calcStatus = true;
        } else {
            if (count > 0) {
                calcStatus = true;
            } else {
                calcStatus = false;
            }
        }

    }

    /**
     * Indexes at or beyond MOLATOMS are hydrogen entries of cHtab and are reported as "H".
     */
    private String getSymbol(int count_a) {
        if (count_a >= MOLATOMS) {
            return "H";
        }
        return atomArray[count_a].getSymbol();

    }

    /**
     * Returns |x| carrying the sign of y, with y = 0 treated as positive; sign(3, -0.5) gives -3.
     */
    private double sign(double x, double y) {
        double value = 1;
        if (y < 0) {
            value = -1 * Math.abs(x);
        } else {
            value = 1 * Math.abs(x);
        }
        return value;
    }

    // QL iteration on the tridiagonal matrix, accumulating the eigenvectors in z
    private void eig2(double[] d, double[] e, double[][] z) {
        double ce, cg, cu, va, vb, vg, ca, ch, t, cq;

        int temp1, temp2, hrows, in, lim1;
        // eigv is the matrix order. e is shifted down so that e[i] couples rows i and i + 1, the
        // layout the iteration needs, and e[eigv] becomes 0.
        int eigv = z[0].length - 1;
        for (in = 2; in <= eigv; in++) {
            e[in - 1] = e[in];
        }
        e[eigv] = 0;
        // Finds one eigenvalue per lim1. The inner scan looks for the first in where e[in] is
        // negligible beside its diagonal neighbours, which splits off a block. When in equals
        // lim1, d[lim1] has converged.
        for (lim1 = 1; lim1 <= eigv; lim1++) {
            hrows = 0;
            for (;;) {
                for (in = lim1; in <= eigv - 1; in++) {
                    ce = Math.abs(d[in]) + Math.abs(d[in + 1]);
                    // Adding a value below the precision of ce leaves ce unchanged, which is the
                    // negligibility test.
                    if (Math.abs(e[in]) + ce == ce) {
                        break;
                    }
                }
                if ((in != lim1) && (hrows <= 30)) {
                    hrows++;
                    // Shift taken from the 2 × 2 block at lim1; sign() gives the denominator the
                    // sign of t so it avoids cancellation.
                    t = (d[lim1 + 1] - d[lim1]) / (2 * e[lim1]);
                    cg = Math.sqrt(t * t + 1.0);
                    ce = d[in] - d[lim1] + e[lim1] / (t + sign(cg, t));
                    ca = 1;
                    cu = 1;
                    ch = 0.0;
                    // Plane rotations sweep from in - 1 back to lim1; ca (sine) and cu (cosine)
                    // are built from whichever ratio has magnitude at most one.
                    for (temp1 = in - 1; temp1 >= lim1; temp1--) {
                        va = ca * e[temp1];
                        vb = cu * e[temp1];
                        if (Math.abs(va) >= Math.abs(ce)) {
                            cg = ce / va;
                            vg = Math.sqrt(cg * cg + 1.0);
                            e[temp1 + 1] = va * vg;
                            ca = 1.0 / vg;
                            cu = cg * ca;
                        } else {
                            cg = va / ce;
                            vg = Math.sqrt(cg * cg + 1.0);
                            e[temp1 + 1] = ce * vg;
                            cu = 1.0 / vg;
                            ca = cg * cu;
                        }
                        cg = d[temp1 + 1] - ch;
                        cq = (d[temp1] - cg) * ca + 2.0 * cu * vb;
                        ch = ca * cq;
                        d[temp1 + 1] = cg + ch;
                        ce = cu * cq - vb;
                        // Applies the same rotation to columns temp1 and temp1 + 1 of z, so z
                        // collects the eigenvectors column by column.
                        for (temp2 = 1; temp2 <= eigv; temp2++) {
                            cg = z[temp2][temp1 + 1];
                            z[temp2][temp1 + 1] = ca * z[temp2][temp1] + cu * cg;
                            z[temp2][temp1] = cu * z[temp2][temp1] - ca * cg;
                        }
                    }
                    d[lim1] = d[lim1] - ch;
                    e[lim1] = ce;
                    e[in] = 0.0;
                } else {
                    if (in == lim1) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs one full calculation; setHMOVariables must have been called first. When fewer atoms are
     * mapped than maxDelocLength, the unused rows and columns stay zero and contribute eigenvalues
     * of zero.
     */
    public void calcHMO(Molecule molecule) {

        initCalc(molecule);
        if (calcStatus) {
            int siz = secularMatrix[0].length - 1, a;
            real = new double[siz + 1];
            diagonal = new double[siz + 1];
            offDiagonal = new double[siz + 1];
            transformMatrix(secularMatrix, diagonal, offDiagonal);
            // Afterwards diagonal holds the eigenvalues and secularMatrix the eigenvectors in
            // matching columns, not yet sorted.
            eig2(diagonal, offDiagonal, secularMatrix);
            for (a = 1; a <= siz; a++) {
                real[a] = diagonal[a];
            }
            calcPiCharge(secularMatrix, real);
        }
        addSingleAtomPienergy();
        if (resCalculated) {
            mol = oMol;
        }
    }

    private void printEigv(int n, double[][] EIGvector) {
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= n; j++) {
                System.out.print(EIGvector[i][j] + " ");
            }
            System.out.println();
        }
        System.out.println();
    }

    /**
     * Writes charges, eigenvalues with their occupancies and types, the radical flag and the pi
     * energy to standard output. It needs a completed calcHMO, and n must not exceed the matrix
     * order.
     */
    public void printResult(int n) {
        System.out.println();
        for (int i = 1; i <= MOLATOMS; i++) {
            System.out.println(i + "HMO charge  " + qh[i - 1]);
        }
        System.out.println();
        System.out.println("EIGENVALUE");
        for (int i = 1; i <= n; i++) {
            System.out.print(real[i] + " " + "(" + moe[i] + ")" + "  ");
            if (orbType[i] == HOMO) {
                System.out.println("HOMO  ");
            } else {
                if (orbType[i] == LUMO) {
                    System.out.println("LUMO");
                } else {
                    if (orbType[i] == BONDING) {
                        System.out.println("BONDING");
                    } else {
                        if (orbType[i] == NONBONDING) {
                            System.out.println("NONBONDING");
                        } else {
                            if (orbType[i] == ANTIBONDING) {
                                System.out.println("ANTIBONDING");
                            }
                        }
                    }
                }
            }
        }
        System.out.println();
        if (radical) {
            System.out.println("RADICAL");
        }
        System.out.println();
        System.out.println("PI ENERGY= " + piEnergy);
    }

    private int getElectronCorrection() {
        return eCorrection;
    }

    private int getAtomCorrection() {
        return aCorrection;
    }

    public void setAtomCorrection(int a) {
        aCorrection = a;
    }

    public void setElectronCorrection(int e) {
        eCorrection = e;
    }

    /**
     * Example: islandECount 6 and eCorrection -1 make ne 5; with islandECount at 0 or -1, ne keeps
     * the sum from electrons.
     */
    private void addElectronCorrection() {
        if (islandECount > 0) {
            ne = islandECount + eCorrection;
        }
    }

    /**
     * Sums the pi electrons of mapped indexes 1 to islandAtoms from the latest run, so electrons
     * must exist and islandAtoms must not exceed MOLATOMS. The count feeds addElectronCorrection
     * in the next standard run.
     */
    public void setIslandECount(int islandAtoms) {
        islandECount = 0;
        islandACount = islandAtoms;
        for (int i = 1; i <= islandACount; i++) {
            islandECount += electrons[i];
        }
        islandChg = getNetIslandCharge();
    }

    /**
     * Zero counts make addElectronCorrection leave ne unchanged.
     */
    public void reSetIslandEACount() {
        islandECount = 0;
        islandACount = 0;
        islandChg = 0;

    }

    /**
     * Fills orbitals from the largest eigenvalue down, which in Hückel units means the most
     * bonding first, then derives per-atom charges. Example for ethylene: eigenvalues 1 and -1
     * with two electrons put both in orbital 1, which becomes HOMO, and orbital 2 becomes LUMO.
     * Each atom gets population 2 × 0.5 = 1, stored as -1; adding sigmaC 1 leaves charge 0.
     */
    private void calcPiCharge(double[][] vector, double[] EigenValue) {
        sortEig(vector, EigenValue);
        setEigenVector(vector);
        setEigenValue(EigenValue);
        int a, b, siz = vector[0].length - 1, ord;
        double electronInOrb;
        ne = 0;
        for (a = 1; a <= siz; a++) {
            ne = ne + electrons[a];
        }
        if (standardHMO) {
            addElectronCorrection();
        }
        pic = new double[siz + 1];
        moe = new int[siz + 1];
        orbType = new int[siz + 1];
        electronInOrb = ne;
        radical = false;
        piEnergy = 0;
        for (b = 1; b <= siz; b++) {
            ord = 0;
            // Each orbital takes two electrons while at least two remain, then one, then none.
            if (electronInOrb > 0) {
                if (electronInOrb - 2.0 >= 0) {
                    ord = 2;
                } else {
                    if (electronInOrb - 1.0 >= 0) {
                        ord = 1;
                    } else {

                        ord = 0;
                    }
                }
                // degenerate orbitals with the last electron pair: radical
                if ((b < siz) & (electronInOrb == 2)) {
                    // Example: two electrons left for two orbitals both at 0.618 put one in each
                    // and mark the molecule radical; the second orbital then becomes HOMO.
                    if (Math.abs(EigenValue[b] - EigenValue[b + 1]) < 0.0000001) {
                        ord = 1;
                        radical = true;
                    }
                }
                electronInOrb = electronInOrb - ord;
                // The orbital that empties the count becomes HOMO and the next one LUMO; earlier
                // filled orbitals are BONDING, or ANTIBONDING with a negative eigenvalue.
                if (electronInOrb == 0) {
                    orbType[b] = HOMO;
                    if (b < siz) {
                        orbType[b + 1] = LUMO;
                    }
                } else {
                    if (EigenValue[b] < 0) {
                        orbType[b] = ANTIBONDING;
                    } else {
                        orbType[b] = BONDING;
                    }
                }
            } else {
                // Empty orbitals not already typed become NONBONDING when the eigenvalue is within
                // 1e-8 of zero, otherwise ANTIBONDING whatever its sign.
                if ((orbType[b] != LUMO) & (orbType[b] != HOMO) & (orbType[b] != ANTIBONDING)) {
                    if (Math.abs(EigenValue[b]) < 0.00000001) {
                        orbType[b] = NONBONDING;
                    } else {
                        orbType[b] = ANTIBONDING;
                    }
                }

            }
            for (a = 1; a <= siz; a++) {
                // Accumulates minus the occupancy times the squared coefficient, so pic ends as
                // the negative pi electron population of each mapped atom.
                pic[a] = pic[a] + (-1) * ord * vector[a][b] * vector[a][b];
            }
            piEnergy = piEnergy + ord * EigenValue[b];
            moe[b] = ord;
        }
        setPiChargeDens(pic);
        for (a = 1; a <= siz; a++) {
            // Adding the sigma core charge turns the population into a net charge: a carbon with
            // population 1 and sigmaC 1 ends at 0.
            pic[a] = pic[a] + sigmaC[a];
        }
        qh = new double[MOLATOMS];
        // Each atom's row is read through its mapped index. Atoms outside the pi system get NaN.
        for (a = 0; a < MOLATOMS; a++) {
            if (map[a] != 0) {
                qh[a] = pic[map[a]];
            } else {
                qh[a] = Double.NaN;
            }
        }

    }

    private void addSingleAtomPienergy() {
        for (int i = 0; i < MOLATOMS; i++) {
            piEnergy += singleAtomE[i];
        }
    }

    public double getPiEnergy() {
        return piEnergy;
    }

    /**
     * Captured before sigmaC is added, so the values are negative populations, for example -1 for
     * a neutral benzene carbon.
     */
    private void setPiChargeDens(double[] pic) {
        piCdens = new double[MOLATOMS];
        for (int a = 0; a < MOLATOMS; a++) {
            if (map[a] != 0) {
                piCdens[a] = pic[map[a]];
            } else {
                piCdens[a] = Double.NaN;
            }
        }
    }

    public double[] getPiChargeDens() {
        return piCdens;
    }

    private void setEigenVector(double[][] eigenvector) {
        int length = eigenvector.length;
        EigenVector = new double[length - 1][length - 1];
        for (int i = 0; i < length - 1; i++) {
            for (int j = 0; j < length - 1; j++) {
                EigenVector[i][j] = eigenvector[i + 1][j + 1];
            }
        }
    }

    public double[][] getEigenVector() {
        return EigenVector;
    }

    /**
     * Transposes EigenVector so that row i lists the coefficients of orbital i over the mapped
     * atoms; returns null before any calculation.
     */
    public double[][] getHuckelOrbital() {
        double[][] retVector = null;
        if (EigenVector != null) {
            int le = EigenVector[0].length;
            retVector = new double[le][le];
            for (int i = 0; i < le; i++) {
                for (int j = 0; j < le; j++) {
                    retVector[i][j] = EigenVector[j][i];
                }
            }
        }
        return retVector;
    }

    // sorts the eigenvalues in descending order together with the eigenvectors
    private void sortEig(double[][] vector, double[] EigenValue) {
        int i, j, k, siz = vector[0].length - 1;
        double p;

        // Selection sort; because of >=, the last of several equal values is chosen, and every
        // swap moves the matching eigenvector column along.
        for (i = 1; i <= siz - 1; i++) {
            k = i;
            p = EigenValue[i];
            for (j = i + 1; j <= siz; j++) {
                if (EigenValue[j] >= p) {
                    k = j;
                    p = EigenValue[j];
                }
            }
            if (k != i) {
                EigenValue[k] = EigenValue[i];
                EigenValue[i] = p;
                for (j = 1; j <= siz; j++) {
                    p = vector[j][k];
                    vector[j][k] = vector[j][i];
                    vector[j][i] = p;
                }
            }
        }
    }

    /**
     * Assigns sigmaC and electrons on the standard path by element, neighbour entry count and
     * charge, with bond orders read from a dearomatized mol. The dearomatization acts on the
     * object mol refers to on entry, and mol is then pointed at the clone taken before it.
     * Elements without a rule get map 0. Example: a neutral three-neighbour carbon gets 1 and 1.
     */
    private void setStandardSigmaSceleton() {
        int siz = MOLATOMS, i, ni, radical, charge;
        sigmaC = new int[siz + 1];
        electrons = new int[siz + 1];
        int[] BDandSBCount = new int[2];
        String symbol;

        oMol = mol.cloneMoleculeWithDocument();
        mol.dearomatize();
        natoms = 0;
        for (i = 0; i < MOLATOMS; i++) {
            if (map[i] != 0) {
                natoms++;
                int nb = cHtab[i].length;
                ni = map[i];
                charge = atomArray[i].getCharge();
                radical = mol.getAtom(i).getRadical();
                symbol = getSymbol(i);
                if (symbol.equals("N")) {
                    if (nb == 5 && (carboxy[i] == RNO)) {
                        sigmaC[ni] = 1;
                        electrons[ni] = 1;
                    } else if (nb == 3) {
                        // Cationic three-neighbour nitrogen: with a multiple bond its core is the
                        // charge plus one and it has one electron; otherwise its core is just the
                        // charge and it has none.
                        if (charge > 0) {
                            if (isDBExist(i)) {
                                sigmaC[ni] = charge + 1;
                                electrons[ni] = 1;
                            } else {
                                sigmaC[ni] = charge;
                                electrons[ni] = 0;
                            }
                        } else {
                            if (charge == 0) {
                                sigmaC[ni] = 2;
                                electrons[ni] = 2;
                            }
                        }
                    } else if (nb == 2) {
                        if (charge > 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 0;
                        } else {
                            if (charge == 0) {
                                // Neutral two-neighbour nitrogen: bond orders summing to 4 give 2
                                // and 2, otherwise 1 and 1; a pyridine-type nitrogen with orders 1
                                // and 2 sums to 3 and gets 1 and 1.
                                if (getBondingElectrons(i) == 4) {
                                    sigmaC[ni] = 2;
                                    electrons[ni] = 2;
                                } else {
                                    sigmaC[ni] = 1;
                                    electrons[ni] = 1;
                                }
                            } else if (charge < 0) {
                                sigmaC[ni] = 1;
                                electrons[ni] = 2;

                            }
                        }
                    } else if (nb == 1) {
                        if (charge == 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 1;
                        }
                    }
                } else if (symbol.equals("C") || symbol.equals("Si")) {
                    if (nb == 3) {
                        if (charge == 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 1;
                        } else if (charge > 0) {
                            sigmaC[ni] = charge;
                            electrons[ni] = 0;
                        } else if (charge < 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 2;
                        }

                    } else if (nb == 2) {
                        if (charge == 0) {
                            if (isKetene(i, charge)) {
                                sigmaC[ni] = 2;
                                electrons[ni] = 2;
                            } else {
                                sigmaC[ni] = 1;
                                electrons[ni] = 1;
                            }
                        } else {
                            if (charge > 0) {
                                // Cationic two-neighbour carbon: an order sum of 3 gives core 2
                                // with one electron, a sum of 2 gives core 2 with none; other sums
                                // leave both at 0.
                                int bondingElectrons = getBondingElectrons(i);
                                if (bondingElectrons == 3) {
                                    sigmaC[ni] = 2;
                                    electrons[ni] = 1;
                                } else if (bondingElectrons == 2) {
                                    sigmaC[ni] = 2;
                                    electrons[ni] = 0;
                                }
                            } else {if (charge < 0) {
                                int bondingElectrons = getBondingElectrons(i);
                                if (bondingElectrons == 3) {
                                    sigmaC[ni] = 1;
                                    electrons[ni] = 1;
                                }if (bondingElectrons == 2) {
                                    sigmaC[ni] = 1;
                                    electrons[ni] = 2;
                                }
                            }
                            }
                        }

                    }
                } else if (symbol.equals("O")) {
                    if (nb == 1) {
                        if (charge == 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 1;
                        } else if (charge < 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 2;
                        } else if (charge > 0) {
                            if (radical != 0) {
                                sigmaC[ni] = 1;
                                electrons[ni] = 0;
                            } else {
                                sigmaC[ni] = 2;
                                electrons[ni] = 1;
                            }
                        }
                    } else if (nb == 2) {
                        if (charge > 0) {
                            sigmaC[ni] = 2;
                            electrons[ni] = 1;
                        } else {
                            sigmaC[ni] = 2;
                            electrons[ni] = 2;
                        }
                    }
                } else if (symbol.equals("F")) {
                    sigmaC[ni] = 2;
                    electrons[ni] = 2;
                } else if (symbol.equals("Cl")) {
                    sigmaC[ni] = 2;
                    electrons[ni] = 2;
                } else if (symbol.equals("B")) {
                    sigmaC[ni] = 0;
                    electrons[ni] = 0;
                } else if (symbol.equals("S")) {

                    if (nb == 1) {
                        if (charge == 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 1;
                        } else if (charge < 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 2;
                        } else if (charge > 0) {
                            if (radical != 0) {
                                sigmaC[ni] = 1;
                                electrons[ni] = 0;
                            } else {
                                sigmaC[ni] = 2;
                                electrons[ni] = 1;
                            }
                        }
                    } else if (nb == 2) {
                        if (charge > 0) {
                            sigmaC[ni] = 2;
                            electrons[ni] = 1;
                        } else {
                            sigmaC[ni] = 2;
                            electrons[ni] = 2;
                        }

                    } else if (nb == 3) {

                        // Three-neighbour sulfur: getDBandSBCount returns the double and single
                        // bond counts. Both values become the double-bond count, with a positive
                        // charge added to the core; two doubles and one single give 2 and 2
                        // electrons. A negative charge assigns nothing and leaves zeros.
                        BDandSBCount = getDBandSBCount(i);
                        if (charge > 0) {
                            if (BDandSBCount[0] == 0 && BDandSBCount[1] == 3) {
                                sigmaC[ni] = charge;
                                electrons[ni] = 0;
                            } else if (BDandSBCount[0] == 2 && BDandSBCount[1] == 1) {
                                sigmaC[ni] = 2 + charge;
                                electrons[ni] = 2;
                            } else {
                                sigmaC[ni] = BDandSBCount[0] + charge;
                                electrons[ni] = BDandSBCount[0];

                            }
                        } else if (charge == 0) {
                            if (BDandSBCount[0] == 2 && BDandSBCount[1] == 1) {
                                sigmaC[ni] = 2;
                                electrons[ni] = 2;
                            } else {
                                sigmaC[ni] = BDandSBCount[0];
                                electrons[ni] = BDandSBCount[0];
                            }
                        }
                    } else {
                        BDandSBCount = getDBandSBCount(i);
                        sigmaC[ni] = BDandSBCount[0] + charge;
                        electrons[ni] = BDandSBCount[0];

                    }
                } else if (symbol.equals("P")) {

                    // Phosphorus: neutral takes the double-bond count for both values, an anion
                    // gets 1 and 2, and a cation adds its charge to the double-bond count for the
                    // core.
                    BDandSBCount = getDBandSBCount(i);
                    if (charge == 0) {
                        sigmaC[ni] = BDandSBCount[0];
                        electrons[ni] = BDandSBCount[0];
                    } else if (charge < 0) {
                        sigmaC[ni] = (1);
                        electrons[ni] = (2);
                    } else if (charge > 0) {
                        sigmaC[ni] = BDandSBCount[0] + charge;
                        electrons[ni] = BDandSBCount[0];
                    }
                } else {
                    map[i] = 0;
                }
            }
        }
        // mol returns to the clone taken on entry, and nelectrons then totals the assigned pi
        // electrons.
        mol = oMol;
        nelectrons = 0;
        for (i = 0; i < siz + 1; i++) {
            nelectrons += electrons[i];
        }
    }

    /**** setSigmaSceleton()
     * Sets the sigma core charges (sigmaC) and the number of pi electrons
     * (electrons) of the atoms taking part in the pi system.
     ********************/
    private void setSigmaSceleton() {
        int siz = MOLATOMS, i, ni, radical, charge;
        sigmaC = new int[siz + 1];
        electrons = new int[siz + 1];
        int[] BDandSBCount = new int[2];
        String symbol;

        // Works on a dearomatized clone, so bond orders are read from it, and then points mol back
        // at the instance it had on entry.
        oMol = mol;
        mol = mol.cloneMoleculeWithDocument();
        mol.dearomatize();
        for (i = 0; i < MOLATOMS; i++) {
            if (map[i] != 0) {
                int nb = cHtab[i].length;
                ni = map[i];
                charge = atomArray[i].getCharge();
                radical = mol.getAtom(i).getRadical();
                symbol = getSymbol(i);
                if (symbol.equals("N")) {
                    // A four-neighbour nitrogen gets core 1 and -1 electrons, regardless of
                    // charge.
                    if (nb == 4) {
                        sigmaC[ni] = 1;
                        electrons[ni] = -1;
                    } else if (nb == 5 && (carboxy[i] == RNO)) {
                        sigmaC[ni] = 1;
                        electrons[ni] = 1;
                    } else if (nb == 3) {
                        if (charge > 0) {
                            if (isDBExist(i)) {
                                sigmaC[ni] = charge + 1;
                                electrons[ni] = 1;
                            } else {
                                sigmaC[ni] = charge;
                                electrons[ni] = 0;
                            }
                        } else if (charge == 0) {
                            // A neutral three-neighbour nitrogen gets 2 and 2, whatever its bond
                            // order sum.
                            if (getBondingElectrons(i) == 5) {
                                sigmaC[ni] = 2;
                                electrons[ni] = 2;
                            } else {
                                sigmaC[ni] = 2;
                                electrons[ni] = 2;
                            }
                        }
                    } else if (nb == 2) {
                        if (charge > 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 0;
                        } else if (charge == 0) {
                            if (getBondingElectrons(i) == 4) {
                                sigmaC[ni] = 2;
                                electrons[ni] = 2;
                            } else {
                                sigmaC[ni] = 1;
                                electrons[ni] = 1;
                            }
                        } else if (charge < 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 2;

                        }
                    } else if (nb == 1) {
                        if (charge == 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 1;
                        }
                    }

                } else if (symbol.equals("C")) {
                    // A four-neighbour carbon, a saturated centre, gets 2 and 2.
                    if (nb == 4) {
                        sigmaC[ni] = 2;
                        electrons[ni] = 2;
                    } else if (nb == 3) {
                        if (charge == 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 1;
                        } else if (charge > 0) {
                            sigmaC[ni] = charge;
                            electrons[ni] = 0;
                        } else if (charge < 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 2;
                        }

                    } else if (nb == 2) {
                        if (charge == 0) {
                            if (isKetene(i, charge)) {
                                sigmaC[ni] = 2;
                                electrons[ni] = 2;
                            } else {
                                sigmaC[ni] = 1;
                                electrons[ni] = 1;
                            }
                        } else if (charge > 0) {
                            int bondingElectrons = getBondingElectrons(i);
                            if (bondingElectrons == 3) {
                                sigmaC[ni] = 2;
                                electrons[ni] = 1;
                            } else if (bondingElectrons == 2) {
                                sigmaC[ni] = 2;
                                electrons[ni] = 0;
                            }
                        } else if (charge < 0) {
                            // Anionic two-neighbour carbon: an order sum of 3 gives core 0 with
                            // one electron, a sum of 2 gives core -2 with two.
                            int bondingElectrons = getBondingElectrons(i);
                            if (bondingElectrons == 3) {
                                sigmaC[ni] = 0;
                                electrons[ni] = 1;
                            }if (bondingElectrons == 2) {
                                sigmaC[ni] = -2;
                                electrons[ni] = 2;
                            }

                        }
                    }
                } else if (symbol.equals("O")) {
                    if (nb == 1) {
                        if (charge == 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 1;
                        } else if (charge < 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 2;
                        } else if (charge > 0) {
                            if (radical != 0) {
                                sigmaC[ni] = 1;
                                electrons[ni] = 0;
                            } else {
                                sigmaC[ni] = 2;
                                electrons[ni] = 1;
                            }
                        }
                    } else if (nb == 2) {
                        if (charge > 0) {
                            sigmaC[ni] = 2;
                            electrons[ni] = 1;
                        } else {
                            sigmaC[ni] = 2;
                            electrons[ni] = 2;
                        }
                    }
                } else if (symbol.equals("F")) {
                    sigmaC[ni] = 2;
                    electrons[ni] = 2;
                } else if (symbol.equals("Cl")) {
                    sigmaC[ni] = 2;
                    electrons[ni] = 2;
                } else if (symbol.equals("Br")) {
                    sigmaC[ni] = 2;
                    electrons[ni] = 2;
                } else if (symbol.equals("I")) {
                    sigmaC[ni] = 2;
                    electrons[ni] = 2;
                } else if (symbol.equals("B")) {
                    sigmaC[ni] = 0;
                    electrons[ni] = 0;
                } else if (symbol.equals("S")) {

                    if (nb == 1) {
                        if (charge == 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 1;
                        } else if (charge < 0) {
                            sigmaC[ni] = 1;
                            electrons[ni] = 2;
                        } else if (charge > 0) {
                            if (radical != 0) {
                                sigmaC[ni] = 1;
                                electrons[ni] = 0;
                            } else {
                                sigmaC[ni] = 2;
                                electrons[ni] = 1;
                            }
                        }
                    } else if (nb == 2) {
                        if (charge > 0) {
                            sigmaC[ni] = 2;
                            electrons[ni] = 1;
                        } else {
                            sigmaC[ni] = 2;
                            electrons[ni] = 2;
                        }

                    } else if (nb == 3) {

                        BDandSBCount = getDBandSBCount(i);
                        if (charge > 0) {
                            if (BDandSBCount[0] == 0 && BDandSBCount[1] == 3) {
                                sigmaC[ni] = charge;
                                electrons[ni] = 0;
                            } else if (BDandSBCount[0] == 2 && BDandSBCount[1] == 1) {
                                sigmaC[ni] = 2 + charge;
                                electrons[ni] = 2;
                            } else {
                                sigmaC[ni] = BDandSBCount[0] + charge;
                                electrons[ni] = BDandSBCount[0];

                            }
                        } else if (charge == 0) {
                            if (BDandSBCount[0] == 2 && BDandSBCount[1] == 1) {

                                sigmaC[ni] = 2;
                                electrons[ni] = 2;
                            } else {
                                sigmaC[ni] = BDandSBCount[0];
                                electrons[ni] = BDandSBCount[0];
                            }
                        }
                    } else {
                        BDandSBCount = getDBandSBCount(i);
                        sigmaC[ni] = BDandSBCount[0] + charge;
                        electrons[ni] = BDandSBCount[0];

                    }
                } else {
                    // Any other element gets 2 and 2 when neutral; when charged, its electrons are
                    // the double-bond count, and the charge is added to that count for the core.
                    BDandSBCount = getDBandSBCount(i);
                    if (charge == 0) {
                        sigmaC[ni] = 2;
                        electrons[ni] = 2;
                    } else {
                        sigmaC[ni] = BDandSBCount[0] + charge;
                        electrons[ni] = BDandSBCount[0];
                    }
                }
            }
        }
        mol = oMol;
    }

    /**
     * Checks only non-hydrogen neighbours. The bond order comes from whichever mol is current,
     * which inside the sigma skeleton methods is the dearomatized one.
     */
    private boolean isDBExist(int count_a) {
        int j, nb;
        for (j = 0; j < cHtab[count_a].length; j++) {
            nb = cHtab[count_a][j];
            if (nb < MOLATOMS) {
                if (mol.getBond(bHtab[count_a][nb]).getType() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isPartialPlus(int count_a) {
        int j, nb;
        for (j = 0; j < cHtab[count_a].length; j++) {
            nb = cHtab[count_a][j];
            if (nb < MOLATOMS) {
                if (atomArray[nb].getCharge() > 0) {
                    return true;
                } else if ((chgIsland == POSITIVE) || (chgIsland == CHARGED)) {
                    if ((takeResonance || allowResParam)) {
                        return true;
                    }
                }
                if (isEWDgroup(nb)) {
                    return true;
                }
            }
        }
        return false;
    }

    // electron withdrawing groups
    private boolean isEWDgroup(int count_a) {

        int carboxy_h = carboxy[count_a];
        switch (carboxy_h) {
            case CYANO:
                return true;
            case CONH2:
                return true;
            case ARNO2:
                return true; // aromatic nitro
            case NO2:
                return true; // nitro
            case 1200:
                return true;
            case RNHSO2:
                return true;
            case 1700:
                return true;
            case 1:
                return true;
            case 700:
                return true;
            case 1400:
                return true;

            case 500:
                return true;
            case 600:
                return true;
            default:
                return false;
        }

    }

    /**** isKetene()
     * Returns whether the uncharged atom has two neighbours, neither of
     * them connected by a triple bond.
     * @param count_a index of the examined atom
     *********/
    private boolean isKetene(int count_a, int charge1) {
        int nb1, nb2;
        if ((cHtab[count_a].length == 2) && (charge1 == 0)) {
            nb1 = cHtab[count_a][0];
            nb2 = cHtab[count_a][1];
            // A hydrogen entry among the two neighbours makes the result false.
            if ((nb1 < MOLATOMS) && (nb2 < MOLATOMS)) {
                if ((mol.getBond(bHtab[count_a][nb1]).getType() != 3)
                        && (mol.getBond(bHtab[count_a][nb2]).getType() != 3)) {
                    return true;
                }
            }
        }
        return false;
    }

    // sum of the bond orders of the atom, implicit hydrogens counted as one
    private int getBondingElectrons(int i) {
        int nb = cHtab[i].length, j, sum = 0, bd;
        for (j = 0; j < nb; j++) {
            bd = cHtab[i][j];
            // Example: a nitrogen with a single and a double bond to two carbons sums to 3; an NH
            // with two single ring bonds and one hydrogen entry also sums to 3.
            if (bHtab[i][bd] == -2) {
                sum += 1;
            } else {
                sum += mol.getBond(bHtab[i][bd]).getType();
            }
        }
        return sum;
    }

    /**
     * Returns {double bonds, single bonds}. Hydrogen entries count as single bonds, and bonds of
     * any other order are not counted. bHtab is read in the [neighbour][atom] direction.
     */
    private int[] getDBandSBCount(int i) {
        int nb = cHtab[i].length, j, bd;
        int[] arr = new int[2];
        for (j = 0; j < nb; j++) {
            bd = cHtab[i][j];
            if (bd < MOLATOMS) {
                if (mol.getBond(bHtab[bd][i]).getType() == 2) {
                    arr[0]++;
                } else if (mol.getBond(bHtab[bd][i]).getType() == 1) {
                    arr[1]++;
                }
            } else {
                arr[1]++;
            }
        }
        return arr;
    }

    public double[] getTotalCharge() {
        return qh;
    }

    public int[] getMappingVector() {
        return map;
    }

    /**
     * Returns the 1-based index, in descending eigenvalue order, of the orbital marked HOMO, or 0
     * when none is, as with zero pi electrons.
     */
    public int getHOMOLevel() {
        for (int i = 1; i < orbType.length; i++) {
            if (orbType[i] == HOMO) {
                return i;
            }
        }
        return 0;
    }

    /**** setP1P2P3P4:
     * Sets the extra HMO parameters.
     */
    public void setP1P2P3P4(double p1, double p2, double p3, double p4) {
        P1 = p1;
        P2 = p2;
        P3 = p3;
        P4 = p4;
    }

    /**** getSphereAtomIndex(count_a)
     * Returns the position of the atom in the sphere, -1 if it is not
     * part of it.
     *  @param count_a index of the atom in the molecule
     */
    private int getSphereAtomIndex(int count_a) {
        // Linear scan; if an index appears twice, the first position is returned.
        for (int i = 0; i < sa.length; i++) {
            if (sa[i] == count_a) {
                return i;
            }
        }
        return -1;
    }

    /**** getMappedAtom(count_a)
     * Returns the molecule atom index belonging to the mapped index,
     * -1 if there is none.
     * @param count_a mapped index
     */
    private int getMappedAtom(int count_a) {
        for (int i = 0; i < MOLATOMS; i++) {
            if (map[i] == count_a) {
                return i;
            }
        }
        return -1;
    }

}
