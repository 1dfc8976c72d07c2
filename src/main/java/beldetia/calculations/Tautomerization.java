package beldetia.calculations;

import beldetia.calculations.pka.Ionizer;
import beldetia.common.util.MProgressMonitor;
import beldetia.core.calculations.DearomatizePlus;
import beldetia.core.calculations.LonePairCounter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.formats.MolExporter;
import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolBond;
import beldetia.struc.RxnMolecule;
import beldetia.struc.sgroup.DataSgroup;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Detects all possible tautomeric forms of a molecule. Calculates charge distribution and reorganizes bonds in dissociable by applying the
 * oxidation-reduction theory. Treats delocalized structures (tries to draw all possible resonant forms). Prepares molecular
 * data for latent tautomer detection.
 * Perceives possible tautomers of a structure: determines the donor and
 * acceptor atoms between which protons can move.
 * Finds donor and acceptor atoms for tautomer generation and filters them. Donors and heteroD are
 * parallel arrays of length dCount, and Acceptors and heteroA are parallel arrays of length
 * aCount; every method that resizes one array of a pair resizes the other to match.
 *   It holds the tautomer tables (paths, charges, hydrogen, electron, lone pair and radical counts)
 *   and turns the stereo information of the input molecule into the stereo flags of the results.
 * Rows of the per-tautomer arrays are indexed by tautomer; columns are the donor/acceptor slot, 0
 * to dCount + aCount - 1. tECount alone is indexed by atom.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class Tautomerization {
    boolean aromatizalj = true;
/**
 * Molecule for tautomeric analysis
 */
private Molecule inputMol;
public static final String SGROUP_PROPERTY_NAME = "BEC";
public static final String ELECTRON_SEPARATOR = "e";
public static final String DEUTERIUM_SEPARATOR = "D";
public static final String TRICIUM_SEPARATOR = "T";
private MProgressMonitor progressMonitor = null;
Molecule mol; //storage for different local versions of a molecule object
Molecule oMol; //Molecule of OxidationReduction Theory
Molecule neutraloMol;
MolAtom[] atomArray; //atom objects from "mol" molecule
MolAtom[] oAtoms; //pointers to the atom objects in oMol
int[] atomIndexMap;
Interaction HBDA; //HBondDonorAcceptor object
//partial charge (BEC) calculation on the basis of OxidationReduction Theory
private Charge charge; //Charge object, contains calculation algorithm
private PolarGroups polarGroups;

private boolean criticalError; //flag for exception handling
private RingAnalyzer rings; //enumerates ring info
private Ionizer ionizer; //for basic pka calculation -->mainProtonationIndex
LonePairCounter LPc; //counts "free" electron pairs on atoms
DearomatizePlus DP; //for dearomatization
CanonicTautomer canT; //for canonic tautomer generation
CanonicTautomer canonicTautomer;
CanonicResonant canonicResonant;
int[][] cHtab; //HBindex matrix
int[][] ocHtab; //copy of HBindex matrix (needed for Hdonor/acceptor calculations)
int[] Acceptors; //initial acceptor sites
int[] Donors; //initial donor sites
int[] DonAcc; //(de)protonable sites
int dCount; //donor count
int aCount; //acceptor count
protected int[][] tAtoms; //tautomericAtoms
protected int[][] tPath; //path between two tautomerization atoms
protected int[][] latentPath; //latent tautomerization path
int atomCount; //number of Atoms (before hydrogen suppresson)
int[] sumTautomer; //vector for tautomeric types (numeric code)
int tautomerCount; //number of potential tautomers
int latentTauCount; //number of latent tautomers
int sphereSize; //cross conjugation sphere size size
int[][] di; //2D matrix for hb pathlength calculation
int[] delocAble; //delocalization info vector-->1:sign of sp2 aromatic atoms
int[] sAtom; //start atom info
int[] aAtom; //aim atom info
int[][] tCharge; //tautomerized molecule's charge vector (fixed template)
int[][] tHCount; //tautomerized molecule's explicit H count vector
int[][] tExpHCount; //tautomerized molecule's exp. and implicit H difference
int[][] tECount; //tautomerized molecule's unpaired electron count
int[][] tLPCount; //tautomerized molecule's free electron pair count
int[][] tRCount; //tautomerized molecule's radical count
int[][] implicitRCount; //implicit molecule's radical count
int[][] initBonds; //connection matrix for the tautomers
String[] tSmiles;  //SMILES array for the tautomers
int[] tExist; //status vector-->1:is a potential tautomer (did not exist yet)
int[] initCharge; //initial charge vector of the molecule
int[] initHCount; //H count vector
int[] hydrogenType; //numeric codes of H substituents on acceptor atom sites
int[] initECount; //ECount vector
int[] initLPCount; //LPCount vector
int[] initRCount; //Radical count vector
int[] gn; //groupnumber
int[] nbCount; //number of neighbours
int[] protonC; //Protnum vector
double[] mass; //atommass vector
int[] donorType; //Donor group vector
int[] acceptorType; //Acceptor group vector
int[] notSpontanDonor; //1-->unbiasedtautomerizable atoms vector
int[] biasedDonor; //biased donor flags
int[] notSpontanAcceptor; //1-->>unbiased acceptor site vector
int[][][] tCtab; //HBConnetivityTab
int[][][] tBtab; // bond tables for each tautomer (CTab)
int aSize; //ChemicalElements arraySize
int actMultiplicity; //Spinmultiplicity

// NaN means no pH is set, and getTCount then applies no dominant-form correction.
double pH = Double.NaN; //pH of TautomerDestibution
double calcStatus; //measures the status of tautomerization calculation
// Marker value for empty entries in the integer tables.
final int EMPTY = -100;
final int UNKNOWN = -1;
final int KNOWN = 1;
//aromatic bond
final int DELOCABLE = 1;
final int DONOR = -1;
final int ACCEPTOR = 1;
final int NOTEXIST = -1;

//TAUTOMERCODES1-5
final int SIMPLETAUTOMER = 1;
final int COMBINEDTAUTOMER = 2;
final int LATENTTAUTOMER = 3;
final int XXXH = 100000; //100*1000--headerCode
final int HT = 10;
// Upper limit on reported tautomers; getTCount clamps tautomerCount to it.
int Tmax = 5000;
boolean tauStop;
boolean latentTauStop;
boolean baseTautomer;
boolean latentTautomer;
boolean latentTCreation;

boolean restrict; //flag if rational restrictions to be used
boolean OpenChine;
boolean chargeFlag;
boolean falseTautomer;
boolean commonParentAtom;
boolean DDorAACouple;
boolean allowPosResonance; //flag for decision if AtomBased resonance type allowed on positively multivalent weak basic N atoms
boolean radicalExist; //flag for if at least one radical type point exist within the molecule
boolean TauCreated; //true if tautomer created with setHatomtemplate
boolean itStep; //check if mol marked as iterative step in mol generation is true
boolean methylDonor; //protect methyl donor from the final H count increase
boolean postFilterStep; //post filtering stage of structure generation (check if a new resonant form (written in
//mol) is already written in tableMolt)
boolean resChgCalc; //optim, if resonant charges should be calculated

int ActDonorType;
int ActAcceptorType;

//coupleType for resonance calculation
final int RADICAL = 1; //RadCoupleCode
final int BOND = 2;
final int LP = 3; //starter lone pair site
final int HOLE = 4;
final int HOLELP = 5;
final int RADLP = 6; //resonance site is a lone pair
final int RADRAD = 7; //resonance site is a radical
final int RADJUMP = 8;
final int LP_RADJUMP = 9;

final int MAXMULTIPLICITY = 6;

boolean chargeResonance = true; //flag for decision if chargeResonance to be used or igonored
boolean allowSymmetryFiltering = true;
boolean getResStructures = false; //flag if resonant structures needed or not
boolean getMajorRestructures = true; //flag if only major resonant structures are needed or not
boolean storeAtomIndex = false; //flag for storing atom mapping info
boolean dominantTautomerization = false; //flag for retaining dominant tautomers during calculation

int fixBondType;
int crossAtom;
int mainPath;
int parentT1;
int parentT2;
int tautomerType; //code for tautomer type-->1:simpleTautomer; other numbers-->see above
int tCount; //tautomer counter index
int degCount = 0; //degenerate tautomer counter index
int[] IslandIndex; //vector for tautomerization island indices

// Returned by isParentOfCanonicalStructureConserved; it is separate from canonicParentProtected,
// which the setter changes.
boolean CanonicalParentConserved = true; //parent molecule is recreated(false) or not(true)

boolean canTaur;
boolean canReso;

double[] tauRatio;
int[][] tauND;

//>>>>>>>>>>>>>>>>>>>>>>>>>> TAUTOMER DISTRIBUTION ANALYSIS >>>>>>>>>>>>>>>>>>>>>>>>>
//Tautomers Calculate Distribution
double[] tauDist; //tautomerFraction
int[] tauDistOrder; //desc order at tautomer molecules

boolean majorTautomericFormAvailable;  //marks if MajorTautomerized Matrix is available
boolean pHTauDistAvailable; //marks if Tautomer distribution at different pH matrix is created
boolean dominantTauDistCalc = false;
double tauMinValue = 1.0E-5; //lower limit for major tautomers

//Tautomer distribution at different pH
double pHLower = 0; //lower limit for pH scanning (default is 0pH)
double pHUpper = 14; //upper limit for pH scanning (default is 14pH)
double pHStepSize = 1; //pH step size (default is 1pH)

double[] pHPoints = null; //query case
int pHStepCount;

double[][][] pHTauDistVal; //tautomer values at different pH points

Molecule[][] pHTauDistMol; //tautomer structures at different pH points
int[][] pHTauDistInfo;

int[] shortTauIndex;

//count of multiple used tautomers
int sumMspCount; //number of degenarates
int sumTauRatioCount; //number of tautomers
int domTauCount; //number of major tautomers

//atom symmeryInfo
boolean molSymmetry;
int[] atomSymInfo;
int[] daSymInfo; //for DA atoms only

// Used as the default per-atom path length in spl and passed on to canonic tautomer generation.
int pL = 4; //default pathLength is 4
boolean applyPathLengthCriteria = true;

// Tolerance on the pKa difference between protonation and deprotonation in multi-site cases.
final double mpKaTol = 17; //prot/deProt multiMS pKaDiff tolerance

int chgCount; //number of charged atoms in the molecule

protected boolean protectExpH = true;
boolean protectAromacity = true;
boolean oneCR4Allowed = false; //flag if one tetravalent carbon-radical allowed during tau generation
boolean protectCharge = true;
boolean excludeAntiAromaticity = true; //new aromatic structures are filtered, if(charge > 0) in 4n+2 structures
boolean protectRadicalCount = true;
boolean impHFlag = true;

int AraOx; //number of delocalized atoms could be oxidized here
int actRInd;

boolean tauError;
boolean structError;

int[] scIndx;

double[] tauScore;

// When true, canonic and resonant calculations get a copy of the molecule instead of the molecule
// itself.
boolean canonicParentProtected = true;

boolean canonicType = false;

// Per-type limits for simple, combined and latent tautomers; setMaxAllowedTauTypeCount changes all
// three.
int sMax = 200;
int combMax = 200;
int latMax = 200;
boolean sTStop;
boolean cTStop;
boolean lTStop;

int exclAra; //value from excludeAra
int araCount;
int[] exAra; //helps ignoring fuzed rings
int[] oddAra;
int exclAli; //value from excludeAli
int[] exAli;
int[] heteroD; //flag for donor tautomer sites in delocalized ring (helps delocalized ring structure generation)
int[] heteroA;

int[] araIsland; //aromatic ring related islands;
int[] protectedDB;
int[] parityOfAtom;

int[] wux; //resonant parity
int[] wuxType; //wux-type of the atom

final int TetraWavy = 1;
final int UnspecEZ = 2; //not marked EZ bond as incorrect stereocenter
final int CorT = 3;
final int CrossX = 4;

boolean tSearch;
boolean insulatorAtom;

int tauCoupleType;
final int SIMPLE = 1;
final int COMB = 2;
final int LATENT = 3;

int islandCount; //count of restricted tautomerization branches

boolean protectCisTransinfo = false;
boolean excludeChiralCenters = false; //true, if tetrahedral chiral centers needed to be defined in the molecule
boolean genericCalc; //this flag just true, if molecule is prepared for generic calculation in createGenericTautomer function
boolean excludeStrictChiralCenters = false; //true, if tetrahedral chiral centers needed to be defined in the molecule

int[] lAra;
int[] CAtIndx;
int[] indxShift;
int[] newOldIndexMap; //storage for the atom index conversion between mol and oMol
int[] oldNewIndexMap; //storage for the atom index conversion between mol and oMol
int[] aA;
int[][] tauCouples;
int[] initExpHCount;
int actAraCount;

boolean ketenAllowed = true; //true, if ketene-like structures may be generated

//## Protect FG
boolean protectStableGroups = false;
//## multiSite protective flag for carbonic acid type structure
boolean protectEsterGroups = true;

boolean protectAmideGroups = false; //true, if RC(=O)NHR groups will be treated as stable FG-s

//## multiSite Protective Flag for Sulfur acid derivatives
boolean protectSulfuracidGroups = false; //true, if -SO3H, -S(=O)2H groups will be treated as stable FG-s
boolean protectCOOH = false; //true, if -COOH groups will be treated as stable FG-s

boolean protectAraDiaza = false; //false, charged structures allowed on any aromatic (not protected) ring
boolean stdCanonic = false; //true, if standard canonic formulas needed to be generated
boolean resonanceRecomended;
boolean oMolNeutralized;
boolean noResonant;

boolean molAbsStereo;
int expHCount;

boolean partialNeutralization = false; //t, only chg cat goes to neutralized form

boolean showWigglyBond = true;

boolean protectKekuleForm = false; //t, original kekule-form is protected @dearomatization)

boolean ringChainTau = true; //false, if ring-chain tautomerization is forbidden

int tRingCount;
int tRIndex;
int actAtomIndx; //helps getting back atom index in ringChainTau generation
int[][] ringTauInfo; // [actNum][4] //atom/hydrogen/cross/mainPathIndex
int[][] ringTauCounter;
int[] rsize;

boolean ringTauStep = false;

int actRingLpAtom;
int actRing;
int actTindex;
private int[] aza;

int[] spl;

boolean ratTau = false;
boolean[] osetting;
int opL;

boolean allTau = true;

private boolean isProtein = false;

private boolean canResCanTaur = false;

Molecule actLatent;

boolean latentAtomCheck = false;
int actLatentAtom;
boolean latentAtomBlocked;
boolean exAD;

int[] exADCouples;
int[] vv;

boolean resonantMsFilltering;

int[] TdegCount;
boolean oddDist;
int actCCount;

boolean ChangeYlide = false; //if true, positive ylide can be formed also onto lateral (outside of main) carbon (practicly onto methyl sufrace)

int isoStericIndex; //restores protonation order from 0 to n
boolean majorTauSearching = false;

public void setProtectKekuleForm(boolean protectKekuleForm) {
	this.protectKekuleForm = protectKekuleForm;
}

public int[] getNewOldIndexMap() {
	// After a critical error the index maps are reported as null rather than possibly stale
	// arrays.
	if (getCriticalErrorFlag()) {
		return null;
	}
	return newOldIndexMap;
}

public int[] getOldNewIndexMap() {
	// Returns null after a critical error, matching getNewOldIndexMap.
	if (getCriticalErrorFlag()) {
		return null;
	}
	return oldNewIndexMap;
}

/**
 * Sets index mapping for multi component molecules. Needed by canonic structure generation.
 *
 * @param fragCatIndx     protection data for fragments
 * @param numComp         component count
 * @param bigSize         total length of the fragment index data
 * @param components_atom atom counts of the fragments
 */
private void setMultiCatIndex(final int[][] fragCatIndx, final int numComp, final int bigSize, final int[] components_atom) {
	// Joins the per-fragment index arrays into one array. Each fragment's entries are shifted by
	// the total atom count of the fragments before it. For example, with fragments of 3 and 4
	// atoms, entry 0 of the second fragment becomes 3. bigSize must equal the sum of the fragment
	// array lengths, or the copy runs past the end.
	CAtIndx = new int[bigSize]; //catProtIndex for input mol

	for (int f = 0, sh = 0, sh2 = 0; f < numComp; ++f) {
		for (int t = 0; t < fragCatIndx[f].length; ++t, ++sh) {
			CAtIndx[sh] = fragCatIndx[f][t] + sh2;
		}

		sh2 += components_atom[f];
	}
}

//for generic structure generation         
/**
 * Generates generic tautomeric form for the molecule given at setMolecule.
 * @return generic structure
 */
public Molecule createGenericTautomer() {

	// The work is done on a copy, so splitting into fragments does not touch mol.
	Molecule Bgeneric = mol.cloneMoleculeWithDocument();
	Molecule genericTaur = new Molecule();
	Molecule V;
	MoleculeGraph[] components_mol; //building blocks of the molecule
	MoleculeGraph A;

	if (isProtein) {
		// Protein-sized input is returned as an unmodified copy.
		return Bgeneric;
	}

	int numComp = Bgeneric.getFragCount();

	if (numComp > 1) {
		int[][] fragCatIndx = new int[numComp][]; //catProtIndex for the dissolved molecular fragments
		int[] components_atom = new int[numComp];
		int bigSize = 0; //atomcount of molFrag
		components_mol = Bgeneric.findFrags(Molecule.class);
		A = components_mol[0];

		for (int f = 0; f < components_mol.length; ++f) {
			V = createGenericTautomerMain((Molecule) components_mol[f]);

			// After a failed calculation, CAtIndx is rebuilt from the fragment's atom count before
			// it is read below.
			if (criticalError) {
				initCatIndex(V.getAtomCount());
			}

			// Fragments are fused in the order findFrags returns them. components_atom records the
			// same order, and setMultiCatIndex uses it to offset indices.
			genericTaur.fuse(V);
			components_atom[f] = V.getAtomCount();
			// CAtIndx is read after each fragment's calculation, so it must hold that fragment's
			// index data here. Its length adds to bigSize for the merged array.
			bigSize += CAtIndx.length;
			fragCatIndx[f] = new int[CAtIndx.length];
			fragCatIndx[f] = CAtIndx;
		}

		setMultiCatIndex(fragCatIndx, numComp, bigSize, components_atom);
		//catProtIndex of the molecule fragment
		return genericTaur;
	} else {
		return createGenericTautomerMain(Bgeneric);
	}
}

private Molecule createGenericTautomerMain(final Molecule fragment) {
	Molecule V;
	//setting rigor
	boolean Protect = protectEsterGroups;
	boolean tempParity = protectCisTransinfo;
	boolean aromacity = protectAromacity;
	boolean antiAroma = excludeAntiAromaticity;
	boolean exclude = excludeStrictChiralCenters;

	protectEsterGroups = false;
	protectCisTransinfo = false;
	protectAromacity = false;
	excludeAntiAromaticity = false;
	excludeStrictChiralCenters = false;

	genericCalc = true;
	// Each fragment is passed through setMolecule, so mol ends up referring to this fragment.
	// After a multi-fragment call, mol holds the last fragment processed, not the whole input.
	setMolecule(fragment);
	initCalc();
	if (this.criticalError) {
		return fragment;
	}

	setTauIslands();
	// With at least one tautomerization island, the result carries data S-groups. Otherwise the
	// molecule gets explicit hydrogens and, if aromatizalj is set, is aromatized.
	if (islandCount != 0) {
		createDataSgroups();
		V = oMol;
	} else {
		setExplicitHydrogens(oMol, -1);

		if (this.aromatizalj) {
			oMol.aromatize(2);
		}
		V = oMol;
	}

	genericCalc = false;
	protectEsterGroups = Protect;
	protectCisTransinfo = tempParity;
	protectAromacity = aromacity;
	excludeAntiAromaticity = antiAroma;
	excludeStrictChiralCenters = exclude;

	return V;
}

public void setPartialNeutralization(boolean partialNeutr) {
	this.partialNeutralization = partialNeutr;
}

public void setTauMinValue(double minVal) {
	tauMinValue = minVal;
}

/* ------------------------------------------------------- CANONIC TAUTOMER  */

private void dearomatize(final Molecule actMol, final Molecule kM) {
	if (kM != null) {
		// The stored Kekule bond pattern is applied before dearomatization only when kM is given
		// and Kekule form protection is on.
		if (this.protectKekuleForm) {
		    setKekuleBondPattern(actMol, kM);
		}
	}

	actMol.dearomatize();
}

public Molecule createCanonicTautomer() {
	Molecule V;
	MoleculeGraph[] components_mol; //building blocks of the molecule
	MoleculeGraph A;

	Molecule Bcanonic = mol.cloneMoleculeWithDocument();
	Molecule canonicTaur = new Molecule();

	int[][] fragCatIndx;
	int fragCount; //number of components
	int[] components_atom; //building atom blocks

	if (isProtein) {
		// Protein-sized input is returned as an unmodified copy without canonization.
		return Bcanonic;
	}

	fragCount = Bcanonic.getFragCount();

	if (fragCount > 1) {
		fragCatIndx = new int[fragCount][]; //catProtIndex for the dissolved molecular fragments
		components_atom = new int[fragCount];
		int bigSize = 0; //atomcount of molFrag
		components_mol = Bcanonic.findFrags(Molecule.class);
		A = components_mol[0];

		for (int f = 0; f < components_mol.length; ++f) {
			V = generateCanonicTautomer((Molecule) components_mol[f]);

			if (tauError) {
				initCatIndex(V.getAtomCount());
			}

			// A null result falls back to the unchanged fragment, so the fused molecule still has
			// every component.
			if (V == null) {
				canonicTaur.fuse(components_mol[f]);
				components_atom[f] = components_mol[f].getAtomCount();
			} else {
				canonicTaur.fuse(V);
				components_atom[f] = V.getAtomCount();
			}

			bigSize += CAtIndx.length;
			fragCatIndx[f] = new int[CAtIndx.length];
			fragCatIndx[f] = CAtIndx;
		}

		setMultiCatIndex(fragCatIndx, fragCount, bigSize, components_atom);
		//catProtIndex of the molecule fragment
		return canonicTaur;
	} else {
		Molecule V1;
		V1 = generateCanonicTautomer(Bcanonic);

		return V1;
	}
}

private Molecule generateCanonicTautomer(final Molecule actMol) {
	canTaur = true;
	setRatTauConditions(true);

	canonicTautomer = new CanonicTautomer();

	// When the parent is protected, the canonic calculator receives a copy, so the fragment passed
	// in is not the object it works on.
	if (canonicParentProtected) {
		canonicTautomer.setMolecule(actMol.cloneMoleculeWithDocument());
	} else {
		canonicTautomer.setMolecule(actMol);
	}

	canonicTautomer.setCanonicType(this.canonicType);
	canonicTautomer.setTautomerPathLengthCriteria(this.pL);
	canonicTautomer.setWigglyBondVisibility(this.showWigglyBond);
	canonicTautomer.protectAmideGoups(protectAmideGroups);
	canonicTautomer.protectAraDiaza(protectAraDiaza);
	canonicTautomer.protectSulfurAcidGroups(protectSulfuracidGroups);
	canonicTautomer.protectCOOHGroups(protectCOOH);
	canonicTautomer.setRatTauFlag(ratTau);

	// Standard canonic mode always disables ketene formation and overrides ketenAllowed.
	if (stdCanonic) {
		canonicTautomer.setKetenFormationAllowed(false);
	} else {
		canonicTautomer.setKetenFormationAllowed(this.ketenAllowed);
	}

	canonicTautomer.setStdCanonicFlag(stdCanonic);

	canonicTautomer.setParentOfCanonicalStructureConserved(canonicParentProtected);
	canonicTautomer.setPartialNeutralization(partialNeutralization);
	canonicTautomer.protectAromaticAtomCount(this.protectAromacity);
	canonicTautomer.protectAntiAromaticAtomCount(this.excludeAntiAromaticity);
	canonicTautomer.excludeChargedAtoms(this.protectCharge);
	canonicTautomer.protectCT(this.protectCisTransinfo);
	canonicTautomer.excludeStrictChiralCenter(this.excludeStrictChiralCenters);
	canonicTautomer.excludeChiralCenter(this.excludeChiralCenters);
	canonicTautomer.calcCanonicalTautomer();
	// tauError reflects only the most recent canonic run. For several fragments, each run
	// overwrites the previous value.
	tauError = canonicTautomer.getCriticalErrorFlag();

	setRatTauConditions(false); //important!

	Molecule canon = canonicTautomer.getCanonicalTautomer();

	// CAtIndx is replaced with this fragment's index data. createCanonicTautomer reads it right
	// after this call.
	CAtIndx = canonicTautomer.getcatIndx();   //tau index ready

	return canon;
}

/* ------------------------------------------------------- CANONIC RESONANT  */
protected Molecule createCanonicResonant() {
	canonicResonant = new CanonicResonant();

	// With the parent protected, the resonance calculator works on a copy of mol.
	if (canonicParentProtected) {
		canonicResonant.setMolecule(mol.cloneMoleculeWithDocument());
	} else {
		canonicResonant.setMolecule(mol);
	}

	canonicResonant.setParentOfCanonicalStructureConserved(canonicParentProtected);
	canonicResonant.calcCanonicalResonant();
	// This overwrites the flag set by any earlier canonic tautomer run.
	tauError = canonicResonant.getCriticalErrorFlag();

	return canonicResonant.getCanonicResonant();
}

/* ------------------------------------------------------- STANDARD TAUTOMER   */

public Molecule createStandardTautomer() {
	Molecule stdTauomer;

	int oldPathLimit = this.pL;
	boolean oldwigglyBond = this.showWigglyBond;
	this.showWigglyBond = true;
	boolean oldKetenflag = this.ketenAllowed;
	// Standard tautomers always use path length 4, no ketene formation and visible wiggly bonds,
	// whatever the caller set.
	this.pL = 4;
	this.ketenAllowed = false;
	protectAmideGroups = true;
	protectAraDiaza = true;
	protectSulfuracidGroups = true;
	protectCOOH = true;
	stdCanonic = true;

	stdTauomer = createCanonicTautomer();
	this.pL = oldPathLimit;
	this.showWigglyBond = oldwigglyBond;
	// These four flags and stdCanonic are left false after the call, whatever they were before.
	// Only pL, showWigglyBond and ketenAllowed get their saved values back.
	protectAmideGroups = false;
	protectAraDiaza = false;
	protectSulfuracidGroups = false;
	protectCOOH = false;
	stdCanonic = false;
	this.ketenAllowed = oldKetenflag;

	return stdTauomer;
}

private void setStandardPathLength() {
	//tauloop specific
	spl = new int[dCount + aCount];

	for (int i = 0; i < dCount; i++) {
		int DAatom = getDonAccAtom(i);
		spl[i] = pL;
		// Ring carbon donors (proton number 6) get a path length of 2; all other donors get pL.
		// Donors take spl indices 0 to dCount-1, and acceptors follow at dCount onward.
		if (protonC[DAatom] == 6 && charge.isInRing()[DAatom]) {
			spl[i] = 2;
		}
	}

	// Every acceptor slot uses the general path length pL.
	for (int i = dCount; i < spl.length; i++) {
		spl[i] = pL;
	}
}

/** @return true, if ring-chain tautomerization is approved */
public boolean isRingChainTauotmerizationAllowed() {
	return ringChainTau;
}

/** Sets rule for ring-chain tautomer generation
 * @param f boolean switch (false->ring-chain tautomerization is forbidden)
 * */

public void setRingChainTautomerizationAllowed(boolean f) {
	ringChainTau = f;
}

/** Sets if ketene-like structures are allowed to be generated as tautomerizable sites into molecule
 * @param flag (true-> ketene-formation is allowed)*/
public void setKetenFormationAllowed(boolean flag) {
	ketenAllowed = flag;
}

/** Sets if all mutually interactive tautomerizable atoms are included into tautomerization calculation
 * @param flag (false-> tautomerization is limited to work at tautomerizable hetero atoms only)*/

public void setRationalTautomerGeneration(boolean flag) {
	ratTau = flag;
}

//## To protect Fg
public void setProtectStableGroups(final boolean stableFgs) {
	protectStableGroups = stableFgs;
}

//## multiSite protective flag for carbonic acid type structure
public void setProtectEsterGroups(final boolean setProtect) {
	protectEsterGroups = setProtect;
}

//## multiSite protectiveFlag for Amide type structure
public void setProtectAmideGroups(final boolean setProtect) {
	protectAmideGroups = setProtect;
}

//## multiSite protectiveFlag for Ara type diazo structures
public void setProtectAraDiaza(final boolean setProtect) {
	protectAraDiaza = setProtect;
}

//## multiSite protective folag for sulfuric acid derivatives
public void setProtectSulfurAcidGroups(final boolean setProtect) {
	protectSulfuracidGroups = setProtect;
}

//## standard canonic formula flag
public void setStdCanonicFlag(final boolean setStd) {
	stdCanonic = setStd;
}

//## multiSite protective folag for COOH group
public void setProtectCOOHGroups(final boolean setProtect) {
	protectCOOH = setProtect;
}

/** If true, all tetrahedral stereo centers are protected during canonic tautomer generation.
 * */
public void setProtectAllTetrahedralStereoCenters(final boolean iniVal) {
	excludeChiralCenters = iniVal;
}

/** If true, labeled tetrahedral stereo centers are protected in canonic tautomer.
 * */
public void setProtectLabeledTetrahedralStereoCenters(final boolean iniVal) {
	excludeStrictChiralCenters = iniVal;
}

/** If true, cis-trans bonds will be protected in canonic tautomer.
 * */
public void setProtectDoubleBondStereo(final boolean grasp) {
	protectCisTransinfo = grasp;
}

/** If true, canonical parent structure will always conserved with saved changes
 * */

public void setParentOfCanonicalStructureConserved(final boolean valCannonParent) {
	canonicParentProtected = valCannonParent;
}

/** Sets canonization rule for main tautomerization branch
 * @param setCan canonic type flag
 * */
public void setCanonicTautomerType(boolean setCan) {
	canonicType = setCan;
}

/** Sets tautomerization path length criteria (default value is 4)
 * @param pathLength path length
 * */
public void setTautomerPathLengthCriteria(final int pathLength) {
	pL = pathLength;
}

/** Decides if wiggly bonds are shown on stereo centers <b>during Canonic and Standard Tautomer
 * calculation</b>.
 * @param visible true, if wiggly bonds are shown
 * */

public void setWigglyBondVisibility(boolean visible) {
	showWigglyBond = visible;
}

/** Returns if canonic structure has a conserved parent structure
 * @return boolean
 * */
public boolean isParentOfCanonicalStructureConserved() {
	return CanonicalParentConserved;
}

/** Sets <i>beldetia.common.util.MProgressMonitor</i> for progress monitoring.
 @param progressMonitor the monitor
 */
public void setProgressMonitor(final MProgressMonitor progressMonitor) {
	this.progressMonitor = progressMonitor;
}

/**
 * Sets molecule to calculate with.
 *
 * @param molecule molecule to calculate with
 */
public void setMolecule(Molecule molecule) {
	// The molecule is stored without copying.
	this.mol = molecule;
	inputMol = this.mol.cloneMoleculeWithDocument();

	isProtein = isProtein(this.mol);
}

public static final boolean isProtein(final Molecule molecule) {
	// All three must hold: PDB input format (case ignored), more than 500 atoms and a dimension
	// above 2. Such molecules skip the tautomer calculations. The create methods return an
	// unmodified copy, and getTCount returns 1.
	return "pdb".equalsIgnoreCase(molecule.getInputFormat()) && molecule.getAtomCount() > 500 && molecule.getDim() > 2;
}

public void setRowInputMolecule(final Molecule inputMolT) {
	inputMol = inputMolT.cloneMoleculeWithDocument();
}

/**
 * Returns count of tautomeric forms.
 *
 * @return number of tautomeric forms. 
 */
public int getTCount() {
	if (isProtein) {
		return 1;
	}

	int dT = 0; //degenerate tautomer in dominant-calc case
	int tempRCount = 0;

	if ((ringChainTau)) {
		tempRCount = tRingCount;
	}
	// One form is taken off only for a dominant calculation at a set pH whose distribution is
	// ready. This correction never applies when no tautomer was found.
	if (this.dominantTautomerization && !Double.isNaN(pH) && pHTauDistAvailable) {
		dT = -1;
	}

	if (tautomerCount >= 1) {
		if (tautomerCount > Tmax) {
			tautomerCount = Tmax;
			// The count is capped at Tmax, and the tautomerCount field itself is clamped as a side
			// effect. The extra 1 counts the starting molecule. For example, with 3 tautomers, 2
			// ring-chain forms and dT of -1, the result is 3 + 1 - 1 + 2 = 5.
			return Tmax + 1 + dT + tempRCount;
		} else {
			return tautomerCount + 1 + dT + tempRCount;
		}
	} else {
		// With no tautomers, only the starting molecule and any ring-chain forms are counted.
		return 1 + tempRCount;
	} //only starter one
}

/** Returns number of degenerate tautomers
 * @return number of degenerate tautomers
 * */
public int getDegenerateTCount() {
	return degCount;
}

public void setApplyPathLengthCriteria(final boolean applyPathLengthCriteria) {
	this.applyPathLengthCriteria = applyPathLengthCriteria;
}

/** Defines exp. & implicit H interconversion.
 * @param protectExpH boolean
 * */

public void protectExplicitHydrogens(final boolean protectExpH) {
	this.protectExpH = protectExpH;
}

/** Returns actual state of the explicit H protective flag
 * @return protectExpH boolean
 * */
public boolean getExplicitHFlag() {
	return protectExpH;
}

public void protectAromaticity(final boolean arom) {
	protectAromacity = arom;
}

public void protectCharge(final boolean prot) {
	protectCharge = prot;
}

protected void protectRadicalCount(final boolean radCount) {
	protectRadicalCount = radCount;
}

public void excludeAntiAroma(boolean antiAroma) {
	excludeAntiAromaticity = antiAroma;
}

/** Sets maximal choice of tautomer for each tautomerization type
 * @param simpleT simple tautomer
 * @param combT combined tautomer
 * @param latT latent tautomer
 * */
protected void setMaxAllowedTauTypeCount(final int simpleT, final int combT, final int latT) {
	sMax = simpleT;
	combMax = combT;
	latMax = latT;
}

public void setSymmetryFiltering(final boolean symFilt) { //default is true
	allowSymmetryFiltering = symFilt;
}

public void setResonantCalc(final boolean val) {
	getResStructures = val;
}

//resonant charge calc switcher 
public void setResChargeCalc(final boolean val) {
	resChgCalc = val;
}

public void setMajorResonantCalc(final boolean majorRes) {
	getMajorRestructures = majorRes;
}

public void setTakeDominantTautomers(final boolean major) {
	dominantTautomerization = major;

	// Turning dominant tautomerization on also enables rational tautomer generation. Turning it
	// off leaves ratTau as it was.
	if (dominantTautomerization) {
		ratTau = true;
	}
}


     // =================
    // Boolean setters and getters
    public void setTakeMajorTautomer(boolean flag) {
        majorTauSearching = flag;
    }

    /** Sets the flag for storing the index mapping between the original molecule and
     * the implicitized molecule.
     */
    public void setStoreAtomIndex(boolean flag) {
        storeAtomIndex = flag;
    }

    public int[] getAtomIndexMap() {
        return atomIndexMap;
    }

    // =================

    public void setpH(double pH) {
        this.pH = pH;
    }

    public void setMaxSpeciesCount(int fluenceMaxSpecies) {
        // Stores one less than the requested count, so 100 gives Tmax 99.
        Tmax = fluenceMaxSpecies - 1;
    }

    public boolean getCriticalErrorFlag() {
        // HBDA is created only in calcDonorAcceptorSites. When initCalc stopped before reaching
        // it, the flag set there (tauError) is reported instead of criticalError.
        if(HBDA != null)
            return criticalError;
        else
            return tauError;
    }
    
    public void setCriticalErrorFlag(boolean flag) {
        criticalError = flag;
    }

    protected void setCanTaur(boolean flag) {
        canTaur = flag;
    }

    protected void setCanReso(boolean flag) {
        canReso = flag;
    }

    /**
     * Index tautomerCount stands for the input form, rebuilt from oMol; lower indices are
     * generated tautomers. For proteins only index 0 yields a molecule, and every other index
     * gives null.
     */
    public Molecule getTMolecule(int index) {

            if (isProtein) {
                if (index == 0) {

                    Molecule mol1 = mol.cloneMoleculeWithDocument();
                    return mol1;
                } else {
                    return null;
                }
            }

        if (getCriticalErrorFlag()) {
            return null;
        }

            if (ringChainTau) {
                index = calcParentTauIndex(index);
                actTindex = index;
            }

           // When pH is set but no pH distribution is available, nothing is returned here and the
           // index is resolved by the generic path below.
           if (dominantTautomerization && !Double.isNaN(pH)) {
            if (pHTauDistAvailable && tautomerCount > 0) {
                return getpHTauMolecule(shortTauIndex[index]);
            }
        } else if (dominantTautomerization && majorTautomericFormAvailable) {
            if (tautomerCount > 0) {
                index = shortTauIndex[index];
            } else if (tautomerCount == 0) {
                if (isRxnMolecule()) {
                    setInputCatIndex();
                    return inputMol;
                }

                Molecule mol1 = this.oMol.cloneMoleculeWithDocument();
                if (protectExpH) setExplicitHydrogens(mol1, -1); 
                setWigglyBond(mol1);
                return mol1;
            }
        }
       
        // With no tautomers and no ring-chain handling, inputMol itself is returned rather than a
        // copy, so changes made by the caller reach this object.
        if (tautomerCount == 0) {
            if (!ringChainTau) {
                setInputCatIndex();
                return inputMol;
            } else {
                if (getRingTauFlag()) {
                    Molecule mol1 = this.oMol.cloneMoleculeWithDocument();
                    createRingChainTautomers(mol1,-1);
                    if (protectExpH) setExplicitHydrogens(mol1, -1);
                    setWigglyBond(mol1);
                    return mol1;
                }
            }
        }

        // Each call adds an equal share, so tautomerCount calls add 25 in total; with 50 tautomers
        // each call adds 0.5.
        incProgressValue(25.0 / tautomerCount);

        if (allowSymmetryFiltering) {
            if (index == tautomerCount) {
                Molecule mol1 = this.oMol.cloneMoleculeWithDocument();
                if(getRingTauFlag()) createRingChainTautomers(mol1,-1);
                if (protectExpH) setExplicitHydrogens(mol1, -1);
                setWigglyBond(mol1);
                return mol1;
            } else {
                return createTMolecule(tExist[index], true);
            }
        } else {
            if (index == tautomerCount) {
                Molecule mol1 = this.oMol.cloneMoleculeWithDocument();
                if(getRingTauFlag()) createRingChainTautomers(mol1,-1);
                if (protectExpH) setExplicitHydrogens(mol1, -1);
                return setWigglyBond(mol1);
            } else {
                return createTMolecule(index, true);
            }
        }

    }

    /**
     * Falls back to the unfiltered index when no filter table exists or the index lies outside it.
     */
    public int getSymmetriFillteredIndex(int indx) {
        int idx = indx;
        try {
            if (tExist == null) {
                idx = indx;
            } else {
                idx = tExist[indx];
            }
        } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            idx = indx;
        }
        return idx;
    }

    /**
     * Mirrors the index resolution of getTMolecule without building a molecule. It returns -1 for
     * the input form. In the pH branch the shortTauIndex entry is returned as is, with no tExist
     * lookup.
     */
    private int getConvertedTauIndex(int indx) {
        int tIndx = indx;
        if (dominantTautomerization && !Double.isNaN(pH)) {
            if (pHTauDistAvailable && tautomerCount > 0) {
                tIndx = shortTauIndex[indx];
                return tIndx;
            }
        } else if (dominantTautomerization && majorTautomericFormAvailable) {
            if (tautomerCount > 0) {
                indx = shortTauIndex[indx];
            }
        }

        if (allowSymmetryFiltering) {
            if (indx == tautomerCount) {
                return -1;
            } else {
                tIndx = tExist[indx];
            }
        } else {
            if (indx == tautomerCount) {
                return -1;
            } else {
                tIndx = indx;
            }
        }

        return tIndx;
    }

    public void setChargeResonanceFlag(boolean flag) {
        this.chargeResonance = flag;
    }

    /**
     * Donor and acceptor arrays and atomCount are filled only when no critical error is found;
     * otherwise they keep their earlier values.
     */
    private void calcDonorAcceptorSites() {

        HBDA = new Interaction();
        HBDA.setMolecule(oMol);
        HBDA.setExcludeSulfur(false); // SULFUR S-H

        HBDA.setAromatizationType(2);
        HBDA.calcTautomerAcceptorDonorCount();
        HBDA.setResonanceFlag(getResStructures);
        
        polarGroups = new PolarGroups(oMol);
        polarGroups.setGroups();

        charge = new Charge(oMol, polarGroups);
        charge.setAromatizationType(2);
        charge.initChargeCalc();

        rings = new RingAnalyzer(oMol, 2);
        criticalError = CriticalErrorCalculation.calculate(oMol);
        if (criticalError) {
            return;
        }

        Acceptors = HBDA.getTautomerAbleAcceptorAtoms();
        Donors = HBDA.getTautomerAbleDonorAtoms();
        dCount = Donors.length;
        aCount = Acceptors.length;

        atomCount = oMol.getAtomCount();

    }

    public void setExternalADFlag(boolean flag) {
        exAD = flag;
    }

    public void setExternalADCouples(int[] couples) {
        exADCouples = couples;
    }


    /**
         * This method returns the atom count of the implicitized molecule.
         */
        public int getImplicitizedAtomCount(){
            return this.atomCount;
        }


    private void printDonAcc() {
        System.err.println("DONOR");
        for (int i = 0; i < dCount; i++) {
            System.err.println(Donors[i]);
        }
        System.err.println("ACCEPTOR");
        for (int i = 0; i < aCount; i++) {
            System.err.println(Acceptors[i]);
        }
    }

    /**
     * Neutralizes a charged atom only when no bonded neighbour is charged; a charged neighbour
     * pair is left as is and only sets resonanceRecomended. It applies to O, N, S and P, and to C
     * with charge -1. A negative charge adds H, so O(-1) with 0 H becomes neutral with 1 H. A
     * positive charge removes H only if enough are present, so N(+1) with 3 H becomes neutral with
     * 2 H. A positive atom with no H stays charged and marks resonance as recommended.
     */
    private void setNeutralState() {
        resonanceRecomended = false;
        oMolNeutralized = false;

        for (int i = 0; i < atomCount; i++) {
            MolAtom at = oMol.getAtom(i);
            int cp = at.getCharge();
            if (cp != 0) {
                int anum = at.getAtno();
                int bcn = at.getBondCount();
                boolean ngchrg = false;
                for (int j = 0; j < bcn; j++) {
                    MolBond bd = at.getBond(j);
                    MolAtom at2 = bd.getOtherAtom(at);
                    int ch2 = at2.getCharge();
                    if (ch2 != 0) {
                        ngchrg = true;
                        resonanceRecomended = true;
                    }
                }
                if (!ngchrg) {
                    if ((anum == 8 || anum == 7 || anum == 16 ||
                         anum == 15 || (anum == 6 && cp == -1))) {
                        int icrHcn = at.getImplicitHcount();

                        if (cp < 0) {
                            at.setImplicitHcount(icrHcn + -1 * cp);
                            at.setCharge(0);
                            oMolNeutralized = true;
                        } else {
                            if (icrHcn > 0) {
                                if (cp <= icrHcn) {
                                    at.setImplicitHcount(icrHcn - cp);
                                    at.setCharge(0);
                                    oMolNeutralized = true;
                                }
                            } else {
                                resonanceRecomended = true;
                            }
                        }
                    } else {
                        resonanceRecomended = true;
                    }
                }
            }
        }
    }

    protected Molecule getNeutraloMol() {
        return neutraloMol;
    }

    public Molecule setCanonicResonant(Molecule mol0) {
        CanonicResonant cres = new CanonicResonant();
        cres.setMolecule(mol0);
        cres.setParentOfCanonicalStructureConserved(true);
        if (canTaur) {
            cres.setWigglyBondVisibility(false);
        }
        cres.protectSulfurAcidGroups(protectSulfuracidGroups);
        cres.protectAmideGoups(protectAmideGroups);
        cres.protectAraDiaza(protectAraDiaza);
        cres.protectCOOHGroups(protectCOOH);
        cres.setCalcAbleType(canTaur || dominantTauDistCalc);
        cres.calcCanonicalResonant();
        Molecule neutralMol = cres.getCanonicResonant();
        noResonant = cres.isThesame();
        if (cres.getCriticalErrorFlag()) {
            criticalError = true;
        }
        return neutralMol;
    }

    /**
     * atomCount is refreshed before setNeutralState because that method loops to atomCount over
     * the molecule returned by setCanonicResonant. neutraloMol refers to the same object as oMol,
     * so the aromatize(2) call below also changes what getNeutraloMol returns.
     */
    private void setCommonForm() {
        // convert the molecule to its canonical resonant (and optionally neutral) form
        if (dominantTauDistCalc || canTaur) {
            oMol = setCanonicResonant(oMol);

            if (dominantTauDistCalc || partialNeutralization) {
                atomCount = oMol.getAtomCount();
                setNeutralState();
            }
            neutraloMol = oMol;

            oMol.aromatize(2);
        }
    }

    // ==================================================================================
    // == PRIVATE SECTION ==
    // ==================================================================================

    private int getExpHBaseAtomIndex(MolAtom at) {
    	// The heavy atom of an explicit H is taken as the other end of its first bond. If that
    	// lookup fails with an out-of-range index, the result is -1.
    	MolAtom exhbaseatom = null;
    	try{	
    		exhbaseatom = at.getBond(0).getOtherAtom(at);
    	}
    	catch (java.lang.ArrayIndexOutOfBoundsException ex){
    		return -1;
    	}	
        return oMol.indexOf(exhbaseatom);
    }

    /**
     * Returns the position in aA of the Hindx-th entry equal to impHBaseIndex. For aA =
     * {-1,3,-1,3}, base 3 and Hindx 1, the result is 3. When there is no such entry, it returns 0.
     */
    private int getExpHindex(int impHBaseIndex, int Hindx) {
        int cHindx = 0;
        for (int i = 0; i < aA.length; i++) {
            if (aA[i] == impHBaseIndex) {
                if (cHindx == Hindx) return i;
                cHindx++;
            }
        }
        return 0;
     }

    /**
     * For aromatic atoms, copies the bond type from mol1 onto each aromatic bond of mol0 that
     * joins the same pair of atom indices. Both molecules must use the same atom numbering.
     */
    private void setKekuleBondPattern(Molecule mol0, Molecule mol1) {
        for (int i = 0; i < mol0.getAtomCount(); i++) {
            if (isArA(i)) {
                MolAtom at0 = mol0.getAtom(i);
                MolAtom at1 = mol1.getAtom(i);
                for (int j = 0; j < at0.getBondCount(); j++) {
                    MolBond bnd0 = at0.getBond(j);
                    if (bnd0.getType() == MolBond.AROMATIC) {
                        int ax1index = mol0.indexOf(bnd0.getOtherAtom(at0));
                        boolean fnd = false;
                        for (int k = 0; !fnd && k < at1.getBondCount();
                             k++) {
                            MolBond bnd1 = at1.getBond(k);
                            int ax2index = mol1.indexOf(bnd1.getOtherAtom(at1));
                            if (ax2index == ax1index) {
                                bnd0.setType(bnd1.getType()); // MolBond.SINGLE, MolBond.DOUBLE
                                fnd = true;
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * The first block runs for both set values: when no other mode is chosen, it switches on
     * dominant tautomerization and allTau. With ratTau, a true call saves pL and eleven flags into
     * osetting and forces stricter settings, and a false call restores them. A true call must come
     * first, and the osetting slot order must match in both branches.
     */
    private void setRatTauConditions(boolean set) {
         if (!getResStructures && !dominantTautomerization && !canTaur && !canReso && !genericCalc) {
             allTau = true;
             this.dominantTautomerization = true;
         } else {
             allTau = false;
         }
        if (!ratTau) return;
        if (set) {
            osetting = new boolean[11];        
            opL = pL;
            osetting[0] = showWigglyBond;
            osetting[1] = ketenAllowed;
            osetting[2] = protectAmideGroups;
            osetting[3] = protectAraDiaza;
            osetting[4] = protectSulfuracidGroups;
            osetting[5] = protectCOOH;
            osetting[6] = protectAromacity;
            osetting[7] = protectCharge;
            osetting[8] = excludeAntiAromaticity;
            osetting[9] = protectEsterGroups;
            osetting[10] = stdCanonic;

            pL = 4;
            showWigglyBond = true;
            ketenAllowed = false;
            protectAmideGroups = true;
            protectAraDiaza = true;
            protectSulfuracidGroups = true;
            protectCOOH = true;
            protectAromacity = true;
            protectCharge = true;
            excludeAntiAromaticity = true;
            protectEsterGroups = true;
            stdCanonic = true;
            
        } else {
            pL = opL;
            showWigglyBond = osetting[0];
            ketenAllowed = osetting[1];
            protectAmideGroups = osetting[2];
            protectAraDiaza = osetting[3];
            protectSulfuracidGroups = osetting[4];
            protectCOOH = osetting[5];
            protectAromacity = osetting[6];
            protectCharge = osetting[7];
            excludeAntiAromaticity = osetting[8];
            protectEsterGroups = osetting[9];
            stdCanonic = osetting[10];
      }
    }

    public void resetTauTypeFlags(boolean maj, boolean generic, boolean canTau, boolean canRes, boolean res) {
        dominantTautomerization = maj;
        genericCalc = generic;
        canTaur = canTau;
        canReso = canRes;
        getResStructures = res;
    }

    /**
     * Uses a fresh instance, so no settings of the caller apply.
     */
    public static boolean isTautomerAble(Molecule mol0) {
        Tautomerization xtau = new Tautomerization();
        xtau.setMolecule(mol0);
        return xtau.isTauAbleMolecule();
    }


    /**
     * Ring-chain tautomers are turned off whenever any explicit calculation mode is selected.
     */
    private void initCalc() {
        if (getResStructures || dominantTautomerization || canTaur || canReso || genericCalc) {
            ringChainTau = false;
        }
        oMol = this.mol.cloneMoleculeWithDocument();

        int atms = oMol.getAtomCount();
        expHCount = oMol.getExplicitHcount();
        // A molecule made only of explicit H atoms, such as H2 with two atoms, is treated as
        // having none to implicitize.
        if (atms == expHCount) expHCount = 0;
        boolean impHMade = false;

        initExpHandMapping();

        if (expHCount != 0 && impHFlag) {
            protectExpH = true;
        } else {
            protectExpH = false;
        }
       // implicitize the molecule if pH is given
        if (!Double.isNaN( pH )) {
            implicitize(oMol);
            impHMade = true;
        }

        majorTautomericFormAvailable = false;
        pHTauDistAvailable = false;
        molSymmetry = false;
        int arraysize = 0;
        int impHCount = 0;
        // store the atom array before the explicit H atoms are implicitized
        if (storeAtomIndex) {
            oAtoms = oMol.getAtomArray();
            ocHtab = oMol.createCHtab();
            arraysize = mol.getAtomCount();
            impHCount = mol.getImplicitHcount();
        }

        // In resonance mode explicit H atoms are implicitized only when impHFlag is set; in every
        // other mode they always are.
        if(!impHMade && expHCount != 0) {
            if(getResStructures) {
                if(impHFlag)
                    implicitize(oMol);
            }
            else
                implicitize(oMol);
        }

        if(criticalError) {
            tauError = true;
            return;
        }

        // Builds atomIndexMap from original atom positions to positions in the implicitized
        // working molecule. It is sized as original atom count plus implicit H count, and every
        // slot starts at -2 meaning unassigned. storeAtomIndex is cleared, so the map is built
        // only once per setStoreAtomIndex(true) call.
        setCommonForm();
        if (storeAtomIndex) {
            storeAtomIndex = false;
            cHtab = oMol.createCHtab();
            atomIndexMap = new int[arraysize + impHCount];
            boolean[] connected = new boolean[arraysize +impHCount];

            for (int i = 0; i < arraysize +impHCount ; i++) atomIndexMap[i] = -2;
            for (int i = 0; i < arraysize +impHCount ; i++) connected[i] = false;
            int sizeBeforeImplicite =  oMol.getAtomCount();
            for (int i = 0; i < oAtoms.length; i++) {
                int idx = oMol.indexOf(oAtoms[i]);
                atomIndexMap[i] = idx;
            }
            // Second pass covers stored atoms that implicitization removed. Each takes the first
            // unclaimed neighbour entry of its first original neighbour whose index is at or above
            // oMol's atom count. The connected[] array makes sure each such entry is claimed at
            // most once.
            for (int i = 0; i < oAtoms.length; i++) {
                if (oMol.indexOf(oAtoms[i]) == -1) {
                    int idx0 = ocHtab[i][0];
                    int idx1 = atomIndexMap[idx0];
                    boolean fnd = false;
                    for (int j = 0; j < cHtab[idx1].length; j++) {
                        if (!fnd) {
                            int conatm = cHtab[idx1][j];
                            if (conatm >= sizeBeforeImplicite) {
                                if (!connected[conatm]) {
                                    atomIndexMap[i] = conatm;
                                    connected[conatm] = true;
                                    fnd = true;
                                }
                            }
                        }
                    }
                }
            }
            // Third pass applies the same rule to every slot still at -2 after the first two
            // passes.
            for (int i = 0; i < arraysize +impHCount ; i++) {
                if (atomIndexMap[i] == -2) {
                    int idx0 = ocHtab[i][0];
                    int idx1 = atomIndexMap[idx0];
                    boolean fnd = false;
                    for (int j = 0; j < cHtab[idx1].length; j++) {
                        if (!fnd) {
                            int conatm = cHtab[idx1][j];
                            if (conatm >= sizeBeforeImplicite) {
                                if (!connected[conatm]) {
                                    atomIndexMap[i] = conatm;
                                    connected[conatm] = true;
                                    fnd = true;
                                }
                            }
                        }
                    }
                }
            }
         }

        calcDonorAcceptorSites();
        if (criticalError) {
            return;
        }

        if (genericCalc) {
             setJumperCarbon();
            setSemiIonizedGenericAraAsDonor();
        }

        setArAtoms();
        sTStop = false;
        cTStop = false;
        lTStop = false;
        tauStop = false;
        latentTauStop = false;
        postFilterStep = false;

        if (getResStructures) setTakeDominantTautomers(false);

        // Dearomatization must happen before the per-atom setup below, which reads bond orders.
        if (araCount != 0) {
            dearomatize(oMol, inputMol);
        }

        setBasicInfo();
        setProtonCount();
        setMassNumber();
        setRCount();
        setInitHCount();

        setNbCount();
        setInitCharge();
        setGroupNumber();

        if (radicalExist) extendDonAccCount();
        if (getResStructures) extendLPDonors();
         if (!getResStructures) {
            if (araCount != 0) addHyperConjugateCarbon();
        }
        if( getResStructures) reduceHDonors();

        setDelocAbleAtoms();
        setInitECount();
        setInitBonds();
        extendAccCount();
         setChargeFlag();
        if (chargeFlag) excludeDualAccDonAtoms();        
        extendHeteroAcceptors();
        if (!chargeFlag && !radicalExist) {
            reduceDonAccCount();
        } else if (canTaur) {
            reduceDonAccCount();
        } else if (canResCanTaur || canReso) {
             reducePyracationAcceptor();
        }

        // protect stable (or ester) groups
        if (!getResStructures) {
            if (protectStableGroups) {
                fixStableGroupsWithoutpKa();
            } else if (protectEsterGroups || ratTau) {
                fixEsterGroupsWithoutpKa();
            }
        }

        // Sized after all structural changes, so it has one slot per atom of the final working
        // molecule.
        IslandIndex = new int[oMol.getAtomCount()];
        islandCount = 0;
        if (!getResStructures) setDonAccIslands();
        if (protectAromacity) excludeCarbonAraAceptors();
        if (dominantTautomerization) {
            setDominanceConditions();
            excludeNonSpontanDonAcc();
        }

        if (canTaur && !this.dominantTautomerization) {
            resetArrays();
        } else if (canTaur) {
            resetArrays();
        }
        excludeRNO();

        // Depends on initCharge, which setInitCharge fills above, and on exADCouples being set.
        // Donors are kept only if listed and initially negative, while acceptors only need to be
        // listed. For example, donors {2,5,9} with couples {5,9}, charge[5]=-1 and charge[9]=0
        // become {5}.
        if (exAD) {
            delNotIonizableDASites();
        }

        setDonAccArray();
        addCTinfo();

        setInitHDTCount(expHCount);
        if (canTaur || dominantTautomerization) {
            oneCR4Allowed = false;
        }

        setStandardPathLength();
        initCatIndex(atomCount);

    }

    private boolean isIonizable(int indx) {
        boolean ionizable = false;
        for (int i = 0; i < exADCouples.length; i++) {
            if (exADCouples[i] == indx) {
                ionizable = true;
                break;
            }
        }
        return ionizable;
    }

    private void delNotIonizableDASites() {
        // donors
        int[] donor = new int[dCount];
        int Dcount = 0;
        for (int i = 0; i < dCount; i++) {
            if (isIonizable(Donors[i]) && initCharge[Donors[i]] < 0) {
                donor[Dcount] = Donors[i];
                Dcount++;
            }
        }
        this.dCount = Dcount;
        Donors = new int[Dcount];
        for (int i = 0; i < Dcount; i++) {
            Donors[i] = donor[i];
        }

        int[] accept = new int[aCount];
        int Acount = 0;
        for (int i = 0; i < aCount; i++) {
            if (isIonizable(Acceptors[i])) {
                accept[Acount] = Acceptors[i];
                Acount++;
            }
        }
        this.aCount = Acount;
        Acceptors = new int[Acount];
        for (int i = 0; i < Acount; i++) {
            Acceptors[i] = accept[i];
        }

    }

    private int getNewIndex(int oindex) {
        return oldNewIndexMap[oindex];
    }

    private int getOldIndex(int nindex) {
        return newOldIndexMap[nindex];
    }


    /**
     * Finds the first i with i - indxShift[i] equal to the given index. With indxShift =
     * {0,0,1,1}, index 2 maps to 3. It is the identity when there are no explicit H atoms, and -1
     * when nothing matches.
     */
    private int getImpIndex(int expImindx) {
        if (expHCount == 0) return expImindx;
        for (int i = 0; i < indxShift.length; i++) {
            if ((i-indxShift[i]) == expImindx) return i;
        }
        return -1;
    }

    /**
     * True for the last expHCount positions of aA's length, and for atoms whose old index has an
     * aA entry other than -1.
     */
    private boolean isAtomToBeCleaned(int newindx) {
        int oindx = getOldIndex(newindx);
        if (newindx >= aA.length-expHCount) return true;
        if (aA[oindx] != -1) return true;
        return false;

    }

 
    /**
     * Starts as the identity map over the working atoms.
     */
    private void initCatIndex(int alen) {
        CAtIndx = new int[alen];
        for (int i = 0; i < alen; i++) CAtIndx[i] = i; // initial settings
    }
    private void setInputCatIndex() {
        CAtIndx = new int[inputMol.getAtomCount()]; // initial settings
        for (int i = 0; i < inputMol.getAtomCount(); i++) CAtIndx[i] = i; // initial settings
    }

    private void setCAtIndx(MoleculeGraph g, int atomCount){
	initCatIndex(atomCount);
        boolean[] cAtAll = new boolean[atomCount];
        for(int i=0;i<atomCount;i++){
            cAtAll[i]=false;
        }
        int countCat=0;
        for(int i=0;i<atomCount;i++){
            if(!isAtomToBeCleaned(i)){
                cAtAll[i]=true;
                countCat++;
            }else{
                cAtAll[i]=false;
            }
        }
        
        // If every atom is to be cleaned, CAtIndx keeps whatever initCatIndex left. Otherwise it
        // lists the kept atom indices in ascending order.
        if(!(countCat==0)){
            CAtIndx = new int[countCat];
            int i, j=0;
            for(i=0;i<atomCount;i++){
                if(cAtAll[i]){
                    CAtIndx[j]=i;
                    j++;
                }
            }
        }
    }

    private void printCAtIndex(){
        for(int i=0; i<CAtIndx.length; i++){
            System.err.println("CATTTT  "+CAtIndx[i]);
        }
        System.err.println();
    }
        
    
    private void setBasicInfo(){
	setLPCount();
        cHtab =  oMol.createCHtab();
        atomArray = oMol.getAtomArray();
        sAtom = new int[atomCount];
	
    }

    private void printExpHMapIndex(){
	System.err.println("New ===> Old map");
	for(int i=0; i<newOldIndexMap.length; i++){
	    System.err.println("New atom id = "+i +"  Old atom id= "+ newOldIndexMap[i]);
	}
	System.err.println("Old ===> new map");
	for(int i=0; i<oldNewIndexMap.length; i++){
	    System.err.println("Old atom id = "+i +"  New atom id= "+ oldNewIndexMap[i]);
	}
    }
    
    private void resetOldNewMapArrays(int oldIndex, int newIndex){
	oldNewIndexMap[oldIndex]=newIndex;
    }

    private void resetNewOldMapArray(){
	// With no explicit H, or before the maps are built, the existing newOldIndexMap is kept.
	if(expHCount==0){
	    return;
	}
	if(oldNewIndexMap==null){
	    return;
	}
	int mapLength = oldNewIndexMap.length;
	int nMapLen = mapLength;
	int dNum =0;
	for(int i=0; i<mapLength; i++){
	    if(oldNewIndexMap[i]==-1){
		dNum ++;
	    }
	}
	// -1 marks a removed hydrogen. The inverse map shrinks only for generic calculations;
	// otherwise it keeps the old length, and the slots with no atom mapped to them stay 0.
	if(genericCalc){
	    nMapLen = mapLength-dNum;
	}

	newOldIndexMap = new int[nMapLen];
	for(int i=0; i<mapLength; i++){
	    if(oldNewIndexMap[i]!=-1){
		newOldIndexMap[oldNewIndexMap[i]]=i;
	    }
	}
    }
    
    private void initExpHandMapping(){
	int atomCount = oMol.getAtomCount();
	aA = new int[atomCount];
	int[] expHAtoms = new int[expHCount];
	int unImplicitable=0;
	// aA is filled with -1 only here, so when there is no explicit H it stays all zero. expHAtoms
	// assumes expHCount equals the number of atoms with atno 1.
	if(!(expHCount==0)){
	    int ind=0;
	    MolAtom atom;
	    for(int i=0; i<atomCount; i++){
		atom = oMol.getAtom(i);
		int atno = atom.getAtno();
		aA[i]=-1;
		    if(atno==1 ){
			expHAtoms[ind]=i;
			aA[i] = getExpHBaseAtomIndex(atom);
			if(isUnImplicitableH(atom)){
			    // 100000 is larger than any atom index, so an H that must stay explicit never
			    // matches in isImplicitableH and never adds to the shift count in setIndexShift.
			    expHAtoms[ind]=100000;
			    unImplicitable++;
			}
			ind++;
		    }
	    }
	}
	// The kept size is atomCount minus the hydrogens that can be made implicit. Example: 10 atoms
	// with 3 explicit H, one of them charged, gives 10-3+1 = 8.
	indxShift = new int[atomCount-expHCount+unImplicitable];
	newOldIndexMap = new int[atomCount-expHCount+unImplicitable];
	oldNewIndexMap = new int[atomCount];

	setIndexShift(expHAtoms);
    }
    private void setIndexShift(int[] expHAtoms){
	int atomCount = oMol.getAtomCount();
	int ristind = 0;
	for(int i=0; i<atomCount; i++){
	    if(!(oMol.getAtom(i).getAtno()==1 &&  isImplicitableH(expHAtoms, i))){
		int currExC = 0;
		for(int j=0; j<expHCount; j++){
		    if(expHAtoms[j]<i){
			currExC++;
		    }
		}
		// The shift is minus the number of removed hydrogens with a lower index. Example: with H
		// removed at 1 and 3, old atom 4 gets shift -2 and new index 2.
		indxShift[ristind]=-currExC;
		newOldIndexMap[ristind]=i;
		oldNewIndexMap[i]=ristind;
		ristind++;
	    }else{
		oldNewIndexMap[i]=-1;
	    }
	}

    }

    
    private boolean isUnImplicitableH(MolAtom atom){
	// An H stays explicit if it is charged ±1, is a radical, carries its own H count or has more
	// than one bond.
	if(!(atom.getCharge()==1 || atom.getCharge()==-1 || atom.getRadical()==1 || atom.getExplicitHcount()!=0 || atom.getBondCount()>1)){
	    //TODO NEED TO BE CHECKED IF IMCHEM IFY WORKES NOT PROPERLY FOR CARBANIONS OR SOMETHING LIKE THAT..
	    return false;
	}
	return true;
    }

    private boolean isImplicitableH(int[] expHAtoms, int indx){
	for(int i=0; i<expHCount; i++){
	    if(expHAtoms[i]==indx){
		return true;
	    }
	}
	return false;
    }

    protected void setImplicitizeFlag(boolean flag){
	impHFlag=flag;
    }

    private void implicitize(Molecule m){
	int expHCount = 0;
        // A failed conversion is recorded as a critical error, and the molecule may be left partly
        // converted.
        if (!Hydrogenize.convertExplicitHToImplicit(m, MolAtom.ALL_H)) {
	    criticalError =true;
        }
    }
    
    private void resetArrays(){
	// The LP count and the fresh cHtab and atomArray must be in place before the H, neighbour,
	// charge and electron counts are derived from them.
	setLPCount();
        cHtab =  oMol.createCHtab();
        atomArray = oMol.getAtomArray();
	setInitHCount();
        setNbCount();
        setInitCharge();
        setDelocAbleAtoms();
        setInitECount();
        setInitBonds();
    }
    
    
    private void setDominanceConditions(){
	
        // The clone is dearomatized and re-aromatized so that oMol is not changed. Its atom
        // indices still match oMol, because all the arrays below are indexed the same way.
        Molecule mol = oMol.cloneMoleculeWithDocument();
        int atomCount = mol.getAtomCount();
        notSpontanDonor = new int[atomCount];
        biasedDonor = new int[atomCount];
        notSpontanAcceptor = new int[atomCount];
        
        ionizer = new Ionizer();
        ionizer.setpKaPrefixType(Ionizer.STATICpKaPREFIX);
        mol.dearomatize();
        mol.aromatize(1);
        ionizer.setMolecule(mol);
        ionizer.setLargeModelFlag(true);
        ionizer.setTautomerCalculationFlag(true);
	ionizer.micropKaCalc = true;
        ionizer.calculatepKa(0.0);
        ionizer.setLargeModelFlag(false);
        ionizer.setTautomerCalculationFlag(false);
        charge.setCriticalErrorFlag(ionizer.getCriticalErrorFlag());
	criticalError = ionizer.getCriticalErrorFlag();

	// On a pKa failure the three arrays are left all zero, so no atom is restricted.
	if(criticalError){
	    return;
	}

	for(int i=0; i<atomCount; i++){
	    // An atom that is neither donor nor acceptor gets -1 in all three arrays.
	    if(!(isDonor(i)|| isAcceptor(i))){
		notSpontanDonor[i] = -1;
		notSpontanAcceptor[i] = -1;
		biasedDonor[i] =-1;
	    }else{
		int[] pKaCat= ionizer.getBasicPKaType(i);
		int oCG = polarGroups.carboxy[i];
		int groupProperty = polarGroups.groupProperty[i];
		int oGT = polarGroups.groupType[i];
                double ipKa =  ionizer.getpKa(i, -1);
		int pKa0 = pKaCat[0];
		int pKa1 = pKaCat[1];
		int pKa7 = pKaCat[7];
		if(oCG==1600  ){//M=O
		    //left unchanged
		}else if(oCG==1800 ){//cation
		    notSpontanAcceptor[i] =-1;
		    notSpontanDonor[i]=-1;
		}else if(oCG==800  || oGT==850){//M-O-M
		    notSpontanAcceptor[i] =-1;
		    notSpontanDonor[i]=-1;
		}else if(oCG==200&& groupProperty ==409 && oGT==13){//formyl
		    notSpontanAcceptor[i] =-1;
		    notSpontanDonor[i]=-1;
		}else if(pKa0==1000){
		    if(pKa1==25 || pKa1 == 20 || pKa1 == 250 ){
			if(pKa7==-1){
			    if(!(getAza(i)==-1)){
				notSpontanAcceptor[i] =-1;
				notSpontanDonor[i]=-1;
			    }else{
				if( (rings.isInRing()[i] && ipKa< 25) || ipKa < 22){
				    
				}else{
				    notSpontanAcceptor[i] =-1;
				    notSpontanDonor[i]=-1;
				}
			    }
			}else{
			    if(ipKa<25){
			    }else{
				notSpontanAcceptor[i] =-1;
				notSpontanDonor[i]=-1;
			    }
			}
		    }
		}else if(Double.isNaN(ipKa)  ){
                    if(protonC[i]==6){
                        int[] ic = cHtab[i].clone();
                        // A carbon with four cHtab entries gets only the bias flag. cHtab entries
                        // at or above atomCount are implicit H, which this count includes.
                        if(ic.length==4){
                            //CMe4
                            biasedDonor[i] = 1;
                        }else{
                            if(initRCount[i]==0){
                                if(isCX(oCG)){
                                    notSpontanAcceptor[i] =-1;
                                }
                                notSpontanDonor[i]=-1;
                            }
                        }

		    }else{
			notSpontanDonor[i]=-1;
		    }
		}else if(ipKa >17   ){
		    notSpontanDonor[i]=-1;
                    
		}else if(oCG==300){ //RSO
		    if(groupProperty == 600 || groupProperty == 800){
			//these stay donors
		    }else{
			notSpontanDonor[i]=-1;
		    }
		}else if(oCG==200 || oCG== 800 || oCG==500 || oCG==600||oCG==700){//C-OH
		    if(!isArA(i) && ipKa >7   ){
			if(rings.isInRing()[i]){
			    int lr = rings.getLargestRingIndex(i);
			    int sym = charge.isSemiAromaticRing(lr);
			    if(sym==200 || sym == 100){
				//TODO FOR HETEROAROM
			    }else{
				if(ipKa <10){
				    //alpha-enol
				}else{
				    notSpontanDonor[i]=-1;
				}
			    }
			}else{
			    if(ipKa <10){
				//alpha-enol
			    }else{
				if(oCG==200 || oCG== 500){ //keton or aldehyde
				    notSpontanAcceptor[i] =-1;
				    notSpontanDonor[i]=-1;
				}else{
				    notSpontanDonor[i]=-1;
				}
			    }
			}
		    }
		}
		//check accaptor
		if(oCG==400 ){//M-NO2
		    notSpontanAcceptor[i] =-1;
		}else if(oCG==2 ){ //both laewer type C-N or lower C=N enhances C(-) and N(-)
		    int nb = getNb(i);
		    if(nb!=-1){
			double ipka = ionizer.getpKa(nb, -1);
			if(!(ipka <7)){
			    notSpontanAcceptor[i] =-1;
			}
		    }else{
			notSpontanAcceptor[i] =-1;
		    }
		}else if(oCG==300 && oGT !=870){//RSO2; RS(=0); RSO
		    notSpontanAcceptor[i] =-1;
		} 
	    } //else
	} //for
	// This runs after all the donor rules and overrides them: any non-carbon atom still allowed as
	// an acceptor gets notSpontanDonor back to 0, even if a rule above set -1.
	for(int i=0; i<atomCount; i++){
	    if(!(notSpontanAcceptor[i]==-1)){
		if(!(protonC[i]==6)){
		    notSpontanDonor[i]=0;
		}
	    }
	}
    }
    
    private boolean isCX(int oCG){
	if(oCG==1600){
	    return true;
	}
	if(oCG==1500){
	    return true;
	}
	if(oCG==1){
	    return true;
	}
	return false;
    }

    private int getNb(int cInd){
        int[] nbh = cHtab[cInd];
	int resInd=-1;
        for(int i=0;i<nbh.length;i++){
	    int ni = nbh[i];
	    // Entries at or above atomCount are implicit H and have no polarGroups entry.
	    if(ni>=atomCount) continue;
	    if(cHtab[ni].length==3){
		int[] nbn = cHtab[ni];
		for(int j=0; j<nbn.length; j++){
		    int nj = nbn[j];
		    if(nj>=atomCount) continue;
		    // The first second neighbour whose code is not 2 is taken. In the oCG==2 caller this
		    // skips the starting atom itself. The result is -1 when none is found.
		    if(polarGroups.carboxy[nj] != 2){
			resInd = nj;
			break;
		    }
		}
	    }
	    if(!(resInd==-1)){
		break;
	    }
        } 
	return resInd;

    }


    private boolean isDiazoLike(int accInd){
        int[] nbh = cHtab[accInd];
        boolean hasDiazo=false;
        for(int i=0;i<nbh.length;i++){
	    int ni = nbh[i];
	    if(ni>=atomCount) continue;
	    if(polarGroups.groupProperty[ni] ==3650){
		hasDiazo=true;
		break;
	    }
        } 
        return hasDiazo;
    }


    private void excludeCarbonAraAceptors(){
	int[] acc2=new int[aCount];
	int accC2=0;
	int[] checked = new int[oMol.getAtomCount()];
	int lr;
	for(int i=0; i<aCount; i++){
	    int ai =Acceptors[i];
	    if(!isArA(ai)){
		acc2[accC2]=ai;
		accC2++;
	    }else{
		// An all-carbon aromatic ring is handled once. Of its atoms, only those next to a 3650
		// group are kept, even ring atoms that were not acceptors. Later acceptors in the same
		// ring are then dropped.
		if(!(checked[ai]==1)){
		    lr = charge.getLargestRing(ai);
		    if(isCarbonAraRing(lr)){
			int aAL=charge.aAtoms[lr].length;
			for(int j=0; j<aAL; j++){
			    if(isDiazoLike(charge.aAtoms[lr][j])){
				acc2[accC2]=charge.aAtoms[lr][j];
				accC2++;
			    }
			    checked[charge.aAtoms[lr][j]]=1;
			}
		    }else{
			acc2[accC2]=ai;
			accC2++;
		    }
		}
	    }
	}
	aCount=accC2;
	Acceptors=new int[aCount];
	for(int i=0; i<aCount; i++){
	    Acceptors[i]=acc2[i];
	}
    }
    
    private void reducePyracationAcceptor(){
	int[] acc2=new int[aCount];
	int accC2=0;
	for(int i=0; i<aCount; i++){
	    int ai =Acceptors[i];
	    if(!isArA(ai)){
		acc2[accC2]=ai;
		accC2++;
	    }else{
		if(protonC[ai]==7){
		    int chk = isResAblePyrrCation(ai);
		    // An aromatic N is dropped only when isResAblePyrrCation returns -1.
		    if(chk==1 || chk==0){
			acc2[accC2]=ai;
			accC2++;
		    }
		}else{
		    acc2[accC2]=ai;
		    accC2++;
		}
	    }
	}
	aCount=accC2;
	Acceptors=new int[aCount];
	for(int i=0; i<aCount; i++){
	    Acceptors[i]=acc2[i];
	}
    }
    private void reduceDonAccCount(){
	int[] donc=new int[dCount];
	int cDonC=0;
	for(int i=0; i<dCount; i++){
	    int ai =Donors[i];
	    if(!isArA(ai)){
		donc[cDonC]=ai;
		cDonC++;
	    }else{
		if(protonC[ai]==7){
		    if(!isNMePyrroleType(ai)){
			donc[cDonC]=ai;
			cDonC++;
		    }
		}else{
		    // Aromatic carbon stays a donor only when it is charged. The same filter is applied to
		    // acceptors below.
		    if(protonC[ai]!=6){
			donc[cDonC]=ai;
			cDonC++;
		    }else{
			if(!(initCharge[ai]==0)){ //is C - not aromatic cation
			    donc[cDonC]=ai;
			    cDonC++;		    
			}
		    }
		} 
	    }
	}
	dCount=cDonC;
	Donors=new int[dCount];
	for(int i=0; i<dCount; i++){
	    Donors[i]=donc[i];
	}
 	int[] acc2=new int[aCount];
	int accC2=0;
	for(int i=0; i<aCount; i++){
	    int ai =Acceptors[i];
	    if(!isArA(ai)){
		acc2[accC2]=ai;
		accC2++;
	    }else{
		if(protonC[ai]==7){
		    if(!isNMePyrroleType(ai)){
			acc2[accC2]=ai;
			accC2++;
		    }
		}else{
                    if(protonC[ai]!=6){
                        acc2[accC2]=ai;
                        accC2++;
                    }else{
			if(!(initCharge[ai]==0)){ //is C - not aromatic cation
			    acc2[accC2]=ai;
			    accC2++;		    
			}
		    }
		}

	    }
	}
	aCount=accC2;
	Acceptors=new int[aCount];
	for(int i=0; i<aCount; i++){
	    Acceptors[i]=acc2[i];
	}
    }


    private boolean isCarbonAraRing(int lr){
	if(!(charge.aAtoms==null || charge.aAtoms.length<=lr)){
	    int cN=0;
	    for(int i=0; i<charge.aAtoms[lr].length; i++){
		int si = charge.aAtoms[lr][i];
		if(charge.getSymbol(si).equals("C")){
		    cN++;
		}
	    }
	    if(cN==charge.aAtoms[lr].length){
		return true;
	    }
	    return false;
	}
	return false;
    }

    protected void setCanResGenForCanTaur(boolean chk){
	canResCanTaur = chk;
    }

    private int isResAblePyrrCation(int nInd){
	if(!(canResCanTaur || canReso)){
	    return 0;
	}
	int oCG = charge.getPolarGroups().carboxy[nInd];
	if(oCG==1870){//cation
	    // di must be filled for this atom before isAnilSubExist reads di[ai][1].
	    calcDelocPath(nInd, -1, -1);
	    boolean chk = isAnilSubExist(nInd);
	    if(chk){
		return 1;
	    }else{
		return -1;
	    }
	}
	return 0;
    }

    private boolean isAnilSubExist(int nInd){
	int lar = charge.getLargestAraRingIndex(nInd);
	if(!(lar==-1)){
	int aLen = charge.aAtoms[lar].length;
	for(int i=0; i<aLen; i++){
	    int ai = charge.aAtoms[lar][i];
	    // Only ring atoms with an odd di[ai][1] are tested.
	    if(!(di[ai][1]%2 ==1)){
		continue;
	    }
	    if(isAnilNAvailable(ai)){
		return true;
	    }
	}
	}
	return false;

    }
    private boolean isAnilNAvailable(int cInd){
	for(int i=0; i<charge.cHtab[cInd].length; i++){
	    int ai = charge.cHtab[cInd][i];
	    if(ai >= atomCount){
		continue;
	    }
	    if(charge.getPolarGroups().carboxy[ai]==880){
		return true;
	    }else{
		if(!(protonC[ai]==6)){
		    if(isSingleBonded(ai)){
			// A single-bonded non-carbon neighbour counts if it carries H or is negatively
			// charged.
			if(!(initHCount[ai]==0 && initCharge[ai]>=0)){
			    return true;
			}
		    }
		}
	    }
	}
	return false;
    }

    private boolean isNMePyrroleType(int nInd){
	// Three cHtab entries include implicit H, so this is a neutral, H-free atom with three
	// connections.
	if(initHCount[nInd]==0 && cHtab[nInd].length==3 && initCharge[nInd]==0){
	    return true;
	}else{
	    return false;
	}
    }

    private void setGroupNumber(){
	// Indexed by atomic number, 0 to 138. Elements not listed have group 0. getGroupNumber throws
	// for any atno outside that range.
	gn = new int[139];
	gn[1]=1;
	gn[3]=1;
	gn[11]=1;
	gn[19]=1;
	gn[37]=1;
	gn[55]=1;
	gn[87]=1;
	gn[4]=2;
	gn[12]=2;
	gn[20]=2;
	gn[38]=2;
	gn[56]=2;
	gn[88]=2;
	gn[5]=3;
	gn[6]=4;
	gn[14]=4;
	gn[7]=5;
	gn[15]=5;
	gn[33]=5;
	gn[8]=6;
	gn[16]=6;
	gn[34]=6;
	gn[52]=6;
	gn[9]=7;
	gn[17]=7;
	gn[35]=7;
	gn[53]=7;
	gn[85]=7;
	gn[2]=8;
	gn[10]=8;
	gn[18]=8;
	gn[36]=8;
	gn[54]=8;
	gn[86]=8;
    }

    protected int getGroupNumber(int atno){	
	return gn[atno];
    }

    private void extendAccCount(){
	int k=0;
	int[] acc2 = new int [atomCount];
	boolean chk;
	for(int i=0; i<atomCount; i++){
	    chk=true;
	    if(isAcceptor(i)){
		acc2[k]=i; 
		k++;
		chk=false;
	    }
	    // An atom that is neither acceptor nor donor is added only if its valence shell is not
	    // full.
	    if(!isDonor(i)){
		if(chk){
		    if(isEmptyShell(i)){
			acc2[k]=i; 
			k++;
		    }
		}
	    }
	}
	aCount=k;
	Acceptors=new int[aCount];
	for(int i=0; i<aCount; i++){
	    Acceptors[i]=acc2[i];
	}
    }
    
    private boolean isVinil(int index){
	if(delocAble[index]==-1){
	    return false;
	}
	if(!(protonC[index]==7)){
	    return false;
	}
	for(int i=0; i<cHtab[index].length; i++){
	    int acAt = cHtab[index][i];
	    if(acAt>=atomCount){
		continue;
	    }
	    int bondOrder = getBond(index, acAt).getType();
	    // True when the N has a double or triple bond to a real atom.
	    if(bondOrder==2 || bondOrder==3){
		return true;
	    }
	}
	return false;
	
    }

    private boolean isEmptyShell(int index){
	if(delocAble[index]==-1){
	    return false;
	}
	int valEs = 0;
	// Shell electrons are 2 per lone pair, 2 per H, one per radical and 2 per bond order. Example:
	// BH3 gives 0+6+0 = 6, below 8, so it counts as empty.
	valEs=2*initLPCount[index]+2*initHCount[index]+initRCount[index];
	for(int i=0; i<cHtab[index].length; i++){
	    int acAt = cHtab[index][i];
	    if(acAt>=atomCount){
		continue;
	    }
	    int bondOrder = getBond(index, acAt).getType();
	    valEs+=2*bondOrder;
	}
	if(valEs < 8){
	    return true;
	}else if(valEs ==8){
	    // With a full octet, only a charge above +1 counts, or a ±1 charge on an element past
	    // fluorine in group 5 or higher.
	    if(initCharge[index]>1){
		return true;
	    }else if(!(initCharge[index]==0)){
		if(protonC[index]>9){
		    int gn = getGroupNumber(protonC[index]);
		    if(gn >=5){
			return true; //ONIUM 
		    }
		}
	    }
	}
	return false;
    }
    
    private void excludeRNO(){ //remove =N-O
	int[] isRNOProtAcc = new int[aCount];
	int aci=-1;
	MolBond b1;
	for(int i=0; i<aCount; i++){
	    aci = Acceptors[i];
	    // For a neutral four-connected N coded 1200, both the N and its double-bonded neighbour
	    // are removed from the acceptors.
	    if(protonC[aci]==7 && initCharge[aci]==0 && cHtab[aci].length==4){
		if(polarGroups.carboxy[aci]==1200){//RNO
		    for(int j=0; j<cHtab[aci].length; j++){
			int neib = cHtab[aci][j];
			if(neib>=atomCount){
			    continue;
			}
			b1 = getBond(neib, aci);
			if((b1.getType()==2)){
			    isRNOProtAcc[i]=-1; 
			    isRNOProtAcc[getAcceptorIndex(neib)] = -1;
			}
		    }
		}
	    }
	}
	
	int zeros = 0; 
	for(int i=0; i<aCount; i++){
	    if(isRNOProtAcc[i]==-1){
		zeros++;
	    }
	}
	int[] acc2 = new int[aCount-zeros];
	int j=0;
	for(int i=0; i<aCount; i++){
	    if(isRNOProtAcc[i]!=-1){
		acc2[j]=Acceptors[i];
		j++;
	    }
	}
	aCount = aCount-zeros;
	Acceptors = new int[aCount];
	for(int i=0; i<aCount; i++){
	    Acceptors[i] = acc2[i];
	}
    }


    private void extendDonAccCount(){
	int k=0;
	int[] don2 = new int[atomCount];
	for(int i=0; i<atomCount; i++){
	    // A radical atom is always a donor. It becomes an acceptor only if it is not also a donor.
	    if(!(initRCount[i]==0)){ //radicals
		don2[k]=i;
		k++;
	    }else{
		if(isDonor(i)){
		    don2[k]=i;
		    k++;
		}
	    }
	}
	dCount = k;
	Donors=new int[dCount];
	for(int i=0; i<dCount; i++){
	    Donors[i]=don2[i];
	}

	int[] acc2 = new int [atomCount];

	k=0;
	for(int i=0; i<atomCount; i++){
	    if(!(initRCount[i]==0)){ //radicals
		if(isAcceptor(i) && !isDonor(i)){
		    acc2[k]=i;
		    k++;
		}
	    }else{
		if(isAcceptor(i)){ 
		    acc2[k]=i;
		    k++;
		}
	    }
	}
	aCount=k;
	Acceptors=new int[aCount];
	for(int i=0; i<aCount; i++){
	    Acceptors[i]=acc2[i];
	}
    }


   /**
    * Rebuilds Donors in atom-index order from current donors plus non-acceptor atoms that have
    * lone pairs and carboxy code not 1400. The temporary array sized atomCount suffices because
    * each atom appears at most once.
    */
   private void extendLPDonors() {
        int[] tmp = new int[atomCount];
        int fillCount = 0;
        for (int i = 0; i < atomCount; i++) {
            if (isDonor(i)) {
                tmp[fillCount++] = i;
            }
            else if (initLPCount[i] != 0 && !isAcceptor(i) && polarGroups.carboxy[i] != 1400) {
                tmp[fillCount++] = i;
            }
        }
        dCount = fillCount;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmp[i];
        }
    }

    /**
     * Appends toluol-like non-donors after the existing entries. This assumes Donors holds exactly
     * dCount entries.
     */
    private void addHyperConjugateCarbon() {
        int[] tmp = new int[atomCount];
        int fillCount = 0;
        for (int i = 0; i < atomCount; i++) {
            if (!isDonor(i) && isToluolLike(i)) {
                tmp[fillCount++] = i;
            }
        }
        int[] tmp2 = new int[dCount + fillCount];
        for (int i = 0; i < dCount; i++) {
            tmp2[i] = Donors[i];
        }
        Donors = new int[dCount + fillCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmp2[i];
        }
        for (int i = dCount; i < (dCount + fillCount); i++) {
            Donors[i] = tmp[i - dCount];
        }
        dCount = dCount + fillCount;
    }

    /**
     * A negatively charged atom that is in both lists is removed from Acceptors only and stays a
     * donor. The sentinel -1 marks removals before compaction, which keeps the order.
     */
    private void excludeDualAccDonAtoms() {
        int dualAcc = 0;
        int[] tmp = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            tmp[i] = Acceptors[i];
        }
        for (int i = 0; i < dCount; i++) {
            if (isAcceptor(Donors[i])) {
                if (atomArray[Donors[i]].getCharge() < 0) {
                    tmp[getAcceptorIndex(Donors[i])] = -1;
                    dualAcc++;
                }
            }
        }
        if (dualAcc != 0) {
            aCount = aCount - dualAcc;
            Acceptors = new int[aCount];
            int fillCount = 0;
            // aCount is already reduced, so aCount + dualAcc is the old acceptor length.
            for (int i = 0; i < (aCount + dualAcc); i++) {
                if (tmp[i] != -1) {
                    Acceptors[fillCount] = tmp[i];
                    fillCount++;
                }
            }
        }
    }

    /**
     * Appends non-aromatic, double-bonded atoms that have no initial H, a protonC other than 6,
     * and are in neither list.
     */
    private void extendHeteroAcceptors() {
        int[] tmp = new int[atomCount];
        int fillCount = 0;
        for (int i = 0; i < atomCount; i++) {
            if (initHCount[i] == 0 && protonC[i] != 6 && !isArA(i)) {
                boolean acceptor = isAcceptor(i);
                boolean donor = isDonor(i);
                if (!acceptor && !donor) {
                    if (isDoubleBondedAtom(i)) {
                        tmp[fillCount++] = i;
                    }
                }
            }
        }
        if (fillCount != 0) {
            int[] tmp2 = new int[aCount];
            for (int i = 0; i < aCount; i++) {
                tmp2[i] = Acceptors[i];
            }
            Acceptors = new int[aCount + fillCount];
            for (int i = 0; i < aCount; i++) {
                Acceptors[i] = tmp2[i];
            }
            for (int i = aCount; i < (aCount + fillCount); i++) {
                Acceptors[i] = tmp[i - aCount];
            }
            aCount = aCount + fillCount;
        }
    }

    /**
     * True only for a non-aromatic protonC-6 atom with exactly four cHtab entries, at least one
     * aromatic neighbour and at least one entry at or beyond atomCount. Four in-range neighbours
     * with one aromatic give false.
     */
    private boolean isToluolLike(int ai) {
        int otherAtomCount = 0;
        int araNb = 0;
        if (isArA(ai)) {
            return false;
        }
        if (protonC[ai] != 6) {
            return false;
        }
        if (cHtab[ai].length != 4) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nbAi = cHtab[ai][i];
            if (nbAi < atomCount) {
                if (isArA(nbAi)) {
                    araNb++;
                }
            }
            else {
                otherAtomCount++;
            }
        }
        if (otherAtomCount > 0 && araNb > 0) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Keeps donors in index order but drops protonC 6 or 14 atoms with exactly four cHtab entries.
     */
    private void reduceHDonors() {
        int[] tmp = new int[atomCount];
        int fillCount = 0;
        for (int i = 0; i < atomCount; i++) {
            if (isDonor(i)) {
                if (protonC[i] == 6 || protonC[i] == 14) {
                    if (cHtab[i].length != 4) {
                        tmp[fillCount++] = i;
                    }
                }
                else {
                    tmp[fillCount++] = i;
                }
            }
        }
        dCount = fillCount;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmp[i];
        }
    }

    /**
     * With exactMatch, the group size must equal gCount and its number of atoms whose protonC is
     * not 6 must equal hetCount. For example, 3 atoms with 2 such atoms pass when gCount is 3 and
     * hetCount is 2. Without exactMatch, neither count is checked. Either way, a member bonded to
     * an outside atom whose protonC is not 6 rejects the group.
     */
    private boolean getGroupHeteroCount(int gi, int gCount, int hetCount, int ai, boolean exactMatch) {
        if (polarGroups.groupType[ai] == 1700 && !stdCanonic) {
            return false;
        }
        int arrayLen = polarGroups.groups[gi].length;
        if (!(arrayLen == gCount) && exactMatch == true) {
            return false;
        }
        int actHCount = 0;
        for (int i = 0; i < arrayLen; i++) {
            int ai2 = polarGroups.groups[gi][i];
            if (protonC[ai2] != 6) {
                actHCount++;
            }
        }
        if (!(actHCount == hetCount) && exactMatch == true) {
            return false;
        }
        for (int i = 0; i < arrayLen; i++) {
            if (isHeteroNbExist(polarGroups.groups[gi][i], gi)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Neighbour indices at or beyond atomCount never count as outside hetero neighbours.
     */
    private boolean isHeteroNbExist(int ai, int gi) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int atom = cHtab[ai][i];
            if (atom < atomCount) {
                if (polarGroups.groupIndex[atom] != gi) {
                    if (protonC[atom] != 6) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The ring tested is always the smallest ring of ai; member atoms only decide whether the test
     * runs. Only semi-aromatic codes 4 and 8 with at least two atoms whose protonC is not 6 count.
     */
    private boolean isInstableRing(int ai) {
        int gi = polarGroups.groupIndex[ai];
        int arrayLen = polarGroups.groups[gi].length;
        int ri = -1;
        for (int i = 0; i < arrayLen; i++) {
            int ai2 = polarGroups.groups[gi][i];
            if (rings.isInRing()[ai2]) {
                ri = charge.getSmallestRingIndex(ai);
                int semiAromaticR = charge.isSemiAromaticRing(ri);
                switch (semiAromaticR) {
                    case 4:
                    case 8:
                        if (getHeteroCount(ri) >= 2) {
                            return true;
                        }
                        break;
                }
            }
        }
        return false;
    }

    private int getHeteroCount(int ri) {
        int heteroCount = 0;
        for (int i = 0; i < charge.nonAring[ri].length; i++) {
            int ai = charge.nonAring[ri][i];
            if (protonC[ai] != 6) {
                heteroCount++;
            }
        }
        return heteroCount;
    }

    /**
     * For each ring in nonAring with at least five atoms, this tries to ionize exactly one carbon.
     * The carbon needs atomic number 6, bonds plus implicit H equal to 4, and at least one
     * implicit H. It loses one H and gets charge -1 at once, so the molecule changes during the
     * scan. The scan ends at such a carbon with no implicit H, at a second candidate, at a pie
     * count not divisible by 4, or at a protected atom. An ended scan undoes its charged carbon.
     * Only fully scanned rings keep it, recording it in vv.
     */
    private int setJumperCarbon() {
        int retVal = -1;
        int sCount = charge.nonAring.length;
        vv = new int[sCount];
        for (int i = 0; i < sCount; i++) {
            vv[i] = -1;
        }
        boolean change = false;
        for (int i = 0; i < sCount; i++) {
            int rCount = charge.nonAring[i].length;
            if (rCount >= 5) {
                int eligCarbonCount = 0;
                int carbonCount = 0;
                int eligCarbon = 0;
                boolean incEnd = false;
                for (int j = 0; j < rCount; j++) {
                    if (incEnd == false) {
                        int ai = charge.nonAring[i][j];
                        MolAtom ma = oMol.getAtom(ai);
                        int bC = ma.getBondCount() + ma.getImplicitHcount();
                        if (ma.getAtno() == 6) {
                            if (bC == 4) {
                                int ihc = ma.getImplicitHcount();
                                if (ihc == 0) {
                                    incEnd = true;
                                }
                                else {
                                    if (carbonCount == 0) {
                                        // The pie count is read before this carbon is charged. A
                                        // count of 4 or 8 passes and 6 ends the scan. A ring whose
                                        // atoms are all carbons with carboxy -1 yields the forced
                                        // background count 1, which always ends it.
                                        if (getPieCount(i, true) % 4 != 0) {
                                            incEnd = true;
                                        }
                                        else {
                                            if (!isProtected(ai)) {
                                                ma.setImplicitHcount(ihc - 1);
                                                ma.setCharge(-1);
                                                eligCarbon = ai;
                                                eligCarbonCount++;
                                                carbonCount++;
                                            }
                                            else {
                                                incEnd = true;
                                            }
                                        }
                                    }
                                    else {
                                        incEnd = true;
                                    }
                                }
                            }
                        }
                    }
                }
                if (incEnd == false && eligCarbonCount == 1) {
                    vv[i] = eligCarbon;
                    change = true;
                }
                else if (incEnd == true && carbonCount == 1) {
                    MolAtom ma = oMol.getAtom(eligCarbon);
                    ma.setImplicitHcount(ma.getImplicitHcount() + 1);
                    ma.setCharge(0);
                    vv[i] = -1;
                }
            }
        }
        if (change == true) {
            // Rearomatizing and resetting the ring data is needed so that later ring lookups see
            // the new charges.
            oMol.aromatize(2);
            charge.resetRings();
        }
        return retVal;
    }

    /**
     * The pie count is computed only when every ring atom other than the unprotected protonC-6
     * candidates has delocAble 1. One candidate needs a pie count that is a positive multiple of 4
     * (4, 8). Two candidates need a positive multiple of 6 (6, 12). The default 0 fails both
     * tests. Nothing is recorded in vv, so chgBack does not reverse these charges.
     */
    private void setJumperCarbon2() {
        int sCount = charge.nonAring.length;
        int[] incEl = new int[atomCount];
        boolean change = false;
        for (int i = 0; i < sCount; i++) {
            int rCount = charge.nonAring[i].length;
            int[] eligCarbon = new int[rCount];
            if (rCount >= 5) {
                int chargedAtom = 0;
                int neutralAtomCount = 0;
                int eligCarbonCount = 0;
                int pieCount = 0;
                for (int j = 0; j < rCount; j++) {
                    int ai = charge.nonAring[i][j];
                    if (delocAble[ai] == 1) {
                        chargedAtom++;
                    }
                    else if (protonC[ai] == 6 && !isProtected(ai)) {
                        eligCarbon[eligCarbonCount] = ai;
                        eligCarbonCount++;
                    }
                }
                neutralAtomCount = rCount - chargedAtom;
                if (eligCarbonCount == 1) {
                    if (neutralAtomCount == 1) {
                        pieCount = getPieCount(i, false);
                    }
                }
                else if (eligCarbonCount == 2) {
                    if (neutralAtomCount == 2) {
                        pieCount = getPieCount(i, false);
                    }
                }
                if (eligCarbonCount == 1 && (pieCount >= 4 && pieCount % 4 == 0)) {
                    incEl[eligCarbon[0]] = 1;
                    MolAtom ma = oMol.getAtom(eligCarbon[0]);
                    int ihc = ma.getImplicitHcount();
                    ma.setImplicitHcount(ihc);
                    ma.setCharge(-1);
                    change = true;
                }
                if (eligCarbonCount == 2 && (pieCount >= 6 && pieCount % 6 == 0)) {
                    incEl[eligCarbon[0]] = 1;
                    MolAtom ma = oMol.getAtom(eligCarbon[0]);
                    int ihc = ma.getImplicitHcount();
                    ma.setImplicitHcount(ihc);
                    ma.setCharge(-1);
                    incEl[eligCarbon[1]] = 1;
                    MolAtom ma2 = oMol.getAtom(eligCarbon[1]);
                    int ihc2 = ma2.getImplicitHcount();
                    ma2.setImplicitHcount(ihc2);
                    ma2.setCharge(-1);
                    change = true;
                }
            }
        }
        if (change == true) {
            oMol.aromatize(2);
            charge.resetRings();
        }
    }

    /**
     * dCount is derived from Donors.length, and vv entries that are already donors are not added
     * twice.
     */
    private void setSemiIonizedGenericAraAsDonor() {
        int[] incAtom = new int[vv.length];
        int ac = 0;
        for (int i = 0; i < vv.length; i++) {
            if (vv[i] != -1) {
                if (!isDonor(vv[i])) {
                    incAtom[ac++] = vv[i];
                }
            }
        }
        if (ac != 0) {
            dCount = Donors.length + ac;
            int[] tmp = new int[Donors.length];
            for (int i = 0; i < Donors.length; i++) {
                tmp[i] = Donors[i];
            }
            Donors = new int[dCount];
            for (int i = 0; i < tmp.length; i++) {
                Donors[i] = tmp[i];
            }
            for (int i = 0; i < ac; i++) {
                Donors[i + tmp.length] = incAtom[i];
            }
        }
    }

    /**
     * Only with excludeChiralCenters does a nonzero input local parity protect an atom.
     */
    private boolean isProtected(int ai) {
        if (excludeChiralCenters == false) {
            return false;
        }
        else {
            if (getInputLocalParity(ai) != 0) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Side effect: actRInd is set to ri and actCCount is reset. Only positive contributions are
     * summed. With background true, a ring of carbons that all have carboxy -1 returns 1.
     */
    private int getPieCount(int ri, boolean background) {
        int pCount = 0;
        actRInd = ri;
        int nonAraCount = 0;
        actCCount = 0;
        for (int i = 0; i < charge.nonAring[ri].length; i++) {
            int ai = charge.nonAring[ri][i];
            MolAtom ma = oMol.getAtom(ai);
            int chr = ma.getCharge();
            int bC = ma.getBondCount() + ma.getImplicitHcount();
            int an = ma.getAtno();
            if (!(an == 6 && charge.pg.carboxy[ai] == -1)) {
                nonAraCount += 1;
            }
            int retVal = getNonAraPieCount(ai, chr, bC, -1, -1, an);
            if (retVal > 0) {
                pCount += retVal;
            }
        }
        if (nonAraCount == 0) {
            if (background == true) {
                pCount = 1;
            }
        }
        return pCount;
    }

    /**
     * Reverses setJumperCarbon for every recorded atom. Charge always returns to 0, but the
     * removed implicit H is restored only when isAnyBonded is false.
     */
    private void chgBack() {
        for (int i = 0; i < vv.length; i++) {
            if (vv[i] != -1) {
                MolAtom ma = oMol.getAtom(vv[i]);
                if (!isAnyBonded(vv[i])) {
                    int ihc = ma.getImplicitHcount();
                    ma.setImplicitHcount(ihc + 1);
                }
                ma.setCharge(0);
            }
        }
    }

    private boolean isTypeOfAraRingSub(int ri, int group) {
        for (int i = 0; i < charge.aAtoms[ri].length; i++) {
            int ai = charge.aAtoms[ri][i];
            for (int j = 0; j < cHtab[ai].length; j++) {
                if (cHtab[ai][j] < atomCount) {
                    if (polarGroups.groupProperty[cHtab[ai][j]] == group) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first aromatic neighbour in cHtab order, or -1 if there is none.
     */
    private int getAraNb(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isArA(nb)) {
                    return nb;
                }
            }
        }
        return -1;
    }

    /**
     * Looks at aromatic neighbours, or at neighbours with groupProperty 3800 that have an aromatic
     * neighbour. It then checks the largest ring of that aromatic atom for a 950 substituent.
     */
    private boolean isPhenolicOHExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isArA(nb)) {
                    int ri = charge.getLargestRing(nb);
                    if (isTypeOfAraRingSub(ri, 950)) {
                        return true;
                    }
                }
                else {
                    if (polarGroups.groupProperty[nb] == 3800) {
                        int araNb = getAraNb(nb);
                        if (araNb != -1) {
                            int ri = charge.getLargestRing(araNb);
                            if (isTypeOfAraRingSub(ri, 950)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only direct aromatic neighbours are considered. Their largest ring must carry a 3800
     * substituent.
     */
    private boolean isAraDiazaExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isArA(nb)) {
                    int ri = charge.getLargestRing(nb);
                    if (isTypeOfAraRingSub(ri, 3800)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*
    in the groups dataset the groups behave the same if the number of
    autotautomers and hetero atom number of tautomer centers doesn't change
     */
    private void fixEsterGroupsWithoutpKa() {
        int[] tmpD = new int[atomCount]; //to store the accepted Donor Atoms
        int[] tmpA = new int[atomCount]; //-"- Acceptor Atoms
        // number of the accepted donor and acceptor atoms
        int dCount = 0;
        int aCount = 0;
        // groupExist -1 means the group is still undecided. The first member atom in index order
        // decides for the whole group and sets it to 0, and autoTaut then carries that verdict to
        // the remaining members. Donor and acceptor members share these arrays, so one atom's
        // branch rules settle both kinds.
        int[] groupExist = new int[polarGroups.groups.length];
        boolean[] autoTaut = new boolean[polarGroups.groups.length];
        for (int k = 0; k < polarGroups.groups.length; k++) {
            groupExist[k] = -1;
            autoTaut[k] = false;
        }
        latentAtomBlocked = true;
        for (int i = 0; i < atomCount; i++) {
            // These defaults are reset per atom. Under exactMatch, a group must have 3 atoms, 2 of
            // them with protonC not 6.
            int groupCount = 3;
            int numberOfHetero = 2;
            boolean add = true;
            if (isDonor(i)) {
                int currentTypeG = polarGroups.carboxy[i];
                if (currentTypeG == -1) {
                    tmpD[dCount] = i;
                    dCount++;
                    continue;
                }
                else {
                    int currentGroup = polarGroups.groupProperty[i];
                    int currentGroupType = polarGroups.groupType[i];
                    // Such donors bypass the group checks and leave groupExist untouched, so
                    // another member of the group makes the verdict. Acceptors at 697 use the
                    // mirror test, with 3800 and 950 swapped.
                    if (currentGroup == 950 &&
                            dominantTautomerization) {
                        if (isAraDiazaExist(i)) {
                            tmpD[dCount] = i;
                            dCount++;
                            continue;
                        }
                    }
                    int grInd = polarGroups.groupIndex[i];
                    int ara = 0;
                    if (isArA(i)) {
                        ara = 1;
                    }
                    if (grInd >= 0) {
                        if (groupExist[grInd] == -1) {
                            // first atom of this group: decide for the whole group
                            boolean instRing = false;
                            // An unstable ring sets instRing, which rejects the group whatever
                            // getGroupHeteroCount returns.
                            if (currentTypeG == 200 && (ratTau == true || stdCanonic)) {
                                if (isInstableRing(i)) {
                                    autoTaut[grInd] = false;
                                    instRing = true;
                                }
                            }
                            boolean exactMatch = true;
                            // Where autoTaut is preset (here, type 800, and the ring case), later
                            // members of the group are still accepted even if getGroupHeteroCount
                            // rejects this first atom.
                            if (!((currentTypeG == 100 || currentTypeG == 1300) && (ratTau == true || stdCanonic))) {
                                // The first matching branch wins. Type 300 with group 700 needs
                                // exactly 4 atoms and 4 whose protonC is not 6, and never reaches
                                // the relaxed type 300 rule.
                                if (currentTypeG == 300 && currentGroup == 700) {
                                    groupCount = 4;
                                    numberOfHetero = 4;
                                }
                                else if (currentTypeG == 800) {
                                    exactMatch = false;
                                    autoTaut[grInd] = true;
                                }
                                else if (currentTypeG == 300) {
                                    exactMatch = false;
                                }
                                else if (currentTypeG == 200 && currentGroupType == 850) {
                                    exactMatch = false;
                                }
                                else if (currentGroupType == 21 && currentGroup == 422) {
                                    numberOfHetero = 3;
                                }
                                else if (currentGroupType == 19) {
                                    exactMatch = false;
                                }
                                else if (currentGroupType == 10) {
                                    exactMatch = false;
                                }
                                else if (currentTypeG == 880) {
                                    exactMatch = false;
                                }
                                else if (currentTypeG == 200 && currentGroup == 410
                                        && currentGroupType == 13) {
                                    exactMatch = false;
                                    // The group is preset as accepted only inside a ring (actRing
                                    // != -1) that is not unstable.
                                    if (actRing != -1 && instRing == false) {
                                        autoTaut[grInd] = true;
                                    }
                                }
                            }
                            else {
                                exactMatch = false;
                                autoTaut[grInd] = true;
                            }
                            if (getGroupHeteroCount(grInd, groupCount, numberOfHetero, i, exactMatch)
                                    && instRing == false) {
                                add = true;
                                //the whole group is accepted
                                autoTaut[grInd] = true;
                            }
                            else {
                                add = false;
                                //the whole group is rejected
                            }
                            groupExist[grInd] = 0;
                        }
                        else {
                            if (autoTaut[grInd]) {
                                add = true;
                            }
                            else {
                                add = false;
                            }
                        }
                    }
                    if (add) {
                        // This filter runs even for accepted groups. It drops types 100, 1300, 2
                        // and 1830, type 1700 with group 2, groupType 19 or 20, group 500, and
                        // double-bonded carbons unless ketenAllowed. The amide and AraDiaza
                        // protections spare aromatic atoms (ara != 0); the sulfur-acid and COOH
                        // protections do not. Because groupType 19 is relaxed above but excluded
                        // here, it only affects other members of the group.
                        if ((!(currentTypeG == 100 || currentTypeG == 1300)
                                && ((!isDBCarbon(i) || ketenAllowed) && !(currentTypeG == 2 ||
                                currentTypeG == 1830)
                                && !(currentTypeG == 1700 &&
                                currentGroup == 2)
                                && currentGroupType != 19
                                && currentGroupType != 20
                                && currentGroup != 500)
                                && (!protectAmideGroups || ara != 0 ||
                                (currentTypeG != 200 && currentTypeG != 500
                                        && !(currentGroupType == 10 &&
                                        currentGroup == 411)))
                                && (!protectAraDiaza || ara != 0 || ((currentTypeG != 1700 || currentGroup != 3800)
                                && currentTypeG != 880))
                                && (!protectSulfuracidGroups ||
                                (!(currentTypeG == 300 &&
                                        currentGroup == 700)
                                        && currentTypeG != 800)
                                ) &&
                                (!protectCOOH ||
                                        (!(currentTypeG == 300 &&
                                                currentGroupType == 17 &&
                                                currentGroup != 800)
                                        )
                                )
                                )) {
                            tmpD[dCount] = i;
                            dCount++;
                        }
                    }
                }
            }
            else if (isAcceptor(i)) {
                // An atom that is also a donor never reaches this branch, so it is never written
                // to the new Acceptors list.
                int currentTypeG = polarGroups.carboxy[i];
                if (currentTypeG == -1) {
                    tmpA[aCount] = i;
                    aCount++;
                    continue;
                }
                else {
                    int currentGroup = polarGroups.groupProperty[i];
                    int currentGroupType = polarGroups.groupType[i];
                    if (currentGroup == 3800 && dominantTautomerization) {
                        if (isPhenolicOHExist(i)) {
                            tmpA[aCount] = i;
                            aCount++;
                            continue;
                        }
                    }
                    int grInd = polarGroups.groupIndex[i];
                    int ara = 0;
                    if (isArA(i)) {
                        ara = 1;
                    }
                    if (grInd >= 0) {
                        if (groupExist[grInd] == -1) {
                            // first atom of this group: decide for the whole group
                            boolean instRing = false;
                            if (currentTypeG == 200 && (ratTau == true || stdCanonic)) {
                                if (isInstableRing(i)) {
                                    autoTaut[grInd] = false;
                                    instRing = true;
                                }
                            }
                            boolean exactMatch = true;
                            // This differs from the donor rules: it adds type 400 as relaxed,
                            // accepts group 409 alongside 410, presets type 1 groups 421 and 4500
                            // that are not isDiAcetonLike, and has no type 880 rule.
                            if (!((currentTypeG == 100 || currentTypeG == 1300) && (ratTau == true || stdCanonic))) {
                                if (currentTypeG == 300 && currentGroup == 700) {
                                    groupCount = 4;
                                    numberOfHetero = 4;
                                }
                                else if (currentTypeG == 800) {
                                    exactMatch = false;
                                    autoTaut[grInd] = true;
                                }
                                else if (currentTypeG == 300) {
                                    exactMatch = false;
                                }
                                else if (currentTypeG == 200 && currentGroupType == 850) {
                                    exactMatch = false;
                                }
                                else if (currentGroupType == 21 && currentGroup == 422) {
                                    numberOfHetero = 3;
                                }
                                else if (currentTypeG == 400) {
                                    exactMatch = false;
                                }
                                else if (currentGroupType == 19) {
                                    exactMatch = false;
                                }
                                else if (currentGroupType == 10) {
                                    exactMatch = false;
                                }
                                else if (currentTypeG == 200 &&
                                        (currentGroup == 410 ||
                                                currentGroup == 409) &&
                                        currentGroupType == 13) {
                                    exactMatch = false;
                                    if (actRing != -1 && instRing == false) {
                                        autoTaut[grInd] = true;
                                    }
                                }
                                else if (currentTypeG == 1 &&
                                        (currentGroup == 421 ||
                                                currentGroup == 4500) &&
                                        !isDiAcetonLike(i)) {
                                    exactMatch = false;
                                    autoTaut[grInd] = true;
                                }
                            }
                            else {
                                exactMatch = false;
                                autoTaut[grInd] = true;
                            }
                            if (getGroupHeteroCount(grInd, groupCount, numberOfHetero, i, exactMatch) &&
                                    instRing == false) {
                                add = true;
                                //the whole group is accepted
                                autoTaut[grInd] = true;
                            }
                            else {
                                add = false;
                                //the whole group is rejected
                            }
                            groupExist[grInd] = 0;
                        }
                        else {
                            if (autoTaut[grInd]) {
                                add = true;
                            }
                            else {
                                add = false;
                            }
                        }
                    }
                    if (add) {
                        // Unlike the donor filter, there is no double-bond carbon test.
                        // protectAraDiaza excludes type 400 instead of 880,
                        // protectSulfuracidGroups also excludes group 422 with groupType 21, and
                        // protectCOOH also excludes the type 1 groups 421 and 4500 unless
                        // isDiAcetonLike.
                        if (!(currentTypeG == 100 || currentTypeG == 1300)
                                && !(currentTypeG == 2 ||
                                currentTypeG == 1830)
                                && !(currentTypeG == 1700 &&
                                currentGroup == 2)
                                && currentGroupType != 19
                                && currentGroupType != 20
                                && currentGroup != 500
                                && (!protectAmideGroups || ara != 0 ||
                                (currentTypeG != 200 && currentTypeG != 500
                                        && !(currentGroupType == 10 &&
                                        currentGroup == 411)))
                                && (!protectAraDiaza || ara != 0 ||
                                ((currentTypeG != 1700 || currentGroup != 3800)
                                        && currentTypeG != 400))
                                && (!protectSulfuracidGroups || (!(currentTypeG == 300 &&
                                currentGroup == 700)
                                && currentTypeG != 800)
                                && (currentGroup != 422
                                || currentGroupType != 21))
                                && (!protectCOOH ||
                                (
                                        (!(currentTypeG == 300 &&
                                                currentGroupType == 17 &&
                                                currentGroup != 800)
                                                && !(currentTypeG == 1 &&
                                                (currentGroup == 421 ||
                                                        currentGroup == 4500) &&
                                                !isDiAcetonLike(i)))
                                )
                                )
                        ) {
                            tmpA[aCount] = i;
                            aCount++;
                        }
                    }
                }
            }
        }
        // Both lists are rebuilt in atom-index order. The fields are replaced only here; until now
        // the local counts shadow them.
        this.dCount = dCount;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmpD[i];
        }
        this.aCount = aCount;
        Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            Acceptors[i] = tmpA[i];
        }
    }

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
    } //Solo hetero acceptor atoms

    /**
     * Checks whether the atom is a nitrogen, oxygen or sulfur atom that is not
     * delocalizable.
     *
     * @param atom atom index
     */
    private boolean isParDearaAtom(int atom) {
        // Both branches need delocAble -1, that is, not delocalizable.
        if (protonC[atom] == 7 && delocAble[atom] == -1) {
            return true;
        }
        if ((protonC[atom] == 8 || protonC[atom] == 16) && delocAble[atom] == -1) {
            return true;
        }
        return false;
    }

//**********************************************************************************************************//
//                                         DETERMINATION OF DONORS                                       //
//**********************************************************************************************************//

//**********************************************************************************************************//
//                                         EXCLUDE NON PROTON MOVABALE DONOR ATOMS                                       //
//**********************************************************************************************************/
    /**
     * Excludes the non aromatic carbon atoms with four neighbours from the
     * donors and marks them as not delocalizable.
     */
    private void excludeSaturatedAliCarbonDonors() {
        int count = 0;
        // Scratch arrays are sized by atomCount, so the donor count can never exceed the number of
        // atoms.
        int tmpDonors[] = new int[atomCount];
        for (int i = 0; i < dCount; i++) {
            int actuAtom = Donors[i];
            // Aromatic donors and non carbon donors are always kept; only non aromatic carbons are
            // tested.
            if (isArA(actuAtom)) { // considered as donor
                tmpDonors[count] = actuAtom;
                count++;
            } else {
                if (protonC[actuAtom] == 6) {
                    // The length counts every entry of the neighbour table, including indexes at
                    // or above atomCount that other methods skip. A carbon with four entries is
                    // dropped and marked not delocalizable.
                    if (cHtab[actuAtom].length != 4) {
                        tmpDonors[count] = actuAtom;
                        count++;
                    } else {
                        delocAble[actuAtom] = -1;
                    }
                } else {
                    tmpDonors[count] = actuAtom;
                    count++;
                }
            }
        }

        dCount = count;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmpDonors[i];
        }

    }

    /**
     * Rebuilds the donor list: the donors are kept, and saturated aliphatic
     * carbon atoms with hydrogen are added when a delocalization path (also
     * through ring neighbours) reaches a hetero acceptor.
     */
    private void createSaturatedAliCarbonDonors() {
        int count = 0;
        int tmpDonors[] = new int[atomCount];
        int path_New[] = new int[4];
        for (int i = 0; i < atomCount; i++) { //DO NOT CHANGE THE ORDER OF THE IFS!!!!
            // Existing donors are tested first so they are kept without a path search. The rebuilt
            // Donors list comes out in ascending atom index order, whatever its order was before.
            if (isDonor(i)) {
                tmpDonors[count] = i;
                count++;
            } else if (protonC[i] == 6 && cHtab[i].length == 4 && isHExist(i)) { //sp3 carbon with hydrogen
                // Unrestricted search first; the ring-restricted search is only the fallback for
                // ring atoms.
                restrict = false;
                calcDelocPath(i, -1, -1); //Calculate delocalizable paths
                int un = getUnsaturatedBondCount(i);
                if (isHeteroAcceptorExist(un)) { //force to donor
                    tmpDonors[count] = i;
                    // A forced carbon donor is marked delocalizable so later steps treat it like
                    // other donors.
                    delocAble[i] = 1; //delocalisations
                    count++;
                } else if (rings.isInRing()[i]) {
                    restrict = true; // restricted path search through ring neighbours
                    int nb[] = getNbSphereAtoms(nbCount[i]);
                    boolean ringAcceptorExist = false;
                    // Only the first four sphere entries are read, with -1 meaning no atom, so
                    // getNbSphereAtoms must return at least four entries.
                    for (int j = 0; j < 4; j++) {
                        if (nb[j] != -1 && rings.isInRing()[nb[j]] && ringAcceptorExist == false) {
                            calcDelocPath(i, nb[j], i);
                            un = getUnsaturatedBondCount(i);
                            if (isHeteroAcceptorExist(un)) {
                                tmpDonors[count] = i;
                                delocAble[i] = 1; //delocalisations
                                count++;
                                ringAcceptorExist = true;
                            }
                        }
                    }
                }
            }
        }
        dCount = count;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmpDonors[i];
        }
    }

//**********************************************************************************************************//
//                                         DETERMINATION OF HETERO DONOR ATOMS                                       //
//**********************************************************************************************************/
    /**
     * Removes the donors that were not set as hetero donors.
     */
    private void excludeFalseHeteroDonor() {

        int count = 0;
        int tmpDonors[] = new int[atomCount];
        for (int i = 0; i < dCount; i++) {
            int actuAtom = Donors[i];
            // heteroD is read at the same position as Donors, so the two arrays must be parallel
            // by index when this runs. heteroD itself is not rebuilt here.
            if (heteroD[i] != -1) {
                tmpDonors[count] = actuAtom;
                count++;
            }
        }
        dCount = count;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmpDonors[i];
        }
    }

    /**
     * Filters the aromatic acceptors: the atoms of aromatic rings without
     * joining acceptor or donor neighbours are added to the excluded aromatic
     * atoms, otherwise the delocalizable, non donor ring atoms stay acceptors.
     */
    private void excludeFalseHeteroAraAcceptor() {
        int count = 0;
        int tmpAcceptors[] = new int[atomCount];

        boolean isDa;
        int exAtom[] = new int[atomCount];
        int countEx = 0;
        int checked[] = new int[atomCount]; // All checked atoms (to prevent double checking and get same order)
        for (int a = 0; a < atomCount; a++) {
            checked[a] = -1;
        }

        for (int i = 0; i < aCount; i++) {
            int actuAtom = Acceptors[i];
            isDa = false;
            if (isArA(actuAtom)) {
                isDa = true;
            }
            // heteroA is read at position i of Acceptors, so the two arrays must be parallel by
            // index; -1 marks an acceptor that is not a hetero acceptor.
            if (isDa == true && heteroA[i] == -1) { //aromatic atom that is not a hetero acceptor -> exclude
                if (checked[actuAtom] == -1) {

                    exAtom[countEx] = actuAtom;
                    countEx++;
                    checked[actuAtom] = 1;
                }
            } else if (isDa == true) { // aromatic hetero acceptor -> check the largest aromatic ring
                if (checked[actuAtom] == -1) {
                    // The first hetero acceptor met in a ring decides for every atom of its
                    // largest aromatic ring. The checked flags then stop the other acceptors of
                    // that ring from deciding again.
                    int aromaticRingIndex = charge.getLargestAraRingIndex(actuAtom);
                    if (aromaticRingIndex != -1) {

                        if (isAorDNbJoining(aromaticRingIndex)) { // Have acceptor or donor neighbour joining
                            // Ring atoms are taken as acceptors here even if they were not in
                            // Acceptors before, but only delocalizable ones that are not donors
                            // and not hetero atoms with only single bonds.
                            for (int j = 0; j < charge.aAtoms[aromaticRingIndex].length; j++) {
                                int araAtom = charge.aAtoms[aromaticRingIndex][j];
                                boolean errAtom = false;
                                if (singleBondedHeteroAra(araAtom) == true) {
                                    errAtom = true;
                                }
                                if (errAtom == false && checked[araAtom] == -1 && delocAble[araAtom] == 1) { //correct acceptor
                                    if (!isDonor(araAtom)) {
                                        tmpAcceptors[count] = araAtom;
                                        count++;
                                    }
                                }
                                checked[araAtom] = 1;
                            }
                        } else {
                            for (int j = 0; j < charge.aAtoms[aromaticRingIndex].length; j++) {
                                int araAtom = charge.aAtoms[aromaticRingIndex][j];
                                if (checked[araAtom] == -1) {
                                    exAtom[countEx] = araAtom;
                                    countEx++;
                                }
                                checked[araAtom] = 1;
                            }
                        }
                    } else {
                        // An aromatic acceptor with no largest aromatic ring is kept on its own
                        // unless it is a donor.
                        if (checked[actuAtom] == -1) {
                            if (!isDonor(actuAtom)) {
                                tmpAcceptors[count] = actuAtom;
                                count++;
                            }
                            checked[actuAtom] = 1;
                        }
                    }
                }
            } else { //Non aromatic atoms: correct acceptors
                tmpAcceptors[count] = actuAtom;
                count++;
                checked[actuAtom] = 1;
            }
        }
        // Acceptors is replaced only when at least one atom was excluded. Otherwise tmpAcceptors,
        // including any ring atoms it picked up, is dropped and Acceptors stays unchanged.
        if (countEx != 0) {
            int oldOAra[] = new int[exclAra];
            for (int i = 0; i < exclAra; i++) {
                oldOAra[i] = exAra[i];
            }
            // refresh list of exclAra
            exAra = new int[exclAra + countEx];
            for (int i = 0; i < exclAra; i++) {
                exAra[i] = oldOAra[i];
            }
            for (int i = exclAra; i < exclAra + countEx; i++) {
                exAra[i] = exAtom[i - exclAra];
            }
            exclAra += countEx;

            aCount = count;
            Acceptors = new int[aCount];
            for (int i = 0; i < aCount; i++) {
                Acceptors[i] = tmpAcceptors[i];
            }
        }
    }

    /**
     * Checks whether a non carbon atom has only single bonds to its heavy atom
     * neighbours.
     *
     * @param atom atom index
     */
    private boolean singleBondedHeteroAra(int atom) {
        boolean err = false;
        // Carbon atoms always give false.
        if (protonC[atom] != 6) {
            int atomS = oMol.getAtomCount();
            for (int i = 0; i < cHtab[atom].length; i++) {
                int nbAtom = cHtab[atom][i];
                // Neighbour indexes at or above the molecule's atom count are not bond-checked. A
                // hetero atom with no lower-index neighbours therefore counts as single bonded.
                if (nbAtom < atomS) {
                    MolBond bond = getBond(atom, nbAtom);
                    if (bond.getType() != 1) {
                        return false;
                    }
                }
            }
            err = true;
        }
        return err;
    }

    /**
     * Checks whether an atom of the aromatic ring has an acceptor or donor
     * neighbour, or is itself a non carbon donor.
     *
     * @param aromaticRingIndex index of the aromatic ring
     */
    private boolean isAorDNbJoining(int aromaticRingIndex) {
        boolean donorNb = false;
        for (int i = 0; i < charge.aAtoms[aromaticRingIndex].length; i++) {
            int araAtom = charge.aAtoms[aromaticRingIndex][i];
            if (isAorDNbExist(aromaticRingIndex, araAtom) == true) {
                donorNb = true;
                break;
            } else if (protonC[araAtom] != 6) {
                if (isDonor(araAtom)) {
                    donorNb = true;
                    break;
                }
            }
        }
        return donorNb;
    }

    /**
     * Checks whether the atom has an acceptor or donor neighbour that is not
     * an atom of the same aromatic ring.
     *
     * @param aromaticRingIndex index of the aromatic ring
     * @param araAtom atom of the aromatic ring
     * @return true if such a neighbour exists
     */
    private boolean isAorDNbExist(int aromaticRingIndex, int araAtom) {
        boolean donorNb = false;
        for (int i = 0; i < cHtab[araAtom].length; i++) {
            int nb = cHtab[araAtom][i];
            if (nb < atomCount) {
                // Non aromatic neighbours always count. Aromatic ones count only when they are not
                // in the same aromatic ring, so a ring does not justify itself through its own
                // atoms.
                if (isArA(nb) == false) {
                    if (isAcceptor(nb) || isDonor(nb)) {
                        donorNb = true;
                        break;
                    }
                } else if (isTheSameAraRing(aromaticRingIndex, nb) == false) {
                    if (isAcceptor(nb) || isDonor(nb)) {
                        donorNb = true;
                        break;
                    }
                }
            }
        }
        return donorNb;
    }

    /**
     * Checks whether the neighbour is a non aromatic, non ring atom joined by
     * a double bond.
     *
     * @param atom atom index
     * @param nbAtom neighbour atom index
     */
    private boolean isExocyclicKeto(int atom, int nbAtom) {
        // Only a double bond to a non aromatic atom outside any ring counts.
        if (isArA(nbAtom) == false && rings.isInRing()[nbAtom] == false) {
            MolBond bond = getBond(atom, nbAtom);
            if (bond.getType() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the atom belongs to the given aromatic ring.
     *
     * @param aromaticRingIndex index of the aromatic ring, -1 if none
     * @param atom atom index
     */
    private boolean isTheSameAraRing(int aromaticRingIndex, int atom) {
        boolean doubleCheked = false;
        // -1 means no aromatic ring, so no atom belongs to it.
        if (aromaticRingIndex == -1) {
            return false;
        }
        for (int j = 0; j < charge.aAtoms[aromaticRingIndex].length; j++) {
            if (charge.aAtoms[aromaticRingIndex][j] == atom) {
                doubleCheked = true;
                break;
            }
        }
        return doubleCheked;
    }

    /**
     * Sets the hetero donors: carbon donors and donors that are not single
     * bonded alpha atoms are accepted, single bonded hetero alpha atoms only
     * with a beta acceptor or a suitable neighbour.
     */
    private void setTrueHeteroDonor() {
        for (int i = 0; i < dCount; i++) {
            int atom = Donors[i];
            if (protonC[atom] != 6) {
                if (isSingleBondedAlphaAtom(atom) == true) {

                    if (isBetaAcceptor(atom) == true) {
                        heteroD[i] = atom;
                    } else {
                        // Check the neighbour atoms
                        for (int j = 0; j < cHtab[atom].length; j++) {
                            int nbAtom = cHtab[atom][j];
                            if (nbAtom < atomCount) {
                                if (protonC[nbAtom] == 6) {
                                    if (isDonor(nbAtom) || isAcceptor(nbAtom)) {
                                        heteroD[i] = atom;
                                    }
                                } else if (isDonor(nbAtom) && isHeteroDCorrect(nbAtom)) {
                                    heteroD[i] = atom;
                                }
                            }
                        }
                    }
                } else {
                    heteroD[i] = atom;
                }
            } else {
                heteroD[i] = atom;
            }
        }

    }

    /**
     * Checks whether the atom has already been set as hetero donor.
     *
     * @param nbAtom atom index
     * @return true if the atom is a hetero donor
     */
    private boolean isHeteroDCorrect(int nbAtom) {
        boolean heteroD = false;
        for (int i = 0; i < this.heteroD.length; i++) {
            if (this.heteroD[i] == nbAtom) {
                heteroD = true;
                break;
            }
        }
        return heteroD;
    }

    /**
     * Checks whether the atom has already been set as hetero acceptor.
     *
     * @param nbAtom atom index
     * @return true if the atom is a hetero acceptor
     */
    private boolean isHeteroACorrect(int nbAtom) {
        boolean heteroA = false;
        for (int i = 0; i < this.heteroA.length; i++) {
            if (this.heteroA[i] == nbAtom) {
                heteroA = true;
                break;
            }
        }
        return heteroA;
    }

    /**
     * Checks whether all original bonds of the atom are single and the atom
     * originally had hydrogen, radical or charge.
     *
     * @param id atom index
     */
    private boolean isSingleBondedAlphaAtom(int id) {

        boolean correctH = false;
        // The hydrogen, radical and charge test sits inside the bond loop. An atom with no
        // original bonds therefore returns false.
        for (int i = 0; i < this.initBonds[id].length; i++) {
            // Any original bond that is not single ends the check at once.
            if (this.initBonds[id][i] != 1) {
                return false;
            }
            if (this.initHCount[id] != 0 || this.initRCount[id] != 0 || this.initCharge[id] != 0) {
                correctH = true; //hydrogen, radical or charge present
            }
        }
        if (correctH == true) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether there is an acceptor in beta position to the atom, or a
     * double bond to an aromatic atom in beta position, or an aromatic neighbour
     * that is not a single bonded alpha atom.
     *
     * @param atom atom index
     */
    private boolean isBetaAcceptor(int atom) {
        boolean Acceptor = false;
        for (int i = 0; i < this.cHtab[atom].length; i++) {
            int nbAtom = this.cHtab[atom][i];
            if (nbAtom < atomCount) {

                if (isDonor(nbAtom) || isAcceptor(nbAtom)) {
                    for (int k = 0; k < this.cHtab[nbAtom].length; k++) {
                        int nbnbAtom = this.cHtab[nbAtom][k];
                        if (nbnbAtom < atomCount && nbnbAtom != atom) {
                            if (isAcceptor(nbnbAtom)) {
                                Acceptor = true;
                                // The break leaves only the inner loop; the outer loop goes on,
                                // but the flag stays true.
                                break;
                            } else if (isArA(nbAtom) && isArA(nbnbAtom)) {
                                if (getBond(nbAtom, nbnbAtom).getType() == 2) {
                                    // A double bond between two aromatic atoms counts when either
                                    // the atom itself or the beta atom is not carbon.
                                    if (protonC[atom] != 6) {
                                        Acceptor = true;
                                        break;
                                    }
                                    if (protonC[nbnbAtom] != 6) {
                                        Acceptor = true;
                                        break;
                                    }
                                }
                            } else if (isArA(nbnbAtom) && getBond(nbAtom, nbnbAtom).getType() == 2) {
                                Acceptor = true;
                                break;
                            }
                        }
                    }
                } else if (isArA(nbAtom) && !isSingleBondedAlphaAtom(nbAtom)) {
                    Acceptor = true;
                    break;
                }
            }
        }
        return Acceptor;

    }

    /**
     * Excludes the donors and acceptors that have no donor, acceptor or
     * excluded neighbour atom.
     */
    private void excludeLoneDA() {
        int count = 0;
        int tmpDonors[] = new int[atomCount];
        for (int i = 0; i < dCount; i++) {
            int actAtom = Donors[i];
            boolean correct = false;
            // The loop stops at the first matching neighbour, so each atom is added at most once.
            for (int j = 0; j < cHtab[actAtom].length && correct == false; j++) {
                int nbAtom = cHtab[actAtom][j];
                if (nbAtom < atomCount) {
                    // Excluded aromatic atoms count as neighbours, so atoms next to them are kept.
                    if (isDonor(nbAtom) || isAcceptor(nbAtom) || isExcludedAtom(nbAtom)) {
                        correct = true;
                        tmpDonors[count] = actAtom;
                        count++;
                    }
                }
            }
        }
        dCount = count;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = tmpDonors[i];
        }

        int countA = 0;
        // The donor array is reused as scratch space for the acceptors. Donors is already reduced
        // at this point.
        tmpDonors = new int[atomCount];
        for (int i = 0; i < aCount; i++) {
            int actAtom = Acceptors[i];
            boolean correct = false;
            for (int j = 0; j < cHtab[actAtom].length && correct == false; j++) {
                int nbAtom = cHtab[actAtom][j];
                if (nbAtom < atomCount) {
                    if (isDonor(nbAtom) || isAcceptor(nbAtom) || isExcludedAtom(nbAtom)) {
                        correct = true;
                        tmpDonors[countA] = actAtom;
                        countA++;
                    }
                }
            }
        }
        aCount = countA;
        Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            Acceptors[i] = tmpDonors[i];
        }

    }

//**********************************************************************************************************//
//                                         ACCEPTOR ANALYZES                                               //
//**********************************************************************************************************/
//**********************************************************************************************************//
//                                 GET CARBON  ATOMS USED TO TAUTOMERIZE BY NORMAL FORMS                      //
//**********************************************************************************************************/
    /**
     * Aromatic carbon atoms that are neither donors nor acceptors are added to
     * the acceptors (and hetero acceptors) when a delocalization path reaches a
     * hetero atom, otherwise they are collected as excluded aromatic atoms.
     */
    private void addLatentCarbonAraAcceptors() {
        // Both arrays are sized by araCount, so the number of aromatic carbons that are neither
        // donor nor acceptor must not exceed araCount.
        int araExcl[] = new int[araCount], oddLat[] = new int[araCount];
        int count = 0, latent[] = new int[atomCount];
        // The excluded aromatic list is reset here. Later calls such as
        // excludeFalseHeteroAraAcceptor only append to it, so this method must run before them.
        exclAra = 0;
        int oddAct = 0;
        for (int i = 0; i < atomCount; i++) {
            if (aAtom[i] == 1 && protonC[i] == 6) {
                if (!isDonor(i) && !isAcceptor(i)) {
                    int atom = i;
                    restrict = false;
                    calcDelocPath(atom, -1, -1);
                    int un = getUnsaturatedBondCount(atom);
                    if (isHeteroExist(un)) {
                        latent[count] = atom;
                        count++;
                    } else {
                        araExcl[exclAra] = atom;
                        exclAra++;
                        // oddDist is read as the last path search left it, so it must be checked
                        // right after calcDelocPath for this atom.
                        if (oddDist == true) {
                            oddLat[oddAct] = atom;
                            oddAct++;
                        }
                    }
                }
            }
        }
        exAra = new int[exclAra];
        for (int i = 0; i < exclAra; i++) {
            exAra[i] = araExcl[i];
        }
        oddAra = new int[oddAct];
        for (int i = 0; i < oddAct; i++) {
            oddAra[i] = oddLat[i];
        }

        if (count != 0) {
            int oldAcc[] = new int[aCount];
            for (int i = 0; i < aCount; i++) {
                oldAcc[i] = Acceptors[i];
            }
            Acceptors = new int[aCount + count];
            for (int i = 0; i < aCount; i++) {
                Acceptors[i] = oldAcc[i];
            }
            for (int i = aCount; i < aCount + count; i++) {
                Acceptors[i] = latent[i - aCount];
            }

            // seting hetero accepotr to corrects
            int oldHAcc[] = new int[aCount];
            for (int i = 0; i < aCount; i++) {
                oldHAcc[i] = heteroA[i];
            }
            heteroA = new int[aCount + count];
            for (int i = 0; i < aCount; i++) {
                heteroA[i] = oldHAcc[i];
            }
            for (int i = aCount; i < aCount + count; i++) {
                // Each new acceptor is its own hetero acceptor entry, which keeps heteroA parallel
                // with Acceptors. Example: aCount 5 and count 2 give length 7, with the new atoms
                // at positions 5 and 6.
                heteroA[i] = latent[i - aCount];
            }
            aCount += count;
        }
    }
//**********************************************************************************************************//
//                           Looks for delocalisable terminal carbon sp3 amide atoms                          //
//*******************************************************************************************************/

    /**
     * Adds the new terminal carbon donors of non aromatic hetero donors to the
     * donors (and hetero donors) when a delocalization path (also through ring
     * neighbours) reaches a hetero atom.
     */
    private void addTerminalCarbonAliDonors() {
        int latent[] = new int[atomCount];
        boolean alreadyReached[] = new boolean[atomCount];

        int count = 0, newTerminalCarbonDonor[], nb2[] = new int[4];
        int atom;

        for (int i = 0; i < this.dCount; i++) {
            atom = this.Donors[i];
            if (heteroD[i] != -1) {
                // Only non aromatic hetero donors give terminal carbon candidates.
                if (isArA(atom) == false) {
                    newTerminalCarbonDonor = getNewTerminalCarbonDonor(atom);
                    if (newTerminalCarbonDonor != null) {
                        // the list of new donors ends at the first -1
                        for (int k = 0; newTerminalCarbonDonor[k] != -1 && k < 4; k++) {
                            atom = newTerminalCarbonDonor[k];
                            restrict = false;
                            calcDelocPath(atom, -1, -1);

                            int un = getUnsaturatedBondCount(atom);
                            // A carbon reachable from several donors is added only once. It is
                            // still searched again each time, because the path search runs before
                            // this check.
                            if (alreadyReached[atom] == false) {
                                if (isHeteroExist(un)) {
                                    latent[count] = atom;
                                    alreadyReached[atom] = true;
                                    count++;
                                } else if (rings.isInRing()[atom] == true) {
                                    restrict = true; // restricted path search through ring neighbours
                                    int nb[] = getNbSphereAtoms(nbCount[atom]);
                                    boolean ringAcceptorExist = false;
                                    // Each ring neighbour is tried as the start of a restricted
                                    // search until one reaches a hetero atom. The unsaturated bond
                                    // count is taken again after every search.
                                    for (int j = 0; j < 4; j++) {
                                        if (nb[j] != -1 && rings.isInRing()[nb[j]] && ringAcceptorExist == false) {
                                            calcDelocPath(atom, nb[j], atom);
                                            un = getUnsaturatedBondCount(atom);
                                            if (isHeteroExist(un)) {
                                                latent[count] = atom;
                                                alreadyReached[atom] = true;
                                                count++;
                                                ringAcceptorExist = true;
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }

        if (count != 0) {
            int oldDonors[] = new int[dCount];
            for (int i = 0; i < dCount; i++) {
                oldDonors[i] = Donors[i];
            }
            Donors = new int[dCount + count];
            for (int i = 0; i < dCount; i++) {
                Donors[i] = oldDonors[i];
            }
            // New donors are appended after the old ones and marked delocalizable, so the
            // positions of existing donors and their heteroD entries do not move.
            for (int i = dCount; i < dCount + count; i++) {
                Donors[i] = latent[i - dCount];
                delocAble[latent[i - dCount]] = 1;
            }

            // seting hetero donor to corrects
            int oldHDon[] = new int[dCount];
            for (int i = 0; i < dCount; i++) {
                oldHDon[i] = heteroD[i];
            }
            heteroD = new int[dCount + count];
            for (int i = 0; i < dCount; i++) {
                heteroD[i] = oldHDon[i];
            }
            for (int i = dCount; i < dCount + count; i++) {
                // Each new donor is its own hetero donor entry, keeping heteroD parallel with
                // Donors.
                heteroD[i] = latent[i - dCount];
            }
            dCount += count;
        }
    }

    /**
     * Adds the first non delocalizable sp3 carbon atom with hydrogen and an
     * aromatic neighbour to the donors (and hetero donors) when a
     * delocalization path (also through ring neighbours) reaches a hetero donor.
     */
    private void addLatentToluolCarbon3() {
        boolean aliC3Init = false;
        int errCorrect[] = new int[4];
        int atom3 = -1;
        // The search stops at the first carbon whose path reaches a hetero donor, so at most one
        // donor is added per call, and it is the lowest-index match.
        for (int i = 0; aliC3Init == false && i < atomCount; i++) {
            if (isDonor(i) == false && protonC[i] == 6 && delocAble[i] == -1 && cHtab[i].length == 4) {
                if (isHExist(i)) {
                    if (isAlphaAraExist(i)) {
                        atom3 = i;
                        restrict = false;
                        calcDelocPath(atom3, -1, -1);
                        int un = getUnsaturatedBondCount(atom3);
                        if (isHeteroDonorExist(un)) {
                            aliC3Init = true;
                        } else if (rings.isInRing()[atom3] == true) {
                            restrict = true; // restricted path search through ring neighbours
                            int nb[] = getNbSphereAtoms(nbCount[atom3]);
                            boolean ringDonorExist = false;
                            for (int j = 0; j < 4; j++) {
                                if (nb[j] != -1 && rings.isInRing()[nb[j]] && ringDonorExist == false) {
                                    calcDelocPath(atom3, nb[j], atom3);
                                    un = getUnsaturatedBondCount(atom3);
                                    if (isHeteroDonorExist(un)) {
                                        aliC3Init = true;
                                        ringDonorExist = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // atom3 keeps the last tried atom even when no search succeeded, so it is only used when
        // aliC3Init is set.
        if (aliC3Init == true) {
            // changing donorset
            int oldDon[] = new int[dCount];
            for (int i = 0; i < dCount; i++) {
                oldDon[i] = Donors[i];
            }
            Donors = new int[dCount + 1];
            for (int i = 0; i < dCount; i++) {
                Donors[i] = oldDon[i];
            }
            Donors[dCount] = atom3;
            delocAble[atom3] = 1;

            // changing hetero donor set
            int oldHeteroDon[] = new int[dCount];
            for (int i = 0; i < dCount; i++) {
                oldHeteroDon[i] = heteroD[i];
            }
            heteroD = new int[dCount + 1];
            for (int i = 0; i < dCount; i++) {
                heteroD[i] = oldHeteroDon[i];
            }
            heteroD[dCount] = atom3;

            dCount++;
        }
    }

    private boolean isAlphaAraExist(int atom) {
        // Neighbour indexes at or above atomCount are skipped.
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nbAtom = cHtab[atom][i];
            if (nbAtom < atomCount) {
                if (isArA(nbAtom) == true) {
                    return true;
                }
            }
        }
        return false;
    }

	private void addLatentCarbonAliDonors() {
		int[] terminalCarb, tempDonors = new int[atomCount];
		int[] added = new int[atomCount];
		int ind = 0, k, l;
		int[] modifyThis, modifyThisOther;
		for (int i = 0; i < aCount; i++) {
			if (isArA(Acceptors[i]))
				continue;
			terminalCarb = getNewTerminalCarbonDonor(Acceptors[i]);
			if (terminalCarb == null)
				continue;
			// The -1 test comes before k < 4, which is safe because the array has 6 slots.
			for (k = 0; terminalCarb[k] != -1 && k < 4; k++) {
				restrict = false;
				calcDelocPath(terminalCarb[k], -1,
						-1);
				// This count and the checks below read sAtom and sphereSize as they stand after
				// calcDelocPath.
				int unsaturatedCount = getUnsaturatedBondCount(terminalCarb[k]);
				// each carbon is added only once
				if (added[terminalCarb[k]] != 0)
					continue;
				if (isHeteroDonorExist(unsaturatedCount)) {
					tempDonors[ind] = terminalCarb[k];
					added[terminalCarb[k]] = 1;
					ind++;
				} else {
					if (rings.isInRing()[terminalCarb[k]]) {
						boolean found = false;
						restrict = true;
						modifyThis = getNbSphereAtoms(nbCount[terminalCarb[k]]);
						for (l = 0; l < 4 && !found; l++) {
							if (modifyThis[l] != -1) {
								if (rings.isInRing()[modifyThis[l]]) {
									calcDelocPath(terminalCarb[k],
											modifyThis[l],
											terminalCarb[k]);
									if (isHeteroDonorExist(getUnsaturatedBondCount(terminalCarb[k]))) {
										tempDonors[ind] = terminalCarb[k];
										added[terminalCarb[k]] = 1;
										ind++;
										found = true;
									}
								}
							}
						}
					}
				}
			}
		}

		// Both Donors and heteroD grow by ind. For the new entries heteroD holds the atom index
		// itself.
		if (ind != 0) {
			modifyThis = new int[dCount];
			for (int i = 0; i < dCount; i++)
				modifyThis[i] = Donors[i];

			Donors = new int[dCount + ind];
			for (int i = 0; i < dCount; i++)
				Donors[i] = modifyThis[i];

			for (int i = dCount; i < dCount + ind; i++) {
				Donors[i] = tempDonors[i - dCount];
				delocAble[tempDonors[i - dCount]] = 1;
			}
			modifyThisOther = new int[dCount];
			for (int i = 0; i < dCount; i++)
				modifyThisOther[i] = heteroD[i];

			heteroD = new int[dCount + ind];
			for (int i = 0; i < dCount; i++)
				heteroD[i] = modifyThisOther[i];

			for (int i = dCount; i < dCount + ind; i++) {
				heteroD[i] = tempDonors[i - dCount];
			}
			dCount += ind;
		}
	}

	/**
	 * Returns a 6-slot array, padded with -1, of sphere atoms whose column-1 value is 1, taking at
	 * most nbCount of them. Callers scan only the first 4 slots.
	 */
	private int[] getNbSphereAtoms(int nbCount) {
		int ind = 0;
		int[] terminalAtoms = new int[] { -1, -1, -1, -1, -1, -1 };
		for (int i = 0; i < sphereSize; i++) {
			if (ind >= nbCount)
				break;
			if (di[sAtom[i]][1] != 1)
				continue;
			terminalAtoms[ind] = sAtom[i];
			ind++;
		}
		return terminalAtoms;
	}

	/**
	 * Sums bond orders around the sphere atoms and beginAtom, counting a triple bond as 2 and any
	 * other non-single bond as 1, then halves the sum because a bond between two counted atoms is
	 * seen from both ends. One double bond gives (1+1)/2 = 1; one triple bond gives (2+2)/2 = 2.
	 */
	private int getUnsaturatedBondCount(int beginAtom) {
		int count = 0;
		for (int i = 0; i < sphereSize; i++) {
			for (int j = 0; j < initBonds[sAtom[i]].length; j++) {
				if (initBonds[sAtom[i]][j] == 3)
					count += 2;
				else if (initBonds[sAtom[i]][j] != 1)
					count++;
			}
		}
		for (int j = 0; j < initBonds[beginAtom].length; j++) {
			if (initBonds[beginAtom][j] == 3)
				count += 2;
			else if (initBonds[beginAtom][j] != 1)
				count++;
		}
		return count / 2;
	}

	private boolean isHeteroExist(int sphere) {
		// oddDist is reset on every call. It is set only by matches at an odd column-1 value, and
		// those matches never make this method return true.
		oddDist = false;
		if (sphere == 0)
			return false;
		// The limit is pL (4) unless sphere is below pL/2, so sphere 1 gives a limit of 2 and
		// sphere 2 or more gives 4. The same rule is repeated in the three methods below.
		int limit = pL;
		if (sphere < pL / 2) {
			limit = 2 * sphere;
		}
		for (int i = 0; i < sphereSize; i++) {
			if (protonC[sAtom[i]] == 6)
				continue;
			if (di[sAtom[i]][1] > limit)
				continue;
			if(!isOddNumber(di[sAtom[i]][1])){
				if (isDonor(sAtom[i])) {
				if (isHeteroDCorrect(sAtom[i])) {
					return true;
				}
			} else {
				if (isHeteroACorrect(sAtom[i])) {
					return true;
				}
			}
			}
			else{
				if (isDonor(sAtom[i])) {
					if (isHeteroDCorrect(sAtom[i]))
					oddDist=true;
			}
			else {
				if (isHeteroACorrect(sAtom[i]))
					oddDist=true;
			}
			}
		}
		return false;
	}

	private boolean isHeteroAcceptorExist(int sphere) {

		if (sphere == 0)
			return false;
		int limit = pL;
		if (sphere < pL / 2) {
			limit = 2 * sphere;
		}
		for (int i = 0; i < sphereSize; i++) {
			if (protonC[sAtom[i]] == 6)
				continue;
			if (di[sAtom[i]][1] > limit)
				continue;
			if(!isOddNumber(di[sAtom[i]][1])){
			if (isAcceptor(sAtom[i])) {
				if (isArA(sAtom[i])) {
					if (isDoubleBondedAtom(sAtom[i])) {
						return true;
					}
				} else if (isUnsaturatedAcceptor(sAtom[i], di[sAtom[i]][1])) {
					return true;
				}
			}
			}
		}
		return false;
	}

	private boolean isHeteroDonorExist(int sphere) {
		if (sphere == 0)
			return false;
		int limit = pL;
		if (sphere < pL / 2) {
			limit = 2 * sphere;
		}
		for (int i = 0; i < sphereSize; i++) {
			if (protonC[sAtom[i]] == 6)
				continue;
			if (di[sAtom[i]][1] > limit)
				continue;
			if(!isOddNumber(di[sAtom[i]][1])){
			if (isDonor(sAtom[i])) {
				if (isHeteroDCorrect(sAtom[i])) {
					return true;
				}
			} else if (isAcceptor(sAtom[i])) {
				if (isHeteroACorrect(sAtom[i])) {
					return true;
				}
			}
			}
		}
		return false;
	}

	private boolean isUnsaturatedAcceptor(int hetero, int distance) {
		MolBond b;
		int neighbour;
		for (int i = 0; i < cHtab[hetero].length; i++) {
			if (cHtab[hetero][i] >= atomCount)
				continue;
			neighbour = cHtab[hetero][i];
			b = getBond(hetero, neighbour);
			if (b.getType() == 1)
				continue;
			if (di[neighbour][1] < distance) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null unless the atom has at least one donor, acceptor or aromatic neighbour and at
	 * least one carbon neighbour that has implicit H and exactly 4 table entries. Matching carbons
	 * fill the 6-slot array, padded with -1.
	 */
	private int[] getNewTerminalCarbonDonor(int atom) {
		int[] delocableNeighbour = new int[] { -1, -1, -1, -1, -1, -1 };
		int dcount = 0, arcount = 0;
		for (int i = 0; i < cHtab[atom].length; i++) {
			if (cHtab[atom][i] >= atomCount)
				continue;
			int neighbour = cHtab[atom][i];
			if (isDonor(neighbour) || isAcceptor(neighbour)) {
				arcount++;
			} else if (isArA(neighbour)) {
				arcount++;
			} else {
				if (initHCount[neighbour] != 0 && protonC[neighbour] == 6) {
					if (cHtab[neighbour].length == 4) {
						delocableNeighbour[dcount] = neighbour;
						dcount++;
					}
				}
			}
		}
		if (arcount != 0 && dcount != 0) {
			return delocableNeighbour;
		} else {
			return null;
		}
	}

	/**
	 * Compacts the donor and acceptor lists, dropping carbons that are already excluded or are
	 * only carbon-like. Acceptors are also dropped when isBlockedDBondedAcceptor says so.
	 * Non-carbon atoms are always kept.
	 */
	private void excludeFalseDonAccAtom() {
		int[] tempDonor = new int[atomCount];
		int donCount = 0;
		int[] donNum = new int[dCount];
		for (int i = 0; i < dCount; i++) {
			int currentDon = Donors[i];
			if (protonC[currentDon] == 6) {
				if (isExcludedAtom(currentDon))
					continue;
				restrict = false;
				calcDelocPath(currentDon, -1,
						-1);
				if (isJustCarbon(currentDon, getUnsaturatedBondCount(currentDon))) {
					heteroD[i] = -1;
					continue;
				}
				tempDonor[donCount] = currentDon;
				donNum[donCount] = heteroD[i];
				donCount++;
			} else {
				tempDonor[donCount] = currentDon;
				donNum[donCount] = heteroD[i];
				donCount++;
			}
		}
		dCount = donCount;
		Donors = new int[dCount];
		for (int i = 0; i < dCount; i++) {
			Donors[i] = tempDonor[i];
		}

		heteroD = new int[dCount];
		for (int i = 0; i < dCount; i++) {
			heteroD[i] = donNum[i];
		}

		int[] tempAcc = new int[atomCount];
		int accCount = 0;
		int[] accNum = new int[aCount];
		for (int i = 0; i < aCount; i++) {
			int currentAcc = Acceptors[i];
			if (protonC[currentAcc] == 6) {
				if (isExcludedAtom(currentAcc))
					continue;
				restrict = false;
				calcDelocPath(currentAcc, -1,
						-1);
				if (isJustCarbon(currentAcc,
						 getUnsaturatedBondCount(currentAcc))) {
					heteroA[i] = -1;
					continue;
				}
				if (isBlockedDBondedAcceptor(currentAcc)) {
					heteroA[i] = -1;
					continue;
				}
				tempAcc[accCount] = currentAcc;
				accNum[accCount] = heteroA[i];
				accCount++;
			} else {
				tempAcc[accCount] = currentAcc;
				accNum[accCount] = heteroA[i];
				accCount++;
			}
		}
		aCount = accCount;
		Acceptors = new int[aCount];
		for (int i = 0; i < aCount; i++) {
			Acceptors[i] = tempAcc[i];
		}

		heteroA = new int[aCount];
		for (int i = 0; i < aCount; i++) {
			heteroA[i] = accNum[i];
		}
	}

	private void addExclAraAtoms(int atom) {
		int[] tempAtoms = new int[exclAra];
		for (int i = 0; i < exclAra; i++) {
			tempAtoms[i] = exAra[i];
		}
		exAra = new int[exclAra + 1];
		for (int i = 0; i < exclAra; i++) {
			exAra[i] = tempAtoms[i];
		}
		exAra[exclAra] = atom;
		exclAra++;
	}

	/**
	 * Returns false when the carbon is active, either directly or through a ring neighbour, or
	 * when ChangeYlide is set and the charge is negative. Otherwise it returns true. On that path
	 * a carbon without exactly 4 table entries may be recorded in exAli or exAra, and a carbon
	 * with exactly 4 is marked non-delocalizable instead.
	 */
	private boolean isJustCarbon(int carbon, int GtotalDcount) {
		if(ChangeYlide){
		if(atomArray[carbon].getCharge()<0)
			return false;
		}
		boolean JustC = false;
		int[] delocAbleNeighbour = new int[] { -1, -1, -1, -1 };
		JustC = isActiveAtom(GtotalDcount);
		boolean isRightTerminalCarbon = false;
		
		if ((!insulatorAtom)) {
			isRightTerminalCarbon = true;
		}	
		
		if ((!JustC) && (rings.isInRing()[carbon] || isChargedAra(carbon))) {
			restrict = true;
			delocAbleNeighbour = getNbSphereAtoms(nbCount[carbon]);
			boolean found = true;
			for (int k = 0; k < 4; k++) {
				if (!found)
					break;
				if (delocAbleNeighbour[k] == -1)
					continue;
				if (rings.isInRing()[delocAbleNeighbour[k]] || isChargedAra(delocAbleNeighbour[k])) {
					calcDelocPath(carbon, delocAbleNeighbour[k],
							carbon);
					JustC = isActiveAtom(getUnsaturatedBondCount(carbon));
					if (JustC)
						found = false;
					if (!insulatorAtom) isRightTerminalCarbon = true;
				}
			}
		}
		if (JustC)
			return false;
		if (!JustC) {
			if (cHtab[carbon].length != 4) {
				if (!isTerminalDBCarbonAcceptor(carbon)) {
					if ((isRightTerminalCarbon) && (!isExcludedAtom(carbon)))
						if (!isArA(carbon)) {
							exAli[exclAli] = carbon;
							exclAli++;
						} else
							addExclAraAtoms(carbon);
				}
			}
			else {
				delocAble[carbon] = -1; // mark as not delocalizable
				return true;
			}
		}
		return true;
	}

	private boolean isChargedAra(int carbon) {
		if((isArA(carbon))&&(atomArray[carbon].getCharge()!=0))
			return true;
		return false;
	}

	/**
	 * count is reset for every multiple bond, but the inner loop does not depend on k. So count
	 * ends as the number of donor, acceptor or excluded neighbours when any multiple bond exists,
	 * and 0 otherwise.
	 */
	private boolean isTerminalDBCarbonAcceptor(int carbon) {
		int tempNeighbour;
		MolBond b;
		int count = 0;
		for (int k = 0; k < cHtab[carbon].length; k++) {
			tempNeighbour = cHtab[carbon][k];
			if (tempNeighbour >= atomCount)
				continue;
			b = getBond(carbon, tempNeighbour);
			if (b.getType() == 2 || b.getType() == 3) {
				count = 0;
				for (int j = 0; j < cHtab[carbon].length; j++) {
					tempNeighbour = cHtab[carbon][j];
					if (tempNeighbour >= atomCount)
						continue;
					if (isDonor(tempNeighbour) || isAcceptor(tempNeighbour)
							|| isExcludedAtom(tempNeighbour)) {
						count++;
					}
				}
			}
		}
		if (count == 1)
			return true;
		else
			return false;
	}

	/**
	 * Returns true both when the atom has no double bond and when none of its neighbours is a
	 * donor, acceptor or excluded atom.
	 */
	private boolean isBlockedDBondedAcceptor(int atom) {
		boolean doubleB = false;
		int returnCount = 0;
		if (isDBonded(atom)) {
			doubleB = true;
		}
		if (doubleB) {
			for (int i = 0; i < cHtab[atom].length; i++) {
				if (cHtab[atom][i] >= atomCount)
					continue;
				int neighbour = cHtab[atom][i];
				if (isDonor(neighbour) || isAcceptor(neighbour)) {
					returnCount++;
				} else if (isExcludedAtom(neighbour)) {
					returnCount++;
				}
			}
		}
		if (returnCount == 0)
			return true;
		else
			return false;
	}

	private boolean isTerminalDBondedAtom(int tAtom) {
		int count = 0;
		for (int i = 0; i < cHtab[tAtom].length; i++) {
			if (cHtab[tAtom][i] >= atomCount)
				continue;
			if (isDonor(cHtab[tAtom][i]) || isAcceptor(cHtab[tAtom][i])
					|| isExcludedAtom(cHtab[tAtom][i]))
				count++;
		}
		if (count == 1)
			return true;
		else
			return false;
	}

	/**
	 * Removes from exAli every atom that has exactly one donor, acceptor or excluded neighbour,
	 * keeping the order of the rest.
	 */
	private void excludeTerminalDBondedAtom() {
		int count = 0;
		int[] tempAli = new int[exclAli];
		for (int i = 0; i < exclAli; i++) {
			if (isTerminalDBondedAtom(exAli[i])) {
				tempAli[i] = -1;
				count++;
			} else {
				tempAli[i] = exAli[i];
			}
		}
		if (count != 0) {
			exclAli -= count;
			exAli = new int[exclAli];
			int c = 0;
			for (int i = 0; i < exclAli + count; i++) {
				if (tempAli[i] != -1) {
					exAli[c] = tempAli[i];
					c++;
				}
			}
		}
	}

	/**
	 * Returns true only if a non-carbon sphere atom within the limit has an even column-1 value.
	 * As a side effect, insulatorAtom is left true only when no non-carbon atom is within the
	 * limit at all, odd or even; isJustCarbon reads that flag straight after.
	 */
	private boolean isActiveAtom(int GtotalDcount) {
		if (GtotalDcount == 0)
			return false;
		int limit = pL;
		if (GtotalDcount < pL / 2) {
			limit = 2 * GtotalDcount;
		}
		boolean isLoneSpareDonor = false;
		insulatorAtom = true;
		for (int i = 0; i < sphereSize; i++) {
			if (protonC[sAtom[i]] == 6) continue;
			if (di[sAtom[i]][1]>limit) continue;
			if(!(isOddNumber(di[sAtom[i]][1]))){
			isLoneSpareDonor = true;
			}
			insulatorAtom = false;
		}
		if (isLoneSpareDonor) {
			return true;
		}
		return false;
	}

	/**
	 * Aromatic atoms are looked up only in exAra, and all other atoms only in exAli.
	 */
	private boolean isExcludedAtom(int atom) {
		if (isArA(atom)) {
			for (int i = 0; i < exclAra; i++) {
				if (exAra[i] == atom) {
					return true;
				}
			}
		} else {
			for (int i = 0; i < exclAli; i++) {
				if (exAli[i] == atom) {
					return true;
				}
			}
		}
		return false;
	}

	private void setInitHCount() {
		initHCount = new int[atomCount];
		for (int i = 0; i < atomCount; i++) {
			initHCount[i] = atomArray[i].getImplicitHcount();
		}
	}

	private void setInitECount() {
		initECount = new int[atomCount];
		for (int i = 0; i < atomCount; i++) {
			if (delocAble[i] != -1)
				initECount[i] = getBondingECount(i);
			else
				initECount[i] = 0;
		}
	}

	/**
	 * Each bond to a delocalizable neighbour adds twice its type. One double and one single such
	 * bond give 2*2 + 2*1 = 6.
	 */
	private int getBondingECount(int atom) {
		int ecount = 0;
		for (int i = 0; i < cHtab[atom].length; i++) {
			if (cHtab[atom][i] >= atomCount)
				continue;
			int neighbour = cHtab[atom][i];
			MolBond b = getBond(atom, neighbour);
			int type = b.getType();
			if (delocAble[neighbour] != -1) {
				ecount += 2 * type;
			}
		}
		return ecount;
	}

	private void setNbCount() {
		nbCount = new int[atomCount];
		for (int i = 0; i < atomCount; i++) {
			// This is the table length minus the implicit H count.
			nbCount[i] = cHtab[i].length - atomArray[i].getImplicitHcount();
		}
	}

	private void setProtonCount() {
		protonC = new int[atomCount];
		for (int i = 0; i < atomCount; i++) {
			protonC[i] = atomArray[i].getAtno();
		}
	}

	private void setMassNumber() {
		mass = new double[atomCount];
		for (int i = 0; i < atomCount; i++) {
			mass[i] = atomArray[i].getMass();
		}
	}

	private void setArAtoms() {
		aAtom = new int[atomCount];
		araCount = 0;
		MolAtom a;
		for (int i = 0; i < atomCount; i++) {
			a = oMol.getAtom(i);
			if (a.hasAromaticBond()) {
				aAtom[i] = 1;
				araCount++;
			}
		}
	}

	/**
	 * Uses two passes, counting first and then filling. The bond types follow cHtab order and skip
	 * neighbours marked -1 in delocAble.
	 */
	private void setInitBonds() {
		initBonds = new int[atomCount][];
		for (int i = 0; i < atomCount; i++) {
			int c = 0;

			for (int j = 0; j < cHtab[i].length; j++) {
				if ((cHtab[i][j] < atomCount) && (delocAble[cHtab[i][j]] != -1))
					c++;
			}

			initBonds[i] = new int[c];
			c = 0;
			for (int j = 0; j < cHtab[i].length; j++) {
				if ((cHtab[i][j] < atomCount) && (delocAble[cHtab[i][j]] != -1)) {
					initBonds[i][c] = getBond(i, cHtab[i][j]).getType();
					c++;
				}
			}
		}
	}

	private void setLPCount() {
		initLPCount = new int[atomCount];
		LPc = new LonePairCounter();
		initLPCount = LPc.getLonePairCount(oMol);
	}

	private void setRCount() {
		radicalExist = false;
		initRCount = new int[atomCount];
		for (int i = 0; i < atomCount; i++) {
			if (protonC[i] == 130)
				continue;
			int TEMPrOrder = 0;
			switch (atomArray[i].getRadical()) {
			case 1:
				TEMPrOrder = 1;
				break;
			case 2:
				TEMPrOrder = 2;
				break;
			case 6:
				TEMPrOrder = 2;
				break;
			case 10:
				TEMPrOrder = 2;
				break;
			case 3:
				TEMPrOrder = 3;
				break;
			case 7:
				TEMPrOrder = 3;
				break;
			case 11:
				TEMPrOrder = 3;
				break;
			}
			if (TEMPrOrder != 0)
				radicalExist = true;
			initRCount[i] = TEMPrOrder;
		}
		// With getResStructures set, getRadCount sums per-atom counts even when no atom has a
		// radical.
		if (getResStructures)
			radicalExist = true;
	}

	protected int getRadCount(int StructID) {
		if (radicalExist) {
			int totRCount = 0;
			// StructID equal to tautomerCount selects the initial radical counts.
			if (StructID == tautomerCount) {
				for (int i = 0; i < atomCount; i++) {
					totRCount += initRCount[i];
				}
			} else {
				for (int i = 0; i < atomCount; i++) {
					totRCount += getResonantRCount(i, StructID);
				}
			}
			return totRCount;
		} else
			return 0;
	}

	private void initSimpleTauCreation() {
		baseTautomer = true;
		latentTCreation = false;
		DDorAACouple = false;
		tautomerType = 1;
	}

	/**
	 * Each pair is tried in both directions and only within one IslandIndex. DDorAACouple is
	 * switched on before the donor-donor loop and stays on for the acceptor-acceptor loop.
	 */
	private void createSimpleTautomers() {
		initSimpleTauCreation();
		// donor-acceptor couples
		for (int i = 0; i < dCount; i++) {
			if (isTauStop())
				break;
			for (int j = 0; j < aCount; j++) {
				if (isTauStop())
					break;
				int GacceptT = Acceptors[j];
				int GdonorT = Donors[i];
				if (IslandIndex[GacceptT] != IslandIndex[GdonorT])
					continue;
				createDelocIsland(GdonorT, GacceptT);
				createDelocIsland(Acceptors[j], Donors[i]);
			}
		}
		// double donors
		DDorAACouple = true;
		for (int i = 0; i < dCount - 1; i++) {
			if (isTauStop())
				break;
			for (int j = i + 1; j < dCount; j++) {
				if (isTauStop())
					break;
				int Donor2 = Donors[j];
				int Donor1 = Donors[i];
				if (IslandIndex[Donor2] != IslandIndex[Donor1])
					continue;
				createDelocIsland(Donor1, Donor2);
				createDelocIsland(Donors[j], Donors[i]);
			}
		}
		// double acceptors
		for (int i = 0; i < aCount - 1; i++) {
			if (isTauStop())
				break;
			for (int j = i + 1; j < aCount; j++) {
				if (isTauStop())
					break;
				int Acceptor2 = Acceptors[j];
				int Acceptor1 = Acceptors[i];
				if (IslandIndex[Acceptor2] != IslandIndex[Acceptor1])
					continue;
				createDelocIsland(Acceptor1, Acceptor2);
				createDelocIsland(Acceptors[j],
						Acceptors[i]);
			}
		}
		if ((tautomerCount != 0) && (!latentTauStop))
			setReverseLPath(latentTauCount);
	}

	/**
	 * Counts couples with both entries 0 and returns (int)(aCount/dCount * dCount*free), which is
	 * about aCount*free. With dCount 4, aCount 2 and free 3 this is (int)(0.5*12) = 6. When dCount
	 * is 0 the product is NaN and the cast gives 0.
	 */
	private int getExpectedTauCount(){
	int free = 0;
	for (int i = 0; i < getTCount(); i++) {
		if ((tauCouples[i][0] == 0) && (tauCouples[i][1] == 0)) {free++;}
	}
	double freeRatio=(double)free/dCount;
	double TN = dCount*free;
	double RAC = (double)aCount/dCount;
	int par=(int)(RAC*TN);
	
	return par;
}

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

	private boolean isMultiChargeFormed(int tauIndx) {

		int accCount = aCount + dCount;
		for (int i = 0; i < accCount; i++) {
			int helpAt = getDonAccAtom(i);
			if (protonC[helpAt] > 10)
				continue;
			int resC = getResonantCharge(helpAt, tauIndx);
			// Any donor or acceptor atom reaching a charge of +2 or -2 or beyond rejects the
			// tautomer.
			if (resC >= 2 || resC <= -2) {
				return true;
			}
		}
		return false;
	}
	private boolean isRingKetenFormed(int tauIndx) {

		int accCount = aCount + dCount;
		for (int i = 0; i < accCount; i++) {
			int helpAt = getDonAccAtom(i);
			int rChainBondOcc = 0;
			// True when a ring atom carries two or more bonds of order 2 or higher to ring
			// neighbours. Neighbour entries at or above atomCount are skipped in every scan.
			if (rings.isInRing()[helpAt] && tCtab[tauIndx][helpAt] != null ) {
				for (int j = 0; j < cHtab[helpAt].length; j++) {
					int nextAtom = cHtab[helpAt][j];
					if (nextAtom < atomCount) {
						if (rings.isInRing()[nextAtom]) {
							int bondType = getResonantBondType(
									helpAt,
									nextAtom,
									tauIndx);
							if (bondType >= 2) {
								rChainBondOcc++;
							}
						}
					}
				}
				if (rChainBondOcc >= 2) {
					return true;
				}
			}
		}
		return false;
	}
	private boolean isRadicalCountIncreased(int tauIndx) {

		// Only checked when radicals exist. Resonant and implicit radical counts of the donor and
		// acceptor atoms are summed and compared with the initial sum.
		if (radicalExist) {
			int accCount = aCount + dCount;
			int finalRC = 0;
			int initRC = 0;
			for (int i = 0; i < accCount; i++) {
				int helpAt = getDonAccAtom(i);
				finalRC += getResonantRCount(helpAt, tauIndx) + implicitRCount[tauIndx][i];
				initRC += initRCount[helpAt];
			}
			if (finalRC > initRC) {
				return true;
			}
		}
		return false;
	}
	private boolean isChargeRepulsionCouple(int at, int tauIndx) {

		int helpAt = getDonAccAtom(at);
		int resC = getResonantCharge(helpAt, tauIndx);
		if (resC == 0) {
			return false;
		}
		// Like charges on neighbours are tolerated when a parent terminal ketene is no longer one,
		// or when both atoms had the same initial charge.
		if (isKetenBreaked(helpAt, tauIndx)) {
			return false;
		}
		for (int i = 0; i < cHtab[helpAt].length; i++) {
			int nextAtom = cHtab[helpAt][i];
			if (nextAtom < atomCount) {
				int resCn = getResonantCharge(nextAtom, tauIndx);
				if ((resC < 0 && resCn < 0) || (resC > 0 && resCn > 0)) {
					if (isKetenBreaked(nextAtom, tauIndx)) {
						return false;
					}
					if (isThisInitChg(helpAt, nextAtom)) {
						continue;
					}
					return true;
				}

			}
		}
		return false;
	}
	private boolean isThisInitChg(int a, int b) {

		if (-initCharge[a] == -initCharge[b]) {
			return true;
		}
		return false;
	}
	private boolean isKetenBreaked(int at, int tauIndx) {

		if (isParentTerminalKetene(at)) {
			if (!isResonantTerminalKetene(at, tauIndx)) {
				return true;
			}
		}
		return false;
	}
	private boolean isCarbonChegedBond(int at, int tauIndx) {

		int helpAt = getDonAccAtom(at);
		int resC = getResonantCharge(helpAt, tauIndx);
		if (resC == 0) {
			return false;
		}
		for (int i = 0; i < cHtab[helpAt].length; i++) {
			int nextAtom = cHtab[helpAt][i];
			if (nextAtom < atomCount) {
				int resCn = getResonantCharge(nextAtom, tauIndx);
				if (resC == resCn || resCn == 0) {
					continue;
				}
				// C carbene csak 2 egyserossel lehet meg, nem szabad -C-C-
				// szerkezetet generalni !!
				if (protonC[helpAt] == 6 && protonC[helpAt] == protonC[nextAtom]) {
					return true;
				}
			}
		}
		return false;
	}
	private boolean isAllowedChargeFormation(int tauAt, int chainIndex) {
		int helpInd = tPath[chainIndex].length;
		int helpAt = tPath[chainIndex][helpInd - 1];
		int helpAt1 = tPath[chainIndex][0];
		int toltestFirst = getResonantCharge(helpAt, chainIndex);
		int toltestLast = getResonantCharge(helpAt1, chainIndex);
		// Both path ends must be charged, and only donor type 2 with acceptor type 3 is allowed.
		// The donor must be no more electronegative than the acceptor.
		if (toltestFirst == 0 || toltestLast == 0) {
			return false;
		}

		if (ActDonorType == 2 && ActAcceptorType == 3) {

			int donPolarity = MolAtom.electronegOf(protonC[helpAt1]);
			int accPolarity = MolAtom.electronegOf(protonC[helpAt]);
			if (donPolarity < accPolarity) {
				return true;
			} else {
				if (donPolarity == accPolarity) {
					return true;
				}
			}
		}

		return false;
	}
	/**
	 * Appends the reverse of each of the first tCount latent paths unless that reverse is already
	 * stored, so [2,5,7] adds [7,5,2]. latentPath needs room past tCount, and the loop ends once
	 * setLatentTauStop raises latentTauStop.
	 */
	private void setReverseLPath(int tCount) {
		for (int i = 0; i < tCount && !latentTauStop; i++) {
			int help = latentPath[i].length;
			if (!isReverseLPathStoredYet(latentPath[i][help-1], latentPath[i][0], i, tCount)) {
				latentPath[latentTauCount] = new int[help];
				for (int j = 0; j < help; j++) {
					latentPath[latentTauCount][j]	= latentPath[i][help-1-j];
				}
				latentTauCount++;
				setLatentTauStop(latentTauCount);
			}
		}

	}
	private void createCombinedTautomers() {
		if (resChgCalc)
			return;		
		tautomerType = 2;		
		if (tautomerCount != 0) {
			baseTautomer = false;
			int activeCount = tautomerCount;
			boolean itStep = true;
			int forbidIndex = 0;

			// Each round pairs every tautomer with those made in the previous round. k starts at
			// forbidIndex, so pairs of older tautomers are not tried again. If round one ends with
			// 3 tautomers and adds 2, round two uses k from 3 to 4. The loop ends when a round
			// adds nothing or the stop limit is reached.
			while (itStep && !isTauStop()) {
				itStep = false;

				for (int j = 0; j < activeCount && !isTauStop(); j++) {
					for (int k = forbidIndex; k < activeCount && !isTauStop(); k++) {
						if (j == k) {
							continue;
						}
						parentT1 = j;
						parentT2 = k;
						if (isNewADCombination(j, k)) {
							addTautomers(j, k);
							// A rejected combination leaves data in slot tautomerCount, so resetTa
							// clears it before the slot is reused.
							if (!falseTautomer) {
								tauCouples[tautomerCount][0] = parentT1;
								tauCouples[tautomerCount][1] = parentT2;
								tautomerCount++;
								setTauStop(tautomerCount);
								itStep = true;
							}else{
								resetTa(tautomerCount);
							}
						}

					}
				}
				forbidIndex = activeCount;
				activeCount = tautomerCount;
			}
		}
	}
	private void countRingChainTautomers() {
		int tCount = getTCount();
		tRingCount = 0;
		int actCount = 0;
		rsize = new int[2];
		rsize[0] = 5;
		rsize[1] = 6;
		actCount = rsize.length;
		ringTauInfo = new int[tCount][actCount];
		ringTauCounter  = new int [tCount][actCount];
		for (int j = 0; j < actCount; j++) {
			
			for (int i = 0; i < tCount; i++) {
				int help = getConvertedTauIndex(i);
				int sc = tRingCount;
				countRingChainTautomers(oMol, help, rsize[j]);
				ringTauInfo[i][j] += tRingCount - sc;
			}
		}
		
	}	
	/**
	 * A chain start must have a lone pair and an H and no multiple bond, and must be neither
	 * aromatic nor in a ring. Each start counts carbon partners of matching carboxy and group with
	 * a multiple bond.
	 */
	private void countRingChainTautomers(Molecule mol, int actTind, int ringSize) {
		int actLp = 0;
		int actH = 0;
		for (int i = 0; i < atomCount; i++) {
			if (actTind != -1) {
				actLp = getResonantLPCount(i, actTind);
				actH = getResonantHCount(i, actTind);
			} else {
				actLp = initLPCount[i];
				actH = initHCount[i];
			}
			if (isArA(i)) {
				continue;
			}

			if (actLp == 0) {
				continue;
			}
			if (rings.isInRing()[i]) {
				continue;
			}
			if (actH > 0) {
				boolean doubleExist = false;
				if (actTind != -1) {
					doubleExist = isResonantDBExist(i, actTind);
				} else {
					doubleExist = isDBonded(i);
				}
				if (!doubleExist) {
					getChain(mol, i);
					for (int j = 0; j < sphereSize; j++) {
						int helpAt = sAtom[j];
						// The scan of this start is dropped as soon as an aromatic atom is found
						// where di[...][1] is 1.
						if (di[helpAt][1] == 1 && isArA(helpAt)) {
							j = sphereSize;
							continue;
						}
						if (di[helpAt][1] == ringSize - 1) {
							int carboxy = polarGroups.carboxy[helpAt];
							int group = polarGroups.groupIndex[helpAt];
							MolAtom as = mol.getAtom(helpAt);
							if (carboxy == 1 || carboxy == 200 || carboxy == 300 || carboxy == 2 || carboxy == 500) {
								if (as.getSymbol().equals("C")) {
									boolean dbExist = false;
									if (actTind != -1) {
										dbExist = isResonantDBExist(helpAt, actTind);
									} else {
										dbExist = isDBonded(helpAt);
									}
									if (dbExist) {
										int actAt = getActAtomIndex();
										int actCarboxy = polarGroups.carboxy[actAt];
										int actGroup = polarGroups.groupIndex[actAt];
										if (carboxy == actCarboxy && group == actGroup) {
											tRingCount++;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private boolean isResonantDBExist(int at, int tauIndx) {
		for (int i = 0; i < cHtab[at].length; i++) {
			int nextAt = cHtab[at][i];
			if (nextAt < atomCount) {
				int bondType = getResonantBondType(at, nextAt, tauIndx);
				if (bondType > 1) {
					// Side effect: records the multiple-bonded neighbour, which callers read
					// through getActAtomIndex right after a true result. Any call in between
					// overwrites it.
					setActAtomIndex(nextAt);
					return true;
				}
			}
		}
		return false;
	}
	private void setActAtomIndex (int actAt) {
		actAtomIndx = actAt;
	}
	private int getActAtomIndex() {
		return actAtomIndx;
	}
	private void setRingTauFlag(boolean flag) {
		
		ringTauStep = flag;
	}
	private boolean getRingTauFlag() {
		
		return ringTauStep;
	}
	private void setParentTauIndex(int tIndx) {
		tRIndex = tIndx;
	}
	/**
	 * Indices above tautomerCount are ring-chain tautomers, and the parent is found by summing
	 * ringTauInfo rows until the sum reaches the excess. With rows [1,0],[0,2], tautomerCount 2
	 * and tautIndx 4, the excess is 2, the sum reaches 3 at row 1, and the parent is 1.
	 */
	private int calcParentTauIndex (int tautIndx) {
		// determine the parent structure index !!
		int parentInd;
		int ds = tautIndx - tautomerCount;
		parentInd = tautIndx;
		
		setRingTauFlag(false);
		int ringlsize = rsize.length;
		if (ds > 0) {
			int helpCount = 0;
			int i = 0;
			for (i = 0; i <= tautomerCount && helpCount < ds; i++) {
				for (int j = 0; j < ringlsize; j++) {
					helpCount += ringTauInfo[i][j];
				}				
			}
			parentInd = i - 1;
			setRingTauFlag(true);
		}
		setParentTauIndex(parentInd);
		return parentInd;
	}
	private void setActRingLpAtom(int atIndx) {
		actRingLpAtom = atIndx;
	}
	private int getActRingLpAtom() {
		return actRingLpAtom;
	}
	private void setActTindex(int tIndx) {
		actTindex = tIndx;
	}
	private int getActTindex() {
		return actTindex;
	}
	private void createRingChainTautomers(Molecule mol, int tautIndx) {
		int actLp = 0;
		int actCount = 0;
		int actH = 0;
		int actInd = 0;
		int pIndx = 0;
		if (tautIndx == -1) {
			pIndx = getTCount() - tRingCount - 1;
		} else {
			int tempIndx = tautIndx;
			pIndx = getActTindex();
		}
		if (pIndx >= ringTauCounter.length) {
			return;
		}
		int lsize = 5;		
		boolean farLaA = false;
		int loopCount = 0;
		// Picks the first ring size whose closed count is still below its expected count, so all
		// 5-rings of a parent are made before its 6-rings. It stays 5 when nothing is left.
		while (loopCount < rsize.length && !farLaA){
			if (ringTauCounter[pIndx][loopCount] != ringTauInfo[pIndx][loopCount]) {
				lsize = rsize[loopCount];
				farLaA = true;
				actInd = loopCount;
			}
			loopCount++;
		}
		for (int i = 0; i < atomCount; i++) {
			if (tautIndx != -1) {
				actLp = getResonantLPCount(i, tautIndx);
				actH = getResonantHCount(i, tautIndx);
			} else {
				actLp = initLPCount[i];
				actH = initHCount[i];
			}
			if (isArA(i)) {
				continue;
			}
			
			if (actLp == 0) {
				continue;
			}
			if (rings.isInRing()[i]) {
				continue;
			}
			if (actH > 0) {
				boolean doubleExist = false;
				if (tautIndx != -1) {
					doubleExist = isResonantDBExist(i, tautIndx);
				} else {
					doubleExist = isDBonded(i);
				}
				if (!doubleExist) {
					getChain(mol, i);
					setActRingLpAtom(i);
					for (int j = 0; j < sphereSize; j++) {
						int helpAt = sAtom[j];
						if (di[helpAt][1] == 1 && isArA(helpAt)) {
							j = sphereSize;							
							continue;
						}
						if (di[helpAt][1] == lsize - 1) {
							int carboxy = polarGroups.carboxy[helpAt];
							int group = polarGroups.groupIndex[helpAt];
							MolAtom as = mol.getAtom(helpAt);
							if (carboxy == 1 || carboxy == 200 || carboxy == 300 || carboxy == 2 || carboxy == 500) {
								if (as.getSymbol().equals("C")) {
									boolean dbExist = false;
									if (tautIndx != -1) {
										dbExist = isResonantDBExist(helpAt, tautIndx);
									} else {
										dbExist = isDBonded(helpAt);
									}
									if (dbExist) {
										int actAt = getActAtomIndex();
										int actCarboxy = polarGroups.carboxy[actAt];
										int actGroup = polarGroups.groupIndex[actAt];
										// Each call closes one ring. actCount counts matches
										// already passed, so the match whose number equals the
										// stored counter is the next one not yet generated.
										if (carboxy == actCarboxy && group == actGroup) {
											// close the ring at the next not yet generated match
											if (ringTauCounter[pIndx][actInd] == actCount) {
												reduceBondOrder(mol, helpAt);
												MolAtom fermion = mol.getAtom(helpAt);
												MolAtom kutya = mol.getAtom(i);
												// The new bond joins atoms whose di value differs by
												// lsize - 1, giving an lsize-membered ring. The ring
												// atom loses one implicit H, but never below zero.
												mol.add(new MolBond(fermion, kutya));
												MolAtom zee = mol.getAtom(i);
												int hCount = zee.getImplicitHcount();
												if (hCount != 0) {
													zee.setImplicitHcount(hCount - 1);
												}
												ringTauCounter[pIndx][actInd]++;
												setActRingLpAtom(i);
												return;
											}
											actCount++;
										}
									}
								}
							}											
						}						
					}
				}
			}
		}
	}
	/**
	 * Lowers only the first bond found with order above 1, then returns.
	 */
	private void reduceBondOrder(Molecule mol, int at) {
		MolAtom faQpa = mol.getAtom(at);
		int bCount = faQpa.getBondCount();
		for (int i = 0; i < bCount; i++) {
			MolBond hetBond = faQpa.getBond(i);
			int bondT = hetBond.getType();
			if (bondT > 1) {
				int globar = bondT - 1;
				hetBond.setFlags(globar);
				return;				
			}			
		}
	}
	private void createLatentTautomers() {
		if (resChgCalc)
			return;		
		latentTCreation = true;
		baseTautomer = true;
		tautomerType = 3;

		itStep = true;
		if (tautomerCount == 0) {
			itStep = false;
		}
		while (itStep) {
			itStep = false;
			// itStep is set by makeLatentTau whenever it stores a new tautomer, so passes repeat
			// until one adds nothing or the stop limit is hit.
			for (int i = 0; i < latentTauCount && !isTauStop(); i++) {
				makeLatentTau(i, tautomerCount);
			}
		}
	}
	private void makeLatentTau(int maxLatTind, int maxTind) {
		setLatentPath(maxLatTind, maxTind);
		for (int i = 0; i < tautomerCount && !isTauStop(); i++) {
			if (isLatentPathExist(maxLatTind, i, maxTind)) {
				for (int act = 0; act < actMultiplicity && !isTauStop(); act++) {
					ActDonorType = donorType[act];
					ActAcceptorType = acceptorType[act];
					if (ActDonorType == -1) {
						continue;
					}
					copytCtab(i, maxTind);
					if (falseTautomer) {
						continue;
					}
					setEmptyTBtab(maxTind);
					setNewTBtab(maxTind);
				
					if (isTautomerRight(maxTind)) {
						setLatentTauCounter(i, maxTind);
						if (!falseTautomer) {
							if (!isTauExistYet(maxTind)) {
								maxTind++;
								setTauStop(maxTind);
								if (!isTauStop()) {
									tauCouples[maxTind - 1][0] = i;
									// -1 as second parent marks a tautomer built from one parent
									// and a latent path.
									tauCouples[maxTind - 1][1] = -1;
									// The path is set again for the new free slot maxTind before
									// further candidates are built there.
									setLatentPath(maxLatTind, maxTind);
									itStep = true;
								} else {
									itStep = false;
								}
							}
						}
					}
				}
			}
		}
		// Clears the unused slot at maxTind, then publishes the new count.
		resetTa(maxTind);
		tautomerCount = maxTind;
	}
	private void setLatentTauCounter(int chIndex, int maxTind) {
		// The filters run in order and each later one is skipped once falseTautomer is set, so
		// only surviving candidates get their latent atoms added.
		if (chargeFlag) {
			setLTauCharge(chIndex, maxTind);
		}
		setLTauHCount(chIndex, maxTind);
		setTauLPCount(maxTind);
		if (getResStructures) {
			if (getMajorRestructures) {
				if (!falseTautomer) {
					isLowEnergyLewisStructure(maxTind);
				}
			}
		} else {
			if (protectRadicalCount) {
				isRadicalCountChanged(maxTind);
			}
		}				
		if (!falseTautomer) {
			if (!getResStructures) {
				if (protectAromacity) {
					if (!oneCR4Allowed) {
						// Rejects a candidate with fewer aromatic atoms than the parent, unless
						// oneCR4Allowed is set.
						if (actAraCount > getAromaticAtomCount(maxTind)) {
							falseTautomer = true;
						}
					}
				}
			}
		}
		if (!falseTautomer) {
			if (!getResStructures) {
				if (excludeAntiAromaticity) {
					isAntiAromatic(maxTind);
				}
			}
		}				
		if (!falseTautomer) {
			addLTatoms(chIndex, maxTind);
		}
	}
	private boolean isTauExistYet(int maxTind) {

		for (int i = 0; i < maxTind; i++) {
			// The flag goes up at the first difference, and the scan of that entry then stops. A
			// candidate with no difference from some earlier entry, or equal to the input
			// molecule, counts as existing.
			boolean same = false;
			for (int j = 0; j < atomCount && !same; j++) {
				if (tBtab[maxTind][j] == null) {
					if (tBtab[i][j] != null) {
						same = true;
					}
					continue;
				}
				if (tBtab[i][j] == null) {
					same = true;
					continue;
				}

				int indx = tBtab[i][j].length;
				if (indx == tBtab[maxTind][j].length) {
					if (chargeFlag) {
						if (getResonantCharge(j, maxTind) != getResonantCharge(j, i)) {
							same = true;
						}
					}
					if (getResonantHCount(j, maxTind) != getResonantHCount(j, i)) {
						same = true;
					}
					if (radicalExist) {
						if (getResonantRCount(j, maxTind) != getResonantRCount(j, i)) {
							same = true;
						}
					}
					for (int k = 0; k < indx && !same; k++) {
						// A different bond order between two aromatic atoms is treated as
						// resonance and is not a difference.
						if (tBtab[i][j][k] != tBtab[maxTind][j][k]) {
							// because of resonance !!
							int koncher = tCtab[i][j][k];
							if (!isArA(j) || !isArA(koncher)) {
								same = true;
							}
						}
					}
				}
			}
			if (!same) {								
				return true;
			}
		}
		if (isOriginalMol (maxTind)) {
			return true;
		}
		return false;
	}
	private boolean isOriginalMol(int maxTind) {
		for (int i = 0; i < atomCount; i++) {
			if (tBtab[maxTind][i] == null) {
				continue;
			}
			int indx = initBonds[i].length;
			if (indx != tBtab[maxTind][i].length) {
				return false;
			} else {				
				if (initCharge[i] != getResonantCharge(i, maxTind)) {
					return false;
				}
				if (initHCount[i] != getResonantHCount(i, maxTind)) {
					return false;
				}
				if (initRCount[i] != getResonantRCount(i, maxTind)) {
					return false;
				}
				for (int k = 0; k < indx; k++) {
					if (initBonds[i][k] != tBtab[maxTind][i][k]) {
						// because of resonance !!
						int koncher = tCtab[maxTind][i][k];
						if (!isArA(i) || !isArA(koncher)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	private boolean isLatentPathExist(int latentTind, int tind, int maxTind) {
		lAra = new int[atomCount];
		if (!getResStructures) {
			if (applyPathLengthCriteria) {
				// The path holds atoms, so pL bonds mean pL + 1 atoms. With the default of 4,
				// paths of more than 5 atoms are refused.
				if (latentPath[latentTind].length > pL + 1) {
					return false;
				}
			}
		}

		// latentTind.-en levo LAtent kapcsolatot probalom 
		// alkalmazni a tind.-en levo kapcsolatra
		parentT1 = tind;
		int hA1 = tPath[maxTind][0];
		int hA2 = tPath[maxTind][tPath[maxTind].length - 1];
		setLatentAromaticAtom(parentT1);

		// The last path atom is taken as donor and the first as acceptor, and the couple needs at
		// least one allowed acceptor type.
		setDonorType(hA2, maxTind);
		setAcceptorType(hA1, maxTind);

		if (!isAllowedCouple(hA2, hA1, maxTind)) {
			return false;
		}		
		
		int allowedMultiplicity = 0;
		for (int i = 0; i < actMultiplicity; i++) {
			if (acceptorType[i] == -1) {
				continue;
			}
			allowedMultiplicity++;
		}
		if (allowedMultiplicity == 0) {
			return false;
		}
		return true;

	}	
	private boolean isParentDonorNow (int donAccAt, int tautIndx) {
		// Ha charged struktura eben akkor a toltesek szerint 
		// donor es az acceptor egyertelmu
		if (chargeFlag) {
			if (getParentCharge(donAccAt) < 0) {
				return true;
			} else {
				if (getParentCharge(donAccAt) > 0) {
					return false;
				}
			}
		}

		if (getParentRCount(donAccAt) > 0) {
			return true;
		}
		for (int i = 0; i < tCtab[tautIndx][donAccAt].length; i++) {
			if (getBondType(tCtab[tautIndx][donAccAt][i], donAccAt) > 1) {
				return false;
			}
		}
		return true;
	}
	private int getResonantLPCount (int at, int chIndx) {
		
		// Atoms outside the donor/acceptor list keep their initial lone pair count in every
		// tautomer.
		int accI = getDonAccIndex(at);
		if (accI !=  -1) {
			return tLPCount[chIndx][accI];
		} else {
			return initLPCount[at];
		}
	}



/************* get res count functions***********************/

    private int getResonantRCount(int atomIndex, int tnum){
        if(radicalExist==false) return initRCount[atomIndex];
        int daxind = getDonAccIndex(atomIndex);
        if(daxind!=-1){
            return tRCount[tnum][daxind];
        }
        return initRCount[atomIndex];
    }

  private int getParentRCount(int atomIndex) {
		if (tautomerType == 1) {
			return initRCount[atomIndex];

		} else if (tautomerType == 3) {
			return getResonantRCount(atomIndex,parentT1);

		} else if (tautomerType == 2) {
			// When two parents exist, the first one whose tAtoms marker is non-zero for this atom
			// supplies the value, so parentT1 always wins over parentT2.
			int daxind = getDonAccIndex(atomIndex);
			if (daxind != -1) {
				if (tAtoms[parentT1][daxind] != 0) {
					return getResonantRCount(atomIndex,parentT1);
				} else if (tAtoms[parentT2][daxind] != 0) {
					return getResonantRCount(atomIndex,parentT2);
				}
			}
		}
		return initRCount[atomIndex];
	}

	private int getResonantCharge(int atomIndex, int tnum){
	  if(chargeFlag==false) return initCharge[atomIndex];
	    int daxind = getDonAccIndex(atomIndex);
	    if(daxind!=-1){
	      return tCharge[tnum][daxind];
	    }
	  return initCharge[atomIndex];
	}


		private int getParentCharge(int atomIndex){
		if (tautomerType==1){
		return initCharge[atomIndex];

		}else if (tautomerType==3){
		return getResonantCharge(atomIndex,parentT1);

		}else if (tautomerType==2) {
		int daxind = getDonAccIndex(atomIndex);
		if (daxind!=-1) {
			if (tAtoms[parentT1][daxind]!=0) {
			return getResonantCharge(atomIndex, parentT1);
			}
			else if (tAtoms[parentT2][daxind]!=0) {
				return getResonantCharge(atomIndex, parentT2);
			}
		  }
		}
		return initCharge[atomIndex];
		}


  private int getResonantHCount(int atomIndex, int tnum) {
		// In resonance-only mode hydrogens never move, so the input counts are used.
		if (getResStructures) {
		return initHCount[atomIndex];
		}
		int daxind = getDonAccIndex(atomIndex);
		if (daxind!=-1) {
		return tHCount[tnum][daxind];
		}
		return initHCount[atomIndex];
  }

  private int getParentHCount(int atomIndex){
        if(getResStructures==true){
            return initHCount[atomIndex]; //for all resonance structure
        }else{

            if(tautomerType==1) return initHCount[atomIndex];
            else if(tautomerType==3)return getResonantHCount(atomIndex,parentT1);
            else if(tautomerType==2){
                int daxind=getDonAccIndex(atomIndex);
                if(daxind!=-1){
                    if(tAtoms[parentT1][daxind]!=0) return getResonantHCount(atomIndex,parentT1);
                    else if(tAtoms[parentT2][daxind]!=0) return getResonantHCount(atomIndex,parentT2);
                }
            }
        }
        return initHCount[atomIndex];
    }

	private int getParentECount(int atomIndex) {
		if (tautomerType==1){
			// initECount holds twice the value returned. tECount is indexed by atom index, not by
			// donor-acceptor index like the other tautomer tables.
			return initECount[atomIndex]/2;

		} else if (tautomerType==3){
			return tECount[parentT1][atomIndex];

		} else if(tautomerType==2){
				int daxind=getDonAccIndex(atomIndex);
				if(daxind!=-1){
					if(tAtoms[parentT1][daxind]!=0) return tECount[parentT1][atomIndex];
					else if(tAtoms[parentT2][daxind]!=0) return tECount[parentT2][atomIndex];
				}
			}
			return initECount[atomIndex]/2;

	}

  private int getParentLPCount(int atomIndex) {
		int daxind=getDonAccIndex(atomIndex);
		if (daxind==-1) return initLPCount[atomIndex]; // if it's not don/acc returns init value

		if(tautomerType==1 ){
			return initLPCount[atomIndex];
		}else if(tautomerType==3){
			// Implicit radical electrons count as lone pairs two at a time. For example, 2 adds 1
			// pair, and an odd count of 1 adds 0.
			return tLPCount[parentT1][daxind]+implicitRCount[parentT1][daxind]/2;
		} else if(tautomerType==2){
			if(daxind!=-1){
				if(tAtoms[parentT1][daxind]!=0) return tLPCount[parentT1][daxind]+implicitRCount[parentT1][daxind]/2;
				else if(tAtoms[parentT2][daxind]!=0) return tLPCount[parentT2][daxind]+implicitRCount[parentT2][daxind]/2;
			}
		}
    	return initLPCount[atomIndex];
	}


/**************************  end of tautomer piece of code   ***************************************************/


	/**
		* this method copies a latent path to the <code>tPath</code> table and marks its first
		* donor-acceptor element with 1 and its last one with -1 in the <code>tAtoms</code> table.
		*
		*/
	private void setLatentPath(int latentPathNum, int tPathNum) {
		// The path holds atom indexes; the tAtoms columns are donor-acceptor indexes, so both ends
		// are converted first. For a one-atom path both ends are the same column and the -1
		// written second wins.
		int pathLength = (latentPath[latentPathNum]).length;
		int firstAtom = getDonAccIndex((latentPath[latentPathNum])[0]);
		int lastAtom = getDonAccIndex((latentPath[latentPathNum])[pathLength - 1]);
		tAtoms[tPathNum][firstAtom] = 1;
		tAtoms[tPathNum][lastAtom] = -1;
		tPath[tPathNum] = new int[latentPath[latentPathNum].length];
		for (int i = 0; i < latentPath[latentPathNum].length; i++) {
			tPath[tPathNum][i] = latentPath[latentPathNum][i];
		}
	}

	/**
		* the connection table of the parent tautomer is copied to
		* the actual tautomer
		*
		*/

	private void copytCtab(int parent, int tNum) {
		// Only the tCtab rows are copied from the parent. The tBtab rows are created here but left
		// null.
		tCtab[tNum] = new int[atomCount][];
		tBtab[tNum] = new int[atomCount][];
		// The first and last atoms of this tautomer's path must both have a connection row in the
		// parent. truePath counts them, and the tautomer is valid only when the count is exactly
		// 2. A path whose two ends are the same atom counts once and is marked false.
		int oneTrue = tPath[tNum][0];
		int thelastT = tPath[tNum][tPath[tNum].length - 1];
		int truePath = 0;
		falseTautomer = false;
		for (int i = 0; i < atomCount; i++) {
			if (tCtab[parent][i] != null) {
				tCtab[tNum][i] = new int[tCtab[parent][i].length];
				for (int j = 0; j < tCtab[parent][i].length; j++) {
					tCtab[tNum][i][j] = tCtab[parent][i][j];
				}
				if (i == oneTrue || i == thelastT) truePath++;
			}
		}
		if (truePath != 2) {
			falseTautomer = true;
		}
	}


	public Molecule setParityandRSFlag(Molecule mol_) {
	        Molecule mol= setWigglyBond( mol_);
	       return mol;
	}



	private Molecule setWigglyBond(Molecule mol) {

		Molecule originalMol = null;
		if (protectKekuleForm) {
			// The clone is taken before aromatize, because aromatize changes the bond types that
			// dearomatize later restores the Kekule form from.
			originalMol = mol.cloneMolecule();
		}
		mol.aromatize(2);
		int atno = mol.getAtomCount();
		MolAtom matom = null;
		// Zero means the atom is still free. -1 marks both ends of a double bond that already got
		// an X bond, and a bond gets one only while at least one end is still free.
		int[] isCT = new int[atno];
		for (int i = 0; i < atno; i++) {
			matom = mol.getAtom(i);
			if (matom.getAtno() == 1) continue; //no stereochemistry defined on H atoms
			if (i >= parityOfAtom.length) {}
			int bondcount = matom.getBondCount();
			int implicitHs = matom.getImplicitHcount();
			int explicitH = matom.getExplicitHcount();
			// Parity 3 on a four-connected centre is shown as a wavy-type symbol rather than a
			// parity.
			if (parityOfAtom[i] == 3 && bondcount + implicitHs == 4) {
					setWUXBond((bondcount + implicitHs),matom,mol);
			}

			//donor, acceptor or excluded atom
			if (isDonor(i) || isAcceptor(i)||isExcludedAtom(i)) {
					setChiralCenterParity(i,mol,bondcount + implicitHs,explicitH);
					MolBond wavySingle = null;
					boolean hasdb = false;


					for (int j = 0; j < bondcount; j++) {
						MolBond bend = matom.getBond(j);
						int type = bend.getType();
						if (type == MolBond.DOUBLE && protectedDB[i] != -1) {
								MolAtom third = bend.getOtherAtom(matom);
								int atomIndex = mol.indexOf(matom);
								int thirdAtomIndex = mol.indexOf(third);
								// can we set an X bond here?
								if((isCT[atomIndex] != -1 || isCT[thirdAtomIndex] != -1) && mol.canBeCT(atomIndex,thirdAtomIndex)){
      									if(showWigglyBond) setXBond(bend);
										isCT[atomIndex] = -1;
										isCT[thirdAtomIndex] = -1;
								}
							}

						// single bond with wavy stereo flags, CIP bits ignored
						if ((bend.getFlags() & ~0x1c0) == 49) {
							wavySingle = bend;
						}
						if (type == MolBond.DOUBLE) {
							hasdb = true;
						}
					}
					if (wavySingle != null && !hasdb) {
						// check if neighbour has no wux symbol
						MolAtom third = wavySingle.getOtherAtom(matom);
						if (!isWavy(third,matom,mol)) {
							// This is reset to a plain single bond only when neither end still
							// carries a wedge, wavy or parity-3 symbol, and only when this atom
							// has no double bond.
							wavySingle.setFlags(1); // plain single bond
						}
					}
			}else {
					setChiralCenterParity(i,mol,bondcount + implicitHs,explicitH);
					if(bondcount+implicitHs==3){
						setWUXBond((bondcount + implicitHs),mol.getAtom(i),mol);
					}
			}

		}
		// The order matters: X bonds are set first, then dearomatize, the small-ring cis fix and
		// finally stereoClean.
		CleanUtil.setCTWigglyBond(mol);

		dearomatize(mol, originalMol);

		SmilesImport.fixCisInSmallRings(mol);

		mol.stereoClean();
		return mol;
	}


    private boolean isWavy(MolAtom neighbour,MolAtom mAtom, Molecule mol) {

         int bondcount = neighbour.getBondCount();
	     int implicitHs = neighbour.getImplicitHcount();
		 int mnum = mol.indexOf(neighbour);
		 if (parityOfAtom[mnum] == 3 && bondcount + implicitHs == 4) {
				return true;
		 } else if ((wux[mnum] == 1 || wux[mnum] == 2) && ( bondcount + implicitHs == 3 ) ) {
					return true;
		}
	  //now from the other direction
                     bondcount = mAtom.getBondCount();
                     implicitHs = mAtom.getImplicitHcount();
                     mnum = mol.indexOf(mAtom);
                     if (parityOfAtom[mnum] == 3 && bondcount + implicitHs == 4) {
                     	return true;
                     } else if ((wux[mnum] == 1 || wux[mnum] == 2)&& (  bondcount + implicitHs == 3 ) ) {
                     	return true;
                     }
       return false;
   }


	private void setWUXBond(int bondcount,MolAtom matom, Molecule mol) {

		int atomIndex = mol.indexOf(matom);

		if (wux[atomIndex] == -1) return;
		// Four-connected centres get no restored symbol while tautomer or resonance search is on,
		// unless dominant tautomerization is requested.
		if (((canTaur && !dominantTautomerization) || canReso) && bondcount == 4) return;

		MolBond bend = null;
		// Only the bond to the stored neighbour wux[atomIndex] is changed. The first bond matching
		// the stored kind is used, then the method returns.
		if (wuxType[atomIndex] == 3) {
			for (int j = 0; j < bondcount; j++) {
				bend = matom.getBond(j);
				MolAtom third = bend.getOtherAtom(matom);
				if (wux[atomIndex] == mol.indexOf(third)) {
					setCTUBond(bend);
					return;
				}
			}
		}

		if (wuxType[atomIndex] == 4) {
			for (int j = 0; j < bondcount; j++) {
				bend = matom.getBond(j);
				MolAtom third = bend.getOtherAtom(matom);
				if (wux[atomIndex] == mol.indexOf(third)) {
					setXBond(bend);
					return;
				}
			}
		}

		if (wuxType[atomIndex] == 1 || wuxType[atomIndex] == 2) {
			for (int j = 0; j < bondcount; j++) {
				bend = matom.getBond(j);
				MolAtom third = bend.getOtherAtom(matom);
				if (wux[atomIndex] == mol.indexOf(third)) {
					setWavyBond(bend,bondcount);
					return;
				}
			}
		}

	}

	private void setXBond(MolBond bend){
		MolAtom ctAtom1= bend.getCTAtom1();
		MolAtom ctAtom4 = bend.getCTAtom4();
		// 192 and 448 must match the 0x1c0-masked values that deleteWedgeBond reads, so a stored X
		// or CTU is restored as the same kind.
		bend.setStereo2Flags(ctAtom1, ctAtom4, 192);
	}

	private void setCTUBond(MolBond bend){
		    MolAtom ctAtom1= bend.getCTAtom1();
		    MolAtom ctAtom4 = bend.getCTAtom4();
		    bend.setStereo2Flags(ctAtom1, ctAtom4, 448);
	}

	private void setWavyBond(MolBond bend,int bondcount){
	    // no wavy bond from a three-connected, not positively charged nitrogen
	        MolAtom third = bend.getAtom1();
	        if (third.getAtno() == 7 &&
	        		bondcount == 3 && third.getCharge()<=0) return;

	        // Only the 0x30 bits are written, which turns on the wavy symbol and leaves the bond
	        // type as it is.
	        bend.setFlags(48, 48);

	}



	private void setChiralCenterParity(int i,Molecule mol,int bcount,int explicitH){
	   // -1 means the atom had no input parity. Parity 3 is handled by setWUXBond instead.
	   if(parityOfAtom[i] == -1 || parityOfAtom[i] == 3) return;
	   if(bcount ==4){
			if (explicitH == 0) {
		       		mol.setParity(i, parityOfAtom[i]);
					// The mask 7 writes only the low three parity bits of the atom flags.
					mol.getAtom(i).setFlags(parityOfAtom[i], 7);
			} else {
					// With explicit H the chirality is copied from the stored copy of the input
					// molecule via newOldIndexMap, because the parity alone depends on the
					// explicit H neighbour.
					mol.setChirality(i,this.mol.getChirality(newOldIndexMap[i]));
					int parity = parityOfAtom[i];
					mol.getAtom(i).setFlags(parity, 7);
			}
			if (molAbsStereo) {
			//if input has abs sterocentre  abs sterocentre must be set
				mol.setAbsStereo(true);
		    }
        } else{
            setParityOfIrregularCenters(i,mol,bcount,explicitH);
        }
	}


// this method will handle the case when an atom with three neighbours has parity

    private void setParityOfIrregularCenters(int i,Molecule mol,int bcount,int explicitH){
        if(bcount ==3 ){
            // A three-connected carbon never gets a parity here. Only three-connected heteroatoms
            // do.
            if(mol.getAtom(i).getAtno()==6) return; //carbon is skipped
            if (explicitH == 0) {
		       		    mol.setParity(i, parityOfAtom[i]);
					    mol.getAtom(i).setFlags(parityOfAtom[i], 7);
			} else {
					mol.setChirality(i,this.mol.getChirality(newOldIndexMap[i]));
					int parity = parityOfAtom[i];
					mol.getAtom(i).setFlags(parity, 7);
			}
			 if (molAbsStereo) {
			//if input has abs sterocentre  abs sterocentre must be set
			    mol.setAbsStereo(true);
		    }
        }
    }





	private void deleteWedgeBond(int success,boolean molAbsStereo) {
		MolAtom atom = null;
		for (int i = 0; i < atomCount; i++) {
			atom = oMol.getAtom(i);
			int parity = 0;
			// This is reset for every atom, so -1 means no symbol was removed. When several bonds
			// qualify, the last one overwrites the earlier ones.
			wux[i] = -1;
			int nbCount = cHtab[i].length;
			// A non-zero parity marks an atom whose wedges are kept. Mode 1 keeps all centres with
			// at least four neighbours. Mode 2 keeps them only when the input is absolute or the
			// atom is in a stereo group. Mode 3 keeps none.
			if (success == 1 && nbCount >= 4) {
				parity = 11;
			} else if (success == 2 && nbCount >= 4) {
				if (molAbsStereo) {
					parity = 111;
				} else {
					parity = atom.getStereoGroupType();
				}
			}
			if (getInputLocalParity(i) != 0 && parity ==0) {
				for (int j = 0, bc = atom.getBondCount();
						 j < bc;
						 j++) {
					MolBond bend = atom.getBond(j);
					if (bend.getStereo1(atom) != 0) {
						// delete it,
						wux[i] = oMol.indexOf(bend.getOtherAtom(atom));
						wuxType[i] = 1;
						atom.setFlags(0, 7);
						bend.setFlags(0, 48);
					}
				}
			} else if ((atom.getBondCount() + atom.getImplicitHcount() == 3)) {
				for (int j = 0, bc = atom.getBondCount();
					j < bc;
					j++) {
					MolBond bend = atom.getBond(j);
					// Three-connected atoms keep a record of wavy, CTU (448) or X (192) bonds, so
					// setWUXBond can put the same kind back later.
					if((bend.getFlags() & 0x30) == 48){
							    wux[i] = oMol.indexOf(bend.getOtherAtom(atom));
							    // mark this as wavy
							    wuxType[i] = 2;
					    }else{
							int stereo = bend.getFlags() & 0x1c0;
							if(stereo == 448){
							 wux[i] = oMol.indexOf(bend.getOtherAtom(atom));
		        				//mark this as 3 - CTU
							    wuxType[i] = 3;
							} else if(stereo == 192){
									wux[i] = oMol.indexOf(bend.getOtherAtom(atom));
										//mark this as 4 - X
									wuxType[i] = 4;
							}
					    }
				}
			}


		}
		oMol.stereoClean();
	}

	private void addCTinfo() {
		// for each donor and acceptor look for double bonds to the neighbours:
		// a double bond with stereo, or one that can be CT in an aliphatic ring,
		// is protected from delocalization if protectCisTransinfo is set;
		// for these atoms the value of protectedDB will be -1

		protectedDB = new int[atomCount];
		parityOfAtom = new int[atomCount];
		wux = new int[atomCount];
		wuxType = new int[atomCount];
		// Input parities must be captured now, because deleteWedgeBond clears the atom flags and
		// calls stereoClean.
		setInputChirality();

		boolean excludedae = false;
		for (int i = 0; i < atomCount; i++) {
			if (isDonor(i) || isAcceptor(i)) {
				for (int j = 0; j < cHtab[i].length; j++) {
					int na = cHtab[i][j];
					// Connection-table entries at or above atomCount are skipped.
					if (na < atomCount) {
						if (protectedDB[na] != -1) {
							MolBond bend = getBond(na, i);

							if (bend.getType() == MolBond.DOUBLE) {
								if ((oMol.getStereo2(bend))!=0) {
									if (protectCisTransinfo) {
										excludedae = true;
										protectedDB[na] = -1;
										protectedDB[i] = -1;
									}
								} else {
									//whether it can be CT?
									if (oMol.canBeCT(na, i)) {
										int alring = isAliphaticRingDB(na, i);
										if (alring != -1) {
											if (protectCisTransinfo) {
												excludedae = true;
												protectedDB[na] = -1;
												protectedDB[i] = -1;
											}
											int tcount = charge.nonAring[alring].length;
											// The fixed stereo flag 128 is set only for double
											// bonds in aliphatic rings of at most seven atoms,
											// between the two ring neighbours.
											if (tcount <= 7 ) {
												bend.setStereo2Flags(
														oMol.getAtom(getA1Indx(na,i,alring)),
														oMol.getAtom(getA4Indx(na,i,alring)),
														128
												);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		int[] tdon = new int[atomCount];
		int[] tacc = new int[atomCount];
		int dc = 0;
		int ac=0;
		// This must be reset before oMol is read, because both deleteWedgeBond and the strict mode
		// depend on it.
		molAbsStereo = false;
		if (excludedae) {
			for (int i = 0; i < atomCount; i++) {
				// Protected atoms are dropped from the donor and acceptor lists. The index and
				// electron tables are then rebuilt so they match the new lists.
				if (protectedDB[i] == -1) delocAble[i] = -1;
				if (isDonor(i) && protectedDB[i] != -1) {
					tdon[dc] = i;
					dc++;
				}
				if (isAcceptor(i) && protectedDB[i] != -1) {
					tacc[ac] = i;
					ac++;
				}

			}
			dCount = dc;
			Donors = new int[dCount];
			for (int i = 0; i < dCount; i++) {
				Donors[i] = tdon[i];
			}
			aCount = ac;
			Acceptors = new int[aCount];
			for (int i = 0; i < aCount; i++) {
				Acceptors[i] = tacc[i];
			}
			setDonAccArray();
  			setInitECount();
			setInitBonds();
		}

		// The scratch arrays are cleared so they can be reused by the chiral-centre filtering
		// below.
		for(int tc=0;tc<atomCount;tc++){
		      tacc[tc]=0;tdon[tc]=0;
		}

        int countA=0;
        int countD=0;
        boolean aFlag=false;
        boolean dFlag=false;
        if(oMol.isAbsStereo()) molAbsStereo=true;
		// excludeChiralCenters takes precedence over excludeStrictChiralCenters. With neither set,
		// chiral labels and all wedges are removed.
		if(excludeChiralCenters){
				for(int l=0;l<atomCount;l++){
	                 int stereo =getInputLocalParity(l);
	                 if(isDonor(l)){
	       	        	if(stereo!= 0 ){
			    	 		dFlag=true;
			    	 		delocAble[l]=-1;
				    	}else{
							tdon[countD]=l;
						    countD++;
			            }
                    }else if(isAcceptor(l)){
	                 	if(stereo != 0 ){
				 			aFlag=true;
				 			delocAble[l]=-1; //this can't delocalize lone pair
	 			        }else{
	 	                 	tacc[countA]=l;
				            countA++;
		                 }
		             }
	            }
	            deleteWedgeBond(1,molAbsStereo);
		} else if(excludeStrictChiralCenters){
			for(int l=0;l<atomCount;l++){
	                 int stereo =getInputLocalParity(l);
	                 MolAtom atom=oMol.getAtom(l);
	                 int type = 0;
	                 if(molAbsStereo){
						type=111;
	                 } else {
	                 	 type=atom.getStereoGroupType();
	                 }
	                 if(isDonor(l)){
	       	        	if(stereo!= 0 && type !=0){
			    	 		dFlag=true;
			    	 		delocAble[l]=-1;
				    	}else{
							tdon[countD]=l;
						    countD++;
			            }
                    }else if(isAcceptor(l)){
	                 	if(stereo != 0  && type !=0){
				 			aFlag=true;
				 			delocAble[l]=-1; //this can't delocalize lone pair
	 			        }else{
	 	                 	tacc[countA]=l;
				            countA++;
		                 }
		             }
	            }
	            deleteWedgeBond(2,molAbsStereo);
		} else {
			deleteChiralLabel();
			deleteWedgeBond(3,molAbsStereo);
		}

		//resetting the dcount and acount
		// removing the excluded stereo atoms from the donors and acceptors
		if(dFlag){
			dCount = countD;
			Donors=new int[dCount];
			for(int e=0;e<dCount;e++){
				Donors[e]=tdon[e];
			}
		}

		if(aFlag){
			aCount = countA;
			Acceptors= new int[aCount];
			for(int e=0;e<aCount;e++){
				Acceptors[e]=tacc[e];
			}
		}
		// The lists and the dependent tables are rebuilt only when some stereo atom was actually
		// removed.
		if (dFlag || aFlag) { // only if it is necessary
			setDonAccArray();
  			setInitECount();
			setInitBonds();
		}
	}


	private int isAliphaticRingDB(int ind1, int ind2) {
		// first check if both atom in ring
		if (rings.isInRing()[ind1] && rings.isInRing()[ind2]) {
			// The ring index is taken from ind1 alone, and ind2 must lie in that same ring.
			int ctRing = charge.getNonARingIndex(ind1);
			if (isTheSameAliphaticRing(ctRing, ind2)) {
				return ctRing;
			}
		}
		return -1;
	}



	/**
	 * neighbour of st1 in the same aliphatic ring, other than st2
	 */
	private int getA1Indx(int st1,int st2, int ctRing ) {
		int third=0;
		for (int j = 0; j < cHtab[st1].length; j++) {
			third = cHtab[st1][j];
			if (third < atomCount) {
				if (rings.isInRing()[third] && third !=  st2 && isTheSameAliphaticRing(ctRing, third)) {
				return third;
				}
			}
		}
		// If no ring neighbour is found, this returns the last neighbour scanned, or 0 if there
		// are no neighbours.
		return third;
	}
	/**
	 * neighbour of st2 in the same aliphatic ring, other than st1
	 */
 	private int getA4Indx( int st1,int st2,int ctRing) {
		int second=0;
		for (int j = 0; j < cHtab[st2].length; j++) {
			 second = cHtab[st2][j];
			 if (second < atomCount) {
				if (rings.isInRing()[second] && second != st1  && isTheSameAliphaticRing(ctRing, second)) {
					//then this is the last atom
					return second;
					}
			 }
		}
		return second;
	}

	/**
	 * is the atom in the given aliphatic ring
	 * @param ctRing int
	 * @param index2 int
	 * @return boolean
	 */
	private boolean isTheSameAliphaticRing(int ctRing,int index2) {
		if(ctRing==-1) return false;
		for (int i = 0; i < charge.nonAring[ctRing].length; i++) {
			if (charge.nonAring[ctRing][i] == index2) return true;
		}
		return false;
	}


	private void setInputChirality() {

		for (int i = 0; i < atomCount; i++) {
			parityOfAtom[i] = -1;
			int parity = getInputLocalParity(i);
			if(parity!=0){

					parityOfAtom[i] = parity;

			}
		}
	}

    private void deleteChiralLabel() {
        int atomParity, type;
        atomParity = type = 0;

        // For an absolute-stereo molecule, only the input chirality is stored and the flag is
        // cleared; no per-atom parity is recorded.
        if (oMol.isAbsStereo()) {
            setInputChirality();
            oMol.setAbsStereo(false);
            return;
        }

        for (int i = 0; i < atomCount; i++) {
            atomParity = getInputLocalParity(i);
            MolAtom atom = oMol.getAtom(i);
            type = atom.getStereoGroupType();

            // Every atom with nonzero parity is recorded in parityOfAtom, which must be at least
            // atomCount long. Donor and acceptor atoms also lose their stereo group type.
            if (isDonor(i)) {
                if (atomParity != 0) {
                    parityOfAtom[i] = atomParity;
                    if (type != 0) {
                        atom.setStereoGroupType(0);
                    }
                }
            } else if (isAcceptor(i)) {
                if (atomParity != 0) {
                    parityOfAtom[i] = atomParity;
                    if (type != 0) {
                        atom.setStereoGroupType(0);
                    }
                }
            } else {
                if (atomParity != 0) {
                    parityOfAtom[i] = atomParity;
                }
            }
        }
    }

    /**
     * Proteins return at once and leave the results of any earlier run in place.
     */
    public void createDACouples() {
        if (isProtein) {
            return;
        }

        calculateDACouples();
    }

    private boolean isTauAbleMolecule() {
        initCalc();

        if (criticalError) {
            return false;
        }

        if (structError) {
            charge.setCriticalErrorFlag(true);
            return false;
        } else if (charge.getCriticalErrorFlag()) {
            return false;
        } else {
            return isTauAble();
        }
    }

    private void calculateDACouples() {
        if (!getResStructures && ratTau) {
            setRatTauConditions(true);
        }

        initCalc();

        tautomerCount = 0;
        latentTauCount = 0;
        tCount = 0;
        tRingCount = 0;

        if (criticalError) {
            return;
        }

        if (structError) {
            charge.setCriticalErrorFlag(true);
            return;
        } else if (charge.getCriticalErrorFlag()) {
            return;
        }

        if (isTauAble()) {
            initProgressMonitor();
            setProgressValue(10);

            setDACalcVariables();

            createSimpleTautomers();
            setProgressValue(35);
            createCombinedTautomers();

            if (latentTauCount == 0) {
                setProgressValue(65);
            } else {
                setProgressValue(40);
            }

            // Latent tautomers are skipped only when major resonance structures are requested and
            // canReso is set.
            boolean latentFlag = true;
            if (getResStructures && getMajorRestructures) {
                if (canReso) {
                    latentFlag = false;
                }
            }

            if (latentFlag) {
                createLatentTautomers();
                tautomerType = -1; // full tautomerization
            }
            setProgressValue(70);

            if (allowSymmetryFiltering) {
                postFiltering();
            }

            if (ringChainTau) {
                countRingChainTautomers();
            }

            setProgressValue(75);

            double nrDegCount = 0;
            int degreeFilter = 0;
            if (allowSymmetryFiltering) {
                for (int i = 0; i < TdegCount.length; i++) {
                    nrDegCount += TdegCount[i];
                    if (TdegCount[i] != 0) {
                        degreeFilter += 1;
                    }
                }
            }
            int expTauCount = getExpectedTauCount();

        } else {
            initProgressMonitor();
            if (ringChainTau) {
                countRingChainTautomers();
            }
        }

        setProgressValue(100);

        // A distribution run for dominant tautomerization happens only once pH has been set, since
        // NaN means unset.
        if (dominantTauDistCalc) {
            calcTautomerDistr();
        } else if (dominantTautomerization) {
            if (!Double.isNaN(pH)) {
                calcTautomerDistr();
            }
        }

        if (!getResStructures && ratTau) {
            setRatTauConditions(false);
        }
    }

    private boolean isRxnMolecule() {
        if (mol instanceof RxnMolecule) return true;
        else return false;
    }

    private boolean isTauAble() {
        if (isRxnMolecule()) {
            return false;
        } else if (dCount > 0 && aCount > 0) {
            return true;
        } else if ((aCount > 0 || dCount > 0) && (chargeFlag)) {
            return true;
        } else if ((aCount > 0 || dCount > 0) && (canTaur)) {
            return true;
        } else if ((aCount > 0 || dCount > 0) && (radicalExist)) {
            return true;
        } else if (dCount > 1 || aCount > 1) {
            return true;
        } else {
            return false;
        }
    }

    private void setDACalcVariables() {
        // The +1 leaves one spare row beyond getSize. Dominant tautomerization caps the row count
        // at 500, and at Tmax as well if Tmax is lower.
        aSize = getSize(dCount, aCount) + 1;

        if (dominantTautomerization) {
            if (aSize > 500) {
                aSize = 500;
                if (aSize > Tmax) {
                    aSize = Tmax;
                }
            }
        }

        int totAtom = dCount + aCount;

        // tAtoms rows are allocated in full here. The other per-tautomer rows stay null until a
        // tautomer is built into them.
        tAtoms = new int[aSize][totAtom];

        latentPath = new int[aSize][];
        tPath = new int[aSize][];

        tCtab = new int[aSize][][];
        tBtab = new int[aSize][][];

        tCharge = new int[aSize][];

        tHCount = new int[aSize][];
        tExpHCount = new int[aSize][];
        tECount = new int[aSize][];
        tLPCount = new int[aSize][];
        tRCount = new int[aSize][];
        implicitRCount = new int[aSize][];

        sumTautomer = new int[totAtom];
        tauCouples = new int[aSize][2];
    }

    /**
     * The table size grows as the fourth power of the donor and acceptor counts. For example, with
     * dCount 3 and aCount 2 the size is 3^4 = 81. With chargeFlag set it is 3*3*2*3 = 54, then
     * tripled to 162. With two donors and two acceptors it is 16, which falls under 60 and becomes
     * 100.
     */
    private int getSize(int dCount, int aCount) {
        int size = 0;
        int diff = (dCount > aCount) ? dCount - aCount : aCount - dCount;

        if (diff != 0) {
            if (dCount > aCount) {
                size = (dCount * dCount * dCount * dCount);
            } else {
                size = (aCount * aCount * aCount * aCount);
            }
        } else {
            size = (dCount * aCount * dCount * aCount);
        }

        // This overrides the block above. When one side is empty, only the other side's count is
        // raised to the fourth power. With chargeFlag, the larger count appears three times and
        // the smaller once.
        if (dCount == 0) {
            size = (aCount * aCount * aCount * aCount);
        } else if (aCount == 0) {
            size = (dCount * dCount * dCount * dCount);
        } else if (chargeFlag) {
            if (aCount > dCount) {
                size = (aCount * aCount * dCount * aCount);
            } else if (dCount > aCount) {
                size = (dCount * dCount * aCount * dCount);
            }
        }

        if (chargeFlag || radicalExist) {
            size = 3 * size;
        }

        // The Tmax clamp runs before the floor of 100. With the default Tmax of 5000, the result
        // always lies between 60 and 5000.
        if (size > Tmax) {
            size = Tmax;
        }
        if (size < 60) {
            size = 100;
        }

        return size;
    }

    /**
     * Each call replaces the monitor with a fresh instance on a 0–100 scale.
     */
    private void initProgressMonitor() {
        if (progressMonitor != null) {
            progressMonitor = progressMonitor.newInstance();
            progressMonitor.initProgressMonitor("calculation in progress ...", 0, 100);
        }
        setProgressValue(0);
    }

    private void setProgressValue(double v) {
        calcStatus = v;
        if (progressMonitor != null) {
            // The cast truncates, so 39.9 is reported as 39.
            progressMonitor.setProgressValue((int) calcStatus);
        }
    }

    private void incProgressValue(double v) {
        setProgressValue(calcStatus + v);
    }

    /**
     * Clears row n over dCount+aCount columns, matching the width set in setDACalcVariables.
     */
    private void resetTa(int n) {
        int dCount = this.dCount;
        int aCount = this.aCount;

        int totAtom = dCount + aCount;

        for (int j = 0; j < totAtom; j++) {
            tAtoms[n][j] = 0;
        }
    }

    // builds the connection table of tautomer t from the atoms marked in di,
    // then its bond table
    private void setTautomer(int t) {
        tCtab[t] = new int[atomCount][];
        tBtab[t] = new int[atomCount][];

        for (int i = 0; i < atomCount; i++) {
            if (di[i][0] == 1) {
                int k = 0;
                for (int j = 0; j < cHtab[i].length; j++) {
                    int nb = cHtab[i][j];
                    // modify connection table
                    if (nb < atomCount) {
                        if (di[nb][0] == 1) {
                            k += 1;
                        }
                    }
                }

                tCtab[t][i] = new int[k];
                k = 0;
                for (int j = 0; j < cHtab[i].length; j++) {
                    int nb = cHtab[i][j];
                    // modify connection table
                    if (nb < atomCount) {
                        if (di[nb][0] == 1) {
                            tCtab[t][i][k] = nb;
                            k += 1;
                        }
                    }
                }
            }
        }
        // modify bond table
        setEmptyTBtab(t);
        setNewTBtab(t);
    }

    /**
     * Writes the bonds at both ends of tPath[tIndex]. The first path bond gets the acceptor bond
     * type and the last gets the donor bond type. The path needs at least two atoms; with exactly
     * two, the donor type overwrites the acceptor type.
     */
    private void setNewTBtab(int tIndex) {
        int begin, next;
        int act_CtabIndex = 0;

        begin = tPath[tIndex][0];
        next = tPath[tIndex][1];

        act_CtabIndex = getTCtabIndex(begin, next, tIndex);
        // tBtab keeps one entry per direction, so every bond is written in both atoms' rows.
        tBtab[tIndex][begin][act_CtabIndex] = getAccBtype(begin, next);

        act_CtabIndex = getTCtabIndex(next, begin, tIndex);
        tBtab[tIndex][next][act_CtabIndex] = getAccBtype(begin, next);

        int length = tPath[tIndex].length;
        begin = tPath[tIndex][length - 2];
        next = tPath[tIndex][length - 1];

        act_CtabIndex = getTCtabIndex(begin, next, tIndex);
        tBtab[tIndex][begin][act_CtabIndex] = getDonorBtype(begin, next);
        act_CtabIndex = getTCtabIndex(next, begin, tIndex);
        tBtab[tIndex][next][act_CtabIndex] = getDonorBtype(begin, next);

        // set fixable, non fixable, empty bond in tBtab
        setFixableSingleCarbonBond(tIndex);
        setFixAbleDonors(tIndex, next);
        setLatentFixablePAthBond(next, tPath[tIndex][0], tIndex);
        setNotFixBonds(tIndex);
        setTRestBonds(tIndex);
    }

    /**
     * Acts only when the parent bond between the first two path atoms differs from its resonant
     * type. Interior path bonds with a resonant type of 0 or less then alternate around their
     * parent type. The first is +1 when the parent type exceeds the resonant one, otherwise -1.
     * For example, parent 2 against resonant 1 gives +1, -1, +1 along the path.
     */
    private void setLatentFixablePAthBond(int begin, int act, int tI) {
        int length = tPath[tI].length;
        int _end = tPath[tI][1];
        int rBond = getResonantBondType(act, _end, tI);
        int inputCol = -1, act_CtabIndex;

        int parentBCol = getParentBType(act, _end);

        if (parentBCol != rBond) {
            boolean flip = parentBCol > rBond;
            int cbegin = -1;
            int cnext = -1;
            int parB = 0;

            for (int i = 1; i < length - 2; i++) {
                cbegin = tPath[tI][i];
                cnext = tPath[tI][i + 1];

                int rBCol = getResonantBondType(cbegin, cnext, tI);

                if (rBCol <= 0) {
                    act_CtabIndex = getTCtabIndex(cbegin, cnext, tI);
                    int act_CtabIndex2 = getTCtabIndex(cnext, cbegin, tI);
                    parB = getParentBType(cbegin, cnext);

                    if (flip) { // fixable path bond
                        tBtab[tI][cbegin][act_CtabIndex] = parB + 1;
                        tBtab[tI][cnext][act_CtabIndex2] = parB + 1;
                    } else {
                        tBtab[tI][cbegin][act_CtabIndex] = parB - 1;
                        tBtab[tI][cnext][act_CtabIndex2] = parB - 1;
                    }
                    flip = !flip;
                }
            } // endfor

            // setting other fixable atoms
            cbegin = -1;
            for (int i = 0; i < length - 1; i++) {
                cbegin = tPath[tI][i];
                cnext = tPath[tI][i + 1];

                for (int j = 0; j < cHtab[cbegin].length; j++) {
                    int nb = cHtab[cbegin][j];

                    if (isPathAtom(nb, tI) && nb != cnext && nb != inputCol) {
                        act_CtabIndex = getTCtabIndex(cbegin, nb, tI);
                        parB = getParentBType(cbegin, nb);
                        tBtab[tI][cbegin][act_CtabIndex] = parB;

                        int act_CtabIndex2 = getTCtabIndex(nb, cbegin, tI);
                        tBtab[tI][nb][act_CtabIndex2] = tBtab[tI][cbegin][act_CtabIndex];
                    }
                }

                inputCol = cbegin;
            }
        }
    }


    private void setFixableSingleCarbonBond(int t) {
        int nb = -1;
        for (int i = 0; i < atomCount; i++) {
            if (isArA(i)) {
                if (cHtab[i].length == 3) { // atoms with three neighbours
                    int k = getAraNbCount(i);
                    if (k == 3) {
                        // Integer division, so an electron count of 4 or 5 passes. All bonds of
                        // such a carbon in tautomer t are set to 1.
                        if (initECount[i] / 2 == 2 && protonC[i] == 6) {
                            if (tCtab[t][i] != null) {
                                for (int j = 0; j < tCtab[t][i].length; j++) {
                                    nb = tCtab[t][i][j];
                                    int act_CtabIndex = getTCtabIndex(i, nb, t);
                                    tBtab[t][i][act_CtabIndex] = 1;
                                    act_CtabIndex = getTCtabIndex(nb, i, t);
                                    tBtab[t][nb][act_CtabIndex] = 1;
                                }
                            }
                        } else if (isResonantDBExist(i, t)) {
                            if (protonC[i] == 6) {
                                if (tCtab[t][i] != null) {
                                    for (int j = 0; j < tCtab[t][i].length; j++) {
                                        nb = tCtab[t][i][j];

                                        // Here the bond to actAtomIndx keeps its current value.
                                        if (nb != actAtomIndx) {
                                            int act_CtabIndex = getTCtabIndex(i, nb, t);
                                            tBtab[t][i][act_CtabIndex] = 1;
                                            act_CtabIndex = getTCtabIndex(nb, i, t);
                                            tBtab[t][nb][act_CtabIndex] = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void setFixAbleDonors(int t, int act) {
        int nb = -1;
        int act_CtabIndex = 0;

        // When resonance structures are requested for donor type 2 on an aromatic C or Si, all
        // bonds of act become 1. The index j is valid for tBtab because it walks tCtab[t][act];
        // the mirror entry is found through getTCtabIndex.
        if (getResStructures && isArA(act) && ActDonorType == 2) {
            int prot = protonC[act];
            if (prot == 6 || prot == 14) { // C or Si
                for (int j = 0; j < tCtab[t][act].length; j++) {
                    nb = tCtab[t][act][j];
                    tBtab[t][act][j] = 1;
                    act_CtabIndex = getTCtabIndex(nb, act, t);
                    tBtab[t][nb][act_CtabIndex] = tBtab[t][act][j];
                }
            }
        }

        // Only atoms whose row is still entirely -100 are fixed. Type 1 additionally handles mixed
        // aromatic–aliphatic rows, and types 1 and 3 exclude act itself. An atom with three
        // neighbours is fixed only when its parent charge is 0.
        if (tautomerType == 1) {
            for (int i = 0; i < atomCount; i++) {
                if (isArA(i)) {
                    if (tCtab[t][i] != null) {
                        boolean fix = false;
                        boolean araAli = false;

                        boolean singleBond = isSingleBonded(i);

                        if (!isEmptyBond(t, i)) {
                            if (isFixableAraAliBond(t, i)) {
                                araAli = true;
                            } else {
                                fix = false;
                            }
                        } else {
                            if (i == act) {
                                fix = false;
                            } else if (isDonor(i) && singleBond) {
                                fix = true;
                            } else if (getParentRCount(i) > 0 && singleBond) {
                                fix = true;
                            } else if (nbCount[i] == 2) {
                                if (singleBond) {
                                    fix = true;
                                }
                            } else if (nbCount[i] == 3 && singleBond) {
                                if (getParentCharge(i) == 0) {
                                    fix = true;
                                }
                            }
                        }

                        if (fix) {
                            for (int j = 0; j < tCtab[t][i].length; j++) {
                                nb = tCtab[t][i][j];
                                tBtab[t][i][j] = getUnUsedBondType(i, nb);

                                act_CtabIndex = getTCtabIndex(nb, i, t);
                                tBtab[t][nb][act_CtabIndex] = tBtab[t][i][j];
                            }
                        } else if (araAli) {
                            for (int j = 0; j < tCtab[t][i].length; j++) {
                                nb = tCtab[t][i][j];

                                if (isArA(nb)) {
                                    tBtab[t][i][j] = getParentBType(i, nb);

                                    act_CtabIndex = getTCtabIndex(nb, i, t);
                                    tBtab[t][nb][act_CtabIndex] = tBtab[t][i][j];
                                }
                            }
                        }
                    }
                }
            }
        } else if (tautomerType == 2) {
            boolean fix;
            for (int i = 0; i < atomCount; i++) {
                if (isArA(i)) {
                    if (tCtab[t][i] != null) {
                        fix = false;
                        boolean singleBond = isSingleBonded(i);

                        if (!isEmptyBond(t, i)) {
                            fix = false;
                        } else if (isDonor(i) && singleBond) {
                            fix = true;
                        } else if (getParentRCount(i) > 0 && singleBond) {
                            fix = true;
                        } else if (nbCount[i] == 2) {
                            if (singleBond) {
                                fix = true;
                            }
                        } else if (nbCount[i] == 3 && singleBond) {

                            if (getParentCharge(i) == 0) {
                                fix = true;
                            }
                        }

                        if (fix) {
                            for (int j = 0; j < tCtab[t][i].length; j++) {
                                nb = tCtab[t][i][j];
                                tBtab[t][i][j] = getUnUsedBondType(i, nb);

                                act_CtabIndex = getTCtabIndex(nb, i, t);
                                tBtab[t][nb][act_CtabIndex] = tBtab[t][i][j];
                            }
                        }
                    }
                }
            }
        } else if (tautomerType == 3) {
            boolean fix;
            for (int i = 0; i < atomCount; i++) {
                if (isArA(i)) {
                    if (tCtab[t][i] != null) {
                        fix = false;
                        boolean singleBond = isSingleBonded(i);

                        if (!isEmptyBond(t, i)) {
                            fix = false;
                        } else {
                            if (i == act) {
                                fix = false;
                            } else if (isDonor(i) && singleBond) {
                                if (isParentDonorNow(i, parentT1)) {
                                    fix = true;
                                }
                            } else if (getParentRCount(i) > 0 && singleBond) {
                                fix = true;
                            } else if (nbCount[i] == 2) {
                                if (singleBond) {
                                    fix = true;
                                }
                            } else if (nbCount[i] == 3 && singleBond) {

                                if (getParentCharge(i) == 0) {
                                    fix = true;
                                }
                            }
                        }

                        if (fix) {
                            for (int j = 0; j < tCtab[t][i].length; j++) {
                                tBtab[t][i][j] = getParentBondType(i, j, parentT1);

                                nb = tCtab[t][i][j];
                                act_CtabIndex = getTCtabIndex(nb, i, t);
                                tBtab[t][nb][act_CtabIndex] = tBtab[t][i][j];
                            }
                        }
                    }
                }
            }
        }

    }

    private boolean isEmptyBond(int tautomerIndex, int atomIndex) {
        for (int i = 0; i < tCtab[tautomerIndex][atomIndex].length; i++) {
            int act_bColor = tBtab[tautomerIndex][atomIndex][i];
            if (act_bColor != -100) {
                return false;
            }
        }
        return true;
    }

    private boolean isFixableAraAliBond(int t, int atom) {
        boolean aliBond = false;

        for (int j = 0; j < tCtab[t][atom].length; j++) {
            int nb = tCtab[t][atom][j];
            int act_bColor = tBtab[t][atom][j];

            if (act_bColor != -100) {
                if (isArA(nb)) {
                    return false;
                } else {
                    aliBond = true;
                }
            } else {
                boolean inputPathBond = isPathBond(atom, nb, t);

                if (inputPathBond) {
                    return false;
                }
            }
        }

        return aliBond;
    }

    private boolean isSingleBonded(int atom) {
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];

            if (nb < atomCount) {
                int pbcol = getParentBType(nb, atom);
                if (pbcol == -1) {
                    MolBond x = getBond(nb, atom);
                    pbcol = x.getType();
                }

                if (pbcol != 1) {
                    return false;
                }
            }

        }

        return true;
    }

    private int getDonorBtype(int begin, int act) {
        int bcol = getBondType(begin, act);

        if (bcol > 3) {
            if (ActDonorType == 1) {
                return 2;
            } else if (ActDonorType == 2) {
                return 1;
            } else if (ActDonorType == 3) {
                return 2;
            } else if (ActDonorType == 6) {
                return 1;
            } else if (ActDonorType == 8) {
                bcol = getParentBType(act, begin);
                return bcol;
            }
        } else {
            if (ActDonorType == 1) {
                return bcol + 1;
            } else if (ActDonorType == 2) {
                return bcol - 1;
            } else if (ActDonorType == 3) {
                return bcol + 1;
            } else if (ActDonorType == 6) {
                return bcol - 1;
            } else if (ActDonorType == 8) {
                return bcol;
            } else if (ActDonorType == 7) {
                return bcol + 1;
            }
        }

        return -1;
    }

    private int getAccBtype(int next, int end) {
        int bcol = getBondType(next, end);

        if (bcol > 3) {
            if (ActAcceptorType == 4) {
                return 2;
            } else if (ActAcceptorType == 5) {
                return 1;
            } else if (ActAcceptorType == 3) {
                return 1;
            } else if (ActAcceptorType == 6) {
                return 1;
            } else if (ActAcceptorType == 8) {
                bcol = getParentBType(next, end);
                return bcol;
            }
        } else {
            if (ActAcceptorType == 4) {
                return bcol + 1;
            } else if (ActAcceptorType == 5) {
                return bcol - 1;
            } else if (ActAcceptorType == 3) {
                if (isArA(next)) {
                    return 1;
                } else {
                    return bcol - 1;
                }
            } else if (ActAcceptorType == 6) {
                return bcol - 1;
            } else if (ActAcceptorType == 8) {
                return bcol;
            } else if (ActAcceptorType == 7) {
                return bcol + 1;
            }
        }

        return -1;
    }

    /**
     * True only when act is an aromatic neighbour of i, the tautomer type is 1, and the input bond
     * is aromatic (type 4).
     */
    private boolean isArabondFixable(int i, int act, int t) {
        if (isArA(i)) {
            for (int j = 0; j < cHtab[i].length; j++) {
                int nb = cHtab[i][j];
                if (nb == act && isArA(nb)) {
                    if (tautomerType == 1) {
                        int bType = getInputBondType(i, nb);
                        if (bType == 4) { // aromatic

                            if (isFixedAra(i, act, t)) {
                                return true;
                            }
                            if (isFixedAra(act, i, t)) {
                                return true;
                            }

                            if (isDBExist(i, t)) {
                                return true;
                            }

                            if (isDBExist(act, t)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }
  

	/* ================================= Method================================= */
  /* The isFixedAra is true if all aromatic neighbours of atom except atom1 have a set bond. */
	private boolean isFixedAra(int atom,int atom1,int tautomer) {
	  int arFcount = 0;
	  int arCount = 0;
	  int conn=tBtab[tautomer][atom].length;
  	for(int i=0;i<conn;i++) {
  	  if(tCtab[tautomer][atom] != null) {
  	    int atom2=tCtab[tautomer][atom][i];
  	    if( isArA(atom2) && (atom2 !=atom1) ) {
  	      arCount++;
  	      if(tBtab[tautomer][atom][i] != -100) { arFcount++; }
  	    }
  	  }
    }
    // Also true when there is no other aromatic neighbour, since both counts stay 0.
    if( arCount == arFcount) return true;
    return false;
	}
	
	/************************************************************************
	* Return true if a1 has a double bond to an aromatic neighbour, or a1   *
	* is an aromatic carbon or positive nitrogen with a double bond         *
	************************************************************************/
  private boolean isDBExist(int a1,int tautomer) {
  	int conn=tBtab[tautomer][a1].length;
	  for(int j=0;j<conn;j++) {
      if(tCtab[tautomer][a1] != null) {
	      if( isArA(tCtab[tautomer][a1][j]) && (tBtab[tautomer][a1][j] == 2)) {
	        return true;
  	    }
	      else if( isArA(a1)  && (tBtab[tautomer][a1][j] == 2)) {
	      	// An aromatic a1 with a double bond counts when protonC is 6, or 7 with parent charge
	      	// +1.
	      	if(protonC[a1]== 6) {
	      	  return true;
	      	}
          else if((protonC[a1] == 7) && ( getParentCharge(a1) == 1)) {
            return true;
          }    	
	      }
  	  }  
  	}
    return false;
  }

  /************************************************************************
  * Return the bond type at the given connection index of a1              *
  ************************************************************************/
  private int getParentBondType(int a1,int arrIndex,int tautomer) {
    return tBtab[tautomer][a1][arrIndex];
  }

  /**
   * returns true, if both atoms of the bond have more than two neighbours
   */
  private boolean isCrossBond(int r1,int r2,int tautomer) {
    int findRar = 0;
    // Side effect: crossAtom is reset to -1, then set to the last end with more than two
    // neighbours (r2 when both have them); isFixableBond reads it, so this must run first.
    crossAtom=-1;
    int nb1 = tCtab[tautomer][r1].length;
    int nb2 = tCtab[tautomer][r2].length;
    if ( nb1  > 2) {
      findRar ++;
      crossAtom = r1;
    }
    if ( nb2  > 2) {
      findRar ++;
      crossAtom = r2;
    }
    if(findRar == 2) return true;
    return false;
  }

  private int getNbInc(int a1,int tautomer) {
    // Neighbours absent from the tautomer table, plus the tautomer's H count, count as set bonds.
    return((nbCount[a1] - tCtab[tautomer][a1].length) + getChildHcount(a1,tautomer));
  }

  private boolean isFixableBond(int r1,int r2,int tautomer) {
    int fbCount1 = 0;
    int fbCount2 = 0;
    /*At r1 site*/
    int conn1 = tBtab[tautomer][r1].length;
    for(int i=0;i<conn1;i++) {
      if(tBtab[tautomer][r1][i] != -100) {
            fbCount1++;
      }
      // Any bond above single at either end makes the bond fixable at once.
      if(tBtab[tautomer][r1][i] > 1) return true;
    }
    /*if a1 is a non aromatic =>fbCount =fbCount+nbInc*/
    if( fbCount1 != 0) { fbCount1 = fbCount1 + getNbInc(r1,tautomer); }
    else if(isNotDelocAraNbExist(r1)) { fbCount1 = fbCount1 + getNbInc(r1,tautomer); }
    /*At r2 site*/
    int conn2 = tBtab[tautomer][r2].length;
    for(int i=0;i<conn2;i++) {
      if(tBtab[tautomer][r2][i] != -100) { fbCount2++; }
      if(tBtab[tautomer][r2][i] > 1) return true;
    }
    /*if a1 is a non aromatic =>fbCount =fbCount+nbInc*/
    if( fbCount2 != 0)  { fbCount2 = fbCount2 + getNbInc(r2,tautomer); }
    else if(isNotDelocAraNbExist(r2)) { fbCount2 = fbCount2 + getNbInc(r2,tautomer); }

    // With no cross atom one set bond at either end suffices; when one end is the cross atom, that
    // end needs two set bonds while the other end needs one.
    if(crossAtom == -1) {
      /*Maximum one fixed bond can be incorrect*/
      if( (fbCount1 >= 1) || (fbCount2 >= 1)) { return true; }
    }
    else if( (crossAtom == r1)) {
      if( ((fbCount2 >= 1) ||(fbCount1 > 1)) ) { return true; }
    }
    else if( (crossAtom == r2) ) {
      if( ((fbCount1 >= 1) ||(fbCount2 > 1)) ) { return true; }
    }
    return false;
  }

  /************************************************************************
  * Return true if an aromatic atom has a non delocalizable aromatic      *
  * neighbour bound by an aromatic input bond.                            *
  ************************************************************************/
  private boolean isNotDelocAraNbExist(int a1) {
    if(!isArA(a1)) return false;
    for(int j=0;j<cHtab[a1].length;j++) {
      int a2 = cHtab[a1][j];
      if(isArA(a2) && (delocAble[a2] == -1) && (getInputBondType(a2,a1) == 4) )  {
        return true;
      }
    }
    return false;
  }

  private boolean isFixAbleCrossBond(int a1,int a2,int tautomer) {
    int fbCount1 = 0;
    int fbCount2 = 0;
    int conn1 = tBtab[tautomer][a1].length;
    for(int i=0;i<conn1;i++) {
      if(tBtab[tautomer][a1][i] != -100) { fbCount1++; }
      if(tBtab[tautomer][a1][i] > 1) return true;
    }
    int conn2 = tBtab[tautomer][a2].length;
    for(int i=0;i<conn2;i++) {
      if(tBtab[tautomer][a2][i] != -100) { fbCount2++; }
      if(tBtab[tautomer][a2][i] > 1) return true;
    }
    /*Fixable if one of the atoms has at least n-1 fixed bonds, n : is the connectivity */
    if( (fbCount2 >= conn2 - 1) || (fbCount1 >= conn1-1) ) { return true;  }
    return false;
  }

  private boolean isFixAbleCommonBond(int a1,int a2) {
    // Always true, whatever the atoms.
    return true;
  }
  /***************************************************************************
  *  Sets the bonds of the tautomer which are not set yet (-100) to their    *
  *  unused bond type.                                                       *
  ***************************************************************************/
  private void setTRestBonds(int tautomer) {
    int a1,a2,revIndex;
    for (a1=0;a1 < atomCount; a1++) {
      if(tCtab[tautomer][a1] != null) {
        for (int i=0;i <tCtab[tautomer][a1].length;i++) {
          if(tBtab[tautomer][a1][i] == -100) {
            a2 = getTCtabAtomIndex(a1,i,tautomer);
            tBtab[tautomer][a1][i] = getUnUsedBondType(a1,a2);
            revIndex = getTCtabIndex(a2,a1,tautomer);
            // The reverse entry at a2 is written too, so both directions of a bond hold the same
            // type.
            tBtab[tautomer][a2][revIndex] = tBtab[tautomer][a1][i];
            if(isArA(a1) || isArA(a2)) {
              setNotFixBonds(tautomer);
            }
          }
        }
      }
    }
  }

  private int getUnUsedBondType(int a1,int a2) {
    if( !isArA(a1) && !isArA(a2) ) {
      return getBondType(a1,a2);
    }
    else {
      // Aromatic bonds fall back to single unless the Kekule form is protected; then the input
      // bond type is used.
      if(protectKekuleForm) {
        return getBond(a1,a2).getType();
      }
      else {
        return 1;
      }
    }
  }

  private void printTBtab(int tautomer) {
    System.err.println();
    for (int a1=0;a1 < atomCount; a1++) {
      if(tBtab[tautomer][a1] !=null) {
        for (int i=0;i <tBtab[tautomer][a1].length;i++) {
          int a2 =getTCtabAtomIndex(a1,i,tautomer);
          System.err.println("T ="+tautomer+"  a1="+a1+" a2="+a2+" btype = "+tBtab[tautomer][a1][i]);
        }
      }
    }
    System.err.println();
  }

	/************************************************************************
	* Returns the bond constraint of the a1-a2 bond in the tautomer:        *
	* 1 - fixed bond constraint                                             *
	* 2 - not fixed bond constraint                                         *
	* -100 - no set bond at a1 and a2                                       *
	************************************************************************/
	private int getTBtabValue(int a1,int a2,int tautomer) {
  	int fixedA1  = 0;
  	int ableA1   = 0;
  	int ableA2   = 0;
  	int onlyAble = 0;
  	int aciLike  = 0;
  	int flag1    = 0;
  	int FixCount1 = 0;
  	int ableCount1 = 0;
  	int conn  = tBtab[tautomer][a1].length;
  	for(int j=0;j<conn;j++) {
    	if(tBtab[tautomer][a1][j] == 2) {
      	fixedA1 = 1;
      	FixCount1++;
    	}
    	else if(tBtab[tautomer][a1][j] == 1) {
          // A single bond counts as able only when both ends can take a double bond; otherwise it
          // counts as fixed.
          if(isDBondAble(tautomer,a1) && isDBondAble(tautomer,a2)) {
            ableA1 = 2;
            ableCount1++;
            ableA2++;
          }
          else {
            fixedA1 = 1;
  	        FixCount1++;
          }
    	}
  	}
  	flag1 = ((polarGroups.carboxy[a1] == 1200 ? 1 :0) | (polarGroups.groupProperty[a1] == 4000 ? 1 : 0));
  	// The a1 side is decided first, and a return here skips the a2 scan. An aromatic a1 that
  	// matches either polarGroups code, with one able and one fixed bond, gives 1 when its charge
  	// is +1, else 2.
  	if((ableA2 == 1) && (FixCount1 == 1)) {
      if((flag1 != 0) && isArA(a1) )  {
        if( getParentCharge(a1) == 1 ) return 1;
        return 2;
      }
    }
    else if ((ableA2 == 0) && (FixCount1 == 1)) {
      if((flag1 != 0)&& isArA(a1) ) {
        if(isDBExist(a1,tautomer)) return 1;
        /*aci like group, gets unfixed if only able bonds exist*/
        aciLike = 1;
      }
    }
    if((FixCount1 == 0) && (ableA2 != 0)) { onlyAble = 1; }
  	int flag2    = 0;
  	int FixCount2 = 0;
  	int ableAtA2 = 0;
  	ableCount1 = 0;
  	conn  = tBtab[tautomer][a2].length ;
  	for(int j=0;j<conn;j++) {
  	  if(tBtab[tautomer][a2][j] == 2) {
  	    fixedA1 = 1;
  	    FixCount2++;
  	  }
  	  else if(tBtab[tautomer][a2][j] == 1) {
        if(isDBondAble(tautomer,a2) && isDBondAble(tautomer,a1)) {
          ableA1 = 2;
          ableCount1++;
          ableAtA2++;
        }
        else {
          fixedA1 = 1;
          FixCount2++;
        }
  	  }
  	}
  	if((FixCount2 == 0) && (ableAtA2 != 0)) { onlyAble = 1; }
  	flag2 = ((polarGroups.carboxy[a2] == 1200 ? 1 :0) | (polarGroups.groupProperty[a2] == 4000 ? 1 : 0));
  	if((ableAtA2 == 1) && (FixCount2 == 1)) {
  	  if ((flag2 != 0) && isArA(a2)) {
  	    if ( getParentCharge(a2) == 1) return 1;
  	  	return 2;
      }
    }
    else if((ableAtA2 == 0) && (FixCount2 == 1)) {
      if ((flag2 != 0) && isArA(a2)) {
        if(isDBExist(a1,tautomer)) return 1;
        /*aci like group, gets unfixed if only able bonds exist*/
        aciLike = 1;
      }
    }
    // An aci-like end where only able bonds were seen stays unfixed (2) even if fixed bonds exist;
    // otherwise any fixed bond gives 1, which wins over able.
    if ((aciLike != 0) && (onlyAble != 0)) { return 2; }
  	if(fixedA1 != 0) { return 1; }
  	else if (ableA1 != 0) { return 2; }
  	return -100;
	}

	/**
	* Return true, if atema-atem2 pair is not combined yet
	*/
	private boolean isNewADCombination(int a1,int a2) {
  	// Order matters: isCorrectCombination fills sumTautomer, which isTautomerCreatedYet then
  	// reads, and isAllowedDelocalization builds tables at index tautomerCount only for a
  	// combination not seen yet.
  	if(isCorrectCombination(a1,a2)) {
  	  if((! isCommonADExist(a1,a2))) {
  	    if(! isTautomerCreatedYet(sumTautomer)) {
  	      if (isAllowedDelocalization(a1,a2)) { return true; }
  	    }
  	  }
  	}
  	return false;
	}

	/**
	* Return true, if the two input pair is already combined
	*/
	private boolean isCommonADExist(int r1,int r2) {
  	int sumLength = dCount + aCount;
  	for(int i=0;i < sumLength;i++) {
    	if (tAtoms[r1][i] != 0 || tAtoms[r2][i] != 0) {
      	// True only when both rows hold the same non-zero mark at one donor/acceptor slot.
      	if (tAtoms[r1][i] == tAtoms[r2][i]) {
    		  return true;
    		}
  		}
  	}
    return false;
	}

	/**
	* Return true, if the donor and acceptor counts of each tautomer differ equally from the sum's
	*/
	private boolean isCorrectCombination(int r1,int r2) {
  	// Rows {-1,1,0,0} and {0,0,-1,1} each count (1,1) and their sum counts (2,2); both differ by
  	// -1 in donors and in acceptors, so the pair is accepted. This call also overwrites
  	// sumTautomer.
  	int DACount1[] = getTautomerDACount(tAtoms[r1]);
  	int DACount2[] = getTautomerDACount(tAtoms[r2]);
  	setSumTautomer(r1,r2);
  	int sumDACount[] = getTautomerDACount(sumTautomer);
  	if( (DACount1[0] - sumDACount[0] == DACount1[1] - sumDACount[1]) &&
  	    (DACount2[0] - sumDACount[0] == DACount2[1] - sumDACount[1]) ) {
  	  return true;
  	}
  	return false;
	}

	private void setSumTautomer(int r1,int r2) {
  	int sumLength = dCount + aCount;
  	for(int i=0;i < sumLength;i++) {
  	  sumTautomer[i] = 0;
  	  if(tAtoms[r1][i] != 0) sumTautomer[i] = tAtoms[r1][i];
  	  // On a clash the second tautomer's value wins.
  	  if(tAtoms[r2][i] != 0) sumTautomer[i] = tAtoms[r2][i];
  	}
	}

	private boolean isTautomerCreatedYet( int sumTautomer[] ) {
  	boolean tautomerFind = false;
  	int sameValCount = 0;
  	int sumLength = dCount + aCount;
  	// Compares against stored tautomers 0 to tautomerCount-1; a match needs equal values in all
  	// dCount+aCount slots.
  	for(int i=0;i < tautomerCount ;i++) {
    	sameValCount = 0;
    	boolean compareReady = false;
    	for(int j=0;j<sumLength && !compareReady;j++) {
      	if (tAtoms[i][j] == sumTautomer[j]) {
      	  sameValCount++;
      	}
      	else {
      	  compareReady = true;
      	}
    	}
      if (sameValCount == sumLength) {
        tautomerFind = true;
      }
  	}
  	return tautomerFind;
	}

	private int[] getTautomerDACount(int tautomer[]) {
  	int DACount[] = {0,0};
  	int sumLength = dCount + aCount;
  	for(int i=0;i<sumLength;i++) {
    	if(tautomer[i] == -1) { DACount[0]++; }
    	else if(tautomer[i] == 1) { DACount[1]++; }
    }
    return DACount;
	}

	/**
	 * adds two tautomers, and stores the sum as the tautomerCount tautomer
	 */
	private void addTautomers(int tautnumber1, int tautnumber2) {
  	// The result goes to index tautomerCount; this method does not advance tautomerCount.
  	addTAtoms(tautnumber1, tautnumber2,tautomerCount);
  	addTPathes(tautnumber1, tautnumber2);
  	addLPCount(tautnumber1, tautnumber2,tautomerCount);
  	addRCounts(tautnumber1, tautnumber2,tautomerCount);
  	if(chargeFlag || getResStructures) {
  	  addCharges(tautnumber1, tautnumber2,tautomerCount);
  	}
  	addHCounts(tautnumber1,tautnumber2,tautomerCount);
  	// Cleared before isLowEnergyLewisStructure runs, so a flag left by earlier checks does not
  	// carry over.
  	falseTautomer = false;
  	if(getResStructures && getMajorRestructures) {
  	  isLowEnergyLewisStructure(tautomerCount);
  	}
	}

	/**
	 * adds the two tautomer's tAtoms array elements, and Set it to the tautNumber position element.
	 */
  private void addTAtoms (int tautNumber1, int tautNumber2, int tautNumber) {
    int elementCount = dCount + aCount;
    for(int i=0; i < elementCount; i++) {
      if(tAtoms[tautNumber1][i] != 0) tAtoms[tautNumber][i] = tAtoms[tautNumber1][i];
      if(tAtoms[tautNumber2][i] != 0) tAtoms[tautNumber][i] = tAtoms[tautNumber2][i];
    }
  }

  private void addLTatoms(int tNumber1,int tNumber2) {
    int size =dCount+ aCount;
    for(int k=0; k < size; k++) {
      sumTautomer[k] = 0;
      if(tAtoms[tNumber1][k] != 0) sumTautomer[k] = tAtoms[tNumber1][k];
      if(tAtoms[tNumber2][k] != 0) sumTautomer[k] = tAtoms[tNumber2][k];
    }
    // sumTautomer is used as scratch and overwritten; the merge lands in tNumber2's row.
    for(int k=0; k < size; k++) {
      tAtoms[tNumber2][k] = sumTautomer[k];
    }
  }

  private void addTPathes(int tautnumber1, int tautnumber2) {
    // Parent paths of length 3 and 2 give a 5-entry path, with the first parent's atoms first.
    tPath[tautomerCount] = new int[tPath[tautnumber1].length + tPath[tautnumber2].length];
    int i;
    for (i=0; i<tPath[tautnumber1].length; i++) {
      tPath[tautomerCount][i] = tPath[tautnumber1][i];
    }
    for (int j=0; j<tPath[tautnumber2].length; j++) {
      tPath[tautomerCount][i] = tPath[tautnumber2][j];
      i++;
    }
  }

  private boolean isAllowedDelocalization(int atom1, int atom2) {
    // Rows at index tautomerCount are replaced on every call, a rejected one included, and are
    // overwritten by the next attempt.
    tCtab[tautomerCount] = new int [atomCount][];
    tBtab[tautomerCount] = new int [atomCount][];
    setCombinedTCtab(atom1, atom2);
  	if(commonParentAtom) {
      setEmptyTBtab(tautomerCount);
      setFixTBonds(atom1,atom2);
      // A false tautomer after fixing bonds stops here, before the remaining steps run.
      if (falseTautomer) return false;
      setFixAbleDonors(tautomerCount,0);
      setNotFixBonds(tautomerCount);
      // Bonds still unset are filled last, so isTautomerRight does not meet -100.
      setTRestBonds(tautomerCount);
    }
    else {  /*Add old bondTable*/
      addTBTabs(tautomerCount);
    }
    if (isTautomerRight(tautomerCount)) {
      return true;
    }
    return false;
  }

  private void addTBTabs(int tautomer) {
    int tAutomer1 = parentT1;
    int tAutomer2 = parentT2;
    // Rows are allocated for all atoms first because the copy below also writes into a2's row
    // through the reverse index; parentT1 wins for atoms present in both parents.
    for(int i=0; i < atomCount;i++) {
      if(tCtab[tAutomer1][i]  != null) {
        tBtab[tautomer][i] =new int [tCtab[tAutomer1][i].length];
      }
      else if(tCtab[tAutomer2][i] != null) {
        tBtab[tautomer][i] = new int [tCtab[tAutomer2][i].length];
      }
    }
    for(int a1=0; a1 < atomCount ;a1++) {
      if(tCtab[tAutomer1][a1]  != null) {
        for (int i = 0; i < tCtab[tAutomer1][a1].length; i++) {
          tBtab[tautomer][a1][i] = tBtab[tAutomer1][a1][i];
          int a2 = getTCtabAtomIndex(a1,i,tautomer);
          int revIndex = getTCtabIndex(a2,a1,tautomer);
          tBtab[tautomer][a2][revIndex] = tBtab[tAutomer1][a1][i];
        }
      }
      else if(tCtab[tAutomer2][a1] != null) {
        for (int i = 0; i < tCtab[tAutomer2][a1].length; i++) {
          tBtab[tautomer][a1][i] = tBtab[tAutomer2][a1][i];
          int a2 = getTCtabAtomIndex(a1,i,tautomer);
          int revIndex = getTCtabIndex(a2,a1,tautomer);
          tBtab[tautomer][a2][revIndex] = tBtab[tAutomer2][a1][i];
        }
      }
    }
  }

  /*******************************************************************************
  *  Return true, if the electron count of the tautomer's bonds equals the       *
  *  parent's (corrected by getBondCorr) and every changed atom is a donor or    *
  *  acceptor atom whose H count change is balanced.                             *
  ********************************************************************************/
  private boolean isTautomerRight (int tautomer) {
    int molECount = 0;
    int parECount = 0;
    int neodrCount = 0;
    int nHCount = 0;
    tECount[tautomer] = new int[atomCount];
    for(int a1=0; a1 < atomCount; a1++) {
      if( tCtab[tautomer][a1] != null) {
        boolean delocarAtom   = false;
        int atThSum = 0;
        int getECount = 0;
        for(int i=0;i <tBtab[tautomer][a1].length;i++) {
          int getBType = tBtab[tautomer][a1][i];
          int a2 =tCtab[tautomer][a1][i];
          // A bond still at -100, or any other non-positive type, rejects the tautomer, so every
          // bond must be set before this check.
          if(getBType <= 0) { return false;  }
          if(getBType == 4) {
            /* This is allowed only if both atoms are aromatic */
            if (!( isArA(a1) &&  isArA(a2))) {
              return false;
            }
            delocarAtom = true;
          }
          else if(getBType ==3) {
            if (isTenValencedNitrogen(a1,a2)) {
              return false;
            }
            atThSum = atThSum  + tBtab[tautomer][a1][i];
            getECount = getECount + tBtab[tautomer][a1][i];
          }
          else  {
            atThSum = atThSum + tBtab[tautomer][a1][i];
            getECount = getECount + tBtab[tautomer][a1][i];
          }
        }
        int prECount = getParentECount(a1);
        parECount = parECount + prECount;
        // Both sums run over the same non-aromatic bonds, so getECount equals atThSum here and
        // this sets it to prECount; an atom with any aromatic bond is therefore never counted as
        // changed.
        if(delocarAtom) {
          getECount = getECount + (prECount - atThSum);
        }
        molECount = molECount + getECount;
        tECount[tautomer][a1] = getECount;
        // Only donor or acceptor atoms may change their count, never in type 2, and each change
        // must balance in neodrCount.
        if(getECount != prECount) {
          if ( !isADTauAtom(tautomer,a1) ) { return false; }
          if (tautomerType == 2) { return false; }
          neodrCount = neodrCount + getHCountChange(a1,tautomer,getECount,prECount);
          if (falseTautomer) { return false; }
        }
      }
    }
    // For types 1 and 3 getBondCorr is subtracted; donor type 2 with acceptor type 5 gives -2,
    // which raises molECount by 2 before the comparison.
    if((tautomerType == 1) || (tautomerType == 3)) {
      molECount = molECount - getBondCorr();
    }
    // neodrCount nets to zero when the H-sending path end gives -1 and the path start gives +1.
    if((molECount  == parECount) && (neodrCount == 0)) {
      return true;
    }
    else {
      return false;
    }
  }


  private boolean isTenValencedNitrogen(int atom1, int atom2) {
    // A triple bond at a nitrogen atom1 is rejected when its parent electron count is above 4 or
    // it has three neighbours.
    if(protonC[atom1] == 7) {
      if( getParentECount(atom1) > 4 ) { return true; }
      else if(nbCount[atom1] == 3) { return true; }
    }
    else if(protonC[atom2] == 7) {
      if( getParentECount(atom2) > 4 ) { return true; }
      else if(nbCount[atom2] == 3) { return true; }
    }
    return false;
  }

  private int getBondCorr() {
    if( (ActDonorType == 2)  &&  (ActAcceptorType == 5)) {
      return -2;
    }
    else if( (ActDonorType == 2)  &&  (ActAcceptorType == 3)) {
      return -2;
    }
    else if( (ActDonorType == 3)  &&  (ActAcceptorType == 4)) {
      return 2;
    }
    else if( (ActDonorType == 6)  &&  (ActAcceptorType == 6)) {
      return -2;
    }
    else if( (ActDonorType == 7)  &&  (ActAcceptorType == 7)) {
      return 2;
    }
    return 0;
  }

  private int getHCountChange (int a1,int tautomer,int getECount,int prECount) {
    // Reset on entry. Callers must read falseTautomer after each call, since a rejection returns 0
    // just like an accepted change.
    falseTautomer = false;
    int tSize = tPath[tautomer].length;
    int hSigAtom =tPath[tautomer][tSize-1];
    int nativHsender   =tPath[tautomer][0];
    // When the path end sends H, only the two path ends may change: the end gives -1 and the start
    // +1, and any other changed atom is rejected.
    if(isHSender(hSigAtom)) {
      if( a1 == hSigAtom) {
        return -1;
      }
      else if( a1 == nativHsender) {
        return 1;
      }
      else {
        falseTautomer = true;
        return 0;
      }
    }
    else if (chargeFlag && (getChildCharge(a1,tautomer) != getParentCharge(a1))) {
      return 0;
    }
    // Otherwise a gain must be explained by isDeRadicalized and a loss by isRadicalized.
    if(getECount > prECount) {
      if(isDeRadicalized (a1,tautomer)) {
        return 0;
      }
      else {
        falseTautomer = true;
        return 0;
      }
    }
    else if(getECount < prECount) {
      if(isRadicalized(a1,tautomer)) {
        return 0;
      }
      else {
        falseTautomer = true;
        return 0;
      }
    }
    else {
      falseTautomer = true;
      return 0;
    }
  }

  /** Return true, if the electron loss at the atom is explained by a radical on the path ends */
  private boolean isRadicalized(int atom,int tautomer) {
    if(!radicalExist) {
      return false;
    }
    // Type 1 allows the loss only at the path start; type 6 allows it at either end.
    if(ActDonorType == 1 && atom == tPath[tautomer][0]) {
      return true;
    }
    else if(ActDonorType == 6) {
      // tSize holds the last atom of the path, not a length.
      int tSize = tPath[tautomer][tPath[tautomer].length-1];
      int hSender = tPath[tautomer][0];
      if( (atom== tSize) || (atom== hSender)) {
        return true;
      }
    }
    return false;
  }

  private boolean isDeRadicalized (int atom,int tautomer) {
    if(!radicalExist) {
      return false;
    }
    if (ActDonorType == 1 && atom == tPath[tautomer][tPath[tautomer].length-1]) {
      return true;
    }
    else {
      return false;
    }
  }

  private int getResonantBondType(int a1,int a2,int tautomer) {
    if(tCtab[tautomer][a1] != null) {
      for(int i=0;i < tCtab[tautomer][a1].length;i++) {
        if(tCtab[tautomer][a1][i] == a2) {
          return tBtab[tautomer][a1][i];
        }
      }
    }
    else {
      // With no row for a1 in the tautomer, the input bond type is used; -1 means a2 is not a
      // neighbour.
      return getBond(a1,a2).getType();
    }
    return -1;
  }

  private int getParentBType(int a1,int a2) {
    if(tautomerType == 1) {
      return getBond(a1,a2).getType();
    }
    else if(tautomerType == 2) {
      int tAutNumber = parentT1;
      // Type 2 looks in parentT1 first, then parentT2; type 3 looks only in parentT1; -1 when not
      // found.
      for(int i=0; i < 2; i++) {
        if(tCtab[tAutNumber][a1] != null) {
          for (int j = 0; j < tCtab[tAutNumber][a1].length; j++) {
            if(tCtab[tAutNumber][a1][j] == a2) {
              return tBtab[tAutNumber][a1][j];
            }
          }
        }
        tAutNumber = parentT2;
      }
    }
    else if(tautomerType == 3) {
      if(tCtab[parentT1][a1] != null) {
        for (int j = 0; j < tCtab[parentT1][a1].length; j++) {
          if(tCtab[parentT1][a1][j] == a2) {
            return tBtab[parentT1][a1][j];
          }
        }
      }
    }
    return -1;
  }

  private  boolean isADTauAtom (int tautomer, int atom) {
    int arIndex = getDonAccIndex(atom);
    // -1 means the atom is neither donor nor acceptor.
    if(arIndex == -1) {
      return false;
    }
    // Which tAtoms rows count depends on tautomerType: the own row for 1, the own row or parentT1
    // for 3, either parent for 2.
    if(tautomerType == 1) {
      if(tAtoms[tautomer][arIndex] != 0 ) {
        return true;
      }
    }
    else if(tautomerType ==3) {
      if( (tAtoms[parentT1][arIndex] != 0) ||
          (tAtoms[tautomer][arIndex] != 0) ) {
        return true;
      }
    }
    else if(tautomerType ==2) {
      if( (tAtoms[parentT1][arIndex] != 0) ||
          (tAtoms[parentT2][arIndex] != 0) ) {
        return true;
      }
    }
    return false;
  }

	private void setCombinedTCtab(int tautomer1, int tautomer2){
	//Aim: set the tCtab matrix of the new tautomer form.
	//Input: index of two tautomer forms in the tautomer structure arrays
		int i, j;

		// Rows from the first parent are copied as new arrays. A row from the second parent is
		// copied only where the slot is still empty. An atom present in both parents keeps the
		// first parent's row and sets commonParentAtom.
		commonParentAtom = false;
		for(i = 0;i < atomCount;i++){
			if(tCtab[tautomer1][i] != null){
				tCtab[tautomerCount][i] = new int[tCtab[tautomer1][i].length];
				for(j = 0;j < tCtab[tautomer1][i].length; j++){
					tCtab[tautomerCount][i][j] = tCtab[tautomer1][i][j];
				}
			}
		}
		for(i = 0;i < atomCount;i++){
			if(tCtab[tautomer2][i] != null){
				if(tCtab[tautomerCount][i] == null){
					tCtab[tautomerCount][i] = new int[tCtab[tautomer2][i].length];
					for(j = 0;j < tCtab[tautomer2][i].length; j++){
						tCtab[tautomerCount][i][j] = tCtab[tautomer2][i][j];
					}
				}
				else{
					commonParentAtom = true;
				}
			}
		}
	}

	private void setEmptyTBtab(int tautomer){
	//Aim: initialize the tBtab with empty values (-100).
	//Input: index of the tautomer form in the tautomer structure arrays
		int i, k;

		for(i = 0;i < atomCount; i++){
			if(tCtab[tautomer][i] != null){
				// -100 marks a bond as not yet decided. Each tBtab row has the same length as its
				// tCtab row, so a column k refers to the same neighbour in both tables.
				tBtab[tautomer][i] = new int[tCtab[tautomer][i].length];
				for(k = 0;k < tCtab[tautomer][i].length;k++){
					tBtab[tautomer][i][k] = -100;
				}
			}
		}
	}

	/**
	 * Callers must run setCombinedTCtab and then setEmptyTBtab for tautomerCount first. This
	 * method writes into the rows of slot tautomerCount without allocating them. Values come first
	 * from tautomer1 and are then overwritten by tautomer2.
	 */
	private void setFixTBonds(int tautomer1, int tautomer2){
	//Aim: set the not changeable bonds of the new tautomer form.
	//Input: index of two tautomer forms in the tautomer structure arrays
		int i, k, index, tempI, mCount;

		mCount = tautomerCount;
		i = dCount + aCount;
		falseTautomer = false;
		for(k = 0;k < i;k++){	//Set the fix bond data from the 1st tautomer
			if(tAtoms[tautomer1][k] == 1 || tAtoms[tautomer1][k] == -1){
				tempI = getDonAccAtom(k);
				if(tCtab[tautomer1][tempI] != null){
					for(index = 0;index < tCtab[tautomer1][tempI].length;index++){
						tBtab[mCount][tempI][index] = tBtab[tautomer1][tempI][index];
						int tempK = getTCtabAtomIndex(tempI, index, mCount);
						int indx = getTCtabIndex(tempK, tempI, mCount);
						tBtab[mCount][tempK][indx] = tBtab[tautomer1][tempI][index];
					}
				}
				else{
					falseTautomer = true;
					return;
				}
			}
		}
		for(k = 0;k < i && !falseTautomer;k++){		//Set the fix bond data from the 2nd tautomer
			if(tAtoms[tautomer2][k] == 1 || tAtoms[tautomer2][k] == -1){
				tempI = getDonAccAtom(k);
				if(tCtab[tautomer2][tempI] != null){
					for(index = 0; index < tCtab[tautomer2][tempI].length; index++){
						int tempK = getTCtabAtomIndex(tempI, index, mCount);
						int indx = getDonAccIndex(tempK);
						// The form is marked false when the second parent changes a bond whose
						// partner atom is already active in the first parent, meaning its tAtoms
						// entry is nonzero. The copy still goes ahead.
						if(indx != -1  && tAtoms[tautomer1][indx] != 0  &&  (tBtab[tautomer2][tempI][index] != tBtab[mCount][tempI][index])){
							falseTautomer = true;
						}
						tBtab[mCount][tempI][index] = tBtab[tautomer2][tempI][index];
						int tempIndex = getTCtabIndex(tempK, tempI, mCount);
						tBtab[mCount][tempK][tempIndex] = tBtab[tautomer2][tempI][index];
					}
				}
				else{
					falseTautomer = true;
					return;
				}
			}
		}
	}

	private void setNotFixBonds(int tautomer){
	//Aim: set the changeable bonds of the new tautomer form.
	//Input: index of the tautomer form in the tautomer structure arrays.
		int index, tempI, tempK, tempIndex, iStep, iTemp1, mCount;
		boolean ready;

		iTemp1 = 0;
		ready = false;
		mCount = tautomer;

		// The bonds are set in passes, because a bond may only be fixable once a neighbouring path
		// bond has a value. iStep counts every entry still at -100 in the pass, including those
		// that getNotFixBondType leaves at -100. The loop stops when that count repeats, so it
		// ends even if some bonds stay unset. With no unset bonds the first pass gives 0, which
		// equals the start value, and the loop stops at once.
		while(!ready){
			iStep = 0;
			for(tempI = 0;tempI < atomCount;tempI++){
				if(tCtab[tautomer][tempI] != null){
					for(index = 0;index < tBtab[tautomer][tempI].length;index++){
						if(tBtab[tautomer][tempI][index] == -100){
							tempK = getTCtabAtomIndex(tempI, index, mCount);
							tBtab[tautomer][tempI][index] = getNotFixBondType(tempI, tempK, tautomer);
							tempIndex = getTCtabIndex(tempK, tempI, mCount);
							// The table holds each bond twice, once per atom, so the mirror entry
							// must get the same value.
							tBtab[tautomer][tempK][tempIndex] = tBtab[tautomer][tempI][index];
							iStep++;
						}
					}
				}
			}
			if(iStep == iTemp1){	//If the count of the unset bonds did not change
				ready = true;
			}
			else{
				iTemp1 = iStep;
			}
		}
	}

	/**
	 * Returns the first bond of a1 that leads to a2, or null when the atoms are not bonded.
	 */
	private MolBond getBondBetweenTwoAtoms(Molecule mol, int i1, int i2) {
		MolAtom a1 = mol.getAtom(i1);
		MolAtom a2 = mol.getAtom(i2);
		MolBond b = null;
		int l = a1.getBondCount();
		for (int i = 0; i < l; i++) {
			b = a1.getBond(i);
			if (b.getOtherAtom(a1).equals(a2)) {
				return b;
			}
		}
		return null;
	}
	
	//Input: the indexes of the atoms composing a bond
    private int getInputBondType(int i, int j){
		// With explicit hydrogens the table indices are shifted by indxShift to get back to atom
		// indices in mol. -1 means the two atoms are not bonded there.
		if (expHCount == 0) {
			return getBond(mol, i, j).getType();
		}
		else {
			int ii = i - indxShift[i];
			int ij = j - indxShift[j];
			MolBond b = getBondBetweenTwoAtoms(mol, ii, ij);
			if (b != null) {
				return b.getType();
			}
			else{
				return -1;
			}
		}
    }

	private int getNotFixBondType(int i1, int i2, int tautomer) {
		//Aim: set the bond type between two atoms based on a given tautomer structure
		//Method: 1: Aromatic structure:
		//           Check whether both atoms are aromatic and they are not in the tautomer path
		//		     If the input bond is not aromatic the system keeps the bond type of the molecule
		//     	     Otherwise the aromatic bond may be not changeable
		//           2: Else check whether the bond is changeable
		//Input: the indexes o the two atoms and the actual tautomer index

		if (tautomerType == 1 && isArA(i1) && isArA(i2)) {
			if (!isPathAtom(i1, tautomer) && !isPathAtom(i2, tautomer)) {
				// An aromatic pair off the path keeps the bond type from the molecule unless the
				// input bond is aromatic (type 4). In that case the type is kept only when
				// protectKekuleForm is set.
				if (getInputBondType(i1, i2) != 4) {
					fixBondType = getBond(i1, i2).getType();
					return fixBondType;
				} else if (protectKekuleForm) {
					fixBondType = getBond(i1, i2).getType();
					return fixBondType;
				}
			}

			// -100 leaves the bond unset, so setNotFixBonds tries it again in a later pass.
			if (!isArabondFixable(i1,i2,tautomer)){
				return -100;
			}
		}
		// fixBondType is a side result of isChangeAbleBond. -1 means no bond type was chosen
		// there, so the stored table value is used instead.
		fixBondType = -1;
		if (isChangeAbleBond(i1, i2, tautomer)) {
			return fixBondType != -1 ? fixBondType : getTBtabValue(i1, i2, tautomer);
		}
		return -100;
	}

	private int getTCtabIndex(int atomn, int nelem, int tautomer)
	{
	//Aim: Get a given atom index in the table.
	//Input: Tautomer-component table andthe atom index for which we want to found the index in the table.
	//Output: Index value in the array.
		int i;

		// -1 is returned both when the atom has no neighbour row and when nelem is not among its
		// neighbours.
		if(tCtab[tautomer][atomn] == null){
			return -1;
		}
		for (i = 0; i < tCtab[tautomer][atomn].length;i++)
		{
			if (tCtab[tautomer][atomn][i] == nelem)
			{
				return i;
			}
		}
		return -1;
	}

	private int getTCtabAtomIndex(int i, int j, int tautomer)
	{
	//Aim: Get a given element index in a table at a given position.
	//Input: Tautomer-component table and the element index and its position in the table.
	//Output: The given atom index in the table.
		return tCtab[tautomer][i][j];
	}

	private boolean isChangeAbleBond(int i1, int i2, int tautomer)
	{
	//Aim: Decide the bond between two atoms in a specific tautomer form is fixed or not
	//Method: 1. If the atoms are not the member of the aromatic system
	//           a. If they are in the actual path the bond is checked as a common, separator or neighboring path bond
	//           b. Else the bond type must remain the same as in the original
	//        2. Otherwise the opened, cross and fixable bonds are checked
		if (!isArA(i1) || !isArA(i2))
		{
			if(isPathBond(i1, i2, tautomer)){
				if(isCommonBond(i1, i2)){
					if(isFixAbleCommonBond(i1, i2)){
						return true;
					}
					else{
						return false;
					}
				}else if(isSeparatorBond(i1, i2, tautomer)){
					fixBondType = getBondType(i1, i2);
					return true;
				}else if(isNbPathBondExist(i1, i2, mainPath)){
					return true;
				}
				else{
					return false;
				}
			}else{
				if (isRestBond(i1, i2, tautomer))
				{
					fixBondType = getBondType(i1, i2);
					return true;
				}
			}
		}
		if (baseTautomer)
		{
			if ((tPath[tautomer][0] == i1) | (tPath[tautomer][0] == i2))
			{
				// In the base tautomer, every aromatic bond touching the first path atom is forced
				// to single.
				fixBondType = 1;		  // the bond of the 1st element in the path at the basetautomer is an opened bond
				return true;
			}
		}

		if(isCrossBond(i1, i2, tautomer)){
			if(isFixAbleCrossBond(i1, i2, tautomer)){
				return true;
			}
			else{
				return false;
			}
		}
		else if(isFixableBond(i1, i2, tautomer)){
			return true;
		}
		return false;
	}

	private boolean isPathBond(int i1, int i2, int tautomer)
	{
	//Aim: decide whether both atoms of the bond are path atoms
	//Input: the index of the two atoms, which is connected with this bond
	//Output: TRUE or FALSE

		if (isPathAtom( i1, tautomer) && isPathAtom( i2, tautomer))
		{
			return true;
		}
		return false;
	}

	private boolean isRestBond(int i1, int i2, int tautomer)
	{
	//Aim: get the information about the bond if it is not contains an atom which is the part of one tautomer path
	//Input: the index of the two atoms, which is connected with this bond
		if (isPathAtom( i1, tautomer) && isPathAtom( i2, tautomer))
		{
			return false;
		}
		return true;
	}

	private boolean isSeparatorBond(int i1, int i2,int mainPath){
	//Aim: decide whether the two given atom separates two different tautomeric paths of the whole tautomer system.
	//Method: check both paths of the whole system whether an atom is part of one of the paths. If one of them is the common atom the
	//nof will be 2 and their values will be different.
	//Input: the index of the two atoms and the main path of the actual tautomer form
	//Output: TRUE or FALSE
		int i, k, nof, tautomer, putautomer, patautomer;

		if(baseTautomer){	//Separator bonds are only in the combined structures.
			// This parameter hides the field. In the base tautomer it stores the caller's path
			// index. In a combined form it is later overwritten below with the parent path that
			// holds the atom, where i2 wins over i1 and parentT2 wins over parentT1.
			// isNbPathBondExist reads this field right after, so the order of the two calls
			// matters.
			this.mainPath = mainPath;
			return false;
		}

		tautomer = this.parentT1;
		nof = 0;
		putautomer = -1;
		patautomer = -1;

		for (i = 0; i < 2; i++){
			for(k = 0;k < tPath[tautomer].length;k++){
				if(tPath[tautomer][k] == i1){
					nof += 1;
					putautomer = tautomer;
					this.mainPath = putautomer;
				}
			}
			for(k = 0;k < tPath[tautomer].length;k++){
				if(tPath[tautomer][k] == i2){
					nof += 1;
					patautomer = tautomer;
					this.mainPath = patautomer;
				}
			}
			tautomer = this.parentT2;
		}

		// The bond is a separator only when each atom lies on a different parent path. An atom on
		// both paths, or on neither, fails one of these conditions.
		if(nof == 2  &&  putautomer >= 0  &&  patautomer >= 0  &&  (putautomer != patautomer)){
			return true;
		}
		else{
			return false;
		}
	}

	private boolean isCommonBond(int i1, int i2){
	//Aim: decide whether the two given atom is part of both tautomer paths.
	//Method: check the both atoms whether they are part of the same path.
	//Input: the index of the two atoms
	//Output: TRUE or FALSE
		if(baseTautomer){	//Common bonds are only in the combined structures.
			return false;
		}
		if(isCombinedPathAtom(i1) && isCombinedPathAtom(i2)){
			return true;
		}
		else{
			return false;
		}
	}

	private boolean isCombinedPathAtom(int i1){
	//Aim: decide the given atom is the common aton or not of the two input tautomeric paths.
	//Method: check both paths of the whole system whether an atom is part of it. If their sums are 2 it is a common atom.
	//Input: the index of given atom
	//Output: TRUE or FALSE
		int i, k, nof, tautomer;

		tautomer = this.parentT1;
		nof = 0;

		for (i = 0; i < 2; i++){
			for(k = 0;k < tPath[tautomer].length;k++){
				if(tPath[tautomer][k] == i1){nof += 1;}
			}
			tautomer = this.parentT2;
		}
		if(nof == 2){return true;}else{return false;}
	}

	private boolean isNbPathBondExist(int atomn1, int atomn2, int tautomer) {
		//Aim: decide the fixbond value between two neighboring atoms of the actual tautomeric path in the actual tautomer form.
		//Method: choose one stored tautomeric bond value bettween two neighboring atoms of the actual path. If this bond value is not a
		//        non changeable value they cane be set.
		//Input: the index of the two atoms and the index of the actual path
		//Output: TRUE or FALSE

		int i, k, mtautomer;
		int index1, index2;

		index1 = atomn1;
		index2 = atomn2;
		// The path index is also used as a tautomer index here. The neighbour data is therefore
		// read from the parent form that owns the path.
		mtautomer = tautomer;

		// The first pass searches the neighbours of atomn1 and the second those of atomn2. The
		// first neighbour path bond that already has a value decides the result.
		for (i = 0; i < 2; i++) {
			for (k = 0; k < tCtab[tautomer][index1].length; k++) {
				int index3 = tCtab[tautomer][index1][k];

				if (index3 != index2  &&  isMainPathAtom(index3, tautomer)  &&  isMainPathBond(atomn1, index3, tautomer)  &&
					(tBtab[mtautomer][index1][k] != -100)) //the neighboring bond is already set
				{
					fixSinglePathBond(index1, index2, k, mtautomer); //so fix it
					return true;
				}
			}
			index1 = atomn2;
			index2 = atomn1;
		}
		return false;
	}

	private void fixSinglePathBond(int atomIndex1, int atomIndex2, int col, int mtautomer)
	{
	//Aim: set the one fix bond value of the actual tautomeric path
	//Input: the neighbor of the atom correspondable to its neighbor (with fixvalue) in the actual tautomer form, the number of the
	//       column of the fixbond table and the index of the tautomer form where we want to fix that bond

		int iBondType;

		iBondType = getBondType(atomIndex2, atomIndex1);
		// Bond orders alternate along the path. If the neighbouring bond went down, this one goes
		// up by one, for example 1 to 2. Otherwise it goes down by one but never below single, for
		// example 2 to 1 and 1 stays 1.
		if (isNbDecreased(atomIndex1, col, mtautomer))
		{
			fixBondType = iBondType + 1;
		}
		else
		{
			if (iBondType > 1)
			{
				fixBondType = iBondType - 1;
			}
			else
			{
				fixBondType = iBondType;
			}
		}
		return;
	}

	private boolean isNbDecreased(int atom, int k, int tAutomer){
	//Aim: decide whether the two neighboring atoms varied in the complementary form (the sum of the bond types is changed from 4).
	//Method: search for the atom through the bond table and return the decision
	//Input: the global index of the 1st atom, the column of the atom from which we started to search and the tautomer form of the two
	//       atoms
	//Output: TRUE or FALSE

		int aType, bType;

		aType = getBondType(atom, tCtab[tAutomer][atom][k]);
		bType = tBtab[tAutomer][atom][k];
		// An input bond of type above 3 (aromatic) counts as decreased only when it has become
		// single. Otherwise it counts as decreased when the stored order is lower than the input
		// order.
		if( aType > 3){
			if (bType == 1){
				return true;
			}
			else{
				return false;
			}
		}
		else if(aType > bType){
			return true;
		}
		else{
			return false;
		}
	}

	private boolean isDBondAble(int tautomer, int atom){
	//Aim: decide whether the atom is allowed to form a double bond.
	//Input: the index of the atom
	//Output: TRUE or FALSE
		int carboxy;

		carboxy = polarGroups.carboxy[atom];

		if(isArA(atom)){
			if((ActDonorType == 2 || ActDonorType == 6) && isSingleBondAllowed(tautomer, atom)){
				return false;
			}
			if(!isSingleBonded(atom)){
				return true;
			}else{
				return false;
			}
		}
		else if(carboxy == 1000 || carboxy == 1100){
			if(!getResStructures){
				return false;
			}
			else{
				return true;
			}
		}
		else{
			return true;
		}
	}

    private boolean isSingleBondAllowed(int tautomer, int atom){
	//Aim: decide whether the atom is allowed to form a single bond as the last atom of the path.
	//Input: the index of the actual tautomeric path and the index of the atom
	//Output: TRUE or FALSE
		if((tautomerType == 1 || tautomerType == 3) && atom == tPath[tautomer][tPath[tautomer].length - 1]){
			return true;
		}
		else{
			return false;
		}
	}

	private int getPrevPathAtom(int atomIndex, int iPath){
	//Aim: get the atom index of the neighbor atom before the atom on the path.
	//Method: find the global index of the preceding atom of the atom from the atom list of the path
	//Input: the global index of the atom and the actual path
	//Output: global index of the preceding pathatom
		int i;
		i = getPathAtomIndex( atomIndex, iPath);
		// -1 is returned both for an atom not on the path and for the first path atom.
		if (i == -1 || i == 0)
		{
			return -1;	// there is no preceding atom for the donoratom
		}
		return tPath[iPath][i - 1];
	}

	private int getPathAtomIndex(int pathatomindex,int iPath)
	{
	//Aim: get the index of a pathatom in the path
	//Input: the global index of the path atom and the index of the actual path
	//Output: index of the given pathatom in the path array

		for (int i = 0; i < tPath[iPath].length; i++)
		{
			if (tPath[iPath][i] == pathatomindex)
			{
				return i;
			}
		}
		return -1;
	}

	protected boolean isAcceptor(int AtomIndex){
	//Aim: decide the index of the atom is an acceptor atom in the system of the molecule
	//Method: the element must be the member of the acceptor table
	//Input: the global index of the atom
	//Output: TRUE if it is an acceptor or else FALSE
		for(int i = 0; i < this.aCount; i++){
			if(Acceptors[i] == AtomIndex){
				return true;
			}
		}
		return false;
	}

	protected boolean isDonor(int AtomIndex){
	//Aim: decide the index of the atom is an donor atom in the system of the molecule
	//Method: the element must be the member of the donor table
	//Input: the global index of the atom
	//Output: TRUE or FALSE
		for(int i = 0; i < this.dCount; i++){
			if(Donors[i] == AtomIndex){
				return true;
			}
		}
		return false;
	}

	private int getAcceptorIndex(int AtomIndex){
	//Aim: get the index of the acceptor atom in the table of the acceptors
	//Method: get the element from the acceptor table
	//Input: the global index of the atom
	//Output: acceptor table index of the acceptor atom or -1 if this atom is not an accepor atom
		for(int i = 0; i < this.aCount; i++){
			if(Acceptors[i] == AtomIndex){
				return i;
			}
		}
		return -1;
	}

	private int getDonAccAtom(int index){
	//Aim: get the global index of an atom from the donor/acceptor table
	//Input: the index of the element in the donor/acceptor table
	//Output: global index of the given atom in the molecule
		return DonAcc[index];
	}

	private int getDonAccIndex(int AtomIndex){
	//Aim: get the index of an element in the donor/acceptor table
	//Input: the global index of an atom
	//Output: index of the table element which contains the given atom
		for(int i = 0; i < (this.dCount + this.aCount); i++){
			if(DonAcc[i] == AtomIndex){
				return i;
			}
		}
		return -1;
	}

	private boolean isPathAtom(int atomIndex, int tautomer){
	//Aim: decide the global index of a given atom is an element of the atom table of the actual path or not
	//Input:  the global index of the atom and the actual path
	//Output: TRUE or FALSE

		int i, k, ctautomer;

		// A combined form has no path of its own, so both parent paths are searched.
		if(baseTautomer){
			for (k = 0; k < tPath[tautomer].length; k++){
				if (tPath[tautomer][k] == atomIndex){
					return true;
				}
			}
		}else{
			ctautomer = this.parentT1;
			for (i = 0; i < 2; i++){
				for(k = 0;k < tPath[ctautomer].length;k++){
					if(tPath[ctautomer][k] == atomIndex){
						return true;
					}
				}
				ctautomer = this.parentT2;
			}
		}
		return false;
	}

	private boolean isMainPathAtom(int atomn1,int iPath)
	{
	//Aim: Decide whether the global index of a given atom is an element of the atom table of the actual path or not
	//Input: The global index of the atom and the actual path
	//Output: True or False

		int i;
		for (i = 0; i < tPath[iPath].length; i++)
		{
			if (tPath[iPath][i] == atomn1)
			{
				return true;
			}
		}
		return false;
	}

	private boolean isMainPathBond(int atomIndex1, int atomIndex2, int tautomer)
	{
	//Aim: decide a bond composed of two atoms is formed between two neighboring atoms of the path
	//Input: the index of the two atoms and the actual path
	//Output: TRUE or FALSE

		int i, endOfPath, k;

		i = 0;
		endOfPath = tPath[tautomer].length;
		for (k = 0; k < endOfPath; k++)
		{
			if (tPath[tautomer][k] == atomIndex1){i = k;}
		}
		if (i - 1 >= 0  &&  tPath[tautomer][i - 1] == atomIndex2)
		{
			return true;
		}
		else if (i + 1 < endOfPath  &&  tPath[tautomer][i + 1] == atomIndex2)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * The checks run in a fixed order and the first match decides. For example, a radical on
	 * either atom allows the pair before any charge rule is tried.
	 */
	private boolean isAllowedCouple(int atom1,int atom2, int tautomer){
	//Aim: decide whether the paired atoms is the part of the same tautomer path.
	//Method: check the atoms of the molecule:
	//        0. No methyl donor just in the whole rate tautomerisation
	//        1. The valschem data - and + values
	//        2. The protonortio of the atoms - and + values
	//        3. Don't allow the N5 structure
	//        4. Simple chemical rules
	//Input: the global index of the two atoms
	//Output: TRUE if they can be the member of a tautomer form or FALSE

		int chargeIndex1, chargeIndex2, protPar1, protPar2, LpCount1, RadCount1,
		RadCount2, HCount1;

		chargeIndex1 = getParentCharge(atom1);
		chargeIndex2 = getParentCharge(atom2);

		// When resonance structures are requested, a methyl donor rules out every pair.
		if (getResStructures && methylDonor == true)
			return false;

		protPar1 = protonC[atom1];
		protPar2 = protonC[atom2];

		//Is allowed the keten form
		if (!ketenAllowed && !getResStructures && protPar1 == 6 && isDBCarbon(atom1))
			return false;

		// Dominant tautomerization adds donor and acceptor filters. A donor with a radical skips
		// the not-spontaneous donor rejection.
		if(dominantTautomerization == true){
			int rcount = 0;
			if(radicalExist){
				rcount = getParentRCount(atom1);
			}

			if(biasedDonor[atom1] == 1 && rcount == 0){
				if(!isMicropKaCorrect(atom1)){
					return false;
				}
			}else if(notSpontanDonor[atom1] == -1 && getParentCharge(atom2) == 0){
				if(rcount == 0){
					return false;
				}
			}else if(isDBCarbon(atom1)){
				return false;
			}

			if(notSpontanAcceptor[atom2] == -1){
				return false;
			}

			if(isAraCAcc(atom2)){
				return false;
			}
		}

		if(!getResStructures){
			// With charges present, a neutral donor may pair with a charged acceptor only if it is
			// a cation with proton count 7 that passes isCationAccOk. A charged donor cannot pair
			// with a neutral acceptor.
			if(chargeFlag){						 //if there is charged atom in the actual molecule the group connectivity is limited to the charge
				if(chargeIndex2 != 0 && chargeIndex1 == 0){
					if(chargeIndex2 > 0 && protPar2 == 7){
						if(!isCationAccOk(atom2)){
							return false;
						}
						return true;
					}else{
						return false;
					}
				}else if(chargeIndex2 == 0 && chargeIndex1 != 0){
					return false;
				}
			}

			if(isDBCarbon(atom1) && isN5(tautomer)){ // if it is a double bonded carbon and makes n5 connection it is not allowed in a tautomer form
				return false;
			}
			if(isN5Forbidden(tautomer)){
				return false;
			}
		}

		LpCount1 = getParentLPCount(atom1);
		RadCount1 = getParentRCount(atom1);
		RadCount2 = getParentRCount(atom2);

		if(RadCount1 > 0 || RadCount2 > 0){		//If one of the atoms is a radical-atom the tautomerism is possible
			return true;
		}
		else if(chargeIndex1 < 0  &&  chargeIndex2 > 0){ //x+ y-  group connection
			return true;
		}
		else if(chargeIndex1 > 0  &&  chargeIndex2 > 0){ //x+ y+  group connection
			return false;
		}
		else if(chargeIndex1 < 0  &&  chargeIndex2 < 0){ //x- y-  group connection
			return false;
		}
		else if(protPar1 == 6  &&  chargeIndex2 > 0){ //xring y+ group connection	 //Where xring=protonparity for C its 6
			if (isArA(atom1)){
				return true;
			}
			else if(isDBCarbon(atom1)){
				return true;
			}
			else{
				return false;
			}
		}
		else if (!getResStructures && isArA(atom2) && (chargeIndex1 == 0) && (LpCount1 == 0) && (RadCount1 == 0)
				 && (getParentHCount(atom1) == 0)) //y+ y(Ar(3))  not released  bond
		{
			return false;
		}
		else if(chargeIndex1 >= 0  &&  chargeIndex2 <= 0){ //x+ y-  group connection	 //Where Ar=3 is a ring Arominty donor character in the molecule
			if (chargeIndex1 > 0 &&  chargeIndex2 == 0){ //Char
				return true;
			}
			else if (protPar1 == 6 && protPar2 == 6){ //ring
				// A carbon-to-carbon pair is allowed only for resonance structures.
				return getResStructures ? true : false;
			}
			else if (protPar1 == 6){	//C=
				if(getResStructures){
					return true;
				}else{
					if(isACEdgeCorrect(tautomer)){
						// a constant double bonded carbon can make ONLY SINGLE bonds
						if (isRingEtenHdonor(atom1, chargeIndex1)){
							return false;
						}
						if(isPreamideConflict(atom1, atom2)){
							return false;
						}
						if(isEster1Conflict(atom1,atom2)){
							return false;
						}
						return true;
					}
					else{
						return false;
					}
				}
			}
			else if (protPar2 == 6){ //=C
				if(isArA(atom2)){
					if (getResStructures){
						return true;
					}
					// A carbon acceptor in an aromatic ring is refused while aromaticity is
					// protected and oneCR4Allowed is false.
					if (protectAromacity && this.oneCR4Allowed == false){
						return false;
					}
				}
				else if(isPreamideConflict(atom1, atom2)){
					return false;
				}
			}
			else if (protPar1 == 6 && protPar2 == 6)
			{
				//C+ = C+
			}
			else
			{
				if(getResStructures){
					return true;
				}else if(isPreamideConflict(atom1, atom2)){
					return false;
				}
			}
			return true;
		}
		else{								 //other cases	 x- -- y+
			return true;
		}
	}

	private boolean isPreamideConflict(int atom1, int atom2){
		if(ratTau && (polarGroups.groupType[atom2] == 870 || polarGroups.groupType[atom1] == 870) && polarGroups.groupIndex[atom1] != polarGroups.groupIndex[atom2]){
			return true;
		}else{
			return false;
		}
	}
	
	private boolean isEster1Conflict(int atom1, int atom2){
		if(ratTau && polarGroups.carboxy[atom2] == 1830  &&  protonC[atom1] == 6){
			return true;
		}else{
			return false;
		}
	}

	private boolean isCationAccOk(int atom){
	    if(getParentHCount(atom) != 0){
			return true;
		}else{
			// A cation without hydrogens needs at least one multiple bond to an atom index below
			// atomCount. Table entries at or above atomCount are skipped.
			for(int i = 0; i < cHtab[atom].length; i++){
				int index = cHtab[atom][i];
				if(index < atomCount && getParentBType(index, atom) > 1){
					return true;
				}
			}
		}
		return false;
	}

	private boolean isN5(int tautomer){
	//Aim: decide whether the paired atoms is the part of an ring containing the N5 combination.
	//Method: check the atoms of the tautomer path tha last two elements of the path. If they are uncharged and connceted with a double
	//        bond it is N5 structure
	//Input: the index of the actual path
	//Output: TRUE or FALSE

		int atom1, atom2, pathEnd;

		// The path needs at least two atoms. The test looks only at the last two: a multiple bond
		// between them with the next-to-last atom neutral.
		pathEnd = tPath[tautomer].length;

		atom2 = tPath[tautomer][pathEnd - 1];
		atom1 = tPath[tautomer][pathEnd - 2];

		if(getParentBType(atom1, atom2) > 1 && getParentCharge(atom1) == 0){
			return true;
		}else{
			return false;
		}

	}

	private boolean isN5Forbidden(int tautomer){
	//Aim: decide whether a three-connected nitrogen of the path has forbidden multiple bonded neighbors.
	//Input: the index of the actual path
	//Output: TRUE or FALSE
		int startAtom, tempIndex, running;

		startAtom = tPath[tautomer][0];

		for(int j = 0;j < tPath[tautomer].length;j++){
			tempIndex = tPath[tautomer][j];

			// For each three-connected atom with proton count 7 on the path, only its
			// multiple-bonded neighbours are counted. hCount counts those with proton count 8.
			// connectedSingle counts the others that are off the path.
			if (protonC[tempIndex] == 7  &&  nbCount[tempIndex] == 3) {
				int hCount = 0;
				int connectedDouble = 0;
				int connectedSingle = 0;
				for(int k = 0;k < cHtab[tempIndex].length;k++){
					running = cHtab[tempIndex][k];
					if(running < atomCount && getParentBType(tempIndex, running) > 1){
						if(protonC[running] == 8){
							hCount++;
							if(running == startAtom){
								connectedDouble = 1;
							}
						}else{
							if(running == startAtom){
								connectedDouble = 1;
							}
							if(!isPathAtom(running, tautomer)){
								connectedSingle++;
							}
						}
					}
				}

				// One such count-8 neighbour plus one off-path multiple bond is forbidden. The
				// exception is a multiple bond to the path start when the start itself is not
				// count 8. Two or more off-path multiple bonds with no count-8 neighbour are
				// always forbidden.
				if(hCount == 1  &&  connectedSingle == 1){
					if(connectedDouble != 1){
						return true;
					}else{
						if(protonC[startAtom] == 8){
							return true;
						}
					}
				}else if(hCount == 0  && connectedSingle >= 2){
					return true;
				}
			}
		}
		return false;
	}

	private boolean isRingEtenHdonor(int atom1, int chargeIndex1){
	//Method: check the C atom of the tautomer path. If it is in a ring and it has a double bond then
	//        it can't make a double bond, because tha valence error is given.
	//Input: the index of the atom
	//Output: returns TRUE or FALSE
		if(protonC[atom1] != 6){
			return false;
		}
		int hcount = getParentHCount(atom1);
		if(hcount == 0){
			return false;
		}

		// Neighbours plus hydrogens below 4 means a neutral carbon still carries a multiple bond.
		// For example, a ring CH with two neighbours gives 3.
		int elvalenz = nbCount[atom1] + hcount;

		if(chargeIndex1 == 0 && elvalenz < 4  &&  rings.isInRing()[atom1]){
			return true;
		}
		return false;
	}

	private boolean isDBCarbon(int atom1){
		int elvalenz = nbCount[atom1] + getParentHCount(atom1);
		int chargeIndex1 = getParentCharge(atom1);
		if (protonC[atom1] == 6){
			// A neutral carbon with fewer than 4 neighbours plus hydrogens, such as CH2 with one
			// neighbour (1 + 2 = 3), counts as double bonded. So does an anionic carbon with
			// exactly 2.
			if (elvalenz < 4  &&  chargeIndex1 == 0){
				return true;
			}		                                           //Atom1 must be a  C atom
			else if ((elvalenz == 2)  && (chargeIndex1 < 0)){
								return true;
			}

		}
		return false;
	} //counts the duplicates found for each tautomer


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
               ionizer.setpKaPrefixType(Ionizer.STATICpKaPREFIX);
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

    /**
     * compute the nth tautomerization
     * @param tindex the index of the requested tautomer
     * @param copy whether a copy should be created
     * @return tautomer
     */
    private Molecule createTMolecule(int tindex, boolean copy) {
        MolBond bond;
        Molecule returned = null;
        // Without copy, oMol itself is changed, so every later tautomer starts from this one's
        // state.
        if (copy) {
            returned = oMol.cloneMoleculeWithDocument();
        }
        else {
            returned = oMol;
        }
        // Bond flags are set first because the charge, radical and hydrogen steps read the
        // resonant state of the bonds.
        for (int i = 0;i < atomCount;i++) {
            if (tBtab[tindex][i] != null)
                for (int j = 0;j < tBtab[tindex][i].length;j++) {
                    int flag = tBtab[tindex][i][j];
                    //set the flags of the bond between atom i and its j-th neighbour
                    bond = getBond(returned, getTCtabAtomIndex(i, j, tindex), i);
                    bond.setFlags(flag);
                }

        }
        //finally we need to set the charges and radical electrons.

        setTauCharge(returned, tindex);
        setTauRadical(returned, tindex);
        setTauH(returned, tindex);
        // The ring-chain step runs before explicit hydrogens are appended, so it sees only the
        // heavy-atom indexes.
        if (!postFilterStep && ringChainTau && getRingTauFlag()) {
            this.createRingChainTautomers(returned, tindex);
        }
        if (protectExpH) {
            setExplicitHydrogens(returned, tindex);
        }
        setWigglyBond(returned);
        return returned;
    }

    /**
     * set the charges of the donor/acceptor atoms of tautomerindex
     * @param molecule molecule to put the changes
     * @param tindex index of the nth tautomerization
     */
    private void setTauCharge(Molecule molecule, int tindex) {
        MolAtom atom;
        // Without charges or radicals the charges copied from oMol are kept as they are.
        if (chargeFlag || radicalExist) {
            int dacount = dCount + aCount;
            for (int i = 0;i < dacount; i++) {
                int atomIndx = getDonAccAtom(i);
                atom = molecule.getAtom(atomIndx);
                int atomCharge = atom.getCharge();
                int resonantCharge = getResonantCharge(atomIndx, tindex);
                if (atomCharge != resonantCharge)
                    atom.setCharge(resonantCharge);
            }
        }
    }

    /**
     * set the radical electron counts of the donor/acceptor atoms of tautomerindex
     * @param molecule molecule to put the changes
     * @param tindex index of the nth tautomerization
     */
    private void setTauRadical(Molecule molecule, int tindex) {
        MolAtom atom;
        int dacount = dCount + aCount;
        for (int i = 0;i < dacount; i++) {
            int atomIndx = getDonAccAtom(i);
            atom = molecule.getAtom(atomIndx);
            // The radical count joins the resonance-derived and implicit radical electrons. Counts
            // 4 and 5 also depend on whether the resonant charge is positive, and counts above 5
            // fall to the default.
            int rCount = getResonantRCount(atomIndx, tindex) + implicitRCount[tindex][i];
            switch (rCount) {
            case 0:
                atom.setRadical(0);
                break;
            case 1:
                atom.setRadical(1);
                break;
            case 2:
                atom.setRadical(6);
                break;
            case 3:
                // With three electrons, the result depends on whether the atom keeps a lone pair.
                if (tLPCount[tindex][i] != 0)
                    atom.setRadical(1);
                else
                    atom.setRadical(3);
                break;
            case 4:
                int atom_charge = getResonantCharge(atomIndx, tindex);
                if (atom_charge == 0 || atom_charge < 0)
                    atom.setRadical(0);
                else if (atom_charge > 0)
                    atom.setRadical(6);
                break;
            case 5:
                atom_charge = getResonantCharge(atomIndx, tindex);
                if (atom_charge == 0 || atom_charge < 0)
                    atom.setRadical(1);
                else if (atom_charge > 0)
                    atom.setRadical(6);
                break;
            default:
                atom.setRadical(3);
            }


        }
    }

    /**
     * set the hydrogen count of the donor/acceptor atoms of tautomerindex,
     * that is, the implicit hydrogen count & the bond valence property to keep the correct
     * number of hydrogens
     * @param molecule molecule to put the changes
     * @param tindex index of the nth tautomerization
     */
    private void setTauH(Molecule molecule, int tindex) {
        MolAtom atom;
        int da_count = dCount + aCount;
        for (int i = 0;i < da_count; i++) {
            int atomIndx = getDonAccAtom(i);
            atom = molecule.getAtom(atomIndx);
            int HCount = atom.getImplicitHcount();
            int proper = -1;
            // Resonance structures restore the input hydrogen count and skip the valence property.
            if (getResStructures) {
                proper = this.initHCount[atomIndx];
            }
            else {
                proper = tHCount[tindex][i];
            }

            if (HCount != proper)
                atom.setImplicitHcount(proper);
            if (!getResStructures &&
                (proper != 0) && !((protonC[atomIndx] == 6) || (protonC[atomIndx] == 7) ||
                                   (protonC[atomIndx] == 8))) {
                atom.setValenceProp(getBEC(tindex, atomIndx));
                atom.setValenceProp(-1);
            }
        }
    }

    /** help function */
    private int getBEC(int tindex, int atomIndx) {
        // Returns the hydrogen count plus the bond orders to atoms below atomCount. For example, 2
        // H with one single and one double bond give 2 + 1 + 2 = 5.
        int c = 0;
        int i = getDonAccIndex(atomIndx);
        if (tECount[tindex][atomIndx] == 0) {
            c += tHCount[tindex][i];
            for (int j = 0;j < cHtab[atomIndx].length;j++) {
                int oindx = cHtab[atomIndx][j];
                if (oindx < atomCount) { //extra atoms are not included...
                    c += getBond(atomIndx, oindx).getType();
                }
            }
        }
        else {
            // When electrons are recorded, the count starts from them, and only bonds to atoms
            // marked -1 (pi-shared) in delocAble are added.
            c = (tECount[tindex][atomIndx] + tHCount[tindex][i]);
            for (int j = 0;j < cHtab[atomIndx].length;j++) {
                int oindx = cHtab[atomIndx][j];
                if (oindx < atomCount) { //extra atoms are not included...
                    if (delocAble[oindx] == -1) {
                        c += getBond(atomIndx, oindx).getType();
                    }
                }
            }
        }
        return c;
    }

    /**
     * get the hydrogen types of the molecule's explicit hydorgens of atom atomIndx
     * @param atomIndx the index of atom
     * @return an array: the counts of the explicit hydrogens of atom atomIndx by type
     * (0: T, 1: D, 2..8: H by mass number, 9: hydrogens that cannot be made implicit)
     */
    private int[] getExplicitHydrogenType(int atomIndx) {
        // Converts to the input molecule's index, since the counts are read from mol.
        int inputIndx = getExpAtomIdx(atomIndx);
        MolAtom atom = this.mol.getAtom(inputIndx);
        MolBond bond;
        MolAtom otherAtom;
        int[] expHTypes = {
                          0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int bcount = atom.getBondCount();
        for (int i = 0;i < bcount;i++) {
            bond = atom.getBond(i);
            otherAtom = bond.getOtherAtom(atom);
            // Hydrogens that cannot be made implicit are counted only in slot 9, whatever their
            // isotope.
            if (otherAtom.getAtno() == 1 &&
                isUnImplicitableH(otherAtom)) {
                expHTypes[9]++;
                continue;
            }
            if (otherAtom.getSymbol().equals("H")) {

                // Mass 0 (unspecified) goes to slot 2 and masses 1..6 go to slots 3..8. Other
                // masses are not counted.
                switch (otherAtom.getMassno()) {
                case 0:
                    expHTypes[2]++;
                    break;
                case 1:
                    expHTypes[3]++;
                    break;
                case 2:
                    expHTypes[4]++;
                    break;
                case 3:
                    expHTypes[5]++;
                    break;
                case 4:
                    expHTypes[6]++;
                    break;
                case 5:
                    expHTypes[7]++;
                    break;
                case 6:
                    expHTypes[8]++;
                    break;
                default:
                }
            }
            else if (otherAtom.getSymbol().equals("D")) {
                expHTypes[1]++;
            }
            else if (otherAtom.getSymbol().equals("T")) {
                expHTypes[0]++;
            }
        }
        return expHTypes;
    }

    /**
     * set the explicit hydorgen atoms and bonds on molecule
     * for tautomerindex tautomerization
     * @param molecule molecule to put the changes
     * @param tindex index of the nth tautomerization
     */
    public void setExplicitHydrogens(Molecule molecule, int tindex) {
        addExplicitHydrogens(molecule, tindex);
    }

    private int getExpAtomIdx(int atomIdx) {
        // indxShift gives how far an atom's index moved from its position in the input molecule.
        return atomIdx - indxShift[atomIdx];
    }

    private int getInputLocalParity(int atomIdx) {
        return mol.getLocalParity(this.getExpAtomIdx(atomIdx));
    }

    /**
     * add the explicit hydrogen atoms of each atom of mol,
     * setting their isotope symbols and mass numbers
     * @param mol molecule to put the changes
     * @param tindex index of the nth tautomerization, or -1 for the input counts
     */

    private void addExplicitHydrogens(MoleculeGraph mol, int tindex) {
        MolAtom atom;
        MolAtom hatom;
        int hcount = 0;
        int[] expHTypes = new int[10];
        int unImplicitHs = 0;
        int oldAtmIndx;
        int expHAllowed = 0;
        // This is the size of mol before any hydrogen is added, and it hides the field of the same
        // name.
        int atomCount = mol.getAtomCount();
        int hcdet_type = 0;
        for (int i = 0;i < atomCount; i++) {
            //atom index
            oldAtmIndx = i;
            //and let's calculate the number of explicit H
            expHAllowed = 0;
            // On the active ring lone-pair atom one explicit hydrogen fewer is added.
            if (ringChainTau && getRingTauFlag()) {
                if (getActRingLpAtom() == i)
                    expHAllowed = -1;
            }
            // Donor/acceptor atoms take their explicit hydrogen codes from the tautomer. All other
            // atoms, and every atom when tindex is -1, take them from the input.
            if (tindex != -1) {
                hcdet_type = getDonAccIndex(i);
                if (hcdet_type != -1) {
                    hcount = getExpHDTCount(this.tExpHCount[tindex][hcdet_type]) + expHAllowed;
                    expHTypes = getExpHDTCountTypes(tExpHCount[tindex][hcdet_type]);
                }
                else {
                    hcount = getExpHDTCount(this.initExpHCount[i]) + expHAllowed;
                    expHTypes = getExpHDTCountTypes(this.initExpHCount[i]);
                }
            }
            else {
                hcount = getExpHDTCount(this.initExpHCount[i]) + expHAllowed;
                expHTypes = getExpHDTCountTypes(this.initExpHCount[i]);
            }

            // codeIdx is not reset between this atom's hydrogens. The slots are consumed in order
            // T, D, then H by mass, so each hydrogen takes the next type that still has a count
            // left. Once all 10 slots are used up, the remaining hydrogens keep the plain default.
            int codeIdx = 0;
            atom = mol.getAtom(i);
            for (int j = 0;j < hcount;j++) {
                hatom = new MolAtom(1);
                mol.add(hatom);
                mol.add(new MolBond(hatom, atom));
                try {
                    // The new hydrogens are appended after the atomCount atoms read before the
                    // loop, so the k-th hydrogen added so far sits at atomCount + k.
                    hatom = mol.getAtom(unImplicitHs + atomCount);
                }
                catch (ArrayIndexOutOfBoundsException aioob) {
                    continue;
                }
                resetOldNewMapArrays(getExpHindex(newOldIndexMap[oldAtmIndx], j),
                                     unImplicitHs + atomCount);
                unImplicitHs++;
                boolean cont = true;
                String isotopeSymbol = "H";
                while (cont && (codeIdx < 10)) {
                    if (expHTypes[codeIdx] != 0) {
                        if (codeIdx == 2) {
                            hatom.setForSpecIsotopeSymbol(isotopeSymbol);
                        }
                        else if (codeIdx == 3) {
                            hatom.setForSpecIsotopeSymbol(isotopeSymbol);
                            hatom.setMassno(1);
                        }
                        else if (codeIdx == 1) {
                            hatom.setForSpecIsotopeSymbol("D");
                        }
                        else if (codeIdx == 0) {
                            hatom.setForSpecIsotopeSymbol("T");
                        } else if (codeIdx == 4) {
                            hatom.setForSpecIsotopeSymbol(isotopeSymbol);
                            hatom.setMassno(2);
                        } else if (codeIdx == 5) {
                            hatom.setForSpecIsotopeSymbol(isotopeSymbol);
                            hatom.setMassno(3);
                        } else if (codeIdx == 6) {
                            hatom.setForSpecIsotopeSymbol(isotopeSymbol);
                            hatom.setMassno(4);
                        } else if (codeIdx == 7) {
                            hatom.setForSpecIsotopeSymbol(isotopeSymbol);
                            hatom.setMassno(5);
                        } else if (codeIdx == 8) {
                            hatom.setForSpecIsotopeSymbol(isotopeSymbol);
                            hatom.setMassno(6);
                        }
                        expHTypes[codeIdx]--;
                        cont = false;
                    }
                    else {
                        codeIdx++;
                    }
                }
            }
        }
        // This runs only after all hydrogens are added, so the index maps and fixed atoms cover
        // the final atom list.
        resetNewOldMapArray();
        this.setCAtIndx(mol, mol.getAtomCount());
    }

    private int getExpHDTCount(int expHDT) {
        if (expHDT == 0)
            return 0;
        int total = 0;
        int ten = 1000000000;
        int calcHEx = 0;
        int[] idx = new int[10];
        // decode the decimal digits of expHDT, one digit per hydrogen type
        for (int i = 9;i >= 0;i--) {
            idx[i] = (expHDT - calcHEx) / ten;
            calcHEx += idx[i] * ten;
            ten /= 10;
            total += idx[i];
        }
        // In generic mode, slots 2 and 3 (mass 0 and mass 1 hydrogens) are not counted as
        // explicit.
        if (genericCalc)
            total = total - idx[2] - idx[3];
        // Slot 9 is always excluded. For 1000000021 the result is 4 - 1 = 3. A count above 9 would
        // carry into the next type's digit, and slot 9 can hold at most 2 within int range.
        return total - idx[9];
    }

    /**
     * Decodes the same layout as getExpHDTCount but returns the per-type digits instead of a
     * total. A zero code returns all zeros.
     */
    private int[] getExpHTypes(int expHDT) {
        int[] idx = new int[10];
        if (expHDT == 0)
            return idx;
        int ten = 1000000000;
        int calcHEx = 0;
        for (int i = 9;i >= 0;i--) {
            idx[i] = (expHDT - calcHEx) / ten;
            calcHEx += idx[i] * ten;
            ten /= 10;
        }
        return idx;
    }

    //----------------------------------------------------------------------
    /**
     * get the atom indexes to keep fixed during partial clean
     * @return the fixed atom indexes
     */

    public int[] getFixedAtomIndexesForPartialClean() {
        return this.CAtIndx;
    }

    /*
       protonation

     */
    private int getChildCharge(int atomIndx, int tindex) {
        if (!chargeFlag) {
            return this.initCharge[atomIndx];
        }
        int i = getDonAccIndex(atomIndx);
        // Atoms outside the donor/acceptor set always keep their input charge.
        if (i == -1) {
            return this.initCharge[atomIndx];
        }
        if ((ActDonorType == 1) || (ActDonorType == 6)) {
            return this.getParentCharge(atomIndx);
        }
        if (tautomerType == 1) {
            // tPath holds the atom path of the move, from tstart at index 0 to tend at the last
            // index.
            int tend = tPath[tindex][(tPath[tindex].length - 1)];
            int tstart = tPath[tindex][0];
            // When tend sends the hydrogen, the charge is left unchanged and taken from the
            // parent.
            if (isHSender(tend)) {
                return this.getParentCharge(atomIndx);
            }
            // A charge shifts only when it reduces an existing charge on an end atom. For example,
            // tend -1 and tstart 0 become 0 and -1. The sum is kept.
            if ((this.initCharge[tend] < 0) || (this.initCharge[tstart] > 0)) {
                int t1Charge = this.initCharge[tend] + 1;
                int t2Charge = this.initCharge[tstart] - 1;
                if (atomIndx == tend) {
                    return t1Charge;
                }
                if (atomIndx == tstart) {
                    return t2Charge;
                }
            }
            // In resonance mode the same shift is applied unconditionally.
            if (this.getResStructures) {
                int t1Charge = this.initCharge[tend] + 1;
                int t2Charge = this.initCharge[tstart] - 1;
                if (atomIndx == tend) {
                    return t1Charge;
                }
                if (atomIndx == tstart) {
                    return t2Charge;
                }
            }
            return this.initCharge[atomIndx];
        }
        else if (tautomerType == 2) {

            int parent1Idx = this.tAtoms[parentT1][i];
            int parent2Idx = this.tAtoms[parentT2][i];
            if (parent1Idx != 0) {
                return this.tCharge[parentT1][i];
            }
            if (parent2Idx != 0) {
                return this.tCharge[parentT2][i];
            }
            if (this.tCharge[parentT1][i] != 0) {
                return this.tCharge[parentT1][i];
            }
            if (this.tCharge[parentT2][i] != 0) {
                return this.tCharge[parentT2][i];
            }
        }
        else if (tautomerType == 3) {

            int tend = tPath[tindex][(tPath[tindex].length - 1)];
            int tstart = tPath[tindex][0];
            if (isHSender(tend)) {
                return this.getParentCharge(atomIndx);
            }
            int tendType = this.getDonAccIndex(tend);
            int tstartType = this.getDonAccIndex(tstart);

            if ((this.tCharge[parentT1][tendType] < 0) ||
                (this.tCharge[parentT1][tstartType] > 0)) {
                int t1Charge = this.tCharge[parentT1][tendType] + 1;
                int t2Charge = this.tCharge[parentT1][tstartType] - 1;
                if (atomIndx == tend) {
                    return t1Charge;
                }
                if (atomIndx == tstart) {
                    return t2Charge;
                }
            }
            if (this.getResStructures) {
                int t1Charge = this.tCharge[parentT1][tendType] + 1;
                int t2Charge = this.tCharge[parentT1][tstartType] - 1;
                if (atomIndx == tend) {
                    return t1Charge;
                }
                if (atomIndx == tstart) {
                    return t2Charge;
                }
            }
            return this.tCharge[parentT1][i];

        }

        return this.initCharge[atomIndx];
    }

    private void setBaseTauCharge(int parentIndx) {
        int da_count = dCount + aCount;
        tCharge[parentIndx] = new int[da_count];
        for (int i = 0;i < da_count; i++) {
            tCharge[parentIndx][i] = this.initCharge[this.getDonAccAtom(i)];
        }
        // Charges start as a copy of the input. The shift applies only when the path end receives
        // the hydrogen and the donor type is not 1, 6 or 7.
        boolean hin = true;
        int tend = tPath[parentIndx][(tPath[parentIndx].length - 1)];
        int tstart = tPath[parentIndx][0];
        if ((ActDonorType == 1) ||
            (ActDonorType == 6) || (ActDonorType == 7)) {
            hin = false;
        }
        if (isHSender(tend)) {
            hin = false;
        }
        if (hin) { //donator

            if (getResStructures) {
                //the charges are shifted unconditionally

                int tendType = this.getDonAccIndex(tend);
                int tstartType = this.getDonAccIndex(tstart);
                tCharge[parentIndx][tstartType] = this.initCharge[tstart] - 1;
                tCharge[parentIndx][tendType] = this.initCharge[tend] + 1;
            }
            else if ((this.initCharge[tend] < 0) || (this.initCharge[tstart] > 0)) {
                int tendType = this.getDonAccIndex(tend);
                int tstartType = this.getDonAccIndex(tstart);
                tCharge[parentIndx][tstartType] = this.initCharge[tstart] - 1;
                tCharge[parentIndx][tendType] = this.initCharge[tend] + 1;
            }
        }
    }

    private void setLTauCharge(int parentIndx, int tindx) {
        int da_count = dCount + aCount;
        tCharge[tindx] = new int[da_count];
        for (int i = 0;i < da_count; i++) {
            tCharge[tindx][i] = tCharge[parentIndx][i];
        }
        // Same rule as setBaseTauCharge, but applied starting from the charges of the parent
        // tautomer.
        boolean hin = true;
        int tend = tPath[tindx][(tPath[tindx].length - 1)];
        int tstart = tPath[tindx][0];
        if ((ActDonorType == 1) ||
            (ActDonorType == 6) || (ActDonorType == 7)) {
            hin = false;
        }
        if (isHSender(tend)) {
            hin = false;
        }
        if (hin) {
            //donator

            int tendType = this.getDonAccIndex(tend);
            int tstartType = this.getDonAccIndex(tstart);
            if (getResStructures) {
                //the charges are shifted unconditionally
                tCharge[tindx][tendType] = tCharge[parentIndx][tendType] + 1;
                tCharge[tindx][tstartType] = tCharge[parentIndx][tstartType] - 1;
            }
            else if ((tCharge[parentIndx][tendType] < 0) ||
                     (tCharge[parentIndx][tstartType] > 0)) {
                tCharge[tindx][tendType] = tCharge[parentIndx][tendType] + 1;
                tCharge[tindx][tstartType] = tCharge[parentIndx][tstartType] - 1;
            }

        }
    }

    /**
     * Merges two tautomers' charges atom by atom. The charge of a parent in which the atom moves
     * wins (parent1 first), then any nonzero parent charge. An entry left unset stays 0.
     */
    private void addCharges(int parent1Indx, int parent2Indx, int tindx) {
        int da_count = dCount + aCount;
        tCharge[tindx] = new int[da_count];
        int parent1Idx;
        int parent2Idx;
        for (int i = 0;i < da_count; i++) {
            parent1Idx = this.tAtoms[parent1Indx][i];
            parent2Idx = this.tAtoms[parent2Indx][i];
            if (parent1Idx != 0) {
                tCharge[tindx][i] = tCharge[parent1Indx][i];
            }
            else if (parent2Idx != 0) {
                tCharge[tindx][i] = tCharge[parent2Indx][i];
            }
            else if (tCharge[parent1Indx][i] != 0) {
                tCharge[tindx][i] = tCharge[parent1Indx][i];
            }
            else if (tCharge[parent2Indx][i] != 0) {
                tCharge[tindx][i] = tCharge[parent2Indx][i];
            }
        }
    }

    private void setBaseHCount(int parentIndx) {
        int da_count = dCount + aCount;
        tHCount[parentIndx] = new int[da_count];
        tExpHCount[parentIndx] = new int[da_count];
        for (int i = 0;i < da_count; i++) {
            int atomIndx = getDonAccAtom(i);
            tHCount[parentIndx][i] = this.initHCount[atomIndx];
            tExpHCount[parentIndx][i] = this.initExpHCount[atomIndx];
        }
        // A hydrogen moves from tend to tstart only when tend sends the hydrogen, the run is not
        // in resonance mode, and the donor type is not 1, 2, 6, 7 or 8.
        boolean hin = true;
        int tend = tPath[parentIndx][(tPath[parentIndx].length - 1)];
        int tstart = tPath[parentIndx][0];
        if ((ActDonorType == 1) ||
            (ActDonorType == 2) || (ActDonorType == 6) ||
            (ActDonorType == 8) || (ActDonorType == 7)) {
            hin = false;
        }
        if (getResStructures) {
            hin = false;
        }
        if (!isHSender(tend)) {
            hin = false;
        }
        if (hin) {
            int tendType = this.getDonAccIndex(tend);
            int tstartType = this.getDonAccIndex(tstart);
            // When both ends are neutral, one hydrogen moves: tend loses 1 and tstart gains 1. The
            // explicit hydrogen codes are recomputed only when tend carried explicit hydrogens.
            if ((this.initCharge[tend] == 0) && (this.initCharge[tstart] == 0)) {
                tHCount[parentIndx][tstartType] = this.initHCount[tstart] + 1;
                tHCount[parentIndx][tendType] = this.initHCount[tend] - 1;
                if (initExpHCount[tend] != 0) {
                    tExpHCount[parentIndx][tendType] = setExpHDTCount(initExpHCount[tend],
                            initExpHCount[tstart], -1);
                    tExpHCount[parentIndx][tstartType] = setExpHDTCount(initExpHCount[tend],
                            initExpHCount[tstart], 1);
                }

            }
            //donator
            else if ((this.initCharge[tend] == 0) && (this.initCharge[tstart] != 0)) {
                // A charged start atom receives the hydrogen only for methyl donors.
                if (methylDonor) {

                    tHCount[parentIndx][tstartType] = this.initHCount[tstart] + 1;
                    tHCount[parentIndx][tendType] = this.initHCount[tend] - 1;
                    if (initExpHCount[tend] != 0) {
                        tExpHCount[parentIndx][tendType] = setExpHDTCount(initExpHCount[tend],
                                initExpHCount[tstart], -1);
                        tExpHCount[parentIndx][tstartType] = setExpHDTCount(initExpHCount[tend],
                                initExpHCount[tstart], 1);
                    }
                }
            }
        }
    }

    private void setLTauHCount(int parentIndx, int tindx) {
        int da_count = dCount + aCount;
        tHCount[tindx] = new int[da_count];
        tExpHCount[tindx] = new int[da_count];
        for (int i = 0;i < da_count; i++) {
            tHCount[tindx][i] = tHCount[parentIndx][i];
            tExpHCount[tindx][i] = tExpHCount[parentIndx][i];
        }
        boolean hin = true;
        int tend = tPath[tindx][(tPath[tindx].length - 1)];
        int tstart = tPath[tindx][0];
        if ((ActDonorType == 1) ||
            (ActDonorType == 2) ||
            (ActDonorType == 6) || (ActDonorType == 8) ||
            (ActDonorType == 7)) {
            hin = false;
        }
        if (getResStructures) {
            hin = false;
        }
        if (!isHSender(tend)) {
            hin = false;
        }
        if (hin) {
            int tendType = this.getDonAccIndex(tend);
            int tstartType = this.getDonAccIndex(tstart);
            int chEnd = 0;
            int chStart = 0;
            // Charges are read from the parent tautomer when charges are tracked, and otherwise
            // from the input. They must be computed before this call.
            if (chargeFlag) {
                chEnd = this.tCharge[parentIndx][tendType];
                chStart = this.tCharge[parentIndx][tstartType];
            }
            else {
                chEnd = this.initCharge[tend];
                chStart = this.initCharge[tstart];
            }

            // Both ends neutral: one hydrogen moves from tend to tstart, as in setBaseHCount.
            if ((chEnd == 0) && (chStart == 0)) {
                tHCount[tindx][tendType] = tHCount[parentIndx][tendType] - 1;
                tHCount[tindx][tstartType] = tHCount[parentIndx][tstartType] + 1;

                if (tExpHCount[parentIndx][tendType] != 0) {
                    tExpHCount[tindx][tendType] = setExpHDTCount(tExpHCount[parentIndx][tendType],
                            tExpHCount[parentIndx][tstartType], -1);
                    tExpHCount[tindx][tstartType] = setExpHDTCount(tExpHCount[parentIndx][tendType],
                            tExpHCount[parentIndx][tstartType], 1);
                }

            }
            else if ((chEnd == 0) && (chStart != 0)) { //donator

                if (methylDonor) {
                    tHCount[tindx][tendType] = tHCount[parentIndx][tendType] - 1;
                    tHCount[tindx][tstartType] = tHCount[parentIndx][tstartType] + 1;
                    if (tExpHCount[parentIndx][tendType] != 0) {
                        tExpHCount[tindx][tendType] = setExpHDTCount(tExpHCount[parentIndx][tendType],
                                tExpHCount[parentIndx][tstartType], -1);
                        tExpHCount[tindx][tstartType] = setExpHDTCount(tExpHCount[parentIndx][tendType],
                                tExpHCount[parentIndx][tstartType], 1);
                    }
                }
            }
        }
    }

    /**
     * Builds the hydrogen row of a combined tautomer from two parents. For each slot, parent1 wins
     * where its tAtoms entry is nonzero, then parent2, then whichever parent has a nonzero count.
     * A slot neither parent fills stays 0. addRCounts and addLPCount use the same order, so
     * changing it here alone would make the rows disagree.
     */
    private void addHCounts(int parent1, int parent2, int target) {
        int size = this.dCount + this.aCount;
        this.tHCount[target] = new int[size];
        this.tExpHCount[target] = new int[size];

        for(int k = 0; k < size; ++k) {
            if (this.tAtoms[parent1][k] != 0) {
                this.tHCount[target][k] = this.tHCount[parent1][k];
                this.tExpHCount[target][k] = this.tExpHCount[parent1][k];
            } else if (this.tAtoms[parent2][k] != 0) {
                this.tHCount[target][k] = this.tHCount[parent2][k];
                this.tExpHCount[target][k] = this.tExpHCount[parent2][k];
            } else if (this.tHCount[parent1][k] != 0) {
                this.tHCount[target][k] = this.tHCount[parent1][k];
                this.tExpHCount[target][k] = this.tExpHCount[parent1][k];
            } else if (this.tHCount[parent2][k] != 0) {
                this.tHCount[target][k] = this.tHCount[parent2][k];
                this.tExpHCount[target][k] = this.tExpHCount[parent2][k];
            }
        }

    }

    /**
     * Each count must stay below 10 to keep its digit separate. The type 9 digit must stay below 3
     * for the sum to fit in an int. The array is all zeros unless explicitHFlag is nonzero and
     * protectExpH is set.
     */
    private void setInitHDTCount(int explicitHFlag) {
        int molAtomCount = this.oMol.getAtomCount();
        this.initExpHCount = new int[molAtomCount];
        int[] types = new int[10];
        if (explicitHFlag != 0 && this.protectExpH) {
            for(int atom = 0; atom < molAtomCount; ++atom) {
                int[] hydrogenTypes = this.getExplicitHydrogenType(atom);
                int factor = 1;

                // each explicit hydrogen type is stored as one decimal digit
                for(int type = 0; type < 10; ++type) {
                    // Type t adds count * 10^t. For example, two of type 0 and one of type 2 give
                    // 2 + 100 = 102.
                    this.initExpHCount[atom] += hydrogenTypes[type] * factor;
                    factor *= 10;
                }
            }

        }
    }

    /**
     * Moves one explicit hydrogen of a single type, picked from fromCount in the fixed order 2, 3,
     * 1, 0, then 4 to 9. Direction -1 returns fromCount less that digit's unit and direction 1
     * returns toCount plus it. Both calls must pass the same fromCount so the same type leaves one
     * count and enters the other. For example, fromCount 102 gives 2 for -1, and toCount 5 gives
     * 105 for 1. Any other direction returns -1. With no digit set, the count comes back
     * unchanged.
     */
    private int setExpHDTCount(int fromCount, int toCount, int direction) {
        int[] types = new int[10];
        int[] expHTypes = this.getExpHTypes(fromCount);
        switch(direction) {
            case -1:
                if (expHTypes[2] != 0) {
                    fromCount -= 100;
                } else if (expHTypes[3] != 0) {
                    fromCount -= 1000;
                } else if (expHTypes[1] != 0) {
                    fromCount -= 10;
                } else if (expHTypes[0] != 0) {
                    --fromCount;
                } else if (expHTypes[4] != 0) {
                    fromCount -= 10000;
                } else if (expHTypes[5] != 0) {
                    fromCount -= 100000;
                } else if (expHTypes[6] != 0) {
                    fromCount -= 1000000;
                } else if (expHTypes[7] != 0) {
                    fromCount -= 10000000;
                } else if (expHTypes[8] != 0) {
                    fromCount -= 100000000;
                } else if (expHTypes[9] != 0) {
                    fromCount -= 1000000000;
                }

                return fromCount;
            case 1:
                if (expHTypes[2] != 0) {
                    toCount += 100;
                } else if (expHTypes[3] != 0) {
                    toCount += 1000;
                } else if (expHTypes[1] != 0) {
                    toCount += 10;
                } else if (expHTypes[0] != 0) {
                    ++toCount;
                } else if (expHTypes[4] != 0) {
                    toCount += 10000;
                } else if (expHTypes[5] != 0) {
                    toCount += 100000;
                } else if (expHTypes[6] != 0) {
                    toCount += 1000000;
                } else if (expHTypes[7] != 0) {
                    toCount += 10000000;
                } else if (expHTypes[8] != 0) {
                    toCount += 100000000;
                } else if (expHTypes[9] != 0) {
                    toCount += 1000000000;
                }

                return toCount;
            default:
                return -1;
        }
    }

    private int[] getExpHDTCountTypes(int count) {
        int[] empty = new int[10];
        // Zero means no explicit hydrogens, so no decoding is needed.
        if (count == 0) {
            return empty;
        } else {
            int[] expHTypes = this.getExpHTypes(count);
            // Generic calculation drops types 2 and 3 from the result.
            if (this.genericCalc) {
                expHTypes[2] = 0;
                expHTypes[3] = 0;
            }

            return expHTypes;
        }
    }

    /**
     * Hydrogen count of atom in tautomer tIndex. The path's last atom sends the hydrogen and its
     * first atom receives it. Atoms outside the donor/acceptor slots keep their initial count.
     */
    private int getChildHcount(int atom, int tIndex) {
        int donAccIndex;
        if (this.getResStructures) {
            return this.initHCount[atom];
        } else if (this.ActDonorType != 1 && this.ActDonorType != 6 && this.ActDonorType != 8 && this.ActDonorType != 2 && this.ActDonorType != 7) {
            donAccIndex = this.getDonAccIndex(atom);
            if (donAccIndex == -1) {
                return this.initHCount[atom];
            } else if (this.tautomerType == 1) {
                int sender = this.tPath[tIndex][this.tPath[tIndex].length - 1];
                int receiver = this.tPath[tIndex][0];
                if (!this.isHSender(sender)) {
                    return this.getParentHCount(atom);
                } else {
                    // The move applies only when both ends are uncharged, or the sender is
                    // uncharged, the receiver is negative and methylDonor is set. For example, a
                    // sender with 1 H and a receiver with 0 become 0 and 1. In every other case
                    // all atoms keep their initial counts.
                    if (this.initCharge[sender] == 0 && this.initCharge[receiver] == 0) {
                        int senderH = this.initHCount[sender] - 1;
                        int receiverH = this.initHCount[receiver] + 1;
                        if (atom == sender) {
                            return senderH;
                        }

                        if (atom == receiver) {
                            return receiverH;
                        }
                    } else if (this.initCharge[sender] == 0 && this.initCharge[receiver] < 0 && this.methylDonor) {
                        int senderH = this.initHCount[sender] - 1;
                        int receiverH = this.initHCount[receiver] + 1;
                        if (atom == sender) {
                            return senderH;
                        }

                        if (atom == receiver) {
                            return receiverH;
                        }
                    }

                    return this.initHCount[atom];
                }
            } else {
                // Same parent precedence as addHCounts.
                if (this.tautomerType == 2) {
                    int parent1Atom = this.tAtoms[this.parentT1][donAccIndex];
                    int parent2Atom = this.tAtoms[this.parentT2][donAccIndex];
                    if (parent1Atom != 0) {
                        return this.tHCount[this.parentT1][donAccIndex];
                    }

                    if (parent2Atom != 0) {
                        return this.tHCount[this.parentT2][donAccIndex];
                    }

                    if (this.tHCount[this.parentT1][donAccIndex] != 0) {
                        return this.tHCount[this.parentT1][donAccIndex];
                    }

                    if (this.tHCount[this.parentT2][donAccIndex] != 0) {
                        return this.tHCount[this.parentT2][donAccIndex];
                    }
                } else if (this.tautomerType == 3) {
                    // Like type 1, but counted from parentT1's row. Charges also come from
                    // parentT1 when chargeFlag is set.
                    int sender = this.tPath[tIndex][this.tPath[tIndex].length - 1];
                    int receiver = this.tPath[tIndex][0];
                    if (!this.isHSender(sender)) {
                        return this.getParentHCount(atom);
                    }

                    int senderIndex = this.getDonAccIndex(sender);
                    int receiverIndex = this.getDonAccIndex(receiver);
                    int senderCharge = this.initCharge[sender];
                    int receiverCharge = this.initCharge[receiver];
                    if (this.chargeFlag) {
                        senderCharge = this.tCharge[this.parentT1][senderIndex];
                        receiverCharge = this.tCharge[this.parentT1][receiverIndex];
                    }

                    if (senderCharge == 0 && receiverCharge == 0) {
                        int senderH = this.tHCount[this.parentT1][senderIndex] - 1;
                        int receiverH = this.tHCount[this.parentT1][receiverIndex] + 1;
                        if (atom == sender) {
                            return senderH;
                        }

                        if (atom == receiver) {
                            return receiverH;
                        }
                    } else if (senderCharge == 0 && receiverCharge < 0 && this.methylDonor) {
                        int senderH = this.tHCount[this.parentT1][senderIndex] - 1;
                        int receiverH = this.tHCount[this.parentT1][receiverIndex] + 1;
                        if (atom == sender) {
                            return senderH;
                        }

                        if (atom == receiver) {
                            return receiverH;
                        }
                    }

                    return this.tHCount[this.parentT1][donAccIndex];
                }

                // Any other tautomer type, and type 2 when no parent supplies a value, give 0.
                return 0;
            }
        } else {
            return this.getParentHCount(atom);
        }
    }

    /**
     * Radical counts are copied only when radicalExist is set; otherwise the new row stays all
     * zeros.
     */
    private void addRCounts(int parent1, int parent2, int target) {
        int size = this.dCount + this.aCount;
        this.tRCount[target] = new int[size];
        if (this.radicalExist) {
            for(int k = 0; k < size; ++k) {
                int atom1 = this.tAtoms[parent1][k];
                int atom2 = this.tAtoms[parent2][k];
                if (atom1 != 0) {
                    this.tRCount[target][k] = this.tRCount[parent1][k];
                } else if (atom2 != 0) {
                    this.tRCount[target][k] = this.tRCount[parent2][k];
                } else if (this.tRCount[parent1][k] != 0) {
                    this.tRCount[target][k] = this.tRCount[parent1][k];
                } else if (this.tRCount[parent2][k] != 0) {
                    this.tRCount[target][k] = this.tRCount[parent2][k];
                }
            }
        }

    }

    /**
     * Slots other than the two path ends are copied: from the initial per-atom values for type 1,
     * otherwise from parentT1's row. The end slots are left 0 for setShell to fill.
     */
    private void setTauLPCount(int tIndex) {
        this.falseTautomer = false;
        int size = this.dCount + this.aCount;
        int lastAtom = this.tPath[tIndex][this.tPath[tIndex].length - 1];
        int firstAtom = this.tPath[tIndex][0];
        this.tLPCount[tIndex] = new int[size];
        this.tRCount[tIndex] = new int[size];
        this.implicitRCount[tIndex] = new int[size];

        for(int k = 0; k < size; ++k) {
            int donAccAtom = this.getDonAccAtom(k);
            if (donAccAtom != lastAtom && donAccAtom != firstAtom) {
                if (this.tautomerType == 1) {
                    this.tLPCount[tIndex][k] = this.initLPCount[donAccAtom];
                    this.tRCount[tIndex][k] = this.initRCount[donAccAtom];
                    this.implicitRCount[tIndex][k] = 0;
                } else {
                    this.tLPCount[tIndex][k] = this.tLPCount[this.parentT1][k];
                    this.tRCount[tIndex][k] = this.tRCount[this.parentT1][k];
                    this.implicitRCount[tIndex][k] = this.implicitRCount[this.parentT1][k];
                }
            }
        }

        this.setShell(lastAtom, tIndex);
        // The first atom is skipped once the last atom fails, so falseTautomer reports the first
        // failure.
        if (!this.falseTautomer) {
            this.setShell(firstAtom, tIndex);
        }

    }

    private void addLPCount(int parent1, int parent2, int target) {
        int size = this.dCount + this.aCount;
        this.tLPCount[target] = new int[size];
        this.implicitRCount[target] = new int[size];

        int k;
        int atom1;
        int atom2;
        for(k = 0; k < size; ++k) {
            atom1 = this.tAtoms[parent1][k];
            atom2 = this.tAtoms[parent2][k];
            if (atom1 != 0) {
                this.tLPCount[target][k] = this.tLPCount[parent1][k];
            } else if (atom2 != 0) {
                this.tLPCount[target][k] = this.tLPCount[parent2][k];
            } else if (this.tLPCount[parent1][k] != 0) {
                this.tLPCount[target][k] = this.tLPCount[parent1][k];
            } else if (this.tLPCount[parent2][k] != 0) {
                this.tLPCount[target][k] = this.tLPCount[parent2][k];
            }
        }

        if (this.chargeFlag || this.radicalExist) {
            for(k = 0; k < size; ++k) {
                atom1 = this.tAtoms[parent1][k];
                atom2 = this.tAtoms[parent2][k];
                if (atom1 != 0) {
                    this.implicitRCount[target][k] = this.implicitRCount[parent1][k];
                } else if (atom2 != 0) {
                    this.implicitRCount[target][k] = this.implicitRCount[parent2][k];
                } else if (this.implicitRCount[parent1][k] != 0) {
                    this.implicitRCount[target][k] = this.implicitRCount[parent1][k];
                } else if (this.implicitRCount[parent2][k] != 0) {
                    this.implicitRCount[target][k] = this.implicitRCount[parent2][k];
                }
            }
        }

    }

    /**
     * falseTautomer is reset by each setCells call, so after this method it reflects the last
     * attempt made. Five and six cells are tried only when the smaller layout failed.
     */
    private void setShell(int atom, int tIndex) {
        int donAccIndex = this.getDonAccIndex(atom);
        int bondElectrons = this.getBECount(atom, donAccIndex, tIndex);
        if (this.protonC[atom] <= 10) {
            this.setCells(4, atom, donAccIndex, bondElectrons, tIndex);
        } else if (this.protonC[atom] > 10) {
            // heavier atoms may use extended shells when the octet does not fit
            this.setCells(4, atom, donAccIndex, bondElectrons, tIndex);
            if (this.falseTautomer) {
                this.setCells(5, atom, donAccIndex, bondElectrons, tIndex);
                if (this.falseTautomer) {
                    this.setCells(6, atom, donAccIndex, bondElectrons, tIndex);
                }
            }
        }

    }

    /**
     * True only for a protonC of 7 with valence 5 and no resonant charge. It also needs one of two
     * conditions: a double bond to a protonC 8 neighbour whose cHtab row length is not 2, or both
     * a triple bond and a double bond to another neighbour. Neighbours at or beyond atomCount are
     * ignored.
     */
    private boolean isNO2TypeForm(int atom, int valence, int tIndex) {
        if (this.protonC[atom] == 7 && valence == 5 && this.getResonantCharge(atom, tIndex) == 0) {
            boolean noTerminalDoubleO = true;
            boolean noDouble = true;
            boolean noTriple = true;

            for(int k = 0; k < this.cHtab[atom].length; ++k) {
                int neighbor = this.cHtab[atom][k];
                if (neighbor < this.atomCount) {
                    int bondType = this.getResonantBondType(neighbor, atom, tIndex);
                    if (bondType == 2 && this.protonC[neighbor] == 8) {
                        if (this.cHtab[neighbor].length != 2) {
                            noTerminalDoubleO = false;
                        }
                    } else if (bondType == 3) {
                        noTriple = false;
                    } else if (bondType == 2) {
                        noDouble = false;
                    }
                }
            }

            if (!noTerminalDoubleO) {
                return true;
            }

            if (!noTriple && !noDouble) {
                return true;
            }
        }

        return false;
    }

    /**
     * Models the atom as shellCount cells of up to two electrons each. Pairs go to tLPCount and
     * single electrons to the radical rows. Any inconsistency sets falseTautomer, but the counts
     * are still written.
     */
    private void setCells(int shellCount, int atom, int donAccIndex, int bondElectrons, int tIndex) {
        int cellCount = shellCount;
        this.falseTautomer = false;
        int resonantCharge = this.getResonantCharge(atom, tIndex);
        int absCharge = resonantCharge;
        if (resonantCharge < 0) {
            absCharge = -absCharge;
        }

        int protons = this.protonC[atom];
        int pairsRemoved = 0;
        int valenceElectrons = this.gn[protons];
        if (valenceElectrons == 0) {
            this.falseTautomer = true;
            return;
        }

        // distribute the valence electrons over the orbital cells
        int[] cells = new int[cellCount];
        int placed = 0;
        int cell = 0;
        // Round-robin filling: 6 electrons over 4 cells give [2,2,1,1].
        while (placed < valenceElectrons) {
            ++cells[cell];
            ++placed;
            if (++cell == cellCount) {
                cell = 0;
            }
        }

        // Extra electrons go into empty cells from the end first, then into singly filled cells
        // from the start. For example, -1 on [2,2,1,1] gives [2,2,2,1].
        if (resonantCharge < 0) {
            int added = 0;
            for(int k = cellCount - 1; added < absCharge && k >= 0; --k) {
                if (cells[k] == 0) {
                    ++cells[k];
                    ++added;
                }
            }

            if (added != absCharge) {
                for(int k = 0; added < absCharge && k < cellCount; ++k) {
                    if (cells[k] == 1) {
                        ++cells[k];
                        ++added;
                    }
                }
            }

            if (added != absCharge) {
                this.falseTautomer = true;
            }
        }

        int total = 0;
        for(int k = 0; k < cellCount; ++k) {
            total += cells[k];
        }

        // More than two electrons per cell cannot be placed.
        if (total > 2 * cellCount) {
            this.falseTautomer = true;
        }

        int last;
        // Terminates because valence electrons are nonzero here, so some cell is filled.
        for(last = cellCount - 1; cells[last] == 0; --last) {
        }

        int used = 0;
        // Each bond electron consumes one cell, walking back from the last filled one. A single
        // empties its cell, a pair empties it and counts in pairsRemoved, and an empty cell
        // absorbs the electron unchanged. Running past cell 0 marks failure. For example, 5
        // electrons [2,1,1,1] with 3 bond electrons leave [2,0,0,0].
        while(used < bondElectrons) {
            if (last >= 0) {
                if (cells[last] == 1) {
                    --cells[last];
                } else if (cells[last] == 2) {
                    cells[last] -= 2;
                    ++pairsRemoved;
                }
            } else {
                this.falseTautomer = true;
            }

            ++used;
            --last;
        }

        int removed = 0;
        int k = 0;
        // Each removed pair covers one unit of positive charge. The remaining charge removes one
        // electron from paired cells first, then from single cells.
        if (resonantCharge > 0) {
            if (pairsRemoved > resonantCharge) {
                this.falseTautomer = true;
            }

            int needed = absCharge - pairsRemoved;
            int taken = 0;
            for(; removed < needed && k < cellCount; ++k) {
                if (cells[k] == 2) {
                    --cells[k];
                    ++removed;
                    ++taken;
                }
            }

            if (taken != needed) {
                int counter = taken - 1;
                for(int j = 0; counter < needed && j < cellCount; ++j) {
                    if (cells[j] == 1) {
                        --cells[j];
                        ++counter;
                        ++taken;
                    }
                }
            }

            if (taken != needed) {
                this.falseTautomer = true;
            }
        } else if (pairsRemoved != 0) {
            this.falseTautomer = true;
        }

        int singles = 0;
        int pairs = 0;
        for(int j = 0; j < cellCount; ++j) {
            if (cells[j] == 1) {
                ++singles;
            } else if (cells[j] == 2) {
                ++pairs;
            }
        }

        this.tLPCount[tIndex][donAccIndex] = pairs;
        if (this.radicalExist) {
            this.tRCount[tIndex][donAccIndex] = singles;
        } else if (singles != 0) {
            this.implicitRCount[tIndex][donAccIndex] = singles;
        }
    }

    /**
     * Electrons already bonding the atom: the tECount entry plus the slot's hydrogen count plus
     * the bond order to each neighbour with delocAble -1. For example, 1 + 1 H + one single bond
     * gives 3.
     */
    private int getBECount(int atom, int donAccIndex, int tIndex) {
        int count = this.tECount[tIndex][atom];
        count += this.tHCount[tIndex][donAccIndex];

        for(int k = 0; k < this.cHtab[atom].length; ++k) {
            int neighbor = this.cHtab[atom][k];
            if (neighbor < this.atomCount && this.delocAble[neighbor] == -1) {
                MolBond bond = this.getBond(atom, neighbor);
                count += bond.getType();
            }
        }

        return count;
    }

    private Molecule getMajorTautomericForm() {
        return this.majorTautomericFormAvailable ? this.getTMolecule(0) : null;
    }

    /**
     * Works on the canonical resonant form, which replaces mol. canonicType is restored
     * afterwards, while ratTau always ends false.
     */
    public Molecule calcMostStableTautomer() {
        this.mol = this.calcCanonicResonantRepresentator();
        this.mol.aromatize(2);
        boolean oldCanonicType = this.canonicType;
        this.canonicType = true;
        this.ratTau = true;
        Molecule result = this.createCanonicTautomer();
        this.canonicType = oldCanonicType;
        this.ratTau = false;
        return result;
    }

    public Molecule calcMajorTautomer(Molecule molecule) {
        this.setMolecule(molecule.cloneMoleculeWithDocument());
        this.calcDominantTautomerDistribution();
        // With one tautomer and no pH, the argument object itself is returned.
        if (this.getTCount() == 1) {
            if (Double.isNaN(this.pH)) {
                return molecule;
            }

            this.getMajorTautomericForm();
        }

        return this.getMajorTautomericForm();
    }

    /**
     * One tautomer always gives 100.0. Otherwise the index is mapped through shortTauIndex when
     * the matching distribution is available, and used directly when it is not.
     */
    public double getTauDistribution(int index) {
        if (this.getTCount() == 1) {
            return 100.0;
        } else {
            if (this.dominantTautomerization && !Double.isNaN(this.pH)) {
                if (this.pHTauDistAvailable) {
                    index = this.shortTauIndex[index];
                    return this.tauDist[index];
                }
            } else if (this.majorTautomericFormAvailable) {
                index = this.shortTauIndex[index];
                return this.tauDist[index];
            }

            return this.tauDist[index];
        }
    }

    private Molecule getTauDistMolecule(int index) {
        if (this.getTCount() == 1) {
            return this.oMol;
        } else {
            return this.majorTautomericFormAvailable ? this.getTMolecule(index) : null;
        }
    }

    public Molecule calcCanonicRes() {
        return this.calcCanonicResonantRepresentator();
    }

    private Molecule calcCanonicResonantRepresentator() {
        CanonicResonant resonant = new CanonicResonant();
        resonant.setMolecule(this.mol);
        resonant.setParentOfCanonicalStructureConserved(true);
        resonant.calcCanonicalResonant();
        return resonant.getCanonicResonant();
    }

    /**
     * dominantTauDistCalc is true only while createDACouples runs.
     */
    public void calcDominantTautomerDistribution() {
        this.setTakeDominantTautomers(true);
        this.setSymmetryFiltering(true);
        this.dominantTauDistCalc = true;
        this.createDACouples();
        this.dominantTauDistCalc = false;
        this.ratTau = false;
    }

    public void resonantIonFiltering(boolean resonantMsFilltering) {
        this.resonantMsFilltering = resonantMsFilltering;
    }

    private void calcTautomerDistr() {
        boolean oldProtectExpH = this.protectExpH;
        // Off during the calculation, so setInitHDTCount encodes no explicit hydrogens for the
        // scored tautomers.
        this.protectExpH = false;
        boolean calculate = true;
        this.majorTautomericFormAvailable = false;
        this.pHTauDistAvailable = false;
        // With no tautomers, the input is the major form. Without pH there is nothing to compute.
        if (this.tautomerCount == 0) {
            this.majorTautomericFormAvailable = true;
            if (Double.isNaN(this.pH)) {
                calculate = false;
            }
        }

        if (this.criticalError) {
            this.protectExpH = oldProtectExpH;
            return;
        }

        if (calculate) {
            int count = this.getTCount();
            this.tauScore = new double[count];
            this.scIndx = new int[count];
            this.canT = new CanonicTautomer();
            Molecule[] molecules = new Molecule[count];

            for(int k = 0; k < count; ++k) {
                molecules[k] = this.getTMolecule(k);
                this.scIndx[k] = k;
            }

            this.tauScore = this.canT.calcTautomerScore(molecules);
            this.sortTauScore(count);
            this.calcTauDistr();
            if (this.charge.getCriticalErrorFlag()) {
                // A failed pKa run leaves no distribution: the error is reported instead.
                this.majorTautomericFormAvailable = false;
                this.criticalError = true;
                this.protectExpH = oldProtectExpH;
                return;
            }

            if (!Double.isNaN(this.pH)) {
                this.calTaupHDistribution(this.pH);
            } else {
                this.setShortIndex(this.tautomerCount + 1);
            }
        }

        this.protectExpH = oldProtectExpH;
    }

    /**
     * Selection sort by descending score. Ties pick the last equal entry. For example, scores
     * [1,3,3] with scIndx [0,1,2] become [3,3,1] with [2,1,0].
     */
    private void sortTauScore(int count) {
        int bestIndex = 0;

        // selection sort by descending score, keeping scIndx in step
        for(int i = 0; i < count; ++i) {
            int best = i;
            double bestScore = this.tauScore[i];

            for(int j = i + 1; j < count; ++j) {
                if (this.tauScore[j] >= bestScore) {
                    best = j;
                    bestScore = this.tauScore[j];
                    bestIndex = this.scIndx[j];
                }
            }

            // best moves past i only inside the inner branch, so bestIndex always belongs to best
            // here.
            if (best != i) {
                this.tauScore[best] = this.tauScore[i];
                this.tauScore[i] = bestScore;
                this.scIndx[best] = this.scIndx[i];
                this.scIndx[i] = bestIndex;
            }
        }

    }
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
        ionizer.setpKaPrefixType(Ionizer.STATICpKaPREFIX);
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
    }//for H only

    /**
     * Index 0 is always kept. Others go when their distribution is below tauMinValue.
     */
    private boolean isDeletAbleMsp(int ind) {
        if (ind == 0) return false;
        if (ionizer.getMsDist(ind) >= tauMinValue) return false;
        return true;
    }

    private void setpH(){
        double rangepH = (pHUpper-pHLower);
        // A step of zero or larger than the range gives one point, pHLower. With 0..14 and step 1
        // there are 15 points. With step 0.3, 14/0.3 rounds to 47 steps, so the last point is
        // 14.1.
        if(pHStepSize>rangepH || pHStepSize==0) pHStepCount = 0;
        else pHStepCount = (int)Math.round(rangepH/pHStepSize);
        pHPoints = new double[pHStepCount+1];
        for(int i=0; i<=pHStepCount;i++) pHPoints[i] = pHLower+i*pHStepSize;
    }

    private Molecule getpHTauMolecule(int tauInd) {
        int mspSet = getMainMspSet(tauInd);
        int mspInd = getMspIndex(mspSet, tauInd);
        // Explicit hydrogens are added only when no single pH is fixed. The stored molecule itself
        // is changed.
        if (protectExpH&&Double.isNaN(pH)) setExplicitHydrogens(pHTauDistMol[mspSet][mspInd], tauInd);
        return pHTauDistMol[mspSet][mspInd];
    }

    /**
     * Each set covers the inclusive index range [start, end] in pHTauDistInfo. The first match
     * wins, and -1 means no set holds tauInd.
     */
    private int getMainMspSet(int tauInd) {
        int ind;
        for (int i = 0; i < domTauCount; i++) {
            ind = pHTauDistInfo[i][0];
            if (tauInd <= pHTauDistInfo[i][1] && tauInd >= ind) return i;
        }
        return -1;
    }

    /**
     * Offset inside the set. For example, start 5 and index 7 give 2.
     */
    private int getMspIndex(int mspSet, int ind) {
        return ind - pHTauDistInfo[mspSet][0];
    }


    /**
     * Orders indices by descending tauDist using a copy, so tauDist itself is not reordered. size
     * must not exceed tauDist.length.
     */
    private void setShortIndex(int size) {
        shortTauIndex = new int[size];
        for (int i = 0; i < size; i++) shortTauIndex[i] = i;
        double[] dist = new double[size];
        for (int i = 0; i < size; i++) dist[i] = tauDist[i];
        int flag = 1;
        while (flag != 0) {
            flag = 0;
            for (int i = 0; i < size; i++) {
                for (int j = i + 1; j < size; j++) {
                    if (dist[j] > dist[i]) {
                        int inttemp = shortTauIndex[i];
                        shortTauIndex[i] = shortTauIndex[j];
                        shortTauIndex[j] = inttemp;
                        double dubletemp = dist[i];
                        dist[i] = dist[j];
                        dist[j] = dubletemp;
                        flag = 1;
                    }
                }
            }
        }
    }

    private void setSymmetryInfo() {
        if (molSymmetry)
            ionizer.setDegIndex();
    }

    /**
     * Without symmetry, every microspecies counts once.
     */
    private int getMspDegIndex(int index) {
        if (molSymmetry)
            return ionizer.getDegIndex(index);
        else
            return 1;
    }

    /**
     * Only types 1 and 3 are checked. The radical count summed along the path must match the
     * parent's.
     */
    private void isRadicalCountChanged(int tauInd) {
        if (!radicalExist) return;
        int radsum1 = 0;
        int radsum2 = 0;
        if (tautomerType == 1 || tautomerType == 3) {
            for (int i = 0; i < tPath[tauInd].length; i++) {
                int ind = tPath[tauInd][i];
                radsum1 += getResonantRCount(ind, tauInd);
                radsum2 += getParentRCount(ind);
            }
            if (radsum1 != radsum2) falseTautomer = true;
        }
    }

    /**
     * Counts only aromatic neighbours joined by an input bond of type 4.
     */
    private int getAraNbCount(int ind) {
        int count = 0;
        for (int i = 0; i < cHtab[ind].length; i++) {
            int ind2 = cHtab[ind][i];
            if (isArA(ind2)) {
                if (getInputBondType(ind, ind2) == 4) count++;
            }
        }
        return count;
    }

    private boolean isRadical(int ind) {
        if (atomArray[ind].getRadical() != 0) return true;
        return false;
    }

    /**
     * Only for types 1 and 3. Each non-aromatic ring touched by the path is summed once over all
     * its atoms. falseTautomer is only ever set here, never cleared.
     */
    private void isAntiAromatic(int tauIndex) {
        int countA = 0;
        int countB = 0;
        int countC = 0;
        int size = tPath[tauIndex].length;
        int[] ringInd = new int[size];
        for (int i = 0; i < size; i++) ringInd[i] = -1;
        if (tautomerType == 1 || tautomerType == 3) {
            for (int i = 0; i < size; i++) {
                int ind = tPath[tauIndex][i];
                if (isArA(ind)) continue;
                if (!rings.isInRing()[ind]) continue;
                actRInd = charge.getNonARingIndex(ind);
                boolean taken = false;
                for (int j = 0; j < size; j++)
                    if (ringInd[j] == actRInd) taken = true;
                if (taken) continue;
                int activeCCount = 0;
                int errC = 0;
                int acceptorPC = getResonantCharge(ind, tauIndex);
                int hc = nbCount[ind] + getResonantHCount(ind, tauIndex);
                //check only if ox state is different from reduced state
                int Wox2Or = getNonAraPieCount(ind, acceptorPC, hc, tauIndex, 0, protonC[ind]);
                if (Wox2Or == -1) continue;
                hc = nbCount[ind] + getParentHCount(ind);
                int Wred2Or = getNonAraPieCount(ind, getParentCharge(ind), hc, tauIndex, 1, protonC[ind]);
                // If the ring atom's count is the same in the tautomer and the parent, the ring is
                // left unchecked.
                if (Wox2Or == Wred2Or) continue;
                int W = 0;
                int Wred = 0;
                boolean ok = true;
                for (int j = 0; j < charge.nonAring[actRInd].length && ok; j++) {
                    int newInd = charge.nonAring[actRInd][j];
                    acceptorPC = getResonantCharge(newInd, tauIndex);
                    hc = nbCount[newInd] + getResonantHCount(newInd, tauIndex);
                    Wox2Or = getNonAraPieCount(newInd, acceptorPC, hc, tauIndex, 0, protonC[newInd]);
                    Wred2Or = getNonAraPieCount(newInd, acceptorPC, hc, tauIndex, 1, protonC[newInd]);
                    if (Wox2Or == -1) ok = false;
                    W += Wox2Or;
                    Wred += Wred2Or;
                }
                // The ring is marked as checked even when ok is false, so later path atoms in the
                // same ring skip it.
                ringInd[i] = actRInd;
                if (!ok) continue;
                // A ring total of 4n pi electrons (W = 4, 8, ...) that differs from the reduced
                // form marks the tautomer as false.
                if (isAntic(W) && W != Wred) {
                    falseTautomer = true;
                    return;
                }
            }
        }
    }

    /**
     * True for multiples of 4 from 4 up. For example, 4 and 8 give true; 0 and 6 give false.
     */
    private boolean isAntic(int W) {
        if (W < 4) return false;
        if (W - 4 * (W / 4) == 0)
            return true;
        else
            return false;
    }

    /**
     * Returns the pi electrons the atom adds to a non-aromatic ring, from its atomic number
     * (knownAtomNo), its charge pc and its heavy-neighbour-plus-H count val. -1 means the atom
     * cannot take part. A neutral carbon with val 4 also bumps actCCount.
     */
    private int getNonAraPieCount(int ind, int pc, int val, int tauInd, int mode, int knownAtomNo) {
        int atno = knownAtomNo;
        if (atno == 6 || atno == 14) {
            if (pc == -1) {
                if (val == 3) return 2;
                else if (val == 2) return 1;
            } else if (pc == 1) {
                if (val == 3) return 0;
                else if (val == 2) return 1;
            } else if (pc == 0) {
                if (val == 4) {
                    actCCount++;
                    return -1;
                } else if (val == 3) {
                    // isExocyclic must run first, because it sets AraOx, which getPc then reads.
                    // Swapping the two operands would read the AraOx left from an earlier call.
                    if (!isExocyclic(ind, tauInd, mode) || getPc(AraOx) == 6)
                        return 1;
                    else
                        return 0;
                } else if (val == 2) {
                    return 1;
                }
            }
        } else if (atno == 7) {
            if (pc == 0) {
                if (val == 3)
                    return 2;
                else if (val == 2)
                    return 1;
            } else if (pc == 1) {
                if (val == 3)
                    return 1;
                else if (val == 4)
                    return -1;
            } else if (pc == -1) {
                return val == 2 ? 2 : -1;
            }
        } else if (atno == 8) {
            if (pc == 0) {
                if (val == 2)
                    return 2;
            } else if (pc == 1) {
                if (val == 2)
                    return 1;
                else if (val == 3)
                    return 2;
            }
        }
        if (atno == 16) {
            if (pc == 0) {
                if (val == 2)
                    return 2;
                else if (val == 3)
                    return 1;
            } else if (pc == 1) {
                if (val == 2)
                    return 1;
                else if (val == 3)
                    return 0;
            }
        }
        return -1;
    }

    private int getPc(int ind) {
        return oMol.getAtom(ind).getAtno();
    }

    /**
     * Mode 0 uses tautomer bonds and mode 1 uses parent bonds. Both also need the partner AraOx to
     * be carbon or acyclic. Mode -1 uses the input bonds with no partner test. AraOx may stay set
     * even when this returns false.
     */
    private boolean isExocyclic(int ind, int tauInd, int mode) {
        if (mode == 0) {
            if (isNonAraChildExocylic(ind, tauInd)) {
                if (protonC[AraOx] == 6 || !rings.isInRing()[AraOx]) return true;
            }
        } else if (mode == 1) {
            if (isNonAraParentExocylic(ind)) {
                if (protonC[AraOx] == 6 || !rings.isInRing()[AraOx]) return true;
            }
        }
        if (mode == -1) return isExoDBonded(ind);
        return false;
    }

    /**
     * Only a double bond to an atom outside the current ring actRInd counts. The caller must set
     * actRInd first. Indices at or above atomCount are skipped.
     */
    private boolean isNonAraChildExocylic(int ind, int tauInd) {
        for (int i = 0; i < cHtab[ind].length; i++) {
            int ind2 = cHtab[ind][i];
            if (ind2 >= atomCount) continue;
            if (isArA(ind2)) continue;
            if (!rings.isInRing()[ind2]) {
                if (getResonantBondType(ind, ind2, tauInd) == 2) {
                    AraOx = ind2;
                    return true;
                }
            } else if (rings.isInRing()[ind2]) {
                if (charge.getNonARingIndex(ind2) != actRInd) {
                    if (getResonantBondType(ind, ind2, tauInd) == 2) {
                        AraOx = ind2;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isExoDBonded(int ind) {
        MolAtom myAtom = oMol.getAtom(ind);
        int bcount = myAtom.getBondCount();
        for (int i = 0; i < bcount; i++) {
            MolBond bond = myAtom.getBond(i);
            MolAtom atom = bond.getOtherAtom(myAtom);
            int ind2 = oMol.indexOf(atom);
            if (ind2 >= atomCount) continue;
            if (atom.hasAromaticBond()) continue;
            if (!rings.isInRing()[ind2]) {
                if (getInitBondType(ind, ind2) == 2) {
                    AraOx = ind2;
                    return true;
                }
            } else if (rings.isInRing()[ind2]) {
                if (charge.getNonARingIndex(ind2) != actRInd) {
                    if (getInitBondType(ind, ind2) == 2) {
                        AraOx = ind2;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Gives -1 when the two atoms are not bonded.
     */
    private int getInitBondType(int ind, int ind2) {
        MolAtom myAtom = oMol.getAtom(ind);
        int bcount = myAtom.getBondCount();
        for (int i = 0; i < bcount; i++) {
            MolBond bond = myAtom.getBond(i);
            MolAtom atom = bond.getOtherAtom(myAtom);
            if (oMol.indexOf(atom) == ind2)
                return bond.getType();
        }
        return -1;
    }


    private boolean isNonAraParentExocylic(int ind) {
        for (int i = 0; i < cHtab[ind].length; i++) {
            int ind2 = cHtab[ind][i];
            if (ind2 >= atomCount) continue;
            if (isArA(ind2)) continue;
            if (!rings.isInRing()[ind2]) {
                if (getParentBType(ind2, ind) == 2) {
                    AraOx = ind2;
                    return true;
                }
            } else if (rings.isInRing()[ind2]) {
                if (charge.getNonARingIndex(ind2) != actRInd) {
                    if (getParentBType(ind2, ind) == 2) {
                        AraOx = ind2;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only atoms below atomCount are checked. lAra entries are set to 1 but never cleared here.
     */
    private void setLatentAromaticAtom(int tauIndex) {
        actLatent = getLatentTMolecule(tauIndex);
        actLatent.aromatize(2);
        actAraCount = 0;
        for (int i = 0; i < atomCount; i++) {
            if (actLatent.getAtom(i).hasAromaticBond()) {
                lAra[i] = 1;
                actAraCount++;
            }
        }
    }

    private int getAromaticAtomCount(int tauIndex) {
        int count = 0;
        Molecule myMol = getLatentTMolecule(tauIndex);
        myMol.aromatize(2);
        for (int i = 0; i < atomCount; i++) {
            if (myMol.getAtom(i).hasAromaticBond()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The clone keeps oMol unchanged. Rows that are null keep their input bonds.
     */
    private Molecule getLatentTMolecule(int tauIndex) {
        Molecule tMol = null;
        tMol = oMol.cloneMoleculeWithDocument();
        for (int i = 0; i < atomCount; i++) {
            if (tBtab[tauIndex][i] == null) continue;
            for (int j = 0; j < tBtab[tauIndex][i].length; j++) {
                int type = tBtab[tauIndex][i][j];
                MolBond bond = getBond(tMol, getTCtabAtomIndex(i, j, tauIndex), i);
                bond.setFlags(type);
            }
        }
        setTauCharge(tMol, tauIndex);
        setTauRadical(tMol, tauIndex);
        setTauH(tMol, tauIndex);
        return tMol;
    }

    /**
     * Computed once and cached. Out-of-range indices give -1.
     */
    private int getAza(int ind) {
        if (aza == null)
            aza = Aza.calculate(charge.getMolecule());
        if (ind >= 0 && ind < aza.length) {
            return aza[ind];
        }
        return -1;
    }

    private MolBond getBond(int ind1, int ind2) {
        return getBond(oMol, ind1, ind2);
    }

    /**
     * Lets the same indices look up bonds on a clone as well as on oMol.
     */
    private MolBond getBond(Molecule oMol, int ind1, int ind2) {
        return oMol.getAtom(ind1).getBondTo(oMol.getAtom(ind2));
    }
}
