/*
 * Computes the fraction of carbon atoms that are sp3-hybridized in a molecule, as a Double.
 * calculate brackets the work between startCalculation and finishCalculation, checks the license,
 * and validates the input for query features, valence errors, R-groups and SRU S-groups. Only when
 * validation passes does it call calcProperty. calcProperty expands S-groups when any exist,
 * assigns hybridization states, then counts carbons, polling for cancellation at each atom. The
 * Builder only carries an optional logger into the constructor.
 */
package beldetia.calculations;

import beldetia.calculator.CalculatorBuilder;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.ProgressableCalculator;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

public class Fsp3Calculator extends ProgressableCalculator<Molecule, Double> {

    public static class Builder implements CalculatorBuilder<Fsp3Calculator> {

        private CalculatorLogger logger;

        @Override
        public Fsp3Calculator build() {
            return new Fsp3Calculator(this.logger);
        }

        @Override
        public Builder setLogger(final CalculatorLogger logger) {
            this.logger = logger;
            return this;
        }

        public CalculatorLogger getLogger() {
            return this.logger;
        }

    }

    private final CalculatorLogger logger;

    public Fsp3Calculator() {
        this(null);
    }

    public Fsp3Calculator(final CalculatorLogger logger) {
        this.logger = logger;
    }

    public CalculatorFormatter getFormatter() {
        return new CalculatorFormatter();
    }

    @Override
    public List<CalculatorInputValidator.CalculatorError> check(final Molecule molecule) {
        final List<CalculatorInputValidator.CalculatorError> errorTypes = new ArrayList<>();
        errorTypes.add(CalculatorInputValidator.CalculatorError.QUERY);
        errorTypes.add(CalculatorInputValidator.CalculatorError.VALENCE);
        errorTypes.add(CalculatorInputValidator.CalculatorError.RGROUP);
        errorTypes.add(CalculatorInputValidator.CalculatorError.SRUSGROUP);
        return CalculatorInputValidator.getErrorList(molecule, errorTypes);
    }

    @Override
    public Double calculate(final Molecule molecule) throws IllegalArgumentException {
        try {
            this.startCalculation();

            this.checkLicense();

            final List<CalculatorInputValidator.CalculatorError> errorList = this.check(molecule);

            // Any reported error is logged first when a logger is set, then thrown as an
            // IllegalArgumentException with the same message built from the error list.
            if ( !errorList.isEmpty() ) {
                if ( this.logger != null ) {
                    this.logger.log( molecule, "fsp3", new IllegalArgumentException(this.getErrorMessage(errorList)) );
                }
                throw new IllegalArgumentException(this.getErrorMessage(errorList));
            }

            return this.calcProperty(molecule);
        } finally {
            // Runs on every exit, including a validation failure, a license failure or an
            // exception from calcProperty.
            this.finishCalculation();
        }
    }

    protected Double calcProperty(final Molecule molecule) {
        Molecule m = molecule;
        // Only when S-groups exist is a clone made and expanded; otherwise calcHybridization runs
        // on the caller's molecule itself.
        if( m.getSgroupCount()>0 ) {
            m = molecule.cloneMoleculeWithDocument();
            m.expandSgroups();
        }

        m.calcHybridization();

        int noCarbonAtom = 0;
        int noSP3Carbon = 0;
        for (final MolAtom atom : m.getAtomArray() ) {
            // On cancellation the partial counts are dropped and NaN is returned instead of a
            // ratio.
            if ( this.isCancelled() ) {
                this.cancelCalculation();
                return Double.NaN;
            }
            if( atom.getAtno()!=6 ) {
                continue;
            }
            noCarbonAtom++;
            if (atom.getHybridizationState() == 4) { //hybridization state is calculated by calcHybridization function
                noSP3Carbon++;
            }
        }

        // Example: 6 carbons with 2 in state 4 give 2 / 6, about 0.333. With no carbons this is
        // 0.0 / 0 in double arithmetic, which yields NaN rather than throwing.
        return (double) noSP3Carbon / noCarbonAtom;
    }

    public String getProductName() {
        return "Geometry Plugin Group";
    }

}
