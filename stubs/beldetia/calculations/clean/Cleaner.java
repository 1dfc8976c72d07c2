/*
 * Replaces outside code that cannot be had: beldetia.calculations.clean.Cleaner.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.MoleculeGraph;

public class Cleaner {
    public static boolean clean(MoleculeGraph m, int dim, String opts) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean clean(MoleculeGraph m, int dim, String opts, MProgressMonitor pm) {
        throw new UnsupportedOperationException("not written yet");
    }
}
