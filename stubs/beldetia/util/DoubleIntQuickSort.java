/*
 * Replaces outside code that cannot be had: beldetia.util.DoubleIntQuickSort.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.util;

public class DoubleIntQuickSort {
    public DoubleIntQuickSort(int order, double[] keys, int[] values) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void qsort() {
        throw new UnsupportedOperationException("not written yet");
    }
}
