/*
 * Replaces outside code that cannot be had: beldetia.struc.MDocument, a molecule with a list of
 * graphics objects (arrows, circles). Nothing reads the objects back or writes them out; plain
 * data, nothing is handed on.
 */
package beldetia.struc;

import beldetia.struc.graphics.MPolyline;
import java.util.ArrayList;

public class MDocument {
    final ArrayList<MPolyline> objects = new ArrayList<>();

    /** A document holding m; m.getDocument() returns it from now on. */
    public MDocument(Molecule m) {
        m.document = this;
    }

    public void addObject(MPolyline o) {
        objects.add(o);
    }
}
