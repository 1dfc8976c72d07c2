/*
 * Replaces outside code that cannot be had: beldetia.util.DDistanceMatrix.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.util;

public class DDistanceMatrix {
    public DDistanceMatrix(int n) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setDistance(int i, int j, double d) {
        throw new UnsupportedOperationException("not written yet");
    }

    public double getDistance(int i, int j) {
        throw new UnsupportedOperationException("not written yet");
    }

    public double getMaxDistance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int length() {
        throw new UnsupportedOperationException("not written yet");
    }
}
