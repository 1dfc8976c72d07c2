package beldetia.calculations.pka;

import beldetia.struc.Molecule;

/**
 * Class storing the calculated distribution of macrospecies with the charge
 * state information. It is a pH dependent object storing molecule, macrospecies
 * number and charge, macrospecies distribution and major microspecies.
 */
public class MacrospeciesDistribution extends PHDistributions{

	final protected int[] macrospeciesCharge;
	final protected Molecule majorMs;

	public MacrospeciesDistribution(Molecule molecule, Molecule majorMs,
			int[] msCharge, double[] distrib, double pH, boolean possibleOverflowError) {
		super(molecule, distrib, pH, possibleOverflowError);
		// A null charge array becomes an empty one, so getCount returns 0 instead of throwing.
		this.macrospeciesCharge = (msCharge == null) ? new int[0] : msCharge;  
		this.majorMs = majorMs;
	}

	public int getMacrospeciesCharge(int index) {
		return macrospeciesCharge[index];
	}
	
	public int[] getMacrospeciesCharge(){
		return macrospeciesCharge;
	}

	@Override
	public int getCount() {
		return macrospeciesCharge.length;
	}
	
	/**
	 * Gets the major microspecies in the current pH.
	 * @return major microspecies.
	 */
	@Override
	public Molecule getMajorMicrospecies() {
		return majorMs;
	}

	/**
	 * Returns minimal of macrospecies charges.
	 * 
	 * @return Minimal charge value.
	 */
	public int getMinimalCharge() {
		// An empty charge array makes this throw ArrayIndexOutOfBoundsException.
		int min = macrospeciesCharge[0];
		for(int i = 1; i < macrospeciesCharge.length; i++) {
			if (macrospeciesCharge[i] < min) {
				min = macrospeciesCharge[i];
			}
		}
		return min;
	}

	/**
	 * Returns maximal of macrospecies charges.
	 * 
	 * @return Maximal charge value.
	 */
	public int getMaximalCharge() {
		// Same as getMinimalCharge: fails on an empty charge array.
		int max = macrospeciesCharge[0];
		for(int i = 1; i < macrospeciesCharge.length; i++) {
			if (macrospeciesCharge[i] > max) {
				max = macrospeciesCharge[i];
			}
		}
		return max;
	}

	/**
	 * Returns the distribution of the macrospecies with the given charge.
	 * 
	 * @param charge Given charge value.
	 * @return Distribution value, or NaN if no macrospecies has that charge.
	 */
	public double getDistributionOf(int charge) {
		// The charge array and the distribution array share indexes; with duplicate charges only
		// the first match is returned.
		for(int i = 0; i < macrospeciesCharge.length; i++) {
			if (macrospeciesCharge[i] == charge) {
				return distributions[i];
			}
		}
		return Double.NaN;
	}

}
