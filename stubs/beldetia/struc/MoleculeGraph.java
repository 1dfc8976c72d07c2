/*
 * Replaces outside code that cannot be had: beldetia.struc.MoleculeGraph.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.struc;

import beldetia.core.util.BondTable;

public class MoleculeGraph {
    public MolAtom getAtom(int i) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getAtomCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public MolAtom[] getAtomArray() {
        throw new UnsupportedOperationException("not written yet");
    }

    public MolBond getBond(int i) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getBondCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int indexOf(MolAtom a) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void add(MolAtom a) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void add(MolBond b) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removeAtom(MolAtom a) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removeAll() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void fuse(MoleculeGraph g) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int[][] getCtab() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int[][] createCHtab() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int[][] createBHtab() {
        throw new UnsupportedOperationException("not written yet");
    }

    public BondTable getBondTable() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int[][] getSSSR() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int[][][] getAromaticAndAliphaticRings(int aromMethod, boolean b1, boolean b2, int maxRingSize, int ringLimit) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getFragCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getFragCount(int fragType) {
        throw new UnsupportedOperationException("not written yet");
    }

    public <C extends MoleculeGraph> C[] findFrags(Class<C> cls) {
        throw new UnsupportedOperationException("not written yet");
    }

    public <C extends MoleculeGraph> C[] findFrags(Class<C> cls, int fragType) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void calcDehydrogenizedGrinv(int[] gi) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getImplicitHcount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getExplicitHcount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean hasImplicitH() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void aromatize() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void aromatize(int method) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean dearomatize() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void calcHybridization() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getDim() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setDim(int d) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getLocalParity(int i) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean setParity(int i, int p) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getChirality(int i) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean setChirality(int i, int c) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getStereo2(MolBond b) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean canBeCT(int i, int j) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isAbsStereo() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setAbsStereo(boolean b) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean stereoClean() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setAtomSetSeqs(int s) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setBondSetSeqs(int s) {
        throw new UnsupportedOperationException("not written yet");
    }

    public MDocument getDocument() {
        throw new UnsupportedOperationException("not written yet");
    }
}
