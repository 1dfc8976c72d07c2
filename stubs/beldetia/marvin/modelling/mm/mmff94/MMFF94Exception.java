/*
 * Replaces outside code that cannot be had: beldetia.marvin.modelling.mm.mmff94.MMFF94Exception.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.marvin.modelling.mm.mmff94;

public class MMFF94Exception extends Exception {
    public MMFF94Exception(String message) {
        throw new UnsupportedOperationException("not written yet");
    }
}
