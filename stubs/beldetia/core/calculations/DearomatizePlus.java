/*
 * Replaces outside code that cannot be had: beldetia.core.calculations.DearomatizePlus. The
 * project only declares a field of this type and never uses it, so it has no members; Kekulé forms
 * are made by MoleculeGraph.dearomatize (CDK Kekulization).
 */
package beldetia.core.calculations;

public class DearomatizePlus {
}
