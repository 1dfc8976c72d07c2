/*
 * Builds on AtomPolarizabilityPKa and replaces only the carbon rule, scaling two-, three- and
 * four-connection carbons by total charge with a factor of 3 whatever the content flag; aromatic
 * carbons with three or more aromatic neighbours take APOL[3] unscaled.
 */
package beldetia.calculations;

import beldetia.calculations.pka.AtomPolarizabilityPKa;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

class AtomPolarizabilityTautomter extends AtomPolarizabilityPKa {

    protected AtomPolarizabilityTautomter(Molecule molecule){
        super(molecule);
    }

    protected AtomPolarizabilityTautomter(Charge c) {
        super(c);

    }
    

    @Override
    protected double[] getCarbonPolarizability(int atomIdx, Charge chr, boolean content) {
        // Reads the field instead of calling getStandardizedMolecule, so it needs the field
        // already filled, as the base getAtomPolarizability does before it dispatches.
        MolAtom atom = this.standardizedMolecule.getAtom(atomIdx);
        int atno = 6;

        double[] retval = new double[]{0.0, atno, 0.0};
        switch (getBondCount(atom)) {
            case 2:               
                // For example, q = −0.0234 gives 1 + 3·(−0.1) = 0.7, so alfa_a = 0.7·1.393 ≈
                // 0.975.
                retval[0] = (1.0 + 3.0 * (-0.1234 - chr.getTotalCharge(atomIdx))) * APOL[4];                
                retval[2] = (4.0*retval[0]*retval[0])/atno;
                break;

            case 3:
                if (atom.hasAromaticBond() && (getAromaticNeighbourCount(atom) >= 3)) {
                    retval[0] = APOL[3];
                }else{
                    retval[0] = (1.0 + 3.0 * (-0.0622 - chr.getTotalCharge(atomIdx))) * APOL[2];                
                }
                retval[2] = (4.0*retval[0]*retval[0])/atno;
                break;
            case 4:
                retval[0] = (1.0 + 3.0 * (-0.053 - chr.getTotalCharge(atomIdx))) * APOL[1];                
                retval[2] = (6.697744*1.0/atno);
                break;
            default:
                return getDefaultPolarizability(atno);
        }

        return retval;
    }

    @Override
    protected double[] getPolarizabilityParameter(int atomIdx) {
        return super.getPolarizabilityParameter(atomIdx);
    }

}
