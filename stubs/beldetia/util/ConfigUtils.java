/*
 * Replaces outside code that cannot be had: beldetia.util.ConfigUtils.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.util;

public class ConfigUtils {
    public static String getFilePathFromUserHomeDir(String relPath) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String searchFileInMarvinPackageDir(String relPath) {
        throw new UnsupportedOperationException("not written yet");
    }
}
