package beldetia.calculations.training.logp;

import beldetia.calculations.training.SVDTrainingResult;
import beldetia.struc.Molecule;

/**
 * Predicts the logP of a molecule as the weighted mean of several atom- or fragment-additive
 * methods.
 */
public class LogPPredictor {

    public enum MethodType {
        MICRO, NONIONIC, DPI, TRUE
    }

    public enum TrainingType {
        VG, KLOPMAN, PHYSPROP, USER, WEIGHTED
    }

    public void setCloridIonConcentration(double c) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setNaKIonConcentration(double c) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setLogPMethod(MethodType type) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setWeightOfMethods(double vg, double klop, double phys, double user) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setPredictOnlyTrainables(boolean b) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setOnlyZwitterIonsConvertToMajorForm(boolean b) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setPH(double pH) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setTrainingResults(SVDTrainingResult result) {
        throw new UnsupportedOperationException("not written yet");
    }

    public double predict(Molecule mol) {
        throw new UnsupportedOperationException("not written yet");
    }

    public double[] predictAtomicIncrements(Molecule mol) {
        throw new UnsupportedOperationException("not written yet");
    }

    public double[] predictStructuralIncrement(Molecule[] mols) {
        throw new UnsupportedOperationException("not written yet");
    }
}
