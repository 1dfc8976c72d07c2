/*
 * Replaces outside code that cannot be had: beldetia.struc.RxnMolecule. Only its type is used
 * (instanceof tests); the importer does not read reactions, so none is ever made. Nothing is
 * handed on.
 */
package beldetia.struc;

public class RxnMolecule extends Molecule {
}
