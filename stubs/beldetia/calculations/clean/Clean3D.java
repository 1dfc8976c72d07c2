/*
 * Replaces outside code that cannot be had: beldetia.calculations.clean.Clean3D.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.Molecule;

public class Clean3D {
    public Clean3D() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Molecule[] calcConformers(Molecule m) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void optimization3D(Molecule m, String opts, MProgressMonitor pm) {
        throw new UnsupportedOperationException("not written yet");
    }
}
