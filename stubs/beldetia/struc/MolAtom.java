/*
 * Replaces outside code that cannot be had: beldetia.struc.MolAtom.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.struc;

public class MolAtom {
    public static final int ALL_H = 0xff;
    public MolAtom(int atno) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static int electronegOf(int atno) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getAtno() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getSymbol() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setForSpecIsotopeSymbol(String s) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getMassno() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setMassno(int m) {
        throw new UnsupportedOperationException("not written yet");
    }

    public double getMass() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getCharge() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setCharge(int c) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getRadical() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setRadical(int r) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getRadicalCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getImplicitHcount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setImplicitHcount(int h) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getExplicitHcount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getBondCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getRealBondCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public MolBond getBond(int i) {
        throw new UnsupportedOperationException("not written yet");
    }

    public MolAtom getLigand(int i) {
        throw new UnsupportedOperationException("not written yet");
    }

    public MolBond getBondTo(MolAtom other) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean hasAromaticBond() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getValence() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setValenceProp(int v) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void valenceCheck() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean hasValenceError() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isImplicitizableH(int flags) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getHybridizationState() {
        throw new UnsupportedOperationException("not written yet");
    }

    public double getX() {
        throw new UnsupportedOperationException("not written yet");
    }

    public double getY() {
        throw new UnsupportedOperationException("not written yet");
    }

    public double getZ() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setX(double x) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setY(double y) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setZ(double z) {
        throw new UnsupportedOperationException("not written yet");
    }

    public MPoint getLocation() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setFlags(int value, int mask) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getStereoGroupType() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setStereoGroupType(int t) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void clearProperties() {
        throw new UnsupportedOperationException("not written yet");
    }
}
