package beldetia.calculations;

import beldetia.struc.Molecule;

/**
 * Contains results of the logp calculation
 */
public class LogPResult {

    private final Molecule molecule;
    private double logP;
    /**
     * Starts as an empty array, so results without increments give zero length and never null.
     */
    private double[] atomicIncrements = new double[0];
    private double structuralIncrement;

    public LogPResult(Molecule mol) {
        this.molecule = mol;
    }

    /**
     * returns the target molecule
     * @return Molecule
     */
    public Molecule getMolecule() {
        return molecule;
    }

    protected void setLogP(double logP) {
        this.logP = logP;
    }

    /**
     * returns the computed logp
     * @return double
     */
    public double getLogP() {
        return logP;
    }

    /**
     * Stores the array reference as given.
     */
    protected void setIncrements(double[] atomicIncrements, double structuralIncrement) {
        // Entries are in input atom order and may be NaN for atoms lost during standardization.
        this.atomicIncrements = atomicIncrements;
        this.structuralIncrement = structuralIncrement;
    }

    /**
     * returns atomic-level increments
     * @return double[]
     */
    public double[] getAtomicIncrements() {
        return atomicIncrements;
    }

    /**
     * returns the structure increment
     * @return double
     */
    public double getStructuralIncrement() {
        return structuralIncrement;
    }
}
