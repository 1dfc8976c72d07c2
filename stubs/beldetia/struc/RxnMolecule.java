/*
 * Replaces outside code that cannot be had: beldetia.struc.RxnMolecule.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.struc;

public class RxnMolecule extends Molecule {
}
