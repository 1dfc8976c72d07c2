/*
 * Computes the protonation states of a molecule at a given pH, either as a list of microspecies
 * with their distributions or, for molecules with many ionizable sites, as macrospecies
 * distributions keyed by charge. calculate validates and standardizes the input and runs an
 * Ionizer limited to maxIonCountForMicroModel ions. It uses the small microspecies model unless
 * large models are enabled and the Ionizer reports an overflow, in which case PKaLargeModel is
 * used. Both paths apply the same percentLimit and limit cut-offs and attach a major microspecies.
 * The Builder holds all settings, which the calculator copies into final fields, and the static
 * helpers wrap common Builder configurations.
 */
package beldetia.calculations.pka;

import beldetia.calculator.CalculatorBuilder;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.Command;
import beldetia.calculator.Parameter;
import beldetia.calculator.ProgressableCalculator;
import beldetia.formats.MolExporter;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Calculate the microspecies or the major microspecies of a molecule for a given pH.
 * 
 * Calculate the major microspecies:
 * <pre>
 * {@code
 * Molecule molecule = MolImporter.importMol("CCCCCCOC1=CC=CC=C1C(=O)NCCC3=CC=C(S(=O)(=O)NC(=O)NC2CCCCC2)C=C3");
 * Molecule maxrms = MicrospeciesCalculator.calcMajorMicospecies(molecule, 7.4);
 *}
 * </pre>
 * 
 * Calculate the distributions at the pH:
 * <pre>
 * {@code
 * Molecule molecule = MolImporter.importMol("CCCCCCOC1=CC=CC=C1C(=O)NCCC3=CC=C(S(=O)(=O)NC(=O)NC2CCCCC2)C=C3");
 * double[] distributions = MicrospeciesCalculator.calcDistributions(molecule, 7.4);
 *}
 * </pre>
 */
public class MicrospeciesCalculator extends ProgressableCalculator<Molecule, PHDistributions> {
	
    /**
     * Pairs a macrospecies distribution value with its charge, so that sorting and trimming in
     * cutByLimit keep the two arrays aligned.
     */
    static class MacrospeciesEntry {
   	 double distribution;
   	 int charge;
   	 public MacrospeciesEntry(double distribution, int charge) {
		super();
		this.distribution = distribution;
		this.charge = charge;
   	 }
   	 
    }
    
    /**
     * Used both by the static helpers, which reject NaN pH up front, and by the large model path,
     * which cannot run without a pH.
     */
    private static final String PHSET_ERROR_MSG = "Macrospecies cannot be calculated without setting pH";

    public static final int DEFAULT_MICROSPECIES_LIMIT = 256;

    private final double pH;
    private final String format;
    private final String property;
    private final boolean considerTautomerization;
    private final beldetia.calculator.CalculatorLogger logger;
    private final int limit;
    /**
     * Passed to Ionizer.setMaxIons; the Ionizer's overflow status against this cap decides whether
     * calculate may switch to the large model.
     */
    private final int maxIonCountForMicroModel;
    private final boolean useLargeModel;
    /**
     * Distribution threshold; entries below it are dropped in both models, and the values are
     * compared directly against the distribution numbers.
     */
    private final double percentLimit;

    /**
     * Copies every Builder setting, so later changes to the Builder do not affect an already built
     * calculator.
     */
    MicrospeciesCalculator(Builder builder) {
        pH = builder.pH;
        considerTautomerization = builder.considerTautomerization;
        format = builder.format;
        property = builder.property;
        logger = builder.logger;
        limit = builder.limit;
        maxIonCountForMicroModel = builder.maxIonCountForDefaultModel;
        useLargeModel = builder.useLargeModel;
        percentLimit = builder.percentLimit;
	}

	public CalculatorFormatter getFormatter() {
   		return new CalculatorFormatter() {
   			protected String convertSingle(Object o) {
   				// A null format falls back to SMILES for single molecule output.
   				String fmt = MicrospeciesCalculator.this.format == null ? "smiles" : MicrospeciesCalculator.this.format;

   				if( o instanceof Molecule ) {
   					try {
   						return MolExporter.exportToFormat((Molecule)o, fmt);
   					} catch( IOException e ) {
   						if( MicrospeciesCalculator.this.logger != null )
   							MicrospeciesCalculator.this.logger.log((Molecule)o,
   							                "",
   							                new String[] { "Result cannot converted to " + MicrospeciesCalculator.this.format +
   							                                " format" });

   						// Export failures are logged when a logger exists and yield an empty
   						// string instead of an exception.
   						return "";
   					}
   				} else {
   					return super.convertSingle(o);
   				}
   			}

   			public FormattedResult convert(Object o) {
   				if( o instanceof MicrospeciesDistribution ) {
   					Molecule[] mSpKeys = ((MicrospeciesDistribution)o).getMicrospecies();

   					// Without a format, all microspecies are fused into the first one and written
   					// as a single multi-fragment molecule; with a format, the array is handed to
   					// FormattedResult as separate molecules.
   					if( MicrospeciesCalculator.this.format == null ) {
   						Molecule mol = mSpKeys[0];

   						for(int i = 1; i < mSpKeys.length; i++)
   							mol.fuse(mSpKeys[i]);

   						return super.convert(mol);
   					} else {
						return new FormattedResult(mSpKeys, MicrospeciesCalculator.this.format);
   					}
   				} 				
   				// Any other result is converted by the base formatter with a newline separator,
   				// and this field stays set on the formatter instance.
   				separator = "\n";
				return super.convert(o);
   			}

   			public boolean needHeader() {
   				// A header is requested only for the default output, where the microspecies are
   				// fused into one molecule.
   				return MicrospeciesCalculator.this.format == null;
   			}
   		};
   	}

   	public double getPH() {
   		return pH;
   	}

   	public String getFormat() {
   		return format;
   	}

   	public String getProperty() {
		// Only the default tag is rewritten, and only when a pH is set: the "..." placeholder is
		// replaced by the pH as rendered by getFormatter. A custom tag or a NaN pH returns the tag
		// unchanged.
		if("DISTR[pH=...]".equals(property) && !Double.isNaN(getPH())) 
			return property.replace("...", getFormatter().format(Double.valueOf(getPH())).toString());
		return property;
	}

   	public boolean isTautomerizationConsidered() {
   		return considerTautomerization;
   	}

   	public List<CalculatorInputValidator.CalculatorError> check(Molecule input) {
   		List<CalculatorInputValidator.CalculatorError> checklist = new ArrayList<CalculatorInputValidator.CalculatorError>();
   		// The default checks are extended with R-group and valence checks; calculate rejects any
   		// input that fails one of them.
   		checklist.addAll(CalculatorInputValidator.getDefaultCheckList());
   		checklist.add(CalculatorInputValidator.CalculatorError.RGROUP);
   		checklist.add(CalculatorInputValidator.CalculatorError.VALENCE);
   		return CalculatorInputValidator.getErrorList(input, checklist);
   	}

   	@Command(name = { "msdistr2", "majorms2" }, group = Command.Group.PROTONATION, description = { "Microspecies list with distributions at given pH.", "Major microspecies at given pH." }, example = "-H 3.5 -f mol test.mol", options = {"u=false"}, defaults = { "f=sdf:-a", "H=7.4 l=1" }, exclude = { "",
   	         "p t l" })
   	@Override
   	public PHDistributions calculate(Molecule input) throws IllegalArgumentException {
   		// startCalculation is paired with finishCalculation in the finally block, so the
   		// calculation is closed even when validation or a model throws.
   		startCalculation();
   		try {
   			checkLicense();
   			List<CalculatorInputValidator.CalculatorError> errors = check(input);
   			if( !errors.isEmpty() ) {
   				if( this.logger != null )
   					this.logger.log(input, 
   					                "microspecies", 
   					                new IllegalArgumentException(getErrorMessage(errors)));

   				// The error is logged first, when a logger exists, and then thrown, so callers
   				// receive the same message.
   				throw new IllegalArgumentException(getErrorMessage(errors));
   			}

   			boolean aromaticMolecule = false;

   			// The scan stops at the first bond of type 4. The resulting flag later decides whether
   			// generated species are dearomatized, so they keep the input's bond representation.
   			for(int i = 0; i < input.getBondCount() && !aromaticMolecule; i++) {
   				if( input.getBond(i).getType() == 4 )
   					aromaticMolecule = true;
   			}

   			// Hydrogens are made implicit, multi-fragment input is not allowed, and when
   			// tautomerization is enabled a tautomer plugin is applied before ionization.
   			StandardMoleculeCalculator inputMold = getStandardMoleculeCalculator();
   			Molecule standardizedMolecule = inputMold.calculate(input);

   			Ionizer ionizer = new Ionizer();
   			ionizer.setMaxIons(maxIonCountForMicroModel);
   			ionizer.setMolecule(standardizedMolecule);
   			ionizer.calcMicroSpecies();
   			sendProgress(1/(Math.min(ionizer.getMicroSpeciesCount(), limit) + 1) );

   			// The small model is used whenever large models are disabled or the Ionizer stayed
   			// within its ion cap. Only an overflow combined with useLargeModel reaches the large
   			// model.
   			if( !useLargeModel || !ionizer.getIonOverflowStatus() ) {
   				return calculateWithSmallModel(input, standardizedMolecule, ionizer, aromaticMolecule);
   			}

   			return calculateWithLargeModel(input, standardizedMolecule, ionizer, aromaticMolecule);
   		} finally {
   			finishCalculation();
   		}
   	}
   	
   	private MacrospeciesDistribution calculateWithLargeModel(Molecule input, Molecule standardizedMolecule, Ionizer ionizer, boolean aromaticMolecule) {
   		// The large model only produces a distribution at a fixed pH, so a NaN pH is logged and
   		// rejected here, with the ion cap and the ionizable atom count added to the message.
   		if( Double.isNaN(getPH()) ) {
   			if( this.logger != null )
   				this.logger.log(input, 
   				                "microspecies", 
   				                new IllegalArgumentException(PHSET_ERROR_MSG));

   			throw new IllegalArgumentException(PHSET_ERROR_MSG + " ionLimit: " + maxIonCountForMicroModel + " ioncount: " + ionizer.getIonizableAtomCount() );
   		}

   		PKaLargeModel large = new PKaLargeModel();
   		large.setMolecule(standardizedMolecule);
   		// the distribution is reported at the single grid point of this pH
   		large.setpHL(getPH());
   		large.setpHU(getPH());
   		large.calcMacropKa();
   		large.calcMacroSpeciesDistribution();

   		// Holds one macrospecies distribution value per charge state, index-aligned with the
   		// charge array from getMacroSpeciesCharge.
   		double[] distr = getDistributions(large);
   		
   		int[] charge = large.getMacroSpeciesCharge();

   		MacrospeciesEntry[] entries = cutByLimit(percentLimit, charge, distr);
   		double[] cutDistr = new double[entries.length];
   		int[] cutCharge = new int[entries.length];
   		for (int i = 0; i < entries.length; i++) {
   			cutDistr[i] = entries[i].distribution;
   			cutCharge[i] = entries[i].charge;
   		}
   		// The result is flagged as a large model result, so
   		// MicrospeciesDistribution.getMicrospecies returns an empty array, while the major
   		// microspecies is still computed from the standardized molecule.
   		return new MacrospeciesDistribution(input, getMajorMicrospecies(getPH(), standardizedMolecule, aromaticMolecule), cutCharge, cutDistr, pH, true);
   	}

   	
   	/**
   	 * Keeps entries whose distribution is at least percentLimit, sorts them in descending order
   	 * and trims the list to limit entries. For example, distributions 0.6, 0.0005, 0.3 and 0.1
   	 * with a threshold of 1e-3 and limit 2 keep 0.6 and 0.3, each with its original charge.
   	 */
   	private MacrospeciesEntry[] cutByLimit(double percentLimit, int[] charge, double[] distr) {
   		List<MacrospeciesEntry> entries = new ArrayList<MacrospeciesEntry>();
   		for (int i = 0; i < distr.length; i++) {
   			if(distr[i] >= percentLimit) {
   				entries.add(new MacrospeciesEntry(distr[i], charge[i]));
   			}
   		}
		Collections.sort(entries, new Comparator<MacrospeciesEntry>() {
			@Override
			public int compare(MacrospeciesEntry o1, MacrospeciesEntry o2) {
				// The arguments are reversed to get a descending order, so trimming from the end
				// removes the smallest distributions.
				return Double.compare(o2.distribution, o1.distribution);
			}
		});
   		while(entries.size() > limit) {
   			entries.remove(entries.size() - 1);
   		}
   		return entries.toArray(new MacrospeciesEntry[entries.size()]);
	}

	private MicrospeciesDistribution calculateWithSmallModel(Molecule input, Molecule standardizedMolecule, Ionizer ionizer, boolean aromaticMolecule) {
		// The species count is capped by limit before any species is fetched, so at most limit
		// species are returned.
		int microSpeciesCount = Math.min(ionizer.getMicroSpeciesCount(), limit);
		Molecule[] microSpecies = new Molecule[microSpeciesCount];

   		if( !Double.isNaN(getPH()) ) {
   			double[] distribution = new double[microSpecies.length];

   			// Distributions must be computed at this pH before the sorted getters below are read.
   			ionizer.calcMsDistribution(getPH());

   			int msCount = microSpecies.length;

   			for(int i = 0; i < microSpecies.length; i++) {
   				Molecule ms = ionizer.getSortedMicroSpecies(i);

   					if( !aromaticMolecule ) {
   						ms.dearomatize();
   					}

   					microSpecies[i] = ms;
   				distribution[i] = ionizer.getSortedMsDistribution(i);
   				// The tag is written before the threshold check, so the first species below the
   				// limit is tagged as well but is removed by the truncation that follows.
   				microSpecies[i].setProperty(getProperty(), getFormatter().format(distribution[i]).toString());
   				// The loop stops at the first distribution below percentLimit and sets msCount to
   				// its index, so later entries are not examined. For example, values 80, 15 and
   				// 0.0001 with a limit of 1e-3 give msCount 2.
   				if( distribution[i]<percentLimit ) {
   					msCount = i;
   					break;
   				}
   				sendProgress((i + 1)/(microSpeciesCount + 1));
   			}

   			// Both arrays are cut to msCount together, so species and distributions stay
   			// index-aligned.
   			if( msCount<microSpecies.length ) {
   				Molecule[] newMs = microSpecies;
   				microSpecies = new Molecule[msCount];
   				System.arraycopy(newMs, 0, microSpecies, 0, microSpecies.length);

   				double[] newDistr = distribution;
   				distribution = new double[msCount];
   				System.arraycopy(newDistr, 0, distribution, 0, distribution.length);
   			}

   			return new MicrospeciesDistribution(input,
   			                                    getMajorMicrospecies(getPH(),
   			                                                           standardizedMolecule,
   			                                                           aromaticMolecule),
   			                                    microSpecies,
   			                                    distribution,
   			                                    getPH(),
   			                                    false);
   		}

   		// Without a pH, the unsorted microspecies are returned with no distributions. The result
   		// then reports an empty distribution array, and its getMajorMicrospecies returns null
   		// because the pH is NaN.
   		for( int i = 0 ; i < microSpecies.length ; i++ ) {
   			Molecule ms = ionizer.getMicroSpecies(i);

   			if( !aromaticMolecule ) {
   				ms.dearomatize();
   			}

   			microSpecies[i] = ms;
   			sendProgress((i + 1)/(microSpeciesCount + 1));
   		}

   		return new MicrospeciesDistribution(input,
   		                                    getMajorMicrospecies(getPH(), standardizedMolecule, aromaticMolecule),
   		                                    microSpecies,
   		                                    null,
   		                                    getPH(),
   		                                    false);
	}
    
 
	/**
	 * Because the lower and upper pH bounds were both set to the same pH, each macrospecies row
	 * holds a single column, and only column 0 is read.
	 */
	private double[] getDistributions(PKaLargeModel large) {
		double[][] distr = large.getMacroSpeciesDistribution();
		double[] cutDistr = new double[distr.length];
		for (int i = 0; i < cutDistr.length; i++) {
			cutDistr[i] = distr[i][0];
		}
		return cutDistr;
	}

	protected StandardMoleculeCalculator getStandardMoleculeCalculator() {
   		return StandardMoleculeCalculator.getBuilder()
   		         .setImplicitizeHs(true)
   		         .setMultiFragmentAllowed(false)
   		         .setStandardizationPlugin(getStandardizationPlugin())
   		         .build();
   	}

   	/**
   	 * With a NaN pH, the standardized molecule itself is returned, without dearomatization.
   	 */
   	private Molecule getMajorMicrospecies(double pH, Molecule standardizedMolecule, boolean isAromatic) {
   		Molecule majorMs;
   		if( !Double.isNaN(pH) ) {
   			PKaLargeModel large = new PKaLargeModel();
   			majorMs = large.getMajorMicroSpecies(pH, standardizedMolecule);

   			if( !isAromatic ) {
   				majorMs.dearomatize();
   			}
   		} else {
   			majorMs = standardizedMolecule;
   		}
   		return majorMs;
   	}

   	protected TautomerizationPlugin getStandardizationPlugin() {
   		// Returning null tells the standardizer builder to apply no tautomerization step.
   		if( !considerTautomerization ) {
   			return null;
   		}
   		TautomerizationPlugin plugin = new TautomerizationPlugin();
		plugin.setLicenseEnvironment("LicenseEnvironmentForPartitioningPluginGroup");

   		plugin.setDominantTautomerDistributionCalculation(true);

   		return plugin;
   	}

   	public static Molecule calcMajorMicospecies(Molecule molecule, double ph) {
		if (Double.isNaN(ph)) {
			throw new IllegalArgumentException(PHSET_ERROR_MSG);
		}
		MicrospeciesCalculator.Builder builder = new MicrospeciesCalculator.Builder();
		// With a limit of 1 and the large model disabled, calculate always takes the small model
		// path, which makes the cast below hold.
		builder.setPH(ph).setLimit(1).setUseLargeModel(false);
		MicrospeciesCalculator calculator = builder.build();
		MicrospeciesDistribution calculate = (MicrospeciesDistribution) calculator.calculate(molecule);
		return calculate.getMajorMicrospecies();
	}
   	   	
	public static Molecule[] calcMicrospecies(Molecule molecule) {
		MicrospeciesCalculator calculator = new MicrospeciesCalculator.Builder().setUseLargeModel(false).build();
		return ((MicrospeciesDistribution)calculator.calculate(molecule)).getMicrospecies();
	}

	public static double[] calcDistributions(Molecule molecule, double ph) {
		if (Double.isNaN(ph)) {
			throw new IllegalArgumentException(PHSET_ERROR_MSG);
		}
		// useLargeModel keeps its default of true, so for molecules that overflow the ion cap
		// these are macrospecies distributions by charge rather than microspecies distributions.
		MicrospeciesCalculator calculator = new MicrospeciesCalculator.Builder().setPH(ph).build();
		PHDistributions pHDistributions = calculator.calculate(molecule);
		return pHDistributions.getDistributions();
	}

	public static Molecule[] calcMicrospeciesWithDistributions(Molecule molecule, double ph) {
		if (Double.isNaN(ph)) {
			throw new IllegalArgumentException(PHSET_ERROR_MSG);
		}
		MicrospeciesCalculator.Builder builder = new MicrospeciesCalculator.Builder();
		builder.setPH(ph).setUseLargeModel(false);
		MicrospeciesCalculator calculator = builder.build();
		MicrospeciesDistribution distr = (MicrospeciesDistribution) calculator.calculate(molecule);
		return distr.getMicrospecies();
	} 
	
	public static int[] calcMacrospeciesCharge(Molecule molecule, double ph) {
		if (Double.isNaN(ph)) {
			throw new IllegalArgumentException(PHSET_ERROR_MSG);
		}
		MicrospeciesCalculator.Builder builder = new MicrospeciesCalculator.Builder();
		builder.setPH(ph).setUseLargeModel(true);
		MicrospeciesCalculator calculator = builder.build();
		PHDistributions distr = calculator.calculate(molecule);
		// When the small model was chosen, no charges exist and an empty array is returned.
		return distr instanceof MacrospeciesDistribution ? ((MacrospeciesDistribution)distr).getMacrospeciesCharge() : new int[0];
	}   	
	

    public String getProductName() {
		return "Protonation Plugin Group";
   	}

	@Parameter(description = "Microspecies Calculator")
	public static class Builder implements CalculatorBuilder<MicrospeciesCalculator> {
		@Parameter(name = "pH", shortName = "H", description = "microspecies will be calculated at this pH")
		private double pH = Double.NaN;

		@Parameter(name = "format", shortName = "f", description = "output format")
		private String format = null;
		
		@Parameter(name = "tag", shortName = "t", description = "SDF/MRV tag to store the distribution value")
		private String property = "DISTR[pH=...]";

		@Parameter(name = "considertautomerization", description = "consider tautomerization and resonance")
		private boolean considerTautomerization = false;
		

		private CalculatorLogger logger = null;

		@Parameter(name = "limit", shortName = "l", description = "maximum count of microspecies to be generated")
		private int limit = 256;

		/**
		 * The ion cap handed to the Ionizer; crossing it makes the large model eligible.
		 */
		private int maxIonCountForDefaultModel = 8;

		@Parameter(name = "useLargeModel", shortName = "u")
		private boolean useLargeModel = true;
		
		@Parameter(name = "percentlimit", shortName = "p", description = "microspecies with lower distribution than this limit won't be generated")
		private double percentLimit = 1e-3;

		public static final int DEFAULT_MAX_IONCOUNT_FOR_DEFAULT_MODEL = 8;
		
		public Builder() {

		}

		@Override
		public MicrospeciesCalculator build() {
			return new MicrospeciesCalculator(this);
		}

		@Override
		public Builder setLogger(CalculatorLogger logger) {
			this.logger = logger;
			return this;
		}
		
		public double getPH(){
			return this.pH;
		}

		public Builder setPH(double pH) {
			this.pH = pH;
			return this;
		}
		
		public String getFormat() {
			return this.format;
		}

		public Builder setFormat(String format) {
			this.format = format;
			return this;
		}

		public String getProperty() {
			return this.property;
		}

		public Builder setProperty(String property) {
			this.property = property;
			return this;
		}

		public boolean isConsiderTautomerization() {
			return this.considerTautomerization;
		}

		public Builder setConsiderTautomerization(boolean considerTautomerization) {
			this.considerTautomerization = considerTautomerization;
			return this;
		}

		public int getLimit() {
			return this.limit;
		}

		public Builder setLimit(int limit) {
			this.limit = limit;
			return this;
		}

		public int getMaxIonCountForDefaultModel() {
			return this.maxIonCountForDefaultModel;
		}

		public Builder setMaxIonCountForDefaultModel(int maxIonCountForDefaultModel) {
			// Values below DEFAULT_MAX_IONCOUNT_FOR_DEFAULT_MODEL are ignored and the current
			// value is kept, so the cap can only be raised above 8.
			if( maxIonCountForDefaultModel >= DEFAULT_MAX_IONCOUNT_FOR_DEFAULT_MODEL )
				this.maxIonCountForDefaultModel = maxIonCountForDefaultModel;
			return this;
		}

		public boolean isUseLargeModel() {
			return this.useLargeModel;
		}

		public Builder setUseLargeModel(boolean useLargeModel) {
			this.useLargeModel = useLargeModel;
			return this;
		}
		
		public double getPercentLimit() {
			return this.percentLimit;
		}

		public Builder setPercentLimit(double percentLimit) {
			this.percentLimit = percentLimit;
			return this;
		}

	}
}
