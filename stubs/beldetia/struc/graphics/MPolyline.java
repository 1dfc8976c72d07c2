/*
 * Replaces outside code that cannot be had: beldetia.struc.graphics.MPolyline, a line (or arrow)
 * between two points for an MDocument. Plain data; nothing is handed on.
 */
package beldetia.struc.graphics;

import beldetia.struc.MPoint;
import java.awt.Color;

public class MPolyline {
    private final MPoint a, b;
    private final Color lineColor, endColor;
    private boolean arrow;
    private final double[] arrowLength = new double[2], arrowWidth = new double[2];

    public MPolyline(MPoint a, MPoint b) {
        this(a, b, null, null);
    }

    public MPolyline(MPoint a, MPoint b, Color c1, Color c2) {
        this.a = a;
        this.b = b;
        lineColor = c1;
        endColor = c2;
    }

    public void setArrow(boolean b) {
        arrow = b;
    }

    /** end: 0 = start, 1 = end. */
    public void setArrowLength(int end, double len) {
        arrowLength[end] = len;
    }

    public void setArrowWidth(int end, double w) {
        arrowWidth[end] = w;
    }
}
