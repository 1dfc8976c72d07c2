/*
 * Replaces outside code that cannot be had: beldetia.core.util.BondTable.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.core.util;

public class BondTable {
    public int getAtomCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getBondIndex(int i, int j) {
        throw new UnsupportedOperationException("not written yet");
    }
}
