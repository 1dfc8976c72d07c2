/*
 * Replaces outside code that cannot be had: beldetia.marvin.util.CleanUtil.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.marvin.util;

import beldetia.struc.Molecule;

public class CleanUtil {
    public static void setCTWigglyBond(Molecule mol) {
        throw new UnsupportedOperationException("not written yet");
    }
}
