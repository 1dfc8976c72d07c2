/*
 * Replaces outside code that cannot be had: beldetia.marvin.modelling.mm.mmff94.MMFF94, the
 * MMFF94 force field. Energy and minimisation are handed on to OpenChemLib's ForceFieldMMFF94
 * (through the clean engine's OclBridge); minimised coordinates are written back into the
 * molecule. Energies in kcal/mol.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.calculations.clean.OclBridge;
import beldetia.struc.Molecule;
import com.actelion.research.chem.forcefield.mmff.ForceFieldMMFF94;

public class MMFF94 {
    private Molecule mol;
    private OclBridge bridge;
    private ForceFieldMMFF94 ff;

    public MMFF94() {
    }

    /**
     * Sets up the force field for the molecule at its current coordinates; any earlier state is
     * dropped.
     * @return false when the molecule is not 3D, has implicit hydrogens or cannot be typed
     */
    public boolean init(Molecule mol) {
        this.mol = null;
        ff = null;
        if (mol.getDim() != 3 || mol.getImplicitHcount() > 0) {
            return false;
        }
        try {
            bridge = new OclBridge(mol);
        } catch (RuntimeException e) {
            return false;
        }
        ff = OclBridge.forceField(bridge.mol);
        this.mol = mol;
        return ff != null;
    }

    /**
     * Minimises the energy and writes the coordinates back into the molecule.
     * @return false without a successful init or when the energy is not finite
     */
    public boolean optimize() {
        if (ff == null) {
            return false;
        }
        ff.minimise();
        bridge.writeBack(mol, ff.getCurrentPositions());
        return Double.isFinite(ff.getTotalEnergy());
    }

    /** @return the energy at the current coordinates, NaN without a successful init */
    public double getEnergy() {
        return ff == null ? Double.NaN : ff.getTotalEnergy();
    }
}
