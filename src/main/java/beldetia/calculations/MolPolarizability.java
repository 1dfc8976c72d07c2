package beldetia.calculations;

import beldetia.struc.Molecule;

/**
 * Calculates the polarizability of a molecule using the Miller-Savchik
 * method. The result is expressed in Angstrom^3 units.</br>
 * 
 * @see MillerSavchikCharge
 */
public class MolPolarizability {

	
    /**
     * Calculate a molecule polarizability using the Miller-Savchik method.
     * @param mol the molecule to calculate.
     * @return the <tt>Double</tt> value of the calculated molecule polarizability.
     * @throws CalculationException 
     */
    public Double calculate(Molecule mol) throws CalculationException {
    	return calculate(new AtomPolarizability(mol));
    }

    
    /**
     * @param  atomPolarizability  An <tt>AtomPolarizability</tt> instance 
     * @return the molecule polarizability using the Miller-Savchik method.
     * @throws CalculationException if a calculation error occur.     
     */
    public static Double calculate(AtomPolarizability atomPolarizability) throws CalculationException {
    	
    	double[] sumCPAS = new double[3];
        double sumCharge = 0;
        int numberElectrons = 0;
        
        Molecule mol = atomPolarizability.getMolecule();
        
        // The charge effect stays on only for this sum and is reset afterwards. If the loop
        // throws, it stays on.
        atomPolarizability.setChargePolEffect(true);
        
        // The loop index counts implicit hydrogens as well as explicit atoms.
        int atomCount = mol.getAtomCount() + mol.getImplicitHcount();
        
        for ( int j = 0; j < atomCount; j++ ) {
            sumCPAS = atomPolarizability.getPolarizabilityParameter(j);
            sumCharge += sumCPAS[0];
            numberElectrons += sumCPAS[1];
        }
        atomPolarizability.setChargePolEffect(false);
        // Result is 4 * q^2 / N, where q is the summed first parameter and N is the electron
        // count. For example, q = 3 and N = 12 gives 4 * 9 / 12 = 3. With N = 0, the double
        // division gives Infinity or NaN.
        return (4 * sumCharge * sumCharge / numberElectrons);
    }
        
}
