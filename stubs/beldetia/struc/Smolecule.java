/*
 * Replaces outside code that cannot be had: beldetia.struc.Smolecule.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.struc;

public class Smolecule {
}
