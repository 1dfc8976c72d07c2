/*
 * Replaces outside code that cannot be had: beldetia.marvin.modelling.linalg.JLinAlg, small
 * vector helpers and a symmetric matrix with its eigenvectors. Own code (cyclic Jacobi
 * rotations); hands on to nothing.
 */
package beldetia.marvin.modelling.linalg;

import java.util.BitSet;

public class JLinAlg {
  /** A symmetric matrix: setting (i, j) sets (j, i) too. */
  public static class Matrix {
      /** After diagonalize: the eigenvectors as rows, by ascending eigenvalue, a proper rotation. */
      public double[][] aREV;
      private final double[][] a;

      /**
       * @param rows      number of rows
       * @param cols      number of columns, equal to rows
       * @param diagonals the stored sub-diagonals; the matrix is treated as full and symmetric
       */
      public Matrix(int rows, int cols, BitSet diagonals) {
          a = new double[rows][cols];
      }

      public void setElement(int i, int j, double v) {
          a[i][j] = v;
          a[j][i] = v;
      }

      public double getElement(int i, int j) {
          return a[i][j];
      }

      /** Fills aREV; the arguments are not used. */
      public void diagonalize(int a1, int a2) {
          int n = a.length;
          double[][] d = new double[n][];
          double[][] v = new double[n][n];
          for (int i = 0; i < n; i++) {
              d[i] = a[i].clone();
              v[i][i] = 1;
          }
          for (int sweep = 0; sweep < 100; sweep++) {
              double off = 0, all = 0;
              for (int p = 0; p < n; p++) {
                  for (int q = 0; q < n; q++) {
                      all += d[p][q] * d[p][q];
                      off += q > p ? d[p][q] * d[p][q] : 0;
                  }
              }
              if (off <= 1e-30 * all) {
                  break;
              }
              for (int p = 0; p < n; p++) {
                  for (int q = p + 1; q < n; q++) {
                      if (d[p][q] != 0) {
                          rotate(d, v, p, q);
                      }
                  }
              }
          }
          // columns of v are the eigenvectors; sort them by ascending eigenvalue into rows
          Integer[] order = new Integer[n];
          for (int i = 0; i < n; i++) {
              order[i] = i;
          }
          java.util.Arrays.sort(order, (i, j) -> Double.compare(d[i][i], d[j][j]));
          aREV = new double[n][n];
          for (int r = 0; r < n; r++) {
              for (int c = 0; c < n; c++) {
                  aREV[r][c] = v[c][order[r]];
              }
          }
          if (n == 3 && det3(aREV) < 0) {
              for (int c = 0; c < n; c++) {
                  aREV[2][c] = -aREV[2][c];
              }
          }
      }

      /** One Jacobi rotation that zeroes d[p][q]; v collects the rotations. */
      private static void rotate(double[][] d, double[][] v, int p, int q) {
          int n = d.length;
          double theta = (d[q][q] - d[p][p]) / (2 * d[p][q]);
          double t = (theta >= 0 ? 1 : -1) / (Math.abs(theta) + Math.sqrt(theta * theta + 1));
          double c = 1 / Math.sqrt(t * t + 1), s = t * c;
          for (int k = 0; k < n; k++) {
              double dkp = d[k][p], dkq = d[k][q];
              d[k][p] = c * dkp - s * dkq;
              d[k][q] = s * dkp + c * dkq;
          }
          for (int k = 0; k < n; k++) {
              double dpk = d[p][k], dqk = d[q][k];
              d[p][k] = c * dpk - s * dqk;
              d[q][k] = s * dpk + c * dqk;
          }
          for (int k = 0; k < n; k++) {
              double vkp = v[k][p], vkq = v[k][q];
              v[k][p] = c * vkp - s * vkq;
              v[k][q] = s * vkp + c * vkq;
          }
      }

      private static double det3(double[][] m) {
          return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
               - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
               + m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
      }
  }

    /** @return the Euclidean length */
    public static double VLength(double[] v) {
        double s = 0;
        for (double x : v) {
            s += x * x;
        }
        return Math.sqrt(s);
    }

    /**
     * @return the unit vector of v[offset .. offset+n-1] in out (a new array when null); a zero
     *         vector gives zeros
     */
    public static double[] VectUnit(int n, double[] v, int offset, double[] out) {
        double[] r = out == null ? new double[n] : out;
        double len = 0;
        for (int i = 0; i < n; i++) {
            len += v[offset + i] * v[offset + i];
        }
        len = Math.sqrt(len);
        for (int i = 0; i < n; i++) {
            r[i] = len > 0 ? v[offset + i] / len : 0;
        }
        return r;
    }

    /** @return m · v, m given row by row */
    public static double[] mVMultiply(double[][] m, double[] v) {
        double[] r = new double[m.length];
        for (int i = 0; i < m.length; i++) {
            for (int j = 0; j < v.length; j++) {
                r[i] += m[i][j] * v[j];
            }
        }
        return r;
    }
}
