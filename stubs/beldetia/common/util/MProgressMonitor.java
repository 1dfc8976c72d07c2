/*
 * Replaces outside code that cannot be had: beldetia.common.util.MProgressMonitor, the progress
 * callback handed to long jobs. An interface only; callers supply the implementation.
 */
package beldetia.common.util;

public interface MProgressMonitor {
    /** @return a fresh monitor of the same kind */
    MProgressMonitor newInstance();
    void initProgressMonitor(String title, int min, int max);
    void setProgressValue(int value);
}
