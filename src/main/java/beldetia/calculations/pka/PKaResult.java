package beldetia.calculations.pka;

import beldetia.calculations.pka.PKaCalculator.PKaCalculationType;
import beldetia.calculator.CalculatorLogger;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Contains the pKa values of a molecule. 
 */
public class PKaResult {
	/**
	 * The precision of pKa values. The comparison of pKa values will be within this tolerance.
	 */
	protected static double tolerance = 0.01;
	
	/** Error message. */
	private static final String INVALID_ATOM_INDEX = "Invalid atom index ";

	/** List of microscopic pKa values. */
	private Map<Integer, SinglePKaResult> microPKaResults;

	/** The list of macroscopic acidic pKa values in ascending order. */
	private List<SinglePKaResult> acidicPKaResults = new ArrayList<SinglePKaResult>();

	/** The list of macroscopic basic pKa values in descending order. */
	private List<SinglePKaResult> basicPKaResults = new ArrayList<SinglePKaResult>();

	/** The input molecule. */
	private final Molecule molecule;
	
	private transient CalculatorLogger logger;

	/**
	 * Constructs a pKa result object.
	 * @param molecule The input molecule.
	 */
	public PKaResult(Molecule molecule) {
		this.molecule = molecule;
	}
	
	/**
	 * @return The input molecule.  
	 */
	public Molecule getMolecule() {
		return molecule;
	}

	/**
	 * @param atomIndex The index of the atom. The index of the first atom is 0.
	 * @param type The pKa type.
	 * @return The stored pKa values of the given atom, or null if the atom index is invalid.
	 */
	public SinglePKaResult[] getpKaValues(int atomIndex, PKaCalculationType type) {
		// An out-of-range index is logged only when a logger is set, and returns null instead of
		// an empty array.
		if(atomIndex < 0 || atomIndex >= molecule.getAtomCount()) {
			if(logger != null) {
				logger.log(molecule, "pka", new String[]{INVALID_ATOM_INDEX + atomIndex});
			}
			return null;
		}
		
		if(PKaCalculationType.ACIDIC.equals(type)) {
			return getAtomicResults(atomIndex, acidicPKaResults);
		} else if(PKaCalculationType.BASIC.equals(type)) {
			return getAtomicResults(atomIndex, basicPKaResults);
		} else {
			final SinglePKaResult[] acidicList = getAtomicResults(atomIndex, acidicPKaResults);
			final SinglePKaResult[] basicList = getAtomicResults(atomIndex, basicPKaResults);
			final SinglePKaResult[] arrayToReturn = new SinglePKaResult[acidicList.length + basicList.length];
			System.arraycopy(acidicList, 0, arrayToReturn, 0, acidicList.length);
			System.arraycopy(basicList, 0, arrayToReturn, acidicList.length, basicList.length);
			return arrayToReturn;
		}
	}

	/**
	 * 
	 * @param atomIndex The index of the atom. The index of the first atom is 0.
	 * @param list The list to filter.
	 * @return The pKa values for the given atom filtered from the given list.
	 */
	private SinglePKaResult[] getAtomicResults(int atomIndex, List<SinglePKaResult> list) {
		List<SinglePKaResult> atomicList = new ArrayList<SinglePKaResult>();
		for(int i=0; i< list.size(); i++) {
			if(list.get(i).getIndex() == atomIndex) {
				atomicList.add(list.get(i));
			}
		}
		return atomicList.toArray(new SinglePKaResult[atomicList.size()]);
	}

	/**
	 * Returns a list of macroscopic pKa values.
	 * 
	 * @param type The type of the pKa values.
	 * @param maxCount The max number of the pKa values.
	 * @return The list of macroscopic pKa values.
	 */
	public SinglePKaResult[] getMacroPKaValues(PKaCalculationType type, int maxCount) {
		List<SinglePKaResult> list = new ArrayList<SinglePKaResult>();
		if(PKaCalculationType.ACIDIC.equals(type)) {
			for(int i=0; i< acidicPKaResults.size() && list.size()<maxCount; i++) { //ensure that the result list does not exceed the parameterized maximum 
				list.add(acidicPKaResults.get(i));
			}
		} 
		if(PKaCalculationType.BASIC.equals(type)) {
			for(int i=0; i< basicPKaResults.size() && list.size()<maxCount; i++) {//ensure that the result list does not exceed the parameterized maximum 
				list.add(basicPKaResults.get(i));
			}
		}
		return list.toArray(new SinglePKaResult[list.size()]);
	}
	
	/**
	 * Returns a pKa value.
	 * 
	 * @param atomIndex The index of the atom which has a microscopic pKa. The index of the first atom is 0.
	 * @return The pKa value with data on ionisation type belonging to the given atom or null if none is stored.
	 */
	public SinglePKaResult getPKa(int atomIndex){
		if(microPKaResults == null) {
			return null;
		}
		return microPKaResults.get(atomIndex);
	}
	
	/**
	 * Sets the given list of pKa values as a list of acidic pKa values and sorts the list in ascending order.
	 * The macroscopic pKa values must be in the given list.
	 * @param macroPKaValues The list of macroscopic pKa values.
	 * @param maxCount The maximum number of acidic pKa results
	 */
	void setAcidicPKaList(List<SinglePKaResult> macroPKaValues, int maxCount) {
		acidicPKaResults = new ArrayList<SinglePKaResult>();
		acidicPKaResults.addAll(macroPKaValues);
		//Sort the list in ascending order
		Collections.sort(acidicPKaResults, new Comparator<SinglePKaResult>() {
			public int compare(final SinglePKaResult o1, final SinglePKaResult o2) {
				return Double.compare(o1.getValue(), o2.getValue());
			}
		});
		//Remove from the results too many ones
		while(acidicPKaResults.size() > maxCount) {
			acidicPKaResults.remove(acidicPKaResults.size()-1);
		}
	}

	/**
	 * Sets the given list of pKa values as a list of basic pKa values and sorts the list in descending order.
	 * The macroscopic pKa values must be in the given list.
	 * @param macroPKaValues The list of macroscopic pKa values.
	 * @param maxCount The maximum number of basic pKa results
	 */
	void setBasicPKaList(List<SinglePKaResult> macroPKaValues, int maxCount) {
		basicPKaResults = new ArrayList<SinglePKaResult>();
		basicPKaResults.addAll(macroPKaValues);
		//Sort the list in descending order
		Collections.sort(basicPKaResults, new Comparator<SinglePKaResult>() {
			public int compare(final SinglePKaResult o1, final SinglePKaResult o2) {
				return Double.compare(o2.getValue(), o1.getValue());
			}
		});
		//Remove from the results too many ones
		while(basicPKaResults.size() > maxCount) {
			basicPKaResults.remove(basicPKaResults.size()-1);
		}
	}

	/**
	 * Sets the given list as list of microscopic pKa values.
	 *   
	 * @param significantPKaList The list of significant microscopic pKa values.
	 */
	void setSignificantPKaList(List<SinglePKaResult> significantPKaList) {
		microPKaResults = new HashMap<Integer, SinglePKaResult>();
		Iterator<SinglePKaResult> it = significantPKaList.iterator();
		while(it.hasNext()) {
			SinglePKaResult singleResult = it.next();
			microPKaResults.put(singleResult.getIndex(), singleResult);
		}
	}
	
	/**
	 * Sets a logger object.
	 *  
	 * @param logger The logger.
	 */
	void setLogger(CalculatorLogger logger) {
		this.logger = logger;
	}
	
	/**
	 * This class represents a single pKa result. 
	 */
	public static class SinglePKaResult {
		
		/** The index of the atom with the pKa. The index of the first atom is 0. */
		private final int index;
		
		/** The pKa value. */
		private final double value;
		
		/** The type of this pKa value. */
		private final PKaCalculationType type;
		
		/**
		 * Constructor.
		 * @param index The index of the atom with the pKa. The index of the first atom is 0.
		 * @param value The pKa value.
		 * @param type The type of this pKa value.
		 */
		public SinglePKaResult(int index, double value, PKaCalculationType type){
			this.index = index;
			this.value = value;
			this.type = type;
		}

		/**
		 * @return The index of the atom with the pKa. The index of the first atom is 0.
		 */
		public int getIndex() {
			return index;
		}

		/**
		 * @return The pKa value.
		 */
		public double getValue() {
			return value;
		}

		/**
		 * @return The type of this pKa value.
		 */
		public PKaCalculationType getType() {
			return type;
		}
		
		/**
		 * Checks equality of two objects.
		 * @param o The object to compare.
		 * @return true If the object to compare is a SinglePKaResult object and has the same parameters within the tolerance.
		 */
		public boolean equals(Object o) {
			if(o instanceof SinglePKaResult) {
				final SinglePKaResult tmp = (SinglePKaResult) o;
				return index == tmp.index && Math.abs(value - tmp.value) < PKaResult.tolerance && type.equals(tmp.type);
			}
			return false;
		}
		
		/**
		 * @return The hash code to represent this object
		 */
		public int hashCode() {
			return 103 * index + (int) (value*13) + type.hashCode();
		}
		
		/**
		 * @return The string representation of this object.
		 */
		public String toString() {
			return "[ index: " + index + ", value: " + value + " type: " + type + "]";
		}
	}
}
