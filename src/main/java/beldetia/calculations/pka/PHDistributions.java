package beldetia.calculations.pka;

import beldetia.struc.Molecule;

/**
 * Base result for a pH calculation. Distribution values are index-aligned with the species list of
 * the subclass.
 */
abstract class PHDistributions {
	protected final Molecule molecule;
	protected final double[] distributions;
	protected final double pH;
	protected final boolean largeModelUsed;

	/**
	 * Creates distribution for the species at their respective indices.
	 */
	public PHDistributions(Molecule molecule, double[] distributionValues, double pH, boolean isLarge) {
		this.molecule = molecule;
		// A null distribution array is stored as empty, so getDistributions never returns null.
		this.distributions =  distributionValues != null ? distributionValues : new double[0];
		this.pH = pH;
		this.largeModelUsed = isLarge;
	}

	public abstract Molecule getMajorMicrospecies();
	
	
	/**
	 * Returns distribution for the species in the list. Empty if no distributions were given.
	 */
	public double[] getDistributions() {
		// Returns the internal array itself, so changes made by a caller are visible to this
		// object.
		return distributions;
	}

	/**
	 * Returns distribution for the species at the given index. NaN, if the index is out of range.
	 */
	public double getDistribution(int idx) {
		// An out-of-range index returns NaN instead of throwing. This includes every index when no
		// distributions were given.
		if(idx < 0 || idx >= distributions.length){
			return Double.NaN;
		}
		return distributions[idx];
	}

	/**
	 * Get the input molecule.
	 */
	public Molecule getMolecule() {
		return molecule;
	}

	/**
	 * Get the pH used in the calculation.
	 */
	public double getPH() {
		return pH;
	}

	/**
	 * True if large model used in this calculation.
	 */
	public boolean isLargeModelUsed() {
		return largeModelUsed;
	}
	
	/**
	 * The size of the (micro)species list.
	 */
	public abstract int getCount();
		
}
