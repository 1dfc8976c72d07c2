package beldetia.calculations.training.logp;

import beldetia.calculations.training.SVDTrainingResult;
import beldetia.struc.Molecule;

/**
 * Predicts the logD of a molecule at a pH from its microspecies and their logP.
 */
public class LogDPredictor {

    public LogDPredictor() {
    }

    public void setCloridIonConcentration(double c) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setNaKIonConcentration(double c) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setWeightOflogPMethods(double vg, double klop, double phys, double user) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setLogPTrainingResults(SVDTrainingResult result) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setTakeTautomerizaiton(boolean b) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setpKaCorrectionLibrary(String name) {
        throw new UnsupportedOperationException("not written yet");
    }

    public double predict(Molecule mol, double pH) {
        throw new UnsupportedOperationException("not written yet");
    }
}
