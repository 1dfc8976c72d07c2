/*
 * Replaces outside code that cannot be had: beldetia.struc.MoleculeGraph, the own molecule graph.
 * Atoms and bonds are held in order: add appends, removeAtom shifts the later atoms down, and every
 * other operation works in place on the same atom and bond objects (fragments share them too).
 * Implicit H counts are stored data; adding a bond to an H atom uses up one implicit H of the
 * other end. Tables number implicit H after the real atoms. The chemistry is handed on to CDK
 * through CdkBridge: aromaticity (daylight model; "basic" also refuses rings with an exocyclic
 * double bond), Kekulé forms, rings, symmetry classes and stereocentres.
 */
package beldetia.struc;

import beldetia.core.util.BondTable;
import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.exception.Intractable;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.graph.invariant.Canon;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.ringsearch.RingSearch;
import org.openscience.cdk.stereo.Stereocenters;

public class MoleculeGraph {
    final ArrayList<MolAtom> atoms = new ArrayList<>();
    final ArrayList<MolBond> bonds = new ArrayList<>();
    int dim;
    boolean absStereo;
    MDocument document;

    /** Throws ArrayIndexOutOfBoundsException when i is out of range. */
    public MolAtom getAtom(int i) {
        if (i < 0 || i >= atoms.size()) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return atoms.get(i);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    public MolBond getBond(int i) {
        if (i < 0 || i >= bonds.size()) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return bonds.get(i);
    }

    public int getBondCount() {
        return bonds.size();
    }

    /** Index by identity, -1 if absent. */
    public int indexOf(MolAtom a) {
        for (int i = 0; i < atoms.size(); i++) {
            if (atoms.get(i) == a) {
                return i;
            }
        }
        return -1;
    }

    IdentityHashMap<MolAtom, Integer> indexMap() {
        IdentityHashMap<MolAtom, Integer> idx = new IdentityHashMap<>();
        for (int i = 0; i < atoms.size(); i++) {
            idx.put(atoms.get(i), i);
        }
        return idx;
    }

    /** Appends the atom. */
    public void add(MolAtom a) {
        atoms.add(a);
    }

    /** Registers the bond with the graph and both atoms; a bond to an H atom uses up one implicit H of the other end. */
    public void add(MolBond b) {
        addRaw(b);
        if ((b.a1.atno == 1) != (b.a2.atno == 1)) {
            MolAtom heavy = b.a1.atno == 1 ? b.a2 : b.a1;
            heavy.implicitH = Math.max(0, heavy.implicitH - 1);
        }
    }

    /** Registers the bond without touching H counts (for the stub's own builders). */
    void addRaw(MolBond b) {
        bonds.add(b);
        b.a1.bonds.add(b);
        b.a2.bonds.add(b);
    }

    /** Removes the atom and its bonds; later atoms move down one. */
    public void removeAtom(MolAtom a) {
        for (MolBond b : a.bonds) {
            b.getOtherAtom(a).bonds.remove(b);
            bonds.remove(b);
        }
        a.bonds.clear();
        atoms.remove(indexOf(a));
    }

    public void removeAll() {
        atoms.clear();
        bonds.clear();
    }

    /** Appends g's atoms (in g's order) and bonds; the existing atoms keep their indices. */
    public void fuse(MoleculeGraph g) {
        List<MolAtom> ga = new ArrayList<>(g.atoms);
        List<MolBond> gb = new ArrayList<>(g.bonds);
        atoms.addAll(ga);
        bonds.addAll(gb);
    }

    /** Row i: indices of i's neighbours in i's bond order (explicit H included, implicit H not). */
    public int[][] getCtab() {
        IdentityHashMap<MolAtom, Integer> idx = indexMap();
        int[][] ctab = new int[atoms.size()][];
        for (int i = 0; i < ctab.length; i++) {
            MolAtom a = atoms.get(i);
            ctab[i] = new int[a.bonds.size()];
            for (int j = 0; j < ctab[i].length; j++) {
                ctab[i][j] = idx.get(a.bonds.get(j).getOtherAtom(a));
            }
        }
        return ctab;
    }

    /** Like getCtab, then each atom's implicit H numbered N, N+1, ... in atom order; row of an implicit H = {owner}. */
    public int[][] createCHtab() {
        int[][] ctab = getCtab();
        int n = ctab.length;
        int[][] t = new int[n + getImplicitHcount()][];
        int h = n;
        for (int i = 0; i < n; i++) {
            int k = ctab[i].length, hc = atoms.get(i).implicitH;
            t[i] = Arrays.copyOf(ctab[i], k + hc);
            for (int j = 0; j < hc; j++, h++) {
                t[i][k + j] = h;
                t[h] = new int[] {i};
            }
        }
        return t;
    }

    /** Square table over atoms and implicit H (numbered as in createCHtab): bond index, -1 for none, -2 for an atom and its own implicit H. */
    public int[][] createBHtab() {
        IdentityHashMap<MolAtom, Integer> idx = indexMap();
        int n = atoms.size(), m = n + getImplicitHcount();
        int[][] t = new int[m][m];
        for (int[] row : t) {
            Arrays.fill(row, -1);
        }
        for (int j = 0; j < bonds.size(); j++) {
            int u = idx.get(bonds.get(j).a1), v = idx.get(bonds.get(j).a2);
            t[u][v] = j;
            t[v][u] = j;
        }
        int h = n;
        for (int i = 0; i < n; i++) {
            for (int k = atoms.get(i).implicitH; k > 0; k--, h++) {
                t[i][h] = -2;
                t[h][i] = -2;
            }
        }
        return t;
    }

    public BondTable getBondTable() {
        return new BondTable(this);
    }

    /** Smallest set of smallest rings, atoms in ring order. */
    public int[][] getSSSR() {
        return dropClosure(Cycles.sssr(CdkBridge.toCdk(this)).paths());
    }

    private static int[][] dropClosure(int[][] paths) {
        int[][] r = new int[paths.length][];
        for (int i = 0; i < paths.length; i++) {
            r[i] = Arrays.copyOf(paths[i], paths[i].length - 1);
        }
        return r;
    }

    /**
     * [0] aromatic rings, [1] the other rings: all simple rings up to maxRingSize (the relevant
     * cycles where that is intractable), at most ringLimit, atoms in ring order. Aromaticity is
     * perceived on a copy with aromMethod, whatever form the graph is in.
     */
    public int[][][] getAromaticAndAliphaticRings(int aromMethod, boolean b1, boolean b2, int maxRingSize, int ringLimit) {
        IAtomContainer c = CdkBridge.toCdk(this);
        try {
            perceive(c, aromMethod);
        } catch (CDKException e) {
            // keeps the aromatic bonds the graph has
        }
        int[][] paths;
        try {
            paths = Cycles.all(c, maxRingSize).paths();
        } catch (Intractable e) {
            paths = Cycles.relevant(c).paths();
        }
        List<int[]> arom = new ArrayList<>(), aliph = new ArrayList<>();
        for (int[] p : dropClosure(paths)) {
            if (p.length > maxRingSize || arom.size() + aliph.size() >= ringLimit) {
                continue;
            }
            boolean all = true;
            for (int j = 0; j < p.length; j++) {
                all &= c.getBond(c.getAtom(p[j]), c.getAtom(p[(j + 1) % p.length])).isAromatic();
            }
            (all ? arom : aliph).add(p);
        }
        return new int[][][] {arom.toArray(new int[0][]), aliph.toArray(new int[0][])};
    }

    public int getFragCount() {
        return components().size();
    }

    /** Every fragmentation type gives the connected components (the model has no multicentre groups). */
    public int getFragCount(int fragType) {
        return components().size();
    }

    /** Connected components as atom lists, ordered by their lowest atom index. */
    private List<List<MolAtom>> components() {
        IdentityHashMap<MolAtom, Integer> idx = indexMap();
        boolean[] seen = new boolean[atoms.size()];
        List<List<MolAtom>> comps = new ArrayList<>();
        for (int s = 0; s < atoms.size(); s++) {
            if (seen[s]) {
                continue;
            }
            List<MolAtom> comp = new ArrayList<>();
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(s);
            seen[s] = true;
            while (!queue.isEmpty()) {
                MolAtom a = atoms.get(queue.poll());
                comp.add(a);
                for (MolBond b : a.bonds) {
                    Integer o = idx.get(b.getOtherAtom(a));
                    if (o != null && !seen[o]) {
                        seen[o] = true;
                        queue.add(o);
                    }
                }
            }
            comp.sort((x, y) -> idx.get(x) - idx.get(y));
            comps.add(comp);
        }
        return comps;
    }

    public <C extends MoleculeGraph> C[] findFrags(Class<C> cls) {
        return findFrags(cls, 1);
    }

    /** One new cls per connected component, holding the same atom and bond objects, in order of lowest atom index. */
    public <C extends MoleculeGraph> C[] findFrags(Class<C> cls, int fragType) {
        List<List<MolAtom>> comps = components();
        @SuppressWarnings("unchecked")
        C[] frags = (C[]) Array.newInstance(cls, comps.size());
        IdentityHashMap<MolAtom, Integer> fragOf = new IdentityHashMap<>();
        for (int f = 0; f < frags.length; f++) {
            try {
                frags[f] = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create " + cls.getName(), e);
            }
            frags[f].atoms.addAll(comps.get(f));
            frags[f].dim = dim;
            frags[f].absStereo = absStereo;
            for (MolAtom a : comps.get(f)) {
                fragOf.put(a, f);
            }
        }
        for (MolBond b : bonds) {
            frags[fragOf.get(b.a1)].bonds.add(b);
        }
        return frags;
    }

    /**
     * Fills gi (length N) with graph-invariant classes computed as if explicit H were implicit:
     * equal value = topologically equivalent. H atoms get one class per class of their heavy atom.
     */
    public void calcDehydrogenizedGrinv(int[] gi) {
        List<MolAtom> heavy = new ArrayList<>();
        List<MolBond> hb = new ArrayList<>();
        for (MolAtom a : atoms) {
            if (a.atno != 1 || a.bonds.isEmpty() || a.getLigand(0).atno == 1) {
                heavy.add(a);
            }
        }
        IdentityHashMap<MolAtom, Integer> hidx = new IdentityHashMap<>();
        for (int i = 0; i < heavy.size(); i++) {
            hidx.put(heavy.get(i), i);
        }
        for (MolBond b : bonds) {
            if (hidx.containsKey(b.a1) && hidx.containsKey(b.a2)) {
                hb.add(b);
            }
        }
        IAtomContainer c = CdkBridge.toCdk(heavy, hb, 0);
        for (int i = 0; i < heavy.size(); i++) {
            MolAtom a = heavy.get(i);
            c.getAtom(i).setImplicitHydrogenCount(a.implicitH + (a.atno == 1 ? 0 : a.getExplicitHcount()));
        }
        long[] sym = Canon.symmetry(c, GraphUtil.toAdjList(c));
        long[] sorted = Arrays.stream(sym).distinct().sorted().toArray();
        for (int i = 0; i < atoms.size(); i++) {
            MolAtom a = atoms.get(i);
            Integer h = hidx.get(a);
            MolAtom owner = h != null ? null : a.getLigand(0);
            int k = Arrays.binarySearch(sorted, sym[h != null ? h : hidx.get(owner)]);
            gi[i] = h != null ? k : sorted.length + k;
        }
    }

    public int getImplicitHcount() {
        int n = 0;
        for (MolAtom a : atoms) {
            n += a.implicitH;
        }
        return n;
    }

    /** Number of hydrogen atoms in the atom list. */
    public int getExplicitHcount() {
        int n = 0;
        for (MolAtom a : atoms) {
            if (a.atno == 1) {
                n++;
            }
        }
        return n;
    }

    public boolean hasImplicitH() {
        return getImplicitHcount() > 0;
    }

    public void aromatize() {
        aromatize(2);
    }

    /**
     * Sets type 4 on the aromatic bonds (1 = basic, 2 = general/Daylight aromaticity); formerly
     * aromatic bonds that are not aromatic in this model get their Kekulé order. Works in place.
     */
    public void aromatize(int method) {
        IAtomContainer c = CdkBridge.toCdk(this);
        try {
            perceive(c, method);
        } catch (CDKException e) {
            return;
        }
        for (int j = 0; j < bonds.size(); j++) {
            IBond y = c.getBond(j);
            MolBond b = bonds.get(j);
            if (y.isAromatic()) {
                b.setType(MolBond.AROMATIC);
            } else if (b.getType() == MolBond.AROMATIC) {
                b.setType(y.getOrder().numeric());
            }
        }
    }

    /** Kekulizes c and perceives aromaticity on it: Daylight model, for method 1 without rings holding an atom with an exocyclic double bond. */
    static void perceive(IAtomContainer c, int method) throws CDKException {
        for (IBond y : c.bonds()) {
            if (y.getOrder() == IBond.Order.UNSET && !y.isAromatic()) {
                y.setOrder(IBond.Order.SINGLE);         // "any" bonds count as single
            }
        }
        Kekulization.kekulize(c);
        Aromaticity.clear(c);
        new Aromaticity(Aromaticity.Model.Daylight, Cycles.or(Cycles.all(), Cycles.all(6))).apply(c);
        if (method != 1) {
            return;
        }
        RingSearch rs = new RingSearch(c);
        boolean[] blocked = new boolean[c.getAtomCount()];
        for (IBond y : c.bonds()) {
            int u = c.indexOf(y.getBegin()), v = c.indexOf(y.getEnd());
            if (y.getOrder() == IBond.Order.DOUBLE && !rs.cyclic(u, v)) {
                blocked[u] = true;
                blocked[v] = true;
            }
        }
        boolean[] keep = new boolean[c.getBondCount()];
        for (int[] p : Cycles.or(Cycles.all(), Cycles.all(6)).find(c).paths()) {
            boolean ok = true;
            for (int j = 0; j + 1 < p.length; j++) {
                ok &= !blocked[p[j]] && c.getBond(c.getAtom(p[j]), c.getAtom(p[j + 1])).isAromatic();
            }
            for (int j = 0; ok && j + 1 < p.length; j++) {
                keep[c.indexOf(c.getBond(c.getAtom(p[j]), c.getAtom(p[j + 1])))] = true;
            }
        }
        for (IAtom x : c.atoms()) {
            x.setIsAromatic(false);
        }
        for (int j = 0; j < keep.length; j++) {
            IBond y = c.getBond(j);
            y.setIsAromatic(keep[j]);
            if (keep[j]) {
                y.getBegin().setIsAromatic(true);
                y.getEnd().setIsAromatic(true);
            }
        }
    }

    /** Turns type-4 bonds into a Kekulé form that keeps every implicit H count; false if none exists. */
    public boolean dearomatize() {
        IAtomContainer c = CdkBridge.toCdk(this);
        try {
            Kekulization.kekulize(c);
        } catch (CDKException e) {
            return false;
        }
        for (int j = 0; j < bonds.size(); j++) {
            if (bonds.get(j).getType() == MolBond.AROMATIC) {
                bonds.get(j).setType(c.getBond(j).getOrder().numeric());
            }
        }
        return true;
    }

    /** Sets each atom's hybridization: 1 s (H), 2 sp, 3 sp2, 4 sp3, from its bond types. */
    public void calcHybridization() {
        for (MolAtom a : atoms) {
            int dbl = 0, tri = 0, arom = 0;
            for (MolBond b : a.bonds) {
                int t = b.getType();
                dbl += t == 2 ? 1 : 0;
                tri += t == 3 ? 1 : 0;
                arom += t == MolBond.AROMATIC ? 1 : 0;
            }
            a.hybridization = a.atno == 1 ? 1 : tri > 0 || dbl > 1 ? 2 : dbl == 1 || arom > 0 ? 3 : 4;
        }
    }

    /** 0 (no coordinates), 2 or 3. */
    public int getDim() {
        return dim;
    }

    public void setDim(int d) {
        dim = d;
    }

    /** 0 none, 1 odd, 2 even, 3 either: the atom's flag bits 0-2. */
    public int getLocalParity(int i) {
        return getAtom(i).flags & 7;
    }

    public boolean setParity(int i, int p) {
        getAtom(i).setFlags(p, 7);
        return true;
    }

    public int getChirality(int i) {
        return getAtom(i).chirality;
    }

    public boolean setChirality(int i, int c) {
        getAtom(i).chirality = c;
        return true;
    }

    /** The cis/trans bits (64 trans, 128 cis) of a double bond with a defined configuration, else 0. */
    public int getStereo2(MolBond b) {
        int s = b.flags & 0x1c0;
        return b.getType() == 2 && (s == 64 || s == 128) ? s : 0;
    }

    /** True if atoms i and j share a double bond and each has another neighbour (implicit H counts). */
    public boolean canBeCT(int i, int j) {
        MolAtom a = getAtom(i), b = getAtom(j);
        MolBond bd = a.getBondTo(b);
        return bd != null && bd.getType() == 2
                && a.bonds.size() - 1 + a.implicitH >= 1 && b.bonds.size() - 1 + b.implicitH >= 1;
    }

    public boolean isAbsStereo() {
        return absStereo;
    }

    public void setAbsStereo(boolean b) {
        absStereo = b;
    }

    /** Drops parities and wedges of atoms that are no stereocentres (CDK Stereocenters) and cis/trans marks of bonds that are not double. */
    public boolean stereoClean() {
        IAtomContainer c = CdkBridge.toCdk(this);
        try {
            Kekulization.kekulize(c);
        } catch (CDKException e) {
            // the aromatic bonds stay without order
        }
        Stereocenters sc = Stereocenters.of(c);
        boolean changed = false;
        for (int i = 0; i < atoms.size(); i++) {
            MolAtom a = atoms.get(i);
            if ((a.flags & 7) != 0 && !sc.isStereocenter(i)) {
                a.flags &= ~7;
                for (MolBond b : a.bonds) {
                    if (b.a1 == a) {
                        b.flags &= ~0x30;
                    }
                }
                changed = true;
            }
        }
        for (MolBond b : bonds) {
            if ((b.flags & 0x1c0) != 0 && b.getType() != 2) {
                b.flags &= ~0x1c0;
                changed = true;
            }
        }
        return changed;
    }

    public void setAtomSetSeqs(int s) {
        for (MolAtom a : atoms) {
            a.setSeq = s;
        }
    }

    public void setBondSetSeqs(int s) {
        for (MolBond b : bonds) {
            b.setSeq = s;
        }
    }

    /** The document made with new MDocument(m), or null. */
    public MDocument getDocument() {
        return document;
    }
}
