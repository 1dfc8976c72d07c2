/*
 * Replaces outside code that cannot be had: beldetia.marvin.util.MarvinModule.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.marvin.util;

public class MarvinModule {
    public static Object load(String className, Object[] args) {
        throw new UnsupportedOperationException("not written yet");
    }
}
