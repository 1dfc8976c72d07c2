/*
 * Replaces outside code that cannot be had: beldetia.util.DotfileUtil.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.util;

import java.io.File;

public class DotfileUtil {
    public static File getDotFile(String relPath) {
        throw new UnsupportedOperationException("not written yet");
    }
}
