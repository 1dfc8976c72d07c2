package beldetia.calculations.pka;

import beldetia.struc.Molecule;

public class MicrospeciesDistribution extends PHDistributions {
	private final Molecule[] microspecies;
	private final Molecule majorms;

	/**
	 * A null microspecies array is stored as an empty array, so getCount is always defined.
	 */
	MicrospeciesDistribution(Molecule molecule, Molecule majorms, Molecule[] microspecies, double[] distr, double pH, boolean usedLargeModel) {
		super(molecule, distr, pH, usedLargeModel);
		this.microspecies = microspecies == null ? new Molecule[0] : microspecies;
		this.majorms = majorms;
	}

	/**
	 * Returns null when no pH was given, even if a major microspecies was stored.
	 */
	public Molecule getMajorMicrospecies() {
		if(!Double.isNaN(pH))
			return this.majorms;
		return null;
	}
	
	public int getCount() {
		return microspecies.length;
	}
	
	/**
	 * Returns the list of microspecies. Empty list, if a large computation model is used.
	 */
	public Molecule[] getMicrospecies() {
		// Large-model results hold macrospecies data, so no microspecies are exposed.
		if(largeModelUsed)
			return new Molecule[0];
		return microspecies;
	}
	
	/**
	 * Returns microspecies at a given index. Null, if a large computation model is used or the index is out of range.
	 */
	public Molecule getMicrospecies(int idx) {
		if(largeModelUsed || idx < 0 || idx >= microspecies.length)
			return null;
		return microspecies[idx];
	}
}
