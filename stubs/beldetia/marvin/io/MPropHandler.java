/*
 * Replaces outside code that cannot be had: beldetia.marvin.io.MPropHandler.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.marvin.io;

import java.util.Map;

public class MPropHandler {
    public static String convertToString(Map<String, String> props, String key) {
        throw new UnsupportedOperationException("not written yet");
    }
}
