/*
 * Holds trained pKa correction parameters as a three-level map from site type to sigma to fragment
 * name to value, and turns a molecule's fragment list into a summed correction. addParameter fills
 * the map, usually from the loader in PKaTrainingUtil. getParametersOf reads one type back for
 * saving, and getCorrectionFactor reads one type and sigma, returning NaN when nothing applies.
 * Equality and hashing use only the parameter map, not the name.
 */
package beldetia.calculations.pka;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class PKaTrainingResult {

    public enum PKaType {

        OHAc(0), SHAc(1), NHAc(2), CHAc(3), OBasic(4), SBasic(5), NBasic(6), PBasic(7), CBasic(8), HALOAc(9);

        private final int index;

        private PKaType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Searches the constants in order; an index with no constant gives null, which
         * getCorrectionFactor turns into NaN.
         */
        public static PKaType getByIndex(int index) {
            for (PKaType type : values()) {
                if (type.index == index) {
                    return type;
                }
            }
            return null;
        }

    }

    /**
     * Appended to the type name to form a directory inside a saved archive, so OHAc becomes
     * OHAcpKa.dat; the loader recovers the type by cutting the name at "pKa".
     */
    final String TYPE_SUFFIX = "pKa.dat";

    private String name;
    private final Map<PKaType, Map<Integer, Map<String, Double>>> parameterMap = new HashMap<PKaType, Map<Integer, Map<String, Double>>>();

    PKaTrainingResult(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Creates the inner maps on first use; a repeated name under the same type and sigma
     * overwrites the earlier value.
     */
    void addParameter(PKaType type, int sigma, String name, double value) {
        Map<Integer, Map<String, Double>> sigmaMap = parameterMap.get(type);
        if (sigmaMap == null) {
            sigmaMap = new HashMap<Integer, Map<String, Double>>();
            parameterMap.put(type, sigmaMap);
        }
        Map<String, Double> nameValuePairs = sigmaMap.get(sigma);
        if (nameValuePairs == null) {
            nameValuePairs = new HashMap<String, Double>();
            sigmaMap.put(sigma, nameValuePairs);
        }
        nameValuePairs.put(name, value);
    }

    protected Map<Integer, Map<String, Double>> getParametersOf(PKaType type) {
        return parameterMap.get(type);
    }

    double getCorrectionFactor(String[] fragments, int st, int sigma) {
        PKaType type = PKaType.getByIndex(st);
        if (type == null) {
            return Double.NaN;
        }
        Map<Integer, Map<String, Double>> sigmaMap = parameterMap.get(type);
        if (sigmaMap == null) {
            return Double.NaN;
        }
        boolean[] hit = new boolean[1];
        double correction = 0;
        Map<String, Double> nameValuePairs = sigmaMap.get(sigma);
        if (nameValuePairs != null) {
            for (Entry<String, Double> e : nameValuePairs.entrySet()) {
                String paramName = e.getKey();
                correction += setParameters(paramName, e.getValue(), fragments, hit);
            }
        }
        // Example: fragments {A, B} with parameters A=0.5 and B=-0.2 give 0.3. When no name
        // matches exactly and no charge-prefixed name relates, the sum stays 0 and the result is
        // NaN.
        if (correction != 0) {
            hit[0] = true;
        }
        return hit[0] ? correction : Double.NaN;
    }

    /**
     * Adds paramValue once for each fragment equal to paramName, so a fragment listed twice counts
     * twice. Until the flag is set, fragments that differ are tested for a charge-prefixed
     * relation in both directions.
     */
    private double setParameters(String paramName, double paramValue, String[] fragments, boolean[] hit) {
        double corrFact = 0.;
        for (String frag : fragments) {
            if (frag.equals(paramName)) {
                corrFact += paramValue;
            } else if (!hit[0]) {
                hit[0] = matches(paramName, frag) || matches(frag, paramName);
            }
        }
        return corrFact;
    }

    private boolean matches(String key, String frag) {
        // True when key begins with CHARGE+ or CHARGE- and its text from index 8 onward equals
        // frag.
        return (key.startsWith("CHARGE+") || key.startsWith("CHARGE-")) && key.substring(8).equals(frag);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PKaTrainingResult) {
            PKaTrainingResult pResult = (PKaTrainingResult) o;
            return parameterMap.equals(pResult.parameterMap);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return parameterMap.hashCode();
    }

}
