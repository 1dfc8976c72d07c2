package beldetia.calculations.pka;

/**
 * The acid side of the pKa engine, the counterpart of BasicPKa: per element and acid type a model
 * in the charge descriptors of the engine.
 */
class AcidicPKa {
    private IntrinsicIonization pka;

    protected AcidicPKa(IntrinsicIonization p) {
        pka = p;
    }

    protected double calculate(int atom) {
        throw new UnsupportedOperationException("not written yet");
    }

    protected double getAlcoholicAcidicpKa(int atom) {
        throw new UnsupportedOperationException("not written yet");
    }

    protected boolean isValid() {
        throw new UnsupportedOperationException("not written yet");
    }
}
