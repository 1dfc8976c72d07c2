/*
 * Provides shared parts for functions of a 3D direction that a gradient optimizer works on.
 * Subclasses rebuild their state in setVariables and compute getFunctionValue. This class supplies
 * a smooth cubic cutoff and its slope, a central-difference gradient, and a sign flag. The
 * gradient code changes the shared variables array in place and calls setVariables after each
 * change.
 */
package beldetia.calculations;

import beldetia.marvin.modelling.linalg.GradientOptimization;
import beldetia.struc.Molecule;

abstract class FunctionArea implements GradientOptimization.FunctionToMinimize {

    /**
     * Multiplier that subclasses apply to their value: 1 to minimize, or -1 so that minimizing
     * finds the maximum.
     */
    double sign = 1;

    /* [0 = x, 1 = y, 2 = z] */
    double[] variables = new double[3];

    /* [0 = x, 1 = y, 2 = z] */
    double[] gradient = new double[3];

    /**
     * Smooth step from 1 at x <= 0 down to 0 at x >= p2, built from three cubic pieces; with p2 =
     * 1 it gives 11/12 at 0.25, 1/2 at 0.5 and 1/12 at 0.75.
     */
    static double scale(double x, double p2) {
        double sc;
        if (x < 0) {
            return 1;
        }
        sc = 0;
        double y = 16.0 / (3.0 * p2 * p2 * p2) * x * x * x;
        if (x >= 0 && x < p2 / 4.0) {
            sc = 1 - y;
        } else if (x >= p2 / 4.0 && x < 3.0 * p2 / 4.0) {
            sc = y - 8.0 / (p2 * p2) * x * x + 2.0 / p2 * x + 5.0 / 6.0;
        } else if (x >= 3.0 * p2 / 4.0 && x < p2) {
            sc = -y + 16.0 / (p2 * p2) * x * x - 16.0 / p2 * x + 16.0 / 3.0;
        }
        if (sc < 0) {
            if (sc < -1e-12) {
                System.err.println("[INFO] scale < 0 scale=");
            }
            sc = 0;
        }

        return sc;
    }

    public abstract Molecule outputAsMol();

    /**
     * Slope of scale on each piece, clamped to at most 0 because scale never rises; it is 0
     * outside [0, p2).
     */
    static double scaleGrad(double x, double p2) {
        double sc = 0;
        double y = 16.0 / (p2 * p2 * p2) * x * x;
        if (x < 0) {
            sc = 0;
        } else if (x >= 0 && x < p2 / 4.0) {
            sc = -y;
        } else if (x >= p2 / 4.0 && x < 3.0 * p2 / 4.0) {
            sc = y - y * p2 / x + 2.0 / p2;
        } else if (x >= 3.0 * p2 / 4.0 && x < p2) {
            sc = -y + 2.0 * y * p2 / x - 16.0 / p2;
        }
        if (sc > 0) {
            sc = 0;
        }
        return sc;
    }

    public boolean isCancelled() {
        return false;
    }

    public double[] getVariables() {
        return variables;
    }

    public void print() {
    }

    public void print(String s) {
    }

    /**
     * Central difference for each component: for f = x*x at x = 1 it gives (1.00001^2 - 0.99999^2)
     * / 2e-5 = 2. The final setVariables restores the state of the unperturbed point.
     */
    public double[] getNumericDerivate(double[] grad) {
        int i;
        double delta = 1.0E-5;

        for (i = 0; i < grad.length; ++i) {
            double x = variables[i];
            variables[i] = x + delta;
            setVariables(variables);
            double fplus = getFunctionValue();
            variables[i] = x - delta;
            setVariables(variables);
            double fminus = getFunctionValue();
            grad[i] = (fplus - fminus) / (2 * delta);
            variables[i] = x;
            setVariables(variables);
        }

        return grad;
    }

    void setMax(boolean max) {
        if (max) {
            sign = -1;
        } else {
            sign = 1;
        }
    }


    public double getSign() {
        return sign;
    }


}
