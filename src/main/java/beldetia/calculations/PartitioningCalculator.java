package beldetia.calculations;

import beldetia.calculations.training.SVDTrainingResult;
import beldetia.calculations.training.TrainerUtils;
import beldetia.calculations.training.logp.LogPPredictor;
import beldetia.calculator.CalculatorBuilder;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.Parameter;
import beldetia.calculator.ProgressableCalculator;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Abstract parent class of LogP and LogD calculator
 */
public abstract class PartitioningCalculator extends ProgressableCalculator {

    /**
     * Training ids passed to setTrainingId are normalized to start with this prefix.
     */
    static final String LOGP_TRAINING_ID_PREFIX = "logp:";
    
    public PartitioningCalculator() {
    }
    
    @Override
    public abstract Object calculate(Molecule mol) throws IllegalArgumentException;

    public static abstract class Builder implements CalculatorBuilder {

        protected CalculatorLogger logger;
        @Parameter(name="type", shortName = "t")
        protected LogPPredictor.MethodType methodType = LogPPredictor.MethodType.TRUE;
        @Parameter(name="method", shortName ="m", description = "")
        protected LogPPredictor.TrainingType trainingType = LogPPredictor.TrainingType.WEIGHTED;
        @Parameter(name = "weights", shortName = "w",
                description = "<wVG:wKLOP:wPHYS:wUSER> method weights\n wVG: weight of the VG method"
                + "\n wKLOP: weight of the KLOP method\n wPHYS: weight of the PHYS method\n wUSER: weight of the user defined method")
        protected double[] methodWeights = new double[]{1f, 1f, 1f, 0f};
        @Parameter(name = "trainingid", description = "logP training id")
        protected String logPTrainingId;
        @Parameter(name = "anion", shortName = "a", description = "[Cl-] concentration, range: [0.0, 0.25]")
        protected double chloridIonContentration = 0.1;
        @Parameter(name = "cation", shortName = "c", description = "[Na+] [K+] concentration, range: [0.0, 0.25]")
        protected double natriumIonConcentration = 0.1;
        @Parameter(name="pH", shortName="H", description = "gets logp at this pH. Calculation uses given protonation state when no pH is set.")
        protected double pH = Double.NaN;
        @Parameter(name="considertautomerization", description="consider tautomerization and resonance")
        protected boolean considerTautomerization = false;
        protected SVDTrainingResult trainingResult = null;

        @Override
        public abstract PartitioningCalculator build();

        /**
         * Gets the logger of the calculator
         * @return CalculatorLogger
         */
        public CalculatorLogger getLogger() {
            return logger;
        }

        /**
         * returns the configured weight for the selected logp method.
         * if training type is different from WEIGHTED, then modifies the 
         * weights accordingly here.
         * 
         * @return double[]
         */
        public double[] getMethodWeights(){
            // Any training type other than WEIGHTED overrides the user weights with a one-hot
            // vector that selects a single method.
            switch (trainingType){
                case VG: 
                    return new double[]{1, 0, 0, 0};
                case KLOPMAN: 
                    return new double[]{0,1, 0, 0};
                case PHYSPROP: 
                    return new double[]{0, 0, 1, 0};
                case USER: 
                    return new double[]{0, 0, 0, 1};
                // The stored array is returned, not a copy.
                default: return methodWeights;
            }
        }
        
        public String getLogPTrainingId() {
            return logPTrainingId;
        }

        /**
         * Concentration of chloride concentration
         * @return double
         */
        public double getChloridIonContentration() {
            return chloridIonContentration;
        }

        /**
         * Concentration of natrium concentration
         * @return double
         */
        public double getNatriumIonConcentration() {
            return natriumIonConcentration;
        }

        /**
         * pH value
         * @return double
         */
        public double getPH() {
            return pH;
        }

        /**
         * Whether we have to consider tautomerization
         * @return boolean
         */
        public boolean isConsiderTautomerization() {
            return considerTautomerization;
        }

        /**
         * Sets the calculator logger
         * @param logger
         * @return PartitioningCalculator.Builder
         */
        @Override
        public Builder setLogger(CalculatorLogger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * Sets the calculation weights of logp methods
         * @param methodWeights
         * @return Builder
         */
        public Builder setMethodWeights(double[] methodWeights) {
            this.methodWeights = methodWeights;
            return this;
        }

        /**
         * Sets the custom logp training id
         * @param logPTrainingId
         * @return Builder
         */
        public Builder setLogPTrainingId(String logPTrainingId) {
            this.logPTrainingId = logPTrainingId;
            return this;
        }

        /**
         * Sets the chloride ion concentration
         * @param chloridIonContentration
         * @return Builder
         */
        public Builder setChloridIonContentration(double chloridIonContentration) {
            this.chloridIonContentration = chloridIonContentration;
            return this;
        }

        /**
         * Sets the natrim ion concentration
         * @param natriumIonConcentration
         * @return Builder
         */
        public Builder setNatriumIonConcentration(double natriumIonConcentration) {
            this.natriumIonConcentration = natriumIonConcentration;
            return this;
        }

        /**
         * Sets the pH value
         * @param pH
         * @return PartitioningCalculator.Builder
         */
        public Builder setPH(double pH) {
            this.pH = pH;
            return this;
        }

        /**
         * Sets whether we have to take into account tautomerization
         * @param considerTautomerization
         * @return Builder
         */
        public Builder setConsiderTautomerization(boolean considerTautomerization) {
            this.considerTautomerization = considerTautomerization;
            return this;
        }

        /**
         * returns logp training result object
         * @return SVDTrainingResult
         */
        public SVDTrainingResult getTrainingResult() {
            return trainingResult;
        }

        /**
         * Sets the custom training for the logp
         * @param trainingResult
         * @return Builder
         */
        public Builder setTrainingResult(SVDTrainingResult trainingResult) {
            this.trainingResult = trainingResult;
            return this;
        }

        public LogPPredictor.MethodType getMethodType() {
            return methodType;
        }

        public Builder setMethodType(LogPPredictor.MethodType methodType) {
            this.methodType = methodType;
            return this;
        }

        /**
         * Sets the named logp training id
         * @param trainingId logP training id
         * @return PartitioningCalculator.Builder
         */
        public Builder setTrainingId(String trainingId) {
            // An empty or null id is rejected here, while setLogPTrainingId accepts any value,
            // including null, without the prefix.
            if (trainingId == null || trainingId.length() == 0) {
                throw new IllegalArgumentException("Training ID is not set.");
            }
            String id = trainingId;
            // Adds the prefix only once: "x" becomes "logp:x", and "logp:x" stays as it is.
            if (!trainingId.startsWith(LOGP_TRAINING_ID_PREFIX)) {
                id = LOGP_TRAINING_ID_PREFIX +trainingId;
            }
            this.logPTrainingId = id;
            return this;
        }
        
        /**
         * loads the specified training
         * @return SVDTrainingResult, or null if none is set or it cannot be loaded
         */
        SVDTrainingResult loadTrainingResult() {
            // An explicitly set training result takes priority over any training id.
            if (getTrainingResult() != null) {
                return getTrainingResult();
            } else if (getLogPTrainingId() != null) {
                try {
                    return TrainerUtils.loadParameters(getLogPTrainingId());
                } catch (IOException e) {
                    return null;
                }
            }
            return null;
        }

        public LogPPredictor.TrainingType getTrainingType() {
            return trainingType;
        }

        public Builder setTrainingType(LogPPredictor.TrainingType trainingType) {
            this.trainingType = trainingType;
            return this;
        }
    }
}
