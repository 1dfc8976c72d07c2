/*
 * Replaces outside code that cannot be had: beldetia.struc.Smolecule, a plain wrapper of a
 * Molecule passed to and from ElementalAnalysisCalc. Nothing is handed on.
 */
package beldetia.struc;

public class Smolecule {
    private final Molecule molecule;

    public Smolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    public Molecule getMolecule() {
        return molecule;
    }
}
