/*
 * Replaces outside code that cannot be had: beldetia.core.util.BondTable, the atom-pair to
 * bond-index table of a molecule graph (explicit H included, implicit H not), built once from the
 * graph as it is. Plain own code; nothing is handed on.
 */
package beldetia.core.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import java.util.Arrays;
import java.util.IdentityHashMap;

public class BondTable {
    private final int[][] table;

    /** The table of g's current atoms and bonds. */
    public BondTable(MoleculeGraph g) {
        int n = g.getAtomCount();
        table = new int[n][n];
        for (int[] row : table) {
            Arrays.fill(row, -1);
        }
        IdentityHashMap<MolAtom, Integer> idx = new IdentityHashMap<>();
        for (int i = 0; i < n; i++) {
            idx.put(g.getAtom(i), i);
        }
        for (int j = 0; j < g.getBondCount(); j++) {
            MolBond b = g.getBond(j);
            int u = idx.get(b.getAtom1()), v = idx.get(b.getAtom2());
            table[u][v] = j;
            table[v][u] = j;
        }
    }

    public int getAtomCount() {
        return table.length;
    }

    /** Index of the bond joining atoms i and j, or -1. */
    public int getBondIndex(int i, int j) {
        return table[i][j];
    }
}
