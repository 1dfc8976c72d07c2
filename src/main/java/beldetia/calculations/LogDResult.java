package beldetia.calculations;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * LogDResult holds results of Logd computation.
 */
public class LogDResult {

    private final Molecule molecule;
    private List logDValues;

    public LogDResult(Molecule mol) {
        this.molecule = mol;
    }

    /**
     * returns the molecule
     * @return Molecule
     */
    public Molecule getMolecule() {
        return molecule;
    }

    /**
     * Copies the given list, so later changes to the argument do not affect this result.
     */
    protected void setLogDValues(List values) {
        logDValues = new ArrayList();
        logDValues.addAll(values);
    }

    /**
     * returns list of logd values
     * @return List
     */
    public List getLogDValues() {
        return logDValues;
    }

    /**
     * pH values of the calculation
     * @return double[]
     */
    public double[] getPHList() {
        // Throws NullPointerException if no value was ever added or set.
        double[] phs = new double[logDValues.size()];
        for (int i = 0; i < phs.length; i++) {
            phs[i] = ((SingleLogDResult) logDValues.get(i)).getpH();
        }
        return phs;
    }

    /**
     * returns the logd at given pH 
     * @param pH
     * @return double
     */
    public double getLogDValueAt(double pH) {
        for (int i = 0; i < logDValues.size(); i++) {
            // pH values are matched within 0.001 so that rounding in stepped values, such as
            // 7.000000000000001, still matches 7.0; the first match wins.
            if (Math.abs(((SingleLogDResult) logDValues.get(i)).getpH() - pH) < 0.001) {
                return ((SingleLogDResult) logDValues.get(i)).getValue();
            }
        }
        // NaN signals that no value was computed at that pH.
        return Double.NaN;
    }

    protected void addLogDValue(SingleLogDResult result) {
        if (logDValues == null) {
            logDValues = new ArrayList();
        }
        logDValues.add(result);
    }

    /**
     * This class is a single logD value result at a given pH value.
     */
    public static class SingleLogDResult {

        private final double pH;
        private final double value;

        public SingleLogDResult(double pH, double value) {
            this.pH = pH;
            this.value = value;
        }

        public double getpH() {
            return pH;
        }

        public double getValue() {
            return value;
        }
    }
}
