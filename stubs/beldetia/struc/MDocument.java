/*
 * Replaces outside code that cannot be had: beldetia.struc.MDocument.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.struc;

import beldetia.struc.graphics.MPolyline;

public class MDocument {
    public MDocument(Molecule m) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addObject(MPolyline o) {
        throw new UnsupportedOperationException("not written yet");
    }
}
