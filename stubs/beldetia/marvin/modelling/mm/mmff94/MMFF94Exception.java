/*
 * Replaces outside code that cannot be had: beldetia.marvin.modelling.mm.mmff94.MMFF94Exception,
 * the checked exception of the MMFF94 force field. Hands on to nothing.
 */
package beldetia.marvin.modelling.mm.mmff94;

public class MMFF94Exception extends Exception {
    public MMFF94Exception(String message) {
        super(message);
    }
}
