/*
 * Replaces outside code that cannot be had: beldetia.common.util.MProgressMonitor.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.common.util;

public interface MProgressMonitor {
    MProgressMonitor newInstance();
    void initProgressMonitor(String title, int min, int max);
    void setProgressValue(int value);
}
