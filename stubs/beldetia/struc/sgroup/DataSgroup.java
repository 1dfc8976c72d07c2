/*
 * Replaces outside code that cannot be had: beldetia.struc.sgroup.DataSgroup, a data S-group
 * (field name, data, atoms; atoms are attached with Molecule.setSgroupParent). MolExporter writes
 * it to MOL/SDF as a CDK data S-group.
 */
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import java.util.ArrayList;
import java.util.List;

public class DataSgroup {
    private final Molecule parent;
    private final List<MolAtom> atoms = new ArrayList<>();
    private String fieldName, data;

    public DataSgroup(Molecule parent) {
        this.parent = parent;
    }

    public void setFieldName(String s) {
        fieldName = s;
    }

    public void setData(String s) {
        data = s;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getData() {
        return data;
    }

    /** The live atom list. */
    public List<MolAtom> getAtoms() {
        return atoms;
    }
}
