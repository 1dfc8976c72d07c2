package beldetia.calculations.training;

import java.io.IOException;

/**
 * Loads user training results from the per-user training folder.
 */
public class TrainerUtils {

    public static SVDTrainingResult loadParameters(String id) throws IOException {
        throw new UnsupportedOperationException("not written yet");
    }
}
