/*
 * Fits a linear least-squares model, y[i] ≈ sum over j of p[j]·designMatrix[i][j], by singular
 * value decomposition. The fields carry all state between steps, so calls must come in order.
 * First setMultyXYSize allocates the arrays. Then setMultyXValue and setYValue fill each row. Then
 * runMultyRegression runs svdfit, which weights the rows, decomposes them with svdcmp, zeroes tiny
 * singular values and solves with svbksb, and then calcCovMatrix. The getters read the results
 * last. The test helpers reuse svdcmp on fixed matrices and print U, V, singular values, and score
 * and load matrices.
 */
package beldetia.calculations;

public class LinearFitting {
    /**
     * Holds the weighted design matrix until svdcmp runs, which overwrites it in place with the
     * m×n left factor U.
     */
    double[][] aMatrix;

    /**
     * The n×n right factor V from svdcmp; its columns are the right singular vectors.
     */
    double[][] vMatrix;

    double[][] uMatrix;

    /**
     * The diagonal of the decomposition; svdfit later sets entries below the tolerance to 0, and
     * svbksb and calcCovMatrix then skip those components.
     */
    double[] singularValues;

    /**
     * Weighted targets y[i]/sigma[i]; svbksb reads this field directly rather than taking it as an
     * argument.
     */
    double[] bVector;

    double[] result; //fit parameters

    /**
     * Scratch row that funcs refills for one data point at a time.
     */
    double[] basisValues;

    double[] xData;

    double[] yData;

    /**
     * Each row of the fit is divided by its sigma; the value 1.0 set by setMultyXYSize gives every
     * point equal weight.
     */
    double[] sigma; //weights

    /**
     * Number of data points (rows); n below is the number of fit parameters (columns).
     */
    int m;

    int n;

    /**
     * Unweighted regressor rows as given by setMultyXValue; svdfit reads it through funcs.
     */
    double[][] designMatrix; //matrix x value

    double[][] covariance; //covariance matrix

    double[][] scoreMatrix;

    double[][] loadMatrix;


    /**
     * Householder bidiagonalization, then accumulation of V and U, then implicit-shift QR sweeps
     * that drive the superdiagonal to zero; the result is aMatrix = U, singularValues = w and
     * vMatrix = V, with the input equal to U·diag(w)·Vᵀ.
     */
    private void svdcmp() {
        int flag;
        int i, its, j, jj, k, l = 0, nm = 0;
        double c, f, h, s, x, y, z;
        double anorm = 0.0, g = 0.0, scale = 0.0;
        // Holds the superdiagonal of the bidiagonal form and, during the row transforms, the
        // scaled Householder vector.
        double[] rv1 = new double[n]; /* rv1 is only working vector and its
				       dimension is n */
        for (i = 0; i < n; i++) {
            /** first and second segment calculate Householder transformations* */
            l = i + 1 + 1; /* l=i+2 */
            // Stores the superdiagonal produced by the previous row transform; on the first pass
            // scale and g are 0, so rv1[0] is 0, which the splitting test later relies on.
            rv1[i] = scale * g;
            g = s = scale = 0.0;
            /**first segment tranform to bidiagonal form a(i<m)(i<n)**/
            if (i < m) {
                // Scaling the column by the sum of its absolute values keeps the sum of squares
                // from overflowing or underflowing.
                for (k = i; k < m; k++) {
                    scale += Math.abs(aMatrix[k][i]);
                }
                if (scale != 0.0) {
                    for (k = i; k < m; k++) {
                        aMatrix[k][i] /= (scale);
                        s += (aMatrix[k][i] * aMatrix[k][i]);
                    }
                    f = aMatrix[i][i];
                    // g takes the sign opposite to f, so f - g adds magnitudes instead of
                    // cancelling.
                    g = -sign(Math.sqrt(s), f);
                    // h equals -(norm² - f·g) and is the normalizing factor of the reflector
                    // applied to the remaining columns.
                    h = f * g - s;
                    aMatrix[i][i] = f - g;
                    // next part of algorithm perform the Householder transformation onto the columns of A
                    for (j = l - 1; j < (n); j++) {
                        for (s = 0.0, k = i; k < m; k++) {
                            s += (aMatrix[k][i] * aMatrix[k][j]);
                        }
                        f = s / h;
                        for (k = i; k < m; k++) {
                            aMatrix[k][j] += (f * aMatrix[k][i]);
                        }
                    }
                    // Undoes the scaling so that the stored Householder vector keeps its true size
                    // for the U accumulation.
                    for (k = i; k < m; k++) {
                        aMatrix[k][i] *= scale;
                    }
                }
            }
            // Diagonal entry of the bidiagonal matrix, possibly negative; the sign is fixed after
            // QR convergence.
            singularValues[i] = scale * g;
            /* second segment: Householder transformation on row i, right of the diagonal */

            g = s = scale = 0.0;
            // The row reflector only applies when there are columns right of the diagonal; for the
            // last column it is skipped.
            if ((i + 1 <= m) && (i + 1 != n)) {
                //Scale calculation on the row right of the diagonal
                for (k = l - 1; k < n; k++) {
                    scale += Math.abs(aMatrix[i][k]);
                }
                if (scale != 0.0) {
                    for (k = l - 1; k < (n); k++) {
                        aMatrix[i][k] /= scale;
                        s += aMatrix[i][k] * aMatrix[i][k];
                    }
                    f = aMatrix[i][l - 1];
                    g = -sign(Math.sqrt(s), f);
                    h = f * g - s;
                    aMatrix[i][l - 1] = f - g;
                    for (k = l - 1; k < (n); k++) {
                        // Caches the reflector divided by h so that each lower row update is a
                        // single multiply-add.
                        rv1[k] = aMatrix[i][k] / h; //rv1=u1
                    }
                    for (j = l - 1; j < m; j++) {
                        for (s = 0.0, k = l - 1; k < (n); k++) {
                            s += aMatrix[j][k] * aMatrix[i][k];
                        }
                        for (k = l - 1; k < (n); k++) {
                            aMatrix[j][k] += (s * rv1[k]);
                        }
                    }
                    for (k = l - 1; k < (n); k++) {
                        aMatrix[i][k] *= scale;
                    }
                }
            }
            // anorm is the largest |diagonal| + |superdiagonal| and is the yardstick for the tests
            // x + anorm == anorm, which hold when x is below rounding relative to anorm.
            anorm = Math.max(anorm, (Math.abs(singularValues[i]) + Math.abs(rv1[i])));
        }
        // Builds V from the last row reflector back to the first; g carries rv1[i+1] from the
        // prior iteration, and l is the column just right of the diagonal.
        for (i = n - 1; i >= 0; i--) {
            //Accumulation of right handed transformation
            if (i < n - 1) {
                if (g != 0.0) {
                    for (j = l; j < n; j++) {
                        // Divides twice instead of by the product a[i][l]·g, so the intermediate
                        // product is never formed.
                        vMatrix[j][i] = (aMatrix[i][j] / aMatrix[i][l]) / g;
                    }
                    for (j = l; j < n; j++) {
                        for (s = 0.0, k = l; k < n; k++) {
                            s += aMatrix[i][k] * vMatrix[k][j];
                        }
                        for (k = l; k < (n); k++) {
                            vMatrix[k][j] += (s * vMatrix[k][i]);
                        }
                    }
                }
                for (j = l; j < n; j++) {
                    vMatrix[i][j] = vMatrix[j][i] = 0.0;
                }
            }
            vMatrix[i][i] = 1.0;
            g = rv1[i];
            l = i;
        }
        /* Accumulation of left hande transformation */
        for (i = Math.min(m, n) - 1; i >= 0; i--) {
            // Turns the stored column reflectors into U in place, last column first; a column
            // whose singular value is 0 is zeroed apart from its diagonal.
            l = i + 1;
            g = singularValues[i];
            for (j = l; j < n; j++) {
                aMatrix[i][j] = 0.0;
            }
            if (g != 0.0) {
                g = 1.0 / g;
                for (j = l; j < n; j++) {
                    for (s = 0.0, k = l; k < m; k++) {
                        s += (aMatrix[k][i] * aMatrix[k][j]);
                    }
                    f = (s / aMatrix[i][i]) * g;
                    for (k = i; k < m; k++) {
                        aMatrix[k][j] += (f * aMatrix[k][i]);
                    }
                }
                for (j = i; j < m; j++) {
                    aMatrix[j][i] *= g;
                }
            } else {
                for (j = i; j < m; j++) {
                    aMatrix[j][i] = 0.0;
                }
            }
            // Adds the identity part of the reflector; for a zeroed column this leaves a unit
            // vector.
            ++aMatrix[i][i];
        }
        /*
          diagonalization of the bidiagnal form :loop over singular vakues v and
          * rv1
          */
        for (k = n - 1; k >= 0; k--) {
            // Each k gets up to 30 QR sweeps before moving up to the next singular value.
            for (its = 0; its < 30; its++) {
                flag = 1;
                for (l = k; l >= 0; l--) {
                    // Scans upward for the largest l where rv1[l] is negligible (flag 0, the
                    // matrix splits there) or where singularValues[l-1] is negligible (flag stays
                    // 1, and rv1[l] must be cancelled); nm < 0 stops the scan at row 0.
                    nm = l - 1;
                    /*
                      test for splitting: if the #rv1# element is negligible
                      compared to anorm, clear the flag and stop; if the
                      singular value on nm is negligible, stop with the flag set
                     */
                    if ((Math.abs(rv1[l]) + anorm) == anorm || nm < 0) {
                        flag = 0;
                        break;
                    }
                    if ((Math.abs(singularValues[nm]) + anorm) == anorm) {
                        break;
                    }
                }
                /*
                  in cases that skips to this level we have to cancel #rv1# element
                  by domonalization
                 */
                if (flag != 0) {
                    // Givens rotations chase the superdiagonal entry out when a diagonal value
                    // above it is negligible; only the U columns nm and i change.
                    c = 0.0;
                    s = 1.0;
                    for (i = l; i < k + 1; i++) {
                        f = s * rv1[i];
                        rv1[i] = c * rv1[i];
                        if ((Math.abs(f) + anorm) == anorm) {
                            break;
                        }
                        g = singularValues[i];
                        h = pythag(f, g);
                        singularValues[i] = h;
                        h = 1.0 / h;
                        c = g * h;
                        s = (-f * h);
                        for (j = 0; j < m; j++) {
                            y = aMatrix[j][nm];
                            z = aMatrix[j][i];
                            aMatrix[j][nm] = (y * c + z * s);
                            aMatrix[j][i] = (z * c - y * s);
                        }
                    }
                }
                z = singularValues[k];
                // l == k means rv1[k] is negligible, so singularValues[k] is final; a negative
                // value is flipped along with column k of V, which keeps U·diag(w)·Vᵀ unchanged.
                if (l == k) {
                    if (z < 0.0) {
                        //singular value is made non negat
                        singularValues[k] = -z;
                        for (j = 0; j < n; j++) {
                            vMatrix[j][k] = -vMatrix[j][k];
                        }
                    }
                    break;
                }
                // Only prints a warning; the sweep still runs, and after the loop the code
                // continues with the next k using the unconverged values.
                if (its == 29)
                    System.err.println("no convergence in 30 svdcmp iterations");
                //Calculate Gives rotation from the bottom two row of te matrix
                x = singularValues[l];
                nm = k - 1;
                y = singularValues[nm];
                g = rv1[nm];
                h = rv1[k];
                // The shift comes from the bottom 2×2 block of the bidiagonal matrix; f then
                // becomes the first element of the shifted column that starts the sweep.
                f = ((y - z) * (y + z) + (g - h) * (g + h)) / (2.0 * h * y);
                g = pythag(f, 1.0);
                f = (((x - z) * (x + z)) + h * ((y / (f + sign(g, f))) - h)) / x;
                c = s = 1.0;
                // One implicit QR sweep from l to k: each pair of rotations creates and chases a
                // bulge down the bidiagonal, updating V and U columns j and j+1.
                for (j = l; j <= nm; j++) {
                    i = j + 1;
                    g = rv1[i];
                    y = singularValues[i];
                    h = s * g;
                    g = c * g;
                    z = pythag(f, h);
                    rv1[j] = z;
                    c = f / z;
                    s = h / z;
                    f = (x * c + g * s);
                    g = (g * c - x * s);
                    h = y * s;
                    y = y * c;
                    for (jj = 0; jj < n; jj++) {
                        x = vMatrix[jj][j];
                        z = vMatrix[jj][i];
                        vMatrix[jj][j] = x * c + z * s;
                        vMatrix[jj][i] = z * c - x * s;
                    }
                    z = pythag(f, h);
                    singularValues[j] = z;
                    // When z is 0 the rotation can be arbitrary, so c and s keep their previous
                    // values.
                    if (z != 0.0) {
                        z = 1.0 / z;
                        c = f * z;
                        s = h * z;
                    }
                    f = (c * g) + (s * y);
                    x = (c * y) - (s * g);
                    for (jj = 0; jj < m; jj++) {
                        y = aMatrix[jj][j];
                        z = aMatrix[jj][i];
                        aMatrix[jj][j] = (y * c + z * s);
                        aMatrix[jj][i] = (z * c - y * s);
                    }
                }
                // Closes the sweep: the top superdiagonal becomes 0, and the new bottom values are
                // stored.
                rv1[l] = 0.0;
                rv1[k] = f;
                singularValues[k] = x;
            }
        }
    } //svdcmp end

    /**
     * Returns |a| with the sign of b; b = 0 gives a positive result, for example sign(3, -2) = -3
     * and sign(-3, 0) = 3.
     */
    private double sign(double a, double b) {
        /* return |a| with the sign of b*/
        double r;
        if (b < 0.0) {
            r = -1.0 * Math.abs(a);
        } else {
            r = 1.0 * Math.abs(a);
        }
        ;
        return r;
    }

    /**
     * Factors out the larger magnitude so the square never overflows; for example (3, 4): 4·√(1 +
     * 0.75²) = 4·1.25 = 5, and (0, 0) returns 0 instead of dividing 0 by 0.
     */
    private double pythag(double a, double b) {
        /*  compute (a^2+b^2)^1/2 without destructive underflow ove flow**/
        double absa, absb;
        absa = Math.abs(a);
        absb = Math.abs(b);
        double totalmass = 0.0;
        if (absa > absb) {
            totalmass = absb / absa;
            return absa * Math.sqrt(1.0 + totalmass * totalmass);
        } else {
            if (absb == 0.0) {
                return 0.0;
            } else {
                totalmass = absa / absb;
                return absb * Math.sqrt(1.0 + totalmass * totalmass);
            }
        }
    }

    /**
     * Computes result = V·diag(1/w)·Uᵀ·bVector; any w[j] equal to 0 contributes nothing, which
     * gives the minimum-norm least-squares solution. For example, with w = [4, 0], result = V
     * column 0 times (U column 0 · b)/4. The result array must already be allocated.
     */
    private void svbksb(double[][] U, double[] W,
                        double[][] V, int m, int n) {
        // ---------------Solves A*X=B for vector X; ------------------------------// U[0..m-1][0..n-1] matrix[rows][columns]
        //  = U  W[0..n-1][0..n-1] = singular value vector
        //  = diagonal(W) V[0..n-1][0..n-1]
        // ------------operations in this arrangement of matrix elements.
        int jj, j, i;
        double s;
        double[] tmp = new double[n];
        for (j = 0; j < n; j++) //Calculate UTB
        {
            s = 0.0;
            if (W[j] != 0.0) {
                for (i = 0; i < m; i++) {
                    s += U[i][j] * bVector[i];
                }
                s /= W[j]; //times 1/singular value
            }
            tmp[j] = s;
        }
        for (j = 0; j < n; j++) //Calculate X [V]*[UTB]
        {
            for (s = 0.0, jj = 0; jj < n; jj++) {
                s += V[j][jj] * tmp[jj];
            }
            result[j] = s;
        }

    }

    /**
     * Builds A[i][j] = X[i][j]/sigma[i] and b[i] = y[i]/sigma[i], decomposes A, edits the singular
     * values, and back-substitutes into result; m, n, designMatrix, yData, sigma and basisValues
     * must already be set.
     */
    private void svdfit() {
        /*x[1..n] y[1..n] sig[1.. n] design matrix in parameters it a[1..npoint][1..npar]
          m=number of total points
          n=number of fitting parameters
          tol=tolerance value 1.0e-5
          #b#=data arrays of length m
          a matrix[rows][columns]  */
        double wmax, tmp, thresh, sum, tol = 1.0e-5;
        result = new double[n];
        int j, i;
        aMatrix = new double[m][n];
        vMatrix = new double[n][n];
        singularValues = new double[n];
        m = m;
        n = n;
        bVector = new double[m];
        // Design matrix build
        for (i = 0; i < m; i++) {
            funcs(i); // Evaluate the basis functions at x[i]
            // Dividing by sigma makes the ordinary least-squares fit of A and b equal the weighted
            // fit of the raw data.
            tmp = 1.0 / sigma[i];
            for (j = 0; j < n; j++) {
                aMatrix[i][j] = basisValues[j] * tmp;
            }
            bVector[i] = yData[i] * tmp;
        }
        // After this call, aMatrix no longer holds the design matrix but U.
        svdcmp();
        /** Edit the singular values, given tol as a fraction of the largest singular value* */
        /* maximum singular value */
        wmax = 0.0;
        for (j = 0; j < n; j++) {
            if (singularValues[j] > wmax) {
                wmax = singularValues[j];
            }
        }
        // For example, singular values [50, 2, 1e-5] give thresh = 5e-4, so only the third is set
        // to 0 and its direction is dropped from the solution.
        thresh = tol * wmax;
        for (j = 0; j < n; j++) {
            if (singularValues[j] < thresh) {
                singularValues[j] = 0.0;
            }
        }
        svbksb(aMatrix, singularValues, vMatrix, m, n);
        /** evaluate Chi-Square ******/
        double chisq = 0.0;
        // The chi-square is the sum of squared residuals, each divided by its sigma, and uses the
        // fitted parameters on the raw design rows.
        for (i = 0; i < m; i++) {
            funcs(i);
            sum = 0.0;
            for (j = 0; j < n; j++) {
                sum += result[j] * basisValues[j];
            }
            tmp = (yData[i] - sum) / sigma[i];
            chisq += tmp * tmp;
        }
    }

    /**
     * Copies one design-matrix row into basisValues, so the basis functions are simply the
     * supplied regressor values.
     */
    private void funcs(int i) {
        // copy row i of the design matrix into the basis values
        int j;
        for (j = 0; j < n; j++) {
            basisValues[j] = designMatrix[i][j];
        }
    }

    /**
     * The fixed assignments index up to 9, so m must be at least 10; it sets every sigma to 1.0.
     */
    private void setXYData(int m, int n) {
        /* this is only test data*/
        this.m = m;
        this.n = n;
        basisValues = new double[n];
        xData = new double[m];
        yData = new double[m];
        sigma = new double[m];
        xData[0] = 1.0;
        xData[1] = 2.0;
        xData[2] = 3.0;
        xData[3] = 4.0;
        xData[4] = 5.0;
        xData[5] = 6.0;
        xData[6] = 7.0;
        xData[7] = 8.0;
        xData[8] = 9.0;
        xData[9] = 10.0;
        yData[0] = 1.0;
        yData[1] = 0.0;
        yData[2] = -2.0;
        yData[3] = -3.0;
        yData[4] = -4.0;
        yData[5] = -1.0;
        yData[6] = 0.2;
        yData[7] = 0.1;
        yData[8] = 0.1;
        yData[9] = 0.0;
        for (int i = 0; i < m; i++) {
            sigma[i] = 1.0;
        }
    }

    //-------------------------Properies -------------------------------

    protected void setMultyXYSize(int mm, int nn) {
        // Must run first: it sets m and n and allocates every per-row and per-parameter array,
        // with unit weights; calling it again discards earlier data.
        m = mm;
        n = nn;
        basisValues = new double[n];
        designMatrix = new double[m][n];
        yData = new double[m];
        sigma = new double[m];
        covariance = new double[n][n];
        for (int i = 0; i < m; i++) {
            sigma[i] = 1.0;
        }
    }

    protected void setYValue(int row, double ivalue) {
        yData[row] = ivalue;
    }

    /**
     * Integer inputs are widened to double; ivalue needs at least n entries, and row must be below
     * m.
     */
    protected void setMultyXValue(int row, int[] ivalue) {
        for (int i = 0; i < n; i++) {
            designMatrix[row][i] = ivalue[i];
        }
    }

    /**
     * svdfit must precede calcCovMatrix, which reads the edited singular values and V that it
     * leaves.
     */
    protected void runMultyRegression() {
        svdfit();
        calcCovMatrix();
    }

    /**
     * Returns the field itself, not a copy; a later run allocates a new array, so an earlier
     * reference keeps the old values.
     */
    protected double[] getFittedParameters() {
        return result;
    }

    protected double getCovij(int i, int j) {
        return covariance[i][j];
    }


    /**
     * Computes Cov[i][j] = sum over k of V[i][k]·V[j][k]/w[k]², with zeroed singular values
     * skipped.
     */
    private void calcCovMatrix() {
        double sum;
        double[] wi = new double[n];
        for (int i = 0; i < n; i++) {
            wi[i] = 0.0;
            if (singularValues[i] != 0.0) {
                // For example, w = [2, 0.5] gives wi = [0.25, 4], so the weakest direction
                // dominates the variance.
                wi[i] = 1.0 / (singularValues[i] * singularValues[i]);
            }
        }
        // covariance = V * diag(1/w^2) * V^T, symmetric
        for (int i = 0; i < n; i++) {
            // Only j ≤ i is computed, and each value is mirrored, because the matrix is symmetric.
            for (int j = 0; j <= i; j++) {
                sum = 0.0;
                for (int k = 0; k < n; k++) {
                    sum += vMatrix[i][k] * vMatrix[j][k] * wi[k];
                }
                covariance[i][j] = sum;
                covariance[j][i] = sum;
            }
        }
    }

    //------------------------------------------------------------------
    // test propose only small matrix
    private void test() {
        // Solves a fixed 3×3 system A·x = b through svdcmp and svbksb without weights or tolerance
        // editing, and prints x.
        int i;
        n = 3;
        m = 3;
        aMatrix = new double[m][n];
        aMatrix[0][0] = 2.0;
        aMatrix[0][1] = -2.0;
        aMatrix[0][2] = 3.0;
        aMatrix[1][0] = 1.0;
        aMatrix[1][1] = -2.5;
        aMatrix[1][2] = 1.5;
        aMatrix[2][0] = -3.5;
        aMatrix[2][1] = -1.5;
        aMatrix[2][2] = -1.0;
        bVector = new double[m];
        bVector[0] = 5.0;
        bVector[1] = 2.0;
        bVector[2] = 3.0;
        vMatrix = new double[n][n];
        singularValues = new double[n];
        svdcmp();
        result = new double[n];
        svbksb(aMatrix, singularValues, vMatrix, m, n);
        for (i = 0; i < n; i++) {
            System.err.println(i + "   " + result[i]);
        }
    }

    /**
     * Decomposes a nearly rank-one 3×3 matrix and prints U, V, the singular values, and the score
     * and load matrices.
     */
    private void test2() {
        int i, j;
        n = 3;
        m = 3;
        double[][] dMat = new double[m][m];
        dMat[0][0] = 10.0;
        dMat[0][1] = -3.0;
        dMat[0][2] = -4.0;
        dMat[1][0] = -3.0;
        dMat[1][1] = -6.0;
        dMat[1][2] = 7.0;
        dMat[2][0] = -7.0;
        dMat[2][1] = 9.0;
        dMat[2][2] = -3.0;
        aMatrix = new double[m][n];
        aMatrix[0][0] = -1.0;
        aMatrix[0][1] = -1.0;
        aMatrix[0][2] = -1.0;
        aMatrix[1][0] = 0.0;
        aMatrix[1][1] = 0.0;
        aMatrix[1][2] = 0.0;
        aMatrix[2][0] = 1.0;
        aMatrix[2][1] = 1.0;
        aMatrix[2][2] = 1.0;
        for (i = 0; i < n; i++) {
            for (j = 0; j < m; j++) {
                // Adds a 1e-8-scaled perturbation to each element, so the three identical rows
                // become slightly different and the two small singular values are tiny but not
                // exactly equal.
                aMatrix[i][j] = aMatrix[i][j] + 1e-8 * dMat[i][j];
            }
        }
        vMatrix = new double[n][n];
        singularValues = new double[n];
        svdcmp();
        System.err.println("MATRIX U");
        for (i = 0; i < n; i++) {
            for (j = 0; j < m; j++) {
                System.err.print(aMatrix[i][j] + "  ");
            }
            System.err.println();
        }
        System.err.println("MATRIX P");
        for (i = 0; i < n; i++) {
            for (j = 0; j < n; j++) {
                System.err.print(vMatrix[i][j] + "  ");
            }
            System.err.println();
        }
        System.err.println("EIGEN VALUE  D(diag)");
        for (i = 0; i < n; i++) {
            System.err.println(singularValues[i]);
        }
        // These must follow svdcmp, since they read U from aMatrix and V from vMatrix.
        setScore(n);
        setLoad(n);
        System.err.println("SCORE ");
        for (i = 0; i < n; i++) {
            for (j = 0; j < n; j++) {
                System.err.print(scoreMatrix[i][j] + "  ");
            }
            System.err.println();
        }
        System.err.println("LOAD ");
        for (i = 0; i < n; i++) {
            for (j = 0; j < n; j++) {
                System.err.print(loadMatrix[i][j] + "  ");
            }
            System.err.println();
        }
        System.err.println();
    }

    /**
     * Scales column j of U by singular value j within the top-left nn×nn block; this is the
     * product U·diag(w).
     */
    private void setScore(int nn) {
        // calculate A^=U*D(NxN)
        scoreMatrix = new double[nn][nn];
        for (int i = 0; i < nn; i++) {
            for (int j = 0; j < nn; j++) {
                scoreMatrix[i][j] = aMatrix[i][j] * singularValues[j];
            }
        }
    }

    /**
     * Transposes V so that each row of the load matrix is a right singular vector.
     */
    private void setLoad(int nn) {
        // load matrix P = V transposed (NxN)
        loadMatrix = new double[nn][nn];
        for (int i = 0; i < nn; i++) {
            for (int j = 0; j < nn; j++) {
                loadMatrix[i][j] = vMatrix[j][i]; //Transpose V
            }
        }
    }
}
