/*
 * Replaces outside code that cannot be had: beldetia.struc.MPoint.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.struc;

public class MPoint {
    public MPoint(double x, double y, double z) {
        throw new UnsupportedOperationException("not written yet");
    }

    public double distance(MPoint p) {
        throw new UnsupportedOperationException("not written yet");
    }
}
