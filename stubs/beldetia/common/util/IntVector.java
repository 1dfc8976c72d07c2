/*
 * Replaces outside code that cannot be had: beldetia.common.util.IntVector.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.common.util;

public class IntVector {
    public IntVector() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void add(int value) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int get(int index) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int size() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int remove(int index) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int[] toArray() {
        throw new UnsupportedOperationException("not written yet");
    }
}
