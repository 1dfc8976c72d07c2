/*
 * Computes per-atom polarizability parameters for a molecule by dispatching on atomic number to
 * element rules. Each rule picks an entry of the APOL table from the atom's connection count, its
 * aromaticity and codes returned by Charge, and may scale that entry by the atom's total charge.
 * Every rule returns a triple {alfa_a, atomic number, alfa_h}, where alfa_h is mostly
 * 4·alfa_a²/atno. The input molecule is standardized lazily on first use, and one Charge object is
 * built and run on the standardized molecule and then reused. Results are cached per atom index
 * unless charge scaling is on, and the public entry points first run errorCheck, which throws if
 * Charge flagged a critical error.
 */
package beldetia.calculations;

import beldetia.formats.MolExporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.IOException;

public class AtomPolarizability {

    /**
     * The molecule as given; errorCheck exports it for its message, while every atom lookup goes
     * through the standardized molecule.
     */
    protected final Molecule originalMolecule;
    /**
     * Null until the first getStandardizedMolecule call, which fills it and reuses it from then
     * on.
     */
    protected Molecule standardizedMolecule = null;

    /**
     * Null until getCharge first runs, so code that reads this field directly must call getCharge
     * or errorCheck before it.
     */
    protected Charge charge;  
    protected boolean isMolStandardized = false;

    /**
     * Base polarizability table; the element rules choose the index, e.g. 19 for a one-connection
     * atno 16 or 34 atom, or 16 for atno 15.
     */
    protected final double[] APOL = { 0.314, 1.294, 1.428, 1.800, 1.393, 1.435, 1.262, 1.220, 1.304, 1.290, 1.216, 1.099, 1.046,
                                      3.130, 5.577, 8.820, 3.000, 3.496, 2.982, 3.967, 1.290, 1.290, 3.500, 1.320, 1.380,
                                      1.470, 1.333, 1.320, 1.150, 1.250, 1.300, 1.250, 1.316, 3.500 };


    /**
     * When true, the halogen, sulfur and carbon rules scale their table value by total charge, and
     * the cache is neither read nor written.
     */
    private boolean polCharge = false;

    /**
     * Per-atom cache of result triples, sized to the standardized atom count on the first
     * getFromCache call made while polCharge is false; a null row means not yet computed.
     */
    private double[][] atomPolarizability;


    public AtomPolarizability(Molecule mol) {
        this.originalMolecule = mol;
    }

    /**
     * Returns alfa_h, index 2 of the triple; an invalid molecule throws before any lookup, and a
     * null atomIdx throws NullPointerException when it is unboxed.
     */
    public double calculate(Integer atomIdx) throws CalculationException {
        errorCheck();
        double[] parameters = getAtomPolarizability(atomIdx, polCharge, getCharge());
        return parameters[2];
    }

    /**
     * Forces the lazy Charge calculation through getCharge; if that sets the critical-error flag,
     * it throws with the original molecule as SMILES, or with a bare period when the export fails.
     */
    private void errorCheck(){
        if (getCharge().getCriticalErrorFlag()) {
            String molStr = null;
            try {
                molStr = ": " + MolExporter.exportToFormat(originalMolecule, "smiles");
            } catch (IOException e) {
                molStr = ".";
            }

            throw new CalculationException("Invalid molecule for polarizibility calculation" + molStr);
        }

    }

    /**
     * Public callers get the standardized form, created on first call; getOriginalMolecule returns
     * the input as given.
     */
    public Molecule getMolecule() {
        return getStandardizedMolecule();
    }

    protected Molecule getStandardizedMolecule() {
        if (standardizedMolecule == null) {
            standardizedMolecule = createStandardizedMolecule(originalMolecule);
        }
        return standardizedMolecule;
    }

    public Molecule getOriginalMolecule() {
        return originalMolecule;
    }

    /**
     * Uses a new MolStandardizer each call; if calculate returns null, the field stays null and
     * the next getStandardizedMolecule call standardizes again.
     */
    protected Molecule createStandardizedMolecule(Molecule mol) throws CalculationException {

        MolStandardizer hs = new MolStandardizer();
        mol = hs.calculate(mol);
        return mol;
    }

    /**
     * Binds Charge to the standardized molecule before calcCharges, so the indices passed to its
     * getters match the atom indices used by the rules here.
     */
    protected Charge getCharge() {
        if (charge == null) {
            charge = new Charge();
            charge.setMolecule(getStandardizedMolecule());  
            charge.calcCharges();
        }
        return charge;
    }

    /**
     * Turning this on makes lookups bypass the cache; rows cached earlier are kept and served
     * again once it is turned off.
     */
    protected void setChargePolEffect(boolean polCharge){
        this.polCharge = polCharge;
    }


    /**
     * @return {alfa_a, atomicNumber, alfa_h}
     */
    protected double[] getAtomPolarizability(int atomIdx, boolean content, Charge chr) {

        // A cache hit returns the stored array itself; getFromCache returns null when polCharge is
        // on or the index is outside the atom range.
        double[] polParameter = getFromCache(atomIdx);
        if (polParameter != null) {
            return polParameter;
        }

        // an index past the last atom is treated as hydrogen
        int atno = (atomIdx < getStandardizedMolecule().getAtomCount()) ? getStandardizedMolecule().getAtom(atomIdx).getAtno() : 1;           
        // Atno 16 and 34 share one rule, and any atno not listed, e.g. 14, falls to the linear
        // default formula; nitrogen also receives the getCarboxy code for its own index.
        switch (atno) {
            case 1: // method for hydrogen
                polParameter = getHydrogenPolarizability();
                break;
            case 6:
                polParameter = getCarbonPolarizability(atomIdx, chr, content);
                break;
            case 7:
                polParameter = getNitrogenPolarizability(atomIdx, chr, chr.getCarboxy(atomIdx));
                break;
            case 8:
                polParameter = getOxigenPolarizability(atomIdx, chr);
                break;
            case 9:
                polParameter = getFluorPolarizability(atomIdx, content, chr);
                break;
            case 15:
                polParameter = getPhosphinePolarizability();
                break;
            case 16:
            case 34:
                polParameter = getSulfurPolarizability(atomIdx, chr, atno, content);
                break;
            case 17:
                polParameter = getChlorPolarizability(atomIdx, content, chr);
                break;
            case 35:
                polParameter = getBrominePolarizability(atomIdx, content, chr);
                break;
            case 53:
                polParameter = getIodinePolarizability(atomIdx, content, chr);
                break;
            default:
                polParameter = getDefaultPolarizability(atno);
        }

        // Stored only when polCharge is false and the index is in range, so the hydrogen triple
        // for an index past the last atom is rebuilt on each call.
        setCache(atomIdx, polParameter);
        return polParameter;
    }

    /**
     * Returns the polarizibility parameters for the atom.
     *
     * @param atomIdx
     * @return double[]{polarizibility, atomicNumber}
     */
    protected double[] getPolarizabilityParameter(int atomIdx){
        // errorCheck must come first: it calls getCharge, which fills the charge field read on the
        // next line.
        errorCheck();
        double[] parameters = getAtomPolarizability(atomIdx, polCharge, charge);
        // Returns a new two-element array {alfa_a, atomic number} and drops alfa_h.
        return new double[]{parameters[0], parameters[1]};
    }

    protected double[] getDefaultPolarizability(int atno) {
        double[] parameters = new double[3];

        // For example, atno 14 gives 0.1493·14 + 0.7130 = 2.8032 and alfa_h = 4·2.8032²/14 ≈
        // 2.245; atno 0 would make alfa_h +Infinity in double arithmetic.
        parameters[0] =  0.1493 * atno + 0.7130;
        parameters[1] = atno;
        parameters[2] = (4.0 * parameters[0] * parameters[0]) / atno;

        return parameters;
    }

    protected double[] getSulfurPolarizability(int atomIdx, Charge chr,
            int atno, boolean content) {

        MolAtom atom = this.getStandardizedMolecule().getAtom(atomIdx);
        double[] retval = new double[]{0.0, atno, 0.0};

        // Connection count is explicit bonds plus implicit hydrogens: one uses APOL[19], two use
        // APOL[18] or APOL[17] depending on aromaticity, three or four use APOL[33], and zero or
        // five or more fall back to APOL[17].
        switch (getBondCount(atom)) {
            case 1:
                if (content) {
                    // With q from getTotalCharge, the factor is 1 − 0.05·(−0.17 − q): q = 0.03
                    // gives 1.01 and 1.01·3.967 ≈ 4.007, while q = −0.17 leaves the table value
                    // unchanged.
                    retval[0] = (1.0 - 0.05 * (-0.17 - chr.getTotalCharge(atomIdx))) * APOL[19];
                } else {
                    retval[0] = APOL[19];
                }
                // alfa_h divides by the atno passed in, so an atno 34 atom gets the same alfa_a as
                // atno 16 but an alfa_h smaller by the factor 16/34.
                retval[2] = (4.0 * retval[0] * retval[0]) / atno;
                break;
            case 2:  // aromatic or not-aromatic

                if (atom.hasAromaticBond()) {
                    // aromatic
                    if (content) {
                        retval[0] = (1.0 - 0.05 * (-0.231 - chr.getTotalCharge(atomIdx))) * APOL[18];
                    } else {
                        retval[0] = APOL[18];
                    }
                    retval[2] = (4.0 * retval[0] * retval[0]) / atno;
                } else {
                    // not aromatic
                    if (content) {
                        if (this.hasAromaticNeighbour(atom)) {
                            retval[0] = (1.0 - 0.05 * (-0.131 - chr.getTotalCharge(atomIdx))) * APOL[17];
                        } else {
                            retval[0] = (1.0 - 0.05 * (-0.1968 - chr.getTotalCharge(atomIdx))) * APOL[17];
                        }
                    } else {
                        retval[0] = APOL[17];
                    }
                    retval[2] = (4.0 * retval[0] * retval[0]) / atno;
                }

                break;
            case 3:
            case 4: // hypervalent
                retval[0] = APOL[33];
                retval[2] = (4.0 * retval[0] * retval[0]) / atno;
                break;
            default:
                retval[0] = APOL[17];
                retval[2] = (4.0 * retval[0] * retval[0]) / atno;
        }

        return retval;
    }

    protected double[] getNitrogenPolarizability(int idx, Charge chr, int carboxy) {

        MolAtom atom = this.getStandardizedMolecule().getAtom(idx);
        int bcount = getBondCount(atom);
        int type = 0;
        double[] retval = new double[]{0.0, 7.0, 0.0};

        switch (bcount) {
            case 1:

                retval[0] = APOL[8];
                retval[2] = (4.0 * retval[0] * retval[0]) / 7.0;

                break;
            case 2:

                retval[0] = APOL[6];
                retval[2] = (4.0 * retval[0] * retval[0]) / 7.0;
                break;
            case 3:

                // The first matching test wins: the first five tests all give type 7, then an atom
                // charge of +1 gives 6, and any nitrogen neighbour gives 24 (implicit hydrogens
                // are not counted for atno 7); otherwise the type is 5.
                if (atom.hasAromaticBond()){
                    type = 7;
                } else if ((carboxy == 1300) || (carboxy == 100)) {
                    type = 7;
                } else if ((carboxy == 200) || (carboxy == 500)) {
                    type = 7;
                } else if (hasDelocableCarbonNeighbour(chr, atom)) {
                    type = 7;
                } else if (hasAromaticNeighbour(atom)) {
                    type = 7;
                } else if (atom.getCharge() == 1) {
                    type = 6;
                } else if (getNeighbourCountOf(atom, 7, false) > 0) {
                    type = 24;
                } else {
                    type = 5;
                }

                retval[0] = APOL[type];
                retval[2] = (4.0 * retval[0] * retval[0]) / 7.0;
                break;
            case 4:
                // Four connections use the fixed value 1.2 instead of a table entry, so alfa_h =
                // 4·1.44/7 ≈ 0.823.
                retval[0] = 1.2;
                retval[2] = (4.0 * retval[0] * retval[0]) / 7.0;
                break;
            default:
                retval[0] = APOL[5];
                retval[2] = (4.0 * retval[0] * retval[0]) / 7.0;
        }

        return retval;
    }

    /**
     * indexOf maps each carbon neighbour back to the standardized index that Charge was computed
     * for.
     */
    protected boolean hasDelocableCarbonNeighbour(Charge chr, MolAtom atom) {
        for (int i = 0; i < atom.getBondCount(); i++) {
            MolAtom nb = atom.getBond(i).getOtherAtom(atom);
            if ((6 == nb.getAtno()) &&
                    chr.isDelocable(this.getStandardizedMolecule().indexOf(nb))) {

                return true;
            }
        }
        return false;
    }

    protected double[] getOxigenPolarizability(int idx, Charge chr) {

        MolAtom atom = this.getStandardizedMolecule().getAtom(idx);
        int type = -1;
        int bcount = getBondCount(atom);
        double[] retval = new double[]{0.0, 8.0, 0.0};

        // Only one or two connections reach the table lookup; any other count returns the atno 8
        // default first, so type −1 is never used as an index.
        switch (bcount) {
            case 1:
                type = 10;
                // A −1 atom charge overrides every getCarboxy code; code 1 gives 32 only if the
                // single neighbour has at least two carbon neighbours that have an aromatic bond,
                // code 1300 or 100 gives 23, and any other code keeps 10.
                if (atom.getCharge() == -1) {
                    type = 20;
                } else {
                    if (chr.getCarboxy(idx) == 1) {
                        if (getNeighbourCountOf(atom.getBond(0).getOtherAtom(atom), 6, true) >= 2) {
                            type = 32;
                        } else {
                            type = 10;
                        }
                    } else if ((chr.getCarboxy(idx) == 1300) || (chr.getCarboxy(idx) == 100)) {
                        type = 23;
                    }
                }
                break;
            case 2:
                type = 9;
                // An aromatic bond takes precedence over the getCarboxy codes; code 900 gives 29
                // only when isWater is false, otherwise the type stays 9.
                if (atom.hasAromaticBond()) {
                    type = 11;
                } else if (chr.getCarboxy(idx) == 1100) {
                    type = 26;
                } else if (chr.getCarboxy(idx) == 300) {
                    type = 28;
                } else if (chr.getCarboxy(idx) == 900) {
                    if (!isWater(atom)) {
                        type = 29;
                    }
                }

                break;
            default:
                return this.getDefaultPolarizability(8);
        }

        retval[0] = APOL[type];
        retval[2] = (4.0 * retval[0] * retval[0]) / 8.0;
        return retval;
    }

    /**
     * Checks explicit bonds only, so an oxygen whose hydrogens are all implicit also returns true.
     */
    protected boolean isWater(MolAtom atom) {
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i).getOtherAtom(atom).getAtno() > 1) {
                return false;
            }
        }
        return true;
    }

    protected double[] getPhosphinePolarizability() {
        // 2.4 equals 4·3.000²/15, the usual alfa_h formula applied to APOL[16].
        return new double[]{APOL[16], 15.0, 2.4};  //special
    }

    protected double[] getIodinePolarizability(int idx, boolean content, Charge chr) {

        double[] retval = new double[]{0.0, 53.0, 0.0};
        MolAtom atom = this.getStandardizedMolecule().getAtom(idx);

          // The local APOL shadows the table field and holds this rule's single entry; the charge
          // factor is 0.25 next to an aromatic neighbour and 0.05 otherwise.
          double APOL = this.APOL[15];
        if (content) {
            if (this.hasAromaticNeighbour(atom)) {
                retval[0] = (1.0 - 0.25 * (-0.09 - chr.getTotalCharge(idx))) * APOL;
            } else {
                retval[0] = (1.0 - 0.05 * (-0.09 - chr.getTotalCharge(idx))) * APOL;
            }
        } else {
            retval[0] = APOL;
        }

        retval[2] = (4.0 * retval[0] * retval[0]) / 53.0;
        return retval;
    }

    protected double[] getBrominePolarizability(int idx, boolean content, Charge chr) {

        double[] retval = new double[]{0.0, 35.0, 0.0};
        MolAtom atom = this.getStandardizedMolecule().getAtom(idx);

          // Follows the iodine pattern with entry 14 and offset −0.0964.
          double APOL = this.APOL[14];
        if (content) {
            if (this.hasAromaticNeighbour(atom)) {
                retval[0] = (1.0 - 0.25 * (-0.0964 - chr.getTotalCharge(idx))) * APOL;
            } else {
                retval[0] = (1.0 - 0.05 * (-0.0964 - chr.getTotalCharge(idx))) * APOL;
            }
        } else {
            retval[0] = APOL;
        }

        retval[2] = (4.0 * retval[0] * retval[0]) / 35.0;
        return retval;
    }

    protected double[] getChlorPolarizability(int idx, boolean content, Charge chr) {

        double[] retval = new double[]{0.0, 17.0, 0.0};
        MolAtom atom = this.getStandardizedMolecule().getAtom(idx);

          // Follows the iodine pattern with entry 13 and offset −0.1303.
          double APOL = this.APOL[13];
        if (content) {
            if (this.hasAromaticNeighbour(atom)) {
                retval[0] = (1.0 - 0.25 * (-0.1303 - chr.getTotalCharge(idx))) * APOL;
            } else {
                retval[0] = (1.0 - 0.05 * (-0.1303 - chr.getTotalCharge(idx))) * APOL;
            }
        } else {
            retval[0] = APOL;
        }

        retval[2] = (4.0 * retval[0] * retval[0]) / 17.0;
        return retval;
    }

    protected double[] getFluorPolarizability(int idx, boolean content, Charge chr) {

        double[] retval = new double[]{0.0, 9.0, 0.0};
        MolAtom atom = this.getStandardizedMolecule().getAtom(idx);

          double APOL = this.APOL[12];
        if (content) {
            if (this.hasAromaticNeighbour(atom)) {
                // Unlike the other halogens, this case adds 0.1·(−0.1656 − q), so a more positive
                // q lowers alfa_a; for example, q = 0.0344 gives the factor 0.98.
                retval[0] = (1.0 + 0.1 * (-0.1656 - chr.getTotalCharge(idx))) * APOL;
            } else {
                retval[0] = (1.0 - 0.05 * (-0.2545 - chr.getTotalCharge(idx))) * APOL;
            }
        } else {
            retval[0] = APOL;
        }

        retval[2] = (4.0 * retval[0] * retval[0]) / 9.0;
        return retval;
    }

    protected double[] getHydrogenPolarizability() {
        // 0.394384 equals 4·0.314²/1, the formula value for APOL[0]; this triple is also returned
        // for indices past the last atom.
        return new double[]{APOL[0], 1.0, 0.394384};
    }

    protected double[] getCarbonPolarizability(int atomIdx, Charge chr, boolean content) {
        MolAtom atom = this.getStandardizedMolecule().getAtom(atomIdx);
        int atno = 6;


        double[] retval = new double[]{0.0, atno, 0.0};
        switch (getBondCount(atom)) {
            case 2:
                // APOL[30] needs getCarboxy code 400, no aromatic neighbour and no hydrogen,
                // explicit or implicit; every other two-connection carbon uses APOL[4].
                if ((chr.getCarboxy(atomIdx) == 400) && (!hasAromaticNeighbour(atom))) {
                    if (getNeighbourCountOf(atom, 1, false) == 0) { // no hydrogen neighbour
                        retval[0] = APOL[30];
                    } else {
                        retval[0] = APOL[4];
                    }
                } else {
                    retval[0] = APOL[4];
                }

                retval[2] = (4.0*retval[0]*retval[0])/atno;
                break;
            case 3:
                if (atom.hasAromaticBond()) {
                    if (content) {
                        // Charge scaling here adds 0.05·(−0.0622 − q); when three or more
                        // neighbours have an aromatic bond, the scaled value is replaced by
                        // APOL[3] if at least two of them are carbon, or by APOL[2] otherwise.
                        retval[0] = (1.0 + 0.05 * (-0.0622 - chr.getTotalCharge(atomIdx))) * APOL[2];
                    } else {
                        retval[0] = APOL[2];
                    }

                    if (getAromaticNeighbourCount(atom) >= 3) {
                        if (getNeighbourCountOf(atom, 6, true) >= 2) {
                            retval[0] = APOL[3];
                        } else {
                            retval[0] = APOL[2];
                        }
                    }

                } else if (hasAromaticNeighbour(atom) && chr.getCarboxy(atomIdx) == -1) {
                    // Reached only for a non-aromatic carbon bonded to an aromatic atom;
                    // getCarboxy code −1 picks APOL[25] and code 200 picks APOL[27].
                    retval[0] = APOL[25];
                } else if (hasAromaticNeighbour(atom) && chr.getCarboxy(atomIdx) == 200) {
                    retval[0] = APOL[27];
                } else {
                    retval[0] = APOL[2];
                }

                retval[2] = (4.0*retval[0]*retval[0])/atno;
                break;
            case 4:


                // getHConj 1 picks APOL[31], else APOL[1]; the constant 6.697744 is 4·1.294², the
                // formula numerator for APOL[1].
                retval[0] = APOL[(chr.getHConj(atomIdx) == 1) ? 31 : 1];
                retval[2] = (6.697744*1.0/atno);

                break;
            default:
                // Zero, one, or five or more connections.
                return getDefaultPolarizability(atno);
        }

        return retval;
    }

    /**
     * Returns false for any atom that has an aromatic bond itself, so only non-aromatic atoms
     * bonded to aromatic atoms are flagged.
     */
    protected boolean hasAromaticNeighbour(MolAtom atom) {
        if (atom.hasAromaticBond()) {
            return false;
        }

        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i).getOtherAtom(atom).hasAromaticBond()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With aromatic true, only neighbours that have an aromatic bond count and implicit hydrogens
     * never do; with atno 1 and aromatic false, implicit hydrogens are added, so a carbon with
     * three implicit H gives 3.
     */
    protected int getNeighbourCountOf(MolAtom atom, int atno, boolean aromatic) {

        int neighbours = 0;
        for (int i = 0; i < atom.getBondCount(); i++) {
            MolAtom nb = atom.getBond(i).getOtherAtom(atom);
            if ((aromatic && !nb.hasAromaticBond())) {
                continue;
            }
            if (nb.getAtno() == atno) {

                neighbours = neighbours + 1;
            }
        }
        
      if ((atno == 1) && !aromatic){
        neighbours = neighbours + atom.getImplicitHcount();            
      }
      
        return neighbours;
    }

    /**
     * A count of connections: for example, two explicit bonds plus one implicit hydrogen gives 3.
     */
    protected int getBondCount(MolAtom atom) {
        return atom.getBondCount() + atom.getImplicitHcount();
    }

    /**
     * Counts explicit neighbours of any element that have an aromatic bond; unlike
     * hasAromaticNeighbour, the atom's own bonds do not matter.
     */
    protected int getAromaticNeighbourCount(MolAtom atom) {

        int neighbours = 0;
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i).getOtherAtom(atom).hasAromaticBond()) {
                neighbours = neighbours + 1;
            }
        }
        return neighbours;
    }

    /**
     * Allocates the cache lazily, with one null row per standardized atom.
     */
    private double[] getFromCache(int idx){
        if (polCharge){
            return null; 
        }else if (atomPolarizability == null) {
            atomPolarizability = new double[getStandardizedMolecule().getAtomCount()][];
        }

        if (idx < 0 || idx >= atomPolarizability.length){
            return null;
        }
        return atomPolarizability[idx];
    }

    /**
     * Relies on getFromCache having allocated the array earlier in the same lookup; returns false
     * and stores nothing when polCharge is on or the index is out of range.
     */
    private boolean setCache(int atomIdx, double[] polarizability){
        if (polCharge){
            return false;
        }
        if (atomIdx < 0 || atomIdx >= atomPolarizability.length){
            return false;
        }
        atomPolarizability[atomIdx] = polarizability;
        return true;
    }

}
