/*
 * Replaces outside code that cannot be had: beldetia.struc.graphics.MPolyline.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.struc.graphics;

import beldetia.struc.MPoint;
import java.awt.Color;

public class MPolyline {
    public MPolyline(MPoint a, MPoint b) {
        throw new UnsupportedOperationException("not written yet");
    }

    public MPolyline(MPoint a, MPoint b, Color c1, Color c2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setArrow(boolean b) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setArrowLength(int end, double len) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setArrowWidth(int end, double w) {
        throw new UnsupportedOperationException("not written yet");
    }
}
