/*
 * Replaces outside code that cannot be had: beldetia.common.util.IntVector, a growable list of
 * int values. Hands on to nothing.
 */
package beldetia.common.util;

import java.util.Arrays;

public class IntVector {
    private int[] data = new int[8];
    private int size;

    public IntVector() {
    }

    public void add(int value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, 2 * size);
        }
        data[size++] = value;
    }

    public int get(int index) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return data[index];
    }

    public int size() {
        return size;
    }

    /** Removes the element at the index; the later ones move down. @return the removed value */
    public int remove(int index) {
        int v = get(index);
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return v;
    }

    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
