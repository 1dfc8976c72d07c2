package beldetia.calculations;

import beldetia.calculations.pka.Ionizer;
import beldetia.common.util.MProgressMonitor;
import beldetia.core.calculations.DearomatizePlus;
import beldetia.core.calculations.LonePairCounter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

/**
 * Detects all possible tautomeric forms of a molecule. Calculates charge distribution and reorganizes bonds in dissociable by applying the
 * oxidation-reduction theory. Treats delocalized structures (tries to draw all possible resonant forms). Prepares molecular
 * data for latent tautomer detection.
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
	// inputMol is set from the first molecule only. Later calls change mol but keep the earlier
	// inputMol unless setRowInputMolecule replaces it.
	if (inputMol == null) {
		inputMol = this.mol.cloneMoleculeWithDocument();
	}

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
protected void setResChargeCalc(final boolean val) {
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

}
