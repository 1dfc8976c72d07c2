/*
 * Replaces outside code that cannot be had: beldetia.struc.sgroup.DataSgroup.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.struc.sgroup;

import beldetia.struc.Molecule;

public class DataSgroup {
    public DataSgroup(Molecule parent) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setFieldName(String s) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setData(String s) {
        throw new UnsupportedOperationException("not written yet");
    }
}
