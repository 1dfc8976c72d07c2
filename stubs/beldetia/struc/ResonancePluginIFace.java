/*
 * Replaces outside code that cannot be had: beldetia.struc.ResonancePluginIFace.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.struc;

public interface ResonancePluginIFace {
    Molecule calcCanonicalResonant(Molecule m);
}
