package beldetia.calculations;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * &lsquo;MolSurfaceArea&rsquo; calculates the solvent-accessible and the van der Waals
 * surface area of a molecule and separates polar and non-polar areas 
 * according to the atomic charges. If the molecule has no three-dimensional 
 * coordinates, they are generated. Implicit hydrogens are added as explicit 
 * atoms before the calculation.
 * <p>The following descriptors can be calculated by this method:</p>
 * <ul>
 *   <li>surface area</li>
 *   <li>surface area of polar (hydrophilic) atoms</li>
 *   <li>surface area of non-polar (hydrophobic) atoms</li>
 *   <li>surface area of + charged atoms</li>
 *   <li>surface area of - charged atoms</li>
 * </ul>
 *
 * The results depend on the value of the <b>Probe radius</b>.
 */
public class MolSurfaceArea implements Licensable{
    /**
     * Working clone of the input; every atom index below refers to this molecule after hydrogens
     * were added.
     */
    private Molecule molCopy;
    private MolAtom[] atomArray;
    PolarGroups pg;	//polar group identification
    Charge chg;
    /**
     * Bond lookup by atom pair: bHtab[i][j] is the bond index between atoms i and j, read only for
     * neighbours below atomCount.
     */
    private int[][] bHtab;
    /**
     * Neighbour table; entries at or above atomCount are treated as hydrogens by getSymbol and as
     * non-aromatic by isArA.
     */
    private int[][] cHtab;
    private int atomCount;
    boolean[] isArom;
    double[][] xyz;
    double[] aSA;
    String[] aSymbol;
    double[] VDWRadii;
    final int UNKNOWN = -1;
    /**
     * An atom counts as polar when the absolute value of its summed charge is at least 0.125, so
     * 0.125 itself is polar and 0.1249 is hydrophobic.
     */
    final double tchg = 0.125;	//threshold charge (between core and local 
				//charges) to separate hydrophobic
				//and polar atoms
    double Rprob = 1.4;  
    double SASA;
    double VDWSA;
    boolean criticalError;
    boolean[] inRing;
    boolean peptidORprotein = true;
    protected String licenseEnvironment = "";

    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed("Geometry Plugin Group",
                                                       licenseEnvironment);
    }

    private void checkLicense() throws LicenseException {
        LicenseHandler.getInstance().checkLicense("Geometry Plugin Group",
                                                  licenseEnvironment);
    }

    /**
     * Setter method for the license environment
     */
    public void setLicenseEnvironment(String licenseEnvironment) {
        this.licenseEnvironment = licenseEnvironment;
    }


    /**
     * <h3>MolSurfaceArea</h3>
     * Sets the molecule to be investigated. The molecule is cloned, 
     * the calculations are done on the clone.
     *
     * @param molecule molecule
    */
    public void setMolecule(Molecule molecule) {
        molCopy = molecule.cloneMoleculeWithDocument();
        molCopy.aromatize();
        SASA = 0.0;
        VDWSA = 0.0;
    }


    /**
     * Sets the radius of the probing sphere. The default is 1.4 Angstrom 
     * referring to water.
     *
     * @param Rprob probe radius
     */
    public void setRpobe(double Rprob) {
        this.Rprob = Rprob;
    }


    /**
     * Returns whether a critical error occurred during the calculation.
     *
     * @return true if a critical error occurred
     */
    public boolean getCriticalErrorFlag() {
	return criticalError;
    }

    /**
     * Returns the molecule examined.
     *
     * @return molecule
     */
    public Molecule getMolecule() {
        return molCopy;
    }


    /**
     * Returns the solvent-accessible surface area of the molecule.
     *
     * @return ASA
     */
    public double getASA() {
	return getSASA();
    }

    /**
     * Returns the surface area of the molecule on positively charged atoms.
     *
     * @return ASAPlus
     */
    public double getASAPlus() {
	// Atoms with exactly zero charge are counted by neither this sum nor the negative one.
	double area = 0.0d;
	for(int i = 0; i < atomCount; i++){
	    if(chg.Qsum[i] > 0.0d){
		area += getAtomicSA(i);
	    }
	}
	return area;
    }

    /**
     * Returns the surface area of the molecule on negatively charged atoms.
     *
     * @return ASANegative
     */
    public double getASANegative() {
	double area = 0.0d;
	for(int i = 0; i < atomCount; i++){
	    if(chg.Qsum[i] < 0.0d){
		area += getAtomicSA(i);
	    }
	}
	return area;
    }

    /**
     * Returns the surface area of the molecule on hydrophobic atoms.
     *
     * @return ASAHydrophobic
     */
    public double getASAHydrophobic() {
	double area = 0.0d;
	for(int i = 0; i < atomCount; i++){
	    if(Math.abs(chg.Qsum[i]) < tchg){
		area += getAtomicSA(i);
	    }
	}
	return area;
    }

    /**
     * Returns the surface area of the molecule on hydrophilic atoms.
     *
     * @return ASAPolar
     */
    public double getASAPolar() {
	double area = 0.0d;
	for(int i = 0; i < atomCount; i++){
	    if(Math.abs(chg.Qsum[i]) >= tchg){
		area += getAtomicSA(i);
	    }
	}
	return area;
    }

    /**
     * Returns the surface area of a given atom.
     * 
     * @param i atom index
     * @return surface area of an atom
     */
    public double getAtomicSA(int i) {
        return aSA[i];
    }

    /**
     * Returns the solvent-accessible surface area (Å^2) of 
     * the examined molecule.
     * 
     * @return solvent-accessible surface area of molecule
     */
    public double getSASA() {
        return SASA;
    }


    /**
     * Returns the van der Waals surface area (Å^2) of the examined molecule.
     * 
     * @return VDW surface area of the molecule
     */
    public double getVDWSA() {
        return VDWSA;
    }


    /**
     * Calculates the solvent-accessible surface area of the molecule.
     */
    public void calcSASA() {
	// initCalc resets SASA to zero, so repeated calls give the same total instead of adding up.
	double previousVDWSA = VDWSA;
	initCalc();
	VDWSA = previousVDWSA;
	// On a charge or 3D-coordinate failure the arrays are not rebuilt and SASA keeps its earlier
	// value.
	if(chg.getCriticalErrorFlag()){
	    return;
	}
	calcAtomicSASA();
	for(int i = 0; i < atomCount; i++){
	    SASA += aSA[i];
	}
    }


    public void calcVDWSA() {
	double previousSASA = SASA;
	initCalc();
	SASA = previousSASA;
	if(chg.getCriticalErrorFlag()){
	    return;
	}
	//call it with 0  Rprob
	double originalRprob = Rprob;
	// A zero probe radius shrinks every sphere to its van der Waals radius, so the same routine
	// yields the van der Waals area.
	Rprob = 0.0;
	calcAtomicSASA();
	for(int i = 0; i < atomCount; i++){
	    VDWSA += aSA[i];
	}
	// peptidORprotein starts true and nothing in this class changes it, so the hydrogen correction
	// is skipped unless a subclass or package code clears the flag.
	if(!peptidORprotein){
	    VDWSA += getHyDrogenCorrection();
	}
	// Restored only on the success path; the early return above happens before Rprob is changed.
	Rprob = originalRprob;
    }

    private void initCalc(){
	setVDWRadii();
	// Hydrogens must exist before charges, coordinates and atomCount are taken, or the added atoms
	// would lack charges, coordinates and entries in the per-atom arrays.
	hydrogenize();
	// Short-circuit: when charge calculation fails, no 3D coordinates are generated and atomCount
	// keeps its previous value.
	criticalError = calcCharge() || calc3DCoordinates();
	if(criticalError){
	    return;
	}
	cHtab = molCopy.createCHtab();
        bHtab = molCopy.createBHtab();
	aSymbol = new String[atomCount];
	isArom = new boolean[atomCount];
	aSA = new double[atomCount];
	MolAtom atom;
	for(int i = 0; i < atomCount; i++){
	    atom = molCopy.getAtom(i);
	    aSymbol[i] = atom.getSymbol();
	    isArom[i] = atom.hasAromaticBond();
	}
	// Group codes are needed by getPi and isEWD, which both run later inside calcAtomicSASA.
	setGroups(molCopy);
	SASA = 0.0;
	VDWSA = 0.0;
    }

    private boolean calcCharge(){
	chg = new Charge();
	chg.setMolecule(molCopy);
	//gives back for each atom whether it is in ring
	inRing = chg.getRings().isInRing();
	chg.calcMajorResonanceCharge();	//set atomic charges

	return chg.getCriticalErrorFlag();
    }


    private double getVDWRadii(int i){
	int atno = atomArray[i].getAtno();	//atoms atomic number
	// Elements missing from the table fall back to 2.0 Angstrom.
	if(VDWRadii[atno] == 0.0d){
	    return 2.0d;
	}

	if(atno == 6){	//C
	    int nh = getHc(i);	//numbers of bonded hydrogens
	    // Non-aromatic carbon: a carbonyl-type carbon becomes 1.72, a saturated CH2 becomes 1.9,
	    // and other carbons keep the table value 1.8.
	    if(!isArA(i)){	//is atom 'i' aromatic
		if(isUnsaturated(i)){
		    if(isCarbonyl(i)){
			return 1.72d;
		    }
		}
		else{
		    if(nh == 2){
			return 1.9d;
		    }
		}
	    }
	}
	else if(atno == 8){
	    if(!isArA(i)){	//O aliphatic
		if(isKeto(i)){
		    return 1.7d;
		}
	    }
	}
	else if(atno == 7){	//N
	    if(!isArA(i)){
		int nh = getHc(i);	//numbers of bonded hydrogens
		if(nh == 3 || nh == 2){
		    return 1.6d;
		}
	    }
	}

	return VDWRadii[atno];
    }


    /**
     * Despite the name this also matches C=S and any bond order of two or more, including triple
     * bonds.
     */
    private boolean isCarbonyl(int atIdx){	//whether it is multiply bonded to O or S
	int neighbour;
	int atno;
	for(int i = 0; i < cHtab[atIdx].length; i++){
	    neighbour = cHtab[atIdx][i];
	    if(neighbour < atomCount){
		if(molCopy.getBond(bHtab[atIdx][neighbour]).getType() >= 2){
		    atno = atomArray[neighbour].getAtno();
		    if((atno == 16) || (atno == 8)){
			return true;
		    }
		}
	    }
	}
	return false;
    }

    private boolean isDBonded(int atIdx){
	return isKeto(atIdx);
    }
    private boolean isKeto(int atIdx){	//has a bond of order two or higher
	int neighbour;
	for(int i = 0; i < cHtab[atIdx].length; i++){
	    neighbour = cHtab[atIdx][i];
	    if(neighbour < atomCount){
		if(molCopy.getBond(bHtab[atIdx][neighbour]).getType() >= 2){
		    return true;
		}
	    }
	}
	return false;
    }

    private void setVDWRadii(){	//indexed by atomic number, 0.0 if unknown
	// Indexed by atomic number; 150 slots cover every atomic number, and unset entries stay 0.0,
	// which getVDWRadii treats as unknown.
	int length = 150;

	VDWRadii = new double[length];
	for(int i = 0; i < VDWRadii.length; i++){
	    VDWRadii[i] = 0.0;
	}
	VDWRadii[47] = 1.72; //Ag
	VDWRadii[18] = 1.88; //Ar
	VDWRadii[33] = 1.85; //As
	VDWRadii[79] = 1.66; //Au
	VDWRadii[35] = 1.85; //Br
	VDWRadii[6] = 1.8;  //C
	VDWRadii[48] = 1.58; //Cd
	VDWRadii[17] = 1.75; //Cl
	VDWRadii[29] = 1.4;  //Cu
	VDWRadii[9] = 1.47;  //F
	VDWRadii[31] = 1.87; //Ga
	VDWRadii[1] = 1.1;   //H
	VDWRadii[2] = 1.4;   //He
	VDWRadii[80] = 1.55; //Hg
	VDWRadii[53] = 1.98; //I
	VDWRadii[49] = 1.93; //In
	VDWRadii[19] = 2.75; //K
	VDWRadii[36] = 2.02; //Kr
	VDWRadii[3] = 1.82;  //Li
	VDWRadii[12] = 1.73; //Mg
	VDWRadii[7] = 1.55;  //N
	VDWRadii[11] = 2.27; //Na
	VDWRadii[10] = 1.54; //Ne
	VDWRadii[28] = 1.63; //Ni
	VDWRadii[8] = 1.52;  //O
	VDWRadii[15] = 1.8;  //P
	VDWRadii[82] = 2.02; //Pb
	VDWRadii[46] = 1.63; //Pd
	VDWRadii[78] = 1.72; //Pt
	VDWRadii[16] = 1.8;  //S
	VDWRadii[34] = 1.9;  //Se
	VDWRadii[14] = 2.1;  //Si
	VDWRadii[50] = 2.17; //Sn
	VDWRadii[52] = 2.06; //Te
	VDWRadii[81] = 1.96; //Tl
	VDWRadii[92] = 1.86; //U
	VDWRadii[54] = 2.16; //Xe
	VDWRadii[30] = 1.39; //Zn
    }

    private double getHyDrogenCorrection(){
	double val = 0.0d;
	for(int i = 0; i < atomCount; i++){
	    if(molCopy.getAtom(i).getAtno() == 1){	//is H
		val += getHCorrection(i);
	    }
	}
	return val;
    }

    private double getHCorrection(int atIdx){
	// Uses the first neighbour; assumes a hydrogen has at least one neighbour.
	int attachedAtom = cHtab[atIdx][0];
	int atNumAttachedA = molCopy.getAtom(attachedAtom).getAtno();
	if(isArA(attachedAtom)){
	    return -5.0d;
	}	
	else if(inRing[attachedAtom]){
	    return -5.0d;
	}
	else if(isDBonded(attachedAtom)){
	    return -5.0d;
	}
	else{
	    if(isCSegment(attachedAtom)){
		return -2.6d;
	    }
	    else{
		return -10.5d;
	    }
	}

    }

    /**
     * Every path returns true unless a heteroatom or an unsaturated carbon neighbour is found; the
     * hydrogen count does not change the result.
     */
    private boolean isCSegment(int i){	//CH2, CH3 with no heteroatom on neighbour atom
	int h = 0;
	int neighbour;
	for(int j = 0; j < cHtab[i].length; j++){
	    neighbour = cHtab[i][j];
	    if(isHeteroNBExist(i)){	//is any heteroatom as neighbour
		return false;
	    }
	    if(getSymbol(neighbour).equals("H")){
		h++;
	    }
	}

	if(h == 4){
	    return true;	//CH2 is not distinguished yet
	}

	return true;	//CH3
    }

    private boolean isHeteroNBExist(int i){	//hydrogen neighbours are ignored
	int neighbour;
	for(int j = 0; j < cHtab[i].length; j++){
	    neighbour = cHtab[i][j];	//neighbour of atom i
	    if(getSymbol(neighbour).equals("C")){
		// A carbon with fewer than four neighbours in the table is taken as unsaturated.
		if(cHtab[neighbour].length < 4){	//unsaturated carbon
		    return true;
		}
	    }
	    else if(!getSymbol(neighbour).equals("H")){	//heteroatom
		return true;
	    }
	}
	return false;
    }


    /**
     * Per-atom weighting factor in the overlap formula; it depends on element, hybridisation and
     * hydrogen count. Carbon with no hydrogens that is neither aromatic nor unsaturated falls
     * through to the 1.0 default.
     */
    private double getPi(int atIdx){
	String symbol = getSymbol(atIdx);
	int nh;

	if(symbol.equals("C")){
	    if(isArA(atIdx)){
		return 1.073d;
	    }
	    else if(isUnsaturated(atIdx)){	//unsaturated C
		return 1.554d;
	    }
	    else{
		nh = getHc(atIdx);	//numbers of bonded hydrogens
		if(nh == 1){
		    return 1.276d;
		}
		else if(nh == 2){
		    return 1.045d;
		}
		else if(nh == 3){
		    return 0.880d;
		}
	    }
	}
	else if(symbol.equals("O")){
	    if(getHc(atIdx) != 0){	//H bonded to O
		return 1.080d;
	    }
	    
	    if(isUnsaturated(atIdx)){	//multiply bonded O
		return 0.926d;
	    }
	    else{			//ether or ester O
		return 0.922d;
	    }
	}
	else if(symbol.equals("N")){
	    //group codes assigned by PolarGroups
	    if((pg.carboxy[atIdx] == 200) ||
	       (pg.carboxy[atIdx] == 500) ||
	       (pg.carboxy[atIdx] == 800) ||
	       (pg.carboxy[atIdx] == 1600) ||
	       (pg.carboxy[atIdx] == 1500) ||
	       (pg.carboxy[atIdx] == 600) ||
	       (pg.carboxy[atIdx] == 1200) ||
	       (pg.carboxy[atIdx] == 1300) ||
	       (pg.carboxy[atIdx] == 400)){
		return 1.028d;
	    }
	    nh = getHc(atIdx);	//numbers of bonded hydrogens
	    if((nh == 2) || (nh == 3)){
		return 1.215d;
	    }
	    return 1.028d;
	}
	else if(symbol.equals("S")){	//assumed sp3
	    return 1.121d;
	}
	else if(symbol.equals("H")){
	    if(isPolarHydrogen(atIdx)){
		return 1.128d;
	    }
	    else{
		return 1.000d;
	    }
	}
	return 1.000d;
    }

    private boolean isPolarHydrogen(int atIdx){
	int attachedAtom;

	attachedAtom = cHtab[atIdx].length > 0 ? cHtab[atIdx][0] : -1;
	//alone hydrogen is not polar
	if(attachedAtom != -1){
	    MolAtom ma = molCopy.getAtom(attachedAtom);
	    double electroneg = MolAtom.electronegOf(ma.getAtno());
	    //atomic charge is different from 0.0
	    if(ma.getCharge() != 0){
		return true;
	    }
	    //hydrogen is bonded to electronegative atom
	    if(Math.abs(electroneg/10.0d - 2.2) > 0.5){
		return true;
	    }
	    //hydrogen is bonded to alpha position of electron withdrawing group
	    if(getHc(attachedAtom) == 3){	//check methyl group
		if(isAlphaEWD(attachedAtom)){
		    return true;
		}
	    }
	}

	return false;
    }

    private boolean isAlphaEWD(int atIdx){	 
	for(int i = 0; i < cHtab[atIdx].length; i++){
	    if(isEWD(cHtab[atIdx][i])){
		return true;
	    }
	}
	return false;
    }

    private boolean isEWD(int i){	//is electron withdrawing group
	if(getSymbol(i).equals("H")){
	    return false;
	}

	//group codes assigned by PolarGroups
	switch(pg.carboxy[i]){
	case 1:
	    return true;
	case 2:
	    return true;
	case 100:
	    return true;
	case 200:
	    return true;
	case 400:
	    return true;
	case 500:
	    return true;
	case 600:
	    return true;
	case 700:
	    return true;
	case 800:
	    return true;
	case 1200:
	    return true;
	case 1300:
	    return true;
	case 1400:
	    return true;
	case 1700:
	    return true;
	default:
	    return false;
	}
    }


    private int getHc(int atIdx){
	int nh = 0;
	for(int i = 0; i < cHtab[atIdx].length; i++){
	    if(getSymbol(cHtab[atIdx][i]).equals("H")){
		nh++;
	    }
	}
	return nh;
    }

    private boolean isUnsaturated(int atIdx){
	int neighbour;
	for(int i = 0; i < cHtab[atIdx].length; i++){
	    neighbour = cHtab[atIdx][i];
	    if(neighbour < atomCount){
		if(molCopy.getBond(bHtab[atIdx][neighbour]).getType() >= 2){
		    return true;
		}
	    }
	}
	return false;
    }


    /**
     * Gives 0.8875 for bonded pairs and 0.3516 for all other overlapping pairs.
     */
    private double getPij(int i, int j){
	for(int k = 0; k < cHtab[i].length; k++){
	    if(cHtab[i][k] == j){	//pairwise
		return 0.8875d;
	    }
	}
	return 0.3516d;
    }

    private double getDistance(int i, int j){
	double distance = 0.0d;
	double x = xyz[i][0] - xyz[j][0]; 
	double y = xyz[i][1] - xyz[j][1]; 
	double z = xyz[i][2] - xyz[j][2]; 
	distance = x*x + y*y + z*z;
	distance = Math.sqrt(distance);
	return distance;
    }

    private double getBij(int i, int j){
	double Ri;
	double RiWj = 0.0d;
	double Rj;
	double bij = 0.0d;	//to decide the overlap of atoms i and j
	double dij = getDistance(i, j);
	double Ri0j = 0.0d;	// = Ri+Rj

	//give back the correct radius of atom i and j
	Ri = getVDWRadii(i);
	Rj = getVDWRadii(j);
	
	Ri0j = Ri + Rj;
	RiWj = Ri0j + 2.0 * Rprob;

	// The spheres of radius Ri+Rprob and Rj+Rprob do not touch. Example with Ri=Rj=1.8 and
	// Rprob=1.4: the limit is 6.4 Angstrom.
	if(dij > RiWj){	//cansidering i and j atoms to be independents
	    return 0.0d;
	}
	else{
	    // Spherical-cap area of i buried by j. Coincident atoms (dij = 0) would divide by zero.
	    bij = 3.141593 *(Ri + Rprob) * (RiWj-dij) * (1.0 + (Rj - Ri) / dij);
	    return bij;
	}
    }

 
 
    private void calcAtomicSASA(){
	double Si;
	double bij;
	double gamma;
	double product;
	for(int i = 0; i < atomCount; i++){
	    Si = getSi(i);
	    product = 1.0d;
	    for(int j = 0; j < atomCount; j++){
		bij = 0.0d;
		gamma = 1.0d;
		if(i != j){
		    bij = getBij(i, j);
		}
		if(bij > 0.0d){
		    // Multiplies the atom's full sphere area by one factor below 1 for each overlapping
		    // neighbour. The factor can become negative when the overlap is large.
		    gamma = (1.0d - getPi(i)*getPij(i,j)*bij / getSi(i)); 
		    product *= gamma;
		}
	    }
	    aSA[i] = Si * product;
	}
    }

    /**
     * Gives back the surface area of a single atom
     *
     * @param i atom index i
     * @return surface are of atom i
     */
    private double getSi(int i){
	double RW;
	RW = getVDWRadii(i) + Rprob;
	// Area of the probe-expanded sphere. Example: carbon at 1.8 with a 1.4 probe gives 4π·3.2² ≈
	// 128.7 Å².
	return 4.0d*3.141593*(RW*RW);
    }

    private void setGroups(Molecule molecule){
	pg = new PolarGroups(molecule);
	pg.setGroups();	//assigns codes to atoms based on their polarity
    }


    /**
     * Indices at or beyond atomCount map to "H".
     */
    public String getSymbol(int atIdx){
	if(atIdx >= atomCount){
	    return "H";
	}
	else{
	    return aSymbol[atIdx];
	}
    }

 
    /**
     * Returns TRUE for aromatic atoms
     */
    protected boolean isArA(int atIdx){
	if(atIdx >= atomCount){
	    return false;
	}
	else{
	    return isArom[atIdx];
	}
    }

    private boolean calc3DCoordinates(){
        atomCount = molCopy.getAtomCount();
	boolean cleanError = false;
	// Coordinates are generated only for 0D or 2D input; a failed clean marks the run as critical.
	if(molCopy.getDim() <= 2 && !Cleaner.clean(molCopy, 3, 
					  "S3")){
	    cleanError = true;
	}
	atomArray = molCopy.getAtomArray();
	xyz = new double[atomCount][3];
	for(int i = 0; i < atomCount; i++){
	    xyz[i][0] = atomArray[i].getX();
	    xyz[i][1] = atomArray[i].getY();
	    xyz[i][2] = atomArray[i].getZ();
	}
	chg.setCriticalErrorFlag(cleanError);
	return cleanError;
    }

    private void hydrogenize(){
        // Hydrogens are added only when implicit ones exist, so already explicit hydrogens are
        // never duplicated.
        if(molCopy.getImplicitHcount() == 0){
            return;
        }
        Hydrogenize.addHAtoms(molCopy, null, 1); 
    }

}
