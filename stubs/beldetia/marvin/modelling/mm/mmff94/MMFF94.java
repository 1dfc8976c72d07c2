/*
 * Replaces outside code that cannot be had: beldetia.marvin.modelling.mm.mmff94.MMFF94.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.struc.Molecule;

public class MMFF94 {
    public MMFF94() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean init(Molecule mol) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean optimize() {
        throw new UnsupportedOperationException("not written yet");
    }

    public double getEnergy() {
        throw new UnsupportedOperationException("not written yet");
    }
}
