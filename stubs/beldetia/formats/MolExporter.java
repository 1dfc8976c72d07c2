/*
 * Replaces outside code that cannot be had: beldetia.formats.MolExporter.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.formats;

import beldetia.struc.Molecule;
import java.io.IOException;

public class MolExporter {
    public static String exportToFormat(Molecule m, String fmt) throws IOException {
        throw new UnsupportedOperationException("not written yet");
    }
}
