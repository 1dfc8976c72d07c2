/*
 * Replaces outside code that cannot be had: beldetia.struc.MolBond.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.struc;

public class MolBond {
    public static final int SINGLE = 1;
    public static final int DOUBLE = 2;
    public static final int AROMATIC = 4;
    public MolBond(MolAtom a1, MolAtom a2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public MolAtom getAtom1() {
        throw new UnsupportedOperationException("not written yet");
    }

    public MolAtom getAtom2() {
        throw new UnsupportedOperationException("not written yet");
    }

    public MolAtom getOtherAtom(MolAtom a) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getType() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setType(int t) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getFlags() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setFlags(int f) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setFlags(int value, int mask) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getStereo1(MolAtom a) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setStereo2Flags(MolAtom a1, MolAtom a4, int flags) {
        throw new UnsupportedOperationException("not written yet");
    }

    public MolAtom getCTAtom1() {
        throw new UnsupportedOperationException("not written yet");
    }

    public MolAtom getCTAtom4() {
        throw new UnsupportedOperationException("not written yet");
    }

    public double getLength() {
        throw new UnsupportedOperationException("not written yet");
    }
}
