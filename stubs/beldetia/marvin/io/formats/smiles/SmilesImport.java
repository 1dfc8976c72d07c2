/*
 * Replaces outside code that cannot be had: beldetia.marvin.io.formats.smiles.SmilesImport.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.marvin.io.formats.smiles;

import beldetia.struc.Molecule;

public class SmilesImport {
    public static void fixCisInSmallRings(Molecule mol) {
        throw new UnsupportedOperationException("not written yet");
    }
}
