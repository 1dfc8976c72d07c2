/*
 * Replaces outside code that cannot be had: the interface beldetia.struc.ResonancePluginIFace,
 * implemented by the project's ResonancePluginImpl. Nothing is handed on.
 */
package beldetia.struc;

public interface ResonancePluginIFace {
    Molecule calcCanonicalResonant(Molecule m);
}
