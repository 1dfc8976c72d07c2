/*
 * Replaces outside code that cannot be had: beldetia.marvin.modelling.linalg.JLinAlg.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.marvin.modelling.linalg;

import java.util.BitSet;

public class JLinAlg {
  public static class Matrix {
      public double[][] aREV;
      public Matrix(int rows, int cols, BitSet diagonals) { throw new UnsupportedOperationException("not written yet"); }
      public void setElement(int i, int j, double v) { throw new UnsupportedOperationException("not written yet"); }
      public double getElement(int i, int j) { throw new UnsupportedOperationException("not written yet"); }
      public void diagonalize(int a, int b) { throw new UnsupportedOperationException("not written yet"); }
  }

    public static double VLength(double[] v) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static double[] VectUnit(int n, double[] v, int offset, double[] out) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static double[] mVMultiply(double[][] m, double[] v) {
        throw new UnsupportedOperationException("not written yet");
    }
}
