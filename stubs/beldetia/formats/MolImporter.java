/*
 * Replaces outside code that cannot be had: beldetia.formats.MolImporter.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.formats;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.Molecule;
import java.io.IOException;
import java.io.InputStream;

public class MolImporter {
    public MolImporter(String fileName) throws MolFormatException {
        throw new UnsupportedOperationException("not written yet");
    }

    public MolImporter(InputStream in) throws MolFormatException {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Molecule importMol(String s, String fmt) throws MolFormatException {
        throw new UnsupportedOperationException("not written yet");
    }

    public Molecule read() throws MolFormatException, IOException {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean read(Molecule m) throws MolFormatException, IOException {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isRewindable() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void seekRecord(int n, MProgressMonitor pm) throws IOException {
        throw new UnsupportedOperationException("not written yet");
    }

    public void close() throws IOException {
        throw new UnsupportedOperationException("not written yet");
    }
}
