/*
 * Replaces outside code that cannot be had: beldetia.util.DDistanceMatrix, a symmetric matrix
 * of (geometric) distances with a zero diagonal. Hands on to nothing.
 */
package beldetia.util;

public class DDistanceMatrix {
    private final double[][] d;

    public DDistanceMatrix(int n) {
        d = new double[n][n];
    }

    /** Sets the distance of i and j in both orders. */
    public void setDistance(int i, int j, double dist) {
        d[i][j] = dist;
        d[j][i] = dist;
    }

    public double getDistance(int i, int j) {
        return d[i][j];
    }

    public double getMaxDistance() {
        double max = 0;
        for (double[] row : d) {
            for (double v : row) {
                max = Math.max(max, v);
            }
        }
        return max;
    }

    public int length() {
        return d.length;
    }
}
