/*
 * Replaces outside code that cannot be had: beldetia.struc.MolBond, a bond of the own molecule
 * model. Its flag word holds the type in bits 0-3 (0 any, 1-3 orders, 4 aromatic), the wedge in
 * bits 4-5 (16 up, 32 down, 48 either, narrow end atom 1) and the cis/trans mark in bits 6-8
 * (64 trans, 128 cis, 192 crossed, 448 unspecified) relative to two reference neighbours. Plain
 * data; nothing is handed on.
 */
package beldetia.struc;

public class MolBond {
    public static final int SINGLE = 1;
    public static final int DOUBLE = 2;
    public static final int AROMATIC = 4;

    final MolAtom a1, a2;
    int flags = SINGLE;
    MolAtom ct1, ct4;             // cis/trans reference neighbours of atom 1 and atom 2, if set
    int setSeq;

    /** A single bond, not yet registered with a molecule (see MoleculeGraph.add(MolBond)). */
    public MolBond(MolAtom a1, MolAtom a2) {
        this.a1 = a1;
        this.a2 = a2;
    }

    public MolAtom getAtom1() {
        return a1;
    }

    public MolAtom getAtom2() {
        return a2;
    }

    public MolAtom getOtherAtom(MolAtom a) {
        return a == a1 ? a2 : a == a2 ? a1 : null;
    }

    public int getType() {
        return flags & 0xf;
    }

    public void setType(int t) {
        flags = (flags & ~0xf) | (t & 0xf);
    }

    public int getFlags() {
        return flags;
    }

    /** Replaces every bit, the type included. */
    public void setFlags(int f) {
        flags = f;
    }

    public void setFlags(int value, int mask) {
        flags = (flags & ~mask) | (value & mask);
    }

    /** The wedge bits (16, 32, 48) if a is the narrow end of a wedge, else 0. */
    public int getStereo1(MolAtom a) {
        return a == a1 ? flags & 0x30 : 0;
    }

    /** Stores the cis/trans bits relative to the neighbours x1 (of atom 1) and x4 (of atom 2). */
    public void setStereo2Flags(MolAtom x1, MolAtom x4, int f) {
        if (x1 != null && x1.getBondTo(a1) == null && x1.getBondTo(a2) != null) {
            MolAtom t = x1;
            x1 = x4;
            x4 = t;
        }
        ct1 = x1;
        ct4 = x4;
        flags = (flags & ~0x1c0) | (f & 0x1c0);
    }

    /** Reference neighbour of atom 1: the one set with setStereo2Flags, else its first other neighbour. */
    public MolAtom getCTAtom1() {
        return ct1 != null ? ct1 : firstOther(a1, a2);
    }

    public MolAtom getCTAtom4() {
        return ct4 != null ? ct4 : firstOther(a2, a1);
    }

    private static MolAtom firstOther(MolAtom a, MolAtom partner) {
        for (MolBond b : a.bonds) {
            MolAtom o = b.getOtherAtom(a);
            if (o != partner) {
                return o;
            }
        }
        return null;
    }

    public double getLength() {
        double dx = a1.x - a2.x, dy = a1.y - a2.y, dz = a1.z - a2.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
