package beldetia.calculations;

import beldetia.struc.Molecule;

/**
 * Perceives the functional groups of a molecule. Every atom of a group gets the group's code in
 * carboxy, its secondary code in groupProperty and its subtype in groupType (codes of
 * BasicAtomicFunctionals, -1 for none); groupIndex points into groups, the atom lists of the
 * group instances.
 */
public class PolarGroups {
    private Molecule mol;
    public int[] carboxy;
    public int[] groupProperty;
    public int[] groupType;
    public int[] groupIndex;
    public int[][] groups;
    public int[] chargeState;

    public PolarGroups(Molecule mol) {
        this.mol = mol;
    }

    public void setGroups() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int[] getCarboxy() {
        return carboxy;
    }

    public int[] getGroupProperty() {
        return groupProperty;
    }

    public int getGroupType(int atom) {
        return groupType[atom];
    }
}
