/*
 * Replaces outside code that cannot be had: beldetia.struc.PeriodicSystem. Radii and the metal
 * test are handed on to CDK's element tables, with fallbacks where CDK has no value.
 */
package beldetia.struc;

import org.openscience.cdk.config.Elements;
import org.openscience.cdk.tools.periodictable.PeriodicTable;

public class PeriodicSystem {
    /** Covalent radius in Å; 1.5 where CDK has none. */
    public static double getCovalentRadius(int z) {
        Double r = z > 0 && z < 119 ? Elements.ofNumber(z).covalentRadius() : null;
        return r == null ? 1.5 : r;
    }

    /** Van der Waals radius in Å; 2.0 where CDK has none. */
    public static double getVanDerWaalsRadius(int z) {
        Double r = z > 0 && z < 119 ? Elements.ofNumber(z).vdwRadius() : null;
        return r == null ? 2.0 : r;
    }

    /** Alkali, alkaline earth, transition and post-transition metals, lanthanides and actinides. */
    public static boolean isMetal(int z) {
        String s = z > 0 && z < 119 ? PeriodicTable.getChemicalSeries(Elements.ofNumber(z).symbol()) : null;
        return s != null && (s.equals("AlkaliMetals") || s.equals("AlkaliEarthMetals") || s.equals("TransitionMetals")
                || s.equals("Lanthanides") || s.equals("Actinides") || s.equals("Metals"));
    }
}
